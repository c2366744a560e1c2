/*
 * The invoices the second invoice cloud returns.
 */
package kd.fi.er.common.model.invoice.xh;

import java.util.List;
import kd.fi.er.common.model.invoice.InvoiceVO;

public class SimpleXhInvoiceVO {
    /**
     * Null when the response has no such property. InvoiceFormPluginService reads the same array
     * straight from the JSON and falls back to "data".
     */
    private List<InvoiceVO> invoiceData;

    public List<InvoiceVO> getInvoiceData() {
        return invoiceData;
    }

    public void setInvoiceData(List<InvoiceVO> invoiceData) {
        this.invoiceData = invoiceData;
    }
}
