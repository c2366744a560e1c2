/*
 * A step that does nothing.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;

/**
 * The context is accepted only to match the constructor the other steps take, and is dropped;
 * process changes nothing.
 */
public class DoNothingImpl implements BeforeImportInvoiceService {
    public DoNothingImpl(InvoiceContext context) {
    }

    @Override
    public void process() {
    }
}
