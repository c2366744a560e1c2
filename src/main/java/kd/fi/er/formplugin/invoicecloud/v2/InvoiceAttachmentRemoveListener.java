/*
 * Removing an invoice's attachment from the bill's attachment panel removes the invoice from the bill.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.util.Collections;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.AttachmentPanel;
import kd.fi.er.formplugin.invoicecloud.v2.service.utils.InvoicePluginUtils;

public class InvoiceAttachmentRemoveListener implements AttachmentPanel.RemoveListener {
    private final IDataModel model;

    /**
     * Private, so instances come only from register, which attaches each one to a panel.
     */
    private InvoiceAttachmentRemoveListener(IDataModel model) {
        this.model = model;
    }

    public static void register(AttachmentPanel panel, IDataModel model) {
        // A null panel is skipped, so a form without an attachment panel can call register without
        // checking first.
        if (panel != null) {
            panel.addRemoveListener(new InvoiceAttachmentRemoveListener(model));
        }
    }

    @Override
    public void afterRemove(Map<String, Object> attachment) {
        // Attachments with no serialno entry are left alone. For one with "S1", a one-element set
        // holding "S1" goes to InvoicePluginUtils.removeInvoices on the bound model.
        Object serialNo = attachment.get("serialno");
        if (serialNo != null) {
            InvoicePluginUtils.removeInvoices(model, Collections.singleton(serialNo.toString()));
        }
    }
}
