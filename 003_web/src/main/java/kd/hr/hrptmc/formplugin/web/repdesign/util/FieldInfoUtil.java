/*
 * Walks report row fields and keeps their ids, value styles and index-field lists consistent.
 * recursive and eachRowField hand traversal to ReportManageService. The other methods are built on
 * eachRowField, so each one acts only on the fields that traversal yields.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.db.DB;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * 报表行字段(含多层表头)的遍历与维护
 */
public class FieldInfoUtil {

    private FieldInfoUtil() {
    }

    /**
     * 遍历字段，多层表头下取到最末级字段
     */
    public static void recursive(List<FieldInfo> fields, Consumer<FieldInfo> consumer) {
        ReportManageService.recursive(fields, consumer);
    }

    /**
     * 行上的字段：普通行为其字段，表头/汇总行为其下的末级字段
     */
    static void eachRowField(List<RowFieldInfo> rows, Consumer<FieldInfo> consumer) {
        ReportManageService.eachRowField(rows, consumer);
    }

    /**
     * 新的行字段沿用原行字段(按字段编码)的行字段 id，新增的字段生成新 id
     */
    public static void updateRowFieldId(List<RowFieldInfo> newRows, List<RowFieldInfo> oldRows) {
        Map<String, String> ids = new HashMap<>(16);
        // Old ids are keyed by field number; when a number appears twice, the later id wins.
        eachRowField(oldRows, field -> ids.put(field.getNumber(), field.getRowFieldId()));
        eachRowField(newRows, field -> {
            String id = ids.get(field.getNumber());
            if (id != null) {
                field.setRowFieldId(id);
            } else if (field.getRowFieldId() == null) {
                field.setRowFieldId(String.valueOf(DB.genGlobalLongIds(1)[0]));
            }
        });
    }

    /**
     * 按字段(numberAlias)设置值样式；不在样式表中的字段清除其值样式
     */
    public static void setStyleMap(List<RowFieldInfo> rows, Map<String, List<ReportStyleMapInfo>> styleMap) {
        // A null style map clears the styles of every field.
        eachRowField(rows, field -> field.setStyleMaps(styleMap == null ? null : styleMap.get(field.getNumberAlias())));
    }

    /**
     * 单元格 key 中的字段 numberAlias：列维度下的指标单元格为 &lt;列值&gt;ε...β&lt;numberAlias&gt;，取最后一个 β 之后的部分
     */
    public static String getNumberAlias(String cellKey) {
        // With no β, lastIndexOf returns -1 and the whole key comes back: "xβamount" gives
        // "amount", and "amount" stays "amount".
        return cellKey == null ? null : cellKey.substring(cellKey.lastIndexOf('β') + 1);
    }

    /**
     * 行上的指标字段(含预置指标)：字段编码 -> 数字格式(导出时按数据补全)
     */
    public static Map<String, String> getAllRowIndexFieldMap(List<RowFieldInfo> rows) {
        Map<String, String> indexFields = new HashMap<>(16);
        eachRowField(rows, field -> {
            if (AnalyseObjectService.getInstance().isIndexField(field.getValueType()) || "2".equals(field.getFieldSrc())) {
                // Every value is the literal format General. Repeated field numbers collapse to
                // one entry.
                indexFields.put(field.getNumber(), "General");
            }
        });
        return indexFields;
    }
}
