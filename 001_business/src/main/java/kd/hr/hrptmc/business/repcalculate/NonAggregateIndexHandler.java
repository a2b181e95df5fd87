/*
 * Adds computed columns for non-aggregate index fields to a report DataSet by evaluating each
 * field's formula against the values of the fields it depends on. doHandler picks one of two
 * paths: when one such field depends on another, the rows are copied into a list of maps and the
 * fields are evaluated one after another, so a formula can read values written by a field earlier
 * in the list; otherwise a per-row MapFunction appends every computed column in one pass. Both
 * paths name the new columns by the field's unique key and reuse formula results through an LRU
 * cache of 1000 entries. The resulting DataSet is then handed to the next handler through doNext.
 */
package kd.hr.hrptmc.business.repcalculate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.formula.excel.Expr;
import kd.bos.service.KDDateUtils;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.function.service.ReportFunctionExecuteService;
import kd.hr.hbp.business.service.complexobj.RptLRUCache;
import kd.hr.hbp.business.service.complexobj.util.AlgoDataTypeTransUtil;
import kd.hr.hbp.business.service.complexobj.util.ReportFunctionExecuteByCache;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.QueryEntityUtil;
import kd.hr.hrptmc.business.common.DataSetTransUtil;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

public class NonAggregateIndexHandler extends ReportCalculateHandler {
    private final Map<String, ReportField> reportFieldMap;

    public NonAggregateIndexHandler(ReportCalculateInfo calculateInfo) {
        super(calculateInfo);
        // Row fields are keyed by unique key, falling back to the alias when the key is empty; on
        // duplicate keys the merge keeps the later field.
        this.reportFieldMap = calculateInfo.getRowFieldList().stream().collect(Collectors.toMap(reportField -> HRStringUtils.isNotEmpty(reportField.getUniqueKey()) ? reportField.getUniqueKey() : reportField.getFieldAlias(), reportField -> reportField, (x, y) -> y));
    }

    /**
     * Formula-result cache used only by the list path, shared across all fields and rows of one
     * handler instance.
     */
    private final RptLRUCache<String, Object> lruCache = new RptLRUCache<>(1000);

    @Override
    public DataSet doHandler(DataSet dataSet) {
        calculateInfo.getCostTimeHelper().nestedStart();
        // Only NonAggregateIndexField instances are handled; when there are none the DataSet goes
        // to the next handler unchanged.
        List<NonAggregateIndexField> nonAggregateIndexFieldList = calculateInfo.getRowFieldListWithoutDp(true).stream().filter(reportField -> reportField instanceof NonAggregateIndexField).map(obj -> (NonAggregateIndexField) obj).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(nonAggregateIndexFieldList)) {
            boolean transToListCal = false;
            // The list path needs at least two fields, and some field's dependent set must contain
            // another field's alias; e.g. if B's formula references A, transToListCal becomes
            // true.
            if (nonAggregateIndexFieldList.size() > 1) {
                List<String> indexFieldList = nonAggregateIndexFieldList.stream().map(ReportField::getFieldAlias).collect(Collectors.toList());
                transToListCal = nonAggregateIndexFieldList.stream().anyMatch(nonAggregateIndexField -> nonAggregateIndexField.getDependentFieldSet().stream().anyMatch(indexFieldList::contains));
            }
            if (transToListCal) {
                dataSet = aggregateIndexByList(dataSet, nonAggregateIndexFieldList);
            } else {
                dataSet = dataSet.map(new NonAggregateIndexMap(nonAggregateIndexFieldList, dataSet.getRowMeta()));
            }
        }
        calculateInfo.getCostTimeHelper().logCost("NonAggregateIndexHandler_doHandler", "NonAggregateIndexHandler_doHandler");
        return doNext(dataSet);
    }

    private DataSet aggregateIndexByList(DataSet dataSet, List<NonAggregateIndexField> nonAggregateIndexFieldList) {
        // Used to convert each computed value to the field's declared data type.
        TimeZone timeZone = KDDateUtils.getTimeZone();
        // Source fields are copied first so the new columns are appended after them, in field-list
        // order.
        List<Field> queryFieldList = new ArrayList<>(Arrays.asList(dataSet.getRowMeta().getFields()));
        // The whole DataSet is held in memory as maps so later fields can read values written by
        // earlier ones.
        List<Map<String, Object>> dataList = DataSetTransUtil.dataSetToList(dataSet);
        // 计算
        String dataKey;
        for (NonAggregateIndexField nonAggregateIndexField : nonAggregateIndexFieldList) {
            String formula = nonAggregateIndexField.getCalcFormulaInfo();
            String alias = nonAggregateIndexField.getFieldAlias();
            Expr expr = ReportFunctionExecuteService.getInstance().parseExpr(formula);
            Set<String> refFieldAliasSet = nonAggregateIndexField.getDependentFieldSet();
            for (Map<String, Object> dataMap : dataList) {
                Map<String, Object> paramMap = new HashMap<>();
                for (String key : refFieldAliasSet) {
                    // A dependent aggregate or entity primitive index field is stored under "key",
                    // then "α", then its calc function (e.g. "salaryαsum"); any other key,
                    // including one missing from reportFieldMap, is read as is.
                    ReportField field = reportFieldMap.get(key);
                    if (field instanceof AggregateIndexField) {
                        dataKey = key + "α" + ((AggregateIndexField) field).getCalcFunction();
                    } else if (field instanceof EntityPrimitiveIndexField) {
                        dataKey = key + "α" + ((EntityPrimitiveIndexField) field).getCalcFunction();
                    } else {
                        dataKey = key;
                    }
                    Object val = dataMap.get(dataKey);
                    paramMap.putIfAbsent(key, val);
                }
                Object val = ReportFunctionExecuteByCache.getFormulaVal(lruCache, formula, expr, paramMap);
                // The raw formula result is converted to the type the field declares, using the
                // time zone above.
                val = QueryEntityUtil.convertDataValueType(DataTypeEnum.of(nonAggregateIndexField.getFieldType()), val, timeZone);
                dataMap.put(alias, val);
                // The column is named by the unique key (below), so the value is kept under it too.
                dataMap.put(nonAggregateIndexField.getUniqueKey(), val);
            }
        }
        // Each computed column is declared under its unique key, matching the second put above.
        for (NonAggregateIndexField nonAggregateIndexField : nonAggregateIndexFieldList) {
            Field field = new Field(nonAggregateIndexField.getUniqueKey(), AlgoDataTypeTransUtil.getDataType(nonAggregateIndexField.getFieldType()));
            queryFieldList.add(field);
        }

        return DataSetTransUtil.listToDataset(dataList, queryFieldList);
    }


    /**
     * Builds each output row as the source columns followed by one computed column per field, in
     * list order; formulas here read only source columns.
     */
    private static class NonAggregateIndexMap extends MapFunction {

        private static final long serialVersionUID = -2482848028357790158L;
        private List<NonAggregateIndexField> nonAggregateIndexFieldList;

        /**
         * Parsed expressions are cached per formula string so each formula is parsed once per map
         * function instance.
         */
        private Map<String, Expr> exprCache = new HashMap<>(16);

        private final RptLRUCache<String, Object> lruCache = new RptLRUCache<>(1000);

        private RowMeta resultRowMeta;
        private RowMeta sourceRowMeta;


        public NonAggregateIndexMap(List<NonAggregateIndexField> nonAggregateIndexFieldList, RowMeta sourceRowMeta) {
            this.nonAggregateIndexFieldList = nonAggregateIndexFieldList;
            this.sourceRowMeta = sourceRowMeta;
            // Computed once at construction; map sizes every output row from it.
            this.resultRowMeta = getResultRowMeta();
        }

        @Override
        public Object[] map(Row row) {
            Object[] newRow = new Object[resultRowMeta.getFieldCount()];
            Field[] sourceFields = sourceRowMeta.getFields();
            // Source values keep their positions, so the computed columns start at index
            // sourceFields.length.
            for (int i = 0; i < sourceFields.length; i++) {
                newRow[i] = row.get(sourceFields[i].getAlias());
            }
            Set<String> existsKey = Arrays.stream(sourceFields).map(Field::getAlias).collect(Collectors.toSet());
            for (int i = sourceFields.length; i < newRow.length; i++) {
                // Column i belongs to field i minus the source column count, the same mapping
                // getResultRowMeta uses.
                NonAggregateIndexField nonAggregateIndexField = nonAggregateIndexFieldList.get(i - sourceFields.length);
                String calcFormula = nonAggregateIndexField.getCalcFormulaInfo();
                Expr expr = getExpr(calcFormula);
                Set<String> refFieldAliasSet = nonAggregateIndexField.getDependentFieldSet();
                Map<String, Object> paramMap = new HashMap<>();
                // Lookup order for each dependency is the count column, then avg, then sum, then
                // the plain alias; e.g. with both "salaryαsum" and "salaryαcount" present, the
                // count value is passed.
                for (String key : refFieldAliasSet) {
                    String avgKey = genGroupByCalFieldAlias(key, "avg");
                    String sumKey = genGroupByCalFieldAlias(key, "sum");
                    String countKey = genGroupByCalFieldAlias(key, "count");
                    String idxKey = null;
                    if (existsKey.contains(countKey)) {
                        idxKey = countKey;
                    } else if (existsKey.contains(avgKey)) {
                        idxKey = avgKey;
                    } else if (existsKey.contains(sumKey)) {
                        idxKey = sumKey;
                    } else if (existsKey.contains(key)) {
                        idxKey = key;
                    }
                    // A dependency with no matching column is passed to the formula as null.
                    if (HRStringUtils.isEmpty(idxKey)) {
                        paramMap.putIfAbsent(key, null);
                    } else {
                        paramMap.putIfAbsent(key, row.get(idxKey));
                    }
                }
                // The LRU cache is keyed by formula and parameters inside
                // ReportFunctionExecuteByCache, so identical inputs can reuse earlier results.
                newRow[i] = ReportFunctionExecuteByCache.getFormulaVal(lruCache, calcFormula, expr, paramMap);
            }
            return newRow;
        }

        /**
         * Uses the same "α" separator as the list path's grouped column names.
         */
        private String genGroupByCalFieldAlias(String fieldAlias, String calFunction) {
            return fieldAlias + "α" + calFunction;
        }

        private Expr getExpr(String formula) {
            Expr expr = exprCache.get(formula);
            if (expr == null) {
                expr = ReportFunctionExecuteService.getInstance().parseExpr(formula);
                exprCache.put(formula, expr);
            }
            return expr;
        }


        /**
         * Extends the source fields by one field per non-aggregate index field, typed from its
         * declared field type and named by its unique key.
         */
        public final RowMeta getResultRowMeta() {
            Field[] sourceFields = sourceRowMeta.getFields();
            Field[] resultFields = Arrays.copyOf(sourceFields, sourceFields.length + nonAggregateIndexFieldList.size());
            for (int i = sourceFields.length; i < resultFields.length; i++) {
                NonAggregateIndexField nonAggregateIndexField = nonAggregateIndexFieldList.get(i - sourceFields.length);
                String alias = nonAggregateIndexField.getUniqueKey();
                Field field = new Field(alias, AlgoDataTypeTransUtil.getDataType(nonAggregateIndexField.getFieldType()));
                resultFields[i] = field;
            }
            return new RowMeta(resultFields);
        }
    }

}
