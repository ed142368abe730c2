/*
 * Shows the products of one past order, chosen by the order_id extra, and lets the user copy them
 * into the cart. onCreate sets up the views and checks connectivity. It then shows a blocking
 * progress dialog and runs the database queries on a Threader background thread. Each row of the
 * order query triggers a second query for that product's image data, and a DetailItem is appended
 * to the shared items list. When the thread ends, whether or not it succeeded, the UI thread
 * dismisses the dialog, binds the list to a DetailsAdapter, shows the count and only then arms the
 * copy button, which turns each item into an Order for OrderManagement.
 */
package com.quatanor.mar10.Activities.OrderDetails;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quatanor.mar10.CustomToast;
import com.quatanor.mar10.Fragments.Cart.Order;
import com.quatanor.mar10.Fragments.Cart.OrderManagement;
import com.quatanor.mar10.R;
import com.quatanor.mar10.SQLConnection;
import com.quatanor.mar10.Shared;
import com.quatanor.mar10.Threader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class OrderDetails extends AppCompatActivity {
    RecyclerView recyclerView;
    TextView total;
    SQLConnection connection;
    /**
     * Filled only by the background thread, and read on the UI thread through the finally block
     * once that thread's work is done.
     */
    ArrayList<DetailItem> items;
    ImageButton back,copy;
    /**
     * Order number from the launching intent; it is inserted directly into the SQL text of the
     * first query.
     */
    int id;
    /**
     * Declared as Dialog so it can hold either the translucent custom dialog or a ProgressDialog,
     * depending on API level.
     */
    private Dialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        recyclerView = findViewById(R.id.details_list);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(layoutManager);
        total = findViewById(R.id.total_count);
        connection = new SQLConnection();
        items = new ArrayList<>();
        back = findViewById(R.id.back);
        copy = findViewById(R.id.copy);
        // Context.getDrawable(int) exists only from API 21, hence the version check; older devices
        // keep the default button background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            back.setBackground(getDrawable(R.drawable.login_btn_ripple));
            copy.setBackground(getDrawable(R.drawable.login_btn_ripple));
        }
        // getInt returns 0 when the extras hold no order_id key.
        id = getIntent().getExtras().getInt("order_id");
        // Because | binds tighter than &&, this reads check_connection && (getConnectedToFireBase
        // | ConnectWithFireBase). When the device is online, both right-hand calls run, since |
        // does not short-circuit.
        if (Shared.check_connection(this) && Shared.getConnectedToFireBase(this) | connection.ConnectWithFireBase(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);}
            else {
                progressDialog = new ProgressDialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            // Not cancelable, so the screen stays blocked until the finally block below dismisses
            // it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            Threader.Thread(new Runnable() {
                @Override
                public void run() {
                    try (Connection con = connection.connect()) {
                        // The order id is concatenated into the procedure call, and the three
                        // trailing arguments are passed as single spaces.
                        PreparedStatement ps = con.prepareStatement("EXEC forApp 'SubOrder',"+id+",' ',' ',' '");
                        ResultSet resultSet = ps.executeQuery();
                        ps.clearBatch();
                        while (resultSet.next()) {
                            // Column 8 of each order row is the argument for the per-product
                            // query, so one extra round trip runs per order line.
                            PreparedStatement p = con.prepareStatement("EXEC pro "+resultSet.getInt(8));
                            ResultSet s = p.executeQuery();
                            s.next();
                            // The image address joins the PID, Name and Extention columns of that
                            // product row, with the extension appended directly after the name.
                            String url ="https://shop.example/Images/ProductImages/"+s.getInt("PID")+"/"+s.getString("Name")+s.getString("Extention");
                            items.add(new DetailItem ( resultSet.getInt(8),resultSet.getString(1), resultSet.getString(5),resultSet.getInt(3), url, resultSet.getLong(2),resultSet.getString(9)));
                            p.clearBatch();
                            s.close();
                        }
                    } catch (SQLException e) {
                        new CustomToast(OrderDetails.this.getString(R.string.please_check_your_internet_connection), OrderDetails.this).show(Gravity.FILL_VERTICAL);
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        OrderDetails.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CustomToast(OrderDetails.this.getString(R.string.please_check_your_internet_connection), OrderDetails.this).show(Gravity.FILL_VERTICAL);
                            }
                        });
                        e.printStackTrace();
                    } finally {
                        // Runs after success and after either caught failure, so the dialog is
                        // dismissed on every path. The list then shows whatever items were added
                        // before any error; with none, the total reads 0.
                        OrderDetails.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                DetailsAdapter adapter = new DetailsAdapter(items,OrderDetails.this);
                                recyclerView.setAdapter(adapter);
                                total.setText(getString(R.string.total_orders_count_is) +items.size());
                                // The copy listener is attached only here, so tapping copy before
                                // loading ends does nothing.
                                copy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (DetailItem item : items){
                                            Order order = new Order();
                                            order.setCount(item.getCount());
                                            // Blank or whitespace-only details are stored as
                                            // Order.noString instead of an empty string.
                                            order.setDetails(item.getDetails().trim().equals("") ? Order.noString : item.getDetails());
                                            order.setProductid(item.getId());
                                            order.setProductName(item.getName());
                                            order.setIMG(item.getImg());
                                            order.setSubCatName(item.getSubCatName());
                                            // One addOrder call per detail row; a single
                                            // confirmation sheet is shown only after the whole
                                            // loop.
                                            OrderManagement.addOrder(order,OrderDetails.this);
                                        }
                                        BottomSheetDialog dialog = new BottomSheetDialog(OrderDetails.this);
                                        dialog.setContentView(getLayoutInflater().inflate(R.layout.bottom_sheet_copied_successfully,null));
                                        dialog.show();
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }else new CustomToast(this.getString(R.string.please_check_your_internet_connection), this).show(Gravity.FILL_VERTICAL);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Fade animations replace the default transition when leaving this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
