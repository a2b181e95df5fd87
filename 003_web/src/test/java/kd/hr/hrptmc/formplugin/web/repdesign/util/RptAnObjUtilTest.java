package kd.hr.hrptmc.formplugin.web.repdesign.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.mvc.form.FormView;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.formplugin.web.repdesign.DesignFixture;
import kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture;

/** Job 1: the report designer opened on a report draws it and caches its analysis object's detail (fixture: DesignFixture). */
class RptAnObjUtilTest {

    private static List<String> aliases(List<? extends AnObjFieldInfo> fields) {
        return fields.stream().map(AnObjFieldInfo::getFieldAlias).collect(Collectors.toList());
    }

    /** value:name pairs of a dimension's option list. */
    private static String options(AnObjDetailInfo detail, String alias) {
        DimensionFieldInfo dim = detail.getDimensionList().stream().filter(d -> alias.equals(d.getFieldAlias())).findFirst().get();
        return JSON.parseArray(dim.getData()).stream().map(o -> ((com.alibaba.fastjson.JSONObject) o).getString("value") + ":"
            + ((com.alibaba.fastjson.JSONObject) o).getJSONObject("name").getString("zh_CN")).collect(Collectors.joining(","));
    }

    @Test
    void openDrawsTheReportAndCachesTheDetail() {
        ReportPageFixture f = DesignFixture.build().page;
        FormView view = DesignFixture.designer(f.config());
        // rows dept | sum of salary: HR 7000, R&D 3000 + 12000, Sales 5000 + 8000
        assertEquals(Arrays.asList("HR|7000", "R&D|15000", "Sales|13000"), ReportPageFixture.lines(ReportPageFixture.drawn(view)));
        AnObjDetailInfo detail = DesignFixture.cache(view).get("anObjDetailInfo", AnObjDetailInfo.class, null);
        assertEquals(Arrays.asList(String.valueOf(f.anObj), "人员分析", "w1_anobj", "multientity", false), Arrays.asList(
            detail.getAnObj().getId(), detail.getAnObj().getName(), detail.getAnObj().getNumber(), detail.getAnObjType(),
            detail.getVirtualEntity()));
        // the base-data id field e0.dept.id stays among the query fields but is neither a dimension nor an index
        assertEquals(9, detail.getQueryFields().size());
        // the report's year split of the hire date follows the analysis object's dimensions
        assertEquals(Arrays.asList("e0.name", "e0.gender", "e0.hiredate", "e0.dept.name", "e0.dept.org.name", "e0.active", "band",
            "e0.hiredate!fn_year"), aliases(detail.getDimensionList()));
        // then the shown report calculated field and, last, the report's preset index
        assertEquals(Arrays.asList("e0.salary", "e0.dept.org.id", "bonus", "e0.salaryδM", "e0.salaryδF", "rate", "headcount"),
            aliases(detail.getIndexList()));
        assertEquals("2", detail.getIndexList().get(6).getFieldSrc());
        assertEquals("M:男,F:女", options(detail, "e0.gender"));
        assertEquals("1:是,0:否", options(detail, "e0.active"));
        assertEquals("low:低,high:高", options(detail, "band"));
        assertEquals(Arrays.asList("bonus", "unused", "band"),
            detail.getAnObjCalFields().stream().map(CalculateFieldBo::getFieldNumber).collect(Collectors.toList()));
        assertEquals("band", detail.getAnObjGroupFields().get(0).getNumber());
        assertEquals(Arrays.asList("rate", "hidden"),
            detail.getReportCalFields().stream().map(CalculateFieldBo::getFieldNumber).collect(Collectors.toList()));
    }
}
