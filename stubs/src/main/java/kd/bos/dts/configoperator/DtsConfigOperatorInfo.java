// Stand-in for the host platform's kd.bos.dts.configoperator.DtsConfigOperatorInfo: one data-transfer (sync) config.
package kd.bos.dts.configoperator;

import kd.bos.dts.enmu.DtsDestTypeEnum;

public class DtsConfigOperatorInfo {
    private String entityNumber;
    private DtsDestTypeEnum dtsDestType;
    private String region;
    private String mappingRule;
    private String businessType;
    private String enable;
    private String[] entityFields;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DtsDestTypeEnum getDtsDestType() {
        return dtsDestType;
    }

    public void setDtsDestType(DtsDestTypeEnum dtsDestType) {
        this.dtsDestType = dtsDestType;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getMappingRule() {
        return mappingRule;
    }

    public void setMappingRule(String mappingRule) {
        this.mappingRule = mappingRule;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String[] getEntityFields() {
        return entityFields;
    }

    public void setEntityFields(String[] entityFields) {
        this.entityFields = entityFields;
    }
}
