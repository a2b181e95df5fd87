/*
 * Turns the analysis object's detail rows into the report's grouped data. query loads the detail,
 * which is first moved to summary organizations when an organization summary applies. aggregate
 * then groups it by dimension aliases and adds one column per index key and calculation function,
 * and the result is sorted by dimension keys and paged. Row dimensions are the row fields that are
 * not transposed; transposed row fields and column fields form the other dimensions, and when any
 * exist a page counts row-dimension combinations rather than raw rows. count and totalCalculate
 * reuse the same query and grouping.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.hr.hbp.business.service.complexobj.HRComplexObjQueryService;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgGroupHandler;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;
import kd.hr.hrptmc.common.constant.repcalculate.RepCalculateConstants;

/**
 * 报表数据集计算：查询分析对象（复杂对象）的明细行，按维度分组、按指标算法聚合（列名为 唯一键α算法，
 * 平均值另带 αavgsum、αavgcount 辅助列）、按维度排序后分页。维度列名为字段唯一键。
 * 有行/列转置等非行维度时，分页与计数按行维度组合计。
 */
public class CalculateAlgo {

    /**
     * Sort direction word, compared case-insensitively with a field's sort setting and appended to
     * its sort item.
     */
    private static final String DESC = "desc";

    /**
     * Both are read on every call, and query runs a fresh detail query each time calculate, count
     * or totalCalculate needs it.
     */
    private final HRComplexObjContext complexObjContext;
    private final ReportCalculateInfo calculateInfo;

    public CalculateAlgo(HRComplexObjContext complexObjContext, ReportCalculateInfo calculateInfo) {
        this.complexObjContext = complexObjContext;
        this.calculateInfo = calculateInfo;
    }

    /**
     * A negative start or limit returns every row unpaged; count relies on this by calling
     * calculate(-1, -1).
     */
    public DataSet calculate(int start, int limit) {
        // Transposed keys are excluded here so a transposed field is grouped once, as an other
        // dimension, not twice.
        List<ReportField> rowLatitudes = ReportFieldDivideHelper.getRowLatitudeFields(calculateInfo, getTransposeKeys());
        List<ReportField> otherLatitudes = getOtherLatitudes();
        List<ReportField> allLatitudes = new ArrayList<>(rowLatitudes);
        allLatitudes.addAll(otherLatitudes);
        // Row dimensions come first, so the sort below orders by row key before column key;
        // getLatitudeFields also drops a later field with a key already seen.
        List<ReportField> latitudes = ReportFieldDivideHelper.getLatitudeFields(allLatitudes);
        // 行政组织汇总时明细行先移到汇总组织再分组，去重数量按合并后的组计数
        DataSet detail = AdminOrgCalHelper.isOrgSummary(calculateInfo) ? new AdminOrgGroupHandler(calculateInfo).group(query()) : query();
        DataSet dataSet = aggregate(detail, latitudes);
        // With no dimensions there are no sort keys, so ordering is skipped.
        if (!latitudes.isEmpty()) {
            dataSet = dataSet.orderBy(getSortItems(latitudes));
        }
        // 行政组织汇总时由 AdminOrgLatitudeReduceHandler 分页
        if (start < 0 || limit < 0 || AdminOrgCalHelper.isOrgSummary(calculateInfo)) {
            return dataSet;
        }
        // Without other dimensions each row is one row-key combination and a plain range works;
        // otherwise one combination spans several rows, one per column or transpose value, and
        // pageByRowKey keeps them on the same page.
        return otherLatitudes.isEmpty() ? dataSet.range(start, limit) : pageByRowKey(dataSet, rowLatitudes, start, limit);
    }

    /**
     * 行维度组合的个数（行政组织汇总时为按组织合并后的行数）
     */
    public long count(int start, int limit) {
        // In the summary case rows are copied per organization level before grouping, so the count
        // must come from the full calculation, not from grouping the raw query.
        if (AdminOrgCalHelper.isOrgSummary(calculateInfo)) {
            return size(calculate(-1, -1));
        }
        List<ReportField> rowLatitudes = ReportFieldDivideHelper.getLatitudeFields(
                ReportFieldDivideHelper.getRowLatitudeFields(calculateInfo, getTransposeKeys()));
        // Aliases rather than field keys, because this grouping runs on raw detail rows whose
        // columns are named by alias.
        Set<String> aliases = new LinkedHashSet<>(16);
        rowLatitudes.forEach(field -> aliases.add(field.getFieldAlias()));
        // No row dimensions means the result is a single total row, hence 1; otherwise the count
        // is the number of distinct alias combinations in the detail.
        return aliases.isEmpty() ? 1L : size(query().groupBy(aliases.toArray(new String[0])).finish());
    }

    /**
     * Counts by reading the data set to its end, so the caller must not expect to read it again.
     */
    private static long size(DataSet dataSet) {
        long count = 0;
        while (dataSet.hasNext()) {
            dataSet.next();
            count++;
        }
        return count;
    }

    /**
     * 合计行：指标在全部明细上聚合，只按列维度和转置维度分组
     */
    public DataSet totalCalculate(int start, int limit) {
        // Only column and transpose dimensions, so all row-dimension values fold into one total
        // per column value.
        List<ReportField> latitudes = ReportFieldDivideHelper.getLatitudeFields(getOtherLatitudes());
        DataSet dataSet = aggregate(query(), latitudes);
        return latitudes.isEmpty() ? dataSet : dataSet.orderBy(getSortItems(latitudes));
    }

    /**
     * 分析对象的全部字段，加上报表用到的日期拆分字段（日期字段别名!拆分类型）和透视指标列
     */
    private DataSet query() {
        // Linked set keeps field order and ignores an alias already added.
        Set<String> aliases = new LinkedHashSet<>(16);
        complexObjContext.getComplexObjFieldInfoList().forEach(field -> aliases.add(field.getAlias()));
        List<ReportField> fields = new ArrayList<>(calculateInfo.getRowFieldList());
        if (calculateInfo.getColumnFieldList() != null) {
            fields.addAll(calculateInfo.getColumnFieldList());
        }
        // Aliases containing '!' are date split columns that are not among the object's own
        // fields, so they are requested explicitly; null aliases are skipped.
        fields.stream().map(ReportField::getFieldAlias).filter(alias -> alias != null && alias.contains("!")).forEach(aliases::add);
        DataSet detail = HRComplexObjQueryService.getInstance().queryDataSet(complexObjContext, aliases, null);
        AnalyseObjectPivotService pivot = calculateInfo.getAnObjPivotService();
        // 报表用到分析对象透视指标（指标别名δ维度值）时，透视列在明细上取值，再随其他指标聚合
        return pivot == null ? detail : pivot.transferAnObjPivotDataset(detail);
    }

    /**
     * 非行维度：转置字段和列维度
     */
    private List<ReportField> getOtherLatitudes() {
        // A row field counts here only if it is a dimension and its unique key is configured for
        // transposition; index fields never qualify.
        Set<String> transposeKeys = getTransposeKeys();
        List<ReportField> others = new ArrayList<>(16);
        for (ReportField field : calculateInfo.getRowFieldList()) {
            if (ReportFieldDivideHelper.isLatitude(field) && transposeKeys.contains(ReportFieldUtils.getFieldKey(field))) {
                others.add(field);
            }
        }
        // The column list may be null; index fields in it are dropped.
        if (calculateInfo.getColumnFieldList() != null) {
            others.addAll(ReportFieldDivideHelper.getLatitudeFields(calculateInfo.getColumnFieldList()));
        }
        return others;
    }

    private Set<String> getTransposeKeys() {
        // Union of the unique keys of every transpose config; a null config list gives an empty
        // set, so nothing is excluded.
        Set<String> keys = new HashSet<>(16);
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        if (transposeConfigInfoList != null) {
            transposeConfigInfoList.forEach(config -> keys.addAll(config.getTransposeFieldUniKeyList()));
        }
        return keys;
    }

    /**
     * 按维度别名分组，行字段中的聚合指标逐个聚合，再把维度列改名为字段唯一键
     */
    private DataSet aggregate(DataSet detail, List<ReportField> latitudes) {
        Set<String> aliases = new LinkedHashSet<>(16);
        latitudes.forEach(field -> aliases.add(field.getFieldAlias()));
        // Grouping keys are detail column aliases; every aggregate must be added to this builder
        // before finish.
        GroupbyDataSet groupBy = detail.groupBy(aliases.toArray(new String[0]));
        // Tracks key-plus-function columns, so two row fields with the same key and the same
        // function produce one aggregate column, not two.
        Set<String> columns = new HashSet<>(16);
        List<String> indexColumns = new ArrayList<>(16);
        for (ReportField field : ReportFieldDivideHelper.getAggregateIndexFields(calculateInfo.getRowFieldList())) {
            String function = ReportFieldUtils.getIndexCalcFunction(field);
            String column = ReportFieldUtils.genGroupByCalFieldAlias(ReportFieldUtils.getFieldKey(field), function);
            if (!columns.add(column)) {
                continue;
            }
            // Added before addAggregate so the avg helper columns follow their avg column in the
            // select list.
            indexColumns.add(column);
            addAggregate(groupBy, function, field.getFieldAlias(), column, indexColumns);
        }
        DataSet dataSet = groupBy.finish();
        List<String> selects = new ArrayList<>(16);
        for (ReportField field : latitudes) {
            // Dimension columns are renamed from alias to field key, which getSortItems and
            // pageByRowKey then use to read them.
            selects.add("[" + field.getFieldAlias() + "] as " + ReportFieldUtils.getFieldKey(field));
        }
        selects.addAll(indexColumns);
        return dataSet.select(selects.toArray(new String[0]));
    }

    private void addAggregate(GroupbyDataSet groupBy, String function, String alias, String column, List<String> indexColumns) {
        // The function name picks the grouping aggregate; any name not listed falls through to
        // sum.
        switch (function) {
            case RepCalculateConstants.CALC_FUNCTION_AVG:
                groupBy.avg(alias, column);
                // Strips the function name off the column, keeping key and separator, then appends
                // the avgsum and count suffix constants to name the sum and count helper columns
                // added next to the average.
                String prefix = column.substring(0, column.length() - function.length());
                groupBy.sum(alias, prefix + RepCalculateConstants.CALCULATE_SUFFIX_AVGSUM);
                groupBy.count(alias, prefix + RepCalculateConstants.CALCULATE_SUFFIX_COUNT);
                indexColumns.add(prefix + RepCalculateConstants.CALCULATE_SUFFIX_AVGSUM);
                indexColumns.add(prefix + RepCalculateConstants.CALCULATE_SUFFIX_COUNT);
                break;
            case RepCalculateConstants.CALC_FUNCTION_COUNT:
                groupBy.count(alias, column);
                break;
            case RepCalculateConstants.CALC_FUNCTION_COUNT_DISTINCT:
                groupBy.countDistinct(alias, column);
                break;
            case "min":
                groupBy.min(alias, column);
                break;
            case "max":
            case RepCalculateConstants.CALC_FUNCTION_ROWNUM:
                // rownummax：取最大的行号/值
                groupBy.max(alias, column);
                break;
            default:
                // sum 及自动（auto）
                groupBy.sum(alias, column);
        }
    }

    private String[] getSortItems(List<ReportField> latitudes) {
        // Items use field keys because aggregate has already renamed the dimension columns; e.g.
        // key dept with sort desc gives "dept desc", any other sort value gives "dept".
        List<String> items = new ArrayList<>(latitudes.size());
        for (ReportField field : latitudes) {
            FieldSortInfo fieldSort = field.getFieldSort();
            boolean desc = fieldSort != null && DESC.equalsIgnoreCase(fieldSort.getSort());
            items.add(ReportFieldUtils.getFieldKey(field) + (desc ? " " + DESC : ""));
        }
        return items.toArray(new String[0]);
    }

    /**
     * 按行维度组合分页：取第 start 个起的 limit 个行维度组合的全部行
     */
    private DataSet pageByRowKey(DataSet dataSet, List<ReportField> rowLatitudes, int start, int limit) {
        // Maps each distinct row-key combination to its order of first appearance, which follows
        // the sort done in calculate.
        Map<List<Object>, Integer> keyIndex = new LinkedHashMap<>(16);
        List<Object[]> pageRows = new ArrayList<>(16);
        // The page is read from a copy and rebuilt with the source row meta, so the returned set
        // has the same columns.
        DataSet copy = dataSet.copy();
        while (copy.hasNext()) {
            Row row = copy.next();
            List<Object> key = new ArrayList<>(rowLatitudes.size());
            rowLatitudes.forEach(field -> key.add(row.get(ReportFieldUtils.getFieldKey(field))));
            // E.g. start 2, limit 2 and row keys A, A, B, C, C, D get indexes 0, 0, 1, 2, 2, 3, so
            // the two C rows and the D row are kept.
            int index = keyIndex.computeIfAbsent(key, k -> keyIndex.size());
            if (index >= start && index < start + limit) {
                pageRows.add(row.values());
            }
        }
        DataSetBuilder builder = Algo.create(CalculateAlgo.class.getName())
                .createDataSetBuilder(dataSet.getRowMeta());
        pageRows.forEach(builder::append);
        return builder.build();
    }
}
