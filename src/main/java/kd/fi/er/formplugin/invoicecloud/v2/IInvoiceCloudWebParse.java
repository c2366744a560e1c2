/*
 * A plug-in that parses what the invoice cloud's web page returns.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import kd.fi.er.business.invoicecloud.v2.service.IWebJsonParseService;

public interface IInvoiceCloudWebParse {
    IWebJsonParseService getWebParaParse();
}
