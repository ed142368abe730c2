/*
 * Binds the list of Time slots to cards that show each slot and its availability, and tracks one
 * selected slot. Availability is decided by comparing a slot's state text with the localized
 * available string. Matching slots get green text and accept taps; the others get red text and
 * ignore taps. selectedPos starts at 0, and every change rebinds all rows so only the chosen card
 * is highlighted.
 */
package com.quatanor.mar10.Activities.ScheduleOrder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.R;

import java.util.ArrayList;

public class ScheduleTimeAdapter extends RecyclerView.Adapter<ScheduleTimeAdapter.ViewHolder> {

    //fields
    private Context context;
    private ArrayList<Time> times ;
    private int selectedPos = 0;

    //Methods
    public ScheduleTimeAdapter(ArrayList<Time> times,Context context) {
        this.times = times;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_times_adpater,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Shows text such as 12:30 Pm by joining the time and suffix with a space.
        holder.TimeName.setText(times.get(position).getTime() +" "+ times.get(position).getAMorPM());
        holder.TimeState.setText(times.get(position).getState());
        // The check relies on the state holding exactly the localized text that ScheduleOrder
        // stored; any other string counts as unavailable.
        if (times.get(position).getState().equals(context.getString(R.string.available))){
            holder.TimeState.setTextColor(Color.parseColor("#329407"));
        }else holder.TimeState.setTextColor(Color.parseColor("#F44336"));
        // Recolouring on every bind stops recycled cards from keeping a stale highlight; a
        // position of -1 highlights nothing.
        if (position == getSelectedPos()){
            holder.cardView.setCardBackgroundColor(Color.parseColor("#C1FFC501"));
        }else holder.cardView.setCardBackgroundColor(Color.parseColor("#66DFDFDF"));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on unavailable slots are ignored, although setSelectedPos itself accepts
                // any index, including a restored unavailable one.
                if (times.get(position).getState().equals(context.getString(R.string.available)))
                    setSelectedPos(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (times != null)
            return times.size();
        else return 0;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    public ArrayList<Time> getTimes() {
        return this.times;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView TimeName;
        private TextView TimeState;
        private CardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            TimeName = itemView.findViewById(R.id.time_name);
            TimeState = itemView.findViewById(R.id.time_state);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

}
