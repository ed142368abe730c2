/*
 * Stand-in for the app's MS SQL Server stored procedures (test scope only).
 * This file stands in for the server's procedure catalogue: it sends each EXEC to the Java
 * procedure of that name (names are case-insensitive, as on the server):
 *
 *   forApp, UsersProc, favorite, pro, ProcMarketing, RateMarketing, ReportsApp, Payment
 *
 * A procedure gives back an Outcome: at most one result set, plus its return code (what
 * "EXEC @pp = ..." stores; 0 unless the procedure says otherwise).
 */
package standin.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalTime;
import java.util.Locale;

final class Procedures {

    static final class Outcome {
        final ResultSet resultSet;
        final int returnCode;

        private Outcome(ResultSet resultSet, int returnCode) {
            this.resultSet = resultSet;
            this.returnCode = returnCode;
        }

        static Outcome rows(ResultSet rs) {
            return new Outcome(rs, 0);
        }

        static Outcome rows(ResultSet rs, int returnCode) {
            return new Outcome(rs, returnCode);
        }

        static Outcome code(int returnCode) {
            return new Outcome(null, returnCode);
        }

        static Outcome nothing() {
            return new Outcome(null, 0);
        }
    }

    /** Date-time text as the app parses it (SimpleDateFormat "yyyy-MM-dd HH:mm"; a "yyyy-MM-dd" prefix). */
    static final String TIME_FORMAT = "'yyyy-MM-dd HH:mm'";

    /**
     * 'normal' when the store s is open at the minute of the day given by the four ? (all the same
     * value, see nowParams()), else 'closed'. open = close means never open; close < open wraps midnight.
     */
    static final String STORE_STATE =
            "CASE WHEN s.open_min < s.close_min AND ? >= s.open_min AND ? < s.close_min THEN 'normal'"
            + " WHEN s.open_min > s.close_min AND (? >= s.open_min OR ? < s.close_min) THEN 'normal'"
            + " ELSE 'closed' END";

    /** The current local minute of the day, four times, for STORE_STATE. */
    static Object[] nowParams() {
        LocalTime t = LocalTime.now();
        int m = t.getHour() * 60 + t.getMinute();
        return new Object[]{m, m, m, m};
    }

    static Object[] concat(Object[] a, Object... b) {
        Object[] out = new Object[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private Procedures() {
    }

    static Outcome run(Call call) throws SQLException {
        switch (call.procedure.toLowerCase(Locale.ROOT)) {
            case "forapp":
                return ForApp.run(call);
            case "usersproc":
                return UsersProc.run(call);
            case "favorite":
                return Favourites.favorite(call);
            case "pro":
                return Favourites.pro(call);
            case "procmarketing":
                return Marketing.procMarketing(call);
            case "ratemarketing":
                return Marketing.rateMarketing(call);
            case "reportsapp":
                return Orders.reportsApp(call);
            case "payment":
                return Orders.payment(call);
            default:
                throw new SQLException("stand-in: could not find stored procedure '" + call.procedure + "'", "42000", 2812);
        }
    }

    /** The operation name (argument 1), trimmed. */
    static String op(Call call) throws SQLException {
        return call.text(1).trim();
    }

    static SQLException unknownOperation(Call call, String op) {
        return new SQLException("stand-in: " + call.procedure + " has no operation '" + op + "'", "42000");
    }
}
