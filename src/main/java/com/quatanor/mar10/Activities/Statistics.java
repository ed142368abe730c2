/*
 * Draws three ring charts, one per level, each filled against a 220 maximum with four stacked
 * category arcs whose counts arrive as intent extras. onCreate turns each level's four raw counts
 * into running totals, adds a grey background series and then the four data series to that level's
 * DecoView, and queues animation events that target those series by the indices addSeries
 * returned. The levels animate one after another through fixed event delays, and levels two and
 * three skip their data series entirely when all four counts are zero. Each level's raw counts are
 * also summed into an "n/220" label.
 */
package com.quatanor.mar10.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.quatanor.mar10.R;

public class Statistics extends AppCompatActivity {
    private final float mSeriesMax1 = 220;              // Maximum value of all events in chart
    private final float mSeriesMax2 = 220;              // Maximum value of all events in chart
    private final float mSeriesMax3 = 220;              // Maximum value of all events in chart
    /**
     * One DecoView per level; every series and event for a level goes to its own view, and the
     * index fields below are only meaningful for the view that returned them.
     */
    private DecoView mDecoViewLVL1;
    private DecoView mDecoViewLVL2;
    private DecoView mDecoViewLVL3;
    /**
     * Index of each level's grey background series, returned by addSeries and passed to setIndex
     * so the fill event animates that series.
     */
    private int mBackIndex1;
    private int mBackIndex2;
    private int mBackIndex3;
    /**
     * Data series indices; for levels two and three they stay at their default of 0 when the
     * all-zero branch skips creating the data series.
     */
    private int PresentIndex1;
    private int PaidIndex1;
    private int BlackHoursIndex1;
    private int FreeIndex1;
    private int PresentIndex2;
    private int PaidIndex2;
    private int BlackHoursIndex2;
    private int FreeIndex2;
    private int PresentIndex3;
    private int PaidIndex3;
    private int BlackHoursIndex3;
    private int FreeIndex3;
    private TextView FullCountFirst;
    private TextView FullCountSecond;
    private TextView FullCountThird;

    /**
     * Running totals read by the createEvents methods; each holds its own category plus every
     * category before it in the order free, paid, blackHours, present.
     */
    private int free1, paid1, blackHours1, present1;
    private int free2, paid2, blackHours2, present2;
    private int free3, paid3, blackHours3, present3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics);
        mDecoViewLVL1 = findViewById(R.id.level_one);
        mDecoViewLVL2 = findViewById(R.id.level_two);
        mDecoViewLVL3 = findViewById(R.id.level_three);

        FullCountFirst = findViewById(R.id.count1);
        FullCountSecond = findViewById(R.id.count2);
        FullCountThird = findViewById(R.id.count3);

        // Series are stacked, so each field holds the running total up to that series
        Intent intent = getIntent();
        // getExtras() must be non-null here, and Bundle.getInt yields 0 for a key that is absent,
        // so a missing count behaves like an empty category.
        int free1  = intent.getExtras().getInt("free1");
        int paid1  = intent.getExtras().getInt("paid1");
        int blackHours1  = intent.getExtras().getInt("blackHours1");
        int present1  = intent.getExtras().getInt("present1");

        this.free1 = free1;
        this.paid1 = this.free1 + paid1;
        this.blackHours1 = this.paid1 + blackHours1;
        // Example: free 10, paid 20, blackHours 5, present 30 give fields 10, 30, 35 and 65, so
        // the outermost arc ends at 65 of 220.
        this.present1 = this.blackHours1 + present1;

        int free2  = intent.getExtras().getInt("free2");
        int paid2  = intent.getExtras().getInt("paid2");
        int blackHours2  = intent.getExtras().getInt("blackHours2");
        int present2  = intent.getExtras().getInt("present2");

        this.free2 = free2;
        this.paid2 = this.free2 + paid2;
        this.blackHours2 = this.paid2 + blackHours2;
        this.present2 = this.blackHours2 + present2;

        int free3  = intent.getExtras().getInt("free3");
        int paid3  = intent.getExtras().getInt("paid3");
        int blackHours3  = intent.getExtras().getInt("blackHours3");
        int present3  = intent.getExtras().getInt("present3");

        this.free3 = free3;
        this.paid3 = this.free3 + paid3;
        this.blackHours3 = this.paid3 + blackHours3;
        this.present3 = this.blackHours3 + present3;

        final View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The background is added before the data series so it gets its own index and is drawn
        // beneath the coloured arcs.
        createBackSeriesFirst();

        // Series are added from the largest running total (present) down to the smallest (free);
        // DecoView draws later series over earlier ones, so each shorter arc covers the start of
        // the longer one and only its own category's slice stays visible.
        createDataSeriesFirst4();
        createDataSeriesFirst3();
        createDataSeriesFirst2();
        createDataSeriesFirst1();

        // Level one has no all-zero check, so its data series and events are always created even
        // when every count is 0.
        createEventsFirst();

        createBackSeriesSecond();


        // These are the raw local counts, not the running-total fields they shadow; when all four
        // are 0, only an instant (duration 1) full fill of the background is queued and no data
        // series are created.
        if (free2 == 0 && blackHours2 == 0 && paid2 == 0 && present2 == 0) mDecoViewLVL2.addEvent(new DecoEvent.Builder(mSeriesMax2).setIndex(mBackIndex2).setDuration(1).build());
        else {
            createDataSeriesSecond4();
            createDataSeriesSecond3();
            createDataSeriesSecond2();
            createDataSeriesSecond1();

            createEventsSecond();
        }

        createBackSeriesThird();


        // Same rule as level two: all four raw counts at 0 show only the filled background ring.
        if (free3 == 0 && blackHours3 == 0 && paid3 == 0 && present3 == 0) mDecoViewLVL3.addEvent(new DecoEvent.Builder(mSeriesMax3).setIndex(mBackIndex3).setDuration(1).build());
        else {
            createDataSeriesThird4();
            createDataSeriesThird3();
            createDataSeriesThird2();
            createDataSeriesThird1();

            createEventsThird();
        }

        // The locals shadow the running-total fields, so this sums the raw counts; with the
        // example above it shows "65/220", matching the outermost arc's end rather than adding the
        // totals together.
        FullCountFirst.setText(free1 + present1 + paid1 + blackHours1 + "/220");
        FullCountSecond.setText(free2 + present2 + paid2 + blackHours2 + "/220");
        FullCountThird.setText(free3 + present3 + paid3 + blackHours3 + "/220");
    }

    /**
     * Grey track for level one, visible from the start with range 0 to 220 and initial value 0, so
     * the fill event has something to animate.
     */
    private void createBackSeriesFirst(){
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FFE2E2E2"))
                .setRange(0, mSeriesMax1, 0)
                .setInitialVisibility(true)
                .build();

        mBackIndex1 = mDecoViewLVL1.addSeries(seriesItem);
    }

    /**
     * Smallest running total, added last so it is drawn on top; hidden until its event fires.
     */
    private void createDataSeriesFirst1() {
        final SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FF0000"))
                .setRange(0, mSeriesMax1, 0)
                .setInitialVisibility(false)
                .build();

        FreeIndex1 = mDecoViewLVL1.addSeries(seriesItem);
    }

    private void createDataSeriesFirst2(){
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FECF01"))
                .setRange(0, mSeriesMax1, 0)
                .setInitialVisibility(false)
                .build();

        PaidIndex1 = mDecoViewLVL1.addSeries(seriesItem);
    }

    private void createDataSeriesFirst3(){
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FEFF00"))
                .setRange(0, mSeriesMax1, 0)
                .setInitialVisibility(false)
                .build();

        BlackHoursIndex1 = mDecoViewLVL1.addSeries(seriesItem);
    }

    /**
     * Holds the largest running total and is the first data series added, so it sits beneath the
     * others.
     */
    private void createDataSeriesFirst4(){
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FE5E00"))
                .setRange(0, mSeriesMax1, 0)
                .setInitialVisibility(false)
                .build();

        PresentIndex1 = mDecoViewLVL1.addSeries(seriesItem);
    }

    /**
     * Same track as level one but on the second view; its index also receives the instant fill
     * when level two has no data.
     */
    private void createBackSeriesSecond(){
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FFE2E2E2"))
                .setRange(0, mSeriesMax2, 0)
                .setInitialVisibility(true)
                .build();

        mBackIndex2 = mDecoViewLVL2.addSeries(seriesItem);
    }

    private void createDataSeriesSecond1() {
        final SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FF0000"))
                .setRange(0, mSeriesMax2, 0)
                .setInitialVisibility(false)
                .build();

        FreeIndex2 = mDecoViewLVL2.addSeries(seriesItem);
    }

    private void createDataSeriesSecond2(){
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FECF01"))
                .setRange(0, mSeriesMax2, 0)
                .setInitialVisibility(false)
                .build();

        PaidIndex2 = mDecoViewLVL2.addSeries(seriesItem);
    }

    private void createDataSeriesSecond3(){
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FEFF00"))
                .setRange(0, mSeriesMax2, 0)
                .setInitialVisibility(false)
                .build();

        BlackHoursIndex2 = mDecoViewLVL2.addSeries(seriesItem);
    }

    private void createDataSeriesSecond4(){
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FE5E00"))
                .setRange(0, mSeriesMax2, 0)
                .setInitialVisibility(false)
                .build();

        PresentIndex2 = mDecoViewLVL2.addSeries(seriesItem);
    }

    /**
     * Track for the third view, built the same way as the other two.
     */
    private void createBackSeriesThird(){
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FFE2E2E2"))
                .setRange(0, mSeriesMax3, 0)
                .setInitialVisibility(true)
                .build();

        mBackIndex3 = mDecoViewLVL3.addSeries(seriesItem);
    }

    private void createDataSeriesThird1() {
        final SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FF0000"))
                .setRange(0, mSeriesMax3, 0)
                .setInitialVisibility(false)
                .build();

        FreeIndex3 = mDecoViewLVL3.addSeries(seriesItem);
    }

    private void createDataSeriesThird2(){
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FECF01"))
                .setRange(0, mSeriesMax3, 0)
                .setInitialVisibility(false)
                .build();

        PaidIndex3 = mDecoViewLVL3.addSeries(seriesItem);
    }

    private void createDataSeriesThird3(){
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FEFF00"))
                .setRange(0, mSeriesMax3, 0)
                .setInitialVisibility(false)
                .build();

        BlackHoursIndex3 = mDecoViewLVL3.addSeries(seriesItem);
    }

    private void createDataSeriesThird4(){
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FE5E00"))
                .setRange(0, mSeriesMax3, 0)
                .setInitialVisibility(false)
                .build();

        PresentIndex3 = mDecoViewLVL3.addSeries(seriesItem);
    }

    /**
     * Resets the view, fills the background over 3000 ms starting at 100 ms, then at 1250 ms moves
     * all four data arcs together to their running totals.
     */
    private void createEventsFirst() {
        mDecoViewLVL1.executeReset();
        mDecoViewLVL1.addEvent(new DecoEvent.Builder(mSeriesMax1)
                .setIndex(mBackIndex1)
                .setDuration(3000)
                .setDelay(100)
                .build());

        // No duration is set, so the library's default animation length applies; all four data
        // events share one delay and grow at the same time.
        mDecoViewLVL1.addEvent(new DecoEvent.Builder(present1)
                .setIndex(PresentIndex1)
                .setDelay(1250)
                .build());
        mDecoViewLVL1.addEvent(new DecoEvent.Builder(blackHours1)
                .setIndex(BlackHoursIndex1)
                .setDelay(1250)
                .build());

        mDecoViewLVL1.addEvent(new DecoEvent.Builder(paid1)
                .setIndex(PaidIndex1)
                .setDelay(1250)
                .build());

        mDecoViewLVL1.addEvent(new DecoEvent.Builder(free1)
                .setIndex(FreeIndex1)
                .setDelay(1250)
                .build());
    }

    /**
     * Delays are offset so level two starts after level one: background at 4450 ms and data at
     * 5600 ms, the same 1150 ms gap as level one.
     */
    private void createEventsSecond() {
        mDecoViewLVL2.executeReset();
        mDecoViewLVL2.addEvent(new DecoEvent.Builder(mSeriesMax2)
                .setIndex(mBackIndex2)
                .setDuration(3000)
                .setDelay(4450)
                .build());

        mDecoViewLVL2.addEvent(new DecoEvent.Builder(present2)
                .setIndex(PresentIndex2)
                .setDelay(5600)
                .build());
        mDecoViewLVL2.addEvent(new DecoEvent.Builder(blackHours2)
                .setIndex(BlackHoursIndex2)
                .setDelay(5600)
                .build());

        mDecoViewLVL2.addEvent(new DecoEvent.Builder(paid2)
                .setIndex(PaidIndex2)
                .setDelay(5600)
                .build());

        mDecoViewLVL2.addEvent(new DecoEvent.Builder(free2)
                .setIndex(FreeIndex2)
                .setDelay(5600)
                .build());
    }

    /**
     * Level three follows on: background at 7550 ms, data at 8700 ms, again 1150 ms apart.
     */
    private void createEventsThird() {
        mDecoViewLVL3.executeReset();
        mDecoViewLVL3.addEvent(new DecoEvent.Builder(mSeriesMax3)
                .setIndex(mBackIndex3)
                .setDuration(3000)
                .setDelay(7550)
                .build());

        mDecoViewLVL3.addEvent(new DecoEvent.Builder(present3)
                .setIndex(PresentIndex3)
                .setDelay(8700)
                .build());
        mDecoViewLVL3.addEvent(new DecoEvent.Builder(blackHours3)
                .setIndex(BlackHoursIndex3)
                .setDelay(8700)
                .build());

        mDecoViewLVL3.addEvent(new DecoEvent.Builder(paid3)
                .setIndex(PaidIndex3)
                .setDelay(8700)
                .build());

        mDecoViewLVL3.addEvent(new DecoEvent.Builder(free3)
                .setIndex(FreeIndex3)
                .setDelay(8700)
                .build());
    }

    /**
     * Leaves with a fade rather than the default transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
}
