/*
 * Loads the report-to-preset-index link rows for one report and turns each linked preset index
 * into an IndexFieldInfo. Alias and path are both the index number, and the name is localized.
 * Links whose preset index cannot be resolved are skipped, so the result can be shorter than the
 * link count.
 */
package kd.hr.hrptmc.business.preindex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.common.constant.preindex.PresetIndexConstants;

/**
 * 预置指标：报表引用的预置指标(hrptmc_reportpreindex -> hrptmc_preindex)
 */
public class PresetIndexServiceHelper implements PresetIndexConstants {

    /**
     * 报表引用的预置指标，作为来源为 "2" 的指标字段
     */
    public List<IndexFieldInfo> getPreIndexByReportId(long reportId) {
        DynamicObject[] refs = new HRBaseServiceHelper(HRPTMC_REPORTPREINDEX)
                .loadDynamicObjectArray(new QFilter[]{new QFilter(REPORT, "=", reportId)});
        List<IndexFieldInfo> indexes = new ArrayList<>(refs.length);
        for (DynamicObject ref : refs) {
            DynamicObject preIndexDy = AnalyseObjectService.refObject(ref.get(PRE_INDEX), HRPTMC_PREINDEX);
            // An unresolved reference drops this link without error.
            if (preIndexDy == null) {
                continue;
            }
            IndexFieldInfo index = new IndexFieldInfo();
            // Field id is the preset index primary key rendered as a string.
            index.setFieldId(String.valueOf(preIndexDy.getPkValue()));
            index.setFieldAlias(preIndexDy.getString("number"));
            index.setFieldPath(preIndexDy.getString("number"));
            index.setFieldName(AnalyseObjectService.localeString(preIndexDy.get("name")));
            String valueType = preIndexDy.getString(VALUE_TYPE);
            // An empty value type falls back to the BIGDECIMAL data type key.
            index.setValueType(HRStringUtils.isEmpty(valueType) ? DataTypeEnum.BIGDECIMAL.getDataTypeKey() : valueType);
            index.setFieldSrc("2");
            indexes.add(index);
        }
        return indexes;
    }
}
