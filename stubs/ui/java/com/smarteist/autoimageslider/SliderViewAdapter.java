// Stand-in for the unserved library smarteist autoimageslider: only the members this app calls.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Supplies the pages of a SliderView: one view holder per shown page. */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    private final List<Runnable> observers = new ArrayList<>();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract int getCount();

    /** Tells the SliderView(s) showing this adapter to rebuild the current page. */
    public void notifyDataSetChanged() {
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
    }

    /** Creates and binds the holder for one page and returns its view. */
    final View createPage(ViewGroup parent, int position) {
        VH holder = onCreateViewHolder(parent);
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    final void registerObserver(Runnable observer) {
        observers.add(observer);
    }

    final void unregisterObserver(Runnable observer) {
        observers.remove(observer);
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }
}
