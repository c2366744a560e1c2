/*
 * The client of the invoice cloud: queries its invoices by serial number.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import java.util.Collection;
import java.util.List;

import com.alibaba.fastjson.JSON;

import invoicecloud.InvoiceCloud;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.common.model.invoice.InvoiceVO;

public class APIHelper {
    /** The key the invoice cloud knows the bill by: its id. */
    public static String getBillNoCachedInCloud(DynamicObject bill) {
        return String.valueOf(bill.getPkValue());
    }

    public static List<InvoiceVO> queryInvoicesBySerialNos(Collection<String> serialNos) {
        return JSON.parseArray(InvoiceCloud.query(serialNos), InvoiceVO.class);
    }
}
