/*
 * An invoice whose currency is set and is not the import's invoice currency is an error.
 */
package kd.fi.er.formplugin.invoicecloud.v2.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.invoicecloud.provider.param.DataModelProxy;
import kd.fi.er.business.invoicecloud.provider.param.FormViewProxy;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.InvoiceVO;

/**
 * The invoice currency comes from the import's invoice config. Every invoice is compared with it,
 * so a null config currency flags every invoice whose own currency is set.
 */
public class InvoiceCurrencyValidator implements InvoiceValidator {
    @Override
    public void validator(FormViewProxy view, DataModelProxy model, InvoiceContext context) {
        Long invoiceCurrencyId = context.getInvoiceConfig().getInvoiceCurrencyId();
        for (InvoiceVO vo : context.getInvoiceVOs()) {
            Long currencyId = vo.getCurrencyId();
            // A null or 0 currency counts as unset and passes. For example, with invoice currency
            // 1, an invoice in currency 2 gets an "error" keyed by its serial number, and the
            // message names its invoice number.
            if (currencyId != null && currencyId != 0L && !currencyId.equals(invoiceCurrencyId)) {
                context.addProcessMessage(vo.getSerialNo(), "error", String.format(ResManager.loadKDString("发票【%1$s】的币别与发票币别不一致。",
                        "InvoiceCurrencyValidator_0", "fi-er-formplugin"), vo.getInvoiceNo()));
            }
        }
    }
}
