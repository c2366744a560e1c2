/*
 * The bill an invoice cloud query is made for.
 */
package kd.fi.er.business.invoicecloud.provider.param;

import kd.bos.dataentity.entity.DynamicObject;

public class InvoiceServiceProxyDynamicObject {
    private final DynamicObject bill;

    public InvoiceServiceProxyDynamicObject(DynamicObject bill) {
        this.bill = bill;
    }
}
