package kd.hr.hrptmc.business.repcalculate;

import static kd.hr.hrptmc.business.repcalculate.CalcFixture.index;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.latitude;
import static kd.hr.hrptmc.business.AnObjReportFixture.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;

class AnalyseObjectPivotServiceTest {

    private static FieldInfo pivotColumn(String number, String numberAlias) {
        FieldInfo info = new FieldInfo();
        info.setNumber(number);
        info.setNumberAlias(numberAlias);
        return info;
    }

    private static IndexFieldInfo pivot(String alias, String dimValue) {
        IndexFieldInfo info = new IndexFieldInfo();
        info.setFieldAlias(alias);
        info.setPivotDim("e0.grade");
        info.setPivotDimVal(dimValue);
        info.setPivotIndex("e0.salary");
        return info;
    }

    /**
     * Salary by grade of the Sales people pivoted into one column per grade, plus a report formula over them.
     */
    @Test
    void pivotIndexValuesBecomeColumns() {
        CalcFixture.build();
        AggregateIndexField total = index("g_total", "g_total", "sum", false);
        total.setCalcFormulaInfo("sal_g1 + sal_g2");
        total.setDependentFieldSet(new HashSet<>(Arrays.asList("sal_g1", "sal_g2")));
        ReportCalculateInfo info = CalcFixture.info(Collections.singletonList(new QFilter("e1.name", "=", "Sales")),
            latitude("e1.name", "dept", false), latitude("e0.grade", "e0.grade", false),
            index("e0.salary", "e0.salary", "sum", false), total);
        RepCalculateService service = new RepCalculateService(info, new CalculateContext(info));
        AnalyseObjectPivotService pivotService = new AnalyseObjectPivotService(service,
            Arrays.asList(pivotColumn("salaryδG1", "sal_g1"), pivotColumn("salaryδG2", "sal_g2")),
            Arrays.asList(pivot("salaryδG1", "G1"), pivot("salaryδG2", "G2")),
            Collections.emptyList(), Collections.singletonList(total), Collections.emptyList(), Collections.emptyList());
        assertEquals(Arrays.asList("dept|e0.grade|e0.salary|sal_g1|sal_g2|g_total",
            "Sales|G1|11000|11000|null|11000",
            "Sales|G2|16500|null|16500|16500"),
            lines(pivotService.queryAnObjPivotDataset(-1, -1)));
    }
}
