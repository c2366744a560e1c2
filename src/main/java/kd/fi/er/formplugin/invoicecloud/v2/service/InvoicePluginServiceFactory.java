/*
 * The services that take what the invoice cloud's pages return into a bill.
 */
package kd.fi.er.formplugin.invoicecloud.v2.service;

public class InvoicePluginServiceFactory {
    private static final InvoiceFormPluginService INSTANCE = new InvoiceFormPluginService();

    public static InvoiceFormPluginService getInstance() {
        return INSTANCE;
    }

    /** 外部发票助手（移动端） */
    public static InvoiceFormPluginService getOutSideInvoiceService() {
        return INSTANCE;
    }
}
