/*
 * Drives the PC import end to end. Each test opens a seeded trip reimbursement bill hosting the
 * example import plugin and fires the plugin's close callback with a chosen set of serial numbers.
 * It then reads back the bill's invoice and invoice-item rows, the iscurrency flag and the tips
 * and errors the host view collected. Tests that need a variant override a plugin hook in an
 * anonymous subclass and reopen the bill, replacing the one from setUp. Amounts are checked with
 * compareTo rather than equals, so a differing BigDecimal scale does not fail a check.
 */
package kd.fi.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.FormView;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.example.ExampleImportInvoicePlugin;

/** The PC import of the invoice cloud page's serial numbers into a trip reimbursement bill. */
public class ImportInvoicePluginTest {
    private FormView bill;

    @Before
    public void setUp() throws Exception {
        TestData.seed();
        bill = TestData.openBill(new ExampleImportInvoicePlugin());
    }

    private void importInvoices(String serialNos) {
        // Imitates the invoice cloud page closing: it passes the plugin's import callback key,
        // with the chosen serial numbers as the returned data.
        bill.fireClosedCallBack(ExampleImportInvoicePlugin.IMPORT_CALLBACK_KEY, TestData.chosen(serialNos));
    }

    private String serialNos(String entry) {
        // Joins the serialno of every row of the entry in row order. An empty entry gives the
        // empty string, which the failure tests compare against.
        return bill.getModel().getEntryEntity(entry).stream().map(r -> r.getString("serialno")).collect(Collectors.joining(","));
    }

    @Test
    public void importsTheChosenInvoicesAsInvoiceAndItemRows() {
        importInvoices("S001,S002");

        DynamicObjectCollection invoices = bill.getModel().getEntryEntity("invoiceentry");
        assertEquals("S001,S002", serialNos("invoiceentry"));
        // compareTo returning 0 accepts any scale, where equals would reject 500.0 against 500.00.
        assertEquals(0, new BigDecimal("500.00").compareTo(invoices.get(0).getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("45.66").compareTo(invoices.get(1).getBigDecimal("taxamount")));
        assertEquals("上海虹桥-北京南", invoices.get(1).getString("invoicetripstation"));
        DynamicObjectCollection items = bill.getModel().getEntryEntity("invoiceitementry");
        assertEquals("住宿费", items.get(0).getDynamicObject("expenseitem").getString("name"));
        assertEquals(0, new BigDecimal("30.00").compareTo(items.get(0).getBigDecimal("itemdeductibletax")));
        // After importing S001 and S002, iscurrency is ticked and the automapinvoice control is
        // disabled. Compare the currency-1 invoice below, which leaves iscurrency unticked.
        assertTrue((boolean) bill.getModel().getValue("iscurrency"));
        assertEquals(Boolean.FALSE, bill.enabled.get("automapinvoice"));
        assertTrue(bill.errors.isEmpty() && bill.tips.isEmpty());
    }

    @Test
    public void aPluginThatDoesNotMapExpenseItemsLeavesTheItemRowsWithout() {
        // Replaces the bill from setUp with one whose plugin turns expense-item mapping off. The
        // item rows are still created, but with no expense item.
        bill = TestData.openBill(new ExampleImportInvoicePlugin() {
            @Override
            protected boolean isInvoiceMapExpenseItem() {
                return false;
            }
        });
        importInvoices("S001");

        assertEquals("S001", serialNos("invoiceitementry"));
        assertEquals(null, bill.getModel().getEntryEntity("invoiceitementry").get(0).getDynamicObject("expenseitem"));
    }

    @Test
    public void aServiceSlotLeftEmptyInTheChainIsSkipped() {
        bill = TestData.openBill(new ExampleImportInvoicePlugin() {
            @Override
            public IInvoiceService getBeforeCreateItemServiceImpl(InvoiceContext context) {
                return null;
            }
        });
        importInvoices("S001,S002");

        assertEquals("S001,S002", serialNos("invoiceentry"));
        assertTrue(bill.errors.toString(), bill.errors.isEmpty());
    }

    @Test
    public void anInvoiceOfAnUnknownTypeStopsTheImport() {
        // An invoice of code 99 next to a valid S001 blocks the whole import. No row is written,
        // and exactly one tip is shown, carrying the check prefix and naming the offending code.
        TestData.invoice("S003", "99", "10", "0", null);
        importInvoices("S001,S003");

        assertEquals("", serialNos("invoiceentry"));
        assertEquals(1, bill.tips.size());
        assertTrue(bill.tips.get(0), bill.tips.get(0).startsWith("发票业务检查不通过，原因：") && bill.tips.get(0).contains("99"));
    }

    @Test
    public void anInvoiceInAnotherCurrencyStopsTheImport() {
        // Currency 2 fails the business check, so no row is added; currency 1 passes in the next
        // test.
        TestData.invoice("S003", "1", "10", "0", 2L);
        importInvoices("S003");

        assertEquals("", serialNos("invoiceentry"));
        assertTrue(bill.tips.get(0).startsWith("发票业务检查不通过，原因："));
    }

    @Test
    public void anInvoiceInTheInvoiceCurrencyIsImportedAndLeavesIscurrencyUnticked() {
        TestData.invoice("S003", "1", "10", "0", 1L);
        importInvoices("S003");

        assertEquals("S003", serialNos("invoiceentry"));
        assertEquals(false, bill.getModel().getValue("iscurrency"));
    }

    @Test
    public void anInvoiceAlreadyOnTheBillIsNotAddedTwice() {
        importInvoices("S001");
        // The second import repeats S001, which is already on the bill, and lists S002 twice. Each
        // serial number still ends up as exactly one invoice row and one item row.
        importInvoices("S001,S002,S002");

        assertEquals("S001,S002", serialNos("invoiceentry"));
        assertEquals("S001,S002", serialNos("invoiceitementry"));
    }

    @Test
    public void invoicesOfATypeWithAMergeRuleShareOneExpenseLine() {
        TestData.invoice("S003", "1", "212", "12", null);
        TestData.invoice("S004", "11", "100", "8.26", null);
        // The merge rule is saved for type 1 only. So rows 0 and 2 (S001 and S003, which is
        // created with type 1) point at one expense entry, while rows 1 and 3 do not.
        TestData.save("er_invoicemergerule", "invoicetype", "1", "enable", true, "mergetype", "2");
        importInvoices("S001,S002,S003,S004");

        DynamicObjectCollection items = bill.getModel().getEntryEntity("invoiceitementry");
        assertEquals(items.get(0).get("expenseentryid"), items.get(2).get("expenseentryid"));
        assertTrue(!items.get(1).get("expenseentryid").equals(items.get(3).get("expenseentryid")));
    }
}
