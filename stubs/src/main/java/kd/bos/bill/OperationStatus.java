// Platform stand-in: a form's edit status.
package kd.bos.bill;

public enum OperationStatus {
    VIEW
}
