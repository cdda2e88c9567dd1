/* Stand-in for the platform's form data model. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    Object getValue(String name);

    void setValue(String name, Object value);

    DynamicObject getDataEntity();

    void setDataChanged(boolean dataChanged);

    void beginInit();

    void endInit();

    void deleteEntryData(String entryName);

    int[] batchCreateNewEntryRow(String entryName, TableValueSetter valueSetter);
}
