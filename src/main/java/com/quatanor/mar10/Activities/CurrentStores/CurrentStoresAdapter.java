/*
 * Binds a list of Store records into rows that show a rounded image, the name, open and close
 * times, the rater count and the average rating, and each row gets two buttons. The rate button
 * checks connectivity on a background thread and shows a blocking progress dialog. It then reads
 * the user's own rating of that store from the database, dismisses the dialog and opens the rating
 * dialog of CurrentStores with that value. The go-to-store button finishes the activity and
 * selects the shopping tab. It then walks FragmentShopping level by level, waiting on that
 * fragment's static finishedLoading flags before each click.
 */
package com.quatanor.mar10.Activities.CurrentStores;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.CustomToast;
import com.quatanor.mar10.Fragments.Shopping.FragmentShopping;
import com.quatanor.mar10.R;
import com.quatanor.mar10.SQLConnection;
import com.quatanor.mar10.Shared;
import com.quatanor.mar10.Threader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.willy.ratingbar.ScaleRatingBar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class CurrentStoresAdapter extends RecyclerView.Adapter<CurrentStoresAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, so getList and update work on that same list; a null
     * list gives zero rows.
     */
    private ArrayList<Store> List;
    private Context context;

    public CurrentStoresAdapter(ArrayList<Store> list, Context context) {
        List = list;
        this.context = context;
    }

    public ArrayList<Store> getList() {
        return List;
    }

    /**
     * Replaces the store at position in place without notifying the RecyclerView, so the row shows
     * the new store only after a later notify or rebind; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void update(Store store, int position) {
        List.set(position, store);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the row itself, while the parent's
        // layout params are still applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.current_stores_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The adapter must be built with a CurrentStores activity as its context, or this cast
        // throws ClassCastException on the first bind.
        final CurrentStores activity = (CurrentStores) context;
        holder.average.setRating(List.get(position).getAverageRating());
        holder.rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check and any connection attempt run on a Threader thread
                // rather than in the click handler itself.
                Threader.Thread(new Runnable() {
                    @Override
                    public void run() {
                        final SQLConnection connection = new SQLConnection();
                        // Precedence makes this check && (connected | connect); ConnectWithFireBase runs
                        // only when check_connection is true, and then even if already connected.
                        if (Shared.check_connection(context) && Shared.getConnectedToFireBase(context) | connection.ConnectWithFireBase(context)) {
                            ((CurrentStores) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On API 21 and up, a translucent Dialog with a custom
                                    // progress layout is used, and older versions use
                                    // ProgressDialog. Either way it goes into the static
                                    // CurrentStores.progressDialog so the query thread below can
                                    // dismiss it.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        CurrentStores.progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                                        CurrentStores.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        CurrentStores.progressDialog.setContentView(R.layout.custom_progress_dialog);

                                    } else {
                                        CurrentStores.progressDialog = new ProgressDialog(context);
                                        CurrentStores.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                    }
                                    // The dialog cannot be cancelled by the user; it closes only
                                    // in the finally block of the query thread.
                                    CurrentStores.progressDialog.setCancelable(false);
                                    CurrentStores.progressDialog.show();
                                }
                            });

                            // The show runnable is posted before this thread starts, and the
                            // dismiss is posted from this thread afterwards, so the main thread
                            // always handles show before dismiss.
                            Threader.Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //Load the user's current rating of this store
                                    float myRating = 0F;
                                    // try-with-resources closes the connection when the block
                                    // exits, whether it ends normally or by exception.
                                    try (Connection con = connection.connect()) {
                                        ResultSet rs;
                                        PreparedStatement statement;

                                        // The stored procedure gets the mode 'Show', the store id,
                                        // the user id, an empty string and 0, with the ids placed
                                        // straight into the SQL text.
                                        statement = con.prepareStatement("EXEC RateMarketing 'Show'," + List.get(position).getId() + "," + Shared.getId(context) + ",'',0");

                                        rs = statement.executeQuery();
                                        rs.next();
                                        // Column 5 holds the rating doubled, so 7 gives 3.5. If no
                                        // row comes back, getInt throws SQLException and myRating stays 0.
                                        myRating = rs.getInt(5) / 2.0f;
                                        statement.clearBatch();

                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        ((CurrentStores) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A NullPointerException, for instance when
                                                // connect() yields null, is reported to the user as
                                                // a connection problem on the UI thread.
                                                new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                                            }
                                        });

                                        e.printStackTrace();
                                    } finally {
                                        // finally runs on every path, so the dialog is always
                                        // dismissed and the rating dialog opens even after an
                                        // error, then with a rating of 0. The copy is needed
                                        // because the anonymous Runnable can only capture a final
                                        // variable.
                                        final float finalMyRating = myRating;
                                        ((CurrentStores) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CurrentStores.progressDialog.dismiss();
                                                CurrentStores.ShowRatingDialog(List.get(position).getId(), finalMyRating, position);
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // Reached when check_connection is false, or when the saved Firebase
                            // flag and the fresh connection attempt are both false.
                            new CustomToast(context.getString(R.string.please_check_your_internet_connection), context).show(Gravity.FILL_VERTICAL);
                        }

                    }
                });
            }
        });

        // Picasso shows the placeholder while loading, and onSuccess then replaces the loaded
        // image with a rounded copy.
        Picasso.get().load(List.get(position).getImg()).placeholder(R.drawable.place_holder).into(holder.img, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    // The loaded bitmap is drawn through a clamped BitmapShader into a new bitmap
                    // of the same size, clipped to a rounded rectangle, and the source bitmap is
                    // left unchanged.
                    Bitmap bm = ((BitmapDrawable) holder.img.getDrawable()).getBitmap();

                    Bitmap imageRounded = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
                    Canvas canvas = new Canvas(imageRounded);
                    Paint mPaint = new Paint();
                    mPaint.setAntiAlias(true);
                    BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    mPaint.setShader(shader);
                    // The corner radii are 80 bitmap pixels, so a 160x160 image becomes a full
                    // circle, while a 400x200 image becomes a rectangle with large rounded
                    // corners.
                    canvas.drawRoundRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), 80, 80, mPaint);
                    holder.img.setImageBitmap(imageRounded);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            // Load errors get no handling here.
            @Override
            public void onError(Exception e) {

            }
        });

        holder.Name.setText(List.get(position).getName());
        // Each time is prefixed by a localized label and a single space.
        holder.open.setText(context.getString(R.string.open_time) + " " + List.get(position).getOpenTime());
        holder.close.setText(context.getString(R.string.close_time) + " " + List.get(position).getCloseTime());
        // Any NullPointerException while building the count text falls back to showing a count of
        // 0.
        try {
            holder.count.setText(context.getString(R.string.raters_count) + " " + List.get(position).getRatersCount());
        } catch (NullPointerException e) {
            holder.count.setText(context.getString(R.string.raters_count) + " 0");
            e.printStackTrace();
        }

        holder.goToStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four static load flags are reset before navigating, so the waits below wait
                // for fresh loads rather than passing on flags left over from an earlier visit.
                FragmentShopping.finishedLoadingMainSections = FragmentShopping.finishedLoadingBrands = FragmentShopping.finishedLoadingCats = FragmentShopping.finishedLoadingSubCats = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // permitAll lifts the StrictMode limits on this thread, because it calls
                        // itemClickWithoutThread directly.
                        StrictMode.ThreadPolicy policy =
                                new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        if (policy != null) {
                            StrictMode.setThreadPolicy(policy);
                        }

                        try {
                            // The activity is finished first, and after a 200 ms pause the
                            // shopping tab is selected through the static bottom navigation of
                            // NewMainActivity on the main thread.
                            activity.finish();
                            Thread.sleep(200);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NewMainActivity.bottomNavigationView.setSelectedItemId(R.id.shopping);
                                }
                            });

                            // Wait for each shopping level to load before opening the next one
                            while (!FragmentShopping.finishedLoadingMainSections) {

                            }
                            // After each flag turns true there is an 800 ms pause before the next
                            // click. The clicks go main section, then brand, then category, using
                            // the store's ids and names; the last click pairs the category id with
                            // the store's own name.
                            Thread.sleep(800);
                            FragmentShopping.itemClickWithoutThread(List.get(position).getMainId(), List.get(position).getMainName());
                            while (!FragmentShopping.finishedLoadingBrands) {

                            }
                            Thread.sleep(800);
                            FragmentShopping.itemClickWithoutThread(List.get(position).getBrandId(), List.get(position).getBrandName());
                            while (!FragmentShopping.finishedLoadingCats) {

                            }
                            Thread.sleep(800);
                            FragmentShopping.itemClickWithoutThread(List.get(position).getCatId(), List.get(position).getName());

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        });

    }

    @Override
    public int getItemCount() {
        if (List != null)
            return List.size();
        else
            return 0;
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView Name, count;
        private TextView open;
        private TextView close;
        private Button goToStore;
        private ImageButton rate;
        private ScaleRatingBar average;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.store_img);
            Name = itemView.findViewById(R.id.StoreName);
            count = itemView.findViewById(R.id.raters_count);
            open = itemView.findViewById(R.id.open_time);
            close = itemView.findViewById(R.id.close_time);
            goToStore = itemView.findViewById(R.id.go_to_store);
            rate = itemView.findViewById(R.id.rate);
            average = itemView.findViewById(R.id.ratingBar);

        }


    }

}
