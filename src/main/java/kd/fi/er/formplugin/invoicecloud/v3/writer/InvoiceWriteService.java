/*
 * Writes the invoices an invoice source returned into the bill shown in a view.
 */
package kd.fi.er.formplugin.invoicecloud.v3.writer;

import kd.bos.form.IFormView;

public interface InvoiceWriteService {
    void writeInvoiceToBill(IFormView view, Object returnData);
}
