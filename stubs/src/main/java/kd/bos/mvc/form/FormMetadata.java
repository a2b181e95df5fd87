// Stand-in helper (no host counterpart; the host keeps form metadata in its designer database): reads
// the form metadata that ships with the main code as classpath resources.
//
// FORM METADATA FORMAT: one JSON file per form, at /formmeta/<formId>.json on the classpath (so in a
// module's src/main/resources/formmeta/). Every key is optional:
// {
//   "caption":  "Export progress",           // form caption (FormShowParameter.getFormConfig().getCaption())
//   "appId":    "hrptmc",                     // app of the form (getAppId/getServiceAppId when the opener set none)
//   "entity":   "hrptmc_paramconfig",         // number of the model's entity type (default: the form id)
//   "plugins":  ["kd.hr...ReportParamConfigPlugin"],   // plug-in classes, run in this order
//   "fields":   { "<key>": { "type": "<type>", "baseEntity": "<entity number>", "default": <value> } },
//   "controls": { "<key>": "<control type>" }
// }
// Field types: text, boolean, combo, integer, long, decimal, date, basedata, mulbasedata (baseEntity is
// the referenced entity of basedata/mulbasedata). A field's edit control needs no "controls" entry.
// Control types: Control, Label, Vector, Container, ProgressBar, CustomControl, VestDate, FieldEdit,
// ComboEdit, BasedataEdit, HisModelBasedataEdit, MulHisModelBasedataEdit, or a fully qualified class
// name of a kd.bos.form.control.Control subclass. A key that is neither a control nor a field and that
// no plug-in supplies in onGetControl has no control (IFormView.getControl gives null).
package kd.bos.mvc.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class FormMetadata {
    private static final Map<String, Optional<FormMetadata>> CACHE = new ConcurrentHashMap<>();

    private final String formId;
    private final JSONObject json;

    private FormMetadata(String formId, JSONObject json) {
        this.formId = formId;
        this.json = json;
    }

    /** The metadata of a form, or null when no /formmeta/<formId>.json is on the classpath. */
    public static FormMetadata get(String formId) {
        if (formId == null) {
            return null;
        }
        return CACHE.computeIfAbsent(formId, FormMetadata::read).orElse(null);
    }

    private static Optional<FormMetadata> read(String formId) {
        String path = "formmeta/" + formId + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(path);
        if (in == null) {
            in = FormMetadata.class.getResourceAsStream("/" + path);
        }
        if (in == null) {
            return Optional.empty();
        }
        try (InputStream stream = in) {
            String text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            return Optional.of(new FormMetadata(formId, JSON.parseObject(text, Feature.OrderedField)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getCaption() {
        return json.getString("caption");
    }

    public String getAppId() {
        return json.getString("appId");
    }

    public String getEntity() {
        String entity = json.getString("entity");
        return entity == null ? formId : entity;
    }

    public List<String> getPlugins() {
        return json.containsKey("plugins") ? json.getJSONArray("plugins").toJavaList(String.class) : new ArrayList<>();
    }

    /** Field key -> its definition (type, baseEntity, default), in file order. */
    public Map<String, JSONObject> getFields() {
        Map<String, JSONObject> fields = new LinkedHashMap<>();
        JSONObject obj = json.getJSONObject("fields");
        if (obj != null) {
            for (String key : obj.keySet()) {
                fields.put(key, obj.getJSONObject(key));
            }
        }
        return fields;
    }

    /** Control key -> control type. */
    public Map<String, String> getControls() {
        JSONObject obj = json.getJSONObject("controls");
        if (obj == null) {
            return Collections.emptyMap();
        }
        Map<String, String> controls = new LinkedHashMap<>();
        for (String key : obj.keySet()) {
            controls.put(key, obj.getString(key));
        }
        return controls;
    }
}
