/*
 * Writes invoices returned by an external invoice source into a bill shown in a form view, as a
 * fixed sequence with subclass hooks. writeInvoiceToBill parses the returned data and resolves it
 * into invoice VOs. It builds an InvoiceContext from the view and the BillDataProvider, then runs
 * the currency, type and any subclass validators. It then runs the service chain a subclass builds
 * and finally updates bill data, the view and an optional extension service. The InvoiceContext is
 * the shared state passed through every stage, and protected factory methods supply default
 * services a subclass chain can use or replace.
 */
package kd.fi.er.formplugin.invoicecloud.v3.writer;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.provider.param.DataModelProxy;
import kd.fi.er.business.invoicecloud.provider.param.FormViewProxy;
import kd.fi.er.business.invoicecloud.provider.service.IAfterProcessExtService;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;
import kd.fi.er.business.invoicecloud.util.InvoiceProcessUtil;
import kd.fi.er.business.invoicecloud.util.InvoiceTypeUtils;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.InvoiceTypeGroup;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceVOToInvoiceEntryBOServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.InvoiceVoToInvoiceBoServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeCreateInvoice.BeforeCreateInvoiceDoNothingImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeCreateInvoice.BeforeCreateInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.BeforeImportInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DoNothingImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveDuplicateInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveInvoiceService;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceContextHelper;
import kd.fi.er.business.log.InvoiceLogUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.invoice.InvoiceHelper;
import kd.fi.er.common.model.invoice.InvoiceConfig;
import kd.fi.er.common.model.invoice.InvoiceProcessMessage;
import kd.fi.er.common.model.invoice.InvoiceProcessResult;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.formplugin.invoicecloud.v2.validator.InvoiceCurrencyValidator;
import kd.fi.er.formplugin.invoicecloud.v2.validator.InvoiceTypeValidator;
import kd.fi.er.formplugin.invoicecloud.v2.validator.InvoiceValidator;
import kd.fi.er.formplugin.invoicecloud.v3.writer.callback.InvoiceCallBackServiceFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 发票写回单据的模板服务
 * <p>
 * 此类使用模板方法模式，定义了发票写回的整体流程框架：
 * <ol>
 *   <li>将外部系统发票数据写入整个发票上下文信息</li>
 *   <li>定义发票处理流程，将发票写入单据上下文信息中</li>
 *   <li>后处理：更新界面</li>
 * </ol>
 * 具体的发票写入逻辑由子类实现。
 *
 */
public abstract class AbstractInvoiceWriteService implements InvoiceWriteService {
	/**
	 * 日志记录器
	 */
	private static final Log log = LogFactory.getLog(AbstractInvoiceWriteService.class);
	/**
	 * 单据数据提供者，提供获取单据数据的服务
	 */
	private final BillDataProvider billDataProvider;
	/**
	 * 发票处理过程中的校验器，用于校验发票数据的有效性
	 */
	private List<InvoiceValidator> invoiceValidators = new ArrayList<>();

	/**
	 * The provider supplies every bill-specific value the template reads: extension view, existing
	 * invoice serial numbers, cost company, selected items and the flags copied into the invoice
	 * config.
	 */
	protected AbstractInvoiceWriteService(BillDataProvider billDataProvider) {
		this.billDataProvider = billDataProvider;
	}

	/**
	 * 发票写回单据的主流程方法
	 * <p>
	 * 整体流程如下：
	 * <ol>
	 *   <li>获取外部系统中的发票并构建上下文</li>
	 *   <li>进行发票数据的基础校验</li>
	 *   <li>构建发票处理服务链</li>
	 *   <li>按顺序执行发票处理服务</li>
	 *   <li>后处理</li>
	 * </ol>
	 *
	 * @param view       单据界面视图
	 * @param returnData 外部系统返回的单据数据
	 */
	@Override
	public void writeInvoiceToBill(IFormView view, Object returnData) {
		// Built before the try block so the catch handler can still read the bill number for the
		// error log, even when parsing or querying fails.
		DataModelProxy model = getModel(view);
		try {
			// Parsing is a hook, and the parsed result, not the raw returnData, is what
			// queryInvoices receives.
			Object parsedData = parseReturnData(returnData);
			// 获取发票数据
			List<InvoiceVO> invoiceVOs = queryInvoices(view, parsedData);
			// A null or empty result ends the run with only an info log and no notification, so
			// nothing on the bill changes.
			if (CollectionUtils.isEmpty(invoiceVOs)) {
				log.info("【发票写入】未获取到有效发票数据");
				return;
			}
			// 构建上下文并进行发票基础校验
			InvoiceContext context = buildContext(view, invoiceVOs);
			// validateInvoiceInfo has already shown the user a tip for the first error, so
			// returning here only skips the chain and the after-processing.
			if (!validate(view, context)) {
				return;
			}

			// 构建发票处理过程中的服务
			List<IInvoiceService> chain = buildProcessChain(context);
			// 执行发票处理服务
			executeChain(chain);
			// 后处理
			doAfterProcess(view, context);
		} catch (Exception e) {
			// Any exception from parsing, context building, validation or a chain service lands
			// here; the remaining services are skipped and the user sees a generic notification
			// while the full exception goes to the invoice error log keyed by billno.
			view.showErrorNotification(ResManager.loadKDString("【发票导入】异常：", "AbstractImportInvoicePlugin_0", "fi-er-business"));
			InvoiceLogUtils.insertErrorLog((String) model.getValue("billno"), e);
			log.error(e);
		}
	}

	/**
	 * Default pass-through; subclasses that receive a serialized payload can convert it here
	 * before it reaches queryInvoices.
	 */
	protected Object parseReturnData(Object returnData) {
		return returnData;
	}

	protected List<InvoiceVO> queryInvoices(IFormView view, Object parsedData) {
		// Resolution is delegated to the callback service factory singleton, using the view
		// model's data entity together with the parsed data.
		return InvoiceCallBackServiceFactory.getInstance().resolveInvoices(
				view.getModel().getDataEntity(true), parsedData
		);
	}

    /**
     * 构建发票处理上下文信息
     * <p>
     * 上下文信息包含以下内容：
     * <ol>
     *   <li>外部系统中发票列表</li>
     *   <li>单据界面视图及扩展视图</li>
     *   <li>发票服务配置</li>
     *   <li>单据中已存在的发票号</li>
     *   <li>核算公司</li>
     *   <li>发票类型列表</li>
     *   <li>选中的明细</li>
     *   <li>单据中已有发票分录快照</li>
     * </ol>
     *
     * @param view        单据界面视图
     * @param invoiceVOs 外部系统返回的发票列表
     * @return 上下文信息
     */
    protected InvoiceContext buildContext(IFormView view, List<InvoiceVO> invoiceVOs) {
        // 构建发票处理服务上下文信息
        InvoiceContext context = new InvoiceContext();
        // The VO list stored here is also what the original-info batch log records at the end of
        // this method.
        context.setInvoiceVOs(invoiceVOs);
        context.setView(view);
        context.setExtView(billDataProvider.getExtView(view));
        // 构建发票服务配置
        buildInvoiceConfig(context, view);
        // 构建单据中已存在发票信息
        context.setCurrentPageInvoiceSerialNos(billDataProvider.getCurrentPageInvoiceSerialNos(view));
        // 构建单据核算公司
        context.setCostCompanyId(ErCommonUtils.getPk(billDataProvider.getCostCompany(view)));
        // 构建发票类型列表
        InvoiceTypeGroup invoiceTypeGroup = new InvoiceTypeGroup(InvoiceTypeUtils.loadInvoiceModels());
        // All invoice type models are loaded on every run and cached in the context's DB cache for
        // later services to look up.
        context.getDbCache().setInvoiceTypeGroup(invoiceTypeGroup);

        context.setSelectItem(billDataProvider.getSelectedItems(view));

        // 构建当前类
        context.setImportInvoiceClass(this.getClass());

        // 构建单据中发票列表数据
        context.setExistingInvoiceEntrySnapshot(
                InvoiceContextHelper.buildInvoiceEntrySnapshot(
                        view.getModel(),
                        new String[]{"invoicetripstation"}
                )
        );

        // 保存获取的发票原始信息到流程日志
        InvoiceLogUtils.insertBatchLog(InvoiceLogUtils.InvoiceOpType.INVOICE_ORI_INFO, "", "", invoiceVOs);
        // Called last, so a subclass override sees a fully built context and can adjust its flags
        // after all defaults are set.
        configureContextFlags(context);
        return context;
    }

    /**
     * Empty by default; subclasses override it to set extra context flags.
     */
    protected void configureContextFlags(InvoiceContext context) {

    }

	/**
	 * 校验原始发票数据是否有效
	 *
	 */
	protected boolean validate(IFormView view, InvoiceContext invoiceContext) {
		// 注册发票有效性校验器
		registryValidators();
		// 执行注册的发票校验器
		executeInvoiceValidators(invoiceContext);
		// 输出校验结果
		return validateInvoiceInfo(invoiceContext);
	}

	/**
	 * 注册发票有效性校验器
	 */
	private void registryValidators() {
		// 清空上次写入注册的校验器
		invoiceValidators.clear();
		// 发票货币校验器
		invoiceValidators.add(new InvoiceCurrencyValidator());
		// 发票类型校验器
		invoiceValidators.add(new InvoiceTypeValidator());
		// 其他发票校验器
		List<InvoiceValidator> otherInvoiceValidators = addInvoiceValidators();
		// A subclass returning null or an empty list adds nothing, so only the two built-in
		// validators run.
		if (CollectionUtils.isNotEmpty(otherInvoiceValidators)) {
			invoiceValidators.addAll(otherInvoiceValidators);
		}
	}

	/**
	 * 注册其他发票有效性校验器
	 */
	protected List<InvoiceValidator> addInvoiceValidators() {
		// Returns an empty list by default; subclasses override it to add validators that run
		// after the currency and type validators.
		return new ArrayList<>();
	}

	private void executeInvoiceValidators(InvoiceContext invoiceContext) {
		// One model proxy and one view proxy are built per run and shared by every validator,
		// which run in registration order: currency, type, then subclass validators.
		DataModelProxy dataModelProxy = new DataModelProxy(invoiceContext.getView().getModel());
		FormViewProxy formViewProxy = new FormViewProxy(invoiceContext.getView());
		for (InvoiceValidator invoiceValidator : invoiceValidators) {
			invoiceValidator.validator(formViewProxy, dataModelProxy, invoiceContext);
		}
	}

	/**
	 * 检查添加的发票数据是否存在错误
	 */
	private boolean validateInvoiceInfo(InvoiceContext context) {
		// Walks every invoice's result and every message in it, stopping at the first one whose
		// level equals "error" regardless of case.
		Map<String, InvoiceProcessResult> invoiceResult = context.getInvoiceResult();
		for (Map.Entry<String, InvoiceProcessResult> entry : invoiceResult.entrySet()) {
			InvoiceProcessResult result = entry.getValue();
			List<InvoiceProcessMessage> processResult = result.getProcessResult();
			for (InvoiceProcessMessage processMessage : processResult) {
				// One error message is enough to reject the whole batch; for example, an error
				// message on the second invoice stops the run even if the first passed.
				if (StringUtils.equalsIgnoreCase("error", processMessage.getLevel())) {
					context.getView().showTipNotification(
							String.format(
									ResManager.loadKDString(
											"发票业务检查不通过，原因：%1$s",
											"AbstractImportInvoicePlugin_6",
											"fi-er-formplugin"
									),
									processMessage.getMessage()
							)
					);
					return false;
				} else {
					// Messages below error level are never shown to the user; they reach the log
					// only when the outLog option from buildInvoiceConfig is on.
					if (context.getInvoiceConfig().isOutLog()) {
						log.info(processMessage.getMessage());
					}
				}
			}
		}
		return true;
	}

	/**
	 * <p>构建发票处理链，子类需要实现具体的服务链构建逻辑。该方法决定了整个发票处理流程的顺序和内容，
	 * 不同的业务场景可能需要不同的处理流程。
	 *
	 * @param invoiceContext 发票处理上下文，包含处理过程中需要的所有信息
	 * @return 按处理顺序排列的发票处理服务列表
	 * @see IInvoiceService 发票处理服务接口
	 */
	protected abstract List<IInvoiceService> buildProcessChain(InvoiceContext invoiceContext);

	/**
	 * Runs the services strictly in list order with no error handling of its own, so a later
	 * service can depend on context state written by an earlier one.
	 */
	protected void executeChain(List<IInvoiceService> chain) {

		// A null or empty chain is a valid no-op, and the after-process step still runs afterward.
		if (chain == null || chain.isEmpty()) {
			return;
		}
		for (IInvoiceService service : chain) {
			// Null entries are skipped, which lets a subclass leave optional slots in the chain
			// empty.
			if (service != null) {
				long start = System.currentTimeMillis();
				String serviceName = service.getClass().getSimpleName();
				log.info("【发票写入】开始执行：" + serviceName);
				service.process();
				// Elapsed wall-clock time per service; a service that throws logs only its start
				// line, and the exception propagates to writeInvoiceToBill.
				long cost = System.currentTimeMillis() - start;
				log.info("【发票写入】" + serviceName + " 执行结束，耗时：" + cost + "ms");
			}
		}

	}

	private void doAfterProcess(IFormView view, InvoiceContext context) {
		// If the chain produced no invoice entry BOs, the bill data, the view and the extension
		// service are all left untouched.
		if (CollectionUtils.isEmpty(context.getInvoiceEntryBOs())) {
			return;
		}

		// 更新原始数据
		afterProcessUpdateData(view, context);
		// 更新界面
		afterProcessUpdateView(view, context);
		// 执行扩展点后处理
		afterProcessExtService(view, context);

	}

	protected void afterProcessUpdateData(IFormView view, InvoiceContext context) {
		IDataModel model = view.getModel();
		// Only bills whose model defines the iscurrency field are touched; other bill types skip
		// the step without error.
		if (model.getProperty("iscurrency") != null) {
			Set<Long> invoiceCurrencyIds = context.getInvoiceEntryBOs().stream()
					.map(InvoiceEntryBO::getInvoiceCurrencyId)
					.collect(Collectors.toSet());
			// Checks the set of distinct currency ids. For {null} or {0}, iscurrency is set to
			// true. For {5}, {null, 5} or {null, 0}, the set has a real id or two entries, so the
			// field is left as it was.
			if (invoiceCurrencyIds.isEmpty()
					|| (invoiceCurrencyIds.size() == 1 && (
					invoiceCurrencyIds.contains(null)
							|| invoiceCurrencyIds.contains(0L)))) {
				// 发票均未指定币种时勾选该字段
				model.setValue("iscurrency", Boolean.TRUE);
			}
		}
	}

	protected void afterProcessUpdateView(IFormView view, InvoiceContext context) {
		// Recomputes the validation summary and collapse state before refreshing the
		// invoiceitementry grid, so the refreshed grid shows the updated state.
		InvoiceProcessUtil.updateInvoiceValidateSummary(view);
		InvoiceHelper.setInvoiceContainCollapse(view);
		view.updateView("invoiceitementry");
	}

	private void afterProcessExtService(IFormView view, InvoiceContext context) {
		@SuppressWarnings("rawtypes")
		IAfterProcessExtService afterService = (IAfterProcessExtService) InvoiceServiceFactory.getSingletonService(IAfterProcessExtService.class);
		if (afterService != null) {
			afterService.afterProcess(view, context);
		}
	}

	protected void buildInvoiceConfig(InvoiceContext context, IFormView view) {
		InvoiceConfig invoiceConfig = context.getInvoiceConfig();
		// Per-bill flags come from the provider and global switches from ErStdConfig. The outLog
		// flag is read later by validateInvoiceInfo, and other services may read the rest through
		// the context.
		invoiceConfig.setOrgOffset(billDataProvider.isOrgOffset(view));
		invoiceConfig.setImportNonDeductionTaxAmount(billDataProvider.isNonOffsetImportTaxAmount(view));
		invoiceConfig.setInvoicesCredits(ErStdConfig.getInvoicesCredits());
		invoiceConfig.setExpenseDateValue(ErStdConfig.getExpenseDateValue());
		invoiceConfig.setUseExpenseDate(billDataProvider.isUseExpenseDate());
		invoiceConfig.setInvoiceCurrencyId(billDataProvider.getInvoiceCurrency(view));
		invoiceConfig.setMustRelateExpenseItem(ErStdConfig.getInvoiceMustWithExpense());
		invoiceConfig.setPreciseMatch(ErStdConfig.getInvoiceAutoMappingItem());
		invoiceConfig.setOutLog(ErStdConfig.getImportInvoiceOutLog());
		invoiceConfig.setItemEntryUseDataModel(ErStdConfig.getImportInvoiceItemUseDataModel());
	}

	// ==================== 服务工厂方法（子类可覆写） ====================

	/**
	 * 创建移除重复发票服务
	 * <p>子类可覆写以提供自定义实现</p>
	 *
	 * @param context   发票上下文
	 * @param dataModel 数据模型
	 * @return 移除重复发票服务实例
	 */
	protected RemoveInvoiceService createRemoveDuplicateService(
			InvoiceContext context, IDataModel dataModel) {
		// The remove-duplicate default gets both the context and the data model, unlike most other
		// factories, which receive only the context.
		return new RemoveDuplicateInvoiceServiceImpl(context, dataModel);
	}

	/**
	 * 创建预处理发票服务
	 * <p>子类可覆写以提供自定义实现</p>
	 *
	 * @param context 发票上下文
	 * @return 预处理发票服务实例
	 */
	protected PreHandleInvoiceService createPreHandleService(InvoiceContext context) {
		return new PreHandleInvoiceServiceImpl(context);
	}

	/**
	 * 创建VO到BO转换服务
	 * <p>子类可覆写以提供自定义实现</p>
	 *
	 * @param context 发票上下文
	 * @return VO到BO转换服务实例
	 */
	protected InvoiceVoToInvoiceBoServiceI createVoToBoService(InvoiceContext context) {
		return new CopyInvoiceVOToInvoiceEntryBOServiceImpl(context);
	}

	/**
	 * 创建差异测算服务
	 * <p>子类可覆写以提供自定义实现</p>
	 *
	 * @param context 发票上下文
	 * @return 差异测算服务实例
	 */
	protected OffsetAmountInvoiceServiceImpl createOffsetAmountService(InvoiceContext context) {
		return new OffsetAmountInvoiceServiceImpl(context);
	}

	/**
	 * 创建发票创建前服务
	 * <p>子类可覆写以提供自定义实现</p>
	 *
	 * @param context 发票上下文
	 * @return 发票创建前服务实例
	 */
	protected BeforeCreateInvoiceService createBeforeCreateInvoiceService(InvoiceContext context) {
		// The before-create, before-import and item hooks that follow all default to do-nothing
		// implementations, so a chain built from defaults skips those stages.
		return new BeforeCreateInvoiceDoNothingImpl(context);
	}

	/**
	 * 创建发票条目创建服务
	 * <p>子类可覆写以提供自定义实现</p>
	 *
	 * @param context   发票上下文
	 * @param dataModel 数据模型
	 * @return 发票条目创建服务实例
	 */
	protected CreateInvoiceServiceI createInvoiceEntryService(
			InvoiceContext context, IDataModel dataModel) {
		return new CreateInvoiceEntryServiceImpl(context, dataModel);
	}

	/**
	 * 创建导入前发票服务
	 * <p>子类可覆写以提供自定义实现</p>
	 *
	 * @param context 发票上下文
	 * @return 导入前发票服务实例
	 */
	protected BeforeImportInvoiceService createBeforeImportService(InvoiceContext context) {
		return new DoNothingImpl(context);
	}

	/**
	 * 创建项目映射服务
	 * <p>子类可覆写以提供自定义实现</p>
	 *
	 * @param context     发票上下文
	 * @param mainDataObj 主数据对象
	 * @return 项目映射服务实例
	 */
	protected MappingItemServiceI createMappingItemService(
			InvoiceContext context, DynamicObject mainDataObj) {
		return new MappingItemWithOrgInvoiceService(context, mainDataObj);
	}

	/**
	 * 创建发票合并服务
	 * <p>子类可覆写以提供自定义实现</p>
	 *
	 * @param context         发票上下文
	 * @param invoiceEntryKey 发票条目键
	 * @param dataModel       数据模型
	 * @return 发票合并服务实例
	 */
	protected MergeInvoiceService createMergeInvoiceService(
			InvoiceContext context,
			String invoiceEntryKey,
			IDataModel dataModel) {
		// The entry key tells the merge service which bill entry to merge invoices into, on the
		// given data model.
		return new MergeInvoiceServiceImpl(context, invoiceEntryKey, dataModel);
	}

	/**
	 * 创建明细创建前服务
	 * <p>子类可覆写以提供自定义实现</p>
	 *
	 * @param context 发票上下文
	 * @return 明细创建前服务实例
	 */
	protected IInvoiceService createBeforeCreateItemService(InvoiceContext context) {
		return new DoNothingImpl(context);
	}

	/**
	 * 创建费用/行程明细服务
	 * <p>子类可覆写以提供自定义实现</p>
	 *
	 * @param context 发票上下文
	 * @return 费用/行程明细服务实例
	 */
	protected IInvoiceService createExpenseOrTripItemService(InvoiceContext context) {
		return new DoNothingImpl(context);
	}

	/**
	 * 创建费用/行程明细创建后服务
	 * <p>子类可覆写以提供自定义实现</p>
	 *
	 * @param context 发票上下文
	 * @return 费用/行程明细创建后服务实例
	 */
	protected IInvoiceService createAfterCreateExpenseOrTripItemService(InvoiceContext context) {
		return new DoNothingImpl(context);
	}

	/**
	 * 发票解析配置
	 */
	private static final ParserConfig INVOICE_PARSER_CONFIG = new ParserConfig();

	/**
	 * 注册容错的BigDecimal反序列化器
	 */
	static {
		// Registered once when the class loads; the config is static and shared by every writer
		// instance and subclass.
		INVOICE_PARSER_CONFIG.putDeserializer(BigDecimal.class, new ObjectDeserializer() {
			@Override
			public BigDecimal deserialze(DefaultJSONParser defaultJSONParser, Type type, Object fieldName) {
				// The raw JSON value is parsed first and then converted through its string form,
				// so numbers and numeric strings are both accepted.
				Object value = defaultJSONParser.parse();
				// 空值返回0
				if (value == null) {
					return BigDecimal.ZERO;
				}
				// 解析BigDecimal
				try {
					// For example, "12.50" yields 12.50, while null, "abc" or an empty string
					// yields zero instead of failing the whole invoice parse.
					return new BigDecimal(String.valueOf(value));
				} catch (Exception exception) {
					return BigDecimal.ZERO;
				}
			}

			@Override
			public int getFastMatchToken() {
				return 0;
			}
		});
	}

	/**
	 * Subclasses pass this config to fastjson when parsing returned invoice data, so malformed
	 * amounts become zero instead of throwing.
	 */
	protected static ParserConfig getInvoiceParserConfig() {
		return INVOICE_PARSER_CONFIG;
	}

	private DataModelProxy getModel(IFormView view) {
		// A new proxy wrapping the view's current model is created on every call; the proxy is not
		// cached.
		return new DataModelProxy(view.getModel());
	}
}
