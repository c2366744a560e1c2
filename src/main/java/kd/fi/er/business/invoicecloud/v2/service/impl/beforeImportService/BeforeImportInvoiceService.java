/*
 * 导入前处理
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService;

import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;

/**
 * Adds no method; it only names the kind of step that runs before import.
 */
public interface BeforeImportInvoiceService extends IInvoiceService {
}
