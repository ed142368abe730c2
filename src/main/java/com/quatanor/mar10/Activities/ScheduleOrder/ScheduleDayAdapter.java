/*
 * Binds a list of Day objects to a row of cards and tracks which single card is selected. The
 * selected index lives in selectedPos, which starts at 0 so the first day is highlighted by
 * default. A tap stores the card's position and rebinds every row, which clears the old highlight
 * and draws the new one. ScheduleOrder reads getSelectedPos and getDays to recover the chosen Day.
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

public class ScheduleDayAdapter extends RecyclerView.Adapter<ScheduleDayAdapter.ViewHolder> {

    //fields
    private Context context;
    private ArrayList<Day> days ;
    /**
     * ScheduleOrder may set this to -1 when a saved day is not in the list; no card then matches
     * and none is highlighted.
     */
    private int selectedPos = 0;

    //Methods
    public ScheduleDayAdapter(ArrayList<Day> days,Context context) {
        this.days = days;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_days_adapter,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.DayDate.setText(days.get(position).getDayDate());
        holder.DayName.setText(days.get(position).getDayName());
        // Each bind recolours the card, which is needed because recycled views keep the colour
        // from their previous position.
        if (position == getSelectedPos()){
            holder.cardView.setCardBackgroundColor(Color.parseColor("#C1FFC501"));
        }else holder.cardView.setCardBackgroundColor(Color.parseColor("#66DFDFDF"));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any day can be selected; unlike the time list, there is no availability check
                // here.
                setSelectedPos(position);

            }
        });
    }

    @Override
    public int getItemCount() {
        if (days != null)
            return days.size();
        else return 0;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        // A full refresh is used instead of updating just the old and new rows, so every visible
        // card is recoloured.
        notifyDataSetChanged();
    }

    public ArrayList<Day> getDays() {
        return this.days;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView DayName, DayDate;
        private CardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            DayName = itemView.findViewById(R.id.day_name);
            DayDate = itemView.findViewById(R.id.day_date);
            cardView = itemView.findViewById(R.id.cardView);

        }
    }

}
