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
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * 行政组织分组：每行的组织换成它在汇总层级上的上级组织（ID 和名称/编码列），
 * 显示全部汇总层级时每行按第0级到汇总层级各出一行。相同维度的行由 AdminOrgLatitudeReduceHandler 合并。
 */
public class AdminOrgGroupHandler extends ReportCalculateHandler {

    public AdminOrgGroupHandler(ReportCalculateInfo calculateInfo) {
        super(calculateInfo);
    }

    @Override
    public DataSet doHandler(DataSet dataSet) {
        if (!AdminOrgCalHelper.isOrgSummary(calculateInfo)) {
            return doNext(dataSet);
        }
        AdminOrgSummaryInfo summaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        Integer depth = AdminOrgCalHelper.getSummaryDepth(summaryInfo);
        String idKey = getColumnKey(AdminOrgCalHelper.getOrgIdFieldAlias(summaryInfo));
        List<String> columns = Arrays.asList(dataSet.getRowMeta().getFieldNames());
        if (depth == null || !columns.contains(idKey)) {
            return doNext(dataSet);
        }
        String textKey = getColumnKey(summaryInfo.getAdminOrgFieldAlias());
        boolean byNumber = summaryInfo.getAdminOrgFieldAlias().endsWith(".number");
        Map<Long, AdminOrg> orgMap = AdminOrgCalHelper.getOrgMap(calculateInfo);
        Long rootId = summaryInfo.getAdminOrgIds().get(0);
        List<Map<String, Object>> result = new ArrayList<>(16);
        for (Map<String, Object> row : DataSetTransUtil.dataSetToList(dataSet)) {
            Object orgId = row.get(idKey);
            List<Long> path = orgId == null ? null : AdminOrgCalHelper.getPath(orgMap, rootId, Long.valueOf(orgId.toString()));
            if (path == null) {
                result.add(row);
                continue;
            }
            int level = Math.min(depth, path.size() - 1);
            for (int i = summaryInfo.getShowAllSummaryLevel() ? 0 : level; i <= level; i++) {
                AdminOrg org = orgMap.get(path.get(i));
                Map<String, Object> summaryRow = new LinkedHashMap<>(row);
                summaryRow.put(idKey, org.getId());
                if (columns.contains(textKey)) {
                    summaryRow.put(textKey, byNumber ? org.getNumber() : org.getName());
                }
                result.add(summaryRow);
            }
        }
        return doNext(DataSetTransUtil.listToDataset(result, Arrays.asList(dataSet.getRowMeta().getFields())));
    }

    /**
     * 行字段中该别名的列名；不是行字段时即别名本身
     */
    private String getColumnKey(String fieldAlias) {
        for (ReportField field : calculateInfo.getRowFieldList()) {
            if (fieldAlias.equals(field.getFieldAlias())) {
                return ReportFieldUtils.getFieldKey(field);
            }
        }
        return fieldAlias;
    }
}
