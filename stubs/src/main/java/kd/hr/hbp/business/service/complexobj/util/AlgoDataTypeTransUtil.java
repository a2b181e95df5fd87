// Stand-in for the HR base library's AlgoDataTypeTransUtil: maps a field value-type key (DataTypeEnum) to a
// kd.bos.algo data-set column type.
package kd.hr.hbp.business.service.complexobj.util;

import kd.bos.algo.DataType;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

public class AlgoDataTypeTransUtil {

    public static DataType getDataType(String valueType) {
        switch (DataTypeEnum.of(valueType)) {
            case LONG:
                return DataType.LongType;
            case INTEGER:
                return DataType.IntegerType;
            case BIGDECIMAL:
                return DataType.BigDecimalType;
            case BOOLEAN:
                return DataType.BooleanType;
            case DATETIME:
                return DataType.DateType;
            default:
                return DataType.StringType;
        }
    }
}
