/*
 * Moves detail rows to summary organizations before grouping. group looks up each row's
 * organization path below the first selected organization and emits a copy of the row for the
 * summary level, or for every level from 0 up to it when the organization field is a row field.
 * Rows with no organization, or outside that tree, pass through unchanged, and doHandler hands
 * data on unchanged in the handler chain.
 */
package kd.hr.hrptmc.business.repcalculate.org.handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.hr.hrptmc.business.common.DataSetTransUtil;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper.AdminOrg;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * 行政组织分组：每条明细行的组织换成它在汇总层级上的上级组织（ID 和名称/编码列）。报表行字段展示该组织字段时，
 * 按第0级到汇总层级各出一行，上级组织的行即其整个下级的汇总（页面与引出一致）；不展示时只出汇总层级一行。
 * 明细行在分组计算之前移动（CalculateAlgo），去重数量才按合并后的组计数；处理链中的本处理器原样传递。
 */
public class AdminOrgGroupHandler extends ReportCalculateHandler {

    public AdminOrgGroupHandler(ReportCalculateInfo calculateInfo) {
        super(calculateInfo);
    }

    @Override
    public DataSet doHandler(DataSet dataSet) {
        return doNext(dataSet);
    }

    /**
     * 明细行（列名为字段别名）移到汇总组织
     */
    public DataSet group(DataSet dataSet) {
        AdminOrgSummaryInfo summaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        Integer depth = AdminOrgCalHelper.getSummaryDepth(summaryInfo);
        String idKey = AdminOrgCalHelper.getOrgIdFieldAlias(summaryInfo);
        List<String> columns = Arrays.asList(dataSet.getRowMeta().getFieldNames());
        // No summary depth, or no organization ID column in the detail, leaves the rows as they
        // are.
        if (depth == null || !columns.contains(idKey)) {
            return dataSet;
        }
        String textKey = summaryInfo.getAdminOrgFieldAlias();
        // An alias ending in .number means the text column gets the organization number; otherwise
        // it gets the name.
        boolean byNumber = summaryInfo.getAdminOrgFieldAlias().endsWith(".number");
        Map<Long, AdminOrg> orgMap = AdminOrgCalHelper.getOrgMap(calculateInfo);
        // Only the first selected organization is used as the root of every path.
        Long rootId = summaryInfo.getAdminOrgIds().get(0);
        boolean everyLevel = calculateInfo.getRowFieldList().stream().anyMatch(field -> textKey.equals(field.getFieldAlias()));
        List<Map<String, Object>> result = new ArrayList<>(16);
        for (Map<String, Object> row : DataSetTransUtil.dataSetToList(dataSet)) {
            Object orgId = row.get(idKey);
            List<Long> path = orgId == null ? null : AdminOrgCalHelper.getPath(orgMap, rootId, Long.valueOf(orgId.toString()));
            if (path == null) {
                result.add(row);
                continue;
            }
            // Caps the level at the path length; e.g. depth 2 with path [root, A, B, C] gives
            // level 2, so a row of C becomes a row of B, or rows of root, A and B when every level
            // is shown, while a row of A (path size 2) gives level 1.
            int level = Math.min(depth, path.size() - 1);
            for (int i = everyLevel ? 0 : level; i <= level; i++) {
                AdminOrg org = orgMap.get(path.get(i));
                // Each level gets its own copy, so the source row's values stay unchanged across
                // levels.
                Map<String, Object> summaryRow = new LinkedHashMap<>(row);
                summaryRow.put(idKey, org.getId());
                if (columns.contains(textKey)) {
                    summaryRow.put(textKey, byNumber ? org.getNumber() : org.getName());
                }
                result.add(summaryRow);
            }
        }
        return DataSetTransUtil.listToDataset(result, Arrays.asList(dataSet.getRowMeta().getFields()));
    }
}
