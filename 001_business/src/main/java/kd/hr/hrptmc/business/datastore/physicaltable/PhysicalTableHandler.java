/*
 * Builds and drops the physical tables behind a report data store described by a DataStoreTableBo,
 * running generated SQL on that object's DBRoute. createTable drops and recreates the main table,
 * then a multilingual table with the _L suffix, then one split table for each distinct split
 * suffix, and gives each one a primary-key index. Fields are routed to these tables by their split
 * suffix and multilingual flag. The constructor checks the descriptor and fills in a default
 * primary-key index name that later steps use. getVarcharFieldMaxLength reads a column's declared
 * length back from a catalog query chosen by the database type of the route's instance.
 */
package kd.hr.hrptmc.business.datastore.physicaltable;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.api.model.DBInstance;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.datastore.physicaltable.constants.PhysicalTableConstants;
import kd.hr.hrptmc.business.datastore.physicaltable.model.DataStoreTableBo;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreFieldBo;

/**
 * 基于数据模型的物理表生成处理器
 */
public class PhysicalTableHandler implements PhysicalTableConstants {
    private static final Log LOGGER = LogFactory.getLog(PhysicalTableHandler.class);

    /**
     * Shared descriptor for every statement: its table name prefixes all derived table and index
     * names, and its route picks the database.
     */
    private final DataStoreTableBo dataStoreTableBo;

    /**
     * Throws KDBizException when the descriptor, table name or route is missing. A blank
     * primary-key index name is filled in here, e.g. table T_ABC gets PK_ABC, so createTable
     * always has a name to pass on.
     */
    public PhysicalTableHandler(DataStoreTableBo dataStoreTableBo) {
        this.dataStoreTableBo = dataStoreTableBo;
        if (dataStoreTableBo == null) {
            throw new KDBizException("dataStoreTableBo is null.");
        }
        if (HRStringUtils.isEmpty(dataStoreTableBo.getTableName())) {
            throw new KDBizException("tableName is null.");
        }
        if (dataStoreTableBo.getDbRoute() == null) {
            throw new KDBizException("dbRoute is null.");
        }
        if (HRStringUtils.isEmpty(this.dataStoreTableBo.getPkIndexName())) {
            this.dataStoreTableBo.setPkIndexName(generatePKIndexName(dataStoreTableBo.getTableName()));
        }
    }

    /**
     * 创建物理表
     * 1.主表物理表
     * 2.多语言物理表 tableName_L
     * 3.多张分表
     */
    public void createTable() {
        // The main column list is built before any existing table is dropped.
        String fields = getMainTableField();
        // 判断表是否存在
        if (HRDBUtil.exitsTable(dataStoreTableBo.getDbRoute(), dataStoreTableBo.getTableName())) {
            LOGGER.info("PhysicalTableHandler createTable: table {} isExist, remove first.", dataStoreTableBo.getTableName());
            // Dropping first rebuilds the table with the current field list, and any rows already
            // in it are lost.
            doDeleteTable(dataStoreTableBo.getTableName());
        }
        LOGGER.info("PhysicalTableHandler createTable tableName: {}, fields: {}", dataStoreTableBo.getTableName(), fields);
        // The main table's key column is FID, which doCreateTable always puts ahead of the given
        // fields. The primary key, the multilingual table and the split tables follow in that
        // order.
        doCreateTable(dataStoreTableBo.getTableName(), fields);
        // 主键索引
        createPkIndex("FID", dataStoreTableBo.getPkIndexName(), dataStoreTableBo.getTableName());
        // 创建多语言表
        generateMulLanTable();
        // 创建分表
        generateSplitTable();
    }

    /**
     * 创建多语言表
     */
    private void generateMulLanTable() {
        // Returns null when no field is flagged multilingual, and then no _L table is made.
        String fields = getMulLanFields();
        if (HRStringUtils.isEmpty(fields)) {
            return;
        }
        // 多语言表
        String tableName = dataStoreTableBo.getTableName() + "_L";
        // 自动生成建表语句
        String sql = String.format(
                "IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s') CREATE TABLE %s (FPKID VARCHAR(18) DEFAULT ' ' NOT NULL,"
                        + "FID BIGINT DEFAULT 0 NOT NULL,FLOCALEID VARCHAR(10) DEFAULT ' ' NOT NULL,%s);",
                tableName, tableName, fields);
        // Each _L row is keyed by FPKID and linked to its main row through FID plus a FLOCALEID
        // locale code. The given multilingual columns come after these three.
        LOGGER.info("PhysicalTableHandler generateMulLanTable sql: {}", sql);
        // Like the main and split tables, an existing _L table is dropped first, so it is made
        // again with the current multilingual columns.
        if (HRDBUtil.exitsTable(dataStoreTableBo.getDbRoute(), tableName)) {
            LOGGER.info("PhysicalTableHandler generateMulLanTable: table {} isExist, remove first.", tableName);
            doDeleteTable(tableName);
        }
        // The IF NOT EXISTS guard checks the KSQL_USERTABLES catalog a second time, after the drop
        // above.
        HRDBUtil.execute(dataStoreTableBo.getDbRoute(), sql, new Object[0]);
        // 主键索引
        String pkIndexName = generatePKIndexName(tableName);
        // For T_ABC this gives table T_ABC_L, primary key PK_ABC_L on FPKID, and the composite
        // index IDX_ABC_L on FID and FLOCALEID.
        createPkIndex("FPKID", pkIndexName, tableName);
        // 创建多语言表索引
        String indexName = generateMulLanTableIndexName(tableName);
        createIndex(indexName, tableName, "FID", "FLOCALEID");
    }

    /**
     * 创建分表
     */
    private void generateSplitTable() {
        // Maps each split suffix to its comma-joined column list; the map is empty when no field
        // carries a suffix.
        Map<String, String> splitTableFields = getSplitTableFields();
        if (splitTableFields.isEmpty()) {
            return;
        }
        splitTableFields.forEach((splitTableSuffix, fields) -> {
            // Suffix A on T_ABC gives table T_ABC_A with primary key PK_ABC_A. Each split table
            // gets its own FID column and key, like the main table.
            String tableName = dataStoreTableBo.getTableName() + "_" + splitTableSuffix;
            String pkIndexName = generatePKIndexName(tableName);
            LOGGER.info("PhysicalTableHandler createSplitTable tableName: {}, fields: {}", tableName, fields);
            if (HRDBUtil.exitsTable(dataStoreTableBo.getDbRoute(), tableName)) {
                LOGGER.info("PhysicalTableHandler generateSplitTable: table {} isExist, remove first.", tableName);
                doDeleteTable(tableName);
            }
            doCreateTable(tableName, fields);
            // 分表主键索引
            createPkIndex("FID", pkIndexName, tableName);
        });
    }

    /**
     * 创建数据表sql拼接
     */
    private void doCreateTable(String tableName, String fields) {
        // 自动生成建表语句
        String sql = String.format(
                "IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s') CREATE TABLE %s (FID BIGINT DEFAULT 0 NOT NULL,%s);",
                tableName, tableName, fields);
        LOGGER.info("PhysicalTableHandler doCreateTable sql: {}", sql);
        // Every table built here starts with FID BIGINT DEFAULT 0 NOT NULL, so fields holds only
        // the other columns.
        HRDBUtil.execute(dataStoreTableBo.getDbRoute(), sql, new Object[0]);
    }

    /**
     * 删除数据模型相关表（主表、多语言、多表）
     * 删除主表、多语言表和传入后缀对应的分表
     */
    public void deleteTable(char... splitTableSuffixes) {
        // 删除主表、多语言表和多张表
        doDeleteTable(dataStoreTableBo.getTableName());
        // The _L drop is always attempted; the IF EXISTS guard in doDeleteTable makes it do
        // nothing when no multilingual table exists.
        doDeleteTable(dataStoreTableBo.getTableName() + "_L");
        if (splitTableSuffixes != null) {
            // Each char becomes the suffix after an underscore, e.g. 'A' drops T_ABC_A. A null
            // array drops only the main and _L tables.
            for (char splitTableSuffix : splitTableSuffixes) {
                doDeleteTable(dataStoreTableBo.getTableName() + "_" + splitTableSuffix);
            }
        }
    }

    /**
     * 删除数据表
     */
    private void doDeleteTable(String tableName) {
        // 自动生成删表语句
        String sql = String.format("IF EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s') DROP TABLE %s ;",
                tableName, tableName);
        LOGGER.info("PhysicalTableHandler deleteTable sql: {}", sql);
        // Drops are guarded by the KSQL_USERTABLES check, so dropping a table that does not exist
        // does nothing.
        HRDBUtil.execute(dataStoreTableBo.getDbRoute(), sql, new Object[0]);
    }

    /**
     * 创建普通索引
     */
    public void createIndex(String indexName, String tableName, String... fieldNames) {
        // 自动生成索引语句
        String sql = String.format("IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') CREATE INDEX %s ON %s ( %s );",
                indexName, indexName, tableName, String.join(", ", fieldNames));
        // Field names are joined with commas in the given order, so createIndex("IDX_X", "T_X",
        // "FID", "FLOCALEID") builds ON T_X ( FID, FLOCALEID ). An index name already listed in
        // KSQL_INDEXES is left as it is.
        LOGGER.info("PhysicalTableHandler createIndex sql: {}", sql);
        HRDBUtil.execute(dataStoreTableBo.getDbRoute(), sql, new Object[0]);
    }

    /**
     * 创建主键索引
     */
    private void createPkIndex(String pkName, String pkIndexName, String tableName) {
        // 自动生成索引语句
        String sql = String.format("EXEC P_ALTERPK '%s', '%s', '%s', '1';",
                pkIndexName, tableName, pkName);
        // The primary key is set through the stored procedure P_ALTERPK, with the index name, the
        // table, the key column and a fixed fourth argument '1'.
        LOGGER.info("PhysicalTableHandler createPkIndex sql: {}", sql);
        HRDBUtil.execute(dataStoreTableBo.getDbRoute(), sql, new Object[0]);
    }

    /**
     * 生成主表字段语句
     */
    private String getMainTableField() {
        // Only fields without a split suffix go to the main table, multilingual ones included, so
        // a multilingual field without a suffix appears in both the main and _L tables. Each field
        // is appended in its string form followed by a comma, and the last comma is cut off.
        StringBuilder fieldSb = new StringBuilder();
        dataStoreTableBo.getStoreFields().stream()
                // 非分表字段后缀
                .filter(field -> HRStringUtils.isEmpty(field.getSplitTableSuffix()))
                .forEach(field -> fieldSb.append(field).append(","));
        return fieldSb.substring(0, fieldSb.length() - 1);
    }

    /**
     * 获取分表字段
     */
    private Map<String, String> getSplitTableFields() {
        // Fields are grouped by suffix, so each distinct suffix yields one entry. For example,
        // fields a and b with suffix A and field c with suffix B give A -> "a,b" and B -> "c".
        Map<String, String> splitTableFieldMsgMap = Maps.newHashMapWithExpectedSize(16);
        // 获取分表字段
        Map<String, List<ReportDataStoreFieldBo>> splitTableFieldMap =
                dataStoreTableBo.getStoreFields().stream()
                        .filter(field -> HRStringUtils.isNotEmpty(field.getSplitTableSuffix()))
                        .collect(Collectors.groupingBy(ReportDataStoreFieldBo::getSplitTableSuffix));
        splitTableFieldMap.forEach((splitTableSuffix, fieldBoList) -> {
            StringBuilder fieldSb = new StringBuilder();
            fieldBoList.forEach(field -> fieldSb.append(field).append(","));
            splitTableFieldMsgMap.put(splitTableSuffix, fieldSb.substring(0, fieldSb.length() - 1));
        });
        return splitTableFieldMsgMap;
    }

    /**
     * 生成多语言字段语句
     */
    private String getMulLanFields() {
        // Fields are chosen by the multilingual flag alone, whatever their split suffix.
        StringBuilder fieldSb = new StringBuilder();
        dataStoreTableBo.getStoreFields().stream()
                // 多语言字段
                .filter(ReportDataStoreFieldBo::isMulLanField)
                .forEach(field -> fieldSb.append(field).append(","));
        if (fieldSb.length() > 0) {
            return fieldSb.substring(0, fieldSb.length() - 1);
        }
        return null;
    }

    /**
     * 生成主键索引名称
     */
    private String generatePKIndexName(String tableName) {
        // Strips the first two characters of the table name, so T_ABC becomes PK_ABC; the name
        // must be at least two characters long.
        String tableNameSuffix = tableName.substring(2);
        return "PK_" + tableNameSuffix;
    }

    /**
     * 生成多语言表索引名称
     */
    private String generateMulLanTableIndexName(String mulLanTableName) {
        // Uses the same two-character strip with an IDX_ prefix: T_ABC_L gives IDX_ABC_L.
        String tableNameSuffix = mulLanTableName.substring(2);
        return "IDX_" + tableNameSuffix;
    }

    /**
     * 获取字段最大长度
     */
    public int getVarcharFieldMaxLength(String fieldName) {
        // Any failure, including an unhandled database type, is logged and answered with 50 rather
        // than thrown.
        try {
            String sql = tableDefinitionSql(dataStoreTableBo.getTableName(), fieldName);
            LOGGER.info("PhysicalTableHandler getVarcharFieldMaxLength sql: {}", sql);
            return HRDBUtil.query(dataStoreTableBo.getDbRoute(), sql, new Object[0], resultSet -> {
                // 获取查询结果
                int maxLength = 0;
                // If several rows match, the last row's lengthvar wins; with no rows the result
                // stays 0.
                while (resultSet.next()) {
                    maxLength = resultSet.getInt("lengthvar");
                }
                // A 0 is returned as it is and only logged. Anything above 2000 is capped, e.g.
                // 4000 becomes 2000.
                if (maxLength == 0) {
                    LOGGER.info("PhysicalTableHandler getVarcharFieldMaxLength maxLength is 0, tableName: {}, fieldName: {}",
                            dataStoreTableBo.getTableName(), fieldName);
                } else if (maxLength > 2000) {
                    // 长度上限为2000
                    maxLength = 2000;
                }
                return maxLength;
            });
        } catch (Exception e) {
            LOGGER.error("PhysicalTableHandler getVarcharFieldMaxLength error, tableName: {}, fieldName: {}",
                    dataStoreTableBo.getTableName(), fieldName, e);
            return 50;
        }
    }

    /**
     * 获取查询物理表字段定义的sql
     *
     * @param tableName 表名
     * @param fieldName 字段名
     * @return 字段定义查询sql
     */
    private String tableDefinitionSql(String tableName, String fieldName) throws KDBizException {
        // The catalog query depends on the database type of the instance behind the route, so an
        // unresolved instance stops here.
        DBInstance dbInstance = this.getDbInstance(dataStoreTableBo.getDbRoute());
        if (dbInstance == null) {
            throw new KDBizException("dbInstance is null.");
        }
        String dbType = dbInstance.getDbtype();
        String sql;
        // Every branch returns the column length under the alias lengthvar, which the handler in
        // getVarcharFieldMaxLength reads. The branches differ in the catalog they query and in how
        // they change the case of names; this one upper-cases both names for the user_tab_columns
        // lookup.
        if ("0".equals(dbType) || "16".equals(dbType) || "21".equals(dbType)) {
            String select = "select t.COLUMN_NAME, t.DATA_LENGTH AS lengthvar ";
            String from = "from user_tab_columns t, user_col_comments c ";
            String where = "where t.table_name = c.table_name and t.column_name = c.column_name " +
                    "and t.table_name = '" + tableName.toUpperCase() + "' AND t.COLUMN_NAME = '" + fieldName.toUpperCase() + "'";
            sql = "/*dialect*/" + select + from + where;
        } else if ("1".equals(dbType)) {
            String select = "SELECT a.attname,a.attlen AS length,a.atttypmod AS lengthvar ";
            String from = "FROM pg_class c,pg_attribute a LEFT OUTER JOIN pg_description b ON a.attrelid=b.objoid AND a.attnum = b.objsubid,pg_type t ";
            String where = "WHERE c.relname = '" + tableName.toLowerCase() + "' and a.attnum > 0 and a.attrelid = c.oid and a.atttypid = t.oid and a.attname = '" + fieldName + "'";
            sql = "/*dialect*/" + select + from + where;
        } else if ("2".equals(dbType) || "22".equals(dbType)) {
            String select = "SELECT COLUMN_NAME, character_maximum_length AS lengthvar ";
            String from = "FROM information_schema.COLUMNS ";
            String where = "WHERE TABLE_SCHEMA='" + dbInstance.getDBInsatnce() + "' AND TABLE_NAME= '" + tableName + "' " + "AND COLUMN_NAME = '" + fieldName + "'";
            sql = "/*dialect*/" + select + from + where;
        } else if ("3".equals(dbType)) {
            String select = "select t.COLUMN_NAME, t.DATA_LENGTH AS lengthvar ";
            String from = "from user_tab_columns t, user_col_comments c ";
            String where = "where t.table_name = c.table_name and t.column_name = c.column_name " +
                    "and t.table_name = '" + tableName.toUpperCase() + "' and t.COLUMN_NAME = '" + fieldName + "'";
            sql = "/*dialect*/" + select + from + where;
        } else if ("6".equals(dbType)) {
            String select = "select CHARACTER_MAXIMUM_LENGTH AS lengthvar,CHARACTER_OCTET_LENGTH ";
            String from = "from INFORMATION_SCHEMA.COLUMNS ";
            String where = "where table_name = '" + tableName + "' and COLUMN_NAME = '" + fieldName + "'";
            sql = "/*dialect*/" + select + from + where;
        } else if ("14".equals(dbType)) {
            sql = getLikePgTableSQL(tableName, fieldName);
        } else if ("15".equals(dbType)) {
            sql = getLikePgTableSQL(tableName, fieldName);
        } else if (!"17".equals(dbType) && !"19".equals(dbType)) {
            if ("18".equals(dbType)) {
                String select = "SELECT COLS.DATA_LENGTH AS lengthvar FROM COLS WHERE TABLE_NAME = UPPER('" + tableName + "') AND COLS.Column_Name = UPPER('" + fieldName + "')";
                sql = "/*dialect*/" + select;
            } else {
                if (!"20".equals(dbType)) {
                    throw new KDBizException(
                            String.format(ResManager.loadKDString("未处理该数据库类型：%s", "", "hrmp-hrptmc-business"), dbType));
                }

                String select = "select t.COLUMN_NAME, t.DATA_LENGTH AS lengthvar ";
                String from = "from user_tab_columns t, user_col_comments c ";
                String where = "where t.table_name = c.table_name and t.column_name = c.column_name " +
                        "and t.table_name = '" + tableName.toUpperCase() + "' and t.COLUMN_NAME = '" + fieldName.toUpperCase() + "'";
                sql = "/*dialect*/" + select + from + where;
            }
        } else {
            String select = "SELECT COLUMN_NAME, character_maximum_length AS lengthvar ";
            String from = "FROM information_schema.COLUMNS ";
            String where = "WHERE TABLE_SCHEMA='" + dbInstance.getDBInsatnce() + "' AND TABLE_NAME= '" + tableName + "' AND COLUMN_NAME = '" + fieldName + "'";
            sql = "/*dialect*/" + select + from + where;
        }
        return sql;
    }

    /**
     * Builds the same query as the type 1 branch in tableDefinitionSql.
     */
    private String getLikePgTableSQL(String tableName, String fieldName) {
        String select = "SELECT a.attname,a.attlen AS length,a.atttypmod AS lengthvar ";
        String from = "FROM pg_class c,pg_attribute a LEFT OUTER JOIN pg_description b ON a.attrelid=b.objoid AND a.attnum = b.objsubid,pg_type t ";
        String where = "WHERE c.relname = '" + tableName.toLowerCase() + "' and a.attnum > 0 and a.attrelid = c.oid and a.atttypid = t.oid and a.attname = '" + fieldName + "'";
        return "/*dialect*/" + select + from + where;
    }

    /**
     * 获取DB
     */
    private DBInstance getDbInstance(DBRoute route) {
        // The instance is resolved from the account and tenant of the current request context.
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        String tenantId = requestContext.getTenantId();
        Account correctAccount = AccountUtils.getCorrectAccount(accountId, tenantId);
        return this.getDataBaseInstance(correctAccount, route.getRouteKey());
    }

    private DBInstance getDataBaseInstance(Account account, String routeKey) {
        List<DBInstance> dbInstanceList = account.getDBInstanceList();
        DBInstance returnInstance = null;
        if (StringUtils.isEmpty(routeKey) || CollectionUtils.isEmpty(dbInstanceList)) {
            return returnInstance;
        }

        // Keeps the last instance whose route key matches, ignoring case, unless a matching
        // instance has readOnly "1", which is taken at once. Returns null when the key is empty,
        // the list is empty or nothing matches.
        for (DBInstance instance : dbInstanceList) {
            if (routeKey.equalsIgnoreCase(instance.getRouteKey())) {
                returnInstance = instance;
                if ("1".equals(instance.getReadOnly())) {
                    break;
                }
            }
        }

        return returnInstance;
    }

    public DataStoreTableBo getDataStoreTableBo() {
        return dataStoreTableBo;
    }
}
