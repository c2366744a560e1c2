// Platform stand-in: a form's data as plug-ins see it. An entry field is read at a row index
// (and, for an entry nested in an entry, the parent row index); without one, at the current row.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.EntityType;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int rowIndex, int parentRowIndex);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    void setValue(String key, Object value, int rowIndex, int parentRowIndex);

    IDataEntityProperty getProperty(String key);

    EntityType getDataEntityType();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    void deleteEntryRows(String entryKey, int[] rowIndexes);

    void updateEntryCache(DynamicObjectCollection rows);

    void setDataChanged(boolean changed);
}
