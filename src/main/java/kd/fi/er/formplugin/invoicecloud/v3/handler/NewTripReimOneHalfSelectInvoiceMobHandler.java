/*
 * Handles the close of a mobile invoice picker opened from a trip reimbursement. It first supplies
 * the picker's open parameters. When the picker closes, it maps the chosen invoice ids to serial
 * numbers through the parent bill's invoice rows and re-queries those invoices. It then builds an
 * InvoiceContext and runs a fixed chain of services on it against the parent view and model. Last,
 * it copies the parent's header, the current trip row, that trip's detail rows and the three
 * invoice-related entries back into the mobile view, then refreshes it.
 */
package kd.fi.er.formplugin.invoicecloud.v3.handler;

import com.google.common.collect.Sets;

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
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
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
import kd.fi.er.business.servicehelper.UserServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InterTripUtils;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.invoice.model.mapping.TripReimburseInvoiceMappingType;
import kd.fi.er.common.model.invoice.InvoiceConfig;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.formplugin.invoicecloud.v3.model.FireAction;
import kd.fi.er.formplugin.util.EntryCopyUtil;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Keeps no fields of its own; the view, parent view and models all come from the superclass
 * through getView().
 */
public class NewTripReimOneHalfSelectInvoiceMobHandler extends AbstractReimSelectInvoiceHandler {

    public NewTripReimOneHalfSelectInvoiceMobHandler(FireAction action) {
        super(action);
    }

    @Override
    public Map<String, Object> getOpenFormCustomParams() {
        Map<String, Object> param = new HashMap<>();
        param.put("showFilter",false);
        param.put("containselected",false);
        String message = ResManager.loadKDString("确认", "ER-D-507213", "fi-er-formplugin");
        param.put("confirmName",message);
        List<Map<String, Object>> orderByFields = new ArrayList<>();
        Map<String, Object> orderByField_invoiceDate = new HashMap<>();
        orderByField_invoiceDate.put("fieldName","invoicedate");
        orderByField_invoiceDate.put("fieldType","Date");
        orderByField_invoiceDate.put("fieldSeq",1);
        Map<String, Object> orderByField_carrierDate = new LinkedHashMap<>();
        orderByField_carrierDate.put("fieldName","carrierdate");
        orderByField_carrierDate.put("fieldType","Date");
        orderByField_carrierDate.put("fieldSeq",2);
        orderByFields.add(orderByField_invoiceDate);
        orderByFields.add(orderByField_carrierDate);
        param.put("orderbyfields",orderByFields);
        param.put("orderby","desc");
        return param;
    }

    @Override
    public void executeCloseCallBackAction(Object returnData) {
        // returnData must be a Map whose "selectedInvoiceIds" value is a Set of Long. Any other
        // shape fails with a ClassCastException before any model is touched.
        Map<String,Object> returnMap = (Map<String,Object>)returnData;
        Set<Long> selectedInvoiceIds = (Set<Long>) returnMap.get("selectedInvoiceIds");
        // A null or empty selection returns at once, so neither the parent nor the current model
        // changes.
        if (CollectionUtils.isEmpty(selectedInvoiceIds)) return;

        IFormView curView = getView();
        IFormView parentView = curView.getParentView();

        IDataModel curModel = curView.getModel();
        IDataModel pModel = parentView.getModel();

        // The same trip index picks the parent trip row copied back below and is passed to the
        // trip item entry service. Both must therefore point at the same trip.
        int tripIndex = InterTripUtils.getTrueTripIndex(curView);

        // 父视图前台已选的发票对象
        DynamicObject dataEntity = pModel.getDataEntity(true);
        // Selected ids are matched against the primary keys of the parent's invoiceentry rows. An
        // id with no matching row is dropped without notice. If nothing matches, the query below
        // receives an empty serial number list.
        DynamicObjectCollection invoiceEntry = pModel.getEntryEntity("invoiceentry");
        // 根据id批量获取发票
        List<String> serialNos = invoiceEntry.stream()
                .filter(i -> selectedInvoiceIds.contains(i.getPkValue()))
                .map(i -> i.getString("serialno"))
                .collect(Collectors.toList());

        // 查询发票
        QueryInvoiceReqExtParam param = new QueryInvoiceReqExtParam();
        // The query is scoped by the parent bill's primary key and, on the next lines, by the cost
        // company's key as the invoice owner.
        param.setBillId(String.valueOf(dataEntity.getPkValue()));
        param.setSerialNos(serialNos);
        // 设置发票所属公司
        Object costCompany = dataEntity.get(TripReimburseInvoiceMappingType.getInvoiceBillMappingType().costCompanyKey);
        param.setInvoiceOrgId(ErCommonUtils.getPk(costCompany));
        // 调用
        List<InvoiceVO> invoiceVOS = InvoiceService.getInstanceService().queryInvoicesBySerialNos(new InvoiceServiceProxyDynamicObject(dataEntity), param);
        // An empty query result throws a KDBizException. No service runs and no data is copied
        // back in that case.
        if (CollectionUtils.isEmpty(invoiceVOS))
            throw new KDBizException(ResManager.loadKDString("未在发票池中查询到发票。","ER-D-228043","fi-er-formplugin"));

        //构造 invoiceContext
        InvoiceContext invoiceContext = buildContext(dataEntity,invoiceVOS);
        // 处理票据
        new NewTripRemoveSameItemServiceImpl(invoiceContext).process();
        // All of these services share one InvoiceContext and run strictly in this order. The merge
        // step is handed the parent model, and the parent model is read back further down. The
        // copy-back must therefore stay after this chain.
        new PreHandleInvoiceServiceImpl(invoiceContext).process();
        new CopyInvoiceToInvoiceEntryBoCompensationServiceImpl(invoiceContext).process();
        // 抵扣金额
        new OffsetAmountInvoiceServiceImpl(invoiceContext).process();

        // 费用项目
        new MappingItemWithOrgInvoiceService(invoiceContext, dataEntity).process();

        // 合并发票
        new MergeInvoiceServiceImpl(invoiceContext,getView().getEntityId(),pModel).process();
        // 保存发票关联关系
        new CreateInvoiceRelationServiceImpl(invoiceContext).process();
        // 生成行程明细分录
        new CreateNewTripItemEntryServiceImpl(invoiceContext,tripIndex).process();

        // 通知移动
        curView.sendFormAction(parentView);

        // 单据头字段复制
        loadDataEntity(curModel.getDataEntity(),pModel.getDataEntity());
        // The current model is read again after the header copy. The mobile form's trip entry is
        // then read only at index 0, so an empty tripentry throws here.
        DynamicObject curDataEntity = curModel.getDataEntity(true);
        DynamicObjectCollection curTrip = curDataEntity.getDynamicObjectCollection("tripentry");

        // 当前视图行程信息
        DynamicObject curTripDynamicObject = curTrip.get(0);

        // 父视图行程信息
        DynamicObject pDataEntity = pModel.getDataEntity(true);
        DynamicObjectCollection pTrip = pDataEntity.getDynamicObjectCollection("tripentry");
        // Throws IndexOutOfBoundsException when tripIndex is at or past the parent's trip row
        // count.
        DynamicObject pTripDynamicObject = pTrip.get(tripIndex);

        // 行程页签复制
        loadDataEntity(curTripDynamicObject, pTripDynamicObject);

        // 收集行程次序页签
        DynamicObjectCollection pDetailEntry = pTripDynamicObject.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection curDetailEntry = curTripDynamicObject.getDynamicObjectCollection("entryentity");
        // The current detail rows are cleared and rebuilt. This leaves them with exactly the
        // parent trip's row count and order, with no rows left over from an earlier pick.
        curDetailEntry.clear();

        // 复制行程次序页签
        for (DynamicObject pDetailEntity : pDetailEntry) {
            // Each new row gets the parent row's scalar fields, including its id. The new row
            // keeps its own seq, as setFieldValue shows.
            DynamicObject curDetailEntity = curDetailEntry.addNew();
            loadDataEntity(curDetailEntity,pDetailEntity);
        }

        // The rows were changed directly on the DynamicObjects, so the model's entry cache is
        // refreshed for tripentry before the view update.
        curModel.updateEntryCache(curTrip);

        // 明细区域复制
        Set<String> loadInvoiceEntrySet = Sets.newHashSet("invoiceentry", "invoiceitementry","invoiceandexpense");
        // These three entries are copied as whole entries here. loadDataEntity skips entry-typed
        // properties, so it never copies them.
        EntryCopyUtil.copyEntry2TargetEntry(pModel,curModel,loadInvoiceEntrySet);

        // The view is refreshed only after the header, trip, detail and invoice entries are all in
        // place.
        curView.updateView();

    }

    /**
     * Fills the context's InvoiceConfig from the bill's two companies and the standard settings.
     * It also preloads the invoice types, users, organisations, suppliers and units that the
     * services can look up from the context's DbCache.
     */
    private InvoiceContext buildContext(DynamicObject dataEntity, List<InvoiceVO> invoiceVOS) {
        InvoiceContext invoiceContext = new InvoiceContext();
        //1. 处理发票配置参数
        InvoiceConfig invoiceConfig = invoiceContext.getInvoiceConfig();

        // Company and cost company are read through the trip reimbursement mapping keys and turned
        // into primary keys. Either may be passed on as null to the checks below.
        Object company = dataEntity.get(TripReimburseInvoiceMappingType.getInvoiceBillMappingType().companyKey);
        Long companyId = ErCommonUtils.getPk(company);
        Object costCompany = dataEntity.get(TripReimburseInvoiceMappingType.getInvoiceBillMappingType().costCompanyKey);
        Long costCompanyId = ErCommonUtils.getPk(costCompany);


        //1.1 组织可抵扣
        boolean taxPayer  = InvoiceOffsetUtils.deductibleOfTaxPayer(companyId, costCompanyId);
        // Whether tax can be offset depends on both the company and the cost company. The next
        // flag, whether non-deductible tax is imported, depends on the cost company alone.
        invoiceConfig.setOrgOffset(taxPayer);
        //是否导入不可抵扣税额，根据开票信息控制
        boolean importTaxAmount = KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmount(costCompanyId);
        invoiceConfig.setImportNonDeductionTaxAmount(importTaxAmount);

        invoiceConfig.setInvoicesCredits(ErStdConfig.getInvoicesCredits());
        invoiceConfig.setExpenseDateValue(ErStdConfig.getExpenseDateValue());
        invoiceConfig.setInvoiceCurrencyId(getInvoiceCurrency(companyId, costCompanyId));
        invoiceConfig.setMustRelateExpenseItem(ErStdConfig.getInvoiceMustWithExpense());
        invoiceConfig.setPreciseMatch(ErStdConfig.getInvoiceAutoMappingItem());
        invoiceConfig.setOutLog(ErStdConfig.getImportInvoiceOutLog());
        invoiceConfig.setItemEntryUseDataModel(ErStdConfig.getImportInvoiceItemUseDataModel());



        //2.1 设置弹框视图
        invoiceContext.setView(getView());
        //2.2 设置父视图
        invoiceContext.setExtView(getView().getParentView());
        //2.3 设置票据
        invoiceContext.setInvoiceVOs(invoiceVOS);
        invoiceContext.setCostCompanyId(costCompanyId);

        // 3 预先加载可能会使用到的数据，缓存到invoiceContext
        // 3.1 票种模型
        InvoiceTypeGroup invoiceTypeGroup = new InvoiceTypeGroup(InvoiceTypeUtils.loadInvoiceModels());
        invoiceContext.getDbCache().setInvoiceTypeGroup(invoiceTypeGroup);

        // 3.2 人员
        List<String> passengerNames = invoiceVOS.stream().map(InvoiceVO::getPassengerName).collect(Collectors.toList());
        // Users are looked up by every invoice's passenger name. The list is not de-duplicated, so
        // repeated passengers repeat in the lookup input.
        List<DynamicObject> userDOs = UserServiceHelper.getUserByNames(passengerNames);
        UserGroup userGroup = new UserGroup(userDOs);
        invoiceContext.getDbCache().setUserGroup(userGroup);

        // 3.3 购销方 组织 供应商
        Set<String> orgNameSet = new HashSet<>();
        // Buyer, seller and invoicing party names form one set. That set filters both the bos_org
        // query and the bd_supplier query, so a name can match an organisation, a supplier or
        // both.
        Set<String> buyerNameSet = invoiceVOS.stream().map(InvoiceVO::getBuyerName).collect(Collectors.toSet());
        Set<String> salerNameSet = invoiceVOS.stream().map(InvoiceVO::getSalerName).collect(Collectors.toSet());
        Set<String> partyName = invoiceVOS.stream().map(InvoiceVO::getInvoicingPartyName).collect(Collectors.toSet());
        orgNameSet.addAll(buyerNameSet);
        orgNameSet.addAll(salerNameSet);
        orgNameSet.addAll(partyName);
        DynamicObjectCollection orgCollection = QueryServiceHelper.query("bos_org","id,name",new QFilter[]{
                new QFilter("name","in",orgNameSet)
        });
        DynamicObjectCollection supplierCollection = QueryServiceHelper.query("bd_supplier","id,name",new QFilter[]{
                new QFilter("name", "in", orgNameSet)
        });
        OrgGroup orgGroup = new OrgGroup(orgCollection,supplierCollection);
        invoiceContext.getDbCache().setOrgGroup(orgGroup);

        //3.4 计量单位
        DynamicObjectCollection unitCollection = QueryServiceHelper.query("bd_measureunits", "id,name",new QFilter[]{});
        UnitGroup unitGroup = new UnitGroup(unitCollection);
        invoiceContext.getDbCache().setUnitGroup(unitGroup);

        return invoiceContext;
    }

    /**
     * Picks the organisation by where invoice settings come from. With invoice cloud settings the
     * cost company's configured currency is used, otherwise the company's invoice entry currency
     * parameter. For example, with cloud settings on and cost company 100, getConfig(100)
     * returning null gives 1L. A null organisation id also gives 1L.
     */
    private Long getInvoiceCurrency(Long companyId, Long costCompanyId) {
        boolean isFromInvoiceCloud = ErStdConfig.getInvoiceConfigFrom();
        // 开票信息页签，开票币别以开票信息中的配置为准，获取不到或者条件不成立 以本位币为准
        Long orgId = isFromInvoiceCloud ? costCompanyId : companyId;
        if (orgId == null) {
            return 1L;
        }
        if (isFromInvoiceCloud) {
            InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgId);
            return config != null ? config.getInvoiceCurrency().longValue() : 1L;
        } else {
            return SystemParamterUtil.getInvoiceEntryCurrency(orgId);
        }
    }

    /**
     * Walks the target's property list and copies only the properties that the source also has.
     * Entry-typed properties are skipped, so nested collections are never copied here; the callers
     * handle them separately.
     */
    private void loadDataEntity(DynamicObject curDataEntity,DynamicObject pDataEntity) {
        DataEntityPropertyCollection props = curDataEntity.getDataEntityType().getProperties();
        for (IDataEntityProperty prop : props) {
            if (!pDataEntity.containsProperty(prop.getName())) {
                continue;
            }
            // 排除子集合
            if (prop instanceof EntryProp) {
                continue;
            }
            prop = props.get(prop.getName());
            setFieldValue(prop.getName(), curDataEntity,pDataEntity);
        }
    }

    /**
     * The "id" field takes the source's primary key value, so copied rows carry the parent's ids.
     * The "seq" field is never written, so the target keeps its own sequence. Every other field is
     * set to the source's value exactly as returned by get.
     */
    private void setFieldValue(String propName, DynamicObject newEntity,DynamicObject sourceEntity) {
        if ("id".equals(propName)) {
            newEntity.set(propName, sourceEntity.getPkValue());
        } else if ("seq".equals(propName)) {
            return;
        } else {
            newEntity.set(propName, sourceEntity.get(propName));
        }
    }

}
