/*
 * One message of an invoice check: its level ("error" stops the import) and its text.
 */
package kd.fi.er.common.model.invoice;

public class InvoiceProcessMessage {
    private final String level;
    private final String message;

    public InvoiceProcessMessage(String level, String message) {
        this.level = level;
        this.message = message;
    }

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
