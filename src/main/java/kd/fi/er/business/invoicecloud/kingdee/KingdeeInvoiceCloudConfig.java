/*
 * The invoice cloud settings per company: a company's config is its enabled er_invoicecloudcfg row.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.utils.ErStdConfig;

public class KingdeeInvoiceCloudConfig {
    /**
     * Runs a full query on every call, so a caller that also needs the config should call
     * getConfig once and test it for null.
     */
    public static boolean isEnabled(Long orgId) {
        return getConfig(orgId) != null;
    }

    /** The company's enabled config, or null. */
    public static InvoiceCloudCfgBO getConfig(Long orgId) {
        QFilter filter = new QFilter("org", "=", orgId);
        // Only rows with enable "1" match, so a disabled row gives null just as a missing row
        // does.
        filter.and("enable", "=", "1");
        DynamicObjectCollection rows = QueryServiceHelper.query("er_invoicecloudcfg", "*", new QFilter[]{filter});
        // When several enabled rows match the org, only the first row returned is used.
        return rows.isEmpty() ? null : new InvoiceCloudCfgBO(rows.get(0));
    }

    public static boolean isNonOffsetImportTaxAmount(Long orgId) {
        InvoiceCloudCfgBO config = getConfig(orgId);
        // Without an enabled config the answer is false, whatever any disabled row holds.
        return config != null && config.isImportTaxAmount();
    }

    /** 是否启用星瀚发票云 */
    public static boolean isEnableXhInvoiceCloud() {
        // A missing setting falls back to "false", and any value other than "true" (in any letter
        // case) also gives false.
        return Boolean.parseBoolean(ErStdConfig.get("enablexhinvoicecloud", "false"));
    }
}
