/*
 * Stand-in for the app's MS SQL Server stored procedures (test scope only).
 * This file stands in for the procedure forApp (op, int, str, str, str):
 *   'LogIn' 0,mobile,password,' '   the user row (0 or 1 row)          Login
 *   'AddressUser' userId            the user's addresses               Login
 *   'LogInID' userId                the user row                       FragmentProfile
 *   'Ads' slider                    the slides                         FragmentHome
 *   'MyOrder' userId,'All'|'repeated'|'end'|'canceled'  orders         TabLayoutFragmentSentOrders
 *   'TypeOrder' userId              type of the user's latest order    TabLayoutFragmentOrders
 *   'TRO' orderId                   tracking steps                     TrackingOrder
 *   'Searching' 0,'1'               brands                             Search
 *   'Searching' page,'2',text,brand products, 50 a page (';' = any brand)  Search
 *   'SubOrder' orderId              order lines                        OrderDetails
 *   'Sections' 0 / 'Brands' mainId / 'Categories' brandId / 'SubCategories' catId / 'Products' subId
 *                                   one level of the shopping tree     FragmentShopping
 *   'Online' userId                 marks the user online              Shared.setOnline
 */
package standin.db;

import static standin.db.Procedures.STORE_STATE;
import static standin.db.Procedures.TIME_FORMAT;
import static standin.db.Procedures.concat;
import static standin.db.Procedures.nowParams;

import java.sql.SQLException;
import java.util.Locale;

final class ForApp {

    /** The user row of LogIn and LogInID: 1 id, 2 name, 3 password, 4 e-mail, 6/7 mobiles, 8 phone, 15 gender, 16 day, 17 month, 18 year. */
    static final String USER_ROW = "SELECT u.id AS \"ID\", u.user_name AS \"UserName\", u.password AS \"Password\","
            + " u.email AS \"Email\", u.user_type AS \"UserType\", u.phone1 AS \"Phone1\", u.phone2 AS \"Phone2\","
            + " u.phone AS \"Phone\", u.online AS \"Online\", u.free_orders AS \"FreeOrders\","
            + " FORMATDATETIME(u.created_at, " + TIME_FORMAT + ") AS \"CreatedAt\","
            + " FORMATDATETIME(u.last_online, " + TIME_FORMAT + ") AS \"LastOnline\","
            + " (SELECT COUNT(*) FROM addresses a WHERE a.user_id = u.id) AS \"Addresses\","
            + " (SELECT COUNT(*) FROM orders o WHERE o.user_id = u.id) AS \"Orders\","
            + " u.gender AS \"Gender\", u.birth_day AS \"BirthDay\", u.birth_month AS \"BirthMonth\", u.birth_year AS \"BirthYear\""
            + " FROM users u";

    /** Shopping-tree rows: 1 id, 2 name, 3 image path, 4 price, 5 state, 6 rating (doubled), 7 ratable. */
    private static final String LEVEL_COLUMNS =
            " AS \"ID\", %s AS \"Name\", %s AS \"Image\", %s AS \"Price\", %s AS \"State\", %s AS \"Rating\", %s AS \"Ratable\"";

    private ForApp() {
    }

    static Procedures.Outcome run(Call call) throws SQLException {
        String op = Procedures.op(call);
        switch (op.toLowerCase(Locale.ROOT)) {
            case "login": {
                String mobile = call.text(3).trim().replace(" ", "");
                String password = call.text(4);
                return Procedures.Outcome.rows(call.query(USER_ROW
                        + " WHERE ? <> '' AND (u.phone1 = ? OR (u.phone2 <> '' AND u.phone2 = ?)) AND u.password = ?"
                        + " ORDER BY u.id FETCH FIRST 1 ROW ONLY", mobile, mobile, mobile, password));
            }
            case "loginid":
                return Procedures.Outcome.rows(call.query(USER_ROW + " WHERE u.id = ?", call.integer(2)));
            case "addressuser":
                // 1 id, 2 user id, 3 aria, 4 floor, 5 street (this order is what Login reads)
                return Procedures.Outcome.rows(call.query(
                        "SELECT a.id AS \"ID\", a.user_id AS \"UserID\", a.aria AS \"Aria\", a.floor AS \"Floor\", a.street AS \"Street\""
                        + " FROM addresses a WHERE a.user_id = ? ORDER BY a.id", call.integer(2)));
            case "ads":
                // 4 image path, 6 the store id that ProcMarketing 'Show' takes
                return Procedures.Outcome.rows(call.query(
                        "SELECT a.id AS \"ID\", a.title AS \"Title\", s.name AS \"StoreName\", a.image AS \"Image\","
                        + " a.sort_order AS \"SortOrder\", a.store_id AS \"StoreID\""
                        + " FROM ads a JOIN stores s ON s.id = a.store_id WHERE a.slider = ? ORDER BY a.sort_order, a.id",
                        call.integer(2)));
            case "myorder":
                return Orders.myOrders(call, call.integer(2), call.text(3).trim());
            case "typeorder":
                return Procedures.Outcome.rows(call.query(
                        "SELECT COALESCE((SELECT o.order_type FROM orders o WHERE o.user_id = ? ORDER BY o.id DESC"
                        + " FETCH FIRST 1 ROW ONLY), 'normal') AS \"Type\"", call.integer(2)));
            case "tro":
                return Orders.tracking(call, call.integer(2));
            case "suborder":
                return Orders.lines(call, call.integer(2));
            case "searching":
                return searching(call);
            case "sections":
                return level(call, "m.id", "m.name", "m.image", "-1", "'normal'", "CAST(0 AS REAL)", "0",
                        "main_sections m", null, "m.id");
            case "brands":
                return level(call, "b.id", "b.name", "b.image", "-1", "'normal'", "CAST(0 AS REAL)", "0",
                        "brands b", "b.main_id", "b.id");
            case "categories":
                return level(call, "s.id", "s.name", "s.image", "-1", STORE_STATE, "CAST(s.rating2 AS REAL)", "1",
                        "stores s", "s.brand_id", "s.id");
            case "subcategories":
                return level(call, "sc.id", "sc.name", "sc.image", "-1", "'normal'", "CAST(0 AS REAL)", "0",
                        "sub_categories sc", "sc.store_id", "sc.id");
            case "products":
                return level(call, "p.id", "p.name", "'~/Images/ProductImages/' || p.id || '/' || p.image_name || p.image_ext",
                        "p.price", "'normal'", "CAST(0 AS REAL)", "0", "products p", "p.sub_id", "p.id");
            case "online": {
                int n = call.update("UPDATE users SET online = 1, last_online = LOCALTIMESTAMP WHERE id = ?", call.integer(2));
                return Procedures.Outcome.rows(call.query("SELECT CAST(? AS INT) AS \"Updated\"", n), n);
            }
            default:
                throw Procedures.unknownOperation(call, op);
        }
    }

    /** One level of the shopping tree: the rows of table whose parent column equals argument 2 (all rows when parent is null). */
    private static Procedures.Outcome level(Call call, String id, String name, String image, String price, String state,
                                            String rating, String ratable, String table, String parent, String orderBy)
            throws SQLException {
        String sql = "SELECT " + id + String.format(LEVEL_COLUMNS, name, image, price, state, rating, ratable)
                + " FROM " + table + (parent == null ? "" : " WHERE " + parent + " = ?") + " ORDER BY " + orderBy;
        Object[] params = state.equals(STORE_STATE) ? nowParams() : new Object[0];
        if (parent != null) params = concat(params, call.integer(2));
        return Procedures.Outcome.rows(call.query(sql, params));
    }

    private static Procedures.Outcome searching(Call call) throws SQLException {
        String kind = call.text(3).trim();
        if (kind.equals("1")) {
            // 2 the brand name (the same name under several sections is listed once)
            return Procedures.Outcome.rows(call.query(
                    "SELECT MIN(b.id) AS \"ID\", b.name AS \"Name\" FROM brands b GROUP BY b.name ORDER BY MIN(b.id)"));
        }
        if (kind.equals("2")) {
            int page = Math.max(0, call.integer(2));
            String text = call.text(4).trim().toLowerCase(Locale.ROOT);
            String brand = call.text(5).trim();
            if (brand.isEmpty()) brand = ";";
            // 2 category name, 3 image file name, 4 extension, 5 product id, 6 product name, 8 price
            return Procedures.Outcome.rows(call.query(
                    "SELECT p.sub_id AS \"SubCatID\", s.name AS \"CatName\", p.image_name AS \"Name\", p.image_ext AS \"Extention\","
                    + " p.id AS \"PID\", p.name AS \"PName\", b.name AS \"BrandName\", CAST(p.price AS DOUBLE PRECISION) AS \"Price\""
                    + " FROM products p JOIN sub_categories sc ON sc.id = p.sub_id JOIN stores s ON s.id = sc.store_id"
                    + " JOIN brands b ON b.id = s.brand_id"
                    + " WHERE (? = '' OR LOCATE(?, LOWER(p.name)) > 0) AND (? = ';' OR LOWER(b.name) = LOWER(?))"
                    + " ORDER BY p.id OFFSET ? ROWS FETCH NEXT 50 ROWS ONLY",
                    text, text, brand, brand, page * 50));
        }
        throw Procedures.unknownOperation(call, "Searching " + kind);
    }
}
