/*
 * Map function that widens each source row with pivot columns. The constructor builds the result
 * meta: source columns keep their positions, and those listed for text conversion become strings.
 * Each pivot field either reuses a source column of the same alias or is appended, typed like its
 * source index. map copies the source values, then fills each pivot column with the source index
 * value when the row's pivot dimension text equals the expected dimension value.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;

/**
 * 分析对象透视：每个透视指标（透视维度取某个值时的指标值）成为一列，列名为报表字段的 numberAlias；
 * 该行的透视维度值等于透视维度值时取源指标的值，否则为空（行中没有透视维度或源指标时保留已有的值）。需转文本的指标列转为文本。
 */
public class AnObjPivotMapFunction extends MapFunction {

    private static final long serialVersionUID = 2630171738452934807L;

    private final RowMeta sourceRowMeta;
    private final RowMeta resultRowMeta;
    /**
     * 结果列中透视列的位置 -> 透视关系
     */
    private final Map<Integer, IndexFieldInfo> pivotColumnMap = new HashMap<>(16);
    /**
     * Positions of source columns whose values are turned into text.
     */
    private final Set<Integer> textColumns = new HashSet<>(16);

    public AnObjPivotMapFunction(List<IndexFieldInfo> transIndexFieldInfoList, Map<String, List<FieldInfo>> pivotIndexMap,
                                 Map<String, List<IndexFieldInfo>> refPivotIndexMap, RowMeta sourceRowMeta) {
        this.sourceRowMeta = sourceRowMeta;
        Set<String> textAliases = new HashSet<>(16);
        if (transIndexFieldInfoList != null) {
            transIndexFieldInfoList.forEach(info -> textAliases.add(info.getFieldAlias()));
        }
        List<Field> fields = new ArrayList<>(Arrays.asList(sourceRowMeta.getFields()));
        for (int i = 0; i < fields.size(); i++) {
            if (textAliases.contains(fields.get(i).getAlias())) {
                fields.set(i, new Field(fields.get(i).getAlias(), DataType.StringType));
                textColumns.add(i);
            }
        }
        for (Map.Entry<String, List<FieldInfo>> entry : pivotIndexMap.entrySet()) {
            // Only the first reference for a pivot key is used; keys without references add no
            // columns.
            List<IndexFieldInfo> refs = refPivotIndexMap.get(entry.getKey());
            if (refs == null || refs.isEmpty()) {
                continue;
            }
            IndexFieldInfo ref = refs.get(0);
            int refIndex = sourceRowMeta.getFieldIndex(ref.getPivotIndex(), false);
            // When the source index column is absent, new pivot columns are BigDecimal.
            DataType dataType = refIndex < 0 ? DataType.BigDecimalType : sourceRowMeta.getField(refIndex).getDataType();
            for (FieldInfo pivotField : entry.getValue()) {
                // A pivot field already present as a source column keeps its position and type and
                // is overwritten per row.
                int index = indexOf(fields, pivotField.getNumberAlias());
                if (index < 0) {
                    index = fields.size();
                    fields.add(new Field(pivotField.getNumberAlias(), dataType));
                }
                pivotColumnMap.put(index, ref);
            }
        }
        this.resultRowMeta = new RowMeta(fields.toArray(new Field[0]));
    }

    private static int indexOf(List<Field> fields, String name) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getAlias().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] map(Row row) {
        // Sized for source plus appended columns; appended pivot columns start as null.
        Object[] values = new Object[resultRowMeta.getFieldCount()];
        int sourceCount = sourceRowMeta.getFieldCount();
        for (int i = 0; i < sourceCount; i++) {
            Object value = row.get(i);
            // Text columns use toString; null stays null.
            values[i] = textColumns.contains(i) && value != null ? value.toString() : value;
        }
        for (Map.Entry<Integer, IndexFieldInfo> entry : pivotColumnMap.entrySet()) {
            IndexFieldInfo ref = entry.getValue();
            int dimIndex = sourceRowMeta.getFieldIndex(ref.getPivotDim(), false);
            int valIndex = sourceRowMeta.getFieldIndex(ref.getPivotIndex(), false);
            if (dimIndex < 0 || valIndex < 0) {
                // 行中没有透视维度或源指标（已在明细上透视并聚合）：保留该列已有的值
                continue;
            }
            // Compared as text, e.g. expected "10" matches a dimension value of Integer 10 but not
            // 10.0; a null dimension matches only a null expected value.
            boolean match = Objects.equals(ref.getPivotDimVal(), row.get(dimIndex) == null ? null : row.get(dimIndex).toString());
            // A mismatch clears the column, so each row fills only the pivot columns for its own
            // dimension value.
            values[entry.getKey()] = match ? row.get(valIndex) : null;
        }
        return values;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
