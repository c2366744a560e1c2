/*
 * The items of an invoice type with an enabled merge rule of mergetype 2 (er_invoicemergerule) share
 * one expense line; the other items keep a line each.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

public class MergeInvoiceServiceImpl implements MergeInvoiceService {
    private final InvoiceContext context;

    public MergeInvoiceServiceImpl(InvoiceContext context, String entityId, IDataModel model) {
        this.context = context;
    }

    @Override
    public void process() {
        // Serial number to invoice type; if two invoices have the same serial number, the later
        // one wins.
        Map<String, String> typeBySerialNo = new HashMap<>();
        context.getInvoiceVOs().forEach(vo -> typeBySerialNo.put(vo.getSerialNo(), vo.getInvoiceType()));
        // One query covers the types of every invoice; only rules that are enabled and have
        // mergetype 2 count.
        QFilter filter = new QFilter("invoicetype", "in", typeBySerialNo.values());
        filter.and("enable", "=", "1");
        filter.and("mergetype", "=", "2");
        Set<String> mergedTypes = QueryServiceHelper.query("er_invoicemergerule", "id,invoicetype", new QFilter[]{filter})
                .stream().map(rule -> rule.getString("invoicetype")).collect(Collectors.toSet());
        // Holds one line per merged type, taken from the first item of that type met in item
        // order.
        Map<String, ExpenseEntryBO> lineByType = new HashMap<>();
        for (InvoiceItemEntryBO item : context.getInvoiceItemEntryBOs()) {
            String invoiceType = typeBySerialNo.get(item.getSerialNo());
            if (mergedTypes.contains(invoiceType)) {
                // computeIfAbsent stores the first item's own line, and every later item of that
                // type is moved onto it: items A, B, C of type X all end on A's line. Items of a
                // type without a rule keep their line, and so does an item whose serial number has
                // no invoice. The writers of entry and relation rows read these lines, so merging
                // must run before them.
                item.setExpenseEntryBO(lineByType.computeIfAbsent(invoiceType, t -> item.getExpenseEntryBO()));
            }
        }
    }
}
