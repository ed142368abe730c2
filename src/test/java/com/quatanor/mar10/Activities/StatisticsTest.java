/*
 * Tests the statistics screen's three ring charts, built from twelve int extras, four per level.
 * It checks each level's count text out of 220. After running the main looper long enough for the
 * animations, it draws each DecoView onto a bitmap canvas and reads the drawn arcs back through
 * ShadowCanvas.
 */
package com.quatanor.mar10.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.quatanor.mar10.App;
import com.quatanor.mar10.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * LEGACY graphics mode keeps the shadow canvas that records drawn arcs, which arcs() reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class StatisticsTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    // The sweep of each arc the chart draws, in whole degrees, in drawing order.
    private static List<Long> arcs(DecoView chart) {
        // The chart is laid out at 200 by 200 before drawing so its arcs get a size. Sweeps are
        // rounded to whole degrees to absorb float error.
        chart.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 200, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<Long> sweeps = new ArrayList<>();
        for (int i = 0; i < shadow.getArcPaintHistoryCount(); i++) sweeps.add((long) Math.round(shadow.getDrawnArc(i).sweepAngle));
        return sweeps;
    }

    @Test
    public void chartsStackTheOrderKindsOutOf220() {
        // Level one sums to 10+20+30+40 = 100, level two is all zero, and level three has only
        // free3 = 22.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Statistics.class)
                .putExtra("free1", 10).putExtra("paid1", 20).putExtra("blackHours1", 30).putExtra("present1", 40)
                .putExtra("free2", 0).putExtra("paid2", 0).putExtra("blackHours2", 0).putExtra("present2", 0)
                .putExtra("free3", 22).putExtra("paid3", 0).putExtra("blackHours3", 0).putExtra("present3", 0);
        Statistics activity = Robolectric.buildActivity(Statistics.class, intent).setup().get();
        // The count text is the level total over 220, and the same fraction of 360 sets the arc.
        // For example, 100/220 of 360 is 163.6, which is drawn as 164.
        assertEquals("100/220", ((TextView) activity.findViewById(R.id.count1)).getText().toString());
        assertEquals("0/220", ((TextView) activity.findViewById(R.id.count2)).getText().toString());
        assertEquals("22/220", ((TextView) activity.findViewById(R.id.count3)).getText().toString());
        // Advances the main looper 15 seconds so the chart animations reach their end values
        // before drawing.
        ShadowLooper.idleMainLooper(15, java.util.concurrent.TimeUnit.SECONDS);
        // the grey ring, then the running totals largest first: 100, 60, 30, 10 of 220
        assertEquals(List.of(360L, 164L, 98L, 49L, 16L), arcs(activity.findViewById(R.id.level_one)));
        assertEquals(List.of(360L), arcs(activity.findViewById(R.id.level_two)));
        // 22 of 220 is 36 degrees. The other three kinds are 0, so every running total stays 22,
        // giving four equal 36-degree arcs after the grey ring.
        assertEquals(List.of(360L, 36L, 36L, 36L, 36L), arcs(activity.findViewById(R.id.level_three)));
    }
}
