/*
 * The invoices an invoice source's callback data names: the serial numbers {state "0", msg
 * "serial,serial"} queried from the invoice cloud, or the invoices carried in its "data".
 */
package kd.fi.er.formplugin.invoicecloud.v3.writer.callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.invoicecloud.provider.service.InvoiceSwitchService;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.formplugin.invoicecloud.v2.service.utils.InvoicePluginUtils;

import org.apache.commons.lang3.StringUtils;

public class InvoiceCallBackServiceFactory {
    /**
     * Created eagerly and returned by getInstance. resolveInvoices keeps no state between calls.
     */
    private static final InvoiceCallBackServiceFactory INSTANCE = new InvoiceCallBackServiceFactory();

    public static InvoiceCallBackServiceFactory getInstance() {
        return INSTANCE;
    }

    public List<InvoiceVO> resolveInvoices(DynamicObject bill, Object data) {
        // Anything that is not a map, null included, yields a new empty list rather than null.
        if (!(data instanceof Map)) {
            return new ArrayList<>();
        }
        Map<?, ?> dataMap = (Map<?, ?>) data;
        // Invoices carried inline win over serial numbers. The "data" value is written back to
        // JSON and parsed as a list of InvoiceVO, so a map holding both never queries the cloud.
        if (dataMap.get("data") != null) {
            return JSON.parseArray(JSON.toJSONString(dataMap.get("data")), InvoiceVO.class);
        }
        // Only state "0" gives serial numbers. For example, {state "0", msg "S001,S002"} queries
        // [S001, S002], while another state or a blank msg returns an empty list.
        String serialNos = InvoicePluginUtils.getChosenSerialNos(dataMap);
        if (StringUtils.isBlank(serialNos)) {
            return new ArrayList<>();
        }
        // Unlike InvoicePluginUtils.queryInvoices, this param carries only the serial numbers,
        // with no invoice org or plug-in name.
        Map<String, Object> param = new HashMap<>();
        param.put("serialNos", Arrays.asList(StringUtils.split(serialNos, ",")));
        return InvoiceSwitchService.getInstanceService().queryInvoicesBySerialNos(bill, param);
    }
}
