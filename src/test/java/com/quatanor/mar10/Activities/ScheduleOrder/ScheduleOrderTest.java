/*
 * Tests the schedule screen's day and time pickers. Cards in two RecyclerViews are clicked, and a
 * card counts as selected when its background equals the SELECTED colour. Done stores the choice
 * in Shared, and a newly built activity is expected to show that choice selected again.
 */
package com.quatanor.mar10.Activities.ScheduleOrder;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.App;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScheduleOrderTest {
    private static final int SELECTED = Color.parseColor("#C1FFC501");

    @Before
    public void setUp() throws Exception {
        App.start();
        // Clears the schedule flag kept in Shared, so a choice left by another test does not
        // preselect cards.
        Shared.setIsScheduled(false);
    }

    /**
     * Lays the list out at 2000 by 2000 so its cards are bound, then returns the child at that
     * position. Each child is assumed to be a CardView.
     */
    private static CardView card(ScheduleOrder activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 2000);
        return (CardView) view.getChildAt(position);
    }

    private static boolean selected(ScheduleOrder activity, int list, int position) {
        return card(activity, list, position).getCardBackgroundColor().getDefaultColor() == SELECTED;
    }

    @Test
    public void pickingADayAndAnAvailableTimeIsKept() {
        ScheduleOrder activity = Robolectric.buildActivity(ScheduleOrder.class).setup().get();
        card(activity, R.id.schedule_days_list, 1).performClick();
        card(activity, R.id.schedule_times_list, 2).performClick(); // 12:30, not available
        // The unavailable time is refused, so the first time card stays selected.
        assertTrue(selected(activity, R.id.schedule_times_list, 0));
        assertFalse(selected(activity, R.id.schedule_times_list, 2));
        card(activity, R.id.schedule_times_list, 3).performClick();
        assertTrue(selected(activity, R.id.schedule_days_list, 1));
        assertFalse(selected(activity, R.id.schedule_days_list, 0));
        activity.findViewById(R.id.done).performClick();
        // Runs what done posted to the main looper; only after that is the activity expected to be
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertTrue(Shared.getIsScheduled());
        assertEquals("Monday 13/12/2021", Shared.getSelectedDay().getDayName() + " " + Shared.getSelectedDay().getDayDate());
        assertEquals("01:00 Pm", Shared.getSelectedTime().getTime() + " " + Shared.getSelectedTime().getAMorPM());

        // A second activity reads the stored choice back: day card 1 and time card 3 are selected,
        // and time card 0 is not.
        ScheduleOrder again = Robolectric.buildActivity(ScheduleOrder.class).setup().get();
        assertTrue(selected(again, R.id.schedule_days_list, 1));
        assertTrue(selected(again, R.id.schedule_times_list, 3));
        assertFalse(selected(again, R.id.schedule_times_list, 0));
    }
}
