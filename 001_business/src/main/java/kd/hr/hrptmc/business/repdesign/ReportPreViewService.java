/*
 * Maintains the current user's saved query schemes for a report, plus the change markers that flag
 * a scheme needing a check after the report is adjusted. saveScheme creates or updates a scheme
 * and, when it is the default, clears the default flag on that user's other schemes for the same
 * report through cancelOtherDefault. It then deletes that scheme's marker for the user.
 * setDefaultScheme reuses the same default-clearing step, and deleteScheme removes the scheme with
 * its share and marker rows. The user always comes from RequestContext.
 */
package kd.hr.hrptmc.business.repdesign;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;

/**
 * 报表查询页的查询方案(hrptmc_queryscheme)：保存、共享、设为默认、删除，以及管理员调整报表后的方案变更标记
 * (hrptmc_queryscmchg)
 */
public class ReportPreViewService implements ReportManageConstants {

    private static final String FIELD_USER = "user";

    private ReportPreViewService() {
    }

    /**
     * 新增或修改当前用户的查询方案
     *
     * @return 方案id
     */
    public static String saveScheme(QuerySchemeBo querySchemeBo) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_RPT_QUERY_SCHEME);
        Object userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        DynamicObject scheme = null;
        String id = querySchemeBo.getId();
        // Only an all-digit id is looked up. A blank id, one with other characters, or an id with
        // no stored row creates a new scheme: id 123 loads row 123, while id abc makes a new one.
        // A digit string beyond the long range makes Long.valueOf throw.
        if (HRStringUtils.isNotEmpty(id) && id.chars().allMatch(Character::isDigit)) {
            scheme = helper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", Long.valueOf(id))});
        }
        if (scheme == null) {
            scheme = helper.generateEmptyDynamicObject();
            // Report, owner, creator, create time and system flag are set only on creation, so an
            // update keeps the stored values. A non-numeric report manage id throws here.
            scheme.set(FIELD_RPT_MANAGE_ID, Long.valueOf(querySchemeBo.getReportManageId()));
            scheme.set(FIELD_USER, userId);
            scheme.set("creator", userId);
            scheme.set("createtime", now);
            scheme.set(QuerySchemeConstants.FIELD_IS_SYS, Boolean.FALSE);
        }
        scheme.set(QuerySchemeConstants.FIELD_SCHEME_NAME, querySchemeBo.getSchemeName());
        scheme.set(QuerySchemeConstants.FIELD_DEFAULT_SCHEME, querySchemeBo.isDefaultScm());
        scheme.set(QuerySchemeConstants.FIELD_SHARE_SCHEME, querySchemeBo.isShareScm());
        scheme.set(QuerySchemeConstants.FIELD_INDEX, querySchemeBo.getIndex());
        // The condition list is stored as a JSON string, overwriting the old content on both the
        // create and update paths.
        scheme.set(QuerySchemeConstants.FIELD_CONTENT, SerializationUtils.toJsonString(querySchemeBo.getQuerySchemeList()));
        scheme.set("modifier", userId);
        scheme.set("modifytime", now);
        DynamicObject saved = (DynamicObject) helper.saveOne(scheme);
        // The id is read back from the saved object, which gives the new primary key when the
        // scheme was just created.
        long schemeId = Long.parseLong(String.valueOf(saved.getPkValue()));
        if (querySchemeBo.isDefaultScm()) {
            // This runs after saving so the scheme has an id to exclude from the reset.
            cancelOtherDefault(saved, schemeId);
        }
        // 方案已按调整后的报表重新保存
        clearSchemeChangeChg(schemeId);
        return String.valueOf(schemeId);
    }

    /**
     * 设置(或取消)默认方案：{"id": 方案id, "defaultScm": 是否默认(缺省为是)}；同一报表下当前用户只有一个默认方案
     */
    public static void setDefaultScheme(Map<String, Object> dataMap) {
        // A missing id becomes the text null and parseLong throws. An absent defaultScm means
        // true, and any value other than the text true, in any case, means false.
        long schemeId = Long.parseLong(String.valueOf(dataMap.get("id")));
        Object flag = dataMap.get("defaultScm");
        boolean isDefault = flag == null || Boolean.parseBoolean(String.valueOf(flag));
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_RPT_QUERY_SCHEME);
        DynamicObject scheme = helper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", schemeId)});
        // An unknown id returns silently without changing anything.
        if (scheme == null) {
            return;
        }
        scheme.set(QuerySchemeConstants.FIELD_DEFAULT_SCHEME, isDefault);
        helper.saveOne(scheme);
        // Unsetting the default leaves the user's other schemes unchanged.
        if (isDefault) {
            cancelOtherDefault(scheme, schemeId);
        }
    }

    /**
     * 删除方案及其共享记录、变更标记
     */
    public static void deleteScheme(long schemeId) {
        // Three separate deletes run in order: the scheme, its share rows, then its change markers
        // for every user, all matched by scheme id.
        new HRBaseServiceHelper(ENTITY_RPT_QUERY_SCHEME).deleteByFilter(new QFilter[]{new QFilter("id", "=", schemeId)});
        new HRBaseServiceHelper(ENTITY_RPT_SHARE_SCHEME)
                .deleteByFilter(new QFilter[]{new QFilter(ShareSchemeConstants.FIELD_SCHEME, "=", schemeId)});
        new HRBaseServiceHelper(ENTITY_RPT_QUERY_SCHEME_CHG)
                .deleteByFilter(new QFilter[]{new QFilter(ShareSchemeConstants.FIELD_SCHEME, "=", schemeId)});
    }

    /**
     * 当前用户在该报表下是否有因报表调整而需检查的查询方案
     */
    public static boolean querySchemeChangeChgByManageId(Long reportId) {
        return new HRBaseServiceHelper(ENTITY_RPT_QUERY_SCHEME_CHG).isExists(new QFilter(FIELD_RPT_MANAGE_ID, "=", reportId)
                .and(new QFilter(FIELD_USER, "=", RequestContext.get().getCurrUserId())));
    }

    /**
     * Removes all of the current user's markers for the report, across every scheme.
     */
    public static void clearSchemeChangeChgByManageId(Long reportId) {
        new HRBaseServiceHelper(ENTITY_RPT_QUERY_SCHEME_CHG).deleteByFilter(new QFilter[]{
                new QFilter(FIELD_RPT_MANAGE_ID, "=", reportId), new QFilter(FIELD_USER, "=", RequestContext.get().getCurrUserId())});
    }

    /**
     * Only the current user's marker for this scheme is removed; other users' markers remain.
     */
    public static void clearSchemeChangeChg(long schemeId) {
        new HRBaseServiceHelper(ENTITY_RPT_QUERY_SCHEME_CHG).deleteByFilter(new QFilter[]{
                new QFilter(ShareSchemeConstants.FIELD_SCHEME, "=", schemeId),
                new QFilter(FIELD_USER, "=", RequestContext.get().getCurrUserId())});
    }

    private static void cancelOtherDefault(DynamicObject scheme, long schemeId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_RPT_QUERY_SCHEME);
        // The report id is read from the scheme's reference field. Every other scheme of this user
        // on that report, default or not, is set non-default and saved in one call.
        DynamicObject[] others = helper.loadDynamicObjectArray(new QFilter[]{
                new QFilter(FIELD_RPT_MANAGE_ID, "=", AnalyseObjectService.refId(scheme, FIELD_RPT_MANAGE_ID)),
                new QFilter(FIELD_USER, "=", RequestContext.get().getCurrUserId()),
                new QFilter("id", "!=", schemeId)});
        for (DynamicObject other : others) {
            other.set(QuerySchemeConstants.FIELD_DEFAULT_SCHEME, Boolean.FALSE);
        }
        helper.save(others);
    }
}
