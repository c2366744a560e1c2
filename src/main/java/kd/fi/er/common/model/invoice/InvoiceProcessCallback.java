/*
 * A caller's callback for the imports it starts on its thread: set() registers it, get() returns it
 * (or null), and the import calls onComplete with the results keyed by serial number.
 */
package kd.fi.er.common.model.invoice;

import java.util.Map;

public interface InvoiceProcessCallback {
    ThreadLocal<InvoiceProcessCallback> CURRENT = new ThreadLocal<>();

    static InvoiceProcessCallback get() {
        return CURRENT.get();
    }

    static void set(InvoiceProcessCallback callback) {
        CURRENT.set(callback);
    }

    void onComplete(Map<String, InvoiceProcessResult> invoiceResult);
}
