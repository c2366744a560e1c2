/*
 * Invoice check results on the bill.
 */
package kd.fi.er.business.invoicecloud.util;

import kd.bos.form.IFormView;

public class InvoiceProcessUtil {
    /** 刷新发票分录上的校验结果 */
    public static void updateInvoiceValidateSummary(IFormView view) {
        view.updateView("invoiceentry");
    }
}
