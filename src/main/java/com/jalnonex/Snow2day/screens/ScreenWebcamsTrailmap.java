/*
 * Shows one ski resort's webcam thumbnails in a grid and its trailmap image as a button, with a
 * banner ad when the app allows ads. Each onStart reads the resort name and origin from the
 * intent, sets up the title bar and binds views. It then loads the resort from the static database
 * and its webcams from the per-country dynamic database, and calls updateUi. onResume runs
 * updateUi again and requests an ad. Tapping a webcam or the trailmap opens ScreenImageFull with
 * the resort id and the chosen item.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.AssetCopier;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.adapters.ResortWebcamGridAdapter;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ScreenWebcamsTrailmap extends Activity {

	/**
	 * Body text of the custom progress dialog, set when dialog 0 is built.
	 */
	TextView progressBodyText;
	/**
	 * Shared ImageLoader instance; updateUi uses it to fetch the trailmap image.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

    protected TextView titleText;
	LinearLayout menuLayout;
	ImageButton trailmapButton;
	GridView webcamsGrid;
	LinearLayout webcamsTitleLayout;
	LinearLayout trailmapTitleLayout;
	TextView progressTitleText;
	/**
	 * Created on the first updateUi and reused afterwards through setData.
	 */
	ResortWebcamGridAdapter adapter = null;
	private ProgressDialog progressDialog;
	protected TextView webcamsTitleText;
	protected TextView trailmapTitleText;
	/**
	 * Set once an ad has loaded, so later resumes skip a new request.
	 */
	private boolean adLoaded = false;
	private boolean animEnabled;
	private SharedPreferences prefs;
	/**
	 * The "Procedence" extra; setupTitleBar compares it with the main-window screen name to choose
	 * the analytics event.
	 */
	private String origin;

	/**
	 * Resort id from the static database; it keys the static fill and the webcam query, and is
	 * passed on to ScreenImageFull.
	 */
	int resortIndex;
	DatabaseHelper staticDb;
	private DatabaseHelper dynamicDb;
	/**
	 * Built in loadResortData: static fields come from staticDb and photos from dynamicDb.
	 */
	Resort resort;
	String resortName;
	/**
	 * Country prefix read from the static database; it names the dynamic database file.
	 */
	private String country = new String("");

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

	    AppMessages.log("ON CREATE SCREENWEBCAMSTRAILMAP ");

	    //Quitar barra de titulo por defecto
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Only the layout is set here; views and data are bound in onStart.
        setContentView(R.layout.main_webcams_trailmap);
	    //Asignar titulo
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

    }

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 yields a dialog: a cancelable progress dialog with the custom layout and the
		// downloading-images title. Any other id returns null.
		switch (id) {
			case 0:
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(true);
				progressDialog.show();
				// setContentView runs after show() and replaces the dialog's content with
				// custom_progressdialog, so the lookups below search that layout.
				progressDialog.setContentView(R.layout.custom_progressdialog);
				progressTitleText = (TextView) progressDialog.findViewById(R.id.tvCustomProgressDialogTitle);
				progressTitleText.setText(getString(R.string.downloading_images));
				ViewHelper.setBoldFont(progressTitleText, getApplicationContext());
				progressTitleText.setVisibility(View.VISIBLE);
				progressBodyText = (TextView) progressDialog.findViewById(R.id.tvCustomProgressDialogText);
				ViewHelper.setRegularFont(progressTitleText, getApplicationContext());
				progressDialog.findViewById(R.id.viewCustomProgressDialogSeparator01).setVisibility(View.VISIBLE);
				return progressDialog;

			default:
				return null;
		}
	}

    /**
     * Obtener views
     */
    private void bindViews() {
        // Must run before updateUi, which sets layout params, an adapter and a click listener on
        // webcamsGrid.
        webcamsGrid = (GridView) findViewById(R.id.grid_webcams);
		menuLayout = (LinearLayout) findViewById(R.id.button_menu_main);
		webcamsTitleLayout = (LinearLayout) findViewById(R.id.linearWebcamsTtile);
		trailmapTitleLayout = (LinearLayout) findViewById(R.id.linearTrailmapsTtile);
		menuLayout.setVisibility(View.GONE);      //ocultar boton menu
		trailmapButton = (ImageButton) findViewById(R.id.button_trailmap);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to true, so the slide-right transition plays unless the preference is turned
		// off.
		animEnabled = prefs.getBoolean("PREF_ANIM_ENABLED", true);

		webcamsTitleText = (TextView) findViewById(R.id.textViewWebcamsTitle);
		ViewHelper.setBoldFont(webcamsTitleText, this);
		trailmapTitleText = (TextView) findViewById(R.id.textViewTrailmapTitle);
		ViewHelper.setBoldFont(trailmapTitleText, this);

    }

    /**
     * Grid height follows the webcam count: 0 gives 0, 1 or 2 give 140, 3 or 4 give 275, and 5 or
     * more give 420. For example, 4 photos reach the default branch, where 4 >= 5 is false, so 275
     * is used. The value goes through UnitConverter.dipToPixels and is written into the grid's
     * existing LayoutParams, which are returned.
     */
    private ViewGroup.LayoutParams buildGridParams(Resort resort) {
        ViewGroup.LayoutParams params = webcamsGrid.getLayoutParams();
        float paramHeights=0.0f;
        switch (resort.getPhotoCount()){
            case 0:
                paramHeights = 0.0f;
                break;
            case 1:
               	paramHeights = 140.0f;
    	        			break;
            case 2:
                paramHeights = 140.0f;
                break;
            default:
                paramHeights = (resort.getPhotoCount() >=5?420.0f:275.0f);
		         	 break;
        }
        params.height = UnitConverter.dipToPixels(this, paramHeights);
        return params;
    }

    /**
     * Cargar datos
     */
    private void loadResortData() {
	    //Inicializar datos estaticos
	    AssetCopier ac = new AssetCopier(this);
	    staticDb = new DatabaseHelper("datos_estaticos.db");
	    // The country code from the static database names the per-country dynamic database. Code
	    // "X" opens "datos_dinamicos_X.db", so this lookup must happen first.
	    country = staticDb.getCountryPrefixByName(resortName);

        dynamicDb = new DatabaseHelper(this, "datos_dinamicos_" + country + ".db");
	    // The id is looked up by resort name, so resortName must already be set from the extras.
	    this.resortIndex = staticDb.getResortId(resortName);

        /*Cargar la informacion estatica en este objeto*/
        this.resort = new Resort();
        // fillStaticData writes into the given Resort; the photos field is then assigned from the
        // dynamic database.
        this.staticDb.fillStaticData(this.resortIndex, this.resort);
        /*Cargar las fotos dinamicas*/
        this.resort.photos = this.dynamicDb.getWebcams(this.resortIndex);

	    Snow2dayApp app = (Snow2dayApp) getApplicationContext();

    }

    /**
     * Called from the image loader's completion callback. If setting the bitmap fails, the error
     * is logged and the click listener is still attached.
     */
    private void showTrailmapButton(Bitmap bitmap){
	    try {
		    trailmapButton.setScaleType(ImageView.ScaleType.FIT_XY);
		    trailmapButton.setImageBitmap(bitmap);
	    }catch (Exception e){
		    AppMessages.log("Error en la carga del boton TrailMap : "+e.getMessage());
	    }
        this.trailmapButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
				try {
	            	// resort.date is passed as the url for ScreenImageFull; it is the same value
	            	// updateUi loaded the button image from.
	            	openTrailmap(ScreenWebcamsTrailmap.this.resort.date);
				}catch (Exception e){
					AppMessages.log("ERROR ABRIENDO TRAILMAP : "+e.getMessage());
				}

            }
        });
    }

	private void loadAds() {
		Snow2dayApp app = (Snow2dayApp) getApplicationContext();
		// When hasNoAdsOrSubscription is false, the banner is requested with the resort name and
		// two localized keywords; otherwise the ad container is hidden.
		if (!app.hasNoAdsOrSubscription()) {
			AdView adView = (AdView) findViewById(R.id.adViewWecamsMaps01);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// The container is made visible only after an ad has actually loaded.
					adLoaded = true;
					findViewById(R.id.linearWebcamsAds01).setVisibility(View.VISIBLE);
				}
			});

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adRequestBuilder.addKeyword(resortName);
			adRequestBuilder.addKeyword(getString(R.string.ski_resort));
			adRequestBuilder.addKeyword(getString(R.string.snow));
			AdRequest adRequest = adRequestBuilder.build();
			// adLoaded is set by the listener, so after one success later onResume calls skip the
			// request.
			if (!adLoaded) {
				adView.loadAd(adRequest);
			}
		} else {
			findViewById(R.id.linearWebcamsAds01).setVisibility(View.GONE);
		}
	}

	private void setupTitleBar() {

		//Inicializar controles
		titleText = (TextView) findViewById(R.id.title);
		ViewHelper.setMediumFont(titleText, this);
		LinearLayout searchButton = (LinearLayout) findViewById(R.id.button_search_main);
		LinearLayout radarButton = (LinearLayout) findViewById(R.id.button_radar_main);
		LinearLayout buttonBackLayout = (LinearLayout) findViewById(R.id.title_back_layout);

		//Ocultar elementos no usados
		AutoCompleteTextView searchText = (AutoCompleteTextView) findViewById(R.id.autoCompleteMain);
		searchText.setVisibility(View.GONE);
		radarButton.setVisibility(View.INVISIBLE);
		searchButton.setVisibility(View.GONE);

		// resortName comes from the "Resort" extra, which onStart reads before calling this
		// method.
		titleText.setText(resortName.toUpperCase());
	    titleText.setGravity(Gravity.CENTER_HORIZONTAL);

		// origin must already be set from the "Procedence" extra. Matching the main-window screen
		// name logs the Portada event, and any other value logs the FirstTab event.
		if(origin.equalsIgnoreCase((getString(R.string.screen_window_main)))){
			Bundle bundle = new Bundle();
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
			mFirebaseAnalytics.logEvent("Open_Webcams_From_Portada", bundle);
		}else{
			Bundle bundle = new Bundle();
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
			mFirebaseAnalytics.logEvent("Open_Webcams_From_FirstTab", bundle);
		}

		//Evento boton volver en la barra de titulo
		buttonBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// overridePendingTransition right after finish applies to this activity's closing
				// animation.
				if (animEnabled) {
					//Finalizar activity con transicion
					overridePendingTransition(R.anim.activ1_slide_right, R.anim.activ2_slide_right);
				}
			}
		});

	}

    /**
     * Sends the resort id, the serialized photo list and the tapped grid position to
     * ScreenImageFull; any failure while building or starting the intent is only logged.
     */
    protected void openWebcam(int position) {
        try {
	        Bundle args;
	        args = new Bundle();
            args.putInt("resortId",this.resort.index);
            args.putSerializable("webcams",this.resort.getPhotoList());
            args.putInt("wc_position_clicked", position);
            Intent intent = new Intent(this, ScreenImageFull.class);
            intent.putExtras(args);
            this.startActivity(intent);
        }catch (Exception e){
            AppMessages.log("Error en la apertura de una webcam : "+e.getMessage());
        }
    }
    /**
     * Uses the same screen and keys as openWebcam, but sends a url and the fixed position 99
     * instead of a photo list.
     */
    protected void openTrailmap(String url){
        try {
	        Bundle args;
	        args = new Bundle();
            args.putInt("resortId",this.resort.index);
            args.putString("url", url);
            args.putInt("wc_position_clicked", 99);
            Intent intent = new Intent(this, ScreenImageFull.class);
            intent.putExtras(args);
            this.startActivity(intent);
        }catch (Exception e){
            AppMessages.log("Error en la apertura de una webcam : "+e.getMessage());
        }
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		AppMessages.log(" --- ON RESTART ---");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppMessages.log(" --- ON DESTROY ---");
	}

	@Override
	protected void onPause() {
		AppMessages.log("onPause()");
		super.onPause();
		// Snow2dayApp is told of each pause, resume, start and stop from the matching lifecycle
		// callback.
		Snow2dayApp.activityPaused();
	}

	@Override
	protected void onResume() {
		AppMessages.log("onResume()");
		Snow2day.currentContext = this;
		// updateUi runs here as well as at the end of onStart; the second pass reuses the adapter
		// through setData.
		this.updateUi();
		Analytics.logScreenView(this, "WebcamTrailmap Tab");
		super.onResume();

		Snow2dayApp.activityResumed();
		// The ad is requested on every resume until adLoaded becomes true.
		loadAds();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The bundle is cleared after the superclass fills it, so no view state is kept; on
		// recreation the screen rebuilds from the intent extras in onStart.
		savedInstanceState.clear();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Extras are reread on each start; if they are absent, resortName and origin keep their
		// earlier values, which are null on the first start.
		Bundle args = getIntent().getExtras();
        if (args != null) {
			this.resortName = args.getString("Resort");
	        origin = args.getString("Procedence");
        }

		// Order matters: the title bar needs resortName and origin, and updateUi needs the bound
		// grid and the loaded resort.
		this.setupTitleBar();
		this.bindViews();
	    this.loadResortData();
	    this.updateUi();
	    Snow2dayApp.activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Snow2dayApp.activityStopped();
		AppMessages.log(" --- ON STOP ---");
	}

    public void updateUi(){

	    AppMessages.log("UPDATE UI");

        //Layout para las miniwebcams
        this.webcamsGrid.setLayoutParams(this.buildGridParams(this.resort));

        if(this.adapter==null) {
            this.adapter = new ResortWebcamGridAdapter(this, resort);
            this.webcamsGrid.setAdapter(this.adapter);
        } else {
            this.adapter.setData(this.resort);
        }
		int numWCams = this.resort.getPhotoCount();
		// With no webcams, the webcams heading is hidden and buildGridParams has already given the
		// grid zero height.
		if (numWCams==0){
			this.webcamsTitleLayout.setVisibility(View.GONE);
		}else {
			this.webcamsTitleLayout.setVisibility(View.VISIBLE);
		}
	    SimpleImageLoadingListener imageListener = new SimpleImageLoadingListener(){
		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			showTrailmapButton(loadedImage);
		    }
	    };

	    // resort.date is loaded as an image URI; on completion showTrailmapButton sets the bitmap
	    // and attaches the button's click handler.
	    imageLoader.loadImage(resort.date, imageListener);

        this.webcamsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0,View arg1, final int position,long arg3){
                // position is the tapped grid cell, passed on as the photo to show first.
                openWebcam(position);
            }
        });

    }

}
