/*
 * What an invoice cloud page sent back: a PC page's close callback or a mobile page's custom event.
 */
package kd.fi.er.formplugin.invoicecloud.v2.service.model;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;

public class InvoiceEvent {
    private final String key;
    private final Object returnData;

    public InvoiceEvent(ClosedCallBackEvent event) {
        this.key = event == null ? null : event.getActionId();
        this.returnData = event == null ? null : event.getReturnData();
    }

    public InvoiceEvent(CustomEventArgs event) {
        this.key = event == null ? null : event.getEventName();
        this.returnData = event == null ? null : event.getEventArgs();
    }

    /** The callback's action id, or the custom event's name. */
    public String getKey() {
        return key;
    }

    /** The callback's return data, or the custom event's args. */
    public Object getReturnData() {
        return returnData;
    }
}
