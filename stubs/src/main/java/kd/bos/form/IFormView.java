// Stand-in for the host platform's kd.bos.form.IFormView: one open page as its plug-ins see it. The
// form runtime's implementation is kd.bos.mvc.form.FormView.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    String getPageId();

    /** Number of the entity the page's model is built on. */
    String getEntityId();

    IPageCache getPageCache();

    IDataModel getModel();

    /** The control with this key (a plug-in may supply it in onGetControl), or null if the page has none. */
    <T extends Control> T getControl(String key);

    IFormView getParentView();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    /** Registers runtime controls (and the items of containers among them) under their keys. */
    void createControlIndex(List<?> controls);

    void cacheFormShowParameter();

    void showForm(FormShowParameter parameter);

    void invokeOperation(String operateKey);

    void invokeOperation(String operateKey, OperateOption option);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showMessage(String message);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showLoading(LocaleString text);

    void hideLoading();

    void returnDataToParent(Object data);

    void close();

    void download(String url);

    void sendFormAction(IFormView view);
}
