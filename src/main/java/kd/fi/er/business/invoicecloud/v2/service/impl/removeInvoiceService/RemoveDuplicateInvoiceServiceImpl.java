/*
 * Drops the invoices already on the bill (the current page's serial numbers) and the repeats in
 * the import itself, keeping the first.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService;

import java.util.HashSet;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;

public class RemoveDuplicateInvoiceServiceImpl implements RemoveInvoiceService {
    private final InvoiceContext context;

    public RemoveDuplicateInvoiceServiceImpl(InvoiceContext context, IDataModel model) {
        this.context = context;
    }

    @Override
    public void process() {
        Set<String> serialNos = new HashSet<>(context.getCurrentPageInvoiceSerialNos());
        context.getInvoiceVOs().removeIf(vo -> !serialNos.add(vo.getSerialNo()));
    }
}
