/*
 * Shows a list of MenuEntry items as menu rows, each with an icon and a title. Resource id 0 is
 * passed to ArrayAdapter because getView inflates and fills its own list_row_menu_main layout. It
 * reuses a recycled row when the list supplies one, and only looks up the two child views and sets
 * their content on each call.
 */
package com.jalnonex.Snow2day.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnonex.Snow2day.R;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuEntry> {

    public MenuAdapter(Context context, List<MenuEntry> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null)
        {
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_menu_main,null,false);
        }
        ImageView imageItem = (ImageView)convertView.findViewById(R.id.icon);
        TextView textItem = (TextView)convertView.findViewById(R.id.name);

        MenuEntry item = getItem(position);
        imageItem.setImageResource(item.getIconRes());
        // Icons are drawn at 70% opacity.
        imageItem.setAlpha(0.7F);
        textItem.setText(item.getTitle());

        return convertView;
    }
}
