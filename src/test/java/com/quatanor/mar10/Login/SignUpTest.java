/*
 * Drives the SignUp form by filling every field and pressing done. A new user must get a users row
 * with a joined addresses row, the same profile and address stored locally, RESULT_OK, and a
 * waiting LoginOrSignUp that finishes on its next resume. An e-mail already taken, even in
 * different case, is refused with a toast and adds no user. A password with no digit is stopped
 * with a field error.
 */
package com.quatanor.mar10.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.quatanor.mar10.App;
import com.quatanor.mar10.Fragments.Profile.AddressManager;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import standin.db.StandInDriver;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private SignUp signUp;

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    // Lets the screen's worker thread end before the next test.
    @After
    public void tearDown() {
        App.settle();
    }

    private void open(Intent intent) {
        // Builds SignUp from the given intent. Tests that do not need the chooser pass an empty
        // Intent.
        signUp = Robolectric.buildActivity(SignUp.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) signUp.findViewById(id)).setText(text);
    }

    /**
     * Fills each field with fixed values; only the e-mail and password vary between tests.
     */
    private void fill(String email, String password) {
        type(R.id.edit_text_user_name, "newbie");
        type(R.id.edit_text_password, password);
        type(R.id._edit_text_confirm_password, password);
        // The phone is typed with spaces and is expected back as "0999555666", so spaces are
        // removed before storing.
        type(R.id.edit_text_phone1, "0999 555 666");
        type(R.id.edit_text_email, email);
        type(R.id.edit_text_address_aria, "New Town");
        type(R.id.edit_text_address_street, "Side Street 9");
        type(R.id.edit_text_address_floor, "Ground floor");
        ((RadioButton) signUp.findViewById(R.id.female)).setChecked(true);
        ((Spinner) signUp.findViewById(R.id.year)).setSelection(51);   // 2000
        ((Spinner) signUp.findViewById(R.id.month)).setSelection(2);
        ((Spinner) signUp.findViewById(R.id.day)).setSelection(3);
        // Idles the main looper so the radio and spinner selections are applied before done is
        // pressed.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newUserIsCreatedOnTheServerAndLoggedIn() throws Exception {
        // Signing up from the chooser's own intent, with the chooser paused, lets its later resume
        // show it closes once sign-up has logged the user in.
        ActivityController<LoginOrSignUp> chooser = Robolectric.buildActivity(LoginOrSignUp.class).setup();
        chooser.get().findViewById(R.id.go_to_sign_up).performClick();
        Intent intent = shadowOf(chooser.get()).getNextStartedActivity();
        assertEquals(SignUp.class.getName(), intent.getComponent().getClassName());
        chooser.pause();
        open(intent);
        fill("new@example.com", "secret7");
        signUp.findViewById(R.id.done).performClick();
        App.waitFor(() -> signUp.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertTrue(Shared.getLoggedIn(signUp));
        int id = Shared.getId(signUp);
        assertEquals("newbie", Shared.getUserName(signUp));
        assertEquals("0999555666", Shared.getPhone1(signUp));
        assertEquals(2000, Shared.getYear(signUp));
        assertEquals("female", Shared.getGender(signUp));
        assertEquals("New Town,Side Street 9,Ground floor", AddressManager.getAddresses(signUp).get(0).getDisplayString());
        // The user and address rows are joined on the id that Shared kept. The password is stored
        // as typed and online is 1. Spinner indexes 2 and 3 come back as birth month 2 and day 3.
        try (Connection c = DriverManager.getConnection(StandInDriver.h2Url("mar10"));
             ResultSet rs = c.createStatement().executeQuery("SELECT u.user_name, u.password, u.email, u.phone1, u.gender,"
                     + " u.birth_year, u.birth_month, u.birth_day, u.online, a.id, a.street FROM users u JOIN addresses a ON a.user_id = u.id WHERE u.id = " + id)) {
            assertTrue(rs.next());
            assertEquals("newbie secret7 new@example.com 0999555666 female 2000 2 3 1",
                    rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5)
                            + " " + rs.getInt(6) + " " + rs.getInt(7) + " " + rs.getInt(8) + " " + rs.getInt(9));
            // The local address carries the server's address id, so later address changes can
            // refer to the same row.
            assertEquals(rs.getInt(10), AddressManager.getAddresses(signUp).get(0).getId());
        }
        // Resuming the chooser after sign-up finishes it, as it does for any logged-in resume.
        chooser.resume();
        assertTrue(chooser.get().isFinishing());
    }

    @Test
    public void emailInUseShowsItsToast() throws Exception {
        open(new Intent());
        fill("Demo@Example.com", "secret7");
        signUp.findViewById(R.id.done).performClick();
        App.waitFor(() -> signUp.getString(R.string.your_email_address_is_in_use).equals(App.toast()));
        assertFalse(Shared.getLoggedIn(signUp));
        assertFalse(signUp.isFinishing());
        try (Connection c = DriverManager.getConnection(StandInDriver.h2Url("mar10"));
             ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM users")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    public void passwordWithoutDigitShowsItsFieldError() {
        open(new Intent());
        // "secretx" has seven characters, enough for length, but no digit, so it fails only on the
        // digit rule.
        fill("new@example.com", "secretx");
        signUp.findViewById(R.id.done).performClick();
        App.settle();
        TextInputLayout password = signUp.findViewById(R.id.password);
        assertEquals(signUp.getString(R.string.password_must_contain_at_least_one_digit), password.getError().toString());
        assertFalse(Shared.getLoggedIn(signUp));
    }
}
