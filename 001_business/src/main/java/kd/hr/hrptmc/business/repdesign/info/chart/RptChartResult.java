/*
 * Serializable chart payload pairing a chart type string with a list of data points. Both fields
 * start null, and setData keeps the caller's list without copying it.
 */
package kd.hr.hrptmc.business.repdesign.info.chart;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 图表结果：图表类型与各数据点(字段别名 -> 值)
 */
public class RptChartResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String chartType;

    private List<Map<String, Object>> data;

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }
}
