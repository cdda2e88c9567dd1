/* Stand-in for the platform's metadata service: entity types learned from the store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.EntityStore;

public class MetadataServiceHelper {

    public static DynamicObjectType getDataEntityType(String entityName) {
        return EntityStore.getType(entityName);
    }
}
