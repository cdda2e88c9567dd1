/* Stand-in for the platform's save service: inserts new objects, updates the fields loaded ones hold. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        EntityStore.save(dataEntities);
        return dataEntities;
    }
}
