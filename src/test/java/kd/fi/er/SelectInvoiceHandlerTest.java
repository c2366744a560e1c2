/*
 * Exercises the two trip handlers that turn invoices already on the bill into expense detail
 * lines. The PC handler writes under the bill's current trip. The mobile handler works from a trip
 * page opened over the bill and copies the result back to that page. setUp imports S001, S002 and
 * S003 into a bill with two trips, and selected imitates the invoice picker by returning the ids
 * of matching invoiceentry rows. Helpers render detail lines and rates as strings, so each test
 * compares one expected text whose amounts can be traced by hand.
 */
package kd.fi.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import invoicecloud.InvoiceCloud;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.host.FormView;
import kd.fi.er.example.ExampleImportInvoicePlugin;
import kd.fi.er.formplugin.invoicecloud.v3.handler.NewTripReimOneHalfSelectInvoiceMobHandler;
import kd.fi.er.formplugin.invoicecloud.v3.handler.NewTripReimSelectInvoiceBuildTravelPcHandler;
import kd.fi.er.formplugin.invoicecloud.v3.model.FireAction;

/** The trip handlers turn invoices on the bill into detail lines of one trip (PC / mobile). */
public class SelectInvoiceHandlerTest {
    private FormView bill;

    @Before
    public void setUp() throws Exception {
        TestData.seed();
        // S003 is a type-1 invoice with a total of 212 and tax of 12, used by the mobile merge
        // test.
        TestData.invoice("S003", "1", "212", "12", null);
        bill = TestData.openBill(new ExampleImportInvoicePlugin());
        // Adds a second trip so tests can tell the current trip from another one; openMobileTrip
        // reads it at index 1.
        bill.getModel().getEntryEntity("tripentry").addNew();
        // The invoices must be on the bill before the handlers run, since the picker's selection
        // is made of invoiceentry row ids.
        bill.fireClosedCallBack(ExampleImportInvoicePlugin.IMPORT_CALLBACK_KEY, TestData.chosen("S001,S002,S003"));
    }

    /** What the picker returns: the bill's invoiceentry row ids of these serial numbers. */
    private Map<String, Object> selected(String serialNos) {
        // A row is picked when its serial number occurs in the comma list, so the empty string
        // picks no row and yields an empty id set.
        return Collections.singletonMap("selectedInvoiceIds", bill.getModel().getEntryEntity("invoiceentry").stream()
                .filter(r -> serialNos.contains(r.getString("serialno")))
                .map(r -> (Long) r.getPkValue()).collect(Collectors.toSet()));
    }

    private void selectOnPc(String serialNos) {
        new NewTripReimSelectInvoiceBuildTravelPcHandler(new FireAction(bill)).executeCloseCallBackAction(selected(serialNos));
    }

    /** The mobile trip page of the bill's second trip, with a stale detail row and invoice; the bill's current trip is the first. */
    private FormView openMobileTrip() {
        // Fixed ids let the page's trip 502 be matched to the bill's second trip, while the bill's
        // current row stays the first.
        bill.getModel().getEntryEntity("tripentry").get(0).set("id", 501L);
        bill.getModel().getEntryEntity("tripentry").get(1).set("id", 502L);
        FormView page = new FormView("er_tripreimexpenseitem_m", bill, null);
        DynamicObject trip = page.getModel().getEntryEntity("tripentry").addNew();
        trip.set("id", 502L);
        // The stale detail row with id 9 and the OLD invoice show whether the page's content was
        // replaced or left alone.
        trip.getDynamicObjectCollection("entryentity").addNew().set("id", 9L);
        page.getModel().getEntryEntity("invoiceentry").addNew().set("serialno", "OLD");
        return page.open();
    }

    private static DynamicObjectCollection details(FormView view, int trip) {
        return view.getModel().getEntryEntity("tripentry").get(trip).getDynamicObjectCollection("entryentity");
    }

    /** The detail lines: expense item, amount, tax, deductible tax. */
    private static String lines(DynamicObjectCollection details) {
        return details.stream().map(r -> r.getDynamicObject("expenseitem").getString("name") + " " + r.get("entryamount")
                + " " + r.get("taxamount") + " " + r.get("deductibletax")).collect(Collectors.joining("|"));
    }

    /** The detail lines' currency, rate, tax rate, amount without tax and offset. */
    private static String rates(DynamicObjectCollection details) {
        // stripTrailingZeros makes a rate print as 1 or 7.1 whatever scale it is stored with.
        return details.stream().map(r -> r.get("entrycurrency_id") + " " + r.getBigDecimal("exchangerate").stripTrailingZeros() + " " + r.get("taxrate")
                + " " + r.get("notaxamount") + " " + r.get("offset")).collect(Collectors.joining("|"));
    }

    private static String column(FormView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(r -> String.valueOf(r.get(field))).collect(Collectors.joining(","));
    }

    /** The ids of the bill's invoiceentry rows at these indexes. */
    private String invoiceIds(int... rows) {
        DynamicObjectCollection invoices = bill.getModel().getEntryEntity("invoiceentry");
        return Arrays.stream(rows).mapToObj(i -> String.valueOf(invoices.get(i).getPkValue())).collect(Collectors.joining(","));
    }

    @Test
    public void pcMakesALinePerInvoiceUnderTheCurrentTripWithItsRelation() {
        // With trip 1 current, both lines go under it and trip 0 stays empty.
        bill.getModel().setEntryCurrentRowIndex("tripentry", 1);
        selectOnPc("S001,S002");

        DynamicObjectCollection lines = details(bill, 1);
        // Each total is the amount without tax plus the tax: 500.00 + 30.00 = 530.00 for S001 and
        // 507.34 + 45.66 = 553.00 for S002. All of the tax is deductible, and the rates 0.06 and
        // 0.09 match 30.00 / 500.00 and roughly 45.66 / 507.34.
        assertEquals("住宿费 530.00 30.00 30.00|交通费 553.00 45.66 45.66", lines(lines));
        assertEquals("1 1 0.06 500.00 true|1 1 0.09 507.34 true", rates(lines));
        assertTrue(details(bill, 0).isEmpty());
        assertEquals("S001,S002", column(bill, "invoiceandexpense", "serialno"));
        // The invoiceandexpense rows link each serial number to its new detail line's id and to
        // its invoice row's id, in the same order.
        assertEquals(lines.get(0).getPkValue() + "," + lines.get(1).getPkValue(), column(bill, "invoiceandexpense", "expenseentryid"));
        assertEquals(invoiceIds(0, 1), column(bill, "invoiceandexpense", "invoiceid"));
    }

    @Test
    public void aCostCompanyThatIsAnotherTaxpayerGivesNoDeductibleTax() {
        TestData.save("bos_org", "id", 11L, "name", "华南公司");
        // Cost company 11 is another taxpayer, so S001 yields no tax and no deductible tax. The
        // whole 530.00 counts as the amount without tax, and offset is false.
        bill.getModel().setValue("costcompany", 11L);
        selectOnPc("S001");

        assertEquals("住宿费 530.00 0 0", lines(details(bill, 0)));
        assertEquals("1 1 0.06 530.00 false", rates(details(bill, 0)));
    }

    @Test
    public void anInvoiceCurrencyOtherThanTheBillsTakesItsRateToTheBillCurrency() {
        TestData.save("bd_exrate", "cur", 2L, "orgcur", 1L, "excval", "7.1", "quotetype", "0", "effdate", "2026-01-01");
        // The invoice entry currency is set to 2 for org 10, with a rate of 7.1 from currency 2 to
        // currency 1. Totals are converted, 530.00 × 7.1 = 3763.00 and 553.00 × 7.1 = 3926.30,
        // while tax and the amount without tax keep the invoice figures.
        TestData.save("er_sysparam", "org", 10L, "invoiceentrycurrency", 2L);
        selectOnPc("S001,S002");

        assertEquals("住宿费 3763.00 30.00 30.00|交通费 3926.30 45.66 45.66", lines(details(bill, 0)));
        assertEquals("2 7.1 0.06 500.00 true|2 7.1 0.09 507.34 true", rates(details(bill, 0)));
    }

    @Test
    public void theSameInvoiceChosenAgainStaysOneLine() {
        selectOnPc("S001");
        // Reselecting S001 together with S002 adds only S002's line; S001's existing line and
        // relation are not duplicated.
        selectOnPc("S001,S002");

        assertEquals("住宿费 530.00 30.00 30.00|交通费 553.00 45.66 45.66", lines(details(bill, 0)));
        assertEquals("S001,S002", column(bill, "invoiceandexpense", "serialno"));
    }

    @Test
    public void mobileRunsTheChainOnTheBillAndCopiesItsTripAndInvoicesBack() {
        TestData.save("er_invoicemergerule", "invoicetype", "1", "enable", true, "mergetype", "2");
        FormView page = openMobileTrip();
        // With type 1 merging, S001 and S003 become one line: 530.00 + 212.00 = 742.00, tax 30.00
        // + 12.00 = 42.00, and 500.00 + 200.00 = 700.00 without tax.
        new NewTripReimOneHalfSelectInvoiceMobHandler(new FireAction(page)).executeCloseCallBackAction(selected("S001,S003"));

        // The line lands under the bill's trip 502, found from the page's trip id rather than the
        // bill's current trip, which is the first.
        assertEquals("住宿费 742.00 42.00 42.00", lines(details(bill, 1)));
        assertEquals("1 1 0.06 700.00 true", rates(details(bill, 1)));
        assertTrue(details(bill, 0).isEmpty());
        // The page is overwritten from the bill. Its bill number, its single trip and its detail
        // line now carry the bill's values and ids, replacing row 9, and its invoice entries, OLD
        // included, now equal the bill's.
        assertEquals("CLBX-T", page.getModel().getValue("billno"));
        assertEquals(502L, page.getModel().getEntryEntity("tripentry").get(0).getPkValue());
        assertEquals(lines(details(bill, 1)), lines(details(page, 0)));
        assertEquals(details(bill, 1).get(0).getPkValue(), details(page, 0).get(0).getPkValue());
        for (String entry : new String[]{"invoiceentry", "invoiceitementry", "invoiceandexpense"}) {
            assertEquals(column(bill, entry, "serialno"), column(page, entry, "serialno"));
        }
        assertEquals(invoiceIds(0, 2), column(page, "invoiceandexpense", "invoiceid"));
        // The page records exactly one form action, carrying the bill, and one view update.
        assertEquals(Collections.singletonList(bill), page.formActions);
        assertEquals(1, page.updatedViews.size());
    }

    @Test
    public void anEmptySelectionChangesNothing() {
        FormView page = openMobileTrip();
        // Both handlers get an empty selection. Neither touches the bill, and the page keeps its
        // stale detail row with no action or update.
        selectOnPc("");
        new NewTripReimOneHalfSelectInvoiceMobHandler(new FireAction(page)).executeCloseCallBackAction(selected(""));

        assertTrue(details(bill, 0).isEmpty() && details(bill, 1).isEmpty());
        assertEquals("", column(bill, "invoiceandexpense", "serialno"));
        assertEquals(1, details(page, 0).size());
        assertTrue(page.formActions.isEmpty() && page.updatedViews.isEmpty());
    }

    @Test
    public void mobileWithNothingInTheCloudThrowsAndCopiesNothing() {
        FormView page = openMobileTrip();
        // With the invoice cloud cleared, the mobile handler throws the not-found business
        // exception and copies nothing. The bill keeps no lines, and the page keeps its empty bill
        // number and its OLD invoice.
        InvoiceCloud.clear();
        try {
            new NewTripReimOneHalfSelectInvoiceMobHandler(new FireAction(page)).executeCloseCallBackAction(selected("S001,S002"));
            fail();
        } catch (KDBizException e) {
            assertEquals("未在发票池中查询到发票。", e.getMessage());
        }
        assertTrue(details(bill, 0).isEmpty() && details(bill, 1).isEmpty());
        assertEquals("", page.getModel().getValue("billno"));
        assertEquals("OLD", column(page, "invoiceentry", "serialno"));
        assertTrue(page.formActions.isEmpty() && page.updatedViews.isEmpty());
    }
}
