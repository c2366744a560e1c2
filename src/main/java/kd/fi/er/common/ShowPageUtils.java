/*
 * Opens a web form from a parameter map: formId, and the rest (showType, needCallBack...) as custom params.
 */
package kd.fi.er.common;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ShowPageUtils {
    public static void showWebForm(Map<String, Object> paramMap, AbstractFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) paramMap.get("formId"));
        parameter.getCustomParams().putAll(paramMap);
        plugin.getView().showForm(parameter);
    }
}
