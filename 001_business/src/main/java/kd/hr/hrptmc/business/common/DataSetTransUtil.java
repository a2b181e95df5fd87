/*
 * Converts a kd.bos.algo DataSet into a list of ordered column-to-value maps, and builds a DataSet
 * back from such maps for a given column list. Values are matched by column position on read and
 * by field alias on write.
 */
package kd.hr.hrptmc.business.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * 数据集与行 Map 列表互转
 */
public class DataSetTransUtil {

    private DataSetTransUtil() {
    }

    /**
     * 读完数据集，每行一个按列顺序排列的 Map（列名 -> 值）
     */
    public static List<Map<String, Object>> dataSetToList(DataSet dataSet) {
        // The loop consumes the dataset, so it cannot be read again afterwards. The capacity of
        // twice the column count lets each map hold every column without resizing at the default
        // load factor.
        String[] fieldNames = dataSet.getRowMeta().getFieldNames();
        List<Map<String, Object>> dataList = new ArrayList<>(16);
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            Map<String, Object> dataMap = new LinkedHashMap<>(fieldNames.length * 2);
            for (int i = 0; i < fieldNames.length; i++) {
                dataMap.put(fieldNames[i], row.get(i));
            }
            dataList.add(dataMap);
        }
        return dataList;
    }

    /**
     * 按给定列构建数据集，每列的值取 Map 中同名（Field.getAlias）的值，Map 中多余的键忽略
     */
    public static DataSet listToDataset(List<Map<String, Object>> dataList, List<Field> fieldList) {
        // Columns follow fieldList order. A map that lacks an alias gives null in that column, and
        // an empty dataList builds a dataset with columns but no rows.
        Field[] fields = fieldList.toArray(new Field[0]);
        DataSetBuilder builder = Algo.create(DataSetTransUtil.class.getName()).createDataSetBuilder(new RowMeta(fields));
        for (Map<String, Object> dataMap : dataList) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                values[i] = dataMap.get(fields[i].getAlias());
            }
            builder.append(values);
        }
        return builder.build();
    }
}
