/*
 * Parses what the invoice cloud's web page returns.
 */
package kd.fi.er.business.invoicecloud.v2.service;

public interface IWebJsonParseService {
}
