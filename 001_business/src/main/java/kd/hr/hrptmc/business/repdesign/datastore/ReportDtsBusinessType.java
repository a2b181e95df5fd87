/*
 * Supplies the fixed report data storage business type code, as a constant or through an instance
 * getter.
 */
package kd.hr.hrptmc.business.repdesign.datastore;

/**
 * 报表数据存储的数据传输（DTS）业务类型
 */
public class ReportDtsBusinessType {
    public static final String BUSINESS_TYPE_CODE = "hrptmc_reportdatastore";

    public String getBusinessTypeCode() {
        return BUSINESS_TYPE_CODE;
    }
}
