/*
 * Describes one field as it is stored in a saved query scheme: its path, alias and ids, the entity
 * and base data it comes from, its names, the control used to enter it, and organisation-control
 * settings such as containSub, orgLevel, orgFuncId and orgViewSchemeNumber. QuerySchemeValueBo
 * refers to it twice, once as the field a condition applies to and once as a parent field. All
 * members are plain accessors with no checks and no defaults beyond Java's; boolean accessors mix
 * is and get prefixes, which JavaBeans naming maps to the same property names.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 查询方案字段VO
 *
 *
 */
public class QuerySchemeFieldBo implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 字段路径 针对基础资料有用
	 */
	private String fieldPath;

	private String fieldAlias;

	/**
	 * fieldId, rowFieldId and groupFieldId are three independent Strings; no accessor keeps them
	 * consistent with one another.
	 */
	private String fieldId;

	private LocaleString fieldName;

	/**
	 * 实体编码
	 */
	private String entityNumber;

	private String baseDataNum;

	/**
	 * Kept apart from fieldName; neither getter falls back to the other when one is null.
	 */
	private LocaleString displayName;

	/**
	 * 类型：字段类型(BasedataField)或控件类型（StaticText、TextEdit、F7）
	 */
	private String type;

	/**
	 * 过滤字段number
	 */
	private String number;
	/**
	 * 是否历史数据
	 */
	private boolean hisData;
	/**
	 * 是否启用
	 */
	private boolean enable;
	/**
	 * 起始日期
	 */
	private String hisDate;

	/**
	 * An unparsed String; nothing here interprets or checks its contents.
	 */
	private String data;


	/**
	 * Same name and type as FilterBo's bdFilterRange, so the value can be carried across without
	 * conversion.
	 */
	private String bdFilterRange;

	/**
	 * 控件作用 -- 普通F7、树形F7、组织类-精确/所有下级、组织类-层
	 */
	private String complexType;

	/**
	 * 控件类型，前端选择不同控件时使用
	 */
	private String controlType;

	private boolean groupDate;

	/**
	 * Read through isVirtualEntityField here, while FilterBo uses getVirtualEntityField; both
	 * still name the property virtualEntityField.
	 */
	private boolean virtualEntityField;

	private boolean mustInput;

	/**
	 * Set independently of groupFieldId, so groupFieldId can hold a value while groupField is
	 * false.
	 */
	private boolean groupField;

	private String rowFieldId;

	private String groupFieldId;

	private boolean tree;

	//组织字段控件专用的包含下级属性
	private String containSub;

	//组织字段控件专用的组织层级属性
	private boolean orgLevel;

	//组织字段控件专用的组织功能Id
	private String orgFuncId;

	//组织字段控件专用的组织视图编码
	private String orgViewSchemeNumber;

	/**
	 * Defaults to false and is read only through getSplitDateSub.
	 */
	private boolean splitDateSub;


	/**
	 * @return the fieldPath
	 */
	public String getFieldPath() {
		return this.fieldPath;
	}

	/**
	 * @param fieldPath the fieldPath to set
	 */
	public void setFieldPath(String fieldPath) {
		this.fieldPath = fieldPath;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public LocaleString getFieldName() {
		return fieldName;
	}

	public void setFieldName(LocaleString fieldName) {
		this.fieldName = fieldName;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getBaseDataNum() {
		return baseDataNum;
	}

	public void setBaseDataNum(String baseDataNum) {
		this.baseDataNum = baseDataNum;
	}

	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComplexType() {
		return complexType;
	}

	public void setComplexType(String complexType) {
		this.complexType = complexType;
	}

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	public boolean isVirtualEntityField() {
		return virtualEntityField;
	}

	public void setVirtualEntityField(boolean virtualEntityField) {
		this.virtualEntityField = virtualEntityField;
	}

	public boolean getGroupField() {
		return groupField;
	}

	public void setGroupField(boolean groupField) {
		this.groupField = groupField;
	}

	public String getGroupFieldId() {
		return groupFieldId;
	}

	public void setGroupFieldId(String groupFieldId) {
		this.groupFieldId = groupFieldId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getRowFieldId() {
		return rowFieldId;
	}

	public void setRowFieldId(String rowFieldId) {
		this.rowFieldId = rowFieldId;
	}

	public boolean getMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	public String getFieldAlias() {
		return fieldAlias;
	}

	public void setFieldAlias(String fieldAlias) {
		this.fieldAlias = fieldAlias;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean getSplitDateSub() {
		return splitDateSub;
	}

	public void setSplitDateSub(boolean splitDateSub) {
		this.splitDateSub = splitDateSub;
	}

	public boolean getGroupDate() {
		return groupDate;
	}

	public void setGroupDate(boolean groupDate) {
		this.groupDate = groupDate;
	}

	public boolean getTree() {
		return tree;
	}

	public void setTree(boolean tree) {
		this.tree = tree;
	}

	public boolean getOrgLevel() {
		return orgLevel;
	}

	public void setOrgLevel(boolean orgLevel) {
		this.orgLevel = orgLevel;
	}

	public String getContainSub() {
		return containSub;
	}

	public void setContainSub(String containSub) {
		this.containSub = containSub;
	}

	public String getBdFilterRange() {
		return bdFilterRange;
	}

	public void setBdFilterRange(String bdFilterRange) {
		this.bdFilterRange = bdFilterRange;
	}

	public String getOrgViewSchemeNumber() {
		return orgViewSchemeNumber;
	}

	public void setOrgViewSchemeNumber(String orgViewSchemeNumber) {
		this.orgViewSchemeNumber = orgViewSchemeNumber;
	}

	public String getOrgFuncId() {
		return orgFuncId;
	}

	public void setOrgFuncId(String orgFuncId) {
		this.orgFuncId = orgFuncId;
	}

	/**
	 * isEnable, isHisData and isVirtualEntityField use the is prefix, while the other booleans
	 * here use get, so callers must use the exact accessor names.
	 */
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isHisData() {
		return hisData;
	}

	public void setHisData(boolean hisData) {
		this.hisData = hisData;
	}

	/**
	 * Returns the String hisDate, which is separate from the boolean returned by isHisData above.
	 */
	public String getHisDate() {
		return hisDate;
	}

	public void setHisDate(String hisDate) {
		this.hisDate = hisDate;
	}
}
