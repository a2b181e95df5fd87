/*
 * Static read and update helpers for per-report configuration records, each loaded through
 * HRBaseServiceHelper with a filter on the report id. It also walks the row and column field trees
 * stored as JSON on work reports. getReportRefField and getFilter build maps from field key to a
 * small descriptor built by refField, which adds the organisation function for org fields. Display
 * scheme change markers belong to the current user taken from RequestContext, and sorted orders
 * them by creation time, so the latest unread state wins.
 */
package kd.hr.hrptmc.business.repdesign;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.OrgProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;
import kd.hr.hrptmc.common.constant.repdesign.RepQueryConfigConstants;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * 报表管理：按报表读取工作报表、报表配置、参数配置、数据映射、显示方案及其变更标记等
 */
public class ReportManageService implements ReportManageConstants {

    private ReportManageService() {
    }

    /**
     * 报表参数配置(含定时抽取的调度信息)；未配置时为 null
     */
    public static DynamicObject getParamConfigWithSchedule(Long reportId) {
        // Filters on RepQueryConfigConstants.REPORT rather than the report manage id field that
        // byReport uses, and returns a single record.
        return new HRBaseServiceHelper(ENTITY_RPT_PARAM_CONFIG)
                .loadDynamicObject(new QFilter[]{new QFilter(RepQueryConfigConstants.REPORT, "=", reportId)});
    }

    /**
     * 查询方案是否启用；未配置参数时启用
     */
    public static boolean isEnableScheme(Long reportId) {
        DynamicObject config = getParamConfigWithSchedule(reportId);
        return config == null || config.getBoolean(RepQueryConfigConstants.ENABLE_SCHEME);
    }

    /**
     * Mappings are filtered on the field literally named report, not on FIELD_RPT_MANAGE_ID, and
     * deleteReportMappings uses the same filter.
     */
    public static DynamicObject[] getReportMappings(Long reportId) {
        return new HRBaseServiceHelper(ENTITY_RPT_REPORT_MAPPING)
                .loadDynamicObjectArray(new QFilter[]{new QFilter("report", "=", reportId)});
    }

    public static void deleteReportMappings(long reportId) {
        new HRBaseServiceHelper(ENTITY_RPT_REPORT_MAPPING).deleteByFilter(new QFilter[]{new QFilter("report", "=", reportId)});
    }

    /**
     * 报表的工作报表(按序号)
     */
    public static DynamicObject[] getWorkRpt(long reportId) {
        // byReport gives records in load order, so they are sorted by the index field; records
        // whose index is null come first.
        return sorted(byReport(ENTITY_WORK_REPORT, reportId), WorkRptConstants.FIELD_INDEX);
    }

    public static DynamicObject[] getRptConfigs(long reportId) {
        return byReport(ENTITY_REPORT_CONFIG, reportId);
    }

    /**
     * 报表设置的显示方案；没有时为 null
     */
    public static DynamicObject getRptDispScm(Long reportId) {
        DynamicObject[] schemes = byReport(ENTITY_REPORT_DISPLAY_SCHEME, reportId);
        // If several schemes exist, only the first one loaded is returned.
        return schemes.length == 0 ? null : schemes[0];
    }

    public static DynamicObject[] getSplitDate(Long reportId) {
        return byReport(ENTITY_RPT_SPLIT_DATE, reportId);
    }

    /**
     * 当前用户尚未知悉的显示方案变更状态："0" 管理员取消了显示方案，"1" 显示方案有调整；无变更时为 null
     */
    public static String getUserDispScmChgState(Long reportId) {
        // Markers are already in ascending createtime order, and reduce keeps the last unread one.
        // Example: unread states 1 then 0 give 0, and if every marker is known the result is null.
        return Arrays.stream(userDispScmChg(reportId)).filter(dy -> !dy.getBoolean(UserDispScmChgConstants.FIELD_KNOWN))
                .map(dy -> dy.getString(UserDispScmChgConstants.FIELD_STATE)).reduce((first, last) -> last).orElse(null);
    }

    /**
     * 当前用户已知悉显示方案变更
     */
    public static void updateUserDispScmChg(Long reportId) {
        // Every marker of the current user for the report is marked known, including ones already
        // known, and all are saved in one call.
        DynamicObject[] changes = userDispScmChg(reportId);
        for (DynamicObject change : changes) {
            change.set(UserDispScmChgConstants.FIELD_KNOWN, Boolean.TRUE);
        }
        new HRBaseServiceHelper(ENTITY_DISP_SCM_CHG).save(changes);
    }

    public static boolean isExistUserDispScmByRptId(Long reportId) {
        // Checks only whether a row exists for this report and the current user, joined with and.
        return new HRBaseServiceHelper(ENTITY_USER_DISPLAY_SCHEME).isExists(new QFilter(FIELD_RPT_MANAGE_ID, "=", reportId)
                .and(new QFilter("user", "=", RequestContext.get().getCurrUserId())));
    }

    /**
     * 报表标注是否显示
     */
    public static boolean isShowReportMark(long reportId) {
        DynamicObject[] marks = byReport(ENTITY_REPORT_MARK, reportId);
        // Only the first mark record is consulted, and no record means the mark is not shown.
        return marks.length > 0 && marks[0].getBoolean(RptMarkConstants.FIELD_SHOW);
    }

    /**
     * 遍历字段(多层表头下取到最末级字段)
     */
    public static void recursive(List<FieldInfo> fields, Consumer<FieldInfo> consumer) {
        if (fields == null) {
            return;
        }
        for (FieldInfo field : fields) {
            // A node with a non-empty child list is never passed to the consumer itself; only
            // leaves are. A node whose children are null or empty counts as a leaf.
            if (field.getChildren() != null && !field.getChildren().isEmpty()) {
                recursive(field.getChildren(), consumer);
            } else {
                consumer.accept(field);
            }
        }
    }

    /**
     * 行上的字段：普通行为其字段，表头/汇总行为其下的末级字段
     */
    public static void eachRowField(List<RowFieldInfo> rows, Consumer<FieldInfo> consumer) {
        if (rows == null) {
            return;
        }
        for (RowFieldInfo row : rows) {
            // Merged rows skip their own group field, but every row still has its child fields
            // walked, which does nothing when they are null.
            if (!row._isMerge()) {
                consumer.accept(row.getGroupName());
            }
            recursive(row._getChildFields(), consumer);
        }
    }

    /**
     * 报表行、列引用的字段：字段编码 -> {name, baseDataNum}
     */
    public static Map<String, Map<String, String>> getReportRefField(long reportId) {
        Map<String, Map<String, String>> fields = new HashMap<>(16);
        // The display name wins over the name. A later field with the same number overwrites an
        // earlier one across rows, columns and work reports.
        Consumer<FieldInfo> collector = field -> {
            LocaleString name = field.getDisplayName() == null ? field.getName() : field.getDisplayName();
            fields.put(field.getNumber(), refField(name, field.getBaseDataNum(), field.getEntityNumber(), field.getFieldPath()));
        };
        for (DynamicObject workRpt : getWorkRpt(reportId)) {
            String row = workRpt.getString(FIELD_ROW);
            if (HRStringUtils.isNotEmpty(row)) {
                eachRowField(JSON.parseArray(row, RowFieldInfo.class), collector);
            }
            String column = workRpt.getString(FIELD_COLUMN);
            if (HRStringUtils.isNotEmpty(column)) {
                recursive(JSON.parseArray(column, FieldInfo.class), collector);
            }
        }
        // Fields without a number are gathered by HashMap under the null key and dropped here.
        fields.remove(null);
        return fields;
    }

    /**
     * 报表筛选字段：分析对象字段别名 -> {name, baseDataNum}
     */
    public static Map<String, Map<String, String>> getFilter(long reportId) {
        Map<String, Map<String, String>> fields = new HashMap<>(16);
        for (DynamicObject filter : byReport(ENTITY_FILTER, reportId)) {
            // A filter whose query field cannot be resolved is skipped. Duplicate aliases keep the
            // last filter, and the name text is wrapped in a new LocaleString.
            DynamicObject field = AnalyseObjectService.refObject(filter.get(ReportFilterConstants.FIELD_ANOBJ_FIELD_ID),
                    AnalyseObjectConstants.ENTITY_QUERY_FIELD);
            if (field != null) {
                Object name = field.get(AnalyseObjectConstants.FIELD_NAME);
                fields.put(field.getString(AnalyseObjectConstants.FIELD_ALIAS), refField(name == null ? null
                        : new LocaleString(name.toString()), field.getString("basedatanum"), field.getString("entitynumber"),
                        field.getString("fieldpath")));
            }
        }
        return fields;
    }

    /**
     * The name is taken in the current locale, and baseDataNum is added only when non-empty, so
     * callers must allow that key to be absent.
     */
    private static Map<String, String> refField(LocaleString name, String baseDataNum, String entityNumber, String fieldPath) {
        Map<String, String> map = new HashMap<>(4);
        map.put("name", name == null ? null : name.getLocaleValue());
        if (HRStringUtils.isNotEmpty(baseDataNum)) {
            map.put("baseDataNum", baseDataNum);
        }
        // 组织字段("org.name")带上其组织属性的业务职能
        if ("bos_org".equals(baseDataNum) && entityNumber != null && fieldPath != null && fieldPath.contains(".")) {
            // For a path such as org.name, the prefix org is resolved as a property of
            // entityNumber. bucafunc gets its org function when that is an OrgProp, and null
            // otherwise.
            IDataEntityProperty prop = AnalyseObjectUtil.parseFieldAliasGetProperty(entityNumber,
                    fieldPath.substring(0, fieldPath.lastIndexOf('.')), new MainEntityTypeUtil());
            map.put("bucafunc", prop instanceof OrgProp ? ((OrgProp) prop).getOrgFunc() : null);
        }
        return map;
    }

    private static DynamicObject[] userDispScmChg(Long reportId) {
        // Loads the current user's change markers for the report, sorted by createtime ascending
        // for getUserDispScmChgState.
        return sorted(new HRBaseServiceHelper(ENTITY_DISP_SCM_CHG).loadDynamicObjectArray(new QFilter[]{
                new QFilter(FIELD_RPT_MANAGE_ID, "=", reportId),
                new QFilter("user", "=", RequestContext.get().getCurrUserId())}), "createtime");
    }

    private static DynamicObject[] byReport(String entity, Long reportId) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[]{new QFilter(FIELD_RPT_MANAGE_ID, "=", reportId)});
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DynamicObject[] sorted(DynamicObject[] dys, String prop) {
        // Sorting a clone leaves the loaded array's order untouched. The comparator puts null
        // values first and otherwise uses natural order, which expects the property values to be
        // mutually Comparable.
        DynamicObject[] copy = dys.clone();
        Arrays.sort(copy, (a, b) -> {
            Comparable x = (Comparable) a.get(prop);
            Object y = b.get(prop);
            return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
        });
        return copy;
    }
}
