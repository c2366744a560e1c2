/*
 * The invoice cloud service: invoices by serial number.
 */
package kd.fi.er.business.invoicecloud.service;

import java.util.ArrayList;
import java.util.List;

import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.provider.ext.param.req.QueryInvoiceReqExtParam;
import kd.fi.er.business.invoicecloud.provider.param.InvoiceServiceProxyDynamicObject;
import kd.fi.er.common.model.invoice.InvoiceVO;

/**
 * Eager, stateless singleton shared by all callers.
 */
public class InvoiceService {
    private static final InvoiceService INSTANCE = new InvoiceService();

    public static InvoiceService getInstanceService() {
        return INSTANCE;
    }

    public List<InvoiceVO> queryInvoicesBySerialNos(InvoiceServiceProxyDynamicObject bill, QueryInvoiceReqExtParam param) {
        // Null or empty serial numbers return a new, mutable empty list and never reach the cloud.
        // The bill argument is not read at all.
        if (param.getSerialNos() == null || param.getSerialNos().isEmpty()) {
            return new ArrayList<>();
        }
        // The parsed cloud reply is returned unchanged; nothing checks that each requested serial
        // number came back.
        return APIHelper.queryInvoicesBySerialNos(param.getSerialNos());
    }
}
