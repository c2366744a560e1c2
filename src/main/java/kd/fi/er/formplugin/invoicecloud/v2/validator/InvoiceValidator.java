/*
 * A check of the invoices before an import: it adds an "error" message to an invoice's result in the
 * context to stop the import.
 */
package kd.fi.er.formplugin.invoicecloud.v2.validator;

import kd.fi.er.business.invoicecloud.provider.param.DataModelProxy;
import kd.fi.er.business.invoicecloud.provider.param.FormViewProxy;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;

public interface InvoiceValidator {
    void validator(FormViewProxy view, DataModelProxy model, InvoiceContext context);
}
