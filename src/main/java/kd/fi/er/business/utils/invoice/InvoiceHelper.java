/*
 * Invoice display on the bill.
 */
package kd.fi.er.business.utils.invoice;

import kd.bos.form.IFormView;

public class InvoiceHelper {
    /** 刷新发票容器 */
    public static void setInvoiceContainCollapse(IFormView view) {
        view.updateView("invoicecontainer");
    }
}
