// Platform stand-in: an open form page. The host opens it, binds plug-ins and fires their events;
// the public lists record what the page showed, for the example and tests to read.
package kd.bos.host;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {
    private static final AtomicLong PAGES = new AtomicLong();

    private final String pageId = "page" + PAGES.incrementAndGet();
    private final String entityId;
    private final FormView parentView;
    private final FormShowParameter showParameter;
    private final DataModel model;
    private final Map<String, String> pageCache = new ConcurrentHashMap<>();
    private final Map<String, Control> controls = new ConcurrentHashMap<>();
    private final List<AbstractFormPlugin> plugins = new CopyOnWriteArrayList<>();

    public final Set<String> clickListeners = new CopyOnWriteArraySet<>();
    public final Set<String> itemClickListeners = new CopyOnWriteArraySet<>();
    public final List<String> tips = new CopyOnWriteArrayList<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<FormShowParameter> shownForms = new CopyOnWriteArrayList<>();
    public final List<String> updatedViews = new CopyOnWriteArrayList<>();
    public final List<IFormView> formActions = new CopyOnWriteArrayList<>();
    public final Map<String, Boolean> enabled = new ConcurrentHashMap<>();
    public final Map<String, Boolean> visible = new ConcurrentHashMap<>();
    public volatile OperationStatus status;
    public volatile Object returnedData;
    public volatile boolean closed;

    public FormView(String formId, FormView parentView, FormShowParameter showParameter) {
        this.entityId = formId;
        this.parentView = parentView;
        this.showParameter = showParameter == null ? new FormShowParameter() : showParameter;
        this.showParameter.setFormId(formId);
        this.model = new DataModel(this, EntityType.get(formId));
    }

    /** Binds the plug-ins and fires initialize, registerListener, afterCreateNewData and afterBindData. */
    public FormView open(AbstractFormPlugin... formPlugins) {
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin plugin : formPlugins) {
            plugin.setView(this);
            plugins.add(plugin);
        }
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
        plugins.forEach(p -> p.afterCreateNewData(e));
        plugins.forEach(p -> p.afterBindData(e));
        return this;
    }

    public void fireClosedCallBack(String actionId, Object returnData) {
        plugins.forEach(p -> p.closedCallBack(new ClosedCallBackEvent(this, actionId, returnData)));
    }

    public void fireCustomEvent(String eventName, String eventArgs) {
        plugins.forEach(p -> p.customEvent(new CustomEventArgs(this, eventName, eventArgs)));
    }

    public void fireConfirmCallBack(String callBackId, MessageBoxResult result) {
        plugins.forEach(p -> p.confirmCallBack(new MessageBoxClosedEvent(this, callBackId, result)));
    }

    /** The user clicks a control: beforeClick, then click unless a plug-in cancelled it. */
    public void fireClick(String key) {
        Control control = getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(control);
        plugins.forEach(p -> p.beforeClick(before));
        if (!before.isCancel()) {
            plugins.forEach(p -> p.click(new EventObject(control)));
        }
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        plugins.forEach(p -> p.propertyChanged(args));
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                if (value == null) {
                    pageCache.remove(key);
                } else {
                    pageCache.put(key, value);
                }
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    /** A control the form's metadata names, or the edit of a field (BasedataEdit for base data); else null. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            String type = model.getDataEntityType().getControlType(k);
            if (type != null) {
                return "attachmentpanel".equals(type) ? new AttachmentPanel(k) : new Control(k);
            }
            Object prop = model.getProperty(k);
            if (prop == null) {
                return null;
            }
            return "basedata".equals(((FieldProp) prop).getType()) ? new BasedataEdit(k) : new Control(k);
        });
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        messages.add(message + " " + detail);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // Here the form is only added to shownForms, so no page opens and none of its plug-ins
        // run; the platform's showForm opens it.
        shownForms.add(parameter);
    }

    @Override
    public void updateView() {
        updatedViews.add("");
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public void sendFormAction(IFormView view) {
        formActions.add(view);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    /** Closing fires beforeClosed on the plug-ins first. */
    @Override
    public void close() {
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(e));
        // Only the flag is set, so no parent's closedCallBack fires and returnedData goes nowhere;
        // in the platform, closing a child page passes the data from returnDataToParent to the
        // parent's closedCallBack.
        closed = true;
    }

    @Override
    public Object getActionResult() {
        return null;
    }
}
