/*
 * The bill's view as the invoice validators see it.
 */
package kd.fi.er.business.invoicecloud.provider.param;

import kd.bos.form.IFormView;

public class FormViewProxy {
    private final IFormView view;

    public FormViewProxy(IFormView view) {
        this.view = view;
    }
}
