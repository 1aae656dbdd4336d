package com.jalnonex.Snow2day.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.util.HttpDateParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a JSON news list that shows at most three entries. The list is passed to the
 * constructor but not to super, so getItem and getCount read the field directly.
 */
public class NewsPreviewAdapter extends ArrayAdapter<JSONObject> {
		
		private final Context context;
		private final ArrayList<JSONObject> items;
		private final LayoutInflater inflater;
		static class ViewHolder {
			TextView sourceView;
			TextView linkView;
		}
					
		public NewsPreviewAdapter(Context context, int viewResourceId, ArrayList<JSONObject> items) {
			super(context, viewResourceId);
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(getContext());
		}
		
		@Override
		public JSONObject getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public int getCount() {
			// The count is capped at three, so any items past index 2 are never shown.
			return items.size()<3? items.size():3;
		}				
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
			ViewHolder holder = null;
			
			JSONObject item = getItem(position);
			 
			// Rows are inflated only when nothing is recycled. The holder lives in the view's tag,
			// so reused rows skip the findViewById lookups.
			if(convertView==null) {
				holder = new ViewHolder();					
				
				row = inflater.inflate(R.layout.row_news_tab1, null);
				holder.sourceView = (TextView) row.findViewById(R.id.tv_news_source);
				holder.linkView = (TextView) row.findViewById(R.id.tv_news_link);
				
				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(item!=null) {
				// If a key is missing, the exception is printed and the setText calls after the
				// failing one are skipped.
				try {
					holder.sourceView.setText(item.getJSONObject("source").getString("content") + " • " + HttpDateParser.parseHttpDate(context, item.getString("pubDate")));
					holder.linkView.setText(item.getString("title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}								
			}			
			
						
			return row;
		}
		
}
