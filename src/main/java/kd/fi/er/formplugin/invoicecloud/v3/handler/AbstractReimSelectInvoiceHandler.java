/*
 * Handles choosing invoices on a reimbursement: the picker's open params, then what it returns.
 */
package kd.fi.er.formplugin.invoicecloud.v3.handler;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.fi.er.formplugin.invoicecloud.v3.model.FireAction;

public abstract class AbstractReimSelectInvoiceHandler {
    private final FireAction fireAction;

    protected AbstractReimSelectInvoiceHandler(FireAction fireAction) {
        this.fireAction = fireAction;
    }

    /** The view the action fired on. */
    public IFormView getView() {
        return fireAction.getView();
    }

    public abstract Map<String, Object> getOpenFormCustomParams();

    public abstract void executeCloseCallBackAction(Object returnData);
}
