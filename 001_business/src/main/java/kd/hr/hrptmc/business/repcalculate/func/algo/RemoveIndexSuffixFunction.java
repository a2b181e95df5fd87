/*
 * Renames result columns for output: the constructor builds a row meta whose names drop the
 * calculation suffix, and map copies each row's values unchanged into that meta by position.
 */
package kd.hr.hrptmc.business.repcalculate.func.algo;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.common.constant.repcalculate.RepCalculateConstants;

/**
 * 去掉指标列名上的算法后缀：salaryαsum -> salary；平均值辅助列（αavgsum、αavgcount）保留原名
 */
public class RemoveIndexSuffixFunction extends MapFunction {

    private static final long serialVersionUID = -6339713305842937561L;

    private final RowMeta resultRowMeta;

    public RemoveIndexSuffixFunction(RowMeta sourceRowMeta) {
        Field[] fields = sourceRowMeta.getFields();
        Field[] resultFields = new Field[fields.length];
        // Same order and data types as the source, only names change, which is what lets map copy
        // values by index.
        for (int i = 0; i < fields.length; i++) {
            resultFields[i] = new Field(removeSuffix(fields[i].getAlias()), fields[i].getDataType());
        }
        this.resultRowMeta = new RowMeta(resultFields);
    }

    private static String removeSuffix(String name) {
        int index = name.indexOf(RepCalculateConstants.CALC_FIELD_KEY_SEPARATOR);
        // Index -1 (no separator) or 0 (separator first) keeps the name as is; so does a suffix
        // found in the keep set, such as the avg helper columns.
        if (index <= 0 || RepCalculateConstants.NOT_NEED_REMOVE_SUFFIX_SET.contains(name.substring(index + 1))) {
            return name;
        }
        return name.substring(0, index);
    }

    @Override
    public Object[] map(Row row) {
        Object[] values = new Object[resultRowMeta.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
        return values;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
