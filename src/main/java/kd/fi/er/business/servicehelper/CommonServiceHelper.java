/*
 * Checks and lookups the expense forms share.
 */
package kd.fi.er.business.servicehelper;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class CommonServiceHelper {
    /** false, with a tip naming it, when a required field is empty (null, blank or zero). */
    public static boolean requireValidate(DynamicObject data, String[] fields, AbstractFormPlugin plugin) {
        for (String field : fields) {
            Object value = data.get(field);
            if (value == null || StringUtils.isBlank(value.toString()) || value instanceof BigDecimal && ((BigDecimal) value).signum() == 0) {
                plugin.getView().showTipNotification(String.format(ResManager.loadKDString("请填写“%s”。", "CommonServiceHelper_0", "fi-er-business"), field));
                return false;
            }
        }
        return true;
    }

    /**
     * The rate from currency to the bill currency on the date (the latest bd_exrate row in effect):
     * {exchangeRate, quoteType}; empty when there is none, 1 for the same currency.
     */
    public static Map<String, Object> getExchangeRateFromSysParams(Long companyId, Object costCompany, Long currencyId, Long billCurrencyId,
                                                                   DynamicObject tripEntry, Object date, int rateType) {
        Map<String, Object> exchange = new HashMap<>();
        if (currencyId.equals(billCurrencyId)) {
            exchange.put("exchangeRate", BigDecimal.ONE);
            exchange.put("quoteType", "0");
            return exchange;
        }
        QFilter filter = new QFilter("cur", "=", currencyId);
        filter.and("orgcur", "=", billCurrencyId);
        QueryServiceHelper.query("bd_exrate", "excval,quotetype,effdate", new QFilter[]{filter}).stream()
                .filter(rate -> date == null || !((Date) rate.get("effdate")).after((Date) date))
                .max(Comparator.comparing(rate -> (Date) rate.get("effdate")))
                .ifPresent(rate -> {
                    exchange.put("exchangeRate", rate.getBigDecimal("excval"));
                    exchange.put("quoteType", rate.getString("quotetype"));
                });
        return exchange;
    }
}
