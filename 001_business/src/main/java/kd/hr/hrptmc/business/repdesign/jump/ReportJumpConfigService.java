/*
 * Turns a click on a report table cell or chart into the FormShowParameter that opens a target
 * report, and reads the resulting filters back when that view loads. getRules loads the clicked
 * report's jump rules in index order. showParameter then builds serialized QFilters from the
 * clicked row and, optionally, the current where filters. Those filters travel as a JSON string
 * custom parameter, which addJumpQFilters parses back into where filters in the opened view. The
 * class keeps no state; rules are read from the database on every click.
 */
package kd.hr.hrptmc.business.repdesign.jump;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * 报表跳转(hrptmc_reportjump)：点击报表字段时，按跳转规则打开目标报表并带上过滤条件。
 * 规则 rulegroup 为可点击的字段编码，jumpruleentry{type, sourcefield, targetfield}：
 * type=field 取被点行中 sourcefield 的值过滤目标报表的 targetfield，type=value 以 sourcefield 本身为值；
 * carryfilter 为是时一并带上当前报表的过滤条件。
 */
public class ReportJumpConfigService implements ReportManageConstants.RptJumpConfigConstants {

    /**
     * 跳转视图中的跳转过滤条件(序列化的 QFilter)
     */
    public static final String PARAM_JUMP_QFILTERS = "jumpQFilters";

    /**
     * Stateless shared instance; the class has no instance fields, so concurrent callers share no
     * mutable data.
     */
    private static final ReportJumpConfigService INSTANCE = new ReportJumpConfigService();

    public static ReportJumpConfigService getInstance() {
        return INSTANCE;
    }

    /**
     * 行列转置改变了可点击的字段；跳转规则每次点击时按报表读取、转置列按 "δ" 前的字段匹配，故无缓存需要更新
     */
    public void updateJumpConfigCache(MergeInfo rowColTransposition, ReportConfigInfo reportConfigInfo) {
        // 规则不缓存
    }

    /**
     * 跳转视图：把跳转带来的过滤条件加入查询条件
     */
    public void addJumpQFilters(RptFilterInfo rptFilterInfo, IFormView view) {
        Object param = view.getFormShowParameter().getCustomParam(PARAM_JUMP_QFILTERS);
        // No jump filters were passed, so the filter info is left unchanged.
        if (param == null) {
            return;
        }
        // showParameter sends a JSON array string, but a list of strings is also accepted; any
        // other type goes through the unchecked cast in castList.
        List<String> filters = param instanceof String ? JSON.parseArray((String) param, String.class) : castList(param);
        // Each entry is a QFilter serialized by showParameter, restored and appended after the
        // where conditions already present.
        filters.forEach(filter -> rptFilterInfo.addWhereQFilter(QFilter.fromSerializedString(filter)));
    }

    /**
     * 点击表格单元格
     *
     * @param field        被点击的字段(转置列带 "δ" 后缀)
     * @param allFieldData 被点击行的字段值
     * @return 目标报表不存在或没有该字段的规则时为 null
     */
    public FormShowParameter clickLink(String field, List<Map<String, String>> allFieldData,
                                       ReportManageConfigInfo reportManageConfigInfo, List<String> whereFilters) {
        // Cuts the name at the first δ, e.g. "salaryδ1" becomes "salary", so a transposed column
        // matches the rule of its base field; a null field stays null.
        String fieldNumber = field != null && field.contains("δ") ? field.substring(0, field.indexOf('δ')) : field;
        Map<String, String> data = new HashMap<>(16);
        // Flattens the row's per-field maps into one lookup; on duplicate keys the later map wins.
        allFieldData.forEach(data::putAll);
        // Rules arrive in index order, so the lowest-index rule whose group equals the field is
        // used. A field with no rule, or a rule whose target report cannot be loaded, gives null.
        return getRules(reportManageConfigInfo.getId()).stream()
                .filter(rule -> HRStringUtils.equals(rule.getString(RULE_GROUP), fieldNumber)).findFirst()
                .map(rule -> showParameter(rule, data, whereFilters)).orElse(null);
    }

    /**
     * 点击图表：取首个规则字段在图表数据中的规则，没有时取第一个规则
     */
    public FormShowParameter chartClickLink(Map<String, String> allFieldData, ReportManageConfigInfo reportManageConfigInfo,
                                            List<String> whereFilters) {
        // Loaded once and reused for both the match and the fallback.
        List<DynamicObject> rules = getRules(reportManageConfigInfo.getId());
        // With rules [A (group dept), B (group job)] and a data point {job: x}, B is chosen; with
        // {age: y}, no group matches and A is used as the fallback.
        return rules.stream().filter(rule -> allFieldData.containsKey(rule.getString(RULE_GROUP))).findFirst()
                .map(rule -> showParameter(rule, allFieldData, whereFilters))
                .orElseGet(() -> rules.isEmpty() ? null : showParameter(rules.get(0), allFieldData, whereFilters));
    }

    private FormShowParameter showParameter(DynamicObject rule, Map<String, String> data, List<String> whereFilters) {
        // The target report id comes from the rule's JUMP_REPORT reference; without an id, or
        // without a report-manage record of that id, no parameter is built.
        Long targetId = AnalyseObjectService.refId(rule, JUMP_REPORT);
        DynamicObject targetReport = targetId == null ? null : new HRBaseServiceHelper(ReportManageConstants.ENTITY_REPORT_MANAGE)
                .loadDynamicObject(new QFilter[]{new QFilter("id", "=", targetId)});
        if (targetReport == null) {
            return null;
        }
        // The carried where filters of the current report come first, then one equality filter per
        // rule entry.
        List<String> jumpFilters = new ArrayList<>(16);
        // Current filters are carried only when the rule's CARRY_FILTER flag is set and the caller
        // passed a list.
        if (rule.getBoolean(CARRY_FILTER) && whereFilters != null) {
            jumpFilters.addAll(whereFilters);
        }
        if (rule.getDynamicObjectCollection(JUMP_RULE_ENTRY) != null) {
            for (DynamicObject entry : rule.getDynamicObjectCollection(JUMP_RULE_ENTRY)) {
                String sourceField = entry.getString(SOURCE_FIELD);
                // For TYPE_VALUE entries the source field text itself is the filter value; other
                // types look it up in the clicked data. E.g. source dept, target org and data
                // {dept: 100} give org = 100.
                String value = TYPE_VALUE.equals(entry.getString(TYPE)) ? sourceField : data.get(sourceField);
                // An entry whose value is null adds no filter instead of failing.
                if (value != null) {
                    jumpFilters.add(new QFilter(entry.getString(TARGET_FIELD), "=", value).toSerializedString());
                }
            }
        }
        FormShowParameter parameter = new FormShowParameter();
        // The form id is the target report's number; the jump-view flag, report name and primary
        // key are passed as strings.
        parameter.setFormId(targetReport.getString("number"));
        parameter.setCustomParam(ReportManageConstants.MARK_IS_REPORT_JUMP_VIEW, "true");
        parameter.setCustomParam("reportName", targetReport.getString("name"));
        parameter.setCustomParam("rptManageId", String.valueOf(targetReport.getPkValue()));
        // Serialized as a JSON array of strings, which addJumpQFilters parses back with
        // JSON.parseArray; an empty list is still sent.
        parameter.setCustomParam(PARAM_JUMP_QFILTERS, JSON.toJSONString(jumpFilters));
        return parameter;
    }

    private List<DynamicObject> getRules(Long reportId) {
        DynamicObject[] rules = new HRBaseServiceHelper(ENTITY_RPT_JUMP)
                .loadDynamicObjectArray(new QFilter[]{new QFilter(REPORT, "=", reportId)});
        // Copied into an ArrayList before sorting, so the returned list is independent of the
        // loaded array.
        List<DynamicObject> sorted = new ArrayList<>(Arrays.asList(rules));
        // Ascending by INDEX; rules with an equal index keep load order, since List.sort is
        // stable.
        sorted.sort(Comparator.comparingInt(rule -> rule.getInt(INDEX)));
        return sorted;
    }

    /**
     * Unchecked: the parameter is taken to be a List of serialized filter strings.
     */
    @SuppressWarnings("unchecked")
    private static List<String> castList(Object param) {
        return (List<String>) param;
    }
}
