/*
 * 发票转换为分录对象
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService;

import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;

/**
 * Adds no method; its implementations build the BOs inside process().
 */
public interface InvoiceVoToInvoiceBoServiceI extends IInvoiceService {
}
