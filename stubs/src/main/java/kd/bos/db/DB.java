// Stand-in for the host platform's kd.bos.db.DB: runs SQL on one in-memory H2 database (every DBRoute maps to it).
// The platform dialect the project's SQL uses is rewritten: "IF [NOT] EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE
// KSQL_TABNAME = 't') <stmt>" and the same over KSQL_INDEXES/KSQL_INDNAME run <stmt> when the catalog check holds;
// "EXEC P_ALTERPK 'pk', 't', 'cols', ..." (re)sets the table's primary key. "/*dialect*/" SQL runs as is.
// Identifiers keep their written case and are looked up case-insensitively. The platform's data-transfer config table
// T_DTS_DATASYNCCONFIG (kd.bos.dts) exists from the moment the database opens.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.orm.ORM;

public final class DB {
    private static final String URL = "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;INIT=CREATE TABLE IF NOT EXISTS T_DTS_DATASYNCCONFIG (FID BIGINT NOT NULL "
            + "PRIMARY KEY, FENTITYNUMBER VARCHAR(100), FBUSINESSTYPE VARCHAR(100), FREGION VARCHAR(50), FMAPPINGRULE "
            + "VARCHAR(500), FDESTTYPE VARCHAR(50), FENABLE VARCHAR(1), FENTITYFIELDS VARCHAR, FSTATUS VARCHAR(50))";
    private static final Pattern IF_EXISTS = Pattern.compile("^\\s*IF\\s+(NOT\\s+)?EXISTS\\s*\\(\\s*SELECT\\s+1\\s+FROM\\s+"
            + "(KSQL_USERTABLES|KSQL_INDEXES)\\s+WHERE\\s+(?:KSQL_TABNAME|KSQL_INDNAME)\\s*=\\s*'([^']*)'\\s*\\)\\s*(.*)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ALTER_PK = Pattern.compile("^\\s*EXEC\\s+P_ALTERPK\\s+'([^']*)'\\s*,\\s*'([^']*)'\\s*,"
            + "\\s*'([^']*)'.*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern DROP_TABLE = Pattern.compile("^\\s*DROP\\s+TABLE\\s+(?:IF\\s+EXISTS\\s+)?\"?([\\w.]+?)\"?\\s*;?\\s*$",
            Pattern.CASE_INSENSITIVE);

    private DB() {
    }

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(URL);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection c = getConnection()) {
            return run(c, sql, params);
        } catch (SQLException e) {
            throw new IllegalStateException("SQL failed: " + sql + ": " + e.getMessage(), e);
        }
    }

    private static boolean run(Connection c, String sql, Object[] params) throws SQLException {
        Matcher m = IF_EXISTS.matcher(sql);
        if (m.matches()) {
            boolean exists = "KSQL_USERTABLES".equalsIgnoreCase(m.group(2)) ? tableExists(c, m.group(3))
                    : indexExists(c, m.group(3));
            return (m.group(1) == null) == exists && run(c, m.group(4), params);
        }
        m = ALTER_PK.matcher(sql);
        if (m.matches()) {
            alterPrimaryKey(c, m.group(1), m.group(2), m.group(3));
            return true;
        }
        boolean result;
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            result = ps.execute();
        }
        m = DROP_TABLE.matcher(sql);
        if (m.matches()) {
            ORM.tableDropped(m.group(1));
        }
        return result;
    }

    private static void alterPrimaryKey(Connection c, String pkName, String table, String columns) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT TABLE_NAME, CONSTRAINT_NAME, CONSTRAINT_TYPE FROM "
                + "INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE UPPER(TABLE_SCHEMA) = 'PUBLIC' AND (UPPER(CONSTRAINT_NAME) = "
                + "UPPER(?) OR UPPER(TABLE_NAME) = UPPER(?) AND CONSTRAINT_TYPE = 'PRIMARY KEY')")) {
            ps.setString(1, pkName);
            ps.setString(2, table);
            List<String[]> drops = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    drops.add(new String[]{rs.getString(1), rs.getString(2)});
                }
            }
            for (String[] d : drops) {
                try (PreparedStatement drop = c.prepareStatement("ALTER TABLE " + quote(d[0]) + " DROP CONSTRAINT "
                        + quote(d[1]))) {
                    drop.execute();
                }
            }
        }
        try (PreparedStatement ps = c.prepareStatement("ALTER TABLE " + table + " ADD CONSTRAINT " + pkName
                + " PRIMARY KEY (" + columns + ")")) {
            ps.execute();
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object p = params[i];
                if (p instanceof java.util.Date && !(p instanceof java.sql.Timestamp || p instanceof java.sql.Date)) {
                    p = new java.sql.Timestamp(((java.util.Date) p).getTime());
                } else if (p instanceof Boolean) {
                    p = (Boolean) p ? "1" : "0";
                }
                ps.setObject(i + 1, p);
            }
        }
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection c = getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("SQL failed: " + sql + ": " + e.getMessage(), e);
        }
    }

    /** The rows of a query as a data set; columns named by their labels, typed by their SQL types. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            Field[] fields = new Field[md.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new Field(md.getColumnLabel(i + 1), dataType(md.getColumnType(i + 1)));
            }
            DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(new RowMeta(fields));
            while (rs.next()) {
                Object[] row = new Object[fields.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = value(rs, i + 1, fields[i].getDataType());
                }
                builder.append(row);
            }
            return builder.build();
        });
    }

    private static DataType dataType(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT:
                return DataType.LongType;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return DataType.IntegerType;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return DataType.BigDecimalType;
            case Types.BOOLEAN:
            case Types.BIT:
                return DataType.BooleanType;
            case Types.DATE:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return DataType.TimestampType;
            default:
                return DataType.StringType;
        }
    }

    private static Object value(ResultSet rs, int i, DataType type) throws SQLException {
        Object v;
        if (type == DataType.LongType) {
            v = rs.getLong(i);
        } else if (type == DataType.IntegerType) {
            v = rs.getInt(i);
        } else if (type == DataType.BigDecimalType) {
            v = rs.getBigDecimal(i);
        } else if (type == DataType.BooleanType) {
            v = rs.getBoolean(i);
        } else if (type == DataType.TimestampType) {
            v = rs.getTimestamp(i);
        } else {
            v = rs.getString(i);
        }
        return rs.wasNull() ? null : v;
    }

    /** Whether the table exists in the database (by H2's catalog, any case). */
    public static boolean exitsTable(DBRoute route, String tableName) {
        try (Connection c = getConnection()) {
            return tableExists(c, tableName);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static boolean tableExists(Connection c, String table) throws SQLException {
        return exists(c, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_SCHEMA) = 'PUBLIC' AND "
                + "UPPER(TABLE_NAME) = UPPER(?)", table);
    }

    private static boolean indexExists(Connection c, String index) throws SQLException {
        return exists(c, "SELECT 1 FROM INFORMATION_SCHEMA.INDEXES WHERE UPPER(INDEX_SCHEMA) = 'PUBLIC' AND "
                + "UPPER(INDEX_NAME) = UPPER(?)", index)
                || exists(c, "SELECT 1 FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE UPPER(CONSTRAINT_SCHEMA) = "
                + "'PUBLIC' AND UPPER(CONSTRAINT_NAME) = UPPER(?)", index);
    }

    private static boolean exists(Connection c, String sql, String name) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    public static long[] genGlobalLongIds(int count) {
        return ORM.genLongIds(count);
    }
}
