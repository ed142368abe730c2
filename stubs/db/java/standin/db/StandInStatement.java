/*
 * Stand-in for the app's MS SQL Server stored procedures (test scope only).
 * This file stands in for the server's statements: a java.sql.Statement / PreparedStatement
 * (dynamic proxy) that parses the EXEC batch, binds the ? values in order, runs the procedure
 * (Procedures) and hands back exactly one result set: an H2 ResultSet whose columns sit at the
 * positions and carry the names the app reads. Non-EXEC SQL sent through createStatement() goes
 * to H2 unchanged.
 *
 * Supported: setString / setObject / setInt / any setXxx(index, value), setNull, clearParameters,
 * executeQuery(), executeQuery(sql), execute(), execute(sql), executeUpdate(...), getResultSet,
 * getUpdateCount, getMoreResults, clearBatch (no-op), close, isClosed, getConnection.
 */
package standin.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes JDBC calls on a proxied Statement or PreparedStatement: EXEC batches take their ? values
 * from params, run through Procedures under the database lock and keep the outcome as the current
 * result, while other SQL goes to an H2 statement made on first use; each new execute first closes
 * the H2 statements behind the previous result.
 */
final class StandInStatement implements InvocationHandler {

    private final StandInConnection owner;
    private final ExecParser.Exec prepared;      // null for a plain Statement
    private final String preparedSql;
    private final Map<Integer, Object> params = new HashMap<>();

    /** H2 statements behind the current result; closed on the next execute and on close(). */
    private final List<Statement> open = new ArrayList<>();
    private ResultSet current;
    private int updateCount = -1;
    private Statement passThrough;               // H2 statement for non-EXEC SQL (plain Statement only)
    private boolean passThroughActive;
    private boolean closed;
    private Object self;

    private StandInStatement(StandInConnection owner, ExecParser.Exec prepared, String preparedSql) {
        this.owner = owner;
        this.prepared = prepared;
        this.preparedSql = preparedSql;
    }

    static PreparedStatement prepared(StandInConnection owner, String sql) throws SQLException {
        StandInStatement h = new StandInStatement(owner, ExecParser.parse(sql), sql);
        PreparedStatement p = (PreparedStatement) Proxy.newProxyInstance(
                StandInStatement.class.getClassLoader(), new Class<?>[]{PreparedStatement.class}, h);
        h.self = p;
        return p;
    }

    static Statement plain(StandInConnection owner) {
        StandInStatement h = new StandInStatement(owner, null, null);
        Statement s = (Statement) Proxy.newProxyInstance(
                StandInStatement.class.getClassLoader(), new Class<?>[]{Statement.class}, h);
        h.self = s;
        return s;
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
        String name = m.getName();
        int argc = a == null ? 0 : a.length;
        switch (name) {
            case "toString":
                return "StandInStatement[" + (preparedSql != null ? preparedSql : "plain") + "]";
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == a[0];
            case "close":
                close();
                return null;
            case "isClosed":
                return closed;
            case "getConnection":
                return owner.proxy;
            case "unwrap":
                if (((Class<?>) a[0]).isInstance(proxy)) return proxy;
                throw new SQLException("stand-in: not a wrapper for " + a[0]);
            case "isWrapperFor":
                return ((Class<?>) a[0]).isInstance(proxy);
            default:
                break;
        }
        checkOpen();
        switch (name) {
            case "executeQuery":
                return executeQuery(execFor(a));
            case "execute":
                return execute(execFor(a));
            case "executeUpdate":
            case "executeLargeUpdate": {
                // Unlike JDBC's executeUpdate, which throws when the statement produces a result
                // set, this runs the procedure, keeps any result set as the current one and
                // returns 0, because updateCount is always -1 after an EXEC.
                execute(execFor(a));
                int n = Math.max(updateCount, 0);
                return name.equals("executeUpdate") ? (Object) n : (Object) (long) n;
            }
            case "getResultSet":
                return passThroughActive ? passThrough.getResultSet() : current;
            case "getUpdateCount":
                return passThroughActive ? passThrough.getUpdateCount() : updateCount;
            case "getLargeUpdateCount":
                return passThroughActive ? passThrough.getLargeUpdateCount() : (long) updateCount;
            case "getMoreResults":
                if (passThroughActive) return argc == 0 ? passThrough.getMoreResults() : passThrough.getMoreResults((Integer) a[0]);
                if (current != null && (argc == 0 || (Integer) a[0] == Statement.CLOSE_CURRENT_RESULT)) current.close();
                current = null;
                updateCount = -1;
                return false;
            case "clearParameters":
                params.clear();
                return null;
            case "clearBatch":
            case "clearWarnings":
            case "cancel":
                return null;
            case "getWarnings":
                return null;
            case "getResultSetType":
                // These are fixed values: a result-set type or concurrency asked for through a
                // prepareStatement overload is dropped by the connection and never shows here.
                return ResultSet.TYPE_FORWARD_ONLY;
            case "getResultSetConcurrency":
                return ResultSet.CONCUR_READ_ONLY;
            case "getResultSetHoldability":
                return ResultSet.HOLD_CURSORS_OVER_COMMIT;
            case "getFetchDirection":
                return ResultSet.FETCH_FORWARD;
            case "getMetaData":
                return null;
            case "addBatch":
            case "executeBatch":
            case "executeLargeBatch":
            case "getGeneratedKeys":
            case "getParameterMetaData":
                throw new SQLFeatureNotSupportedException("stand-in: " + name + " is not supported");
            default:
                break;
        }
        if (name.startsWith("set") && argc >= 2 && m.getParameterTypes()[0] == int.class && prepared != null) {
            int index = (Integer) a[0];
            if (index < 1 || index > prepared.parameterCount) {
                throw new SQLException("stand-in: parameter index " + index + " out of range 1.." + prepared.parameterCount, "07009");
            }
            params.put(index, name.equals("setNull") ? null : a[1]);
            return null;
        }
        // Setters such as setQueryTimeout or setMaxRows are ignored, and their getters fall
        // through to defaultFor, so they give 0, false or null where a JDBC driver returns the
        // value that was set.
        if (name.startsWith("set")) return null;                          // timeouts, fetch size, ...
        if (name.startsWith("get") || name.startsWith("is")) return defaultFor(m.getReturnType());
        throw new SQLFeatureNotSupportedException("stand-in: " + name + " is not supported");
    }

    /** The batch to run: the prepared one (no SQL argument), or the SQL handed to a plain Statement. */
    private Object execFor(Object[] a) throws SQLException {
        if (a == null || a.length == 0) {
            if (prepared == null) throw new SQLException("stand-in: no SQL given");
            return prepared;
        }
        if (prepared != null) throw new SQLException("stand-in: cannot pass SQL to a PreparedStatement's execute method");
        String sql = (String) a[0];
        if (ExecParser.isExec(sql)) return ExecParser.parse(sql);
        return sql;
    }

    private ResultSet executeQuery(Object what) throws SQLException {
        if (what instanceof String sql) {
            clearCurrent();
            passThroughActive = true;
            return passThrough().executeQuery(sql);
        }
        Procedures.Outcome out = run((ExecParser.Exec) what);
        if (out.resultSet == null) {
            throw new SQLException("stand-in: the statement did not return a result set", "24000");
        }
        return out.resultSet;
    }

    private boolean execute(Object what) throws SQLException {
        if (what instanceof String sql) {
            clearCurrent();
            passThroughActive = true;
            return passThrough().execute(sql);
        }
        Procedures.Outcome out = run((ExecParser.Exec) what);
        return out.resultSet != null;
    }

    private Procedures.Outcome run(ExecParser.Exec exec) throws SQLException {
        clearCurrent();
        passThroughActive = false;
        List<Object> values = new ArrayList<>(exec.args.size());
        for (ExecParser.Arg arg : exec.args) {
            if (arg.parameter == 0) {
                values.add(arg.literal);
            } else {
                if (!params.containsKey(arg.parameter)) {
                    throw new SQLException("stand-in: no value given for parameter " + arg.parameter, "07002");
                }
                values.add(params.get(arg.parameter));
            }
        }
        Call call = new Call(owner.db, owner.h2, exec.procedure, values, open);
        Procedures.Outcome out;
        try {
            synchronized (owner.db.lock) {
                out = Procedures.run(call);
                if (exec.selectsReturnCode) {
                    if (out.resultSet != null) out.resultSet.close();
                    out = Procedures.Outcome.rows(call.query("SELECT CAST(? AS INT) AS \"ReturnValue\"", out.returnCode));
                }
            }
        } catch (SQLException | RuntimeException e) {
            clearCurrent();
            throw e;
        }
        current = out.resultSet;
        updateCount = -1;
        return out;
    }

    private Statement passThrough() throws SQLException {
        if (passThrough == null) passThrough = owner.h2.createStatement();
        return passThrough;
    }

    private void clearCurrent() throws SQLException {
        current = null;
        updateCount = -1;
        for (Statement s : open) s.close();
        open.clear();
    }

    private void close() throws SQLException {
        if (closed) return;
        closed = true;
        clearCurrent();
        if (passThrough != null) passThrough.close();
    }

    private void checkOpen() throws SQLException {
        if (closed) throw new SQLException("stand-in: the statement is closed");
    }

    private static Object defaultFor(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        if (type == double.class) return 0d;
        if (type == float.class) return 0f;
        return null;
    }
}
