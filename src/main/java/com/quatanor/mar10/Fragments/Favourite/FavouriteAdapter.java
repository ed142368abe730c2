/*
 * Binds a list of favourite products to RecyclerView rows. Each row shows a rounded-corner product
 * image, the product name and category, a button that opens a product dialog, and a star button
 * that removes the item. The adapter holds the caller's list itself, so removing a row here
 * changes that list before it is handed to FragmentFavourite.manageRecyclerView. The product id of
 * each item is what FragmentFavourite receives, both for the dialog and for the removal.
 */
package com.quatanor.mar10.Fragments.Favourite;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.ViewHolder> {

    /**
     * This is the caller's list, not a copy, so removals in the star handler shrink it in place.
     */
    private ArrayList<FavoutieItem> List;
    private Context context;


    public FavouriteAdapter(ArrayList<FavoutieItem> favoutiesList, Context context) {
        this.List = favoutiesList;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favourite_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Picasso shows place_holder while loading. The rounding runs only in onSuccess, once the
        // loaded bitmap is in the ImageView.
        Picasso.get().load(List.get(position).getImg()).placeholder(R.drawable.place_holder).into(holder.img, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    Bitmap bitmap = ((BitmapDrawable) holder.img.getDrawable()).getBitmap();
                    // Draws the original onto a same-sized blank bitmap through a clamped
                    // BitmapShader, so only the area inside an 80-pixel-radius rounded rectangle
                    // is painted and the corners are left unpainted.
                    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas = new Canvas(output);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 80, 80, paint);//Round Image Corner
                    holder.img.setImageBitmap(output);
                } catch (OutOfMemoryError o) {
                    o.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        holder.Name.setText(List.get(position).getProductName());

        holder.catName.setText(List.get(position).getCatName());


        holder.orderNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentFavourite.showProductDialog(List.get(position).getPID());
            }
        });


        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PID is read from the list before the item is removed at the next step;
                // reversing the two would pass the id of the item that moved into this index.
                holder.favourite.setBackgroundResource(R.drawable.ic_star_border);
                FragmentFavourite.removeFromFavourite(List.get(position).getPID());
                // position is the value captured when this row was bound, so it points at this
                // item only while the list has not shifted since that bind.
                List.remove(position);
                FragmentFavourite.manageRecyclerView(List);

            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return List != null ? List.size() : 0;
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        private TextView Name, catName;
        private ImageButton favourite;
        private Button orderNow;

        public ViewHolder(View view) {
            super(view);

            img = view.findViewById(R.id.product_img);
            Name = view.findViewById(R.id.ProductName);
            favourite = view.findViewById(R.id.add_favourite);
            orderNow = view.findViewById(R.id.order_now);
            catName = view.findViewById(R.id.cat_name);


        }
    }
}
