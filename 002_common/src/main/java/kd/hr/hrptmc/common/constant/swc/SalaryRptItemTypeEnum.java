/*
 * Describes four kinds of salary-report item, each tied to an item entity code, a calculation
 * entry code and the names of the item, text, number, date and amount columns inside that entry.
 * Lookups turn an entity code or a type code back into a constant. The instance methods join the
 * entry code and a column name with a dot to produce the paths used in queries.
 * getSelectProperties gathers all of a type's paths into one comma-separated list, while
 * getWholeValueFieldCode and getWholeItemFieldCode return single paths built from the same fields.
 */
package kd.hr.hrptmc.common.constant.swc;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 薪酬报表模型 - 项目编码
 */
public enum SalaryRptItemTypeEnum {

    /**
     * Only ITEMSL and ITEMBS carry a calculated-amount column and only ITEMBS an original-amount
     * column; the empty strings elsewhere make getSelectProperties skip those columns.
     */
    ITEMSL("itemsl", "SL", "hsbs_salaryitem", "hsas_caltableentry", "salaryitem",
            "textvalue", "numvalue", "datevalue", "calamountvalue", ""),

    ITEMFT("itemft", "FT", "hsbs_fetchitem", "hsas_calbcentry", "fetchitem",
            "bctextvalue", "bcnumvalue", "bcdatevalue", "", ""),

    ITEMSP("itemsp", "SP", "hsbs_supportitem", "hsas_calspentry", "supportitem",
            "sptextvalue", "spnumvalue", "spdatevalue", "", ""),

    ITEMBS("itembs", "BS", "hsbs_bizitem", "hsas_calbsentry", "bizitem",
            "bstextvalue", "bsnumvalue", "bsdatevalue", "bscalamountvalue", "bsoriamountvalue");

    private String code;

    private String uniqueCodePrefix;

    private String entityCode;

    private String entryCode;

    private String itemFieldCode;

    private String textFieldCode;

    private String numFieldCode;

    private String dateFieldCode;

    private String calAmountFieldCode;

    private String oriAmountFieldCode;

    SalaryRptItemTypeEnum(String code, String uniqueCodePrefix, String entityCode,
                          String entryCode, String itemFieldCode, String textFieldCode,
                          String numFieldCode, String dateFieldCode, String calAmountFieldCode,
                          String oriAmountFieldCode) {
        this.code = code;
        this.uniqueCodePrefix = uniqueCodePrefix;
        this.entityCode = entityCode;
        this.entryCode = entryCode;
        this.itemFieldCode = itemFieldCode;
        this.textFieldCode = textFieldCode;
        this.numFieldCode = numFieldCode;
        this.dateFieldCode = dateFieldCode;
        this.calAmountFieldCode = calAmountFieldCode;
        this.oriAmountFieldCode = oriAmountFieldCode;
    }

    /**
     * Returns the empty string rather than null when nothing matches, null input included; for
     * example "hsbs_fetchitem" yields "itemft".
     */
    public static String getCodeByEntityCode(String entityCode) {
        for (SalaryRptItemTypeEnum typeEnum : SalaryRptItemTypeEnum.values()) {
            if (typeEnum.getEntityCode().equals(entityCode)) {
                return typeEnum.getCode();
            }
        }
        return "";
    }

    /**
     * Unlike getCodeByEntityCode, a miss here returns null, so callers must check the result
     * before using it.
     */
    public static SalaryRptItemTypeEnum getEnumByCode(String code) {
        for (SalaryRptItemTypeEnum typeEnum : SalaryRptItemTypeEnum.values()) {
            if (typeEnum.getCode().equals(code)) {
                return typeEnum;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUniqueCodePrefix() {
        return uniqueCodePrefix;
    }

    public void setUniqueCodePrefix(String uniqueCodePrefix) {
        this.uniqueCodePrefix = uniqueCodePrefix;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(String entityCode) {
        this.entityCode = entityCode;
    }

    public String getEntryCode() {
        return entryCode;
    }

    public String getItemFieldCode() {
        return itemFieldCode;
    }

    public String getTextFieldCode() {
        return textFieldCode;
    }

    public String getNumFieldCode() {
        return numFieldCode;
    }

    public String getDateFieldCode() {
        return dateFieldCode;
    }

    public String getCalAmountFieldCode() {
        return calAmountFieldCode;
    }

    public String getOriAmountFieldCode() {
        return oriAmountFieldCode;
    }

    /**
     * Picks the column by dataType and prefixes it with the entry code, so ITEMBS with "num" gives
     * "hsas_calbsentry.bsnumvalue"; any other dataType leaves the empty string.
     */
    public String getWholeValueFieldCode(String dataType) {
        String valueFieldCode = "";
        String pre = this.entryCode + ".";
        // A null dataType makes this string switch throw NullPointerException before any case is
        // tried.
        switch (dataType) {
            case "text":
                valueFieldCode += pre + this.textFieldCode;
                break;
            case "date":
                valueFieldCode += pre + this.dateFieldCode;
                break;
            case "num":
                valueFieldCode += pre + this.numFieldCode;
                break;
            case "amount":
                valueFieldCode = pre + this.calAmountFieldCode;
                break;
            default:
                break;
        }
        return valueFieldCode;
    }

    /**
     * Starts with the unprefixed id and calpersonid, then adds entry-qualified columns; for ITEMSL
     * the list ends with "hsas_caltableentry.datevalue,hsas_caltableentry.calamountvalue".
     */
    public String getSelectProperties() {
        StringBuilder builder = new StringBuilder("id");
        builder.append(',').append("calpersonid");
        builder.append(',').append(entryCode).append('.').append(itemFieldCode);
        builder.append(',').append(entryCode).append('.').append(textFieldCode);
        builder.append(',').append(entryCode).append('.').append(numFieldCode);
        builder.append(',').append(entryCode).append('.').append(dateFieldCode);
        if (StringUtils.isNotEmpty(calAmountFieldCode)){
            builder.append(',').append(entryCode).append('.').append(calAmountFieldCode);
        }
        if (StringUtils.isNotEmpty(oriAmountFieldCode)){
            builder.append(',').append(entryCode).append('.').append(oriAmountFieldCode);
        }
        return builder.toString();
    }

    /**
     * Builds the same entry.item path that getSelectProperties puts third in its list, for example
     * "hsas_calspentry.supportitem" for ITEMSP.
     */
    public String getWholeItemFieldCode() {
        return new StringBuilder(entryCode).append('.').append(itemFieldCode).toString();
    }
}
