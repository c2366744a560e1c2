/*
 * The global switches of the expense module, read from er_stdconfig (key, value) rows; a switch
 * without a row takes its default.
 */
package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ErStdConfig {
    public static Object getInvoicesCredits() {
        return get("invoicescredits", "");
    }

    public static Object getExpenseDateValue() {
        return get("expensedatevalue", "");
    }

    public static boolean getInvoiceMustWithExpense() {
        return Boolean.parseBoolean(get("invoicemustwithexpense", "false"));
    }

    public static boolean getInvoiceAutoMappingItem() {
        return Boolean.parseBoolean(get("invoiceautomappingitem", "false"));
    }

    public static boolean getImportInvoiceOutLog() {
        return Boolean.parseBoolean(get("importinvoiceoutlog", "false"));
    }

    public static boolean getImportInvoiceItemUseDataModel() {
        return Boolean.parseBoolean(get("importinvoiceitemusedatamodel", "false"));
    }

    /** true: the invoice currency comes from the cost company's invoice cloud config; false: from the company's parameter. */
    public static boolean getInvoiceConfigFrom() {
        return Boolean.parseBoolean(get("invoiceconfigfrom", "false"));
    }

    /** An import of more invoice units than this runs in the background. */
    public static int getSynImportInvoiceValue() {
        return Integer.parseInt(get("synimportinvoicevalue", "20"));
    }

    public static String get(String key, String defaultValue) {
        DynamicObjectCollection rows = QueryServiceHelper.query("er_stdconfig", "key,value", new QFilter[]{new QFilter("key", "=", key)});
        return rows.isEmpty() ? defaultValue : rows.get(0).getString("value");
    }
}
