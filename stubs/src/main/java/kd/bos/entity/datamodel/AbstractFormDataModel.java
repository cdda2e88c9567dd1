/*
 * Stand-in for the platform's form data model: the data entity of a form, values converted to
 * each field's type, a change announced to the plug-ins except between beginInit and endInit.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public abstract class AbstractFormDataModel implements IDataModel {

    private final DynamicObjectType type;
    private DynamicObject dataEntity;
    private int initLevel;
    private boolean dataChanged;

    protected AbstractFormDataModel(DynamicObjectType type) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    /** Tells the form's plug-ins that a field's value changed. */
    protected abstract void firePropertyChanged(PropertyChangedArgs args);

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public void createNewData() {
        dataEntity = new DynamicObject(type);
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** A field's value; "x_id" gives the id of reference x, or null. */
    @Override
    public Object getValue(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null && name.endsWith("_id")) {
            Object ref = dataEntity.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getLong("id") : null;
        }
        return dataEntity.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        DynamicProperty property = property(name);
        Object newValue;
        if (property.getItemType() != null) {
            newValue = collection(property.getItemType(), value);
        } else if (property.getRefEntity() != null) {
            newValue = reference(property.getRefEntity(), value);
        } else {
            newValue = EntityStore.convert(value, property.getPropertyType());
        }
        Object oldValue = dataEntity.get(name);
        if (Objects.equals(text(oldValue), text(newValue))) {
            return;
        }
        dataEntity.set(name, newValue);
        dataChanged = true;
        if (initLevel == 0) {
            firePropertyChanged(new PropertyChangedArgs(property));
        }
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw new KDBizException("unknown field: " + name);
        }
        return property;
    }

    /** What a change is judged by: a reference's id, a collection's item values, else the value. */
    private static Object text(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get("id");
        } else if (value instanceof DynamicObjectCollection) {
            List<Object> values = new ArrayList<>();
            for (DynamicObject item : (DynamicObjectCollection) value) {
                for (IDataEntityProperty p : item.getDynamicObjectType().getProperties()) {
                    values.add(text(item.get(p.getName())));
                }
            }
            return values;
        }
        return value;
    }

    /** A reference from an object, an id, a number or a name; 0, blank or unknown gives null. */
    private static DynamicObject reference(String entity, Object value) {
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        String text = value.toString().trim();
        if (text.matches("\\d+")) {
            return Long.parseLong(text) == 0L ? null : EntityStore.reference(entity, Long.parseLong(text), 1);
        }
        for (String field : new String[]{"number", "name"}) {
            DynamicObjectCollection rows = EntityStore.query(entity, "id", new QFilter[]{new QFilter(field, "=", text)}, null, 1);
            if (!rows.isEmpty()) {
                return EntityStore.reference(entity, rows.get(0).getLong("id"), 1);
            }
        }
        return null;
    }

    /** A multi-basedata value from a collection, or from ids, numbers or names (a list or comma text). */
    private static DynamicObjectCollection collection(DynamicObjectType itemType, Object value) {
        if (value == null || value instanceof DynamicObjectCollection) {
            return value == null ? new DynamicObjectCollection() : (DynamicObjectCollection) value;
        }
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value.toString().split(","));
        DynamicProperty ref = null;
        for (IDataEntityProperty p : itemType.getProperties()) {
            if (((DynamicProperty) p).getRefEntity() != null) {
                ref = (DynamicProperty) p;
            }
        }
        DynamicObjectCollection items = new DynamicObjectCollection();
        for (Object v : values) {
            DynamicObject target = reference(ref.getRefEntity(), v);
            if (target != null) {
                DynamicObject item = new DynamicObject(itemType);
                item.set(ref.getName(), target);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel--;
    }

    @Override
    public void deleteEntryData(String entryName) {
        dataEntity.getDynamicObjectCollection(entryName).clear();
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryName, TableValueSetter valueSetter) {
        DynamicProperty entry = property(entryName);
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryName);
        int[] indexes = new int[valueSetter.getRows().size()];
        for (int r = 0; r < indexes.length; r++) {
            DynamicObject row = new DynamicObject(entry.getItemType());
            for (int i = 0; i < valueSetter.getFields().size(); i++) {
                DynamicProperty column = entry.getItemType().getProperty(valueSetter.getFields().get(i));
                Object value = valueSetter.getRows().get(r)[i];
                row.set(column.getName(), column.getRefEntity() != null ? reference(column.getRefEntity(), value)
                        : EntityStore.convert(value, column.getPropertyType()));
            }
            indexes[r] = rows.size();
            rows.add(row);
        }
        return indexes;
    }
}
