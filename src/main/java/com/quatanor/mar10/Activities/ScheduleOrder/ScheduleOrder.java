/*
 * Lets the user pick a delivery day and time from two fixed lists and stores the choice in Shared.
 * Days scroll horizontally and times vertically, and each list has its own adapter holding a
 * selected index. If Shared already marks a schedule, the saved day and time are matched back to
 * list positions and preselected. The done button writes the adapters' current selections into
 * Shared, sets the scheduled flag and leaves the screen.
 */
package com.quatanor.mar10.Activities.ScheduleOrder;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

import java.util.ArrayList;

public class ScheduleOrder extends AppCompatActivity {
    private RecyclerView Days;
    private RecyclerView Times;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_order);

        ImageButton back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Days = findViewById(R.id.schedule_days_list);
        Times = findViewById(R.id.schedule_times_list);
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        Days.setLayoutManager(horizontalLayout);

        LinearLayoutManager verticalLayout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        Times.setLayoutManager(verticalLayout);

        // The days and their dates are fixed values built here rather than loaded, and all are
        // marked AVAIABLE.
        ArrayList<Day> days = new ArrayList<>();
        days.add(new  Day(getString(R.string.sunday),"12/12/2021",Day.AVAIABLE));
        days.add(new  Day(getString(R.string.monday),"13/12/2021",Day.AVAIABLE));
        days.add(new  Day(getString(R.string.tuesday),"14/12/2021",Day.AVAIABLE));
        days.add(new  Day(getString(R.string.wednesday),"15/12/2021",Day.AVAIABLE));
        ScheduleDayAdapter daysAdapter = new ScheduleDayAdapter(days,this);
        Days.setAdapter(daysAdapter);

        // Slots run half-hourly from 11:30 Am to 04:30 Pm. Each state is the localized available
        // or not-available text, which ScheduleTimeAdapter compares against to choose the colour
        // and to allow selection.
        ArrayList<Time> times = new ArrayList<>();
        times.add(new Time("11:30",getString(R.string.available),"Am"));
        times.add(new Time("12:00",getString(R.string.available),"Pm"));
        times.add(new Time("12:30",getString(R.string.notavailable),"Pm"));
        times.add(new Time("01:00",getString(R.string.available),"Pm"));
        times.add(new Time("01:30",getString(R.string.notavailable),"Pm"));
        times.add(new Time("02:00",getString(R.string.available),"Pm"));
        times.add(new Time("02:30",getString(R.string.notavailable),"Pm"));
        times.add(new Time("03:00",getString(R.string.available),"Pm"));
        times.add(new Time("03:30",getString(R.string.available),"Pm"));
        times.add(new Time("04:00",getString(R.string.notavailable),"Pm"));
        times.add(new Time("04:30",getString(R.string.available),"Pm"));
        ScheduleTimeAdapter timesAdapter = new ScheduleTimeAdapter(times,this);
        Times.setAdapter(timesAdapter);

        if (Shared.getIsScheduled()){
            Day selectedDay = Shared.getSelectedDay();
            Time selectedTime = Shared.getSelectedTime();
            int DayPos = -1;
            int TimePos = -1;
            // A day matches only when both date and name are equal. The loop does not stop early,
            // so the last match wins, and DayPos stays -1 if nothing matches.
            for (int i = 0 ; i < days.size() ; i++) {
                if (days.get(i).getDayDate().equals(selectedDay.getDayDate()) && days.get(i).getDayName().equals(selectedDay.getDayName())) {
                    DayPos = i;
                }
            }
            // Times match on both the clock text and the Am/Pm suffix; TimePos likewise stays -1
            // without a match.
            for (int i = 0 ; i < times.size() ; i++) {
                if (times.get(i).getTime().equals(selectedTime.getTime()) && times.get(i).getAMorPM().equals(selectedTime.getAMorPM()))
                    TimePos = i;
            }
            // Setting the positions after the adapters are attached triggers a refresh, so the
            // restored choice is highlighted.
            daysAdapter.setSelectedPos(DayPos);
            timesAdapter.setSelectedPos(TimePos);
        }
        ImageButton ok = findViewById(R.id.done);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads whatever index each adapter holds at tap time: the user's last tap, the
                // restored position or the default 0.
                Shared.setSelectedDay(daysAdapter.getDays().get(daysAdapter.getSelectedPos()));
                Shared.setSelectedTime(timesAdapter.getTimes().get(timesAdapter.getSelectedPos()));
                // The flag is set only after both selections are stored, so the next opening of
                // this screen finds them for preselection.
                Shared.setIsScheduled(true);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
