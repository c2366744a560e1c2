/*
 * Handles choosing invoices for a trip reimbursement on the PC form. It first supplies the
 * parameters for the invoice selection dialog. When the dialog closes, it reloads the chosen
 * invoices by serial number and uses buildContext to wrap them in an InvoiceContext holding
 * configuration and lookup caches. It then runs a fixed chain of services that all work on that
 * one context. getInvoiceCurrency resolves the currency used in the context's configuration.
 */
package kd.fi.er.formplugin.invoicecloud.v3.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.provider.ext.param.req.QueryInvoiceReqExtParam;
import kd.fi.er.business.invoicecloud.provider.param.InvoiceServiceProxyDynamicObject;
import kd.fi.er.business.invoicecloud.service.InvoiceService;
import kd.fi.er.business.invoicecloud.util.InvoiceTypeUtils;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.InvoiceTypeGroup;
import kd.fi.er.business.invoicecloud.v2.OrgGroup;
import kd.fi.er.business.invoicecloud.v2.UnitGroup;
import kd.fi.er.business.invoicecloud.v2.UserGroup;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceToInvoiceEntryBoCompensationServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.NewTripRemoveSameItemServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateNewTripItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceRelationServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceContextHelper;
import kd.fi.er.business.servicehelper.UserServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.invoice.model.mapping.TripReimburseInvoiceMappingType;
import kd.fi.er.common.model.invoice.InvoiceConfig;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.formplugin.invoicecloud.v3.model.FireAction;

import org.apache.commons.collections.CollectionUtils;

public class NewTripReimSelectInvoiceBuildTravelPcHandler extends AbstractReimSelectInvoiceHandler {

    public NewTripReimSelectInvoiceBuildTravelPcHandler(FireAction fireAction) {
        super(fireAction);
    }

    /**
     * Builds the map passed to the selection dialog: filtering hidden, no preselected rows, a
     * localized confirm label and a descending sort. The sort list orders invoicedate before
     * carrierdate, with fieldSeq 1 and 2 matching that order.
     */
    @Override
    public Map<String, Object> getOpenFormCustomParams() {
        Map<String, Object> param = new HashMap<>();
        param.put("showFilter", false);
        param.put("containselected", false);
        String message = ResManager.loadKDString("确认", "ER-D-507213", "fi-er-formplugin");
        param.put("confirmName", message);

        List<Map<String, Object>> orderByFields = new ArrayList<>();
        // A LinkedHashMap keeps fieldName, fieldType and fieldSeq in insertion order in each sort
        // descriptor.
        Map<String, Object> orderByField_invoiceDate = new LinkedHashMap<>();
        orderByField_invoiceDate.put("fieldName", "invoicedate");
        orderByField_invoiceDate.put("fieldType", "Date");
        orderByField_invoiceDate.put("fieldSeq", 1);

        Map<String, Object> orderByField_carrierDate = new LinkedHashMap<>();
        orderByField_carrierDate.put("fieldName", "carrierdate");
        orderByField_carrierDate.put("fieldType", "Date");
        orderByField_carrierDate.put("fieldSeq", 2);

        orderByFields.add(orderByField_invoiceDate);
        orderByFields.add(orderByField_carrierDate);
        param.put("orderbyfields", orderByFields);
        param.put("orderby", "desc");

        return param;
    }

    /**
     * Runs when the dialog returns. The return data is cast unchecked to a map whose
     * "selectedInvoiceIds" entry must be a Set of Long.
     */
    @Override
    public void executeCloseCallBackAction(Object returnData) {
        Map<String, Object> returnMap = (Map<String, Object>) returnData;
        Set<Long> selectedInvoiceIds = (Set<Long>) returnMap.get("selectedInvoiceIds");
        // CollectionUtils.isEmpty is true for null as well as an empty set, so a missing key or an
        // empty selection leaves the model untouched.
        if (CollectionUtils.isEmpty(selectedInvoiceIds)) {
            return;
        }

        //表单模型
        IFormView curView = getView();
        // The model is read once here and reused, so every step below works on the same data
        // entity and entries.
        IDataModel curModel = curView.getModel();

        //当前出行明细行信息
        int tripIndex = curModel.getEntryCurrentRowIndex("tripentry");

        //上下文准备
        DynamicObject dataEntity = curModel.getDataEntity(true);
        // The selection is resolved against the rows of invoiceentry by primary key. A selected id
        // with no matching row adds no serial number, and duplicate serial numbers are kept as
        // they are.
        DynamicObjectCollection invoiceEntry = curModel.getEntryEntity("invoiceentry");

        //选中的发票序列号对应的数据库发票
        List<String> serialNos = invoiceEntry.stream().filter(invoice -> selectedInvoiceIds.contains(invoice.getPkValue()))
                .map(invoice -> invoice.getString("serialno")).collect(Collectors.toList());
        // The query is scoped by the bill id and the serial numbers taken from the matching rows.
        QueryInvoiceReqExtParam param = new QueryInvoiceReqExtParam();
        param.setBillId(String.valueOf(dataEntity.getPkValue()));
        param.setSerialNos(serialNos);

        // 成本承担
        Object costCompany = dataEntity.get(TripReimburseInvoiceMappingType.getInvoiceBillMappingType().costCompanyKey);
        // The invoice org id is the primary key of the bill's cost-bearing company field, the same
        // value buildContext stores as costCompanyId.
        param.setInvoiceOrgId(ErCommonUtils.getPk(costCompany));
        // The returned InvoiceVO list, not the entry rows, is what every later step in the chain
        // works on.
        List<InvoiceVO> invoiceVOS = InvoiceService.getInstanceService().queryInvoicesBySerialNos(new InvoiceServiceProxyDynamicObject(dataEntity), param);

        //构造发票导入上下文
        InvoiceContext invoiceContext = buildContext(dataEntity, invoiceVOS);

        //当前已存在的发票出行地点快照
        invoiceContext.setExistingInvoiceEntrySnapshot(InvoiceContextHelper.buildInvoiceEntrySnapshot(curModel, new String[]{"invoicetripstation"}));

        //执行javabean逻辑
        new NewTripRemoveSameItemServiceImpl(invoiceContext).process();
        // Each service below receives the same invoiceContext, so each step sees the state the
        // steps before it left. Reordering or inserting steps changes what the later ones read.
        new PreHandleInvoiceServiceImpl(invoiceContext).process();
        new CopyInvoiceToInvoiceEntryBoCompensationServiceImpl(invoiceContext).process();
        new OffsetAmountInvoiceServiceImpl(invoiceContext).process();
        new MappingItemWithOrgInvoiceService(invoiceContext, dataEntity).process();
        // The merge step also gets the form's entity id and the live data model, which it can
        // change directly.
        new MergeInvoiceServiceImpl(invoiceContext, getView().getEntityId(), curModel).process();
        new CreateInvoiceRelationServiceImpl(invoiceContext).process();
        // tripIndex is the tripentry row that was current when the callback began, read before any
        // service ran.
        new CreateNewTripItemEntryServiceImpl(invoiceContext, tripIndex).process();
    }

    /**
     * Fills a fresh InvoiceContext with the standard import configuration, the view, the invoices
     * and the cost company. It also fills the database caches for invoice types, users, orgs or
     * suppliers, and units.
     */
    private InvoiceContext buildContext(DynamicObject dataEntity, List<InvoiceVO> invoiceVOS) {
        InvoiceContext invoiceContext = new InvoiceContext();

        //发票导入标准配置构造
        InvoiceConfig invoiceConfig = invoiceContext.getInvoiceConfig();
        Object company = dataEntity.get(TripReimburseInvoiceMappingType.getInvoiceBillMappingType().companyKey);
        Long companyId = ErCommonUtils.getPk(company);
        Object costCompany = dataEntity.get(TripReimburseInvoiceMappingType.getInvoiceBillMappingType().costCompanyKey);
        Long costCompanyId = ErCommonUtils.getPk(costCompany);
        // Both ids feed the offset flag. For example, with company 100 and cost company 200 the
        // result of deductibleOfTaxPayer(100, 200) is stored unchanged.
        boolean taxPayer = InvoiceOffsetUtils.deductibleOfTaxPayer(companyId,costCompanyId);
        invoiceConfig.setOrgOffset(taxPayer);
        // The non-deductible tax import setting is read for the cost company only, not the bill's
        // company.
        boolean importTaxAmount = KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmount(costCompanyId);
        invoiceConfig.setImportNonDeductionTaxAmount(importTaxAmount);
        invoiceConfig.setInvoicesCredits(ErStdConfig.getInvoicesCredits());
        invoiceConfig.setExpenseDateValue(ErStdConfig.getExpenseDateValue());
        invoiceConfig.setInvoiceCurrencyId(getInvoiceCurrency(companyId, costCompanyId));
        invoiceConfig.setMustRelateExpenseItem(ErStdConfig.getInvoiceMustWithExpense());
        invoiceConfig.setPreciseMatch(ErStdConfig.getInvoiceAutoMappingItem());
        invoiceConfig.setOutLog(ErStdConfig.getImportInvoiceOutLog());
        invoiceConfig.setItemEntryUseDataModel(ErStdConfig.getImportInvoiceItemUseDataModel());
        // The same view is set as both the view and the extension view.
        invoiceContext.setView(getView());
        invoiceContext.setExtView(getView());
        invoiceContext.setInvoiceVOs(invoiceVOS);
        invoiceContext.setCostCompanyId(costCompanyId);

        // 初始化发票导入相关缓存
        // 发票类型
        InvoiceTypeGroup invoiceTypeGroup = new InvoiceTypeGroup(InvoiceTypeUtils.loadInvoiceModels());
        // Invoice type models are loaded fully, with no filter based on the selected invoices.
        invoiceContext.getDbCache().setInvoiceTypeGroup(invoiceTypeGroup);
        // 按发票乘车人姓名查找内部人员
        List<String> passengerNames = invoiceVOS.stream().map(InvoiceVO::getPassengerName).collect(Collectors.toList());
        // Passenger names are passed as a list, so duplicates and null names from invoices without
        // a passenger go through unchanged.
        List<DynamicObject> userDOs = UserServiceHelper.getUserByNames(passengerNames);
        UserGroup userGroup = new UserGroup(userDOs);
        invoiceContext.getDbCache().setUserGroup(userGroup);
        Set<String> orgNameSet = new HashSet<>();
        // Collecting into sets removes duplicate names. Buyer, seller and invoicing party names
        // are then merged into one set used for both lookups.
        Set<String> buyerNameSet = invoiceVOS.stream().map(InvoiceVO::getBuyerName).collect(Collectors.toSet());
        Set<String> salerNameSet = invoiceVOS.stream().map(InvoiceVO::getSalerName).collect(Collectors.toSet());
        Set<String> partyName = invoiceVOS.stream().map(InvoiceVO::getInvoicingPartyName).collect(Collectors.toSet());
        orgNameSet.addAll(buyerNameSet);
        orgNameSet.addAll(salerNameSet);
        orgNameSet.addAll(partyName);
        // 根据购方名称、销方名称、开票方名称 匹配组织和供应商
        DynamicObjectCollection orgCollection = QueryServiceHelper.query("bos_org", "id,name",
            new QFilter[]{new QFilter("name", "in", orgNameSet)});
        // The same name set is matched against both bos_org and bd_supplier, so one name can
        // resolve to an organization and a supplier at once. OrgGroup receives both results.
        DynamicObjectCollection supplierCollection = QueryServiceHelper.query("bd_supplier", "id,name",
            new QFilter[]{new QFilter("name", "in", orgNameSet)});
        OrgGroup orgGroup = new OrgGroup(orgCollection, supplierCollection);
        invoiceContext.getDbCache().setOrgGroup(orgGroup);
        // An empty filter array loads every measurement unit, whatever the invoices contain.
        DynamicObjectCollection unitCollection = QueryServiceHelper.query("bd_measureunits", "id,name", new QFilter[0]);
        UnitGroup unitGroup = new UnitGroup(unitCollection);
        invoiceContext.getDbCache().setUnitGroup(unitGroup);

        return invoiceContext;
    }


    /**
     * Picks the org whose currency setting applies, using the standard config flag. When the flag
     * is true it uses the cost company, when false the bill's company. A null org id, or a missing
     * invoice cloud config, yields 1L. For example, with the flag true, cost company null and
     * company 100, the result is 1L even though a company is set.
     */
    private Long getInvoiceCurrency(Long companyId, Long costCompanyId) {
        Long orgId = null;
        boolean isFromInvoiceCloud = ErStdConfig.getInvoiceConfigFrom();
        //true为费用承担公司开启了电子发票云服务，false为报销单承担公司参数设置中币别
        if (isFromInvoiceCloud) {
            orgId = costCompanyId;
        } else {
            orgId = companyId;
        }
        if (orgId == null) {
            return 1L;
        }
        if (isFromInvoiceCloud) {
            InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgId);
            // The invoice cloud branch reads the currency from that org's config object. The other
            // branch asks the system parameters.
            return config != null ? config.getInvoiceCurrency().longValue() : 1L;
        } else {
            return SystemParamterUtil.getInvoiceEntryCurrency(orgId);
        }
    }
}
