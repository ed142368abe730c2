/*
 * Feeds an image slider from the autoimageslider library. Each slide loads one string from urls
 * through Picasso and shows ic_logo until the image arrives. The slide count comes from urls
 * alone. The IDs list is never read during binding and is only returned by getIDs.
 */
package com.quatanor.mar10.Fragments.Home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatanor.mar10.R;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdsSliderAdapter extends SliderViewAdapter<AdsSliderAdapter.SliderAdapterVH> {

    private Context context;
    private ArrayList<String> urls = new ArrayList<String>();
    private ArrayList<Integer> IDs = new ArrayList<>();

    public AdsSliderAdapter(Context context, ArrayList<String> urls , ArrayList<Integer> IDs) {
        this.context = context;
        // Keeps references to the caller's lists in place of the empty lists created at the field
        // declarations.
        this.urls = urls;
        this.IDs = IDs;

    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Because the parent passed to inflate is null, the layout_ attributes on the layout's
        // root view are not applied.
        return new SliderAdapterVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_slider_adapter, null));
    }

    @Override
    public void onBindViewHolder(final SliderAdapterVH viewHolder, final int position) {

        Picasso.get().load(urls.get(position)).placeholder(R.drawable.ic_logo).into(viewHolder.imageViewBackground);



    }


    public ArrayList<Integer> getIDs(){
        return IDs;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewBackground;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            this.itemView = itemView;
        }
    }
}
