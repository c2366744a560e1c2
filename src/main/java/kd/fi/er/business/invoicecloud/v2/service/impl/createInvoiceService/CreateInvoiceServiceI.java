/*
 * 生成发票分录
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService;

import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;

/**
 * Marks the services that write invoice rows; it adds no methods.
 */
public interface CreateInvoiceServiceI extends IInvoiceService {
}
