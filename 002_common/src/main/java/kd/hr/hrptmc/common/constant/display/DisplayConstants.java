/*
 * Provides the control keys, entry and field names, callback ids and page-cache keys of the report
 * display-scheme page. On that page a user keeps row, column and index field settings for each
 * scheme.
 */
package kd.hr.hrptmc.common.constant.display;

public interface DisplayConstants {
	/**
	 * formplugin项目根路径
	 */
	String FORM_PLUGIN_PROJECT_ROOT = "hrmp-hrptmc-formplugin";
	/**
	 * 行字段常量
	 */
	String RPT_SCHEME_ROW_ENTITY = "rowentryentity";
	/**
	 * Row entries carry secondary-header and freeze flags in addition to the hide and enable flags
	 * that column and index entries also have.
	 */
	String RPT_SCHEME_ROW_FIELD = "rowfield";
	String RPT_SCHEME_ROW_SECOND_HEADER = "rowsecondaryheader";
	String RPT_SCHEME_ROW_HIDE = "rowhide";
	String RPT_SCHEME_ROW_FREEZE = "rowfreeze";
	String RPT_SCHEME_ROW_ENABLE = "rowenable";
	/**
	 * 列字段常量
	 */
	String RPT_SCHEME_COL_ENTITY = "colentryentity";
	String RPT_SCHEME_COL_FIELD = "colfield";
	String RPT_SCHEME_COL_HIDE = "colhide";
	String RPT_SCHEME_COL_ENABLE = "colenable";
	/**
	 * 索引字段常量
	 */
	String RPT_SCHEME_INDEX_ENTITY = "indexentryentity";
	String RPT_SCHEME_INDEX_FIELD = "indexfield";
	String RPT_SCHEME_INDEX_HIDE = "indexhide";
	String RPT_SCHEME_INDEX_ENABLE = "indexenable";
	String ENTRY_SEQ = "seq";
	String PK_ID = "pkId";
	String RPT_SCHEME_USER = "user";

	String KEY_SCHEME_DESC = "schemedesc";
	String KEY_SET_DEFAULT_SCHEME = "defaultscheme";
	String KEY_SCHM_TREE_VIEW = "schmtreeview";
	String ADVCON_TOOLBAR_AP = "advcontoolbarap";
	String LBL_MOVEUP = "lblmoveup";
	String LBL_MOVEDOWN = "lblmovedown";

	String BTN_EDIT = "btnedit";
	String BTN_DELETE = "btndelete";
	String BTN_ADD = "btnadd";
	String BTN_CANCEL = "btncancel";
	String BTN_SAVE = "btnsave";
	/**
	 * Callback ids are matched by exact string, so these four must stay distinct. The three
	 * data-change checks differ only in their tree, close or add suffix.
	 */
	String CALLBACK_DELETE = "CALLBACK_DELETE";
	String CALLBACK_CHECK_DATA_CHANGE_TREE = "CALLBACK_CHECK_DATA_CHANGE_TREE";
	String CALLBACK_CHECK_DATA_CHANGE_CLOSE = "CALLBACK_CHECK_DATA_CHANGE_CLOSE";
	String CALLBACK_CHECK_DATA_CHANGE_ADD = "CALLBACK_CHECK_DATA_CHANGE_ADD";
	String CACHE_KEY_USER_DISPLAY = "userDisplaySchemeInfo";
	String KEY_TREE_VIEW = "treeviewap";
	String CACHE_DELETE_DISPLAY_SCHEMA_ID = "CACHE_DELETE_DISPLAY_SCHEMA_ID";
	String CACHE_SELECTED_NODE = "CACHE_SELECTED_NODE";
	String RPT_MANAGE_ID = "rptmanage";

	String OPTIONVALUE_SAVE_AFTERCONFIRM="SAVE_AFTERCONFIRM";
}
