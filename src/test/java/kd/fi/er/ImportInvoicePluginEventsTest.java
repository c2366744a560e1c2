/*
 * Fires platform events on in-memory bills that carry the example import plug-ins. It checks the
 * invoice entries, shown forms, tips and page cache those events leave. Two extensions watch every
 * test: the AfterSelectInvoice registration collects each view whose import finished into
 * finished, and AfterProcess fails an import while its static failure is set. setUp reseeds the
 * store and resets both. The bill, form and mobilePage helpers build forms of org 10, and
 * backgroundImport with awaitTask drives imports that run behind the progress page.
 */
package kd.fi.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.host.FormView;
import kd.fi.er.business.cache.ErCloudFrameworkCache;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.provider.service.IAfterProcessExtService;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.xh.SimpleXhInvoiceVO;
import kd.fi.er.example.ExampleImportInvoiceMobPlugin;
import kd.fi.er.example.ExampleImportInvoicePlugin;
import kd.sdk.fi.er.extpoint.invoicecloud.AfterSelectInvoice;

/** The bill import plug-in's events (open, second cloud, background, mobile, edit, attachments, deletion, handleXhInvoice), fired on the trip reimbursement bill as the platform fires them. */
public class ImportInvoicePluginEventsTest {
    /**
     * One entry per view handed to the AfterSelectInvoice extension point. The list is
     * copy-on-write, so a background import's thread can add to it while the test reads it.
     */
    private static final List<IFormView> finished = new CopyOnWriteArrayList<>();

    static {
        // Registered once when the class loads, so setUp clears the list instead of registering
        // again.
        PluginProxy.register("FI_ER_INVOICE_AFTERSELECTINVOICE", (AfterSelectInvoice) finished::add);
    }

    /** The PC example with the hooks recorded and the plug-in's own starts reachable. */
    public static class Pc extends ExampleImportInvoicePlugin {
        /**
         * Hook records in call order: "enable" or "disable" from opening, and "old->new invoice
         * number" from edits.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected void processWhenInvoiceIsEnable() {
            calls.add("enable");
        }

        @Override
        protected void processWhenInvoiceIsDisable() {
            calls.add("disable");
        }

        @Override
        public void editInvoice(String oldSerialNo, InvoiceVO invoiceVO) {
            calls.add(oldSerialNo + "->" + invoiceVO.getInvoiceNo());
        }

        @Override
        protected String getAnotherCloseCallBackKey() {
            // The plug-in's second import callback key. theClickKeysDecideWhatIsImportedAndHow
            // relies on it.
            return "importinvoice2";
        }

        /**
         * Opens the delete-attachment page through both of the plug-in's starts, with null
         * arguments.
         */
        void openDeleteAttachPages() {
            openInvoiceCloudDel(null, null, null);
            openInvoiceCloudQuery(null, null, null);
        }

        boolean xh(String... serialNos) {
            // Wraps the cloud's invoices for these serial numbers as a second-cloud vo. With no
            // serial numbers the list is empty, and the first handleXhInvoice test shows that this
            // returns false.
            SimpleXhInvoiceVO vo = new SimpleXhInvoiceVO();
            vo.setInvoiceData(cloudInvoices(serialNos));
            return handleXhInvoice(this, vo, getModel());
        }
    }

    /** An after-process extension (META-INF/services): while failure is set it shows a tip and fails. */
    public static class AfterProcess implements IAfterProcessExtService {
        /**
         * Static and volatile because the extension is created by service loading and can run on
         * the background import's thread. Null means the extension does nothing.
         */
        static volatile String failure;

        @Override
        public void afterProcess(IFormView view, InvoiceContext context) {
            if (failure != null) {
                // The tip counts the invoice entries already processed, so two invoices give
                // 已处理2张.
                view.showTipNotification("已处理" + context.getInvoiceEntryBOs().size() + "张");
                throw new IllegalStateException(failure);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh store. Org 11 is added without an invoice cloud config,
        // and S003 is added beside the seeded invoices.
        TestData.seed();
        TestData.save("bos_org", "id", 11L, "name", "华北公司");
        TestData.invoice("S003", "1", "212", "12", null);
        finished.clear();
        AfterProcess.failure = null;
    }

    private static List<InvoiceVO> cloudInvoices(String... serialNos) {
        // Queried from the cloud API and copied into a mutable list.
        return new ArrayList<>(APIHelper.queryInvoicesBySerialNos(Arrays.asList(serialNos)));
    }

    /** An unopened bill like TestData.openBill's, with these header values too. */
    private static FormView bill(FormShowParameter param, Object... fieldValues) {
        return form("er_tripreimbursebill", param, fieldValues);
    }

    /** An unopened form of a bill of org 10 in CNY, with these header values too. */
    private static FormView form(String formId, FormShowParameter param, Object... fieldValues) {
        FormView bill = new FormView(formId, null, param);
        // Company, cost company and currency are set first, so the caller's pairs that follow can
        // override them, for example costcompany 11.
        for (Object[] v : new Object[][]{{"company", 10L}, {"costcompany", 10L}, {"currency", 1L}}) {
            bill.getModel().setValue((String) v[0], v[1]);
        }
        for (int i = 0; i < fieldValues.length; i += 2) {
            bill.getModel().setValue((String) fieldValues[i], fieldValues[i + 1]);
        }
        return bill;
    }

    /** The mobile trip page of a new bill with the mobile example plug-in. */
    private static FormView mobilePage(long costCompany) {
        return form("er_tripreimexpenseitem_m", null, "costcompany", costCompany).open(new ExampleImportInvoiceMobPlugin());
    }

    private static String serialNos(FormView bill) {
        // Sorted and comma-joined, so import order doesn't matter. An empty entry gives an empty
        // string.
        return bill.getModel().getEntryEntity("invoiceentry").stream().map(r -> r.getString("serialno")).sorted().collect(Collectors.joining(","));
    }

    private static List<String> shown(FormView bill) {
        return bill.shownForms.stream().map(FormShowParameter::getFormId).collect(Collectors.toList());
    }

    private static void backgroundImport(FormView bill, String threshold, String clickKey) {
        // Sets the background-import count config and turns on automapinvoice. The click key tells
        // the plug-in which button opened the cloud page.
        TestData.save("er_stdconfig", "key", "synimportinvoicevalue", "value", threshold);
        bill.getModel().setValue("automapinvoice", true);
        bill.getPageCache().put("invoice.ClickKey", clickKey);
    }

    private static void awaitTask(FormView bill) throws InterruptedException {
        // Polls the page's task_percent up to 500 times at 10 ms apart, then asserts that it
        // reached 100.
        for (int i = 0; i < 500 && !"100".equals(ErCloudFrameworkCache.getValueByPageId(bill.getPageId(), "task_percent")); i++) {
            Thread.sleep(10);
        }
        assertEquals("100", ErCloudFrameworkCache.getValueByPageId(bill.getPageId(), "task_percent"));
    }

    @Test
    public void openingABillListensAndWritesTheCloudFlagWithoutMarkingItChanged() {
        Pc plugin = new Pc();
        FormView bill = bill(null, "billstatus", "A").open(plugin);

        assertTrue(bill.clickListeners.containsAll(Arrays.asList("lab_delete_invoice", "lab_done_invoice", "delinvoiceheadentry")));
        assertEquals(new HashSet<>(Arrays.asList("tbmain", "advcontoolbarap22")), bill.itemClickListeners);
        // Opening writes "1" to PACKAGE_IMPORT unless the page already holds a value, as the
        // second bill with "2" shows.
        assertEquals("1", bill.getPageCache().get("PACKAGE_IMPORT"));
        assertEquals(true, bill.getModel().getValue("invoicecloudenable"));
        assertFalse(bill.getModel().isDataChanged());
        assertEquals(Collections.singletonList("enable"), plugin.calls);

        FormView signed = bill(null);
        signed.getPageCache().put("PACKAGE_IMPORT", "2");
        assertEquals("2", signed.open(new Pc()).getPageCache().get("PACKAGE_IMPORT"));
    }

    @Test
    public void aBillOpenedWithInvoicesImportsThemOnce() {
        FormShowParameter param = new FormShowParameter();
        param.setCustomParam("quickReimSerialNos", "S001,S002");
        Pc plugin = new Pc();
        FormView bill = bill(param).open(plugin);
        assertEquals("S001,S002", serialNos(bill));

        bill.getModel().getEntryEntity("invoiceentry").clear();
        // A second afterBindData imports nothing, because the page cache remembers the first quick
        // reimbursement import.
        plugin.afterBindData(new EventObject(bill));
        assertEquals("", serialNos(bill));
    }

    @Test
    public void theEnableHooksRunOnlyInStatusesAAndD() {
        // Blank, A and D each run one enable hook. B and C run none.
        for (String status : new String[]{"", "A", "B", "C", "D"}) {
            Pc plugin = new Pc();
            bill(null, "billstatus", status).open(plugin);
            assertEquals(status, Arrays.asList("", "A", "D").contains(status) ? 1 : 0, plugin.calls.size());
        }
        Pc plugin = new Pc();
        // Cost company 11 has no cloud config, so the disable hook runs and the flag is false.
        FormView bill = bill(null, "billstatus", "D", "costcompany", 11L).open(plugin);
        assertEquals(Collections.singletonList("disable"), plugin.calls);
        assertEquals(false, bill.getModel().getValue("invoicecloudenable"));
    }

    @Test
    public void theSecondCloudsInvoicesAreImported() {
        // Turns on the second cloud, whose invoices arrive under invoiceData rather than data.
        TestData.save("er_stdconfig", "key", "enablexhinvoicecloud", "value", "true");
        FormView bill = TestData.openBill(new Pc());
        // Three callbacks: an empty answer, S001 under data, and S002 and S003 under invoiceData.
        // Together they leave three invoices and three finished calls.
        bill.fireClosedCallBack("importinvoice", new JSONObject());
        JSONObject returnData = new JSONObject();
        returnData.put("data", JSON.toJSON(cloudInvoices("S001")));
        bill.fireClosedCallBack("importinvoice", returnData);
        returnData = new JSONObject();
        returnData.put("invoiceData", JSON.toJSON(cloudInvoices("S002", "S003")));
        bill.fireClosedCallBack("importinvoice", returnData);

        assertEquals("S001,S002,S003", serialNos(bill));
        assertTrue(bill.errors.isEmpty() && bill.tips.isEmpty());
        assertEquals(3, finished.size());
    }

    @Test
    public void aHeaderImportOfManyInvoicesRunsBehindTheProgressPage() throws Exception {
        FormView bill = TestData.openBill(new Pc());
        backgroundImport(bill, "1", "selectinvoice");
        // The extension fails inside the background task. Its tip and message reach the bill only
        // when the progress page closes.
        AfterProcess.failure = "扩展处理失败";
        // With the selectinvoice click key and threshold 1, two invoices send the import to a
        // modal er_progressbar page that calls back.
        bill.fireClosedCallBack("importinvoice", TestData.chosen("S001,S002"));

        FormShowParameter progress = bill.shownForms.get(0);
        assertEquals("er_progressbar", progress.getFormId());
        assertEquals(ShowType.Modal, progress.getCustomParam("showType"));
        assertEquals(true, progress.getCustomParam("needCallBack"));
        awaitTask(bill);
        AfterProcess.failure = null;
        assertEquals("S001,S002", serialNos(bill));
        assertTrue(bill.tips.isEmpty());

        // Closing the progress page shows the collected failure and the extension's tip, clears
        // isSyn and updates the whole view under key "".
        bill.fireClosedCallBack("er_progressbar", null);
        assertEquals(Arrays.asList("部分数据导入异常，详情如下。 扩展处理失败", "已处理2张"), bill.messages);
        assertNull(bill.getPageCache().get("isSyn"));
        assertTrue(bill.updatedViews.contains(""));
    }

    @Test
    public void theThresholdCountsATypeWithAMergeRuleOnce() throws Exception {
        TestData.save("er_invoicemergerule", "invoicetype", "1", "enable", true, "mergetype", "2");
        TestData.invoice("S004", "11", "100", "8.26", null);
        FormView bill = TestData.openBill(new Pc());
        backgroundImport(bill, "2", "selectinvoice");
        bill.fireClosedCallBack("importinvoice", TestData.chosen("S001,S002,S003"));
        assertEquals("S001,S002,S003", serialNos(bill));
        // With the merge rule, the three invoices stay within threshold 2, so the import runs in
        // place.
        assertTrue(bill.shownForms.isEmpty());

        bill.getPageCache().put("invoice.ClickKey", "selectinvoice");
        // S004 is of a type without a merge rule, which raises the count and opens the progress
        // page.
        bill.fireClosedCallBack("importinvoice", TestData.chosen("S001,S002,S003,S004"));
        assertEquals(Collections.singletonList("er_progressbar"), shown(bill));
        awaitTask(bill);
        assertEquals("S001,S002,S003,S004", serialNos(bill));
    }

    @Test
    public void theClickKeysDecideWhatIsImportedAndHow() {
        FormView bill = TestData.openBill(new Pc());
        // With the selectline click key, the import runs in place even with the threshold at 1.
        backgroundImport(bill, "1", "selectline");
        bill.fireClosedCallBack("importinvoice", TestData.chosen("S001,S002"));
        assertEquals("S001,S002", serialNos(bill));
        assertTrue(bill.shownForms.isEmpty());

        // importinvoice3 imports nothing at all. importinvoice2, the plug-in's second key, imports
        // only once the cached clickKey names it.
        bill.getPageCache().put("clickKey", "importinvoice3");
        bill.fireClosedCallBack("importinvoice3", TestData.chosen("S003"));
        bill.fireClosedCallBack("importinvoice2", TestData.chosen("S003"));
        assertEquals("S001,S002", serialNos(bill));
        bill.getPageCache().put("clickKey", "importinvoice2");
        bill.fireClosedCallBack("importinvoice2", TestData.chosen("S003"));
        assertEquals("S001,S002,S003", serialNos(bill));
    }

    @Test
    public void mobileImportOpensThePickerAndImportsThePickedInvoicesOncePerClick() {
        FormView bill = mobilePage(10L);
        // A pick before the click is ignored. Only the first pick after a click imports, so the
        // later S003 pick is dropped too.
        bill.fireCustomEvent("invoicepicked", "{\"state\":\"0\",\"msg\":\"S003\"}");
        bill.fireClick("btn_importinvoice");

        Map<String, Object> params = bill.shownForms.get(0).getCustomParams();
        assertEquals("er_invoicecloud_mobimport", bill.shownForms.get(0).getFormId());
        Object billId = bill.getModel().getDataEntity().getPkValue();
        // The picker gets the bill's id, already non-zero, as a string.
        assertTrue(!Long.valueOf(0).equals(billId) && String.valueOf(billId).equals(params.get("billId")));
        assertEquals(10L, params.get("invoiceCompanyId"));
        assertEquals("91310000000000001X", params.get("taxRegNum"));
        assertEquals(ExampleImportInvoiceMobPlugin.class.getName(), params.get("pluginName"));

        bill.fireCustomEvent("invoicepicked", "{\"state\":\"0\",\"msg\":\"S001,S002\"}");
        bill.fireCustomEvent("invoicepicked", "{\"state\":\"0\",\"msg\":\"S003\"}");
        assertEquals("S001,S002", serialNos(bill));
        assertEquals(1, finished.size());

        // The mobile delete page answers with a JSON string, which getOutSideInvoiceSerialNos
        // parses before S001 is removed.
        bill.fireCustomEvent("delete_attach_callback_key", "{\"state\":\"0\",\"msg\":\"S001\"}");
        assertEquals("S002", serialNos(bill));
    }

    @Test
    public void mobileImportWithoutACloudConfigOrFirmNameOnlyTips() {
        TestData.save("bos_org", "id", 12L, "name", "华南公司");
        // Org 12 has an enabled config with a blank firm name, and org 11 has no config. Each
        // click only tips and opens nothing.
        TestData.save("er_invoicecloudcfg", "org", 12L, "enable", true, "firmname", " ");
        for (long company : new long[]{11L, 12L}) {
            FormView bill = mobilePage(company);
            bill.fireClick("btn_importinvoice");
            assertTrue(bill.shownForms.isEmpty());
            assertEquals(company == 11L ? "当前费用承担公司未启用发票云，请先启用。" : "当前费用承担公司的企业工商登记名称未填写，请联系管理员设置后再导入发票。", bill.tips.get(0));
        }
    }

    @Test
    public void theEditPagesInvoiceReachesEditInvoice() {
        Pc plugin = new Pc();
        FormView bill = TestData.openBill(plugin);
        JSONObject returnData = new JSONObject();
        returnData.put("oldSerialNo", "S001");
        returnData.put("invoice", "{\"serialNo\":\"S001\",\"invoiceNo\":\"00000009\"}");
        // The invoice arrives as a JSON string and reaches editInvoice together with the old
        // serial number.
        bill.fireClosedCallBack("editinvoice", returnData);

        assertEquals(Arrays.asList("enable", "S001->00000009"), plugin.calls);
    }

    @Test
    public void theDeleteAttachmentPageAndThePanelRemoveInvoices() {
        Pc plugin = new Pc();
        FormView bill = TestData.openBill(plugin);
        bill.fireClosedCallBack("importinvoice", TestData.chosen("S001,S002,S003"));
        // Both starts open the same delete page, with the plug-in's callback key, org 10 and the
        // PC flag.
        plugin.openDeleteAttachPages();

        assertEquals(Arrays.asList("er_invoicecloud_delattach", "er_invoicecloud_delattach"), shown(bill));
        Map<String, Object> params = bill.shownForms.get(0).getCustomParams();
        assertEquals("delete_attach_callback_key", params.get("fireKey"));
        assertEquals(10L, params.get("invoiceOrgId"));
        assertEquals(true, params.get("isPC"));
        // A PC answer is a map, so handleDeleteAttachment reads it directly and removes S001 and
        // S002 from each invoice entry.
        bill.fireClosedCallBack("delete_attach_callback_key", TestData.chosen("S001,S002"));
        assertEquals("S003", serialNos(bill));

        ((AttachmentPanel) bill.getControl("attachmentpanel")).remove(Collections.singletonMap("serialno", "S003"));
        assertEquals("", serialNos(bill));
        assertEquals(0, bill.getModel().getEntryEntity("invoiceitementry").size());
    }

    @Test
    public void theDeleteAttachmentPageNeedsTheCostCompanysConfig() {
        Pc plugin = new Pc();
        FormView bill = bill(null, "costcompany", 11L).open(plugin);
        try {
            // Org 11 has no cloud config, so opening throws a business exception naming the org
            // and shows no page.
            plugin.openDeleteAttachPages();
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("华北公司"));
        }
        assertTrue(bill.shownForms.isEmpty());
    }

    @Test
    public void aConfirmedPendingDeletionDeletesItsRowsOnce() {
        FormView bill = TestData.openBill(new Pc());
        bill.fireClosedCallBack("importinvoice", TestData.chosen("S001,S002,S003"));
        // A pending deletion of invoiceentry rows 0 and 2, held in the page cache until it is
        // confirmed.
        bill.getPageCache().put("beforedeleteentry", "{\"entryName\":\"invoiceentry\",\"deleteIds\":[0,2]}");
        // No keeps the rows. The first Yes deletes S001 and S003 and clears the cache, so the
        // second Yes deletes nothing more.
        bill.fireConfirmCallBack("beforedeleteentry", MessageBoxResult.No);
        assertEquals("S001,S002,S003", serialNos(bill));

        bill.fireConfirmCallBack("beforedeleteentry", MessageBoxResult.Yes);
        bill.fireConfirmCallBack("beforedeleteentry", MessageBoxResult.Yes);
        assertEquals("S002", serialNos(bill));
        assertNull(bill.getPageCache().get("beforedeleteentry"));
    }

    @Test
    public void handleXhInvoiceImportsTheInvoicesAndCallsFinish() {
        Pc plugin = new Pc();
        FormView bill = TestData.openBill(plugin);
        // With no invoices, handleXhInvoice returns false, leaves the bill unchanged and reports
        // no finish.
        assertFalse(plugin.xh());
        assertFalse(bill.getModel().isDataChanged());
        assertTrue(finished.isEmpty());

        // Two invoices import, and the finish reaches the extension with this bill's view.
        assertTrue(plugin.xh("S001", "S002"));
        assertEquals("S001,S002", serialNos(bill));
        assertEquals(Collections.singletonList(bill), finished);
    }
}
