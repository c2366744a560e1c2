/*
 * Writes the context's entry BOs as invoiceentry rows and its item BOs as invoiceitementry rows of
 * the model it is given.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

/**
 * Fills the model passed to the constructor: process adds one invoiceentry row for each entry BO,
 * then one invoiceitementry row for each item BO, taking the values from the shared context.
 */
public class CreateInvoiceEntryServiceImpl implements CreateInvoiceServiceI {
    private final InvoiceContext context;
    private final IDataModel model;

    public CreateInvoiceEntryServiceImpl(InvoiceContext context, IDataModel model) {
        this.context = context;
        this.model = model;
    }

    @Override
    public void process() {
        // Invoice fields come from the BO's invoice VO, and the row id from the BO itself;
        // CreateInvoiceRelationServiceImpl finds this same BO id by serial number when it writes
        // invoiceid.
        for (InvoiceEntryBO entryBO : context.getInvoiceEntryBOs()) {
            InvoiceVO vo = entryBO.getInvoice();
            DynamicObject row = model.getEntryEntity("invoiceentry").addNew();
            row.set("id", entryBO.getId());
            row.set("serialno", vo.getSerialNo());
            row.set("invoicetype", vo.getInvoiceType());
            row.set("invoiceno", vo.getInvoiceNo());
            row.set("invoicecode", vo.getInvoiceCode());
            row.set("invoicedate", vo.getInvoiceDate());
            row.set("totalamount", vo.getTotalAmount());
            row.set("amount", vo.getAmount());
            row.set("taxamount", vo.getTaxAmount());
            // Currency and trip station are read from the BO, not the VO.
            row.set("invoicecurrency", entryBO.getInvoiceCurrencyId());
            row.set("invoicetripstation", entryBO.getTripStation());
        }
        // Item rows are added only after all entry rows; each item must have an ExpenseEntryBO, or
        // getEntryId is called on null.
        for (InvoiceItemEntryBO itemBO : context.getInvoiceItemEntryBOs()) {
            DynamicObject row = model.getEntryEntity("invoiceitementry").addNew();
            row.set("serialno", itemBO.getSerialNo());
            // After MergeInvoiceServiceImpl, items of a merged type point to one shared line, so
            // their rows get the same expenseentryid.
            row.set("expenseentryid", itemBO.getExpenseEntryBO().getEntryId());
            // This is the id MappingItemWithOrgInvoiceService sets; that service sets nothing when
            // the context does not map expense items.
            row.set("expenseitem", itemBO.getExpenseItemId());
            row.set("itemamount", itemBO.getAmount());
            row.set("itemtaxamount", itemBO.getTaxAmount());
            row.set("itemdeductibletax", itemBO.getDeductibleTax());
        }
    }
}
