/*
 * The part of an invoice that goes to one expense line (an invoiceitementry row).
 */
package kd.fi.er.common.model.invoice.bo;

import java.math.BigDecimal;

/**
 * The item holds no reference to its InvoiceVO. serialNo is its only link back to the invoice it
 * was cut from.
 */
public class InvoiceItemEntryBO {
    private String serialNo;
    private BigDecimal amount;
    private BigDecimal taxAmount;
    /**
     * Deductible tax is kept apart from taxAmount. The trip bill's field keys in
     * TripReimburseInvoiceMappingType name both taxamount and deductibletax.
     */
    private BigDecimal deductibleTax;
    private Long expenseItemId;
    /**
     * Holds the expense line object rather than its id, and getEntryId on it gives the row id. It
     * is null until setExpenseEntryBO runs.
     */
    private ExpenseEntryBO expenseEntryBO;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getDeductibleTax() {
        return deductibleTax;
    }

    public void setDeductibleTax(BigDecimal deductibleTax) {
        this.deductibleTax = deductibleTax;
    }

    public Long getExpenseItemId() {
        return expenseItemId;
    }

    public void setExpenseItemId(Long expenseItemId) {
        this.expenseItemId = expenseItemId;
    }

    public ExpenseEntryBO getExpenseEntryBO() {
        return expenseEntryBO;
    }

    public void setExpenseEntryBO(ExpenseEntryBO expenseEntryBO) {
        this.expenseEntryBO = expenseEntryBO;
    }
}
