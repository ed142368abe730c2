/*
 * Exercises the current-stores screen under Robolectric against an H2 database reached through
 * JDBC. The tests cover listing and filtering stores, rating as a logged-out and as a logged-in
 * user, and the go-to-store link. Each test starts the app with App.start, opens the activity and
 * waits until the list has rows. Rows are reached by forcing a measure and layout so their view
 * holders exist. The rating popup is found as the last child of the screen's relative layout,
 * where PopupDialog adds it.
 */
package com.quatanor.mar10.Activities.CurrentStores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.App;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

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
import java.util.Arrays;
import java.util.List;

import standin.db.StandInDriver;

@RunWith(RobolectricTestRunner.class)
public class CurrentStoresTest {
    private CurrentStores activity;

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(CurrentStores.class, intent).setup().get();
        // The list fills after setup returns, so the test polls until the adapter holds at least
        // one item.
        App.waitFor(() -> list().getAdapter() != null && list().getAdapter().getItemCount() > 0);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.current_stores_list);
    }

    private View row(int position) {
        // A RecyclerView creates no rows until it is laid out; measuring with unspecified specs
        // and laying out 10000 pixels tall makes every row of this short list exist.
        list().measure(0, 0);
        list().layout(0, 0, 1000, 10000);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.StoreName)).getText().toString());
        }
        return names;
    }

    // The rating popup, shown over the screen's container as its last child.
    private View popup() {
        ViewGroup container = activity.findViewById(R.id.relativeLayout);
        return container.getChildAt(container.getChildCount() - 1);
    }

    private RatingBar ratingPopup(int position) {
        row(position).findViewById(R.id.rate).performClick();
        // The popup's content appears after the click returns, so the test waits for its save
        // button before reading the rating bar.
        App.waitFor(() -> popup().findViewById(R.id.save) != null);
        return popup().findViewById(R.id.ratingBar);
    }

    @Test
    public void listsTheStoresAndFiltersThemByName() {
        open(null);
        assertEquals(Arrays.asList("Pizza Town Downtown", "Burger Hub Night", "Fresh Market Central", "Health Plus Pharmacy"), names());
        assertEquals("Raters: 4", ((TextView) row(0).findViewById(R.id.raters_count)).getText().toString());

        ((EditText) activity.findViewById(R.id.search)).setText("Market");
        assertEquals(Arrays.asList("Fresh Market Central"), names());
    }

    @Test
    public void aLoggedOutUserIsToldToLogInToRate() {
        open(null);
        ratingPopup(3).setRating(3f);
        popup().findViewById(R.id.save).performClick();
        App.waitFor(() -> "Looks like you have not logged in yet".equals(App.toast()));
    }

    @Test
    public void aRatingShowsTheUsersHalfStarsAndTheNewAverageAndCountAtOnce() throws Exception {
        Shared.setLoogedIn(RuntimeEnvironment.getApplication(), true);
        Shared.setID(RuntimeEnvironment.getApplication(), 1);
        try (Connection connection = DriverManager.getConnection(StandInDriver.h2Url("mar10"))) {
            // Stores 7 as user 1's rating for store 1, which the popup below shows as 3.5 stars,
            // half the stored value.
            connection.createStatement().execute("UPDATE store_ratings SET rating2 = 7 WHERE store_id = 1 AND user_id = 1");
        }
        open(null);
        assertEquals(3.5f, ratingPopup(0).getRating(), 0.01f);
        popup().findViewById(R.id.cancel).performClick();

        ratingPopup(3).setRating(2.5f);
        popup().findViewById(R.id.save).performClick();
        // The save button vanishing marks the popup as dismissed.
        App.waitFor(() -> popup().findViewById(R.id.save) == null);
        // Row 3 shows the new count and average without the list being reloaded.
        assertEquals("Raters: 1", ((TextView) row(3).findViewById(R.id.raters_count)).getText().toString());
        assertEquals(2.5f, ((RatingBar) row(3).findViewById(R.id.ratingBar)).getRating(), 0.01f);
        try (Connection connection = DriverManager.getConnection(StandInDriver.h2Url("mar10"))) {
            ResultSet rating = connection.createStatement().executeQuery("SELECT rating2 FROM store_ratings WHERE store_id = 4 AND user_id = 1");
            assertTrue(rating.next());
            // 2.5 stars is stored as 5, double the shown rating, for store 4 at row 3.
            assertEquals(5, rating.getInt(1));
        }
    }

    @Test
    public void goToStoreClosesAndWalksTheShoppingLevelsToThatStore() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        App.settle();
        // Selecting shopping through the static bar swaps in the shopping screen, whose button
        // then launches this screen.
        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.shopping);
        App.settle();
        main.findViewById(R.id.current_stores).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CurrentStores.class.getName(), started.getComponent().getClassName());
        open(started);

        row(2).findViewById(R.id.go_to_store).performClick();
        App.waitFor(() -> activity.isFinishing());
        // Size 3 is the sub-categories level, reached once the shopping screen has walked down to
        // the store at row 2.
        App.waitFor(() -> Shared.size == 3);
        TextView title = main.findViewById(R.id.level_title);
        assertEquals("Fresh Market Central", title.getText().toString());
        RecyclerView subCategories = main.findViewById(R.id.shopping_list);
        assertEquals(2, subCategories.getAdapter().getItemCount());
    }
}
