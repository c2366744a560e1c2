// Platform stand-in: an attachment field; none of the forms here has one.
package kd.bos.entity.property;

public class AttachmentProp extends FieldProp {
    public AttachmentProp(String name) {
        super(name, "attachment", null);
    }
}
