/*
 * The smallest PC import plug-in of the trip reimbursement bill: the default services in order.
 */
package kd.fi.er.example;

import kd.fi.er.formplugin.invoicecloud.v2.clientInterface.InvoicePcClientInterface;

public class ExampleImportInvoicePlugin extends AbstractExampleImportInvoicePlugin implements InvoicePcClientInterface {
    /** 发票云PC导入页面的回调标识 */
    public static final String IMPORT_CALLBACK_KEY = "importinvoice";

    @Override
    protected String getCloseCallBackKey() {
        return IMPORT_CALLBACK_KEY;
    }
}
