/*
 * What an invoice writer needs to know of the bill it writes to.
 */
package kd.fi.er.formplugin.invoicecloud.v3.writer;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public interface BillDataProvider {
    IFormView getExtView(IFormView view);

    Set<String> getCurrentPageInvoiceSerialNos(IFormView view);

    Object getCostCompany(IFormView view);

    List<DynamicObject> getSelectedItems(IFormView view);

    boolean isOrgOffset(IFormView view);

    boolean isNonOffsetImportTaxAmount(IFormView view);

    boolean isUseExpenseDate();

    Long getInvoiceCurrency(IFormView view);
}
