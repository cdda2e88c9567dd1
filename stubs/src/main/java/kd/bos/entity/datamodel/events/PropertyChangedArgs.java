/* Stand-in for the platform's property-changed event: the field whose value changed. */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public PropertyChangedArgs(IDataEntityProperty property) {
        super(property);
    }

    public IDataEntityProperty getProperty() {
        return (IDataEntityProperty) getSource();
    }
}
