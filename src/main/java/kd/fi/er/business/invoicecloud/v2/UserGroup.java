/*
 * The users found by the invoices' passenger names, by name.
 */
package kd.fi.er.business.invoicecloud.v2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class UserGroup {
    private final Map<String, DynamicObject> usersByName = new HashMap<>();

    public UserGroup(List<DynamicObject> users) {
        users.forEach(user -> usersByName.put(user.getString("name"), user));
    }
}
