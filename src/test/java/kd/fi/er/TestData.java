package kd.fi.er;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import invoicecloud.InvoiceCloud;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.FormView;
import kd.bos.host.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Test data: the example's sample file (org 10, currencies 1 CNY / 2 USD, invoice types "1" and "11"). */
public class TestData {
    public static JSONObject seed() throws Exception {
        Store.clear();
        InvoiceCloud.clear();
        JSONObject sample = JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/sample.json")), StandardCharsets.UTF_8), Feature.OrderedField);
        kd.fi.er.example.ImportInvoiceExample.seed(sample);
        return sample;
    }

    /** Saves a row: field, value, field, value... */
    public static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /** The invoice cloud receives an invoice. */
    public static void invoice(String serialNo, String invoiceType, String totalAmount, String taxAmount, Long currencyId) {
        JSONObject invoice = new JSONObject();
        invoice.put("serialNo", serialNo);
        invoice.put("invoiceNo", "NO" + serialNo);
        invoice.put("invoiceType", invoiceType);
        invoice.put("totalAmount", totalAmount);
        invoice.put("taxAmount", taxAmount);
        invoice.put("currencyId", currencyId);
        InvoiceCloud.receive(invoice.toJSONString());
    }

    /** A new trip reimbursement bill of org 10 in CNY with one trip row, opened with the plug-ins. */
    public static FormView openBill(AbstractFormPlugin... plugins) {
        FormView bill = new FormView("er_tripreimbursebill", null, null);
        bill.getModel().setValue("billno", "CLBX-T");
        bill.getModel().setValue("company", 10L);
        bill.getModel().setValue("costcompany", 10L);
        bill.getModel().setValue("currency", 1L);
        bill.getModel().getEntryEntity("tripentry").addNew();
        return bill.open(plugins);
    }

    /** What the invoice cloud's PC page returns for the chosen serial numbers. */
    public static Map<String, Object> chosen(String serialNos) {
        Map<String, Object> returnData = new HashMap<>();
        returnData.put("state", "0");
        returnData.put("msg", serialNos);
        return returnData;
    }
}
