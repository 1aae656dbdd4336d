/*
 * A tab host that changes tabs on a horizontal fling. Its gesture detector sees every touch in
 * onInterceptTouchEvent, and a qualifying left or right fling moves one tab forward or back. The
 * move stays within the tab count set by updateTabCount or finishSetup.
 */
package com.jalnonex.Snow2day;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TabHost;

public class FlingableTabHost extends TabHost {

		GestureDetector gestureDetector;
		/**
		 * This stays 0 until updateTabCount() or finishSetup() is called, and while it is 0 no fling can change the
		 * tab.
		 */
		private int tabCount = 0;

	    public FlingableTabHost(Context context, AttributeSet attrs) {
	    		super(context, attrs);
	    		gestureDetector =  new GestureDetector(context, new FlingListener());
	    }


	    public void updateTabCount(){
	    	 // Counts the children of the tab content view, while finishSetup counts the tab
	    	 // widgets instead.
	    	 tabCount = this.getTabContentView().getChildCount();
	    }

	    /**
	     * Counts every tab added, also those whose content has not been shown yet.
	     */
	    public void finishSetup(){
	    	 tabCount = this.getTabWidget().getTabCount();
	    }
	    
	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent event) {
	        // A recognised fling is consumed here, so child views never receive it; other events
	        // go to the normal interception.
	        if (this.gestureDetector.onTouchEvent(event)) {
	            return true;
	        }
	        return super.onInterceptTouchEvent(event);
	    }
	    
	    class FlingListener extends GestureDetector.SimpleOnGestureListener {

	        private static final int SWIPE_MIN_DISTANCE = 120;
	        private static final int SWIPE_MAX_OFF_PATH = 250;
	        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	            float diffAbs = Math.abs(e1.getY() - e2.getY());
	            float diff = e1.getX() - e2.getX();

	            // Flings that drift more than 250 px vertically are ignored.
	            if (diffAbs > SWIPE_MAX_OFF_PATH) {
	                return false;
	            }

	            // Left swipe
	            int tabIndex = -1;
	            // For example, a finger moving from x=400 to x=250 gives diff=150, which is over
	            // 120, so at a speed above 200 px/s this selects the next tab.
	            if (diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                tabIndex = (FlingableTabHost.this.getCurrentTab() + 1);
	            }
	            // Right swipe
	            else if (-diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	tabIndex = (FlingableTabHost.this.getCurrentTab() - 1);
	            }

	            // Set a new tabhost tab
	            if (tabIndex >= 0 && tabIndex <= tabCount - 1) {
                    setCurrentTab(tabIndex);
                } else {
                    return false;
                }

	            return super.onFling(e1, e2, velocityX, velocityY);
	        }

	       
	    }

	}
