/*
 * An expense line that invoice items are tied to; entryId is the line's row id.
 */
package kd.fi.er.common.model.invoice.bo;

public class ExpenseEntryBO {
    private Long entryId;

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }
}
