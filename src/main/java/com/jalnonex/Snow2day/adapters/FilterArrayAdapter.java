/*
 * Backs a list or autocomplete view with strings that can be narrowed by a case-insensitive
 * substring match. The constructor snapshots the full list into allItems. Each filter pass scans
 * that snapshot, and publishResults replaces the adapter's rows with the matches. getView reads
 * rows by position from the list given to the constructor and shows them in TextView rows.
 */
package com.jalnonex.Snow2day.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador que permite hacer filtro de las entradas en un ArrayAdapter
 */

public class FilterArrayAdapter extends ArrayAdapter {

    private List<String> allItems;
    private List<String> filteredItems;

    private Context context;
    private int layoutResId;
    private List<String> items;

    public FilterArrayAdapter(Context context, int resource, List<String> items) {
        super(context, resource, 0, items);
        this.context = context;
        this.layoutResId = resource;
        this.items = items;
        // allItems is a separate copy, so later clear and add calls cannot shrink the set that
        // every filter pass searches.
        allItems =  new ArrayList<String>(items);
        filteredItems = new ArrayList<String>();
    }

    @Override
    public Filter getFilter() {
        return resultFilter;
    }

    Filter resultFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results;
            // A null constraint yields empty results with count 0, which publishResults ignores,
            // so the current rows stay as they are.
            if (constraint != null) {
                // Each call builds its own list, so a pass never edits a result still being published.
                List<String> filteredItems = new ArrayList<String>();
                for (String str : allItems) {
                    // Both sides are lowercased, so the constraint "val" matches both "Valle" and
                    // "Laval".
                    if (str.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredItems.add(str);
                    }
                }

                results = new FilterResults();
                results.values = filteredItems;
                results.count = filteredItems.size();
            } else {
                results = new FilterResults();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            FilterResults filterResults = new FilterResults();
            // When nothing matches, count is 0 and the previous rows stay visible instead of the
            // list being emptied.
            if (results != null && results.count > 0) {
                ArrayList<String> resultList = (ArrayList<String>) results.values;
                clear();
                for (String str : resultList) {
                    add(str);
                    notifyDataSetChanged();
                }
            }
        }
    };

    //Obtiene la vista de cada elemento
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);
        }
        // The text is set only when the inflated layout root is itself a TextView; otherwise the
        // row is returned unchanged.
        CharSequence item = items.get(position);
        if (item != null)
            if (view instanceof TextView)
                ((TextView) view).setText(item);

        return view;
    }
}
