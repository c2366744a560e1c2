// Platform stand-in: reads rows of the in-memory store (Store); all fields are loaded.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.EntityType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        QueryServiceHelper.query(entityName, fields, filters).forEach(row -> result.put(row.getPkValue(), row));
        return result;
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String fields) {
        return Store.get(entityName, Long.parseLong(pk.toString()));
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityType.get(entityName));
    }
}
