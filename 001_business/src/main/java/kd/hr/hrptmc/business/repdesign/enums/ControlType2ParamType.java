package kd.hr.hrptmc.business.repdesign.enums;

import kd.hr.hbp.common.model.complexobj.FieldControlType;

/**
 * 字段控件类型 -> 条件参数类型
 */
public class ControlType2ParamType {

    private ControlType2ParamType() {
    }

    /**
     * Number, checkbox, date/time and text controls map to their parameter type; any other control
     * (or none) gives defaultType.
     */
    public static ParamTypeEnum controlType2ParamType(FieldControlType controlType, ParamTypeEnum defaultType) {
        if (controlType == null) {
            return defaultType;
        }
        switch (controlType) {
            case INTEGER:
            case BIGINT:
            case DECIMAL:
                return ParamTypeEnum.NUMBER;
            case CHECKBOX:
                return ParamTypeEnum.BOOLEAN;
            case DATE:
            case DATE_TIME:
            case TIME:
                return ParamTypeEnum.DATE;
            case TEXT:
            case LARGE_TEXT:
            case MUL_LANG_TEXT:
                return ParamTypeEnum.TEXT;
            default:
                return defaultType;
        }
    }
}
