/*
 * Tests the profile tab of NewMainActivity under Robolectric: the logged-out state and the login
 * round trip, editing the user name and mobile number, adding, editing and deleting addresses,
 * offline handling, and logout. Most tests store a complete logged-in user through logInDemo and
 * open the profile tab with openProfile. They then change fields through the static
 * FragmentProfile.popupDialog. Results are compared on screen, in Shared and in database rows read
 * with query. setUp clears the static popup so a dialog from an earlier test is never seen, and
 * tearDown calls App.settle after every test.
 */
package com.quatanor.mar10.Fragments.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.App;
import com.quatanor.mar10.Login.Login;
import com.quatanor.mar10.Login.LoginOrSignUp;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import standin.db.StandInDriver;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private NewMainActivity activity;

    /**
     * App.start runs first. Then the static popupDialog is cleared, so assertions on it see only
     * dialogs opened in the current test.
     */
    @Before
    public void setUp() throws Exception {
        App.start();
        FragmentProfile.popupDialog = null;
    }

    @After
    public void tearDown() {
        App.settle();
    }

    // The demo user as Login keeps it.
    private static void logInDemo() {
        Context ctx = RuntimeEnvironment.getApplication();
        Shared.setLoogedIn(ctx, true);
        Shared.setID(ctx, 1);
        Shared.setUserName(ctx, "demo");
        Shared.setPassword(ctx, "demo123");
        Shared.setEmail(ctx, "demo@example.com");
        Shared.setPhone1(ctx, "0999000111");
        Shared.setPhone2(ctx, "");
        Shared.setPhone(ctx, "0111222333");
        Shared.setGender(ctx, "male");
        Shared.setYear(ctx, 1990);
        Shared.setMonth(ctx, 5);
        Shared.setDay(ctx, 17);
        // One address is stored locally with id 1. The address tests expect it as row 0 and as
        // database id 1.
        AddressManager.InsertAddress(ctx, new Address("Old Town", "Main Street 5", "Second floor", 1));
    }

    /**
     * Builds and sets up a fresh NewMainActivity, selects the profile tab and idles the main
     * looper so the fragment's views exist. The controller is returned so a test can move the
     * activity through pause, stop and restart.
     */
    private ActivityController<NewMainActivity> openProfile() {
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        activity = main.get();
        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.profile);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Generic, so callers get the view type they assign to without a cast.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Runs a SELECT and flattens the result: columns are joined with commas and each row ends with
     * a semicolon. For example, rows (1, a) and (5, b) give "1,a;5,b;", and no rows give an empty
     * string. A SQL NULL column appears as the text null.
     */
    private static String query(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(StandInDriver.h2Url("mar10"));
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            StringBuilder out = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) out.append(i > 1 ? "," : "").append(rs.getString(i));
                out.append(';');
            }
            return out.toString();
        }
    }

    /**
     * Opens the edit popup with the given button, types the value into its text field and presses
     * done; callers then wait for the result toast.
     */
    private void editField(int button, String value) {
        view(button).performClick();
        ((EditText) FragmentProfile.popupDialog.findViewById(R.id.edit_text)).setText(value);
        FragmentProfile.popupDialog.findViewById(R.id.done).performClick();
    }

    // Logged out, the profile offers login; through LoginOrSignUp and Login the user comes back logged in.
    @Test
    public void loggedOutOffersLoginThatLeadsBackLoggedIn() {
        // No login is stored in this test, so only the login view shows.
        ActivityController<NewMainActivity> main = openProfile();
        assertEquals(View.VISIBLE, view(R.id.login).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.components).getVisibility());
        view(R.id.login).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginOrSignUp.class.getName(), next.getComponent().getClassName());
        // The main activity is paused and stopped while LoginOrSignUp is in front, and restarted
        // later to show the new state.
        main.pause().stop();

        ActivityController<LoginOrSignUp> chooser = Robolectric.buildActivity(LoginOrSignUp.class, next).setup();
        chooser.get().findViewById(R.id.go_to_login).performClick();
        // Login is built from the intent the chooser started, and the chooser is paused while
        // Login is in front.
        Login login = Robolectric.buildActivity(Login.class, shadowOf(chooser.get()).getNextStartedActivity()).setup().get();
        chooser.pause();
        ((EditText) login.findViewById(R.id.edit_text_mobile)).setText("0999000111");
        ((EditText) login.findViewById(R.id.edit_text_password)).setText("demo123");
        login.findViewById(R.id.done).performClick();
        // Logging in with the demo mobile and password finishes Login, and the resumed chooser
        // finishes as well.
        App.waitFor(login::isFinishing);
        chooser.resume();
        assertTrue(chooser.get().isFinishing());

        // Restarting the main activity redraws the profile with the logged-in user, the phone and
        // one address.
        main.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, view(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.components).getVisibility());
        assertEquals("demo", text(R.id.main_user_name));
        assertEquals("0111222333", text(R.id.phone));
        assertEquals(1, ((ListView) view(R.id.addresses)).getAdapter().getCount());
    }

    @Test
    public void editedUserNameIsSavedOnTheServerAndShown() throws Exception {
        logInDemo();
        openProfile();
        assertEquals(View.VISIBLE, view(R.id.components).getVisibility());
        assertEquals("demo", text(R.id.user_name));
        assertEquals("1990/5/17", text(R.id.birth));
        // A name with an apostrophe is saved. The success toast is awaited before the screen,
        // Shared and the users row are checked; password and first mobile stay unchanged.
        editField(R.id.edit_user_name, "Demo O'Neil");
        App.waitFor(() -> activity.getString(R.string.updated_successfully).equals(App.toast()));
        assertEquals("Demo O'Neil", text(R.id.user_name));
        assertEquals("Demo O'Neil", text(R.id.main_user_name));
        assertEquals("Demo O'Neil", Shared.getUserName(activity));
        assertEquals("Demo O'Neil,demo123,0999000111;", query("SELECT user_name, password, phone1 FROM users WHERE id = 1"));
    }

    @Test
    public void mobileOfAnotherUserShowsItsToast() throws Exception {
        // Another user already owns the number that the edit enters with spaces. The in-use toast
        // shows the spaced input is treated as the same number, and the demo user's mobile stays
        // unchanged on screen and in the database.
        try (Connection c = DriverManager.getConnection(StandInDriver.h2Url("mar10"))) {
            c.createStatement().execute("INSERT INTO users (user_name, password, phone1) VALUES ('other', 'pass12', '0988777666')");
        }
        logInDemo();
        openProfile();
        editField(R.id.edit_mobile1, "0988 777 666");
        App.waitFor(() -> activity.getString(R.string.your_mobile1_is_in_use).equals(App.toast()));
        assertEquals("0999000111", text(R.id.phone1));
        assertEquals("0999000111;", query("SELECT phone1 FROM users WHERE id = 1"));
    }

    /**
     * Asks the adapter for a fresh row view at position i instead of reading laid-out children, so
     * rows can be checked without layout.
     */
    private View addressRow(int i) {
        ListView list = view(R.id.addresses);
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void addressesAreAddedEditedAndDeleted() throws Exception {
        logInDemo();
        openProfile();
        ListView list = view(R.id.addresses);
        assertEquals(1, list.getAdapter().getCount());

        // Adding fills area, street and floor and presses done; the list reaching two rows marks
        // that the add has finished.
        view(R.id.add_address).performClick();
        ((EditText) FragmentProfile.popupDialog.findViewById(R.id.edit_text_address_aria)).setText("Harbour");
        ((EditText) FragmentProfile.popupDialog.findViewById(R.id.edit_text_address_street)).setText("Quay 3");
        ((EditText) FragmentProfile.popupDialog.findViewById(R.id.edit_text_address_floor)).setText("Top");
        FragmentProfile.popupDialog.findViewById(R.id.done).performClick();
        App.waitFor(() -> ((ListView) view(R.id.addresses)).getAdapter().getCount() == 2);
        assertFalse(FragmentProfile.popupDialog.isShown());
        // The new row's database id is read back and must equal the id kept locally for the second
        // address.
        String added = query("SELECT id FROM addresses WHERE user_id = 1 AND aria = 'Harbour'").replace(";", "");
        assertEquals(Integer.parseInt(added), AddressManager.getAddresses(activity).get(1).getId());
        assertEquals("Harbour,Quay 3,Top", ((TextView) addressRow(1).findViewById(R.id.address)).getText().toString());

        // Editing row 0 opens the popup prefilled with the stored street.
        addressRow(0).findViewById(R.id.edit_address).performClick();
        EditText street = FragmentProfile.popupDialog.findViewById(R.id.edit_text_address_street);
        assertEquals("Main Street 5", street.getText().toString());
        street.setText("Main Street 7");
        FragmentProfile.popupDialog.findViewById(R.id.done).performClick();
        App.waitFor(() -> !FragmentProfile.popupDialog.isShown());
        assertEquals("Old Town,Main Street 7,Second floor", ((TextView) addressRow(0).findViewById(R.id.address)).getText().toString());
        // Rows are ordered by id: the edited first address, then the added one.
        assertEquals("1,Old Town,Main Street 7,Second floor;" + added + ",Harbour,Quay 3,Top;",
                query("SELECT id, aria, street, floor FROM addresses WHERE user_id = 1 ORDER BY id"));

        // Toasts are reset so the awaited success toast comes from the delete.
        ShadowToast.reset();
        addressRow(1).findViewById(R.id.delete).performClick();
        App.waitFor(() -> activity.getString(R.string.updated_successfully).equals(App.toast()));
        assertEquals(1, ((ListView) view(R.id.addresses)).getAdapter().getCount());
        assertEquals("Old Town,Main Street 7,Second floor", ((TextView) addressRow(0).findViewById(R.id.address)).getText().toString());
        assertEquals("1;", query("SELECT id FROM addresses WHERE user_id = 1"));
    }

    // Offline, editing a field, adding or editing an address shows the connection toast and takes the progress dialog down.
    @Test
    public void offlineEditsDismissTheProgressDialog() {
        logInDemo();
        openProfile();
        // With no active network, each edit below must leave the latest dialog (the progress
        // dialog) not showing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        editField(R.id.edit_user_name, "someone");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.please_check_your_internet_connection), App.toast());

        view(R.id.add_address).performClick();
        for (int id : new int[]{R.id.edit_text_address_aria, R.id.edit_text_address_street, R.id.edit_text_address_floor})
            ((EditText) FragmentProfile.popupDialog.findViewById(id)).setText("Harbour");
        FragmentProfile.popupDialog.findViewById(R.id.done).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Editing the first address unchanged while offline must also dismiss the progress dialog.
        addressRow(0).findViewById(R.id.edit_address).performClick();
        FragmentProfile.popupDialog.findViewById(R.id.done).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutClearsTheLoginAndShowsTheLoggedOutState() {
        logInDemo();
        openProfile();
        // Logout asks for confirmation; yes clears the login flag, sets the id to -1, empties
        // local addresses and shows the logged-out state.
        view(R.id.logout).performClick();
        FragmentProfile.popupDialog.findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Shared.getLoggedIn(activity));
        assertEquals(-1, Shared.getId(activity));
        assertTrue(AddressManager.getAddresses(activity).isEmpty());
        assertEquals(View.VISIBLE, view(R.id.login).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.components).getVisibility());
        assertFalse(FragmentProfile.popupDialog.isShown());
    }
}
