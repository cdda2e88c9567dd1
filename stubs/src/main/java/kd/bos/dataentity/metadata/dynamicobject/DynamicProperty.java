/*
 * Stand-in for the platform's entity property: a field learned from a table column (its Java
 * type, default and the entity it references) or a collection learned from a child table.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final Class<?> propertyType;
    private final String refEntity;
    private final DynamicObjectType itemType;
    private final Object defaultValue;

    public DynamicProperty(String name, Class<?> propertyType, String refEntity, DynamicObjectType itemType, Object defaultValue) {
        this.name = name;
        this.propertyType = propertyType;
        this.refEntity = refEntity;
        this.itemType = itemType;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** The referenced entity, or null when the property is no reference. */
    public String getRefEntity() {
        return refEntity;
    }

    /** The type of the items, or null when the property is no collection. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
