/*
 * One detail row (entryentity) under the given tripentry row of the bill per expense line: its id,
 * expense item, and the amount, tax and deductible tax of the invoice items that go to it; the invoice
 * currency at its rate to the bill currency, the item's tax rate and the org offset, as the expense card has them.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Writes straight into the ext view's model. It must run after every item BO has its expense line
 * id, expense item, amounts and deductible tax.
 */
public class CreateNewTripItemEntryServiceImpl implements IInvoiceService {
    private final InvoiceContext context;
    /**
     * Zero-based index into tripentry; an index out of range throws when the row is fetched.
     */
    private final int tripIndex;

    public CreateNewTripItemEntryServiceImpl(InvoiceContext context, int tripIndex) {
        this.context = context;
        this.tripIndex = tripIndex;
    }

    @Override
    public void process() {
        IDataModel model = context.getExtView().getModel();
        // The detail rows are added under this trip row, and the same row is passed to the rate
        // lookup.
        DynamicObject tripEntry = model.getEntryEntity("tripentry").get(tripIndex);
        DynamicObjectCollection details = tripEntry.getDynamicObjectCollection("entryentity");
        // 发票币别到单据币别的汇率：取法同费用卡片，无汇率时为 1
        Long currencyId = context.getInvoiceConfig().getInvoiceCurrencyId();
        // The rate is looked up from the company, cost company, invoice currency, bill currency,
        // trip row and business date.
        Map<String, Object> exchangeMap = CommonServiceHelper.getExchangeRateFromSysParams(ErCommonUtils.getPk(model.getValue("company")),
                model.getValue("costcompany"), currencyId, ErCommonUtils.getPk(model.getValue("currency")), tripEntry, model.getValue("bizdate"), 1);
        BigDecimal exchangeRate = ObjectUtils.defaultIfNull((BigDecimal) exchangeMap.get("exchangeRate"), BigDecimal.ONE);
        String quoteType = ObjectUtils.defaultIfNull((String) exchangeMap.get("quoteType"), "0");
        // The bill currency's precision is used to round the converted amount.
        int precision = AmountUtils.getCurrencyPrecision(model, "currency");
        // Keyed by expense line id in the order first seen, so items that share an id add up on
        // one row, and rows appear in item order.
        Map<Long, DynamicObject> lines = new LinkedHashMap<>();
        for (InvoiceItemEntryBO item : context.getInvoiceItemEntryBOs()) {
            // The first item for an id creates and sets up the row; later items with that id only
            // add their amounts.
            DynamicObject line = lines.computeIfAbsent(item.getExpenseEntryBO().getEntryId(), id -> {
                DynamicObject row = details.addNew();
                row.set("id", id);
                row.set("expenseitem", item.getExpenseItemId());
                row.set("entrycurrency", currencyId);
                row.set("exchangerate", exchangeRate);
                // The expense item is read back as an object for its tax rate; with no expense
                // item the rate is zero.
                DynamicObject expenseItem = row.getDynamicObject("expenseitem");
                row.set("taxrate", expenseItem == null ? BigDecimal.ZERO : expenseItem.getBigDecimal("taxrate"));
                row.set("offset", context.getInvoiceConfig().isOrgOffset());
                return row;
            });
            // Example: two items on one line with amounts 100 and 50 and tax 6 and 3 give
            // orientryamount 150, taxamount 9 and notaxamount 141.
            BigDecimal oriAmount = line.getBigDecimal("orientryamount").add(item.getAmount());
            line.set("orientryamount", oriAmount);
            // Recomputed from the running original total on each pass, so rounding applies once to
            // the total rather than to each item.
            line.set("entryamount", AmountUtils.getCurrencyAmount(oriAmount, exchangeRate, precision, quoteType));
            line.set("taxamount", line.getBigDecimal("taxamount").add(item.getTaxAmount()));
            // Uses the original-currency total and the tax summed so far, so it stays consistent
            // after every item.
            line.set("notaxamount", oriAmount.subtract(line.getBigDecimal("taxamount")));
            // Sums the deductible tax that OffsetAmountInvoiceServiceImpl set on each item.
            line.set("deductibletax", line.getBigDecimal("deductibletax").add(item.getDeductibleTax()));
        }
    }
}
