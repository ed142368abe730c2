/*
 * Drives the favourites tab of NewMainActivity under Robolectric against a shared database,
 * checking the list, the product popup, the star toggle, the empty state and how many connections
 * stay open. Each test seeds the favourites table for user 1 through sql, opens the main activity,
 * and switches the bottom navigation to the favourites item. It then reads rows back through row
 * and checks the stored favourites through kept. setUp marks the app as logged in as user 1 before
 * every test, which the fixed user_id = 1 in the queries relies on. Popup checks go through the
 * static FragmentFavourite.popupDialog, so a popup can be inspected only after an order-now click
 * has shown it.
 */
package com.quatanor.mar10.Fragments.Favourite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.App;
import com.quatanor.mar10.Fragments.Cart.OrderManagement;
import com.quatanor.mar10.Fragments.Shopping.FragmentShopping;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import standin.db.StandInDriver;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    private NewMainActivity activity;
    private RecyclerView list;

    /**
     * Runs before each test: App.start is called first, then the stored login flag and user id 1
     * are set on the Robolectric application context.
     */
    @Before
    public void setUp() throws Exception {
        App.start();
        Shared.setLoogedIn(RuntimeEnvironment.getApplication(), true);
        Shared.setID(RuntimeEnvironment.getApplication(), 1);
    }

    /**
     * Runs one statement on a fresh connection that try-with-resources closes. The branch depends
     * only on the text prefix, and the check is case-sensitive. Anything not starting with SELECT
     * goes to executeUpdate and returns an empty list. A SELECT returns the first column of every
     * row as ints; for example, favourites inserted for products 7 then 2 give [7, 2].
     */
    private static List<Integer> sql(String sql) throws Exception {
        List<Integer> ids = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(StandInDriver.h2Url("mar10"))) {
            if (!sql.startsWith("SELECT")) {
                c.createStatement().executeUpdate(sql);
            } else {
                ResultSet rs = c.createStatement().executeQuery(sql);
                while (rs.next()) ids.add(rs.getInt(1));
            }
        }
        return ids;
    }

    /**
     * Gives the product ids of user 1's favourites in insertion order, because ids grow with each
     * insert. Checked failures are rethrown as RuntimeException, so a database error fails the
     * test instead of being ignored.
     */
    private static List<Integer> kept() {
        try {
            return sql("SELECT product_id FROM favourites WHERE user_id = 1 ORDER BY id");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens home first, then selects the favourite tab through the static bottomNavigationView.
     * The list field is assigned only once the view exists, and the test waits again for the
     * adapter before any row is read.
     */
    private void openFavourites() {
        openHome();
        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.favourite);
        App.waitFor(() -> activity.findViewById(R.id.favourite_list) != null);
        list = activity.findViewById(R.id.favourite_list);
        App.waitFor(() -> list.getAdapter() != null);
    }

    /**
     * Builds and sets up a fresh NewMainActivity and waits until the home image slider holds one
     * child. Tab switches are made only after that.
     */
    private void openHome() {
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        App.waitFor(() -> ((SliderView) activity.findViewById(R.id.imageSlider)).getChildCount() == 1);
    }

    /**
     * Returns the text of the TextView with the given id inside the row at the given child
     * position; positions count laid-out children, not adapter items.
     */
    private String row(int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFavouritesOrderNowOpensThePopupAndTheStarRemovesOne() throws Exception {
        // Products 7 then 2 are inserted, so the list order checked below (Milk first, Pizza
        // second) follows insertion order.
        sql("INSERT INTO favourites (user_id, product_id) VALUES (1, 7), (1, 2)");
        openFavourites();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Milk 1 L", row(0, R.id.ProductName));
        assertEquals("Fresh Market Central", row(0, R.id.cat_name));
        assertEquals("Pepperoni Pizza", row(1, R.id.ProductName));
        // With items present, the empty-state view stays INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_favourtie).getVisibility());

        // Clicking order now on the second row opens the popup for that row's product.
        list.getChildAt(1).findViewById(R.id.order_now).performClick();
        App.waitFor(() -> FragmentFavourite.popupDialog.isShown());
        assertEquals("Pepperoni Pizza", ((TextView) activity.findViewById(R.id.product_name)).getText().toString());
        activity.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the send intent it wraps carries the product link as
        // EXTRA_TEXT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://store.example/item2", send.getStringExtra(Intent.EXTRA_TEXT));
        activity.onBackPressed();
        assertFalse(FragmentFavourite.popupDialog.isShown());

        // The star on the first row removes product 7. The table must then keep only product 2,
        // and the list must shrink to one row.
        list.getChildAt(0).findViewById(R.id.add_favourite).performClick();
        App.waitFor(() -> kept().equals(List.of(2)));
        App.waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Pepperoni Pizza", row(0, R.id.ProductName));
    }

    @Test
    public void anEmptyListShowsTheEmptyStateWhoseButtonOpensTheShoppingTab() {
        // No rows are inserted, so the adapter is empty and all three empty-state views are
        // VISIBLE.
        openFavourites();
        assertEquals(0, list.getAdapter().getItemCount());
        View addNow = activity.findViewById(R.id.add_now);
        assertEquals(View.VISIBLE, addNow.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_favourtie).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.anim).getVisibility());

        // The add-now button replaces the container fragment with FragmentShopping.
        addNow.performClick();
        App.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentShopping);
        App.settle();
    }

    @Test
    public void anEmptyCountAddsOneToTheCart() throws Exception {
        sql("INSERT INTO favourites (user_id, product_id) VALUES (1, 2)");
        openFavourites();
        list.getChildAt(0).findViewById(R.id.order_now).performClick();
        App.waitFor(() -> FragmentFavourite.popupDialog.isShown());
        ((EditText) FragmentFavourite.popupDialog.findViewById(R.id.number)).setText("");
        FragmentFavourite.popupDialog.findViewById(R.id.add_to_cart).performClick();
        assertEquals(1, OrderManagement.getOrders(activity).get(0).getCount());
    }

    @Test
    public void theListThePopupAndTheStarCloseTheirConnections() throws Exception {
        sql("INSERT INTO favourites (user_id, product_id) VALUES (1, 7), (1, 2)");
        // Only home is opened first, so the count taken after it settles is the baseline before
        // the favourites list loads.
        openHome();
        App.settle();
        int open = App.openConnections();
        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.favourite);
        App.waitFor(() -> activity.findViewById(R.id.favourite_list) != null);
        list = activity.findViewById(R.id.favourite_list);
        App.waitFor(() -> list.getAdapter() != null);
        App.settle();
        // Loading the favourites list must not leave more connections open than the baseline.
        assertTrue(App.openConnections() <= open);

        // removed elsewhere meanwhile: the popup's star adds it back, then removes it
        sql("DELETE FROM favourites WHERE product_id = 2");
        // Row 1 still shows product 2, because the list was loaded before the delete.
        list.getChildAt(1).findViewById(R.id.order_now).performClick();
        App.waitFor(() -> FragmentFavourite.popupDialog.isShown());
        App.settle();
        // the product's own connection stays open: its info button reads from it
        assertTrue(App.openConnections() <= open + 1);
        FragmentFavourite.popupDialog.findViewById(R.id.add_favourite).performClick();
        // The first star press re-inserts product 2 after 7, so kept reads [7, 2].
        App.waitFor(() -> kept().equals(List.of(7, 2)));
        App.settle();
        assertTrue(App.openConnections() <= open + 1);
        // The second press deletes it again, and the bound of one extra connection still holds.
        FragmentFavourite.popupDialog.findViewById(R.id.add_favourite).performClick();
        App.waitFor(() -> kept().equals(List.of(7)));
        App.settle();
        assertTrue(App.openConnections() <= open + 1);
    }
}
