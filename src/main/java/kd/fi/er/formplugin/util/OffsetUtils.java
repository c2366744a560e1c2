/*
 * Deductible tax of an expense row.
 */
package kd.fi.er.formplugin.util;

import java.math.BigDecimal;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.er.common.invoice.model.mapping.TripReimburseInvoiceMappingType;

public class OffsetUtils {
    /** 可抵扣税额：抵扣时等于税额，否则为 0 */
    public static void updateDeductibleTax(IFormView view, int rowIndex, int parentRowIndex, boolean isCalcTax, String changeField,
                                           TripReimburseInvoiceMappingType mappingType) {
        IDataModel model = view.getModel();
        // The offset flag is cast straight to boolean, so the row at this rowIndex under
        // parentRowIndex must hold a non-null value at the mapping's offset key.
        boolean offset = (boolean) model.getValue(mappingType.offsetKey, rowIndex, parentRowIndex);
        // For example, offset true with tax 30 writes 30, while offset false writes 0 whatever the
        // tax.
        BigDecimal deductibleTax = offset ? (BigDecimal) model.getValue(mappingType.taxAmountKey, rowIndex, parentRowIndex) : BigDecimal.ZERO;
        model.setValue(mappingType.deductibleTaxKey, deductibleTax, rowIndex, parentRowIndex);
    }

    /** 0 ≤ 可抵扣税额 ≤ 税额 */
    public static boolean checkDeductibletax(BigDecimal taxAmount, BigDecimal deductibleTax) {
        // A null deductible tax fails. Both bounds are inclusive: with tax 30, the values 0 and 30
        // pass, while 31 and -1 fail.
        return deductibleTax != null && deductibleTax.signum() >= 0 && deductibleTax.compareTo(taxAmount) <= 0;
    }
}
