/*
 * Recomputes the amounts of an expense row after one of them changed.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.er.business.utils.model.ChangeField;

public class AmountChangeUtil {
    /**
     * With isCalcTax, the tax is computed from the amount less the airport construction fee at the
     * row's tax rate: (amount - fee) × rate / (1 + rate). The amount without tax is the amount less the tax.
     */
    public static void updateTaxAmount(IFormView view, int rowIndex, int parentRowIndex, boolean isCalcTax) {
        IDataModel model = view.getModel();
        // The row's orientryamount is the base for both the tax and the amount without tax.
        BigDecimal amount = (BigDecimal) model.getValue("orientryamount", rowIndex, parentRowIndex);
        if (isCalcTax) {
            BigDecimal taxRate = (BigDecimal) model.getValue("taxrate", rowIndex, parentRowIndex);
            // A bill without the airportconstructionfee field counts the fee as zero.
            BigDecimal fee = model.getProperty("airportconstructionfee") == null ? BigDecimal.ZERO
                    : (BigDecimal) model.getValue("airportconstructionfee", rowIndex, parentRowIndex);
            // The rate must be a fraction because of the 1 + rate divisor. Amount 1150, fee 50,
            // rate 0.09: 1100 × 0.09 = 99, and 99 ÷ 1.09 = 90.8256…, which rounds half up at 2
            // places to 90.83. The scale is the currency's precision, or 2 when the bill has no
            // currency.
            BigDecimal taxAmount = amount.subtract(fee).multiply(taxRate)
                    .divide(BigDecimal.ONE.add(taxRate), AmountUtils.getCurrencyPrecision(model, "currency"), RoundingMode.HALF_UP);
            model.setValue("taxamount", taxAmount, rowIndex, parentRowIndex);
        }
        if (model.getProperty("notaxamount") != null) {
            // The tax is read back from the row, so without isCalcTax the stored taxamount is
            // used: 106 − 6.00 = 100.00.
            model.setValue("notaxamount", amount.subtract((BigDecimal) model.getValue("taxamount", rowIndex, parentRowIndex)), rowIndex, parentRowIndex);
        }
    }

    /** 入账金额 inamount = 金额 - 可抵扣税额；进项税额转出 outamount = 税额（审批税额变化时取审批税额）- 可抵扣税额 */
    public static void updateInOutAmount(IDataModel model, int rowIndex, int parentRowIndex, ChangeField changeField) {
        // The deductible tax is taken off both the in amount and the out amount.
        BigDecimal deductibleTax = (BigDecimal) model.getValue("deductibletax", rowIndex, parentRowIndex);
        if (model.getProperty("inamount") != null) {
            BigDecimal amount = (BigDecimal) model.getValue("orientryamount", rowIndex, parentRowIndex);
            model.setValue("inamount", amount.subtract(deductibleTax), rowIndex, parentRowIndex);
        }
        if (model.getProperty("outamount") != null) {
            // Only APPROVE_TAX reads approvetax; TAX_AMOUNT and DEDUCTIBLE_TAX read taxamount.
            // With tax 6 and deductible tax 4, outamount is 2.
            String taxField = changeField == ChangeField.APPROVE_TAX ? "approvetax" : "taxamount";
            BigDecimal taxAmount = (BigDecimal) model.getValue(taxField, rowIndex, parentRowIndex);
            model.setValue("outamount", taxAmount.subtract(deductibleTax), rowIndex, parentRowIndex);
        }
    }

    /** 审批金额取金额 */
    public static void updateTripApproveInfo(IDataModel model, IFormView view, int parentRowIndex, int rowIndex, boolean hasTaxRate) {
        // Unlike the other methods in this class, this one takes parentRowIndex before rowIndex;
        // the orientryamount is copied unchanged.
        if (model.getProperty("approveamount") != null) {
            model.setValue("approveamount", model.getValue("orientryamount", rowIndex, parentRowIndex), rowIndex, parentRowIndex);
        }
    }
}
