/*
 * Builds the home screen hosted by NewMainActivity: an auto-cycling ad slider filled from a
 * stored-procedure query, four clickable section cards, a search entry point, and a product popup
 * that a deep link can also open. onViewCreated stores the context, the activity and a first
 * PopupDialog in static fields, and the static helpers showProductDialog, addToFavourite,
 * removeFromFavourite and ifFavourite read them, so onViewCreated must run before any of those
 * helpers. The ads load, the working-hours lookup, the product load and the favourite changes
 * share one pattern: check connectivity, show a non-cancelable progress dialog, run the JDBC work
 * through Threader.Thread, post view changes back with runOnUiThread, and dismiss the dialog in a
 * finally block. The one static popupDialog is replaced by whichever popup opens next, and neither
 * opener builds a new popup while the current one is shown. A global layout listener tracks
 * whether the soft keyboard is open and reacts once per open or close.
 */
package com.quatanor.mar10.Fragments.Home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.Activities.Search.Search;
import com.quatanor.mar10.CustomToast;
import com.quatanor.mar10.Fragments.Cart.FragmentCart;
import com.quatanor.mar10.Fragments.Cart.Order;
import com.quatanor.mar10.Fragments.Cart.OrderManagement;
import com.quatanor.mar10.PopupDialog;
import com.quatanor.mar10.R;
import com.quatanor.mar10.SQLConnection;
import com.quatanor.mar10.Shared;
import com.quatanor.mar10.Threader;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.picasso.Picasso;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Most state is static so that showProductDialog, which other classes can call without an
 * instance, can reach the views and activity set up by the last onViewCreated.
 */
public class FragmentHome extends Fragment {

    /**
     * Last keyboard state seen by the layout listener, so each open or close is handled once and
     * not on every layout pass.
     */
    private static boolean isKeyboardShowing;

    /**
     * Container found in the activity layout that every PopupDialog built here is attached to.
     */
    private static RelativeLayout popup_container;
    /**
     * The popup currently on screen or last shown; the working-hours and product flows both
     * overwrite it, and the keyboard listener and isShown checks always use whichever instance is
     * newest.
     */
    public static PopupDialog popupDialog;
    /**
     * Set in onViewCreated and read by every static helper; the activity is the same object cast
     * to NewMainActivity.
     */
    private static Context context;
    private static NewMainActivity activity;

    /**
     * Both stay null until the ads query returns and the UI runnable assigns them, which
     * WorkingHoursClick must handle.
     */
    SliderView sliderView;
    AdsSliderAdapter sliderAdapter;

    private View componentsAddress;
    private View componentsWorkingHours;
    private View componentsOffers;
    private View componentsMostWanted;

    private TextView titleWorkingHours;
    private TextView titleAddress;
    private TextView titleOffers;
    private TextView titleMostWanted;

    /**
     * Taken from the first product popup built in onViewCreated; the keyboard listener only checks
     * it for null before calling container_click.
     */
    private ViewGroup inner_container;

    private int CurrentStoreId;

    private static SearchView searchView;

    /**
     * Only the ads load in onViewCreated uses this static dialog; the other requests keep their
     * own local dialog.
     */
    private static Dialog progressDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shared.size is reset to 0 each time the home view is inflated.
        Shared.size = 0;
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks in Shared that the fragment has resumed.
        Shared.FragmentLoaded = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        context = view.getContext();
        // The cast requires the host activity to be NewMainActivity; any other host throws
        // ClassCastException here.
        activity = (NewMainActivity) context;

        popup_container = activity.findViewById(R.id.relativeLayout);
        // Creating a PopupDialog up front makes popupDialog non-null before any isShown check in
        // WorkingHoursClick or showProductDialog can run.
        popupDialog = new PopupDialog(context, R.layout.popup_product, popup_container);

        inner_container = popupDialog.findViewById(R.id.inner_container);

        titleWorkingHours = activity.findViewById(R.id.title_times);
        titleAddress = activity.findViewById(R.id.title_address);
        titleOffers = activity.findViewById(R.id.title_offers);
        titleMostWanted = activity.findViewById(R.id.title_most_wanted);

        componentsAddress = activity.findViewById(R.id.components_address);
        componentsWorkingHours = activity.findViewById(R.id.components_times);
        componentsOffers = activity.findViewById(R.id.components_offers);
        componentsMostWanted = activity.findViewById(R.id.components_most_wanted);

        // Context.getDrawable exists only from API 21, so older devices keep the backgrounds from
        // the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            componentsWorkingHours.setBackground(context.getDrawable(R.drawable.ads_inner_adapter_ripple));
            componentsAddress.setBackground(context.getDrawable(R.drawable.ads_inner_adapter_ripple));
            componentsOffers.setBackground(context.getDrawable(R.drawable.ads_inner_adapter_ripple));
            componentsMostWanted.setBackground(context.getDrawable(R.drawable.ads_inner_adapter_ripple));
        }

        // The title and its card share one handler, so a tap on either opens the working-hours
        // popup for the ad currently visible in the slider.
        titleWorkingHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkingHoursClick();
            }
        });

        componentsWorkingHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkingHoursClick();
            }
        });

        // Most wanted, offers and address only show the coming-soon toast on both their title and
        // card.
        titleMostWanted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
            }
        });

        componentsMostWanted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
            }
        });

        titleOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
            }
        });

        componentsOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
            }
        });

        titleAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
            }
        });

        componentsAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
            }
        });

        Shared.setupUI_for_hiding_keyboard(activity.findViewById(R.id.main_layout), context);

        searchView = activity.findViewById(R.id.search);

        // A tap on the search view opens the Search activity with a fade transition rather than
        // searching in place.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(context, Search.class));
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });


        // The two lists are filled in the same loop, so index i of ads_urls and index i of ads_ids
        // describe the same ad.
        final ArrayList<String> ads_urls = new ArrayList<>();
        final ArrayList<Integer> ads_ids = new ArrayList<>();
        final SQLConnection connection = new SQLConnection();

        // A launch through a link shows that product instead of loading the ad slider; the two
        // branches never both run in one call.
        Uri deepLinkUri = activity.getIntent().getData();

        if(deepLinkUri != null)
        {
            try{
            // The item-link prefix is stripped and the rest parsed as the product id, e.g. the
            // prefix followed by 42 gives 42; this is the same prefix the share button prepends,
            // so shared links come back here. A non-numeric rest throws and is only logged.
            showProductDialog(Integer.parseInt(deepLinkUri.toString().replaceAll("http://store.example/item", "")));
            } catch(Exception s){
                s.printStackTrace();
            }
        }
        else
        {
            // The single | is a non-short-circuit OR, so ConnectWithFireBase is called even when
            // getConnectedToFireBase already returned true; nothing at all happens when
            // check_connection fails.
            if (Shared.check_connection(context) && (Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context))) {

                // API 21 and later get a translucent title-less Dialog with the custom spinner
                // layout; older devices get a platform ProgressDialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_progress_dialog);
                } else {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                // Not cancelable, so the spinner only goes away through the dismiss in the
                // worker's finally block.
                progressDialog.setCancelable(false);
                progressDialog.show();

                Threader.Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Connection SqlCon = connection.connect();
                            Statement st = SqlCon.createStatement();
                            // Each row of this query is one ad: column 4 holds its image path and
                            // column 6 its id.
                            ResultSet rs = st.executeQuery("EXEC forApp 'Ads',1,' ',' ',' '");
                            while (rs.next()) {
                                String adsURL = rs.getString(4);
                                // substring(1) drops the first character of the stored path before
                                // the site base is prepended, so a path like ~/Images/a.jpg
                                // becomes the base followed by /Images/a.jpg.
                                adsURL = "https://store.example" + adsURL.substring(1, adsURL.length());
                                ads_urls.add(adsURL);

                                int ad_id = rs.getInt(6);

                                ads_ids.add(ad_id);

                            }
                            // The slider is built on the UI thread after the loop has finished, so
                            // the adapter sees complete lists; with no rows it gets two empty
                            // lists.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sliderView = activity.findViewById(R.id.imageSlider);
                                    sliderAdapter = new AdsSliderAdapter(context, ads_urls, ads_ids);
                                    sliderView.setSliderAdapter(sliderAdapter);
                                    sliderView.setIndicatorAnimation(IndicatorAnimationType.DROP);
                                    sliderView.setSliderTransformAnimation(SliderAnimations.CUBEOUTSCALINGTRANSFORMATION);
                                    // Cycles forward automatically, moving to the next ad every 4
                                    // seconds, with a yellow selected dot and black unselected
                                    // dots.
                                    sliderView.setAutoCycleDirection(1);

                                    sliderView.setIndicatorSelectedColor(Color.parseColor("#ffc501"));
                                    sliderView.setIndicatorUnselectedColor(Color.BLACK);
                                    sliderView.setScrollTimeInSec(4);
                                    sliderView.startAutoCycle();
                                }
                            });

                            st.clearBatch();
                            // The connection closes right after posting, since the posted runnable
                            // only needs the two lists.
                            SqlCon.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on both success and failure so the non-cancelable spinner does
                            // not stay on screen after an error.
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        }

        // Compares the visible window frame with the root view height after every layout to detect
        // the soft keyboard.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // With a root height of 2000 and r.bottom of 1200 the gap is 800, above 2000 *
                // 0.15 = 300, so the keyboard counts as open; r.bottom of 1900 gives 100, which
                // counts as closed.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    if (!isKeyboardShowing) {
                        isKeyboardShowing = true;
                        // On the closed-to-open change, the popup container is passed to
                        // Shared.setupUI_for_hiding_keyboard.
                        Shared.setupUI_for_hiding_keyboard(popup_container, context);
                    }
                } else {
                    // keyboard is closed
                    if (isKeyboardShowing) {
                        isKeyboardShowing = false;
                        // On the open-to-closed change, container_click is sent to whichever popup
                        // is current, not necessarily the one inner_container came from.
                        if (inner_container != null)
                            popupDialog.container_click();
                    }
                }
            }
        });

        // The superclass call comes last, after all views and listeners are set up.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Looks up opening hours, store name and open days for the ad currently shown in the slider
     * and shows them in a working-hours popup.
     */
    private void WorkingHoursClick() {
        int currentPos = 0;
        try {
            // Throws when the ads have not loaded yet and sliderView is still null; -1 then marks
            // that there is no ad to look up.
            currentPos = sliderView.getCurrentPagePosition();
        } catch (Exception w) {
            currentPos = -1;
            w.printStackTrace();
        }

        // Index 0 is the not-found text and indexes 1 to 7 are Sunday to Saturday, matching the
        // digits of the days column.
        final ArrayList<String> daysList = new ArrayList<>();
        daysList.add(getString(R.string.not_found));
        daysList.add(getString(R.string.sunday));
        daysList.add(getString(R.string.monday));
        daysList.add(getString(R.string.tuesday));
        daysList.add(getString(R.string.wednesday));
        daysList.add(getString(R.string.thursday));
        daysList.add(getString(R.string.friday));
        daysList.add(getString(R.string.saturday));

        // One-element arrays let the worker thread fill values that the UI runnable, an anonymous
        // class, reads afterwards.
        final String[] openTimeText = {""};
        final String[] closeTimeText = {""};
        final String[] StoreName = {""};
        final String[] daysText = {""};

        final SQLConnection connection = new SQLConnection();

        if (Shared.check_connection(context) && (Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context))) {

            Dialog progressDialog;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
            } else {
                progressDialog = new ProgressDialog(context);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Final copies are needed because the anonymous Runnable can only capture effectively
            // final locals.
            final int finalCurrentPos = currentPos;
            Dialog finalProgressDialog = progressDialog;
            Threader.Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // No ad position means no id to query, so this jumps straight to the
                        // SQLException handler and its connection toast.
                        if (finalCurrentPos == -1)
                            throw new SQLException();
                        Connection SqlCon = connection.connect();
                        // The ad id comes from the adapter at the slider's current page, which
                        // keeps the ids in the same order as the images.
                        PreparedStatement st = SqlCon.prepareStatement("EXEC ProcMarketing 'Show'," + sliderAdapter.getIDs().get(finalCurrentPos) + ",'','','','',0");
                        ResultSet rs = st.executeQuery();

                        // The row's columns are read without checking next(); an empty result
                        // makes getString throw SQLException, which leads to the toast path.
                        rs.next();

                        // Column 2 is the store name, 3 the opening time, 4 the closing time and 5
                        // the open days as a string of digits.
                        openTimeText[0] = rs.getString(3);
                        closeTimeText[0] = rs.getString(4);
                        StoreName[0] = rs.getString(2);

                        daysText[0] = rs.getString(5);
                        SqlCon.close();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // If another popup is already on screen the result is dropped, and
                                // only the progress dialog is dismissed.
                                if (!popupDialog.isShown()) {
                                    popupDialog = new PopupDialog(context, R.layout.popup_working_hours, popup_container);
                                    popupDialog.show();

                                    TextView openTime = popupDialog.findViewById(R.id.open_time);
                                    TextView storeName = popupDialog.findViewById(R.id.StoreName);

                                    TextView closeTime = popupDialog.findViewById(R.id.close_time);

                                    TextView days = popupDialog.findViewById(R.id.days);

                                    Button done = popupDialog.findViewById(R.id.done);

                                    done.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupDialog.dismiss();
                                        }
                                    });
                                    String s = "";
                                    try {

                                        // Each character is one day digit used as an index into
                                        // daysList.
                                        char[] list = daysText[0].toCharArray();

                                        // built separately so a bad day digit leaves the days text empty
                                        String daysNames = "";
                                        int i = 0;
                                        for (char c : list
                                        ) {
                                            // For "135" this builds Sunday - Tuesday - Thursday;
                                            // the separator is skipped only after the last
                                            // character. A non-digit or a digit of 8 or 9 throws,
                                            // and the catch leaves s empty.
                                            daysNames = daysNames + daysList.get(Integer.parseInt("" + c));
                                            if (i != daysText[0].length() - 1)
                                                daysNames = daysNames + " - ";
                                            i++;
                                        }
                                        s = daysNames;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    storeName.setText(StoreName[0]);
                                    // Labels come from string resources and the times are shown as
                                    // the database returned them.
                                    openTime.setText(getString(R.string.open_time) + " " + openTimeText[0]);
                                    closeTime.setText(getString(R.string.close_time) + " " + closeTimeText[0]);
                                    days.setText(s);
                                }
                            }
                        });

                    } catch (SQLException e) {
                        // A failed query or a missing ad position ends here.
                        new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                        e.printStackTrace();
                    } catch (NullPointerException n) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                            }
                        });
                        n.printStackTrace();
                    } finally {
                        // Dismissal is posted to the UI thread whether the lookup worked or not.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalProgressDialog.dismiss();
                            }
                        });
                    }
                }
            });
        } else {
            new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
        }
    }


    /**
     * Marks product pid as a favourite of the current user, using the id from Shared.getId. The
     * result is not returned; the caller has already changed its star icon, and a failure is only
     * logged or shown as a toast.
     */
    private static void addToFavourite(final int pid) {

        final SQLConnection connection = new SQLConnection();

        if (Shared.check_connection(context) && (Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context))) {

            Dialog progressDialog;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
            } else {
                progressDialog = new ProgressDialog(context);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();

            Dialog finalProgressDialog = progressDialog;
            Threader.Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Connection con = connection.connect();
                        // The stored procedure gets the mode 'Insert', a 0, the user id, the
                        // product id and two '1' arguments.
                        PreparedStatement st = con.prepareStatement("EXEC favorite 'Insert',0," + Shared.getId(context) + "," + pid + ",'1','1'");
                        ResultSet rs = st.executeQuery();

                        rs.next();
                        con.close();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                    } catch (SQLException e) {
                        e.printStackTrace();
                    } catch (NullPointerException n) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                            }
                        });
                        n.printStackTrace();
                    } finally {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalProgressDialog.dismiss();
                            }
                        });
                    }
                }
            });
        } else {
            new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
        }
    }

    /**
     * Runs synchronously on the calling thread, so it is called from showProductDialog's worker
     * and any SQLException goes to that caller. It returns true only when the count in column 1 is
     * exactly 1; 0 or 2 both give false.
     */
    private static Boolean ifFavourite(final int pid) throws SQLException {

        final Boolean[] b = {false};
        final SQLConnection connection = new SQLConnection();
        // The return value of ConnectWithFireBase is not checked here, unlike in the other
        // helpers.
        connection.ConnectWithFireBase(context);

        Connection con = connection.connect();
        PreparedStatement ps = con.prepareStatement("EXEC favorite 'SelectCount',0," + Shared.getId(context) + "," + pid + ",'1','1'");
        ResultSet result = ps.executeQuery();
        result.next();

        if (result.getInt(1) == 1) {
            b[0] = true;
        }
        con.close();

        return b[0];
    }

    /**
     * Reverses addToFavourite for product pid and the current user with the same dialog, thread
     * and error handling; the caller has already switched its icon to the empty star.
     */
    private static void removeFromFavourite(final int pid) {

        final SQLConnection connection = new SQLConnection();

        if (Shared.check_connection(context) && (Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context))) {

            Dialog progressDialog;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
            } else {
                progressDialog = new ProgressDialog(context);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();

            Dialog finalProgressDialog = progressDialog;
            Threader.Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Connection con = connection.connect();
                        // Same procedure as the insert, with the mode 'RemoveByUIDPID'.
                        PreparedStatement st = con.prepareStatement("EXEC favorite 'RemoveByUIDPID',0," + Shared.getId(context) + "," + pid + ",'1','1'");
                        ResultSet rs = st.executeQuery();

                        rs.next();
                        con.close();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                    } catch (SQLException e) {
                        e.printStackTrace();
                    } catch (NullPointerException n) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                            }
                        });
                        n.printStackTrace();
                    } finally {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalProgressDialog.dismiss();
                            }
                        });
                    }
                }
            });
        } else {
            new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
        }
    }


    /**
     * Opens the product popup for product id: the row is loaded and the favourite state checked on
     * a worker thread, then the popup, its buttons and the image are set up on the UI thread. It
     * needs the static context, activity and popupDialog from onViewCreated, and does nothing
     * beyond the spinner when a popup is already shown.
     */
    public static void showProductDialog(final int id) {
        final SQLConnection connection = new SQLConnection();

        if (Shared.check_connection(context) && (Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context))) {

            Dialog progressDialog;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
            } else {
                progressDialog = new ProgressDialog(context);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();

            Dialog finalProgressDialog = progressDialog;
            Threader.Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked on the worker thread before any query, so a popup already open
                        // stops the whole load.
                        if (!popupDialog.isShown()) {
                            final Boolean[] isFavourite = {false};

                            // The id is appended to the procedure call and only the first row of
                            // the result is used.
                            PreparedStatement st = connection.connect().prepareStatement("EXEC pro " + id);
                            ResultSet rs = st.executeQuery();

                            rs.next();

                            final String productName = rs.getString("PName");
                            // The subcategory line joins column 13 and SubCatName with " - ".
                            final String subCatName = rs.getString(13) + " - " + rs.getString("SubCatName");
                            // The image address is built from the product id, file name and
                            // extension columns, and is also stored on the order as its image.
                            final String url = "https://store.example/Images/ProductImages/" + rs.getInt("PID") + "/" + rs.getString("Name") + rs.getString("Extention");

                            // Checked before the popup is built so the star can start in the right
                            // state.
                            isFavourite[0] = ifFavourite(id);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Replaces the static popupDialog, so the keyboard listener
                                    // and later isShown checks see this popup.
                                    popupDialog = new PopupDialog(context, R.layout.popup_product, activity.findViewById(R.id.relativeLayout));
                                    popupDialog.show();

                                    final ImageButton plus = popupDialog.findViewById(R.id.plus);
                                    final ImageButton minus = popupDialog.findViewById(R.id.minus);
                                    final Button info = popupDialog.findViewById(R.id.info);
                                    final ImageButton share = popupDialog.findViewById(R.id.share);
                                    final ImageButton add_to_favourite = popupDialog.findViewById(R.id.add_favourite);
                                    final Button addToCart = popupDialog.findViewById(R.id.add_to_cart);
                                    final ImageView img = popupDialog.findViewById(R.id.product_img);

                                    final TextView productNameTxt = popupDialog.findViewById(R.id.product_name);
                                    final TextView subCatNameTxt = popupDialog.findViewById(R.id.subCat_name);

                                    final EditText num = popupDialog.findViewById(R.id.number);
                                    final EditText notes = popupDialog.findViewById(R.id.details);
                                    notes.setText("");

                                    // The quantity starts at 1 and the notes field starts empty
                                    // for each new popup.
                                    num.setText("1");

                                    if (isFavourite[0]) {
                                        add_to_favourite.setBackgroundResource(R.drawable.ic_star_fill);
                                    }

                                    // The flag and icon flip at once, before the request finishes,
                                    // and each tap sends the request matching the new state.
                                    add_to_favourite.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isFavourite[0]) {
                                                isFavourite[0] = false;

                                                removeFromFavourite(id);
                                                add_to_favourite.setBackgroundResource(R.drawable.ic_star_border);
                                            } else {
                                                isFavourite[0] = true;
                                                addToFavourite(id);
                                                add_to_favourite.setBackgroundResource(R.drawable.ic_star_fill);
                                            }
                                        }
                                    });

                                    Picasso.get()
                                            .load(url)
                                            .into(img, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    try {
                                                        // Once the image has loaded, its bitmap is redrawn
                                                        // through a BitmapShader into a rounded rectangle of
                                                        // the same size with 80-pixel corner radii, and the
                                                        // image view gets that copy.
                                                        Bitmap src = ((BitmapDrawable) img.getDrawable()).getBitmap();

                                                        Bitmap output = Bitmap.createBitmap(src.getWidth(),
                                                                src.getHeight(), src.getConfig());
                                                        Canvas canvas = new Canvas(output);

                                                        final Paint paint = new Paint();
                                                        paint.setAntiAlias(true);
                                                        final BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                                                        paint.setShader(shader);
                                                        final RectF rect = new RectF(0.0f, 0.0f, src.getWidth(), src.getHeight());

                                                        float roundPx = 80;

                                                        canvas.drawRoundRect(rect, roundPx, roundPx, paint);

                                                        img.setImageBitmap(output);
                                                    } catch (OutOfMemoryError o) {
                                                        // If the copy cannot be allocated, the square image
                                                        // that was loaded stays on screen.
                                                        o.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onError(Exception e) {

                                                }
                                            });


                                    productNameTxt.setText(productName);
                                    subCatNameTxt.setText(subCatName);

                                    share.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                shareIntent.setType("text/plain");
                                                // The shared text is the item-link prefix plus the
                                                // id, the form that onViewCreated parses back into a
                                                // product id.
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, "http://store.example/item" + id);
                                                context.startActivity(Intent.createChooser(shareIntent, "choose one"));
                                            } catch (Exception s) {
                                            }
                                        }
                                    });

                                    info.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            BottomSheetDialog dialog = new BottomSheetDialog(context);
                                            dialog.setContentView(R.layout.bottom_sheet_description);
                                            dialog.show();
                                            TextView description = dialog.findViewById(R.id.description);

                                            try {
                                                // Column 19 is read from the same result set at tap
                                                // time; null, "", "null" and " " all count as having
                                                // no description.
                                                if (rs.getString(19) != null && !rs.getString(19).equals("") && !rs.getString(19).equals("null") && !rs.getString(19).equals(" "))
                                                    description.setText(rs.getString(19));
                                                else
                                                    description.setText(context.getString(R.string.this_product_has_no_description));
                                            } catch (SQLException s) {
                                                s.printStackTrace();
                                            }
                                        }
                                    });

                                    plus.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String p = num.getText().toString().trim();
                                            int p_number = 0;

                                            if (!p.equals(""))
                                                p_number = Integer.parseInt(p);
                                            // An empty field counts as 0, so plus turns it into 1;
                                            // otherwise the value goes up by one.
                                            num.setText("" + (++p_number));
                                        }
                                    });

                                    minus.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String p = num.getText().toString().trim();
                                            int p_number = 0;
                                            if (!p.equals(""))
                                                p_number = Integer.parseInt(p);

                                            // 1 becomes 0 here and the text watcher then resets it
                                            // to 1, so together they keep the quantity at 1 or
                                            // more.
                                            if (p_number >= 0)
                                                num.setText("" + (--p_number));
                                            else
                                                num.setText("1");
                                        }
                                    });

                                    addToCart.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Order order = new Order();
                                            order.setProductName(productName);
                                            order.setDetails(notes.getText().toString().trim());
                                            // An empty quantity field gives a count of 1;
                                            // otherwise the typed number is used.
                                            order.setCount(num.getText().toString().trim().equals("") ? 1 : Integer.parseInt(num.getText().toString().trim()));
                                            order.setProductid(id);
                                            order.setIMG(url);
                                            order.setSubCatName(subCatName);

                                            // The order goes through OrderManagement, and the
                                            // popup closes before the confirmation sheet opens.
                                            OrderManagement.addOrder(order, context);

                                            popupDialog.dismiss();

                                            final BottomSheetDialog dialog = new BottomSheetDialog(context);
                                            dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.bottom_sheet_order_added, null));
                                            dialog.show();
                                            TextView continue_order = dialog.findViewById(R.id.continue_order);
                                            TextView go_to_cart = dialog.findViewById(R.id.go_to_cart);

                                            continue_order.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            go_to_cart.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    // Go to cart swaps FragmentCart into the fragment
                                                    // container and selects the cart tab so the bottom
                                                    // bar matches.
                                                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentCart()).commit();
                                                    NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.cart);
                                                }
                                            });
                                        }
                                    });

                                    num.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            // Any value of 0 or less is replaced by 1; setText
                                            // fires this watcher again, but 1 passes the check, so
                                            // it stops there.
                                            if (!num.getText().toString().trim().equals("") && Integer.parseInt(num.getText().toString().trim()) <= 0)
                                                num.setText("1");
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {

                                        }
                                    });
                                }
                            });
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                            }
                        });
                        e.printStackTrace();
                    } finally {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalProgressDialog.dismiss();
                            }
                        });
                    }
                }
            });


        } else {
            new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
        }

    }

    private void AddressClick() {
    }

    private void MostWantedClick() {
    }

    private void OffersClick() {
    }

}
