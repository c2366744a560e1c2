/*
 * A query of the invoice cloud by serial numbers, with the bill and the plug-in it is made for.
 */
package kd.fi.er.business.invoicecloud.provider.ext.param.req;

import java.util.Collection;

import kd.bos.extplugin.PluginProxy;
import kd.sdk.fi.er.extpoint.invoicecloud.AfterSelectInvoice;

/**
 * Request holder that InvoiceSwitchService fills field by field before the query. Only serialNos
 * has a getter, so InvoiceService reads just the serial numbers.
 */
public class QueryInvoiceReqExtParam {
    private String currentPluginClassName;
    /**
     * Null or empty makes InvoiceService return an empty list without calling the cloud.
     */
    private Collection<String> serialNos;
    private Long invoiceOrgId;
    /**
     * Holds the bill's primary key as text, as produced by APIHelper.getBillNoCachedInCloud.
     */
    private String billId;
    /**
     * InvoiceSwitchService never sets this field, so it stays null unless another caller sets it.
     */
    private PluginProxy<AfterSelectInvoice> afterSelectInvoicePluginProxy;

    public void setCurrentPluginClassName(String currentPluginClassName) {
        this.currentPluginClassName = currentPluginClassName;
    }

    public Collection<String> getSerialNos() {
        return serialNos;
    }

    public void setSerialNos(Collection<String> serialNos) {
        this.serialNos = serialNos;
    }

    public void setInvoiceOrgId(Long invoiceOrgId) {
        this.invoiceOrgId = invoiceOrgId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setAfterSelectInvoicePluginProxy(PluginProxy<AfterSelectInvoice> afterSelectInvoicePluginProxy) {
        this.afterSelectInvoicePluginProxy = afterSelectInvoicePluginProxy;
    }
}
