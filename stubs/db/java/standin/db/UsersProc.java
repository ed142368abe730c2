/*
 * Stand-in for the app's MS SQL Server stored procedures (test scope only).
 * This file stands in for the procedure UsersProc (19 arguments):
 *   1 op, 2 user id, 3 user name, 4 password, 5 e-mail, 6 user type ('U'), 7 mobile 1, 8 mobile 2,
 *   9 phone, 10 unused, 11 year, 12 month, 13 day, 14 unused, 15 address id, 16 aria, 17 street,
 *   18 floor, 19 gender.
 *
 *   'insert'        new user + first address. Row: 1 new user id (or a code), 2 new address id.
 *                   Return code = col 1.                                           SignUp
 *   'Update'        rewrites user (arg 2). Return code 1, or a code.              FragmentProfile (@pp)
 *   'InsertAddress' return code = new address id, -1 same address already kept, -10 error.
 *   'UpdateAddress' return code 1, -1 same address already kept, -10 no such address of this user.
 *   'DeleteAddress' return code = addresses deleted (1, or 0 if there was none).
 * Codes: -1 e-mail in use, -2 mobile 1 in use, -3 mobile 2 in use, -4 user name in use, -10 error.
 * A mobile is "in use" when another user has it as mobile 1 or mobile 2; e-mail and user name
 * compare case-insensitively; an empty e-mail or mobile 2 is never in use.
 */
package standin.db;

import java.sql.SQLException;
import java.util.Locale;

final class UsersProc {

    static final int ERROR = -10;

    private UsersProc() {
    }

    static Procedures.Outcome run(Call call) throws SQLException {
        String op = Procedures.op(call);
        switch (op.toLowerCase(Locale.ROOT)) {
            case "insert":
                return insert(call);
            case "update":
                return Procedures.Outcome.code(guard(() -> update(call)));
            case "insertaddress":
                return Procedures.Outcome.code(guard(() -> insertAddress(call)));
            case "updateaddress":
                return Procedures.Outcome.code(guard(() -> updateAddress(call)));
            case "deleteaddress":
                return Procedures.Outcome.code(guard(() -> call.update(
                        "DELETE FROM addresses WHERE id = ? AND user_id = ?", intArg(call, 15), intArg(call, 2))));
            default:
                throw Procedures.unknownOperation(call, op);
        }
    }

    private static Procedures.Outcome insert(Call call) throws SQLException {
        int[] ids = {0, 0};
        int code = guard(() -> {
            User u = new User(call);
            if (!u.complete() || u.password.isBlank()) return ERROR;
            int conflict = conflict(call, 0, u.name, u.email, u.mobile1, u.mobile2);
            if (conflict != 0) return conflict;
            return call.transaction(() -> {
                ids[0] = call.insert("INSERT INTO users (user_name, password, email, user_type, phone1, phone2, phone, gender,"
                                + " birth_year, birth_month, birth_day) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        u.name, u.password, u.email, u.type, u.mobile1, u.mobile2, u.phone, u.gender, u.year, u.month, u.day);
                ids[1] = call.insert("INSERT INTO addresses (user_id, aria, street, floor) VALUES (?, ?, ?, ?)",
                        ids[0], call.text(16).trim(), call.text(17).trim(), call.text(18).trim());
                return ids[0];
            });
        });
        int addressId = code > 0 ? ids[1] : 0;
        return Procedures.Outcome.rows(call.query(
                "SELECT CAST(? AS INT) AS \"Result\", CAST(? AS INT) AS \"AddressID\"", code, addressId), code);
    }

    private static int update(Call call) throws SQLException {
        Integer id = Call.toInt(call.arg(2));
        if (id == null) return ERROR;
        String oldPassword = null;
        try (var ps = call.c.prepareStatement("SELECT password FROM users WHERE id = ?")) {
            ps.setInt(1, id);
            try (var rs = ps.executeQuery()) {
                if (rs.next()) oldPassword = rs.getString(1);
            }
        }
        if (oldPassword == null) return ERROR;
        User u = new User(call);
        // The app resends its stored copy; a missing copy arrives as '' or 'null' and keeps the password.
        String password = u.password.isBlank() || u.password.equals("null") ? oldPassword : u.password;
        if (!u.complete()) return ERROR;
        int conflict = conflict(call, id, u.name, u.email, u.mobile1, u.mobile2);
        if (conflict != 0) return conflict;
        return call.update("UPDATE users SET user_name = ?, password = ?, email = ?, user_type = ?, phone1 = ?, phone2 = ?,"
                        + " phone = ?, birth_year = ?, birth_month = ?, birth_day = ?, gender = ? WHERE id = ?",
                u.name, password, u.email, u.type, u.mobile1, u.mobile2, u.phone, u.year, u.month, u.day, u.gender, id) == 1 ? 1 : ERROR;
    }

    /** The user's fields as 'insert' and 'Update' send them (arguments 3 to 13 and 19). */
    private static final class User {
        final String name, password, email, type, mobile1, mobile2, phone, gender;
        final Integer year, month, day;

        User(Call call) throws SQLException {
            name = call.text(3).trim();
            password = call.text(4);
            email = call.text(5).trim();
            type = call.text(6).trim().isEmpty() ? "U" : call.text(6).trim();
            mobile1 = mobile(call, 7);
            mobile2 = mobile(call, 8);
            phone = call.text(9);
            year = Call.toInt(call.arg(11));
            month = Call.toInt(call.arg(12));
            day = Call.toInt(call.arg(13));
            gender = gender(call);
        }

        boolean complete() {
            return !name.isEmpty() && !mobile1.isEmpty() && year != null && month != null && day != null;
        }
    }

    private static int insertAddress(Call call) throws SQLException {
        int user = intArg(call, 2);
        if (!call.exists("SELECT 1 FROM users WHERE id = ?", user)) return ERROR;
        String aria = call.text(16).trim(), street = call.text(17).trim(), floor = call.text(18).trim();
        if (aria.isEmpty() && street.isEmpty() && floor.isEmpty()) return ERROR;
        if (sameAddress(call, user, 0, aria, street, floor)) return -1;
        return call.insert("INSERT INTO addresses (user_id, aria, street, floor) VALUES (?, ?, ?, ?)", user, aria, street, floor);
    }

    private static int updateAddress(Call call) throws SQLException {
        int user = intArg(call, 2);
        int address = intArg(call, 15);
        if (!call.exists("SELECT 1 FROM addresses WHERE id = ? AND user_id = ?", address, user)) return ERROR;
        String aria = call.text(16).trim(), street = call.text(17).trim(), floor = call.text(18).trim();
        if (aria.isEmpty() && street.isEmpty() && floor.isEmpty()) return ERROR;
        if (sameAddress(call, user, address, aria, street, floor)) return -1;
        call.update("UPDATE addresses SET aria = ?, street = ?, floor = ? WHERE id = ? AND user_id = ?",
                aria, street, floor, address, user);
        return 1;
    }

    private static boolean sameAddress(Call call, int user, int exceptId, String aria, String street, String floor)
            throws SQLException {
        return call.exists("SELECT 1 FROM addresses WHERE user_id = ? AND id <> ? AND LOWER(aria) = LOWER(?)"
                + " AND LOWER(street) = LOWER(?) AND LOWER(floor) = LOWER(?)", user, exceptId, aria, street, floor);
    }

    /** 0, or the code of the first field another user (not self) already has. */
    private static int conflict(Call call, int self, String name, String email, String mobile1, String mobile2)
            throws SQLException {
        if (!email.isEmpty() && call.exists("SELECT 1 FROM users WHERE LOWER(email) = LOWER(?) AND id <> ?", email, self)) {
            return -1;
        }
        if (call.exists("SELECT 1 FROM users WHERE (phone1 = ? OR phone2 = ?) AND id <> ?", mobile1, mobile1, self)) {
            return -2;
        }
        if (!mobile2.isEmpty()
                && call.exists("SELECT 1 FROM users WHERE (phone1 = ? OR phone2 = ?) AND id <> ?", mobile2, mobile2, self)) {
            return -3;
        }
        if (call.exists("SELECT 1 FROM users WHERE LOWER(user_name) = LOWER(?) AND id <> ?", name, self)) {
            return -4;
        }
        return 0;
    }

    private static String mobile(Call call, int n) throws SQLException {
        return call.text(n).trim().replace(" ", "");
    }

    private static String gender(Call call) throws SQLException {
        String g = call.text(19).trim();
        return g.isEmpty() ? "male" : g;
    }

    /** An int argument; a non-integer makes the procedure answer -10. */
    private static int intArg(Call call, int n) throws SQLException {
        Integer v = Call.toInt(call.arg(n));
        if (v == null) throw new BadArgument();
        return v;
    }

    private static final class BadArgument extends SQLException {
        private static final long serialVersionUID = 1L;

        BadArgument() {
            super("stand-in: bad argument", "22018");
        }
    }

    /**
     * Runs a step; an SQL error becomes the procedure's -10 ("an error happened"), as its TRY/CATCH
     * would (and is printed to stderr). A call with too few arguments still fails as on the server.
     */
    private static int guard(Call.Work<Integer> work) throws SQLException {
        try {
            return work.run();
        } catch (SQLException e) {
            if ("42000".equals(e.getSQLState())) throw e;
            if (!(e instanceof BadArgument)) System.err.println("stand-in: UsersProc answered -10: " + e);
            return ERROR;
        }
    }
}
