/*
 * Extension: called after invoices were added to a bill (registered through java.util.ServiceLoader).
 */
package kd.fi.er.business.invoicecloud.provider.service;

import kd.bos.form.IFormView;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;

public interface IAfterProcessExtService {
    void afterProcess(IFormView view, InvoiceContext context);
}
