/*
 * Robolectric tests of the main activity's bottom navigation. Each test builds the activity after
 * App.start and uses App.settle to let posted work run. shown() then reads the fragment held in
 * fragment_container. The tests check the start screen, the fragment each navigation item swaps
 * in, a profile popup opened after another screen was shown, and that back from the start screen
 * finishes the activity.
 */
package com.quatanor.mar10.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.quatanor.mar10.App;
import com.quatanor.mar10.Fragments.Cart.FragmentCart;
import com.quatanor.mar10.Fragments.Favourite.FragmentFavourite;
import com.quatanor.mar10.Fragments.Home.FragmentHome;
import com.quatanor.mar10.Fragments.Profile.FragmentProfile;
import com.quatanor.mar10.Fragments.Shopping.FragmentShopping;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {
    private NewMainActivity activity;

    @Before
    public void setUp() throws Exception {
        App.start();
        // setup() drives the activity through create, start and resume, so the home fragment is
        // attached before settle runs what its worker threads post.
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        App.settle();
    }

    /**
     * Looks the current screen up by its container id, so it returns whichever fragment the last
     * transaction left there, or null if there is none.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startsOnHomeWithItsBottomNavigation() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        assertTrue(shown() instanceof FragmentHome);
        assertNotNull(activity.findViewById(R.id.imageSlider));
    }

    @Test
    public void eachNavigationItemShowsItsScreen() {
        // The two arrays are parallel: items[i] must bring up screens[i]. Home comes last, so the
        // loop also checks going back to the start screen.
        int[] items = {R.id.shopping, R.id.cart, R.id.favourite, R.id.profile, R.id.home};
        Class<?>[] screens = {FragmentShopping.class, FragmentCart.class, FragmentFavourite.class, FragmentProfile.class, FragmentHome.class};
        for (int i = 0; i < items.length; i++) {
            NewMainActivity.bottomNavigationView.setSelectedItemId(items[i]);
            App.settle();
            assertEquals(screens[i], shown().getClass());
        }
    }

    // The screens look their views up through the activity: the one shown before must be gone.
    @Test
    public void aScreenShownAfterAnotherDrawsItsPopupsOverItself() {
        // Logs in first, because the test goes on to click the profile screen's edit_user_name
        // control.
        Shared.setLoogedIn(activity, true);
        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.favourite);
        App.settle();
        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.profile);
        App.settle();
        activity.findViewById(R.id.edit_user_name).performClick();
        assertTrue(FragmentProfile.popupDialog.findViewById(R.id.done).isShown());
    }

    @Test
    public void backOnTheTopScreenLeaves() {
        // With only the start screen open, back is expected to finish the activity rather than
        // switch tabs.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
