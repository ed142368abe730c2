/*
 * Exercises Login against the H2 database that StandInDriver.h2Url("mar10") names, by typing a
 * mobile number and password and pressing done. Success is checked through Shared's stored
 * profile, AddressManager's addresses, the last toast from App.toast and the users row itself.
 * Failures show up as toasts, field errors and the screen staying open. The answer arrives from a
 * worker thread, so tests block on App.waitFor until a visible result appears before asserting.
 */
package com.quatanor.mar10.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.quatanor.mar10.App;
import com.quatanor.mar10.Fragments.Profile.Address;
import com.quatanor.mar10.Fragments.Profile.AddressManager;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import standin.db.StandInDriver;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Login login;

    @Before
    public void setUp() throws Exception {
        App.start();
        // Each test gets a fresh Login that has gone through create, start and resume.
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    // Lets the screen's worker thread end before the next test.
    @After
    public void tearDown() {
        App.settle();
    }

    private void logIn(String mobile, String password) {
        ((EditText) login.findViewById(R.id.edit_text_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_text_password)).setText(password);
        login.findViewById(R.id.done).performClick();
    }

    @Test
    public void rightMobileAndPasswordLogInKeepTheProfileAndAddressesAndMarkTheUserOnline() throws Exception {
        logIn("0999000111", "demo123");
        // The screen finishing marks the end of a successful log-in. The stored values are only
        // read after that.
        App.waitFor(() -> login.isFinishing());

        assertTrue(Shared.getLoggedIn(login));
        // All expected values belong to the seeded user with id 1. The number typed to log in is
        // kept as phone1, and a second, different phone is stored as well.
        assertEquals(1, Shared.getId(login));
        assertEquals("demo", Shared.getUserName(login));
        assertEquals("demo@example.com", Shared.getEmail(login));
        assertEquals("0999000111", Shared.getPhone1(login));
        assertEquals("0111222333", Shared.getPhone(login));
        assertEquals("male", Shared.getGender(login));
        assertEquals(1990, Shared.getYear(login));
        assertEquals(5, Shared.getMonth(login));
        assertEquals(17, Shared.getDay(login));
        List<Address> addresses = AddressManager.getAddresses(login);
        assertEquals(1, addresses.size());
        // The display string joins area, street and floor with commas and no spaces.
        assertEquals("Old Town,Main Street 5,Second floor", addresses.get(0).getDisplayString());
        assertEquals(1, addresses.get(0).getId());
        assertEquals(login.getString(R.string.successfully_logged_in), App.toast());
        // The users row is read directly. online = 1 and a non-null last_online show that Login
        // wrote the user's presence back to the server.
        try (Connection c = DriverManager.getConnection(StandInDriver.h2Url("mar10"));
             ResultSet rs = c.createStatement().executeQuery("SELECT online, last_online FROM users WHERE id = 1")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
            assertTrue(rs.getTimestamp(2) != null);
        }
    }

    @Test
    public void wrongPasswordShowsItsToastAndStaysLoggedOut() {
        logIn("0999000111", "wrong99");
        // The wrong password is only known once the server answers. So the test waits for that
        // exact toast instead of idling the looper once.
        App.waitFor(() -> login.getString(R.string.invalid_username_or_password).equals(App.toast()));
        assertFalse(Shared.getLoggedIn(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyOrShortFieldsShowTheirErrorsAndTypingClearsThem() {
        TextInputLayout mobile = login.findViewById(R.id.mobile), password = login.findViewById(R.id.password);
        // With both fields empty, each layout gets the empty-field error once the main looper has
        // run.
        logIn("", "");
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.filed_cannot_be_empty), mobile.getError().toString());
        assertEquals(login.getString(R.string.filed_cannot_be_empty), password.getError().toString());
        // "abc" has 3 characters, below the five-character minimum. So only the password layout
        // keeps an error, and the mobile error is cleared.
        logIn("0999000111", "abc");
        ShadowLooper.idleMainLooper();
        assertNull(mobile.getError());
        assertEquals(login.getString(R.string.password_must_contain_at_least_five_characters), password.getError().toString());
        // After settling there is still no toast and no log-in, so input that fails these checks
        // never reaches the server.
        App.settle();
        assertNull(App.toast());
        assertFalse(Shared.getLoggedIn(login));
    }

    @Test
    public void unreachableServerShowsTheConnectionToast() {
        // Shared's server settings are pointed at a URL that cannot be connected to. The failed
        // connection must show the internet-connection toast, not the credentials one.
        Shared.setServer(login, "standin.db.StandInDriver", "jdbc:standin-none:x");
        logIn("0999000111", "demo123");
        App.waitFor(() -> login.getString(R.string.please_check_your_internet_connection).equals(App.toast()));
        assertFalse(Shared.getLoggedIn(login));
        assertFalse(login.isFinishing());
    }
}
