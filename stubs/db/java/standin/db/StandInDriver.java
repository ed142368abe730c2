/*
 * Stand-in for the app's MS SQL Server stored procedures (test scope only).
 * This file stands in for the server's JDBC driver: it takes URLs "jdbc:standin:<name>" and
 * answers the app's T-SQL EXEC batches from procedures written in Java over an embedded H2
 * database (jdbc:h2:mem:<name>;DB_CLOSE_DELAY=-1), created from schema.sql + seed.sql on first use.
 *
 * Use: Class.forName("standin.db.StandInDriver"); DriverManager.getConnection("jdbc:standin:mar10").
 * Tests: StandInDriver.reset("mar10") puts the database back to the seed.
 */
package standin.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public final class StandInDriver implements Driver {

    public static final String PREFIX = "jdbc:standin:";

    static {
        try {
            DriverManager.registerDriver(new StandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Drops every table of the named stand-in database and reloads schema.sql + seed.sql. */
    public static void reset(String name) throws SQLException {
        Database.named(name).reset();
    }

    /** The plain H2 URL behind a stand-in name ("mar10" -> "jdbc:h2:mem:mar10;DB_CLOSE_DELAY=-1"). */
    public static String h2Url(String name) throws SQLException {
        return Database.named(name).h2Url();
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        Database db = Database.named(url.substring(PREFIX.length()));
        return StandInConnection.wrap(db, db.open());
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("stand-in: no parent logger");
    }
}
