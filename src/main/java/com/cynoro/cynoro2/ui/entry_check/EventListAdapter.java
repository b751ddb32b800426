/*
 * Adapts the day headers and per-day event lists built by EventListActivity to an
 * AnimatedExpandableListView, showing each day title in bold and each event as its title with its
 * start and end times. It keeps the caller's list and map themselves rather than copies, and every
 * header must be a key in the map or the child lookups throw.
 */
package com.cynoro.cynoro2.ui.entry_check;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynoro.cynoro2.R;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.util.HashMap;
import java.util.List;

public class EventListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data keyed by header title
    private HashMap<String, List<EventModel>> _listDataChild;

    // Constructor
    public EventListAdapter(Context context, List<String> listDataHeader,
                            HashMap<String, List<EventModel>> listDataChild) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listDataChild;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group's header first, then indexes that header's event list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

        final EventModel childText = (EventModel) getChild(groupPosition, childPosition);

        // A recycled row is reused as is; event_list_item is inflated only when none is given.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.event_list_item, null);
        }

        TextView txtListChild = convertView
                .findViewById(R.id.text);

        // Shows for example "Concert (19:00-21:00)"; an empty end time appears as "(19:00-)".
        txtListChild.setText(childText.getTitle() + " (" + childText.getTime_from() + "-" + childText.getTime_to()+")");
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Throws NullPointerException when the group's header has no entry in the map.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
                             ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.event_list_section_item, null);
        }


        TextView lblListHeader = view
                .findViewById(R.id.textSeparator);
        // Bold is reapplied on every bind, reused views included.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for EventListActivity's child click listener to receive
        // taps.
        return true;
    }
}
