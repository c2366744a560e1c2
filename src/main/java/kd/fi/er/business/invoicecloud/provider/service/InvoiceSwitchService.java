/*
 * The invoice cloud as the bill plug-ins use it: queries by serial number (through InvoiceService)
 * and opens the cloud's pages with the params the plug-in builds.
 */
package kd.fi.er.business.invoicecloud.provider.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.provider.ext.param.req.QueryInvoiceReqExtParam;
import kd.fi.er.business.invoicecloud.provider.param.InvoiceServiceProxyDynamicObject;
import kd.fi.er.business.invoicecloud.service.InvoiceService;
import kd.fi.er.common.model.invoice.InvoiceVO;

/**
 * Stateless singleton. Its two page openers share showPage and differ only in the form id they
 * pass.
 */
public class InvoiceSwitchService {
    /** 发票云页面 */
    public static final String MOB_IMPORT_PAGE = "er_invoicecloud_mobimport";
    public static final String DELETE_ATTACHMENT_PAGE = "er_invoicecloud_delattach";

    /**
     * Created eagerly; the class keeps no fields besides constants and this instance.
     */
    private static final InvoiceSwitchService INSTANCE = new InvoiceSwitchService();

    public static InvoiceSwitchService getInstanceService() {
        return INSTANCE;
    }

    /** param: serialNos, invoiceOrgId, pluginName. */
    @SuppressWarnings("unchecked")
    public List<InvoiceVO> queryInvoicesBySerialNos(DynamicObject bill, Map<String, Object> param) {
        // The map's values are cast without checks. serialNos must be a Collection, invoiceOrgId
        // must be a Long (an Integer throws ClassCastException here), and pluginName must be a
        // String. A missing key gives null.
        QueryInvoiceReqExtParam req = new QueryInvoiceReqExtParam();
        req.setSerialNos((Collection<String>) param.get("serialNos"));
        req.setInvoiceOrgId((Long) param.get("invoiceOrgId"));
        req.setCurrentPluginClassName((String) param.get("pluginName"));
        // The bill id comes from the bill's primary key, via String.valueOf.
        req.setBillId(APIHelper.getBillNoCachedInCloud(bill));
        // The bill is wrapped in a proxy for the service, which decides by the serial numbers
        // alone whether to call the cloud.
        return InvoiceService.getInstanceService().queryInvoicesBySerialNos(new InvoiceServiceProxyDynamicObject(bill), req);
    }

    public void showImportInvoicePageInMob(IFormView view, Map<String, Object> param) {
        showPage(view, MOB_IMPORT_PAGE, param);
    }

    public void baseShowDeleteAttachment(IFormView view, Map<String, Object> param) {
        showPage(view, DELETE_ATTACHMENT_PAGE, param);
    }

    private void showPage(IFormView view, String formId, Map<String, Object> param) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // Every entry of the caller's map is copied into the custom params, so the same map shape
        // serves both pages; a null map throws here.
        parameter.getCustomParams().putAll(param);
        view.showForm(parameter);
    }
}
