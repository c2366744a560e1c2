/*
 * One detail row (entryentity) under the given tripentry row of the bill per expense line: its id,
 * expense item, and the amount, tax and deductible tax of the invoice items that go to it.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

public class CreateNewTripItemEntryServiceImpl implements IInvoiceService {
    private final InvoiceContext context;
    private final int tripIndex;

    public CreateNewTripItemEntryServiceImpl(InvoiceContext context, int tripIndex) {
        this.context = context;
        this.tripIndex = tripIndex;
    }

    @Override
    public void process() {
        DynamicObjectCollection details = context.getExtView().getModel().getEntryEntity("tripentry").get(tripIndex)
                .getDynamicObjectCollection("entryentity");
        Map<Long, DynamicObject> lines = new LinkedHashMap<>();
        for (InvoiceItemEntryBO item : context.getInvoiceItemEntryBOs()) {
            DynamicObject line = lines.computeIfAbsent(item.getExpenseEntryBO().getEntryId(), id -> {
                DynamicObject row = details.addNew();
                row.set("id", id);
                row.set("expenseitem", item.getExpenseItemId());
                return row;
            });
            line.set("orientryamount", line.getBigDecimal("orientryamount").add(item.getAmount()));
            line.set("entryamount", line.getBigDecimal("entryamount").add(item.getAmount()));
            line.set("taxamount", line.getBigDecimal("taxamount").add(item.getTaxAmount()));
            line.set("deductibletax", line.getBigDecimal("deductibletax").add(item.getDeductibleTax()));
        }
    }
}
