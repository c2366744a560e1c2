/*
 * Copies whole entries between two forms' data.
 */
package kd.fi.er.formplugin.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;

public class EntryCopyUtil {
    /** The target's rows of each named entry are replaced by copies of the source's rows (the fields both have). */
    public static void copyEntry2TargetEntry(IDataModel source, IDataModel target, Set<String> entryKeys) {
        for (String entryKey : entryKeys) {
            DynamicObjectCollection targetRows = target.getEntryEntity(entryKey);
            targetRows.clear();
            for (DynamicObject sourceRow : source.getEntryEntity(entryKey)) {
                DynamicObject targetRow = targetRows.addNew();
                for (IDataEntityProperty prop : targetRow.getDataEntityType().getProperties()) {
                    if (sourceRow.containsProperty(prop.getName())) {
                        targetRow.set(prop.getName(), sourceRow.get(prop.getName()));
                    }
                }
            }
            target.updateEntryCache(targetRows);
        }
    }
}
