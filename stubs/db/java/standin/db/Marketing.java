/*
 * Stand-in for the app's MS SQL Server stored procedures (test scope only).
 * This file stands in for the procedures ProcMarketing and RateMarketing. A "market" is a store,
 * i.e. the category level of the shopping tree; ratings are kept doubled (1..10 per user).
 *
 * ProcMarketing (op, id, str, str, str, str, int):
 *   'Show' storeId   one row (none for an unknown id): 1 id, 2 name, 3 open time, 4 close time,
 *                    5 working days (digits 1..7, 1 = Sunday), 6 image, 7 rating doubled (REAL),
 *                    8 raters, 9 state, 10 brand id, 11 brand name, 12 main id, 13 main name.
 *   'nextmarket'     every store, by id: 1 store id, 2 name, 3 main section id, 4 days, 5 image path,
 *                    6 main section name, 7 brand id, 8 brand name, 9 category id (= store id),
 *                    10 state ('normal' / 'closed' now), 11 open time, 12 close time, 13 brand image,
 *                    14 main section image, 15 rating doubled (REAL), 16 raters.
 *
 * RateMarketing (op, storeId, userId, comment, rating×2):
 *   ''      keeps the user's rating of the store (1..10; anything else is ignored) and updates the
 *           store's doubled average and raters count. No result set.
 *   'Show'  the user's rating, 0 or 1 row: 1 id, 2 store id, 3 user id, 4 comment, 5 rating doubled.
 */
package standin.db;

import static standin.db.Procedures.STORE_STATE;
import static standin.db.Procedures.concat;
import static standin.db.Procedures.nowParams;

import java.sql.SQLException;
import java.util.Locale;

final class Marketing {

    private Marketing() {
    }

    static Procedures.Outcome procMarketing(Call call) throws SQLException {
        String op = Procedures.op(call);
        switch (op.toLowerCase(Locale.ROOT)) {
            case "show":
                return Procedures.Outcome.rows(call.query(
                        "SELECT s.id AS \"ID\", s.name AS \"Name\", s.open_time AS \"OpenTime\", s.close_time AS \"CloseTime\","
                        + " s.days AS \"Days\", s.image AS \"Image\", CAST(s.rating2 AS REAL) AS \"Rating\", s.raters AS \"Raters\","
                        + " " + STORE_STATE + " AS \"State\", b.id AS \"BrandID\", b.name AS \"BrandName\","
                        + " m.id AS \"MainID\", m.name AS \"MainName\""
                        + " FROM stores s JOIN brands b ON b.id = s.brand_id JOIN main_sections m ON m.id = b.main_id"
                        + " WHERE s.id = ?", concat(nowParams(), call.integer(2))));
            case "nextmarket":
                return Procedures.Outcome.rows(call.query(
                        "SELECT s.id AS \"ID\", s.name AS \"Name\", m.id AS \"MainID\", s.days AS \"Days\", s.image AS \"Image\","
                        + " m.name AS \"MainName\", b.id AS \"BrandID\", b.name AS \"BrandName\", s.id AS \"CatID\","
                        + " " + STORE_STATE + " AS \"State\", s.open_time AS \"OpenTime\", s.close_time AS \"CloseTime\","
                        + " b.image AS \"BrandImage\", m.image AS \"MainImage\", CAST(s.rating2 AS REAL) AS \"Rating\","
                        + " s.raters AS \"Raters\""
                        + " FROM stores s JOIN brands b ON b.id = s.brand_id JOIN main_sections m ON m.id = b.main_id"
                        + " ORDER BY s.id", nowParams()));
            default:
                throw Procedures.unknownOperation(call, op);
        }
    }

    static Procedures.Outcome rateMarketing(Call call) throws SQLException {
        String op = Procedures.op(call);
        switch (op.toLowerCase(Locale.ROOT)) {
            case "":
                rate(call, call.integer(2), call.integer(3), call.text(4), call.integer(5));
                return Procedures.Outcome.nothing();
            case "show":
                return Procedures.Outcome.rows(call.query(
                        "SELECT r.id AS \"ID\", r.store_id AS \"StoreID\", r.user_id AS \"UserID\", r.comment AS \"Comment\","
                        + " r.rating2 AS \"Rating\" FROM store_ratings r WHERE r.store_id = ? AND r.user_id = ?",
                        call.integer(2), call.integer(3)));
            default:
                throw Procedures.unknownOperation(call, op);
        }
    }

    private static void rate(Call call, int store, int user, String comment, int rating2) throws SQLException {
        if (rating2 < 1 || rating2 > 10) return;
        if (!call.exists("SELECT 1 FROM stores WHERE id = ?", store) || !call.exists("SELECT 1 FROM users WHERE id = ?", user)) {
            return;
        }
        call.transaction(() -> {
            Integer old = call.scalarInt("SELECT rating2 FROM store_ratings WHERE store_id = ? AND user_id = ?", store, user);
            if (old == null) {
                call.insert("INSERT INTO store_ratings (store_id, user_id, comment, rating2) VALUES (?, ?, ?, ?)",
                        store, user, comment, rating2);
                call.update("UPDATE stores SET rating2 = LEAST(10, GREATEST(0, (rating2 * raters + ?) / (raters + 1))),"
                        + " raters = raters + 1 WHERE id = ?", (double) rating2, store);
            } else {
                call.update("UPDATE store_ratings SET rating2 = ?, comment = ?, rated_at = LOCALTIMESTAMP"
                        + " WHERE store_id = ? AND user_id = ?", rating2, comment, store, user);
                call.update("UPDATE stores SET rating2 = CASE WHEN raters > 0"
                        + " THEN LEAST(10, GREATEST(0, (rating2 * raters - ? + ?) / raters)) ELSE ? END,"
                        + " raters = GREATEST(raters, 1) WHERE id = ?", (double) old, (double) rating2, (double) rating2, store);
            }
            return null;
        });
    }
}
