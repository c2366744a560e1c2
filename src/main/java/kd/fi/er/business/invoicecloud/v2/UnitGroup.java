/*
 * The measurement units, by name.
 */
package kd.fi.er.business.invoicecloud.v2;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class UnitGroup {
    /**
     * Keyed by unit name. When two units share a name, the later one in the collection replaces
     * the earlier.
     */
    private final Map<String, DynamicObject> unitsByName = new HashMap<>();

    public UnitGroup(DynamicObjectCollection units) {
        units.forEach(unit -> unitsByName.put(unit.getString("name"), unit));
    }
}
