// Platform stand-in: one data row of an entity type. Keys match regardless of case; a base data
// field's id reads under "<key>_id". Values are kept in the field's type (see EntityType).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.EntityType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.host.Store;

public class DynamicObject {
    private final EntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(EntityType type) {
        this.type = type;
        for (IDataEntityProperty prop : type.getProperties()) {
            values.put(prop.getName(), prop instanceof EntryProp
                    ? new DynamicObjectCollection(((EntryProp) prop).getItemType())
                    : convert((FieldProp) prop, null));
        }
    }

    public EntityType getDataEntityType() {
        return type;
    }

    public EntityType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object get(String name) {
        IDataEntityProperty prop = type.getProperty(name);
        if (prop == null && name.toLowerCase().endsWith("_id")) {
            DynamicObject ref = (DynamicObject) get(name.substring(0, name.length() - 3));
            return ref == null ? 0L : ref.getPkValue();
        }
        return values.get(property(name).getName());
    }

    public void set(String name, Object value) {
        IDataEntityProperty prop = property(name);
        values.put(prop.getName(), prop instanceof EntryProp ? value : convert((FieldProp) prop, value));
    }

    private IDataEntityProperty property(String name) {
        IDataEntityProperty prop = type.getProperty(name);
        if (prop == null) {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
        return prop;
    }

    private static Object convert(FieldProp prop, Object value) {
        switch (prop.getType()) {
            case "text":
                return value == null ? "" : value.toString();
            case "amount":
                return value == null ? BigDecimal.ZERO : value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "boolean":
                return value instanceof Boolean ? value : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
            case "long":
                return value == null ? 0L : Long.valueOf(value.toString());
            case "integer":
                return value == null ? 0 : Integer.valueOf(value.toString());
            case "date":
                return value instanceof String ? java.sql.Date.valueOf(((String) value).substring(0, 10))
                        : value instanceof Number ? new Date(((Number) value).longValue()) : value;
            case "basedata":
                if (value == null || value instanceof DynamicObject) {
                    return value;
                }
                long id = Long.parseLong(value.toString());
                return id == 0L ? null : Store.get(prop.getRefEntity(), id);
            default:
                return value;
        }
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }
}
