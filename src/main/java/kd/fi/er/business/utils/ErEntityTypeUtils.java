/*
 * The product's form ids.
 */
package kd.fi.er.business.utils;

public class ErEntityTypeUtils {
    public static boolean isTripReimburseBill(String entityId) {
        // The constant comes first in equals, so a null entityId gives false; the other checks
        // work the same way.
        return "er_tripreimbursebill".equals(entityId);
    }

    public static boolean isExpenseRecordBill(String entityId) {
        return "er_expenserecord".equals(entityId);
    }

    public static boolean isTripRecordBill(String entityId) {
        return "er_triprecord".equals(entityId);
    }
}
