/*
 * Static view helpers: applying Roboto fonts loaded from app assets, sizing an anchored adaptive
 * banner ad to the screen width, and building horizontal slide animations. All four slide builders
 * share one duration and interpolator through applyDefaults.
 */
package com.jalnonex.Snow2day.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class ViewHelper {
	
	public static void setBoldFont(TextView view, Context context){
		// A new Typeface is created from assets on every call, with no caching; the font file must
		// exist under assets/fonts or createFromAsset throws.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
		view.setTypeface(font);
	}
	
	public static void setMediumFont(TextView view, Context context){
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
		view.setTypeface(font);
	}
	
	public static void setRegularFont(TextView view, Context context){
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		view.setTypeface(font);
	}
	
	/*
	 * Computes the banner ad size from the screen width in dp
	 */
	public static AdSize buildAdBanner(Activity activity){
		 Display display = activity.getWindowManager().getDefaultDisplay(); 
		 DisplayMetrics outMetrics = new DisplayMetrics (); 
		 display.getMetrics(outMetrics);
		 
		 float density  = outMetrics.density;
		 // Converts pixels to dp, e.g. 1080 px at density 2.75 is about 392.7 dp, which the cast
		 // below truncates to 392.
		 float dpWidth  = outMetrics.widthPixels / density;
		 
		 return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) dpWidth);
	}

	public static Animation slideInFromLeft(){
		 // RELATIVE_TO_PARENT values are fractions of the parent's size: X moves from -1.0, one
		 // full parent width to the left, to 0, while Y stays at 0.
		 Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		 applyDefaults(slide);
		 return slide;
	}

	public static Animation slideInFromRight(){
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		applyDefaults(slide);
		return slide;
	}
	
	public static Animation slideOutToLeft(){
		// Mirror of slideInFromLeft: starts in place and ends one parent width to the left.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		applyDefaults(slide);
		return slide;
	}

	public static Animation slideOutToRight(){
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		applyDefaults(slide);
		return slide;
	}
	
	/**
	 * Mutates and returns the same instance, so each slide builder can configure and return in one
	 * step; every slide lasts 150 ms and speeds up toward its end.
	 */
	public static Animation applyDefaults(Animation anim){
		anim.setDuration(150);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}
}
