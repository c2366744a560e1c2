/*
 * Amounts shared by the public bills.
 */
package kd.fi.er.business.pub;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public class PublicBillUtil {
    /** 关联合同的发票金额：发票价税合计之和；单据无 contractinvoiceamount 时不处理 */
    public static void calContractInvoiceAmount(IDataModel model) {
        // A bill without this field is left unchanged.
        if (model.getProperty("contractinvoiceamount") == null) {
            return;
        }
        // The sum starts at zero, so a bill without invoice rows gets 0; rows of 100.00 and 50.50
        // give 150.50.
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject invoice : model.getEntryEntity("invoiceentry")) {
            total = total.add(invoice.getBigDecimal("totalamount"));
        }
        model.setValue("contractinvoiceamount", total);
    }
}
