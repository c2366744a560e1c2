/*
 * What an expense row takes from its expense item.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.er.common.invoice.model.mapping.TripReimburseInvoiceMappingType;

public class InvoiceUtils {
    /** 超标检查：费用项目受差旅标准控制（isstdctrl）时检查 */
    public static void setOverCheckByExpenseItem(IDataModel model, Object expenseItem, int rowIndex, int parentRowIndex, boolean isCheck) {
        // A bill without isovercheck is left unchanged.
        if (model.getProperty("isovercheck") != null) {
            // True only when isCheck is set and the item is a DynamicObject whose isstdctrl is
            // true; an id or null gives false.
            boolean overCheck = isCheck && expenseItem instanceof DynamicObject && ((DynamicObject) expenseItem).getBoolean("isstdctrl");
            model.setValue("isovercheck", overCheck, rowIndex, parentRowIndex);
        }
    }

    public static void updateTaxWhenItemChange(IFormView view, IDataModel model, BigDecimal taxRate, int rowIndex, int parentRowIndex) {
        // Only the rate is set; AmountChangeUtil.updateTaxAmount is what derives the tax from the
        // rate.
        model.setValue("taxrate", taxRate, rowIndex, parentRowIndex);
    }

    public static void updateOffsetWhenItemChange(TripReimburseInvoiceMappingType mappingType, IFormView view, IDataModel model, boolean isOffset,
                                                  int rowIndex, int parentRowIndex) {
        // The field written is the mapping type's offsetKey, so one method serves the offset field
        // of each mapping type.
        model.setValue(mappingType.offsetKey, isOffset, rowIndex, parentRowIndex);
    }
}
