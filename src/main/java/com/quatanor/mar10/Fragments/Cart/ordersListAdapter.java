/*
 * Binds the cart's Order list to editable rows: a rounded product image, name, subcategory, a
 * count with plus and minus buttons, a details field and a delete button. Each edit is saved by
 * reading the full list from OrderManagement, changing the item at the holder's adapter position,
 * storing it with updateOrders and reloading the adapter's own list. Deleting also rebuilds the
 * adapter on the static list of TabLayoutFragmentOrders and refreshes its count and empty-state
 * views. The text watchers a bind attaches are kept on the ViewHolder so the next bind of that
 * holder removes them first.
 */
package com.quatanor.mar10.Fragments.Cart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ordersListAdapter extends RecyclerView.Adapter<ordersListAdapter.ViewHolder> {

    private List<Order> orders;
    private Context context;
    /**
     * Overwritten on each bind with the last bound order, position and holder; the listeners use
     * their own holder and getAdapterPosition, not these.
     */
    private Order CurrentOrder;
    private int CurrentPosition;
    private ViewHolder CurrentHolder;
    private int CurrentCount;
    private String CurrentDetails;

    public ordersListAdapter(List<Order> orders, Context context) {
        this.orders = orders;
        this.context = context;
    }

    @NonNull
    @Override
    public ordersListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ordersListAdapter.ViewHolder holder, int position) {
        CurrentOrder = orders.get(position);
        CurrentPosition = position;
        CurrentHolder = holder;
        // One-element arrays let this binding's anonymous listeners share and change a flag; each
        // bind starts both at false, and a watcher saves only while its flag is set.
        final Boolean[]  detailsClicked= {false};
        final Boolean[]  countClicked= {false};


        // A rebound holder drops the watchers of its earlier binding
        holder.number.removeTextChangedListener(holder.countWatcher);
        holder.details.removeTextChangedListener(holder.detailsWatcher);

        // The fields are filled before the new watchers are attached below, so populating a row
        // does not trigger a save; without the removal above, each rebind would stack another
        // watcher on the same field.
        CurrentHolder.ProductName.setText(CurrentOrder.getProductName());
        CurrentHolder.ProductSubCateName.setText(CurrentOrder.getSubCatName());
        CurrentHolder.number.setText(""+CurrentOrder.getCount());
        Picasso.get().load(CurrentOrder.getIMG()).placeholder(R.drawable.place_holder).into(CurrentHolder.ProductIMG, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    // Redraws the loaded bitmap into a same-sized copy through a clamping shader
                    // of the original, clipped to a rectangle with 80-pixel corner radii; if
                    // memory runs out, the unrounded image stays.
                    Bitmap icon = ((BitmapDrawable) holder.ProductIMG.getDrawable()).getBitmap();
                    Bitmap workingBitmap = Bitmap.createBitmap(icon.getWidth() , icon.getHeight() ,
                            icon.getConfig());
                    Canvas canvas = new Canvas(workingBitmap);
                    Paint shapePaint = new Paint();
                    shapePaint.setAntiAlias(true);
                    BitmapShader shaderShape = new BitmapShader(icon , Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    shapePaint.setShader(shaderShape);
                    RectF shapeRect = new RectF (0, 0, icon.getWidth(), icon.getHeight());
                    canvas.drawRoundRect(shapeRect, 80, 80 , shapePaint);
                    holder.ProductIMG.setImageBitmap(workingBitmap);
                }catch (OutOfMemoryError e){e.printStackTrace(); }

            }

            @Override
            public void onError(Exception e) {

            }
        });

        // Order.noString marks an order with no details and is shown as an empty field; the
        // details watcher stores it again when the field is cleared.
        if (!CurrentOrder.getDetails().equals(Order.noString)){
            CurrentHolder.details.setText(CurrentOrder.getDetails());
        }else {
            CurrentHolder.details.setText("");
        }

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countClicked[0] = true;
                int ordernum;
                // An empty field counts as 0, so plus turns it into 1; 3 becomes 4.
                String nums = holder.number.getText().toString().trim();
                if (!nums.equals("")){
                    ordernum= Integer.parseInt(nums);
                }else ordernum=0;


                holder.number.setText(""+ (ordernum+1));

            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countClicked[0] = true;
                int ordernum;
                String nums = holder.number.getText().toString().trim();
                if (!nums.equals("")){
                    ordernum= Integer.parseInt(nums);
                }else ordernum=0;


                // Values from 0 up are decremented: 1 gives 0 and an empty field gives -1, both of
                // which the count watcher resets to 1. A negative value jumps straight to 1.
                if (ordernum>=0){
                    holder.number.setText(""+ (ordernum-1));
                }else {
                    holder.number.setText("1");
                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the holder's current adapter position, then installs a new adapter
                // over the reloaded list and shows the empty-state views once that list is empty.
                OrderManagement.deleteOrder(holder.getAdapterPosition(),context);
                ordersListAdapter adapter = new ordersListAdapter(OrderManagement.getOrders(context), context);
                TabLayoutFragmentOrders.recyclerView.setAdapter(adapter);
                TabLayoutFragmentOrders.count.setText(context.getString(R.string.total_orders_count_is)+OrderManagement.getOrders(context).size());
                if (OrderManagement.getOrders(context).size()==0){
                    TabLayoutFragmentOrders.no_orders.setVisibility(View.VISIBLE);
                    TabLayoutFragmentOrders.no_orders_img.setVisibility(View.VISIBLE);
                }
            }
        });


        CurrentHolder.number.addTextChangedListener(holder.countWatcher = new TextWatcher() {

            String text;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s.toString();
                countClicked[0] = true;
                // Counts below one are reset to one; a count too long for an int is reset after the change
                String num = holder.number.getText().toString().trim();
                try {
                    if (!num.equals("") && Integer.parseInt(holder.number.getText().toString().trim()) <= 0) {
                        holder.number.setText("1");
                    }
                } catch (NumberFormatException e) { }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the text does not parse as an int, as with an empty field, the stored count
                // is put back, which fires this watcher again with that value.
                int position = holder.getAdapterPosition();
                int num;
                try {
                    num = Integer.parseInt(s.toString());
                }catch (Exception e){
                    num = orders.get(position).getCount();
                    holder.number.setText(""+num);
                }
                // onTextChanged always sets countClicked, so any change qualifies; the comparison
                // with the stored count decides the save, and the saved number is parsed from text
                // as seen in onTextChanged.
                if (countClicked[0]){
                    if (num != orders.get(position).getCount()){
                        countClicked[0] = false;
                        ArrayList<Order> orders = OrderManagement.getOrders(context);
                        orders.get(position).setCount(Integer.parseInt(text.trim()));
                        orders.set(position,orders.get(position));
                        OrderManagement.updateOrders(context,orders);
                        // Reloaded so the next comparison is against the saved list, not the list
                        // the adapter was built with.
                        ordersListAdapter.this.orders = OrderManagement.getOrders(context);
                    }
                }
            }

        });

        CurrentHolder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsClicked[0] = true;
            }
        });


        holder.details.addTextChangedListener(holder.detailsWatcher = new TextWatcher() {
            String details = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                detailsClicked[0] = true;
                details = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves the trimmed text when it differs from the stored details; typing "  no
                // onions " stores "no onions", and clearing the field stores Order.noString.
                int position = holder.getAdapterPosition();
                if (detailsClicked[0]){
                    if (!details.equals(orders.get(position).getDetails())) {
                        detailsClicked[0] = false;
                        ArrayList<Order> orders = OrderManagement.getOrders(context);
                        if (!details.trim().equals("")) {
                            orders.get(position).setDetails(details.trim());
                        } else {
                            orders.get(position).setDetails(Order.noString);
                        }
                        orders.set(position, orders.get(position));
                        OrderManagement.updateOrders(context,orders);
                        ordersListAdapter.this.orders = OrderManagement.getOrders(context);
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return orders!=null ? orders.size() : 0 ;
    }

    /**
     * Caches a row's views; countWatcher and detailsWatcher hold the watchers attached by the
     * latest bind so the next bind can remove them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView ProductIMG;
        private TextView ProductName;
        private TextView ProductSubCateName;
        private ImageButton delete;
        private ImageButton plus;
        private ImageButton minus;
        private EditText number;
        private EditText details;
        private TextWatcher countWatcher, detailsWatcher;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            ProductIMG = itemView.findViewById(R.id.product_img);
            ProductName= itemView.findViewById(R.id.ProductName);
            ProductSubCateName = itemView.findViewById(R.id.subCat_name);
            delete = itemView.findViewById(R.id.delete);
            plus = itemView.findViewById(R.id.plus);
            minus = itemView.findViewById(R.id.minus);
            number = itemView.findViewById(R.id.number);
            details = itemView.findViewById(R.id.details);

            // Checks the adapter's list when a holder is created and, if it is empty, shows the
            // static empty-state views of TabLayoutFragmentOrders.
            if (orders.size()==0){
                TabLayoutFragmentOrders.no_orders.setVisibility(View.VISIBLE);
                TabLayoutFragmentOrders.no_orders_img.setVisibility(View.VISIBLE);
            }
        }
    }

}
