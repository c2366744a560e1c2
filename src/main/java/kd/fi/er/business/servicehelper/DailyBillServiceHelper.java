/*
 * Reimbursement bills.
 */
package kd.fi.er.business.servicehelper;

import kd.bos.entity.datamodel.IDataModel;

public class DailyBillServiceHelper {
    /** 新差旅报销单：单据 isnewtrip 为是 */
    public static boolean isNewTripReim(IDataModel model) {
        // The property is checked first, so a bill without isnewtrip gives false and its value is
        // never read.
        return model.getProperty("isnewtrip") != null && (boolean) model.getValue("isnewtrip");
    }
}
