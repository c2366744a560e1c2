/*
 * A company's invoice cloud settings (its er_invoicecloudcfg row).
 */
package kd.fi.er.business.invoicecloud.cache.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * Wraps one config row for reading; each getter reads the row's field again on every call.
 */
public class InvoiceCloudCfgBO {
    private final DynamicObject config;

    public InvoiceCloudCfgBO(DynamicObject config) {
        this.config = config;
    }

    /** 开票组织，未设置时为公司本身 */
    public Long getInvoiceOrgId() {
        // When invoiceorg yields no key, the company's own org key is returned instead.
        Long invoiceOrgId = ErCommonUtils.getPk(config.get("invoiceorg"));
        return invoiceOrgId != null ? invoiceOrgId : ErCommonUtils.getPk(config.get("org"));
    }

    public String getTaxRegnum() {
        return config.getString("taxregnum");
    }

    /** 发票币别，未设置时为本位币（1） */
    public Long getInvoiceCurrency() {
        Long currencyId = ErCommonUtils.getPk(config.get("invoicecurrency"));
        return currencyId != null ? currencyId : 1L;
    }

    public String getFirmname() {
        return config.getString("firmname");
    }

    /** 不可抵扣时是否导入税额 */
    public boolean isImportTaxAmount() {
        // Read through getBoolean, so the row field holds a flag rather than text.
        return config.getBoolean("importtaxamount");
    }
}
