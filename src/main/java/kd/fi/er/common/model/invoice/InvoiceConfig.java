/*
 * Settings of one invoice import, filled before the validators and services run.
 */
package kd.fi.er.common.model.invoice;

/**
 * A plain holder with no defaults of its own. Every boolean starts false, and the two Object
 * fields and the currency id start null until a setter runs.
 */
public class InvoiceConfig {
    private boolean orgOffset;
    private boolean importNonDeductionTaxAmount;
    /**
     * Only some fields can be read back through this class. invoicesCredits, expenseDateValue,
     * useExpenseDate, mustRelateExpenseItem, preciseMatch and itemEntryUseDataModel have setters
     * but no getters here. Code that reads them must do so some other way.
     */
    private Object invoicesCredits;
    private Object expenseDateValue;
    private boolean useExpenseDate;
    /**
     * A boxed Long, so it stays null when never set, unlike the primitive flags.
     * ExampleBillDataProvider.getInvoiceCurrency yields 1 when it finds no org or config, which is
     * one value a caller may put here.
     */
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

    public void setInvoicesCredits(Object invoicesCredits) {
        this.invoicesCredits = invoicesCredits;
    }

    public void setExpenseDateValue(Object expenseDateValue) {
        this.expenseDateValue = expenseDateValue;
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

    public void setMustRelateExpenseItem(boolean mustRelateExpenseItem) {
        this.mustRelateExpenseItem = mustRelateExpenseItem;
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

    public void setItemEntryUseDataModel(boolean itemEntryUseDataModel) {
        this.itemEntryUseDataModel = itemEntryUseDataModel;
    }
}
