package com.jalnonex.Snow2day.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.info.SummaryItem;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

/**
 * Adapter for ranking rows. Each row has a points bar whose width is scaled against the highest
 * score in the list.
 */
public class SocialRankingAdapter extends ArrayAdapter<SummaryItem> {
		
		private final Context context;
		private final ArrayList<SummaryItem> items;
		private final LayoutInflater inflater;
		private final int layoutResId;
		static class ViewHolder {
			TextView positionView;
			TextView titleView;
			TextView pointsView;
			FrameLayout bigFootView;
			ImageView profileImage;
			LinearLayout titleLayout;
		}
		private int maxPoints = 0;
		int cornerRadius = 10;
		Transformation transformation;		
		/**
		 * Field initializers run after super() and before this body, so cornerRadius is already 10
		 * when it is handed to the builder.
		 */
		public SocialRankingAdapter(Context context, int viewResourceId, ArrayList<SummaryItem> items) {
			super(context, viewResourceId);
			com.makeramen.roundedimageview.RoundedTransformationBuilder builder = new com.makeramen.roundedimageview.RoundedTransformationBuilder();
			builder.borderColor(0);
			builder.borderWidthDp(0);
			builder.cornerRadiusDp(cornerRadius);
			builder.oval(false);
			// A single rounded-corner transformation is built here and shared by every row's image
			// request.
			transformation = builder.build();
			this.context = context;
			this.layoutResId = viewResourceId;
			this.items = items;
			inflater = LayoutInflater.from(getContext());
						
			// The highest score is taken once, from the list as passed. Items added later do not
			// change it. Because it starts at 0, negative scores never raise it.
			for(int i=0;i<items.size();i++) {
				if(items.get(i).getCount()>maxPoints) {
					maxPoints = items.get(i).getCount();
				}
			}
		}
		
		@Override
		public SummaryItem getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
				
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			View row = convertView;
			
			SummaryItem item;
					if (convertView == null) {
						holder = new ViewHolder();					
						
						// Inflating against the parent without attaching keeps the layout params
						// from the row XML.
						row = inflater.inflate(layoutResId, parent, false);
						holder.titleLayout = (LinearLayout) row.findViewById(R.id.linearSocialReportRankingTitle);
						holder.positionView = (TextView) row.findViewById(R.id.tvSocialReportRankingPosition);
						holder.titleView = (TextView) row.findViewById(R.id.tvSocialReportRankingTitle);
						holder.pointsView = (TextView) row.findViewById(R.id.tvSocialReportRankingPoints);
						holder.profileImage = (ImageView) row.findViewById(R.id.imgSocialReportRankingProfile);
						holder.bigFootView = (FrameLayout) row.findViewById(R.id.imgSocialReportRankingBigFoot);
						row.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
								
					

					item = getItem(position);
					if (item != null) {
						holder.positionView.setText("#"+item.getTotal());
						holder.titleView.setText(item.getTitle());
						// The bar can use the parent's measured width minus a fixed 130 dp.
						int maxWidth = parent.getMeasuredWidth()-UnitConverter.dipToPixels(context,130);						
						int points = item.getCount();																		
						// Bar width: half the available width plus a share proportional to the points
						double width= 0.5*maxWidth+0.5*maxWidth*(maxPoints > 0 ? (double)points/maxPoints : 0);
						holder.pointsView.setText(String.format(context.getString(R.string.social_reports_verified_title), ""+item.getCount()));						
						// Example: maxWidth 600 px, maxPoints 40, points 10 gives 300 + 300*10/40
						// = 375 px. The top scorer gets the full 600 and a zero score gets 300.
						// The double is truncated to int.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)width,
							    LinearLayout.LayoutParams.WRAP_CONTENT);
						{
							
							holder.pointsView.setLayoutParams(params);							
						}									
						RequestCreator creator;										
						// The icon loads asynchronously into the recycled ImageView, with
						// placeholder and error drawables and the shared rounded transformation.
						creator = Picasso.get().load(item.getSubtitle());
						creator.placeholder(R.drawable.placeholder_feed_plain_circle);
						creator.error(R.drawable.no_feed_plain);
						creator.fit();
						creator.transform(transformation);
						creator.into(holder.profileImage);
						if(item.getTotal()!=1) {
							holder.bigFootView.setVisibility(View.GONE);
						} else {
							holder.bigFootView.setVisibility(View.VISIBLE);
						}
												
					}
											
			
			
			return row;
		}
		
		
		
}
