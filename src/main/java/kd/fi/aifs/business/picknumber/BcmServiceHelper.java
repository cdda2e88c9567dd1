package kd.fi.aifs.business.picknumber;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BcmServiceHelper {

    /**
     * The filters that keep the report models (bcm_model) the current user holds permission on
     * (bcm_modelperm), as the Base64 of a serialized List of QFilter.
     */
    public static String getModelFilter() {
        // The user id is parsed as a long; a non-numeric id throws NumberFormatException.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        List<Long> modelIds = new ArrayList<>();
        // One id per permission row, duplicates kept; the list is empty when the user has no row.
        for (DynamicObject perm : QueryServiceHelper.query("bcm_modelperm", "model", new QFilter[]{new QFilter("user", "=", userId)})) {
            modelIds.add(perm.getLong("model"));
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("id", "in", modelIds));
        // Base64 lets the filter list travel as a plain string.
        return SerializationUtils.serializeToBase64(filters);
    }
}
