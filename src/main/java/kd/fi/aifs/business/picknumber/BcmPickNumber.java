package kd.fi.aifs.business.picknumber;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads report values from the report data (bcm_reportdata).
 */
public class BcmPickNumber {

    /** The report data's dimensions, each named as in searchProp. */
    private static final String[] DIMENSIONS = {"model", "entity", "year", "period", "changetype", "account", "scenario",
            "currency", "process", "internalcompany", "multigaap", "audittrail",
            "userdefined1", "userdefined2", "userdefined3", "userdefined4", "userdefined5", "userdefined6"};

    /**
     * The value of the model, entity, year, period, change type and each other dimension member
     * that searchProp holds (an id, or null or 0 for none). Returns "data" and "currency" (the
     * currency member's number), or an empty map when no report row matches.
     */
    public static Map<String, Object> pickNumber(Map<String, Object> searchProp) {
        Map<String, Object> result = new HashMap<>();
        List<QFilter> filters = new ArrayList<>();
        for (String dimension : DIMENSIONS) {
            Object member = searchProp.get(dimension);
            // A member passed as a DynamicObject is reduced to its id, so every filter compares
            // ids.
            if (member instanceof DynamicObject) {
                member = ((DynamicObject) member).get("id");
            }
            // A null member or id 0 leaves the dimension unfiltered, so rows for all its members
            // are summed: with no "year" given, every year's rows add up.
            if (member != null && !"0".equals(member.toString())) {
                filters.add(new QFilter(dimension, "=", member));
            }
        }
        BigDecimal data = BigDecimal.ZERO;
        boolean found = false;
        String currency = null;
        for (DynamicObject row : QueryServiceHelper.query("bcm_reportdata", "value,currency.number currencynumber", filters.toArray(new QFilter[0]))) {
            // A row with a null value adds nothing but still counts as found, so the reply can be
            // a zero sum.
            data = row.get("value") == null ? data : data.add(row.getBigDecimal("value"));
            // The first row's currency number is kept and later rows cannot replace it.
            currency = currency != null ? currency : row.getString("currencynumber");
            found = true;
        }
        // Found, not a non-zero sum, decides the reply: rows summing to zero still give "data" 0.
        if (found) {
            result.put("data", data);
            result.put("currency", currency);
        }
        return result;
    }
}
