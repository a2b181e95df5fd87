/*
 * Runs one report query and shapes the result for the report page. Each public entry point builds
 * a new ReportQuery. Its constructor applies any selected user display scheme and collects the
 * leaf row and column fields; unless there are no row leaves, it also loads the analysis object
 * and the organization summary settings. Callers then build a calculation info, run the
 * calculation, merge the data set rows into keyed records, and build the head and body from those
 * records. records must run before head when there are column fields, because head reads the
 * column value combinations that records collects.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.common.DataSetTransUtil;
import kd.hr.hrptmc.business.repcalculate.CalculateContext;
import kd.hr.hrptmc.business.repcalculate.NonAggregateIndexHandler;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.RepQueryCacheService;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.SubtotalInfo;
import kd.hr.hrptmc.business.repdesign.info.chart.RptChartResult;
import kd.hr.hrptmc.common.constant.ReportConstants;
import kd.hr.hrptmc.common.constant.repcalculate.RepCalculateConstants;
import kd.hr.hrptmc.common.constant.repdesign.RepQueryConfigConstants;
import kd.hr.hrptmc.common.constant.repdesign.ReportInfoConstants;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 报表查询：把报表配置（行/列字段、过滤、钻取、行政组织汇总）转为计算信息，由报表计算服务算出数据集，
 * 再转为报表展示信息（表头、表体单元格 k/v/s、树形下级、合计行、图表数据）。
 * 单元格 k 为字段 numberAlias；有列维度时指标单元格 k 为 "列值1ε列值2...β指标numberAlias"。
 * 树形汇总行另带 rowId/orgId/level/hasChildren 单元格，全部层级（导出）时下级行放在 k=children 的单元格中。
 */
public class ReportQueryUtil {

    private static final Log LOGGER = LogFactory.getLog(ReportQueryUtil.class);
    /**
     * Joins the column values of one combination inside cell keys and head group keys.
     */
    private static final String DIM_SEPARATOR = ReportConstants.SEPARATOR_DIMENSION_DIMENSION;
    /**
     * Separates the column-value prefix from the index numberAlias. Lookups take the text after
     * the last occurrence of this separator.
     */
    private static final String INDEX_SEPARATOR = ReportConstants.SEPARATOR_DIMENSION_INDEX;
    /**
     * Set as the style of every cell in the total row.
     */
    private static final String TOTAL_MARK = ReportConstants.KINGDEE_TOTAL_MARK;
    /**
     * Used both as the style of subtotal cells and as the key of the extra cell that marks a
     * subtotal row.
     */
    private static final String SUBTOTAL_MARK = ReportConstants.KINGDEE_SUBTOTAL_MARK;
    /**
     * Keys of the extra cells on tree rows; children holds nested rows only when all summary
     * levels are shown.
     */
    private static final String CHILDREN = "children";
    private static final String ROW_ID = "rowId";
    private static final String ORG_ID = "orgId";
    private static final String LEVEL = "level";
    private static final String HAS_CHILDREN = "hasChildren";
    private static final String PARENT_ID = "parentId";

    private ReportQueryUtil() {
    }

    public static ReportQueryParamInfo getReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, int start,
                                                               int limit, String pageId) {
        return new ReportQueryParamInfo(reportManageConfigInfo, new ArrayList<>(10), null, start, limit, pageId,
                reportManageConfigInfo.getReportConfig().getPage());
    }

    /**
     * 一页报表数据（start/limit 为 -1 时全部）
     */
    public static ReportInfo getReportInfo(ReportQueryParamInfo paramInfo) {
        ReportQuery query = new ReportQuery(paramInfo);
        ReportInfo reportInfo = new ReportInfo();
        // An empty query (no row leaves) skips the calculation and gives a head with no records.
        // Otherwise the whole data set is read into rows before records merges them.
        List<Map<String, Object>> records = query.isEmpty() ? new ArrayList<>() : query.records(DataSetTransUtil
                .dataSetToList(query.calculate(query.newCalculateInfo(), paramInfo.getStart(), paramInfo.getLimit())));
        // head runs after records, so the column groups reflect the combinations found in this
        // page's data.
        List<ReportHeadRowInfo> head = query.head();
        reportInfo._setHead(head, query.cfg.getReportConfig().getHs());
        // The body is built at top level with no parent id, so tree row ids are "0", "1", "2" and
        // so on.
        reportInfo.setBody(query.body(records, head, null));
        SubtotalInfo subtotal = query.cfg.getReportConfig().getSubtotal();
        // Subtotals are added only to flat, non-detail reports, and only when the subtotal switch
        // is on.
        if (subtotal != null && subtotal.getSubtotal() && !query.tree && !query.detail) {
            reportInfo.setBody(query.subtotal(records, reportInfo.getBody(), head, subtotal.getSubtotalName()));
        }
        String type = query.cfg.getReportConfig().getType();
        // For report types "2", "3" and "4", the chart data is the body flattened to key-to-value
        // maps, subtotal rows included.
        if ("2".equals(type) || "3".equals(type) || "4".equals(type)) {
            RptChartResult chartResult = new RptChartResult();
            chartResult.setChartType(type);
            chartResult.setData(reportInfo.getBody().stream().map(ReportQueryUtil::toMap).collect(Collectors.toList()));
            reportInfo.setChartResult(chartResult);
        }
        return reportInfo;
    }

    /**
     * 行数（行维度组合数，行政组织汇总时为合并后的行数）
     */
    public static long getReportTotal(ReportQueryParamInfo paramInfo) {
        ReportQuery query = new ReportQuery(paramInfo);
        // Counting runs on a new calculation info with the same paging arguments; an empty query
        // counts 0.
        return query.isEmpty() ? 0L : new RepCalculateService(query.newCalculateInfo()).count(paramInfo.getStart(), paramInfo.getLimit());
    }

    /**
     * 合计行：指标在全部数据上聚合（非聚合指标按公式再算），维度单元格为空；总有一行
     */
    public static ReportInfo getReportTotalRows(ReportQueryParamInfo paramInfo) {
        ReportQuery query = new ReportQuery(paramInfo);
        List<Map<String, Object>> records = new ArrayList<>(1);
        if (!query.isEmpty()) {
            ReportCalculateInfo calculateInfo = query.newCalculateInfo();
            // 引用透视列的报表计算字段不参与聚合，在合计行的透视列上按公式计算
            calculateInfo.getRowFieldList().removeIf(ReportQuery::isPivotCal);
            // The total calculation is called with -1, -1, so it covers all data without paging.
            DataSet dataSet = new RepCalculateService(calculateInfo).totalCalculate(-1, -1);
            if (calculateInfo.getAnObjPivotService() != null) {
                // The aggregated set goes through the pivot service only when newCalculateInfo
                // attached one.
                dataSet = calculateInfo.getAnObjPivotService().calculateAggregateCalFromReport(dataSet);
            }
            // Fields calculated from summaries are evaluated afterwards, on the aggregated values,
            // by the non-aggregate handler.
            if (calculateInfo.getRowFieldList().stream().anyMatch(field -> field instanceof NonAggregateIndexField)) {
                dataSet = new NonAggregateIndexHandler(calculateInfo).doHandler(dataSet);
            }
            records = query.records(DataSetTransUtil.dataSetToList(dataSet));
        }
        Map<String, Object> total = new HashMap<>(16);
        // Only index keys are copied, so dimension cells stay empty. If several records come back,
        // later values overwrite earlier ones under the same key.
        records.forEach(record -> record.forEach((key, value) -> {
            if (query.isIndexKey(key)) {
                total.put(key, value);
            }
        }));
        List<ReportHeadRowInfo> head = query.head();
        // body over a single map always yields exactly one row, even for an empty query where
        // total has no entries.
        ReportBodyRowInfo row = query.body(Collections.singletonList(total), head, null).get(0);
        // Every cell of the row, including the empty dimension cells, gets the total mark as its
        // style.
        row.getR().forEach(cell -> cell.setS(TOTAL_MARK));
        ReportInfo reportInfo = new ReportInfo();
        reportInfo._setHead(head, query.cfg.getReportConfig().getHs());
        reportInfo.setTotalRow(new ArrayList<>(Collections.singletonList(row)));
        return reportInfo;
    }

    /**
     * 树形展示时某组织的下级行：每行为 单元格key->值，另有 rowId、parentId、orgId、level、hasChildren
     */
    public static List<Map<String, Object>> getReportTreeChildrenInfo(ReportQueryParamInfo paramInfo, String parentId) {
        ReportQuery query = new ReportQuery(paramInfo);
        // Non-tree reports and empty queries have no children.
        if (query.isEmpty() || !query.tree) {
            return new ArrayList<>();
        }
        // All rows are calculated in one call without paging.
        List<Map<String, Object>> records = query.records(DataSetTransUtil.dataSetToList(
                query.calculate(query.newCalculateInfo(), -1, -1)));
        // 父组织自身的行已在上级展示
        records.removeIf(record -> query.rootId.equals(toLong(record.get(ORG_ID))));
        List<Map<String, Object>> children = new ArrayList<>(records.size());
        // Passing parentId to body makes each row id parentId_index, so parent "0" gives "0_0",
        // "0_1" and so on. The same parentId is also stored on each child map.
        for (ReportBodyRowInfo row : query.body(records, query.head(), parentId)) {
            Map<String, Object> child = toMap(row);
            child.put(PARENT_ID, parentId);
            children.add(child);
        }
        LOGGER.info("getReportTreeChildrenInfo parentId:{}, size:{}", parentId, children.size());
        return children;
    }

    /**
     * LinkedHashMap keeps the cells in head order; a repeated key keeps the later value.
     */
    private static Map<String, Object> toMap(ReportBodyRowInfo row) {
        Map<String, Object> map = new LinkedHashMap<>(16);
        row.getR().forEach(cell -> map.put(cell.getK(), cell.getV()));
        return map;
    }

    /**
     * The value is parsed from toString, so both Long and numeric String org ids work; a
     * non-numeric value throws NumberFormatException.
     */
    private static Long toLong(Object value) {
        return value == null ? null : Long.valueOf(value.toString());
    }

    /**
     * 一次查询：报表配置的行/列字段、分析对象信息、行政组织汇总
     */
    private static final class ReportQuery {
        private final ReportQueryParamInfo paramInfo;
        private final ReportManageConfigInfo cfg;
        private final AdminOrgSummaryInfo summary;
        private final boolean detail;
        /**
         * Leaf fields of the configured rows, in row order, index fields included.
         */
        private final List<FieldInfo> rowLeaves = new ArrayList<>(16);
        /**
         * Leaf fields of the configured columns; an empty list means the report has no column
         * dimension.
         */
        private final List<FieldInfo> colLeaves = new ArrayList<>(4);
        /**
         * Row leaves by cell key (numberAlias, else number), used to map a cell key back to its
         * field.
         */
        private final Map<String, FieldInfo> keyFields = new HashMap<>(16);
        /**
         * Distinct column value combinations in the order first seen; records fills it and head
         * reads it.
         */
        private final Set<List<Object>> combos = new LinkedHashSet<>(16);
        /**
         * Enum value-to-name cache per field number, filled lazily by display; an empty map means
         * the field is not an enum.
         */
        private final Map<String, Map<String, String>> enumNames = new HashMap<>(16);
        private long anObjId;
        private List<JoinEntityBo> joinEntities;
        private List<QueryFieldBo> queryFields;
        private List<CalculateFieldBo> calFields;
        /**
         * Calculated fields by field number. The map is built before fields that reference pivot
         * columns are removed from calFields.
         */
        private final Map<String, CalculateFieldBo> calMap = new HashMap<>(16);
        /** 分析对象的透视指标：别名（指标别名δ维度值） -> 透视关系 */
        private final Map<String, PivotIndexFieldBo> pivots = new HashMap<>(8);
        /** 行政组织汇总时组织ID列（不在行字段中时作为隐藏维度加入） */
        private String orgIdAlias;
        /**
         * True when no row leaf has the org id's number, so the org id column is added only as a
         * hidden dimension.
         */
        private boolean orgIdHidden;
        /**
         * Id alias of the main entity, or null when the query fields lack it; detail reports add
         * it as a hidden dimension.
         */
        private String mainIdAlias;
        /**
         * Tree display of the organization summary: it turns on tree cells and, when all levels
         * are shown, nesting.
         */
        private boolean tree;
        /**
         * The first selected organization, the root of every tree path.
         */
        private Long rootId;
        private Map<Long, AdminOrgCalHelper.AdminOrg> orgMap;
        /**
         * Ids that are the parent of some organization in orgMap; an organization in this set has
         * children.
         */
        private final Set<Long> parentOrgIds = new HashSet<>(16);

        ReportQuery(ReportQueryParamInfo paramInfo) {
            this.paramInfo = paramInfo;
            this.cfg = paramInfo.getReportManageConfigInfo();
            this.summary = paramInfo.getAdminOrgSummaryInfo();
            this.detail = "1".equals(cfg.getReportConfig().getType());
            // The display scheme is applied before leaves are collected, because it replaces the
            // row and column lists on cfg itself.
            hideByUserScheme();
            if (cfg.getRows() != null) {
                // Only row entries with a non-null groupName count, and each is expanded into its
                // leaf fields.
                FieldInfoUtil.recursive(cfg.getRows().stream().map(RowFieldInfo::getGroupName).filter(Objects::nonNull)
                        .collect(Collectors.toList()), rowLeaves::add);
            }
            FieldInfoUtil.recursive(cfg.getColumns(), colLeaves::add);
            rowLeaves.forEach(field -> keyFields.put(key(field), field));
            // An empty query skips loading, so queryFields and the org summary state stay unset.
            if (isEmpty()) {
                return;
            }
            loadAnObj();
            initOrgSummary();
        }

        boolean isEmpty() {
            return rowLeaves.isEmpty();
        }

        /**
         * 查询页所选的用户显示方案（ReportDisplayHelper 保存）：隐藏的行、列、指标不查询、不展示
         */
        private void hideByUserScheme() {
            // A scheme id of 0 means no scheme is selected.
            DynamicObject scheme = paramInfo.getUserDispScmId() == 0L ? null
                    : new HRBaseServiceHelper("hrptmc_userdispscm").loadSingle(paramInfo.getUserDispScmId());
            if (scheme == null) {
                return;
            }
            Set<String> hidden = new HashSet<>(16);
            // Each triple names an entry collection, its field column and its hide-flag column,
            // for rows, columns and indexes.
            for (String[] entry : new String[][]{{"rowentryentity", "rowfield", "rowhide"}, {"colentryentity", "colfield", "colhide"},
                    {"indexentryentity", "indexfield", "indexhide"}}) {
                DynamicObjectCollection entries = scheme.getDynamicObjectCollection(entry[0]);
                if (entries != null) {
                    entries.stream().filter(dy -> dy.getBoolean(entry[2])).forEach(dy -> hidden.add(dy.getString(entry[1])));
                }
            }
            // A field is hidden when either its number or its numberAlias is listed. A null field
            // counts as shown, so row entries without a group name are kept.
            Predicate<FieldInfo> shown = field -> field == null || !hidden.contains(field.getNumber()) && !hidden.contains(field.getNumberAlias());
            if (cfg.getRows() != null) {
                // The filtered lists replace those on cfg, so the change stays in the
                // configuration object held by paramInfo.
                cfg.setRows(cfg.getRows().stream().filter(row -> shown.test(row.getGroupName())).collect(Collectors.toList()));
            }
            if (cfg.getColumns() != null) {
                cfg.setColumns(cfg.getColumns().stream().filter(shown).collect(Collectors.toList()));
            }
        }

        private void loadAnObj() {
            // The analysis object id must be numeric, or parseLong throws.
            anObjId = Long.parseLong(cfg.getAssignObj().getAnObj().getId());
            AnalyseObjectService anObjService = AnalyseObjectService.getInstance();
            joinEntities = anObjService.queryAndAssembleJoinEntities(anObjId);
            queryFields = anObjService.queryAndAssembleQueryFields(anObjId);
            calFields = CalculateFieldService.getInstance().loadCalFieldsByAnObjIdForBo(anObjId, false);
            // A copy of just the analysis object's calculated fields, handed to group field
            // conversion while group fields are appended.
            List<CalculateFieldBo> anObjCalFields = new ArrayList<>(calFields);
            // Group fields are turned into calculated fields and appended.
            AnObjGroupFieldService.getInstance().getGroupFields(anObjId, queryFields).forEach(group -> calFields.add(
                    AnObjGroupFieldService.getInstance().transferGroupField(anObjCalFields, queryFields, group)));
            if (cfg.getId() != null) {
                // Report-level calculated fields are loaded only when the config has an id.
                calFields.addAll(CalculateFieldService.getInstance().loadCalFieldsByReportIdForBo(anObjId, cfg.getId(), queryFields));
            }
            // calMap is built before the removal below, so addField can still find the fields that
            // reference pivot columns.
            calFields.forEach(cal -> calMap.put(cal.getFieldNumber(), cal));
            anObjService.getAnalysePivotIndexes(anObjId, queryFields, calFields, false).forEach(bo -> pivots.put(bo.getFieldAlias(), bo));
            // 引用透视列的报表计算字段不在明细上计算（透视服务在透视后的列上计算）
            calFields.removeIf(cal -> !Collections.disjoint(cal.getRefEntityFields(), pivots.keySet()));
            Set<String> aliases = queryFields.stream().map(QueryFieldBo::getFieldAlias).collect(Collectors.toSet());
            // The main entity is the first join entity whose type is main or whose long number is
            // "0". Its id alias is kept only if some query field is exactly that entity alias
            // followed by .id.
            joinEntities.stream().filter(entity -> "main".equals(entity.getType()) || "0".equals(entity.getLongNumber()))
                    .findFirst().ifPresent(main -> mainIdAlias = aliases.contains(main.getEntityAlias() + ".id") ? main.getEntityAlias() + ".id" : null);
        }

        private void initOrgSummary() {
            // A probe info that holds only the summary and the page id is what the helper is asked
            // about, and what it builds the org map from.
            ReportCalculateInfo probe = new ReportCalculateInfo();
            probe.setAdminOrgSummaryInfo(summary);
            probe.setPageId(paramInfo.getPageId());
            if (!AdminOrgCalHelper.isOrgSummary(probe)) {
                return;
            }
            orgIdAlias = AdminOrgCalHelper.getOrgIdFieldAlias(summary);
            // If a row leaf's number equals the org id alias, that column is already queried;
            // otherwise it is added as a hidden dimension.
            orgIdHidden = rowLeaves.stream().noneMatch(field -> orgIdAlias.equals(field.getNumber()));
            tree = summary.getTreeShow();
            if (tree) {
                // Tree mode reads the first selected organization, so an empty selection list
                // throws here.
                rootId = summary.getAdminOrgIds().get(0);
                orgMap = AdminOrgCalHelper.getOrgMap(probe);
                // The parent ids of all known organizations mark which organizations have
                // children.
                orgMap.values().forEach(org -> parentOrgIds.add(org.getParentId()));
            }
        }

        /**
         * 计算信息；每次计算新建（计算会改写其中的字段与过滤）
         */
        ReportCalculateInfo newCalculateInfo() {
            ReportCalculateInfo info = new ReportCalculateInfo();
            info.setReportId(cfg.getId());
            info.setAnObjRelId(anObjId);
            info.setReportType(cfg.getReportConfig().getType());
            info.setPageId(paramInfo.getPageId());
            info.setRouteByBigData(paramInfo.getRouteByBigData());
            info.setJoinEntities(joinEntities);
            info.setQueryFields(queryFields);
            // Entity relations and origin filters are fetched again on every call.
            info.setEntityRelations(AnalyseObjectService.getInstance().queryAndAssembleEntityRelations(anObjId, joinEntities));
            info.setCalculateFields(calFields);
            info.setOriginFilters(AnalyseObjectService.getInstance().getQueryQFilter(anObjId, queryFields));
            List<ReportField> rowFields = new ArrayList<>(16);
            rowLeaves.forEach(field -> addField(rowFields, field));
            // Hidden dimensions are added after the configured leaves.
            if (orgIdHidden) {
                rowFields.add(latitude(orgIdAlias));
            }
            // In detail reports the main id is added unless it is already a row leaf.
            if (detail && mainIdAlias != null && rowLeaves.stream().noneMatch(field -> mainIdAlias.equals(field.getNumber()))) {
                rowFields.add(latitude(mainIdAlias));
            }
            info.setRowFieldList(rowFields);
            List<ReportField> colFields = new ArrayList<>(4);
            // Column leaves are always dimensions and are never aggregated.
            colLeaves.forEach(field -> colFields.add(init(new LatitudeField(), field)));
            info.setColumnFieldList(colFields);
            info.setAdminOrgSummaryInfo(summary);
            // Null filters are dropped. nonNull returns a new list, so drilling filters can be
            // appended without changing paramInfo.
            info.setJoinQFilterList(nonNull(paramInfo.getOnQFilter()));
            List<QFilter> where = nonNull(paramInfo.getWhereQFilter());
            where.addAll(drillingFilters());
            info.setqFilterList(where);
            // Pivot setup runs last because it reads and extends the finished row field list.
            setPivotService(info);
            return info;
        }

        /**
         * 报表用到分析对象的透视指标（行字段或报表计算字段引用）时，经透视服务计算
         */
        private void setPivotService(ReportCalculateInfo info) {
            // The formula fields over pivot columns that addField created.
            List<ReportField> pivotCals = info.getRowFieldList().stream().filter(ReportQuery::isPivotCal).collect(Collectors.toList());
            Set<String> used = new LinkedHashSet<>(16);
            // used starts with every row field alias, so add returns false for a dependency that
            // is already there, and only new ones get a hidden sum field.
            info.getRowFieldList().forEach(field -> used.add(field.getFieldAlias()));
            pivotCals.forEach(cal -> ((AggregateIndexField) cal).getDependentFieldSet().stream().filter(used::add).forEach(alias -> {
                // 计算字段引用而报表未展示的透视列
                AggregateIndexField dependent = new AggregateIndexField();
                dependent.setFieldAlias(alias);
                dependent.setUniqueKey(alias);
                dependent.setCalcFunction(RepCalculateConstants.CALC_FUNCTION_SUM);
                info.getRowFieldList().add(dependent);
            }));
            // After retainAll, used holds only the pivot aliases that row fields or formulas refer
            // to; if there are none, no pivot service is set.
            used.retainAll(pivots.keySet());
            if (used.isEmpty()) {
                return;
            }
            List<FieldInfo> columns = new ArrayList<>(used.size());
            List<IndexFieldInfo> refs = new ArrayList<>(used.size());
            for (String alias : used) {
                FieldInfo column = new FieldInfo();
                column.setNumber(alias);
                column.setNumberAlias(alias);
                columns.add(column);
                refs.add(TransformUtil.pivotIndexFieldBo2IndexFieldInfo(pivots.get(alias)));
            }
            RepCalculateService service = new RepCalculateService(info);
            // The pivot service wraps its own calculate service over this info; that service's
            // global context is set after the pivot service is attached.
            info.setAnObjPivotService(new AnalyseObjectPivotService(service, columns, refs, new ArrayList<>(0), pivotCals,
                    new ArrayList<>(0), new ArrayList<>(0)));
            service.setGlobalContext(new CalculateContext(info));
        }

        private static boolean isPivotCal(ReportField field) {
            // Only an AggregateIndexField that carries a formula counts as a pivot formula field.
            return field instanceof AggregateIndexField && ((AggregateIndexField) field).getCalcFormulaInfo() != null;
        }

        /**
         * 一次计算：分页取缓存（fromCache）时经查询缓存服务，按报表的查询配置分批缓存在页面缓存中
         */
        DataSet calculate(ReportCalculateInfo info, int start, int limit) {
            // The page view, and so the page cache, is used only when fromCache is set. Without it
            // no query config is loaded either.
            IFormView view = paramInfo.getFromCache() ? SessionManager.getCurrent().getView(paramInfo.getPageId()) : null;
            DynamicObject config = view == null || cfg.getId() == null ? null : new HRBaseServiceHelper(RepQueryConfigConstants.ENTITY_REP_QUERY_CONFIG)
                    .loadDynamicObject(new QFilter[]{new QFilter(RepQueryConfigConstants.REPORT, "=", cfg.getId())});
            RepQueryConfigBo queryConfig = null;
            if (config != null) {
                queryConfig = new RepQueryConfigBo();
                queryConfig.setEnableCache(config.getBoolean(RepQueryConfigConstants.ENABLE_CACHE));
                // A batch size of 0 or less leaves the batch unset in the query config.
                if (config.getInt(RepQueryConfigConstants.CACHE_BATCH) > 0) {
                    queryConfig.setCacheBatch(config.getInt(RepQueryConfigConstants.CACHE_BATCH));
                }
            }
            // Without a view, the cache service gets a null config and a null cache.
            return new RepQueryCacheService(queryConfig, info, view == null ? null : view.getPageCache()).calculateFromCache(start, limit);
        }

        private static List<QFilter> nonNull(List<QFilter> filters) {
            List<QFilter> result = new ArrayList<>(10);
            if (filters != null) {
                // Input order is kept.
                filters.stream().filter(filter -> filter != null).forEach(result::add);
            }
            return result;
        }

        /**
         * 钻取：所点行的维度值作为过滤
         */
        private List<QFilter> drillingFilters() {
            DrillingInfo drilling = cfg.getReportConfig().getDrillingInfo();
            List<QFilter> filters = new ArrayList<>(4);
            // With no drilling data there are no filters.
            if (drilling == null || drilling.getData() == null) {
                return filters;
            }
            drilling.getData().forEach((key, value) -> {
                FieldInfo field = keyFields.get(key);
                // A key that matches a row leaf filters on that field's number; any other key is
                // used as the alias itself.
                String alias = field != null ? field.getNumber() : key;
                // A filter is added for a known non-index leaf, or for any key whose alias is an
                // analysis object query field. A key that is neither is ignored.
                if (field != null && !isIndex(field) || queryFields.stream().anyMatch(qf -> alias.equals(qf.getFieldAlias()))) {
                    filters.add(new QFilter(alias, "=", value));
                }
            });
            return filters;
        }

        private void addField(List<ReportField> fields, FieldInfo field) {
            // Dimensions, and every field in a detail report, become plain dimension fields whose
            // path is the field number.
            if (!isIndex(field) || detail) {
                LatitudeField latitude = init(new LatitudeField(), field);
                latitude.setPropFullPath(field.getNumber());
                fields.add(latitude);
                return;
            }
            if ("2".equals(field.getFieldSrc())) {
                // 预置指标不在分析对象上计算
                return;
            }
            CalculateFieldBo cal = calMap.get(field.getNumber());
            // This formula is computed after pivoting, over the referenced pivot columns;
            // setPivotService adds any of those columns not already among the row fields.
            if (cal != null && !Collections.disjoint(cal.getRefEntityFields(), pivots.keySet())) {
                // 引用透视列的报表计算字段：透视后按公式计算
                AggregateIndexField index = init(new AggregateIndexField(), field);
                index.setCalcFormulaInfo(cal.getExpr());
                index.setDependentFieldSet(new LinkedHashSet<>(cal.getRefEntityFields()));
                fields.add(index);
                return;
            }
            // This check comes after the pivot case, so a summary field that also references pivot
            // columns is treated as a pivot formula field.
            if (cal != null && "summary".equals(cal.getCalMethod())) {
                // 汇总计算字段：在聚合后的依赖指标上按公式计算
                Set<String> dependencies = new LinkedHashSet<>(cal.getRefEntityFields());
                // Referenced calculated fields are added by field number; the set keeps first-seen
                // order and drops duplicates.
                cal.getRefCalculateFields().forEach(ref -> dependencies.add(ref.getFieldNumber()));
                NonAggregateIndexField index = init(new NonAggregateIndexField(), field);
                index.setCalcFormulaInfo(cal.getExpr());
                index.setDependentFieldSet(dependencies);
                fields.add(index);
                for (String dependency : dependencies) {
                    AggregateIndexField dependent = new AggregateIndexField();
                    dependent.setFieldAlias(dependency);
                    dependent.setUniqueKey(dependency);
                    // Each dependency is aggregated as a hidden dependent field, using its
                    // function from the aggregation map or sum when none is given.
                    dependent.setCalcFunction(cal.getAggregationMap().getOrDefault(dependency, RepCalculateConstants.CALC_FUNCTION_SUM));
                    dependent.setDependField(true);
                    fields.add(dependent);
                }
                return;
            }
            AggregateIndexField index = init(new AggregateIndexField(), field);
            String algorithm = field.getAlgorithm();
            // An empty algorithm means sum and the distinct-count algorithm maps to count
            // distinct; any other algorithm string is passed on unchanged.
            index.setCalcFunction(HRStringUtils.isEmpty(algorithm) ? RepCalculateConstants.CALC_FUNCTION_SUM
                : ReportInfoConstants.ALGORITHM_DECOUNT.equals(algorithm) ? RepCalculateConstants.CALC_FUNCTION_COUNT_DISTINCT
                : algorithm);
            if (RepCalculateConstants.CALC_FUNCTION_COUNT.equals(index.getCalcFunction())
                    || RepCalculateConstants.CALC_FUNCTION_COUNT_DISTINCT.equals(index.getCalcFunction())) {
                // 计数、去重计数的结果为整数，不是来源字段的类型（数据存储按类型区分指标与维度）
                index.setFieldType(DataTypeEnum.LONG.getDataTypeKey());
            }
            fields.add(index);
        }

        /**
         * A hidden dimension whose alias, unique key and path are all the raw alias.
         */
        private static LatitudeField latitude(String alias) {
            LatitudeField field = new LatitudeField();
            field.setFieldAlias(alias);
            field.setUniqueKey(alias);
            field.setPropFullPath(alias);
            return field;
        }

        /**
         * The alias is the field number while the unique key is the cell key, so two row fields
         * with the same number but different numberAliases stay distinct.
         */
        private static <T extends ReportField> T init(T reportField, FieldInfo field) {
            reportField.setFieldAlias(field.getNumber());
            reportField.setUniqueKey(key(field));
            reportField.setFieldType(field.getValueType());
            reportField.setSortord(field.getSort());
            reportField.setFieldSort(field.getFieldSortInfo());
            reportField.setCustomSort(field.getCustomSort());
            // Only an all-digit row field id becomes the numeric field id: "123" is used, "a1" is
            // ignored.
            if (HRStringUtils.isNotEmpty(field.getRowFieldId()) && field.getRowFieldId().matches("\\d+")) {
                reportField.setFieldId(Long.parseLong(field.getRowFieldId()));
            }
            return reportField;
        }

        private static String key(FieldInfo field) {
            // The cell key is numberAlias when it is not empty, otherwise number.
            return HRStringUtils.isNotEmpty(field.getNumberAlias()) ? field.getNumberAlias() : field.getNumber();
        }

        private static boolean isIndex(FieldInfo field) {
            // An explicit type decides, and type "2" counts as an index; with no type, the value
            // type is checked.
            return field.getType() == null ? AnalyseObjectService.getInstance().isIndexField(field.getValueType())
                    : "2".equals(field.getType());
        }

        boolean isIndexKey(String key) {
            // Any column-value prefix is stripped first, so a combined cell key resolves to its
            // index field. In detail reports no key counts as an index key.
            FieldInfo field = keyFields.get(key.substring(key.lastIndexOf(INDEX_SEPARATOR) + 1));
            return field != null && isIndex(field) && !detail;
        }

        /**
         * 数据行转为 单元格key->值 的记录；有列维度时同一行维度组合的各行合为一条记录
         */
        List<Map<String, Object>> records(List<Map<String, Object>> rows) {
            List<String> rowKeys = new ArrayList<>(16);
            // With column dimensions, index fields are not row keys; they are spread below into
            // one cell per combination.
            rowLeaves.stream().filter(field -> colLeaves.isEmpty() || !isIndex(field) || detail).forEach(field -> rowKeys.add(key(field)));
            if (orgIdHidden) {
                rowKeys.add(orgIdAlias);
            }
            // orgKey is where the org id is read from: the hidden alias, the cell key of the row
            // leaf with that number, or the alias itself as a fallback.
            String orgKey = orgIdAlias == null ? null : orgIdHidden ? orgIdAlias : rowLeaves.stream()
                    .filter(field -> orgIdAlias.equals(field.getNumber())).map(ReportQuery::key).findFirst().orElse(orgIdAlias);
            Map<List<Object>, Map<String, Object>> records = new LinkedHashMap<>(rows.size());
            for (Map<String, Object> row : rows) {
                List<Object> rowKey = new ArrayList<>(rowKeys.size());
                rowKeys.forEach(key -> rowKey.add(row.get(key)));
                // Without columns, each row is its own record, keyed by the running count. With
                // columns, rows that share the same row-key values merge into one record.
                Map<String, Object> record = records.computeIfAbsent(colLeaves.isEmpty() ? Collections.singletonList(records.size()) : rowKey,
                        k -> new HashMap<>(16));
                rowKeys.forEach(key -> record.put(key, row.get(key)));
                if (orgKey != null) {
                    // The org id is copied into an orgId cell for the tree cells and for nesting.
                    record.put(ORG_ID, row.get(orgKey));
                }
                if (colLeaves.isEmpty()) {
                    continue;
                }
                List<Object> combo = new ArrayList<>(colLeaves.size());
                colLeaves.forEach(field -> combo.add(row.get(key(field))));
                combos.add(combo);
                // Column values 2023 and A give the prefix "2023", the dimension separator, then
                // "A"; the amount cell key is that prefix, the index separator, then "amount".
                String prefix = comboKey(combo, combo.size());
                rowLeaves.stream().filter(field -> isIndex(field) && !detail)
                        .forEach(field -> record.put(prefix + INDEX_SEPARATOR + key(field), row.get(key(field))));
            }
            return new ArrayList<>(records.values());
        }

        private static String comboKey(List<Object> combo, int size) {
            return combo.subList(0, size).stream().map(value -> value == null ? "" : String.valueOf(value))
                    .collect(Collectors.joining(DIM_SEPARATOR));
        }

        /**
         * 表头：按行字段配置（合并表头为带下级的表头行）；有列维度时维度列在前，其后为列值分组下的指标列
         */
        List<ReportHeadRowInfo> head() {
            List<ReportHeadRowInfo> head = new ArrayList<>(16);
            // Without columns the head follows the configured row groups, merged headers included.
            if (colLeaves.isEmpty()) {
                if (cfg.getRows() != null) {
                    cfg.getRows().stream().map(RowFieldInfo::getGroupName).filter(field -> field != null)
                            .forEach(field -> head.add(headRow(field)));
                }
                return head;
            }
            // With columns only dimension leaves are at the top level; index columns are repeated
            // under each combination.
            rowLeaves.stream().filter(field -> !isIndex(field) || detail).forEach(field -> head.add(leafHead(field, key(field))));
            List<List<Object>> sorted = new ArrayList<>(combos);
            // Combinations are sorted column by column before grouping, so equal prefixes end up
            // next to each other.
            sorted.sort(this::compareCombo);
            for (List<Object> combo : sorted) {
                List<ReportHeadRowInfo> level = head;
                for (int i = 0; i < combo.size(); i++) {
                    String groupKey = comboKey(combo, i + 1);
                    // Only the last group at each level is checked, which works because sorting
                    // made equal prefixes consecutive: (2023,A) and (2023,B) share one 2023 group
                    // with children A and B.
                    ReportHeadRowInfo group = level.isEmpty() ? null : level.get(level.size() - 1);
                    if (group == null || !groupKey.equals(group.getCodeAlias())) {
                        FieldInfo column = colLeaves.get(i);
                        // The group's codeAlias is the prefix key up to this column, and its title
                        // is the displayed value.
                        group = new ReportHeadRowInfo(column.getNumber(), groupKey, String.valueOf(display(column, combo.get(i))), "center");
                        group.setChildren(new ArrayList<>(8));
                        level.add(group);
                    }
                    level = group.getChildren();
                }
                String prefix = comboKey(combo, combo.size()) + INDEX_SEPARATOR;
                for (FieldInfo field : rowLeaves) {
                    if (isIndex(field) && !detail) {
                        level.add(leafHead(field, prefix + key(field)));
                    }
                }
            }
            return head;
        }

        @SuppressWarnings("unchecked")
        private int compareCombo(List<Object> a, List<Object> b) {
            // Both lists have one value per column. Nulls sort first, values of the same
            // Comparable class compare naturally, mixed types compare as strings, and a column
            // sorted desc reverses its result.
            for (int i = 0; i < a.size(); i++) {
                Object x = a.get(i);
                Object y = b.get(i);
                int result = x == null ? (y == null ? 0 : -1) : y == null ? 1
                        : x instanceof Comparable && x.getClass() == y.getClass() ? ((Comparable<Object>) x).compareTo(y)
                        : String.valueOf(x).compareTo(String.valueOf(y));
                FieldInfo column = colLeaves.get(i);
                if (column.getFieldSortInfo() != null && "desc".equalsIgnoreCase(column.getFieldSortInfo().getSort())) {
                    result = -result;
                }
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }

        private ReportHeadRowInfo headRow(FieldInfo field) {
            // Recurses through merged headers down to the leaf fields.
            if (CollectionUtils.isEmpty(field.getChildren())) {
                return leafHead(field, key(field));
            }
            ReportHeadRowInfo group = new ReportHeadRowInfo(field.getNumber(), key(field), name(field), "center");
            field.getChildren().forEach(child -> group.addChildren(headRow(child)));
            return group;
        }

        private ReportHeadRowInfo leafHead(FieldInfo field, String codeAlias) {
            // Index columns are right-aligned outside detail reports; everything else is
            // left-aligned.
            ReportHeadRowInfo head = new ReportHeadRowInfo(field.getNumber(), codeAlias, name(field),
                    isIndex(field) && !detail ? "right" : "left");
            if (field.getStyleMaps() != null) {
                Map<String, ReportStyleInfo> styles = new HashMap<>(8);
                // Styles with an empty key are skipped; when several entries share a key, the last
                // one is kept.
                field.getStyleMaps().stream().filter(style -> HRStringUtils.isNotEmpty(style.getS()))
                        .forEach(style -> styles.put(style.getS(), style));
                head.setRs(styles);
            }
            return head;
        }

        private static String name(FieldInfo field) {
            // The display name wins over the name; with neither, the number is shown.
            LocaleString name = field.getDisplayName() != null ? field.getDisplayName() : field.getName();
            return name == null ? field.getNumber() : name.getLocaleValue();
        }

        /**
         * 表体：每条记录按表头叶子列出单元格；树形时加树节点单元格，全部层级时下级行嵌入上级
         */
        List<ReportBodyRowInfo> body(List<Map<String, Object>> records, List<ReportHeadRowInfo> head, String parentId) {
            List<ReportHeadRowInfo> leafHeads = new ArrayList<>(16);
            // Cells follow the head leaves in order, so the head must be built from the same
            // records.
            headLeaves(head, leafHeads);
            Map<String, List<ReportStyleMapInfo>> styleMap = paramInfo.getStyleMap();
            List<ReportBodyRowInfo> body = new ArrayList<>(records.size());
            for (int i = 0; i < records.size(); i++) {
                Map<String, Object> record = records.get(i);
                ReportBodyRowInfo row = new ReportBodyRowInfo();
                for (ReportHeadRowInfo leaf : leafHeads) {
                    String codeAlias = leaf.getCodeAlias();
                    String numberAlias = codeAlias.substring(codeAlias.lastIndexOf(INDEX_SEPARATOR) + 1);
                    FieldInfo field = keyFields.get(numberAlias);
                    Object value = record.get(codeAlias);
                    // Index cells, and cells with no matching leaf field, keep the raw value;
                    // dimension values are formatted by display.
                    ReportBodyCellInfo cell = cell(codeAlias, field == null || isIndexKey(codeAlias) ? value : display(field, value));
                    // In tree mode the organization field's cell gets the org id as its id.
                    if (tree && field != null && field.getNumber().equals(summary.getAdminOrgFieldAlias()) && record.get(ORG_ID) != null) {
                        cell.setId(String.valueOf(record.get(ORG_ID)));
                    }
                    if (styleMap != null && CollectionUtils.isNotEmpty(styleMap.get(numberAlias))) {
                        // Style matching uses the org id when one is set, otherwise the displayed
                        // value.
                        cell.setS(ReportBodyUtils.getStyle(cell.getId() != null ? cell.getId() : cell.getV(), styleMap, numberAlias));
                    }
                    row.getR().add(cell);
                }
                if (tree) {
                    // The row id is the index at top level, or parentId_index under a parent.
                    treeCells(row, record, parentId == null ? String.valueOf(i) : parentId + "_" + i);
                }
                body.add(row);
            }
            // Rows are nested only when all summary levels are shown.
            return tree && summary.getShowAllSummaryLevel() ? nest(body, records) : body;
        }

        /**
         * 小计：第一个行维度的每组之后一行，该维度单元格为小计名称、其余维度为空、指标为组内之和；
         * 单元格样式与小计标记单元格为小计标记
         */
        List<ReportBodyRowInfo> subtotal(List<Map<String, Object>> records, List<ReportBodyRowInfo> body,
                                         List<ReportHeadRowInfo> head, String subtotalName) {
            // Groups are formed on the first non-index leaf; with no such leaf, no subtotals are
            // added.
            String firstKey = rowLeaves.stream().filter(field -> !isIndex(field)).map(ReportQuery::key).findFirst().orElse(null);
            if (firstKey == null) {
                return body;
            }
            List<ReportBodyRowInfo> result = new ArrayList<>(body.size() + 16);
            Map<String, Object> sums = new HashMap<>(16);
            for (int i = 0; i < records.size(); i++) {
                result.add(body.get(i));
                records.get(i).forEach((key, value) -> {
                    // Sums are BigDecimals built from the value's text, so 0.1 plus 0.2 gives
                    // exactly 0.3; non-numeric values are skipped.
                    if (value instanceof Number && isIndexKey(key)) {
                        sums.merge(key, new BigDecimal(value.toString()), (a, b) -> ((BigDecimal) a).add((BigDecimal) b));
                    }
                });
                // Records must already be ordered by the first dimension. A group ends when the
                // next record differs or at the last record, so A, A, B gives A, A, subtotal, B,
                // subtotal.
                if (i + 1 < records.size() && Objects.equals(records.get(i).get(firstKey), records.get(i + 1).get(firstKey))) {
                    continue;
                }
                // The first dimension cell shows the subtotal name, or the default tag when the
                // name is empty; the other dimensions are missing from sums and show null.
                sums.put(firstKey, HRStringUtils.isEmpty(subtotalName) ? ReportConstants.getSubTotalTag() : subtotalName);
                ReportBodyRowInfo row = body(Collections.singletonList(sums), head, null).get(0);
                row.getR().forEach(cell -> cell.setS(SUBTOTAL_MARK));
                // An extra cell keyed by the subtotal mark, holding true, flags the row.
                row.getR().add(cell(SUBTOTAL_MARK, Boolean.TRUE));
                result.add(row);
                // sums is cleared only after the row is built, because body reads this map.
                sums.clear();
            }
            return result;
        }

        private static void headLeaves(List<ReportHeadRowInfo> heads, List<ReportHeadRowInfo> result) {
            for (ReportHeadRowInfo head : heads) {
                // Depth-first, so the leaf order matches the left-to-right head order.
                if (head.getHasChildren()) {
                    headLeaves(head.getChildren(), result);
                } else {
                    result.add(head);
                }
            }
        }

        private static ReportBodyCellInfo cell(String key, Object value) {
            ReportBodyCellInfo cell = new ReportBodyCellInfo();
            cell.setK(key);
            cell.setV(value);
            return cell;
        }

        private void treeCells(ReportBodyRowInfo row, Map<String, Object> record, String rowId) {
            Long orgId = toLong(record.get(ORG_ID));
            // The path runs from the root to the organization; its length minus one is the depth
            // below the root.
            List<Long> path = orgId == null ? null : AdminOrgCalHelper.getPath(orgMap, rootId, orgId);
            // With current level 1 and path [root, a, b], level is 3; without an org id, the
            // current level is used.
            int level = summary.getCurrentLevel() + (path == null ? 0 : path.size() - 1);
            // An organization can expand only if it is a parent in orgMap and the next level stays
            // below summaryLevel: with summaryLevel 3, level 2 gives false.
            boolean hasChildren = orgId != null && parentOrgIds.contains(orgId)
                    && (summary.getSummaryLevel() == null || level + 1 < summary.getSummaryLevel());
            row.getR().add(cell(ROW_ID, rowId));
            row.getR().add(cell(ORG_ID, orgId));
            row.getR().add(cell(LEVEL, level));
            row.getR().add(cell(HAS_CHILDREN, hasChildren));
        }

        /**
         * 每行放到其上级组织所在行的 children 单元格中（上级组织不在结果中的行留在顶层）
         */
        private List<ReportBodyRowInfo> nest(List<ReportBodyRowInfo> body, List<Map<String, Object>> records) {
            // The first row for each org id becomes the target for its children.
            Map<Long, ReportBodyRowInfo> orgRows = new HashMap<>(body.size() * 2);
            for (int i = 0; i < body.size(); i++) {
                Long orgId = toLong(records.get(i).get(ORG_ID));
                if (orgId != null) {
                    orgRows.putIfAbsent(orgId, body.get(i));
                }
            }
            Map<ReportBodyRowInfo, List<ReportBodyRowInfo>> children = new LinkedHashMap<>(16);
            List<ReportBodyRowInfo> top = new ArrayList<>(16);
            for (int i = 0; i < body.size(); i++) {
                Long orgId = toLong(records.get(i).get(ORG_ID));
                List<Long> path = orgId == null ? null : AdminOrgCalHelper.getPath(orgMap, rootId, orgId);
                // The parent is the second-to-last path entry; the root, or an organization with
                // no path, has no parent.
                ReportBodyRowInfo parent = path == null || path.size() < 2 ? null : orgRows.get(path.get(path.size() - 2));
                // A row stays at top level when its parent organization has no row in this result,
                // or when the parent found is the row itself.
                if (parent == null || parent == body.get(i)) {
                    top.add(body.get(i));
                } else {
                    children.computeIfAbsent(parent, k -> new ArrayList<>(8)).add(body.get(i));
                }
            }
            // children cells are added after every row has been assigned, so each parent gets one
            // cell holding all its child rows, and deeper rows stay inside their own parents.
            children.forEach((parent, rows) -> parent.getR().add(cell(CHILDREN, rows)));
            return top;
        }

        /**
         * 维度值的显示：枚举取名称，日期格式化
         */
        private Object display(FieldInfo field, Object value) {
            if (value instanceof Date) {
                // Dates are formatted as yyyy-MM-dd, for example 2023-05-01, before any enum
                // check.
                return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
            }
            // Enum names are loaded once per field number and cached, even when the map is empty.
            Map<String, String> names = enumNames.computeIfAbsent(field.getNumber(), this::loadEnumNames);
            if (value == null || names.isEmpty()) {
                return value;
            }
            // A single value is looked up directly. ",a,b," with a mapped to X gives "X,b",
            // because empty pieces are dropped and unknown items stay as they are.
            String text = String.valueOf(value);
            if (names.containsKey(text)) {
                return names.get(text);
            }
            // 多选枚举 ",a,b,"
            return Arrays.stream(text.split(",")).filter(HRStringUtils::isNotEmpty)
                    .map(item -> names.getOrDefault(item, item)).collect(Collectors.joining(","));
        }

        private Map<String, String> loadEnumNames(String fieldAlias) {
            Map<String, String> names = new HashMap<>(8);
            // Only a query field with this alias and an enum control type yields names; an item
            // with no name maps to its own value.
            QueryFieldBo queryField = queryFields.stream().filter(qf -> fieldAlias.equals(qf.getFieldAlias())).findFirst().orElse(null);
            if (queryField != null && AnalyseObjectUtil.isEnumType(queryField.getControlType())) {
                new AnObjEnumFieldHandler(AnalyseObjectService.getInstance().getAnObjDy(anObjId), new MainEntityTypeUtil())
                        .getEnumItems(queryField).forEach(item -> names.put(item.getValue(),
                                item.getName() == null ? item.getValue() : item.getName().getLocaleValue()));
            }
            return names;
        }
    }
}
