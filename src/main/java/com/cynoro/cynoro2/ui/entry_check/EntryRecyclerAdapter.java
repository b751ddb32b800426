/*
 * Binds each member to a row showing last name, first name and phone, and opens
 * SpesificEntryActivity when a row is tapped. The list field is package-visible so
 * CheckListActivity can swap in a filtered list and call notifyDataSetChanged; the event,
 * competition id, type and hall given to the constructor go unchanged onto every launched intent.
 */
package com.cynoro.cynoro2.ui.entry_check;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.R;

import java.util.List;

public class EntryRecyclerAdapter extends RecyclerView.Adapter<EntryRecyclerAdapter.EntryViewHolder> {

    /**
     * Replaced directly by CheckListActivity's search filter; getItemCount and onBindViewHolder
     * always read whichever list is assigned now.
     */
    List<MemberModel> entryItem;
    private String eventStr;
    private String compId;
    private int type;
    private String hall;
    private final Context context;

    public EntryRecyclerAdapter(List<MemberModel> entryItem, String eventStr, String compId, int type, String hall, Context context) {
        this.entryItem = entryItem;
        this.context = context;
        this.eventStr = eventStr;
        this.compId = compId;
        this.type = type;
        this.hall = hall;
    }

    @NonNull
    @Override
    public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.entry_list_item, parent, false);
        return new EntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
        // The member is captured here, so the click listener opens the member shown at bind time
        // even after the list is swapped.
        MemberModel specMember = entryItem.get(position);
        holder.title.setText(specMember.getLname() + " " + specMember.getFname() + " - " + specMember.getTel1());

        // open the entry screen of the selected member
        holder.cl.setOnClickListener(v -> {
            Intent intent = new Intent(context, SpesificEntryActivity.class);
            // The member goes across as the JSON string of its object, the same form the scanner
            // screen sends.
            intent.putExtra("member", specMember.getJsObj().toString());
            intent.putExtra("event", eventStr);
            intent.putExtra("compId", compId);
            intent.putExtra("hall", hall);
            intent.putExtra("type", type);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return entryItem.size();
    }

    /**
     * Looks up the title and the clickable container once per row view so binding does not repeat
     * findViewById.
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ConstraintLayout cl;

        public EntryViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            cl = itemView.findViewById(R.id.cl);
        }
    }
}
