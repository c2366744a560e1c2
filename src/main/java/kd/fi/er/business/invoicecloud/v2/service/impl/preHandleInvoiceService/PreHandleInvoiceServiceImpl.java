/*
 * Fills what the later steps need and an invoice may lack: missing amounts are zero, and the amount
 * without tax is the total less the tax.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService;

import java.math.BigDecimal;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.InvoiceVO;

import org.apache.commons.lang3.ObjectUtils;

public class PreHandleInvoiceServiceImpl implements PreHandleInvoiceService {
    private final InvoiceContext context;

    public PreHandleInvoiceServiceImpl(InvoiceContext context) {
        this.context = context;
    }

    @Override
    public void process() {
        for (InvoiceVO vo : context.getInvoiceVOs()) {
            vo.setTotalAmount(ObjectUtils.defaultIfNull(vo.getTotalAmount(), BigDecimal.ZERO));
            vo.setTaxAmount(ObjectUtils.defaultIfNull(vo.getTaxAmount(), BigDecimal.ZERO));
            if (vo.getAmount() == null) {
                vo.setAmount(vo.getTotalAmount().subtract(vo.getTaxAmount()));
            }
        }
    }
}
