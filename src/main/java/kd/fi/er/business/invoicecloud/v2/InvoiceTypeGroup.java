/*
 * The invoice types (er_invoicetype rows) by type code, with the expense item each maps to.
 */
package kd.fi.er.business.invoicecloud.v2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class InvoiceTypeGroup {
    private final Map<String, DynamicObject> typesByCode = new HashMap<>();

    public InvoiceTypeGroup(Collection<DynamicObject> invoiceTypes) {
        invoiceTypes.forEach(type -> typesByCode.put(type.getString("number"), type));
    }

    public boolean contains(String invoiceType) {
        return typesByCode.containsKey(invoiceType);
    }

    /** The expense item the invoice type maps to, or null. */
    public DynamicObject getExpenseItem(String invoiceType) {
        DynamicObject type = typesByCode.get(invoiceType);
        return type == null ? null : type.getDynamicObject("expenseitem");
    }
}
