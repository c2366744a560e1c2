/*
 * Base bill-form plugin that takes invoices returned by an invoice-cloud page and adds them to the
 * bill. On PC, invoice data arrives in closedCallBack; on mobile, it arrives in customEvent. Both
 * hand off to afterImportInvoicePCandMob, which either handles the data on the UI thread or starts
 * a background task behind a progress page. The import itself goes through executeProcess: it
 * locks each serial number, builds an InvoiceContext, runs the validators, lets the subclass queue
 * services through processInvoiceVO, runs them in order, refreshes data and view, and releases the
 * locks. The page cache keys isSyn and invoice.ClickKey share state across these calls, as do the
 * per-page framework cache keys task_percent, task_error and isProxyView.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.cache.ErCloudFrameworkCache;
import kd.fi.er.business.invoicecloud.cache.model.ErCacheUtils;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.provider.ext.param.req.QueryInvoiceReqExtParam;
import kd.fi.er.business.invoicecloud.provider.param.DataModelProxy;
import kd.fi.er.business.invoicecloud.provider.param.FormViewProxy;
import kd.fi.er.business.invoicecloud.provider.service.IAfterProcessExtService;
import kd.fi.er.business.invoicecloud.provider.service.InvoiceSwitchService;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;
import kd.fi.er.business.invoicecloud.util.InvoicePackageUtil;
import kd.fi.er.business.invoicecloud.util.InvoiceTypeUtils;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.InvoiceTypeGroup;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.IWebJsonParseService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceCloudDeserializeServicePC;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceVOToInvoiceEntryBOServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.InvoiceVoToInvoiceBoServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeCreateInvoice.BeforeCreateInvoiceDoNothingImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeCreateInvoice.BeforeCreateInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.BeforeImportInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DoNothingImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveDuplicateInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveInvoiceService;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceContextHelper;
import kd.fi.er.business.log.InvoiceLogUtils;
import kd.fi.er.business.pub.PublicBillUtil;
import kd.fi.er.business.travelmatch.model.AITravelRecord;
import kd.fi.er.business.utils.EntrySplitUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.invoice.InvoiceHelper;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.common.exception.invoice.AITripConfirmException;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.invoice.InvoiceConfig;
import kd.fi.er.common.model.invoice.InvoiceProcessCallback;
import kd.fi.er.common.model.invoice.InvoiceProcessMessage;
import kd.fi.er.common.model.invoice.InvoiceProcessResult;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.xh.SimpleXhInvoiceVO;
import kd.fi.er.common.utils.ThrowableHelper;
import kd.fi.er.formplugin.invoicecloud.IInvoiceDeprecatedMethodPlugin;
import kd.fi.er.formplugin.invoicecloud.v2.clientInterface.InvoiceMobClientInterface;
import kd.fi.er.formplugin.invoicecloud.v2.clientInterface.InvoicePcClientInterface;
import kd.fi.er.formplugin.invoicecloud.v2.service.InvoiceFormPluginService;
import kd.fi.er.formplugin.invoicecloud.v2.service.InvoicePluginServiceFactory;
import kd.fi.er.formplugin.invoicecloud.v2.service.model.InvoiceEvent;
import kd.fi.er.formplugin.invoicecloud.v2.service.utils.InvoicePluginUtils;
import kd.fi.er.formplugin.invoicecloud.v2.validator.InvoiceCurrencyValidator;
import kd.fi.er.formplugin.invoicecloud.v2.validator.InvoiceTypeValidator;
import kd.fi.er.formplugin.invoicecloud.v2.validator.InvoiceValidator;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.fi.er.extpoint.invoicecloud.AfterSelectInvoice;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractImportInvoicePlugin extends AbstractBillPlugIn implements IInvoiceCloudWebParse, IInvoiceDeprecatedMethodPlugin {
    private static final Log log = LogFactory.getLog(AbstractImportInvoicePlugin.class);
    protected static final String CLICK_KEY = "clickKey";
    protected static final String IMPORT_INVOICE_IN_MOB = "IMPORT_INVOICE_IN_MOB";
    public static final String LAB_DELETE_INVOICE = "lab_delete_invoice";
    public static final String LAB_DONE_INVOICE = "lab_done_invoice";
    public static final String DELINVOICEHEADENTRY = "delinvoiceheadentry";
    /**
     * Serves two roles: it is the page-cache key under which a pending ConfirmTransferBO is
     * stored, and its literal value is the callback id that confirmCallBack matches.
     */
    private static final String DELETE_ENTRY_CALLBACK = "beforedeleteentry";
    private static final String IS_DELETING_INVOICE = "is_deleting_invoice";
    public static final String FLEX_AROW111 = "flex_arow111";
    public static final String VECTORAP111 = "vectorap111";
    public static final String SHOW_INVOICE_ENTRY = "show_invoice_entry";
    /**
     * Nothing in this class sets this to true; isNewPlugin() only reports its value, and
     * subclasses may assign it.
     */
    protected boolean isNewPlugin = false;//是否属于新插件

    /**
     * Proxy to extension plugins registered under the given extension point. closedCallBack,
     * customEvent and handleXhInvoice each call finish on it with the view once an import has been
     * handled.
     */
    protected PluginProxy<AfterSelectInvoice> afterSelectInvoicePluginProxy = PluginProxy.create(null, AfterSelectInvoice.class, "FI_ER_INVOICE_AFTERSELECTINVOICE", null);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Map<String, Object> panelMap = InvoicePluginUtils.getAttachmentPanel(this);
        InvoiceAttachmentRemoveListener.register((AttachmentPanel) panelMap.get("panel"), (IDataModel) panelMap.get("model"));
        this.addClickListeners(LAB_DELETE_INVOICE, LAB_DONE_INVOICE,DELINVOICEHEADENTRY,FLEX_AROW111,VECTORAP111);
        if(getControl("tbmain")!=null) {
            this.addItemClickListeners("tbmain");
        }
        if(getControl("advcontoolbarap22")!=null) {
            this.addItemClickListeners("advcontoolbarap22");
        }

        if(getControl("advcontoolbarap31")!=null) {
            this.addItemClickListeners("advcontoolbarap31");
        }
    }

    @Override
    @SdkDeprecated
    public void afterCreateNewData(EventObject e) {
        // The package sign is set only when the page cache holds no PACKAGE_IMPORT value, so a
        // page that already carries a sign keeps it.
        super.afterCreateNewData(e);
        String sign = getPageCache().get("PACKAGE_IMPORT");
        if (StringUtils.isEmpty(sign)) {
            InvoicePackageUtil.setPackageSign(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Refreshes the invoice-cloud flag before running the quick-reimbursement import. Any
        // checked exception from that import is rethrown unchecked, so data binding fails instead
        // of continuing silently.
        super.afterBindData(e);
        this.updateInvoiceCloudEnable();
        try {
            InvoicePluginUtils.importInvoiceForQuickReim(this);
        } catch (Exception ex) {
           throw new RuntimeException(ex);
        }
    }


   protected void updateInvoiceCloudEnable() {
        // Does nothing when the bill has no cost company. Otherwise the enabled flag is always
        // written, but the enable/disable hooks run only for billstatus A or D. A blank status is
        // treated as A. Example: status B with the cloud enabled writes true and calls neither
        // hook.
        DynamicObject newCostCompanyDO = this.getCostCompanyDO();
        String billStatus = (String) getModel().getValue("billstatus");
        billStatus = StringUtils.defaultIfBlank(billStatus, "A");
        List<String> allowEditStatusList = Arrays.asList("A","D");
        if (newCostCompanyDO != null) {
            boolean invoiceIsEnabled = KingdeeInvoiceCloudConfig.isEnabled((Long) newCostCompanyDO.getPkValue());
            setInvoiceCloudEnable(invoiceIsEnabled);
            if (allowEditStatusList.contains(billStatus)) {
                if (invoiceIsEnabled) {
                    processWhenInvoiceIsEnable();
                } else {
                    processWhenInvoiceIsDisable();
                }
            }
        }

    }

    protected void setInvoiceCloudEnable(boolean isEnable) {
        // The flag is written only if the entity has the property. The data-changed mark is then
        // cleared in every case, so setting the flag alone does not make the bill look modified.
        String key = invoiceCloudEnableKey();
        if (getModel().getDataEntityType().getProperty(key) != null) {
            getModel().setValue(key, isEnable);
        }

        getModel().setDataChanged(false);
    }

    protected String invoiceCloudEnableKey() {
        // Trip reimbursement bills and er_tripreimexpenseitem_m store the flag in
        // invoicecloudenable; every other entity uses isenableinvoice.
        String entityId = this.getView().getEntityId();
        return !ErEntityTypeUtils.isTripReimburseBill(entityId) && !StringUtils.equals(entityId, "er_tripreimexpenseitem_m") ? "isenableinvoice" : "invoicecloudenable";
    }

    /**
     * Empty hook, called by updateInvoiceCloudEnable only in editable statuses when the cloud is
     * enabled.
     */
    protected void processWhenInvoiceIsEnable() {
    }

    /**
     * Empty hook, the counterpart of processWhenInvoiceIsEnable for a disabled cloud.
     */
    protected void processWhenInvoiceIsDisable() {
    }

    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Acts only on a Yes answer to the beforedeleteentry confirmation when a pending
        // ConfirmTransferBO with delete ids is cached. The cache entry is removed before the rows
        // are deleted, so a repeated callback finds nothing and deletes nothing more. The stored
        // Integer ids are unboxed into the int row indexes that deleteEntryRows takes.
        String callBackId = event.getCallBackId();
        if (StringUtils.equals(callBackId, DELETE_ENTRY_CALLBACK) && event.getResult() == MessageBoxResult.Yes){
            ConfirmTransferBO transfer = (ConfirmTransferBO) ErCacheUtils.getValueFromPageCache(this.getPageCache(), DELETE_ENTRY_CALLBACK, ConfirmTransferBO.class);
            if (transfer != null && transfer.getDeleteIds() != null) {
                transfer.setOK(true);
                ErCacheUtils.removeInPage(this.getPageCache(), DELETE_ENTRY_CALLBACK);
                getModel().deleteEntryRows(transfer.getEntryName(),
                        transfer.getDeleteIds().stream().mapToInt(Integer::intValue).toArray());

            }
        }
    }

    protected String getCloseCallBackKey() {
        // Subclasses return the action id of their import page. closedCallBack compares it with
        // the returned action id to decide whether to import.
        return "";
    }

    protected String getAnotherCloseCallBackKey() {
        // Second key used by checkCacheClickKey; the empty default makes that check fail for any
        // non-blank cached click key.
        return "";
    }

    protected boolean checkCacheClickKey(String clickKey) {
        // True only when the cached clickKey is non-blank and equals both the action id and
        // getAnotherCloseCallBackKey(). Example: cache importinvoice, action importinvoice, other
        // key importinvoice gives true; the same with the default empty other key gives false.
        // This page-cache key clickKey is separate from invoice.ClickKey.
        String cacheClickKey = getPageCache().get(CLICK_KEY);
        if (StringUtils.isNoneBlank(cacheClickKey)
                && StringUtils.equals(cacheClickKey, clickKey)
                && StringUtils.equals(getAnotherCloseCallBackKey(), clickKey))
            return true;

        return false;
    }

    @Override
    public IWebJsonParseService getWebParaParse() {
        // PC forms parse web JSON with the PC deserializer service; subclasses can override.
        return new InvoiceCloudDeserializeServicePC();
    }

    /**
     * Empty hook taking serial numbers to display.
     */
    public void showInvoiceList(List<String> serialNos) {
    }

    public boolean isPc() {
        // True only when the plugin implements the PC client interface, which is checked first, so
        // a plugin implementing both interfaces counts as PC. Every other plugin, including mobile
        // ones, gets false.
        if (this instanceof InvoicePcClientInterface)
            return true;

        if (this instanceof InvoiceMobClientInterface)
            return false;

        return false;
    }

    protected void showDeleteAttachPage() {
        // Needs a cloud config for the cost company and otherwise throws a business exception
        // naming that company. fireKey delete_attach_callback_key marks the page's close callback,
        // which closedCallBack stops at after attachment handling. billId is the bill number the
        // cloud has cached for this entity, taken from APIHelper.
        DynamicObject costCompanyDO = getCostCompanyDO();
        Long costCompanyId = ErCommonUtils.getPk(costCompanyDO);
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(costCompanyId);
        if (config == null) {
            String orgName = costCompanyDO.getString("name");
            String msg = String.format(ResManager.loadKDString("费用承担公司【%1$s】未启用发票云配置。", "ErGetBizBillInfoImpl_3", "fi-er-business"), orgName);
            throw new KDBizException(msg);
        }
        Map<String,Object> param = new HashMap<>();
        param.put("billId", APIHelper.getBillNoCachedInCloud(getView().getModel().getDataEntity()));
        param.put("invoiceOrgId", config.getInvoiceOrgId());
        param.put("taxRegNum", config.getTaxRegnum());
        param.put("pluginName", getPluginName());
        param.put("fireKey","delete_attach_callback_key");
        param.put("billStatus",getModel().getValue("billstatus"));
        param.put("entityId",getModel().getDataEntityType().getName());
        param.put("isPC",isPc());
        InvoiceSwitchService.getInstanceService().baseShowDeleteAttachment(getView(), param);
    }

    protected void openInvoiceCloudDel(String billId, String entityId, IFormView view) {
        // Ignores its arguments and opens the same delete-attachment page as
        // openInvoiceCloudQuery.
        showDeleteAttachPage();
    }

    protected void openInvoiceCloudQuery(String billId, String entityId, IFormView view) {
        showDeleteAttachPage();
    }

    protected void buildInvoiceConfig(InvoiceContext invoiceContext) {
        // Fills the context's config from overridable plugin methods (offset, tax amount, expense
        // date, currency) and from the global ErStdConfig switches. executeProcess calls this
        // before validators and services run, so all of them read the same settings.
        InvoiceConfig invoiceConfig = invoiceContext.getInvoiceConfig();
        invoiceConfig.setOrgOffset(isOrgOffset());
        invoiceConfig.setImportNonDeductionTaxAmount(isNonOffsetImportTaxAmount());
        invoiceConfig.setInvoicesCredits(ErStdConfig.getInvoicesCredits());
        invoiceConfig.setExpenseDateValue(ErStdConfig.getExpenseDateValue());
        invoiceConfig.setUseExpenseDate(isUseExpenseDate());
        invoiceConfig.setInvoiceCurrencyId(getInvoiceCurrency());
        invoiceConfig.setMustRelateExpenseItem(ErStdConfig.getInvoiceMustWithExpense());
        invoiceConfig.setPreciseMatch(ErStdConfig.getInvoiceAutoMappingItem());
        invoiceConfig.setOutLog(ErStdConfig.getImportInvoiceOutLog());
        invoiceConfig.setItemEntryUseDataModel(ErStdConfig.getImportInvoiceItemUseDataModel());

    }



    /**
     * Subclass contract: call addProcessServices in the order the services must run, usually with
     * instances from the get*Service factory methods below. processServices is cleared just before
     * this call.
     */
    public abstract void processInvoiceVO(InvoiceContext invoiceContext) throws InvoiceCloudException;

    /**
     * Filled by registerInvoiceValidators: the currency validator, then the type validator, then
     * any subclass extras. executeInvoiceValidators iterates it in that order.
     */
    private List<InvoiceValidator> invoiceValidators = new ArrayList<>();


    private void registerInvoiceValidators() {
        // Cleared so that a second import on the same plugin instance does not rerun the
        // previous import's validators.
        invoiceValidators.clear();
        invoiceValidators.add(new InvoiceCurrencyValidator());
        invoiceValidators.add(new InvoiceTypeValidator());

        // A null or empty list from the subclass hook adds nothing.
        List<InvoiceValidator> otherInvoiceValidators = addInvoiceValidators();
        if (otherInvoiceValidators != null && !otherInvoiceValidators.isEmpty()) {
            invoiceValidators.addAll(otherInvoiceValidators);
        }

    }

    private void executeInvoiceValidators(InvoiceContext context) {
        
    	// Each validator receives proxies that wrap the current model and view, plus the shared
    	// context. validateInvoiceInfo then reads the outcome from the context's invoice result
    	// map.
    	DataModelProxy proxy = new DataModelProxy(getModel());
    	FormViewProxy proxyView = new FormViewProxy(getView());

    	 
    	for (InvoiceValidator invoiceValidator : invoiceValidators) {
            invoiceValidator.validator(proxyView, proxy, context);
        }
        
    }


    private boolean validateInvoiceInfo(InvoiceContext invoiceContext) {
        // Stops at the first message whose level equals error, ignoring case, shows its text as a
        // tip and returns false, so executeProcess ends before any service runs. An empty result
        // map, or results carrying only other levels, return true.
        Map<String, InvoiceProcessResult> invoiceResult = invoiceContext.getInvoiceResult();
        Iterator<Map.Entry<String, InvoiceProcessResult>> iterator = invoiceResult.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, InvoiceProcessResult> entry = iterator.next();
            InvoiceProcessResult result = entry.getValue();
            List<InvoiceProcessMessage> processResult = result.getProcessResult();
            for (InvoiceProcessMessage processMessage : processResult) {
                if (StringUtils.equalsIgnoreCase("error", processMessage.getLevel())) {
                    getView().showTipNotification(String.format(ResManager.loadKDString("发票业务检查不通过，原因：%1$s", "AbstractImportInvoicePlugin_6", "fi-er-formplugin"), processMessage.getMessage()));
                    return false;
                }

            }
        }

        return true;
    }


    //service顺序的list
    private List<IInvoiceService> processServices = new ArrayList<>();

    protected final void addProcessServices(IInvoiceService... services) {
        // Appends in argument order; duplicates are kept, so passing a service twice runs it
        // twice.
        for (IInvoiceService service : services) {
            processServices.add(service);
        }
    }

    private void process() {
        // Runs every queued service in sequence. An AITripConfirmException passes through
        // unchanged, so executeProcess can treat it separately; any other exception is logged and
        // wrapped in a KDBizException whose message ends with the original message. Timings go
        // into a LinkedHashMap to keep execution order, plus an allProcess total, and are written
        // to the invoice log as JSON.
        try {

            String serviceSeqStr = processServices.stream().filter(Objects::nonNull).map(service -> "【" + service.getClass().getSimpleName() + "】").collect(Collectors.joining(" -->> "));
            log.info("【发票流程】"+this.getClass().getSimpleName()+"发票流程执行顺序:" + serviceSeqStr);

            //服务执行耗时统计
            Map<String,String> executeTimeMap = new LinkedHashMap<>(processServices.size()+1);
            long startTime = System.currentTimeMillis();
            if(!CollectionUtils.isEmpty(processServices)){
                int allSize =processServices.size();
                int index =1;
                for (IInvoiceService processService : processServices) {
                    if(processService==null){
                        continue;
                    }
                    String serviceName = processService.getClass().getSimpleName();
                    try{
                        log.info("【导入发票】开始执行： "+serviceName + " ......");
                        long proStartTime = System.currentTimeMillis();
                        processService.process();
                        // Progress is published only when isSyn is set, which happens only on the
                        // background import path.
                        Object isSyn = this.getView().getPageCache().get("isSyn");
                        if(isSyn != null){
                            // The percentage uses index-1 and drops the decimal part. Example with
                            // 4 services: after the first, 0/4*100 = 0.0 gives 0; after the third,
                            // 2/4*100 = 50.0 gives 50. The figure lags by one service, and the
                            // background task's finally block writes 100.
                            String percent = String.valueOf((index-1f)/allSize*100).replaceAll("\\.[0-9]*","");
                            ErCloudFrameworkCache.putValueByPageId(this.getView().getPageId(),"task_percent",percent);
                            log.info("pageCache:"+percent+" ......"+index);
                        }
                        index++;
                        long proEndTime = System.currentTimeMillis();
                        long proActionTime = proEndTime-proStartTime;
                        executeTimeMap.put(serviceName,String.valueOf(proActionTime)+"ms");
                        log.info("【导入发票】 "+serviceName + " 执行结束，共耗时："+proActionTime+"ms");
                    }catch (Exception e){
                        // Rethrows unchanged, so the outer handlers decide between
                        // AITripConfirmException passthrough and wrapping.
                        throw e;
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            long actionTime = endTime-startTime;
            executeTimeMap.put("allProcess",String.valueOf(actionTime)+"ms");

            log.info("【导入发票】流程执行结束，共耗时："+actionTime+"ms");
            InvoiceLogUtils.insertLog(InvoiceLogUtils.InvoiceOpType.INVOICE_IMPORT_INFO, "", ResManager.loadKDString("发票导入耗时", "EM-D-611387", "fi-er-formplugin"), JSON.toJSONString(executeTimeMap));
        }catch (AITripConfirmException e){
            throw e;
        } catch (Exception e) {
            String msg = ResManager.loadKDString("【发票导入】异常：", "AbstractImportInvoicePlugin_0", "fi-er-business");
            log.error(msg, e);
            throw new KDBizException(e, new ErrorCode("0", msg + e.getMessage()));
        }
    }



    public final void executeProcess(List<InvoiceVO> queryInvoiceDetail) {
        // Same as the two-argument form with no AI travel record.
        executeProcess(queryInvoiceDetail, null);
    }

    public final void executeProcess(List<InvoiceVO> queryInvoiceDetail, AITravelRecord aiTravelRecord){
        //导入发票时候加锁避免重复导入
        Map<String, DLock> locks = null;
        InvoiceContext invoiceContext = null;
        try {
            // lock() removes, from the caller's own list, every invoice whose serial number
            // another flow already holds. The original-data log and all later steps see only the
            // remaining invoices.
            locks = lock(queryInvoiceDetail);
            invoiceContext = new InvoiceContext();
            invoiceContext.setAiTravelRecord(aiTravelRecord);
            //buildInvoiceConfig
            buildInvoiceConfig(invoiceContext);
            invoiceContext.setSupplement(isInvoiceSupplement());
            invoiceContext.setMapExpenseItem(isInvoiceMapExpenseItem());
            invoiceContext.setInvoiceVOs(queryInvoiceDetail);
            // 记录返回数据的原始数据
            InvoiceLogUtils.insertBatchLog(InvoiceLogUtils.InvoiceOpType.INVOICE_ORI_INFO, "", "", queryInvoiceDetail);
            //判断非自动匹配页面是否有勾选项目
            if (AbstractImportInvoiceNonautoPlugin.class.isAssignableFrom(this.getClass())) {
                invoiceContext.setSelectItem(((AbstractImportInvoiceNonautoPlugin) this).getSelectedItems());
            } else if (AbstractImportInvoiceForReimByItemEntry.class.isAssignableFrom(this.getClass())) {
                DynamicObject selectedItem = ((AbstractImportInvoiceForReimByItemEntry) this).getSelectedItem();
                invoiceContext.setSelectItem(Collections.singletonList(selectedItem));
            }
            invoiceContext.setCurrentPageInvoiceSerialNos(getCurrentPageInvoiceSerialNos());
            invoiceContext.setView(getView());
            invoiceContext.setExtView(getExtView());
            invoiceContext.setImportInvoiceClass(this.getClass());
            Long costCompanyId = ErCommonUtils.getPk(getCostCompanyDO());
            invoiceContext.setCostCompanyId(costCompanyId);

            // Invoice type models are loaded once per import and kept in the context's db cache
            // for the services to share.
            InvoiceTypeGroup invoiceTypeGroup = new InvoiceTypeGroup(InvoiceTypeUtils.loadInvoiceModels());
            invoiceContext.getDbCache().setInvoiceTypeGroup(invoiceTypeGroup);

            // Captures the invoice entries already on the model, with invoicetripstation passed as
            // the extra field list, before any service changes them.
            invoiceContext.setExistingInvoiceEntrySnapshot(
                    InvoiceContextHelper.buildInvoiceEntrySnapshot(
                            getModel(),
                            new String[]{"invoicetripstation"}));


            //检查是否可以继续导入发票
            registerInvoiceValidators();
            executeInvoiceValidators(invoiceContext);
            
            if (!validateInvoiceInfo(invoiceContext)) {
                // Validation failed and a tip is already shown; the finally block still notifies
                // the callback and releases the locks.
                return;
            }


            // Cleared so that a second import on the same plugin instance does not rerun the
            // previous chain.
            processServices.clear();
            // 由子类组织发票处理流程
            processInvoiceVO(invoiceContext);

            // 执行发票处理流程
            long startProcessTime = System.currentTimeMillis();
            process();
            long endProcessTime = System.currentTimeMillis();
            log.info(String.format("【发票导入】执行导入共耗时：%s ms", (endProcessTime - startProcessTime)));
            // 所有发票处理后操作
            if (CollectionUtils.isNotEmpty(invoiceContext.getInvoiceEntryBOs())) {
                long startUpdateDataTime = System.currentTimeMillis();
                //添加、替换发票后数据刷新处理
                loadAfterProcessUpdateData(invoiceContext);
                long endUpdateDataTime = System.currentTimeMillis();
                log.info(String.format("【发票导入】刷新数据共耗时：%s s", ((endUpdateDataTime - startUpdateDataTime) / 1000)));
                //刷新视图
                loadAfterProcessUpdateView();
                // With isSyn also set, isProxyView makes getView() return the background view
                // proxy while the extension service runs. The flag is removed right after, even
                // when the extension service throws.
                ErCloudFrameworkCache.putValueByPageId(super.getView().getPageId(),"isProxyView","true");
                try {
                    //添加发票后扩展处理
                    loadAfterProcessExtServiceI(invoiceContext);
                } finally {
                    ErCloudFrameworkCache.removeCache(super.getView().getPageId(), "isProxyView");
                }
                EntrySplitUtil.dispatchSpecialBillSplit(this.getView(), invoiceContext.getInvoiceVOs());
            }
            // Clearing the click key makes isCurrentClickKey false for later mobile events until a
            // new import sets it again.
            this.getView().getPageCache().remove("invoice.ClickKey");
        } catch (AITripConfirmException e) {
            log.info("【计算行程确认】：{}", e.getMessage());
        } catch (InvoiceCloudException ex) {
            getView().showErrorNotification(ResManager.loadKDString("【发票导入】异常：", "AbstractImportInvoicePlugin_0", "fi-er-business"));
            log.error("【发票导入】异常：", ex);
        } finally {
            InvoiceProcessCallback processCallback = InvoiceProcessCallback.get();
            if (processCallback != null && invoiceContext != null) {
                processCallback.onComplete(invoiceContext.getInvoiceResult());
            }

            //释放锁
            if (null != locks && !locks.isEmpty()) {
                locks.values().forEach(DLock::unlock);
            }
        }
    }

    private static Map<String,DLock> lock(List<InvoiceVO> queryInvoiceDetail){
        // Takes one distributed lock per serial number under the key fi.er.invoice.dup/<serialNo>
        // in fast mode. tryLock does not wait. Invoices whose lock fails are removed from the list
        // and their serial numbers are logged together. A null or empty list returns an empty map
        // and takes no locks.
        Map<String,DLock> lockMap = new HashMap<>();
        if(CollectionUtils.isNotEmpty(queryInvoiceDetail)){
            StringBuilder sb = new StringBuilder();
            queryInvoiceDetail.removeIf(vo -> {
                DLock lock = DLock.create(String.format("%s/%s", "fi.er.invoice.dup", vo.getSerialNo()), "in process import flow invoice");
                lock.fastMode();
                boolean isRemove = !lock.tryLock();
                if(isRemove){
                    sb.append(vo.getSerialNo());
                }else{
                    lockMap.put(vo.getSerialNo(),lock);
                }
                return isRemove;
            });
            if(sb.length()>0){
                log.error("【发票导入】还在流程处理中，又导入的发票："+sb);
            }
        }
        return lockMap;
    }

    public PreHandleInvoiceService getPreHandleInvoiceServiceImpl(InvoiceContext invoiceContext){
        // Factory methods from here down return the default service bound to the given context.
        // Subclasses override them to swap implementations when building their chain in
        // processInvoiceVO.
        return new PreHandleInvoiceServiceImpl(invoiceContext);
    }

    public InvoiceVoToInvoiceBoServiceI getCopyInvoiceVoToBoServiceImpl(InvoiceContext invoiceContext) {
        return new CopyInvoiceVOToInvoiceEntryBOServiceImpl(invoiceContext);
    }

    public OffsetAmountInvoiceServiceImpl getOffsetInvoiceServiceImpl(InvoiceContext invoiceContext) {
        return new OffsetAmountInvoiceServiceImpl(invoiceContext);
    }

    public BeforeImportInvoiceService getBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext) {
        // The default pre-import step is DoNothingImpl, which does nothing.
        return new DoNothingImpl(invoiceContext);
    }

    public RemoveInvoiceService getRemoveDuplicateInvoiceServiceImpl(InvoiceContext invoiceContext) {
        // Duplicate removal also gets the live model, so it can compare against entries already on
        // the bill.
        return new RemoveDuplicateInvoiceServiceImpl(invoiceContext, getModel());
    }

    public MergeInvoiceService getMergeInvoiceService(InvoiceContext invoiceContext) {
        // Merging gets the entity id and the model, in addition to the context.
        return new MergeInvoiceServiceImpl(invoiceContext, getView().getEntityId(), getModel());
    }

    public IInvoiceService getBeforeCreateItemServiceImpl(InvoiceContext invoiceContext) {
        // By default, nothing runs before item creation.
        return new DoNothingImpl(invoiceContext);
    }
    public BeforeCreateInvoiceService getBeforeCreateInvoiceService(InvoiceContext invoiceContext) {
        return new BeforeCreateInvoiceDoNothingImpl(invoiceContext);
    }
    public CreateInvoiceServiceI getCreateInvoiceService(InvoiceContext invoiceContext) {
        return new CreateInvoiceEntryServiceImpl(invoiceContext, this.getModel());
    }
    public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        // Expense or trip item creation, and the step after it, default to DoNothingImpl;
        // subclasses override them to create rows.
        return new DoNothingImpl(invoiceContext);
    }

    public IInvoiceService getAfterCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        return new DoNothingImpl(invoiceContext);
    }

    public IInvoiceService getMappingItemImpl(InvoiceContext invoiceContext) {
        // Item mapping works on the full data entity, loaded with getDataEntity(true).
        return new MappingItemWithOrgInvoiceService(invoiceContext, getModel().getDataEntity(true));
    }

    //获取当前页面发票的流水号
    protected Set<String> getCurrentPageInvoiceSerialNos() {
        // Reads the extension view's model. Forms without an invoiceentry entry get an empty set.
        // Repeated serial numbers collapse into one element.
        if (getExtView().getModel().getProperty("invoiceentry") == null) {
            return Collections.emptySet();
        }
        return this.getExtView().getModel().getEntryEntity("invoiceentry").stream().map(invoiceEntryDO -> invoiceEntryDO.getString("serialno")).collect(Collectors.toSet());
    }

    public String getTaxRegNum() {
        // Default is empty; subclasses supply the tax registration number.
        return "";
    }

    @Override
    @SdkDeprecated
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Steps in order: the progress-page close is handled first and ends the call. Mobile
        // plugins stop here. The raw return data is logged, and attachment deletion is handled
        // even when the return data is null. Delete-attachment callbacks then stop. Import or edit
        // actions run next. The extension finish hook runs for every other callback with data,
        // whatever its action id.
        if(progressCloseCallBack(closedCallBackEvent.getActionId()))return;
        if(!isPc())return;
        Object returnData = closedCallBackEvent.getReturnData();
        String billNo = "";
        IDataEntityProperty billNoProp = getModel().getProperty("billno");
        if(billNoProp!= null){
            billNo = (String) getModel().getValue("billno");
        }
        InvoiceLogUtils.insertLog(InvoiceLogUtils.InvoiceOpType.WEB_REQUEST, billNo, ResManager.loadKDString("【发票云】发票云PC前端返回", "ImportInvoice_0","fi-er-formplugin"),
                String.format(ResManager.loadKDString("【发票云】发票云PC前端返回过来的数据为:%s", "ImportInvoice_1","fi-er-formplugin"), JSON.toJSONString(returnData)));
        // Runs before the null check, so a page that returns no data can still trigger attachment
        // deletion handling.
        InvoicePluginUtils.handleDeleteAttachment(this,new InvoiceEvent(closedCallBackEvent));
        if (returnData == null) {
            return;
        }
        String actionId =  closedCallBackEvent.getActionId();
        if (StringUtils.equals(actionId, "delete_attach_callback_key")) {
            return;
        }
        InvoiceFormPluginService invoiceFormPluginService = InvoicePluginServiceFactory.getInstance();
        log.info("actionId:"+actionId+",getCloseCallBackKey:"+getCloseCallBackKey()+",checkCacheClickKey:"+checkCacheClickKey(actionId));
        if(StringUtils.equals(actionId, getCloseCallBackKey())
                || checkCacheClickKey(actionId)){
            try {
                // Installs the lenient BigDecimal deserializer before the invoice data is parsed.
                // Errors from the import are logged and shown as a notification, not rethrown.
                putJsonDeserializer();
                afterImportInvoicePCandMob(invoiceFormPluginService,closedCallBackEvent,null);
            }
            catch (Exception e){
                log.error(e);
                this.getView().showErrorNotification(e.getMessage());
            }

        } else if (StringUtils.equals(actionId, "editinvoice")) {
            // Editing an existing invoice goes to the PC edit handler and skips the import path.
            invoiceFormPluginService.afterEditInvoicePC(this, new InvoiceEvent(closedCallBackEvent));
        }
        log.info("【发票导入】发票导入处理完成后，二开执行后续操作。");
        IFormView view = getExtView();
        afterSelectInvoicePluginProxy.callReplace(selected -> {
            selected.finish(view);
            return null;
        });
        log.info("【发票导入】发票导入处理完成后，二开执行后续操作结束。");
    }


    protected void afterImportInvoicePCandMob(InvoiceFormPluginService invoiceFormPluginService ,ClosedCallBackEvent closedCallBackEvent , CustomEventArgs  e) throws Exception {
        // When the bill has no automapinvoice field, or its value is false, the import runs
        // synchronously at once. With auto-mapping on, the import runs in the background only when
        // isEnableSynAfterImport says so and the import comes from the PC header click key
        // selectinvoice or from mobile.
        IDataEntityProperty automapinvoiceProp = getModel().getProperty("automapinvoice");
        IFormView view = this.getView();
        boolean isAutoMapInvoice  = false;
        if(automapinvoiceProp!=null){
          isAutoMapInvoice  = (boolean) getModel().getValue("automapinvoice");
        }
        if(!isAutoMapInvoice){
            if(isPc()){
                invoiceFormPluginService.afterImportInvoicePC(this,new InvoiceEvent(closedCallBackEvent));
            }else{
                invoiceFormPluginService.afterImportInvoiceMob(this,new InvoiceEvent(e));
            }
            return;
        }
        boolean isHeadImport = StringUtils.equals(this.getClickKey(),"selectinvoice");
        // This call may also query the cloud for the invoices and store them in the return map, or
        // in queryInvoiceMap on mobile.
        boolean isEnableSyn = isEnableSynAfterImport(closedCallBackEvent, e);
        log.info("getClickKey："+this.getClickKey()+" isEnableSynAfterImport:"+isEnableSyn);
        // 是PC并且在表头导入发票或者是移动端，如果开启异步导入就异步导入
        if(((isPc() && isHeadImport)||!isPc()) && isEnableSyn){
            // Opens the modal er_progressbar page with a callback, then sets isSyn so that
            // process() publishes progress and getView() can return the proxy.
            Map<String,Object> paramMap = new HashMap<>();
            paramMap.put("formId","er_progressbar");
            paramMap.put("showType", ShowType.Modal);
            paramMap.put("needCallBack", Boolean.TRUE);
            ShowPageUtils.showWebForm(paramMap,this);
            this.getView().getPageCache().put("isSyn","true");

            // Runs on an ER_WORK_TASK thread with the current RequestContext. Only the first error
            // message is kept in task_error, because later errors return early. The finally block
            // always sets task_percent to 100. progressCloseCallBack shows the error when the
            // progress page closes.
            ThreadService.execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        afterImportInvoice(invoiceFormPluginService,closedCallBackEvent,e);
                        view.getActionResult();
                    }catch (Exception ex){
                        String error = ErCloudFrameworkCache.getValueByPageId(view.getPageId(),"task_error");
                        if(error != null && !error.isEmpty())return;
                        ErCloudFrameworkCache.putValueByPageId(view.getPageId(),"task_error",ex.getMessage());
                    }finally {
                        ErCloudFrameworkCache.putValueByPageId(view.getPageId(),"task_percent","100");
                    }
                }
            }, TaskType.ER_WORK_TASK ,RequestContext.get());

        }else{
            if(isPc()){
                invoiceFormPluginService.afterImportInvoicePC(this,new InvoiceEvent(closedCallBackEvent));
            }else{
                invoiceFormPluginService.afterImportInvoiceMob(this,new InvoiceEvent(e));
            }
        }

    }

    protected void afterImportInvoice(InvoiceFormPluginService invoiceFormPluginService ,ClosedCallBackEvent closedCallBackEvent , CustomEventArgs  e) throws Exception {
        // Sends the event to the PC or mobile import handler; used as the body of the background
        // task.
        if(isPc()){
            invoiceFormPluginService.afterImportInvoicePC(this,new InvoiceEvent(closedCallBackEvent));
        }else{
            invoiceFormPluginService.afterImportInvoiceMob(this,new InvoiceEvent(e));
        }
    }

    /**
     * Set only by the mobile branch of isEnableSynAfterImport when the query returns invoices; a
     * fresh map is created each time. Otherwise it keeps its previous value, initially null.
     */
    private Map queryInvoiceMap = null;
    protected Boolean isEnableSynAfterImport (ClosedCallBackEvent closedCallBackEvent ,CustomEventArgs  event) throws Exception {
        // Collects the invoices and counts units: a type with an enabled merge rule of mergetype 2
        // counts once, and any other type counts once per invoice. Returns true when the count
        // exceeds ErStdConfig's threshold. Example: 3 invoices of a merged type and 2 of an
        // unmerged type give 1+2 = 3; a threshold of 2 gives true, a threshold of 3 gives false.
        List<InvoiceVO> invoiceDatas = null;
        if(isPc()) {
            boolean isXhInvoiceService = KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud();
            Object returnData = closedCallBackEvent.getReturnData();
            if (isXhInvoiceService) {
                // Return data that is not a JSONObject leaves the list null, so the result is
                // false.
                if (returnData instanceof JSONObject) {
                    JSONObject importInvoiceReturnData = (JSONObject) returnData;
                    String jsonString = importInvoiceReturnData.toJSONString();
                    SimpleXhInvoiceVO simpleXhInvoiceVO = JSONObject.parseObject(jsonString, SimpleXhInvoiceVO.class);
                    if (simpleXhInvoiceVO == null) {
                        return false;
                    }
                    List<InvoiceVO> invoiceData = simpleXhInvoiceVO.getInvoiceData();
                    // When invoiceData is not set after parsing, the list is taken from the raw
                    // data array instead; if that is also missing, the result is false.
                    if (invoiceData == null) {
                        JSONArray data = importInvoiceReturnData.getJSONArray("data");
                        if (data == null) {
                            return false;
                        }
                        List<InvoiceVO> invoiceVOS = data.toJavaList(InvoiceVO.class);
                        simpleXhInvoiceVO.setInvoiceData(invoiceVOS);
                    }
                    invoiceDatas =  simpleXhInvoiceVO.getInvoiceData();
                }
            } else {
                // Without the Xh service, the return data is a map. Only state "0" triggers a
                // query, using the comma-separated serial numbers from msg.
                Map<String, String> returnMap = (Map<String, String>) returnData;
                if ("0".equals(returnMap.get("state"))) {
                    String serialNosStr = returnMap.get("msg");
                    serialNosStr = StringUtils.defaultIfBlank(serialNosStr, "");
                    String[] serialNoArr = serialNosStr.split(",");
                    Set<String> serialNos = Arrays.stream(serialNoArr).collect(Collectors.toSet());
                    try {
                        if (serialNos != null && !serialNos.isEmpty()) {
                            Map<String, Object> param = new HashMap<>();
                            //兼容两个云平台 当没有启用星环发票云，则调用金蝶的查询
                            param.put("serialNos", serialNos);
                            param.put("invoiceOrgId", ErCommonUtils.getPk(getCostCompanyDO()));
                            param.put("pluginName", this.getClass().getName());
                            List<InvoiceVO> invoiceVOs = InvoiceSwitchService.getInstanceService().queryInvoicesBySerialNos(getView().getModel().getDataEntity(true), param);
                            if(!CollectionUtils.isEmpty(invoiceVOs)){
                                // The queried invoices are written back into the callback's own
                                // return map under isquery as a JSON array, so they travel with
                                // the same event object.
                                returnMap.put("isquery", JSONArray.toJSONString(invoiceVOs));
                            }
                            invoiceDatas = invoiceVOs;
                        }
                    } catch (Exception e) {
                        // Any query failure is rethrown as a KDException carrying the full stack
                        // text.
                        throw new KDException(ThrowableHelper.toString(e));
                    }
                }
            }
        }else{
            InvoiceEvent invoiceEvent = new InvoiceEvent(event);
            String msg = (String)invoiceEvent.getReturnData();
            // Mobile serial numbers are extracted from the event message; when they are blank,
            // nothing is queried and the result is false.
            String serialNosStr = InvoicePluginUtils.getOutSideInvoiceSerialNos(msg);
            if(!StringUtils.isBlank(serialNosStr)) {
                Map<String, Object> param = new HashMap<>();
                // 兼容两个云平台 当没有启用星环发票云， 则调用金蝶的查询
                String[] split = StringUtils.split(serialNosStr, ",");
                param.put("serialNos", Arrays.asList(split));
                param.put("invoiceOrgId", ErCommonUtils.getPk(getCostCompanyDO()));
                param.put("pluginName", this.getClass().getName());
                List<InvoiceVO> invoiceVOs = InvoiceSwitchService.getInstanceService().queryInvoicesBySerialNos(getView().getModel().getDataEntity(true), param);
                if (!CollectionUtils.isEmpty(invoiceVOs)) {
                    queryInvoiceMap = new HashMap<>();
                    this.getQueryInvoiceMap().put("isquery", JSONArray.toJSONString(invoiceVOs));
                }
                invoiceDatas = invoiceVOs;
            }
        }
        if(invoiceDatas!=null && invoiceDatas.size()>0){
            // Groups the invoices by type. An invoice with a null type makes groupingBy throw a
            // NullPointerException.
            Map<String, List<InvoiceVO>> invoiceTypeMap = invoiceDatas.stream().collect(Collectors.groupingBy(InvoiceVO::getInvoiceType));
            Set<String> invoicetypes = new HashSet<>(invoiceTypeMap.keySet());
            invoicetypes.add(InvoiceTypeEnum.key_11.getValue());
            QFilter qFilter = new QFilter("invoicetype","in",invoicetypes);
            qFilter.and("enable","=","1");
            qFilter.and("mergetype","=","2");
            // Loads rules from the cache. Type key_11 is always included in the filter, but only
            // types present in the returned invoices are counted below.
            Map<Object, DynamicObject> invoiceMergeRule = BusinessDataServiceHelper.loadFromCache("er_invoicemergerule", "id,invoicetype", new QFilter[]{qFilter});
            Map<String,List<DynamicObject>> invoiceMergeRuleMap = invoiceMergeRule.values().stream().collect(Collectors.groupingBy(mergeRule->mergeRule.getString("invoicetype")));
            int ruleSize = 0;
            for(Map.Entry<String,List<InvoiceVO>> typeKey : invoiceTypeMap.entrySet()){
                if(invoiceMergeRuleMap.containsKey(typeKey.getKey())){
                    ruleSize++;
                }else{
                    List<InvoiceVO> vos = typeKey.getValue();
                    if(vos!=null){
                        ruleSize+=vos.size();
                    }
                }
            }
            int synImportInvoiceValue = ErStdConfig.getSynImportInvoiceValue();
            log.info("ruleSize："+ruleSize+" SynImportInvoiceValue:"+synImportInvoiceValue);
            if(ruleSize>synImportInvoiceValue){
                return true;
            }
        }
        return false;
    }

    private boolean progressCloseCallBack(String actionId) {
        // Handles only the close of er_progressbar and returns true so closedCallBack stops. It
        // refreshes the view and clears task_percent and isSyn, so getView() stops returning the
        // proxy. It then shows and removes any task_error details and any synTipMessage.
        log.info("closedCallBackEvent.getActionId():" + actionId);
        if(StringUtils.equals("er_progressbar",actionId)){
            this.getView().updateView();
            String pageId = this.getView().getPageId();
            ErCloudFrameworkCache.removeCache(pageId,"task_percent");
            this.getView().getPageCache().remove("isSyn");
            String taskError = ErCloudFrameworkCache.getValueByPageId(pageId, "task_error");
            if(StringUtils.isNotBlank(taskError)){
                this.getView().showMessage(ResManager.loadKDString("部分数据导入异常，详情如下。", "EntryImportBillFormPlugin_1", "fi-er-formplugin"), taskError, MessageTypes.Default);
                ErCloudFrameworkCache.removeCache(pageId, "task_error");
            }
            String synTipMessage = ErCloudFrameworkCache.getValueByPageId(pageId, "synTipMessage");
            if(StringUtils.isNotBlank(synTipMessage)){
                this.getView().showMessage(synTipMessage);
                ErCloudFrameworkCache.removeCache(pageId, "synTipMessage");
            }
            return true;
        }
        return false;
    }



    @Override
    public void customEvent(CustomEventArgs e) {
        if (isPc()) {
            return;
        }
        String billNo = "";
        if(getModel().getProperty("billno")!=null){
            billNo = (String) getModel().getValue("billno");
        }
        String msg = e.getEventArgs();
        String eventName = e.getEventName();
        log.info("【发票云】外部 发票助手返回事件名称：" + eventName + "，返回：" + msg);
        InvoiceLogUtils.insertLog(InvoiceLogUtils.InvoiceOpType.INVOICE_ORI_INFO, billNo, ResManager.loadKDString("采集发票序列号","ImportInvoice_4","fi-er-formplugin"),
                msg);
        // Attachment deletion is handled before the event-name check, for every custom event.
        InvoicePluginUtils.handleDeleteAttachment(this,new InvoiceEvent(e));
        if (this instanceof InvoiceMobClientInterface && ((InvoiceMobClientInterface) this).getCustomeEventName().equalsIgnoreCase(eventName) && this.isCurrentClickKey()) {
            try {
                InvoiceFormPluginService invoiceFormPluginService = InvoicePluginServiceFactory.getOutSideInvoiceService();
                afterImportInvoicePCandMob(invoiceFormPluginService,null,e);
                log.info("发票导入处理完成后，二开执行后续操作");
                // The finish hook runs only after a successful mobile import, because an exception
                // skips it.
                afterSelectInvoicePluginProxy.callReplace(selected -> {
                    selected.finish(this.getView()); //将视图传递给插件的实现类
                    return null;
                });
                log.info("end 发票导入处理完成后，二开执行后续操作");
            } catch (Exception ex) {
                log.error(ex);
                this.getView().showErrorNotification(ex.getMessage());
            }
        }
    }

    //获取视图 用于二开使用
    public IFormView getExtView() {
        // Extension point for the view that import code and the finish hooks use; defaults to
        // getView(), which may itself return the background proxy.
        return getView();
    }


    @Override
    public void editInvoice(String oldSerialNo, InvoiceVO invoiceVO) {
    }

    public DynamicObject getCostCompanyDO() {
        // Reads the field named by getCostCompanyKey(); null when that field is empty.
        return (DynamicObject) getModel().getValue(getCostCompanyKey());
    }


    /**
     * Subclass decides whether expense dates apply; buildInvoiceConfig copies the answer into the
     * context config.
     */
    protected abstract boolean isUseExpenseDate();



    protected boolean handleXhInvoice(AbstractImportInvoicePlugin plugin,SimpleXhInvoiceVO simpleXhInvoiceVO, IDataModel model) {
        // Runs the full import on the given plugin, which may be a different instance, then calls
        // the finish hook with this plugin's extension view. Expects a non-null list. An empty
        // list logs, returns false and changes nothing.
        List<InvoiceVO> queryInvoiceDetail = simpleXhInvoiceVO.getInvoiceData();
        if (!queryInvoiceDetail.isEmpty()) {
            plugin.executeProcess(queryInvoiceDetail);
            log.info("【发票导入】发票导入处理完成后，二开执行后续操作。");
            IFormView view = getExtView();
            afterSelectInvoicePluginProxy.callReplace(selected -> {
                selected.finish(view);
                return null;
            });
            log.info("【发票导入】发票导入处理完成后，二开执行后续操作结束。");
            return true;
        } else {
            log.info("星瀚发票云返回发票数据为空");
            return false;
        }
    }



    //获取附件面板的ID
    public String getAttachmentPanelId() {
        // Default panel id; subclasses with a differently named panel override it.
        return "attachmentpanel";
    }

    //根据单据数据获取公司
    protected abstract DynamicObject getCompany(DynamicObject dataEntity);

    /**
     * 获取当前单据的公司
     */
    protected DynamicObject getCompany() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        return getCompany(dataEntity);
    }

    /**
     * 发票云的发票币别取费用承担公司自身的配置
     * 否则取公司的系统参数
     */
    protected Long getInvoiceCurrency() {
        DynamicObject bill = getModel().getDataEntity(true);
        if (bill == null) {
            return 1L;
        }
        boolean isFromInvoiceCloud = ErStdConfig.getInvoiceConfigFrom();
        Long companyId = isFromInvoiceCloud ? ErCommonUtils.getPk(getCostCompanyDO()) : ErCommonUtils.getPk(getCompany());
        if (companyId == null) {
            return 1L;
        }
        if (isFromInvoiceCloud) {
            InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(companyId);
            return config != null ? config.getInvoiceCurrency().longValue() : 1L;
        }
        return SystemParamterUtil.getInvoiceEntryCurrency(companyId);
    }

    /**
     * 是否是 分公司 抵扣 总公司
     */
    protected boolean isOrgOffset() {
        // Compares the bill company with the cost company, passing both primary keys to the offset
        // utility.
        return InvoiceOffsetUtils.deductibleOfTaxPayer(ErCommonUtils.getPk(getCompany()), ErCommonUtils.getPk(getCostCompanyDO()));
    }

    /**
     *
     * @Description 非抵扣导入是否带上发票税额
     */
    protected boolean isNonOffsetImportTaxAmount(){
        // A per-cost-company cloud setting.
        return KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmount(ErCommonUtils.getPk(getCostCompanyDO()));
    }

    //判断点击
    private boolean isCurrentClickKey() {
        // Returns false when invoice.ClickKey is not cached. setClickKey in importInvoiceMob fills
        // it before the mini program opens, and executeProcess clears it after an import. So only
        // the first matching mobile event after a click is processed.
        String key = getPageCache().get("invoice.ClickKey");
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        String[] clickKey = StringUtils.split(getClickKey(), ",");
        if (clickKey == null || clickKey.length == 0) {
            return false;
        }
        if (StringUtils.equalsAny(key, clickKey)) {
            return true;
        }

        return false;
    }


    protected void setClickKey(String key) {
        // Stored under invoice.ClickKey, a different key from the clickKey read by
        // checkCacheClickKey.
        getPageCache().put("invoice.ClickKey", key);
    }

    protected String getClickKey() {
        return getPageCache().get("invoice.ClickKey");
    }

    public PluginProxy<AfterSelectInvoice> getAfterSelectInvoicePluginProxy() {
        return afterSelectInvoicePluginProxy;
    }

    //发票添加后执行
    private void loadAfterProcessExtServiceI(InvoiceContext context) {
        // The after-process extension service is optional; nothing runs when the factory returns
        // null.
        IAfterProcessExtService afterService = (IAfterProcessExtService) InvoiceServiceFactory.getSingletonService(IAfterProcessExtService.class);
        if (afterService != null) {
            afterService.afterProcess(getView(), context);
        }
    }

    @SdkDeprecated
    protected void loadAfterProcessUpdateData(InvoiceContext context) {
        //发票未带币别时勾选iscurrency
        if (getModel().getProperty("iscurrency") != null) {
            Set<Long> invoiceCurrencyId = context.getInvoiceEntryBOs().stream().map(bo -> bo.getInvoiceCurrencyId()).collect(Collectors.toSet());
            if (invoiceCurrencyId.isEmpty()
                    || (invoiceCurrencyId.size() == 1 && (invoiceCurrencyId.contains(null)
                    || invoiceCurrencyId.contains(0L)))) {
                getModel().setValue("iscurrency", Boolean.TRUE);
            }
        }
        // 增加关联合同的统计金额操作
        PublicBillUtil.calContractInvoiceAmount(getModel());
    }

    protected void loadAfterProcessUpdateView() {
        // Disables the automapinvoice switch once invoices have been added. It then collapses the
        // invoice container, refreshes the mobile delete label and redraws invoiceitementry on the
        // extension view.
        this.getView().setEnable(false, "automapinvoice");
        InvoiceHelper.setInvoiceContainCollapse(this.getExtView());
        // 设置删除视图
        InvoicePluginUtils.updateInvoiceDeleteLabelMob(this.getExtView(), false, true);
        this.getExtView().updateView("invoiceitementry");
    }

    public boolean isNewPlugin() {
        return isNewPlugin;
    }

    protected String getCostCompanyKey() {
        // Default cost-company field name read by getCostCompanyDO.
        return "costcompany";
    }

    protected boolean isInvoiceSupplement() {
        // Default false, copied into the context as its supplement flag.
        return false;
    }

    protected boolean isInvoiceMapExpenseItem() {
        // Default true, copied into the context as its map-expense-item flag.
        return true;
    }

    protected void importInvoiceMob(String key) {
        // The click key is cached first so the returning custom event passes isCurrentClickKey.
        // Without a cost company, the request context's org is used. The method stops with a tip
        // when that org has no cloud config or its firm name is blank. A new bill with id null or
        // 0 gets a generated id written to the model, so a real billId can be passed to the
        // invoice page.
        this.setClickKey(key);

        /* 移动端导入发票，点击会跳转到小程序，需要提示一下用户不再执行下面的代码 */
        DynamicObject org = getCostCompanyDO();
        final long orgId;
        if (org == null) {
            RequestContext requestContext = RequestContext.get();
            orgId = requestContext.getOrgId();
        } else {
            orgId = org.getLong("id");
        }
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgId);
        if (config == null) {
            getView().showTipNotification(ResManager.loadKDString("当前费用承担公司未启用发票云，请先启用。", "ImportInvoiceForTripReimGridMobPlugin_0", "fi-er-formplugin"));
            return;
        }
        String firmName = config.getFirmname();
        if (StringUtils.isBlank(firmName)) {
            getView().showTipNotification(ResManager.loadKDString("当前费用承担公司的企业工商登记名称未填写，请联系管理员设置后再导入发票。", "ImportInvoiceForTripReimGridMobPlugin_1", "fi-er-formplugin"));
            return;
        }
        log.info("打开小程序，选择发票");
        //移动端启用新版发票云，实现逻辑
        IDataModel model = getExtView().getModel();
        DynamicObject dataEntity = model.getDataEntity();
        Long billId = (Long) dataEntity.getPkValue();
        if (billId == null || Objects.equals(billId, 0L)) {
            billId = ORM.create().genLongId(model.getDataEntityType());
            model.setValue("id", billId);
        }

        Map<String, Object> param = new HashMap<>();
        param.put("plugin", this);
        param.put("pluginName", getPluginName());
        param.put("fireKey", IMPORT_INVOICE_IN_MOB);
        param.put("billId", String.valueOf(billId));
        param.put("billno",model.getValue("billno"));
        param.put("invoiceCompanyId", orgId);
        param.put("taxRegNum", config.getTaxRegnum());
        param.put("entityName",dataEntity.getDataEntityType().getName());
        InvoiceSwitchService.getInstanceService().showImportInvoicePageInMob(getView(), param);
    }




    protected List<InvoiceValidator>  addInvoiceValidators() {
        
    	return null;
    }

    private QueryInvoiceReqExtParam buildQueryInvoiceReqParam(Collection<String> serialNos) {
        QueryInvoiceReqExtParam queryInvoiceReqExtParam = new QueryInvoiceReqExtParam();
        queryInvoiceReqExtParam.setCurrentPluginClassName(this.getPluginName());
        queryInvoiceReqExtParam.setSerialNos(serialNos);
        queryInvoiceReqExtParam.setInvoiceOrgId(ErCommonUtils.getPk(getCostCompanyDO()));
        queryInvoiceReqExtParam.setBillId(APIHelper.getBillNoCachedInCloud(getExtView().getModel().getDataEntity()));
        queryInvoiceReqExtParam.setAfterSelectInvoicePluginProxy(afterSelectInvoicePluginProxy);
        return queryInvoiceReqExtParam;
    }

    @Override
    public IFormView getView() {
        Object isSyn = super.getView().getPageCache().get("isSyn");
        if(isSyn != null && (ErCloudFrameworkCache.getValueByPageId(super.getView().getPageId(),"isProxyView") != null)){
            return new SynInvoiceViewProxy(super.getView()).getInstance();
        }
        return super.getView();
    }

    public Map getQueryInvoiceMap() {
        // Exposes the map filled by the mobile query in isEnableSynAfterImport; it may be null or
        // from an earlier call.
        return queryInvoiceMap;
    }

    /**
     * Page-cache payload for a pending entry-row deletion: the entry name and the row indexes to
     * delete once the user confirms. confirmCallBack reads it back through ErCacheUtils.
     */
    private static class ConfirmTransferBO {
        private String entryName;
        private boolean isOK;
        private List<Integer> deleteIds;

        public boolean isOK() {
            return isOK;
        }

        public void setOK(boolean OK) {
            isOK = OK;
        }

        public List<Integer> getDeleteIds() {
            return deleteIds;
        }

        public void setDeleteIds(List<Integer> deleteIds) {
            this.deleteIds = deleteIds;
        }

        public String getEntryName() {
            return entryName;
        }

        public void setEntryName(String entryName) {
            this.entryName = entryName;
        }
    }

    private void putJsonDeserializer(){
        // Replaces the BigDecimal deserializer on fastjson's global parser config. This affects
        // every later parse in the process, not only this import. A null value, or text that
        // BigDecimal cannot parse, becomes zero. Example: "12.50" gives 12.50; "abc" gives 0.
        ParserConfig.getGlobalInstance().putDeserializer(BigDecimal.class,new ObjectDeserializer() {
            @Override
            public BigDecimal deserialze(DefaultJSONParser defaultJSONParser, Type type, Object fieldName) {
                Object value = defaultJSONParser.parse();// 使用 defaultJSONParser
                if (value == null) {
                    return BigDecimal.ZERO;
                }
                BigDecimal parseValue;
                try {
                    parseValue = new BigDecimal(String.valueOf(value));
                } catch (Exception exception) {
                    parseValue = BigDecimal.ZERO; // 返回默认值
                }
                return parseValue;
            }
            @Override
            public int getFastMatchToken() {
                return 0;
            }
        });
    }

}
