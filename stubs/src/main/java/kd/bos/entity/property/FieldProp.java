// Platform stand-in: a field of an entity type; type is text, amount, boolean, integer, long, date,
// basedata (refEntity names the base data entity) or entry (EntryProp).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String type;
    private final String refEntity;

    public FieldProp(String name, String type, String refEntity) {
        this.name = name;
        this.type = type;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getRefEntity() {
        return refEntity;
    }
}
