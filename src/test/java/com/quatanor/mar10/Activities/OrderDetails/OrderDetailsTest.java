/*
 * Tests that the order details activity lists an order's stored lines and copies them into the
 * cart kept on the device. sql() writes the order rows straight into the test database, and
 * OrderManagement puts one item in the cart first. The activity is started with the order_id
 * extra, and the test waits for the count text. It then lays the list out by hand to read its rows
 * before clicking copy.
 */
package com.quatanor.mar10.Activities.OrderDetails;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quatanor.mar10.App;
import com.quatanor.mar10.Fragments.Cart.Order;
import com.quatanor.mar10.Fragments.Cart.OrderManagement;
import com.quatanor.mar10.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import standin.db.StandInDriver;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /**
     * Opens a fresh connection for each statement, so each insert is committed and visible to the
     * activity's own connections once this returns. Try-with-resources closes the connection even
     * if execute throws.
     */
    private static void sql(String sql) throws Exception {
        try (Connection con = DriverManager.getConnection(StandInDriver.h2Url("mar10"))) {
            PreparedStatement ps = con.prepareStatement(sql);
            ps.execute();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsListTheLinesAndCopyThemToTheCart() throws Exception {
        sql("INSERT INTO orders (id, user_id) VALUES (71, 1)");
        // The second line's note is a single space. The test later expects that line in the cart
        // with Order.noString as its details, not the space.
        sql("INSERT INTO order_lines (order_id, product_id, qty, unit_price, note) VALUES (71, 3, 2, 1500, 'cold'), (71, 7, 1, 2000, ' ')");
        OrderManagement.addOrder(new Order("Cola", "img", 1, Order.noString, "Drinks", 3, 0), ctx);
        // Counted before the activity starts, so the later assertEquals shows that loading the
        // details left no extra connection open.
        int open = App.openConnections();
        OrderDetails activity = Robolectric.buildActivity(OrderDetails.class,
                new Intent(ctx, OrderDetails.class).putExtra("order_id", 71)).setup().get();
        App.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.total_count).equals("Count: 2"));
        assertEquals(open, App.openConnections());
        RecyclerView list = activity.findViewById(R.id.details_list);
        // Robolectric gives the list no size of its own. Measuring it at 480 by 2000 and laying it
        // out makes the adapter bind its rows, so getChildAt can read them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View cola = list.getChildAt(0);
        assertEquals("Cola", text(cola, R.id.ProductName));
        assertEquals("Price: 1500", text(cola, R.id.price));
        assertEquals("Details: cold", text(cola, R.id.details));
        assertEquals("Count: 2", text(cola, R.id.count));
        assertEquals("Milk 1 L", text(list.getChildAt(1), R.id.ProductName));
        assertEquals("Price: 2000", text(list.getChildAt(1), R.id.price));

        activity.findViewById(R.id.copy).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        ArrayList<Order> cart = OrderManagement.getOrders(ctx);
        // The cart already held product 3 with count 1. Copying adds that line's qty 2 to it,
        // giving 3, instead of making a second Cola entry. Product 7 is appended as a new entry,
        // so the cart has two orders.
        assertEquals(2, cart.size());
        assertEquals(3, cart.get(0).getProductid());
        assertEquals(3, cart.get(0).getCount());
        Order milk = cart.get(1);
        assertEquals("Milk 1 L|Dairy|7|1|" + Order.noString + "|https://shop.example/Images/ProductImages/7/milk.png",
                milk.getProductName() + "|" + milk.getSubCatName() + "|" + milk.getProductid() + "|" + milk.getCount()
                        + "|" + milk.getDetails() + "|" + milk.getIMG());
    }
}
