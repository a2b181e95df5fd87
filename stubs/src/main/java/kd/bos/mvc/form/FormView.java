// Stand-in for the host platform's page (kd.bos.mvc.form.FormView): one open page with its show
// parameter, plug-ins, model, page cache and controls, as kd.bos.form.IFormView. It also is the
// driver's handle on the page: fire what the client would (click, customEvent, answerConfirm,
// tickProgress/runProgress, openF7) and read what the page did (messages, confirms, child pages,
// downloads, visibility, enablement, controls and what they were sent). Open a page with FormRuntime.
package kd.bos.mvc.form;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.metadata.edit.HisModelBasedataEdit;
import kd.bos.ext.hr.metadata.edit.MulHisModelBasedataEdit;
import kd.bos.ext.hr.report.control.VestDate;
import kd.bos.fileservice.LocalFileStore;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;

public class FormView implements IFormView {
    /** A message the page showed: kind is message, tip, error, success or confirm. */
    public record Message(String kind, String text) {
    }

    /** A confirm box waiting for its answer. */
    public record Confirm(String message, ConfirmCallBackListener listener) {
    }

    private static final Map<String, Class<?>> CONTROL_TYPES = Map.ofEntries(
            Map.entry("Control", Control.class), Map.entry("Label", Label.class), Map.entry("Vector", Vector.class),
            Map.entry("Container", Container.class), Map.entry("ProgressBar", ProgressBar.class),
            Map.entry("CustomControl", CustomControl.class), Map.entry("VestDate", VestDate.class),
            Map.entry("FieldEdit", FieldEdit.class), Map.entry("ComboEdit", ComboEdit.class),
            Map.entry("BasedataEdit", BasedataEdit.class), Map.entry("HisModelBasedataEdit", HisModelBasedataEdit.class),
            Map.entry("MulHisModelBasedataEdit", MulHisModelBasedataEdit.class));

    private final FormShowParameter parameter;
    private final FormMetadata metadata;
    private final FormView parent;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final FormModel model;
    /**
     * The cache is a map inside this view object, so it goes away with the view; on the host, a
     * page cache lives in a shared cache store keyed by page id.
     */
    private final IPageCache pageCache = new AppCache.MapCache();
    private final Map<String, Control> controls = new ConcurrentHashMap<>();
    private final Map<String, Control> indexed = new ConcurrentHashMap<>();
    private final Set<String> resolving = new HashSet<>();
    private final Map<String, Boolean> visible = new ConcurrentHashMap<>();
    private final Map<String, Boolean> enable = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> customControlMetas = new ArrayList<>();
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    private final Deque<Confirm> confirms = new LinkedList<>();
    private final List<FormView> children = Collections.synchronizedList(new ArrayList<>());
    private final List<String> operations = Collections.synchronizedList(new ArrayList<>());
    private final List<String> downloads = Collections.synchronizedList(new ArrayList<>());
    private final List<File> downloadedFiles = Collections.synchronizedList(new ArrayList<>());
    private volatile Object returnData;
    private volatile boolean closed;
    private volatile boolean loading;
    private String f7Field;

    FormView(FormShowParameter parameter, FormMetadata metadata, FormView parent) {
        this.parameter = parameter;
        this.metadata = metadata;
        this.parent = parent;
        this.model = new FormModel(this);
    }

    /** Runs the opening events in the host's order; the plug-ins come from the form metadata. */
    void open() {
        for (String className : metadata == null ? List.<String>of() : metadata.getPlugins()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className, true, loader())
                        .getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + className + " of form " + parameter.getFormId(), e);
            }
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(this, parameter);
        fire(p -> p.preOpenForm(preOpen));
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        fire(p -> p.loadCustomControlMetas(metas));
        customControlMetas.addAll(metas.getItems());
        Map<String, JSONObject> fields = metadata == null ? Map.of() : metadata.getFields();
        MainEntityType original = FormModel.buildEntityType(metadata == null ? parameter.getFormId() : metadata.getEntity(), fields);
        GetEntityTypeEventArgs entityType = new GetEntityTypeEventArgs(original);
        fire(p -> p.getEntityType(entityType));
        model.setEntityType(entityType.getNewEntityType() == null ? original : entityType.getNewEntityType(), fields);
        model.createNewData();
        EventObject modelEvent = new EventObject(model);
        fire(p -> p.afterCreateNewData(modelEvent));
        EventObject viewEvent = new EventObject(this);
        fire(p -> p.registerListener(viewEvent));
        fire(p -> p.beforeBindData(viewEvent));
        fire(p -> p.afterBindData(viewEvent));
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader == null ? FormView.class.getClassLoader() : loader;
    }

    void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    private void fireTo(String className, Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            if (plugin.getClass().getName().equals(className)) {
                event.accept(plugin);
            }
        }
    }

    private static String norm(String key) {
        return key.toLowerCase(Locale.ROOT);
    }

    // ---- IFormView ----

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return model.getDataEntityType() == null ? parameter.getFormId() : model.getDataEntityType().getName();
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormModel getModel() {
        return model;
    }

    /** A plug-in's onGetControl wins; then controls indexed at run time; then the metadata's controls and fields. */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Control> T getControl(String key) {
        if (key == null) {
            return null;
        }
        String k = norm(key);
        Control control = controls.get(k);
        if (control != null || !resolving.add(k)) {
            return (T) control;
        }
        try {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            fire(p -> p.onGetControl(args));
            control = args.getControl();
            if (control == null) {
                control = indexed.get(k);
            }
            if (control == null) {
                control = buildControl(key);
            }
            if (control != null) {
                if (control.getKey() == null) {
                    control.setKey(key);
                }
                if (control.getView() == null) {
                    control.setView(this);
                }
                controls.put(k, control);
            }
            return (T) control;
        } finally {
            resolving.remove(k);
        }
    }

    private Control buildControl(String key) {
        String type = null;
        if (metadata != null) {
            for (Map.Entry<String, String> e : metadata.getControls().entrySet()) {
                if (e.getKey().equalsIgnoreCase(key)) {
                    type = e.getValue();
                }
            }
        }
        if (type == null) {
            return model.createEdit(key);
        }
        try {
            Class<?> cls = CONTROL_TYPES.containsKey(type) ? CONTROL_TYPES.get(type) : Class.forName(type, true, loader());
            return (Control) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("control type " + type + " of " + key, e);
        }
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        // The state is kept on this view, keyed in lower case, for isVisible to read; the host
        // sends it to the client instead.
        for (String key : keys) {
            visible.put(norm(key), Boolean.TRUE.equals(value));
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enable.put(norm(key), Boolean.TRUE.equals(value));
        }
    }

    @Override
    public void updateView(String key) {
        // The client re-reads the model here; the stand-in's controls read the model directly.
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> meta) {
        controlMetadata.computeIfAbsent(norm(key), k -> new ConcurrentHashMap<>()).putAll(meta);
    }

    @Override
    public void createControlIndex(List<?> items) {
        for (Object item : items) {
            if (item instanceof Control) {
                Control control = (Control) item;
                if (control.getView() == null) {
                    control.setView(this);
                }
                if (control.getKey() != null) {
                    indexed.put(norm(control.getKey()), control);
                }
                if (control instanceof Container) {
                    createControlIndex(((Container) control).getItems());
                }
            }
        }
    }

    @Override
    public void cacheFormShowParameter() {
        // The show parameter is the page's live object, so its changes are kept already.
    }

    @Override
    public void showForm(FormShowParameter p) {
        // The child page opens right away, inside this call, and all its opening events run before
        // showForm returns; on the host, showForm only queues an action for the client, and the
        // child's opening events run later, when the client loads it.
        FormRuntime.open(p, this);
    }

    @Override
    public void invokeOperation(String operateKey) {
        invokeOperation(operateKey, OperateOption.create());
    }

    /** Fires beforeDoOperation (which may cancel) and afterDoOperation; the operations of these pages do nothing else. */
    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        operations.add(operateKey);
        AbstractOperate operate = new AbstractOperate(operateKey, option == null ? OperateOption.create() : option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return;
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate);
        fire(p -> p.afterDoOperation(after));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // The options argument is ignored and the box is only queued; on the host, the box goes to
        // the client and confirmCallBack runs when the user answers, which here happens only when
        // the driver calls answerConfirm.
        messages.add(new Message("confirm", message));
        synchronized (confirms) {
            confirms.add(new Confirm(message, listener));
        }
    }

    @Override
    public void showMessage(String message) {
        // Messages and notifications are kept in the list for the driver to read; on the host,
        // they are sent to the client to show.
        messages.add(new Message("message", message));
    }

    @Override
    public void showTipNotification(String message) {
        messages.add(new Message("tip", message));
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add(new Message("error", message));
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add(new Message("success", message));
    }

    @Override
    public void showLoading(LocaleString text) {
        // The text is ignored and only a flag is set, while the host shows a loading mask with
        // that text on the client.
        loading = true;
    }

    @Override
    public void hideLoading() {
        loading = false;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** beforeClosed may keep the page open; else the parent hears closedCallBack, then the page is released. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        closed = true;
        SessionManager.getCurrent().remove(getPageId());
        if (parent != null) {
            parent.childClosed(this);
        }
        EventObject release = new EventObject(this);
        fire(p -> p.pageRelease(release));
    }

    private void childClosed(FormView child) {
        Object data = child.returnData;
        if (child.f7Field != null && data instanceof ListSelectedRowCollection && !((ListSelectedRowCollection) data).isEmpty()) {
            List<Object> ids = new ArrayList<>();
            for (ListSelectedRow row : (ListSelectedRowCollection) data) {
                ids.add(row.getPrimaryKeyValue());
            }
            boolean multi = ((ListShowParameter) child.parameter).isMultiSelect();
            model.setValue(child.f7Field, multi ? ids.toArray() : ids.get(0));
        }
        CloseCallBack callBack = child.parameter.getCloseCallBack();
        if (callBack != null) {
            ClosedCallBackEvent evt = new ClosedCallBackEvent(this, callBack.getActionId(), data);
            fireTo(callBack.getClassName(), p -> p.closedCallBack(evt));
        }
    }

    /** Records the URL and the local file it stands for (the file a user would get). */
    @Override
    public void download(String url) {
        // The URL is recorded rather than sent to the browser; on the host, sending it to the
        // browser is what starts the download.
        downloads.add(url);
        File file = LocalFileStore.resolve(url);
        if (file != null) {
            downloadedFiles.add(file);
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
        // The host pushes the other page's pending client actions; the stand-in's pages keep theirs.
    }

    // ---- driver: what the client would do ----

    /** Clicks a control: its click listeners hear it. */
    public void click(String key) {
        Control control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("form " + parameter.getFormId() + " has no control " + key);
        }
        EventObject evt = new EventObject(control);
        for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
            listener.click(evt);
        }
    }

    /** A custom control sends an event: every plug-in hears it. */
    public void customEvent(String key, String eventName, String eventArgs) {
        Control control = getControl(key);
        CustomEventArgs args = new CustomEventArgs(control == null ? this : control, key, eventName, eventArgs);
        fire(p -> p.customEvent(args));
    }

    /** Answers the oldest open confirm box (OK answers Yes); false if none was open. */
    public boolean answerConfirm(MessageBoxResult result) {
        Confirm confirm;
        synchronized (confirms) {
            confirm = confirms.poll();
        }
        if (confirm == null) {
            return false;
        }
        ConfirmCallBackListener listener = confirm.listener();
        if (listener != null) {
            MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
            fireTo(listener.getClassName(), p -> p.confirmCallBack(evt));
        }
        return true;
    }

    /** One timer tick of a progress bar; returns the percentage it shows. */
    public int tickProgress(String key) {
        ProgressBar bar = getControl(key);
        return bar.tick();
    }

    /** Ticks a progress bar every sleepMillis while it runs and the page is open, at most maxTicks times; returns the ticks made. */
    public int runProgress(String key, int maxTicks, long sleepMillis) throws InterruptedException {
        ProgressBar bar = getControl(key);
        int ticks = 0;
        while (ticks < maxTicks && !closed && bar.isStarted()) {
            bar.tick();
            ticks++;
            Thread.sleep(sleepMillis);
        }
        return ticks;
    }

    /**
     * Opens the F7 list of a base-data field: its edit's listeners hear beforeF7Select; returns
     * the list page. Closing it after returnDataToParent(a
     * ListSelectedRowCollection) sets the field.
     */
    public FormView openF7(String key) {
        Control control = getControl(key);
        ListShowParameter list = ShowFormHelper.createShowListForm(model.getBaseEntity(key), model.isMultiSelect(key), 0, true);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(control, model.getProperty(key), list);
        if (control instanceof BasedataEdit) {
            for (BeforeF7SelectListener listener : new ArrayList<>(((BasedataEdit) control).getBeforeF7SelectListeners())) {
                listener.beforeF7Select(evt);
            }
        }
        return FormRuntime.open(list, this, key);
    }

    void setF7Field(String f7Field) {
        this.f7Field = f7Field;
    }

    void addChild(FormView child) {
        children.add(child);
    }

    // ---- driver: what the page did ----

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    /** The texts of the messages of one kind (message, tip, error, success, confirm). */
    public List<String> getMessages(String kind) {
        List<String> texts = new ArrayList<>();
        for (Message m : getMessages()) {
            if (m.kind().equals(kind)) {
                texts.add(m.text());
            }
        }
        return texts;
    }

    public List<Confirm> getOpenConfirms() {
        synchronized (confirms) {
            return new ArrayList<>(confirms);
        }
    }

    /** The pages this page opened, in order. */
    public List<FormView> getChildren() {
        return new ArrayList<>(children);
    }

    /** The operations invoked on this page, in order. */
    public List<String> getOperations() {
        return new ArrayList<>(operations);
    }

    public List<String> getDownloads() {
        return new ArrayList<>(downloads);
    }

    public List<File> getDownloadedFiles() {
        return new ArrayList<>(downloadedFiles);
    }

    /** Control metadata sent by plug-ins in loadCustomControlMetas. */
    public List<Map<String, Object>> getCustomControlMetas() {
        return customControlMetas;
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(norm(key));
    }

    /** Visible unless setVisible(false) was the last call for the key. */
    public boolean isVisible(String key) {
        return visible.getOrDefault(norm(key), Boolean.TRUE);
    }

    /** Enabled unless setEnable(false) was the last call for the key. */
    public boolean isEnabled(String key) {
        return enable.getOrDefault(norm(key), Boolean.TRUE);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }
}
