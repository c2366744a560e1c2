// Platform stand-in: message box styles.
package kd.bos.form;

public enum MessageTypes {
    Default
}
