// Platform stand-in: the store's rows of an entity that pass every filter.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.EntityType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(EntityType.get(entityName));
        for (DynamicObject row : Store.rows(entityName)) {
            if (Arrays.stream(filters).allMatch(f -> f.test(row))) {
                // Returns stored rows, unlike the platform's new rows of listed fields only.
                rows.add(row);
            }
        }
        return rows;
    }
}
