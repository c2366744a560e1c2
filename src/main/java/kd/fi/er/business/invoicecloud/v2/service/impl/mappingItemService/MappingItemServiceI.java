/*
 * 匹配费用项目
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService;

import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;

/**
 * Marks the services that map expense items; it adds no methods.
 */
public interface MappingItemServiceI extends IInvoiceService {
}
