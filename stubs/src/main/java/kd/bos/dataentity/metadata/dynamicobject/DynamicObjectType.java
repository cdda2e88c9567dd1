/* Stand-in for the platform's entity type: an entity (or an entry) name and its properties. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {

    private final String name;
    private final List<IDataEntityProperty> properties = new ArrayList<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<IDataEntityProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        for (IDataEntityProperty property : properties) {
            if (property.getName().equals(propertyName)) {
                return (DynamicProperty) property;
            }
        }
        return null;
    }

    public void addProperty(DynamicProperty property) {
        properties.add(property);
    }
}
