/*
 * Runs the registration screen: it fills three date spinners, clears field errors as the user
 * types, and hides the done button while the soft keyboard takes up much of the screen. A tap on
 * done runs every validator and checks the network and the Firebase link. It then shows a progress
 * dialog the user cannot cancel and hands a stored-procedure insert to Threader.Thread. The
 * procedure's first result column decides the outcome: a positive value is the new user id, which
 * is saved with the form values through Shared and AddressManager before the activity finishes
 * with RESULT_OK, while a set of negative codes each show a message. The year, month and day
 * strings are shared between the spinner listeners, validateBirth and the insert.
 */
package com.quatanor.mar10.Login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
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
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the form views found in onCreate; the validators and the insert read them directly, so
 * onCreate must have run before any click handler fires.
 */
public class SignUp extends AppCompatActivity
{
    ImageButton done;
    private TextInputLayout textInputUsername, textInputPassword,textInputPhone1,textInputEmail, textInputConfirmPassword, textInputAddressAria, textInputAddressStreet, textInputAddressFloor;
    private TextInputEditText username, password, confirm_password, mobile1, mobile2, phone, email, address_aria, address_street, address_floor;
    private Spinner year, month, day;
    private RadioButton male, female;
    /**
     * Start as the prompt strings and are overwritten by each spinner selection; validateBirth
     * treats a value still equal to its prompt as unset, and the insert sends them as strings
     * before parsing them to int for Shared.
     */
    private String yearTXT, monthTXT, dayTXT;
    /**
     * Typed as Dialog so either the themed Dialog or the ProgressDialog built in onCreate fits; it
     * is shown before the insert and dismissed only in the worker's finally block.
     */
    private Dialog progressDialog;
    /**
     * Remembers the last keyboard state seen by the layout listener, so done's visibility changes
     * only when that state flips and not on every layout pass.
     */
    private boolean isKeyboardShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fade in and fade out on entry; onBackPressed applies the same pair on exit.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_sign_up);

        done = findViewById(R.id.done);
        textInputPassword = findViewById(R.id.password);
        textInputUsername = findViewById(R.id.user_name);
        textInputConfirmPassword = findViewById(R.id.confirm_password);
        textInputPhone1 = findViewById(R.id.phone1);
        textInputEmail = findViewById(R.id.email);
        textInputAddressAria = findViewById(R.id.address_aria);
        textInputAddressStreet = findViewById(R.id.address_street);
        textInputAddressFloor = findViewById(R.id.address_floor);
        password = findViewById(R.id.edit_text_password);
        username = findViewById(R.id.edit_text_user_name);
        confirm_password = findViewById(R.id._edit_text_confirm_password);
        mobile1 = findViewById(R.id.edit_text_phone1);
        mobile2 = findViewById(R.id.edit_text_phone2);
        phone = findViewById(R.id.edit_text_phone);
        email = findViewById(R.id.edit_text_email);
        address_aria = findViewById(R.id.edit_text_address_aria);
        address_street = findViewById(R.id.edit_text_address_street);
        address_floor = findViewById(R.id.edit_text_address_floor);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        year = findViewById(R.id.year);
        month = findViewById(R.id.month);
        day = findViewById(R.id.day);
        // Seeded with the same strings that getAdapter puts first in each spinner, so
        // validateBirth fails until the user picks all three.
        yearTXT = getString(R.string.year);
        monthTXT = getString(R.string.month);
        dayTXT = getString(R.string.day);
        final TextView title = findViewById(R.id.textview);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            done.setBackground(getDrawable(R.drawable.login_btn_ripple));
        }
        // getDisplayLanguage returns the language name as shown in the default locale, so an
        // English locale yields "English"; only then is the asset font set on the title.
        if(Locale.getDefault().getDisplayLanguage().equals("English")
                || Locale.getDefault().getDisplayLanguage().equals("en")
                || Locale.getDefault().getDisplayLanguage().equals("eng"))
        {
            Typeface TF = Typeface.createFromAsset(getAssets(), "fonts/arial_black.ttf");
            title.setTypeface(TF);

        }
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                done_click();
            }
        });
        // Each watcher clears its own layout's error on the first keystroke; mobile2 and phone
        // have no layout here, so they get no watcher.
        password.addTextChangedListener(getWatcher(textInputPassword));
        username.addTextChangedListener(getWatcher(textInputUsername));
        confirm_password.addTextChangedListener(getWatcher(textInputConfirmPassword));
        email.addTextChangedListener(getWatcher(textInputEmail));
        mobile1.addTextChangedListener(getWatcher(textInputPhone1));
        address_aria.addTextChangedListener(getWatcher(textInputAddressAria));
        address_street.addTextChangedListener(getWatcher(textInputAddressStreet));
        address_floor.addTextChangedListener(getWatcher(textInputAddressFloor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // On API 21 and above a translucent, title-less Dialog with a custom layout is used;
            // older versions fall back to a ProgressDialog without a message.
            progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
        }
        else
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Not cancelable, so the back key cannot hide it while the insert runs; the finally block
        // in done_click is what dismisses it.
        progressDialog.setCancelable(false);
        Shared.setupUI_for_hiding_keyboard(findViewById(R.id.main_layout), this);
        // Each spinner gets its prompt plus min..max inclusive, e.g. years 1950 to 2020 give 71
        // numbers plus the prompt, 72 items in all.
        year.setAdapter(getAdapter(1950,2020, getString(R.string.year)));
        month.setAdapter(getAdapter(1,12, getString(R.string.month)));
        day.setAdapter(getAdapter(1,31, getString(R.string.day)));
        // Picking position 0 stores the prompt text again, so going back to the prompt makes
        // validateBirth fail.
        year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                yearTXT = (String) adapterView.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });
        month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                monthTXT = (String) adapterView.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });
        day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                dayTXT = (String) adapterView.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });
        // Runs on every layout pass of main_layout to judge whether the soft keyboard is open, and
        // keeps the done button hidden while it is.
        findViewById(R.id.main_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();

                findViewById(R.id.main_layout).getWindowVisibleDisplayFrame(r);
                int screenHeight = findViewById(R.id.main_layout).getRootView().getHeight();

                // Height below the visible frame; e.g. root 2000 px and visible bottom 1200 gives
                // 800, which exceeds 2000 * 0.15 = 300, so the keyboard counts as shown.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15)
                { // 0.15 ratio is perhaps enough to determine keypad height.
                    if (!isKeyboardShowing)
                    {
                        isKeyboardShowing = true;
                        done.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    if (isKeyboardShowing)
                    {
                        isKeyboardShowing = false;
                        done.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Validates, checks connectivity, then runs the insert through Threader; any return before
     * progressDialog.show() leaves no dialog to dismiss.
     */
    private void done_click()
    {
        final SQLConnection connection = new SQLConnection();
        // The non-short-circuit | makes every validator run, so all bad fields show their errors
        // at once instead of stopping at the first one.
        if (!validateUsername() |
            !validateBirth() |
            !validatePassword() |
            !validateEmail() |
            !validateAddressAria() |
            !validateAddressStreet() |
            !validateAddressFloor() |
            !validateEmail() |
            !validateConfirmPassword() |
            !validatePhone1())
        {
            return;
        }
        // Both parts must hold: Shared.check_connection returns true, and either a Firebase link
        // already exists or ConnectWithFireBase succeeds; with | the connect call runs even when
        // getConnectedToFireBase already returns true.
        if (!(Shared.check_connection(this) && (Shared.getConnectedToFireBase(this) | connection.ConnectWithFireBase(this))))
        {
            new CustomToast(getString(R.string.please_check_your_internet_connection),this).show(Gravity.FILL_VERTICAL);
            return;
        }
        // Shown before the worker starts; on every path the worker's finally block dismisses it on
        // the UI thread.
        progressDialog.show();

        Threader.Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // If connect yields null, prepareStatement throws NullPointerException, which the
                // second catch turns into the internet-connection message.
                Connection con2 = connection.connect();
                try
                {
                    String mobile2Text = (mobile2.getText().toString().trim().equals("")) ? " " : mobile2.getText().toString().trim();
                    String phoneText = (phone.getText().toString().trim().equals("")) ? " " : phone.getText().toString().trim();
                    // "male" only when male is checked and female is not; any other state,
                    // including neither being checked, gives "female".
                    String gender = (male.isChecked() && !female.isChecked()) ? "male" : "female";
                    // The 13 ? markers are filled in order: username, password, email, mobile1,
                    // mobile2, phone, year, month, day, the three address parts, gender; the
                    // literals between them are fixed arguments to the procedure.
                    PreparedStatement preparedStatement = con2.prepareStatement(
                            "EXEC UsersProc 'insert',0,?,?,?,'U',?,?,?,' ',?,?,?,' ',0,?,?,?,?");
                    preparedStatement.setString(1, username.getText().toString().trim());
                    preparedStatement.setString(2, password.getText().toString().trim());
                    preparedStatement.setString(3, email.getText().toString().trim());
                    // Spaces inside the number are removed too, e.g. "050 123 4567" becomes
                    // "0501234567"; Shared.setPhone1 later stores it the same way.
                    preparedStatement.setString(4, mobile1.getText().toString().trim().replace(" ", ""));
                    preparedStatement.setString(5, mobile2Text.replace(" ", ""));
                    preparedStatement.setString(6, phoneText);
                    preparedStatement.setString(7, yearTXT);
                    preparedStatement.setString(8, monthTXT);
                    preparedStatement.setString(9, dayTXT);
                    // Commas become spaces in all three address parts, both here and in the
                    // Address stored locally, e.g. "Block 5, Flat 2" becomes "Block 5  Flat 2".
                    preparedStatement.setString(10, address_aria.getText().toString().trim().replace(",", " "));
                    preparedStatement.setString(11, address_street.getText().toString().trim().replace(",", " "));
                    preparedStatement.setString(12, address_floor.getText().toString().trim().replace(",", " "));
                    preparedStatement.setString(13, gender);
                    ResultSet resultSet2 = preparedStatement.executeQuery();
                    // Only the first row is read; column 1 is the status code, and on success
                    // column 2 is passed as the last Address argument.
                    resultSet2.next();
                    final int result = resultSet2.getInt(1);
                    preparedStatement.clearBatch();
                    // Positive means a new user id, saved with the form values so the app counts
                    // as logged in; -1 to -4 mean email, first mobile, second mobile or username
                    // is taken, -10 is a generic error, and any other value such as 0 shows no
                    // message and only dismisses the dialog.
                    if (result > 0)
                    {
                        Shared.setLoogedIn(SignUp.this, true);
                        Shared.setID(SignUp.this, result);
                        // setOnline runs only if the logged-in flag just written reads back as
                        // true.
                        if (Shared.getLoggedIn(SignUp.this))Shared.setOnline(connection, SignUp.this);
                        Shared.setUserName(SignUp.this, username.getText().toString().trim());
                        Shared.setPassword(SignUp.this, password.getText().toString().trim());
                        Shared.setEmail(SignUp.this, email.getText().toString().trim());
                        AddressManager.InsertAddress(SignUp.this,
                                new Address(
                                        address_aria.getText().toString().trim().replace(",", " "),
                                        address_street.getText().toString().trim().replace(",", " "),
                                        address_floor.getText().toString().trim().replace(",", " "),
                                        resultSet2.getInt(2))
                        );
                        Shared.setPhone1(SignUp.this, mobile1.getText().toString().trim().replace(" ", ""));
                        Shared.setPhone2(SignUp.this, mobile2.getText().toString().trim().replace(" ", ""));
                        Shared.setPhone(SignUp.this, phone.getText().toString().trim());
                        // yearTXT, monthTXT and dayTXT hold numeric spinner items here, since
                        // validateBirth rejected the prompt values before the worker started.
                        Shared.setYear(SignUp.this, Integer.parseInt(yearTXT));
                        Shared.setMonth(SignUp.this, Integer.parseInt(monthTXT));
                        Shared.setDay(SignUp.this, Integer.parseInt(dayTXT));
                        Shared.setGender(SignUp.this, gender);
                        new CustomToast(getString(R.string.successfully_logged_in),SignUp.this,Color.parseColor("#3DAA02")).show(Gravity.BOTTOM);
                        // The caller receives RESULT_OK; finish closes the screen, and the finally
                        // block still dismisses the dialog afterwards.
                        setResult(RESULT_OK);
                        finish();
                    }
                    else if (result == -1 )
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                new CustomToast(getString(R.string.your_email_address_is_in_use),SignUp.this).show(Gravity.FILL_VERTICAL);
                            }
                        });
                    }
                    else if (result == -2 )
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                new CustomToast(getString(R.string.your_mobile1_is_in_use),SignUp.this).show(Gravity.FILL_VERTICAL);
                            }
                        });
                    }
                    else if (result == -3)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                new CustomToast(getString(R.string.your_mobile2_is_in_use),SignUp.this).show(Gravity.FILL_VERTICAL);
                            }
                        });
                    }
                    else if (result == -4 )
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                new CustomToast(getString(R.string.your_user_name_is_already_in_use_please_change_it),SignUp.this).show(Gravity.FILL_VERTICAL);
                            }
                        });
                    }
                    else if (result == -10)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                new CustomToast(getString(R.string.an_error_happened),SignUp.this).show(Gravity.FILL_VERTICAL);
                            }
                        });
                    }
                }
                catch (SQLException e)
                {
                    // Any SQLException from preparing, running or reading the query ends in the
                    // generic error message.
                    e.printStackTrace();
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            new CustomToast(getString(R.string.an_error_happened),SignUp.this).show(Gravity.FILL_VERTICAL);                        }
                    });
                }
                catch (NullPointerException e)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            new CustomToast(getString(R.string.please_check_your_internet_connection),SignUp.this).show(Gravity.FILL_VERTICAL);                        }
                    });
                    e.printStackTrace();
                }
                finally
                {
                    // Runs after a success, an error code or an exception alike: the connection is
                    // closed if it was opened, and the dialog is dismissed on the UI thread.
                    try { if (con2 != null) con2.close(); } catch (SQLException e) { e.printStackTrace(); }
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressDialog.dismiss();
                        }
                    });
                }

            }
        });
    }

    /**
     * Rejects only an empty trimmed value and otherwise clears any earlier error; the phone and
     * address validators below follow the same rule for their own fields.
     */
    private boolean validateUsername()
    {
        String usernameInput = textInputUsername.getEditText().getText().toString().trim();
        if (usernameInput.isEmpty())
        {
            textInputUsername.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        }
        else
        {
            textInputUsername.setError(null);
            return true;
        }
    }
    private boolean validatePhone1()
    {
        String phone1Input = textInputPhone1.getEditText().getText().toString().trim();
        if (phone1Input.isEmpty())
        {
            textInputPhone1.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        }
        else
        {
            textInputPhone1.setError(null);
            return true;
        }
    }
    /**
     * Checks run in order and stop at the first failure, so only one message shows: empty, then
     * Shared.PASSWORD_PATTERN_AT_LEAST_FIVE_CHARACTERS matched against the whole trimmed text,
     * then Shared.at_least_one_digit, then inner spaces.
     */
    private boolean validatePassword()
    {
        String passwordInput = textInputPassword.getEditText().getText().toString().trim();
        if (passwordInput.isEmpty())
        {
            textInputPassword.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        }
        if (!Shared.PASSWORD_PATTERN_AT_LEAST_FIVE_CHARACTERS.matcher(passwordInput).matches())
        {
            textInputPassword.setError(getString(R.string.password_must_contain_at_least_five_characters));
            return false;
        }
        if (!Shared.at_least_one_digit(passwordInput))
        {
            textInputPassword.setError(getString(R.string.password_must_contain_at_least_one_digit));
            return false;
        }
        // The input was trimmed, so only spaces inside the password reach this check; "  abc12  "
        // is judged as "abc12".
        if (passwordInput.contains(" "))
        {
            textInputPassword.setError(getString(R.string.password_must_contain_no_white_spaces));
            return false;
        }
        textInputPassword.setError(null);
        return true;
    }
    /**
     * Both fields are trimmed before comparing, so "abc12 " confirms "abc12"; an empty
     * confirmation is reported before any mismatch.
     */
    private boolean validateConfirmPassword()
    {
        String confirmPasswordInput = textInputConfirmPassword.getEditText().getText().toString().trim();
        String passwordInput = textInputPassword.getEditText().getText().toString().trim();
        if (confirmPasswordInput.isEmpty())
        {
            textInputConfirmPassword.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        }
        if (!passwordInput.equals(confirmPasswordInput))
        {
            textInputConfirmPassword.setError(getString(R.string.password_does_not_match));
            return false;
        }
        textInputConfirmPassword.setError(null);
        return true;
    }
    /**
     * Email is optional here: an empty value returns true without clearing an earlier error, which
     * the text watcher removes on the next edit anyway.
     */
    private boolean validateEmail()
    {
        String emailInput = textInputEmail.getEditText().getText().toString().trim();
        if (emailInput.isEmpty())
        {
            return true;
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
    private boolean validateAddressAria()
    {
        String addressInput = textInputAddressAria.getEditText().getText().toString().trim();
        if (addressInput.isEmpty())
        {
            textInputAddressAria.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        }
        else
        {
            textInputAddressAria.setError(null);
            return true;
        }
    }
    private boolean validateAddressStreet()
    {
        String addressInput = textInputAddressStreet.getEditText().getText().toString().trim();
        if (addressInput.isEmpty())
        {
            textInputAddressStreet.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        }
        else
        {
            textInputAddressStreet.setError(null);
            return true;
        }
    }
    private boolean validateAddressFloor()
    {
        String addressInput = textInputAddressFloor.getEditText().getText().toString().trim();
        if (addressInput.isEmpty())
        {
            textInputAddressFloor.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        }
        else
        {
            textInputAddressFloor.setError(null);
            return true;
        }
    }
    /**
     * Reports through a toast rather than a field error because spinners have no input layout; it
     * fails while any of the three still holds its prompt text.
     */
    private boolean validateBirth()
    {
        if (yearTXT.equals(getString(R.string.year)) || monthTXT.equals(getString(R.string.month)) || dayTXT.equals(getString(R.string.day)))
        {
            new CustomToast(getString(R.string.enter_your_birthday),SignUp.this).show(Gravity.FILL_VERTICAL);
            return false;
        }
        return true;
    }

    /**
     * Builds msg followed by the decimal strings min..max inclusive; e.g. (1, 12, month prompt)
     * gives 13 items with the prompt at position 0.
     */
    private ArrayAdapter<String> getAdapter(final int min,final int max,final String msg)
    {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(msg);
        for(int i = min; i <= max; i++)
        {
            arrayList.add("" + i);
        }
        // The closed spinner uses the platform simple_spinner_item, while the dropdown rows use
        // the app's spinner_item layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayList);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        return adapter;
    }
    /**
     * One watcher per layout; only onTextChanged acts, clearing the error so a shown message goes
     * away as soon as the user edits that field.
     */
    private TextWatcher getWatcher(final TextInputLayout textInputLayout)
    {
        return new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                textInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        };
    }

    /**
     * Applies the fade pair on exit so leaving matches the entry transition.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
