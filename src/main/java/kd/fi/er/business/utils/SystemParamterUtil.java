/*
 * A company's expense parameters, read from its er_sysparam row; without a row, the defaults.
 */
package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SystemParamterUtil {
    /** 发票分录币别，默认本位币（1） */
    public static Long getInvoiceEntryCurrency(Long orgId) {
        DynamicObject param = getParam(orgId);
        // getPk turns the field into a Long whether it holds a DynamicObject or a number.
        Long currencyId = param == null ? null : ErCommonUtils.getPk(param.get("invoiceentrycurrency"));
        // With no parameter row or an empty field, the result is 1L.
        return currencyId == null ? 1L : currencyId;
    }

    public static boolean getIsCurrencyShowinTripentry(Long orgId) {
        DynamicObject param = getParam(orgId);
        // Without a parameter row the switch is off; the same holds for itemamountedit.
        return param != null && param.getBoolean("iscurrencyshowintripentry");
    }

    public static boolean isEnableItemAmountEdit(Long orgId) {
        DynamicObject param = getParam(orgId);
        return param != null && param.getBoolean("itemamountedit");
    }

    private static DynamicObject getParam(Long orgId) {
        // Each getter runs its own query over all columns, with nothing cached between calls; when
        // a company has several rows, the first one is used.
        DynamicObjectCollection rows = QueryServiceHelper.query("er_sysparam", "*", new QFilter[]{new QFilter("org", "=", orgId)});
        return rows.isEmpty() ? null : rows.get(0);
    }
}
