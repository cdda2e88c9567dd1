/* Stand-in for the platform's app metadata, read from the app entity bos_app. */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        DynamicObject app = QueryServiceHelper.queryOne("bos_app", "id", new QFilter[]{new QFilter("number", "=", appNumber)});
        if (app == null) {
            throw new KDBizException("unknown app: " + appNumber);
        }
        return new AppInfo(app.getString("id"));
    }
}
