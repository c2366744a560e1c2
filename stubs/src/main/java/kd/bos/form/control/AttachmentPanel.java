// Platform stand-in: the attachment panel; remove() is the user removing an attachment
// (a map of its data, such as the serialno of the invoice it shows).
package kd.bos.form.control;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AttachmentPanel extends Control {
    private final List<RemoveListener> removeListeners = new CopyOnWriteArrayList<>();

    public AttachmentPanel(String key) {
        super(key);
    }

    public void addRemoveListener(RemoveListener listener) {
        removeListeners.add(listener);
    }

    public void remove(Map<String, Object> attachment) {
        removeListeners.forEach(l -> l.afterRemove(attachment));
    }

    public interface RemoveListener {
        void afterRemove(Map<String, Object> attachment);
    }
}
