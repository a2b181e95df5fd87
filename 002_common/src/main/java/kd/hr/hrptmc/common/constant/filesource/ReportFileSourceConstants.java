/*
 * Holds string keys for the file-source entities, their properties, cache entries and the enum
 * table, all implicitly public static final.
 */
package kd.hr.hrptmc.common.constant.filesource;

public interface ReportFileSourceConstants {

    String ENTITY_FILE_SOURCE_TABLE_MSG = "hrptmc_filesourcetable";
    String AN_OBJ = "anobj";
    String VIRTUAL_OBJ = "virtualobj";
    String TABLE_NAME = "tablename";
    String ENTRY_FIELDS = "fields";
    String FIELD_NAME = "fieldname";
    String DISPLAY_NAME = "displayname";
    String CACHE_KEY_ENUM_FIELDS = "enumFields";
    /**
     * Shares the value "fields" with ENTRY_FIELDS, so the two keys cannot be told apart by value.
     */
    String CACHE_KEY_FIELDS = "fields";
    String ENTITY_FILE_SOURCE_ENUM = "hrptmc_filesourceenum";
    String ENUM = "enum";
    String INDEX = "index";
    String TABLE_ENUM = "t_hrptmc_fsenum";
    /**
     * Each FIELD_ value is the matching property key with an "f" prefix, e.g. "enum" becomes
     * "fenum".
     */
    String FIELD_ENUM = "fenum";
    String FIELD_FIELD_NAME = "ffieldname";
    String FIELD_TABLE_NAME = "ftablename";
    String FIELD_INDEX = "findex";
}
