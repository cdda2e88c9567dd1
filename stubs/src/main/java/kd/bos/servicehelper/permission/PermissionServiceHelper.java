/*
 * Stand-in for the platform's permission service, read from the permission entity
 * perm_userorgperm: a row with no org grants all orgs.
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
        QFilter[] filters = {new QFilter("user", "=", userId), new QFilter("app", "=", appId),
                new QFilter("entitynumber", "=", entityNum), new QFilter("permitem", "=", permItemId)};
        boolean all = false;
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("perm_userorgperm", "org", filters)) {
            if (row.get("org") == null) {
                all = true;
            } else {
                orgs.add(row.getLong("org"));
            }
        }
        return new HasPermOrgResult(all, orgs);
    }
}
