/*
 * Holds one saved condition of a query scheme: the QuerySchemeFieldBo it applies to, a compare
 * string, a value, a name, and organisation, multi-select and date options. Here containSub is a
 * boolean and orgLevel an int, whereas QuerySchemeFieldBo and FilterBo keep containSub as a String
 * and orgLevel as a boolean. Copying these settings between the classes therefore needs an
 * explicit conversion.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

import java.io.Serializable;

/**
 * 查询方案VO
 *
 *
 */
public class QuerySchemeValueBo implements Serializable {

	private static final long serialVersionUID = 1L;
	private QuerySchemeFieldBo querySchemeFieldBo;
	/**
	 * compare and value are plain strings; nothing checks that the value suits the comparison.
	 */
	private String compare;
	private String value;
	private String name;
	//是否包含下级
	private boolean containSub;
	//组织层级
	private int orgLevel;
	/**
	 * 组织层级与选取层级关系
	 */
	private int selectLevel;

	/**是否多选*/
	private  boolean mul;
	private boolean newAdd;

	private String secondDateType;

	private String baseDataId;
	/**
	 * Held by reference like querySchemeFieldBo: the getters return the stored objects, so changes
	 * made through either holder are shared, and both are null until set.
	 */
	private QuerySchemeFieldBo parentQuerySchemeFieldBo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getContainSub() {
		return containSub;
	}

	public void setContainSub(boolean containSub) {
		this.containSub = containSub;
	}

	public int getOrgLevel() {
		return orgLevel;
	}

	public void setOrgLevel(int orgLevel) {
		this.orgLevel = orgLevel;
	}

	public QuerySchemeFieldBo getQuerySchemeFieldBo() {
		return querySchemeFieldBo;
	}

	public void setQuerySchemeFieldBo(QuerySchemeFieldBo querySchemeFieldBo) {
		this.querySchemeFieldBo = querySchemeFieldBo;
	}

	public String getCompare() {
		return compare;
	}

	public void setCompare(String compare) {
		this.compare = compare;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getBaseDataId() {
		return baseDataId;
	}

	public void setBaseDataId(String baseDataId) {
		this.baseDataId = baseDataId;
	}

	public QuerySchemeFieldBo getParentQuerySchemeFieldBo() {
		return parentQuerySchemeFieldBo;
	}

	public void setParentQuerySchemeFieldBo(QuerySchemeFieldBo parentQuerySchemeFieldBo) {
		this.parentQuerySchemeFieldBo = parentQuerySchemeFieldBo;
	}

	public boolean getMul() {
		return mul;
	}

	public void setMul(boolean mul) {
		this.mul = mul;
	}

	public int getSelectLevel() {
		return selectLevel;
	}

	public void setSelectLevel(int selectLevel) {
		this.selectLevel = selectLevel;
	}

	public String getSecondDateType() {
		return secondDateType;
	}

	public void setSecondDateType(String secondDateType) {
		// Stored as given, with no check against the date settings of the referenced field.
		this.secondDateType = secondDateType;
	}

	public boolean isNewAdd() {
		return newAdd;
	}

	public void setNewAdd(boolean newAdd) {
		this.newAdd = newAdd;
	}
}
