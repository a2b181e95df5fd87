// Stand-in for the host platform's kd.bos.metadata.dao.MetadataDao: designer metadata kept in the entity store, as rows
// of "bos_entitymeta" (entities) and "bos_formmeta" (forms) holding "id", "number" and "data" (the metadata as JSON).
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class MetadataDao {
    private MetadataDao() {
    }

    private static String entityOf(MetaCategory category) {
        return category == MetaCategory.Form ? "bos_formmeta" : "bos_entitymeta";
    }

    /** The id of the metadata with that number, or null. */
    public static String getIdByNumber(String number, MetaCategory category) {
        DynamicObject[] rows = ORM.query(entityOf(category), "id", new QFilter[]{new QFilter("number", "=", number)}, null, 1);
        return rows.length == 0 ? null : rows[0].getString("id");
    }

    /** The designer metadata with that id as plain maps and lists, or null. */
    public static Map<String, Object> loadDesignerMetadata(String id) {
        for (MetaCategory category : MetaCategory.values()) {
            DynamicObject row = ORM.loadByPk(entityOf(category), id);
            if (row != null) {
                String data = row.getString("data");
                return data == null ? null : (Map<String, Object>) plain(JSON.parse(data));
            }
        }
        return null;
    }

    private static Object plain(Object json) {
        if (json instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) json).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (json instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) json).forEach(v -> list.add(plain(v)));
            return list;
        }
        return json;
    }
}
