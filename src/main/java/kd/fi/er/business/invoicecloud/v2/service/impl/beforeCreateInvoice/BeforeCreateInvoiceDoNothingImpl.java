/*
 * Nothing to do before the invoice entries are created.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.beforeCreateInvoice;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;

public class BeforeCreateInvoiceDoNothingImpl implements BeforeCreateInvoiceService {
    public BeforeCreateInvoiceDoNothingImpl(InvoiceContext context) {
    }

    @Override
    public void process() {
    }
}
