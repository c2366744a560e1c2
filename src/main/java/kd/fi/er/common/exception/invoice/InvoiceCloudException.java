/*
 * An error of the invoice cloud while a plug-in builds its import chain.
 */
package kd.fi.er.common.exception.invoice;

public class InvoiceCloudException extends Exception {
    public InvoiceCloudException(String message) {
        super(message);
    }
}
