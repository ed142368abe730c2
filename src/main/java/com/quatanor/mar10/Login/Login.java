/*
 * Login screen: checks the mobile and password fields, then sends them to a SQL stored procedure.
 * On a matching row it stores the user's profile and addresses through Shared and AddressManager.
 * done_click runs the query inside a Threader runnable behind a non-cancelable progress dialog,
 * and every UI change from that runnable goes back through runOnUiThread. A successful login shows
 * a toast and closes the screen; a successful sign-up started from here also closes it, through
 * onActivityResult. Field errors are shown on the TextInputLayouts and cleared as soon as the user
 * types.
 */
package com.quatanor.mar10.Login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quatanor.mar10.CustomToast;
import com.quatanor.mar10.Fragments.Profile.Address;
import com.quatanor.mar10.Fragments.Profile.AddressManager;
import com.quatanor.mar10.R;
import com.quatanor.mar10.SQLConnection;
import com.quatanor.mar10.Shared;
import com.quatanor.mar10.Threader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

public class Login extends AppCompatActivity {

    /**
     * Request code for the sign-up screen; onActivityResult acts only on this code.
     */
    private static final int SignRES = 12;
    ImageButton done,cancel;
    TextView sign_up,forgot_password;
    TextInputEditText mobile,password;
    private TextInputLayout textInputPassword,textInputMobile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_login);

        done=findViewById(R.id.done);
        cancel=findViewById(R.id.cancel);
        sign_up=findViewById(R.id.sign_up);
        forgot_password=findViewById(R.id.forgot_password);

        textInputPassword=findViewById(R.id.password);
        textInputMobile=findViewById(R.id.mobile);
        password=findViewById(R.id.edit_text_password);
        mobile=findViewById(R.id.edit_text_mobile);

        TextView textview=findViewById(R.id.textview);


        // Context.getDrawable(int) exists from API 21, so older devices keep the layout's own
        // backgrounds and cancel icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            done.setBackground(getDrawable(R.drawable.login_btn_ripple));// set drawable to ImageButton
            cancel.setBackground(getDrawable(R.drawable.login_btn_ripple));// set drawable to ImageButton
            cancel.setImageDrawable(getDrawable(R.drawable.ic_cancel));
        }

        // The bundled font is applied only when the default locale's display-language name equals
        // one of these three strings; otherwise the layout's fonts stay.
        if (Locale.getDefault().getDisplayLanguage().equals("English") || Locale.getDefault().getDisplayLanguage().equals("en") || Locale.getDefault().getDisplayLanguage().equals("eng")){
            Typeface face =  Typeface.createFromAsset(getAssets(), "fonts/arial_black.ttf");
            textview.setTypeface(face);
            forgot_password.setTypeface(face);
            sign_up.setTypeface(face);
        }

        sign_up.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {sign_up_click();}});
        forgot_password.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {forgot_password_click();}});
        done.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {done_click();}});
        cancel.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {cancel_click();}});

        password.addTextChangedListener(getWatcher(textInputPassword));
        mobile.addTextChangedListener(getWatcher(textInputMobile));

        Shared.setupUI_for_hiding_keyboard(findViewById(R.id.main_layout),this);
    }

    private void forgot_password_click(){
        startActivity( new Intent(this,forgot_password.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void sign_up_click(){
        startActivityForResult(new Intent(this,SignUp.class),SignRES);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void cancel_click(){ this.onBackPressed(); }

    private void done_click(){
        final SQLConnection connection=new SQLConnection();
        // The non-short-circuit | runs both validators, so both fields show their errors at once;
        // with || an empty mobile would hide a password error.
        if(!validateMobile() | !validatePassword()) {
            // validation errors are shown on the input fields
        }else{
            // | binds tighter than &&, so this reads check_connection && (getConnectedToFireBase |
            // ConnectWithFireBase). Once the connection check passes, ConnectWithFireBase is
            // called even when the stored flag is already true.
            if (Shared.check_connection(Login.this) && Shared.getConnectedToFireBase(this) | connection.ConnectWithFireBase(Login.this)){
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_progress_dialog);
                // The dialog cannot be cancelled, so it stays until the finally block below
                // dismisses it, on success or failure.
                dialog.setCancelable(false);
                dialog.show();
                Threader.Thread(new Runnable() {
                    @Override
                    public void run() {
                        Connection con = connection.connect();
                        try {
                            // The two placeholders take the trimmed mobile and password; a
                            // returned row means the credentials matched, and no row means they
                            // did not.
                            PreparedStatement preparedStatement = con.prepareStatement("EXEC forApp 'LogIn',0,?,?,' '");
                            preparedStatement.setString(1, mobile.getText().toString().trim());
                            preparedStatement.setString(2, password.getText().toString().trim());
                            ResultSet resultSet = preparedStatement.executeQuery();
                            if (resultSet.next()) {
                                // The login flag and id are set before the profile is read; if
                                // reading fails, the inner catch below sets the flag back to
                                // false.
                                Shared.setLoogedIn(Login.this, true);
                                Shared.setID(Login.this,Integer.parseInt(resultSet.getString(1)));
                                try {
                                    if (Shared.getLoggedIn(Login.this)) {
                                        Shared.setOnline(connection,Login.this);
                                    }
                                    // Profile values are read by column position, so these indexes
                                    // must follow the procedure's column order; columns 5 and 9 to
                                    // 14 are not read here.
                                    Shared.setUserName(Login.this,resultSet.getString(2));
                                    Shared.setPassword(Login.this,resultSet.getString(3));
                                    Shared.setEmail(Login.this,resultSet.getString(4));
                                    Shared.setPhone1(Login.this,resultSet.getString(6));
                                    Shared.setPhone2(Login.this,resultSet.getString(7));
                                    Shared.setPhone(Login.this,resultSet.getString(8));
                                    Shared.setYear(Login.this,resultSet.getInt(18));
                                    Shared.setMonth(Login.this,resultSet.getInt(17));
                                    Shared.setDay(Login.this,resultSet.getInt(16));
                                    Shared.setGender(Login.this,resultSet.getString(15));
                                    preparedStatement.clearBatch();
                                    // Each address row becomes one Address built from columns 3,
                                    // 5, 4 and 1, added through AddressManager.
                                    ResultSet addressSet = con.prepareStatement("EXEC forApp 'AddressUser',"+Shared.getId(Login.this)+",' ',' ',' '").executeQuery();
                                    while (addressSet.next()){
                                        AddressManager.InsertAddress(Login.this,new Address(addressSet.getString(3),addressSet.getString(5),addressSet.getString(4),addressSet.getInt(1)));
                                    }
                                } catch (SQLException | NullPointerException ex) { Shared.setLoogedIn(Login.this, false); AddressManager.Clear(Login.this); throw ex; }
                                runOnUiThread(new Runnable() {@Override public void run() {new CustomToast(getString(R.string.successfully_logged_in),Login.this,Color.parseColor("#3DAA02")).show(Gravity.BOTTOM);onBackPressed();}});
                            }else {
                                runOnUiThread(new Runnable() {@Override public void run() {new CustomToast(getString(R.string.invalid_username_or_password),Login.this).show(Gravity.FILL_VERTICAL);}});
                            }
                            resultSet.close();

                            preparedStatement.close();
                        } catch (SQLException | NullPointerException e){
                            runOnUiThread(new Runnable() {@Override public void run() {new CustomToast(getString(R.string.please_check_your_internet_connection),Login.this).show(Gravity.FILL_VERTICAL);}});
                            e.printStackTrace();
                        } finally {
                            // The finally block runs on every path, so the connection is closed
                            // and the progress dialog dismissed whether the login succeeded,
                            // failed or threw.
                            try { if (con != null) con.close(); } catch (SQLException e) { e.printStackTrace(); }
                            runOnUiThread(new Runnable() {@Override public void run() {dialog.dismiss();}});
                        }
                    }
                });
            }else{
                // Shown directly, since this branch starts no runnable.
                new CustomToast(getString(R.string.please_check_your_internet_connection),Login.this).show(Gravity.FILL_VERTICAL);
            }
        }
    }


    private boolean validateMobile() {
       String Mobile = textInputMobile.getEditText().getText().toString().trim();
        if (Mobile.isEmpty()){
            textInputMobile.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        }else{
            textInputMobile.setError(null);
            return true;
        }
    }

    /**
     * The password is trimmed, then checked for emptiness first and against the shared pattern
     * second, so only one error message shows at a time.
     */
    private boolean validatePassword() {
        String Password = textInputPassword.getEditText().getText().toString().trim();
        if (Password.isEmpty()){
            textInputPassword.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        }else if (!Shared.PASSWORD_PATTERN_AT_LEAST_FIVE_CHARACTERS.matcher(Password).matches()){
            textInputPassword.setError(getString(R.string.password_must_contain_at_least_five_characters));
            return false;
        }else{
            textInputPassword.setError(null);
            return true;
        }
    }

    /**
     * The returned watcher clears the given layout's error on any text change, so an error shown
     * by a validator disappears as soon as the user edits that field.
     */
    private TextWatcher getWatcher(final TextInputLayout view)
    {
        return new TextWatcher() {
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                view.setError(null);
            }
            public void afterTextChanged(final Editable s) {}
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful sign-up closes this screen as well, through onBackPressed.
        if (resultCode == RESULT_OK && requestCode==SignRES){
            onBackPressed();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
