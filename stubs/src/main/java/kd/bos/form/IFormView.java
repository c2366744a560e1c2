// Platform stand-in: a form page as plug-ins see it.
package kd.bos.form;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    IDataModel getModel();

    IPageCache getPageCache();

    String getPageId();

    String getEntityId();

    IFormView getParentView();

    FormShowParameter getFormShowParameter();

    <T> T getControl(String key);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showForm(FormShowParameter parameter);

    void updateView();

    void updateView(String key);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void setStatus(OperationStatus status);

    void sendFormAction(IFormView view);

    void returnDataToParent(Object data);

    void close();

    Object getActionResult();
}
