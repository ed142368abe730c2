/*
 * Stand-in for the app's MS SQL Server stored procedures (test scope only).
 * This file stands in for the procedures Payment and ReportsApp, and for forApp's order
 * operations (MyOrder, TRO, SubOrder).
 *
 * Payment (userId, 0, name, address, mobile, state 'NotPaid', kind 2, counts, productIds, notes, otherNotes):
 *   counts, product ids and notes are parallel lists, each entry followed by ','. Stores the order
 *   (state = arg 6, total = sum of count × price, tracking step 1 at the order time) and one line
 *   per entry. If the user has free orders left (users.free_orders), the order is type 'fofoAI'
 *   with delivery 0 and one free order is used; otherwise type 'normal' with delivery -1 (not
 *   specified yet). Row: 1 result (1), 2 order id, 3 state, 4 order number, 5 time
 *   'yyyy-MM-dd HH:mm', 6 type, 7 total, 8 delivery. Return code = order id. No row when the
 *   lists or the user are not valid (nothing is stored then).
 *
 * ReportsApp (op, orderId, userId, report, noreply):
 *   ''       keeps the user's feedback on their order (one per order, replaced). No result set.
 *   'ShowP'  0 or 1 row: 1 id, 2 order id, 3 user id, 4 order number, 5 state, 6 type, 7 total,
 *            8 delivery, 9 order time, 10 name, 11 address, 12 mobile, 13 reported at,
 *            14 report, 15 worker name, 16 noreply (14 and 16 as SentOrdersAdapter reads them).
 */
package standin.db;

import static standin.db.Procedures.TIME_FORMAT;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class Orders {

    private static final String ORDER_NUMBER = "COALESCE(o.order_number, CAST(o.id AS VARCHAR))";

    private Orders() {
    }

    /**
     * forApp 'MyOrder': 1 id, 2 delivery price, 3 state, 4 date 'yyyy-MM-dd HH:mm', 5 total, 6 type,
     * 7 order number, 8 worker name ('-1' = none yet), 9 name, 10 address, 11 mobile, 12 notes; newest first.
     * 'All' = every state but 'end', 'repeated' and 'canceled'; any other filter = orders in that state.
     */
    static Procedures.Outcome myOrders(Call call, int user, String filter) throws SQLException {
        String sql = "SELECT o.id AS \"ID\", o.delivery_price AS \"DeliveryPrice\", o.state AS \"State\","
                + " FORMATDATETIME(o.created_at, " + TIME_FORMAT + ") AS \"Date\", o.total_price AS \"TotalPrice\","
                + " o.order_type AS \"Type\", " + ORDER_NUMBER + " AS \"OrderNumber\", o.worker_name AS \"WorkerName\","
                + " o.customer_name AS \"CustomerName\", o.address AS \"Address\", o.mobile AS \"Mobile\", o.notes AS \"Notes\""
                + " FROM orders o WHERE o.user_id = ?";
        if (filter.equalsIgnoreCase("All")) {
            return Procedures.Outcome.rows(call.query(
                    sql + " AND LOWER(o.state) NOT IN ('end', 'repeated', 'canceled') ORDER BY o.id DESC", user));
        }
        return Procedures.Outcome.rows(call.query(sql + " AND LOWER(o.state) = LOWER(?) ORDER BY o.id DESC", user, filter));
    }

    /**
     * forApp 'TRO': the steps reached, by step: 1 time 'yyyy-MM-dd HH:mm', 2 step (1..6), 3 additional
     * minutes (text), 4 delivery worker image path, 5 worker name, 6 estimated minutes, 7 order state.
     */
    static Procedures.Outcome tracking(Call call, int order) throws SQLException {
        return Procedures.Outcome.rows(call.query(
                "SELECT FORMATDATETIME(t.reached_at, " + TIME_FORMAT + ") AS \"Time\", t.step AS \"Step\","
                + " CAST(t.additional_min AS VARCHAR) AS \"AdditionalTime\", o.worker_image AS \"WorkerImage\","
                + " o.worker_name AS \"WorkerName\", t.estimated_min AS \"EstimatedTime\", o.state AS \"State\""
                + " FROM order_steps t JOIN orders o ON o.id = t.order_id WHERE t.order_id = ? ORDER BY t.step, t.id", order));
    }

    /**
     * forApp 'SubOrder': 1 product name, 2 unit price (BIGINT), 3 count, 4 line id, 5 note, 6 order id,
     * 7 category name, 8 product id, 9 sub-category name.
     */
    static Procedures.Outcome lines(Call call, int order) throws SQLException {
        return Procedures.Outcome.rows(call.query(
                "SELECT p.name AS \"PName\", CAST(l.unit_price AS BIGINT) AS \"Price\", l.qty AS \"Count\", l.id AS \"LineID\","
                + " l.note AS \"Details\", l.order_id AS \"OrderID\", s.name AS \"CatName\", l.product_id AS \"PID\","
                + " sc.name AS \"SubCatName\""
                + " FROM order_lines l JOIN products p ON p.id = l.product_id JOIN sub_categories sc ON sc.id = p.sub_id"
                + " JOIN stores s ON s.id = sc.store_id WHERE l.order_id = ? ORDER BY l.id", order));
    }

    static Procedures.Outcome payment(Call call) throws SQLException {
        Integer user = Call.toInt(call.arg(1));
        String name = call.text(3).trim();
        String address = call.text(4).trim();
        String mobile = call.text(5).trim();
        String state = call.text(6).trim().isEmpty() ? "NotPaid" : call.text(6).trim();
        Integer kind = Call.toInt(call.arg(7));
        List<String> counts = entries(call.text(8));
        List<String> productIds = entries(call.text(9));
        List<String> notes = entries(call.text(10));
        String other = call.text(11).trim();

        int orderId = -1;
        Integer freeOrders = user == null ? null : call.scalarInt("SELECT free_orders FROM users WHERE id = ?", user);
        List<int[]> lines = parseLines(counts, productIds);
        if (freeOrders != null && lines != null) {
            List<Integer> prices = new ArrayList<>();
            int total = 0;
            for (int[] line : lines) {
                Integer price = call.scalarInt("SELECT price FROM products WHERE id = ?", line[1]);
                if (price == null) {
                    prices = null;
                    break;
                }
                prices.add(price);
                total += line[0] * price;
            }
            if (prices != null) {
                boolean free = freeOrders > 0;
                List<Integer> unitPrices = prices;
                int sum = total;
                orderId = call.transaction(() -> {
                    int id = call.insert("INSERT INTO orders (user_id, customer_name, address, mobile, notes, state,"
                                    + " payment_kind, order_type, delivery_price, total_price) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            user, name, address, mobile, other, state, kind == null ? 2 : kind,
                            free ? "fofoAI" : "normal", free ? 0 : -1, sum);
                    call.update("UPDATE orders SET order_number = ? WHERE id = ?", String.format(Locale.ROOT, "%06d", id), id);
                    for (int i = 0; i < lines.size(); i++) {
                        String note = i < notes.size() ? notes.get(i) : " ";
                        call.insert("INSERT INTO order_lines (order_id, product_id, qty, unit_price, note) VALUES (?, ?, ?, ?, ?)",
                                id, lines.get(i)[1], lines.get(i)[0], unitPrices.get(i), note.isEmpty() ? " " : note);
                    }
                    call.insert("INSERT INTO order_steps (order_id, step, reached_at)"
                            + " SELECT id, 1, created_at FROM orders WHERE id = ?", id);
                    if (free) call.update("UPDATE users SET free_orders = free_orders - 1 WHERE id = ?", user);
                    return id;
                });
            }
        }
        return Procedures.Outcome.rows(call.query(
                "SELECT 1 AS \"Result\", o.id AS \"ID\", o.state AS \"State\", " + ORDER_NUMBER + " AS \"OrderNumber\","
                + " FORMATDATETIME(o.created_at, " + TIME_FORMAT + ") AS \"Time\", o.order_type AS \"Type\","
                + " o.total_price AS \"TotalPrice\", o.delivery_price AS \"DeliveryPrice\" FROM orders o WHERE o.id = ?",
                orderId), orderId);
    }

    /** "2,1," -> ["2", "1"]; " ,no onions," -> [" ", "no onions"] (only the trailing empty entry goes). */
    static List<String> entries(String list) {
        if (list.isEmpty()) return new ArrayList<>();
        List<String> out = new ArrayList<>(Arrays.asList(list.split(",", -1)));
        if (list.endsWith(",")) out.remove(out.size() - 1);
        return out;
    }

    /** [count, productId] per entry, or null if the lists differ in length, are empty, or hold a bad number. */
    private static List<int[]> parseLines(List<String> counts, List<String> productIds) {
        if (counts.isEmpty() || counts.size() != productIds.size()) return null;
        List<int[]> out = new ArrayList<>();
        for (int i = 0; i < counts.size(); i++) {
            Integer count = Call.toInt(counts.get(i));
            Integer product = Call.toInt(productIds.get(i));
            if (count == null || count < 1 || product == null) return null;
            out.add(new int[]{count, product});
        }
        return out;
    }

    static Procedures.Outcome reportsApp(Call call) throws SQLException {
        String op = Procedures.op(call);
        switch (op.toLowerCase(Locale.ROOT)) {
            case "showp":
                return Procedures.Outcome.rows(call.query(
                        "SELECT r.id AS \"ID\", r.order_id AS \"OrderID\", r.user_id AS \"UserID\", " + ORDER_NUMBER + " AS \"OrderNumber\","
                        + " o.state AS \"State\", o.order_type AS \"Type\", o.total_price AS \"TotalPrice\","
                        + " o.delivery_price AS \"DeliveryPrice\", FORMATDATETIME(o.created_at, " + TIME_FORMAT + ") AS \"OrderTime\","
                        + " o.customer_name AS \"CustomerName\", o.address AS \"Address\", o.mobile AS \"Mobile\","
                        + " FORMATDATETIME(r.reported_at, " + TIME_FORMAT + ") AS \"ReportedAt\", COALESCE(r.report, '1') AS \"Report\","
                        + " o.worker_name AS \"WorkerName\", COALESCE(r.noreply, '1') AS \"NoReply\""
                        + " FROM order_reports r LEFT JOIN orders o ON o.id = r.order_id WHERE r.order_id = ?", call.integer(2)));
            case "": {
                int order = call.integer(2);
                int user = call.integer(3);
                String report = call.text(4);
                String noreply = call.text(5);
                if (!call.exists("SELECT 1 FROM orders WHERE id = ? AND user_id = ?", order, user)) {
                    return Procedures.Outcome.nothing();
                }
                call.transaction(() -> {
                    int n = call.update("UPDATE order_reports SET user_id = ?, report = ?, noreply = ?, reported_at = LOCALTIMESTAMP"
                            + " WHERE order_id = ?", user, report, noreply, order);
                    if (n == 0) {
                        call.insert("INSERT INTO order_reports (order_id, user_id, report, noreply) VALUES (?, ?, ?, ?)",
                                order, user, report, noreply);
                    }
                    return null;
                });
                return Procedures.Outcome.nothing();
            }
            default:
                throw Procedures.unknownOperation(call, op);
        }
    }
}
