/*
 * Raised by a service when an AI travel record must be confirmed first; the import stops quietly.
 */
package kd.fi.er.common.exception.invoice;

public class AITripConfirmException extends RuntimeException {
    public AITripConfirmException(String message) {
        super(message);
    }
}
