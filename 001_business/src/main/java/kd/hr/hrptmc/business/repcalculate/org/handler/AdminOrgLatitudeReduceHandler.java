package kd.hr.hrptmc.business.repcalculate.org.handler;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.hr.hrptmc.business.common.DataSetTransUtil;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.common.constant.repcalculate.RepCalculateConstants;

/**
 * 行政组织汇总后的维度合并：维度列（无 α 后缀）相同的行合并为一行，指标列按算法再聚合
 * （sum、count、平均值辅助列相加，max/rownummax 取大，min 取小，avg 由 avgsum/avgcount 重算；
 * 明细行已在分组前移到汇总组织，去重数量在分组时已按合并后的组计数），
 * 然后按分页返回。没有行政组织汇总时分页已在计算中完成，原样传递。
 */
public class AdminOrgLatitudeReduceHandler extends ReportCalculateHandler {

    private static final String SEPARATOR = RepCalculateConstants.CALC_FIELD_KEY_SEPARATOR;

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
        List<String> latitudes = new ArrayList<>(fields.length);
        for (Field field : fields) {
            if (field.getAlias().indexOf(SEPARATOR) <= 0) {
                latitudes.add(field.getAlias());
            }
        }
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>(16);
        for (Map<String, Object> row : DataSetTransUtil.dataSetToList(dataSet)) {
            List<Object> key = new ArrayList<>(latitudes.size());
            latitudes.forEach(latitude -> key.add(row.get(latitude)));
            Map<String, Object> group = groups.get(key);
            if (group == null) {
                groups.put(key, row);
                continue;
            }
            for (Field field : fields) {
                String name = field.getAlias();
                if (name.indexOf(SEPARATOR) > 0) {
                    group.put(name, merge(suffix(name), group.get(name), row.get(name)));
                }
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>(groups.values());
        rows.forEach(this::resetAvg);
        if (start >= 0 && limit >= 0) {
            rows = rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()));
        }
        return doNext(DataSetTransUtil.listToDataset(rows, Arrays.asList(fields)));
    }

    private static String suffix(String name) {
        return name.substring(name.indexOf(SEPARATOR) + 1);
    }

    private static Object merge(String function, Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        switch (function) {
            case "max":
            case RepCalculateConstants.CALC_FUNCTION_ROWNUM:
                return compare(a, b) >= 0 ? a : b;
            case "min":
                return compare(a, b) <= 0 ? a : b;
            case RepCalculateConstants.CALC_FUNCTION_AVG:
                return a;
            default:
                if (a instanceof Number && b instanceof Number) {
                    BigDecimal sum = new BigDecimal(a.toString()).add(new BigDecimal(b.toString()));
                    return a instanceof Long || a instanceof Integer ? (Object) sum.longValue() : sum;
                }
                return a;
        }
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /**
     * 平均值按合并后的 avgsum / avgcount 重算
     */
    private void resetAvg(Map<String, Object> row) {
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            String name = entry.getKey();
            if (name.indexOf(SEPARATOR) > 0 && RepCalculateConstants.CALC_FUNCTION_AVG.equals(suffix(name))) {
                String key = name.substring(0, name.indexOf(SEPARATOR) + 1);
                Object sum = row.get(key + RepCalculateConstants.CALCULATE_SUFFIX_AVGSUM);
                Object count = row.get(key + RepCalculateConstants.CALCULATE_SUFFIX_COUNT);
                if (sum != null && count != null && new BigDecimal(count.toString()).signum() != 0) {
                    entry.setValue(new BigDecimal(sum.toString()).divide(new BigDecimal(count.toString()), MathContext.DECIMAL64));
                }
            }
        }
    }
}
