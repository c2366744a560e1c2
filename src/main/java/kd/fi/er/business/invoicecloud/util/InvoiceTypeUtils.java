/*
 * The invoice types (er_invoicetype: number = type code, name, expenseitem).
 */
package kd.fi.er.business.invoicecloud.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class InvoiceTypeUtils {
    public static DynamicObjectCollection loadInvoiceModels() {
        return QueryServiceHelper.query("er_invoicetype", "id,number,name,expenseitem", new QFilter[0]);
    }
}
