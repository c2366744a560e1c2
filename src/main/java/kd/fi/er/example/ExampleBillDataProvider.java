/*
 * What the invoice writer needs of a trip reimbursement bill, read from the bill's own fields.
 */
package kd.fi.er.example;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.formplugin.invoicecloud.v3.writer.BillDataProvider;

public class ExampleBillDataProvider implements BillDataProvider {
    @Override
    public IFormView getExtView(IFormView view) {
        // There is no separate extension view, so the bill's own view is returned as is.
        return view;
    }

    @Override
    public Set<String> getCurrentPageInvoiceSerialNos(IFormView view) {
        // Collecting to a set collapses duplicate serial numbers. Rows with a null serialno add a
        // single null entry between them.
        return view.getModel().getEntryEntity("invoiceentry").stream().map(r -> r.getString("serialno")).collect(Collectors.toSet());
    }

    @Override
    public Object getCostCompany(IFormView view) {
        return view.getModel().getValue("costcompany");
    }

    /** 无选中的费用项目：按发票类型映射 */
    @Override
    public List<DynamicObject> getSelectedItems(IFormView view) {
        return null;
    }

    @Override
    public boolean isOrgOffset(IFormView view) {
        IDataModel model = view.getModel();
        // Passes the primary keys of the header's company and of costcompany, since getCostCompany
        // reads costcompany. Both organisations therefore take part in the result.
        return InvoiceOffsetUtils.deductibleOfTaxPayer(ErCommonUtils.getPk(model.getValue("company")), ErCommonUtils.getPk(getCostCompany(view)));
    }

    @Override
    public boolean isNonOffsetImportTaxAmount(IFormView view) {
        // Decided by the cost company alone, unlike isOrgOffset, which also uses company.
        return KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmount(ErCommonUtils.getPk(getCostCompany(view)));
    }

    @Override
    public boolean isUseExpenseDate() {
        return false;
    }

    /** 发票币别：取自费用承担公司的发票云配置，或报销公司参数中的发票分录币别 */
    @Override
    public Long getInvoiceCurrency(IFormView view) {
        boolean isFromInvoiceCloud = ErStdConfig.getInvoiceConfigFrom();
        Long orgId = ErCommonUtils.getPk(isFromInvoiceCloud ? getCostCompany(view) : view.getModel().getValue("company"));
        // When the chosen field holds no org, currency id 1 is returned without any lookup.
        if (orgId == null) {
            return 1L;
        }
        if (isFromInvoiceCloud) {
            InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgId);
            // A missing cloud config for the org also falls back to 1. For example, costcompany
            // set but no config saved for it gives 1.
            return config != null ? config.getInvoiceCurrency().longValue() : 1L;
        }
        // In this branch the org is company, not costcompany. The two branches can therefore read
        // different orgs for the same bill.
        return SystemParamterUtil.getInvoiceEntryCurrency(orgId);
    }
}
