/*
 * Binds a list of ListItem entries to recycled row views in a RecyclerView. Each bind sets the
 * name, rating bar, image, closed indicator, price text and click handlers from the item at that
 * position. The ViewHolder looks up the row's views once, when the row is inflated. Clicks on the
 * image or the name are passed to FragmentShopping.itemClick with the item's id and name.
 */
package com.quatanor.mar10.Fragments.Shopping;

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

import com.airbnb.lottie.LottieAnimationView;
import com.quatanor.mar10.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.List;

public class ShoppingListAdapter extends RecyclerView.Adapter<ShoppingListAdapter.ViewHolder> {
    /**
     * Held as passed in, not copied; a null list gives zero rows through getItemCount.
     */
    private List<ListItem> List;
    private Context context;
    public ShoppingListAdapter(List<ListItem> listdata, Context c) {
        this.List = listdata;
        this.context=c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.shooping_list_adapter, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.TextName.setText(List.get(position).getName());
        if (List.get(position).getRatable()){
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating(List.get(position).getRating());
        }else{
            // INVISIBLE rather than GONE keeps the bar's space, so rows line up whether or not an
            // item is ratable.
            holder.ratingBar.setVisibility(View.INVISIBLE);
        }
        if (List.get(position).getIs_url()){
            // URL images load through Picasso with a placeholder. After a successful load, the
            // callback redraws the loaded bitmap into a new bitmap of the same size through a
            // shader. It draws only a rounded rectangle with an 80-pixel corner radius, so the
            // corners outside it stay unpainted.
            Picasso.get().load(List.get(position).getImg_url()).placeholder(R.drawable.place_holder).into(holder.product_img, new Callback() {
                public void onSuccess() {
                    try{
                      Bitmap imageBitmap = ((BitmapDrawable) holder.product_img.getDrawable()).getBitmap();
                        Bitmap imageRounded = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), imageBitmap.getConfig());
                        Canvas canvas = new Canvas(imageRounded);
                        Paint mpaint = new Paint();
                        mpaint.setAntiAlias(true);
                        mpaint.setShader(new BitmapShader(imageBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        canvas.drawRoundRect(new RectF(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight()), 80, 80, mpaint);// Round image corners
                        holder.product_img.setImageBitmap(imageRounded);
                    }catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }
                }
                public void onError(Exception e) {
                }
            });
        }else{
            // A recycled holder may still have a Picasso load pending from a URL item it showed
            // before; cancelling it stops that load from replacing the resource image set next.
            Picasso.get().cancelRequest(holder.product_img);
            holder.product_img.setImageResource(List.get(position).getImg_id());
        }
        if (List.get(position).getState().equals(ListItem.CLOSED)){
            holder.closed.setVisibility(View.VISIBLE);
        }else{
            holder.closed.setVisibility(View.INVISIBLE);
        }

        // position is captured at bind time, so the click reports whichever item was at that
        // position when this row was last bound.
        holder.product_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentShopping.itemClick(List.get(position).getId(),List.get(position).getName());
            }
        });
        holder.TextName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentShopping.itemClick(List.get(position).getId(),List.get(position).getName());
            }
        });
        // A price above zero shows the price label followed by the number, for example the label
        // then 150. Exactly zero shows the label plus the not-specified text, and a negative price
        // leaves the field blank.
        if (List.get(position).getPrice()>0){
            holder.Price.setText(context.getString(R.string.price)+List.get(position).getPrice());
        }else if (List.get(position).getPrice()==0){
            holder.Price.setText(context.getString(R.string.price)+context.getString(R.string.not_specified_yet));
        }else{
            holder.Price.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return List != null ? List.size(): 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView TextName;
        private TextView Price;
        private LottieAnimationView closed;
        private ScaleRatingBar ratingBar;
        private ImageView product_img;
        public ViewHolder(View itemView) {
            super(itemView);

            this.product_img = itemView.findViewById(R.id.product_img);
            this.closed = itemView.findViewById(R.id.anim);
            this.Price = itemView.findViewById(R.id.ProductPrice);
            this.TextName = itemView.findViewById(R.id.ProductName);
            this.ratingBar = itemView.findViewById(R.id.ratingBar);
        }
    }
}
