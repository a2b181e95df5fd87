/*
 * Wraps one row of a calculated data set so a report result can hold it.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import kd.bos.algo.Row;

/**
 * 计算结果中的一行
 */
public class CalResult {

    private final Row rowData;

    public CalResult(Row rowData) {
        this.rowData = rowData;
    }

    public Row getRowData() {
        return rowData;
    }
}
