/*
 * Shows per-country ski statistics: the kilometres open today against the country's total, a graph
 * of open kilometres over a chosen number of days, and a grid of that country's webcams, with a
 * banner ad row. onCreateView seeds countryId and countryName from a stored prefix and binds the
 * views. onStart then fills the days spinner, shows the stats, and fills the country spinner,
 * whose selection callback calls reloadData. reloadData resolves the code and id from the selected
 * name, opens that country's dynamic database, and refreshes the ad, stats and graph. It then runs
 * DataLoadTask, which may download a newer dynamic database before the webcam grid is rebuilt;
 * onPause stores the selected prefix, which setupCountrySpinner reads back.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalnonex.Snow2day.Customizations.MyGridView;
import com.jalnonex.Snow2day.DatabaseDownloader;
import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.StringUtils;
import com.jalnonex.Snow2day.adapters.WebcamGridAdapter;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.KmsGraphController;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.ViewHelper;
import com.jjoe64.graphview.GraphView;

import java.util.ArrayList;
import java.util.List;

import media.webcam.model.Webcam;

public class ScreenPortadaStats extends Fragment {

	/**
	 * Two helpers opened by file name: staticDb answers country prefixes, names, ids and total km,
	 * while lightDb gives today's km and per-country dynamic database versions.
	 */
	DatabaseHelper staticDb = new DatabaseHelper("datos_estaticos.db");
	DatabaseHelper lightDb = new DatabaseHelper("datos_light.db");
	private MyGridView webcamGrid;
	private WebcamGridAdapter webcamAdapter;
	
	private boolean animEnabled;
	/**
	 * A value of -1 means the matching spinner has not reported a selection yet; the listeners
	 * compare against it to decide whether to reload.
	 */
	private int countryPosition=-1, daysPosition = -1;
	private Spinner daysSpinner, countrySpinner;
	private TextView statLabel1, statValue1, statLabel2, statValue2, maxLabel, minLabel,
					statLabel3, statValue3;
	private GraphView graphView;
	private ProgressBar progressBar;
	private SharedPreferences prefs;

	private Context context;

	/**
	 * Replaced on every reloadData by the selected country's database and null before the first
	 * one, so setupWebcamList and DataLoadTask need reloadData to have run.
	 */
	private DatabaseHelper dynamicDb;
	private ArrayList<Webcam> webcams;
	
	/**
	 * Set by the ad listener once a banner loads; after that, later loadAd calls build an AdView
	 * but skip adding and loading it.
	 */
	private boolean adLoaded = false;
	private LinearLayout adContainer;
	private LinearLayout adLinearLayout;
	
	/**
	 * Assigned only in reloadData; DataLoadTask reads it to pick which country database to check
	 * and download.
	 */
	private String countryCode;
	private int countryId;
	private String countryName;
	
	/**
	 * Needs context assigned first, since it reads preferences through it; it also hides the host
	 * activity's back layout, progress indicator and favourite button, and sets the title.
	 */
	private void bindViews(View rootView) {
		
		webcamGrid = (MyGridView) rootView.findViewById(R.id.listViewPortadaStatsWebcams);
		
		((LinearLayout) getActivity().findViewById(R.id.title_back_layout)).setVisibility(View.GONE);
		getActivity().findViewById(R.id.progressUp).setVisibility(View.GONE);
		((Button) getActivity().findViewById(R.id.button_favourite)).setVisibility(View.INVISIBLE);
		((TextView) getActivity().findViewById(R.id.title)).setText(getString(R.string.title_stats).toUpperCase());
		
		
		getActivity().findViewById(R.id.button_menu_main).setVisibility(View.VISIBLE);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		animEnabled = settings.getBoolean("PREF_ANIM_ENABLED", true);
		
		statValue1 = (TextView) rootView.findViewById(R.id.textViewStatsPortadaValue1);
		statLabel1 = (TextView) rootView.findViewById(R.id.textViewStatsPortadaLabel1);
		statValue2 = (TextView) rootView.findViewById(R.id.textViewStatsPortadaValue2);
		statLabel2 = (TextView) rootView.findViewById(R.id.textViewStatsPortadaLabel2);
		statValue3 = (TextView) rootView.findViewById(R.id.textViewStatsPortadaValue3);
		statLabel3 = (TextView) rootView.findViewById(R.id.textViewStatsPortadaLabel3);
		
		minLabel = (TextView) rootView.findViewById(R.id.labelMin);
		maxLabel = (TextView) rootView.findViewById(R.id.labelMax);
		graphView = (GraphView) rootView.findViewById(R.id.graphPortada);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressStatsPortadaBig);
		
		daysSpinner = (Spinner) rootView.findViewById(R.id.spinnerDaysGraphKmsOpened);
		countrySpinner = (Spinner) rootView.findViewById(R.id.spinner_countries);
		
		adContainer = (LinearLayout) rootView.findViewById(R.id.adViewStats01);
		adLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearAdviewStats01);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	private void setupWebcamList() {
		
		// Runs on the main thread from onPostExecute, after any download for the current country
		// has finished.
		webcams = dynamicDb.getCountryWebcams();

		// Setup list of webcams
		webcamGrid.setFocusable(false);
		webcamGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				openWebcam(position);
			}
		});
		
		webcamAdapter = new WebcamGridAdapter(context, webcams); 
		webcamGrid.setAdapter(webcamAdapter);
	}

	/**
	 * Sends a one-element list holding just the tapped webcam, so the clicked index is always 0;
	 * tapping position 3 sends [webcams[3]] and that webcam's resort id.
	 */
	private void openWebcam(int position) {
		ArrayList<Webcam> clickedList = new ArrayList<Webcam>();
		clickedList.add(webcams.get(position));
		
		// pass the resort and the selected webcam to the full image screen
		Bundle bundle = new Bundle();
		bundle.putInt("resortId", webcams.get(position).getResortId());
		bundle.putSerializable("webcams", clickedList);
		bundle.putInt("wc_position_clicked", 0);
		
		Intent intent = new Intent(context, ScreenImageFull.class);
		intent.putExtras(bundle);
		
		startActivity(intent);

		// The fade transition runs only when the animation preference is on, and the cast needs
		// the view's context to be the hosting Activity.
		if (animEnabled) {
			((Activity) context).overridePendingTransition(R.anim.pdlg_anim_fade_in, R.anim.pdlg_anim_fade_out);
		}
	}

	private void loadAd() {
		
		// A banner is built only when hasNoAdsOrSubscription returns false; otherwise the ad row
		// is hidden.
		if(!((Snow2dayApp)context.getApplicationContext()).hasNoAdsOrSubscription()) {

			AdView adView = new AdView(context);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			adView.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adLoaded = true;
					// The ad row becomes visible only after a banner has actually loaded.
					adLinearLayout.setVisibility(View.VISIBLE);
				}
			});

			AdRequest.Builder adbuilder = new AdRequest.Builder();
			// Uses the countryName field, which reloadData sets before calling loadAd, so keywords
			// follow the selected country.
			adbuilder.addKeyword(countryName);
			adbuilder.addKeyword(context.getString(R.string.snow));
			adbuilder.addKeyword("cams");

			AdRequest adRequest = adbuilder.build();

			if (!adLoaded) {
				adView.setAdSize(ViewHelper.buildAdBanner(getActivity()));
				 adContainer.addView(adView);
				 adView.loadAd(adRequest);
			}
		} else {
			 adLinearLayout.setVisibility(View.GONE);
		}
	}

	private void setupCountrySpinner() {
		
		// Falls back to "es" when no prefix has been saved yet.
		String prefix = prefs.getString("PREF_PAIS_PREFIX", "es");
		ArrayList<String> prefixes = staticDb.getCountryPrefixes();
		ArrayList<String> countryNames = staticDb.getCountryNames();
		
		// Fill spinner with data from array
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.context, 
				R.layout.spinner_card_selector, R.id.spinnerCountryLabel, countryNames);

		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_map_countries_dropdown);
		countrySpinner.setAdapter(spinnerArrayAdapter);

		// Relies on prefixes and countryNames being in the same order; an unknown prefix gives
		// index 0, the first country.
		int curIndex = indexOfCountry(prefixes, prefix);
		
		// set the index as current spinner selection
		countrySpinner.setSelection(curIndex);
		
		// setup listener for spinner
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			// onClick of spinner item
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				// countryPosition starts at -1, so the first callback, which the spinner sends for
				// its initial selection, always reloads; reselecting the same entry later does
				// not.
				if(countryPosition != position) {
					reloadData();
				}
				countryPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	private void reloadData() {
		
		// This local shadows the field, which is set from the same selection a few lines below.
		String  countryName = (String) countrySpinner.getSelectedItem();
		
		// getCountry prefix
		countryCode=staticDb.getCountryPrefix(countryName);
		
		// get resort index by country
	    countryId = staticDb.getCountryId(countryCode);
	    this.countryName = countrySpinner.getSelectedItem().toString();
	    
	    //		try to load country database
		dynamicDb = new DatabaseHelper("datos_dinamicos_" + countryCode + ".db");
	    
	    // loadAd, updateStats and loadGraph depend on countryCode, countryId and countryName,
	    // all assigned above.
	    loadAd();
		updateStats();
		loadGraph();

		// Reload webcam data
		new DataLoadTask().execute();
	}
	
	private void loadGraph() {
	
		KmsGraphController graphController = new KmsGraphController(context);
		// The days value is parsed from the spinner text, so "30" asks the controller for 30 days.
		graphController.bind(graphView, progressBar, countryId, Integer.valueOf((String) daysSpinner.getSelectedItem()));
	}
	
	private void updateStats() {
		
		// Today's km arrives as text and is parsed as a float; both figures go through
		// UnitConverter and are truncated to int before the percentage is taken.
		String openedNow = lightDb.getKmsToday(countryId);
		float totalKms = staticDb.getTotalKmsByCountry(countryId);
		int max_kms_in_country = (int)UnitConverter.convertSpeedValue(totalKms, 1, context);
		int current_opened = (int) UnitConverter.convertSpeedValue(Float.parseFloat(openedNow), 1, context);
		// The division is done in double, so 216 opened of 297 total gives 72.72... and is shown
		// as "72.7%". A country without km gives 0%.
		double current_opened_porc = max_kms_in_country == 0 ? 0 : current_opened*100.0/max_kms_in_country;

		statLabel2.setText(String.format(getString(R.string.stats_opened_now), StringUtils.capitalize(UnitConverter.getSpeedUnit(context))));
		statValue2.setText(""+current_opened);
		
		statLabel3.setText(String.format(getString(R.string.stats_opened_max), StringUtils.capitalize(UnitConverter.getSpeedUnit(context))));
		statValue3.setText(""+max_kms_in_country);
		
		// The percentage is rounded to one decimal before being shown with a percent sign.
		statValue1.setText(Double.toString(UnitConverter.roundDoubleObject(current_opened_porc, 1).doubleValue()) + "%");
		maxLabel.setText(getString(R.string.max) + " " + UnitConverter.getSpeedUnit(context));
		minLabel.setText(getString(R.string.min) + " " + UnitConverter.getSpeedUnit(context));
	}
	
	@Override
	public void onPause() {
	  super.onPause();
	  // Clears the interstitial while the screen is hidden and saves the country so the spinner
	  // reselects it on return.
	  Snow2dayApp.clearInterstitial();
	  saveCountryPreference();
	}

	@Override
	public void onResume() {
	  super.onResume();
	  // Log page view
	  Analytics.logScreenView(getActivity(), "Stats Portada");
	  Snow2dayApp.setInterstitial();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		Snow2day.currentContext = this.context;
		
		setupDaysSpinner();
		// Uses the countryId set in onCreateView, before any spinner callback has changed it.
		updateStats();
		setupCountrySpinner();
		
		Snow2dayApp.onActivityResumed();
	}

	@Override
	public void onStop() {
		super.onStop();

		Snow2dayApp.onActivityStopped();
	}
	
	public void setupDaysSpinner() {
		// List of days
		List<String> days = new ArrayList<String>();
		days.add("7");
		days.add("15");
		days.add("30");
		days.add("60");
		days.add("120");
	
	    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.context, 
				R.layout.spinner_card_selector, R.id.spinnerCountryLabel, days);

		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_map_countries_dropdown);
		daysSpinner.setAdapter(spinnerArrayAdapter);
	
		daysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
			// onClick of spinner item
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				// The first days callback is skipped, because the country spinner's first callback
				// already loads the data; later changes reload everything, graph included.
				if(daysPosition != position && daysPosition > -1) {
					reloadData();
				}
				daysPosition = position;
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Linear search returning the first match; an empty list or an absent element gives 0 rather
	 * than -1.
	 */
	public int indexOfCountry(ArrayList<String> list, String element) {
		for(int i=0; i<list.size();i++) {
			if(list.get(i).equals(element)) {
				return i;
			}
		}
		return 0;
	}
	
	public void saveCountryPreference() {
		
		SharedPreferences.Editor editor = prefs.edit();
		String countryPrefix = "", countryName = "";
		
		countryName = (String) countrySpinner.getSelectedItem();
		// The prefix is looked up from the displayed country name, the reverse of what
		// setupCountrySpinner does.
		countryPrefix = staticDb.getCountryPrefix(countryName);
		
		editor.putString("PREF_PAIS_PREFIX", countryPrefix);
		// commit writes synchronously, so the prefix is stored before onPause returns.
		editor.commit();
	}
	
	/**
	 * doInBackground runs off the main thread for the version check and download; onPostExecute
	 * then runs on the main thread to rebuild the grid.
	 */
	private class DataLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			DatabaseDownloader downloader = new DatabaseDownloader();
			// Opens its own light helper here instead of using the field.
			DatabaseHelper lightDb = new DatabaseHelper("datos_light.db");
			
			boolean newDataAvailable = false;
			
			// check if server db version is superior to local db version
			if(dynamicDb.getDbVersion(2) < lightDb.getDynamicDbVersion(countryCode)) {
				newDataAvailable = true;
			}
			
			if(newDataAvailable) {
				downloader.downloadDatabase("datos_dinamicos_" + countryCode + ".db", countryCode);
			}
			
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// The grid is rebuilt whether or not a download happened.
			setupWebcamList();
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_stats_portada, container, false);
		
		// The view's context is kept for database, preference and adapter calls made later by the
		// other methods.
		context = rootView.getContext();

		// Gives countryId and countryName starting values before the country spinner assigns
		// them.
		String countryPrefix = FavoritesHelper.getCountryPrefix(context);
		// countryId comes from the prefix FavoritesHelper returns, which may differ from the
		// stored preference the country spinner selects.
		countryId = staticDb.getCountryId(countryPrefix);
		
		countryName = staticDb.getCountryNameByPrefix(countryPrefix);
		bindViews(rootView);
		return rootView;
	}
}
