/*
 * The smallest PC import plug-in of the trip reimbursement bill: the default services in order.
 */
package kd.fi.er.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.formplugin.invoicecloud.v2.AbstractImportInvoicePlugin;
import kd.fi.er.formplugin.invoicecloud.v2.clientInterface.InvoicePcClientInterface;

public class ExampleImportInvoicePlugin extends AbstractImportInvoicePlugin implements InvoicePcClientInterface {
    /** 发票云PC导入页面的回调标识 */
    public static final String IMPORT_CALLBACK_KEY = "importinvoice";

    @Override
    public void processInvoiceVO(InvoiceContext context) {
        addProcessServices(getBeforeImportInvoiceServiceImpl(context),
                getRemoveDuplicateInvoiceServiceImpl(context),
                getPreHandleInvoiceServiceImpl(context),
                getCopyInvoiceVoToBoServiceImpl(context),
                getOffsetInvoiceServiceImpl(context),
                getMappingItemImpl(context),
                getMergeInvoiceService(context),
                getBeforeCreateInvoiceService(context),
                getCreateInvoiceService(context),
                getBeforeCreateItemServiceImpl(context),
                getCreateExpenseOrTripItemService(context),
                getAfterCreateExpenseOrTripItemService(context));
    }

    @Override
    protected String getCloseCallBackKey() {
        return IMPORT_CALLBACK_KEY;
    }

    @Override
    protected boolean isUseExpenseDate() {
        return false;
    }

    @Override
    protected DynamicObject getCompany(DynamicObject dataEntity) {
        return dataEntity.getDynamicObject("company");
    }
}
