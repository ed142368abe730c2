/*
 * Stand-in for the app's MS SQL Server stored procedures (test scope only).
 * This file stands in for the procedures favorite and pro.
 *
 * favorite (op, 0, userId, productId, '1', '1'):
 *   'Insert'          keeps (user, product) once. Row: 1 rows inserted (0 if already kept, or no such user/product).
 *   'SelectCount'     always one row: 1 count (1 = favourite, 0 = not).
 *   'RemoveByUIDPID'  Row: 1 rows deleted.
 *   'SelectByUID'     the user's favourites, oldest first: 1 id, 2 product id, 3 user id, 4 added at.
 *
 * pro <productId>: one product row (none for an unknown id):
 *   1 PID, 2 SubCatID, 3 CatID, 4 BrandID, 5 MainID, 6 PName, 7 Price, 8 Name (image file name),
 *   9 Extention (sic), 10 ImagePath, 11 StoreImage, 12 MainName, 13 BrandName, 14 CatName,
 *   15 SubCatName, 16 OpenTime, 17 CloseTime, 18 Days, 19 Description ('' = none, never NULL).
 *   The pop-up subtitle is col 13 + " - " + SubCatName (brand - sub-category); the favourites
 *   list shows col 14 (the category, i.e. the store).
 */
package standin.db;

import java.sql.SQLException;
import java.util.Locale;

final class Favourites {

    private Favourites() {
    }

    static Procedures.Outcome favorite(Call call) throws SQLException {
        String op = Procedures.op(call);
        switch (op.toLowerCase(Locale.ROOT)) {
            case "insert": {
                int user = call.integer(3), product = call.integer(4);
                int n = call.update("INSERT INTO favourites (user_id, product_id) SELECT u.id, p.id FROM users u, products p"
                        + " WHERE u.id = ? AND p.id = ?"
                        + " AND NOT EXISTS (SELECT 1 FROM favourites f WHERE f.user_id = u.id AND f.product_id = p.id)",
                        user, product);
                return Procedures.Outcome.rows(call.query("SELECT CAST(? AS INT) AS \"Inserted\"", n), n);
            }
            case "selectcount":
                return Procedures.Outcome.rows(call.query(
                        "SELECT CAST(COUNT(*) AS INT) AS \"Count\" FROM favourites WHERE user_id = ? AND product_id = ?",
                        call.integer(3), call.integer(4)));
            case "removebyuidpid": {
                int n = call.update("DELETE FROM favourites WHERE user_id = ? AND product_id = ?", call.integer(3), call.integer(4));
                return Procedures.Outcome.rows(call.query("SELECT CAST(? AS INT) AS \"Removed\"", n), n);
            }
            case "selectbyuid":
                return Procedures.Outcome.rows(call.query(
                        "SELECT f.id AS \"ID\", f.product_id AS \"PID\", f.user_id AS \"UserID\","
                        + " FORMATDATETIME(f.created_at, " + Procedures.TIME_FORMAT + ") AS \"AddedAt\""
                        + " FROM favourites f WHERE f.user_id = ? ORDER BY f.id", call.integer(3)));
            default:
                throw Procedures.unknownOperation(call, op);
        }
    }

    static Procedures.Outcome pro(Call call) throws SQLException {
        return Procedures.Outcome.rows(call.query(
                "SELECT p.id AS \"PID\", p.sub_id AS \"SubCatID\", s.id AS \"CatID\", b.id AS \"BrandID\", m.id AS \"MainID\","
                + " p.name AS \"PName\", p.price AS \"Price\", p.image_name AS \"Name\", p.image_ext AS \"Extention\","
                + " '~/Images/ProductImages/' || p.id || '/' || p.image_name || p.image_ext AS \"ImagePath\","
                + " s.image AS \"StoreImage\", m.name AS \"MainName\", b.name AS \"BrandName\", s.name AS \"CatName\","
                + " sc.name AS \"SubCatName\", s.open_time AS \"OpenTime\", s.close_time AS \"CloseTime\", s.days AS \"Days\","
                + " COALESCE(p.description, '') AS \"Description\""
                + " FROM products p JOIN sub_categories sc ON sc.id = p.sub_id JOIN stores s ON s.id = sc.store_id"
                + " JOIN brands b ON b.id = s.brand_id JOIN main_sections m ON m.id = b.main_id WHERE p.id = ?",
                call.integer(1)));
    }
}
