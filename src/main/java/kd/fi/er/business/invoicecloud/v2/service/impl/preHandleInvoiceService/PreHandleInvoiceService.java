/*
 * 预处理发票
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService;

import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;

/**
 * Marks the services that prepare invoices; it adds no methods.
 */
public interface PreHandleInvoiceService extends IInvoiceService {
}
