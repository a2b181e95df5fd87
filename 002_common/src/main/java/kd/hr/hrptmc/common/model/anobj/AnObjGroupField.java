/*
 * Serializable holder for a grouping field, with plain getters and setters. Nothing in the class
 * ties type to which of anObjField or anObjCalField is set, so callers must keep the two
 * consistent.
 */
package kd.hr.hrptmc.common.model.anobj;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 分析对象分组字段：按分析对象字段（field）或计算字段（calField）分组
 */
public class AnObjGroupField implements Serializable {

    private static final long serialVersionUID = -1476293061840652519L;

    private String id;

    private String number;

    /**
     * A LocaleString, so the name can hold text per language.
     */
    private LocaleString name;

    /**
     * field：分析对象字段；calField：计算字段
     */
    private String type;

    /**
     * Filled for a grouping on an analysis object field; left null when the type is calField.
     */
    private QueryFieldBo anObjField;

    /**
     * Filled for a grouping on a calculated field.
     */
    private CalculateFieldBo anObjCalField;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns null unless it was set; the class does not check it against type.
     */
    public QueryFieldBo getAnObjField() {
        return anObjField;
    }

    public void setAnObjField(QueryFieldBo anObjField) {
        this.anObjField = anObjField;
    }

    public CalculateFieldBo getAnObjCalField() {
        return anObjCalField;
    }

    public void setAnObjCalField(CalculateFieldBo anObjCalField) {
        this.anObjCalField = anObjCalField;
    }
}
