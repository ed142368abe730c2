/*
 * Shows the logged-in user's sent orders, filtered by a status chosen from a spinner in the host
 * activity. onViewCreated wires the spinner, the message text and the login button, and shows the
 * login prompt instead of lists when the user is logged out. Picking a status runs OnItemSelected,
 * which shows a blocking progress dialog, checks connectivity, builds a stored-procedure call for
 * that status and reads the rows through getSentOrders. The resulting SentOrder list goes to a new
 * SentOrdersAdapter on the UI thread, and the dialog is dismissed in both the loaded and the
 * no-connection outcome.
 */
package com.quatanor.mar10.Fragments.Cart;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.CustomToast;
import com.quatanor.mar10.Login.LoginOrSignUp;
import com.quatanor.mar10.R;
import com.quatanor.mar10.SQLConnection;
import com.quatanor.mar10.Shared;
import com.quatanor.mar10.Threader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class TabLayoutFragmentSentOrders extends Fragment {

    private Context context;
    private Dialog progressDialog;
    private NewMainActivity activity;
    private Spinner spinner;
    /**
     * Static, so it can be reached without an instance; it holds the view found by the latest
     * onViewCreated, as does login below.
     */
    public static TextView msg;
    private RecyclerView recyclerView;
    public static Button login;

    /**
     * Spinner labels in display order. OnItemSelected matches the chosen label by its exact text:
     * the first maps to 'All' and marks the list active, the second to 'repeated', the third to
     * 'end' and the fourth to 'canceled', so editing a label here means editing its comparison
     * too.
     */
    private String[] array ={
            "الطلبيات النشطة" ,
            "الطلبيات المرجعة" ,
            "الطلبيات الغير نشطة" ,
            "الطلبيات الملغاة"
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_sent_orders,container,false);
    }


    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        context = view.getContext();
        // The cast requires the host to be a NewMainActivity; any other host throws
        // ClassCastException here.
        activity = (NewMainActivity) context;
        // The spinner, message and login button are looked up in the activity's layout, not in
        // this fragment's view.
        spinner = activity.findViewById(R.id.spinner);
        msg = activity.findViewById(R.id.msg);
        login = activity.findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {startActivity(new Intent(getActivity(), LoginOrSignUp.class));}});

        recyclerView = activity.findViewById(R.id.home_list);
        // This lookup in the fragment's own view replaces the activity lookup above.
        recyclerView  = view.findViewById(R.id.home_list);
        recyclerView .setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 1);
        recyclerView .setLayoutManager(layoutManager);

        // Logged-in users get a selection listener and a hidden message; logged-out users get the
        // not-logged-in text and the login button, and no listener.
        if (Shared.getLoggedIn(context)){
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                    OnItemSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    msg.setText(context.getString(R.string.this_page_is_epmty));
                    msg.setVisibility(View.VISIBLE);
                    login.setVisibility(View.INVISIBLE);
                }
            });

            msg.setVisibility(View.INVISIBLE);
            login.setVisibility(View.INVISIBLE);
        }else {
            msg.setText(context.getString(R.string.looks_like_you_have_not_logged_in_yet));
            msg.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);
        }


        if (Shared.getLoggedIn(context)) // logged out, the lists are not loaded: the login message stays
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                OnItemSelected(position);
            }

            // A spinner keeps one listener, so this one replaces the one set above, and an
            // unselected spinner no longer shows the empty-page message.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The adapter is set after the listener, so the spinner's first layout reports position 0
        // and loads the active orders without a tap.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);


        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Called from the spinner listener on the UI thread, where the dialog is built and shown; the
     * query runs in the Runnable handed to Threader.Thread, and results come back through
     * runOnUiThread.
     */
    private void OnItemSelected(final int position) {
        // From Lollipop on, a full-screen translucent Dialog shows custom_progress_dialog; older
        // versions use the platform ProgressDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
        }else {
            progressDialog = new ProgressDialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Not cancelable, so the list stays blocked until one of the two UI runnables below
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        Threader.Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SentOrder> items = new ArrayList<>();
                SQLConnection connection = new SQLConnection();
                Boolean isActive = false;
                // Since | binds tighter than && and does not short-circuit, this reads connection
                // && (stored Firebase flag | ConnectWithFireBase), and ConnectWithFireBase runs
                // whenever the connection check passes.
                if (Shared.check_connection(context) && Shared.getConnectedToFireBase(context)| connection.ConnectWithFireBase(context)){
                    if (array[position].equals("الطلبيات النشطة")){
                        isActive  = true;
                        items.clear();
                        // Example: with Shared.getId returning 17 the call is EXEC forApp
                        // 'MyOrder',17,'All',' ',' '; the other labels change only the third
                        // argument.
                        items.addAll(getSentOrders("EXEC forApp 'MyOrder',"+ Shared.getId(context)+",'All',' ',' '",connection));
                    } else if (array[position].equals("الطلبيات المرجعة")){
                        items.clear();
                        items.addAll(getSentOrders("EXEC forApp 'MyOrder',"+  Shared.getId(context)+",'repeated',' ',' '",connection));
                    } else if (array[position].equals("الطلبيات الغير نشطة")){
                        items.clear();
                        items.addAll(getSentOrders("EXEC forApp 'MyOrder',"+  Shared.getId(context)+",'end',' ',' '",connection));
                    }else if (array[position].equals("الطلبيات الملغاة")){
                        items.clear();
                        items.addAll(getSentOrders("EXEC forApp 'MyOrder',"+  Shared.getId(context)+",'canceled',' ',' '",connection));
                    }

                    // Copied into a final so the UI runnable can capture it; SentOrdersAdapter
                    // gets true only for the active-orders label.
                    final Boolean finalIsActive = isActive;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SentOrdersAdapter adapter = new SentOrdersAdapter(items, context, finalIsActive);
                            recyclerView.setAdapter(adapter);
                            progressDialog.dismiss();
                        }
                    });
                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty adapter clears a list left by an earlier selection before
                            // the no-connection message is shown.
                            SentOrdersAdapter adapter = new SentOrdersAdapter(new ArrayList<SentOrder>(), context, false);
                            recyclerView.setAdapter(adapter);
                            msg.setVisibility(View.VISIBLE);
                            msg.setText(context.getString(R.string.no_internet_connection));
                            login.setVisibility(View.INVISIBLE);
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });

    }


    /**
     * Runs query on a new connection from connection.connect() and maps each row to a SentOrder.
     * Errors do not propagate: a SQLException shows a toast, and a null connection surfaces as a
     * NullPointerException whose toast is posted to the UI thread; either way the rows read so
     * far, possibly none, are returned, and an opened connection is closed.
     */
    private ArrayList<SentOrder> getSentOrders(final String query, SQLConnection connection) {
        Connection co= connection.connect();
        ArrayList<SentOrder> sentOrders = new ArrayList<>();
        try{
            PreparedStatement stmt = null;
            stmt = co.prepareStatement(query);
            ResultSet rs=stmt.executeQuery();
            sentOrders.clear();
            while(rs.next()) {
                // Columns are read by index and passed to SentOrder as 4, 2, 5, 3, 1, 6, 7, 8, so
                // a change in the procedure's column order shifts values between fields.
                sentOrders.add(new SentOrder(rs.getString(4),rs.getInt(2),rs.getInt(5),rs.getString(3),rs.getInt(1),rs.getString(6),rs.getString(7),rs.getString(8)));
            }
        }catch (SQLException e) {
            new CustomToast(context.getString(R.string.please_check_your_internet_connection),context).show(Gravity.FILL_VERTICAL);
            e.printStackTrace();
        }catch (NullPointerException e){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new CustomToast(context.getString(R.string.please_check_your_internet_connection),context).show(Gravity.FILL_VERTICAL);
                }
            });
            e.printStackTrace();
        }
        if (co != null) try { co.close(); } catch (SQLException e) { e.printStackTrace(); }
        return sentOrders;
    }


}
