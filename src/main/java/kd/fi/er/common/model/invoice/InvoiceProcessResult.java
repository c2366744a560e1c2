/*
 * The messages of one invoice's checks, kept in InvoiceContext.getInvoiceResult() by serial number.
 */
package kd.fi.er.common.model.invoice;

import java.util.ArrayList;
import java.util.List;

public class InvoiceProcessResult {
    private final List<InvoiceProcessMessage> processResult = new ArrayList<>();

    public List<InvoiceProcessMessage> getProcessResult() {
        return processResult;
    }
}
