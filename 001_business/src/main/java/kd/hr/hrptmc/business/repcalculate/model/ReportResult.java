/*
 * Reads a calculated data set to its end when constructed and keeps every row, wrapped in
 * CalResult, in the order read.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;

/**
 * 报表计算结果：按行保存的结果集
 */
public class ReportResult {

    private final List<CalResult> calResultList = new ArrayList<>();

    public ReportResult(DataSet dataSet) {
        while (dataSet.hasNext()) {
            calResultList.add(new CalResult(dataSet.next()));
        }
    }

    public List<CalResult> getCalResultList() {
        return calResultList;
    }
}
