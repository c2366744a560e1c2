/*
 * 生成发票分录前处理
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.beforeCreateInvoice;

import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;

/**
 * Adds no method to IInvoiceService; it only names this step's kind.
 */
public interface BeforeCreateInvoiceService extends IInvoiceService {
}
