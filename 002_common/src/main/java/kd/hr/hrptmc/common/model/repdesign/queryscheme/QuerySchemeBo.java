package kd.hr.hrptmc.common.model.repdesign.queryscheme;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 查询方案Bo
 *
 *
 */
public class QuerySchemeBo implements Serializable {
	/**
	 * This is fixed at 1, and changing it makes earlier Java-serialized schemes unreadable.
	 */
	private static final long serialVersionUID = 1L;

	// 方案id
	private String id;

	// 方案名称
	private LocaleString schemeName;

	// 是否默认方案
	private boolean defaultScm;

	// 是否共享方案
	private boolean shareScm;
	//是否所有者
	private boolean owner;

	/**
	 * Nothing in this class sets this flag when other fields change. Callers must set it
	 * themselves.
	 */
	private boolean changed;

	// 顺序标识
	private int index;

	// 关联的报表管理ID
	private String reportManageId;

	// 保存的方案值
	private List<QuerySchemeValueBo> querySchemeList;



	/**
	 * @return schemeName 方案名称
	 */
	public LocaleString getSchemeName() {
		return this.schemeName;
	}

	/**
	 * 设置方案名称
	 * @param schemeName 方案名称
	 */
	public void setSchemeName(LocaleString schemeName) {
		this.schemeName = schemeName;
	}

	/**
	 * @return defaultScm 是否默认方案
	 */
	public boolean isDefaultScm() {
		return this.defaultScm;
	}

	/**
	 * 设置是否默认方案
	 * @param defaultScm 是否默认方案
	 */
	public void setDefaultScm(boolean defaultScm) {
		this.defaultScm = defaultScm;
	}

	/**
	 * @return shareScm 是否共享方案
	 */
	public boolean isShareScm() {
		return this.shareScm;
	}

	/**
	 * 设置是否共享方案
	 * @param shareScm 是否共享方案
	 */
	public void setShareScm(boolean shareScm) {
		this.shareScm = shareScm;
	}

	/**
	 * @return reportManageId 报表管理id
	 */
	public String getReportManageId() {
		return this.reportManageId;
	}

	/**
	 * 设置报表管理id
	 * @param reportManageId 报表管理id
	 */
	public void setReportManageId(String reportManageId) {
		this.reportManageId = reportManageId;
	}

	/**
	 * @return querySchemeList 方案过滤条件列表
	 */
	public List<QuerySchemeValueBo> getQuerySchemeList() {
		return this.querySchemeList;
	}

	/**
	 * 设置方案过滤条件列表
	 * @param querySchemeList 方案过滤条件列表
	 */
	public void setQuerySchemeList(List<QuerySchemeValueBo> querySchemeList) {
		// This stores the caller's list by reference. It is null until set, so readers must handle
		// a null list.
		this.querySchemeList = querySchemeList;
	}

	/**
	 * @return id 方案ID
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * 设置方案ID
	 * @param id 方案ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return index 顺序标识
	 */
	public int getIndex() {
		return this.index;
	}

	/**
	 * 设置顺序标识
	 * @param index 顺序标识
	 */
	public void setIndex(int index) {
		// This is a primitive int, so an unset index reads 0, the same as an explicit first
		// position.
		this.index = index;
	}

	/**
	 * @return owner 是否所有者
	 */
	public boolean getOwner() {
		// This uses the get prefix while defaultScm and shareScm use is, so property lookups must
		// match each style.
		return this.owner;
	}

	/**
	 * 设置owner
	 * @param owner 是否所有者
	 */
	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	/**
	 * @return changed 方案是否发生变化
	 */
	public boolean getChanged() {
		return this.changed;
	}

	/**
	 * 设置changed
	 * @param changed 方案是否发生变化
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

}
