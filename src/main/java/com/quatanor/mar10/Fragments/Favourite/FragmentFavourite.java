/*
 * Lists the user's favourite products and opens a product popup. From the popup a product can be
 * starred or unstarred, shared, described in a bottom sheet or added to the cart. onViewCreated
 * stores the context and activity in static fields, wires up the list and empty-state views, and
 * then calls connection(). connection() queries the favourite rows and each product's details on a
 * worker thread and passes the collected items to manageRecyclerView on the UI thread.
 * showProductDialog, addToFavourite and removeFromFavourite follow one pattern: check
 * connectivity, show a non-cancelable progress dialog, run SQL on a worker thread, then dismiss
 * the dialog through runOnUiThread. Every helper is static and reads the static context, activity,
 * items and view fields, so none of them works before onViewCreated has run.
 */
package com.quatanor.mar10.Fragments.Favourite;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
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

/*
Shows the favourite items of the user in a recycler view and opens the product popup,
from which a product can be added to or removed from the favourites or added to the cart.
The favourites are loaded from the sql server in a different thread and the recycler view
is then set up in the UI thread.
 */
public class FragmentFavourite extends Fragment {

    /**
     * Static so the static helpers can reach the list. It is looked up on the activity in
     * onViewCreated, and each manageRecyclerView call gives it a new adapter.
     */
    static public RecyclerView recyclerView;
    /**
     * The last keyboard state seen by the layout listener. It lets the listener act only when the
     * keyboard opens or closes, not on every layout pass.
     */
    static private boolean isKeyboardShowing = false;
    /**
     * Parent view passed to each PopupDialog and to the keyboard-hiding setup.
     */
    static private RelativeLayout popup_container;
    /**
     * Set in onViewCreated from the view's context and cast to NewMainActivity. Every static
     * method reads it for toasts, dialogs and runOnUiThread.
     */
    static private NewMainActivity activity;
    /**
     * Progress dialog for the initial load only. The other methods create their own local dialogs,
     * so they do not replace this one while the load is running.
     */
    static private Dialog progressDialog;
    /**
     * Replaced by a fresh PopupDialog each time showProductDialog opens a product. isShown on the
     * current one decides whether a new product may be opened.
     */
    static public PopupDialog popupDialog;
    static private Context context;
    /**
     * Connection helper used only by connection() for the initial favourites load.
     */
    static SQLConnection connection;
    /**
     * Favourites gathered by connection(). Each onViewCreated makes a new list, so reloads start
     * empty. The popup's unstar action removes entries from it before the list is redrawn.
     */
    static private ArrayList<FavoutieItem> items;
    /**
     * The animation, button and text are the empty-state views. manageRecyclerView shows all three
     * only for an empty list.
     */
    static private LottieAnimationView anim;
    static private Button addNow;
    static private TextView noFavourites;
    /**
     * Inner view of the popup built in onViewCreated. The keyboard listener calls container_click
     * only when this lookup found a view.
     */
    private ViewGroup inner_container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_favourite, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Shared.FragmentLoaded = true;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shared.size is reset to 0 each time the view is created, before the favourites are
        // loaded.
        Shared.size = 0;
        context = view.getContext();
        // The cast requires NewMainActivity as the host. The views below are looked up on the
        // activity, not on the fragment's own view.
        activity = (NewMainActivity) context;
        recyclerView = activity.findViewById(R.id.favourite_list);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid lay items out as a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        connection = new SQLConnection();
        items = new ArrayList<>();
        popup_container = activity.findViewById(R.id.relativeLayout);
        // A popup is built here so inner_container can be looked up for the keyboard listener.
        // showProductDialog builds a new one for each product it opens.
        popupDialog = new PopupDialog(context, R.layout.popup_product, popup_container);
        inner_container = popupDialog.findViewById(R.id.inner_container);
        addNow=activity.findViewById(R.id.add_now);
        noFavourites=activity.findViewById(R.id.no_favourtie);
        anim=activity.findViewById(R.id.anim);
        // The empty-state button switches the bottom navigation to the shopping tab.
        addNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainActivity.bottomNavigationView.setSelectedItemId( R.id.shopping);
            }
        });
        // Called only after every field above is set, because the load and its UI callback read
        // context, activity, items, the list and the empty-state views.
        connection();
        //adding keyboard listener
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Runs on every layout pass. The window's visible frame gets shorter while the soft
            // keyboard covers part of it.
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);
            int screenHeight = view.getRootView().getHeight();
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;
            // Example: with a root height of 2000 px and r.bottom at 1200, keypadHeight is 800,
            // above the 300 px threshold, so the keyboard counts as open. With r.bottom at 1900,
            // the 100 px gap counts as closed.
            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                if (!isKeyboardShowing) {
                    // The keyboard-hiding setup is applied to popup_container only on the change
                    // from closed to open, not on every pass while the keyboard stays open.
                    isKeyboardShowing = true;
                    Shared.setupUI_for_hiding_keyboard(popup_container, context);
                }
            } else {
                // keyboard is closed
                if (isKeyboardShowing) {
                    // On the change from open to closed, the popup's container_click is invoked,
                    // but only when inner_container was found in onViewCreated.
                    isKeyboardShowing = false;
                    if (inner_container != null)
                        popupDialog.container_click();
                }
            }
        });

    }

    //in this method the product popup is loaded and shown for the given product.
    public static void showProductDialog(final int id) {
        //without a connection the popup is not opened
        //and a toast is shown instead.
        SQLConnection sqlConnection = new SQLConnection();
        if (Shared.check_connection(context)) {
            // The single | evaluates both operands, so ConnectWithFireBase runs even when
            // getConnectedToFireBase already returned true. Either one being true lets the popup
            // load.
            if (Shared.getConnectedToFireBase(context) | sqlConnection.ConnectWithFireBase(context)) {
                Dialog progressDialog;
                // On API 21 and above, a translucent dialog with the custom progress layout is
                // used; older versions fall back to ProgressDialog. Either way it is not
                // cancelable and stays up until the finally block below dismisses it.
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
                // Final copy of the local dialog, so the worker-thread callbacks can dismiss it.
                final Dialog progress = progressDialog;
                Threader.Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // If a popup is already on screen, no query runs and nothing new
                            // opens. The finally block still dismisses the progress dialog.
                            if (!popupDialog.isShown()) {

                                // A one-element array, so the star click listener below can flip
                                // the flag from inside an anonymous class.
                                final Boolean[] isFavourite = {false};
                                Connection con = sqlConnection.connect();
                                PreparedStatement stmt = con.prepareStatement("EXEC pro " + id);
                                ResultSet rs = stmt.executeQuery();
                                // Only the first row of the product query is read. If there is no
                                // row, the getString calls throw SQLException and the catch below
                                // shows the connection toast.
                                rs.next();
                                final String productName = rs.getString("PName");
                                // Joins column 13 and SubCatName with " - ", so values A and B
                                // display as "A - B". The same string is later stored on cart
                                // orders.
                                final String subCatName = rs.getString(13)+ " - " + rs.getString("SubCatName");
                                // Image address built from the product id, file name and extension
                                // columns. It is used both for Picasso and for the cart order's
                                // image.
                                final String url = "https://store.example/Images/ProductImages/" + rs.getInt("PID") + "/" + rs.getString("Name") + rs.getString("Extention");
                                // Still on the worker thread. ifFavourite runs its own query, and
                                // any SQLException from it lands in the catch below.
                                isFavourite[0] = ifFavourite(id);


                                // All view work happens on the UI thread, after the product data
                                // has been read.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A new popup is built per product, so listeners bound to
                                        // the previous product's id are not carried over.
                                        popupDialog = new PopupDialog(context, R.layout.popup_product, popup_container);
                                        popupDialog.show();


                                        final ImageButton plus = popupDialog.findViewById(R.id.plus);
                                        final ImageButton minus = popupDialog.findViewById(R.id.minus);
                                        Button info = popupDialog.findViewById(R.id.info);
                                        ImageButton share = popupDialog.findViewById(R.id.share);
                                        final ImageButton add_to_favourite = popupDialog.findViewById(R.id.add_favourite);
                                        Button add_to_cart = popupDialog.findViewById(R.id.add_to_cart);
                                        final ImageView img = popupDialog.findViewById(R.id.product_img);
                                        TextView product_name = popupDialog.findViewById(R.id.product_name);
                                        TextView subCat_name = popupDialog.findViewById(R.id.subCat_name);
                                        EditText number = popupDialog.findViewById(R.id.number);
                                        final EditText details = popupDialog.findViewById(R.id.details);

                                        //resting text on productPupup relaunch
                                        details.setText("");
                                        number.setText("1");



                                        // The star starts filled only when ifFavourite found
                                        // exactly one row. Otherwise the layout's default
                                        // background stays.
                                        if (isFavourite[0])
                                            add_to_favourite.setBackgroundResource(R.drawable.ic_star_fill);
                                        add_to_favourite.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Changing the star needs a logged-in user;
                                                // otherwise only a toast is shown and nothing
                                                // changes.
                                                if (Shared.getLoggedIn(context)) {
                                                    if (isFavourite[0])
                                                    {
                                                        isFavourite[0] = false;
                                                        // The server delete runs in the background while the
                                                        // local list is updated at once.
                                                        removeFromFavourite(id);
                                                        // Each entry with this product id is removed from
                                                        // items. The popup is then closed and the list
                                                        // redrawn from the shortened list, so removing the
                                                        // last favourite brings up the empty state.
                                                        for (int i = 0; i < items.size(); i++) {
                                                            if (id == items.get(i).getPID()) {
                                                                items.remove(i);
                                                                popupDialog.dismiss();
                                                                manageRecyclerView(items);
                                                            }
                                                        }
                                                        add_to_favourite.setBackgroundResource(R.drawable.ic_star_border);
                                                    } else {
                                                        isFavourite[0] = true;
                                                        // Adding does not touch items, so the star fills but
                                                        // the favourites list is not redrawn here.
                                                        addToFavourite(id);
                                                        add_to_favourite.setBackgroundResource(R.drawable.ic_star_fill);
                                                    }
                                                } else {
                                                    CustomToast snackMessage = new CustomToast(context.getString(R.string.looks_like_you_have_not_logged_in_yet), context);
                                                    snackMessage.show(Gravity.FILL_VERTICAL);
                                                }
                                            }
                                        });

                                        //Loading Image with picasso
                                        Picasso.get().load(url).into(img, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                // Once Picasso has set the image, it is redrawn into
                                                // a new bitmap of the same size and config. The new
                                                // bitmap has an 80 px corner radius and is filled
                                                // through a clamped BitmapShader, so the rounded
                                                // rectangle shows the source pixels.
                                                try {
                                                    Bitmap srcBitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
                                                    Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());

                                                    Canvas canvas = new Canvas(dstBitmap);
                                                    Paint paint = new Paint();
                                                    paint.setAntiAlias(true);
                                                    paint.setShader(new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                                                    canvas.drawRoundRect(new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight()), 80, 80, paint);
                                                    img.setImageBitmap(dstBitmap);
                                                } catch (OutOfMemoryError e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // A failed load leaves the image view unchanged.
                                            @Override
                                            public void onError(Exception e) {
                                            }
                                        });
                                        product_name.setText(productName);
                                        subCat_name.setText(subCatName);

                                        share.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                try {
                                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                    shareIntent.setType("text/plain");
                                                    // Shares a plain-text link ending in the product id.
                                                    // Any failure to start the chooser is swallowed.
                                                    String shareBody = "http://store.example/item" + id;
                                                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                    context.startActivity(Intent.createChooser(shareIntent, "choose one"));
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                        //Displaying Description of a product using Bottom Sheet.......................
                                        info.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                BottomSheetDialog mBottomSheetDialog=new BottomSheetDialog(context);
                                                mBottomSheetDialog.setContentView(R.layout.bottom_sheet_description);
                                                mBottomSheetDialog.show();

                                                TextView description = mBottomSheetDialog.findViewById(R.id.description);
                                                try {
                                                    // Reads column 19 of the product row captured when
                                                    // the popup was built. Null, an empty string, the
                                                    // text "null" and a single space all count as no
                                                    // description and show a placeholder string.
                                                    if (rs.getString(19) == null || rs.getString(19).equals("") || rs.getString(19).equals("null") || rs.getString(19).equals(" ")) {
                                                        description.setText(context.getString(R.string.this_product_has_no_description));
                                                    } else {

                                                        description.setText(rs.getString(19));
                                                    }
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        plus.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // An empty field counts as 0, so plus turns "" into
                                                // 1 and "4" into 5.
                                                int i = 0;

                                                String text = number.getText().toString().trim();
                                                if (!text.equals("")) {
                                                    i = Integer.parseInt(text);
                                                }
                                                number.setText("" + ++i);
                                            }
                                        });
                                        minus.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                int i = 0;
                                                String text = number.getText().toString().trim();
                                                if (!text.equals("")) {
                                                    i = Integer.parseInt(text);
                                                }
                                                // Example: "3" becomes 2. "1" becomes 0, which the
                                                // text watcher below turns back into 1. An empty
                                                // field gives -1, which is also reset to 1.
                                                if (i >= 0) {
                                                    number.setText("" + --i);
                                                } else {
                                                    number.setText("1");
                                                }
                                            }
                                        });

                                        add_to_cart.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Order order = new Order();
                                                order.setProductName(productName);
                                                order.setDetails(details.getText().toString().trim());
                                                // An empty quantity field is ordered as 1; otherwise
                                                // the typed number is parsed as it stands.
                                                order.setCount(number.getText().toString().trim().equals("") ? 1 : Integer.parseInt(number.getText().toString().trim()));
                                                order.setProductid(id);
                                                order.setIMG(url);
                                                order.setSubCatName(subCatName);
                                                // The order goes to OrderManagement before the popup
                                                // closes. A confirmation sheet then offers to stay
                                                // or to switch to the cart tab.
                                                OrderManagement.addOrder(order, context);
                                                popupDialog.dismiss();
                                                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                                                bottomSheetDialog.setContentView(activity.getLayoutInflater().inflate(R.layout.bottom_sheet_order_added,null));
                                                bottomSheetDialog.show();

                                                TextView continue_order = bottomSheetDialog.findViewById(R.id.continue_order);
                                                TextView go_to_cart = bottomSheetDialog.findViewById(R.id.go_to_cart);

                                                continue_order.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        bottomSheetDialog.dismiss();
                                                    }
                                                });

                                                go_to_cart.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        bottomSheetDialog.dismiss();
                                                        // Changing the bottom navigation selection switches
                                                        // the screen to the cart.
                                                        NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.cart);
                                                    }
                                                });

                                            }
                                        });
                                        number.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                // Keeps the quantity at 1 or more by replacing any
                                                // entry that parses to 0 or less with "1". Setting
                                                // the text inside onTextChanged fires the watcher
                                                // again, which then sees 1 and stops.
                                                if (!number.getText().toString().trim().equals("")) {
                                                    if (Integer.parseInt(number.getText().toString().trim()) <= 0) {
                                                        number.setText("1");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {

                                            }
                                        });

                                    }

                                });


                            }
                        } catch (SQLException e) {
                            // A failed query or a missing row shows the connection toast.
                            new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                            e.printStackTrace();
                        } catch (NullPointerException e) {

                            // A NullPointerException anywhere above is reported with the same
                            // toast, posted to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CustomToast snackMessage = new CustomToast(context.getString(R.string.please_check_your_internet_connection), context);
                                    snackMessage.show(Gravity.FILL_VERTICAL);
                                }
                            });
                            e.printStackTrace();
                        } finally {
                            // Runs whether or not the popup opened, so the non-cancelable progress
                            // dialog never stays on screen.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.dismiss();
                                }
                            });
                        }
                    }
                });
            } else {
                // With no connection to the server, the popup does not open and only the toast
                // appears.
                CustomToast snackMessage = new CustomToast(context.getString(R.string.please_check_your_internet_connection), context);
                snackMessage.show(Gravity.FILL_VERTICAL);
            }
        } else {
            // With no network, the popup does not open and only the toast appears.
            CustomToast snackMessage = new CustomToast(context.getString(R.string.please_check_your_internet_connection), context);
            snackMessage.show(Gravity.FILL_VERTICAL);
        }
    }

    /**
     * Builds a new adapter over the given list on each call instead of updating the old one. The
     * three empty-state views become visible for an empty list. Otherwise they are made INVISIBLE,
     * which keeps their layout space.
     */
    public static void manageRecyclerView(ArrayList<FavoutieItem> list) {
        FavouriteAdapter favouriteAdapter = new FavouriteAdapter(list, context);
        recyclerView.setAdapter(favouriteAdapter);
        if (list.isEmpty()) {
            anim.setVisibility(View.VISIBLE);
            addNow.setVisibility(View.VISIBLE);
            noFavourites.setVisibility(View.VISIBLE);
        } else {
            anim.setVisibility(View.INVISIBLE);
            addNow.setVisibility(View.INVISIBLE);
            noFavourites.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills items with the user's favourites on a worker thread and shows them on the UI thread
     * when done. It shows the same toasts as the other helpers when there is no connection.
     */
    private static void connection() {
        if (Shared.check_connection(context)) {
            if (Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_progress_dialog);
                } else {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                // Kept in the static field so the finally block on the worker thread can dismiss
                // it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                Threader.Thread(new Runnable() {
                    @Override
                    public void run() {
                        Connection con = null;
                        try {
                            // Fetches the favourite rows for the user id held in Shared. Column 2
                            // of each row is the product id, used for the details query and as the
                            // item's id.
                            con = connection.connect();
                            PreparedStatement stmt = con.prepareStatement("EXEC favorite 'SelectByUID',0," + Shared.getId(context) + ",0,'1','1'");
                            ResultSet r = stmt.executeQuery();
                            stmt.clearBatch();
                            //this loop will give all favourite item of user and store
                            //them in items
                            while (r.next()) {
                                //getting PiD FROM fav table and execute pro for details
                                PreparedStatement st2 = con.prepareStatement("EXEC pro " + r.getInt(2));
                                // For each favourite, a second query on the same connection
                                // fetches the product row, and only its first row is read. Each
                                // item takes column 6 as its name, column 14 as its second text,
                                // the built image address and the favourite's product id.
                                ResultSet r2 = st2.executeQuery();
                                r2.next();
                                //getting url for picasso
                                String url = "https://store.example/Images/ProductImages/" + r2.getInt("PID") + "/" + r2.getString("Name") + r2.getString("Extention");
                                //adding data
                                items.add(new FavoutieItem(r2.getString(6), url, r2.getString(14), r.getInt(2)));
                                // Each product result set is closed before the next favourite row
                                // is read.
                                st2.clearBatch();
                                r2.close();
                            }

                        } catch (SQLException e) {
                            // On a failed query the loop stops. items keeps what was added so far,
                            // and the finally block still shows it.
                            new CustomToast(activity.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            ((NewMainActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CustomToast snackMessage = new CustomToast(activity.getString(R.string.please_check_your_internet_connection), context);
                                    snackMessage.show(Gravity.FILL_VERTICAL);
                                }
                            });
                            e.printStackTrace();
                        } finally {
                            try {
                                // The connection is closed whether or not the load succeeded.
                                if (con != null) con.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            ((NewMainActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Always runs on the UI thread. It hides the progress dialog
                                    // and draws items, so an empty result, including one from a
                                    // query that failed at once, ends on the empty-state views.
                                    progressDialog.dismiss();
                                    manageRecyclerView(items);

                                }
                            });
                        }
                    }
                });
            } else {
                // Without a server connection nothing is loaded, and the list is left without an
                // adapter.
                CustomToast snackMessage = new CustomToast(activity.getString(R.string.please_check_your_internet_connection), context);
                snackMessage.show(Gravity.FILL_VERTICAL);
            }
        } else {
            // Without network nothing is loaded, and the list is left without an adapter.
            CustomToast snackMessage = new CustomToast(activity.getString(R.string.please_check_your_internet_connection), context);
            snackMessage.show(Gravity.FILL_VERTICAL);
        }

    }

    //adding item to fav
    private static void addToFavourite(final int id) {
        // Inserts a favourite for the Shared user id and this product on the server. It uses the
        // same connectivity check, progress dialog and worker thread as showProductDialog.
        SQLConnection sqlConnection = new SQLConnection();
        if (Shared.check_connection(context)) {
            if (Shared.getConnectedToFireBase(context) | sqlConnection.ConnectWithFireBase(context)) {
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
                final Dialog progress = progressDialog;
                Threader.Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Connection con = sqlConnection.connect();
                            // After the insert, one row of the result is read and the connection
                            // closed. A SQLException is only logged, with no toast, and the star
                            // set by the caller stays filled.
                            PreparedStatement stmt2 = con.prepareStatement("EXEC favorite 'Insert',0," + Shared.getId(context) + "," + id + "," + "'1'" + "," + "'1'");
                            ResultSet r2 = stmt2.executeQuery();
                            r2.next();
                            con.close();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        } catch (SQLException e) {
                            e.printStackTrace();

                        } catch (NullPointerException e) {
                            ((NewMainActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CustomToast snackMessage = new CustomToast(context.getString(R.string.please_check_your_internet_connection), context);
                                    snackMessage.show(Gravity.FILL_VERTICAL);
                                }
                            });
                            e.printStackTrace();
                        } finally {
                            ((NewMainActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.dismiss();
                                }
                            });
                        }
                    }
                });
            } else {
                // With no connection to the server, nothing is inserted and only the toast
                // appears.
                CustomToast snackMessage = new CustomToast(context.getString(R.string.please_check_your_internet_connection), context);
                snackMessage.show(Gravity.FILL_VERTICAL);
            }
        } else {
            // With no network, nothing is inserted and only the toast appears.
            CustomToast snackMessage = new CustomToast(context.getString(R.string.please_check_your_internet_connection), context);
            snackMessage.show(Gravity.FILL_VERTICAL);
        }
    }


    //checking if item is in fav function
    //this function is use while opening popup for toggle start icon
    private static Boolean ifFavourite(int id) throws SQLException {

        // Runs its query on the calling thread and passes any SQLException to the caller. Here it
        // is called from showProductDialog's worker thread.
        final Boolean[] re = {false};
        SQLConnection sqlConnection = new SQLConnection();
        // ConnectWithFireBase is called before connect, and its return value is not checked.
        sqlConnection.ConnectWithFireBase(context);
        Connection con = sqlConnection.connect();
        PreparedStatement stmt2 = con.prepareStatement("EXEC favorite 'SelectCount',0," + Shared.getId(context) + "," + id + ",'1','1'");
        ResultSet r2 = stmt2.executeQuery();
        r2.next();
        // True only when SelectCount's first column is exactly 1. A count of 0, or any other
        // value, gives false.
        if (r2.getInt(1) == 1) {
            re[0] = true;
        }
        // The connection is closed before returning. If an exception is thrown earlier, it
        // propagates before this line runs.
        con.close();
        return re[0];
    }

    //removing from fav.
    public static void removeFromFavourite(final int id) {


        // Deletes the favourite for the Shared user id and this product on the server. It uses the
        // same progress dialog and worker-thread pattern as addToFavourite.
        SQLConnection sqlConnection = new SQLConnection();
        if (Shared.check_connection(context)) {
            if (Shared.getConnectedToFireBase(context) | sqlConnection.ConnectWithFireBase(context)) {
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
                final Dialog progress = progressDialog;
                Threader.Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Connection con = sqlConnection.connect();
                            // The server removes the row by user id and product id. The local
                            // items list is not changed here; the popup's star listener does that.
                            PreparedStatement stmt2 = con.prepareStatement("EXEC favorite 'RemoveByUIDPID',0," + Shared.getId(context) + "," + id + "," + "'1'" + "," + "'1'");
                            ResultSet r2 = stmt2.executeQuery();
                            r2.next();
                            con.close();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } catch (SQLException e) {
                            // A SQLException is only logged, with no toast, and the star set by
                            // the caller stays empty.
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            ((NewMainActivity) context).runOnUiThread(new Runnable() {
                                // Only a NullPointerException gets the connection toast, posted to
                                // the UI thread.
                                @Override
                                public void run() {
                                    CustomToast snackMessage = new CustomToast(context.getString(R.string.please_check_your_internet_connection), context);
                                    snackMessage.show(Gravity.FILL_VERTICAL);
                                }
                            });
                            e.printStackTrace();
                        } finally {
                            ((NewMainActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The progress dialog is dismissed on every path, so it never
                                    // blocks the screen after the delete finishes or fails.
                                    progress.dismiss();
                                }
                            });
                        }
                    }
                });

            } else {
                // With no connection to the server, nothing is deleted and only the toast appears.
                CustomToast snackMessage = new CustomToast(context.getString(R.string.please_check_your_internet_connection), context);
                snackMessage.show(Gravity.FILL_VERTICAL);
            }
        } else {
            // With no network, nothing is deleted and only the toast appears.
            CustomToast snackMessage = new CustomToast(context.getString(R.string.please_check_your_internet_connection), context);
            snackMessage.show(Gravity.FILL_VERTICAL);
        }


    }

}
