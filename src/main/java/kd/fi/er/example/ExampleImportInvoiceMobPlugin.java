/*
 * The smallest mobile import plug-in, on the trip reimbursement's mobile trip page: a click on the page's
 * import control opens the invoice cloud's mobile picker; the picked invoices come back in its custom event
 * and run through the default services in order.
 */
package kd.fi.er.example;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.fi.er.formplugin.invoicecloud.v2.clientInterface.InvoiceMobClientInterface;

public class ExampleImportInvoiceMobPlugin extends AbstractExampleImportInvoicePlugin implements InvoiceMobClientInterface {
    /** 移动端导入发票按钮 */
    public static final String IMPORT_BUTTON_KEY = "btn_importinvoice";
    /** 发票云移动端选票页面的回调事件 */
    public static final String IMPORT_EVENT_NAME = "invoicepicked";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(IMPORT_BUTTON_KEY);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (IMPORT_BUTTON_KEY.equals(key)) {
            importInvoiceMob(key);
        }
    }

    @Override
    public String getCustomeEventName() {
        return IMPORT_EVENT_NAME;
    }
}
