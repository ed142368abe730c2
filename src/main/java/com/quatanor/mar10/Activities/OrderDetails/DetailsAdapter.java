/*
 * Shows a list of DetailItem rows, each with a rounded product image, name, details, count and
 * price. Every text except the name is prefixed with a localized label. Rows only display data; no
 * click handling is set.
 */
package com.quatanor.mar10.Activities.OrderDetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.ViewHolder> {
    /**
     * The list is held by reference and read on every bind; a null list gives zero rows.
     */
    private List<DetailItem> List;
    private Context context;

    public DetailsAdapter(List<DetailItem> list, Context context) {
        List = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Picasso shows the placeholder while loading, and onSuccess then swaps in a rounded copy
        // of the loaded bitmap.
        Picasso.get().load(List.get(position).getImg()).placeholder(R.drawable.place_holder).into(holder.img,new Callback() {
            @Override
            public void onSuccess() {
                try {
                    Bitmap bm =   ((BitmapDrawable) holder.img.getDrawable()).getBitmap();

                    Bitmap imageRounded = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
                    Canvas canvas = new Canvas(imageRounded);
                    Paint mPaint = new Paint();
                    mPaint.setAntiAlias(true);
                    BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    mPaint.setShader(shader);
                    // The corner radii are 80 bitmap pixels through a clamped shader, so a 160x160
                    // image ends up as a full circle.
                    canvas.drawRoundRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), 80, 80, mPaint);
                    holder.img.setImageBitmap(imageRounded);
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                }
            }

            // Load errors get no handling here.
            @Override
            public void onError(Exception e) {

            }
        });


        // Labels are joined to values with no separator, so any space must come from the string
        // resource itself.
        holder.price.setText(context.getString(R.string.price) + List.get(position).getPrice());
        holder.Name.setText(List.get(position).getName());
        holder.details.setText(context.getString(R.string.details_points) + List.get(position).getDetails());
        holder.count.setText(context.getString(R.string.total_orders_count_is)+ List.get(position).getCount());

    }

    @Override
    public int getItemCount() {
        if (List!=null)
            return List.size();
        else
            return 0;
    }

    /**
     * Looks up the five views once per inflated row, and onBindViewHolder only sets their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView Name, count, details, price;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.product_img);
            Name = itemView.findViewById(R.id.ProductName);
            details = itemView.findViewById(R.id.details);
            count = itemView.findViewById(R.id.count);
            price = itemView.findViewById(R.id.price);
        }

    }
}
