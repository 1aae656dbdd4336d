/*
 * Signs a user in with Google or Facebook, registers the account with the backend and opens the
 * next screen. Both providers build a UserProfile, store it in SessionManager and call
 * registerCurrentUser, which posts it to /v1/user/create. On success, fetchUserInfo reloads the
 * user from /v1/user/info and navigateAfterLogin picks the target from the caller extra. Sign-in
 * results arrive in onActivityResult: request code 69 goes to Google handling and every other code
 * to the Facebook CallbackManager. Views, clients and the Facebook callback are set up in onStart.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.info.UserProfile;
import com.jalnonex.Snow2day.location.SessionManager;
import com.jalnonex.Snow2day.util.ApiClient;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.KmsGraphController;
import com.jalnonex.Snow2day.util.ViewHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenLogin extends Activity {

	
	private Button facebookLoginButton;

	
	private Button googleSignInButton;

	
	/**
	 * Forwards Facebook activity results to the registered FacebookLoginCallback; it is created
	 * anew each time initViews runs.
	 */
	private CallbackManager callbackManager;

	
	/**
	 * Shared singleton holding the current user between sign-in, registration and the final info
	 * fetch.
	 */
	private SessionManager sessionManager;

	
	/**
	 * Used for the registration POST; fetchUserInfo builds its own client.
	 */
	private ApiClient apiClient;

	
	/**
	 * Read from PREF_ANIM_ENABLED, defaulting to true; gates every slide transition on this
	 * screen.
	 */
	private boolean animEnabled;

	
	private SharedPreferences preferences;

	/**
	 * Taken from the resortId extra in onStart and passed on to ScreenSocialReports; it stays 0
	 * when the intent has no extras.
	 */
	private int resortId;
	
	/**
	 * Intent extra naming the opening screen; navigateAfterLogin only navigates for
	 * ScreenResortFirstTab or ScreenResort.
	 */
	private String caller;
	private CheckBox newsletterCheckBox;
	private CheckBox privacyCheckBox;
	
	/**
	 * Built by configureGoogleSignIn during onStart; startGoogleSignIn needs it to be set.
	 */
	private GoogleSignInClient googleSignInClient;

	private Button newsletterButton;
	private Button privacyPolicyButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(android.view.Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.main_login);

		getWindow().setFeatureInt(android.view.Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);



		// Read once per creation, while resortId is re-read on every onStart.
		caller = getIntent().getStringExtra("caller");


		initLayout();

	}

	/**
	 * Hides the title bar's search, radar and menu controls and makes the back area behave like
	 * the back key.
	 */
	private void initLayout() {
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(getString(R.string.social_reports));
		ViewHelper.setMediumFont(textView, this);

		AutoCompleteTextView searchView = (AutoCompleteTextView) findViewById(R.id.autoCompleteMain);
		LinearLayout searchLayout = (LinearLayout) findViewById(R.id.button_search_main);
		LinearLayout radarLayout = (LinearLayout) findViewById(R.id.button_radar_main);
		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.button_menu_main);
		LinearLayout back = (LinearLayout) findViewById(R.id.title_back_layout);
		menuLayout.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);
		radarLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

	}

	private void onNewsletterClicked() {

	}

	/**
	 * Turns a Google account into a UserProfile and starts registration; a null account does
	 * nothing. The device's ANDROID_ID is stored in the updated field, which registerUser sends as
	 * _uid_user.
	 */
	private void saveGoogleAccount(GoogleSignInAccount acct) {
		if (acct != null) {

			UserProfile user = new UserProfile();

			user.setExternalId(acct.getId());
			user.setEmail(acct.getEmail());
			final String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			user.setUpdated(android_id);

			user.setFirstName(acct.getGivenName());
			user.setLastName(acct.getFamilyName());
			user.setLoginType("3");


			// Appends a width suffix to the photo URL, so .../photo becomes .../photo=w100 here
			// and .../photo=w400 below; without a photo both fields stay null.
			user.setProfilePicSmall(acct.getPhotoUrl() != null ? acct.getPhotoUrl()
					.toString() + "=w" + 100 : null);
			user.setProfilePicBig(acct.getPhotoUrl() != null ? acct.getPhotoUrl()
					.toString() + "=w" + 400 : null);
			sessionManager.setCurrentUser(user);

			registerCurrentUser();
		}
	}

	private void startGoogleSignIn() {
		Intent signInIntent = googleSignInClient.getSignInIntent();
		// 69 is the request code onActivityResult checks to recognise the Google result.
		startActivityForResult(signInIntent, 69);
	}

	/**
	 * Posts the profile to /v1/user/create, reading the newsletter checkbox at this moment and
	 * sending it as "1" or "0". On success the user is reloaded from the server. On either failure
	 * the response is logged and shown in a toast, and the session is logged out, so the user
	 * stays signed out.
	 */
	private void registerUser(final UserProfile user) {
		boolean checked = newsletterCheckBox.isChecked();

		int acceptNewsletter = 0;
		if (checked) {
			acceptNewsletter = 1;
		}
		RequestParams params = new RequestParams();
		params.put("_externalId",
				user.getExternalId());
		params.put("email", user.getEmail());
		params.put("_uid_user", user.getUpdated());
		params.put("firstName", user.getFirstName());
		params.put("acceptNewsletter", acceptNewsletter + "");
		params.put("lastName", user.getLastName());
		params.put("logingType", user.getLoginType());
		params.put("profilePicSmall",
				user.getProfilePicSmall());
		params.put("profilePicBig",
				user.getProfilePicBig());
		apiClient.addHeader("Accept", "application/json");
		apiClient.post("/v1/user/create", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers,
								responseString, throwable);
						KmsGraphController.logApiTimeout(getApplication(),
								responseString);
						showPostError(responseString);
						sessionManager.logout();

					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						KmsGraphController.logApiTimeout(getApplication(),
								String.valueOf(errorResponse));
						showPostError(String.valueOf(errorResponse));
						sessionManager.logout();
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						// Uses the external id of the profile that was posted, not anything from
						// the response.
						fetchUserInfo(user.getExternalId());

					}

				});


	}


	/**
	 * Asks the Graph API for the email of the current access token's user. The reply is combined
	 * with Profile.getCurrentProfile(), so callers wait until that profile exists, as
	 * FacebookLoginCallback does.
	 */
	final void fetchFacebookProfile() {
		Bundle parameters = new Bundle();
		parameters.putString("fields", "email");

		GraphRequest graphRequest = GraphRequest
				.newMeRequest
				(AccessToken.getCurrentAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject jsonObject, GraphResponse response) {
								saveFacebookAccount(Profile.getCurrentProfile(), jsonObject);
							}
						});
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}

	/**
	 * Builds a UserProfile from the Facebook profile and the Graph reply; a null profile ends the
	 * flow here. Picture URIs are requested at 100x100 and 400x400.
	 */
	private void saveFacebookAccount(Profile profile, JSONObject fields) {

		if (profile != null) {

			UserProfile user = new UserProfile();

			user.setExternalId(profile.getId());
			final String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			user.setUpdated(android_id);

			user.setFirstName(profile.getFirstName());
			user.setLastName(profile.getLastName());
			user.setLoginType("2");

			user.setProfilePicSmall(profile.getProfilePictureUri(100, 100)
					.toString());
			user.setProfilePicBig(profile.getProfilePictureUri(400, 400).toString());

			// A reply without an email field leaves the email unset, but registration still goes
			// ahead.
			try {
				user.setEmail(fields.getString("email"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			sessionManager.setCurrentUser(user);

			registerCurrentUser();

		}

	}

	// Builds the Google sign-in client, requesting the user's email
	private void configureGoogleSignIn() {

		//sign in options
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

		//sign in client
		googleSignInClient = GoogleSignIn.getClient(this, gso);

	}

	/**
	 * Registers whatever SessionManager holds, so setCurrentUser must run before this.
	 */
	private void registerCurrentUser() {
		registerUser(sessionManager.getCurrentUser());
	}

	/**
	 * Creates the clients and wires every button. Both sign-in buttons are enabled or disabled to
	 * match the privacy checkbox each time it is clicked. Runs on every onStart, so listeners and
	 * the Facebook callback are registered again each time.
	 */
	private void initViews() {

		callbackManager = CallbackManager.Factory.create();

		apiClient = new ApiClient(getBaseContext());
		sessionManager = SessionManager.getInstance();

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		animEnabled = preferences.getBoolean(
				"PREF_ANIM_ENABLED", true);

		//google account button stuff
		//connect button to layout
		googleSignInButton = (Button) findViewById(R.id.sign_in_button_google);
		//initiate button listener
		googleSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGoogleSignIn();
			}
		});


		//facebook login button stuff
		//connect button to layout
		facebookLoginButton = (Button) findViewById(R.id.sign_in_button_facebook);
		//initiate button listener
		facebookLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//log in asking for the email and public profile permissions
				LoginManager.getInstance().logInWithReadPermissions(ScreenLogin.this,
						Arrays.asList("email", "public_profile"));
			}
		});

		privacyCheckBox = (CheckBox) findViewById(R.id.CheckboxLoginPrivacyBox);

		privacyCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				boolean isChecked = privacyCheckBox.isChecked();
				facebookLoginButton.setEnabled(isChecked);
				googleSignInButton.setEnabled(isChecked);

			}
		});


		newsletterCheckBox = (CheckBox) findViewById(R.id.CheckboxLoginNewsletter);


		privacyPolicyButton = (Button) findViewById(R.id.btnPrivacyPolicyCreation);
		privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPrivacyPolicy();
			}
		});
		newsletterButton = (Button) findViewById(R.id.btnLoginNewsletter);
		newsletterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNewsletterClicked();
			}
		});

		// The CallbackManager assigned here, with FacebookLoginCallback registered on it, is the
		// one onActivityResult forwards non-Google results to.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookLoginCallback(this));
	}

	private void openPrivacyPolicy() {
		// Sets ScreenResort's static childScreenOpened flag before opening a child screen, as the
		// other navigation methods also do.
		ScreenResort.childScreenOpened = true;
		Intent myIntent = new Intent(this, ScreenWeb.class);
		myIntent.putExtra("url", "https://slopeapp.example/privacy-policy/");
		myIntent.putExtra("title", getString(R.string.privacy_policy));
		startActivity(myIntent);

	}

	/**
	 * Finishes this screen before starting social reports, so going back does not return to login;
	 * the slide animation is applied after startActivity.
	 */
	private void goToSocialReports() {

		ScreenResort.childScreenOpened = true;
		Intent intent = new Intent(
				getApplicationContext(), ScreenSocialReports.class);
		intent.putExtra(
				"resortId", resortId);

		finish();
		startActivity(intent);

		if (animEnabled)
			overridePendingTransition(R.anim.activ1_slide_left,
					R.anim.activ2_slide_left);

	}

	/**
	 * Opens the given user's profile with ScreenLogin as its caller, finishing this screen the
	 * same way goToSocialReports does.
	 */
	private void goToUserProfile(final String externalId) {



		ScreenResort.childScreenOpened = true;
		Intent intent = new Intent(
				getApplicationContext(), ScreenUserProfile.class);
		intent.putExtra("caller",
				"ScreenLogin");
		intent.putExtra("_user_externalId", externalId);
		finish();
		startActivity(intent);

		if (animEnabled)
			overridePendingTransition(R.anim.activ1_slide_left,
					R.anim.activ2_slide_left);

	}

	private void showPostError(String responseString) {
		AppMessages.showToastText(getBaseContext().getString(R.string.error_posting) + " : " + responseString, this);
	}

	/**
	 * Loads the registered user from /v1/user/info/{externalId}, also sending the id in the
	 * userexternalid header. On success the server's data object replaces the session's current
	 * user before navigation; failures are only logged, so the screen stays open.
	 */
	private void fetchUserInfo(String externalId) {
		final ApiClient apiClient = new ApiClient(this);
		apiClient.addHeader("userexternalid",
				externalId);
		apiClient.get("/v1/user/info/"
						+ externalId, new RequestParams(),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						KmsGraphController.logApiTimeout(getApplication(),
								responseString);
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						KmsGraphController.logApiTimeout(getApplication(),
								throwable.getMessage());
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						Log.d("get",
								"--/v1/user/-- (" + statusCode
										+ ") this is response : " + response);
						try {

							// Re-parses the response and reads its data key; a missing key throws
							// JSONException, which skips navigation.
							JSONObject json = new JSONObject(response.toString());

							JSONObject data = (JSONObject) json
									.get("data");

							if (data != null) {
								UserProfile userProfile = UserProfile.fromJson(data);
								sessionManager.setCurrentUser(userProfile);
								navigateAfterLogin();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Only an account status of 2 counts as logged in. With caller ScreenResortFirstTab the user
	 * goes to social reports, and with ScreenResort to their own profile; any other caller leaves
	 * this screen open.
	 */
	private void navigateAfterLogin() {

		final boolean isLoggedIn = sessionManager.checkAccountStatus(this) == 2;

		if (isLoggedIn && caller.equalsIgnoreCase("ScreenResortFirstTab")) {
			goToSocialReports();
		}else if (isLoggedIn && caller.equalsIgnoreCase("ScreenResort")){

			String userExternalId = sessionManager.getCurrentUser().getExternalId();
			goToUserProfile(userExternalId);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// 69 matches startGoogleSignIn; every other request code is treated as a Facebook result.
		if (requestCode == 69) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
			handleGoogleSignInResult(task);

		} else {//facebook
			callbackManager.onActivityResult(requestCode,
					resultCode, intent);
		}

	}

	/**
	 * getResult throws ApiException when sign-in failed; that case is only logged with a "Login
	 * Google" prefix, and nothing is saved.
	 */
	private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			//call method to save details for google account
			saveGoogleAccount(account);

		} catch (ApiException e) {
			String msg = e.getLocalizedMessage();
			KmsGraphController.logApiTimeout(getApplication(), "Login Google: " + msg);

		}
	}

	/**
	 * Plays the reverse slide animation when leaving.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (animEnabled)
			overridePendingTransition(R.anim.activ1_slide_right,
					R.anim.activ2_slide_right);
	}

	/**
	 * Reads resortId, sets up views and the Google client, then reports the start to Snow2dayApp.
	 * onStop, onResume and onPause report the matching lifecycle events.
	 */
	@Override
	public void onStart() {
		super.onStart();
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			resortId = extras.getInt("resortId");
		}
		initViews();

		configureGoogleSignIn();

		Snow2dayApp.activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		Snow2dayApp.activityStopped();
	}

	/**
	 * Records a screen view named "Login User" each time the screen comes to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Analytics.trackScreen(this, "Login User");
		Snow2dayApp.activityResumed();
	}

	@Override
	public void onPause() {
		super.onPause();
		Snow2dayApp.activityPaused();
	}

}
