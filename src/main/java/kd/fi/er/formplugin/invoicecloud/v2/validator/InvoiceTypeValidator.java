/*
 * An invoice whose type is not one of the system's invoice types is an error.
 */
package kd.fi.er.formplugin.invoicecloud.v2.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.invoicecloud.provider.param.DataModelProxy;
import kd.fi.er.business.invoicecloud.provider.param.FormViewProxy;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.InvoiceVO;

public class InvoiceTypeValidator implements InvoiceValidator {
    @Override
    public void validator(FormViewProxy view, DataModelProxy model, InvoiceContext context) {
        // Each invoice is checked on its own, so one import can collect an error for several
        // invoices.
        for (InvoiceVO vo : context.getInvoiceVOs()) {
            // The allowed types come from the context's db cache type group. An invoice whose type
            // is not in that group gets an "error" keyed by its serial number, naming both its
            // invoice number and its type.
            if (!context.getDbCache().getInvoiceTypeGroup().contains(vo.getInvoiceType())) {
                context.addProcessMessage(vo.getSerialNo(), "error", String.format(ResManager.loadKDString("发票【%1$s】的发票类型【%2$s】不是系统支持的发票类型。",
                        "InvoiceTypeValidator_0", "fi-er-formplugin"), vo.getInvoiceNo(), vo.getInvoiceType()));
            }
        }
    }
}
