/*
 * Parses what the invoice cloud's PC page returns.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl;

import kd.fi.er.business.invoicecloud.v2.service.IWebJsonParseService;

public class InvoiceCloudDeserializeServicePC implements IWebJsonParseService {
}
