/*
 * Drops the invoices that already have an expense line on the bill (an invoiceandexpense row), so
 * choosing an invoice twice still makes one line.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService;

import java.util.Set;
import java.util.stream.Collectors;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;

public class NewTripRemoveSameItemServiceImpl implements IInvoiceService {
    private final InvoiceContext context;

    public NewTripRemoveSameItemServiceImpl(InvoiceContext context) {
        this.context = context;
    }

    @Override
    public void process() {
        Set<String> related = context.getExtView().getModel().getEntryEntity("invoiceandexpense").stream()
                .map(row -> row.getString("serialno")).collect(Collectors.toSet());
        context.getInvoiceVOs().removeIf(vo -> related.contains(vo.getSerialNo()));
    }
}
