package kd.hr.hrptmc.common.model.repdesign.filter;

import java.io.Serializable;

/**
 * 报表查询过滤条件删除VO
 *
 *
 */
public class FilterValueDelBo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the only field, and it stays null until setFieldAlias is called.
	 */
	private String fieldAlias;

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

}
