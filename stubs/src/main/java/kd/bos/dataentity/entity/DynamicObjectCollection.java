// Platform stand-in: the rows of an entry, or the rows a query returns.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.EntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final EntityType type;

    public DynamicObjectCollection(EntityType type) {
        this.type = type;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }

    public EntityType getDynamicObjectType() {
        return type;
    }
}
