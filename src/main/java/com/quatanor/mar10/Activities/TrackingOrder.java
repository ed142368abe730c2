/*
 * Shows a six-step order timeline and fills it in from a stored-procedure query keyed by the order
 * id passed in the intent. onCreate gathers six parallel view lists, one entry per step, and
 * onResume (also re-run by the refresh button) reads the intent, shows a blocking progress dialog,
 * and hands the query to Threader. Each result row names a step; manageItem posts UI updates that
 * mark that step done, set its date and update the shared time labels, and a row for the fourth
 * step may also load a picture through Picasso. The dialog is dismissed in a finally block whether
 * or not the query succeeds.
 */
package com.quatanor.mar10.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quatanor.mar10.CustomToast;
import com.quatanor.mar10.PopupDialog;
import com.quatanor.mar10.R;
import com.quatanor.mar10.SQLConnection;
import com.quatanor.mar10.Shared;
import com.quatanor.mar10.Threader;
import com.squareup.picasso.Picasso;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TrackingOrder extends AppCompatActivity {
    /**
     * Parallel lists: index i in every list belongs to timeline step i + 1, so all five must be
     * filled in the same order with exactly six entries.
     */
    private ArrayList<TextView> circles, texts, dates;
    private ArrayList<ImageView> images;
    private ArrayList<LinearLayout> items;
    /**
     * Filled from the intent on each onResume, so a refresh reuses the same order id.
     */
    private String State = "";
    private String time = "";
    private String order_number = "";
    private int ID = -1;
    private ImageButton back, refresh;
    private TextView OrderNumber, EstimatedTime, AdditionalTime;
    private ImageView marioImg;
    private RelativeLayout container;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_order);

        circles = new ArrayList<TextView>();
        texts = new ArrayList<TextView>();
        images = new ArrayList<ImageView>();
        dates = new ArrayList<TextView>();
        items = new ArrayList<LinearLayout>();

        OrderNumber = findViewById(R.id.order_count);
        EstimatedTime = findViewById(R.id.estimated_time);
        AdditionalTime = findViewById(R.id.additional_time);
        marioImg = findViewById(R.id.img4);
        container = findViewById(R.id.relativeLayout);

        circles.add(findViewById(R.id.circle1));
        circles.add(findViewById(R.id.circle2));
        circles.add(findViewById(R.id.circle3));
        circles.add(findViewById(R.id.circle4));
        circles.add(findViewById(R.id.circle5));
        circles.add(findViewById(R.id.circle6));

        texts.add(findViewById(R.id.text1));
        texts.add(findViewById(R.id.text2));
        texts.add(findViewById(R.id.text3));
        texts.add(findViewById(R.id.text4));
        texts.add(findViewById(R.id.text5));
        texts.add(findViewById(R.id.text6));

        images.add(findViewById(R.id.img1));
        images.add(findViewById(R.id.img2));
        images.add(findViewById(R.id.img3));
        images.add(findViewById(R.id.img4));
        images.add(findViewById(R.id.img5));
        images.add(findViewById(R.id.img6));

        dates.add(findViewById(R.id.date1));
        dates.add(findViewById(R.id.date2));
        dates.add(findViewById(R.id.date3));
        dates.add(findViewById(R.id.date4));
        dates.add(findViewById(R.id.date5));
        dates.add(findViewById(R.id.date6));

        items.add(findViewById(R.id.item1));
        items.add(findViewById(R.id.item2));
        items.add(findViewById(R.id.item3));
        items.add(findViewById(R.id.item4));
        items.add(findViewById(R.id.item5));
        items.add(findViewById(R.id.item6));

        back = findViewById(R.id.back);
        refresh = findViewById(R.id.refresh);

        // The ripple drawables are only applied from Lollipop on; older versions keep the layout's
        // backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            back.setBackground(getDrawable(R.drawable.login_btn_ripple));
            refresh.setBackground(getDrawable(R.drawable.login_btn_ripple));
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Refresh re-runs the whole load in onResume, including a new progress dialog and query.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResume();
            }
        });
    }

    @Override
    protected void onResume() {
        // getExtras() must be non-null; a missing "id" reads as 0 through Bundle.getInt.
        State = getIntent().getExtras().getString("state");
        time = getIntent().getExtras().getString("time");
        order_number = getIntent().getExtras().getString("order_number");
        ID = getIntent().getExtras().getInt("id");

        OrderNumber.setText(order_number);

        final SQLConnection connection = new SQLConnection();

        // Because | binds tighter than &&, this is check_connection && (getConnectedToFireBase |
        // ConnectWithFireBase); the non-short-circuit | calls ConnectWithFireBase whenever the
        // first check passes, even if already connected.
        if (Shared.check_connection(this) && Shared.getConnectedToFireBase(this) | connection.ConnectWithFireBase(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lollipop and later get a translucent full-window dialog with the custom progress
                // layout; older versions fall back to ProgressDialog.
                progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
            } else {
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
                        // The order id is joined into the EXEC text as a number; the other three
                        // parameters are sent as single spaces.
                        ResultSet resultSet = con.prepareStatement("EXEC forApp 'TRO'," + ID + ",' ',' ',' '").executeQuery();
                        while (resultSet.next()) {
                            // Column 2 is a 1-based step number, turned into a list index; -1
                            // means no step for this row. Columns 1, 3 and 6 give the date, extra
                            // minutes and estimated minutes.
                            if (resultSet.getInt(2) != -1)
                                manageItem(resultSet.getInt(2) - 1, resultSet.getString(1), resultSet.getString(3), resultSet.getInt(6));
                            // Only the fourth step (index 3, the img4 view) carries a picture path
                            // in column 4; its first character is dropped before appending it to
                            // the media base URL.
                            if (resultSet.getInt(2) - 1 == 3 && resultSet.getString(4) != null) {
                                String url = "https://media.example" + resultSet.getString(4).substring(1, resultSet.getString(4).length());
                                // Called after manageItem for the same row, so the UI runnable
                                // clearing img4 is queued ahead of the one that loads the picture.
                                marioImage(url);
                            }
                        }
                    } catch (SQLException e) {
                        new CustomToast(getString(R.string.please_check_your_internet_connection), TrackingOrder.this).show(Gravity.FILL_VERTICAL);
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CustomToast(getString(R.string.please_check_your_internet_connection), TrackingOrder.this).show(Gravity.FILL_VERTICAL);
                            }
                        });
                        e.printStackTrace();
                    } finally {
                        // Runs on success and on either caught exception, so the dialog never
                        // stays up after the query ends.
                        progressDialog.dismiss();
                    }
                }
            });
        } else {
            // Without connectivity no dialog is shown and only the toast appears.
            new CustomToast(getString(R.string.please_check_your_internet_connection), TrackingOrder.this).show(Gravity.FILL_VERTICAL);
        }

        // Step one is marked from the intent's time with "0" extra minutes and -1 estimated
        // minutes, which shows the not-specified text; when the query rows are posted from another
        // thread, their label updates run afterwards and replace these.
        manageItem(0, time, "0", -1);
        super.onResume();
    }

    /**
     * Marks step number + 1 as reached; number must be 0 to 5 or the list lookups throw. The time
     * labels are shared by all steps, so the last row processed decides what they show.
     */
    private void manageItem(final int number, String date, final String additional, final int estimatedTime) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdditionalTime.setText(additional + getString(R.string.minutes));
                String time = "";
                // Only a positive estimate is shown as a number; 0 or -1 falls back to the
                // not-specified string.
                if (estimatedTime > 0) time = estimatedTime + "";
                else time = getString(R.string.not_specified_yet);
                EstimatedTime.setText(time + " " + getString(R.string.minutes));
            }
        });

        String date2 = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try {
            // Parsing and reformatting normalizes the date to minutes; SimpleDateFormat.parse
            // ignores trailing text, so a value with seconds is cut to "HH:mm".
            date2 = dateFormat.format(dateFormat.parse(date));

        }
        catch (Exception e) {
            e.printStackTrace();
            // A null or unparseable date shows this zeroed placeholder instead of failing the row.
            date2 = "0000-00-00 00:00";
        }

        final String finalDate = date2;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the step's image and greens its circle to show the step is reached.
                images.get(number).setImageDrawable(null);
                texts.get(number).setTextColor(Color.parseColor("#000000"));
                circles.get(number).setBackgroundResource(R.drawable.track_circle_green);
                dates.get(number).setText(finalDate);
                items.get(number).setBackgroundColor(Color.parseColor("#FFD957"));

                // Also highlights the item before it, so reaching step n colours both step n and
                // step n-1.
                if (number > 0) items.get(number - 1).setBackgroundColor(Color.parseColor("#FFD957"));
                if (number == 5) items.get(number).setBackgroundColor(Color.parseColor("#FFD957"));
            }
        });
    }

    /**
     * Swaps the fourth step's icon for the downloaded picture; tapping it opens a full-screen
     * popup that loads the same URL again.
     */
    private void marioImage(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                marioImg.setBackground(null);
                Picasso.get().load(url).placeholder(R.drawable.place_holder).into(marioImg);
                marioImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupDialog dialog = new PopupDialog(TrackingOrder.this, R.layout.popup_fullscreen_img, container);
                        ImageView image = dialog.findViewById(R.id.image);
                        dialog.show();
                        dialog.container_click();
                        Picasso.get().load(url).placeholder(R.drawable.place_holder).into(image);
                    }
                });
            }
        });
    }

    /**
     * Leaves with a fade rather than the default transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
