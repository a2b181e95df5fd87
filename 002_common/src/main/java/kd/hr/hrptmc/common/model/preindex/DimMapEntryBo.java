/*
 * Serializable row of a dimension mapping, one per dimension, and the element type of DimMapBo's
 * entry list. It holds the dimension's number, its localized current and original names, its type,
 * its declared and actual mapping sources, a parameter rule and a preset index parameter. All
 * accessors are direct field reads and writes with no checks, so unset fields are null.
 */
package kd.hr.hrptmc.common.model.preindex;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * @ClassName: DimMapEntryBo
 * @Description: 维度映射-分录BO
 */
public class DimMapEntryBo implements Serializable {

    /**
     * Explicit serialization id, kept fixed so stored instances stay readable.
     */
    private static final long serialVersionUID = 2643185705291783566L;

    /**
     * 维度编码
     */
    private String dimNumber;
    /**
     * 维度名称
     */
    private LocaleString dim;
    /**
     * 原始维度名称
     */
    private LocaleString originalDim;
    /**
     * 维度类型
     */
    private String dimType;
    /**
     * 维度映射来源
     */
    private String dimFrom;
    /**
     * 实际维度映射来源
     */
    private String dimRealFrom;
    /**
     * 参数映射规则
     */
    private String paramRule;
    /**
     * 预制指标参数
     */
    private String preIndexParam;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public LocaleString getDim() {
        return dim;
    }

    public void setDim(LocaleString dim) {
        this.dim = dim;
    }

    /**
     * originalDim is held apart from dim; setting one never changes the other.
     */
    public LocaleString getOriginalDim() {
        return originalDim;
    }

    public void setOriginalDim(LocaleString originalDim) {
        this.originalDim = originalDim;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public String getDimFrom() {
        return dimFrom;
    }

    public void setDimFrom(String dimFrom) {
        this.dimFrom = dimFrom;
    }

    /**
     * dimRealFrom is stored beside dimFrom, and neither setter updates the other.
     */
    public String getDimRealFrom() {
        return dimRealFrom;
    }

    public void setDimRealFrom(String dimRealFrom) {
        this.dimRealFrom = dimRealFrom;
    }

    public String getParamRule() {
        return paramRule;
    }

    public void setParamRule(String paramRule) {
        this.paramRule = paramRule;
    }

    public String getPreIndexParam() {
        return preIndexParam;
    }

    public void setPreIndexParam(String preIndexParam) {
        this.preIndexParam = preIndexParam;
    }
}
