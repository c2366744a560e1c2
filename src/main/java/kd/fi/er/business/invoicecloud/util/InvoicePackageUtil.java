/*
 * Marks the page as one that imports invoices through the invoice package.
 */
package kd.fi.er.business.invoicecloud.util;

import kd.bos.form.plugin.AbstractFormPlugin;

public class InvoicePackageUtil {
    public static void setPackageSign(AbstractFormPlugin plugin) {
        plugin.getPageCache().put("PACKAGE_IMPORT", "1");
    }
}
