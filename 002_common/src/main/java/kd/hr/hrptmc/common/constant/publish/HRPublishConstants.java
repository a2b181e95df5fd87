/*
 * Gathers the string keys for publishing reports to the workbench menu: entity numbers, tree and
 * entry controls, node and menu fields, page parameters, result keys, publish status codes and
 * fixed ids. Several keys share a value, so a value alone does not tell which constant was used.
 */
package kd.hr.hrptmc.common.constant.publish;

/**
 * 发布到工作台常量类
 */
public interface HRPublishConstants {

    //选择发布目录配置信息
    String HRPTMC_CHOOSEPUBLISHMENU = "hrptmc_choosepublishmenu";
    //报表数据
    String HRPTMC_REPORTMANAGE = "hrptmc_reportmanage";
    //发布到工作台树管理
    String HRPTMC_PUBLISHMENU = "hrptmc_publishmenu";
    //报表编号 用于查询报表元数据
    String BIZNUMBER = "number";

    //缓存对象
    String NODE_CACHE = "node_cache";
    /**
     * Separate from NODE_CACHE, so the node data and the tree node data are kept under different
     * cache keys.
     */
    String TREE_NODE_CACHE = "treenode_cache";

    //树节点常量
    String HRMP_HRPTMC_FORMPLUGIN = "hrmp-hrptmc-formplugin";
    String HRMP_HRPTMC_BUSINESS = "hrmp-hrptmc-business";
    String MENU_TREE = "menutreeview";
    String MENU_ENTRY_ENTITY = "menuentryentity";
    String ALL_MENUS = "allmenus";
    String CLOUD_NODE = "cloudnode";
    String APP_NODE = "appnode";
    String FIRST_MENU_NODE = "firmenunode";
    String SECOND_MENU_NODE = "secmenunode";
    /**
     * Same value "number" as BIZNUMBER.
     */
    String KEY_NUMBER = "number";
    String KEY_NAME = "name";
    String KEY_TREE_ID = "treeid";
    String KEY_BIZCLDID = "_bizcldid";
    String CLOUD_ID = "cloudid";
    String CLOUD_NUMBER = "cloudnumber";
    String CLOUD_NAME = "cloudname";
    String APP_ID = "appid";
    String APP_NUMBER = "appnumber";
    String APP_NAME = "appname";
    String KEY_BIZ_APPID = "_bizappid";
    String KEY_LEVEL = "level";
    String KEY_LEVEL_TYPE = "leveltype";
    String PAGE_NUM = "pagenum";
    String MENU_ID = "menuid";
    String MENU_NAME = "menuname";
    String MENU_NUMBER = "menunumber";
    /**
     * The keys ending in 2 are distinct names for a second menu id, name and number beside the
     * first set.
     */
    String MENU_ID_2 = "menuid2";
    String MENU_NAME_2 = "menuname2";
    String MENU_NUMBER_2 = "menunumber2";

    //确认按钮
    String BTN_CONFIRM = "confirm";

    //参数常量
    String FORM_ID = "formId";
    String MENUID = "menuId";
    String APPID = "appId";

    //基础数据
    String MENU = "menu";
    String MENUAPP = "menuapp";
    String REPORTMANAGE = "reportmanage";


    String RPT_MANAGE_ID = "rptManageId";
    String IS_CHOOSE_PUBLISH_MENU = "isChoosePublishMenu";

    String IS_PUBLISH = "isPublish";

    String PUBLISHSTATUS = "publishstatus";

    String PUBLISH_PARAM = "publishparam";

    //已发布
    String PUBLISHSTATUS_PUBLISHED = "A";
    //未发布
    String PUBLISHSTATUS_UNPUBLISHED = "B";

    String META_NAME = "metaName";

    String META_NUMBER = "metaNumber";

    //真假
    String RESULT_TAG = "success";

    //msg
    String RESULT_MSG = "message";

    //报表中心报表是否下线
    String RESULT_OFFLINE = "offline";

    //业务云下的应用id
    String BIZ_CLOUD_SIT = "17+ZA9TOOB66";

    String BIZ_CLOUD_SWC = "/U+QDTL900//";

    String BIZ_CLOUD_HR = "11FWSEDXBS99";

    String BIZ_CLOUD_ODC = "0MUWQ6HSY5JA";

    String BIZ_CLOUD_TDC = "1VUV4LLX7ZXE";

    String BIZ_CLOUD_OPMC = "24BBHV84L8E9";

    String BIZ_CLOUD_HRMP = "0PEIU203SX4Y";

    String BIZ_CLOUD_HRIT = "2KZL0SCK6M/J";
    String BIZ_CLOUD_WTC = "13MN3ZU1+G54";

    //报表模板id
    String HRPTMC_REPORT_TPL_ID = "2TM0OXNJ06ZJ";

    //业务单元
    String BIZ_UNIT_ID = "2X2B7629C+X1";

    //人事报表中心
    String BIZ_APP_ID = "2VKJ94YEM7AU";

    String MODEL_TYPE = "DynamicFormModel";

    /**
     * Each open type value repeats the text after OPEN_TYPE_, e.g. OPEN_TYPE_Modal holds "Modal".
     */
    String OPEN_TYPE_MainNewTabPage = "MainNewTabPage";

    String OPEN_TYPE_Modal = "Modal";

    String PARAMETER_TYPE = "FormShowParameter";

    String ISV_KINGDEE = "kingdee";
}
