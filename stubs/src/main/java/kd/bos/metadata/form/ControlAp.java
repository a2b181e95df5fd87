// Stand-in for the host platform's kd.bos.metadata.form.ControlAp: the design-time metadata of a
// control; createControl gives the client metadata map, buildRuntimeControl the runtime control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public abstract class ControlAp<T extends Control> {
    private String id;
    private String key;
    private LocaleString name;

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** The client metadata of the control: id, key, type and caption. */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id == null ? key : id);
        map.put("key", key);
        map.put("type", getClass().getSimpleName());
        if (name != null) {
            map.put("name", name.getLocaleValue());
        }
        return map;
    }

    public T buildRuntimeControl() {
        T control = newControl();
        control.setKey(key);
        return control;
    }

    protected abstract T newControl();
}
