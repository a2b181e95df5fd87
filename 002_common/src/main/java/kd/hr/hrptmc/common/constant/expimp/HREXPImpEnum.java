/*
 * Maps each import/export sheet's entity number to its enum constant and a multilingual display
 * name. getByNumber finds any constant by its exact number. getSheetByNumber first rejects three
 * numbers regardless of case, so it can only yield report manage, analysis object, preset index or
 * business service.
 */
package kd.hr.hrptmc.common.constant.expimp;

import kd.hr.hbp.common.util.HRStringUtils;

public enum HREXPImpEnum {
    /**
     * 单据类型： hrptmc_anobjqueryfield
     * 单据名称：查询字段。
     * reportconfig
     */
    QUERYFIELD("hrptmc_anobjqueryfield", new MultiLangEnumBridge("查询字段#hrptmc_anobjqueryfield", "HREXPImpEnum_5", "hrmp-hrptmc-common")),

    /**
     * 单据类型： hrptmc_reportmanage
     * 单据名称：报表管理。
     * reportmanage
     */
    REPORTMANAGE("hrptmc_reportmanage", new MultiLangEnumBridge("报表管理#hrptmc_reportmanage", "HREXPImpEnum_1", "hrmp-hrptmc-common")),
    /**
     * 单据类型:hrptmc_analyseobject
     * 单据名称：分析对象
     * anobj
     */
    ANALYSEOBJECT("hrptmc_analyseobject", new MultiLangEnumBridge("分析对象#hrptmc_analyseobject", "HREXPImpEnum_2", "hrmp-hrptmc-common")),
    /**
     * 单据类型:hrptmc_preindex
     * 单据名称：预置指标
     * preindex
     */
    PREINDEX("hrptmc_preindex", new MultiLangEnumBridge("预置指标#hrptmc_preindex", "HREXPImpEnum_3", "hrmp-hrptmc-common")),
    /**
     * 单据类型:hrptmc_busiservice
     * 单据名称：业务服务
     * service
     */
    BUSISERVICE("hrptmc_busiservice", new MultiLangEnumBridge("业务服务#hrptmc_busiservice", "HREXPImpEnum_4", "hrmp-hrptmc-common")),

    /**
     * 单据类型： hrptmc_customsort
     * 单据名称：自定义排序。
     * reportconfig
     */
    CUSTOMSORT("hrptmc_customsort", new MultiLangEnumBridge("自定义排序#hrptmc_customsort", "HREXPImpEnum_6", "hrmp-hrptmc-common")),

    /**
     * 单据类型： hrptmc_workreport
     * 单据名称：工作表。
     * reportconfig
     */
    WORKREPORT("hrptmc_workreport", new MultiLangEnumBridge("工作表#hrptmc_workreport", "HREXPImpEnum_7", "hrmp-hrptmc-common"));

    private String number;
    private MultiLangEnumBridge name;

    public MultiLangEnumBridge getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Both lookups return the first constant whose number matches, so numbers must stay unique.
     */
    HREXPImpEnum(String number, MultiLangEnumBridge name) {
        this.number = number;
        this.name = name;
    }

    /**
     * Scans values() in declaration order using case-sensitive equals. An unknown or null number
     * matches nothing and yields null, so callers must check the result.
     */
    public static HREXPImpEnum getByNumber(String number) {
        for (HREXPImpEnum keyEnum : HREXPImpEnum.values()) {
            if (keyEnum.getNumber().equals(number)) {
                return keyEnum;
            }
        }
        return null;
    }

    public static HREXPImpEnum getSheetByNumber(String number) {
        // Query field, custom sort and work report numbers are rejected ignoring case; the scan
        // that follows is case-sensitive. For example, "HRPTMC_PREINDEX" passes this check but
        // matches no constant and returns null, while "hrptmc_preindex" returns PREINDEX.
        if (HRStringUtils.equalsIgnoreCase(number, HREXPImpEnum.QUERYFIELD.getNumber())
                || HRStringUtils.equalsIgnoreCase(number, HREXPImpEnum.CUSTOMSORT.getNumber())
                || HRStringUtils.equalsIgnoreCase(number, HREXPImpEnum.WORKREPORT.getNumber())
        ) {
            return null;
        }
        for (HREXPImpEnum keyEnum : HREXPImpEnum.values()) {
            if (keyEnum.getNumber().equals(number)) {
                return keyEnum;
            }
        }
        return null;
    }
}
