/*
 * Turns each invoice into an InvoiceEntryBO (a new invoiceentry row) and an InvoiceItemEntryBO that
 * ties its whole amount to a new expense line.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService;

import java.math.BigDecimal;

import kd.bos.orm.ORM;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

import org.apache.commons.lang3.StringUtils;

/**
 * Each invoice gets its own expense line id, so later steps make one expense line per invoice.
 */
public class CopyInvoiceVOToInvoiceEntryBOServiceImpl implements InvoiceVoToInvoiceBoServiceI {
    protected final InvoiceContext context;

    public CopyInvoiceVOToInvoiceEntryBOServiceImpl(InvoiceContext context) {
        this.context = context;
    }

    @Override
    public void process() {
        // Appends to the context lists rather than replacing them, so each run adds another BO
        // pair per invoice in the list; any filtering of invoices must happen before this step.
        for (InvoiceVO vo : context.getInvoiceVOs()) {
            context.getInvoiceEntryBOs().add(newInvoiceEntryBO(vo));
            ExpenseEntryBO expenseEntryBO = new ExpenseEntryBO();
            // CreateNewTripItemEntryServiceImpl groups items by this id, so a new id per invoice
            // gives one detail row per invoice.
            expenseEntryBO.setEntryId(ORM.create().genLongId("entryentity"));
            InvoiceItemEntryBO itemBO = new InvoiceItemEntryBO();
            itemBO.setSerialNo(vo.getSerialNo());
            // The invoice's whole total and tax go to the item. Deductible tax starts at zero, and
            // OffsetAmountInvoiceServiceImpl may set it later.
            itemBO.setAmount(vo.getTotalAmount());
            itemBO.setTaxAmount(vo.getTaxAmount());
            itemBO.setDeductibleTax(BigDecimal.ZERO);
            itemBO.setExpenseEntryBO(expenseEntryBO);
            context.getInvoiceItemEntryBOs().add(itemBO);
        }
    }

    /**
     * Subclasses override this to adjust the entry BO, as the compensation step does when it
     * reuses an existing row's id.
     */
    protected InvoiceEntryBO newInvoiceEntryBO(InvoiceVO vo) {
        InvoiceEntryBO entryBO = new InvoiceEntryBO();
        entryBO.setId(ORM.create().genLongId("invoiceentry"));
        entryBO.setInvoice(vo);
        // Both stations must be non-blank: stations "A" and "B" give "A-B", while one blank
        // station leaves the trip station unset.
        if (StringUtils.isNoneBlank(vo.getStartStation(), vo.getEndStation())) {
            entryBO.setTripStation(vo.getStartStation() + "-" + vo.getEndStation());
        }
        return entryBO;
    }
}
