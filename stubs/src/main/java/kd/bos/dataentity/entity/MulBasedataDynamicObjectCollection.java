// Platform stand-in: the value of a multi-select base data or attachment field.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.EntityType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(EntityType type) {
        super(type);
    }
}
