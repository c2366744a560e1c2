/*
 * The state of one invoice import, passed through the services in order: the invoices, the settings,
 * the views, what is on the bill already, the lookups (DbCache) and what each service leaves for the
 * next: the invoice entry BOs, their item BOs, and the check results keyed by serial number.
 */
package kd.fi.er.business.invoicecloud.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.fi.er.business.travelmatch.model.AITravelRecord;
import kd.fi.er.common.model.invoice.InvoiceConfig;
import kd.fi.er.common.model.invoice.InvoiceProcessMessage;
import kd.fi.er.common.model.invoice.InvoiceProcessResult;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

/**
 * The steps share the state through getters. The list getters return the live lists, so a step
 * adds to or removes from them in place, as the BO copy step does through
 * getInvoiceEntryBOs().add.
 */
public class InvoiceContext {
    /**
     * Created once and never replaced, so steps change its settings rather than swapping in a new
     * config.
     */
    private final InvoiceConfig invoiceConfig = new InvoiceConfig();
    /**
     * Its lookup groups start null until a step sets them through the DbCache setters.
     */
    private final DbCache dbCache = new DbCache();
    /**
     * A LinkedHashMap, so results keep the order in which each serial number first received a
     * message.
     */
    private final Map<String, InvoiceProcessResult> invoiceResult = new LinkedHashMap<>();
    /**
     * Starts as an empty ArrayList so steps can add without a null check. A list passed to the
     * setter must itself be mutable, because steps call add and removeIf on it.
     */
    private List<InvoiceVO> invoiceVOs = new ArrayList<>();
    private List<InvoiceEntryBO> invoiceEntryBOs = new ArrayList<>();
    private List<InvoiceItemEntryBO> invoiceItemEntryBOs = new ArrayList<>();
    private IFormView view;
    /**
     * The steps that build entries read and write this view's model (invoiceentry, tripentry,
     * invoiceandexpense), so it must be set before they run.
     */
    private IFormView extView;
    private AITravelRecord aiTravelRecord;
    private boolean supplement;
    /**
     * Defaults to true until a caller turns it off.
     */
    private boolean mapExpenseItem = true;
    /**
     * Starts null, unlike the lists above; readers must expect null when no caller set it.
     */
    private List<DynamicObject> selectItem;
    /**
     * Defaults to an immutable empty set, so replace it through the setter rather than adding to
     * the default.
     */
    private Set<String> currentPageInvoiceSerialNos = Collections.emptySet();
    private Class<?> importInvoiceClass;
    private Long costCompanyId;
    /**
     * Defaults to an immutable empty map, so a lookup by serial number gives null when the caller
     * took no snapshot. Each inner map holds field values such as invoicetripstation.
     */
    private Map<String, Map<String, Object>> existingInvoiceEntrySnapshot = Collections.emptyMap();

    /** 发票类型、人员、组织与供应商、计量单位 */
    public static class DbCache {
        private InvoiceTypeGroup invoiceTypeGroup;
        private UserGroup userGroup;
        private OrgGroup orgGroup;
        private UnitGroup unitGroup;

        public InvoiceTypeGroup getInvoiceTypeGroup() {
            return invoiceTypeGroup;
        }

        public void setInvoiceTypeGroup(InvoiceTypeGroup invoiceTypeGroup) {
            this.invoiceTypeGroup = invoiceTypeGroup;
        }

        public void setUserGroup(UserGroup userGroup) {
            this.userGroup = userGroup;
        }

        public void setOrgGroup(OrgGroup orgGroup) {
            this.orgGroup = orgGroup;
        }

        public void setUnitGroup(UnitGroup unitGroup) {
            this.unitGroup = unitGroup;
        }
    }

    /** Adds a check message to an invoice's result. */
    public void addProcessMessage(String serialNo, String level, String message) {
        // The first call for serial "A" creates its result and adds one message; a second call for
        // "A" appends to the same list. The map therefore holds one result per serial number, with
        // its messages in call order.
        invoiceResult.computeIfAbsent(serialNo, k -> new InvoiceProcessResult()).getProcessResult().add(new InvoiceProcessMessage(level, message));
    }

    public InvoiceConfig getInvoiceConfig() {
        return invoiceConfig;
    }

    public DbCache getDbCache() {
        return dbCache;
    }

    public Map<String, InvoiceProcessResult> getInvoiceResult() {
        return invoiceResult;
    }

    public List<InvoiceVO> getInvoiceVOs() {
        return invoiceVOs;
    }

    public void setInvoiceVOs(List<InvoiceVO> invoiceVOs) {
        this.invoiceVOs = invoiceVOs;
    }

    public List<InvoiceEntryBO> getInvoiceEntryBOs() {
        return invoiceEntryBOs;
    }

    public void setInvoiceEntryBOs(List<InvoiceEntryBO> invoiceEntryBOs) {
        this.invoiceEntryBOs = invoiceEntryBOs;
    }

    public List<InvoiceItemEntryBO> getInvoiceItemEntryBOs() {
        return invoiceItemEntryBOs;
    }

    public void setInvoiceItemEntryBOs(List<InvoiceItemEntryBO> invoiceItemEntryBOs) {
        this.invoiceItemEntryBOs = invoiceItemEntryBOs;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getExtView() {
        return extView;
    }

    public void setExtView(IFormView extView) {
        this.extView = extView;
    }

    public void setAiTravelRecord(AITravelRecord aiTravelRecord) {
        this.aiTravelRecord = aiTravelRecord;
    }

    public void setSupplement(boolean supplement) {
        this.supplement = supplement;
    }

    public boolean isMapExpenseItem() {
        return mapExpenseItem;
    }

    public void setMapExpenseItem(boolean mapExpenseItem) {
        this.mapExpenseItem = mapExpenseItem;
    }

    public List<DynamicObject> getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(List<DynamicObject> selectItem) {
        this.selectItem = selectItem;
    }

    public Set<String> getCurrentPageInvoiceSerialNos() {
        return currentPageInvoiceSerialNos;
    }

    public void setCurrentPageInvoiceSerialNos(Set<String> currentPageInvoiceSerialNos) {
        this.currentPageInvoiceSerialNos = currentPageInvoiceSerialNos;
    }

    public void setImportInvoiceClass(Class<?> importInvoiceClass) {
        this.importInvoiceClass = importInvoiceClass;
    }

    public Long getCostCompanyId() {
        return costCompanyId;
    }

    public void setCostCompanyId(Long costCompanyId) {
        this.costCompanyId = costCompanyId;
    }

    public Map<String, Map<String, Object>> getExistingInvoiceEntrySnapshot() {
        return existingInvoiceEntrySnapshot;
    }

    public void setExistingInvoiceEntrySnapshot(Map<String, Map<String, Object>> existingInvoiceEntrySnapshot) {
        this.existingInvoiceEntrySnapshot = existingInvoiceEntrySnapshot;
    }
}
