// Platform stand-in: the edit control of a base data field; openPicker() is the user opening its picker.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.MobileListShowParameter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key) {
        super(key);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public MobileListShowParameter openPicker() {
        MobileListShowParameter parameter = new MobileListShowParameter();
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, parameter);
        listeners.forEach(l -> l.beforeF7Select(event));
        return parameter;
    }
}
