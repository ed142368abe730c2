/*
 * Tests the order tracking screen against rows inserted into orders and order_steps. The activity
 * gets the order id, state, time and order number as extras. The test waits until the fourth
 * step's date appears, then checks which steps are dated and marked, the estimated and additional
 * minutes, and the worker photo. Finally it stores a new step and checks that refresh shows it.
 */
package com.quatanor.mar10.Activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.quatanor.mar10.App;
import com.quatanor.mar10.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import standin.db.StandInDriver;

@RunWith(RobolectricTestRunner.class)
public class TrackingOrderTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /**
     * Binds args in order to the ? placeholders with setObject, so ints and strings keep their
     * types. The connection closes even when execute throws.
     */
    static void sql(String sql, Object... args) throws Exception {
        try (Connection con = DriverManager.getConnection(StandInDriver.h2Url("mar10"))) {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.execute();
        }
    }

    private static String text(TrackingOrder activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void trackingMarksTheReachedStepsAndRefreshes() throws Exception {
        sql("INSERT INTO orders (id, user_id, worker_name, worker_image) VALUES (61, 1, 'Sami', '~/Images/Workers/sami.png')");
        String step = "INSERT INTO order_steps (order_id, step, reached_at, additional_min, estimated_min) VALUES (61, ?, ?, ?, ?)";
        sql(step, 1, "2024-03-05 10:00:00", 0, 0);
        sql(step, 2, "2024-03-05 10:05:00", 0, 20);
        // Step 3 is left out, so its date stays empty and its text stays grey while step 4 counts
        // as reached.
        sql(step, 4, "2024-03-05 10:40:00", 5, 25);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackingOrder.class)
                .putExtra("state", "OnWay").putExtra("time", "2024-03-05 10:00").putExtra("order_number", "000061").putExtra("id", 61);
        TrackingOrder activity = Robolectric.buildActivity(TrackingOrder.class, intent).setup().get();
        // The steps arrive after the activity is built, so the test polls until date4 is no longer
        // empty.
        App.waitFor(() -> !text(activity, R.id.date4).isEmpty());

        assertEquals("000061", text(activity, R.id.order_count));
        assertEquals("2024-03-05 10:00", text(activity, R.id.date1));
        // Each date shows the stored timestamp cut to minutes.
        assertEquals("2024-03-05 10:05", text(activity, R.id.date2));
        assertEquals("", text(activity, R.id.date3));
        assertEquals("2024-03-05 10:40", text(activity, R.id.date4));
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.text4)).getCurrentTextColor());
        assertEquals(Color.parseColor("#8A8A8A"), ((TextView) activity.findViewById(R.id.text3)).getCurrentTextColor());
        assertNull(((android.widget.ImageView) activity.findViewById(R.id.img2)).getDrawable());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.img5)).getDrawable());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.img4)).getDrawable()); // the worker's photo stays
        // The times come from the last reached step: estimated 25 and additional 5. The estimate's
        // text has two spaces before min.
        assertEquals("25  min", text(activity, R.id.estimated_time));
        assertEquals("5 min", text(activity, R.id.additional_time));

        activity.findViewById(R.id.img4).performClick(); // the delivery worker's photo, full screen
        assertNotNull(activity.findViewById(R.id.relativeLayout).findViewById(R.id.image));

        // A fifth step with estimate 0 is stored after the screen has loaded. Refresh must reload
        // the steps, and the estimate of 0 then shows as the not-specified text.
        sql(step, 5, "2024-03-05 10:55:00", 0, 0);
        activity.findViewById(R.id.refresh).performClick();
        App.waitFor(() -> !text(activity, R.id.date5).isEmpty());
        assertEquals("2024-03-05 10:55", text(activity, R.id.date5));
        assertEquals(activity.getString(R.string.not_specified_yet) + "  min", text(activity, R.id.estimated_time));
    }
}
