/*
 * Shows a single-column list of stores loaded from a database procedure, filters it by name as the
 * user types, and lets a logged-in user rate a store from a popup. onCreate checks connectivity
 * and loads rows on a worker thread behind a progress dialog that the user cannot cancel. It then
 * builds the adapter and attaches the search watcher on the UI thread. The static fields hold the
 * activity, connection, adapter and dialogs so the static ShowRatingDialog can reach them, which
 * means it needs onCreate to have run and the list to be loaded first. A saved rating is sent
 * doubled, and the store's average and rater count are then read back to refresh that row.
 */
package com.quatanor.mar10.Activities.CurrentStores;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.quatanor.mar10.CustomToast;
import com.quatanor.mar10.PopupDialog;
import com.quatanor.mar10.R;
import com.quatanor.mar10.SQLConnection;
import com.quatanor.mar10.Shared;
import com.quatanor.mar10.Threader;
import com.willy.ratingbar.ScaleRatingBar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class CurrentStores extends AppCompatActivity {

    /**
     * Full unfiltered result of the load, filled on the worker thread. Search filtering copies
     * matching entries out of it and never changes it.
     */
    private static ArrayList<Store> items;
    private static EditText Search;
    public static RecyclerView recyclerView;
    /**
     * Replaced on every manageRecyclerView call, so it always holds the list currently on screen,
     * which may be a filtered subset of items.
     */
    private static CurrentStoresAdapter storesAdapter;
    private static TextView msg;
    public static Dialog progressDialog;

    ImageButton back;

    static SQLConnection connection;

    /**
     * Static reference to the most recently created instance. ShowRatingDialog casts it to
     * CurrentStores to call runOnUiThread and findViewById.
     */
    private static Context context;

    /**
     * Starts as the product popup created in onCreate, and ShowRatingDialog replaces it with the
     * rating popup. onBackPressed checks whichever one is current.
     */
    private static PopupDialog popupDialog;
    private static RelativeLayout popup_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_stores);

        context = this;
        popup_container = findViewById(R.id.relativeLayout);
        popupDialog = new PopupDialog(CurrentStores.this, R.layout.popup_product, popup_container);

        Shared.size = 0;

        recyclerView = findViewById(R.id.current_stores_list);

        back = findViewById(R.id.back);

        recyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid behave as a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(CurrentStores.this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        connection = new SQLConnection();

        items = new ArrayList<>();
        msg = findViewById(R.id.msg);
        Search = findViewById(R.id.search);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            back.setBackground(getDrawable(R.drawable.login_btn_ripple));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing the button through onBackPressed means an open popup is closed before
                // the screen is left.
                onBackPressed();
            }
        });

        // Because | binds tighter than &&, this reads check_connection && (getConnectedToFireBase
        // | ConnectWithFireBase). The non-short-circuit | means ConnectWithFireBase is called
        // whenever check_connection is true.
        if (Shared.check_connection(CurrentStores.this) && Shared.getConnectedToFireBase(CurrentStores.this)
        | connection.ConnectWithFireBase(CurrentStores.this)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // On Lollipop and later a translucent, title-less Dialog shows the custom progress
                // layout. Older versions use the stock ProgressDialog.
                progressDialog = new Dialog(CurrentStores.this, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);

            } else {
                progressDialog = new ProgressDialog(CurrentStores.this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            // Not cancelable, so the dialog stays up until the finally block dismisses it.
            progressDialog.setCancelable(false);

            progressDialog.show();

            Threader.Thread(new Runnable() {
                @Override
                public void run() {

                    // try-with-resources closes the connection whether the loop ends or throws,
                    // and the finally block below still runs afterwards.
                    try (Connection con = connection.connect()) {
                        PreparedStatement preparedStatement = con.prepareStatement("EXEC ProcMarketing 'nextmarket',0,' ',' ',' ',' ',0");

                        ResultSet resultSet = preparedStatement.executeQuery();

                        preparedStatement.clearBatch();

                        while (resultSet.next()) {

                            String image_url;

                            // Column 5 holds the store's image path, whose first character is
                            // dropped when it is joined to the base address.
                            String url = resultSet.getString(5);

                            try {
                                // For example, a path "~/Images/a.png" becomes the base followed
                                // by "/Images/a.png".
                                image_url = "https://shop.example" + url.substring(1, url.length());

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A null path (NullPointerException) or an empty path
                                // (substring(1, 0) throws) falls back to the logo image.
                                image_url = "https://shop.example/Images/logo.png";
                            }

                            // ratings are stored doubled, halve them for display
                            items.add(new Store(resultSet.getInt(9), resultSet.getInt(1), image_url, resultSet.getString(2), resultSet.getString(11),
                                    resultSet.getString(12), resultSet.getInt(3), resultSet.getString(6), resultSet.getInt(7), resultSet.getString(8),
                                    resultSet.getFloat(15) / 2.0f, resultSet.getInt(16)));

                        }
                    } catch (SQLException e) {
                        new CustomToast(getString(R.string.please_check_your_internet_connection), CurrentStores.this).show(Gravity.FILL_VERTICAL);
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                new CustomToast(getString(R.string.please_check_your_internet_connection), CurrentStores.this).show(Gravity.FILL_VERTICAL);

                            }
                        });
                        e.printStackTrace();
                    }
                    finally {

                        // The finally block runs after success and after either failure. The
                        // dialog is therefore always dismissed, and whatever was loaded, possibly
                        // nothing, is shown, with msg visible when the list is empty.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressDialog.dismiss();

                                manageRecyclerView(items);

                                // The watcher is attached only after the load ends, so filtering
                                // always works over the finished items list.
                                Search.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                        ArrayList<Store> filteredList = new ArrayList<>();

                                        for (Store store : items) {

                                            // This is a case-sensitive substring match on the
                                            // trimmed query. An empty or whitespace-only query
                                            // matches every store, which brings back the full
                                            // list.
                                            if (store.getName().contains(editable.toString().trim()))
                                                filteredList.add(store);
                                        }

                                        // Each edit builds a new adapter, so positions in
                                        // storesAdapter then refer to the filtered list, not to
                                        // items.
                                        manageRecyclerView(filteredList);
                                    }
                                });

                            }
                        });
                    }

                }

            });

            } else {
                // Nothing is loaded on this path: items stays empty and no adapter is ever set.
                new CustomToast(getString(R.string.please_check_your_internet_connection), CurrentStores.this).show(Gravity.FILL_VERTICAL);
            }
    }


    /**
     * id is the store key passed to both procedures, rating is the starting star value, and
     * currentPos is the row's index in the list the current adapter shows.
     */
    public static void ShowRatingDialog(int id, float rating, int currentPos) {

        popupDialog = new PopupDialog(context, R.layout.popup_rating, popup_container);

        popupDialog.show();

        popupDialog.container_click();

        ScaleRatingBar ratingBar = popupDialog.findViewById(R.id.ratingBar);

        Button save = popupDialog.findViewById(R.id.save);
        ImageButton cancel = popupDialog.findViewById(R.id.cancel);

        ratingBar.setRating(rating);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same precedence as in onCreate: the login-service connect call runs whenever
                // check_connection is true.
                if (Shared.check_connection(context) && Shared.getConnectedToFireBase(context)
                        | connection.ConnectWithFireBase(context)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_progress_dialog);

                    } else {

                        progressDialog = new ProgressDialog(context);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    }
                    // The dialog is only built here. The worker thread shows it once a nonzero
                    // rating is confirmed.
                    progressDialog.setCancelable(false);

                    Threader.Thread(new Runnable() {
                        @Override
                        public void run() {


                            // When the user is not logged in, only a toast is shown, and neither
                            // the popup nor the progress dialog is dismissed.
                            if (Shared.getLoggedIn(context)) {

                                try {

                                    // Zero stars counts as no rating. Nothing is sent, and a
                                    // snackbar asks for at least one star.
                                    if (ratingBar.getRating() != 0.0f) {
                                        ((CurrentStores) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                progressDialog.show();
                                            }
                                        });

                                        Connection con = connection.connect();
                                        // The rating is sent doubled as an int, matching the
                                        // halving on read. For example, 3.5 stars is sent as 7.
                                        PreparedStatement preparedStatement = con.prepareStatement("EXEC RateMarketing '',"+id+","+Shared.getId(context)+",'',"+(int)(ratingBar.getRating()*2));
                                        preparedStatement.execute();

                                        // The 'Show' call re-reads this store's row to get the
                                        // updated average and rater count after the rating is
                                        // saved.
                                        PreparedStatement preparedStatement1 = con.prepareStatement("EXEC ProcMarketing 'Show'"+
                                                "," + id + ",'','','','',0");

                                        ResultSet resultSet = preparedStatement1.executeQuery();
                                        resultSet.next();

                                        // The store is taken from the adapter's list rather than
                                        // items because currentPos indexes the displayed list,
                                        // which may be filtered.
                                        Store store = storesAdapter.getList().get(currentPos);

                                        store.setRatersCount(resultSet.getInt(8));
                                        // Column 7 is halved the same way as in the load, so a
                                        // stored 9 displays as 4.5.
                                        store.setAverageRating(resultSet.getFloat(7) / 2.0f);

                                        storesAdapter.update(store, currentPos);

                                        preparedStatement.clearBatch();
                                        preparedStatement1.clearBatch();
                                        con.close();

                                    } else {

                                        ((CurrentStores) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Snackbar snackbar = Snackbar.make(((CurrentStores) context).findViewById(R.id.main_layout),
                                                        context.getString(R.string.please_fill_at_least_one_star),
                                                        Snackbar.LENGTH_LONG);

                                                snackbar.setTextColor(Color.parseColor("#ffc501"));

                                                snackbar.show();

                                            }
                                        });
                                    }

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    ((CurrentStores) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);

                                        }
                                    });
                                    e.printStackTrace();
                                } finally {
                                    ((CurrentStores) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            progressDialog.dismiss();
                                            popupDialog.dismiss();
                                            storesAdapter.notifyItemChanged(currentPos);
                                        }
                                    });

                                }

                            } else {

                                new CustomToast(context.getString(R.string.looks_like_you_have_not_logged_in_yet), context).show(Gravity.FILL_VERTICAL);
                            }
                        }
                    });
                } else {
                    new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                }

            }
        });
    }

    /**
     * Each call builds a new adapter over the given list, which is either the full items list or a
     * filtered copy, and toggles the empty-state message.
     */
    public void manageRecyclerView(ArrayList<Store> items) {

        storesAdapter = new CurrentStoresAdapter(items, CurrentStores.this);
        recyclerView.setAdapter(storesAdapter);

        if (items.isEmpty()) {

            msg.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the message's space in the layout.
            msg.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onBackPressed() {

        // When popupDialog is null, a back press does nothing. Otherwise the first press closes an
        // open popup, and only a press with no popup showing leaves the screen with a fade.
        if (popupDialog != null) {

            if (popupDialog.isShown()) {

                popupDialog.dismiss();
            } else {

                super.onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

}
