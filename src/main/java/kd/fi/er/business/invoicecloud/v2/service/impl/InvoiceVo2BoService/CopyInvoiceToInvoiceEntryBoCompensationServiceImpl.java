/*
 * The same as CopyInvoiceVOToInvoiceEntryBOServiceImpl for invoices already on the bill: the entry BO
 * keeps the id of the bill's invoiceentry row (the context's ext view) and its trip station (the
 * context's invoice entry snapshot, when the caller took one).
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService;

import java.util.Map;

import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;

import org.apache.commons.lang3.StringUtils;

public class CopyInvoiceToInvoiceEntryBoCompensationServiceImpl extends CopyInvoiceVOToInvoiceEntryBOServiceImpl {
    public CopyInvoiceToInvoiceEntryBoCompensationServiceImpl(InvoiceContext context) {
        super(context);
    }

    @Override
    protected InvoiceEntryBO newInvoiceEntryBO(InvoiceVO vo) {
        InvoiceEntryBO entryBO = super.newInvoiceEntryBO(vo);
        context.getExtView().getModel().getEntryEntity("invoiceentry").stream()
                .filter(row -> vo.getSerialNo().equals(row.getString("serialno"))).findFirst()
                .ifPresent(row -> entryBO.setId((Long) row.getPkValue()));
        Map<String, Object> existing = context.getExistingInvoiceEntrySnapshot().get(vo.getSerialNo());
        if (existing != null) {
            String tripStation = (String) existing.get("invoicetripstation");
            if (StringUtils.isNotBlank(tripStation)) {
                entryBO.setTripStation(tripStation);
            }
        }
        return entryBO;
    }
}
