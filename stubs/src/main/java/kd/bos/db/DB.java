/*
 * Stand-in for the platform's database access: one in-memory H2 database per JVM that holds
 * the platform's schema (platform.sql), the project's schema (aifs.sql) and any data files.
 */
package kd.bos.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import kd.bos.orm.EntityStore;

public class DB {

    private static Connection connection;

    /**
     * Starts the store anew: drops everything, runs both schemas, then each data file, given as
     * a file path or a classpath resource. Calling it again resets the store.
     */
    public static synchronized void start(String... dataFiles) {
        try {
            if (connection == null) {
                connection = DriverManager.getConnection("jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1", "sa", "");
            }
            try (Statement st = connection.createStatement()) {
                st.execute("DROP ALL OBJECTS");
            }
            EntityStore.clear();
            runScript("platform.sql");
            runScript("aifs.sql");
            for (String file : dataFiles) {
                runScript(file);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static void runScript(String file) throws SQLException {
        String location = new File(file).isFile() ? new File(file).getAbsolutePath() : "classpath:/" + file;
        try (PreparedStatement ps = connection.prepareStatement("RUNSCRIPT FROM ? CHARSET 'UTF-8'")) {
            ps.setString(1, location);
            ps.execute();
        }
    }

    public static synchronized Connection getConnection() {
        if (connection == null) {
            start();
        }
        return connection;
    }

    /** Runs the builder's SQL with its parameters on the store, whatever the route. */
    public static <T> T query(DBRoute route, SqlBuilder sqlBuilder, ResultSetHandler<T> handler) {
        return query(sqlBuilder.getSql(), sqlBuilder.getParams(), handler);
    }

    public static <T> T query(String sql, List<Object> params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params)) {
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = getConnection().prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return ps;
    }

    /** Runs an insert, update or delete with its parameters; returns the rows it changed. */
    public static int update(String sql, List<Object> params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
