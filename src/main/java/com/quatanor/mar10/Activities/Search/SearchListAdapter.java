/*
 * Adapts a list of search results for a RecyclerView and adds one extra footer row at the end,
 * which holds a load-more control. getItemCount reports one slot beyond the list, getItemViewType
 * marks that slot as the footer, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills each result row, redraws its loaded image with rounded corners, and sends
 * clicks to the Search activity, which must be the adapter's context. A footer click hands
 * Search.loadMore to Threader only while Search.loading is false.
 */
package com.quatanor.mar10.Activities.Search;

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
import com.quatanor.mar10.Threader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list by reference. Every count, type and bind reads its current contents.
     */
    private List<Searchitem> List;
    private Context context;
    /**
     * Row type codes: the footer holder is built for any viewType other than TYPE_ITEM.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    public SearchListAdapter(List<Searchitem> items, Context context) {
        this.List = items;
        this.context = context;
    }

    /**
     * Caches the four views of a result row so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView CatName, TextName, Price;
        private ImageView product_img;

        public ViewHolder(View v) {
            super(v);
            product_img = v.findViewById(R.id.product_img);
            TextName = v.findViewById(R.id.ProductName);
            CatName = v.findViewById(R.id.cat_name);
            Price = v.findViewById(R.id.ProductPrice);


        }
    }

    /**
     * Holds the footer's load-more view. Its click listener is set in onBindViewHolder.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadMore;

        public FooterViewHolder(View v) {
            super(v);
            loadMore = v.findViewById(R.id.load_more);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_adapter, parent, false);
            return new SearchListAdapter.ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_footer_adapter, parent, false);
            return new FooterViewHolder(v);
        }


    }

    @Override
    public int getItemViewType(int position) {
        // The only position equal to the list size is the extra slot added by getItemCount. With 5
        // items, positions 0 to 4 are items and 5 is the footer.
        if (position == List.size()) {
            return TYPE_FOOTER;
        } else
            return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Assumes the adapter was created with a Search instance as context. Any other context
        // fails this cast with ClassCastException on every bind.
        final Search search = (Search) context;

        if (holder instanceof SearchListAdapter.ViewHolder) {

            final SearchListAdapter.ViewHolder item = (SearchListAdapter.ViewHolder) holder;
            item.TextName.setText(List.get(position).getName());

            // The placeholder shows until the image arrives. The success callback then replaces it
            // with a rounded copy.
            Picasso.get().load(List.get(position).getImg()).placeholder(R.drawable.place_holder).into(item.product_img, new Callback() {
                @Override
                public void onSuccess() {
                    try {
                        // Reads back the bitmap that Picasso has just set on the view.
                        Bitmap originalBm = ((BitmapDrawable) item.product_img.getDrawable()).getBitmap();

                        // Makes an empty bitmap of the same size and config to draw the rounded
                        // version into.
                        Bitmap mutableBitmap = Bitmap.createBitmap(originalBm.getWidth(), originalBm.getHeight(), originalBm.getConfig());

                        Canvas canvas = new Canvas(mutableBitmap);

                        Paint paint = new Paint();
                        paint.setAntiAlias(true);


                        // With the shader on the paint, the round rect is filled with the
                        // original's own pixels. The corners outside the 80 by 80 pixel radius are
                        // left undrawn.
                        BitmapShader shader = new BitmapShader(originalBm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);

                        canvas.drawRoundRect(new RectF(0, 0, originalBm.getWidth(), originalBm.getHeight()), 80, 80, paint);

                        item.product_img.setImageBitmap(mutableBitmap);

                    } catch (OutOfMemoryError e) {
                        // If memory runs out, the view keeps the square image Picasso already set.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });

            // The listener captures the bind-time position. The product id is read from the list
            // again on each click.
            item.product_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search.showProductDialog(List.get(position).getId());
                }
            });
            item.TextName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search.showProductDialog(List.get(position).getId());
                }
            });
            item.CatName.setText(List.get(position).getCatName());
            // A positive price shows the label plus the number, for example 150 gives the label
            // then "150". Zero shows the label plus the not-specified text. A negative price
            // leaves the field blank.
            if (List.get(position).getPrice() > 0)
                item.Price.setText(context.getString(R.string.price) + List.get(position).getPrice());
            else if (List.get(position).getPrice() == 0)
                item.Price.setText(context.getString(R.string.price) + context.getString(R.string.not_specified_yet));
            else
                item.Price.setText("");
        } else {
            ((FooterViewHolder) holder).loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The static flag keeps a second load from starting while one is still
                    // running.
                    if (!Search.loading) {
                        Threader.Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    search.loadMore();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows, so no lone footer appears. Five items give 6 rows.
        return List.size() != 0 ? List.size() + 1 : 0;
    }
}
