/*
 * Lists the entity, field, entry and scene keys for virtual entities and their fields, plus a
 * fixed list of scene codes built from five of those keys.
 */
package kd.hr.hrptmc.common.constant.anobj;

import java.util.Arrays;
import java.util.List;

/**
 * 虚拟实体、虚拟字段
 * 
 */
public interface VirtualEntityConstants {

	String VIRTUAL_ENTITY_NUMBER = "hrptmc_virtualentity";

	String VIRTUAL_FIELD_NUMBER = "hrptmc_virtentfields";

	String VIRTUAL_CLASS_NUMBER = "hrptmc_virtentityclass";

	String BUSINESS_FIELD = "cloud";

	String OBJ_TYPE = "objecttype";

	String OBJ_TYPE_VIRTUAL_ENTITY = "virtualentity";

	String OBJ_TYPE_FILE_SOURCE = "filesource";

	/**
	 * 路径
	 */
	String PATH = "path";

	String VIRTUAL_FIELD_ENTRY = "virtualfields";

	String FIELD_NUMBER = "fieldnumber";

	String FIELD_NAME = "fieldname";

	String FIELD_PATH = "fieldpath";

	String FIELD_VALUE_TYPE = "fieldvaluetype";

	String CONTROL_TYPE = "controltype";

	String COMPLEX_TYPE = "complextype";

	String IS_COMMON_FIELD = "iscommonfield";

	String GROUP = "group";

	String CLASS_PATH = "classpath";

	String SUMMARY_QUERY_BY_BATCH = "summaryquerybybatch";

	/**
	 * 虚拟类
	 */
	String CLASS_NAME = "classname";

	/**
	 * 场景
	 */
	String ENTRY_VIRTUAL_SCENE = "virtualscene";

	String SCENE_NAME = "scenename";

	String SCENE_NUMBER = "senenumber";

	String SCENE_IS_SUPPORT = "issupport";

	String TOTAL_ROW = "totalRow";

	String ORG_TREE = "orgTree";

	String CUSTOM_SORT = "customSort";

	/**
	 * FIELD_SORT is declared before HIS_DATE_QUERY but comes after it in virtualScene, whose order
	 * follows the Arrays.asList arguments. That list is fixed-size, so add and remove throw
	 * UnsupportedOperationException while set still replaces entries.
	 */
	String FIELD_SORT = "fieldSort";
	
    /**
     * 历史日期
     */
	String HIS_DATE_QUERY = "hisDateQuery";

	/**
	 * 支持的场景
	 */
	List<String> virtualScene = Arrays.asList(TOTAL_ROW,ORG_TREE,CUSTOM_SORT,HIS_DATE_QUERY,FIELD_SORT);
}
