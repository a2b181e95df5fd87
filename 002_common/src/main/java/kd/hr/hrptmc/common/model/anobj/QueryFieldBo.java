/*
 * Adds the raw option JSON of a dropdown and a base-data-id flag to the common query-field model.
 * The JSON stays an unparsed string.
 */
package kd.hr.hrptmc.common.model.anobj;

import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * 分析对象的查询字段
 */
public class QueryFieldBo extends QueryFieldCommonBo {

    private static final long serialVersionUID = -5096375120286917338L;

    /**
     * 下拉控件的选项数据（json）
     */
    private String data;

    /**
     * 是否为基础资料的内码辅助字段（辅助信息不返回前端）
     */
    private boolean baseDataId;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * A primitive boolean, so it is false until set.
     */
    public boolean isBaseDataId() {
        return baseDataId;
    }

    public void setBaseDataId(boolean baseDataId) {
        this.baseDataId = baseDataId;
    }
}
