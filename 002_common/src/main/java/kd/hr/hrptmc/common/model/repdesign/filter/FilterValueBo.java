package kd.hr.hrptmc.common.model.repdesign.filter;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 报表查询过滤条件VO
 *
 *
 */
public class FilterValueBo implements Serializable {
	/**
	 * This is fixed at 1 so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String fieldAlias;
	private LocaleString filterAlias;
	private String filterValue;
	private String timeStr;

	/**
	 * This is the only constructor and there is no no-arg one, so tools that build beans through a
	 * default constructor cannot create this class. timeStr is not taken here and stays null until
	 * setTimeStr is called.
	 */
	public FilterValueBo(String fieldAlias,LocaleString filterAlias,String filterValue) {
		this.fieldAlias = fieldAlias;
		this.filterAlias = filterAlias;
		this.filterValue = filterValue;
	}
	/**
	 * @return the fieldAlias
	 */
	public String getFieldAlias() {
		return this.fieldAlias;
	}
	/**
	 * @param fieldAlias the fieldAlias to set
	 */
	public void setFieldAlias(String fieldAlias) {
		this.fieldAlias = fieldAlias;
	}
	/**
	 * @return the filterAlias
	 */
	public LocaleString getFilterAlias() {
		return this.filterAlias;
	}
	/**
	 * @param filterAlias the filterAlias to set
	 */
	public void setFilterAlias(LocaleString filterAlias) {
		this.filterAlias = filterAlias;
	}
	/**
	 * @return the filterValue
	 */
	public String getFilterValue() {
		return this.filterValue;
	}
	/**
	 * @param filterValue the filterValue to set
	 */
	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	/**
	 * @return the timeStr
	 */
	public String getTimeStr() {
		return this.timeStr;
	}
	/**
	 * @param timeStr the timeStr to set
	 */
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

}
