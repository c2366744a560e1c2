/*
 * Takes what the invoice cloud's pages return into the bill of an import plug-in. PC: the serial
 * numbers chosen ({state "0", msg "serial,serial"}), the invoices already queried (isquery), or the
 * second cloud's invoices (a JSON object with the invoices in "invoiceData", else in "data"). Mobile: the serial numbers in the
 * custom event's args. Edit: {oldSerialNo, invoice} goes to the plug-in's editInvoice.
 */
package kd.fi.er.formplugin.invoicecloud.v2.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.formplugin.invoicecloud.v2.AbstractImportInvoicePlugin;
import kd.fi.er.formplugin.invoicecloud.v2.service.model.InvoiceEvent;
import kd.fi.er.formplugin.invoicecloud.v2.service.utils.InvoicePluginUtils;

import org.apache.commons.lang3.StringUtils;

public class InvoiceFormPluginService {
    public void afterImportInvoicePC(AbstractImportInvoicePlugin plugin, InvoiceEvent event) {
        Object returnData = event.getReturnData();
        List<InvoiceVO> invoiceVOs;
        if (KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud() && returnData instanceof JSONObject) {
            JSONObject xhData = (JSONObject) returnData;
            JSONArray data = xhData.getJSONArray(xhData.get("invoiceData") != null ? "invoiceData" : "data");
            invoiceVOs = data == null ? null : data.toJavaList(InvoiceVO.class);
        } else {
            Map<?, ?> returnMap = (Map<?, ?>) returnData;
            Object queried = returnMap.get("isquery");
            invoiceVOs = queried != null ? JSON.parseArray(queried.toString(), InvoiceVO.class)
                    : InvoicePluginUtils.queryInvoices(plugin, serialNos(InvoicePluginUtils.getChosenSerialNos(returnMap)));
        }
        importInvoices(plugin, invoiceVOs);
    }

    public void afterImportInvoiceMob(AbstractImportInvoicePlugin plugin, InvoiceEvent event) {
        String serialNos = InvoicePluginUtils.getOutSideInvoiceSerialNos((String) event.getReturnData());
        importInvoices(plugin, InvoicePluginUtils.queryInvoices(plugin, serialNos(serialNos)));
    }

    public void afterEditInvoicePC(AbstractImportInvoicePlugin plugin, InvoiceEvent event) {
        Map<?, ?> returnMap = (Map<?, ?>) event.getReturnData();
        plugin.editInvoice((String) returnMap.get("oldSerialNo"), JSON.parseObject(String.valueOf(returnMap.get("invoice")), InvoiceVO.class));
    }

    private static List<String> serialNos(String serialNosStr) {
        return StringUtils.isBlank(serialNosStr) ? new ArrayList<>() : Arrays.asList(StringUtils.split(serialNosStr, ","));
    }

    private static void importInvoices(AbstractImportInvoicePlugin plugin, List<InvoiceVO> invoiceVOs) {
        if (invoiceVOs != null && !invoiceVOs.isEmpty()) {
            plugin.executeProcess(new ArrayList<>(invoiceVOs));
        }
    }
}
