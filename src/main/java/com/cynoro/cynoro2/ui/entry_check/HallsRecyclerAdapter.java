/*
 * Binds HallModel items to entry_list_item rows showing each hall's title, and opens
 * EventListActivity for the tapped hall. The list is kept by reference, and the context given at
 * construction starts the activity; HallListActivity passes itself.
 */
package com.cynoro.cynoro2.ui.entry_check;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.R;

import java.util.List;

public class HallsRecyclerAdapter extends RecyclerView.Adapter<HallsRecyclerAdapter.ViewHolder> {

    List<HallModel> hallModels;
    private Context context;

    public HallsRecyclerAdapter(List<HallModel> hallModels, Context context) {
        this.hallModels = hallModels;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.entry_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,  int position) {

        final HallModel model = hallModels.get(position);
        holder.title.setText(model.getTitle());

        // A new listener is set on every bind, so a recycled row always opens the hall it
        // currently shows.
        holder.cl.setOnClickListener((view) -> {
            Intent intent = new Intent(context, EventListActivity.class);
            // Type 0 is passed on, and the hall id becomes the "hall" extra that EventListActivity
            // matches against each event's hall string.
            intent.putExtra("type", 0);
            intent.putExtra("hall", model.getId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return hallModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ConstraintLayout cl;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            cl = itemView.findViewById(R.id.cl);
        }
    }
}
