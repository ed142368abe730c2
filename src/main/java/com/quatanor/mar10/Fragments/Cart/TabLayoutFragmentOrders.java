/*
 * Shows the saved cart orders in a one-column list, and lets a logged-in user confirm a name, an
 * address, a phone and extra notes before sending the cart to the database. onViewCreated and
 * onResume both rebuild the list from OrderManagement and switch the empty-state views. The send
 * button opens either a login popup or a confirm-data popup, which share the static dialog field.
 * Once input checks and a connection check pass, sendOrder runs the Payment procedure through
 * Threader, clears the cart and shows a bottom sheet that can open TrackingOrder. The spinner
 * selections live in static strings that the validators read.
 */
package com.quatanor.mar10.Fragments.Cart;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.Activities.TrackingOrder;
import com.quatanor.mar10.CustomToast;
import com.quatanor.mar10.Fragments.Profile.Address;
import com.quatanor.mar10.Fragments.Profile.AddressManager;
import com.quatanor.mar10.Login.LoginOrSignUp;
import com.quatanor.mar10.PopupDialog;
import com.quatanor.mar10.R;
import com.quatanor.mar10.SQLConnection;
import com.quatanor.mar10.Shared;
import com.quatanor.mar10.Threader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Several view references and the popup are static, so they point at the views of the most
 * recently created instance, and sendOrder's UI callbacks update those.
 */
public class TabLayoutFragmentOrders extends Fragment {

    /**
     * Shared by onResume, onViewCreated and the post-send UI callback, each of which swaps in a
     * fresh adapter.
     */
    public static RecyclerView              recyclerView;
    public static TextView                  no_orders, count;
    public static ImageView                 no_orders_img;
    /**
     * Holds whichever popup was built last: first the not-logged-in popup, then the confirm-data
     * popup, and after a free order the free-order popup. The keyboard listener and the dismiss
     * calls act on that current one.
     */
    public static PopupDialog                dialog;

    /**
     * Remembers the last detected keyboard state, so the layout listener acts only when the state
     * changes and not on every layout pass.
     */
    private boolean                         isKeyboardShowing = false;
    private Context                         context;
    private NewMainActivity activity;
    private ImageButton                     send;
    private RelativeLayout                  container;
    /**
     * Sentinel for "no address chosen yet". Because the field is static, a choice made in an
     * earlier dialog carries over until a spinner reports a new item.
     */
    private static String                  selectedAddress = "nothing is selected 1234321";
    private static String                  selectedMobile = "nothing is selected 1234321";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_orders, container, false);
    }

    /**
     * Rebuilds the adapter on each resume so orders added or removed on other screens appear.
     * Unlike onViewCreated, it both shows and hides the empty-state views.
     */
    @Override
    public void onResume() {

        // OrderManagement.getOrders is called three times here. The adapter, the count text and
        // the empty check each read from their own call.
        ordersListAdapter adapter = new ordersListAdapter(OrderManagement.getOrders(context),context);
        recyclerView.setAdapter(adapter);
        count.setText(context.getString(R.string.total_orders_count_is) + OrderManagement.getOrders(context).size());
        if(OrderManagement.getOrders(context).size() == 0) {
            no_orders.setVisibility(View.VISIBLE);
            no_orders_img.setVisibility(View.VISIBLE);
        }else{
            no_orders_img.setVisibility(View.INVISIBLE);
            no_orders.setVisibility(View.INVISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a NewMainActivity; the cast throws ClassCastException otherwise. The
        // activity reference is used later for runOnUiThread and the layout inflater.
        context = view.getContext();
        activity = (NewMainActivity)context;

        recyclerView = view.findViewById(R.id.orders_list);
        no_orders = view.findViewById(R.id.cart_empty);
        no_orders_img = view.findViewById(R.id.cart_empty_img);
        count = view.findViewById(R.id.count);
        container = view.findViewById(R.id.relativeLayout);
        // Default popup for the case where the user is not logged in. The send handler replaces it
        // with the confirm-data popup for logged-in users.
        dialog = new PopupDialog(context,R.layout.popup_not_logged_in,container);

        Shared.setupUI_for_hiding_keyboard(view,context);

        // The ripple background is set only on API 21 and above, because Context.getDrawable(int)
        // does not exist below that.
        send = view.findViewById(R.id.send);   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            send.setBackground(context.getDrawable(R.drawable.login_btn_ripple));
        }

        recyclerView.setHasFixedSize(true);
        // A GridLayoutManager with a span count of 1 lays the orders out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        count.setText(context.getString(R.string.total_orders_count_is) + OrderManagement.getOrders(context).size());
        ordersListAdapter adapter = new ordersListAdapter(OrderManagement.getOrders(context),context);
        recyclerView.setAdapter(adapter);

        // Only shows the empty state here. The views start hidden or visible according to the
        // layout, and onResume handles hiding them.
        if(OrderManagement.getOrders(context).size() == 0) {
            no_orders.setVisibility(View.VISIBLE);
            no_orders_img.setVisibility(View.VISIBLE);
        }

        // Detects the soft keyboard from the gap under the visible window frame. For example, with
        // a 2000 px root view and a visible bottom of 1200, the gap is 800, which is above 2000 ×
        // 0.15 = 300, so the keyboard counts as open.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    if (!isKeyboardShowing) {
                        isKeyboardShowing = true;
                        Shared.setupUI_for_hiding_keyboard(view,context);
                        // keyboard is opened
                    }
                }
                else {
                    // When the keyboard closes, container_click is sent to the current popup once,
                    // on that transition only.
                    if (isKeyboardShowing) {
                        isKeyboardShowing = false;
                        dialog.container_click();
                    }
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Not logged in: shows the login popup and wires its login button to open
                // LoginOrSignUp, then dismisses the popup.
                if(!Shared.getLoggedIn(context)) {
                    final Button login;
                    login = dialog.findViewById(R.id.login);
                    dialog.show();dialog.container_click();
                    login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), LoginOrSignUp.class));
                            dialog.dismiss();
                        }
                    });

                }else {

                    // Logged in: a new confirm-data popup replaces the static dialog. The
                    // listeners below are attached to views inside this instance.
                    dialog = new PopupDialog(context, R.layout.popup_confirm_data,container);

                    final Button done, cancel;
                    done = dialog.findViewById(R.id.done);
                    cancel = dialog.findViewById(R.id.cancel);
                    final TextInputLayout username_til = dialog.findViewById(R.id.user_name);
                    final TextInputEditText username = dialog.findViewById(R.id.edit_text_user_name);
                    final TextInputEditText other_details = dialog.findViewById(R.id.edit_text_other_details);

                    final Spinner address_spinner = dialog.findViewById(R.id.addresses);
                    final Spinner mobile_spinner = dialog.findViewById(R.id.mobiles);

                    ArrayList<String> spinnerArray = new ArrayList<>();

                    // Addresses whose area, street and floor together are blank after trimming are
                    // left out, so the spinner lists only usable addresses by their display
                    // string.
                    for (Address value : AddressManager.getAddresses(context)) {
                        if (!(value.getAria() + value.getStreet() + value.getFloor()).trim().equals(""))
                            spinnerArray.add(value.getDisplayString());
                    }

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerArray);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

                    ArrayList<String> all_mobiles = new ArrayList<String>();
                    all_mobiles.clear();
                    // Phone 1 is always offered. Phone 2 is added trimmed, and only when it is not
                    // blank, so the spinner holds one or two numbers.
                    all_mobiles.add(Shared.getPhone1(context));
                    if(!Shared.getPhone2(context).trim().equals(""))
                        all_mobiles.add(Shared.getPhone2(context).trim());
                    ArrayAdapter<String> mobileArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, all_mobiles);
                    mobileArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

                    address_spinner.setAdapter(spinnerArrayAdapter);
                    mobile_spinner.setAdapter(mobileArrayAdapter);

                    address_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // Stores the chosen text in the static field. Until a selection event
                            // arrives, the field keeps its sentinel or the value from an earlier
                            // dialog, and validateAddress checks that value.
                            selectedAddress = (String)parent.getSelectedItem();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }



                    });

                    mobile_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // Same pattern for the phone, which validateMobile reads.
                            selectedMobile = (String)parent.getSelectedItem();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });

                    // The watcher is attached before the saved user name is filled in, so that
                    // setText also runs the watcher and clears any old error on the name field.
                    username.addTextChangedListener(getWatcher(username_til));
                    username.setText(Shared.getUserName(context));

                    dialog.show();dialog.container_click();

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                        }
                    });

                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        // A new SQLConnection is created on each Done press and handed to
                        // sendOrder, which opens the actual JDBC connection on its worker.
                        SQLConnection connection = new SQLConnection();

                        // The non-short-circuit | runs all three checks even when an earlier one
                        // fails, so the name error and both toasts can appear in one pass.
                        boolean hasInvalidInput = !validate(username_til) | !validateMobile() | !validateAddress();

                        if (!hasInvalidInput) {

                            // && binds tighter than |, so this evaluates as (network available &&
                            // already connected to Firebase) | ConnectWithFireBase(context). With
                            // |, ConnectWithFireBase is called in every case, and either side
                            // being true lets the order proceed.
                            if(Shared.check_connection(context) && Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context)) {
                                // An empty cart is not sent. Instead the popup closes and a "no
                                // orders" toast appears.
                                if (OrderManagement.getOrders(context).size() != 0) {

                                    sendOrder(username.getText().toString().trim(), selectedMobile, selectedAddress, other_details.getText().toString().trim(), connection);


                            } else {
                                dialog.dismiss();
                                new CustomToast(getString(R.string.no_orders_have_been_added), context).show(Gravity.FILL_VERTICAL);
                            }
                        }else {
                                // Reached when the connection check fails: the popup closes and an
                                // internet-connection toast is shown.
                                dialog.dismiss();
                                new CustomToast(getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                            }

                        }
                    }
                });

            }
            }
        });

    }

    /**
     * Sends the whole cart as one Payment call, then updates the UI in steps: it clears the cart,
     * closes the confirm popup (showing the free-order popup when the type query matches), and
     * shows the order-sent bottom sheet. Database work runs inside the Threader runnable, and its
     * UI changes are posted with runOnUiThread.
     */
    private void sendOrder(final String username, final String mobile, String address, String other_details, final SQLConnection connection) {

        final ArrayList<Order> orders = OrderManagement.getOrders(context);

        final Dialog progressDialog;

        // On API 21+ a translucent, untitled Dialog with a custom layout is used. Older versions
        // get a plain ProgressDialog.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);}
        else {
            progressDialog = new ProgressDialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }


        // Not cancelable, so the user cannot back out while the request runs. The finally block is
        // what dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Threader.Thread(new Runnable() {
            @Override
            public void run() {
                Connection con = null;
                try {

                    con = connection.connect();
                    Statement stmt = con.createStatement();

                    // Flattens the cart into three parallel comma-terminated lists. For example,
                    // counts 2 and 1 with product ids 5 and 9 give "2,1," and "5,9,".
                    String countS = "",productid = "" ,details = "";

                    for (Order order : orders) {
                        countS += order.getCount() + ",";
                        productid += order.getProductid() + ",";
                        // Orders with no details contribute " ," so that the details list stays
                        // aligned with the counts and product ids. Commas inside real details
                        // become spaces, so they cannot create extra list entries.
                        if (order.getDetails().equals(Order.noString))
                            details += " ,";

                        else
                            details += order.getDetails().replace(",", " ") + ",";

                    }

                    // Values typed by the user are passed as parameters, not spliced into the query
                    PreparedStatement payment = con.prepareStatement("EXEC Payment ?,0,?,?,?,'NotPaid',2,?,?,?,?");
                    // Parameters fill the placeholders in order: user id, name, address, phone,
                    // then counts, product ids, details and other details. The literals 0,
                    // 'NotPaid' and 2 sit fixed between them in the call text.
                    payment.setString(1, String.valueOf(Shared.getId(context)));
                    payment.setString(2, username);
                    payment.setString(3, address);
                    payment.setString(4, mobile);
                    payment.setString(5, countS);
                    payment.setString(6, productid);
                    payment.setString(7, details);
                    payment.setString(8, other_details);

                    // Reads the first result row: column 2 is the numeric id, 3 the state, 4 the
                    // order number and 5 the time. All four are later passed to TrackingOrder.
                    ResultSet rs = payment.executeQuery();
                    rs.next();
                    final String state = rs.getString(3);
                    final String order_num = rs.getString(4);
                    final int id = rs.getInt(2);
                    final String time = rs.getString(5);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The local cart is cleared only after Payment has returned a row. If
                            // an SQLException is thrown before that point, the orders stay saved.
                            OrderManagement.Clear(context);
                            ordersListAdapter adapter = new ordersListAdapter(OrderManagement.getOrders(context),context);
                            recyclerView.setAdapter(adapter);
                            // The count is written as "0" directly, since the cart has just been
                            // cleared.
                            count.setText(context.getString(R.string.total_orders_count_is)+"0");
                            if (OrderManagement.getOrders(context).size() == 0) {
                                no_orders.setVisibility(View.VISIBLE);
                                no_orders_img.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    stmt.clearBatch();
                    // A second call asks for the order type for this user id. The id is
                    // concatenated into the statement text, not bound as a parameter.
                    rs = stmt.executeQuery("EXEC forApp 'TypeOrder',"+ Shared.getId(context) + ",' ',' ',' '");
                    rs.next();
                    final String type = rs.getString(1);

                    // When the type equals "fofoAI", the confirm popup's dismiss is given a
                    // callback that builds and shows the free-order popup. Otherwise the popup is
                    // simply dismissed.
                    if(type.equals("fofoAI")){

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog = new PopupDialog(context,R.layout.popup_free_order,container);
                                        dialog.show();

                                        dialog.container_click();

                                        final Button done;
                                        done = dialog.findViewById(R.id.done);

                                        done.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                    }
                                });
                            }
                        });

                    }else{

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });

                    }
                    // The order-sent bottom sheet is shown in both branches. Continue just closes
                    // it, while tracking opens TrackingOrder with the values read from Payment.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                final View view;
                                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);

                                view = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_order_sent, null);

                                bottomSheetDialog.setContentView(view);

                                bottomSheetDialog.show();

                                TextView description = bottomSheetDialog.findViewById(R.id.description);
                                TextView continue_order = bottomSheetDialog.findViewById(R.id.continue_order);
                                TextView tracking_order = bottomSheetDialog.findViewById(R.id.tracking_order);

                                continue_order.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomSheetDialog.dismiss();
                                    }
                                });

                                tracking_order.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomSheetDialog.dismiss();

                                        Intent intent = new Intent(context, TrackingOrder.class);
                                        intent.putExtra("state", state);
                                        intent.putExtra("order_number", order_num);
                                        intent.putExtra("id", id);
                                        intent.putExtra("time", time);
                                        context.startActivity(intent);
                                        // Replaces the default activity transition with a fade in
                                        // and fade out.
                                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                                    }
                                });

                            } catch (Exception e) {
                                // Any failure while building the sheet, such as a missing view id,
                                // is caught here and only printed, so the order already sent stays
                                // in effect.
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (SQLException e) {
                // An SQLException from connect, Payment or the type query lands here and shows an
                // internet-connection toast. This toast is created directly, not posted with
                // runOnUiThread.
                new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                e.printStackTrace();
                 } catch (NullPointerException e) {
                    // A NullPointerException, for example from a null connection, is reported with
                    // the same toast, posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                        }
                    });
                    e.printStackTrace();
                }finally {progressDialog.dismiss(); if (con != null) try { con.close(); } catch (SQLException e) { e.printStackTrace(); }}
            }
        });}

    /**
     * The only active callback clears the layout's error on any edit, so an error set by validate
     * disappears as soon as the user types.
     */
    private TextWatcher getWatcher(final TextInputLayout textInputLayout) {
        return  new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Fails when the text is empty after trimming, and shows an error on the layout. Any other
     * text passes and clears the error. This assumes the layout has an attached EditText.
     */
    private boolean validate(final TextInputLayout E) {

        String edit = E.getEditText().getText().toString();

        if (edit.trim().isEmpty()) {
            E.setError(getString(R.string.filed_cannot_be_empty));
            return false;
        } else {
            E.setError(null);
        }

        return true;
    }

    private Boolean validateAddress()
    {

        // Rejects the sentinel and a value equal to the R.string.address text. Either one shows a
        // "choose address" toast.
        if (selectedAddress.equals("nothing is selected 1234321") || selectedAddress.equals(context.getString(R.string.address)))
        {
            new CustomToast(getString(R.string.please_choose_address), context).show(Gravity.FILL_VERTICAL);
            return false;
        }

        return true;
    }
    private Boolean validateMobile()
    {

        // Same check for the phone: it compares against the sentinel and the R.string.address
        // text, and shows a "choose mobile" toast on failure.
        if (selectedMobile.equals("nothing is selected 1234321") || selectedMobile.equals(context.getString(R.string.address)))
        {
            new CustomToast(getString(R.string.please_choose_mobile), context).show(Gravity.FILL_VERTICAL);
            return false;
        }

        return true;
    }

}
