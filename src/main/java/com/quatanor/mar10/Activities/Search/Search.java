/*
 * Runs a product search against a SQL stored procedure as the user types, and shows the matches in
 * a two-column grid with a brand filter, paging and a product popup. Each qualifying text change
 * hands search() to Threader.Thread. search() fills the static list and then, through
 * runOnUiThread, installs a new SearchListAdapter or shows the no-result animation. loadMore()
 * fetches the next page using current_page, the field text and selected_brand, and rebuilds the
 * adapter from a longer copy of list. finishedSearching and searchedQuery keep searches from
 * overlapping or repeating. popupDialog is shared by the brand filter popup, the product popup and
 * onBackPressed, which closes an open popup before leaving.
 */
package com.quatanor.mar10.Activities.Search;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.CustomToast;
import com.quatanor.mar10.Fragments.Cart.Order;
import com.quatanor.mar10.Fragments.Cart.OrderManagement;
import com.quatanor.mar10.PopupDialog;
import com.quatanor.mar10.R;
import com.quatanor.mar10.SQLConnection;
import com.quatanor.mar10.Shared;
import com.quatanor.mar10.Threader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class Search extends AppCompatActivity {

    /**
     * Static, like most fields here, so the value belongs to the class rather than to one activity
     * instance; onCreate reassigns or resets these fields each time a Search is created.
     */
    private static RecyclerView recyclerView;
    /**
     * Results currently shown in the grid. search replaces it with a fresh list built from page 0,
     * and loadMore replaces it with a copy that has the next page appended.
     */
    private static ArrayList<Searchitem> list;
    /**
     * Spinner entries for the brand filter. They are rebuilt from the database on every filter
     * tap, with the localized "all" string always at index 0.
     */
    private ArrayList<String> brands;
    // ";" means no brand filter
    private static String selected_brand = ";";
    private ImageButton back, filter;
    private EditText query;
    private ShimmerFrameLayout shimmer;
    /**
     * Shown together with no_result when a search returns no rows, and hidden again when a later
     * search finds some.
     */
    private static LottieAnimationView anim;
    /**
     * Set to false when the watcher starts a search and back to true in search's UI-thread
     * cleanup. While it is false, typing starts no new search; the cleanup re-checks the text
     * afterwards instead.
     */
    private static Boolean finishedSearching = true;
    /**
     * Guard for loadMore: true while a page fetch is running, so overlapping calls return at once
     * without querying.
     */
    public static Boolean loading = false;
    /**
     * Trimmed text of the last search whose results were shown. The watcher skips text equal to
     * it, and it is reset to "" when the field changed during a search, so that the same text can
     * be searched again.
     */
    private String searchedQuery = "";
    /**
     * Page index sent to the stored procedure: search sets it to 0 and each loadMore increments it
     * before querying, so the first loadMore asks for page 1.
     */
    private static int current_page;
    /**
     * Replaced by a new PopupDialog every time the filter or product popup opens, so isShown and
     * dismiss always act on the most recent popup.
     */
    public static PopupDialog popupDialog;
    /**
     * Container view handed to every PopupDialog this activity creates.
     */
    private static RelativeLayout popup_container;
    private static TextView no_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Starts empty, so a loadMore before any search copies an empty list.
        list = new ArrayList<>();
        shimmer = findViewById(R.id.shimmer_layout);
        query = findViewById(R.id.search_text);
        filter = findViewById(R.id.filter);
        anim = findViewById(R.id.anim);
        no_result = findViewById(R.id.no_result);

        // Context.getDrawable(int) exists only from API 21, so older devices keep the layout's
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filter.setBackground(getDrawable(R.drawable.login_btn_ripple));
        }
        // Static flags keep their values from an earlier Search instance. If finishedSearching
        // were left false by one that closed mid-search, the watcher would never search again, and
        // loadMore would stay blocked if loading were left true.
        finishedSearching = true;
        loading = false;
        popup_container = findViewById(R.id.relativeLayout);
        // Created up front with the filter layout, so onBackPressed and showProductDialog can call
        // isShown before the user has opened any popup.
        popupDialog = new PopupDialog(Search.this, R.layout.popup_filter, popup_container);
        brands = new ArrayList<>();

        brands = new ArrayList<>();
        recyclerView = findViewById(R.id.search_list);
        recyclerView.setHasFixedSize(true);
        back = findViewById(R.id.back);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            back.setBackground(getDrawable(R.drawable.login_btn_ripple));
        }

        // Goes through onBackPressed so that an open popup is closed first instead of the activity
        // being left.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Starts a search only if none is running and the trimmed text is neither blank
                // nor already searched. For example, with searchedQuery "shoe", typing a trailing
                // space gives "shoe" after trimming and starts nothing.
                if (finishedSearching && !query.getText().toString().trim().equals("") && !query.getText().toString().trim().equals(searchedQuery)) {
                    // Cleared before the background work starts, so keystrokes during the query
                    // are ignored; search's cleanup re-enables the flag and re-checks the text.
                    finishedSearching = false;
                    shimmer.startShimmer();
                    shimmer.setVisibility(View.VISIBLE);
                    // The grid is hidden while the shimmer placeholder plays, and search's cleanup
                    // shows it again only when the results match the field.
                    recyclerView.setVisibility(View.INVISIBLE);
                    // search() queries the database inside this runnable and sends all its view
                    // changes through runOnUiThread. A NullPointerException that escapes it is
                    // only logged here.
                    Threader.Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                search();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog progressDialog;
                SQLConnection connection = new SQLConnection();
                // The non-short-circuit | means ConnectWithFireBase is called whenever
                // check_connection passes, even if getConnectedToFireBase already returned true.
                // The && still skips both calls when check_connection is false.
                if (Shared.check_connection(Search.this) && (Shared.getConnectedToFireBase(Search.this) | connection.ConnectWithFireBase(Search.this))) {
                    // From API 21 a translucent Dialog with the custom progress layout is used;
                    // older versions get a plain ProgressDialog. In both cases there is no title.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        progressDialog = new Dialog(Search.this, android.R.style.Theme_Translucent_NoTitleBar);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_progress_dialog);
                    } else {
                        progressDialog = new ProgressDialog(Search.this);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    }
                    // Not cancelable, so it stays up until the finally block below dismisses it on
                    // the UI thread.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    Threader.Thread(new Runnable() {
                        @Override
                        public void run() {
                            try (Connection con = connection.connect()) {
                                // Brand list query: page 0, mode '1' and two blank string
                                // arguments, with no bound parameters.
                                PreparedStatement statement = con.prepareStatement("EXEC forApp 'Searching',0,\'1\',' ',' '");
                                ResultSet brand = statement.executeQuery();
                                statement.clearBatch();
                                // Cleared and refilled on each tap, with "all" first, so spinner
                                // index 0 always stands for no brand filter.
                                brands.clear();
                                brands.add(getString(R.string.all));

                                // The second column of each returned row becomes one spinner
                                // entry, in result order.
                                while (brand.next()) {
                                    brands.add(brand.getString(2));
                                }

                                runOnUiThread(new Runnable() {
                                    // Holds the choice while the popup is open. It starts as " "
                                    // and is copied into selected_brand only when done is pressed.
                                    String TXT = " ";

                                    @Override
                                    public void run() {
                                        // A new popup replaces the shared one, so onBackPressed
                                        // dismisses this filter popup rather than an older one.
                                        popupDialog = new PopupDialog(Search.this, R.layout.popup_filter, popup_container);
                                        popupDialog.show();
                                        popupDialog.container_click();
                                        Spinner brand = popupDialog.findViewById(R.id.brand_name);
                                        Button done = popupDialog.findViewById(R.id.done);
                                        ArrayAdapter arrayAdapter = new ArrayAdapter(Search.this, android.R.layout.simple_spinner_item, brands);
                                        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                                        brand.setAdapter(arrayAdapter);
                                        // Restores the earlier choice. For example, if
                                        // selected_brand is "X", the spinner is set to X's index
                                        // in the freshly loaded brands; the ";" sentinel leaves it
                                        // at "all".
                                        if (!selected_brand.equals(";")) {
                                            brand.setSelection(brands.indexOf(selected_brand));
                                        }
                                        brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                // Picking "all" maps back to the ";" sentinel that
                                                // search and loadMore send as "no brand filter".
                                                if (parent.getSelectedItem().equals(getString(R.string.all))) {
                                                    TXT = ";";
                                                } else {
                                                    TXT = (String) parent.getSelectedItem();
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });
                                        done.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                popupDialog.dismiss();
                                                // Only done commits the choice. Nothing here reruns
                                                // the query, so the new brand takes effect on the
                                                // next search or loadMore.
                                                selected_brand = TXT;
                                            }
                                        });

                                    }
                                });
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                // Shown through runOnUiThread because this catch runs inside the
                                // background runnable.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
                                    }
                                });
                                e.printStackTrace();
                            } finally {
                                // Runs after success or either caught exception, so the
                                // non-cancelable progress dialog is always removed.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
                }
            }
        });
    }

    /**
     * Runs on the thread that calls it, here the Threader runnable. It resets paging to page 0,
     * runs the search procedure with the trimmed field text and selected_brand, and collects the
     * rows into a new list. Then, on the UI thread, it ends the loading state and either shows the
     * results, shows the no-result animation, or re-triggers the watcher when the text changed
     * during the query.
     */
    private void search() throws NullPointerException {
        current_page = 0;
        // Captured once at the start, so the cleanup can tell whether the user typed more while
        // the query was running.
        final String searched = query.getText().toString().trim();
        SQLConnection connection = new SQLConnection();
        if (Shared.check_connection(Search.this) && (Shared.getConnectedToFireBase(Search.this) | connection.ConnectWithFireBase(Search.this))) {
            try (Connection con = connection.connect()) {
                // Mode '2' with page 0; the first bound parameter is the query text and the second
                // is selected_brand, which is ";" when no brand is chosen.
                PreparedStatement statement = con.prepareStatement("EXEC forApp 'Searching',0,\'2\',?,?");
                statement.setString(1, searched);
                statement.setString(2, selected_brand);
                // A new list rather than a cleared one, so results from the previous search are
                // dropped entirely and not appended to.
                list = new ArrayList<>();
                ResultSet searchResultSet = statement.executeQuery();
                while (searchResultSet.next()) {
                    // The image path uses the integer in column 5 as one segment, followed by
                    // columns 3 and 4 joined with no separator.
                    String imageURL = "https://shop.example/Images/ProductImages/" + searchResultSet.getInt(5) + "/" + searchResultSet.getString(3) + searchResultSet.getString(4);
                    // Column 8 is read as a double and truncated by the cast, so 12.75 becomes 12
                    // and -0.5 becomes 0.
                    Searchitem item = new Searchitem(searchResultSet.getInt(5), searchResultSet.getString(6), searchResultSet.getString(2), imageURL, (int) searchResultSet.getDouble(8));
                    list.add(item);
                }
            } catch (SQLException e) {
                new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
                e.printStackTrace();
            } catch (NullPointerException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
                    }
                });
                e.printStackTrace();
            } finally {
                // Runs on the UI thread whether the query succeeded or failed with a caught
                // exception, so the shimmer always stops and searching is always re-enabled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shimmer.stopShimmer();
                        shimmer.setVisibility(View.INVISIBLE);
                        // Must be set before the replace below, because that replace fires the
                        // watcher, and the watcher starts a search only while finishedSearching is
                        // true.
                        finishedSearching = true;
                        // For example, if "ca" was searched while the field now reads "cat", this
                        // branch is taken: the results for "ca" are never shown and a new search
                        // for "cat" starts.
                        if (!query.getText().toString().trim().equals(searched)) {
                            // the text changed meanwhile: put it back in place, so the watcher searches it
                            searchedQuery = "";
                            query.getText().replace(0, query.length(), query.getText().toString());
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            searchedQuery = searched;
                            // A new adapter is built over the new list, replacing the grid's
                            // contents along with its slide-in animation.
                            manageRecyclerView(new SearchListAdapter(list, Search.this));
                            // An empty result shows the animation and the no-result text over the
                            // grid; any rows hide them again.
                            if (list.isEmpty()) {
                                anim.setVisibility(View.VISIBLE);
                                no_result.setVisibility(View.VISIBLE);
                            } else {
                                anim.setVisibility(View.INVISIBLE);
                                no_result.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
        } else {
            // Without a connection, the old results stay in place; only the shimmer is stopped and
            // searching is re-enabled on the UI thread.
            new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shimmer.stopShimmer();
                    shimmer.setVisibility(View.INVISIBLE);
                    finishedSearching = true;
                }
            });
        }
    }

    /**
     * Used by search: it plays a 700 ms slide-in on the grid, then sets a new two-column
     * GridLayoutManager and the given adapter, so each search starts scrolled to the top.
     */
    private void manageRecyclerView(RecyclerView.Adapter adapter) {
        YoYo.with(Techniques.SlideInUp)
                .duration(700)
                .repeat(0)
                .playOn(recyclerView);
        GridLayoutManager manager = new GridLayoutManager(Search.this, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches the next page for the current field text and brand on the calling thread, then
     * rebuilds the grid from the longer list on the UI thread. The loading flag makes overlapping
     * calls return at once without querying.
     */
    public void loadMore() throws NullPointerException {
        if (!loading) {
            loading = true;
            SQLConnection connection = new SQLConnection();
            if (Shared.check_connection(Search.this) && (Shared.getConnectedToFireBase(Search.this) | connection.ConnectWithFireBase(Search.this))) {
                try (Connection con = connection.connect()) {
                    // Incremented before the statement is built, so successive calls request pages
                    // 1, 2 and so on. The page number goes into the SQL text, while the query text
                    // and brand are bound as parameters.
                    current_page++;
                    PreparedStatement statement = con.prepareStatement("EXEC forApp 'Searching'," + current_page + ",\'2\',?,?");
                    // Reads the field's current text rather than searchedQuery, so if the user
                    // changed the text after the last search, this page belongs to the new text.
                    statement.setString(1, query.getText().toString().trim());
                    statement.setString(2, selected_brand);
                    ResultSet searchResultSet = statement.executeQuery();
                    // Appends to a fresh copy instead of to the list object the current adapter
                    // was built from; the copy then backs a new adapter.
                    list = new ArrayList<>(list);
                    while (searchResultSet.next()) {
                        String imageURL = "https://shop.example/Images/ProductImages/" + searchResultSet.getInt(5) + "/" + searchResultSet.getString(3) + searchResultSet.getString(4);
                        // If building an item from this row throws, the row is still added with 0
                        // as the last argument, so one bad value does not lose the row.
                        try {
                            Searchitem item = new Searchitem(searchResultSet.getInt(5), searchResultSet.getString(6), searchResultSet.getString(2), imageURL, (int) searchResultSet.getDouble(8));
                            list.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Searchitem item = new Searchitem(searchResultSet.getInt(5), searchResultSet.getString(6), searchResultSet.getString(2), imageURL, 0);
                            list.add(item);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Setting a new layout manager and adapter resets the scroll position,
                            // so the scroll below restores it near the new rows.
                            GridLayoutManager manager = new GridLayoutManager(Search.this, 2);
                            recyclerView.setLayoutManager(manager);
                            SearchListAdapter adapter = new SearchListAdapter(list, Search.this);
                            recyclerView.setAdapter(adapter);
                            // For example, after the first loadMore current_page is 1 and the grid
                            // scrolls to position 48; after the second it scrolls to 98.
                            recyclerView.scrollToPosition(current_page * 50 - 2);
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
                        }
                    });
                    e.printStackTrace();
                }
            } else {
                new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
            }
            // Reached after a successful fetch, after either caught exception and when offline, so
            // the next call can fetch again.
            loading = false;
        }
    }

    /**
     * Marks product id as a favourite of the user from Shared.getId, using the 'Insert' mode of
     * the favorite procedure. A progress dialog blocks the screen until the background query
     * finishes or fails.
     */
    private void addToFavourite(final int id) {
        SQLConnection connection = new SQLConnection();
        if (Shared.check_connection(Search.this) && (Shared.getConnectedToFireBase(Search.this) | connection.ConnectWithFireBase(Search.this))) {
            Dialog progressDialog;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new Dialog(Search.this, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
            } else {
                progressDialog = new ProgressDialog(Search.this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            Threader.Thread(new Runnable() {
                @Override
                public void run() {
                    try (Connection con = connection.connect()) {
                        // Both ids are concatenated into the SQL text. Only the first result row
                        // is advanced to, and the posted UI runnable does nothing.
                        ResultSet resultSet = con.prepareStatement("EXEC favorite 'Insert',0," + Shared.getId(Search.this) + "," + id + ",'1','1'").executeQuery();
                        resultSet.next();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
                            }
                        });
                        e.printStackTrace();
                    } finally {
                        // Dismissed in finally, so a failed insert does not leave the
                        // non-cancelable dialog on screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            });
        } else {
            new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
        }
    }

    /**
     * Runs synchronously on the calling thread and asks the favorite procedure's 'SelectCount'
     * mode about this user and product. It returns true only when the first column is exactly 1,
     * so a count of 0 or 2 gives false. A SQLException propagates to the caller, and
     * showProductDialog catches it.
     */
    private Boolean ifFavourite(int id) throws SQLException {
        final Boolean[] b = {false};
        SQLConnection connection = new SQLConnection();
        // The return value is ignored; connect() is attempted whatever the outcome.
        connection.ConnectWithFireBase(Search.this);
        Connection con = connection.connect();
        ResultSet resultSet = con.prepareStatement("EXEC favorite 'SelectCount',0," + Shared.getId(Search.this) + "," + id + ",'1','1'").executeQuery();
        resultSet.next();
        if (resultSet.getInt(1) == 1) {
            b[0] = true;
        }
        con.close();
        return b[0];
    }

    /**
     * Counterpart of addToFavourite, using the 'RemoveByUIDPID' mode with the same user and
     * product ids and the same progress dialog and toast handling.
     */
    private void removeFromFavourite(final int id) {
        SQLConnection connection = new SQLConnection();
        if (Shared.check_connection(Search.this) && (Shared.getConnectedToFireBase(Search.this) | connection.ConnectWithFireBase(Search.this))) {
            Dialog progressDialog;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new Dialog(Search.this, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
            } else {
                progressDialog = new ProgressDialog(Search.this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            Threader.Thread(new Runnable() {
                @Override
                public void run() {
                    try (Connection con = connection.connect()) {
                        ResultSet resultSet = con.prepareStatement("EXEC favorite 'RemoveByUIDPID',0," + Shared.getId(Search.this) + "," + id + ",'1','1'").executeQuery();
                        resultSet.next();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
                            }
                        });
                        e.printStackTrace();
                    } finally {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            });
        } else {
            new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
        }
    }

    /**
     * Loads one product by id on a background runnable and opens a popup with its name,
     * subcategory, rounded image, favourite star, share, description, quantity and add-to-cart
     * controls. A progress dialog covers the wait and is dismissed in finally whatever happens.
     */
    public void showProductDialog(int id) {
        SQLConnection connection = new SQLConnection();
        if (Shared.check_connection(this) && (Shared.getConnectedToFireBase(this) | connection.ConnectWithFireBase(this))) {
            Dialog progressDialog;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
            } else {
                progressDialog = new ProgressDialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            Threader.Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If a popup is already shown, nothing is fetched and no second popup
                        // opens; the finally block still dismisses the progress dialog.
                        if (!popupDialog.isShown()) {
                            // A one-element array, so the listener classes below can flip the
                            // favourite state while the variable itself stays effectively final.
                            Boolean[] isFavourite = new Boolean[]{false};
                            // Only the first row is read. The same ResultSet is kept and read
                            // again later when the info button is tapped.
                            ResultSet resultSet = connection.connect().prepareStatement("EXEC pro " + id).executeQuery();
                            resultSet.next();
                            String title = resultSet.getString("PName");
                            // The subcategory label joins column 13 and SubCatName with " - ", and
                            // the cart order stores it the same way.
                            String subCatName = resultSet.getString(13) + " - " + resultSet.getString("SubCatName");
                            String IMG = "https://shop.example/Images/ProductImages/" + resultSet.getInt("PID") + "/" + resultSet.getString("Name") + resultSet.getString("Extention");
                            // Fetched on this background thread before the popup is built, so the
                            // star starts in the right state.
                            isFavourite[0] = ifFavourite(id);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Replaces the shared popup, so onBackPressed and the isShown
                                    // check above refer to this product popup.
                                    popupDialog = new PopupDialog(Search.this, R.layout.popup_product, popup_container);
                                    popupDialog.show();
                                    ImageButton plus = popupDialog.findViewById(R.id.plus);
                                    ImageButton minus = popupDialog.findViewById(R.id.minus);
                                    Button info = popupDialog.findViewById(R.id.info);
                                    ImageButton share = popupDialog.findViewById(R.id.share);
                                    ImageButton add_to_favourite = popupDialog.findViewById(R.id.add_favourite);
                                    Button add_to_cart = popupDialog.findViewById(R.id.add_to_cart);
                                    final ImageView img = popupDialog.findViewById(R.id.product_img);
                                    TextView product_name = popupDialog.findViewById(R.id.product_name);
                                    TextView subCategory_name = popupDialog.findViewById(R.id.subCat_name);
                                    final EditText number = popupDialog.findViewById(R.id.number);
                                    final EditText details = popupDialog.findViewById(R.id.details);
                                    // A new popup starts with empty details and a quantity of 1.
                                    details.setText("");
                                    number.setText("1");

                                    // Only the filled star is set here; a product that is not a
                                    // favourite keeps the background from the layout.
                                    if (isFavourite[0]) {
                                        add_to_favourite.setBackgroundResource(R.drawable.ic_star_fill);
                                    }
                                    add_to_favourite.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Needs a logged-in user. The star and the flag flip
                                            // at once, before the background add or remove has
                                            // finished, and each of those shows its own progress
                                            // dialog.
                                            if (Shared.getLoggedIn(Search.this)) {
                                                if (isFavourite[0]) {
                                                    isFavourite[0] = false;
                                                    removeFromFavourite(id);
                                                    add_to_favourite.setBackgroundResource(R.drawable.ic_star_border);
                                                } else {
                                                    isFavourite[0] = true;
                                                    addToFavourite(id);
                                                    add_to_favourite.setBackgroundResource(R.drawable.ic_star_fill);
                                                }
                                            } else {
                                                new CustomToast(getString(R.string.looks_like_you_have_not_logged_in_yet), Search.this).show(Gravity.FILL_VERTICAL);
                                            }
                                        }
                                    });
                                    // Once Picasso has loaded the image, it is redrawn through a
                                    // BitmapShader onto a new bitmap of the same size and config
                                    // with rounded corners.
                                    Picasso.get().load(IMG).into(img, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            try {
                                                Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
                                                Bitmap imageRounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                                                Canvas canvas = new Canvas(imageRounded);
                                                Paint mpaint = new Paint();
                                                mpaint.setAntiAlias(true);
                                                mpaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                                                // Corner radii are 80 on both axes, in the bitmap's
                                                // own pixels, so the visible rounding depends on the
                                                // image's resolution.
                                                canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 80, 80, mpaint);
                                                img.setImageBitmap(imageRounded);
                                            } catch (OutOfMemoryError e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }
                                    });
                                    product_name.setText(title);
                                    subCategory_name.setText(subCatName);
                                    // Shares a plain-text link built by appending the product id
                                    // to a fixed prefix, through the system chooser; failures are
                                    // swallowed.
                                    share.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Intent share = new Intent(Intent.ACTION_SEND);
                                                share.setType("text/plain");
                                                share.putExtra(Intent.EXTRA_TEXT, "http://store.example/item" + id);
                                                startActivity(Intent.createChooser(share, "choose one"));
                                            } catch (Exception e) {

                                            }
                                        }
                                    });

                                    // The description comes from column 19 of the product
                                    // ResultSet kept from when the popup opened, read only when
                                    // info is tapped.
                                    info.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Search.this);
                                            bottomSheetDialog.setContentView(R.layout.bottom_sheet_description);
                                            bottomSheetDialog.show();
                                            TextView description = bottomSheetDialog.findViewById(R.id.description);
                                            try {
                                                // null, "", the text "null" and a single space all
                                                // count as no description, and the localized
                                                // fallback is shown instead.
                                                if (resultSet.getString(19) != null && !resultSet.getString(19).equals("") && !resultSet.getString(19).equals("null") && !resultSet.getString(19).equals(" ")) {
                                                    description.setText(resultSet.getString(19));
                                                } else {
                                                    description.setText(getString(R.string.this_product_has_no_description));
                                                }
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    // An empty field counts as 0, so the first tap on an empty
                                    // field gives 1.
                                    plus.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String number_text = number.getText().toString().trim();
                                            int Number = 0;
                                            if (!number_text.equals("")) {
                                                Number = Integer.parseInt(number_text);
                                            }
                                            number.setText("" + (Number + 1));
                                        }
                                    });
                                    // With the watcher below, the quantity cannot stay below 1.
                                    // For example, from 1 this sets "0", the watcher resets it to
                                    // "1", and from an empty field it sets "-1", which is also
                                    // reset to "1".
                                    minus.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String number_text = number.getText().toString().trim();
                                            int Number = 0;
                                            if (!number_text.equals("")) {
                                                Number = Integer.parseInt(number_text);
                                            }
                                            if (Number >= 0) {
                                                number.setText("" + (Number - 1));
                                            } else {
                                                number.setText("1");
                                            }
                                        }
                                    });

                                    add_to_cart.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Order order = new Order();
                                            order.setProductName(title);
                                            order.setDetails(details.getText().toString().trim());
                                            // An empty quantity field adds a count of 1; otherwise
                                            // the trimmed text is parsed.
                                            order.setCount(number.getText().toString().trim().equals("") ? 1 : Integer.parseInt(number.getText().toString().trim()));
                                            order.setProductid(id);
                                            order.setIMG(IMG);
                                            order.setSubCatName(subCatName);
                                            OrderManagement.addOrder(order, Search.this);
                                            // The popup is dismissed before the confirmation sheet
                                            // opens, so a later back press leaves the activity
                                            // instead of closing a popup.
                                            popupDialog.dismiss();
                                            final BottomSheetDialog dialog = new BottomSheetDialog(Search.this);
                                            dialog.setContentView(getLayoutInflater().inflate(R.layout.bottom_sheet_order_added, null));
                                            dialog.show();
                                            TextView continue_order = dialog.findViewById(R.id.continue_order);
                                            TextView go_to_cart = dialog.findViewById(R.id.go_to_cart);
                                            continue_order.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            // With the popup already dismissed, onBackPressed
                                            // leaves Search. After a 300 ms sleep on a background
                                            // runnable, the cart tab is selected on
                                            // NewMainActivity's static bottomNavigationView; an
                                            // IllegalStateException there is only logged.
                                            go_to_cart.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    onBackPressed();
                                                    Threader.Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                Thread.sleep(300);
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.cart);
                                                                    }
                                                                });
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            } catch (IllegalStateException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });

                                    // Clamps the quantity: any typed or computed value of 0 or
                                    // less is replaced with "1".
                                    number.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            if (!number.getText().toString().trim().equals("")) {
                                                // setText here fires this watcher again, and the
                                                // recursion stops because "1" is greater than 0.
                                                if (Integer.parseInt(number.getText().toString().trim()) <= 0) {
                                                    number.setText("1");
                                                }
                                            }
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
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
                            }
                        });
                        e.printStackTrace();
                    } finally {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            });
        } else {
            new CustomToast(getString(R.string.please_check_your_internet_connection), Search.this).show(Gravity.FILL_VERTICAL);
        }
    }

    /**
     * Closes an open popup instead of leaving. With no popup shown, the activity finishes with a
     * fade-in and fade-out transition.
     */
    @Override
    public void onBackPressed() {
        Boolean i = false;
        try {
            // If popupDialog cannot report its state, the exception is logged and the activity
            // goes back from inside the catch.
            i = popupDialog.isShown();
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (i) {
            popupDialog.dismiss();
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
