/*
 * Editing an expense card opened from a workflow approval (custom param isworkflow): only the approval
 * fields stay editable. Opened otherwise, nothing changes.
 */
package kd.fi.er.formplugin.daily.web.workflow;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class ErMobWorkFlowOtherViewEditUtils {
    private static final String[] APPROVE_FIELDS = {"approveamount", "approvetax"};

    public static void setWorkFlowEditView(IFormView view, Map<String, Object> customParams, IDataModel model, int viewType) {
        if (!Boolean.TRUE.equals(customParams.get("isworkflow"))) {
            return;
        }
        for (IDataEntityProperty prop : model.getDataEntityType().getProperties()) {
            view.setEnable(false, prop.getName());
        }
        for (String field : APPROVE_FIELDS) {
            if (model.getProperty(field) != null) {
                view.setEnable(true, field);
            }
        }
    }
}
