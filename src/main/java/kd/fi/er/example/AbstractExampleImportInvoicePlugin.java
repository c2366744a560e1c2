/*
 * What the example import plug-ins of the trip reimbursement (PC and mobile) share: the default services
 * in order, the bill's own company, no expense date.
 */
package kd.fi.er.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.formplugin.invoicecloud.v2.AbstractImportInvoicePlugin;

public abstract class AbstractExampleImportInvoicePlugin extends AbstractImportInvoicePlugin {
    @Override
    public void processInvoiceVO(InvoiceContext context) {
        // Twelve services, passed in the same order that
        // ExampleInvoiceWriteService.buildProcessChain uses. The plug-ins and the writer therefore
        // put invoices through the same steps, and a change in one list should be mirrored in the
        // other.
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
    protected boolean isUseExpenseDate() {
        // These plug-ins never use an expense date, matching
        // ExampleBillDataProvider.isUseExpenseDate, which also returns false.
        return false;
    }

    @Override
    protected DynamicObject getCompany(DynamicObject dataEntity) {
        // Reads the header's company field, the same key as
        // TripReimburseInvoiceMappingType.companyKey. costcompany is not consulted here.
        return dataEntity.getDynamicObject("company");
    }
}
