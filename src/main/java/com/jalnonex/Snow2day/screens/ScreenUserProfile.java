/*
 * Shows a user's profile: name, about-me text, a rounded profile picture, three counters, and a
 * grid or map of visited resorts. Each onStart rebinds the views and then fires two independent
 * requests, one for the counters and passport resorts and one for the profile itself. Their
 * callbacks fill the screen through showKpis and showUser, which also store kpis and user for
 * later handlers. When the shown user is the session user, the name and about-me become editable,
 * a new picture can be picked and uploaded, and the edits are posted back in onPause. The map gets
 * markers only after both onMapReady and the counters response have run.
 */
package com.jalnonex.Snow2day.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import media.webcam.model.Webcam;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.esafirm.imagepicker.features.ImagePicker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.DatabaseDownloader;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.ServiceEntry;
import com.jalnonex.Snow2day.adapters.ResortAdapter;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.info.PagedResult;
import com.jalnonex.Snow2day.info.UserProfile;
import com.jalnonex.Snow2day.location.SessionManager;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.ApiClient;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.GridViewUtils;
import com.jalnonex.Snow2day.util.KmsGraphController;
import com.jalnonex.Snow2day.util.ViewHelper;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in initViews can hand the map back through
 * onMapReady.
 */
public class ScreenUserProfile extends FragmentActivity implements OnMapReadyCallback {

	private ApiClient apiClient;

	private TextView userName;
	private TextView aboutMeText;
	private EditText nameEdit;
	private EditText aboutMeEdit;

	private TextView kpi1Value;
	private TextView kpi2Value;
	private TextView kpi3Value;

	private TextView loggedWithText;

	private ImageView mainImage;

	private Button signOutButton;

	/**
	 * Corner radius in dp for the rounded transformation. Field initialisers run before the
	 * constructor body, so the value is already set when the transform is built.
	 */
	int imageRadius = 200;
	/**
	 * Built once in the constructor and applied to every profile picture load in showUser.
	 */
	Transformation roundTransform;
	private LinearLayout serviceLayout;

	private TextView serviceName;
	/**
	 * Looked up from the local database in showUser when the profile has a positive service id.
	 * openService does nothing while it is null.
	 */
	private ServiceEntry selectedService;

	private LinearLayout parentLayout;

	private SessionManager session;
	
	private	boolean	animationEnabled;

	/**
	 * Set by showUser and read by openFullImage, the upload callback, saveProfileEdits and
	 * pushProfileUpdate. It stays null until the user-info request succeeds, so openFullImage
	 * returns early before then.
	 */
	private	UserProfile	user;

	/**
	 * Read from the "_user_externalId" extra in onStart and used for both the counters request and
	 * the profile request.
	 */
	private	String	userExternalId;

	private	TextView	emptyText;

	private GridView stampsGrid;

	private ProgressBar uploadProgress;

	private List<com.esafirm.imagepicker.model.Image> pictures;

	private ImageButton	changePicButton;

	private SupportMapFragment mapFragment;

	private RelativeLayout mapContainer;

	private ImageButton mapButton;

	private LinearLayout	passportLayout;

	private ResortAdapter	stampAdapter;

	/**
	 * Counters response. pageNumber, pageSize and totalPages carry the three counters, and items
	 * holds the passport resorts; fitMapToResorts needs it to place markers.
	 */
	private PagedResult kpis;

	private SharedPreferences	prefs;

	/**
	 * Builds the transform once, before any view exists, so showUser can reuse it for every
	 * picture load: rounded corners, not oval, with a 3 dp white border.
	 */
	public	ScreenUserProfile()	{
		RoundedTransformationBuilder builder;

		builder = new RoundedTransformationBuilder();
		builder.borderColor(Color.WHITE).borderWidthDp(3.0F).cornerRadiusDp(imageRadius).oval(false);
		roundTransform = builder.build();
	}


	/**
	 * Adds one marker per passport resort in kpis, placed from gps_latitude_resort and
	 * gps_longitude_resort and titled with name_resort. It then animates the camera to the bounds
	 * of the markers added so far, sized to the full screen. A row whose get or cast throws
	 * JSONException adds no marker.
	 */
	private void fitMapToResorts()	{
		JSONArray rows;
		MarkerOptions markerOptions;
		List<Marker> markerList;
		
		// googleMap stays null until onMapReady runs after getMapAsync, and kpis until the KPI
		// request returns, so a map opened before then is shown without markers or camera fit.
		if (googleMap == null || kpis == null)	{
			System.err.println("No map object found!!");
			return;
		}

		markerList = new ArrayList();
		rows = kpis.getItems();
		for (int i = 0; i < rows.length(); i++)	{
			try {
				JSONObject	resort;
				
				resort = (JSONObject)(rows.get(i));
				markerOptions = new MarkerOptions();
				markerOptions.position(
						new LatLng(resort.optDouble("gps_latitude_resort"), resort.optDouble("gps_longitude_resort")));
				markerOptions.title(resort.optString("name_resort"));
				markerList.add(googleMap.addMarker(markerOptions));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Marker marker : markerList) {
				builder.include(marker.getPosition());
			}
			LatLngBounds bounds = builder.build();
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
			// Padding is a fifth of the screen width and applies on each side; a 1080 px wide
			// screen gives 216 px.
			int padding = (int) (width * 0.2);
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
			googleMap.animateCamera(cu);
		}
	}

	/**
	 * The button's selected state records which view is shown: unselected means the stamp grid,
	 * selected means the map. Both mapButton and the passport header call this, so either one
	 * flips the same state. Every switch to the map calls fitMapToResorts again.
	 */
	private void toggleMap() {
		if (!mapButton.isSelected()) {
			stampsGrid.setVisibility(View.GONE);
			mapContainer.setVisibility(View.VISIBLE);
			// initViews hides both the fragment's own view and its container, so both must be
			// shown and hidden together.
			mapFragment.getView().setVisibility(View.VISIBLE);
			fitMapToResorts();
			mapButton.setSelected(true);
		} else {
			stampsGrid.setVisibility(View.VISIBLE);
			mapContainer.setVisibility(View.GONE);
			mapFragment.getView().setVisibility(View.GONE);
			mapButton.setSelected(false);
		}
	}

	/**
	 * Requests the profile for the given external id and hands its "data" object to showUser. Both
	 * failure variants only log through KmsGraphController, so the screen keeps the hidden
	 * defaults set by initViews.
	 */
	private void	loadUserInfo(String	externalId)	{
		apiClient.get("/v1/user/info/" + externalId, new RequestParams(), new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("get", "--/v1/user/-- (" + statusCode + ") this is response : " + response);
				try {
					JSONObject data;

					// A missing "data" key makes get throw JSONException, which is caught and
					// printed, so showUser is not called.
					data = (JSONObject) new JSONObject(response.toString()).get("data");
					if (data != null)	{
						UserProfile user;

						user = UserProfile.fromJson(data);
						showUser(user);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				KmsGraphController.logApiTimeout(getApplication(), responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {	
				KmsGraphController.logApiTimeout(getApplication(), throwable.getMessage());
			}
			
		});
	}

	/**
	 * Requests the counters and the "whitePassport" resort list and packs them into a PagedResult
	 * for showKpis.
	 */
	private void	loadUserKpis(String	externalId)	{
		apiClient.get("/v2/user/" + externalId + "/kpis/", new RequestParams(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("get", "--/v2/kpis/-- (" + statusCode + ") this is response : " + response);
				try {
					int multiMedia;
					int	verified;
					int likes;
					JSONObject data;
					JSONArray	passport;
					PagedResult pageResult;

					data = (JSONObject) new JSONObject(response.toString()).get("data");
					pageResult = new PagedResult();
					// The counters go into PagedResult fields whose names do not match them:
					// pageNumber holds multimediaCount, pageSize holds userReportVerifiedCount and
					// totalPages holds likesTotalCount. optInt returns 0 for a missing key, so an
					// absent counter is displayed as 0.
					multiMedia = data.optInt("multimediaCount");
					verified = data.optInt("userReportVerifiedCount");
					likes = data.optInt("likesTotalCount");
					pageResult.setPageNumber(multiMedia);
					pageResult.setPageSize(verified);
					pageResult.setTotalPages(likes);
					// A missing or non-array "whitePassport" falls back to an empty array, so
					// showKpis shows the empty-passport text rather than failing.
					passport = data.optJSONArray("whitePassport") != null ? data.optJSONArray("whitePassport") : new JSONArray();
					pageResult.setItems(passport);
					showKpis(pageResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				KmsGraphController.logApiTimeout(getApplication(), responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {	
				KmsGraphController.logApiTimeout(getApplication(), throwable.getMessage());
			}
		});
	}

	/**
	 * Looks up and wires every view. Because onStart calls it, it runs again each time the
	 * activity returns to the foreground. It hides the edit fields, about-me text, login type,
	 * sign-out button and service row; showUser reveals them again.
	 */
	private	void	initViews()	{
		apiClient = new ApiClient(getBaseContext());
		session = SessionManager.getInstance();

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The animation preference defaults to true when it was never set, and it gates every
		// overridePendingTransition call in this activity.
		animationEnabled = prefs.getBoolean("PREF_ANIM_ENABLED", true);

		emptyText = (TextView)findViewById(R.id.tvUserPassportEmpty);

		nameEdit = (EditText) findViewById(R.id.editTextUserProfileName);
		nameEdit.setVisibility(View.GONE);
		aboutMeEdit = (EditText) findViewById(R.id.editTextUserProfileAboutMe);
		aboutMeEdit.setVisibility(View.GONE);
		userName = (TextView) findViewById(R.id.tvUserProfileName);
		aboutMeText = (TextView) findViewById(R.id.tvUserProfileAboutMe);
		aboutMeText.setVisibility(View.GONE);

		kpi1Value = (TextView)findViewById(R.id.tvUserProfileKpi1Value);
		kpi2Value = (TextView)findViewById(R.id.tvUserProfileKpi2Value);
		kpi3Value = (TextView)findViewById(R.id.tvUserProfileKpi3Value);

		loggedWithText = (TextView) findViewById(R.id.tvUserProfileLoggedType);
		loggedWithText.setVisibility(View.GONE);

		mainImage = (ImageView)findViewById(R.id.imageViewUserProfileMain);
		mainImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFullImage();
			}
		});
		serviceName = (TextView) findViewById(R.id.tvProfileService);
		serviceLayout = (LinearLayout) findViewById(R.id.linearProfileService);
		passportLayout = (LinearLayout)findViewById(R.id.linearLayoutUserPassport);
		passportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMap();
			}
		});
		serviceLayout.setVisibility(View.GONE);
		serviceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openService();
			}
		});

		signOutButton = (Button) findViewById(R.id.btnUserProfileSignOut);
		signOutButton.setVisibility(View.GONE);
		signOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signOut();					
			}
		});
		parentLayout = (LinearLayout) findViewById(R.id.linearUserProfileParent);
		// Touching the background clears focus from both edit fields and hides the keyboard;
		// returning true consumes the touch.
		parentLayout.setOnTouchListener(new RelativeLayout.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				nameEdit.clearFocus();
				aboutMeEdit.clearFocus();
				InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return true;
			}
		});

		uploadProgress = (ProgressBar)findViewById(R.id.progressBarUserProfileUploadingPic);
		changePicButton = (ImageButton)findViewById(R.id.imageButtonUserProfileChangePict);
		changePicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage();
			}
		});
		mapButton = (ImageButton)findViewById(R.id.imageButtonUserPassportMap);
		mapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleMap();
			}
		});
		mapFragment = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.userProfilePassportMap));
		// The map is delivered later to onMapReady. Until then googleMap is null and
		// fitMapToResorts returns early.
		mapFragment.getMapAsync(this);
		mapContainer = (RelativeLayout)findViewById(R.id.relativeContainerUserProfilePassportMap);
		mapFragment.getView().setVisibility(View.GONE);
		mapContainer.setVisibility(View.GONE);

		stampsGrid = (GridView)findViewById(R.id.gridWhitePassportStamps);

		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_user_profile);
		final ImageView touchBlocker = (ImageView) findViewById(R.id.imagetrans);
		// The transparent image lies over the map inside the ScrollView. Returning false on down
		// and move passes the touch on to the map below, so drags pan the map instead of scrolling
		// the page.
		touchBlocker.setOnTouchListener(new View.OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();
                switch (action) 
                {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    // Other actions, such as cancel, are consumed here without changing the
                    // interception flag.
                    default: 
                        return true;
                }   
            }
        });
	}

	/**
	 * Called from onActivityResult with the picker output. A null or empty list means nothing was
	 * chosen, so only the progress bar shown by pickImage is hidden.
	 */
	private	void	onPicturesSelected(List<com.esafirm.imagepicker.model.Image> pictures)	{
		this.pictures = pictures;
		if (pictures != null && pictures.size() > 0)	{
			handlePictures(this.pictures);
		} else {
			uploadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Wraps the large profile picture in a one-item Webcam list, with the full name in the page
	 * URL field, so the full-screen viewer opens it at position 0.
	 */
	private	void	openFullImage()	{
		Bundle	bundle;
		ArrayList<Webcam> wc_list;
		Webcam wc;

		if (user == null)	{
			return;
		}
		wc_list = new ArrayList<Webcam>();
		wc = new Webcam();
		wc.setImageUrl(user.getProfilePicBig());
		wc.setPageUrl(user.getFullName());
		wc_list.add(wc);
		bundle = new Bundle();
		bundle.putSerializable("webcams", wc_list);
        bundle.putInt("wc_position_clicked", 0);
		Intent intent = new Intent(this, ScreenImageFull.class);
		intent.putExtras(bundle);
		startActivity(intent);
		if (animationEnabled) {
			overridePendingTransition(R.anim.pdlg_anim_fade_in, R.anim.pdlg_anim_fade_out);
		}			
	}

	/**
	 * Opens the service screen for the service found in showUser, identified by its type id.
	 */
	private	void	openService()	{		
		if (selectedService == null)	{
			return;
		}
		Intent intent = new Intent(this, ScreenService.class);
		intent.putExtra("serviceId", selectedService.getTypeId());
		startActivity(intent);
		if (animationEnabled) {
			overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
		}			
	}

	/**
	 * Builds a browser-compatible multipart body by hand: one "file" part per picture, each read
	 * fully into memory and sent as image/jpeg under the picture's name. The same boundary string
	 * goes into the Content-Type header so the parts can be split apart. On success, the
	 * transforms of the first uploaded file are scanned: id "high" becomes the big picture and
	 * "micro" the small one, then showUser reloads the image. pushProfileUpdate later posts these
	 * URLs from onPause.
	 */
	private	void	uploadPictures(List<com.esafirm.imagepicker.model.Image> pictures)	{
		RequestParams params;
		ApiClient.removeHeader("Content-Type");
		params = new RequestParams();
		params.setForceMultipartEntityContentType(true);

		MultipartEntityBuilder	entity_builder;
		String boundary;
		File file;
		HttpEntity reqEntity;
		String contentType;

		entity_builder = MultipartEntityBuilder.create();
		entity_builder.setMode(cz.msebera.android.httpclient.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
		// The boundary is a run of dashes followed by the current time in milliseconds, so each
		// upload gets its own value.
		boundary = "-------------" + System.currentTimeMillis();
		entity_builder.setBoundary(boundary);
        for (int i = 0; i < pictures.size(); i++) {
            file = new File(pictures.get(i).getPath());
            byte[] bytes = DatabaseDownloader.readFileBytes(file);
            entity_builder.addPart("file", new cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody(bytes, cz.msebera.android.httpclient.entity.ContentType.create("image/jpeg"), (pictures.get(i)).getName()));
        }
		reqEntity = entity_builder.build();
		contentType = "multipart/form-data; boundary=" + boundary;
		apiClient.addHeader("Content-Type", contentType);
		apiClient.postMultipart(getBaseContext(), "/v2/files/upload", reqEntity, contentType, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				ApiClient.removeHeader("Content-Type");
				KmsGraphController.logApiTimeout(getApplication(), "ERROR API 1");
				AppMessages.showToastInfo(e.getLocalizedMessage(), getApplicationContext());
				uploadProgress.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			    ApiClient.removeHeader("Content-Type");
			    JSONObject data;
			    JSONArray files = null;
			    try {
			        data = new JSONObject(new String(response));
			        files = (JSONArray) data.get("data");
			        // An empty "data" array or an empty transforms list leaves the user unchanged.
			        // A body that is not JSON or lacks these keys is caught below, and the
			        // progress bar is hidden in every case.
			        if(files.length() > 0)    {
			        	data = files.getJSONObject(0);
			        	JSONArray transforms = (JSONArray)data.get("transforms");
			        	if (transforms.length() > 0)	{
			        		for(int i = 0; i < transforms.length(); i++){
			        			String publicName;
			        			String fileId;
			        			JSONObject row;
			        			row = (JSONObject)transforms.get(i);
			                    publicName = row.get("location").toString();
			                    fileId = row.get("id").toString();
			            		if (fileId.equalsIgnoreCase("high"))	{
			            			user.setProfilePicBig(publicName);
			            		}
			            		if (fileId.equalsIgnoreCase("micro"))	{
			            			user.setProfilePicSmall(publicName);
			            		}
			        		}		        		
			        		showUser(user);
			        	}
			        }

			    } catch (JSONException e) {
			        e.printStackTrace();
			    }
			    uploadProgress.setVisibility(View.GONE);
			}
			
		});
	}

	/**
	 * Stores the profile and fills both the read-only and the editable views from it. The name
	 * field holds first and last name joined by a space and trimmed, so an empty last name leaves
	 * no trailing space. Ownership is decided by a case-insensitive comparison of external ids
	 * with the session's current user. The owner gets the edit fields, login type and sign-out;
	 * others get read-only text and no picture button.
	 */
	private	void	showUser(UserProfile	user)	{
		this.user = user;
		userName.setText(user.getFirstName()+ " " + user.getLastName());
		aboutMeText.setText(user.getAboutMe());
		loggedWithText.setText(String.format(getBaseContext().getString(R.string.logged_with), user.getLoginTypeLabel()));
		String	fullName;

		fullName = user.getFirstName()+ " " + user.getLastName();
		nameEdit.setText(fullName.trim());
		aboutMeEdit.setText(user.getAboutMe());

		RequestCreator request;

		request = Picasso.get().load(user.getProfilePicBig());
		request.placeholder(R.drawable.placeholder_feed_plain_circle);
		request.error(R.drawable.ic_face_3x);
		request.fit();
		request.transform(roundTransform);
		request.into(mainImage);

		if (user.getExternalId().equalsIgnoreCase(session.getCurrentUser().getExternalId()))	{
			signOutButton.setVisibility(View.VISIBLE);
			loggedWithText.	setVisibility(View.VISIBLE);
			nameEdit.setVisibility(View.VISIBLE);
			aboutMeEdit.setVisibility(View.VISIBLE);
			userName.setVisibility(View.GONE);
			aboutMeText.setVisibility(View.GONE);
		}
		else	{
			nameEdit.setVisibility(View.GONE);
			// For other users the about-me text is shown only when it is longer than one
			// character, so empty or single-character text stays hidden.
			if (user.getAboutMe().length() > 1)	{
				aboutMeText.setVisibility(View.VISIBLE);
			}
			aboutMeEdit.setVisibility(View.GONE);
			changePicButton.setVisibility(View.GONE);
		}
		if (user.getServiceId() > 0)	{
			DatabaseHelper dbHelper;
			Date currentDate;

			dbHelper = new DatabaseHelper("datos_estaticos.db");
			selectedService = dbHelper.getService(user.getServiceId());
			currentDate = new Date();

			// The service row appears only while the current time is strictly after the service
			// start date and strictly before its end date.
			if (currentDate.after(selectedService.getStartDate()) && selectedService.getEndDate().after(currentDate))	{
				serviceLayout.setVisibility(View.VISIBLE);
				serviceName.setText(selectedService.getName());
			}
		}
	}

	/**
	 * Shows the three counters, stores the result for fitMapToResorts, and binds the passport
	 * resorts to the stamp grid. An empty list hides the grid and shows the empty message. A
	 * non-empty list only hides the message and leaves the grid's visibility as it was. With more
	 * than two stamps, GridViewUtils resizes the grid to its content.
	 */
	private	void	showKpis(PagedResult	pageResult)	{
		this.kpis = pageResult;
		kpi1Value.setText("" + pageResult.getPageNumber());
		kpi2Value.setText("" + pageResult.getPageSize());
		kpi3Value.setText("" + pageResult.getTotalPages());
		if (pageResult.getItems().length() == 0)	{
			stampsGrid.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
		else	{
			emptyText.setVisibility(View.GONE);
		}
		stampAdapter = new ResortAdapter(this, pageResult.getItems());
		stampsGrid.setAdapter(stampAdapter);
		if (pageResult.getItems().length() > 2)	{
			GridViewUtils.resizeToContent(stampsGrid);
		}
		stampsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject	resort;
				try {
					// position indexes the same JSONArray that was given to the adapter, so
					// tapping item n opens the dialog for row n.
					resort = pageResult.getItems().getJSONObject(position);
					showResortDialog(resort);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs from onPause. The edit fields are visible only on the owner's profile, so other users'
	 * profiles are never saved. The whole edited name goes into firstName and lastName is blanked,
	 * because the field shows both names joined: first "A" and last "B" become firstName "A B" and
	 * lastName "". The update is posted before the session copy is replaced.
	 */
	private	void	saveProfileEdits()	{
		
		if (nameEdit.getVisibility() == View.VISIBLE)	{
			if (session.hasUser())	{
				user.setFirstName(nameEdit.getText().toString().trim());
				user.setLastName("");
				user.setAboutMe(aboutMeEdit.getText().toString().trim());
				pushProfileUpdate();
				session.setCurrentUser(user);
			}
		}
	}

	/**
	 * Shows the upload progress bar, then launches a single-image picker with the camera enabled.
	 * The result arrives in onActivityResult, and onPicturesSelected or the upload callbacks hide
	 * the bar again.
	 */
	private	void	pickImage()	{

		if (pictures != null)	{
			pictures = new ArrayList<com.esafirm.imagepicker.model.Image>();
		}
		uploadProgress.setVisibility(View.VISIBLE);
        ImagePicker picker = ImagePicker.create(this);
        picker.theme(R.style.CustomImagePickerTheme);
        picker.folderMode(false);
        picker.toolbarArrowColor(Color.BLACK);
        picker.single();
        picker.limit(1);
        picker.showCamera(true);
        picker.imageDirectory("Camera");
        picker.enableLog(true);

        picker.start();

	}

	/**
	 * Ends the session and returns to the resort screen. FLAG_ACTIVITY_CLEAR_TOP removes any
	 * activities above an existing resort screen from the back stack.
	 */
	private	void	signOut()	{
		Intent intent;

		session.logout();
		intent = new Intent(this, ScreenResort.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		if (animationEnabled) {
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}			
	}

	/**
	 * Posts every profile field to the update endpoint. The success body is ignored and failures
	 * are only logged.
	 */
	private	void	pushProfileUpdate()	{	
		String	aboutMe;

		aboutMe = user.getAboutMe();
		// A magic phrase in "about me" toggles the subscriber easter egg and is stripped before saving
		if (aboutMe.indexOf("snow2day_give_me_more_powder") > -1)	{
			FirebaseAnalytics firebaseAnalytics;

			((Snow2dayApp)getApplicationContext()).toggleSubscriberEasterEgg();
			// replaceAll takes a regular expression, but this phrase has no special characters, so
			// every literal occurrence is removed from the value that is sent.
			aboutMe = aboutMe.replaceAll("snow2day_give_me_more_powder", "");
			firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
			firebaseAnalytics.logEvent("EASTER_EGG_KEY", null);
		}
		RequestParams params = new RequestParams();
		params.put("_externalId", this.user.getExternalId());
		params.put("firstName", user.getFirstName());
		params.put("lastName", user.getLastName());
		params.put("aboutMe", aboutMe);
		params.put("profilePicSmall", user.getProfilePicSmall());
		params.put("profilePicBig", user.getProfilePicBig());
		apiClient.addHeader("Accept", "application/json");

		apiClient.post("/v1/user/update", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				KmsGraphController.logApiTimeout(getApplication(), responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {	
				KmsGraphController.logApiTimeout(getApplication(), String.valueOf(errorResponse));
			}

		});	
	}

	/**
	 * Configures the shared custom title bar: sets the title, hides the search, radar and menu
	 * controls, and routes the back area through onBackPressed so the exit animation applies.
	 */
	private	void	setupToolbar()	{
        TextView title;
        LinearLayout	backButton;
        AutoCompleteTextView searchView;
        LinearLayout searchButton;
        LinearLayout menuButton;

        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.user_profile));
        ViewHelper.setMediumFont(title,ScreenUserProfile.this);
        searchView = (AutoCompleteTextView) findViewById(R.id.autoCompleteMain);
        searchButton = (LinearLayout) findViewById(R.id.button_search_main);
        LinearLayout radarButton = (LinearLayout) findViewById(R.id.button_radar_main);
        menuButton = (LinearLayout) findViewById(R.id.button_menu_main);
        backButton = (LinearLayout) findViewById(R.id.title_back_layout);

        menuButton.setVisibility(LinearLayout.GONE);
        searchView.setVisibility(LinearLayout.GONE);
        radarButton.setVisibility(LinearLayout.GONE);
        searchButton.setVisibility(LinearLayout.GONE);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	/**
	 * Every result goes to the picker helper whatever the requestCode or resultCode, and
	 * onPicturesSelected handles an empty list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<com.esafirm.imagepicker.model.Image> images = ImagePicker.getImages(data);

        onPicturesSelected(images);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private	void	handlePictures(List<com.esafirm.imagepicker.model.Image> pictures)	{
		uploadPictures(pictures);
	}

	/**
	 * The exit animation is applied after finishing, and only when the animation preference is on.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (animationEnabled) {
			overridePendingTransition(R.anim.fadein, R.anim.slide_out_up);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main_user_profile);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

		final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            bundle.getString("caller");
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving edits here means that leaving the screen by any route posts the changes.
		saveProfileEdits();
		Snow2dayApp.activityPaused();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.trackScreen(this, "User Profile");
		Snow2dayApp.activityResumed();
	}

	@Override
	public void onStart() {
		super.onStart();
		// initViews must run before the loads, because their callbacks write into the views it
		// binds and use the apiClient it creates. The two requests run concurrently, so showKpis
		// and showUser may arrive in either order. Without the extra, nothing is loaded.
		initViews();
		setupToolbar();
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
			userExternalId = bundle.getString("_user_externalId");
			loadUserKpis(userExternalId);
			loadUserInfo(userExternalId);
        }
		Snow2dayApp.activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		Snow2dayApp.activityStopped();
	}

    /**
     * Shows a dialog with the resort's name, its country and the first and last visit dates,
     * reformatted from "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" to dd.MM.yyyy. The Z is matched as a literal
     * and the time is read in the Europe/Madrid zone. If the last date fails to parse, the first
     * is never parsed, so both show "-". If only the first fails, the last date is shown and the
     * first shows "-".
     */
    private void showResortDialog(JSONObject data) {

        String visited_last = data.optString("visited_last");
        String visited_first = data.optString("visited_first");
        SimpleDateFormat sdf;
        Date last = null;
        Date first = null;

        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
        try {
			last = sdf.parse(visited_last);
			first = sdf.parse(visited_first);
		} catch (ParseException e) {
			e.printStackTrace();
		}

        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        visited_last = last == null ? "-" : formatter.format(last);
        visited_first = first == null ? "-" : formatter.format(first);

        final PrettyDialog dialog = new PrettyDialog(new android.view.ContextThemeWrapper(this, R.style.CustomThemeModal));
        dialog.setIcon(R.drawable.ic_s2d_med);
        dialog.setTitle(data.optString("name_resort"));
        dialog.setMessage(getString(R.string.default_country) + " : " +  data.optString("nombre_internacional") + "\n"
                + getString(R.string.visit_last) + " : " + visited_last + "\n"
                + getString(R.string.visit_first) + " : " + visited_first);
        dialog.addButton(
                getString(R.string.continue_title),
                R.color.pdlg_color_white,
                R.color.pdlg_color_gray,
                new PrettyDialogCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }


	/**
	 * Set by onMapReady and null until then.
	 */
	GoogleMap	googleMap = null;
	
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
	}

}
