/*
 * 剔除发票
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService;

import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;

/**
 * Marks the services that remove invoices; it adds no methods.
 */
public interface RemoveInvoiceService extends IInvoiceService {
}
