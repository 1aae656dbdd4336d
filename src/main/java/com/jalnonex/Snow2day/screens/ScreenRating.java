/*
 * Shows a resort's community ratings and lets the user cast a vote on each attribute. onStart
 * reads the resort id from the intent extras and fills a Resort from the static database. It then
 * sets up the views and the custom title bar and sends two GET requests. The first returns
 * per-attribute averages, each drawn as a row with a single fractional star. The second returns
 * the attributes that can be voted on, each drawn as a five-star bar preloaded from shared
 * preferences. Changing a bar stores the vote locally and posts it; on success both lists are
 * reloaded and ratingChanged is set, which the back button returns to the caller as
 * "refresh_rate".
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.ApiClient;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.KmsGraphController;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.Analytics;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenRating extends Activity {

	private LinearLayout ratingValuesContainer;
	private LinearLayout ratingValuesRowsContainer;

	private LinearLayout myValuesContainer;
	private LinearLayout myAttributesContainer;

	private TextView averageRateValue;
	private TextView myRateValue;

	private SimpleRatingBar averageRatingBar;
	private SimpleRatingBar myRatingBar;

	/**
	 * Set only when the intent carries extras; used in every request path and in the preference
	 * key of each stored vote.
	 */
	private int resortId;

	private ProgressBar progressBar;

	private SharedPreferences preferences;

	/**
	 * Attribute list from the last successful options response, each entry holding at least
	 * "label" and "field".
	 */
	private JSONArray attributes;

	/** Top title */
	private TextView title;

	/**
	 * Read from the PREF_ANIM_ENABLED preference, which defaults to true; decides whether the back
	 * button plays the slide animation.
	 */
	private boolean animEnabled;

	/**
	 * Becomes true after any vote is accepted by the server and is never reset here, so one
	 * successful vote makes the caller see refresh_rate = true.
	 */
	private boolean ratingChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and setFeatureInt for the
		// custom title only after it, so these three calls must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main_rating);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs every time the activity becomes visible again, so the resort data, views
		// and both server lists are rebuilt on each return.
		Bundle extras = getIntent().getExtras();

		DatabaseHelper dbHelper = new DatabaseHelper("datos_estaticos.db");
		if (extras != null) {
			this.resortId = extras.getInt("resortId");
			resort = new Resort();
			// Fills the resort that setupToolbar later reads for the title text.
			dbHelper.fillStaticData(resortId, resort);
		}

		// initViews must run before loadRatings, because the response callbacks write into the
		// containers and text views it looks up.
		initViews();
		setupToolbar();
		loadRatings();

		// Paired with onActivityStopped in onStop.
		Snow2dayApp.onActivityResumed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The interstitial is set up in onResume and cleared here, so it exists only while the
		// screen is in the foreground.
		Snow2dayApp.clearInterstitial();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.logScreenView(this, "Resort Rating");
		Snow2dayApp.setInterstitial();
	}

	@Override
	public void onStop() {
		super.onStop();
		Snow2dayApp.onActivityStopped();
	}

	private void initViews() {

		Snow2day.currentContext = ScreenRating.this;

		ratingValuesContainer = (LinearLayout) findViewById(R.id.linearRatingValuesContainer);
		ratingValuesRowsContainer = (LinearLayout) findViewById(R.id.linearRatingValuesRowsContainer);
		myValuesContainer = (LinearLayout) findViewById(R.id.linearRatingMyValuesContainer);
		myAttributesContainer = (LinearLayout) findViewById(R.id.linearRatingMyAttributes);

		averageRateValue = (TextView) findViewById(R.id.tvRatingAgerageRateValue);
		myRateValue = (TextView) findViewById(R.id.tvRatingMyRateValue);

		averageRatingBar = (SimpleRatingBar) findViewById(R.id.ratingbar_RatingArerageRateCard);
		myRatingBar = (SimpleRatingBar) findViewById(R.id.ratingbar_RatingMyRatingCard);

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		animEnabled = preferences.getBoolean("PREF_ANIM_ENABLED", true);

		progressBar = (ProgressBar) findViewById(R.id.progressBar_my_rating);

	}

	private void loadRatings() {

		DatabaseHelper dBHelper = new DatabaseHelper("datos_estaticos.db");
		// Keeps at most one fractional digit and drops a zero fraction, so 3.46 becomes "3.5" but
		// 4.0 becomes "4".
		final DecimalFormat decimalFormat = new DecimalFormat("###.#");

		ApiClient apiClient = new ApiClient(getApplicationContext());
		// GET for the community averages; each "data" entry carries label, votes, field and value.
		apiClient.get("/v1/resort/" + resortId + "/rate", new RequestParams(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				final String TAG = "asd";
				Log.d(TAG, "---------------- this is response : " + response);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response.toString());
					System.out.println(jsonObject);

					// Clears the old rows first, because a reload after a vote would otherwise add
					// every row a second time.
					ratingValuesRowsContainer.removeAllViews();

					JSONArray ratesArray = (JSONArray) jsonObject.get("data");
					// Plain sum of each attribute's average, not weighted by vote counts; for
					// example, values 4.0 and 3.0 sum to 7.0 and become 3.5 after the division
					// below.
					float average = 0;

					for (int i = 0; i < ratesArray.length(); i++) {
						
						JSONObject jsonObj = (JSONObject) ratesArray.get(i);

						String label = jsonObj.getString("label");
						String votes = jsonObj.getString("votes");
						String field = jsonObj.getString("field");
						String value = jsonObj.getString("value");

						average += Float.parseFloat(value);

						// Each row is a label with weight 2 on the left and a weight-0 group on
						// the right holding a star, the numeric value and the vote count.
						LinearLayout topLayout = new LinearLayout(getApplicationContext());
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								(int) getResources().getDimension(R.dimen.rating_row_height_small));
						param.setMargins(0, 2, 0, 0);
						topLayout.setLayoutParams(param);
						topLayout.setOrientation(LinearLayout.HORIZONTAL);

						LinearLayout centerLayout = new LinearLayout(getApplicationContext());
						centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(
								R.dimen.rating_row_height_small), 0));
						centerLayout.setOrientation(LinearLayout.HORIZONTAL);
						centerLayout.setGravity(Gravity.LEFT);

						TextView tvLabel = (TextView) getLayoutInflater().inflate(R.layout.tv_rating_label_01, null, false);
						tvLabel.setText(label);
						param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								(int) getResources().getDimension(R.dimen.rating_row_height_small), 2);
						tvLabel.setLayoutParams(param);

						TextView tvValue = (TextView) getLayoutInflater().inflate(R.layout.tv_rating_data, null, false);
						param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(
								R.dimen.rating_row_height_small));
						param.setMargins(UnitConverter.dipToPixels(getApplicationContext(), 3), 0, UnitConverter.dipToPixels(getApplicationContext(), 5),
								0);
						tvValue.setLayoutParams(param);

						String tvValueText = decimalFormat.format(Double.parseDouble(value));
						// Puts back the ".0" that the format drops from whole numbers, e.g. "4"
						// becomes "4.0"; two-digit results such as "10" are left as they are.
						if (tvValueText.length() == 1)
							tvValueText = tvValueText + ".0";

						tvValue.setText(tvValueText);

						TextView tvVotes = (TextView) getLayoutInflater().inflate(R.layout.tv_rating_label_02, null);
						tvVotes.setText("  " + votes + " " + getString(R.string.votes));
						tvVotes.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(
								R.dimen.rating_row_height)));

						// A single star whose fill is the fraction of five: a value of 3.5 sets a
						// rating of 0.7, in 0.1 steps.
						SimpleRatingBar ratingBar = (SimpleRatingBar) getLayoutInflater().inflate(R.layout.rating_resort_simplerating, null, false);
						ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						ratingBar.setStepSize(0.1f);
						ratingBar.setNumberOfStars(1);
						ratingBar.setRating(Float.parseFloat(value) / 5);
						// Indicator mode makes the bar read-only, so these community rows cannot
						// fire votes.
						ratingBar.setIndicator(true);

						topLayout.addView(tvLabel);
						centerLayout.addView(ratingBar);
						centerLayout.addView(tvValue);
						centerLayout.addView(tvVotes);
						topLayout.addView(centerLayout);

						ratingValuesRowsContainer.addView(topLayout);

					}

					// Guards the division, because an empty array would give 0 / 0.
					if (ratesArray.length() > 0) {
						average = average / ratesArray.length();
						averageRateValue.setText(String.format("%.1f", average));

						averageRatingBar.setStepSize(0.1f);
						averageRatingBar.setNumberOfStars(1);
						averageRatingBar.setRating(average / 5);

					}

					// Reached only after the response parsed; a JSONException or a failed request
					// leaves this spinner showing.
					findViewById(R.id.progressBar_resort_rating).setVisibility(View.GONE);

					// With no data the container gets a single "no data" label in place of rows.
					if (ratesArray.length() == 0) {
						TextView tvLabel = (TextView) getLayoutInflater().inflate(R.layout.tv_rating_label_01, null, false);
						tvLabel.setText(getString(R.string.rating_no_data) + ".");
						ratingValuesRowsContainer.addView(tvLabel);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The two failure overloads cover an error body that parsed as JSON and one that
				// came back as raw text; both pass a message to logApiTimeout.
				KmsGraphController.logApiTimeout(getApplication(), throwable.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				KmsGraphController.logApiTimeout(getApplication(), responseString);
			}
		});

		// GET for the attributes the user can vote on; the result is kept in attributes and drawn
		// by showAttributes.
		apiClient.get("/v1/attribute/voteResort/options", new RequestParams(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				final String TAG = "asd";
				Log.d(TAG, "---------------- this is response : " + response);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response.toString());

					attributes = (JSONArray) jsonObject.get("data");

					showAttributes(attributes);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				KmsGraphController.logApiTimeout(getApplication(), throwable.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				KmsGraphController.logApiTimeout(getApplication(), responseString);
			}
		});

	}

	private void saveVote(String field, float rating) {

		// Called from each attribute bar's change listener with that attribute's field and the new
		// star count.
		System.out.println("onRateSelected( " + "Field : " + field + " \\ " + "With value : " + rating);

		// Saves the vote values preference
		Editor editor = preferences.edit();
		// Key is field-resortId, e.g. field "f" on resort 12 gives "f-12"; the value is stored as
		// a float string such as "4.0", which showAttributes parses back.
		editor.putString(field + "-" + resortId, "" + rating);
		// commit writes synchronously, so the reload started after the post already reads the new
		// vote.
		editor.commit();

		// Post data to API
		ApiClient apiClient = new ApiClient(getApplicationContext());
		RequestParams requestParams = new RequestParams();
		// The body is one JSON object built by concatenation, e.g. { "f" : 4.0 }.
		requestParams.put("json", "{ \"" + field + "\" : " + rating + " }");

		apiClient.post("/v1/resort/" + resortId + "/rate", requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				final String TAG = "asd";
				Log.d(TAG, "---------------- this is response : " + response);

				// Reloading after success rebuilds both lists, so the community averages and the
				// user's own mean both show the new vote.
				ratingChanged = true;
				loadRatings();

				// The analytics event carries only its name; the bundle stays empty.
				Bundle eventValues = new Bundle();
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
				mFirebaseAnalytics.logEvent("User_Voted_Resort", eventValues);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				AppMessages.log("## ERROR API : " + throwable.getMessage());
				KmsGraphController.logApiTimeout(getApplication(), throwable.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				AppMessages.log("## ERROR API : " + responseString);
				KmsGraphController.logApiTimeout(getApplication(), responseString);
			}
		});

	}

	/**
	 * Builds one 5-star row per attribute in the array and shows the mean of the user's own
	 * stored votes.
	 */
	private void showAttributes(JSONArray attributes) throws JSONException {

		// Cleared first so a reload does not stack duplicate rows.
		if (myAttributesContainer != null)
			myAttributesContainer.removeAllViews();

		float average = 0;
		int totalVotes = 0;

		for (int i = 0; i < attributes.length(); i++) {
			JSONObject jsonObj = (JSONObject) attributes.get(i);

			String label = jsonObj.getString("label");
			// Final so the change listener below can capture which attribute it votes for.
			final String field = jsonObj.getString("field");

			LinearLayout topLayout = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
					R.dimen.rating_row_height), 1);
			param.setMargins(0, 2, 0, 0);
			topLayout.setLayoutParams(param);
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			topLayout.setGravity(Gravity.CENTER_VERTICAL);

			SimpleRatingBar ratingBar = (SimpleRatingBar) getLayoutInflater().inflate(R.layout.rating_resort_simplerating, null);
			ratingBar.setStarSize(getApplicationContext().getResources().getDimension(R.dimen.service_rate_star_category_big));
			// Whole-star steps on five stars; the stored vote is read with "-1.0" as the value
			// meaning no vote yet.
			ratingBar.setStepSize(1);
			ratingBar.setNumberOfStars(5);
			String prefValue = preferences.getString(field + "-" + resortId, "-1.0");
			ratingBar.setRating(Float.parseFloat(prefValue));

			// Attached after setRating, so preloading the stored vote does not fire the listener
			// or post a vote; every later change is posted, whether or not fromUser is set.
			ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser) {
					saveVote(field, rating);
				}
			});

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// At 240 dpi or lower the five-star bar is shrunk to 80% in both directions.
			if (metrics.densityDpi <= 240) {
				ratingBar.setScaleX(0.8f);
				ratingBar.setScaleY(0.8f);
			}

			AppMessages.log("Screen density  " + metrics.densityDpi + " /");

			TextView tvLabel = (TextView) getLayoutInflater().inflate(R.layout.tv_rating_label_01, null);
			tvLabel.setText(label);
			tvLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
					R.dimen.rating_row_height_big), 2));

			// Only attributes with a stored vote count toward the user's mean; the "-1.0" default
			// is skipped.
			if (!prefValue.equalsIgnoreCase("-1.0")) {
				average += Float.parseFloat(prefValue);
				totalVotes++;
			}

			topLayout.addView(tvLabel);
			topLayout.addView(ratingBar);
			myAttributesContainer.addView(topLayout);

		}

		if (attributes.length() > 0) {
			// Mean of the user's own votes, e.g. 4.0 and 5.0 give 9 / 2 = 4.5; with attributes but
			// no votes this is 0 / 0, which in float is NaN and is shown as "--".
			average = average / totalVotes;

			if (Float.isNaN(average))
				myRateValue.setText("--");
			else
				myRateValue.setText(String.format("%.1f", average));

			myRatingBar.setStepSize(0.1f);
			myRatingBar.setNumberOfStars(1);
			// One star filled to mean / 5, so a mean of 4.5 fills 0.9 of it.
			myRatingBar.setRating(average / 5);
		}

		// Hides the spinner for the user's panel, separate from the community panel's spinner.
		progressBar.setVisibility(View.GONE);

		// With an empty attribute list the no-data label goes into the outer panel, with a minimum
		// width of 110 dp.
		if (attributes.length() == 0) {
			TextView tvLabel = (TextView) getLayoutInflater().inflate(R.layout.tv_rating_label_01, null);
			tvLabel.setText(getString(R.string.rating_no_data) + ".");
			tvLabel.setMinWidth(UnitConverter.dipToPixels(getApplicationContext(), 110));

			myValuesContainer.addView(tvLabel);
		}
	}

	/**
	 * Hides the search, radar and menu buttons, shows the resort name as title
	 * and sets up the back button
	 */
	private void setupToolbar() {
		// Adjust the toolbar items
		title = (TextView) findViewById(R.id.title);
		final LinearLayout btSearch = (LinearLayout) findViewById(R.id.button_search_main);
		final LinearLayout btRadar = (LinearLayout) findViewById(R.id.button_radar_main);
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.title_back_layout);

		final AutoCompleteTextView searchTitle = (AutoCompleteTextView) findViewById(R.id.autoCompleteMain);
		// The shared title layout also holds search, radar and menu controls that this screen does
		// not use; radar is INVISIBLE rather than GONE, so it still takes up its space.
		searchTitle.setVisibility(View.GONE);
		btRadar.setVisibility(View.INVISIBLE);
		btSearch.setVisibility(View.GONE);
		findViewById(R.id.button_menu_main).setVisibility(View.GONE);

		// Adjust the toolbar items
		title.setText(resort.provider.toUpperCase());
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				// Tells the caller whether any vote was accepted, so it can decide to refresh its
				// own rating.
				returnIntent.putExtra("refresh_rate", ratingChanged);
				setResult(RESULT_OK, returnIntent);

				finish();
				// The slide-right transition is applied after finish and only when animations are
				// enabled in preferences.
				if (animEnabled)
					overridePendingTransition(R.anim.activ1_slide_right, R.anim.activ2_slide_right);
			}
		});
	}

	/**
	 * Filled from the static database in onStart and read by setupToolbar for the title.
	 */
	private Resort resort;

}
