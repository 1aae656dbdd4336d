/*
 * Shows the detail screen for one service read from the static database. onStart loads the entry
 * and its nearby resorts by the id in the intent and wires the views. onResume then fills the
 * gallery, texts, flags, rating and a static map image from that entry. Taps lead to the service
 * map after a location check, a web screen for booking, a full-screen gallery, or the resort
 * screen for a nearby row. The lifecycle order matters, because bindServiceData uses the entry and
 * the title view that initViews and setupTitleBar set in onStart.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.adapters.ResortsNearbyAdapter;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.ServiceEntry;
import com.jalnonex.Snow2day.WindReading;
import com.jalnonex.Snow2day.imageloader.PicassoGalleryLoader;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.PermissionUtils;
import com.jalnonex.Snow2day.util.TouchFeedback;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.ViewHelper;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.rd.PageIndicatorView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.raldetia.scrollgalleryviewOld.ScrollGalleryViewOld;
import com.raldetia.scrollgalleryviewOld.MediaInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Service screen.
 */
public class ScreenService extends FragmentActivity {

	/**
	 * Set to this activity in initViews, which is why the (Activity) casts used for transitions
	 * hold.
	 */
	private Context context;
	/**
	 * Stays 0 when the intent carries no extras, and 0 is then looked up as an id like any other.
	 */
	private int serviceId = 0;
	ListView nearbyList;
	ResortsNearbyAdapter nearbyAdapter;
	private SimpleRatingBar ratingBar;
	private TextView titleText, addressText, descriptionTitle, typeText, ratingText, bookingText, priceText, bookButton;
	private ExpandableTextView descriptionView;
	private ImageButton mapButton, expandCollapseButton;
	private Bundle extras;
	private SharedPreferences preferences;
	private LinearLayout ratingContainer, bookContainer, userRatingsContainer, culturesContainer, mainCulturesContainer, partnersContainer;
	private ScrollView mainScroll;
	private ImageView typeImage, partnerImage;
	private ScrollGalleryViewOld galleryView;
	private PageIndicatorView pageIndicator;
	/**
	 * Reloaded in initViews on every start; every bind, link and analytics call reads it, so none
	 * of them may run before initViews.
	 */
	private ServiceEntry serviceInfo;
	/**
	 * Read from the PREF_ANIM_ENABLED preference, defaulting to true; every
	 * overridePendingTransition call in this class is gated on it.
	 */
	private boolean animationEnabled;
	private DatabaseHelper database;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppMessages.log("ScreenService.update_title_bar()");
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// comes after it to install the custom_title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main_service);
		getWindow()
				.setFeatureInt(
						Window.FEATURE_CUSTOM_TITLE,
						R.layout.custom_title);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the setInterstitial call made in onResume each time the screen leaves the
		// foreground.
		Snow2dayApp.clearInterstitial();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Extras are read again on every start, so serviceId follows the current intent. initViews
		// must then come before setupTitleBar, which attaches listeners to nearbyList and
		// mapButton found there.
		extras = getIntent().getExtras();
		if (extras != null) {
			serviceId = extras.getInt("serviceId");
		}
		initViews();
		setupTitleBar();
		// Placed after initViews so serviceInfo is already loaded when its title is logged.
		Analytics.logContentSelected(this, serviceInfo.getTitle());
		// Paired with onActivityStopped in onStop.
		Snow2dayApp.onActivityResumed();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.logScreenView(this, "Service");
		Snow2dayApp.setInterstitial();
		// Runs after onStart has loaded serviceInfo and setupTitleBar has set titleText; binding
		// any earlier would reach a null titleText.
		bindServiceData();
		// The jump to the top is posted 75 ms later rather than run at once, so it comes after the
		// views just filled by bindServiceData have taken their new content.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mainScroll.scrollTo(0, 0);
			}
		}, 75);
	}

	@Override
	public void onStop() {
		super.onStop();
		Snow2dayApp.onActivityStopped(); 
	}

	/**
	 * Runs on every onStart, so each return to the screen creates a new database helper, reloads
	 * the entry and nearby resorts, and re-attaches the listeners.
	 */
	private void initViews() {
		context = this;
		ratingBar = (SimpleRatingBar) findViewById(R.id.ratingBarService);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		animationEnabled = preferences.getBoolean("PREF_ANIM_ENABLED", true);
		database = new DatabaseHelper("datos_estaticos.db");
		serviceInfo = database.getService(serviceId);
		mainScroll = (ScrollView) findViewById(R.id.svServiceMain);
		mapButton = (ImageButton) findViewById(R.id.imageButtonServiceMap);
		expandCollapseButton = (ImageButton) findViewById(R.id.expand_collapse);
		descriptionView = (ExpandableTextView) findViewById(R.id.expand_text_view);
		addressText = (TextView) findViewById(R.id.tvServiceAddressMain);
		descriptionTitle = (TextView) findViewById(R.id.tvServiceDescriptionTitle);
		bookButton = (TextView) findViewById(R.id.tvServiceBook);
		nearbyList = (ListView) findViewById(R.id.listViewResortsNearby);
		ratingContainer = (LinearLayout) findViewById(R.id.linearRatingContainer);
		bookContainer = (LinearLayout) findViewById(R.id.linearServiceBook);
		typeImage = (ImageView) findViewById(R.id.imgServiceType);
		galleryView = (ScrollGalleryViewOld) findViewById(R.id.scrollViewGaleryService);
		pageIndicator = (PageIndicatorView) findViewById(R.id.pageIndicatorViewService);
		typeText = (TextView) findViewById(R.id.tvServiceType);
		ratingText = (TextView) findViewById(R.id.tv_service_user_ratings);
		bookingText = (TextView) findViewById(R.id.tvServiceBookingText);
		priceText = (TextView) findViewById(R.id.tvServicePrice);
		userRatingsContainer = (LinearLayout) findViewById(R.id.linearServiceUserRatings);
		mainCulturesContainer = (LinearLayout) findViewById(R.id.linearContainerMainCultures);
		partnersContainer = (LinearLayout) findViewById(R.id.linearContainerPartners);
		culturesContainer = (LinearLayout) findViewById(R.id.linearLayoutCultures);
		partnerImage = (ImageView) findViewById(R.id.imageviewServicePartner);
		// When there are no nearby resorts the list is hidden and never gets the adapter.
		// nearbyAdapter is still created, because resetResortList calls it on every resume.
		ArrayList<WindReading> nearby = database.getResortsOfService(serviceId);
		nearbyAdapter = new ResortsNearbyAdapter(
				context, R.layout.row_service_resortsnearby,
				nearby);
		if (nearby.size() != 0) {
			nearbyList.setAdapter(nearbyAdapter);
			ResortsNearbyAdapter.setListViewHeightBasedOnChildren(nearbyList);
		} else {
			nearbyList.setVisibility(View.GONE);
		}
		addressText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});
		// Tapping the description heading acts as a tap on the expand/collapse button.
		descriptionTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandCollapseButton.performClick();
			}
		});
		ratingContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The booking row goes through case 4 of openWebLink, which opens the footer URL and also
		// logs the prices event.
		bookContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebLink(4);
			}
		});
	}

	/**
	 * On Android 6.0 and up the permission request is fired first, but the check below runs
	 * straight away. If both permissions are not granted at that moment the denied toast shows,
	 * and the map may open later from onRequestPermissionsResult once the grant arrives.
	 */
	private void openMap() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Marshmallow+ Permission APIs
			PermissionUtils.requestLocationPermission(context);
		}
		if (PermissionUtils.checkCoarseLocation(context) == PackageManager.PERMISSION_GRANTED
				&& PermissionUtils.checkFineLocation(context) == PackageManager.PERMISSION_GRANTED) {
			openServiceMap();
		} else {
			AppMessages.showToastPermission(getString(R.string.text_permission_position_denied), context);
		}
	}

	/**
	 * Sends every gallery URL (the entry's tags, the same list setupGallery shows) plus the tapped
	 * index, so the full-screen gallery opens at that image. For example, a tap on the third page
	 * sends position 2.
	 */
	private void openGalleryImage(int position) {
		Bundle extras = new Bundle();
		extras.putStringArray("imageUrls", serviceInfo.getTags()
				.toArray(new String[0]));
		extras.putInt("wc_position_clicked", position);
		Intent intent = new Intent(context, ScreenGalleryImgs.class);
		intent.putExtras(extras);
		startActivity(intent);
		if (animationEnabled) {
			((Activity) context).overridePendingTransition(R.anim.pdlg_anim_fade_in, R.anim.pdlg_anim_fade_out);
		}
	}

	/**
	 * Sets the static ScreenResort.fromService flag, as openWebLink also does. The entry's type id
	 * goes under the ServiceId key, which ScreenServiceMapaPadre reads back and passes to
	 * getService.
	 */
	private void openServiceMap() {
		ScreenResort.fromService = true;
		Intent intent = new Intent(this, ScreenServiceMapaPadre.class);
		intent.putExtra("ServiceId", serviceInfo.getTypeId());
		startActivity(intent);
	}

	/**
	 * Picks the URL by position: 1 uses the subtitle, 2 the link, and 3 and 4 the footer, also
	 * logging the prices event. Any other value keeps the default address set first. The shown
	 * code calls it only with 4, from the booking row. The web screen receives the chosen URL and
	 * the service title.
	 */
	private void openWebLink(int position) {
		String url = "https://app-home.example";
		switch (position) {
		case 1:
			url = serviceInfo.getSubtitle();
			break;

		case 2:
			url = serviceInfo.getLink();
			break;

		case 3:
			url = serviceInfo.getFooter();
			trackPricesClick();
			break;

		case 4:
			url = serviceInfo.getFooter();
			trackPricesClick();
			break;
		}
		ScreenResort.fromService = true;
		Intent intent = new Intent(context, ScreenWeb.class);
		intent.putExtra("url", url);
		intent.putExtra("title", serviceInfo.getTitle());
		startActivity(intent);
		if (animationEnabled) {
			((Activity) context).overridePendingTransition(R.anim.activ1_slide_left,R.anim.activ2_slide_left);
		}
	}

	/**
	 * Clears the selected row, checked choices and focus, then tells the adapter its data changed
	 * and was invalidated. Because it runs at the end of every bind, the rows redraw with no
	 * leftover highlight.
	 */
	private void resetResortList() {
		nearbyList.setSelection(-1);
		nearbyList.clearChoices();
		nearbyList.requestLayout();
		nearbyList.clearFocus();
		nearbyAdapter.notifyDataSetChanged();
		nearbyAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Logs the Open_Service_Prices Firebase event with the service title as item name.
	 */
	private void trackPricesClick() {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, serviceInfo.getTitle());
		FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("Open_Service_Prices", params);
	}

	/**
	 * Each tag of the entry is treated as an image URL and wrapped in a Picasso loader. The page
	 * indicator gets one dot per image and starts at 0. With no tags the count is 0 and no media
	 * is added.
	 */
	private void setupGallery() {
		List<String> urlsImages = serviceInfo.getTags();
		pageIndicator.setCount(urlsImages.size());
		pageIndicator.setSelected(0);

		List<MediaInfo> items = new ArrayList<MediaInfo>();
		for (int i = 0; i < urlsImages.size(); i++) {
			items.add(MediaInfo.of(new PicassoGalleryLoader(urlsImages
					.get(i)), null));
		}
		// When a view pager already exists, as after an earlier resume, the old pages are cleared
		// so they are not added a second time.
		if (galleryView.getViewPager() != null) {
			galleryView.clearGallery();
		}
		galleryView.setThumbnailsVisible(false);
		galleryView.setThumbnailSize(1);
		galleryView.setZoomEnabled(true);
		galleryView.setOnPageClickListener(new ScrollGalleryViewOld.ItemClickListener() {
			@Override
			public void onItemClick(int imagePosition) {
				AppMessages.log("You have clicked on image");
				openGalleryImage(imagePosition);
			}
		});
		// The view pager is initialised with this activity's fragment manager before addMedia, so
		// the pages go into it.
		galleryView.initViewPagerV2(getSupportFragmentManager());
		galleryView.addMedia(items);
		// Only onPageSelected acts, keeping the indicator dot in step with the page shown.
		galleryView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageSelected(int arg0) {
				pageIndicator.setSelected(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
				
	}

	/**
	 * Fills the views from serviceInfo on each resume. Optional blocks are hidden when the entry
	 * has nothing for them, and the method ends by resetting the nearby list.
	 */
	private void bindServiceData() {
		setupGallery();
		// A non-empty code shows the partner block with the getIconResource image fitted to
		// partnerImage; a null or empty code hides the block.
		if (serviceInfo.getCode() != null && serviceInfo.getCode().length() > 0) {
			partnersContainer.setVisibility(View.VISIBLE);
			RequestCreator esquema = Picasso.get().load(serviceInfo.getIconResource());
			esquema.fit();
			esquema.into(partnerImage);
   		} else {
			partnersContainer.setVisibility(View.GONE);
		}
		addressText.setText(serviceInfo.getLabel());
		// An empty label is replaced by the location_view text.
		if (serviceInfo.getLabel().length() < 1) {
			addressText.setText(getString(R.string.location_view));
		}
		titleText.setText(serviceInfo.getTitle().toUpperCase());
		descriptionView.setText(serviceInfo.getDescription());
		typeImage.setImageResource(serviceInfo.getServiceIconResource());
		bookButton.setText(getString(R.string.services_link_book).toUpperCase());
		typeText.setText(serviceInfo.getName());
		if (serviceInfo.getName() == null || serviceInfo.getName().length() == 0) {
			typeText.setVisibility(View.GONE);
		}
		// A price above 0 is shown as its plain float text, so 12.5f becomes "12.5". At 0 or
		// below, both that text and the user ratings row are hidden.
		if (serviceInfo.getPrice() > 0.0f) {
			ratingText.setVisibility(View.VISIBLE);
			ratingText.setText("" + serviceInfo.getPrice());
			bookingText.setText(getString(R.string.rating_from));
		} else {
			ratingText.setVisibility(View.GONE);
			userRatingsContainer.setVisibility(View.GONE);
		}
		// Whether the price line shows depends on getPriceText, but the number formatted into
		// prices_from is getRawPrice.
		if (serviceInfo.getPriceText().length() > 0) {
			priceText.setVisibility(View.VISIBLE);
			String formato = String.format(getString(R.string.prices_from), serviceInfo.getRawPrice());
			priceText.setText(formato);
		} else {
			priceText.setVisibility(View.GONE);
		}
		// Each open-day string gets a 20 dp square image view. The container is emptied first so
		// repeated resumes do not stack views. Each string is lowercased and passed to
		// c.g.a.a_2.a. A null drawable still adds an empty view, while an exception skips that
		// entry and only logs it.
		if (serviceInfo.getOpenDays().size() > 0) {
			mainCulturesContainer.setVisibility(View.VISIBLE);
			culturesContainer.removeAllViews();
			for (int i = 0; i < serviceInfo.getOpenDays().size(); i++) {
				ImageView flagView = new ImageView(this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						UnitConverter.dipToPixels(this, 20.0f), UnitConverter
								.dipToPixels(this, 20.0f));
				flagView.setLayoutParams(params);
				flagView.setMaxHeight(UnitConverter.dipToPixels(this, 20.0f));
				flagView.setMaxWidth(UnitConverter.dipToPixels(this, 20.0f));
				try {
					Drawable flag = c.g.a.a_2.a(this,
							serviceInfo.getOpenDays().get(i).toLowerCase());
					if (flag != null) {
						flagView.setImageDrawable(flag);
					}
					culturesContainer.addView(flagView);
				} catch (Exception e) {
					AppMessages.log("Error loading flag : " + e.getMessage());
				}
			}
		} else {
			mainCulturesContainer.setVisibility(View.GONE);
		}
		// The rounded rating is used as both star count and value, so every shown star is filled.
		// A rating of 3.6 gives 4 of 4 stars, while 0.4 rounds to 0 and hides the bar.
		int rating = Math.round(serviceInfo.getRating());
		if (rating == 0) {
			ratingBar.setVisibility(View.GONE);
		} else {
			ratingBar.setNumberOfStars(rating);
			ratingBar.setRating(rating);
		}
		// The static map is centred on the service coordinates with one marker at the same point.
		// Picasso loads the URL after it passes through AppConstants.serverUrl, showing a
		// placeholder meanwhile and the no_feed image on failure.
		String url = "https://maps.googleapis.com/maps/api/staticmap?"
				+ "center="
				+ serviceInfo.getLatitude()
				+ ","
				+ serviceInfo.getLongitude()
				+ "&zoom=13&size=1800x600&maptype=roadmap&markers=color:green%7Clabel:*%7C"
				+ serviceInfo.getLatitude() + "," + serviceInfo.getLongitude()
				+ "&key=YOUR_GOOGLE_MAPS_API_KEY";
		RequestCreator esquema = Picasso.get().load(AppConstants.serverUrl(url));
		esquema.placeholder(R.drawable.placeholder_feed_plain);
		esquema.error(R.drawable.no_feed);
		esquema.into(mapButton);

		resetResortList();

	}

	/**
	 * Adapts the shared title bar for this screen and attaches the back, list and map listeners.
	 * It sets titleText, which bindServiceData needs, and uses nearbyList and mapButton, so it
	 * must follow initViews.
	 */
	private void setupTitleBar() {
		AppMessages.log("ScreenService.update_title_bar()");
		ImageView icon = (ImageView) findViewById(R.id.imageViewServiceType);
		icon.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setGravity(Gravity.CENTER_HORIZONTAL);
		ViewHelper.setMediumFont(titleText, this);
		findViewById(R.id.button_search_main).setVisibility(View.GONE);
		findViewById(R.id.button_radar_main).setVisibility(View.GONE);
		findViewById(R.id.button_menu_main).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutServiceType).setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the space the favourite button takes in the layout.
		findViewById(R.id.button_favourite).setVisibility(View.INVISIBLE);
		LinearLayout titleBackLayout = (LinearLayout) findViewById(R.id.title_back_layout);

		AutoCompleteTextView search = (AutoCompleteTextView) findViewById(R.id.autoCompleteMain);
		search.setVisibility(View.GONE);
		titleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenService.this.finish();
				if (animationEnabled) {
					overridePendingTransition(R.anim.activ1_slide_right,
							R.anim.activ2_slide_right);
				}
			}
		});
		nearbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position,
					long id) {
				// The row's getDirectionIndex value is what ScreenResort receives as resortId.
				WindReading resort = nearbyAdapter.getItem(position);
				AppMessages.log("Clickeado_nearby (" + position + ") >>>> " + resort.getDirectionIndex());
				Intent intent = new Intent(context, ScreenResort.class);
				intent.putExtra("resortId", resort.getDirectionIndex());
				startActivity(intent);
				if (animationEnabled) {
					((Activity) context).overridePendingTransition(
							R.anim.activ1_slide_left, R.anim.activ2_slide_left);
				}
	        }
	    });
		nearbyList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the list, so item clicks still fire; the
				// only extra work is clearing the selected state when the finger lifts.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setSelected(false);
				}
				return false;
			}
		});
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});
		TouchFeedback.addPressTint(mapButton);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (animationEnabled) {
			overridePendingTransition(R.anim.activ1_slide_right,R.anim.activ2_slide_right);
		}
	}

	/**
	 * Only request code 6 is handled. The map opens only if the first result is granted, while
	 * setRequestingLocation(false) runs whatever the result.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode != 6) {
			return;
		}
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openServiceMap();
		}
		((Snow2dayApp) getApplicationContext()).setRequestingLocation(false);
	}
}
