/*
 * Drives the mobile expense card plug-in ExpenseRecordPlugin through an in-memory host. setUp
 * seeds the store, fills the parent trip page's header and two expense lines, and opens it. Each
 * test then opens a card from that page through card(), passing status, line index and defaults as
 * custom params. Tests set card values and check the card's derived amounts, its read-only status
 * and its item picker. They also check what a save writes back into the page's lines, invoice
 * entries and trip total.
 */
package kd.fi.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.host.FormView;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.fi.er.formplugin.mobile.ExpenseRecordPlugin;

/** The mobile expense card, opened from the mobile trip page (lines 交通费 109/9 and 住宿费 530/30) of a bill. */
public class ExpenseRecordPluginTest {
    /**
     * The parent trip page. Every card opens with it as parent, and a save writes into its
     * entryentity lines.
     */
    private FormView page;

    @Before
    public void setUp() throws Exception {
        TestData.seed();
        // Item 31 gets an icon, so a new card for that item shows it as pic.
        Store.get("er_tripexpenseitem", 31L).set("expenseitemicon", "hotel.png");
        // A direct quote (quotetype 0) of 7.1 from currency 2 to org currency 1.
        // editingTheLineKeepsItsAmountsInStep expects 1060 × 7.1 = 7526 from it.
        TestData.save("bd_exrate", "cur", 2L, "orgcur", 1L, "excval", "7.1", "quotetype", "0", "effdate", "2026-01-01");
        page = new FormView("er_tripreimexpenseitem_m", TestData.openBill(), null);
        // Header pairs of key and value. Status A is one of the statuses that leaves the card
        // editable, as theCardIsReadOnlyForTheStatusesBCAndEToI checks.
        Object[] header = {"company", 10L, "costcompany", 10L, "currency", 1L, "billstatus", "A", "formid", "er_tripreimbursebill"};
        for (int i = 0; i < header.length; i += 2) {
            page.getModel().setValue((String) header[i], header[i + 1]);
        }
        page.getModel().getEntryEntity("tripentry").addNew();
        line(0L, 30L, "109", "0.09", "9");
        line(5001L, 31L, "530", "0.06", "30");
        // The page is opened only after its header and lines are in place.
        page.open();
    }

    private DynamicObjectCollection lines() {
        return page.getModel().getEntryEntity("entryentity");
    }

    /**
     * Sets the pairs in order on a new entryentity row. With rate 1, amount fills both the
     * original and the local amount. tax fills taxamount, deductibletax and approvetax alike.
     */
    private DynamicObject line(long id, long item, String amount, String rate, String tax) {
        DynamicObject row = lines().addNew();
        Object[] values = {"id", id, "expenseitem", item, "entrycurrency", 1L, "exchangerate", 1, "orientryamount", amount, "entryamount", amount,
                "taxrate", rate, "taxamount", tax, "offset", true, "deductibletax", tax, "approvetax", tax, "itemfrom", "0"};
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    /** The page opens the card: status "0" new (at the line it just added), "1" view. */
    private FormView card(String formId, String status, int index) {
        FormShowParameter parameter = new FormShowParameter();
        // The defaults passed to every card. Although exchangerate "0" is passed, the new card in
        // the first test shows rate 1 for currency 1.
        Object[] params = {"status", status, "index", index, "iscurrency", true, "entrycurrency", "1", "exchangerate", "0",
                "detailquotetype", "0", "expenseitem", "31", "company", "10", "invoiceno", "00000001"};
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        // The card's parent is the trip page, so its write-back lands in page's model.
        return new FormView(formId, page, parameter).open(new ExpenseRecordPlugin());
    }

    private FormView card(String status, int index) {
        return card("er_tripexpensecard_m", status, index);
    }

    private static void assertAmount(String expected, Object actual) {
        // Compares BigDecimals by plain digits with trailing zeros stripped, so 1060.00 matches
        // "1060".
        assertEquals(expected, ((BigDecimal) actual).stripTrailingZeros().toPlainString());
    }

    @Test
    public void opensANewCardFromTheLastLineAndAViewCardFromItsLine() {
        // A third line at index 2 for the new card to fill. Its id must come out above 5001, the
        // highest existing line id.
        line(0L, 31L, "0", "0.06", "0");
        IDataModel card = card("0", 2).getModel();
        assertEquals(10L, card.getValue("company_id"));
        assertEquals(31L, card.getValue("expenseitem_id"));
        assertEquals("hotel.png", card.getValue("pic"));
        assertAmount("1", card.getValue("exchangerate"));
        assertEquals("00000001", card.getValue("invoiceno_ext"));
        assertTrue((Long) card.getValue("enpenseid") > 5001L);

        FormView view = card("1", 0);
        assertEquals(30L, view.getModel().getValue("expenseitem_id"));
        assertAmount("109", view.getModel().getValue("orientryamount"));
        assertEquals(view.getModel().getValue("enpenseid"), lines().get(0).getPkValue());
        // Opening the cards leaves the parent bill's pk at 0.
        assertEquals(0L, page.getModel().getDataEntity().getPkValue());
        assertEquals(null, view.status);
    }

    @Test
    public void theCardIsReadOnlyForTheStatusesBCAndEToI() {
        for (String status : "ABCDEFGHI".split("")) {
            page.getModel().setValue("billstatus", status);
            assertEquals(status, "BCEFGHI".contains(status) ? OperationStatus.VIEW : null, card("1", 1).status);
        }
    }

    @Test
    public void thePickerListsTheEnabledItemsOfTheCompany() {
        TestData.save("er_tripexpenseitem", "name", "餐费", "enable", false, "createorg", 10L);
        TestData.save("bos_org", "id", 11L, "name", "华南公司");
        TestData.save("er_tripexpenseitem", "name", "会议费", "enable", true, "createorg", 11L);
        // The picker's filters are applied to every stored item. The disabled 餐费 and the org-11
        // 会议费 drop out, leaving the seeded 交通费 and 住宿费 in store order.
        List<QFilter> filters = ((BasedataEdit) card("1", 1).getControl("expenseitem")).openPicker().getListFilterParameter().getQFilters();
        assertEquals("交通费,住宿费", Store.rows("er_tripexpenseitem").stream().filter(r -> filters.stream().allMatch(f -> f.test(r)))
                .map(r -> r.getString("name")).collect(Collectors.joining(",")));
    }

    @Test
    public void editingTheLineKeepsItsAmountsInStep() {
        IDataModel card = card("1", 1).getModel();
        card.setValue("orientryamount", new BigDecimal("1060"));
        assertAmount("1060", card.getValue("entryamount"));
        assertAmount("60", card.getValue("taxamount"));
        assertAmount("60", card.getValue("deductibletax"));
        assertAmount("1060", card.getValue("approveamount"));
        assertAmount("60", card.getValue("approvetax"));
        assertAmount("1000", card.getValue("inamount"));

        // Currency 2 is marked as a foreign currency and takes the 7.1 direct rate, so the local
        // amount is 1060 × 7.1 = 7526.
        card.setValue("entrycurrency", 2L);
        assertEquals(true, card.getValue("isentrycurrency"));
        assertAmount("7.1", card.getValue("exchangerate"));
        assertAmount("7526", card.getValue("entryamount"));

        // Item 30 brings its 9% rate: 1060 / 1.09 × 0.09 ≈ 87.52.
        card.setValue("expenseitem", 30L);
        assertAmount("0.09", card.getValue("taxrate"));
        assertAmount("87.52", card.getValue("taxamount"));
    }

    @Test
    public void theTaxIsTheAmountLessTheAirportFeeAtTheRateAndARateOfZeroKeepsTheTax() {
        IDataModel card = card("1", 1).getModel();
        card.setValue("orientryamount", new BigDecimal("1060"));
        // The fee is left out before taxing: (1060 − 50) / 1.06 × 0.06 ≈ 57.17. notaxamount is
        // 1060 − 57.17 = 1002.83, so it keeps the fee.
        card.setValue("airportconstructionfee", new BigDecimal("50"));
        assertAmount("57.17", card.getValue("taxamount"));
        assertAmount("57.17", card.getValue("deductibletax"));
        assertAmount("1002.83", card.getValue("notaxamount"));

        // At rate 0, a hand-entered tax of 5 survives a later change of the amount instead of
        // being recomputed.
        card.setValue("taxrate", BigDecimal.ZERO);
        card.setValue("taxamount", new BigDecimal("5"));
        card.setValue("orientryamount", new BigDecimal("2000"));
        assertAmount("5", card.getValue("taxamount"));
    }

    @Test
    public void anIndirectQuoteDividesTheAmountByTheRate() {
        TestData.save("bd_exrate", "cur", 2L, "orgcur", 1L, "excval", "0.14", "quotetype", "1", "effdate", "2026-06-01");
        IDataModel card = card("1", 1).getModel();
        card.setValue("entrycurrency", 2L);
        assertEquals("1", card.getValue("detailquotetype"));
        assertAmount("3785.71", card.getValue("entryamount"));
    }

    @Test
    public void aDeductibleTaxAboveTheTaxOrBelowZeroIsReverted() {
        IDataModel card = card("1", 1).getModel();
        // Deductible 20 of a tax of 30: inamount is 530 − 20 = 510, and outamount is the 10 of tax
        // not deducted.
        card.setValue("deductibletax", new BigDecimal("20"));
        assertAmount("510", card.getValue("inamount"));
        assertAmount("10", card.getValue("outamount"));
        // 31 is above the tax and -1 is below zero, so each is reverted to the last valid value,
        // 20.
        card.setValue("deductibletax", new BigDecimal("31"));
        assertAmount("20", card.getValue("deductibletax"));
        card.setValue("deductibletax", new BigDecimal("-1"));
        assertAmount("20", card.getValue("deductibletax"));
    }

    @Test
    public void clearingTheCurrencyOrTheExpenseItemIsRefused() {
        IDataModel card = card("1", 1).getModel();
        // Setting currency 2 first shows that clearing reverts to the last value, not to the
        // line's original currency 1.
        card.setValue("entrycurrency", 2L);
        card.setValue("entrycurrency", null);
        card.setValue("expenseitem", null);
        assertEquals(2L, card.getValue("entrycurrency_id"));
        assertEquals(31L, card.getValue("expenseitem_id"));
    }

    @Test
    public void savingWritesTheLineBackToTheTripAndCloses() {
        // A third line to save into. The card's page cache holds the invoice and item JSON under
        // keys ending in its enpenseid, and the save moves them to the page's invoiceentry and
        // invoiceitementry.
        line(0L, 31L, "0", "0.06", "0");
        FormView card = card("0", 2);
        Long id = (Long) card.getModel().getValue("enpenseid");
        card.getPageCache().put("invoiceentry" + id, "[{\"id\":9001,\"invoice\":{\"serialNo\":\"S001\",\"invoiceType\":\"1\",\"totalAmount\":212,\"taxAmount\":12}}]");
        card.getPageCache().put("invoiceitementry" + id, "[{\"serialNo\":\"S001\",\"expenseItemId\":31,\"amount\":212,\"taxAmount\":12}]");
        card.getModel().setValue("orientryamount", new BigDecimal("212"));
        card.fireClick("btn_save");

        assertEquals(id, lines().get(2).getPkValue());
        assertAmount("212", lines().get(2).get("orientryamount"));
        assertAmount("12", lines().get(2).get("taxamount"));
        assertEquals("S001", page.getModel().getEntryEntity("invoiceentry").get(0).getString("serialno"));
        assertEquals(id, page.getModel().getEntryEntity("invoiceitementry").get(0).get("expenseentryid"));
        assertAmount("851", page.getModel().getValue("triporiamount"));
        assertEquals(2, card.returnedData);
        assertTrue(card.closed && card.formActions.contains(page));

        FormView view = card("1", 0);
        view.getModel().setValue("orientryamount", new BigDecimal("218"));
        view.fireClick("btn_save");
        assertAmount("218", lines().get(0).get("orientryamount"));
        assertAmount("960", page.getModel().getValue("triporiamount"));
        assertEquals(0, view.returnedData);
        assertTrue(view.closed);
    }

    @Test
    public void aSaveWithoutExpenseItemOrRequiredAmountWritesNothing() {
        line(0L, 0L, "0", "0", "0");
        FormView card = card("0", 2);
        card.getModel().setValue("orientryamount", new BigDecimal("100"));
        card.fireClick("btn_save");
        assertEquals("[请填写“expenseitem”。]", card.tips.toString());
        assertAmount("0", lines().get(2).get("orientryamount"));
        assertFalse(card.closed);

        FormView view = card("1", 1);
        view.getModel().setValue("orientryamount", new BigDecimal("100"));
        view.getModel().setValue("isvactax", true);
        view.getModel().setValue("notaxamount", BigDecimal.ZERO);
        view.fireClick("btn_save");
        assertEquals("[请填写“notaxamount”。]", view.tips.toString());
        assertAmount("530", lines().get(1).get("orientryamount"));
        assertFalse(view.closed);
    }

    /** The trip page recomputes a line's tax when its amount changes; the card's tax, written last whatever the card's field order, stays. */
    @Test
    public void theWriteBackPutsTheCurrencyThenTheAmountThenTheTax() {
        // A page plug-in zeroes a line's tax whenever the line's amount changes. The card's tax of
        // 55 can only survive if it is written after the amount.
        page.open(new AbstractMobFormPlugin() {
            @Override
            public void propertyChanged(PropertyChangedArgs e) {
                if ("orientryamount".equals(e.getProperty().getName())) {
                    getModel().setValue("taxamount", BigDecimal.ZERO, e.getChangeSet()[0].getRowIndex(), e.getChangeSet()[0].getParentRowIndex());
                }
            }
        });
        // The second card form id. The write order must hold for it as well.
        FormView card = card("er_tripexpensecard_t", "1", 1);
        card.getModel().setValue("orientryamount", new BigDecimal("1060"));
        card.getModel().setValue("taxamount", new BigDecimal("55"));
        // The currency is set last on the card, yet the line still ends in currency 2 with the tax
        // of 55 intact.
        card.getModel().setValue("entrycurrency", 2L);
        card.fireClick("btn_save");

        assertEquals(2L, lines().get(1).get("entrycurrency_id"));
        assertAmount("1060", lines().get(1).get("orientryamount"));
        assertAmount("55", lines().get(1).get("taxamount"));
    }
}
