/*
 * The smallest invoice writer of the trip reimbursement bill: the default services in order.
 */
package kd.fi.er.example;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.formplugin.invoicecloud.v3.writer.AbstractInvoiceWriteService;
import kd.fi.er.formplugin.invoicecloud.v3.writer.BillDataProvider;

/**
 * Passes the provider to the base class unchanged. This class keeps no state of its own.
 */
public class ExampleInvoiceWriteService extends AbstractInvoiceWriteService {
    public ExampleInvoiceWriteService(BillDataProvider billDataProvider) {
        super(billDataProvider);
    }

    @Override
    protected List<IInvoiceService> buildProcessChain(InvoiceContext context) {
        // The model is taken once from the context's view and shared by the services that need it.
        // The mapping service gets the bill's data entity through getDataEntity(true), and the
        // merge service also gets the view's entity id.
        IDataModel model = context.getView().getModel();
        // The same twelve steps, in the same order, as
        // AbstractExampleImportInvoicePlugin.processInvoiceVO. Arrays.asList gives a fixed-size
        // list, so adding or dropping a step means editing this call, not the returned list.
        return Arrays.asList(createBeforeImportService(context),
                createRemoveDuplicateService(context, model),
                createPreHandleService(context),
                createVoToBoService(context),
                createOffsetAmountService(context),
                createMappingItemService(context, model.getDataEntity(true)),
                createMergeInvoiceService(context, context.getView().getEntityId(), model),
                createBeforeCreateInvoiceService(context),
                createInvoiceEntryService(context, model),
                createBeforeCreateItemService(context),
                createExpenseOrTripItemService(context),
                createAfterCreateExpenseOrTripItemService(context));
    }
}
