/*
 * Checks that StatisticsAdapter turns five StatisticsItem values into one row each, with an
 * order-type label, a delivery price and the totals text. Each row is created and bound straight
 * through the adapter with a bare FrameLayout as parent and no RecyclerView. Its TextViews are
 * then read back by id.
 */
package com.quatanor.mar10.Fragments.Profile;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.App;
import com.quatanor.mar10.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatisticsAdapterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /**
     * Reads a row's TextView text by view id. It throws if the id is absent from the row or the
     * view is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsNameEachOrderTypeAndShowNoNegativeDeliveryPrice() {
        StatisticsAdapter adapter = new StatisticsAdapter(Arrays.asList(
                new StatisticsItem(R.drawable.place_holder, "1", 4, 52000, 1500),
                new StatisticsItem(R.drawable.place_holder, "2", 2, 9000, 0),
                new StatisticsItem(R.drawable.place_holder, "3", 1, 7000, -1),
                new StatisticsItem(R.drawable.place_holder, "4", 1, 3000, 0),
                new StatisticsItem(R.drawable.place_holder, "5", 3, 6000, 200)), ctx);
        assertEquals(5, adapter.getItemCount());
        // Labels are expected in position order: the i-th item, whose type argument runs from "1"
        // to "5", must show the i-th string followed by " :".
        String[] types = {ctx.getString(R.string.paid_order), ctx.getString(R.string.free_order),
                ctx.getString(R.string.black_hours_order), ctx.getString(R.string.gift_order), ctx.getString(R.string.cofree_order)};
        // The third item is built with delivery -1 but is expected to print "0", so a negative
        // delivery price shows as zero instead of with a minus sign.
        String[] delivery = {"1500", "0", "0", "0", "200"};
        for (int i = 0; i < 5; i++) {
            StatisticsAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(ctx), 0);
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            assertEquals(types[i] + " :", text(row, R.id.order_type));
            assertEquals(ctx.getString(R.string.delivery_price) + delivery[i], text(row, R.id.delivery_price));
            // Only position 1 expects the delivery field INVISIBLE. Positions 2 and 3 also print
            // "0" and stay VISIBLE, so hiding is not tied to a zero price alone.
            assertEquals(i == 1 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.delivery_price).getVisibility());
        }
        // A fresh holder bound to position 0 checks the totals. The first item's count 4 and price
        // 52000 are appended directly after their label strings with no separator.
        StatisticsAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(ctx), 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(ctx.getString(R.string.total_orders) + "4", text(holder.itemView, R.id.total_orders_count));
        assertEquals(ctx.getString(R.string.total_price) + "52000", text(holder.itemView, R.id.total_price));
    }
}
