/*
 * The start: plays the host. Seeds the store and the invoice cloud from the JSON file named on the
 * command line ({"store": {entity: [rows]}, "cloud": [invoices], "bill": {header}}), opens the trip
 * reimbursement bill with ExampleImportInvoicePlugin, fires the close callback of the invoice cloud's
 * PC page with all the cloud's serial numbers, runs the PC trip handler on the bill's trip row for
 * the imported invoices, and prints the bill's rows and what the view showed. Then writes the same
 * invoices into a second bill through ExampleInvoiceWriteService and prints its invoice rows. Last, opens the
 * mobile trip page with ExampleImportInvoiceMobPlugin, clicks its import control, prints the mobile picker it
 * opened, fires that picker's custom event with the same serial numbers and prints the page's invoice rows.
 */
package kd.fi.er.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import invoicecloud.InvoiceCloud;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.formplugin.invoicecloud.v3.handler.NewTripReimSelectInvoiceBuildTravelPcHandler;
import kd.fi.er.formplugin.invoicecloud.v3.model.FireAction;

public class ImportInvoiceExample {
    public static void main(String[] args) throws Exception {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8), Feature.OrderedField);
        seed(input);

        FormView bill = new FormView("er_tripreimbursebill", null, null);
        input.getJSONObject("bill").forEach(bill.getModel()::setValue);
        bill.getModel().getEntryEntity("tripentry").addNew();
        bill.open(new ExampleImportInvoicePlugin());

        Map<String, Object> returnData = new HashMap<>();
        returnData.put("state", "0");
        returnData.put("msg", input.getJSONArray("cloud").stream().map(i -> ((JSONObject) i).getString("serialNo")).collect(Collectors.joining(",")));
        bill.fireClosedCallBack(ExampleImportInvoicePlugin.IMPORT_CALLBACK_KEY, returnData);

        Map<String, Object> selected = new HashMap<>();
        selected.put("selectedInvoiceIds", bill.getModel().getEntryEntity("invoiceentry").stream().map(r -> (Long) r.getPkValue()).collect(Collectors.toSet()));
        new NewTripReimSelectInvoiceBuildTravelPcHandler(new FireAction(bill)).executeCloseCallBackAction(selected);

        print("invoiceentry", bill.getModel().getEntryEntity("invoiceentry"));
        print("invoiceitementry", bill.getModel().getEntryEntity("invoiceitementry"));
        print("tripentry[0].entryentity", bill.getModel().getEntryEntity("entryentity"));
        System.out.println("tips: " + bill.tips);
        System.out.println("errors: " + bill.errors);
        System.out.println("messages: " + bill.messages);

        FormView second = new FormView("er_tripreimbursebill", null, null);
        input.getJSONObject("bill").forEach(second.getModel()::setValue);
        new ExampleInvoiceWriteService(new ExampleBillDataProvider()).writeInvoiceToBill(second.open(), returnData);
        print("second bill invoiceentry", second.getModel().getEntryEntity("invoiceentry"));
        print("second bill invoiceitementry", second.getModel().getEntryEntity("invoiceitementry"));
        System.out.println("second bill: iscurrency=" + second.getModel().getValue("iscurrency") + " tips: " + second.tips
                + " errors: " + second.errors + " updated: " + second.updatedViews);

        FormView mobile = new FormView("er_tripreimexpenseitem_m", null, null);
        input.getJSONObject("bill").forEach(mobile.getModel()::setValue);
        mobile.getModel().getEntryEntity("tripentry").addNew();
        mobile.open(new ExampleImportInvoiceMobPlugin()).fireClick(ExampleImportInvoiceMobPlugin.IMPORT_BUTTON_KEY);
        for (FormShowParameter picker : mobile.shownForms) {
            Map<String, Object> params = new TreeMap<>(picker.getCustomParams());
            params.remove("plugin");
            System.out.println("mobile picker: " + picker.getFormId() + " " + params);
            mobile.fireCustomEvent(ExampleImportInvoiceMobPlugin.IMPORT_EVENT_NAME, JSON.toJSONString(returnData));
        }
        print("mobile page invoiceentry", mobile.getModel().getEntryEntity("invoiceentry"));
        System.out.println("mobile page: tips: " + mobile.tips + " errors: " + mobile.errors);
    }

    /** Seeds the store as the platform does (new DynamicObjects saved) and the invoice cloud. */
    public static void seed(JSONObject input) {
        JSONObject store = input.getJSONObject("store");
        for (String entity : store.keySet()) {
            for (Object row : store.getJSONArray(entity)) {
                DynamicObject data = BusinessDataServiceHelper.newDynamicObject(entity);
                ((JSONObject) row).forEach(data::set);
                SaveServiceHelper.save(new DynamicObject[]{data});
            }
        }
        JSONArray cloud = input.getJSONArray("cloud");
        cloud.forEach(invoice -> InvoiceCloud.receive(JSON.toJSONString(invoice)));
    }

    private static void print(String title, Iterable<DynamicObject> rows) {
        System.out.println(title + ":");
        for (DynamicObject row : rows) {
            StringBuilder line = new StringBuilder(" ");
            for (IDataEntityProperty prop : row.getDataEntityType().getProperties()) {
                Object value = row.get(prop.getName());
                if (!(prop instanceof EntryProp) && value != null && !"".equals(value)) {
                    line.append(' ').append(prop.getName()).append('=').append(value instanceof DynamicObject ? ((DynamicObject) value).getString("name")
                            : value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : value);
                }
            }
            System.out.println(line);
        }
    }
}
