/*
 * Reaches forgot_password through the intent that Login starts from its forgot_password link. It
 * then walks the screen's e-mail field through empty, malformed and well-formed input, reading the
 * error off the TextInputLayout each time.
 */
package com.quatanor.mar10.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.quatanor.mar10.App;
import com.quatanor.mar10.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    // Login's "forgot password" opens the screen; it checks its e-mail field and does nothing more.
    @Test
    public void checksItsEmailField() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        // The intent Login started is taken from its shadow and replayed to build the screen, so
        // any extras Login puts on it reach forgot_password.
        forgot_password screen = Robolectric.buildActivity(forgot_password.class, shadowOf(login).getNextStartedActivity()).setup().get();
        TextInputLayout email = screen.findViewById(R.id.email);
        EditText text = screen.findViewById(R.id.edit_text_email);

        screen.findViewById(R.id.done).performClick();
        assertEquals(screen.getString(R.string.filed_cannot_be_empty), email.getError().toString());
        // Typing alone clears the error before any new click, so the field resets its error when
        // its text changes.
        text.setText("demo@");
        assertNull(email.getError());
        // "demo@" is not empty but has nothing after the at sign, so it gets the invalid-email
        // error instead of the empty-field one.
        screen.findViewById(R.id.done).performClick();
        assertEquals(screen.getString(R.string.please_enter_a_valid_email), email.getError().toString());
        text.setText("demo@example.com");
        screen.findViewById(R.id.done).performClick();
        // The main looper is idled so any posted work from the click runs. Even then the screen
        // shows no error, stays open and starts no activity.
        ShadowLooper.idleMainLooper();
        assertNull(email.getError());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
