/*
 * Amounts in a currency.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public class AmountUtils {
    /** The amount precision of the currency in the model's field; 2 when there is none. */
    public static int getCurrencyPrecision(IDataModel model, String currencyField) {
        DynamicObject currency = model.getProperty(currencyField) == null ? null : (DynamicObject) model.getValue(currencyField);
        return currency == null ? 2 : ((Number) currency.get("amtprecision")).intValue();
    }

    /** amount × rate, or amount ÷ rate for quote type "1" (间接汇率), rounded half up. */
    public static BigDecimal getCurrencyAmount(BigDecimal amount, BigDecimal exchangeRate, int precision, String quoteType) {
        return "1".equals(quoteType) ? amount.divide(exchangeRate, precision, RoundingMode.HALF_UP)
                : amount.multiply(exchangeRate).setScale(precision, RoundingMode.HALF_UP);
    }
}
