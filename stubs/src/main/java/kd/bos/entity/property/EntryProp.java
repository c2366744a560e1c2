// Platform stand-in: an entry (a collection of rows) of an entity type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.EntityType;

public class EntryProp extends FieldProp {
    private final EntityType itemType;

    public EntryProp(String name, EntityType itemType) {
        super(name, "entry", null);
        this.itemType = itemType;
    }

    public EntityType getItemType() {
        return itemType;
    }
}
