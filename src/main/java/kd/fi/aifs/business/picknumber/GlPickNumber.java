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
 * Reads ledger amounts from the general ledger balances (gl_balance).
 */
public class GlPickNumber {

    /** The balance field for each fetchType; "7" and unknown codes have none. */
    private static final Map<String, String> AMOUNTS = Map.of(
            "1", "perioddebit",
            "2", "periodcredit",
            "3", "yeardebit",
            "4", "yearcredit",
            "5", "endbalance",
            "6", "beginbalance");

    /**
     * The amount that fetchType picks for the org ("entity"), account ("accountfield"), currency
     * ("currencyfield"), "year" and "period", narrowed to a dimension value when "flexfield" and
     * "asstact" are given, else from the account's total rows (those with no flexfield). Returns "data" and
     * "currency" (the currency's number), or an empty map when no balance row matches.
     */
    public Map<String, Object> SearchData(Map<String, Object> searchProp) {
        Map<String, Object> result = new HashMap<>();
        // String.valueOf matches a fetchType given as a number or as text; a missing fetchType
        // becomes "null" and finds no field.
        String amount = AMOUNTS.get(String.valueOf(searchProp.get("fetchType")));
        // Type "7" and unknown types return the empty map without querying.
        if (amount == null) {
            return result;
        }
        List<QFilter> filters = new ArrayList<>();
        // These five filters are always added, even when searchProp lacks the key.
        filters.add(new QFilter("org", "=", searchProp.get("entity")));
        filters.add(new QFilter("account", "=", searchProp.get("accountfield")));
        filters.add(new QFilter("currency", "=", searchProp.get("currencyfield")));
        filters.add(new QFilter("year", "=", searchProp.get("year")));
        filters.add(new QFilter("period", "=", searchProp.get("period")));
        // "asstact" is filtered only together with "flexfield".
        if (searchProp.get("flexfield") != null) {
            filters.add(new QFilter("flexfield", "=", searchProp.get("flexfield")));
            filters.add(new QFilter("asstact", "=", searchProp.get("asstact")));
        } else {
            // Without a flexfield, only the account's total rows match, never its per-dimension
            // rows.
            filters.add(new QFilter("flexfield", "=", null));
        }
        BigDecimal data = BigDecimal.ZERO;
        String currency = null;
        for (DynamicObject row : QueryServiceHelper.query("gl_balance", amount + ",currency.number currencynumber", filters.toArray(new QFilter[0]))) {
            // A null amount adds nothing.
            data = row.get(amount) == null ? data : data.add(row.getBigDecimal(amount));
            // The last row's currency wins, unlike the report reader, which keeps the first.
            currency = row.getString("currencynumber");
        }
        // The currency doubles as the found flag: rows whose currency number is null give the
        // empty map.
        if (currency != null) {
            result.put("data", data);
            result.put("currency", currency);
        }
        return result;
    }
}
