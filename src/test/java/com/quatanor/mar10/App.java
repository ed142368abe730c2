package com.quatanor.mar10;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import standin.db.StandInDriver;

// Test helper: the host's part of a start (Picasso's provider, the database stand-in from its seed),
// and waiting for the work that the app's screens hand to worker threads.
public class App {

    public static void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quatanor.mar10.com.squareup.picasso");
        StandInDriver.reset("mar10");
    }

    // Runs the main looper until the condition holds, while worker threads finish.
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    // Lets started worker threads finish and runs what they post.
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // The text of the newest CustomToast, or null.
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    // How many connections to the database stand-in are open, this count's own aside.
    public static int openConnections() throws Exception {
        try (Connection con = DriverManager.getConnection(StandInDriver.h2Url("mar10"));
             ResultSet count = con.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            count.next();
            return count.getInt(1) - 1;
        }
    }
}
