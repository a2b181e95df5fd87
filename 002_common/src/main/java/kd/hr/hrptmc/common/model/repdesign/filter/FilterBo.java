/*
 * Holds the settings of one report filter field as a mutable, serializable bean. The settings
 * cover which entity and field it reads, how its input control is shown, its text, date and
 * base-data defaults and ranges, and flags such as required, enabled, history and grouping. Every
 * method is a plain getter or setter over one field, so there is no validation, no derived value
 * and no order of calls to keep. Unset object fields stay null, booleans false and ints 0, except
 * opt, which starts as "==". Boolean accessors use a get prefix rather than is, which JavaBeans
 * naming still maps to the same property names.
 */
package kd.hr.hrptmc.common.model.repdesign.filter;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.ComboItem;

/**
 * 过滤字段VO
 *
 *
 */
public class FilterBo implements Serializable {
	/**
	 * Fixed at 1 and not derived from the fields, so Java serialization keeps accepting streams
	 * written before fields were added or removed; a field absent from the stream is restored with
	 * its Java default value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a LocaleString, as is filterAlias, while fieldAlias and fieldNumber are plain
	 * Strings, so names and aliases cannot be assigned to each other without conversion.
	 */
	private LocaleString fieldName;

	private String entityNumber;

	private String baseDataNum;

	/**
	 * A free String with no set of allowed values checked here; the same holds for dateType,
	 * dateScope, quickScope, controlType, valueType and complexType below.
	 */
	private String filterType;

	private String hisDate;

	private String fieldNumber;

	private boolean mustInput;

	private String dateType;

	private String dateScope;

	private String quickScope;

	private String fieldId;

	private String controlType;

	private String valueType;

	private String containSub;

	private String complexType;

	private boolean orgLevel;

	/**
	 * Boxed Integer, unlike index and showStyle, so an unset level reads as null rather than 0;
	 * assigning getLevel() to an int throws NullPointerException until setLevel has been given a
	 * non-null value.
	 */
	private Integer level;

	private boolean baseDataMul;

	/**
	 * Differs from hisDate above by one letter: hisData is a boolean flag, hisDate a String, and
	 * no accessor links them.
	 */
	private boolean hisData;

	/**
	 * Defaults to 0, so an object whose index was never set cannot be told apart from one placed
	 * first.
	 */
	private int index;

	private String fieldAlias;

	private LocaleString filterAlias;

	private boolean enable;

	private boolean customBo;

	private boolean customQFilter;

	/**
	 * setItems stores the caller's list itself and getItems hands back that same reference, so
	 * later changes made through either side are visible here; the list is null until set.
	 */
	private List<ComboItem> items;

	private boolean groupDate;

	/**
	 * beginDate and endDate are unparsed strings; nothing here checks their format or that the
	 * begin value comes before the end value.
	 */
	private String beginDate;
	private String endDate;

	/**
	 * The id pair is set independently of beginDate and endDate, so one pair may be filled while
	 * the other is null.
	 */
	private String beginDateId;
	private String endDateId;

	private String timeStr;


	/**
	 * Objects built with new report "==" until setOpt is called; setOpt(null) stores null and
	 * nothing restores the default. Java deserialization of a Serializable class does not run
	 * field initializers, so an object read from a stream that lacks opt holds null, not "==".
	 */
	private String opt = "==";

	//文本字段默认值
	private String textDefaultValue;
	//文本参数范围
	private String textFilterRange;

	//日期字段过滤条件默认类型
	private String dateFilterType;

    // 日期字段过滤条件默认文本
    private String dateFilterText;

	//起始、结束时间
	private String filterStartDateStr;
	/**
	 * Like beginDate and endDate, these are unparsed strings with no ordering check between start
	 * and end.
	 */
	private String filterEndDateStr;

	//基础资料默认值
	private String bdDefaultValue;
	//基础资料参数范围
	private String bdFilterRange;

	private String fieldPath;

	/**
	 * Exposed through getVirtualEntityField, while QuerySchemeFieldBo exposes its field of the
	 * same name through isVirtualEntityField.
	 */
	private boolean virtualEntityField;

	private boolean hisDateQuery;


	/**
	 * groupField and groupFieldId are stored separately; setting groupField to false leaves any
	 * earlier groupFieldId in place.
	 */
	private boolean groupField;

	private String groupFieldId;



	private boolean selectedAll;



	private String fieldType;

	/**
	 * An int defaulting to 0, so an unset showStyle reads as 0.
	 */
	private int showStyle;


	/**
	 * Static, so bean introspection does not treat it as an instance property; it always returns
	 * 1.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getTextDefaultValue() {
		return textDefaultValue;
	}
	public void setTextDefaultValue(String textDefaultValue) {
		this.textDefaultValue = textDefaultValue;
	}
	public String getTextFilterRange() {
		return textFilterRange;
	}
	public void setTextFilterRange(String textFilterRange) {
		this.textFilterRange = textFilterRange;
	}

	public String getDateFilterType() {
		return dateFilterType;
	}

	public void setDateFilterType(String dateFilterType) {
		this.dateFilterType = dateFilterType;
	}

    public String getDateFilterText() {
        return dateFilterText;
    }

    public void setDateFilterText(String dateFilterText) {
        this.dateFilterText = dateFilterText;
    }

    public String getBdDefaultValue() {
		return bdDefaultValue;
	}
	public void setBdDefaultValue(String bdDefaultValue) {
		this.bdDefaultValue = bdDefaultValue;
	}
	public String getBdFilterRange() {
		return bdFilterRange;
	}
	public void setBdFilterRange(String bdFilterRange) {
		this.bdFilterRange = bdFilterRange;
	}
	public String getFieldPath() {
		return fieldPath;
	}
	public void setFieldPath(String fieldPath) {
		this.fieldPath = fieldPath;
	}
	public boolean getVirtualEntityField() {
		return virtualEntityField;
	}
	public void setVirtualEntityField(boolean virtualEntityField) {
		this.virtualEntityField = virtualEntityField;
	}
	public void setMustInput(boolean mustInput){
		this.mustInput = mustInput;
	}
	public boolean getMustInput(){
		return this.mustInput;
	}
	public String getFieldNumber() {
		return fieldNumber;
	}
	public void setFieldNumber(String fieldNumber) {
		this.fieldNumber = fieldNumber;
	}

	public void setDateType(String dateType){
		this.dateType = dateType;
	}
	public String getDateType(){
		return this.dateType;
	}
	public void setDateScope(String dateScope){
		this.dateScope = dateScope;
	}
	public String getDateScope(){
		return this.dateScope;
	}
	public void setControlType(String controlType){
		this.controlType = controlType;
	}
	public String getControlType(){
		return this.controlType;
	}

	public void setBaseDataMul(boolean baseDataMul){
		this.baseDataMul = baseDataMul;
	}
	public boolean getBaseDataMul(){
		return this.baseDataMul;
	}
	public void setIndex(int index){
		this.index = index;
	}
	public int getIndex(){
		return this.index;
	}
	public void setFieldAlias(String fieldAlias){
		this.fieldAlias = fieldAlias;
	}
	public String getFieldAlias(){
		return this.fieldAlias;
	}
	public void setFilterAlias(LocaleString filterAlias){
		this.filterAlias = filterAlias;
	}
	public LocaleString getFilterAlias(){
		return this.filterAlias;
	}
	public void setEnable(boolean enable){
		this.enable = enable;
	}
	public boolean getEnable(){
		return this.enable;
	}

	/**
	 * @return the fieldName
	 */
	public LocaleString getFieldName() {
		return this.fieldName;
	}

	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(LocaleString fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the entityNumber
	 */
	public String getEntityNumber() {
		return this.entityNumber;
	}

	/**
	 * @param entityNumber the entityNumber to set
	 */
	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	/**
	 * @return the hisDate
	 */
	public String getHisDate() {
		return this.hisDate;
	}

	/**
	 * @param hisDate the hisDate to set
	 */
	public void setHisDate(String hisDate) {
		this.hisDate = hisDate;
	}

	/**
	 * @return the filterType
	 */
	public String getFilterType() {
		return this.filterType;
	}

	/**
	 * @param filterType the filterType to set
	 */
	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	/**
	 * @return the valueType
	 */
	public String getValueType() {
		return this.valueType;
	}

	/**
	 * @param valueType the valueType to set
	 */
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
	public boolean getHisData(){
		return this.hisData;
	}

	public void setHisData(boolean hisData){
		this.hisData = hisData;
	}

	public String getContainSub(){
		return this.containSub;
	}

	public void setContainSub(String containSub){
		this.containSub = containSub;
	}

	public boolean getOrgLevel(){
		return this.orgLevel;
	}

	public void setOrgLevel(boolean orgLevel){
		this.orgLevel = orgLevel;
	}

	public String getComplexType() {
		return this.complexType;
	}

	public void setComplexType(String complexType) {
		this.complexType = complexType;
	}

	public String getFieldId() {
		return this.fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getBaseDataNum() {
		return baseDataNum;
	}

	public void setBaseDataNum(String baseDataNum) {
		this.baseDataNum = baseDataNum;
	}

	public boolean getCustomQFilter(){
		return this.customQFilter;
	}

	public void setCustomQFilter(boolean customQFilter){
		this.customQFilter = customQFilter;
	}

	public boolean getCustomBo(){
		return this.customBo;
	}

	public void setCustomBo(boolean customBo){
		this.customBo = customBo;
	}

	public List<ComboItem> getItems() {
		return items;
	}

	public void setItems(List<ComboItem> items) {
		this.items = items;
	}

	public boolean getGroupDate() {
		return groupDate;
	}

	public void setGroupDate(boolean groupDate) {
		this.groupDate = groupDate;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndDateId() { return endDateId;	}

	public void setEndDateId(String endDateId) { this.endDateId = endDateId;	}

	public String getBeginDateId() {return beginDateId;	}

	public void setBeginDateId(String beginDateId) { this.beginDateId = beginDateId;	}

	public String getTimeStr() {return timeStr;	}

	public void setTimeStr(String timeStr) { this.timeStr = timeStr;	}

	public String getFilterStartDateStr() {return filterStartDateStr;	}

	public void setFilterStartDateStr(String filterStartDateStr) { this.filterStartDateStr = filterStartDateStr;	}

	public String getFilterEndDateStr() {return filterEndDateStr;	}

	public void setFilterEndDateStr(String filterEndDateStr) { this.filterEndDateStr = filterEndDateStr;	}

	public boolean getHisDateQuery() {
		return hisDateQuery;
	}

	public void setHisDateQuery(boolean hisDateQuery) {
		this.hisDateQuery = hisDateQuery;
	}

	public String getQuickScope() {
		return quickScope;
	}

	public void setQuickScope(String quickScope) {
		this.quickScope = quickScope;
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

	public boolean getSelectedAll() {
		return selectedAll;
	}

	public void setSelectedAll(boolean selectedAll) {
		this.selectedAll = selectedAll;
	}

	public Integer getLevel() { return level; }

	public void setLevel(Integer level) { this.level = level; }

	/**
	 * Returns the initial "==" unless setOpt has replaced it.
	 */
	public String getOpt() { return opt; }

	public void setOpt(String opt) { this.opt = opt; }

	public int getShowStyle(){
		return this.showStyle;
	}
	public void setShowStyle(int showStyle){
		this.showStyle = showStyle;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
}
