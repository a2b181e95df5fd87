// Stand-in for the host platform's page dispatcher (the host's part of opening a page): the driver's
// entry point. open() fills the page ids, app and caption of the show parameter from the form
// metadata (see FormMetadata for the format), registers the page in the session and runs the opening
// events on the form's plug-ins: preOpenForm, loadCustomControlMetas, getEntityType,
// afterCreateNewData, registerListener, beforeBindData, afterBindData. A form id without metadata
// opens a page with no plug-ins and no fields (e.g. a list page for a driver to return rows from).
//
//   FormView view = FormRuntime.open(fsp);                 // or FormRuntime.open("hrptmc_report_preview")
//   view.getModel().setValue("field", value);              // -> propertyChanged
//   view.click("btnok"); view.customEvent("customcontrolap", "getMoreData", "{...}");
//   view.invokeOperation("query");                         // -> beforeDoOperation / afterDoOperation
//   view.answerConfirm(MessageBoxResult.Yes); view.runProgress("progressbarap", 100, 200);
//   FormView child = view.getChildren().get(0); child.returnDataToParent(rows); child.close();
//   view.getMessages(); view.getDownloadedFiles(); ((CustomControl) view.getControl("x")).getSentData();
package kd.bos.mvc.form;

import java.util.UUID;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.SessionManager;

public final class FormRuntime {
    private FormRuntime() {
    }

    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter);
    }

    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null, null);
    }

    static FormView open(FormShowParameter parameter, FormView parent) {
        return open(parameter, parent, null);
    }

    static FormView open(FormShowParameter parameter, FormView parent, String f7Field) {
        FormMetadata metadata = FormMetadata.get(parameter.getFormId());
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
            String root = parent.getFormShowParameter().getRootPageId();
            parameter.setRootPageId(root == null ? parent.getPageId() : root);
        }
        if (metadata != null && parameter.getAppId() == null) {
            parameter.setAppId(metadata.getAppId());
        }
        if (parameter.getServiceAppId() == null) {
            parameter.setServiceAppId(parameter.getAppId());
        }
        if (parameter.getFormConfig() == null || parameter.getFormConfig().getCaption() == null) {
            FormConfig config = new FormConfig();
            String caption = metadata == null ? null : metadata.getCaption();
            config.setCaption(new LocaleString(caption == null ? parameter.getFormId() : caption));
            parameter.setFormConfig(config);
        }
        FormView view = new FormView(parameter, metadata, parent);
        view.setF7Field(f7Field);
        SessionManager.getCurrent().put(parameter.getPageId(), view);
        if (parent != null) {
            parent.addChild(view);
        }
        view.open();
        return view;
    }
}
