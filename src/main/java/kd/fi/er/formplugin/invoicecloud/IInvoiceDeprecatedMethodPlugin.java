/*
 * The import plug-in methods kept for the older invoice cloud pages.
 */
package kd.fi.er.formplugin.invoicecloud;

import kd.fi.er.common.model.invoice.InvoiceVO;

public interface IInvoiceDeprecatedMethodPlugin {
    /** The invoice cloud page edited an invoice on the bill. */
    void editInvoice(String oldSerialNo, InvoiceVO invoiceVO);
}
