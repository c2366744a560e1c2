/*
 * Helpers that fill an InvoiceContext from the bill.
 */
package kd.fi.er.business.invoicecloud.v2.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public class InvoiceContextHelper {
    /** The bill's invoiceentry rows by serial number: their id and the extra fields the rows have. */
    public static Map<String, Map<String, Object>> buildInvoiceEntrySnapshot(IDataModel model, String[] extraFields) {
        Map<String, Map<String, Object>> snapshot = new HashMap<>();
        if (model.getProperty("invoiceentry") == null) {
            return snapshot;
        }
        for (DynamicObject row : model.getEntryEntity("invoiceentry")) {
            Map<String, Object> values = new HashMap<>();
            values.put("id", row.getPkValue());
            for (String field : extraFields) {
                if (row.containsProperty(field)) {
                    values.put(field, row.get(field));
                }
            }
            snapshot.put(row.getString("serialno"), values);
        }
        return snapshot;
    }
}
