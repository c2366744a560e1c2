/*
 * The expense item of each invoice item: the item selected on the bill when there is one, else the
 * expense item that the invoice's type maps to; none when the import plug-in does not map expense items.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

public class MappingItemWithOrgInvoiceService implements MappingItemServiceI {
    private final InvoiceContext context;

    public MappingItemWithOrgInvoiceService(InvoiceContext context, DynamicObject bill) {
        this.context = context;
    }

    @Override
    public void process() {
        if (!context.isMapExpenseItem()) {
            return;
        }
        List<DynamicObject> selectItem = context.getSelectItem();
        DynamicObject selected = selectItem == null ? null : selectItem.stream().filter(Objects::nonNull).findFirst().orElse(null);
        for (InvoiceItemEntryBO item : context.getInvoiceItemEntryBOs()) {
            DynamicObject expenseItem = selected != null ? selected
                    : context.getDbCache().getInvoiceTypeGroup().getExpenseItem(getInvoiceType(item.getSerialNo()));
            item.setExpenseItemId(ErCommonUtils.getPk(expenseItem));
        }
    }

    private String getInvoiceType(String serialNo) {
        return context.getInvoiceVOs().stream().filter(vo -> vo.getSerialNo().equals(serialNo))
                .map(InvoiceVO::getInvoiceType).findFirst().orElse(null);
    }
}
