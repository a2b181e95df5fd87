package kd.hr.hrptmc.business.datastore.metadata.model;

import java.util.List;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.hr.hbp.common.model.complexobj.FieldControlType;

/**
 * 报表元数据模型参数实体明细字段
 *
 */
public class RptEntityMetaFieldContent {
    /**
     * 字段id
     */
    private String id;
    /**
     * 字段编码
     */
    private String number;
    /**
     * 字段名称
     */
    private String name;
    /**
     * 字段控件类型
     */
    private String controlType;
    /**
     * 字段标识
     */
    private String fieldName;
    /**
     * 字段值长度
     */
    private int maxLength;
    /**
     * 下拉选项集合
     */
    private List<ComboItemContent> comboItems;
    /**
     * 关联基础资料的元数据ID
     */
    private String refBaseDataId;
    /**
     * 基础资料使用的id类型
     */
    private String baseDataIdType;
    /**
     * 字段后缀
     */
    private String suffix = "";

    /**
     * Private, so instances come only from the static factories, each of which sets the control
     * type.
     */
    private RptEntityMetaFieldContent() {
        super();
    }

    /**
     * 获取文本类型的字段内容
     *
     * @param fieldId    字段标识
     * @param fieldCode  字段号
     * @param fieldName  字段名称
     * @param fieldAlias 字段别名
     * @param maxLength  字段值长度
     * @param suffix     字段后缀
     * @return 文本类型的字段内容
     */
    public static RptEntityMetaFieldContent getTextFieldContent(String fieldId, String fieldCode, String fieldName, String fieldAlias, int maxLength, String suffix) {
        // Each factory sets only the properties its control type uses. The rest keep their
        // defaults: maxLength 0, suffix empty, other fields null.
        RptEntityMetaFieldContent fieldContent = new RptEntityMetaFieldContent();
        fieldContent.setControlType(FieldControlType.TEXT.getValue());
        setBaseMsg(fieldContent, fieldId, fieldCode, fieldName, fieldAlias);
        // A length of zero or below falls back to 50, so 0 or -5 becomes 50 while 200 is kept.
        // Combo fields get no such fallback.
        fieldContent.setMaxLength(maxLength <= 0 ? 50 : maxLength);
        fieldContent.setSuffix(suffix);
        return fieldContent;
    }

    /**
     * 获取多语言文本类型的字段内容
     *
     * @param fieldId    字段标识
     * @param fieldCode  字段号
     * @param fieldName  字段名称
     * @param fieldAlias 字段别名
     * @param maxLength  字段值长度
     * @return 多语言文本类型的字段内容
     */
    public static RptEntityMetaFieldContent getMulLangTextFieldContent(String fieldId, String fieldCode, String fieldName, String fieldAlias, int maxLength) {
        RptEntityMetaFieldContent fieldContent = new RptEntityMetaFieldContent();
        fieldContent.setControlType(FieldControlType.MUL_LANG_TEXT.getValue());
        setBaseMsg(fieldContent, fieldId, fieldCode, fieldName, fieldAlias);
        // Same fallback as plain text, so a non-positive length becomes 50. No suffix is taken, so
        // it stays empty.
        fieldContent.setMaxLength(maxLength <= 0 ? 50 : maxLength);
        return fieldContent;
    }

    /**
     * 获取大文本类型的字段内容
     *
     * @param fieldId    字段标识
     * @param fieldCode  字段号
     * @param fieldName  字段名称
     * @param fieldAlias 字段别名
     * @param suffix     字段后缀
     * @return 大文本类型的字段内容
     */
    public static RptEntityMetaFieldContent getLargeTextFieldContent(String fieldId, String fieldCode, String fieldName, String fieldAlias, String suffix) {
        RptEntityMetaFieldContent fieldContent = new RptEntityMetaFieldContent();
        fieldContent.setControlType(FieldControlType.LARGE_TEXT.getValue());
        setBaseMsg(fieldContent, fieldId, fieldCode, fieldName, fieldAlias);
        // maxLength is left at 0 for large text, as it is for the integer, decimal, date, time and
        // base data fields.
        fieldContent.setSuffix(suffix);
        return fieldContent;
    }

    /**
     * 获取整数类型的字段内容
     *
     * @param fieldId    字段标识
     * @param fieldCode  字段号
     * @param fieldName  字段名称
     * @param fieldAlias 字段别名
     * @return 整数类型的字段内容
     */
    public static RptEntityMetaFieldContent getIntegerFieldContent(String fieldId, String fieldCode, String fieldName, String fieldAlias) {
        RptEntityMetaFieldContent fieldContent = new RptEntityMetaFieldContent();
        fieldContent.setControlType(FieldControlType.INTEGER.getValue());
        setBaseMsg(fieldContent, fieldId, fieldCode, fieldName, fieldAlias);
        return fieldContent;
    }

    /**
     * 获取大数字类型的字段内容
     *
     * @param fieldId    字段标识
     * @param fieldCode  字段号
     * @param fieldName  字段名称
     * @param fieldAlias 字段别名
     * @return 大数字类型的字段内容
     */
    public static RptEntityMetaFieldContent getLongFieldContent(String fieldId, String fieldCode, String fieldName, String fieldAlias) {
        RptEntityMetaFieldContent fieldContent = new RptEntityMetaFieldContent();
        fieldContent.setControlType(FieldControlType.BIGINT.getValue());
        setBaseMsg(fieldContent, fieldId, fieldCode, fieldName, fieldAlias);
        return fieldContent;
    }

    /**
     * 获取小数类型的字段内容
     *
     * @param fieldId    字段标识
     * @param fieldCode  字段号
     * @param fieldName  字段名称
     * @param fieldAlias 字段别名
     * @return 小数类型的字段内容
     */
    public static RptEntityMetaFieldContent getDecimalFieldContent(String fieldId, String fieldCode, String fieldName, String fieldAlias) {
        RptEntityMetaFieldContent fieldContent = new RptEntityMetaFieldContent();
        fieldContent.setControlType(FieldControlType.DECIMAL.getValue());
        setBaseMsg(fieldContent, fieldId, fieldCode, fieldName, fieldAlias);
        return fieldContent;
    }

    /**
     * 获取日期类型的字段内容
     *
     * @param fieldId    字段标识
     * @param fieldCode  字段号
     * @param fieldName  字段名称
     * @param fieldAlias 字段别名
     * @return 日期类型的字段内容
     */
    public static RptEntityMetaFieldContent getDateFieldContent(String fieldId, String fieldCode, String fieldName, String fieldAlias) {
        RptEntityMetaFieldContent fieldContent = new RptEntityMetaFieldContent();
        fieldContent.setControlType(FieldControlType.DATE.getValue());
        setBaseMsg(fieldContent, fieldId, fieldCode, fieldName, fieldAlias);
        return fieldContent;
    }

    /**
     * 获取时间类型的字段内容
     *
     * @param fieldId    字段标识
     * @param fieldCode  字段号
     * @param fieldName  字段名称
     * @param fieldAlias 字段别名
     * @return 时间类型的字段内容
     */
    public static RptEntityMetaFieldContent getTimeFieldContent(String fieldId, String fieldCode, String fieldName, String fieldAlias) {
        RptEntityMetaFieldContent fieldContent = new RptEntityMetaFieldContent();
        fieldContent.setControlType(FieldControlType.TIME.getValue());
        setBaseMsg(fieldContent, fieldId, fieldCode, fieldName, fieldAlias);
        return fieldContent;
    }

    /**
     * 获取复选框类型的字段内容
     *
     * @param fieldId    字段标识
     * @param fieldCode  字段号
     * @param fieldName  字段名称
     * @param fieldAlias 字段别名
     * @return 复选框类型的字段内容
     */
    public static RptEntityMetaFieldContent getCheckBoxFieldContent(String fieldId, String fieldCode, String fieldName, String fieldAlias) {
        RptEntityMetaFieldContent fieldContent = new RptEntityMetaFieldContent();
        fieldContent.setControlType(FieldControlType.CHECKBOX.getValue());
        // Checkbox length is fixed at 1, and this factory takes no length argument.
        fieldContent.setMaxLength(1);
        setBaseMsg(fieldContent, fieldId, fieldCode, fieldName, fieldAlias);
        return fieldContent;
    }

    /**
     * 获取下拉框（单选）类型的字段内容
     *
     * @param fieldId        字段标识
     * @param fieldCode      字段号
     * @param fieldName      字段名称
     * @param fieldAlias     字段别名
     * @param fieldMaxLength 字段值最大长度
     * @param comboItems     下拉选项集合
     * @return 下拉框（单选）类型的字段内容
     */
    public static RptEntityMetaFieldContent getComboFieldContent(String fieldId, String fieldCode, String fieldName, String fieldAlias, int fieldMaxLength, List<ComboItemContent> comboItems) {
        RptEntityMetaFieldContent fieldContent = new RptEntityMetaFieldContent();
        fieldContent.setControlType(FieldControlType.COMBO.getValue());
        // The caller's list is stored by reference, so later changes to it show up here, and a
        // null list is stored as null.
        fieldContent.setComboItems(comboItems);
        setBaseMsg(fieldContent, fieldId, fieldCode, fieldName, fieldAlias);
        // Stored as given with no fallback, so 0 or a negative value is kept, unlike in the text
        // factories.
        fieldContent.setMaxLength(fieldMaxLength);
        return fieldContent;
    }

    /**
     * 获取下拉框（多选）类型的字段内容
     *
     * @param fieldId        字段标识
     * @param fieldCode      字段号
     * @param fieldName      字段名称
     * @param fieldAlias     字段别名
     * @param fieldMaxLength 字段值最大长度
     * @param comboItems     下拉选项集合
     * @return 下拉框（多选）类型的字段内容
     */
    public static RptEntityMetaFieldContent getMulComboFieldContent(String fieldId, String fieldCode, String fieldName, String fieldAlias, int fieldMaxLength, List<ComboItemContent> comboItems) {
        RptEntityMetaFieldContent fieldContent = new RptEntityMetaFieldContent();
        fieldContent.setControlType(FieldControlType.MUL_COMBO.getValue());
        fieldContent.setComboItems(comboItems);
        setBaseMsg(fieldContent, fieldId, fieldCode, fieldName, fieldAlias);
        // As with the single-select combo, items and length are stored unchanged.
        fieldContent.setMaxLength(fieldMaxLength);
        return fieldContent;
    }

    /**
     * 获取基础资料类型的字段内容
     *
     * @param fieldId        字段标识
     * @param fieldCode      字段号
     * @param fieldName      字段名称
     * @param fieldAlias     字段别名
     * @param refBaseDataNum 关联基础资料的元数据编码
     * @param baseDataIdType 基础资料使用的id类型
     * @param suffix         字段后缀
     * @return 基础资料类型的字段内容
     */
    public static RptEntityMetaFieldContent getBaseDataFieldContent(String fieldId, String fieldCode, String fieldName, String fieldAlias, String refBaseDataNum, String baseDataIdType, String suffix) {
        RptEntityMetaFieldContent fieldContent = new RptEntityMetaFieldContent();
        fieldContent.setControlType(FieldControlType.BASE_DATA.getValue());
        // The caller passes a metadata number, and MetadataDao turns it into the entity metadata
        // id here. Each call makes one lookup, and the id, not the number, is what gets stored.
        String refBaseDataId = MetadataDao.getIdByNumber(refBaseDataNum, MetaCategory.Entity);
        fieldContent.setRefBaseDataId(refBaseDataId);
        fieldContent.setBaseDataIdType(baseDataIdType);
        fieldContent.setSuffix(suffix);
        setBaseMsg(fieldContent, fieldId, fieldCode, fieldName, fieldAlias);
        return fieldContent;
    }

    /**
     * 实现字段基础属性添加
     *
     * @param fieldId       字段ID
     * @param fieldCode     字段Code
     * @param fieldName     字段名称
     * @param fieldAlias    字段别名
     * @param fieldContent  字段实体内容
     */
    private static void setBaseMsg(RptEntityMetaFieldContent fieldContent, String fieldId, String fieldCode, String fieldName, String fieldAlias) {
        // Easy to misread: fieldCode goes to number, fieldName to name, and fieldAlias to
        // fieldName. The id is stored as passed.
        fieldContent.setId(fieldId);
        fieldContent.setNumber(fieldCode);
        fieldContent.setName(fieldName);
        fieldContent.setFieldName(fieldAlias);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * No range check is done here; the text factories apply their fallback before calling it.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public List<ComboItemContent> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItemContent> comboItems) {
        this.comboItems = comboItems;
    }

    public String getRefBaseDataId() {
        return refBaseDataId;
    }

    public void setRefBaseDataId(String refBaseDataId) {
        this.refBaseDataId = refBaseDataId;
    }

    public String getBaseDataIdType() {
        return baseDataIdType;
    }

    public void setBaseDataIdType(String baseDataIdType) {
        this.baseDataIdType = baseDataIdType;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        // Null becomes the empty string, matching the field's initial value, so getSuffix never
        // returns null. Every factory's suffix passes through here.
        if (suffix == null) {
            this.suffix = "";
        } else {
            this.suffix = suffix;
        }
    }

    /**
     * 实体元数据模型参数实体字段中的下拉集合
     *
     */
    public static class ComboItemContent {
        /**
         * 显示名称
         */
        private String caption;
        /**
         * 值标识
         */
        private String value;
        /**
         * 序号
         */
        private int index;

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    @Override
    public String toString() {
        // comboItems prints through List.toString. ComboItemContent does not override toString, so
        // each item shows as its class name and hash.
        return "RptEntityMetaFieldContent{" +
                "id='" + id + '\'' +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", controlType='" + controlType + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", maxLength=" + maxLength +
                ", comboItems=" + comboItems +
                ", refBaseDataId='" + refBaseDataId + '\'' +
                ", baseDataIdType='" + baseDataIdType + '\'' +
                ", suffix='" + suffix + '\'' +
                '}';
    }
}
