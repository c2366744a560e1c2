/*
 * Deductible tax of each invoice item: its tax when the company may deduct it (orgOffset), else zero.
 * A non-deductible item keeps its tax only when the config imports non-deductible tax.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl;

import java.math.BigDecimal;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.common.model.invoice.InvoiceConfig;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

public class OffsetAmountInvoiceServiceImpl implements IInvoiceService {
    private final InvoiceContext context;

    public OffsetAmountInvoiceServiceImpl(InvoiceContext context) {
        this.context = context;
    }

    @Override
    public void process() {
        InvoiceConfig config = context.getInvoiceConfig();
        for (InvoiceItemEntryBO item : context.getInvoiceItemEntryBOs()) {
            if (config.isOrgOffset()) {
                item.setDeductibleTax(item.getTaxAmount());
            } else {
                item.setDeductibleTax(BigDecimal.ZERO);
                if (!config.isImportNonDeductionTaxAmount()) {
                    item.setTaxAmount(BigDecimal.ZERO);
                }
            }
        }
    }
}
