/*
 * Supplies the two cart tab pages to the ViewPager: position 0 gives a new orders fragment and 1
 * gives a new sent-orders fragment. The page count comes from the caller.
 */
package com.quatanor.mar10.Fragments.Cart;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class OrdersFragmentAdapter extends FragmentPagerAdapter {
    private Context myContext;
    int totalTabs;

    public OrdersFragmentAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        myContext = context;
        this.totalTabs = totalTabs;
    }

    // this is for fragment tabs
    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new TabLayoutFragmentOrders();
            case 1:
                return new TabLayoutFragmentSentOrders();
            // Positions above 1 return null, so totalTabs must not exceed 2.
            default:
                return null;
        }
    }

    // this counts total number of tabs

    @Override
    public int getCount() {
        return totalTabs;
    }
}
