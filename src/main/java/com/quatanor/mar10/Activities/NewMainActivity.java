/*
 * Hosts the app's main screens in one fragment container that a bottom navigation bar switches. A
 * fresh start shows the home screen. Each bar selection swaps in a new fragment for the chosen
 * item, and any unmatched item falls back to home. Back first closes the shown screen's popup. On
 * the shopping screen it then steps up a level while Shared.size is above zero, and only otherwise
 * leaves the activity.
 */
package com.quatanor.mar10.Activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quatanor.mar10.Fragments.Cart.FragmentCart;
import com.quatanor.mar10.Fragments.Cart.TabLayoutFragmentOrders;
import com.quatanor.mar10.Fragments.Favourite.FragmentFavourite;
import com.quatanor.mar10.Fragments.Home.FragmentHome;
import com.quatanor.mar10.Fragments.Profile.FragmentProfile;
import com.quatanor.mar10.Fragments.Shopping.FragmentShopping;
import com.quatanor.mar10.PopupDialog;
import com.quatanor.mar10.R;
import com.quatanor.mar10.Shared;

public class NewMainActivity extends AppCompatActivity {

    /**
     * Static and reassigned by each onCreate, so it refers to the bar of the most recently created
     * instance; the test selects items through it.
     */
    public static BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment;
                int id = item.getItemId();
                if (id == R.id.shopping) {
                    fragment = new FragmentShopping();
                } else if (id == R.id.cart) {
                    fragment = new FragmentCart();
                } else if (id == R.id.favourite) {
                    fragment = new FragmentFavourite();
                } else if (id == R.id.profile) {
                    fragment = new FragmentProfile();
                } else {
                    fragment = new FragmentHome();
                }
                // The screens look their views up through the activity, so the shown screen's view goes first.
                getSupportFragmentManager().executePendingTransactions();
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (shown != null) {
                    // commitNow removes the old fragment synchronously, so its view is gone before
                    // the new fragment is added by the ordinary asynchronous commit below.
                    getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
                }
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
                return true;
            }
        });

        // Skipped on recreation, where the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentHome()).commit();
        }
    }

    // Back closes an open popup, or goes up a shopping level, before it leaves.
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Home's popup is the default, so any screen not matched below, shopping included, is
        // checked against it.
        PopupDialog popupDialog = FragmentHome.popupDialog;
        if (fragment instanceof FragmentProfile) {
            popupDialog = FragmentProfile.popupDialog;
        } else if (fragment instanceof FragmentFavourite) {
            popupDialog = FragmentFavourite.popupDialog;
        } else if (fragment instanceof FragmentCart) {
            popupDialog = TabLayoutFragmentOrders.dialog;
        }

        if (popupDialog != null && popupDialog.isShown()) {
            popupDialog.dismiss();
        } else if (fragment instanceof FragmentShopping && Shared.size > 0) {
            FragmentShopping.back();
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
