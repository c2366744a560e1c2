// Platform stand-in: a form's data: the header row and its entries (an entry may hold a nested entry).
// A setValue that changes a value fires propertyChanged on the form's plug-ins.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.EntityType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;

public class DataModel implements IDataModel {
    private final FormView view;
    private final EntityType type;
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new ConcurrentHashMap<>();
    private volatile boolean dataChanged;

    DataModel(FormView view, EntityType type) {
        this.view = view;
        this.type = type;
        this.data = new DynamicObject(type);
    }

    /** Where a field is: the row holding it and that row's indexes. */
    private static class Location {
        final DynamicObject row;
        final int rowIndex;
        final int parentRowIndex;

        Location(DynamicObject row, int rowIndex, int parentRowIndex) {
            this.row = row;
            this.rowIndex = rowIndex;
            this.parentRowIndex = parentRowIndex;
        }
    }

    private Location locate(String key, int rowIndex, int parentRowIndex) {
        String name = type.getProperty(key) == null && key.toLowerCase().endsWith("_id") ? key.substring(0, key.length() - 3) : key;
        if (type.getProperty(name) != null) {
            return new Location(data, 0, 0);
        }
        for (EntryProp entry : entries(type)) {
            DynamicObjectCollection rows = data.getDynamicObjectCollection(entry.getName());
            if (entry.getItemType().getProperty(name) != null && (parentRowIndex < 0 || !nested(name))) {
                int row = rowIndex < 0 ? getEntryCurrentRowIndex(entry.getName()) : rowIndex;
                return new Location(rows.get(row), row, 0);
            }
            for (EntryProp child : entries(entry.getItemType())) {
                if (child.getItemType().getProperty(name) != null) {
                    int parentRow = parentRowIndex < 0 ? getEntryCurrentRowIndex(entry.getName()) : parentRowIndex;
                    int row = rowIndex < 0 ? getEntryCurrentRowIndex(child.getName()) : rowIndex;
                    return new Location(rows.get(parentRow).getDynamicObjectCollection(child.getName()).get(row), row, parentRow);
                }
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no field " + key);
    }

    /** A key that a top-level entry and a nested entry both hold: with a parent row given, the nested entry's. */
    private boolean nested(String name) {
        return Arrays.stream(entries(type)).flatMap(e -> Arrays.stream(entries(e.getItemType()))).anyMatch(c -> c.getItemType().getProperty(name) != null);
    }

    private static EntryProp[] entries(EntityType type) {
        return type.getProperties().stream().filter(p -> p instanceof EntryProp).toArray(EntryProp[]::new);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1, -1);
    }

    @Override
    public Object getValue(String key, int rowIndex, int parentRowIndex) {
        return locate(key, rowIndex, parentRowIndex).row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        setValue(key, value, rowIndex, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex, int parentRowIndex) {
        Location at = locate(key, rowIndex, parentRowIndex);
        Object oldValue = at.row.get(key);
        at.row.set(key, value);
        Object newValue = at.row.get(key);
        if (!same(oldValue, newValue)) {
            dataChanged = true;
            view.firePropertyChanged(new PropertyChangedArgs(getProperty(key),
                    new ChangeData[]{new ChangeData(at.rowIndex, at.parentRowIndex, oldValue, newValue)}));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.equals(a, b);
    }

    /** The field with that key at any level of the form, or null. */
    @Override
    public IDataEntityProperty getProperty(String key) {
        IDataEntityProperty prop = type.getProperty(key);
        for (EntryProp entry : entries(type)) {
            prop = prop != null ? prop : entry.getItemType().getProperty(key);
            for (EntryProp child : entries(entry.getItemType())) {
                prop = prop != null ? prop : child.getItemType().getProperty(key);
            }
        }
        return prop;
    }

    @Override
    public EntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    /** The rows of an entry; for a nested entry, those under its parent entry's current row. */
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        if (type.getProperty(entryKey) instanceof EntryProp) {
            return data.getDynamicObjectCollection(entryKey);
        }
        for (EntryProp entry : entries(type)) {
            IDataEntityProperty child = entry.getItemType().getProperty(entryKey);
            if (child instanceof EntryProp) {
                DynamicObjectCollection parents = data.getDynamicObjectCollection(entry.getName());
                int parentRow = getEntryCurrentRowIndex(entry.getName());
                return parentRow < parents.size() ? parents.get(parentRow).getDynamicObjectCollection(entryKey)
                        : new DynamicObjectCollection(((EntryProp) child).getItemType());
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no entry " + entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** Host side: the user selects a row of an entry. */
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
        // No delete-row events such as afterDeleteRow reach the plug-ins here, while the
        // platform's deleteEntryRows raises them.
        dataChanged = true;
    }

    /**
     * The body is empty: getEntryEntity hands out the model's own collection, so edits to it
     * already stand, whereas the platform needs this call to write such edits back to its entry
     * cache.
     */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }
}
