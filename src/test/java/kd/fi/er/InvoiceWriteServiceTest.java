/*
 * Calls the write service directly rather than through a plugin callback. Each test builds an
 * ExampleInvoiceWriteService over an ExampleBillDataProvider and hands it the bill view and a
 * chosen selection. It then inspects the bill's entries, iscurrency flag, updated views, tips and
 * errors. A failed write is expected to leave the bill as it was, which assertNothingWritten
 * checks. Anonymous subclasses swap in a custom validator list, or a process chain with a failing
 * service, to reach the validation and exception paths.
 */
package kd.fi.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.FormView;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.example.ExampleBillDataProvider;
import kd.fi.er.example.ExampleInvoiceWriteService;
import kd.fi.er.formplugin.invoicecloud.v2.validator.InvoiceValidator;

/** writeInvoiceToBill writes the callback's invoices into the bill of a view. */
public class InvoiceWriteServiceTest {
    private FormView bill;

    @Before
    public void setUp() throws Exception {
        TestData.seed();
        bill = TestData.openBill();
    }

    private void write(String serialNos) {
        // A new service is built for each call, so nothing left in one writer carries over. The
        // reuse test below builds one writer and calls it twice instead.
        new ExampleInvoiceWriteService(new ExampleBillDataProvider()).writeInvoiceToBill(bill, TestData.chosen(serialNos));
    }

    private String serialNos(String entry) {
        return bill.getModel().getEntryEntity(entry).stream().map(r -> r.getString("serialno")).collect(Collectors.joining(","));
    }

    private void assertNothingWritten() {
        // Concatenating both joined columns gives the empty string only when both entries have no
        // rows.
        assertEquals("", serialNos("invoiceentry") + serialNos("invoiceitementry"));
        assertEquals(false, bill.getModel().getValue("iscurrency"));
        // No view refresh may be requested when the write is abandoned.
        assertEquals(Collections.emptyList(), bill.updatedViews);
    }

    @Test
    public void writesTheInvoicesAsInvoiceAndItemRows() {
        write("S001,S002");

        assertEquals("S001,S002", serialNos("invoiceentry"));
        assertEquals("S001,S002", serialNos("invoiceitementry"));
        // Row 1 is S002, whose item row is mapped to the expense item named 交通费.
        assertEquals("交通费", bill.getModel().getEntryEntity("invoiceitementry").get(1).getDynamicObject("expenseitem").getString("name"));
        assertEquals(true, bill.getModel().getValue("iscurrency"));
        assertTrue(bill.updatedViews.contains("invoiceitementry"));
        assertTrue(bill.tips.isEmpty() && bill.errors.isEmpty());
    }

    @Test
    public void anInvoiceWithACurrencyLeavesIscurrencyUnticked() {
        TestData.invoice("S003", "1", "10", "0", 1L);
        write("S001,S003");

        assertEquals("S001,S003", serialNos("invoiceentry"));
        assertEquals(false, bill.getModel().getValue("iscurrency"));
    }

    @Test
    public void noInvoicesChangeNothing() {
        // An empty serial list writes nothing and raises neither a tip nor an error.
        write("");

        assertNothingWritten();
        assertTrue(bill.tips.isEmpty() && bill.errors.isEmpty());
    }

    @Test
    public void anInvoiceOfAnUnknownTypeStopsWithTheTip() {
        TestData.invoice("S003", "99", "10", "0", null);
        // S001 is valid, but S003 with code 99 fails the check. So S001 is not written either, and
        // the outcome is a tip, not an error.
        write("S001,S003");

        assertNothingWritten();
        assertEquals(1, bill.tips.size());
        assertTrue(bill.tips.get(0), bill.tips.get(0).startsWith("发票业务检查不通过，原因："));
        assertTrue(bill.errors.isEmpty());
    }

    @Test
    public void aWriterUsedAgainRunsEachValidatorOncePerWrite() {
        List<String> checked = new ArrayList<>();
        ExampleInvoiceWriteService writer = new ExampleInvoiceWriteService(new ExampleBillDataProvider()) {
            @Override
            protected List<InvoiceValidator> addInvoiceValidators() {
                // The validator records the first invoice's serial number each time it runs. If
                // the validator were added again on the second write, S002 would be recorded
                // twice; the expected list of exactly S001 then S002 rules that out.
                return Collections.singletonList((view, model, context) -> checked.add(context.getInvoiceVOs().get(0).getSerialNo()));
            }
        };
        writer.writeInvoiceToBill(bill, TestData.chosen("S001"));
        writer.writeInvoiceToBill(bill, TestData.chosen("S002"));

        assertEquals(Arrays.asList("S001", "S002"), checked);
        assertEquals("S001,S002", serialNos("invoiceentry"));
    }

    @Test
    public void anExceptionInAServiceStopsWithTheErrorNotification() {
        new ExampleInvoiceWriteService(new ExampleBillDataProvider()) {
            @Override
            protected List<IInvoiceService> buildProcessChain(InvoiceContext context) {
                List<IInvoiceService> chain = new ArrayList<>(super.buildProcessChain(context));
                // The throwing service is put at the head of the chain, and the bill is left
                // untouched. The error list then holds exactly the fixed import-exception text,
                // and no tip is shown.
                chain.add(0, () -> {
                    throw new IllegalStateException("服务异常");
                });
                return chain;
            }
        }.writeInvoiceToBill(bill, TestData.chosen("S001,S002"));

        assertNothingWritten();
        assertEquals(Collections.singletonList("【发票导入】异常："), bill.errors);
        assertTrue(bill.tips.isEmpty());
    }
}
