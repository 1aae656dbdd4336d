/*
 * Adapts a JSONArray of resort objects to a grid. Each recycled row shows the object's name_resort
 * string, and the row id is its _id_resort integer.
 */
package com.jalnonex.Snow2day.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnonex.Snow2day.R;

import org.json.JSONArray;
import org.json.JSONObject;

//Adapter that shows the resort names of a JSON array.
public class ResortAdapter extends BaseAdapter {

    private final JSONArray resorts;
    private final LayoutInflater inflater;

    public ResortAdapter(Context context, JSONArray resorts) {
        inflater= LayoutInflater.from(context);
        this.resorts = resorts;
    }

    @Override
    public JSONObject getItem(int position) {
        // Every position must hold a JSON object, because optJSONObject gives null otherwise.
        return resorts.optJSONObject(position);
    }

    @Override
    public int getCount() {
        return resorts.length();
    }

    @Override
    public long getItemId(int position) {
        // optInt gives 0 when _id_resort is missing or cannot be read as a number, so such rows
        // share id 0.
        return resorts.optJSONObject(position).optInt("_id_resort");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResortViewHolder holder;
        View v = convertView;
        if (v == null) {
            holder = new ResortViewHolder();
            // The icon view is looked up but given no image here, so it shows what the layout
            // defines.
            v = inflater.inflate(R.layout.grid_row_whitepassport, parent, false);
            holder.icon = (ImageView) v.findViewById(R.id.imgIconGridviewPassport);
            holder.name = (TextView) v.findViewById(R.id.tvIconGridviewPassportTitle);

            v.setTag(holder);
        } else {
            holder = (ResortViewHolder) v.getTag();
        }

        JSONObject resort = getItem(position);


        // optString gives an empty string when name_resort is missing, so that row shows a blank
        // name.
        holder.name.setText(resort.optString("name_resort"));


        return v;
    }


    static class ResortViewHolder {
        ImageView icon;
        TextView name;
    }


}
