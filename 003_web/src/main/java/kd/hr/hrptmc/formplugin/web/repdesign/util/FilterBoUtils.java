/*
 * Builds the display-scheme filter item that the filter panel shows, a base data filter over the
 * user display scheme entity.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 过滤面板中的特殊过滤项
 */
public class FilterBoUtils {

    private FilterBoUtils() {
    }

    /**
     * 用户显示方案的选择项(基础资料 hrptmc_userdispscm，排在最前)。它是注入项，不产生查询条件；查询时只取其 id 作为显示方案。
     */
    public static FilterBo getUserdispscmFilterBo() {
        FilterBo filterBo = new FilterBo();
        String entity = ReportManageConstants.ENTITY_USER_DISPLAY_SCHEME;
        // One entity key serves as the alias, the field number and the base data number, so the
        // control key and the referenced entity are the same.
        filterBo.setFieldAlias(entity);
        filterBo.setFieldNumber(entity);
        filterBo.setBaseDataNum(entity);
        filterBo.setFilterType(FilterType.BASE_DATA.getValue());
        filterBo.setControlType(FieldControlType.BASE_DATA.getValue());
        filterBo.setComplexType(FieldControlType.BASE_DATA.getValue());
        filterBo.setFilterAlias(new LocaleString(ResManager.loadKDString("显示方案", "FilterBoUtils_0", "hrmp-hrptmc-formplugin")));
        // The custom flags mark it as an injected item; ReportQuerySchemeUtils leaves custom items
        // out of the scheme fields.
        filterBo.setCustomBo(true);
        filterBo.setCustomQFilter(true);
        filterBo.setEnable(true);
        filterBo.setIndex(-1);
        return filterBo;
    }
}
