/*
 * Renders a resort's weather tab: a horizontal forecast list beside a fixed header list, snow
 * totals for the first three forecast entries, today's sunrise and sunset, and a banner ad. It
 * also links to a forecast web page and the remove-ads screen. All setup happens in onResume,
 * which reads the resort name from the intent, takes the resort from ScreenResort.currentResort
 * and loads ads. Only when the database reports weather as activated does it bind views and call
 * refreshWeather. The resort, its name, the database helper and the forecast button are static, so
 * every instance shares them and click listeners read them later. The third-day total is shown
 * only with a subscription; otherwise an unlock button takes its place.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.adapters.WeatherHeaderAdapter;
import com.jalnonex.Snow2day.adapters.WeatherRowAdapter;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.objects.myweather2.Myweather2Data;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.ViewHelper;

import java.util.Calendar;
import java.util.TimeZone;

public class ScreenResortSecondTab extends Activity {

	/**
	 * Scrolls horizontally through forecast rows, while fixedWeatherList holds the header adapter
	 * beside it.
	 */
	RecyclerView weatherList;
	RecyclerView fixedWeatherList;
	private LinearLayout kpiContainer;
	private TextView kpi1Value;
	private TextView kpi2Value;
	private TextView kpi3Value;
	private TextView sunriseText;
	private TextView sunsetText;
	private ImageButton unlockButton;

	/**
	 * Read from PREF_ANIM_ENABLED with default true; decides whether openWebPage plays the slide
	 * transition.
	 */
	private boolean animationsEnabled;

	/**
	 * Set by the banner's listener once an ad arrives; after that, loadAds stops requesting ads
	 * for this instance.
	 */
	private boolean adLoaded = false;

	private SharedPreferences preferences;

	static Button forecastButton;

	static String resortName;
	static Resort resort;
	static DatabaseHelper database;

	/**
	 * Runs on every resume through setupViews, so views and the unlock listener are looked up
	 * again and a changed animation preference takes effect on return.
	 */
	private void bindViews() {

		kpiContainer = (LinearLayout) this
				.findViewById(R.id.linearWeatherKpisContainer);
		kpi1Value = (TextView) this.findViewById(R.id.tvKpi1Value);
		kpi2Value = (TextView) this.findViewById(R.id.tvKpi2Value);
		kpi3Value = (TextView) this.findViewById(R.id.tvKpi3Value);
		sunriseText = (TextView) this.findViewById(R.id.text_sunrise);
		sunsetText = (TextView) this.findViewById(R.id.text_sunset);

		weatherList = (RecyclerView) this.findViewById(R.id.listviewWeather);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		weatherList.setLayoutManager(layoutManager);

		fixedWeatherList = (RecyclerView) this
				.findViewById(R.id.listviewWeatherFix);

		// A LinearLayoutManager can serve only one RecyclerView, so the fixed list needs its own.
		LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
		layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);

		fixedWeatherList.setLayoutManager(layoutManager1);

		forecastButton = (Button) this
				.findViewById(R.id.button_snow_forecast);

		this.preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		animationsEnabled = preferences.getBoolean("PREF_ANIM_ENABLED", true);

		unlockButton = (ImageButton) this.findViewById(R.id.btnUnlock6days);

		unlockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRemoveAds();
			}
		});
	}

	private void setupViews() {
		this.bindViews();

		forecastButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Bundle params = new Bundle();
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics
						.getInstance(getApplicationContext());

				mFirebaseAnalytics.logEvent("Open_SecondTab_UrlWeather", params);

				// URL and title are looked up by the static resortName, that is, the resort read
				// in the latest onResume.
				String url = database.getWeatherForecastUrl(resortName);
				String title = database.getWeatherForecastTitle(resortName);
				openWebPage(url, title);
			}
		});

		this.refreshWeather();
	}

	private void openRemoveAds() {
		ScreenResort.slideUpEnabled = true;

		Bundle params = new Bundle();
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics
				.getInstance(getApplicationContext());

		mFirebaseAnalytics.logEvent("Unlock_from_meteo", params);

		Intent resort = new Intent(this, ScreenRemoveAds.class);
		startActivity(resort);
	}

	private void openWebPage(String url, String title) {
		ScreenResort.skipTransition = true;

		Intent intent = new Intent(this, ScreenWeb.class);

		intent.putExtra("url", url);
		intent.putExtra("title", title);

		startActivity(intent);
		// overridePendingTransition has to follow startActivity to apply to this transition.
		if (animationsEnabled) {
			overridePendingTransition(R.anim.activ1_slide_left,
					R.anim.activ2_slide_left);
		}
	}

	private void loadAds() {

		if (!((Snow2dayApp) this.getApplicationContext())
				.hasNoAdsOrSubscription()) {
			LinearLayout adviewLayout = (LinearLayout) this
					.findViewById(R.id.adViewMeteo01);

			// A new AdView is built on every call, but it is only attached when the container has no
			// banner yet; the attached banner is loaded while adLoaded is false.
			final BaseAdView adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			// Only the attached banner is ever loaded, so only its listener fires; it marks
			// adLoaded and makes the outer container visible.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adLoaded = true;
					findViewById(R.id.linearAdviewMeteo01)
							.setVisibility(View.VISIBLE);
				}
			});

			// Targeting keywords are the resort's provider plus four weather and snow string
			// resources.
			AdRequest.Builder builder = new AdRequest.Builder();
			builder.addKeyword(resort.provider);
			builder.addKeyword(getString(R.string.weather));
			builder.addKeyword(getString(R.string.snow_forecast_detail));
			builder.addKeyword(this.getApplicationContext().getString(R.string.snow));
			builder.addKeyword(getString(R.string.snow_forecast_summary));
			AdRequest adRequest = builder.build();
			// adviewLayout holds one banner; until an ad has loaded, each resume loads it again.
			if (!adLoaded) {
				if (adviewLayout.getChildCount() == 0) {
					adView.setAdSize(ViewHelper.buildAdBanner(this));
					adviewLayout.addView(adView);
				}
				((BaseAdView) adviewLayout.getChildAt(0)).loadAd(adRequest);
			}
		} else {
			// With no ads, the banner's outer container is removed from the layout.
			findViewById(R.id.linearAdviewMeteo01).setVisibility(View.GONE);
		}

	}

	public void refreshWeather() {

		// A missing forecast becomes an empty Myweather2Data, so the adapters and the size check
		// below still get an object.
		Myweather2Data weatherData = resort.conditions.getWeatherData();
		if (weatherData == null) {
			weatherData = new Myweather2Data();
		}

		// sets the weather list
		WeatherRowAdapter rowAdapter = new WeatherRowAdapter(this, weatherData);
		weatherList.setAdapter(rowAdapter);

		// sets the fixed weather
		WeatherHeaderAdapter headerAdapter = new WeatherHeaderAdapter(this);
		fixedWeatherList.setAdapter(headerAdapter);

		// The KPI row needs at least three snow forecasts; with fewer it is hidden and the old
		// texts are left unchanged.
		if (weatherData.getForecastsSnow().size() < 3)
			kpiContainer.setVisibility(View.GONE);
		else {
			// Centimetre values are cast to int, dropping the fraction: 12.7 becomes 12 before
			// UnitConverter converts it and the small distance unit label is appended.
			int cmCurr = (int) weatherData.getForecastsSnow().get(0).getCms();
			int cmCurrPlus1 = (int) weatherData.getForecastsSnow().get(1)
					.getCms();
			int cmCurrPlus2 = (int) weatherData.getForecastsSnow().get(2)
					.getCms();
			kpi1Value.setText(UnitConverter.convertDistanceInt(cmCurr, this)
					+ " " + UnitConverter.getSmallDistanceUnit(this));
			kpi2Value
					.setText(UnitConverter.convertDistanceInt(
							cmCurrPlus1, this)
							+ " "
							+ UnitConverter.getSmallDistanceUnit(this));
			kpi3Value.setText(UnitConverter.convertDistanceInt(
					cmCurrPlus2, this)
					+ " "
					+ UnitConverter.getSmallDistanceUnit(this));
		}

		// The library takes the coordinates as text and computes times in the device's default
		// time zone, not the resort's.
		com.luckycatlabs.sunrisesunset.dto.Location latlon = new com.luckycatlabs.sunrisesunset.dto.Location(
				resort.latitudeText, resort.longitudeText);

		TimeZone tz = TimeZone.getDefault();

		com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator calculator = new com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator(latlon, tz);

		// Calendar.getInstance gives the current moment, so both times are for today's date.
		Calendar sunriseTime = Calendar.getInstance();
		sunriseText.setText("" + calculator.getOfficialSunriseForDate(sunriseTime));

		Calendar sunsetTime = Calendar.getInstance();
		sunsetText.setText("" + calculator.getOfficialSunsetForDate(sunsetTime));

		boolean hasMayor = ((Snow2dayApp) this.getApplicationContext())
				.hasAnySubscription();
		// Without a subscription, kpi3Value is hidden even when three forecasts exist.
		if (hasMayor) {
			unlockButton.setVisibility(View.GONE); 
			kpi3Value.setVisibility(View.VISIBLE);
		} else {
			unlockButton.setVisibility(View.VISIBLE);
			kpi3Value.setVisibility(View.GONE); 
		}
	}

	// ---------------------------
	// Android interaction methods
	// ---------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only inflates the layout; everything else runs in onResume so it is redone each time the
		// tab returns.
		setContentView(R.layout.main_resort_second_tab);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The log runs before the extras are read, so it prints the name from the previous resume,
		// null on the first.
		AppMessages.log("OnStart TAB WEATHER: " + resortName);
		Snow2day.currentContext = this;

		Bundle args = this.getIntent().getExtras();
		if (args != null) {
			resortName = args.getString("resort");
		}

		database = new DatabaseHelper("datos_estaticos.db");

		// Must be assigned before loadAds, which reads the resort's provider as an ad keyword.
		resort = ScreenResort.currentResort;

		this.loadAds();

		// Without weather activated, setupViews never runs: the lists, KPIs and sun times stay
		// unfilled and only the forecast button is hidden.
		if (database.isWeatherActivated()) {
			this.setupViews();
		} else {
			this.findViewById(R.id.button_snow_forecast).setVisibility(
					View.GONE);
		}

		Analytics.logScreenView(this, "Meteo Tab");
	}
}
