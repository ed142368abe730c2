/*
 * Offers a choice between the login and sign-up screens, and closes itself once the user is logged
 * in.
 */
package com.quatanor.mar10.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

public class LoginOrSignUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fade is applied as this screen opens, before its content is set.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_login_or_sign_up);

        findViewById(R.id.go_to_login).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {startActivity(new Intent(LoginOrSignUp.this, Login.class));}});
        findViewById(R.id.go_to_sign_up).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {startActivity(new Intent(LoginOrSignUp.this, SignUp.class));}});
    }

    // Once the user has logged in or signed up, the screen that opened this one is back.
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, the first one included, so opening this screen while already
        // logged in closes it at once.
        if (Shared.getLoggedIn(this)) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
