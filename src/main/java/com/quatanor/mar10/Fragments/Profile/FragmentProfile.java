/*
 * Shows and edits the signed-in user's profile. onViewCreated looks up the activity's views.
 * onResume fills them from the values kept in Shared, switches between the sign-in prompt and the
 * profile panel, and attaches every click handler. Each edit opens a PopupDialog held in the
 * static popupDialog field and builds a UsersProc call that resends all stored profile values with
 * one of them replaced. MakeConnection runs that call on a Threader worker, reloads the user row
 * through forApp and copies it back into Shared and the views on the UI thread. Addresses follow
 * the same pattern through addAddressCon, UpdateAddress and the inner AddressesAdapter, with
 * AddressManager holding the local list.
 */
package com.quatanor.mar10.Fragments.Profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputLayout;
import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.CustomToast;
import com.quatanor.mar10.Login.LoginOrSignUp;
import com.quatanor.mar10.NonScrollListView;
import com.quatanor.mar10.PopupDialog;
import com.quatanor.mar10.R;
import com.quatanor.mar10.SQLConnection;
import com.quatanor.mar10.Shared;
import com.quatanor.mar10.Threader;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Must be hosted by NewMainActivity, because onViewCreated casts the view's context to it. The
 * view fields below are only set once onViewCreated has run, which happens before onResume uses
 * them.
 */
public class FragmentProfile extends Fragment {

    /**
     * Host activity, used for view lookups, for runOnUiThread from worker threads and for the
     * transition override after starting login.
     */
    private NewMainActivity activity;
    /**
     * Parent view handed to every PopupDialog. It holds the activity's relativeLayout view, not
     * the container argument that onCreateView receives.
     */
    private RelativeLayout container;
    private Context context;
    private ImageButton edit_username, edit_mobile1, edit_mobile2, edit_email, edit_phone, edit_gender, logout, edit_birth;
    private ScrollView components;
    private TextView login, textView, addAddress;
    /**
     * Shared by every dialog this fragment opens. Each opener reassigns it, and the listeners read
     * the field at click time, so they act on whichever dialog was created last.
     */
    public static PopupDialog popupDialog;
    /**
     * Request codes compared against the codes passed back to onRequestPermissionsResult and
     * onActivityResult.
     */
    private static final int PERMISSION_READ_STORAGE = 12, IMAGE_CODE = 22;
    private ImageView icon, robot;
    /**
     * Username is the header name shown above the panel, and username is the field inside the
     * panel; both are filled with the same stored name.
     */
    private TextView Username, username, gender, mobile1, mobile2, phone, email, birth;
    /**
     * List of saved addresses. Its adapter is replaced with a fresh one built from AddressManager
     * after each insert, update or delete.
     */
    private NonScrollListView addresses;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Shared.size=0;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onResume() {
        // Signed-out users see the login prompt and the robot image, and the profile panel is
        // hidden. INVISIBLE keeps the hidden views' space in the layout.
        if (!Shared.getLoggedIn(context)) {
            login.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            robot.setVisibility(View.VISIBLE);
            components.setVisibility(View.INVISIBLE);
            Username.setVisibility(View.INVISIBLE);
        } else {
            login.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.INVISIBLE);
            robot.setVisibility(View.INVISIBLE);
            components.setVisibility(View.VISIBLE);
            Username.setVisibility(View.VISIBLE);

            // The three stored date parts are joined with slashes as they are stored; for example
            // 1990, 5 and 7 give 1990/5/7.
            birth.setText(Shared.getYear(context)+"/"+Shared.getMonth(context)+"/"+Shared.getDay(context));
            Username.setText(Shared.getUserName(context));
            username.setText(Shared.getUserName(context));
            gender.setText(Shared.getGender(context));
            mobile1.setText(Shared.getPhone1(context));
            mobile2.setText(Shared.getPhone2(context));
            phone.setText(Shared.getPhone(context));
            email.setText(Shared.getEmail(context));
        }

        // Runs after both branches, so the birth text is refreshed even when the user is signed
        // out.
        birth.setText(Shared.getYear(context)+"/"+Shared.getMonth(context)+"/"+Shared.getDay(context));

        /*basics*/

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout first asks for confirmation in popup_logout; nothing stored changes until
                // yes is pressed.
                popupDialog = new PopupDialog(context, R.layout.popup_logout, container);
                popupDialog.show();
                popupDialog.container_click();
                Button yes, no;
                no = popupDialog.findViewById(R.id.no);
                yes = popupDialog.findViewById(R.id.yes);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog.dismiss();
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the sign-in flag, the cached addresses and the id (set to -1),
                        // then calls onResume directly so the screen switches to its signed-out
                        // state without being reopened.
                        Shared.setLoogedIn(context, false);
                        AddressManager.Clear(context);
                        Shared.setID(context, -1);
                        popupDialog.dismiss();
                        onResume();
                    }
                });
            }
        });
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The adapter is rebuilt from AddressManager on each resume, so the list matches the
        // stored addresses after returning from another screen.
        addresses.setAdapter(new AddressesAdapter(context));
        /*Dialogue*/
        edit_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShowDialog shows the generic one-field popup and already wires cancel, so only
                // done is wired here.
                popupDialog = ShowDialog(getString(R.string.type_the_new_username), getString(R.string.user_name));
                Button done = popupDialog.findViewById(R.id.done);

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextInputLayout inputLayout = popupDialog.findViewById(R.id.input_layout);
                        EditText text = popupDialog.findViewById(R.id.edit_text);
                        // Blank or whitespace-only names are rejected, and the error is shown on
                        // the input layout.
                        if (validateInputLayout(inputLayout)) {
                            // UsersProc 'Update' takes, in order: id, user name, password, email,
                            // the constant 'U', mobile1, mobile2, phone, a blank, year, month,
                            // day, a blank, 0, three blanks and gender. Every profile edit resends
                            // all stored values and swaps in the one new value, here the user
                            // name. The trailing select @pp returns the procedure's return code as
                            // a one-row result for MakeConnection to read.
                            String EXEC = "declare @pp int; EXEC @pp = UsersProc 'Update'," + Shared.getId(context) + ",'" + escapeSql(text.getText().toString().trim()) + "','" + escapeSql(Shared.getPassword(context)) + "','" + escapeSql(Shared.getEmail(context)) + "','U','" + escapeSql(Shared.getPhone1(context)) + "','" + escapeSql(Shared.getPhone2(context)) + "','" + escapeSql(Shared.getPhone(context)) + "',' '," + Shared.getYear(context) + "," + Shared.getMonth(context) + "," + Shared.getDay(context) + ",' ',0,' ',' ',' ','" + escapeSql(Shared.getGender(context)) + "' select @pp";
                            MakeConnection(EXEC);
                        }
                    }
                });
            }
        });
        edit_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender uses its own popup with two radio buttons instead of the text-field
                // dialog.
                popupDialog = new PopupDialog(context, R.layout.popup_edit_gender, container);
                popupDialog.show();
                popupDialog.container_click();
                Button cancel, done;
                cancel = popupDialog.findViewById(R.id.cancel);
                done = popupDialog.findViewById(R.id.done);
                final RadioButton male = popupDialog.findViewById(R.id.male), female = popupDialog.findViewById(R.id.female);
                // Male is preselected only when the stored gender equals male in any letter case;
                // any other stored value preselects female.
                if (Shared.getGender(context).toLowerCase().equals("male")) {
                    male.setChecked(true);
                    female.setChecked(false);
                } else {
                    male.setChecked(false);
                    female.setChecked(true);
                }
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog.dismiss();
                    }
                });
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String EXEC = "";
                        // The two conditions are exact complements, so EXEC is always set. Female
                        // is sent unless male is checked and female is not. For example, male
                        // checked and female unchecked gives false || false here, which falls to
                        // the male branch.
                        if (!male.isChecked() || female.isChecked()) {
                            EXEC = "declare @pp int; EXEC @pp = UsersProc 'Update'," + Shared.getId(context) + ",'" + escapeSql(Shared.getUserName(context)) + "','" + escapeSql(Shared.getPassword(context)) + "','" + escapeSql(Shared.getEmail(context)) + "','U','" + escapeSql(Shared.getPhone1(context)) + "','" + escapeSql(Shared.getPhone2(context)) + "','" + escapeSql(Shared.getPhone(context)) + "',' '," + Shared.getYear(context) + "," + Shared.getMonth(context) + "," + Shared.getDay(context) + ",' ',0,' ',' ',' ','female' select @pp";
                        } else if (male.isChecked() && !female.isChecked()) {
                            EXEC = "declare @pp int; EXEC @pp = UsersProc 'Update'," + Shared.getId(context) + ",'" + escapeSql(Shared.getUserName(context)) + "','" + escapeSql(Shared.getPassword(context)) + "','" + escapeSql(Shared.getEmail(context)) + "','U','" + escapeSql(Shared.getPhone1(context)) + "','" + escapeSql(Shared.getPhone2(context)) + "','" + escapeSql(Shared.getPhone(context)) + "',' '," + Shared.getYear(context) + "," + Shared.getMonth(context) + "," + Shared.getDay(context) + ",' ',0,' ',' ',' ','male' select @pp";
                        }
                        MakeConnection(EXEC);
                        // The popup closes at once; the outcome is reported later by the toasts
                        // that MakeConnection shows.
                        popupDialog.dismiss();
                    }
                });
            }
        });
        edit_mobile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog = ShowDialog(getString(R.string.type_the_new_mobile1), getString(R.string.mobile1));
                final TextInputLayout inputLayout = popupDialog.findViewById(R.id.input_layout);
                // Switches the keyboard to digits for the mobile field.
                inputLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                Button done = popupDialog.findViewById(R.id.done);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText text = popupDialog.findViewById(R.id.edit_text);
                        if (validateInputLayout(inputLayout)) {
                            // The entered mobile1 fills its slot trimmed and with every space
                            // removed; for example 0912 345 678 is sent as 0912345678.
                            String EXEC = "declare @pp int; EXEC @pp = UsersProc 'Update'," + Shared.getId(context) + ",'" + escapeSql(Shared.getUserName(context)) + "','" + escapeSql(Shared.getPassword(context)) + "','" + escapeSql(Shared.getEmail(context)) + "','U','" + escapeSql(text.getText().toString().trim().replace(" ", "")) + "','" + escapeSql(Shared.getPhone2(context)) + "','" + escapeSql(Shared.getPhone(context)) + "',' '," + Shared.getYear(context) + "," + Shared.getMonth(context) + "," + Shared.getDay(context) + ",' ',0,' ',' ',' ','" + escapeSql(Shared.getGender(context)) + "' select @pp";
                            MakeConnection(EXEC);
                            popupDialog.dismiss();
                        }
                    }
                });
            }
        });
        edit_mobile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog = ShowDialog(getString(R.string.type_the_new_mobile2), getString(R.string.mobile2));
                TextInputLayout inputLayout = popupDialog.findViewById(R.id.input_layout);
                inputLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                Button done = popupDialog.findViewById(R.id.done);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText text = popupDialog.findViewById(R.id.edit_text);
                        // The entered mobile2 fills its slot, trimmed and with every space
                        // removed.
                        String EXEC = "declare @pp int; EXEC @pp = UsersProc 'Update'," + Shared.getId(context) + ",'" + escapeSql(Shared.getUserName(context)) + "','" + escapeSql(Shared.getPassword(context)) + "','" + escapeSql(Shared.getEmail(context)) + "','U','" + escapeSql(Shared.getPhone1(context)) + "','" + escapeSql(text.getText().toString().trim().replace(" ", "")) + "','" + escapeSql(Shared.getPhone(context)) + "',' '," + Shared.getYear(context) + "," + Shared.getMonth(context) + "," + Shared.getDay(context) + ",' ',0,' ',' ',' ','" + escapeSql(Shared.getGender(context)) + "' select @pp";
                        MakeConnection(EXEC);
                        popupDialog.dismiss();
                    }
                });
            }
        });
        edit_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog = ShowDialog(getString(R.string.type_the_new_phone), getString(R.string.phone));
                final TextInputLayout inputLayout = popupDialog.findViewById(R.id.input_layout);
                inputLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

                Button done = popupDialog.findViewById(R.id.done);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText text = popupDialog.findViewById(R.id.edit_text);
                        if (validateInputLayout(inputLayout)) {
                            // The phone value is only trimmed, so, unlike the mobile fields, its
                            // inner spaces are kept.
                            String EXEC = "declare @pp int; EXEC @pp = UsersProc 'Update'," + Shared.getId(context) + ",'" + escapeSql(Shared.getUserName(context)) + "','" + escapeSql(Shared.getPassword(context)) + "','" + escapeSql(Shared.getEmail(context)) + "','U','" + escapeSql(Shared.getPhone1(context)) + "','" + escapeSql(Shared.getPhone2(context)) + "','" + escapeSql(text.getText().toString().trim()) + "',' '," + Shared.getYear(context) + "," + Shared.getMonth(context) + "," + Shared.getDay(context) + ",' ',0,' ',' ',' ','" + escapeSql(Shared.getGender(context)) + "' select @pp";
                            MakeConnection(EXEC);
                            popupDialog.dismiss();
                        }
                    }
                });
            }
        });
        edit_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog = ShowDialog(getString(R.string.type_the_new_email), getString(R.string.email));
                Button done = popupDialog.findViewById(R.id.done);

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextInputLayout inputLayout = popupDialog.findViewById(R.id.input_layout);
                        EditText text = popupDialog.findViewById(R.id.edit_text);
                        // validateEmail rejects empty text and any text that the platform's
                        // Patterns.EMAIL_ADDRESS does not fully match.
                        if (validateEmail(inputLayout)) {
                            // The new address goes into the email slot; all other values come from
                            // Shared.
                            String EXEC = "declare @pp int; EXEC @pp = UsersProc 'Update'," + Shared.getId(context) + ",'" + escapeSql(Shared.getUserName(context)) + "','" + escapeSql(Shared.getPassword(context)) + "','" + escapeSql(text.getText().toString().trim()) + "','U','" + escapeSql(Shared.getPhone1(context)) + "','" + escapeSql(Shared.getPhone2(context)) + "','" + escapeSql(Shared.getPhone(context)) + "',' '," + Shared.getYear(context) + "," + Shared.getMonth(context) + "," + Shared.getDay(context) + ",' ',0,' ',' ',' ','" + escapeSql(Shared.getGender(context)) + "' select @pp";
                            MakeConnection(EXEC);
                            popupDialog.dismiss();
                        }
                    }
                });
            }
        });
        /*Address*/

        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All work for a new address happens in addAddressCon.
                addAddressCon();
            }
        });

        edit_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog = new PopupDialog(context, R.layout.popup_edit_birth, container);
                popupDialog.show();
                popupDialog.container_click();
                Button done = popupDialog.findViewById(R.id.done), cancel = popupDialog.findViewById(R.id.cancel);
                final Spinner year = popupDialog.findViewById(R.id.year),
                        month = popupDialog.findViewById(R.id.month),
                        day = popupDialog.findViewById(R.id.day);
                // Each spinner starts with a placeholder label at index 0, followed by the
                // numbers. Years run from 1950 to 2020, and days from 1 to 31 for every month.
                year.setAdapter(getAdapter(1950, 2020, getString(R.string.year)));
                month.setAdapter(getAdapter(1, 12, getString(R.string.month)));
                day.setAdapter(getAdapter(1, 31, getString(R.string.day)));

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getSelectedItem returns the shown string, so placeholders are caught by
                        // validateBirth before parseInt runs; parseInt on the placeholder label
                        // would throw NumberFormatException.
                        if (validateBirth(year.getSelectedItem().toString(), month.getSelectedItem().toString(), day.getSelectedItem().toString())) {
                            String EXEC = "declare @pp int; EXEC @pp = UsersProc 'Update'," + Shared.getId(context) + ",'" + escapeSql(Shared.getUserName(context)) + "','" + escapeSql(Shared.getPassword(context)) + "','" +
                                    escapeSql(Shared.getEmail(context)) + "','U','" + escapeSql(Shared.getPhone1(context)) + "','" + escapeSql(Shared.getPhone2(context)) + "','" +
                                    escapeSql(Shared.getPhone(context)) + "',' '," +
                                    Integer.parseInt(year.getSelectedItem().toString()) + "," + Integer
                                    .parseInt(month.getSelectedItem().toString()) + "," + Integer
                                    .parseInt(day.getSelectedItem().toString()) + ",' ',0,' ',' ',' ','" + escapeSql(Shared.getGender(context)) + "' select @pp";
                            MakeConnection(EXEC);
                            popupDialog.dismiss();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog.dismiss();
                    }
                });
            }
        });

        if (!Shared.getLoggedIn(context)) {
            login.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            robot.setVisibility(View.VISIBLE);
            components.setVisibility(View.INVISIBLE);
            Username.setVisibility(View.INVISIBLE);
        } else {
            login.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.INVISIBLE);
            robot.setVisibility(View.INVISIBLE);
            components.setVisibility(View.VISIBLE);
            Username.setVisibility(View.VISIBLE);
        }

        robot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shakes the robot image once for 700 ms; repeat(0) adds no extra runs.
                YoYo.with(Techniques.Shake)
                        .duration(700)
                        .repeat(0)
                        .playOn(robot);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen with a fade instead of the default transition.
                startActivity(new Intent(context, LoginOrSignUp.class));
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Set in Shared just before super.onResume, once all views and listeners are ready.
        Shared.FragmentLoaded=true;
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The context comes from the inflated view. The cast requires it to be a NewMainActivity,
        // otherwise it throws ClassCastException.
        context = view.getContext();
        activity = (NewMainActivity) context;
        // Views are found through the activity rather than through the given view, so ids are
        // searched across the activity's whole layout.
        components = activity.findViewById(R.id.components);
        login = activity.findViewById(R.id.login);
        textView = activity.findViewById(R.id.textview);
        addAddress = activity.findViewById(R.id.add_address);
        logout = activity.findViewById(R.id.logout);
        container = activity.findViewById(R.id.relativeLayout);
        icon = activity.findViewById(R.id.icon);
        robot = activity.findViewById(R.id.image);
        Username = activity.findViewById(R.id.main_user_name);
        username = activity.findViewById(R.id.user_name);
        gender = activity.findViewById(R.id.gender);
        mobile1 = activity.findViewById(R.id.phone1);
        mobile2 = activity.findViewById(R.id.phone2);
        phone = activity.findViewById(R.id.phone);
        email = activity.findViewById(R.id.email);
        birth = activity.findViewById(R.id.birth);
        addresses = activity.findViewById(R.id.addresses);


        // Starting values come from Shared; onResume writes them again when the user is signed in.
        Username.setText(Shared.getUserName(context));
        username.setText(Shared.getUserName(context));
        gender.setText(Shared.getGender(context));
        mobile1.setText(Shared.getPhone1(context));
        mobile2.setText(Shared.getPhone2(context));
        phone.setText(Shared.getPhone(context));
        email.setText(Shared.getEmail(context));

        edit_username = activity.findViewById(R.id.edit_user_name);
        edit_gender = activity.findViewById(R.id.edit_gender);
        edit_mobile1 = activity.findViewById(R.id.edit_mobile1);
        edit_mobile2 = activity.findViewById(R.id.edit_mobile2);
        edit_phone = activity.findViewById(R.id.edit_phone);
        edit_email = activity.findViewById(R.id.edit_email);
        edit_birth = activity.findViewById(R.id.edit_birth);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts the image picker only for the storage request whose first result is granted. An
        // empty result array is ignored.
        if (requestCode == PERMISSION_READ_STORAGE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageIntent();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles only a successful picker result that carries data. The URI string is saved in
        // Shared before decoding, so it is kept even if decoding fails.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == IMAGE_CODE) {
            String uri = String.valueOf(data.getData());
            Shared.setImage(context, uri);
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(uri));
                // decodeStream returns null for content it cannot decode, and setImageBitmap(null)
                // then clears the icon.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (inputStream != null) inputStream.close();
                icon.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*methods*/

    // Doubles single quotes so the value stays inside its T-SQL string literal
    private static String escapeSql(String value) {
        // A null input returns null, which the string concatenation at the call sites writes as
        // the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Opens the one-text-field popup with the given message and hint, wires cancel to dismiss, and
     * returns the dialog that is also stored in popupDialog. Callers attach their own done
     * handler.
     */
    private PopupDialog ShowDialog(String MSG, String hint) {
        popupDialog = new PopupDialog(context, R.layout.popup_with_edit_text, container);
        popupDialog.show();
        popupDialog.container_click();
        Button cancel = popupDialog.findViewById(R.id.cancel);
        TextView msg = popupDialog.findViewById(R.id.msg);
        TextInputLayout inputLayout = popupDialog.findViewById(R.id.input_layout);
        msg.setText(MSG);
        inputLayout.setHint(hint);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });
        return popupDialog;
    }

    /**
     * Runs a UsersProc statement whose first result column is a status code, then rereads the user
     * row and refreshes Shared and the views. A non-cancelable progress dialog covers the screen
     * until the worker's finally block dismisses it.
     */
    private void MakeConnection(final String query) {
        Dialog progressDialog;
        // API 21 and later get a translucent dialog built from custom_progress_dialog; older
        // versions use the platform ProgressDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Back presses and outside touches cannot close it while the worker is running.
        progressDialog.setCancelable(false);
        progressDialog.show();
        final SQLConnection connection = new SQLConnection();
        // | binds tighter than &&, so this reads check_connection && (getConnectedToFireBase |
        // ConnectWithFireBase). The non-short-circuit | calls ConnectWithFireBase whenever
        // check_connection is true, even when the stored flag is already set.
        if (Shared.check_connection(context) && Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context)) {
            final Dialog finalProgressDialog = progressDialog;
            // Database work runs off the UI thread. Every view or toast change below goes back
            // through activity.runOnUiThread.
            Threader.Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If connect returns null, the next call throws NullPointerException,
                        // which the catch below reports as a connection problem.
                        final Connection con = connection.connect();
                        PreparedStatement statement = con.prepareStatement(query);
                        ResultSet resultSet = statement.executeQuery();
                        // Because the query ends with select @pp, the first column of the first
                        // row holds the procedure's return code.
                        resultSet.next();
                        final int val = resultSet.getInt(1);
                        statement.clearBatch();

                        // Reloads the user's row by id before switching threads, so set is already
                        // positioned on its first row when the UI runnable reads it.
                        ResultSet set = con.prepareStatement("EXEC forApp 'LogInID'," + Shared.getId(context) + ",' ',' ',' '").executeQuery();
                        set.next();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each listed code has its own message: -10 general error, -1
                                // email in use, -2 mobile1 in use, -3 mobile2 in use, -4 user name
                                // in use. Any other code is treated as success.
                                if (val == -10) {
                                    CustomToast toast = new CustomToast(getString(R.string.an_error_happened), context);
                                    toast.show(Gravity.FILL_VERTICAL);
                                } else if (val == -1) {
                                    CustomToast toast = new CustomToast(getString(R.string.your_email_address_is_in_use), context);
                                    toast.show(Gravity.FILL_VERTICAL);
                                } else if (val == -2) {
                                    CustomToast toast = new CustomToast(getString(R.string.your_mobile1_is_in_use), context);
                                    toast.show(Gravity.FILL_VERTICAL);
                                } else if (val == -3) {
                                    CustomToast toast = new CustomToast(getString(R.string.your_mobile2_is_in_use), context);
                                    toast.show(Gravity.FILL_VERTICAL);
                                } else if (val == -4) {
                                    CustomToast toast = new CustomToast(getString(R.string.your_user_name_is_already_in_use_please_change_it), context);
                                    toast.show(Gravity.FILL_VERTICAL);
                                } else {
                                    try {
                                        // Columns of the reloaded row by index: 2 name, 3
                                        // password, 4 email, 6 mobile1, 7 mobile2, 8 phone, 15
                                        // gender, 16 day, 17 month, 18 year.
                                        Shared.setUserName(context, set.getString(2));
                                        Shared.setPassword(context, set.getString(3));
                                        Shared.setEmail(context, set.getString(4));
                                        Shared.setPhone1(context, set.getString(6));
                                        Shared.setPhone2(context, set.getString(7));
                                        Shared.setPhone(context, set.getString(8));
                                        Shared.setGender(context, set.getString(15));
                                        Shared.setDay(context, set.getInt(16));
                                        Shared.setMonth(context, set.getInt(17));
                                        Shared.setYear(context, set.getInt(18));
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                    username.setText(Shared.getUserName(context));
                                    gender.setText(Shared.getGender(context));
                                    Username.setText(Shared.getUserName(context));
                                    email.setText(Shared.getEmail(context));
                                    mobile1.setText(Shared.getPhone1(context));
                                    mobile2.setText(Shared.getPhone2(context));
                                    phone.setText(Shared.getPhone(context));
                                    birth.setText(Shared.getYear(context)+"/"+Shared.getMonth(context)+"/"+Shared.getDay(context));
                                    CustomToast toast = new CustomToast(getString(R.string.updated_successfully), context, Color.parseColor("#3DAA02"));
                                    toast.show(Gravity.BOTTOM);

                                }
                            }
                        });

                    } catch (SQLException | NullPointerException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast toast = new CustomToast(getString(R.string.please_check_your_internet_connection), context);
                                toast.show(Gravity.FILL_VERTICAL);
                            }
                        });
                        e.printStackTrace();
                    } finally {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalProgressDialog.dismiss();
                            }
                        });
                    }
                }
            });
        } else {
            // With no network, or when the connect check fails, the dialog closes at once and no
            // query runs.
            progressDialog.dismiss();
            CustomToast toast = new CustomToast(getString(R.string.please_check_your_internet_connection), context);
            toast.show(Gravity.FILL_VERTICAL);
        }
    }

    /**
     * Opens the address popup. When done is pressed with all three fields filled, it inserts the
     * address through UsersProc 'InsertAddress' on a worker, and a success code becomes the new
     * entry's id in AddressManager.
     */
    private void addAddressCon() {
        popupDialog = new PopupDialog(context, R.layout.popup_edit_or_add_address, container);
        popupDialog.show();
        popupDialog.container_click();
        Button done, cancel;
        done = popupDialog.findViewById(R.id.done);
        cancel = popupDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextInputLayout
                        address_aria = popupDialog.findViewById(R.id.address_aria),
                        address_street = popupDialog.findViewById(R.id.address_street),
                        address_floor = popupDialog.findViewById(R.id.address_floor);
                final EditText
                        aria = popupDialog.findViewById(R.id.edit_text_address_aria),
                        street = popupDialog.findViewById(R.id.edit_text_address_street),
                        floor = popupDialog.findViewById(R.id.edit_text_address_floor);

                // && stops at the first empty field, so only that field shows its error. For
                // example, an empty street leaves the floor field's error state unchanged.
                if (validateAddress(address_aria) && validateAddress(address_street) && validateAddress(address_floor)) {
                    Dialog progressDialog;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_progress_dialog);
                    } else {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    }
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    final SQLConnection connection = new SQLConnection();
                    // Same grouping as in MakeConnection: the network check && (stored flag |
                    // ConnectWithFireBase).
                    if (Shared.check_connection(context) && Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context)) {
                        final Dialog finalProgressDialog = progressDialog;
                        Threader.Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A null return surfaces as NullPointerException inside the try,
                                // and the finally block skips close when connect is null.
                                final Connection connect = connection.connect();
                                try {
                                    // Commas in each part are replaced with spaces before sending,
                                    // and the local Address below gets the same transformed text,
                                    // so both copies hold identical parts.
                                    ResultSet set = connect.prepareStatement("declare @pp int; EXEC @pp = UsersProc 'InsertAddress'," + Shared.getId(context) + ",' ',' ',' ','U',' ',' ',' ',' ',0,0,0,' ',0,'" + escapeSql(aria.getText().toString().trim().replace(",", " ")) + "','" + escapeSql(street.getText().toString().trim().replace(",", " ")) + "','" + escapeSql(floor.getText().toString().trim().replace(",", " ")) + "',' ' select @pp").executeQuery();
                                    set.next();
                                    // On success the return code is the new address's id, passed
                                    // as the last constructor argument below.
                                    final int val = set.getInt(1);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (val == -10) {
                                                CustomToast toast = new CustomToast(getString(R.string.an_error_happened), context);
                                                toast.show(Gravity.FILL_VERTICAL);
                                            } else if (val == -1) {
                                                CustomToast toast = new CustomToast(getString(R.string.your_address_is_in_use), context);
                                                toast.show(Gravity.FILL_VERTICAL);
                                            } else {
                                                Address address = new Address(aria.getText().toString().trim().replace(",", " "), street.getText().toString().trim().replace(",", " "), floor.getText().toString().trim().replace(",", " "), val);
                                                AddressManager.InsertAddress(context, address);
                                                // A fresh adapter rereads AddressManager, so the new
                                                // row appears.
                                                addresses.setAdapter(new AddressesAdapter(context));
                                                // The add popup closes only on success; on error
                                                // codes it stays open so the text can be changed.
                                                popupDialog.dismiss();
                                                CustomToast toast = new CustomToast(getString(R.string.updated_successfully), context, Color.parseColor("#3DAA02"));
                                                toast.show(Gravity.BOTTOM);
                                            }
                                        }
                                    });
                                } catch (SQLException | NullPointerException e) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CustomToast toast = new CustomToast(getString(R.string.please_check_your_internet_connection), context);
                                            toast.show(Gravity.FILL_VERTICAL);
                                        }
                                    });
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        // The connection is closed after each insert, whether it
                                        // succeeded or failed.
                                        if (connect != null) connect.close();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finalProgressDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        progressDialog.dismiss();
                        CustomToast toast = new CustomToast(getString(R.string.please_check_your_internet_connection), context);
                        toast.show(Gravity.FILL_VERTICAL);
                    }
                }
            }
        });
    }

    /**
     * Runs a ready-made address update query. On a success code it replaces oldAdd with newAdd in
     * AddressManager, refreshes the list and closes the given edit popup. Error codes leave the
     * popup open so the user can change the text.
     */
    private void UpdateAddress(final String query, final PopupDialog popupDialog, final Address oldAdd, final Address newAdd) {
        Dialog progressDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
        final SQLConnection connection = new SQLConnection();
        if (Shared.check_connection(context) && Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context)) {
            final Dialog finalProgressDialog = progressDialog;
            Threader.Thread(new Runnable() {
                @Override
                public void run() {
                    final Connection connect = connection.connect();
                    try {
                        // The first column of the first row holds the procedure's return code, as
                        // in MakeConnection.
                        ResultSet set = connect.prepareStatement(query).executeQuery();
                        set.next();
                        final int val = set.getInt(1);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (val == -10) {
                                    CustomToast toast = new CustomToast(getString(R.string.an_error_happened), context);
                                    toast.show(Gravity.FILL_VERTICAL);
                                } else if (val == -1) {
                                    CustomToast toast = new CustomToast(getString(R.string.your_address_is_in_use), context);
                                    toast.show(Gravity.FILL_VERTICAL);
                                } else {
                                    // Only a success code touches the local list, so the server
                                    // and AddressManager change together.
                                    AddressManager.UpdateAddress(context, oldAdd, newAdd);
                                    addresses.setAdapter(new AddressesAdapter(context));
                                    popupDialog.dismiss();
                                    CustomToast toast = new CustomToast(getString(R.string.updated_successfully), context, Color.parseColor("#3DAA02"));
                                    toast.show(Gravity.BOTTOM);
                                }
                            }
                        });
                    } catch (SQLException | NullPointerException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast toast = new CustomToast(getString(R.string.please_check_your_internet_connection), context);
                                toast.show(Gravity.FILL_VERTICAL);
                            }
                        });
                        e.printStackTrace();
                    } finally {
                        try {
                            // Closes the connection in every outcome before dismissing the
                            // progress dialog.
                            if (connect != null) connect.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalProgressDialog.dismiss();
                            }
                        });
                    }
                }
            });
        } else {
            progressDialog.dismiss();
            CustomToast toast = new CustomToast(getString(R.string.please_check_your_internet_connection), context);
            toast.show(Gravity.FILL_VERTICAL);
        }
    }

    /*class*/
    private class AddressesAdapter extends BaseAdapter {
        private ArrayList<Address> addresses;

        public AddressesAdapter(Context context) {
            addresses = AddressManager.getAddresses(context);
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused; the
            // SuppressLint annotation silences the related lint warning.
            View view = getLayoutInflater().inflate(R.layout.address_list_adapter, null);

            if (!addresses.get(position).equals("") && !addresses.get(position).equals(" ")) {
                TextView number, address;
                ImageButton delete, edit;
                number = view.findViewById(R.id.number);
                address = view.findViewById(R.id.address);
                delete = view.findViewById(R.id.delete);
                edit = view.findViewById(R.id.edit_address);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog = new PopupDialog(context, R.layout.popup_edit_or_add_address, container);
                        popupDialog.show();
                        popupDialog.container_click();
                        Button done, cancel;
                        done = popupDialog.findViewById(R.id.done);
                        cancel = popupDialog.findViewById(R.id.cancel);
                        final TextInputLayout
                                address_aria = popupDialog.findViewById(R.id.address_aria),
                                address_street = popupDialog.findViewById(R.id.address_street),
                                address_floor = popupDialog.findViewById(R.id.address_floor);
                        final EditText
                                aria = popupDialog.findViewById(R.id.edit_text_address_aria),
                                street = popupDialog.findViewById(R.id.edit_text_address_street),
                                floor = popupDialog.findViewById(R.id.edit_text_address_floor);
                        // Prefills the three fields with the current parts so only the changed
                        // text needs typing.
                        aria.setText(addresses.get(position).getAria());
                        street.setText(addresses.get(position).getStreet());
                        floor.setText(addresses.get(position).getFloor());
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupDialog.dismiss();
                            }
                        });
                        done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (validateAddress(address_aria) && validateAddress(address_street) && validateAddress(address_floor)) {
                                    // Sends the existing address's id with the new parts,
                                    // replacing commas with spaces as on insert.
                                    String Query = "declare @pp int; EXEC @pp = UsersProc 'UpdateAddress'," + Shared.getId(context) + ",' ',' ',' ','U',' ',' ',' ',' ',0,0,0,' ',"+ addresses.get(position).getId() +",'" + escapeSql(aria.getText().toString().trim().replace(",", " ")) + "','" + escapeSql(street.getText().toString().trim().replace(",", " ")) + "','" + escapeSql(floor.getText().toString().trim().replace(",", " ")) + "',' ' select @pp";
                                    // newAdd carries the same id as the entry it replaces, and
                                    // UpdateAddress applies it locally only after a success code.
                                    UpdateAddress(Query, popupDialog, addresses.get(position), new Address(aria.getText().toString().trim().replace(",", " "), street.getText().toString().trim().replace(",", " "), floor.getText().toString().trim().replace(",", " "),addresses.get(position).getId()));
                                }
                            }
                        });
                    }
                });
                // Row numbers are 1-based: position 0 shows 1.
                number.setText((position + 1) + "");
                address.setText(addresses.get(position).getDisplayString());
                delete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The id is read from a fresh AddressManager list rather than from this
                        // adapter's snapshot.
                        String EXEC = "declare @pp int; EXEC @pp = UsersProc 'DeleteAddress'," + Shared.getId(context) + ",' ',' ',' ','U',' ',' ',' ',' ',0,0,0,' ',"+ AddressManager.getAddresses(context).get(position).getId() +",' ',' ',' ',' ' select @pp";
                        // MakeConnection runs the delete on a worker and reports the outcome by
                        // toast. Meanwhile the local entry is removed and the list rebuilt right
                        // away, without waiting for the server result.
                        MakeConnection(EXEC);
                        AddressManager.DeleteAddress(context, position);
                        // FragmentProfile.this is needed because the adapter's own addresses field
                        // shadows the fragment's list view.
                        FragmentProfile.this.addresses.setAdapter(new AddressesAdapter(context));
                    }
                });
            }
            return view;
        }
    }

    /*Validations*/

    private boolean validateInputLayout(TextInputLayout textInputLayout) {

        // Whitespace-only text counts as empty. A valid value clears any error shown earlier.
        if (textInputLayout.getEditText().getText().toString().trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        } else {
            textInputLayout.setError(null);
        }
        return true;
    }

    private boolean validateAddress(TextInputLayout textInputLayout) {

        // Same rule as validateInputLayout, applied to each address field.
        if (textInputLayout.getEditText().getText().toString().trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        } else {
            textInputLayout.setError(null);
        }
        return true;
    }

    private boolean validateBirth(String year, String month, String day) {
        // Fails if any spinner is still on its placeholder, comparing against the same strings
        // getAdapter put at index 0.
        if (year.equals(getString(R.string.year)) || month.equals(getString(R.string.month)) || day.equals(getString(R.string.day))) {
            CustomToast toast = new CustomToast(getString(R.string.enter_your_birthday), context);
            toast.show(Gravity.FILL_VERTICAL);
            return false;
        }
        return true;
    }

    private boolean validateEmail(TextInputLayout textInputLayout) {
        String email = textInputLayout.getEditText().getText().toString().trim();

        if (email.isEmpty()) {
            textInputLayout.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            textInputLayout.setError(getString(R.string.please_enter_a_valid_email));
            return false;
        } else {
            textInputLayout.setError(null);
        }
        return true;
    }

    /**
     * Builds spinner values: firstVal, then every number from from through to inclusive, as
     * strings. For example getAdapter(1, 12, label) yields 13 items, with the label at index 0.
     */
    private ArrayAdapter<String> getAdapter(int from, int to, String firstVal) {
        ArrayList<String> values = new ArrayList<>();
        values.add(firstVal);
        for (int x = from; x <= to; x++) {
            values.add(x + "");
        }
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, values);
        // The dropdown rows use the same simple layout as the closed spinner.
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        return stringArrayAdapter;
    }

    private void ImageIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, IMAGE_CODE);
    }

}
