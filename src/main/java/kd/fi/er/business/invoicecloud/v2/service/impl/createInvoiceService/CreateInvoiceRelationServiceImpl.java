/*
 * The relation rows (invoiceandexpense) between each invoice and the expense line its item goes to,
 * on the bill (the context's ext view).
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

public class CreateInvoiceRelationServiceImpl implements IInvoiceService {
    private final InvoiceContext context;

    public CreateInvoiceRelationServiceImpl(InvoiceContext context) {
        this.context = context;
    }

    @Override
    public void process() {
        for (InvoiceItemEntryBO itemBO : context.getInvoiceItemEntryBOs()) {
            // Rows go to the ext view's model, not to a model passed in, so the context must hold
            // an ext view before process runs.
            DynamicObject row = context.getExtView().getModel().getEntryEntity("invoiceandexpense").addNew();
            row.set("serialno", itemBO.getSerialNo());
            // invoiceid is the id of the first entry BO whose invoice has the item's serial
            // number, or null when none matches; three items of one invoice give three rows with
            // that same id.
            row.set("invoiceid", context.getInvoiceEntryBOs().stream().filter(bo -> bo.getInvoice().getSerialNo().equals(itemBO.getSerialNo()))
                    .map(InvoiceEntryBO::getId).findFirst().orElse(null));
            // The line id is read after any merge, so merged items point at the shared line.
            row.set("expenseentryid", itemBO.getExpenseEntryBO().getEntryId());
        }
    }
}
