/*
 * Drives the shopping tab of NewMainActivity over a fixed data set, clicking product names in
 * shopping_list to go down one level per click: section, store, branch, category, product.
 * Shared.size is read as the current depth and level_title as the name of the opened item. Every
 * open waits on both before the list is read. The tests then check row names, prices, store
 * ratings, the anim marker on a closed store, the product popup and back navigation.
 */
package com.quatanor.mar10.Fragments.Shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.App;
import com.quatanor.mar10.Fragments.Home.FragmentHome;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentShoppingTest {
    private NewMainActivity activity;

    @Before
    public void setUp() throws Exception {
        App.start();
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        App.settle();
        // FragmentShopping.finishedLoadingMainSections is static and may already be true from
        // activity startup or an earlier test. Clearing it before selecting the tab makes the wait
        // below cover this load.
        FragmentShopping.finishedLoadingMainSections = false;
        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.shopping);
        App.waitFor(() -> FragmentShopping.finishedLoadingMainSections);
    }

    /**
     * Measures and lays the RecyclerView out in a 1000x10000 box so it binds view holders. Without
     * a layout pass, findViewHolderForAdapterPosition returns null. The tall box lets every row of
     * these short lists be attached.
     */
    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.shopping_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects the ProductName text of each adapter position in order. It runs a fresh layout for
     * every row through row().
     */
    private List<String> names() {
        RecyclerView list = activity.findViewById(R.id.shopping_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.ProductName)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the row's name, then waits until both the depth equals level and the title equals
     * name.
     */
    private void open(int position, String name, int level) {
        row(position).findViewById(R.id.ProductName).performClick();
        App.waitFor(() -> Shared.size == level && ((TextView) activity.findViewById(R.id.level_title)).getText().toString().equals(name));
    }

    @Test
    public void walksDownToAProductOpensItsPopupAndGoesBackUpALevel() {
        // Level 0 lists the three sections; the following opens go Restaurants, then Pizza Town,
        // then its one branch, then Drinks at depth 4.
        assertEquals(Arrays.asList("Restaurants", "Groceries", "Pharmacies"), names());
        open(0, "Restaurants", 1);
        assertEquals(Arrays.asList("Pizza Town", "Burger Hub"), names());
        open(0, "Pizza Town", 2);
        assertEquals(Arrays.asList("Pizza Town Downtown"), names());
        open(0, "Pizza Town Downtown", 3);
        assertEquals(Arrays.asList("Pizzas", "Drinks"), names());
        open(1, "Drinks", 4);
        assertEquals(Arrays.asList("Cola", "Orange Juice"), names());
        // A product with a price shows "Price: " and the number. One without a price shows "not
        // specified yet" instead.
        assertEquals("Price: 1500", ((TextView) row(0).findViewById(R.id.ProductPrice)).getText().toString());
        assertEquals("Price: not specified yet", ((TextView) row(1).findViewById(R.id.ProductPrice)).getText().toString());

        // At depth 4 a product click opens FragmentHome.popupDialog instead of going down another
        // level.
        row(0).findViewById(R.id.ProductName).performClick();
        App.waitFor(() -> FragmentHome.popupDialog.isShown());
        assertEquals("Cola", ((TextView) FragmentHome.popupDialog.findViewById(R.id.product_name)).getText().toString());

        // The first back press closes the popup at once, with no wait. The second returns from
        // depth 4 to 3, where the categories are listed again.
        activity.onBackPressed();
        assertFalse(FragmentHome.popupDialog.isShown());
        activity.onBackPressed();
        App.waitFor(() -> Shared.size == 3);
        assertEquals(Arrays.asList("Pizzas", "Drinks"), names());
    }

    @Test
    public void storesShowTheirRatingAndWhetherTheyAreClosed() {
        open(0, "Restaurants", 1);
        open(1, "Burger Hub", 2);
        // In this data Burger Hub's first store is the closed one. It has anim VISIBLE, a rating
        // of 3 and an empty price text, since stores carry no price.
        View closedStore = row(0);
        assertEquals(View.VISIBLE, closedStore.findViewById(R.id.anim).getVisibility());
        assertEquals(View.VISIBLE, closedStore.findViewById(R.id.ratingBar).getVisibility());
        assertEquals(3.0f, ((RatingBar) closedStore.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals("", ((TextView) closedStore.findViewById(R.id.ProductPrice)).getText().toString());

        // Back returns to depth 1 so the same restaurants list can open Pizza Town. Pizza Town's
        // store has anim INVISIBLE and a rating of 4.
        activity.onBackPressed();
        App.waitFor(() -> Shared.size == 1);
        open(0, "Pizza Town", 2);
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.anim).getVisibility());
        assertEquals(4.0f, ((RatingBar) row(0).findViewById(R.id.ratingBar)).getRating(), 0.01f);
    }
}
