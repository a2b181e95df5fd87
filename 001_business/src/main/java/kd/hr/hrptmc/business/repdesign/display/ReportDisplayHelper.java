/*
 * Reads and writes a report's display schemes, mostly per-user records in hrptmc_userdispscm,
 * filtered by the current request user and the report (rptmanage). addDisplayScheme creates a
 * non-default scheme header for the current user. updateDisplayScheme edits its name and
 * description, and updateDisplaySchemeEntry rebuilds its row, column and index entries and can
 * flag it as default. cancelOtherDefaultScheme clears the flag on the user's other schemes for the
 * same report, and no other method here clears it. Each method creates its own HRBaseServiceHelper
 * for the form it touches, so no state is held between calls.
 */
package kd.hr.hrptmc.business.repdesign.display;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.common.constant.display.DisplayConstants;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * 报表显示方案相关的实用方法
 *
 *
 */
@ExcludeFromJacocoGeneratedReport
public class ReportDisplayHelper implements DisplayConstants, ReportManageConstants {

    /**
     * 获取报表设置的显示方案
     *
     * @param displayFormId 方案表单ID
     * @param pkId 方案id
     * @return
     */
    public static DynamicObject queryRptDisplaySchemeObj(String displayFormId, Long pkId){
        // displayFormId is the form that holds the scheme. Only id, schemedesc, name and modifytime
        // are loaded.
        QFilter qFilter = new QFilter("id", QCP.equals,pkId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(displayFormId);
        // Only these four fields are loaded, which is why updateDisplayScheme changes no other
        // fields on the object it saves.
        return serviceHelper.queryOne("id,schemedesc,name,modifytime", new QFilter[]{qFilter});
    }

    /**
     * 查询用户的个性化方案
     * @return
     */
    public static DynamicObject[] queryPersonalScheme(Long reportFormId){
        // Only schemes of the current request user for this report are returned.
        QFilter filter = new QFilter("user",QCP.equals, RequestContext.get().getCurrUserId());
        QFilter reportFormIdFilter = new QFilter("rptmanage",QCP.equals, reportFormId);
        //个性化方案
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_userdispscm");
        // Sorting on defaultscheme desc puts the default scheme first, then the rest newest first;
        // an empty array means the user has none.
        return serviceHelper.query("id, name, defaultscheme", new QFilter[]{filter,reportFormIdFilter}, "defaultscheme desc, createtime desc");
    }

    /**
     * 查询出当前用户的默认方案
     *
     * @return
     */
    public static DynamicObject queryDefaultScheme(Long reportFormId) {
        QFilter filter = new QFilter("user",QCP.equals, RequestContext.get().getCurrUserId());
        QFilter reportFormIdFilter = new QFilter("rptmanage",QCP.equals, reportFormId);
        // Adding defaultscheme = "1" to the same two filters used by queryPersonalScheme narrows
        // the result to default schemes.
        QFilter defaultQFilter = new QFilter("defaultscheme",QCP.equals,"1");
        //默认方案
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_userdispscm");
        DynamicObject[] query = serviceHelper
                .query("id, name, defaultscheme", new QFilter[]{filter,reportFormIdFilter,defaultQFilter}, "defaultscheme desc, createtime desc");
        // If more than one default exists, the newest by createtime is returned; if there is none,
        // the result is null.
        if(query.length > 0){
            return query[0];
        }
        return null;
    }

    /**
     * 获取报表设置的显示方案
     * @param pkId
     * @return
     */
    public static DynamicObject queryRptDisplayScheme(Long pkId){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_userdispscm");
        // Loads only id and defaultscheme, by primary key.
        return serviceHelper.queryOne("id,defaultscheme",pkId);
    }

    /**
     * 根据id删除方案
     * @param pkId
     */
    public static void deleteRptDisplaySchemeById(Long pkId){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_userdispscm");
        // Deletes by id alone; neither the user nor the report is checked.
        serviceHelper.deleteOne(pkId);
    }

    /**
     * 取消其他的默认方案
     * @param displayFormId
     */
    public static void cancelOtherDefaultScheme(String displayFormId,Long pkId){
        // The match is on the scheme's user, within pkId's report. The flag is cleared on every
        // default scheme of this user in that form, except pkId.
        // displayFormId is used as the form to query.
        QFilter qFilter = new QFilter("user", QCP.equals, RequestContext.get().getCurrUserId());
        // The user filter is the current request user, not the owner read from pkId's record.
        qFilter.and(new QFilter("defaultscheme", QCP.equals, "1"));
        qFilter.and(new QFilter("id", QCP.not_equals,pkId));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(displayFormId);
        // pkId's own report id is read first so that only schemes of the same report are reset;
        // pkId must exist in displayFormId.
        qFilter.and(new QFilter("rptmanage", QCP.equals, serviceHelper.queryOne("rptmanage.id", pkId).getLong("rptmanage.id")));
        DynamicObject[] dynamicObjects = serviceHelper.query("id, defaultscheme", new QFilter[]{qFilter});
        for (DynamicObject dyObj : dynamicObjects){
            dyObj.set("defaultscheme",0);
        }
        // All matched records are saved in one update call; with no matches the array is empty.
        serviceHelper.update(dynamicObjects);
    }

    /**
     * forEach
     * @param elements
     * @param action
     * @param <T>
     */
    public static <T> void forEach(Iterable<? extends T> elements,
                                   BiConsumer<Integer, ? super T> action) {
        Objects.requireNonNull(elements);
        Objects.requireNonNull(action);

        // The index starts at 0 and counts in iteration order; for example, elements [a, b] give
        // action(0, a) and then action(1, b). A null elements or action throws
        // NullPointerException before any call.
        int index = 0;
        for (T element : elements) {
            action.accept(index, element);
            index++;
        }
    }

    public static DynamicObject addDisplayScheme(String rptDisplayFormId, Long reportFormId, Map<String, Object> returnData){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(rptDisplayFormId);
        // Builds a fresh record of rptDisplayFormId, filled field by field below.
        DynamicObject schmObj = serviceHelper.generateEmptyDynamicObject();
        schmObj.set("rptmanage", reportFormId);
        schmObj.set("name", returnData.get("name"));
        // The number is filled from the name as well, so both hold the same text.
        schmObj.set("number", returnData.get("name"));
        schmObj.set("schemedesc", returnData.get("schemedesc"));
        // New schemes always start non-default; updateDisplaySchemeEntry can set the flag later.
        schmObj.set("defaultscheme", Boolean.FALSE);//设置默认方案否
        // Creator, user and modifier are all the current request user, and createtime and
        // modifytime share one Date instance, so a new scheme shows equal times.
        schmObj.set("creator", RequestContext.get().getCurrUserId());
        schmObj.set("user", RequestContext.get().getCurrUserId());
        Date currDate = new Date();
        schmObj.set("createtime",currDate);
        schmObj.set("modifier",RequestContext.get().getCurrUserId());
        schmObj.set("modifytime",currDate);
        // The result of saveOne is cast to DynamicObject and returned as the saved record.
        return (DynamicObject) serviceHelper.saveOne(schmObj);
    }


    public static DynamicObject updateDisplayScheme(String displayFormId, String pkId, Map<String, Object> returnData){
        // pkId arrives as text, and Long.parseLong throws NumberFormatException if it is not a
        // decimal number.
        DynamicObject schemeObj = queryRptDisplaySchemeObj(displayFormId, Long.parseLong(pkId));
        Object schemeName = returnData.get("name");
        Object schemeDesc = returnData.get("schemedesc");
        // Values are copied from returnData without checks; an absent key yields null from
        // Map.get, and that null is what gets set.
        schemeObj.set("name", schemeName);
        schemeObj.set("schemedesc", schemeDesc);
        schemeObj.set("modifytime",new Date());

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(displayFormId);
        return (DynamicObject) serviceHelper.updateOne(schemeObj);
    }


    public static DynamicObject updateDisplaySchemeEntry(String displayFormId, String pkId, UserDisplaySchemeInfo userDisplaySchemeInfo, Boolean isDefaultScheme){
        QFilter qFilter = new QFilter("id", QCP.equals,Long.valueOf(pkId));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(displayFormId);
        // Unlike queryRptDisplaySchemeObj, this loads the whole record, so the three entry
        // collections are present.
        DynamicObject schemeObj = serviceHelper.loadDynamicObject(new QFilter[]{qFilter});
        // The flag is only ever raised here; passing false leaves the stored value as it was.
        if(isDefaultScheme){
            schemeObj.set("defaultscheme", true);
        }

        List<UserDisplayRow> row = userDisplaySchemeInfo.getRow();
        List<UserDisplayCol> col = userDisplaySchemeInfo.getCol();
        List<UserDisplayIndex> index = userDisplaySchemeInfo.getIndex();

        //行 处理
        DynamicObjectCollection rowEntryColl = schemeObj.getDynamicObjectCollection("rowentryentity");
        // Clearing first makes the entries a full replacement, not a merge, so an empty row list
        // leaves no row entries.
        rowEntryColl.clear();
        DynamicObjectType rowEntryCollDynamicObjectType = rowEntryColl.getDynamicObjectType();
        //行
        for (UserDisplayRow userDisplayRow : row) {
            // Each new entry is created with the collection's own type so that it fits
            // rowentryentity.
            DynamicObject dyn = new DynamicObject(rowEntryCollDynamicObjectType);

            dyn.set("rowfield", userDisplayRow.getRowField());
            dyn.set("rowsecondaryheader", userDisplayRow.getRowSecondaryHeader());
            dyn.set("rowhide", userDisplayRow.isRowHide());
            dyn.set("rowfreeze", userDisplayRow.isRowFreeze());
            // seq comes from the input, not from the loop position, so the order is whatever the
            // caller set.
            dyn.set("seq", userDisplayRow.getSeq());
            // Only row entries record the current user in userfield; column and index entries do
            // not.
            dyn.set("userfield", RequestContext.get().getCurrUserId());

            rowEntryColl.add(dyn);
        }
        schemeObj.set("rowentryentity", rowEntryColl);


        //列 处理
        DynamicObjectCollection colEntryColl = schemeObj.getDynamicObjectCollection("colentryentity");
        // Columns are replaced the same way as rows, without a user field.
        colEntryColl.clear();
        DynamicObjectType colEntryCollDynamicObjectType = colEntryColl.getDynamicObjectType();
        //列
        for (UserDisplayCol userDisplayCol : col) {
            DynamicObject dyn = new DynamicObject(colEntryCollDynamicObjectType);
            dyn.set("colfield", userDisplayCol.getColField());
            dyn.set("colhide", userDisplayCol.isColHide());
            dyn.set("seq", userDisplayCol.getSeq());
            colEntryColl.add(dyn);
        }
        schemeObj.set("colentryentity", colEntryColl);

        //指标 处理
        DynamicObjectCollection indexEntryColl = schemeObj.getDynamicObjectCollection("indexentryentity");
        // Index entries are likewise cleared and rebuilt from the input list.
        indexEntryColl.clear();
        DynamicObjectType idxEntryCollDynamicObjectType = indexEntryColl.getDynamicObjectType();
        //指标
        for (UserDisplayIndex userDisplayIndex : index) {
            DynamicObject dyn = new DynamicObject(idxEntryCollDynamicObjectType);
            dyn.set("indexfield", userDisplayIndex.getIndexField());
            dyn.set("indexhide", userDisplayIndex.isIndexHide());
            dyn.set("seq", userDisplayIndex.getSeq());
            indexEntryColl.add(dyn);
        }
        schemeObj.set("indexentryentity", indexEntryColl);

        // One updateOne call saves the default flag and all three entry sets together.
        return (DynamicObject) serviceHelper.updateOne(schemeObj);
    }
}
