/*
 * What the import plug-ins share: the attachment panel, the quick reimbursement import, the invoice
 * cloud query, removing invoices from a bill and the mobile labels.
 */
package kd.fi.er.formplugin.invoicecloud.v2.service.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.er.business.invoicecloud.provider.service.InvoiceSwitchService;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.formplugin.invoicecloud.v2.AbstractImportInvoicePlugin;
import kd.fi.er.formplugin.invoicecloud.v2.service.model.InvoiceEvent;

import org.apache.commons.lang3.StringUtils;

public class InvoicePluginUtils {
    /** 快速报销：单据打开时带入的发票流水号 */
    public static final String QUICK_REIM_SERIAL_NOS = "quickReimSerialNos";
    private static final String QUICK_REIM_IMPORTED = "quickReimImported";

    /** panel: the plug-in's attachment panel (null when the form has none); model: the plug-in's model. */
    public static Map<String, Object> getAttachmentPanel(AbstractImportInvoicePlugin plugin) {
        Map<String, Object> panelMap = new HashMap<>();
        panelMap.put("panel", plugin.getView().getControl(plugin.getAttachmentPanelId()));
        panelMap.put("model", plugin.getModel());
        return panelMap;
    }

    /** A bill opened with invoices to import (custom param quickReimSerialNos) imports them once. */
    public static void importInvoiceForQuickReim(AbstractImportInvoicePlugin plugin) throws Exception {
        Object serialNos = plugin.getView().getFormShowParameter().getCustomParam(QUICK_REIM_SERIAL_NOS);
        if (serialNos == null || StringUtils.isBlank(serialNos.toString()) || plugin.getView().getPageCache().get(QUICK_REIM_IMPORTED) != null) {
            return;
        }
        plugin.getView().getPageCache().put(QUICK_REIM_IMPORTED, "true");
        List<InvoiceVO> invoiceVOs = queryInvoices(plugin, Arrays.asList(StringUtils.split(serialNos.toString(), ",")));
        if (!invoiceVOs.isEmpty()) {
            plugin.executeProcess(invoiceVOs);
        }
    }

    /** The invoices the cloud holds under these serial numbers, for the plug-in's bill. */
    public static List<InvoiceVO> queryInvoices(AbstractImportInvoicePlugin plugin, Collection<String> serialNos) {
        Map<String, Object> param = new HashMap<>();
        param.put("serialNos", serialNos);
        param.put("invoiceOrgId", ErCommonUtils.getPk(plugin.getCostCompanyDO()));
        param.put("pluginName", plugin.getClass().getName());
        return InvoiceSwitchService.getInstanceService().queryInvoicesBySerialNos(plugin.getView().getModel().getDataEntity(true), param);
    }

    /** The invoices deleted in the cloud's delete-attachment page leave the bill. */
    public static void handleDeleteAttachment(AbstractImportInvoicePlugin plugin, InvoiceEvent event) {
        if (!"delete_attach_callback_key".equals(event.getKey()) || event.getReturnData() == null) {
            return;
        }
        Object data = event.getReturnData();
        String serialNos = data instanceof Map ? getChosenSerialNos((Map<?, ?>) data) : getOutSideInvoiceSerialNos(data.toString());
        if (StringUtils.isNotBlank(serialNos)) {
            removeInvoices(plugin.getModel(), Arrays.asList(StringUtils.split(serialNos, ",")));
            plugin.getView().updateView();
        }
    }

    /** The serial numbers in a mobile page's answer {state "0", msg "serial,serial"}; "" otherwise. */
    public static String getOutSideInvoiceSerialNos(String msg) {
        if (StringUtils.isBlank(msg) || !msg.trim().startsWith("{")) {
            return "";
        }
        return getChosenSerialNos(JSON.parseObject(msg));
    }

    /** The serial numbers in an invoice cloud page's answer {state "0", msg "serial,serial"}; "" otherwise. */
    public static String getChosenSerialNos(Map<?, ?> answer) {
        return "0".equals(String.valueOf(answer.get("state"))) ? Objects.toString(answer.get("msg"), "") : "";
    }

    /** Removes the invoices' rows from invoiceentry, invoiceitementry and invoiceandexpense. */
    public static void removeInvoices(IDataModel model, Collection<String> serialNos) {
        for (String entry : new String[]{"invoiceentry", "invoiceitementry", "invoiceandexpense"}) {
            if (model.getProperty(entry) != null) {
                DynamicObjectCollection rows = model.getEntryEntity(entry);
                model.deleteEntryRows(entry, java.util.stream.IntStream.range(0, rows.size())
                        .filter(i -> serialNos.contains(rows.get(i).getString("serialno"))).toArray());
            }
        }
    }

    /** 移动端发票删除、完成标签 */
    public static void updateInvoiceDeleteLabelMob(IFormView view, boolean showDone, boolean showDelete) {
        view.setVisible(showDone, AbstractImportInvoicePlugin.LAB_DONE_INVOICE);
        view.setVisible(showDelete, AbstractImportInvoicePlugin.LAB_DELETE_INVOICE);
    }
}
