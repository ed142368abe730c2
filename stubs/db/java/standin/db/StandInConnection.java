/*
 * Stand-in for the app's MS SQL Server stored procedures (test scope only).
 * This file stands in for the server connection: a java.sql.Connection (a dynamic proxy) over one
 * fresh H2 connection. prepareStatement(sql) of an EXEC batch and every createStatement() give
 * stand-in statements that run the procedures; any other SQL, and every other method, goes to H2.
 */
package standin.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

final class StandInConnection implements InvocationHandler {

    final Database db;
    final Connection h2;
    Connection proxy;

    private StandInConnection(Database db, Connection h2) {
        this.db = db;
        this.h2 = h2;
    }

    static Connection wrap(Database db, Connection h2) {
        StandInConnection handler = new StandInConnection(db, h2);
        handler.proxy = (Connection) Proxy.newProxyInstance(
                StandInConnection.class.getClassLoader(), new Class<?>[]{Connection.class}, handler);
        return handler.proxy;
    }

    @Override
    public Object invoke(Object self, Method m, Object[] a) throws Throwable {
        switch (m.getName()) {
            case "prepareStatement":
                if (a != null && a.length >= 1 && a[0] instanceof String sql && ExecParser.isExec(sql)) {
                    return StandInStatement.prepared(this, sql);
                }
                break;
            case "createStatement":
                return StandInStatement.plain(this);
            case "unwrap":
                if (((Class<?>) a[0]).isInstance(self)) return self;
                break;
            case "isWrapperFor":
                if (((Class<?>) a[0]).isInstance(self)) return true;
                break;
            case "toString":
                return "StandInConnection[" + db.name + "]";
            case "hashCode":
                return System.identityHashCode(self);
            case "equals":
                return self == a[0];
            default:
                break;
        }
        return call(h2, m, a);
    }

    static Object call(Object target, Method m, Object[] a) throws Throwable {
        try {
            return m.invoke(target, a);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } catch (IllegalAccessException e) {
            throw new SQLException("stand-in: cannot call " + m.getName(), e);
        }
    }
}
