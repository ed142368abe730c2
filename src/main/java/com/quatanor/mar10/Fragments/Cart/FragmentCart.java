/*
 * Hosts the cart screen as two tabs, orders and sent orders, in a ViewPager. The pager and tab bar
 * are looked up on the activity, not in this fragment's own view, so the hosting NewMainActivity
 * layout must contain both. init must run first because it sets activity and context. The tabs are
 * added, an OrdersFragmentAdapter is built from the tab count, and two listeners keep pager and
 * tabs in step in both directions.
 */
package com.quatanor.mar10.Fragments.Cart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

public class FragmentCart extends Fragment {
    private Context context;
    private OrdersFragmentAdapter ordersAdapter;
    /**
     * Static and public, so it can be reached without a reference to this fragment.
     */
    public static ViewPager mViewPager;
    private NewMainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Shared.FragmentLoaded = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before the lookups below, which read activity.
        init(view);

             // Found through the activity, so it relies on the activity layout rather than
             // fragment_cart.
             mViewPager = activity.findViewById(R.id.view_pager);
            TabLayout tabLayout = activity.findViewById(R.id.tab_layout);
            tabLayout.addTab(tabLayout.newTab().setText(activity.getString(R.string.orders)));
            tabLayout.addTab(tabLayout.newTab().setText(activity.getString(R.string.sent_orders)));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // The adapter takes its page count from the tab count (2 here), so pages and tabs
            // match.
            ordersAdapter = new OrdersFragmentAdapter(context, getChildFragmentManager(), tabLayout.getTabCount());
            mViewPager.setAdapter(ordersAdapter);
            // Swiping the pager moves the tab indicator. The listener below does the reverse:
            // selecting a tab moves the pager.
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    mViewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }


    private void init(View v) {

        context = v.getContext();
        // The hosting activity must be a NewMainActivity or this cast throws.
        activity = (NewMainActivity)context;
        // Resets the shared Shared.size counter to 0 each time the view is created.
        Shared.size = 0;



    }


}
