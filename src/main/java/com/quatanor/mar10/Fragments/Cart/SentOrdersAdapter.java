/*
 * Binds a list of sent orders into RecyclerView rows that show the date, delivery price, total
 * price and delivery worker name. Each row has buttons that open the tracking and details screens,
 * and a report button that opens a rating sheet. Rating reads and writes call the ReportsApp
 * stored procedure on a background thread started through Threader. A non-cancelable progress
 * dialog is shown first and is dismissed back on the UI thread in a finally block. The constructor
 * changes static views of TabLayoutFragmentSentOrders, and the context must be a NewMainActivity
 * for the rating flow and an AppCompatActivity for navigation.
 */
package com.quatanor.mar10.Fragments.Cart;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.Activities.OrderDetails.OrderDetails;
import com.quatanor.mar10.Activities.TrackingOrder;
import com.quatanor.mar10.CustomToast;
import com.quatanor.mar10.R;
import com.quatanor.mar10.SQLConnection;
import com.quatanor.mar10.Shared;
import com.quatanor.mar10.Threader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SentOrdersAdapter extends RecyclerView.Adapter<SentOrdersAdapter.ViewHolder> {
    private ArrayList<SentOrder> list;
    private Context context;
    /**
     * Only decides whether each row's Watch (tracking) button is enabled; the constructor always
     * overwrites this default.
     */
    private Boolean isActive = false;

    public SentOrdersAdapter(ArrayList<SentOrder> list, Context context, Boolean isActive) {
        this.list = list;
        this.context = context;
        this.isActive = isActive;
        // The static msg and login views must already exist when the adapter is built. An empty
        // list shows the empty-page text, and in both branches the login view is hidden.
        if (list.size() == 0){
            TabLayoutFragmentSentOrders.msg.setText(context.getString(R.string.this_page_is_epmty));
            TabLayoutFragmentSentOrders.msg.setVisibility(View.VISIBLE);
            TabLayoutFragmentSentOrders.login.setVisibility(View.INVISIBLE);
        }
        else {
            TabLayoutFragmentSentOrders.msg.setVisibility(View.INVISIBLE);
            TabLayoutFragmentSentOrders.login.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while still
        // applying the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sent_order_adapter, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The flag is adapter-wide, so every row gets the same enabled state; both branches set
        // it, so no recycled holder keeps an older value.
        if (isActive){
            holder.Watch.setEnabled(true);
        }
        else {
            holder.Watch.setEnabled(false);
        }

        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new bottom sheet is built on each click, and the five option views are looked
                // up in the sheet rather than in the row.
                final BottomSheetDialog dialog = new BottomSheetDialog(context);
                dialog.setContentView(((NewMainActivity)context).getLayoutInflater().inflate(R.layout.bottom_sheet_report, null));
                ImageButton cancel = dialog.findViewById(R.id.cancel);
                final View no_reply = dialog.findViewById(R.id.no_reply);
                final View bad = dialog.findViewById(R.id.bad);
                final View normal = dialog.findViewById(R.id.normal);
                final View good = dialog.findViewById(R.id.good);
                final View very_good = dialog.findViewById(R.id.very_good);

                // Context.getDrawable(int) needs API 21, so older devices keep the layout's own
                // backgrounds for the options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    no_reply.setBackground(context.getDrawable(R.drawable.ads_inner_adapter_ripple));
                    bad.setBackground(context.getDrawable(R.drawable.ads_inner_adapter_ripple));
                    normal.setBackground(context.getDrawable(R.drawable.ads_inner_adapter_ripple));
                    good.setBackground(context.getDrawable(R.drawable.ads_inner_adapter_ripple));
                    very_good.setBackground(context.getDrawable(R.drawable.ads_inner_adapter_ripple));
                }

                // A one-element array lets the background Runnable write a result that the UI
                // Runnable later reads, since captured locals must be effectively final.
                final String oldReport[] = {""};

                final SQLConnection connection = new SQLConnection();
                // Because | binds tighter than &&, this reads as check_connection &&
                // (getConnectedToFireBase | ConnectWithFireBase). The non-short-circuit | means
                // ConnectWithFireBase runs whenever check_connection is true.
                if (Shared.check_connection(context) && Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context)) {
                    Dialog progressDialog;

                    // API 21 and up get a translucent, untitled Dialog with the custom progress
                    // layout; older versions fall back to a plain ProgressDialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_progress_dialog);
                    }
                    else {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    }
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // A final copy is needed so the anonymous Runnables can capture the dialog.
                    final Dialog finalProgressDialog = progressDialog;
                    Threader.Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Load the rating previously given to this order
                            Connection con = null;
                            try {
                                con = connection.connect();
                                // The 'ShowP' call binds only the order id; the other three
                                // arguments are fixed literals.
                                PreparedStatement preparedStatement = con.prepareStatement("EXEC ReportsApp 'ShowP',?,0,'',''");
                                preparedStatement.setObject(1, list.get(position).getID());
                                ResultSet resultSet = preparedStatement.executeQuery();
                                // Only the first row of the result is read.
                                resultSet.next();

                                // When column 16 holds "1", the stored label is taken from column
                                // 14; otherwise column 16 itself is used as the label. For
                                // example, a row with "1" in column 16 and the bad label in column
                                // 14 highlights the bad option.
                                if (resultSet.getString(16).equals("1")) {
                                    oldReport[0] = resultSet.getString(14);
                                } else {
                                    oldReport[0] = resultSet.getString(16);
                                }

                            } catch (SQLException e) {
                                // On a database error the label stays empty, so the sheet opens
                                // with no option highlighted.
                                oldReport[0] = "";
                                e.printStackTrace();
                            } catch (final NullPointerException ex){
                                ((NewMainActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null con makes prepareStatement throw a
                                        // NullPointerException, which lands here. The toast is
                                        // posted to the UI thread because this code runs on the
                                        // background thread.
                                        new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                                    }
                                });
                                ex.printStackTrace();
                            }
                            finally {
                                // The finally block runs after success or failure alike: it closes
                                // the connection, removes the progress dialog and opens the sheet.
                                if (con != null) try { con.close(); } catch (SQLException e) { e.printStackTrace(); }
                                ((NewMainActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finalProgressDialog.dismiss();
                                        // The sheet appears only after the lookup ends, so the
                                        // highlight below is applied to a visible sheet.
                                        dialog.show();

                                        // Highlight the previous rating
                                        if (oldReport[0].equals("لا أريد التقييم")){
                                            no_reply.setBackgroundColor(Color.parseColor("#86FFD446"));
                                        }
                                        else if (!oldReport[0].equals("")){
                                            switch (oldReport[0]){
                                                case "سيئة":
                                                    bad.setBackgroundColor(Color.parseColor("#86FFD446"));
                                                    break;
                                                case "عادية":
                                                    normal.setBackgroundColor(Color.parseColor("#86FFD446"));
                                                    break;
                                                case "جيدة":
                                                    good.setBackgroundColor(Color.parseColor("#86FFD446"));
                                                    break;
                                                case "جيدة جداً":
                                                    very_good.setBackgroundColor(Color.parseColor("#86FFD446"));
                                                    break;
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                else {
                    new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                }

                // These listeners are attached right away, even on the offline path where the
                // sheet is never shown. This option passes "1" as the report argument and its
                // label as the no-reply argument, the reverse of the four rating options below.
                no_reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportClick(position, "1", "لا أريد التقييم");
                        dialog.dismiss();
                    }
                });

                bad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportClick(position, "سيئة", "1");
                        dialog.dismiss();
                    }
                });

                normal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportClick(position, "عادية", "1");
                        dialog.dismiss();
                    }
                });

                good.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportClick(position, "جيدة", "1");
                        dialog.dismiss();
                    }
                });

                very_good.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportClick(position, "جيدة جداً", "1");
                        dialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // The date string is parsed and then formatted again with the same pattern. Locale.US
        // keeps the digits ASCII on any device language.
        String pattern = "yyyy-MM-dd";
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        Date date = null;
        try {
            date = format.parse(list.get(position).getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // There are three cases. A "fofoAI" order or a price of 0 is shown as free in green. A
        // negative price such as -1 is shown as not specified yet. Any other value, such as 15, is
        // appended to the label as "… 15".
        if (list.get(position).getType().equals("fofoAI") || list.get(position).getDeliveryPrice() == 0) {
            holder.DeliveryPrice.setText(context.getString(R.string.delivery_price) + " " + context.getString(R.string.your_order_is_free));
            holder.DeliveryPrice.setTextColor(Color.parseColor("#4E941C"));
        }
        else {
            if (list.get(position).getDeliveryPrice() < 0){
                holder.DeliveryPrice.setText(context.getString(R.string.delivery_price) + " " + context.getString(R.string.not_specified_yet));
                holder.DeliveryPrice.setTextColor(Color.parseColor("#333333"));
            }
            else {
                holder.DeliveryPrice.setText(context.getString(R.string.delivery_price) + " " + list.get(position).getDeliveryPrice());
                holder.DeliveryPrice.setTextColor(Color.parseColor("#333333"));
            }
        }

        holder.Date.setText(context.getString(R.string.date) + format.format(date));
        // Unlike the delivery price, the total is appended straight after the label string with no
        // added space.
        holder.TotalPrice.setText(context.getString(R.string.total_price) + list.get(position).getTotalPrice());

        String marioName = list.get(position).getMarioName();
        // "-1" marks an order with no delivery worker assigned yet, and the row shows the
        // not-specified text instead.
        if (marioName.equals("-1")){
            marioName = context.getString(R.string.not_specified_yet);
        }
        holder.MarioName.setText(context.getString(R.string.delivery_worker_name) + marioName);

        holder.Watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires an AppCompatActivity context. The fade animation is set after
                // startActivity so that it applies to this transition.
                AppCompatActivity activity = (AppCompatActivity) context;
                Intent myIntent = new Intent(context, TrackingOrder.class);
                myIntent.putExtra("state", list.get(position).getState());
                myIntent.putExtra("order_number", list.get(position).getOrderNumber());
                myIntent.putExtra("id", list.get(position).getID());
                myIntent.putExtra("time", list.get(position).getDate());
                context.startActivity(myIntent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        holder.Details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderDetails.class);
                intent.putExtra("order_id", list.get(position).getID());
                AppCompatActivity activity = (AppCompatActivity) context;
                context.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

    }

    /**
     * Sends a rating for the order at pos, using the same connection check and progress dialog
     * flow as the report button. It binds the order id, the user id from Shared.getId, and the two
     * text arguments in the order they are given. The list and the row are not refreshed
     * afterwards.
     */
    private void ReportClick(final int pos, final String report, final String noreply){
        final SQLConnection connection = new SQLConnection();
        if (Shared.check_connection(context) && Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context)){
            Dialog progressDialog;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
            }
            else {
                progressDialog = new ProgressDialog(context);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();

            final Dialog finalProgressDialog = progressDialog;
            Threader.Thread(new Runnable() {
                @Override
                public void run() {
                    Connection con = null;
                    try {
                        con = connection.connect();
                        // Unlike the 'ShowP' read, the first argument here is an empty string, and
                        // all four remaining arguments are bound: order id, user id, report text
                        // and no-reply text.
                        PreparedStatement preparedStatement = con.prepareStatement("EXEC ReportsApp '',?,?,?,?");
                        preparedStatement.setObject(1, list.get(pos).getID());
                        preparedStatement.setObject(2, Shared.getId(context));
                        preparedStatement.setString(3, report);
                        preparedStatement.setString(4, noreply);
                        preparedStatement.execute();
                    } catch (SQLException e) {
                        new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                        e.printStackTrace();
                    } catch (NullPointerException ex){
                        ((NewMainActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                            }
                        });
                        ex.printStackTrace();
                    }
                    finally {
                        // The progress dialog is dismissed whether or not the write worked; on
                        // success no message is shown.
                        if (con != null) try { con.close(); } catch (SQLException e) { e.printStackTrace(); }
                        ((NewMainActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalProgressDialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
        else {
            new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView Date, DeliveryPrice, TotalPrice, MarioName;
        private Button Watch, Details;
        private ImageButton report;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            Date = itemView.findViewById(R.id.date);
            DeliveryPrice = itemView.findViewById(R.id.delivery_price);
            TotalPrice = itemView.findViewById(R.id.total_price);
            MarioName = itemView.findViewById(R.id.mario_name);
            Watch = itemView.findViewById(R.id.watching);
            Details = itemView.findViewById(R.id.details);
            report = itemView.findViewById(R.id.report);
        }
    }
}
