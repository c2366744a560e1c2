/*
 * Settings of one invoice import, filled before the validators and services run.
 */
package kd.fi.er.common.model.invoice;

public class InvoiceConfig {
    private boolean orgOffset;
    private boolean importNonDeductionTaxAmount;
    private Object invoicesCredits;
    private Object expenseDateValue;
    private boolean useExpenseDate;
    private Long invoiceCurrencyId;
    private boolean mustRelateExpenseItem;
    private boolean preciseMatch;
    private boolean outLog;
    private boolean itemEntryUseDataModel;

    public boolean isOrgOffset() {
        return orgOffset;
    }

    public void setOrgOffset(boolean orgOffset) {
        this.orgOffset = orgOffset;
    }

    public boolean isImportNonDeductionTaxAmount() {
        return importNonDeductionTaxAmount;
    }

    public void setImportNonDeductionTaxAmount(boolean importNonDeductionTaxAmount) {
        this.importNonDeductionTaxAmount = importNonDeductionTaxAmount;
    }

    public Object getInvoicesCredits() {
        return invoicesCredits;
    }

    public void setInvoicesCredits(Object invoicesCredits) {
        this.invoicesCredits = invoicesCredits;
    }

    public Object getExpenseDateValue() {
        return expenseDateValue;
    }

    public void setExpenseDateValue(Object expenseDateValue) {
        this.expenseDateValue = expenseDateValue;
    }

    public boolean isUseExpenseDate() {
        return useExpenseDate;
    }

    public void setUseExpenseDate(boolean useExpenseDate) {
        this.useExpenseDate = useExpenseDate;
    }

    public Long getInvoiceCurrencyId() {
        return invoiceCurrencyId;
    }

    public void setInvoiceCurrencyId(Long invoiceCurrencyId) {
        this.invoiceCurrencyId = invoiceCurrencyId;
    }

    public boolean isMustRelateExpenseItem() {
        return mustRelateExpenseItem;
    }

    public void setMustRelateExpenseItem(boolean mustRelateExpenseItem) {
        this.mustRelateExpenseItem = mustRelateExpenseItem;
    }

    public boolean isPreciseMatch() {
        return preciseMatch;
    }

    public void setPreciseMatch(boolean preciseMatch) {
        this.preciseMatch = preciseMatch;
    }

    public boolean isOutLog() {
        return outLog;
    }

    public void setOutLog(boolean outLog) {
        this.outLog = outLog;
    }

    public boolean isItemEntryUseDataModel() {
        return itemEntryUseDataModel;
    }

    public void setItemEntryUseDataModel(boolean itemEntryUseDataModel) {
        this.itemEntryUseDataModel = itemEntryUseDataModel;
    }
}
