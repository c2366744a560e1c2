/*
 * One step of an invoice import; the steps share one InvoiceContext and run in order.
 */
package kd.fi.er.business.invoicecloud.v2.service;

public interface IInvoiceService {
    void process();
}
