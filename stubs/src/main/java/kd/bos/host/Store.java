// Platform stand-in: the in-memory database, rows per entity keyed by id.
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class Store {
    private static final Map<String, Map<Long, DynamicObject>> ROWS = new ConcurrentHashMap<>();

    public static void save(DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", ORM.create().genLongId(row.getDataEntityType()));
        }
        ROWS.computeIfAbsent(row.getDataEntityType().getName(), k -> new LinkedHashMap<>()).put(row.getLong("id"), row);
    }

    public static DynamicObject get(String entity, long id) {
        return ROWS.getOrDefault(entity, new LinkedHashMap<>()).get(id);
    }

    public static List<DynamicObject> rows(String entity) {
        return new ArrayList<>(ROWS.getOrDefault(entity, new LinkedHashMap<>()).values());
    }

    public static void clear() {
        ROWS.clear();
    }
}
