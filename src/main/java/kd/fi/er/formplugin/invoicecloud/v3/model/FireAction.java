/*
 * An action fired on a view (such as choosing invoices for a trip); handlers serve that view.
 */
package kd.fi.er.formplugin.invoicecloud.v3.model;

import kd.bos.form.IFormView;

public class FireAction {
    private final IFormView view;

    public FireAction(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }
}
