/*
 * Pages the calculated data when an organization summary is active, since CalculateAlgo leaves
 * that case unpaged; otherwise the data goes to the next handler untouched. setPagingConfig must
 * run before doHandler for paging to take effect.
 */
package kd.hr.hrptmc.business.repcalculate.org.handler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.hr.hrptmc.business.common.DataSetTransUtil;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;

/**
 * 行政组织汇总时按分页返回（明细行已在分组计算之前移到汇总组织，见 CalculateAlgo，计算结果无需再合并）。
 * 没有行政组织汇总时分页已在计算中完成，原样传递。
 */
public class AdminOrgLatitudeReduceHandler extends ReportCalculateHandler {

    /**
     * -1 means no paging: every row passes on.
     */
    private int start = -1;
    private int limit = -1;

    public AdminOrgLatitudeReduceHandler(ReportCalculateInfo calculateInfo) {
        super(calculateInfo);
    }

    public AdminOrgLatitudeReduceHandler setPagingConfig(int start, int limit) {
        this.start = start;
        this.limit = limit;
        return this;
    }

    @Override
    public DataSet doHandler(DataSet dataSet) {
        if (!AdminOrgCalHelper.isOrgSummary(calculateInfo)) {
            return doNext(dataSet);
        }
        Field[] fields = dataSet.getRowMeta().getFields();
        List<Map<String, Object>> rows = DataSetTransUtil.dataSetToList(dataSet);
        if (start >= 0 && limit >= 0) {
            // Both bounds clamp to the row count; e.g. start 10 and limit 20 over 15 rows keep
            // rows 10 to 14, and start 20 gives an empty page.
            rows = rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()));
        }
        return doNext(DataSetTransUtil.listToDataset(rows, Arrays.asList(fields)));
    }
}
