/*
 * Gathers static state shared across screens, plus helpers for the app's private preferences file.
 * The user's profile fields, login flag and server settings are kept in that file. Each is read
 * with a default when absent: an empty string for text, -1 for the id, 0 for the date parts and
 * false for the login flag. The shopping level, the loaded flag and the scheduled-order choice
 * live only in memory and are lost with the process. Network and keyboard helpers and two text
 * checks round it out.
 */
package com.quatanor.mar10;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quatanor.mar10.Activities.ScheduleOrder.Day;
import com.quatanor.mar10.Activities.ScheduleOrder.Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.regex.Pattern;

// Helpers shared by the screens, and the user's fields kept on the device.
public class Shared {

    /**
     * The dot excludes line terminators, so a full match needs five or more characters and no line
     * break.
     */
    public static final Pattern PASSWORD_PATTERN_AT_LEAST_FIVE_CHARACTERS = Pattern.compile(".{5,}");

    // The current level of the shopping screen; other screens set it back to the top.
    public static int size = 0;
    /**
     * Set true by the shopping screen each time it resumes; nothing in the shown code sets it
     * back.
     */
    public static boolean FragmentLoaded = false;

    /**
     * In memory only, unlike the preference-backed fields, so a new process starts with false and
     * nulls here.
     */
    private static boolean isScheduled = false;
    private static Day selectedDay;
    private static Time selectedTime;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("mar10", Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // A null read becomes the empty string, so every string getter in this class returns
        // non-null.
        String value = preferences(context).getString(key, "");
        return value == null ? "" : value;
    }

    private static void setString(Context context, String key, String value) {
        // apply writes to disk later, but reads through the preferences already see the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    private static void setInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean check_connection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no connection, as does having no active network.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // The server's driver and address, once SQLConnection has fetched them.
    public static void setServer(Context context, String driver, String url) {
        // Both keys go in one edit, so the driver and address are committed together.
        preferences(context).edit().putString("server_driver", driver).putString("server_url", url).apply();
    }

    public static String getServerDriver(Context context) {
        return getString(context, "server_driver");
    }

    public static String getServerUrl(Context context) {
        return getString(context, "server_url");
    }

    public static boolean getConnectedToFireBase(Context context) {
        // The stored address alone decides this: an empty or absent address means not yet fetched,
        // and any other value counts as fetched.
        return !getServerUrl(context).isEmpty();
    }

    public static void setOnline(SQLConnection connection, Context context) throws SQLException {
        // Sends the user's stored id, which is -1 when none is saved; the connection is closed
        // when the block ends.
        try (Connection con = connection.connect()) {
            PreparedStatement statement = con.prepareStatement("EXEC forApp 'Online',?,' ',' ',' '");
            statement.setInt(1, getId(context));
            statement.execute();
        }
    }

    public static void setLoogedIn(Context context, boolean loggedIn) {
        preferences(context).edit().putBoolean("logged_in", loggedIn).apply();
    }

    public static boolean getLoggedIn(Context context) {
        return preferences(context).getBoolean("logged_in", false);
    }

    public static void setID(Context context, int id) {
        setInt(context, "id", id);
    }

    public static int getId(Context context) {
        return preferences(context).getInt("id", -1);
    }

    public static void setUserName(Context context, String value) {
        setString(context, "user_name", value);
    }

    public static String getUserName(Context context) {
        return getString(context, "user_name");
    }

    public static void setPassword(Context context, String value) {
        setString(context, "password", value);
    }

    public static String getPassword(Context context) {
        return getString(context, "password");
    }

    public static void setEmail(Context context, String value) {
        setString(context, "email", value);
    }

    public static String getEmail(Context context) {
        return getString(context, "email");
    }

    public static void setPhone1(Context context, String value) {
        setString(context, "phone1", value);
    }

    public static String getPhone1(Context context) {
        return getString(context, "phone1");
    }

    public static void setPhone2(Context context, String value) {
        setString(context, "phone2", value);
    }

    public static String getPhone2(Context context) {
        return getString(context, "phone2");
    }

    public static void setPhone(Context context, String value) {
        setString(context, "phone", value);
    }

    public static String getPhone(Context context) {
        return getString(context, "phone");
    }

    public static void setYear(Context context, int value) {
        setInt(context, "year", value);
    }

    public static int getYear(Context context) {
        return preferences(context).getInt("year", 0);
    }

    public static void setMonth(Context context, int value) {
        setInt(context, "month", value);
    }

    public static int getMonth(Context context) {
        return preferences(context).getInt("month", 0);
    }

    public static void setDay(Context context, int value) {
        setInt(context, "day", value);
    }

    public static int getDay(Context context) {
        return preferences(context).getInt("day", 0);
    }

    public static void setGender(Context context, String value) {
        setString(context, "gender", value);
    }

    public static String getGender(Context context) {
        return getString(context, "gender");
    }

    public static void setImage(Context context, String value) {
        setString(context, "image", value);
    }

    // Touching anything but a text field hides the soft keyboard.
    public static void setupUI_for_hiding_keyboard(View view, final Context context) {
        if (view == null) {
            return;
        }
        // Text fields are skipped, so touching one still brings the keyboard up, while every other
        // view hides it on touch.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager manager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // Returning false lets the view's own touch handling and click listeners still
                    // run.
                    return false;
                }
            });
        }
        // Recurses through every child, so calling this on a screen's root covers its whole tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI_for_hiding_keyboard(((ViewGroup) view).getChildAt(i), context);
            }
        }
    }

    public static boolean at_least_one_digit(String text) {
        // (?s) lets the dots cross line breaks, so a digit anywhere in multi-line text counts; by
        // default \d matches only 0 to 9.
        return text.matches("(?s).*\\d.*");
    }

    public static boolean getIsScheduled() {
        return isScheduled;
    }

    public static void setIsScheduled(boolean scheduled) {
        isScheduled = scheduled;
    }

    public static Day getSelectedDay() {
        return selectedDay;
    }

    public static void setSelectedDay(Day day) {
        selectedDay = day;
    }

    public static Time getSelectedTime() {
        return selectedTime;
    }

    public static void setSelectedTime(Time time) {
        selectedTime = time;
    }
}
