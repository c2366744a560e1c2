/*
 * Small helpers over bill data.
 */
package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public class ErCommonUtils {
    /** The id of a DynamicObject, or a number as Long; null for null. */
    public static Long getPk(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : Long.valueOf(value.toString());
    }

    public static boolean hasProperties(IDataModel model, String[] keys) {
        for (String key : keys) {
            if (model.getProperty(key) == null) {
                return false;
            }
        }
        return true;
    }

    /** A DynamicObject becomes its id; any other value stays. */
    public static Object getObjectValue(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
