/*
 * Stand-in for the app's MS SQL Server stored procedures (test scope only).
 * This file stands in for the server's database itself: one embedded H2 in-memory database per
 * stand-in name (jdbc:standin:mar10 -> jdbc:h2:mem:mar10;DB_CLOSE_DELAY=-1), created from
 * standin/db/schema.sql and standin/db/seed.sql the first time it is opened with no tables, and
 * put back to that state by reset().
 */
package standin.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class Database {

    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]+");
    private static final Map<String, Database> ALL = new ConcurrentHashMap<>();
    private static final org.h2.Driver H2 = new org.h2.Driver();

    final String name;
    final String h2Url;
    /** Every procedure runs under this lock, so the checks it makes (e.g. "e-mail in use") and its writes do not interleave. */
    final Object lock = new Object();

    private Database(String name) {
        this.name = name;
        this.h2Url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
    }

    /** The database for the part of the URL after "jdbc:standin:" (anything after a ';' is ignored). */
    public static Database named(String name) throws SQLException {
        String n = name == null ? "" : name;
        int semi = n.indexOf(';');
        if (semi >= 0) n = n.substring(0, semi);
        if (!NAME.matcher(n).matches()) {
            throw new SQLException("stand-in: bad database name '" + name + "' (letters, digits and _ only)", "08001");
        }
        return ALL.computeIfAbsent(n, Database::new);
    }

    /** The plain H2 URL, e.g. for tests that insert rows directly. */
    public String h2Url() {
        return h2Url;
    }

    /** A fresh H2 connection; creates the tables and seed first if the database has no tables. */
    Connection open() throws SQLException {
        Connection c = H2.connect(h2Url, new Properties());
        try {
            synchronized (lock) {
                if (tableCount(c) == 0) load(c);
            }
            return c;
        } catch (SQLException | RuntimeException e) {
            c.close();
            throw e;
        }
    }

    /** Drops everything and reloads schema + seed. */
    public void reset() throws SQLException {
        synchronized (lock) {
            try (Connection c = H2.connect(h2Url, new Properties())) {
                try (Statement s = c.createStatement()) {
                    s.execute("DROP ALL OBJECTS");
                }
                load(c);
            }
        }
    }

    private static int tableCount(Connection c) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE'");
             ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static void load(Connection c) throws SQLException {
        boolean auto = c.getAutoCommit();
        c.setAutoCommit(false);
        try {
            runScript(c, "schema.sql");
            runScript(c, "seed.sql");
            c.commit();
        } catch (SQLException | RuntimeException e) {
            c.rollback();
            throw e;
        } finally {
            c.setAutoCommit(auto);
        }
        restartIdentities(c);
    }

    private static void runScript(Connection c, String file) throws SQLException {
        String path = "/standin/db/" + file;
        InputStream in = Database.class.getResourceAsStream(path);
        if (in == null) {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl != null) in = cl.getResourceAsStream(path.substring(1));
        }
        if (in == null) throw new SQLException("stand-in: resource " + path + " not found on the class path");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            org.h2.tools.RunScript.execute(c, r);
        } catch (IOException e) {
            throw new SQLException("stand-in: cannot read " + path, e);
        }
    }

    /**
     * The seed gives explicit ids; H2 does not move an identity past explicit values, so every
     * identity column is restarted just after its table's highest id.
     */
    static void restartIdentities(Connection c) throws SQLException {
        List<String[]> cols = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' AND IS_IDENTITY = 'YES'");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) cols.add(new String[]{rs.getString(1), rs.getString(2)});
        }
        for (String[] tc : cols) {
            String table = quote(tc[0]);
            String col = quote(tc[1]);
            long next;
            try (Statement s = c.createStatement();
                 ResultSet rs = s.executeQuery("SELECT COALESCE(MAX(" + col + "), 0) + 1 FROM " + table)) {
                rs.next();
                next = rs.getLong(1);
            }
            // DDL takes no parameters; the identifiers come from the catalogue and the number from MAX().
            try (Statement s = c.createStatement()) {
                s.execute("ALTER TABLE " + table + " ALTER COLUMN " + col + " RESTART WITH " + next);
            }
        }
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }
}
