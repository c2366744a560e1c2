/*
 * 合并发票
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService;

import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;

/**
 * Marks the services that merge invoice lines; it adds no methods.
 */
public interface MergeInvoiceService extends IInvoiceService {
}
