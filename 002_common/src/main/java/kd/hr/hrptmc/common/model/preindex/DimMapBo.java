/*
 * Serializable holder for the dimension mapping of one preset index in a report. It carries the
 * report's page id and id, a workbook id, the index's number, name, id and mapping source, and the
 * list of per-dimension entries. Accessors read and write fields directly, with no checks and no
 * copies. The entry list returned is therefore the very list that was set, or null if none was
 * set.
 */
package kd.hr.hrptmc.common.model.preindex;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: DimMapBo
 * @Description: 维度映射BO
 */
public class DimMapBo implements Serializable {
    /**
     * Fixed serialization version id; altering it breaks reading instances stored under the old
     * id.
     */
    private static final long serialVersionUID = 6627061427200520303L;
    /**
     * 报告PageId
     */
    private String reportPageId;
    /**
     * 报告Id
     */
    private Long reportId;
    /**
     * 工作簿Id
     */
    private Long workPageId;
    /**
     * 预制指标编码
     */
    private String preIndexNumber;
    /**
     * 预制指标名称
     */
    private String preIndexName;
    /**
     * 预制指标id
     */
    private Long preIndexId;
    /**
     * 维度映射档案来源
     */
    private String preIndexFrom;
    /**
     * 维度映射分录信息
     */
    private List<DimMapEntryBo> dimMapEntryBos;

    /**
     * reportPageId is text, while reportId and workPageId are Long wrappers, so each of them may
     * be null when unset.
     */
    public String getReportPageId() {
        return reportPageId;
    }

    public void setReportPageId(String reportPageId) {
        this.reportPageId = reportPageId;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getPreIndexNumber() {
        return preIndexNumber;
    }

    public void setPreIndexNumber(String preIndexNumber) {
        this.preIndexNumber = preIndexNumber;
    }

    public Long getPreIndexId() {
        return preIndexId;
    }

    public String getPreIndexName() {
        return preIndexName;
    }

    public void setPreIndexName(String preIndexName) {
        this.preIndexName = preIndexName;
    }

    public void setPreIndexId(Long preIndexId) {
        this.preIndexId = preIndexId;
    }

    public String getPreIndexFrom() {
        return preIndexFrom;
    }

    public void setPreIndexFrom(String preIndexFrom) {
        this.preIndexFrom = preIndexFrom;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this object's entries directly.
     */
    public List<DimMapEntryBo> getDimMapEntryBos() {
        return dimMapEntryBos;
    }

    public void setDimMapEntryBos(List<DimMapEntryBo> dimMapEntryBos) {
        this.dimMapEntryBos = dimMapEntryBos;
    }

    public Long getWorkPageId() {
        return workPageId;
    }

    public void setWorkPageId(Long workPageId) {
        this.workPageId = workPageId;
    }
}
