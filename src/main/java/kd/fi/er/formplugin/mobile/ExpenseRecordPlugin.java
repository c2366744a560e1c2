/*
 * Mobile card for editing one expense line of a travel reimbursement, opened from a parent view
 * that holds tripentry rows with nested entryentity rows. afterCreateNewData copies header values
 * from the parent, fills the card from an existing expense row (custom param status "0" for new,
 * "1" for view), and gives the line an enpenseid. propertyChanged keeps the currency, exchange
 * rate, tax and deductible-tax fields in step. On btn_save, beforeClick checks that an expense
 * item is set, and click turns cached invoice JSON into invoice rows. It then copies matching
 * fields back into the parent row, re-totals the trip amount and closes. The custom params status
 * and index and the enpenseid field are shared state that every stage reads.
 */
package kd.fi.er.formplugin.mobile;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceEntryServiceImpl;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.DailyBillServiceHelper;
import kd.fi.er.business.utils.ActionLocalCache;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.model.ChangeField;
import kd.fi.er.common.ErBillStatusEnum;
import kd.fi.er.common.invoice.model.mapping.TripReimburseInvoiceMappingType;
import kd.fi.er.common.model.invoice.InvoiceConfig;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;
import kd.fi.er.formplugin.daily.web.workflow.ErMobWorkFlowOtherViewEditUtils;
import kd.fi.er.formplugin.util.OffsetUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Registers itself as the F7 listener for expenseitem, so beforeF7Select below receives that
 * field's selection events.
 */
public class ExpenseRecordPlugin extends AbstractMobFormPlugin implements BeforeF7SelectListener{
	
	private static final Log   logger = LogFactory.getLog(ExpenseRecordPlugin.class);
	
	
	
	/**
	 * Fields that must be filled on save when the line is not VAT-taxed (isvactax false).
	 */
	private static final String[] requiredProps = new String[] {"orientryamount"} ;	
	/**
	 * Fields that must be filled on save when isvactax is true; the untaxed amount is checked in
	 * addition to the original amount.
	 */
	private static final String[] requiredIsvactaxProps = new String[] {"notaxamount", "orientryamount"};

	/**
	 * Wires the only button handled in click and attaches this plugin as the F7 listener of the
	 * expenseitem field.
	 */
	@Override
	public void initialize(){
		super.initialize();
		//获取按钮并添加点击监听
		this.addClickListeners("btn_save");

		BasedataEdit expenseSelsect = this.getView().getControl("expenseitem");
		expenseSelsect.addBeforeF7SelectListener(this);
	}
	/**
	 * Narrows the expense item picker to enabled items and, when the parent view has a company,
	 * adds the base-data scope of er_tripexpenseitem for that company id. With no parent view or
	 * no company, only the enable filter is applied.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		String key=((Control) event.getSource()).getKey();
		if (StringUtils.equalsIgnoreCase(key, "expenseitem")) {
			MobileListShowParameter listShowParameter = (MobileListShowParameter) event.getFormShowParameter();
			// The filters are added to the list parameter's own filter list, so they take effect
			// on the list that is about to open.
			List<QFilter> listQFilter=listShowParameter.getListFilterParameter().getQFilters();
			listQFilter.add(new QFilter("enable", "=", Boolean.TRUE));
			IFormView parenView=getView().getParentView();
			if (parenView != null) {

				Object company = parenView.getModel().getValue("company");
				if(company!=null){
					Long companyId = (Long) ((DynamicObject) company).getPkValue();
					QFilter bdFilter = BaseDataServiceHelper.getBaseDataFilter("er_tripexpenseitem",companyId);
					listQFilter.add(bdFilter);
				}
			}
		}
	
	}
	
	/**
	 * Turns off the check for changed data before closing, so leaving the card, including the
	 * close() at the end of a save, does not stop on unsaved edits.
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		e.setCheckDataChange(false);
		super.beforeClosed(e);
	}
	/**
	 * Runs only when there is a parent view. The order matters: header fields, including
	 * billstatus, are copied first, so the status test below sees the parent's status. enpenseid
	 * is set last, after the fill from the parent row.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IDataModel model = this.getModel();
		IFormView view = this.getView();
		IFormView parentView = this.getView().getParentView();
		if (parentView == null) {
					return;
				}
		//表头字段值复制到明细行字段
		initHeadFieldValueByParentView();
		
		// tripbillid is set only when this entity has that property; it takes the parent data
		// entity's primary key.
		if(ErCommonUtils.hasProperties(model,new String[] {"tripbillid"})) {
			model.setValue("tripbillid", parentView.getModel().getDataEntity().getPkValue());
		}
		
		// A bill in any of the listed statuses opens the card read-only. Any other value, for
		// example A or D, leaves it editable.
		String billStatus = (String)model.getValue("billstatus");
		if(ErBillStatusEnum.B.toString().equals(billStatus)
				|| ErBillStatusEnum.C.toString().equals(billStatus)
				|| ErBillStatusEnum.E.toString().equals(billStatus)
				|| ErBillStatusEnum.F.toString().equals(billStatus)
				|| ErBillStatusEnum.G.toString().equals(billStatus)
				|| ErBillStatusEnum.H.toString().equals(billStatus)
				|| ErBillStatusEnum.I.toString().equals(billStatus)){
			view.setStatus(OperationStatus.VIEW);
		}
				
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		Map<String, Object> mapCustomParam = showParameter.getCustomParams();
		boolean iscurrencyshowintripentry = false;// 老差旅时按企业参数展示
		// parentView.getParentView() is the reimbursement bill itself. Only an old-style bill
		// reads the company setting; a new-style bill always stores false.
		if(!DailyBillServiceHelper.isNewTripReim(parentView.getParentView().getModel())) {
			iscurrencyshowintripentry = SystemParamterUtil.getIsCurrencyShowinTripentry(ErCommonUtils
					.getPk(parentView.getParentView().getModel().getValue("company")));
		}
		model.setValue("iscurrencyshowintripentry", iscurrencyshowintripentry);
		
		// The company custom param is a String, so it is parsed to Long before the
		// item-amount-edit setting is looked up. The step is skipped when the param or the
		// itemamountedit property is missing.
		if(mapCustomParam.containsKey("company") && model.getProperty("itemamountedit") != null) {
			boolean itemAmountEdit = SystemParamterUtil.isEnableItemAmountEdit(Long.valueOf((String)mapCustomParam.get("company")));
			model.setValue("itemamountedit", itemAmountEdit);
		}
		// iscurrency, entrycurrency, exchangerate and detailquotetype come from the opener's
		// custom params, not from the parent model.
		boolean iscurrency = (boolean)mapCustomParam.get("iscurrency");
		model.setValue("iscurrency", iscurrency);
		model.setValue("entrycurrency", mapCustomParam.get("entrycurrency"));
		BigDecimal exchangeRate = new BigDecimal(String.valueOf(mapCustomParam.get("exchangerate")));
		// A zero rate is replaced by 1, so the local amount never collapses to zero. For example,
		// "0" gives 1, while "6.5" stays 6.5.
		model.setValue("exchangerate", BigDecimal.ZERO.compareTo(exchangeRate) == 0 ? BigDecimal.ONE : exchangeRate);
		model.setValue("detailquotetype", mapCustomParam.get("detailquotetype"));
		
		if(this.getModel().getProperty("automapinvoice") != null){
			model.setValue("automapinvoice", parentView.getModel().getValue("automapinvoice"));
		}
		// status "0" fills from the last expense row and sets the item icon from the expenseitem
		// param; status "1" fills from the row named by the index param. Any other status fills
		// nothing.
		String pageStatus = mapCustomParam.get("status").toString();
		if("0".equals(pageStatus)){
		 // 新增情况下的上一次费用项目ID
			Long expenseitemId = Long.valueOf(String.valueOf(mapCustomParam.get("expenseitem")));
			initNewTripReimbuserEntry(model,view,expenseitemId);		
		}else if("1".equals(pageStatus)){
			initViewTripReimbuserEntry(model,view,mapCustomParam); //mapCustomParam为查看状态下所需的参数
			}
		
		// Must run after the fill steps, because save, invoice caching and setItemId all key on
		// the enpenseid set here.
		initExpenseId();//设置费用明细ID
	}
	
	//表头字段值复制
	protected void initHeadFieldValueByParentView(){
		IFormView parentView = this.getView().getParentView();
		if (parentView != null) {
			IDataModel pModel = parentView.getModel();
			setValue(pModel, "currency","iscurrency","company","costcompany","billstatus","isopentripstd","tripstandcon","isnoctrltripvhcctrlv","istravelers","bizdate");
		}
	}
	
	/**
	 * Copies each named field from the parent model, skipping any field the parent entity does not
	 * define; values are copied as returned by getValue.
	 */
	private void setValue(IDataModel pModel,String ...fields) {
		for (String field : fields) {
			if(pModel.getProperty(field)!=null) {
				this.getModel().setValue(field, pModel.getValue(field));
			}
		}
	}
	/**
	 * Shows the opener's invoice number first, then lets the workflow helper adjust which fields
	 * are editable for this view.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		initInvoiceExt();

		FormShowParameter showParameter = this.getView().getFormShowParameter();
		Map<String, Object> mapCustomParam = showParameter.getCustomParams();
		IDataModel model = this.getModel();
		ErMobWorkFlowOtherViewEditUtils.setWorkFlowEditView(getView(), mapCustomParam, model,5);

	}

	/**
	 * Only when itemfrom is "0" is the invoiceno custom param shown in invoiceno_ext, and the view
	 * is refreshed so the value is drawn. setInvoiceNo pushes later edits of that field into
	 * invoiceno_entry.
	 */
	private void initInvoiceExt(){
		FormShowParameter param = getView().getFormShowParameter();
		Object invoiceNo = param.getCustomParam("invoiceno");
		String itemForm = (String)this.getModel().getValue("itemfrom");
		if(itemForm.equals("0")){
			this.getModel().setValue("invoiceno_ext", invoiceNo);
			getView().updateView("invoiceno_ext");
		}
	}

	/**
	 * Only the first change in the change set is handled, using its row and parent-row indexes.
	 * Several branches revert a rejected value with setValue and return early, skipping the
	 * remaining updates for that change.
	 */
	@Override
	@SdkDeprecated
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		ChangeData[] valueSet = e.getChangeSet();
		Object propValue = valueSet[0].getNewValue();
		Object oldPropValue = valueSet[0].getOldValue();
		int rowIndex = valueSet[0].getRowIndex();
		int parentIndex = valueSet[0].getParentRowIndex();
		IDataModel model = this.getModel();
		// The bill model sits two views up. Its company and currency ids drive the entry-currency
		// comparison and the exchange-rate lookup.
		IDataModel reimburseBillModel = this.getView().getParentView().getParentView().getModel();
		Long companyId = (Long) reimburseBillModel.getValue("company_id");
		Long currencyId = (Long) reimburseBillModel.getValue("currency_Id");
		switch (propName) {
			case "entrycurrency":
				DynamicObject currency = (DynamicObject) propValue;
				// Clearing the currency is refused by writing the old value back.
				if(currency == null){
					model.setValue("entrycurrency", valueSet[0].getOldValue());//不可置空
					return;
				}
				// isentrycurrency is false when the chosen currency equals the bill currency, and
				// true otherwise. For example, bill currency 1 with entry currency 1 gives false.
				Long orcCurrencyId = (Long) currency.getPkValue();
				if(orcCurrencyId.compareTo(currencyId) == 0){
					model.setValue("isentrycurrency", Boolean.FALSE);
				}else{
					model.setValue("isentrycurrency", Boolean.TRUE);
				}
				Object costCompany = reimburseBillModel.getValue("costcompany");
				// The rate lookup uses the first tripentry row of the parent view and this line's
				// bizdate.
				Map<String, Object> exchangeMap = CommonServiceHelper.getExchangeRateFromSysParams(companyId, costCompany, orcCurrencyId, currencyId,this.getView().getParentView().getModel().getEntryEntity("tripentry").get(0),model.getValue("bizdate"),1);
			    // A missing quote type defaults to "0" and a missing rate to 1. Setting
			    // exchangerate then fires the exchangerate branch, which recomputes entryamount.
			    String detailQuoteType = ObjectUtils.defaultIfNull((String) exchangeMap.get("quoteType"),"0");
				BigDecimal exchangeRate = ObjectUtils.defaultIfNull((BigDecimal) exchangeMap.get("exchangeRate"),BigDecimal.ONE);
				if (model.getProperty("detailquotetype") != null) {
					model.setValue("detailquotetype", detailQuoteType);
				}
				model.setValue("exchangerate", exchangeRate);
				break;
			case "exchangerate":
				this.refreshEntryAmount(model, "orientryamount", "entryamount", "exchangerate", "detailquotetype");
				break;
			// The order is: recompute tax, copy the tax into approvetax when that field exists,
			// recompute deductible tax, then update the in/out amounts with TAX_AMOUNT as the
			// trigger.
			case "taxamount":
				AmountChangeUtil.updateTaxAmount(this.getView(),valueSet[0].getRowIndex(),valueSet[0].getParentRowIndex(),false);
				//填充审批税额
				this.setDefaultApproveTax(valueSet[0].getRowIndex(),valueSet[0].getParentRowIndex());
				OffsetUtils.updateDeductibleTax(this.getView(),valueSet[0].getRowIndex(),valueSet[0].getParentRowIndex(),false, propName, TripReimburseInvoiceMappingType.getInvoiceBillMappingType());

				AmountChangeUtil.updateInOutAmount(getModel(), valueSet[0].getRowIndex(), valueSet[0].getParentRowIndex(), ChangeField.TAX_AMOUNT);
				break;
			// Both fields feed the tax computation; the true flag is passed as-is, unlike the
			// orientryamount branch, which derives it from the rate.
			case "airportconstructionfee":
			case "taxrate":
				AmountChangeUtil.updateTaxAmount(this.getView(),valueSet[0].getRowIndex(),valueSet[0].getParentRowIndex(),true);
				break;
			// setOverCheckByExpenseItem runs even when the item was cleared, before the old item
			// is restored. For a real item, the seat grade is cleared and the tax and offset are
			// reset from the item's taxrate and isoffset.
			case "expenseitem":
				DynamicObject newExpenseItem = (DynamicObject)propValue;
				InvoiceUtils.setOverCheckByExpenseItem(this.getModel(), propValue, valueSet[0].getRowIndex(), 0, true);
				if(propValue ==null){
					this.getModel().setValue("expenseitem", valueSet[0].getOldValue(), valueSet[0].getRowIndex());//参照不可置为空
					return;
				}
				this.getModel().setValue("mulseatgrade",null, valueSet[0].getRowIndex());
				InvoiceUtils.updateTaxWhenItemChange(getView(),getModel(), newExpenseItem.getBigDecimal("taxrate"),rowIndex,parentIndex);
				InvoiceUtils.updateOffsetWhenItemChange(TripReimburseInvoiceMappingType.getInvoiceBillMappingType(),getView(), getModel(), newExpenseItem.getBoolean("isoffset"),rowIndex,parentIndex);
				break;
			// The flag passed on is whether the row's taxrate is non-zero. A rate of 0 passes
			// false, 0.06 passes true.
			case "offset":
				//取表体税率
				BigDecimal taxRate = (BigDecimal) this.getModel().getValue("taxrate", valueSet[0].getRowIndex(), valueSet[0].getParentRowIndex());
				OffsetUtils.updateDeductibleTax(this.getView(),valueSet[0].getRowIndex(),valueSet[0].getParentRowIndex(),taxRate.compareTo(BigDecimal.ZERO) != 0, propName, TripReimburseInvoiceMappingType.getInvoiceBillMappingType());
				break;
			// The local amount is recomputed first, then tax, approval info and deductible tax.
			// All three use the same taxrate-non-zero flag, read before any of them run.
			case "orientryamount":
				//取表体税率
				taxRate = (BigDecimal) this.getModel().getValue("taxrate", valueSet[0].getRowIndex(), valueSet[0].getParentRowIndex());
				this.refreshEntryAmount(model, "orientryamount", "entryamount", "exchangerate", "detailquotetype");
				AmountChangeUtil.updateTaxAmount(this.getView(),valueSet[0].getRowIndex(),valueSet[0].getParentRowIndex(),BigDecimal.ZERO.compareTo(taxRate) != 0);
				// 更新审批信息中的审批金额
				AmountChangeUtil.updateTripApproveInfo(getModel(),getView(),valueSet[0].getParentRowIndex(), valueSet[0].getRowIndex(),BigDecimal.ZERO.compareTo(taxRate) != 0 );
				OffsetUtils.updateDeductibleTax(this.getView(),valueSet[0].getRowIndex(),valueSet[0].getParentRowIndex(),taxRate.compareTo(BigDecimal.ZERO) != 0, propName, TripReimburseInvoiceMappingType.getInvoiceBillMappingType());
				break;
			// Mirrors the invoice number into invoiceno_entry, but only for lines whose itemfrom
			// is "0".
			case "invoiceno_ext":
				setInvoiceNo(valueSet);
				break;
			// A deductible tax that fails the check against the row's taxamount is reverted to its
			// old value, and the in/out amounts are left untouched.
			case "deductibletax":
				BigDecimal taxAmount = (BigDecimal) getModel().getValue("taxamount", rowIndex, parentIndex);
				if(!OffsetUtils.checkDeductibletax(taxAmount, (BigDecimal) propValue)) {
					getModel().setValue("deductibletax", oldPropValue, rowIndex, parentIndex);
					return;
				}
				AmountChangeUtil.updateInOutAmount(getModel(), valueSet[0].getRowIndex(), valueSet[0].getParentRowIndex(), ChangeField.DEDUCTIBLE_TAX);
				break;
			// Approved tax changes only refresh the in/out amounts, with APPROVE_TAX as the
			// trigger.
			case "approvetax":
				AmountChangeUtil.updateInOutAmount(getModel(), valueSet[0].getRowIndex(), valueSet[0].getParentRowIndex(), ChangeField.APPROVE_TAX);
				break;
		}
	}

	/**
	 * Same itemfrom "0" rule as initInvoiceExt, applied to the new value of the change.
	 */
	private void setInvoiceNo(ChangeData[] valueSet){
		String itemForm = (String)this.getModel().getValue("itemfrom");
		if(itemForm.equals("0")){
			this.getModel().setValue("invoiceno_entry", valueSet[0].getNewValue());
		}
	}
	
	/**
	 * Runs after beforeClick has confirmed an expense item. Saving validates the required fields,
	 * converts cached invoices, writes this card back into the parent's current expense row,
	 * re-totals the trip amount, returns index to the parent and closes. A failed validation
	 * returns before anything is written.
	 */
	@Override
	@SdkDeprecated
	public void click(EventObject evt) {
		super.click(evt);
		
		Control source = (Control)evt.getSource();
		String key = source.getKey();
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		Map<String, Object> mapCustomParam = showParameter.getCustomParams();
		String pageStatus = mapCustomParam.get("status").toString();
		// index is the row of the parent's entryentity that this card edits; in new mode it is the
		// row number the opener assigned.
		int index = (Integer)mapCustomParam.get("index");//显示编号
		IDataModel model;
		DynamicObject dynObj;
		switch(key) {
		case "btn_save":
			model = this.getModel();
			dynObj = model.getDataEntity();
			// Lines with isvactax true must also have notaxamount filled.
			boolean isvactax = (boolean) model.getValue("isvactax");
			if(isvactax){
				if(!CommonServiceHelper.requireValidate(dynObj, requiredIsvactaxProps, this)) {
					return;
				}
			}else {
				if(!CommonServiceHelper.requireValidate(dynObj, requiredProps, this)) {
					return;
				}
			}
			
			IFormView parentView = this.getView().getParentView();
			IDataModel tripEntryModel = parentView.getModel();
			DynamicObjectCollection tripEntry = tripEntryModel.getEntryEntity("tripentry");
			//参照传递不一样的putValue 传递 根据实体key  添加 id field不同的
			DataEntityPropertyCollection pentryProps = ((DynamicObjectCollection)tripEntry.get(0).get("entryentity")).getDynamicObjectType().getProperties();
			DynamicObject dataEntity = model.getDataEntity();
			DataEntityPropertyCollection entryProps = dataEntity.getDynamicObjectType().getProperties();

			int cou = 0;
			// The parent's current tripentry row is the parent-row index for every write-back
			// below and for the trip total.
			int parentIndex = tripEntryModel.getEntryCurrentRowIndex("tripentry");//父行
			// Creates invoice rows in the parent model from the page cache before the field copy,
			// keyed by enpenseid.
			cacheToEntry();

			// A per-action flag read later in the same request, which marks that invoice detail
			// may be deleted when the expense is split.
			ActionLocalCache.get().put("isDeleteEntryEntity", true);//抒发费用时判断是否删除发票明细

			// tripcurrency is written on row 0 only when both invoice cache entries for this line
			// are present.
			if(!tripEntry.isEmpty()){
					if(this.haveInvoice()){//保存只在有发票时，才修改当前币别
						tripEntryModel.setValue("tripcurrency", ErCommonUtils.getObjectValue(model.getValue("entrycurrency")), 0);
					}

				// In new mode the row id is set before the fields are copied. Only id and seq are
				// excluded.
				if("0".equals(pageStatus)){//新增
					//如果formid为空   证明是从视图卡片进入的
					String formid = (String) tripEntryModel.getValue("formid");
					if(StringUtils.isNotEmpty(formid)) { //关联上的数据（新增）
						//数据赋值
						//设置tripentry下entryentity的 的Id （费用明细ID）
						setItemId(index, tripEntryModel);

						// Attachment fields are written as arrays of fbasedataid primary keys;
						// every other field goes through ErCommonUtils.getObjectValue.
						for (IDataEntityProperty property : entryProps) {
							String propertyName = property.getName();//expenseitem fymx
							if(pentryProps.get(propertyName) != null && !("id".equalsIgnoreCase(propertyName) || "seq".equalsIgnoreCase(propertyName))) {
								//当前属性在parent实体中存在（获取信息，后去parent实体的属性）
								IDataEntityProperty pProName = pentryProps.get(propertyName);
								if(pProName!=null) {
									// 不进行相互引用：taxamount  orientryamount entrycurrency
									if ("taxamount".equals(propertyName) || "orientryamount".equals(propertyName) || "entrycurrency".equals(propertyName)) {
										// 做交换：
										cou++;
										// taxamount, orientryamount and entrycurrency are renamed
										// by encounter order, and the renamed field is both read
										// and written. The parent row therefore receives
										// entrycurrency, then orientryamount, then taxamount,
										// whatever order the properties are declared in.
										propertyName = relacePropertyName(propertyName, cou);
									}else if("offset".equals(propertyName)){
										// offset is first written inverted and then, at the common
										// setValue below, with its real value. The parent row
										// therefore records two changes to it even when the value
										// is unchanged.
										tripEntryModel.setValue(propertyName, !(boolean)model.getValue(propertyName), index, parentIndex);
									}
									if (property instanceof AttachmentProp) { // 附件字段特殊处理
										MulBasedataDynamicObjectCollection attachments = (MulBasedataDynamicObjectCollection) model.getValue(propertyName);
										Object[] attIds = attachments.stream().map(o -> o.getDynamicObject("fbasedataid").getPkValue()).toArray();
										tripEntryModel.setValue(propertyName, attIds, index, parentIndex);
										continue;
									}
									tripEntryModel.setValue(propertyName, ErCommonUtils.getObjectValue(model.getValue(propertyName)), index, parentIndex);
								}
							}
						}
					}
				} else if("1".equals(pageStatus)){ //查看状态下修改保存
						// In view mode the index is re-read through toString and parseInt instead
						// of the Integer cast.
						index = Integer.parseInt(mapCustomParam.get("index").toString());
						// entryamount is recomputed from the current rate before copying.
						// attribute is excluded in addition to id and seq, and trip2travelers and
						// isover are never written back.
						this.refreshEntryAmount(model, "orientryamount", "entryamount", "exchangerate", "detailquotetype");
						for (IDataEntityProperty property : entryProps) {
							String propertyName = property.getName();
							if(!("id".equalsIgnoreCase(propertyName) || "seq".equalsIgnoreCase(propertyName) || "attribute".equalsIgnoreCase(propertyName))) {
								IDataEntityProperty pProName = pentryProps.get(propertyName);
								if(pProName!=null) {
									if("taxamount".equals(propertyName) || "orientryamount".equals(propertyName) || "entrycurrency".equals(propertyName)){
										// 做交换：
										cou++;
										propertyName = relacePropertyName(propertyName, cou);
									}
									// The check runs after any rename, but the renamed names are
									// never these two, so both are always skipped.
									if("trip2travelers".equals(propertyName)) {
										continue;
									}
									if("isover".equals(propertyName)) {
										continue;
									}
									// Same attachment handling as in new mode: the values are
									// converted to the primary keys of fbasedataid.
									if (property instanceof AttachmentProp) { // 附件字段特殊处理
										MulBasedataDynamicObjectCollection attachments = (MulBasedataDynamicObjectCollection) model.getValue(propertyName);
										Object[] attIds = attachments.stream().map(o -> o.getDynamicObject("fbasedataid").getPkValue()).toArray();
										tripEntryModel.setValue(propertyName, attIds, index, parentIndex);
										continue;
									}
									tripEntryModel.setValue(propertyName, ErCommonUtils.getObjectValue(model.getValue(propertyName)), index, parentIndex);
								}
							}
						}
						
						//数据赋值
						//设置tripentry下entryentity的 的Id （费用明细ID）
						setItemId(index, tripEntryModel);
					
				}
				
		}
		
		// Runs for every save, including when tripEntry is empty or formid is blank, so the trip
		// total always reflects the rows now in the parent.
		refreshTripEntryAmount(tripEntryModel);
		// The parent receives the row index, then a form action for the parent view is sent, and
		// the card is closed.
		this.getView().returnDataToParent(index);
		this.getView().sendFormAction(parentView); //通知移动端刷新卡片
		this.getView().close();
			break;
		}
	}
	
	/**
	 * 数据交换
	 * 
	 */
	private String relacePropertyName(String propertyName,int cou){
		// cou counts how many of the three swapped fields have been seen. The first becomes
		// entrycurrency, the second orientryamount, the third taxamount, and any count above 3
		// leaves the name unchanged. For example, the order orientryamount, taxamount,
		// entrycurrency maps to entrycurrency, orientryamount, taxamount.
		if (cou == 1){
			if("taxamount".equals(propertyName) || "orientryamount".equals(propertyName))
			propertyName = "entrycurrency";
		}else if(cou == 2){
			if("taxamount".equals(propertyName) || "entrycurrency".equals(propertyName))
			propertyName = "orientryamount";
		}else if(cou == 3){
			if("entrycurrency".equals(propertyName) || "orientryamount".equals(propertyName))
			propertyName = "taxamount";
		}
		return propertyName;
	 }

	/**
	 * 重新汇总费用金额
	 * @param model
	 */
	private void refreshTripEntryAmount(IDataModel model){
		// Sums orientryamount over the entryentity rows the parent model returns and stores the
		// total on the current tripentry row. For example, rows of 100 and 50.5 give a
		// triporiamount of 150.5.
		DynamicObjectCollection entryDatas = model.getEntryEntity("entryentity");
		BigDecimal tripAmount = BigDecimal.ZERO;
		for (DynamicObject entryData : entryDatas){
			BigDecimal entryAmount = entryData.getBigDecimal("orientryamount");
			tripAmount = entryAmount.add(tripAmount);
		}
		int tripEntryIndex = model.getEntryCurrentRowIndex("tripentry");
		model.setValue("triporiamount", tripAmount, tripEntryIndex);
	}

	/**
	 * 根据比率精度计算本位币金额
	 * @param model
	 * @param oriAmountField
	 * @param amountField
	 * @param exchangeRateField
	 * @param quoteTypeField
	 */
	private void refreshEntryAmount(IDataModel model, String oriAmountField, String amountField, String exchangeRateField, String quoteTypeField){
		// Null inputs default to an amount of 0, a rate of 1 and quote type "0". The precision
		// comes from this model's currency field, and the result is written to amountField.
		BigDecimal oriAmount = ObjectUtils.defaultIfNull((BigDecimal)model.getValue(oriAmountField), BigDecimal.ZERO);
		BigDecimal exchangeRate = ObjectUtils.defaultIfNull((BigDecimal)model.getValue(exchangeRateField), BigDecimal.ONE);
		String detailQuoteType = ObjectUtils.defaultIfNull((String)model.getValue(quoteTypeField), "0");
		
		int currencyPrecision = AmountUtils.getCurrencyPrecision(model, "currency");
		BigDecimal currencyAmount = AmountUtils.getCurrencyAmount(oriAmount, exchangeRate, currencyPrecision,detailQuoteType);
		model.setValue(amountField, currencyAmount);
	}

	/**
	 *查看费用明细信息   holdkey不一致 setValue值 要适当调整
	 * @param model
	 * @param view
	 * @param mapCustomParam
	 */
	private void initViewTripReimbuserEntry(IDataModel model,IFormView view, Map<String, Object> mapCustomParam) {
		// 查看  ids
		int index = Integer.parseInt(mapCustomParam.get("index").toString());
		// Fills from the parent expense row named by the index custom param.
		fillEntryDynamicObject(model, view, index);
	}
	
	/**
	 * 新增费用明细信息   holdkey不一致 setValue值 要适当调整
	 * @param model
	 * @param view
	 * @param expenseitemId
	 */
	private  void initNewTripReimbuserEntry(IDataModel model,IFormView view,Long expenseitemId){
		// Reads tripentry from the parent's data entity. Nothing is filled unless both the first
		// tripentry row and its expense rows exist.
		DynamicObjectCollection tripEntry = (DynamicObjectCollection)view.getParentView().getModel().getDataEntity(true).get("tripentry");
		if(!tripEntry.isEmpty()) {
			DynamicObject tripDetail = tripEntry.get(0);
			DynamicObjectCollection pentryentity = (DynamicObjectCollection) tripDetail.get("entryentity");
			if (!pentryentity.isEmpty()) {
				// Values are taken from the last expense row of the first tripentry row.
				fillEntryDynamicObject(model, view, pentryentity.size() - 1); // 头部赋值

				// The expense item id comes from the expenseitem custom param, and the item's icon
				// is shown as pic.
				DynamicObject expenseItemIdInfo = queryExpenseItemInfomation(expenseitemId);// 新增的时候需要根据把费用项目ID传递到费用明细上
				String expenseitemIcon = expenseItemIdInfo.getString("expenseitemicon");
				model.setValue("pic", expenseitemIcon);
			}
		}
	}
	/**
	 * Loads only id, number, name, expenseitemicon and isvactax of the expense item through the
	 * cache.
	 */
	private DynamicObject queryExpenseItemInfomation(long pk) {
		return BusinessDataServiceHelper.loadSingleFromCache(pk,"er_tripexpenseitem",
		          "id,number,name,expenseitemicon,isvactax");
	}
	/**
	 * 根据传入的index，找到tripentry-entryentity-index行的数据，
	 *   fill到新增的费用明细表单上
	 * @param model
	 * @param view
	 * @param index
	 */
	private void fillEntryDynamicObject(IDataModel model,IFormView view,int index) {
		// Always reads the first tripentry row's expense rows, and index must be a valid row of
		// that collection. Properties missing from the parent row type are left at their defaults.
		IFormView parentView = this.getView().getParentView();
		IDataModel tripEntryModel = parentView.getModel();
		DynamicObjectCollection tripEntry = tripEntryModel.getEntryEntity("tripentry");
		DynamicObject tripDetail = tripEntry.get(0);
		DynamicObjectCollection expenseEntry =  (DynamicObjectCollection)tripDetail.get("entryentity");
		//获取费用明细行
		DynamicObject pentryentity =  expenseEntry.get(index);
		DataEntityPropertyCollection pentryProps = expenseEntry.getDynamicObjectType().getProperties();
		DynamicObject dataEntity = model.getDataEntity();
		DataEntityPropertyCollection props = dataEntity.getDynamicObjectType().getProperties();
		
		for (IDataEntityProperty property : props) {
			String propertyName = property.getName();
			if(pentryProps.get(propertyName)!=null){
				// 如果属性存在在父实体中，则把父实体的属性值赋给手机卡片。
				Object parentProperty = pentryentity.get(propertyName);
				// Attachments are set as arrays of fbasedataid primary keys. Other collections are
				// set as the same object, and scalar values go through
				// ErCommonUtils.getObjectValue.
				if (property instanceof AttachmentProp) { // 附件字段特殊处理
					MulBasedataDynamicObjectCollection attachments = (MulBasedataDynamicObjectCollection) parentProperty;
					Object[] attIds = attachments.stream().map(o -> o.getDynamicObject("fbasedataid").getPkValue()).toArray();
					model.setValue(propertyName, attIds);
					continue;
				}
				if(parentProperty instanceof DynamicObjectCollection){
					model.setValue(propertyName, parentProperty);
				} else {
					model.setValue(propertyName, ErCommonUtils.getObjectValue(pentryentity.get(propertyName)));
				}
			}
		}
		
		// The high-season standard flag is copied from the parent model on every fill.
		getModel().setValue("isopenhighseasontripstd", parentView.getModel().getValue("isopenhighseasontripstd"));
	}
	
	/**
	 * Cancels the save click when expenseitem is empty, so click never runs without an expense
	 * item.
	 */
	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		Control source = (Control)evt.getSource();
		String key = source.getKey();
		IDataModel model = this.getModel();
		if(StringUtils.equals(key, "btn_save")) {
			if(!CommonServiceHelper.requireValidate(model.getDataEntity(), new String[] {"expenseitem"}, this)) {
				evt.setCancel(true);
				return;
			}
		}
	}

	/**
	 *   初始化费用明细ID：新增时生成新ID，查看时取已有行的ID（为空时生成并回写）
	 */
	private void initExpenseId(){
		IFormView parentView = this.getView().getParentView();
		if(parentView == null){
			return;
		}
		// Stays 0 when status is neither "0" nor "1".
		Long enpenseid = 0L;
	    IDataModel parentModel = parentView.getModel();
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		Map<String, Object> mapCustomParam = showParameter.getCustomParams();
		String pageStatus = mapCustomParam.get("status").toString();
		// A new line gets a fresh id generated for this view's entity id.
		if("0".equals(pageStatus)){
			enpenseid = ORM.create().genLongId(this.getView().getEntityId());
		}else if("1".equals(pageStatus)){
			int index = Integer.parseInt(mapCustomParam.get("index").toString());
			// In view mode the id is taken from the index row of the first tripentry row's expense
			// rows.
			DynamicObject tipItemEntry = parentModel.getDataEntity(true).getDynamicObjectCollection("tripentry").get(0).getDynamicObjectCollection("entryentity").get(index);
			enpenseid = (Long) tipItemEntry.getPkValue();
			// Both null and 0 count as having no id.
			if(enpenseid == null || enpenseid == 0L){
				enpenseid = ORM.create().genLongId(this.getView().getEntityId());
				tipItemEntry.set("id", enpenseid);
			}
		}
		// The card keeps this id for its whole life; the invoice cache keys, cacheToEntry and
		// setItemId all use it.
		this.getModel().setValue("enpenseid", enpenseid);
	}

	/**
	 * Does nothing unless both page cache entries, invoiceentry plus enpenseid and
	 * invoiceitementry plus enpenseid, hold non-blank JSON.
	 */
	private void cacheToEntry() {
		Long expenseId = (Long) this.getModel().getValue("enpenseid");
		IPageCache pageCache = this.getPageCache();
		String invoiceEntry = pageCache.get("invoiceentry" + expenseId);
		if (StringUtils.isBlank(invoiceEntry)) {
			return;
		}
		String invoiceItemEntry = pageCache.get("invoiceitementry" + expenseId);
		if (StringUtils.isBlank(invoiceItemEntry)) {
			return;
		}
		// Both cache values are parsed as JSON arrays into invoice and invoice item business
		// objects.
		List<InvoiceEntryBO> invoiceEntryBOs = JSONArray.parseArray(invoiceEntry, InvoiceEntryBO.class);
		List<InvoiceItemEntryBO> invoiceItemEntryBOs = JSONArray.parseArray(invoiceItemEntry, InvoiceItemEntryBO.class);
		//创建ExpenseEntryBO
		ExpenseEntryBO expenseEntryBO = new ExpenseEntryBO();
		// Every invoice item is linked to one ExpenseEntryBO whose entry id is this card's
		// enpenseid. That ties the created invoice rows to the same id that setItemId later writes
		// into the parent row.
		expenseEntryBO.setEntryId(expenseId);
		for (InvoiceItemEntryBO invoiceItemEntryBO : invoiceItemEntryBOs) {
			invoiceItemEntryBO.setExpenseEntryBO(expenseEntryBO);
		}
		// The context is configured before the invoice lists are attached. The service then writes
		// into the parent view's model, not into this card's model.
		InvoiceContext invoiceContext = new InvoiceContext();
		buildInvoiceConfig(invoiceContext);
		invoiceContext.setInvoiceEntryBOs(invoiceEntryBOs);
		invoiceContext.setInvoiceItemEntryBOs(invoiceItemEntryBOs);
		IInvoiceService createInvoiceEntryServiceImpl = new CreateInvoiceEntryServiceImpl(invoiceContext, this.getView().getParentView().getModel());
		createInvoiceEntryServiceImpl.process();
	}

	/**
	 * Both views of the context are set to the parent view. The expense date is never used, and
	 * the offset, import-tax and currency settings are read from this card's company context.
	 */
	protected void buildInvoiceConfig(InvoiceContext invoiceContext) {
		invoiceContext.setView(this.getView().getParentView());
		invoiceContext.setExtView(this.getView().getParentView());
		InvoiceConfig invoiceConfig = invoiceContext.getInvoiceConfig();
		invoiceConfig.setOrgOffset(this.isOrgOffset());
		invoiceConfig.setImportNonDeductionTaxAmount(this.isNonOffsetImportTaxAmount());
		invoiceConfig.setInvoicesCredits(ErStdConfig.getInvoicesCredits());
		invoiceConfig.setExpenseDateValue(ErStdConfig.getExpenseDateValue());
		invoiceConfig.setUseExpenseDate(false);
		invoiceConfig.setInvoiceCurrencyId(this.getInvoiceCurrency());
		invoiceConfig.setMustRelateExpenseItem(ErStdConfig.getInvoiceMustWithExpense());
		invoiceConfig.setPreciseMatch(ErStdConfig.getInvoiceAutoMappingItem());
		invoiceConfig.setOutLog(ErStdConfig.getImportInvoiceOutLog());
		invoiceConfig.setItemEntryUseDataModel(ErStdConfig.getImportInvoiceItemUseDataModel());
	}

	/**
	 * Falls back to 1 when there is no data entity, no company id or no invoice-cloud config. When
	 * the config comes from the invoice cloud, the cost company is used; otherwise the company is
	 * used.
	 */
	protected Long getInvoiceCurrency() {
		DynamicObject bill = this.getModel().getDataEntity(true);
		if (bill == null)
			return 1L;
		boolean isFromInvoiceCloud = ErStdConfig.getInvoiceConfigFrom();
		Long companyId = isFromInvoiceCloud ? ErCommonUtils.getPk(this.getCostCompanyDO()) : ErCommonUtils.getPk(this.getCompany());
		if (companyId == null) {
			return 1L;
		}
		if (isFromInvoiceCloud) {
			InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(companyId);
			return config != null ? config.getInvoiceCurrency().longValue() : 1L;
		} else {
			return SystemParamterUtil.getInvoiceEntryCurrency(companyId);
		}
	}


	/**
	 * Decided by the company and the cost company together.
	 */
	protected boolean isOrgOffset() {
		return InvoiceOffsetUtils.deductibleOfTaxPayer(ErCommonUtils.getPk(this.getCompany()), ErCommonUtils.getPk(this.getCostCompanyDO()));
	}
	/**
	 * Uses only the cost company's invoice-cloud setting.
	 */
	protected boolean isNonOffsetImportTaxAmount() {
		return KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmount(ErCommonUtils.getPk(this.getCostCompanyDO()));
	}
	/**
	 * Resolves the company from this card's full data entity.
	 */
	protected DynamicObject getCompany() {
		DynamicObject dataEntity = this.getModel().getDataEntity(true);
		return getCompany(dataEntity);
	}

	/**
	 * Prefers the company field of the bill two views up when that entity defines it, and
	 * otherwise reads company from the given data entity.
	 */
	protected DynamicObject getCompany(DynamicObject dataEntity) {
		IFormView view = this.getView();
		IFormView pView = view.getParentView();
		if(pView != null) {
			IFormView headView = pView.getParentView(); //差旅报销单单据界面
			if(headView != null) {
				IDataModel model = headView.getModel(); //差旅报销单Model
				if (model.getDataEntityType().getProperty("company") != null){
					return (DynamicObject) model.getValue("company"); //公司
				}
			}
		}
		return dataEntity.getDynamicObject("company");
	}

	/**
	 * Returns null unless both the parent view and the bill view two levels up exist.
	 */
	private DynamicObject getCostCompanyDO() {
		DynamicObject costCompanyDO = null;
		IFormView view = this.getView();
		if(view != null){
			IFormView pView = view.getParentView();
			if(pView != null) {
				IFormView billHeadView = pView.getParentView(); //差旅报销单单据界面
				if(billHeadView != null){
					costCompanyDO = (DynamicObject) billHeadView.getModel().getValue("costcompany");
				}
			}
		}
		return costCompanyDO;
	}
	//获取当前费用明细ID
    private Long currentItemId(){
	    return (Long)this.getModel().getValue("enpenseid");
    }

	/**
	 * setId  设置用来与发票关联的真实id
	 * @param index
	 * @param tripEntryModel
	 */
	protected void setItemId(int index, IDataModel tripEntryModel) {

		// Targets the index row of the first tripentry row's expense rows. A row that already has
		// a non-zero id keeps it, so only rows without an id take the card's enpenseid.
		DynamicObject tipItemEntry = tripEntryModel.getDataEntity(true).getDynamicObjectCollection("tripentry").get(0).getDynamicObjectCollection("entryentity").get(index);

		if(tipItemEntry.getPkValue() == null || Long.valueOf(0L).compareTo((Long)tipItemEntry.getPkValue()) == 0){
			tipItemEntry.set("id", ErCommonUtils.getObjectValue(this.getModel().getValue("enpenseid")));
		}


	}

	private boolean isExpensePoolBill(String entityId) {
		if(StringUtils.isBlank(entityId)) {
    		return false;
    	}
		return ErEntityTypeUtils.isExpenseRecordBill(entityId) || ErEntityTypeUtils.isTripRecordBill(entityId);
	}

	/**
	 * 判断缓存中发票条目信息是否有值
	 * @return
	 */
	private boolean haveInvoice() {
		// Uses the same cache keys as cacheToEntry; both entries must be non-empty for true.
		Long expenseId = (Long) this.getModel().getValue("enpenseid");
		IPageCache pageCache = this.getPageCache();
		String invoiceEntry = pageCache.get("invoiceentry" + expenseId);
		String invoiceItemEntry = pageCache.get("invoiceitementry" + expenseId);
		return StringUtils.isNotEmpty(invoiceEntry )&& StringUtils.isNotEmpty(invoiceItemEntry);
	}

	/**
	 *	当页面没有审批税额时不做改动，当审批税额存在时，改变税额金额自动获取返回值
	 */
	private void setDefaultApproveTax(int rowIndex,int parentIndex) {
		// 审批税额默认取税额
		if(getModel().getProperty("approvetax") != null){
			// Copied only when the form has an approvetax field, so the approved tax starts equal
			// to the tax amount.
			BigDecimal taxAmount = (BigDecimal) getModel().getValue("taxamount",rowIndex,parentIndex);
			getModel().setValue("approvetax",taxAmount, rowIndex, parentIndex);
		}
	}

}
