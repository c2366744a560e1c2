/*
 * Splits the entries of special bills by the imported invoices. None of the forms here is such a
 * bill, so nothing happens.
 */
package kd.fi.er.business.utils;

import java.util.List;

import kd.bos.form.IFormView;
import kd.fi.er.common.model.invoice.InvoiceVO;

public class EntrySplitUtil {
    public static void dispatchSpecialBillSplit(IFormView view, List<InvoiceVO> invoiceVOs) {
    }
}
