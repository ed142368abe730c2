/*
 * Tests the search activity against the test database. setUp logs user 1 in, sets the static
 * selected_brand field by reflection and builds the activity. type() enters text and waits until
 * the shimmer is no longer visible; names() then reads the bound rows, and rows() counts adapter
 * items, including a load-more row. The tests cover results and the product popup, an empty
 * quantity, searching offline, text changing mid-search, no match, the brand filter and paging.
 */
package com.quatanor.mar10.Activities.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.App;
import com.quatanor.mar10.Fragments.Cart.OrderManagement;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import standin.db.StandInDriver;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Search search;
    private RecyclerView results;

    @Before
    public void setUp() throws Exception {
        App.start();
        Shared.setLoogedIn(RuntimeEnvironment.getApplication(), true);
        Shared.setID(RuntimeEnvironment.getApplication(), 1);
        // selected_brand is a static field, so it outlives each activity. Writing it before the
        // build gives every test the same starting filter.
        Field brand = Search.class.getDeclaredField("selected_brand");
        brand.setAccessible(true);
        brand.set(null, ";");
        search = Robolectric.buildActivity(Search.class).setup().get();
        results = search.findViewById(R.id.search_list);
    }

    // Types the text and waits for the search to show its outcome; returns the names listed.
    private List<String> type(String text) {
        ((EditText) search.findViewById(R.id.search_text)).setText(text);
        // The tests also use this wait for the empty and offline outcomes, so the shimmer is
        // expected to hide however a search ends. waitFor fails with timed out if it never hides.
        App.waitFor(() -> search.findViewById(R.id.shimmer_layout).getVisibility() != View.VISIBLE);
        return names();
    }

    /**
     * Only bound children that have a ProductName view are counted, so the load-more row and
     * unbound rows are left out.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            TextView name = results.getChildAt(i).findViewById(R.id.ProductName);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private int rows() {
        // A null adapter means nothing has been listed yet, so it counts as zero rows.
        return results.getAdapter() == null ? 0 : results.getAdapter().getItemCount();
    }

    @Test
    public void typingSearchesByNameAndAResultOpensTheProductPopup() {
        assertEquals(List.of("Margherita Pizza", "Pepperoni Pizza", "Chef's Special Pizza"), type("pizza"));
        assertEquals(4, rows()); // three results and the load-more row
        TextView price = results.getChildAt(0).findViewById(R.id.ProductPrice);
        assertEquals("Price: 12000", price.getText().toString());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.no_result).getVisibility());

        // Clicks the second result's name to open its popup. The popup's fields are then found
        // through the activity.
        results.getChildAt(1).findViewById(R.id.ProductName).performClick();
        App.waitFor(() -> Search.popupDialog.isShown());
        assertEquals("Pepperoni Pizza", ((TextView) search.findViewById(R.id.product_name)).getText().toString());
        search.findViewById(R.id.share).performClick();
        // Share starts a chooser, so the shared text sits in the Intent wrapped under
        // EXTRA_INTENT.
        Intent send = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://store.example/item2", send.getStringExtra(Intent.EXTRA_TEXT));
        search.onBackPressed();
        assertFalse(Search.popupDialog.isShown());
    }

    @Test
    public void anEmptyQuantityAddsOneToTheCart() {
        type("pizza");
        results.getChildAt(1).findViewById(R.id.ProductName).performClick();
        App.waitFor(() -> Search.popupDialog.isShown());
        ((EditText) search.findViewById(R.id.number)).setText("");
        search.findViewById(R.id.add_to_cart).performClick();
        assertEquals(1, OrderManagement.getOrders(search).get(0).getCount());
    }

    @Test
    public void aSearchTypedOfflineLeavesLaterSearchesWorking() {
        ConnectivityManager manager = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With the active network removed, the search lists nothing and shows a toast asking to
        // check the connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(List.of(), type("pizza"));
        assertEquals("Please check your internet connection", App.toast());
        // Puts the saved NetworkInfo back, to check that the failed search left nothing that
        // blocks the next one.
        shadowOf(manager).setActiveNetworkInfo(network);
        assertEquals(List.of("Margherita Pizza", "Pepperoni Pizza", "Chef's Special Pizza"), type("pizza"));
    }

    @Test
    public void textChangedDuringASearchIsSearchedWhenItEnds() throws InterruptedException {
        EditText text = search.findViewById(R.id.search_text);
        // A search for this text starts here, and type("") changes the text while it runs. The
        // later assertions expect only the latest text's results to be listed.
        text.setText("pizza");
        type("");
        assertEquals(List.of("Milk 1 L"), type("milk"));
        text.setText("pizza");
        Thread.sleep(500); // the search has read its text; its end waits for the main looper
        assertEquals(List.of("Classic Burger"), type("burger"));
    }

    @Test
    public void noMatchShowsTheNoResultState() {
        assertEquals(List.of(), type("no such thing"));
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_result).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.anim).getVisibility());
    }

    @Test
    public void theFilterListsTheBrandsAndNarrowsTheSearchToOne() {
        search.findViewById(R.id.filter).performClick();
        App.waitFor(() -> Search.popupDialog.isShown());
        Spinner brands = search.findViewById(R.id.brand_name);
        List<Object> listed = new ArrayList<>();
        for (int i = 0; i < brands.getCount(); i++) listed.add(brands.getItemAtPosition(i));
        assertEquals(List.of("All", "Pizza Town", "Burger Hub", "Fresh Market", "Health Plus"), listed);
        // Position 2 of the list checked above. settle lets the spinner's selection callback run
        // before done is pressed.
        brands.setSelection(2);
        App.settle();
        search.findViewById(R.id.done).performClick();
        assertFalse(Search.popupDialog.isShown());

        // With that brand kept, even the broad query c lists only that brand's one product.
        assertEquals(List.of("Classic Burger"), type("c"));

        // opened again, the filter shows the chosen brand; All lifts it
        search.findViewById(R.id.filter).performClick();
        App.waitFor(() -> Search.popupDialog.isShown());
        brands = search.findViewById(R.id.brand_name);
        assertEquals("Burger Hub", brands.getSelectedItem());
        brands.setSelection(0);
        App.settle();
        search.findViewById(R.id.done).performClick();
        type("e");
        assertEquals(8, rows()); // seven products of every brand and the load-more row
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        // Adds 60 matching products, so the first page fills and a second page exists.
        try (Connection c = DriverManager.getConnection(StandInDriver.h2Url("mar10"));
             PreparedStatement insert = c.prepareStatement("INSERT INTO products (sub_id, name, price) VALUES (6, ?, 100)")) {
            for (int i = 1; i <= 60; i++) {
                insert.setString(1, "Bulk item " + i);
                insert.executeUpdate();
            }
        }
        type("bulk");
        // 51 rows: a first page of 50 products plus the load-more row.
        assertEquals(51, rows());
        results.scrollToPosition(50);
        App.waitFor(() -> results.findViewHolderForAdapterPosition(50) != null);
        results.findViewHolderForAdapterPosition(50).itemView.findViewById(R.id.load_more).performClick();
        // 61 rows after loading: all 60 products plus the load-more row at position 60. That puts
        // the last product at position 59.
        App.waitFor(() -> rows() == 61);
        results.scrollToPosition(60);
        App.waitFor(() -> results.findViewHolderForAdapterPosition(59) != null);
        TextView last = results.findViewHolderForAdapterPosition(59).itemView.findViewById(R.id.ProductName);
        assertEquals("Bulk item 60", last.getText().toString());
        // Search.loading is static and must be back to false once the page has been appended.
        assertFalse(Search.loading);
    }
}
