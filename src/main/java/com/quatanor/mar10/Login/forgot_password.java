/*
 * Shows a password-reset screen with one email field. The done button runs validateEmail, which
 * marks an empty or malformed address on the field's layout, and the cancel button leaves through
 * the same path as the back key. Typing clears the error again, and both entry and exit fade.
 */
package com.quatanor.mar10.Login;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

import java.util.Locale;

public class forgot_password extends AppCompatActivity
{
    ImageButton done,cancel;
    TextInputEditText email;
    private TextInputLayout textInputEmail;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_forgot_password);
        done = findViewById(R.id.done);
        textInputEmail = findViewById(R.id.email);
        email = findViewById(R.id.edit_text_email);
        cancel = findViewById(R.id.cancel);

        final TextView titleTXT = findViewById(R.id.textview);
        final TextView hintTXT = findViewById(R.id.textview2);
        // Ripple backgrounds and the cancel icon are set only on API 21 and above, where
        // Context.getDrawable(int) exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            done.setBackground(this.getDrawable(R.drawable.login_btn_ripple));
            cancel.setBackground(this.getDrawable(R.drawable.login_btn_ripple));
            cancel.setImageDrawable(this.getDrawable(R.drawable.ic_cancel));
        }
        // The asset font goes on both title and hint, and only when the display language name is
        // English.
        if(Locale.getDefault().getDisplayLanguage().equals("English")
                || Locale.getDefault().getDisplayLanguage().equals("en")
                || Locale.getDefault().getDisplayLanguage().equals("eng"))
        {
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/arial_black.ttf");
            titleTXT.setTypeface(tf);
            hintTXT.setTypeface(tf);

        }
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                done_click();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel_click();
            }
        });
        Shared.setupUI_for_hiding_keyboard(findViewById(R.id.main_layout),this);
        // Clears the email error on each text change so the message disappears once the user
        // edits.
        email.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                textInputEmail.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
    }

    /**
     * Runs validateEmail, which puts any message on the email layout itself.
     */
    private void done_click()
    {
        if (!validateEmail())
        {
            return;
        }
    }

    /**
     * Goes through onBackPressed so cancel gets the same fade transition as the back key.
     */
    private void cancel_click()
    {
        onBackPressed();
    }

    /**
     * Unlike the sign-up form, an empty email is an error here; a non-empty value must match
     * Patterns.EMAIL_ADDRESS in full.
     */
    private boolean validateEmail()
    {
        String emailInput = textInputEmail.getEditText().getText().toString().trim();
        if (emailInput.isEmpty())
        {
            textInputEmail.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput).matches())
        {
            textInputEmail.setError(getString(R.string.please_enter_a_valid_email));
            return false;
        }
        else
        {
            textInputEmail.setError(null);
            return true;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
