/*
 * One invoice as the invoice cloud returns it (a fastjson bean). Amounts: totalAmount with tax,
 * amount without tax, taxAmount; travel tickets also carry the carrier date and stations.
 */
package kd.fi.er.common.model.invoice;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A plain bean with an implicit no-arg constructor and getter/setter pairs. This is what
 * fastjson's toJavaList and parseArray in InvoiceFormPluginService use to fill it by property name
 * from the cloud's JSON.
 */
public class InvoiceVO {
    /**
     * The serial number is the key the import works by. The bill's invoiceentry rows carry it as
     * serialno, which ExampleBillDataProvider collects. InvoiceAttachmentRemoveListener removes
     * invoices by it, and import results are keyed by it.
     */
    private String serialNo;
    private String invoiceType;
    private String invoiceNo;
    private String invoiceCode;
    private Date invoiceDate;
    /**
     * totalAmount includes tax and amount does not. For consistent data, totalAmount is amount
     * plus taxAmount, for example 106.00 = 100.00 + 6.00. This class does not enforce that
     * relation.
     */
    private BigDecimal totalAmount;
    private BigDecimal amount;
    private BigDecimal taxAmount;
    /**
     * A boxed Long that may be null. InvoiceEntryBO.getInvoiceCurrencyId reads it and gives null
     * when either the invoice or this field is null.
     */
    private Long currencyId;
    private String buyerName;
    private String salerName;
    private String invoicingPartyName;
    private String passengerName;
    /**
     * Carrier date and stations are filled for travel tickets and may stay null for other invoice
     * types. InvoiceEntryBO keeps its own tripStation apart from these.
     */
    private Date carrierDate;
    private String startStation;
    private String endStation;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getInvoicingPartyName() {
        return invoicingPartyName;
    }

    public void setInvoicingPartyName(String invoicingPartyName) {
        this.invoicingPartyName = invoicingPartyName;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public Date getCarrierDate() {
        return carrierDate;
    }

    public void setCarrierDate(Date carrierDate) {
        this.carrierDate = carrierDate;
    }

    public String getStartStation() {
        return startStation;
    }

    public void setStartStation(String startStation) {
        this.startStation = startStation;
    }

    public String getEndStation() {
        return endStation;
    }

    public void setEndStation(String endStation) {
        this.endStation = endStation;
    }
}
