/*
 * Shows and edits the alert settings for one resort: seven rows, each with a spinner choosing a
 * threshold and a toggle switching the alert on or off. The resort name arrives as the "Resort"
 * intent extra and is turned into a resort id through the static-data database. The settings for
 * that id are loaded from FavoritesHelper. onStart builds the views, loads the settings and calls
 * updateUi to copy them into the widgets. saveOptions copies the widgets back and saves them, both
 * on back navigation and in onPause, so edits are stored when the screen leaves view.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.notifications.notification_detail;
import com.jalnonex.Snow2day.notifications.notifications;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.TouchFeedback;
import com.jalnonex.Snow2day.util.ViewHelper;

public class ScreenNotificationDetailActivity extends Activity {

	/**
	 * Holds only the provider name and resort id for this screen; a fresh instance is created by
	 * initViews on each onStart.
	 */
	Resort resortHolder;
	/**
	 * Settings being edited, replaced on each onStart; saveOptions and updateUi index its options
	 * 0 to 6, so it must hold at least seven entries.
	 */
	notifications notifications;
	FavoritesHelper notificationStore;
	/**
	 * Opened with the file name of the static-data database; used only to map the provider name to
	 * a resort id.
	 */
	DatabaseHelper staticDataDb = new DatabaseHelper("datos_estaticos.db");
	private SharedPreferences preferences;
	/**
	 * Cached from the PREF_ANIM_ENABLED preference (default true); decides whether back navigation
	 * plays the slide-right transition.
	 */
	private boolean animEnabled;
	private Context context;

	private LinearLayout titleBackLayout, premiumLayout;
	private ImageButton unlockButton;
	TextView titleText, optionText1, optionText2, optionText3, optionText4, optionText5, optionText6, optionText7;
	Spinner spinnerOption1,spinnerOption2,spinnerOption3,spinnerOption4,spinnerOption5,spinnerOption6,spinnerOption7;
	ToggleButton toggleOption1,toggleOption2,toggleOption3,toggleOption4,toggleOption5,toggleOption6,toggleOption7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppMessages.log("@@@ ONCREATE ScreenNotificationDetailActivity");
		// The custom-title feature must be requested before setContentView, and the title layout
		// is set after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main_notifications_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saving here covers every way of leaving the screen, not only the title back button.
		saveOptions();
		// Paired with setInterstitial in onResume, so the interstitial is only set while this
		// screen is in the foreground.
		Snow2dayApp.clearInterstitial();
	    
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.logScreenView(this, "Notifications Detail");
		
		Snow2dayApp.setInterstitial();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Must run first: it creates resortHolder, which the extras step below writes into.
		initViews();
		Bundle extras = getIntent().getExtras(); 
		if(extras != null) {
			resortHolder.provider =extras.getString("Resort");
		    // Clears the bundle once the provider name has been read from it.
		    extras.clear();
		}
		
		// The id, not the name, is the key for loading and saving the settings.
		resortHolder.index = staticDataDb.getResortId(resortHolder.provider);
		notificationStore = new FavoritesHelper(context);
	    notifications = notificationStore.getNotifications(resortHolder.index);
	    // Runs only after notifications is loaded, because updateUi reads every option from it.
	    updateUi();
	    // Paired with onActivityStopped in onStop.
	    Snow2dayApp.onActivityResumed();
	}

	@Override
	public void onStop() {
		super.onStop();
		Snow2dayApp.onActivityStopped();
	}

	private void initViews(){
		AppMessages.log("ScreenNotificationDetailActivity.asociateObjects()");
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		animEnabled = preferences.getBoolean("PREF_ANIM_ENABLED", true);
		context = ScreenNotificationDetailActivity.this;

		// Replaces any resort from an earlier onStart, so the id always comes from the lookup
		// below.
		resortHolder = new Resort();  // Initialize empty resort

		LinearLayout reloadButton =(LinearLayout) findViewById(R.id.button_menu_main);
		// The shared title bar has a menu button that this screen does not use.
		reloadButton.setVisibility(View.GONE);

		titleBackLayout = (LinearLayout) findViewById(R.id.title_back_layout);
		premiumLayout = (LinearLayout)findViewById(R.id.linearLayoutNotifDetail7);
		unlockButton = (ImageButton)findViewById(R.id.btnUnlockNotifiPowder);

		titleText = (TextView) findViewById(R.id.title); 
		optionText1 = (TextView) findViewById(R.id.tvNotifiDetailResortOption1text);
		optionText2 = (TextView) findViewById(R.id.tvNotifiDetailResortOption2text);
		optionText3 = (TextView) findViewById(R.id.tvNotifiDetailResortOption3text);
		optionText4 = (TextView) findViewById(R.id.tvNotifiDetailResortOption4text);
		optionText5 = (TextView) findViewById(R.id.tvNotifiDetailResortOption5text);
		optionText6 = (TextView) findViewById(R.id.tvNotifiDetailResortOption6text);
		optionText7 = (TextView) findViewById(R.id.tvNotifiDetailResortOption7text);

		spinnerOption1 = (Spinner)findViewById(R.id.spinnerNotifiDetail1);		
		spinnerOption2 = (Spinner)findViewById(R.id.spinnerNotifiDetail2);
		spinnerOption3 = (Spinner)findViewById(R.id.spinnerNotifiDetail3);
		spinnerOption4 = (Spinner)findViewById(R.id.spinnerNotifiDetail4);
		spinnerOption5 = (Spinner)findViewById(R.id.spinnerNotifiDetail5);
		spinnerOption6 = (Spinner)findViewById(R.id.spinnerNotifiDetail6);
		spinnerOption7 = (Spinner)findViewById(R.id.spinnerNotifiDetail7);

		toggleOption1 = (ToggleButton) findViewById(R.id.toggleButtonNotifDetail1);
		toggleOption2 = (ToggleButton) findViewById(R.id.toggleButtonNotifDetail2);
		toggleOption3 = (ToggleButton) findViewById(R.id.toggleButtonNotifDetail3);
		toggleOption4 = (ToggleButton) findViewById(R.id.toggleButtonNotifDetail4);
		toggleOption5 = (ToggleButton) findViewById(R.id.toggleButtonNotifDetail5);
		toggleOption6 = (ToggleButton) findViewById(R.id.toggleButtonNotifDetail6);
		toggleOption7 = (ToggleButton) findViewById(R.id.toggleButtonNotifDetail7);

		// Setup appropriate fonts
		ViewHelper.setMediumFont(titleText,this);
		ViewHelper.setRegularFont(optionText1,this);
		ViewHelper.setRegularFont(optionText2,this);
		ViewHelper.setRegularFont(optionText3,this);
		ViewHelper.setRegularFont(optionText4,this);
		ViewHelper.setRegularFont(optionText5, this);
		ViewHelper.setRegularFont(optionText6,this);
		ViewHelper.setRegularFont(optionText7, this);

		// Each spinner gets its own string-array resource, except that rows 5 and 6 share the
		// simple list and row 7 reuses row 3's list; stored positions index into these arrays.
		spinnerOption1.setAdapter(new ArrayAdapter<String>(this, 
				R.layout.notifications_types_spinner, 
				getResources().getStringArray(R.array.notificatio_spinner1)));

		spinnerOption2.setAdapter(new ArrayAdapter<String>(this, 
				R.layout.notifications_types_spinner, 
				getResources().getStringArray(R.array.notificatio_spinner2)));	

		spinnerOption3.setAdapter(new ArrayAdapter<String>(this, 
				R.layout.notifications_types_spinner, 
				getResources().getStringArray(R.array.notificatio_spinner3)));		

		spinnerOption4.setAdapter(new ArrayAdapter<String>(this, 
				R.layout.notifications_types_spinner, 
				getResources().getStringArray(R.array.notificatio_spinner4)));	

		spinnerOption5.setAdapter(new ArrayAdapter<String>(this, 
				R.layout.notifications_types_spinner, 
				getResources().getStringArray(R.array.notificatio_spinner_simple)));

		spinnerOption6.setAdapter(new ArrayAdapter<String>(this, 
				R.layout.notifications_types_spinner, 
				getResources().getStringArray(R.array.notificatio_spinner_simple)));

		spinnerOption7.setAdapter(new ArrayAdapter<String>(this, 
				R.layout.notifications_types_spinner, 
				getResources().getStringArray(R.array.notificatio_spinner3)));		

		titleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves before finish; onPause then saves the same values again.
				saveOptions();
				finish();
				
				if (animEnabled)
					overridePendingTransition(R.anim.activ1_slide_right, R.anim.activ2_slide_right);
				
			}			
		});
		
		unlockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUnlockScreen();			}
		});
		
		// Only changes alpha for press feedback; returning false leaves the event unconsumed, so
		// the click listener above still runs.
		titleBackLayout.setOnTouchListener(new View.OnTouchListener() {	

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					TouchFeedback.setViewAlpha(v, AppConstants.markerAlpha);
					break;
				case MotionEvent.ACTION_UP:
					TouchFeedback.setViewAlpha(v, 1f);
					break;
				}

				return false;
			}
		});
	}
	
	private void openUnlockScreen(){
		// Sets a static flag on ScreenResort before the purchase screen opens.
		ScreenResort.slideUpEnabled = true;
		
		Bundle params = new Bundle();
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
		// Logs an analytics event with an empty parameter bundle so the unlock tap can be counted.
		firebaseAnalytics.logEvent("Unlock_from_notifications", params);
		
		Intent i = new Intent(context,ScreenRemoveAds.class);
		startActivity(i);
	}
	
	
	private void saveOptions(){
		// Writes the current resort id into the settings before saving, so the record is stored
		// under this resort.
		notifications.setId_resort(resortHolder.index);
		// Options 0 to 6 match spinner and toggle rows 1 to 7 in order; updateUi relies on the
		// same order.
		notifications.getOpciones().get(0).setSpinnerValuePosition(spinnerOption1.getSelectedItemPosition());
		notifications.getOpciones().get(1).setSpinnerValuePosition(spinnerOption2.getSelectedItemPosition());
		notifications.getOpciones().get(2).setSpinnerValuePosition(spinnerOption3.getSelectedItemPosition());
		notifications.getOpciones().get(3).setSpinnerValuePosition(spinnerOption4.getSelectedItemPosition());
		notifications.getOpciones().get(4).setSpinnerValuePosition(spinnerOption5.getSelectedItemPosition());
		notifications.getOpciones().get(5).setSpinnerValuePosition(spinnerOption6.getSelectedItemPosition());
		notifications.getOpciones().get(6).setSpinnerValuePosition(spinnerOption7.getSelectedItemPosition());
		
		notifications.getOpciones().get(0).setActive(toggleOption1.isChecked());
		notifications.getOpciones().get(1).setActive(toggleOption2.isChecked());
		notifications.getOpciones().get(2).setActive(toggleOption3.isChecked());
		notifications.getOpciones().get(3).setActive(toggleOption4.isChecked());
		notifications.getOpciones().get(4).setActive(toggleOption5.isChecked());
		notifications.getOpciones().get(5).setActive(toggleOption6.isChecked());
		notifications.getOpciones().get(6).setActive(toggleOption7.isChecked());

		// Saves the whole settings object in one call after all fourteen values have been copied
		// in.
		notificationStore.saveNotifications(notifications);
		
		
	}
	
	private void updateUi(){
		AppMessages.log("ScreenNotificationDetail.UpdateUi()");
		
		// Setup title
    	titleText.setText(getString(R.string.notifications).toUpperCase());
    	
    	Snow2dayApp app = (Snow2dayApp)getApplicationContext();
    	
    	// Hide premium notifications without a subscription
		if (!app.hasAnySubscription()){
			premiumLayout.setVisibility(View.GONE);
			unlockButton.setVisibility(View.VISIBLE);
			toggleOption7.setChecked(false);
		}
		else{
			premiumLayout.setVisibility(View.VISIBLE);
			unlockButton.setVisibility(View.GONE);
		}
    	
		// setSelection takes stored indexes into the adapters set in initViews, so a saved
		// position must still be valid for its array.
		spinnerOption1.setSelection(notifications.getOpciones().get(0).getSpinnerValuePosition());
		spinnerOption2.setSelection(notifications.getOpciones().get(1).getSpinnerValuePosition());
		spinnerOption3.setSelection(notifications.getOpciones().get(2).getSpinnerValuePosition());
		spinnerOption4.setSelection(notifications.getOpciones().get(3).getSpinnerValuePosition());
		spinnerOption5.setSelection(notifications.getOpciones().get(4).getSpinnerValuePosition());
		spinnerOption6.setSelection(notifications.getOpciones().get(5).getSpinnerValuePosition());
		spinnerOption7.setSelection(notifications.getOpciones().get(6).getSpinnerValuePosition());
		
		// Toggle states are set after the subscription check, so the stored value for row 7 is
		// what the toggle shows.
		toggleOption1.setChecked(notifications.getOpciones().get(0).isActive());
		toggleOption2.setChecked(notifications.getOpciones().get(1).isActive());
		toggleOption3.setChecked(notifications.getOpciones().get(2).isActive());
		toggleOption4.setChecked(notifications.getOpciones().get(3).isActive());
		toggleOption5.setChecked(notifications.getOpciones().get(4).isActive());
		toggleOption6.setChecked(notifications.getOpciones().get(5).isActive());
		toggleOption7.setChecked(notifications.getOpciones().get(6).isActive());

		//in case the user iS trying to activate the notification
		toggleOption1.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) {
 
            	//case that the user haven't selected any option on the spinner
            	if (spinnerOption1.getSelectedItemPosition()== 0){
            		if(toggleOption1.isChecked()){
		            	AppMessages.log("Debe seleccionar una opcion 1");
		                AppMessages.showToastText(getString(R.string.choose_notif_option), context);
		                
		                // Opens the spinner's drop-down list as if the user had tapped it, so a
		                // threshold can be picked right away.
		                spinnerOption1.performClick();
            		}
            	}
            }
        });
		
		toggleOption2.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) {
            	// Same rule as row 1: switching on with no threshold chosen shows the toast and
            	// opens the list.
            	if (spinnerOption2.getSelectedItemPosition()== 0){
            		if(toggleOption2.isChecked()){
		            	AppMessages.log("Debe seleccionar una opcion 2");
		                AppMessages.showToastText(getString(R.string.choose_notif_option), context);
		                
		                spinnerOption2.performClick();
            		}
            	}	
            }
        });
		
		toggleOption3.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) {
            	// Same rule as row 1, applied to row 3.
            	if (spinnerOption3.getSelectedItemPosition()== 0){
            		if(toggleOption3.isChecked()){
		            	AppMessages.log("Debe seleccionar una opcion 3");
		                AppMessages.showToastText(getString(R.string.choose_notif_option), context);
		                
		                spinnerOption3.performClick();
            		}
            	}	
            }
        });
		
		toggleOption4.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) {
            	// Same rule as row 1, applied to row 4.
            	if (spinnerOption4.getSelectedItemPosition()== 0){
            		if(toggleOption4.isChecked()){
		            	AppMessages.log("Debe seleccionar una opcion 4");
		                AppMessages.showToastText(getString(R.string.choose_notif_option), context);
		                
		                spinnerOption4.performClick();
            		}
            	}	
            }
        });
		
		toggleOption5.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) {
            }
        });
		
		toggleOption6.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) {
            	
            }
        });
		
		toggleOption7.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) {
            	// Same position-0 check for the premium row, without the log line the other rows
            	// write.
            	if (spinnerOption7.getSelectedItemPosition()== 0){
            		if(toggleOption7.isChecked()) {
		                AppMessages.showToastText(getString(R.string.choose_notif_option), context);
		                
		                spinnerOption7.performClick();
            		}
            	}
            }
        });
	}
 
}
