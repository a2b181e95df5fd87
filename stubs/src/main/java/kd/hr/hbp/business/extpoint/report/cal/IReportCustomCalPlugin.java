// Stand-in for the HR base library's extension point run after a report data set is calculated: an
// implementation may return a replacement data set. The calculation info is the caller's own type.
package kd.hr.hbp.business.extpoint.report.cal;

import kd.bos.algo.DataSet;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;

public interface IReportCustomCalPlugin {

    DataSet doAfterCalDataSet(DataSet dataSet, HRComplexObjContext context, Object calculateInfo);
}
