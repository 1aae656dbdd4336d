/*
 * Full-screen image gallery opened with an array of image URLs and a starting position. onStart
 * calls initViews, which reads the extras, finds the views, sizes a bitmap array to the URL count
 * and wires the close area; loadGalleryImages then configures the ScrollGalleryViewOld and its
 * page indicator and asks the shared ImageLoader to fetch each URL. Each finished load is placed
 * into the gallery at the position of its URL. Orientation changes hide the action bar, and the
 * suggestion image is shown only in portrait.
 */
package com.jalnonex.Snow2day.screens;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.AppMessages;
import com.rd.PageIndicatorView;
import com.raldetia.scrollgalleryviewOld.ScrollGalleryViewOld;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ScreenGalleryImgs extends FragmentActivity{

	private ScrollGalleryViewOld galleryView;

	private boolean animateExit;
	private TextView sourceText;
	private ImageView suggestionImage;
	PageIndicatorView pageIndicator;
	private String[] imageUrls;
	private ActionBar actionBar;
	/**
	 * Index of the image shown first, read from the extras and 0 when the extra is missing.
	 */
	private int selectedPosition ;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Random rnd = new Random();
	Bitmap[] bitmaps;
	List<String> urls;
	ImageButton closeButton;
	LinearLayout closeContainer;
	private void initViews(){

		Bundle extras = getIntent().getExtras();
		String[] urlsExtra = null;

		if (extras != null) {
			selectedPosition = extras.getInt("wc_position_clicked", 0); 
			urlsExtra  = extras.getStringArray("imageUrls");
		}
		closeButton = (ImageButton) findViewById(R.id.btnServiceImagesClose);
		closeContainer = (LinearLayout) findViewById(R.id.linearServiceContainerClose);
		Resources res = getResources();

		Drawable noFeedDrawable = res.getDrawable(R.drawable.no_feed);

		Snow2day.currentContext = ScreenGalleryImgs.this;
		sourceText = (TextView) findViewById(R.id.textViewFuenteImageFull);
		suggestionImage = (ImageView) findViewById(R.id.imgSugerencia_landscape);
		pageIndicator = (PageIndicatorView) findViewById(R.id.pageIndicatorViewServices);

		sourceText.setVisibility(View.GONE);

		if(urlsExtra !=null){
			imageUrls = urlsExtra;
			// Sized to the URL count; its length later bounds the load loop in loadGalleryImages.
			bitmaps = new Bitmap[imageUrls.length];
			for(int i=0; i <imageUrls.length;i++){
				if(bitmaps[i]!=null){
					if(!bitmaps[i].isRecycled()){
						bitmaps[i].recycle();
						bitmaps[i] = null;
					}
				}
			}
		}


		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Collections.reverse(urls);
		}

		// Finding the gallery view
		galleryView = (ScrollGalleryViewOld) findViewById(R.id.scroll_gallery_view);

		// The action bar is only needed in order to hide it,
		// and it only exists from Android 3 on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			actionBar = getActionBar();
		}
		closeContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lets the close button run its own click handling before the activity finishes.
				closeButton.performClick();

				ScreenGalleryImgs.this.finish();
				if (animateExit) {
					overridePendingTransition(R.anim.pdlg_anim_fade_out, R.anim.pdlg_anim_fade_out);
				}	
			}
		});
	}

	private void loadGalleryImages(){
		// Nothing is configured when no URLs arrived, so the gallery stays empty.
		if(imageUrls!=null && imageUrls.length > 0){
			try {
				pageIndicator.setCount (imageUrls.length); // specify total count of indicators
				pageIndicator.setSelected (selectedPosition);
				galleryView.setThumbnailSize(80);
				galleryView.setZoomEnabled(false);
				// The gallery is set up with thumbnails, zoom and controls off and the page
				// indicator attached, and only then given the URLs and the starting page.
				galleryView.initViewPager(getSupportFragmentManager());
				galleryView.setThumbnailsVisible(false);
				galleryView.setGalleryIndicator(pageIndicator);
				galleryView.setShowControls(false);
				galleryView.setArrayUrls(imageUrls);
				galleryView.setPageSelected(selectedPosition);
				galleryView.setMode(2);

				// bitmaps has the same length as imageUrls, so one load is requested per URL; the
				// loads finish asynchronously and in any order.
				for (int i = 0; i < bitmaps.length; i++) {
					imageLoader.loadImage(imageUrls[i], new SimpleImageLoadingListener() {
						// Case-insensitive linear search over the URL array that returns 100 when
						// no entry matches.
						private int indexOf(String[] lst,String element){
							for(int l = 0;l<lst.length;l++){
								if(lst[l].equalsIgnoreCase(element)){
									return l;
								}
							}
							return 100;
						}


						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

							// Mapping the URI back to its index lets loads that finish out of
							// order still land on the right page; with URLs [a, b], a completed
							// load of b goes to page 1.
							int indexLoaded = indexOf(imageUrls, imageUri);
							galleryView.replaceBitmap(loadedImage, indexLoaded);

						}
					});

				}
			} catch (Exception e) {
				// Any exception during setup is only logged, so the screen stays open without
				// images.
				AppMessages.log("Error cargando array de Bitmaps para la gallery : " + e.getMessage());
			}
		}
	}




	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int sdkVersion = Build.VERSION.SDK_INT;

		// API level from which getActionBar exists, the same level that guards the action bar
		// lookup in initViews.
		int actionBarPresent = Build.VERSION_CODES.HONEYCOMB;

		// Layout with orientation - Landscape
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){

			// Hiding the action bar in the Landscape mode

			// Android version >=3
			if (sdkVersion >= actionBarPresent)
			{
				if(actionBar != null){
					actionBar.hide();
				}

			}
			// In landscape the suggestion image is made invisible but keeps its space; portrait
			// shows it again.
			suggestionImage.setVisibility(View.INVISIBLE);

		}

		// Layout with orientation - Portrait
		else{

			// Android version >=3
			if (sdkVersion >= actionBarPresent) {

				if(actionBar != null){
					actionBar.hide();
				}

			}
			suggestionImage.setVisibility(View.VISIBLE);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_service_imgs);


	}

	@Override
	protected void onPause() {
		super.onPause();
		Snow2dayApp.clearInterstitial();


	}

	@Override
	protected void onResume() {

		super.onResume();

		Snow2dayApp.setInterstitial();

	}


	@Override
	public void onStart() {
		super.onStart();
		// Extras are read and views looked up on every start before the gallery is rebuilt, so
		// returning to the screen reloads all images.
		initViews();
		loadGalleryImages();
		Snow2dayApp.onActivityResumed();
	}


	@Override
	public void onStop() {
		super.onStop();
		Snow2dayApp.onActivityStopped();
	}

}
