/*
 * Tests the cart tab, opened through openCart, covering orders kept by OrderManagement and rows
 * read and written with rows(). The tests edit kept orders and send them logged out and logged in.
 * They check the free and normal order rows a send writes, a refused send, the four lists of sent
 * orders on the second page, copying a sent order back through OrderDetails, and rating an order.
 * logIn fills Shared and one address so the send popup has values to offer.
 */
package com.quatanor.mar10.Fragments.Cart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.Activities.OrderDetails.OrderDetails;
import com.quatanor.mar10.Activities.TrackingOrder;
import com.quatanor.mar10.App;
import com.quatanor.mar10.Fragments.Profile.Address;
import com.quatanor.mar10.Fragments.Profile.AddressManager;
import com.quatanor.mar10.Login.LoginOrSignUp;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import standin.db.StandInDriver;

// The cart tab: orders kept on the device, sending them, the sent orders and their rating.
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private NewMainActivity activity;

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /**
     * Builds a new main activity on each call, selects the cart item, then settles so the
     * fragment's posted work has run. list() and the assertions read the activity field this sets.
     */
    private void openCart() {
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.cart);
        App.settle();
    }

    private void logIn() {
        Shared.setLoogedIn(ctx, true);
        Shared.setID(ctx, 1);
        Shared.setUserName(ctx, "demo");
        Shared.setPhone1(ctx, "0999000111");
        // One address gives the send popup's address spinner an entry, shown as its three parts
        // joined by commas.
        AddressManager.InsertAddress(ctx, new Address("Old Town", "Main Street 5", "Second floor", 1));
    }

    /**
     * Runs any statement with positional args. A query's rows come back as their columns joined by
     * '|'. A statement without a result set returns an empty list, which is why the inserts and
     * updates also go through here.
     */
    static List<String> rows(String sql, Object... args) throws Exception {
        try (Connection con = DriverManager.getConnection(StandInDriver.h2Url("mar10"))) {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            List<String> out = new ArrayList<>();
            if (ps.execute()) {
                ResultSet rs = ps.getResultSet();
                while (rs.next()) {
                    StringBuilder row = new StringBuilder(rs.getString(1));
                    for (int c = 2; c <= rs.getMetaData().getColumnCount(); c++) row.append('|').append(rs.getString(c));
                    out.add(row.toString());
                }
            }
            return out;
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Lays the list out again on each call, so rows rebound after a data change are current before
     * getChildAt is read.
     */
    private RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void cartListsKeptOrdersAndEditsThem() {
        OrderManagement.addOrder(new Order("Cola", "img", 2, "cold", "Drinks", 3, 0), ctx);
        OrderManagement.addOrder(new Order("Milk 1 L", "img", 1, Order.noString, "Dairy", 7, 0), ctx);
        openCart();
        // Two kept orders, so the count header reads 2 and the empty state stays hidden.
        assertEquals("Count: 2", text(activity.findViewById(R.id.relativeLayout), R.id.count));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cart_empty).getVisibility());
        RecyclerView list = list(R.id.orders_list);
        View cola = list.getChildAt(0);
        assertEquals("Cola", text(cola, R.id.ProductName));
        assertEquals("Drinks", text(cola, R.id.subCat_name));
        assertEquals("2", text(cola, R.id.number));
        assertEquals("cold", text(cola, R.id.details));
        assertEquals("", text(list.getChildAt(1), R.id.details));

        // Cola starts at 2: two plus clicks make 4 and one minus makes 3, each written straight to
        // the kept orders.
        cola.findViewById(R.id.plus).performClick();
        cola.findViewById(R.id.plus).performClick();
        assertEquals(4, OrderManagement.getOrders(ctx).get(0).getCount());
        cola.findViewById(R.id.minus).performClick();
        assertEquals(3, OrderManagement.getOrders(ctx).get(0).getCount());
        View milk = list.getChildAt(1);
        // Milk is already at 1, so minus leaves it at 1 rather than taking it to 0.
        milk.findViewById(R.id.minus).performClick();
        assertEquals("1", text(milk, R.id.number));
        assertEquals(1, OrderManagement.getOrders(ctx).get(1).getCount());
        ((EditText) milk.findViewById(R.id.details)).setText("low fat");
        assertEquals("low fat", OrderManagement.getOrders(ctx).get(1).getDetails());

        cola.findViewById(R.id.delete).performClick();
        assertEquals(1, OrderManagement.getOrders(ctx).size());
        assertEquals("Milk 1 L", OrderManagement.getOrders(ctx).get(0).getProductName());
        assertEquals("Count: 1", text(activity.findViewById(R.id.relativeLayout), R.id.count));
        // The list is laid out again after the first delete, because Milk has moved to position 0.
        list(R.id.orders_list).getChildAt(0).findViewById(R.id.delete).performClick();
        assertTrue(OrderManagement.getOrders(ctx).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cart_empty).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cart_empty_img).getVisibility());
    }

    @Test
    public void aTypedCountIsKeptAndAnOverLongOneIgnored() {
        OrderManagement.addOrder(new Order("Cola", "img", 2, "cold", "Drinks", 3, 0), ctx);
        openCart();
        RecyclerView list = list(R.id.orders_list);
        EditText number = list.getChildAt(0).findViewById(R.id.number);
        // Records the watcher count, rebinds, then checks that the same EditText has gained no
        // extra TextWatcher, so one edit is not applied twice.
        int watchers = shadowOf(number).getWatchers().size();
        list.getAdapter().notifyDataSetChanged();
        assertSame(number, list(R.id.orders_list).getChildAt(0).findViewById(R.id.number));
        assertEquals(watchers, shadowOf(number).getWatchers().size());
        number.setText("5");
        assertEquals(5, OrderManagement.getOrders(ctx).get(0).getCount());
        // Eleven digits exceed the int range. The text reverts to 5 and the stored count stays 5.
        number.setText("99999999999");
        assertEquals("5", number.getText().toString());
        assertEquals(5, OrderManagement.getOrders(ctx).get(0).getCount());
    }

    @Test
    public void sendingLoggedOutLeadsToLogin() {
        OrderManagement.addOrder(new Order("Cola", "img", 1, Order.noString, "Drinks", 3, 0), ctx);
        openCart();
        // Sending while logged out opens a popup in relativeLayout that offers a login button
        // instead of the order form.
        activity.findViewById(R.id.send).performClick();
        App.settle();
        View login = activity.findViewById(R.id.relativeLayout).findViewById(R.id.login);
        assertTrue(login.isShown());
        login.performClick();
        assertEquals(LoginOrSignUp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendingAFreeOrderStoresItAndLeadsToTracking() throws Exception {
        logIn();
        OrderManagement.addOrder(new Order("Cola", "img", 2, "cold, please", "Drinks", 3, 0), ctx);
        OrderManagement.addOrder(new Order("Milk 1 L", "img", 1, Order.noString, "Dairy", 7, 0), ctx);
        openCart();
        activity.findViewById(R.id.send).performClick();
        App.settle();
        RelativeLayout container = activity.findViewById(R.id.relativeLayout);
        Spinner addresses = container.findViewById(R.id.addresses);
        // The send popup is prefilled from logIn: the address, the phone as the selected mobile,
        // and the user name.
        assertEquals("Old Town,Main Street 5,Second floor", addresses.getSelectedItem());
        assertEquals("0999000111", ((Spinner) container.findViewById(R.id.mobiles)).getSelectedItem());
        assertEquals("demo", text(container, R.id.edit_text_user_name));
        ((EditText) container.findViewById(R.id.edit_text_other_details)).setText("ring twice");
        container.findViewById(R.id.done).performClick();
        App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);

        // User 1 still has free orders here, so the row has order_type fofoAI and delivery price
        // 0. The total is 2 × 1500 + 1 × 2000 = 5000.
        assertEquals("demo|Old Town,Main Street 5,Second floor|0999000111|ring twice|fofoAI|0|5000",
                rows("SELECT customer_name, address, mobile, notes, order_type, delivery_price, total_price FROM orders WHERE user_id = 1").get(0));
        // The comma in the note is stored as a space, leaving two spaces, and a note of
        // Order.noString is stored as a single space.
        assertEquals("[3|2|cold  please, 7|1| ]", rows("SELECT product_id, qty, note FROM order_lines ORDER BY id").toString());
        // After a successful send the kept orders are cleared, and the send popup is replaced by
        // the free-order message.
        assertTrue(OrderManagement.getOrders(ctx).isEmpty());
        assertEquals("Count: 0", text(container, R.id.count));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cart_empty).getVisibility());
        assertNull(container.findViewById(R.id.addresses));
        assertTrue(shows(container, ctx.getString(R.string.free_order_message)));

        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tracking_order).performClick();
        Intent tracking = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackingOrder.class.getName(), tracking.getComponent().getClassName());
        // The id is read back from the row just written. Tracking is expected to carry it as an
        // int and as a six-digit zero-padded string; for example, 51 would be 000051.
        String id = rows("SELECT id FROM orders WHERE user_id = 1").get(0);
        assertEquals(Integer.parseInt(id), tracking.getIntExtra("id", -1));
        assertEquals(String.format("%06d", Integer.parseInt(id)), tracking.getStringExtra("order_number"));
        assertEquals("NotPaid", tracking.getStringExtra("state"));
        assertNotNull(tracking.getStringExtra("time"));
    }

    @Test
    public void sendingChecksTheNameAndSendsANormalOrder() throws Exception {
        // With no free orders left, the send becomes a normal order with -1 as its delivery price.
        rows("UPDATE users SET free_orders = 0 WHERE id = 1");
        logIn();
        OrderManagement.addOrder(new Order("Cola", "img", 1, Order.noString, "Drinks", 3, 0), ctx);
        openCart();
        activity.findViewById(R.id.send).performClick();
        App.settle();
        RelativeLayout container = activity.findViewById(R.id.relativeLayout);
        TextInputLayout name = container.findViewById(R.id.user_name);
        // A name that is only a space counts as empty: the error is set and no order row is
        // written. Typing a real name clears the error.
        name.getEditText().setText(" ");
        container.findViewById(R.id.done).performClick();
        App.settle();
        assertEquals(ctx.getString(R.string.filed_cannot_be_empty), name.getError());
        assertTrue(rows("SELECT id FROM orders").isEmpty());
        name.getEditText().setText("Demo User");
        assertNull(name.getError());
        container.findViewById(R.id.done).performClick();
        App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertEquals("[Demo User|normal|-1|1500]", rows("SELECT customer_name, order_type, delivery_price, total_price FROM orders").toString());
        assertNull(container.findViewById(R.id.done)); // the confirm popup closed, and no free-order popup
    }

    @Test
    public void aSendTheServerRefusesSaysSo() {
        logIn();
        // Product id 9999 makes the send fail. The connection toast shows and the kept order is
        // not removed.
        OrderManagement.addOrder(new Order("Gone", "img", 1, Order.noString, "Drinks", 9999, 0), ctx);
        openCart();
        activity.findViewById(R.id.send).performClick();
        App.settle();
        activity.findViewById(R.id.relativeLayout).findViewById(R.id.done).performClick();
        App.waitFor(() -> ctx.getString(R.string.please_check_your_internet_connection).equals(App.toast()));
        assertEquals(1, OrderManagement.getOrders(ctx).size());
    }

    /**
     * Binds in order: id, state, order_type, delivery_price, total_price, worker_name, created_at.
     * user_id is fixed at 1.
     */
    private static final String ORDER = "INSERT INTO orders (id, user_id, state, order_type, delivery_price, total_price, worker_name, created_at)"
            + " VALUES (?, 1, ?, ?, ?, ?, ?, ?)";

    /**
     * Picks a list on the sent-orders spinner and settles so that list's load has filled
     * home_list.
     */
    private RecyclerView sentOrders(int listIndex) {
        Spinner spinner = activity.findViewById(R.id.spinner);
        spinner.setSelection(listIndex);
        App.settle();
        return list(R.id.home_list);
    }

    @Test
    public void sentOrdersShowTheFourLists() throws Exception {
        // Four orders, one per state, spread over the spinner's lists. A delivery price of -1 and
        // a worker of "-1" both read as not specified yet.
        rows(ORDER, 51, "NotPaid", "normal", -1, 3000, "-1", "2024-03-05 10:00:00");
        rows(ORDER, 52, "OnWay", "fofoAI", 0, 12000, "Sami", "2024-03-06 11:00:00");
        rows(ORDER, 53, "end", "normal", 750, 4500, "Rami", "2024-02-01 09:00:00");
        rows(ORDER, 54, "repeated", "normal", 500, 2000, "Rami", "2024-01-09 09:00:00");
        logIn();
        openCart();
        FragmentCart.mViewPager.setCurrentItem(1);
        int connections = App.openConnections();
        // List 0 shows the two unfinished orders, with the OnWay one first.
        RecyclerView list = sentOrders(0);
        assertEquals(2, list.getChildCount());
        View free = list.getChildAt(0), open = list.getChildAt(1);
        assertEquals("Date: 2024-03-06", text(free, R.id.date));
        // For a fofoAI order the delivery price reads as free, while the -1 order shows not
        // specified yet for both price and worker.
        assertEquals("Delivery price: your order is free", text(free, R.id.delivery_price));
        assertEquals("Total price: 12000", text(free, R.id.total_price));
        assertEquals("Delivery worker: Sami", text(free, R.id.mario_name));
        assertEquals("Delivery price: not specified yet", text(open, R.id.delivery_price));
        assertEquals("Delivery worker: not specified yet", text(open, R.id.mario_name));
        assertTrue(open.findViewById(R.id.watching).isEnabled());
        open.findViewById(R.id.watching).performClick();
        Intent tracking = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackingOrder.class.getName(), tracking.getComponent().getClassName());
        assertEquals(51, tracking.getIntExtra("id", -1));
        // Here the order number is the plain id, unlike the zero-padded number used after a send.
        assertEquals("51", tracking.getStringExtra("order_number"));
        open.findViewById(R.id.details).performClick();
        assertEquals(51, shadowOf(activity).getNextStartedActivity().getIntExtra("order_id", -1));

        // List 1 holds the repeated order, and list 2 the ended one, whose watching button is
        // disabled. List 3 matches none of the four orders.
        assertEquals("Date: 2024-01-09", text(sentOrders(1).getChildAt(0), R.id.date));
        list = sentOrders(2);
        assertEquals(1, list.getChildCount());
        assertEquals("Delivery price: 750", text(list.getChildAt(0), R.id.delivery_price));
        assertEquals("Delivery worker: Rami", text(list.getChildAt(0), R.id.mario_name));
        assertFalse(list.getChildAt(0).findViewById(R.id.watching).isEnabled());
        assertFalse(activity.findViewById(R.id.msg).isShown());

        assertEquals(0, sentOrders(3).getChildCount());
        assertEquals(ctx.getString(R.string.this_page_is_epmty), text(activity.findViewById(R.id.view_pager), R.id.msg));
        assertTrue(activity.findViewById(R.id.msg).isShown());
        assertTrue(App.openConnections() <= connections); // the lists' loads close theirs; earlier loads may end meanwhile
    }

    @Test
    public void sentOrdersLoggedOutAskToLogIn() {
        openCart();
        FragmentCart.mViewPager.setCurrentItem(1);
        App.settle();
        TextView msg = activity.findViewById(R.id.msg);
        assertTrue(msg.isShown());
        assertEquals(ctx.getString(R.string.looks_like_you_have_not_logged_in_yet), msg.getText().toString());
        assertTrue(TabLayoutFragmentSentOrders.login.isShown());
        TabLayoutFragmentSentOrders.login.performClick();
        assertEquals(LoginOrSignUp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void copyingASentOrderFillsTheCartTab() throws Exception {
        rows(ORDER, 51, "NotPaid", "normal", -1, 3000, "-1", "2024-03-05 10:00:00");
        rows("INSERT INTO order_lines (order_id, product_id, qty, unit_price) VALUES (51, 3, 2, 1500)");
        logIn();
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        activity = main.get();
        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.cart);
        App.settle();
        FragmentCart.mViewPager.setCurrentItem(1);
        sentOrders(0).getChildAt(0).findViewById(R.id.details).performClick();
        // The main activity is paused and stopped while OrderDetails runs, then restarted below.
        // The cart must therefore reload from the kept orders when the activity comes back.
        main.pause().stop();
        OrderDetails details = Robolectric.buildActivity(OrderDetails.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        App.waitFor(() -> text(details.getWindow().getDecorView(), R.id.total_count).equals("Count: 1"));
        details.findViewById(R.id.copy).performClick();
        details.finish();
        main.restart().start().resume();
        App.settle();
        // The cart page is selected again so that its list and count are read after the restart.
        FragmentCart.mViewPager.setCurrentItem(0);
        App.settle();
        assertEquals("Cola", text(list(R.id.orders_list).getChildAt(0), R.id.ProductName));
        assertEquals("Count: 1", text(activity.findViewById(R.id.relativeLayout), R.id.count));
        assertFalse(activity.findViewById(R.id.cart_empty).isShown());
    }

    /**
     * Opens the first sent order's report sheet and waits until it is the latest dialog and
     * showing.
     */
    private BottomSheetDialog openReport() {
        list(R.id.home_list).getChildAt(0).findViewById(R.id.report).performClick();
        App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A rating choice counts as highlighted when its background is a ColorDrawable of exactly that
     * ARGB colour.
     */
    private static boolean highlighted(BottomSheetDialog sheet, int id) {
        return sheet.findViewById(id).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) sheet.findViewById(id).getBackground()).getColor() == 0x86FFD446;
    }

    @Test
    public void ratingASentOrderShowsTheEarlierOneAndSavesTheNew() throws Exception {
        rows(ORDER, 51, "NotPaid", "normal", -1, 3000, "-1", "2024-03-05 10:00:00");
        // An earlier rating is stored for order 51, and the sheet is expected to open with the
        // good choice highlighted for it.
        rows("INSERT INTO order_reports (order_id, user_id, report, noreply) VALUES (51, 1, 'جيدة', '1')");
        logIn();
        openCart();
        FragmentCart.mViewPager.setCurrentItem(1);
        sentOrders(0);
        BottomSheetDialog sheet = openReport();
        assertTrue(highlighted(sheet, R.id.good));
        assertFalse(highlighted(sheet, R.id.very_good) || highlighted(sheet, R.id.no_reply));
        // Choosing no reply writes the row and closes the sheet; waitFor polls the table until the
        // new values appear.
        sheet.findViewById(R.id.no_reply).performClick();
        App.waitFor(() -> {
            try {
                return rows("SELECT report, noreply FROM order_reports WHERE order_id = 51").get(0).equals("1|لا أريد التقييم");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertFalse(sheet.isShowing());
        sheet = openReport();
        assertTrue(highlighted(sheet, R.id.no_reply));
        assertFalse(highlighted(sheet, R.id.good));
        // After reopening, no reply is highlighted. Picking very good replaces the row's values,
        // and the single-row result shows that no second row is added.
        sheet.findViewById(R.id.very_good).performClick();
        App.settle();
        assertEquals("[جيدة جداً|1]", rows("SELECT report, noreply FROM order_reports WHERE order_id = 51").toString());
    }

    /**
     * Walks the view tree depth first and reports whether a shown TextView holds exactly this
     * text. A hidden view hides its whole subtree, so it returns false without descending.
     */
    static boolean shows(View root, String text) {
        if (!root.isShown()) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return true;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
