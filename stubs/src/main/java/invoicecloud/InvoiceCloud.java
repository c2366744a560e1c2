// Invoice cloud replacement: the invoice cloud is a server we can't have. This keeps the invoices it
// receives in memory by serial number and answers a query by serial numbers with their JSON.
package invoicecloud;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class InvoiceCloud {
    private static final Map<String, JSONObject> INVOICES = new ConcurrentHashMap<>();

    /** The cloud receives (collects) an invoice: a JSON object with its serialNo. */
    public static void receive(String invoiceJson) {
        JSONObject invoice = JSON.parseObject(invoiceJson);
        INVOICES.put(invoice.getString("serialNo"), invoice);
    }

    /** The invoices held under these serial numbers, as a JSON array; unknown numbers are left out. */
    public static String query(Collection<String> serialNos) {
        JSONArray found = new JSONArray();
        for (String serialNo : serialNos) {
            if (serialNo != null && INVOICES.containsKey(serialNo)) {
                found.add(INVOICES.get(serialNo));
            }
        }
        return found.toJSONString();
    }

    public static void clear() {
        INVOICES.clear();
    }
}
