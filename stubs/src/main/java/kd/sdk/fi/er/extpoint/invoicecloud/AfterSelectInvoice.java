// Platform stand-in: the extension point called after invoices were imported into a bill.
package kd.sdk.fi.er.extpoint.invoicecloud;

import kd.bos.form.IFormView;

public interface AfterSelectInvoice {
    void finish(IFormView view);
}
