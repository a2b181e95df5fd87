// Stand-in for the host platform's form data model (kd.bos.entity.datamodel.IDataModel): one
// DynamicObject of the page's entity type. setValue converts the value by the declared property
// (a base-data id becomes the row loaded from the entity store, ids of a multi-select base-data field
// become a MulBasedataDynamicObjectCollection, booleans, combos, decimals and longs get their type)
// and, when the value changed, fires propertyChanged to the page's plug-ins. Keys no property declares
// are kept as given.
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormModel implements IDataModel {
    private final FormView view;
    private volatile MainEntityType type;
    private Map<String, JSONObject> fields = Map.of();
    private volatile DynamicObject data;
    private volatile boolean dataChanged;

    FormModel(FormView view) {
        this.view = view;
    }

    /** The entity type of a form's metadata fields (see FormMetadata for the field types). */
    static MainEntityType buildEntityType(String entity, Map<String, JSONObject> fields) {
        MainEntityType type = new MainEntityType(entity);
        for (Map.Entry<String, JSONObject> e : fields.entrySet()) {
            String kind = e.getValue() == null ? null : e.getValue().getString("type");
            DynamicProperty prop;
            switch (kind == null ? "text" : kind) {
                case "boolean": prop = new BooleanProp(); break;
                case "combo": prop = new ComboProp(); break;
                case "long": prop = new LongProp(); break;
                case "decimal": prop = new DecimalProp(); break;
                case "date": prop = new DateProp(); break;
                case "basedata": prop = new BasedataProp(); break;
                case "mulbasedata": prop = new MulBasedataProp(); break;
                case "text": prop = new TextProp(); break;
                default: throw new IllegalArgumentException("field " + e.getKey() + " of " + entity + ": unknown type " + kind);
            }
            prop.setName(e.getKey());
            String base = e.getValue() == null ? null : e.getValue().getString("baseEntity");
            if (prop instanceof BasedataProp) {
                ((BasedataProp) prop).setBaseEntityId(base);
            } else if (prop instanceof MulBasedataProp) {
                ((MulBasedataProp) prop).setBaseEntityId(base);
            }
            type.registerSimpleProperty(prop);
        }
        return type;
    }

    void setEntityType(MainEntityType type, Map<String, JSONObject> fields) {
        this.type = type;
        this.fields = fields;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /** New data: booleans false, then the metadata defaults; fires nothing. */
    @Override
    public void createNewData() {
        DynamicObject obj = (DynamicObject) type.createInstance();
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof BooleanProp) {
                obj.set(prop.getName(), Boolean.FALSE);
            }
        }
        for (Map.Entry<String, JSONObject> e : fields.entrySet()) {
            if (e.getValue() != null && e.getValue().containsKey("default")) {
                obj.set(e.getKey(), convert(type.findProperty(e.getKey()), e.getValue().get("default")));
            }
        }
        data = obj;
        dataChanged = false;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        IDataEntityProperty prop = type.findProperty(key);
        Object newValue = convert(prop, value);
        Object oldValue = data.get(key);
        if (same(oldValue, newValue)) {
            return;
        }
        data.set(key, newValue);
        dataChanged = true;
        PropertyChangedArgs args = new PropertyChangedArgs(prop == null ? getProperty(key) : prop,
                new ChangeData[]{new ChangeData(newValue)});
        view.fire(p -> p.propertyChanged(args));
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    /** The declared property of a key, or a plain property of that name. */
    IDataEntityProperty getProperty(String key) {
        IDataEntityProperty prop = type.findProperty(key);
        return prop != null ? prop : new DynamicProperty(key, "");
    }

    String getBaseEntity(String key) {
        IDataEntityProperty prop = type.findProperty(key);
        if (prop instanceof BasedataProp) {
            return ((BasedataProp) prop).getBaseEntityId();
        }
        return prop instanceof MulBasedataProp ? ((MulBasedataProp) prop).getBaseEntityId() : null;
    }

    boolean isMultiSelect(String key) {
        return type.findProperty(key) instanceof MulBasedataProp;
    }

    /** The edit control of a declared field, or null. */
    Control createEdit(String key) {
        IDataEntityProperty prop = type == null ? null : type.findProperty(key);
        if (prop == null) {
            return null;
        }
        if (prop instanceof BasedataProp || prop instanceof MulBasedataProp) {
            return new BasedataEdit();
        }
        return prop instanceof ComboProp ? new ComboEdit() : new FieldEdit();
    }

    private static Object convert(IDataEntityProperty prop, Object value) {
        if (value == null || prop == null) {
            return value;
        }
        if (prop instanceof BasedataProp) {
            return value instanceof DynamicObject ? value : load(value, ((BasedataProp) prop).getBaseEntityId());
        }
        if (prop instanceof MulBasedataProp) {
            return toMulBasedata(value, ((MulBasedataProp) prop).getBaseEntityId());
        }
        if (prop instanceof BooleanProp) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                return ((Number) value).doubleValue() != 0;
            }
            String s = value.toString().trim();
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        if (prop instanceof ComboProp) {
            return value.toString();
        }
        if (prop instanceof DecimalProp || prop instanceof LongProp) {
            String s = value.toString().trim();
            if (s.isEmpty()) {
                return null;
            }
            BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(s);
            return prop instanceof LongProp ? (Object) number.longValue() : number;
        }
        return value;
    }

    private static DynamicObject load(Object id, String entity) {
        Object pk = id;
        if (id instanceof String) {
            String s = ((String) id).trim();
            if (s.isEmpty()) {
                return null;
            }
            pk = s.matches("-?\\d+") ? (Object) Long.parseLong(s) : s;
        }
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    private static MulBasedataDynamicObjectCollection toMulBasedata(Object value, String entity) {
        if (value instanceof MulBasedataDynamicObjectCollection) {
            return (MulBasedataDynamicObjectCollection) value;
        }
        Collection<?> items = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")) {
                rows.add((DynamicObject) item);
                continue;
            }
            DynamicObject ref = item instanceof DynamicObject ? (DynamicObject) item : load(item, entity);
            if (ref != null) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", ref);
                row.set("fbasedataid_id", ref.getPkValue());
            }
        }
        return rows;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof Collection || b instanceof Collection) {
            return a == b || (ids(a) != null && ids(a).equals(ids(b)));
        }
        return Objects.equals(a, b);
    }

    private static List<Object> ids(Object rows) {
        if (!(rows instanceof Collection)) {
            return null;
        }
        List<Object> ids = new ArrayList<>();
        for (Object row : (Collection<?>) rows) {
            ids.add(row instanceof DynamicObject ? ((DynamicObject) row).get("fbasedataid_id") : row);
        }
        return ids;
    }
}
