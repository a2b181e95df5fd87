/*
 * Node of a tree of entity records used for export. Each node holds its entity number, its field
 * list and a flat data map, plus child nodes linked one-to-one (a plain list) or one-to-many
 * (lists grouped under a key). getDataRecursion flattens the tree into nested maps: each
 * one-to-one child goes under its entity number, and each one-to-many group becomes a list of maps
 * under its key. The lazy getters create empty collections on first access, so callers can add
 * children without a null check, and addAnObjRelEntityMap does the same for the entry relation
 * map.
 */
package kd.hr.hrptmc.common.model.exp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class ExpEntityBo {

    private String entityNumber;
    private List<String> fields;
    private Map<String, Object> data;

    private Map<String,List<ExpEntityBo>> one2ManyEntityMapList;

    private List<ExpEntityBo> one2OneEntityList;

    /**
     * 主实体number
     */
    private String anObjMainEntityNumber;
    /**
     * 分录实体与主实体关联关系
     */
    private Map<String,String> anObjRelEntityMap;

    /**
     * 报告引用复杂属性
     */
    private List<RptRefComplexPropBo> refComplexPropBoList;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, List<ExpEntityBo>> getOne2ManyEntityMapList() {
        // Created on first access so callers can put groups straight into the returned map; the
        // live field is returned, not a copy.
        if (one2ManyEntityMapList == null) {
            one2ManyEntityMapList = new HashMap<>(16);
        }
        return one2ManyEntityMapList;
    }

    public List<ExpEntityBo> getOne2OneEntityList() {
        if (one2OneEntityList == null) {
            one2OneEntityList = new ArrayList<>(10);
        }
        return one2OneEntityList;
    }

    /**
     * 树状实体，数据递归出来
     */
    public Map<String, Object> getDataRecursion() {
        // Copies data so the nested result never alters this node's own map, and LinkedHashMap
        // keeps data's key order; a null data makes the copy constructor throw.
        Map<String, Object> rstData = new LinkedHashMap<>(data);
        // A node with empty data returns an empty map, and its children are dropped even if some
        // exist.
        if (rstData.isEmpty()) {
            return rstData;
        }

        // 一对一
        Map<String, Object> ooEntityData = getDataRecursion(one2OneEntityList);
        // Each one-to-one child lands under its entity number; a data key with the same name is
        // overwritten by that child's map.
        if (MapUtils.isNotEmpty(ooEntityData)) {
            rstData.putAll(ooEntityData);
        }

        // 一对多
        Map<String,List<ExpEntityBo>> one2ManyEntityMapList = getOne2ManyEntityMapList();
        one2ManyEntityMapList.forEach((key,val)->{
            List<Map<String, Object>> listMap = new ArrayList<>(10);
            for (ExpEntityBo expEntityBo : val) {
                listMap.add(expEntityBo.getDataRecursion());
            }
            // Example: key "entries" with two child nodes gives rstData["entries"] = [map1, map2],
            // replacing any data value stored under that key.
            rstData.put(key, listMap);
        });

        return rstData;
    }

    /**
     * A null list returns null, which the MapUtils check in the caller skips; an empty list gives
     * an empty map. Children sharing an entity number collide, and the later one wins.
     */
    private Map<String, Object> getDataRecursion(List<ExpEntityBo> expEntityBoList) {
        if(expEntityBoList == null) {
            return null;
        }
        Map<String, Object> rstData = new HashMap<>(16);
        for (ExpEntityBo expEntityBo : expEntityBoList) {
            rstData.put(expEntityBo.getEntityNumber(), expEntityBo.getDataRecursion());
        }
        return rstData;
    }

    public String getAnObjMainEntityNumber() {
        return anObjMainEntityNumber;
    }

    public void setAnObjMainEntityNumber(String anObjMainEntityNumber) {
        this.anObjMainEntityNumber = anObjMainEntityNumber;
    }

    public Map<String, String> getAnObjRelEntityMap() {
        return anObjRelEntityMap;
    }

    /**
     * Creates the map on first use; a repeated key replaces the earlier value.
     */
    public void addAnObjRelEntityMap(String key,String value) {
        if (anObjRelEntityMap == null) {
            anObjRelEntityMap = new HashMap<>(16);
        }
        anObjRelEntityMap.put(key,value);
    }

    public void setAnObjRelEntityMap(Map<String, String> anObjRelEntityMap) {
        this.anObjRelEntityMap = anObjRelEntityMap;
    }

    public List<RptRefComplexPropBo> getRefComplexPropBoList() {
        return refComplexPropBoList;
    }

    public void setRefComplexPropBoList(List<RptRefComplexPropBo> refComplexPropBoList) {
        this.refComplexPropBoList = refComplexPropBoList;
    }
}
