/*
 * Static helpers that give views visual touch feedback: setting alpha with a branch on API level,
 * darkening an image button's drawable while it is pressed, and flashing a grey background on a
 * layout. Both touch listeners return false, so the event still reaches the view's own click and
 * press handling.
 */
package com.jalnonex.Snow2day.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnonex.Snow2day.R;

public class TouchFeedback {
	@SuppressLint("NewApi")
    public static void setViewAlpha(View view, float pAlpha){
		// AlphaAnimation is used to set the alpha to the given value, eg. 0.5f for 50%.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AlphaAnimation alpha = new AlphaAnimation(pAlpha, pAlpha);
            alpha.setDuration(0); // We want the view to immediately snap to that value
            // setFillAfter keeps the alpha after the zero-length animation ends; without it the
            // view would return to full opacity.
            alpha.setFillAfter(true);
            view.startAnimation(alpha);
        } else {
        	// Otherwise set the alpha directly
            view.setAlpha(pAlpha);
        }
	}
	
	public static void addPressTint(ImageButton btn){

		btn.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
	        switch (event.getAction()) {

		        case MotionEvent.ACTION_DOWN: {
		            ImageView view = (ImageView) v;
		            // 0x77000000 is translucent black in ARGB; SRC_ATOP draws it only over the
		            // drawable's opaque pixels, so the icon darkens without a box appearing around
		            // it.
		            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
		            view.invalidate();
		            break;
		        }

		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL: {
		        	ImageView view = (ImageView) v;
		            // Up and cancel both clear the tint, so it never sticks after an aborted
		            // gesture.
		            view.getDrawable().clearColorFilter();
		            view.invalidate();
		            break;
		        }
	        }
	        return false;
		}
		});
	}				
	
	public static void addPressHighlight(final LinearLayout layout, final Context context){
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						layout.setBackgroundColor(context.getResources().getColor(R.color.v2_grey));

						// The Handler posts to the current thread's looper. The 500 ms reset
						// clears the highlight even when no ACTION_UP arrives, e.g. on cancel,
						// which this switch does not handle.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (layout != null)
									layout.setBackgroundColor(Color.TRANSPARENT);
							}
						}, 500);
						break;
					}
					case MotionEvent.ACTION_UP: {
						layout.setBackgroundColor(Color.TRANSPARENT);
						break;
					}
				}
				return false;
			}
		});
	}				

}
