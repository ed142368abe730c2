/*
 * Exercises the home tab of NewMainActivity under Robolectric. It covers the ad slider and its
 * working-hours popup, the placeholder tiles, search, and the product popup reached by deep link
 * or by FragmentHome.showProductDialog, including share, count, the favourite star, the cart and
 * the number of open connections. setUp logs in user 1 before each test, and open builds the
 * activity, optionally with a link as its intent data. Popup state is read through the static
 * FragmentHome.popupDialog, favourites are counted directly in the database through favouritesOf,
 * and the cart is read through OrderManagement. The star's state is read as the drawable resource
 * its background was created from.
 */
package com.quatanor.mar10.Fragments.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.Activities.Search.Search;
import com.quatanor.mar10.App;
import com.quatanor.mar10.Fragments.Cart.Order;
import com.quatanor.mar10.Fragments.Cart.OrderManagement;
import com.quatanor.mar10.Fragments.Cart.FragmentCart;
import com.quatanor.mar10.Fragments.Cart.TabLayoutFragmentOrders;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standin.db.StandInDriver;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private NewMainActivity activity;

    /**
     * Runs before every test: App.start, then the logged-in flag and user id 1; favouritesOf uses
     * the same fixed user_id = 1.
     */
    @Before
    public void setUp() throws Exception {
        App.start();
        Context context = RuntimeEnvironment.getApplication();
        Shared.setLoogedIn(context, true);
        Shared.setID(context, 1);
    }

    /**
     * A null link starts the activity plainly. Otherwise the link is parsed into the intent data,
     * which is how the deep-link test gets the product popup shown on launch.
     */
    private void open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class);
        if (link != null) intent.setData(Uri.parse(link));
        activity = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts user 1's favourite rows for one product, which is 0 or 1 in the checks below. The
     * connection and result set close through try-with-resources, and failures become
     * RuntimeException.
     */
    private static int favouritesOf(int product) {
        try (Connection c = DriverManager.getConnection(StandInDriver.h2Url("mar10"));
             ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM favourites WHERE user_id = 1 AND product_id = " + product)) {
            rs.next();
            return rs.getInt(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the resource id the star's background drawable was created from, via Robolectric's
     * drawable shadow. Tests compare it with ic_star_border for not a favourite and ic_star_fill
     * for a favourite.
     */
    private int star() {
        View star = FragmentHome.popupDialog.findViewById(R.id.add_favourite);
        return shadowOf(star.getBackground()).getCreatedFromResId();
    }

    @Test
    public void homeShowsTheAdsAndTheWorkingHoursOfTheAdOnScreen() {
        open(null);
        SliderView slider = activity.findViewById(R.id.imageSlider);
        App.waitFor(() -> slider.getChildCount() == 1);
        // The adapter holds three ads even though the slider lays out one page; it is read from
        // the FragmentHome currently in the container.
        assertEquals(3, ((FragmentHome) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).sliderAdapter.getCount());

        // The working-hours tile opens the popup for the store of the ad on screen, here open
        // every day.
        activity.findViewById(R.id.components_times).performClick();
        App.waitFor(() -> FragmentHome.popupDialog.isShown());
        assertEquals("Pizza Town Downtown", text(R.id.StoreName));
        assertEquals("Opens at: 00:00", text(R.id.open_time));
        assertEquals("Closes at: 24:00", text(R.id.close_time));
        assertEquals("Sunday - Monday - Tuesday - Wednesday - Thursday - Friday - Saturday", text(R.id.days));
        activity.findViewById(R.id.done).performClick();
        assertFalse(FragmentHome.popupDialog.isShown());

        // the slider moves on to the second ad (store 3, open Sunday to Friday)
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // After four seconds of main-looper time the slider must be on page 1, so the title tile
        // now opens hours for that ad's store.
        assertEquals(1, slider.getCurrentPagePosition());
        activity.findViewById(R.id.title_times).performClick();
        App.waitFor(() -> FragmentHome.popupDialog.isShown());
        assertEquals("Fresh Market Central", text(R.id.StoreName));
        assertEquals("Sunday - Monday - Tuesday - Wednesday - Thursday - Friday", text(R.id.days));
        activity.onBackPressed();
        assertFalse(FragmentHome.popupDialog.isShown());

        // Each of these tiles only shows a Coming soon toast. The toast record is reset before
        // each click, so the latest toast comes from that click.
        for (int tile : new int[]{R.id.components_address, R.id.title_offers, R.id.components_most_wanted}) {
            ShadowToast.reset();
            activity.findViewById(tile).performClick();
            assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        }

        // Search starts the Search activity.
        activity.findViewById(R.id.search).performClick();
        assertEquals(Search.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // back from another tab, the popup shows over the new home screen
        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.favourite);
        App.settle();
        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.home);
        App.settle();
        // The home screen is rebuilt after the tab switch, so the slider wait is repeated before
        // the tile is clicked again.
        App.waitFor(() -> ((SliderView) activity.findViewById(R.id.imageSlider)).getChildCount() == 1);
        activity.findViewById(R.id.components_times).performClick();
        App.waitFor(() -> FragmentHome.popupDialog.isShown());
        assertEquals("Pizza Town Downtown", text(R.id.StoreName));
    }

    @Test
    public void deepLinkOpensTheProductPopupThatSharesCountsAddsToCartAndKeepsTheFavourite() throws Exception {
        // Opening with the first product's link shows its popup on launch, with the star still
        // empty.
        open("http://store.example/item1");
        App.waitFor(() -> FragmentHome.popupDialog.isShown());
        assertEquals("Margherita Pizza", text(R.id.product_name));
        assertEquals("Pizza Town - Pizzas", text(R.id.subCat_name));
        assertTrue(activity.findViewById(R.id.product_img).isShown());
        assertEquals(R.drawable.ic_star_border, star());

        // Info opens a bottom sheet with the description. The main looper is idled so the dialog
        // exists before getLatestDialog reads it.
        activity.findViewById(R.id.info).performClick();
        ShadowLooper.idleMainLooper();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tomato, mozzarella and basil.", ((TextView) sheet.findViewById(R.id.description)).getText().toString());
        sheet.dismiss();

        activity.findViewById(R.id.share).performClick();
        // Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the product link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://store.example/item1", send.getStringExtra(Intent.EXTRA_TEXT));

        // Traces the count field: minus at 1 stays 1, so the count never drops below 1; plus twice
        // gives 3, and minus gives 2.
        EditText number = activity.findViewById(R.id.number);
        activity.findViewById(R.id.minus).performClick();
        assertEquals("1", number.getText().toString());
        activity.findViewById(R.id.plus).performClick();
        activity.findViewById(R.id.plus).performClick();
        assertEquals("3", number.getText().toString());
        activity.findViewById(R.id.minus).performClick();
        assertEquals("2", number.getText().toString());

        // The star icon switches at once on click, while the database row appears later, hence the
        // wait.
        activity.findViewById(R.id.add_favourite).performClick();
        assertEquals(R.drawable.ic_star_fill, star());
        App.waitFor(() -> favouritesOf(1) == 1);

        // Add to cart closes the popup and stores one order with count 2 from the field;
        // continue_order then closes the order-added sheet.
        activity.findViewById(R.id.add_to_cart).performClick();
        assertFalse(FragmentHome.popupDialog.isShown());
        ArrayList<Order> orders = OrderManagement.getOrders(activity);
        assertEquals(1, orders.size());
        assertEquals("Margherita Pizza", orders.get(0).getProductName());
        assertEquals(1, orders.get(0).getProductid());
        assertEquals(2, orders.get(0).getCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_order).performClick();

        // opened again: the star shows the favourite; the same product adds to its count
        FragmentHome.showProductDialog(1);
        App.waitFor(() -> FragmentHome.popupDialog.isShown());
        assertEquals(R.drawable.ic_star_fill, star());
        // Reopened, the count field is back to 1. Adding merges into the existing order (2 + 1 =
        // 3) instead of creating a second one.
        assertEquals("1", ((EditText) activity.findViewById(R.id.number)).getText().toString());
        activity.findViewById(R.id.add_to_cart).performClick();
        orders = OrderManagement.getOrders(activity);
        assertEquals(1, orders.size());
        assertEquals(3, orders.get(0).getCount());

        FragmentHome.showProductDialog(1);
        App.waitFor(() -> FragmentHome.popupDialog.isShown());
        // Pressing the filled star removes the favourite, shown by the border icon and a database
        // count of 0.
        activity.findViewById(R.id.add_favourite).performClick();
        assertEquals(R.drawable.ic_star_border, star());
        App.waitFor(() -> favouritesOf(1) == 0);
        activity.onBackPressed();
        assertFalse(FragmentHome.popupDialog.isShown());

        // a product without a description says so
        FragmentHome.showProductDialog(3);
        App.waitFor(() -> FragmentHome.popupDialog.isShown());
        assertEquals("Cola", text(R.id.product_name));
        activity.findViewById(R.id.info).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("This product has no description",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().toString());

        // the order-added sheet leads to the cart, which lists both orders
        ShadowDialog.getLatestDialog().dismiss();
        // Cola is a different product, so adding it makes a second cart order.
        activity.findViewById(R.id.add_to_cart).performClick();
        // go_to_cart on the order-added sheet switches the container to FragmentCart, whose static
        // order list then shows both orders.
        ShadowDialog.getLatestDialog().findViewById(R.id.go_to_cart).performClick();
        App.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentCart);
        assertEquals(2, TabLayoutFragmentOrders.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyCountAddsOneToTheCart() {
        open("http://store.example/item1");
        App.waitFor(() -> FragmentHome.popupDialog.isShown());
        ((EditText) FragmentHome.popupDialog.findViewById(R.id.number)).setText("");
        FragmentHome.popupDialog.findViewById(R.id.add_to_cart).performClick();
        assertEquals(1, OrderManagement.getOrders(activity).get(0).getCount());
    }

    @Test
    public void theAdsWorkingHoursPopupAndStarCloseTheirConnections() throws Exception {
        // The baseline is taken before the activity exists. Loading the ads and opening the hours
        // popup must not raise the count above it.
        int open = App.openConnections();
        open(null);
        App.waitFor(() -> ((SliderView) activity.findViewById(R.id.imageSlider)).getChildCount() == 1);
        App.settle();
        assertTrue(App.openConnections() <= open);

        activity.findViewById(R.id.components_times).performClick();
        App.waitFor(() -> FragmentHome.popupDialog.isShown());
        App.settle();
        assertTrue(App.openConnections() <= open);
        activity.onBackPressed();

        // From here each check allows one connection above the baseline. Star on and star off are
        // each awaited in the database before counting.
        FragmentHome.showProductDialog(1);
        App.waitFor(() -> FragmentHome.popupDialog.isShown());
        App.settle();
        // the product's own connection stays open: its info button reads from it
        assertTrue(App.openConnections() <= open + 1);
        activity.findViewById(R.id.add_favourite).performClick();
        App.waitFor(() -> favouritesOf(1) == 1);
        App.settle();
        assertTrue(App.openConnections() <= open + 1);
        activity.findViewById(R.id.add_favourite).performClick();
        App.waitFor(() -> favouritesOf(1) == 0);
        App.settle();
        assertTrue(App.openConnections() <= open + 1);
    }
}
