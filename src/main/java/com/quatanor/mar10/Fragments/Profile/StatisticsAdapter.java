/*
 * Shows one row per StatisticsItem: an icon, a label for the order type, the total order count,
 * the total price and a delivery price. The type string selects the label from five string
 * resources and decides whether the delivery price is visible. Each number is appended straight
 * after its resource label.
 */
package com.quatanor.mar10.Fragments.Profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.R;

import java.util.List;

public class StatisticsAdapter extends RecyclerView.Adapter<StatisticsAdapter.ViewHolder> {

    private List<StatisticsItem> list;
    private Context context;


    public StatisticsAdapter(List<StatisticsItem> list, Context context) {
        this.list = list;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.statistics_item_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Codes "1" to "5" pick the string resources paid_order, free_order, black_hours_order,
        // gift_order and cofree_order, each followed by " :". Only code "2" hides the delivery
        // price, and INVISIBLE keeps its space in the layout.
        switch (list.get(position).getType()) {
            case "1":
                holder.type.setText(context.getString(R.string.paid_order) + " :");
                // Each case sets visibility explicitly because holders are recycled; a holder last
                // bound to type "2" would otherwise keep the delivery price hidden.
                holder.delivery_price.setVisibility(View.VISIBLE);
                break;
            case "2":
                holder.type.setText(context.getString(R.string.free_order) + " :");
                holder.delivery_price.setVisibility(View.INVISIBLE);
                break;
            case "3":
                holder.type.setText(context.getString(R.string.black_hours_order) + " :");
                holder.delivery_price.setVisibility(View.VISIBLE);
                break;
            case "4":
                holder.type.setText(context.getString(R.string.gift_order) + " :");
                holder.delivery_price.setVisibility(View.VISIBLE);
                break;
            case "5":
                holder.type.setText(context.getString(R.string.cofree_order) + " :");
                holder.delivery_price.setVisibility(View.VISIBLE);
                break;
        }

        // Numbers are joined to their labels with no separator; for example, a total_orders text
        // of "Orders: " and a count of 12 give "Orders: 12".
        holder.total_count.setText(context.getString(R.string.total_orders) + list.get(position).getTotal_count());
        holder.total_price.setText(context.getString(R.string.total_price) + list.get(position).getTotal_price());

        // Zero and negative delivery prices both show as "0"; for example, -5 displays the label
        // followed by 0.
        if (list.get(position).getDelivery_price() > 0) {
            holder.delivery_price.setText(context.getString(R.string.delivery_price) + list.get(position).getDelivery_price());
        } else {
            holder.delivery_price.setText(context.getString(R.string.delivery_price) + "0");
        }
        // icon must be a drawable resource id, because it goes to setImageResource.
        holder.icon.setImageResource(list.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView total_count, total_price, delivery_price, type;

        public ViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.icon);
            total_count = view.findViewById(R.id.total_orders_count);
            total_price = view.findViewById(R.id.total_price);
            delivery_price = view.findViewById(R.id.delivery_price);
            type = view.findViewById(R.id.order_type);
        }
    }
}
