/*
 * Checks that LoginOrSignUp's two buttons start Login and SignUp, and that the screen finishes
 * itself on resume once the logged-in flag is set.
 */
package com.quatanor.mar10.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quatanor.mar10.App;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginOrSignUpTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    @Test
    public void leadsToLoginAndSignUpAndClosesOnceLoggedIn() {
        // The controller is kept so the test can pause and resume this same activity instance
        // later.
        ActivityController<LoginOrSignUp> controller = Robolectric.buildActivity(LoginOrSignUp.class).setup();
        LoginOrSignUp activity = controller.get();

        activity.findViewById(R.id.go_to_login).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so the second
        // click's intent is the one read next.
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.go_to_sign_up).performClick();
        assertEquals(SignUp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A pause and resume while logged out must leave the screen open. After Shared.setLoogedIn
        // marks the user as logged in, the same cycle finishes it, so the check runs on resume.
        controller.pause().resume();
        assertFalse(activity.isFinishing());
        Shared.setLoogedIn(activity, true);
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }
}
