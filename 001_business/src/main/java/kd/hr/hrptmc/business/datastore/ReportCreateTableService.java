/*
 * Creates, drops and indexes a physical report data table on the "hmp" database route. Table and
 * primary-key index names come either from the caller or from a report number with the T_HRREPORT_
 * and PK_HRREPORT_ prefixes. createTable joins each field's toString into the column list and
 * creates the table, with a leading FID column, only if it is not already listed. It then makes
 * FID the primary key. All statements are built as text and run with an empty parameter array.
 */
package kd.hr.hrptmc.business.datastore;

import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

public class ReportCreateTableService {

    private static final Log LOGGER = LogFactory.getLog(ReportCreateTableService.class);

    private String reportNumber;

    private List<ReportDataStoreFieldBo> fields;

    private DBRoute dbRoute;

    private String tableName;

    private String pkIndexName;

    /**
     * Sets only the table name and route. That is enough for deleteTable and createIndex, while
     * createTable also needs the field list and a key index name.
     */
    public ReportCreateTableService(String tableName) {
        this.tableName = tableName;
        this.dbRoute = new DBRoute("hmp");
    }

    /**
     * Derives both names from the report number; for example, report "R01" gives T_HRREPORT_R01
     * and PK_HRREPORT_R01.
     */
    public ReportCreateTableService(String reportNumber, List<ReportDataStoreFieldBo> fields) {
        this.reportNumber = reportNumber;
        this.fields = fields;
        init();
    }

    public ReportCreateTableService(String tableName, String pkIndexName, List<ReportDataStoreFieldBo> fields) {
        this.fields = fields;
        this.tableName = tableName;
        this.dbRoute = new DBRoute("hmp");
        this.pkIndexName = pkIndexName;
    }

    public ReportCreateTableService(List<JoinEntityBo> joinEntities, List<QueryFieldBo> queryFields, List<EntityRelationBo> entityRelations, List<CalculateFieldBo> calculateFields) {
    }

    private void init() {
        this.tableName = "T_HRREPORT_" + this.reportNumber;
        this.dbRoute = new DBRoute("hmp");
        this.pkIndexName = "PK_HRREPORT_" + this.reportNumber;
    }

    public String createTable() {
        // 创建表
        String field = getField();
        LOGGER.info("ReportCreateTableService createTable fields: {}", field);
        // On a second call the table is not recreated because of the existence check, but
        // createPkIndex still runs every time.
        String createTableSql = String.format("IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s') CREATE TABLE %s (FID BIGINT DEFAULT 0 NOT NULL,%s);", tableName, tableName, field);
        Object[] params = new Object[0];
        LOGGER.info("ReportCreateTableService createTable sql: {}", createTableSql);
        HRDBUtil.execute(dbRoute, createTableSql, params);
        // Runs after creation so that FID, declared NOT NULL with a default of 0, becomes the
        // primary key under pkIndexName.
        createPkIndex();
        return tableName;
    }

    public void deleteTable() {
        // 删除表
        String deleteTableSql = String.format("IF EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s') DROP TABLE %s ;", tableName, tableName);
        Object[] params = new Object[0];
        LOGGER.info("ReportCreateTableService deleteTable sql: {}", deleteTableSql);
        HRDBUtil.execute(dbRoute, deleteTableSql, params);
    }

    public void createIndex(String indexName, String fieldName) {
        // Skips creation when an index with that name is already listed, so repeated calls with
        // the same name do not fail on creation.
        String createIndexSql = String.format("IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') CREATE INDEX %s ON %s ( %s );", indexName, indexName, tableName, fieldName);
        Object[] params = new Object[0];
        LOGGER.info("ReportCreateTableService createIndex sql: {}", createIndexSql);
        HRDBUtil.execute(dbRoute, createIndexSql, params);
    }

    private void createPkIndex() {
        String createPKIndexSql = String.format("EXEC P_ALTERPK '%s', '%s', 'FID', '1';", pkIndexName, tableName);
        Object[] params = new Object[0];
        LOGGER.info("ReportCreateTableService createPkIndex sql: {}", createPKIndexSql);
        HRDBUtil.execute(dbRoute, createPKIndexSql, params);
    }

    private String getField() {
        StringBuilder fieldSb = new StringBuilder();
        for(ReportDataStoreFieldBo field : this.fields) {
            fieldSb.append(field.toString()).append(",");
        }
        // Drops the trailing comma. With an empty field list this substring throws
        // StringIndexOutOfBoundsException.
        return fieldSb.substring(0, fieldSb.length() - 1);
    }
}
