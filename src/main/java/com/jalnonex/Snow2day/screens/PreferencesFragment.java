/*
 * Shows and stores display settings (animations, notifications, metric or imperial units, Celsius
 * or Fahrenheit) and shows the static database version and last update date. onCreateView inflates
 * the layout and sets context, then calls bindViews, which needs both and fetches the
 * SharedPreferences, and only then loadSettings, which reads them. loadSettings puts stored values
 * on the four toggles and then attaches one shared listener, after which every toggle change runs
 * saveSettings to write all four keys. The lifecycle methods pair the interstitial calls around
 * resume and pause and the activity calls around start and stop.
 */
package com.jalnonex.Snow2day.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.ViewHelper;

/**
 * Pantalla principal de preferencias.
 */
public class PreferencesFragment extends androidx.fragment.app.DialogFragment {

	
	/**
	 * Hold the values written by the latest saveSettings call; nothing in this class reads them
	 * back.
	 */
	private boolean animationsEnabled;
	private boolean notificationsEnabled;
	private boolean celsiusEnabled;
	private boolean metricEnabled;
	private TextView notificationText; 
	Button facebookDisconnectButton;
	Button twitterDisconnectButton;
	ToggleButton animationsToggle;
	ToggleButton notificationsToggle;
	ToggleButton measureToggle;
	ToggleButton temperatureToggle;
	/**
	 * These label fields are static, so all instances share them and they point at the views of
	 * whichever instance ran bindViews last.
	 */
	static TextView versionText;
	static TextView dateText;
	static TextView animationsLabel;
	static TextView disableExplanation;
	static TextView notificationsLabel;
	static TextView measuresLabel;
	private Context context;
	SharedPreferences preferences;
	private View rootView;
	
	private void bindViews() {
		
		facebookDisconnectButton = (Button) rootView.findViewById(R.id.ButtonRedesDesconectarFacebook);
		twitterDisconnectButton = (Button) rootView.findViewById(R.id.buttonRedesDesconectarTwitter);
		animationsToggle = (ToggleButton) rootView.findViewById(R.id.toggleButtonAnimations);
		notificationsToggle = (ToggleButton) rootView.findViewById(R.id.toggleButtonNotifications);
		measureToggle = (ToggleButton) rootView.findViewById(R.id.toggleButtonMeasure);
		// The checked state is what gets stored, so for this toggle true shows the european label
		// and false the imperial one.
		measureToggle.setTextOn(context.getString(R.string.european));
		measureToggle.setTextOff(context.getString(R.string.imperial));
		temperatureToggle = (ToggleButton) rootView.findViewById(R.id.toggleButtonTemperatures);
		// Likewise true, the stored PREF_CELSIUS_ENABLED value, shows the Celsius label and false
		// the other one.
		temperatureToggle.setTextOn(context.getString(R.string.celsius));
		temperatureToggle.setTextOff(context.getString(R.string.farenheint));
		animationsLabel = (TextView) rootView.findViewById(R.id.tv_settings_animations);
		disableExplanation = (TextView) rootView.findViewById(R.id.textViewDisableExplanation);
		notificationsLabel = (TextView) rootView.findViewById(R.id.tv_settings_notifications);
		notificationText = (TextView) rootView.findViewById(R.id.tvNotificText);
		measuresLabel = (TextView) rootView.findViewById(R.id.TextPreferencesMeasures);
		versionText = ((TextView) rootView.findViewById(R.id.text_db_version));
		dateText = ((TextView) rootView.findViewById(R.id.text_db_date));
		// Fetched here rather than in loadSettings, which is why bindViews must run first.
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		//Setup de fonts
		ViewHelper.setBoldFont(dateText, getActivity());
		ViewHelper.setBoldFont(versionText, getActivity());
		ViewHelper.setBoldFont(animationsLabel, getActivity());
		ViewHelper.setBoldFont(notificationsLabel, getActivity());
		ViewHelper.setBoldFont(measuresLabel, getActivity());
		ViewHelper.setRegularFont(disableExplanation, getActivity());
		ViewHelper.setRegularFont(notificationText, getActivity());
	}

	private void loadSettings() {
		// Defaults when a key was never written: the date shows 00/00/2000, temperature and
		// measure toggles start checked, animations on and notifications off.
		final String lastUpdate = preferences.getString("PREF_LAST_DB_UPDATE", "00/00/2000");
		// The version comes from a helper opened on the light database file, turned into text with
		// String.valueOf.
		String version = String.valueOf((new DatabaseHelper("datos_light.db")).getStaticDbVersion()); 
		versionText.setText(version);
		dateText.setText(lastUpdate);
		temperatureToggle.setChecked(preferences.getBoolean("PREF_CELSIUS_ENABLED", true));
		measureToggle.setChecked(preferences.getBoolean("PREF_METRICS_ENABLED", true));
		animationsToggle.setChecked(preferences.getBoolean("PREF_ANIM_ENABLED", true));
		notificationsToggle.setChecked(preferences.getBoolean("PREF_NOTIFI_ENABLED", false));
		// Attached after the stored values are shown: from then on each change is stored at once,
		// so leaving with back (which only hides this screen) keeps it too.
		CompoundButton.OnCheckedChangeListener saveOnChange = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				saveSettings();
			}
		};
		animationsToggle.setOnCheckedChangeListener(saveOnChange);
		notificationsToggle.setOnCheckedChangeListener(saveOnChange);
		measureToggle.setOnCheckedChangeListener(saveOnChange);
		temperatureToggle.setOnCheckedChangeListener(saveOnChange);
	}
	
	 @Override
	  public void onPause() {
	    super.onPause();
	    Snow2dayApp.clearInterstitial();
	  }
	 	@Override
		public void onResume() {
			super.onResume();
			Analytics.logScreenView(getActivity(), "Preferences");
			Snow2dayApp.setInterstitial();
		}

		@Override
		public void onStart() {
			super.onStart();
			Snow2dayApp.onActivityResumed();
		}

		@Override
		public void onStop() {
			super.onStop();
			Snow2dayApp.onActivityStopped();
		}
		public  void saveSettings() {
			// Reads all four toggles at call time and writes all four keys, even when only one
			// toggle changed.
			final SharedPreferences.Editor editor = preferences.edit();
			animationsEnabled = animationsToggle.isChecked();
			notificationsEnabled = notificationsToggle.isChecked();
			metricEnabled = measureToggle.isChecked();
			celsiusEnabled = temperatureToggle.isChecked();

			editor.putBoolean("PREF_ANIM_ENABLED", animationsEnabled);
			editor.putBoolean("PREF_NOTIFI_ENABLED", notificationsEnabled);
			editor.putBoolean("PREF_METRICS_ENABLED", metricEnabled);
			editor.putBoolean("PREF_CELSIUS_ENABLED", celsiusEnabled);

			// commit writes synchronously on the calling thread, which for toggle changes is the
			// UI thread; its boolean result is ignored.
			editor.commit();
		}

		/**
		 * Called by the main screen when another sliding-menu item replaces this screen.
		 */
		public void closeSettings() {
			saveSettings();
		}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppMessages.log("ScreenPreferences()");
		rootView = inflater.inflate(R.layout.preferences, container, false);
		context =  rootView.getContext();
		// The helper built for the full static database is not kept; only its constructor runs.
		new DatabaseHelper("datos_estaticos.db"); 
		// bindViews reads rootView and context, so it has to follow the two assignments above.
		bindViews();
		((LinearLayout) getActivity().findViewById(R.id.title_back_layout)).setVisibility(View.GONE);
		getActivity().findViewById(R.id.progressUp).setVisibility(View.GONE);
		((Button) getActivity().findViewById(R.id.button_favourite)).setVisibility(View.INVISIBLE);
		TextView title = ((TextView) getActivity().findViewById(R.id.title));
		title.setText(getString(R.string.preferences).toUpperCase());
		ViewHelper.setMediumFont(title, getActivity().getApplicationContext());
		
		getActivity().findViewById(R.id.button_menu_main).setVisibility(View.VISIBLE);
		// Runs last, after bindViews has set the toggles and preferences it uses.
		loadSettings();
		return rootView;
	}
}
