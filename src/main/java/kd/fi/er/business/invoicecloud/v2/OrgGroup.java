/*
 * The organisations and suppliers found by the invoices' buyer, seller and invoicing party names, by name.
 */
package kd.fi.er.business.invoicecloud.v2;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class OrgGroup {
    private final Map<String, DynamicObject> orgsByName = new HashMap<>();
    private final Map<String, DynamicObject> suppliersByName = new HashMap<>();

    public OrgGroup(DynamicObjectCollection orgs, DynamicObjectCollection suppliers) {
        orgs.forEach(org -> orgsByName.put(org.getString("name"), org));
        suppliers.forEach(supplier -> suppliersByName.put(supplier.getString("name"), supplier));
    }
}
