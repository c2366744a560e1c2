/*
 * One invoice as written to the bill (an invoiceentry row): the row id, the invoice and its trip station.
 */
package kd.fi.er.common.model.invoice.bo;

import kd.fi.er.common.model.invoice.InvoiceVO;

public class InvoiceEntryBO {
    private Long id;
    private InvoiceVO invoice;
    private String tripStation;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public InvoiceVO getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceVO invoice) {
        this.invoice = invoice;
    }

    public String getTripStation() {
        return tripStation;
    }

    public void setTripStation(String tripStation) {
        this.tripStation = tripStation;
    }

    public Long getInvoiceCurrencyId() {
        return invoice == null ? null : invoice.getCurrencyId();
    }
}
