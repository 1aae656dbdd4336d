/*
 * Shows a list of access items, each row giving a title and a state whose text color comes from
 * ResortStatusClassifier. Rows are inflated once and then reused through the view that the list
 * passes back in.
 */
package com.jalnonex.Snow2day.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.ResortStatusClassifier;
import com.jalnonex.Snow2day.info.AccessItem;

import java.util.ArrayList;

public class StateListAdapter extends ArrayAdapter<AccessItem> {

    private final Context context;
    private final int layoutResId;
    /**
     * Same list object given to the superclass, read here for the count and for each row's title
     * and state.
     */
    private ArrayList<AccessItem> items;

    public StateListAdapter(Context context, int layoutResourceId, ArrayList<AccessItem> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    public int getCount() {

        // Count comes from the held list, the same one that getView indexes by position.
        return items.size();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        final String accessItem = items.get(position).getTitle();

        View row = v;
        // A null v means there is no row to reuse, so a new one is inflated; otherwise the passed
        // row is refilled.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResId, null, false);
        }

        // A title that is null or the literal text "null", in any case, skips both views, so the
        // row is returned without being filled.
        if (accessItem != null && !accessItem.equalsIgnoreCase("null")) {
            // set title
            TextView tvTitle = (TextView) row.findViewById(R.id.list_text_title_state);
            if (tvTitle != null) {
                tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvTitle.setText(accessItem);
            }

            TextView tvState = (TextView) row.findViewById(R.id.list_text_state);
            if (tvState != null) {
                final String stateText = items.get(position).getState();
                tvState.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvState.setText(stateText);
                // A new classifier is built for each bound row to map the state text to a text
                // color.
                int color = new ResortStatusClassifier().colorFor(stateText);
                tvState.setTextColor(color);
            }
        }

        return row;
    }
}
