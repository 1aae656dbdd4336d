/*
 * Shows the reply thread under one social report message and lets the signed-in user post replies
 * with up to six images, love replies, flag other users' replies or delete their own. On each
 * start, onStart reads the intent extras, builds the views and top bar, and calls loadMessages,
 * which fetches the thread and rebuilds the list with the root report first. Sending runs
 * sendMessage, then postMessage, then uploadImages when images were picked, then resetInputForm
 * and a reload; failures go to showPostError, which unlocks the form. The picker result fills
 * selectedImages, which the post step reads later. Context-menu choices carry the message id as
 * the menu group id.
 */
package com.jalnonex.Snow2day.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.jalnonex.Snow2day.DatabaseDownloader;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.adapters.SocialReportAdapter;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.info.Message;
import com.jalnonex.Snow2day.location.SessionManager;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.ApiClient;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.KmsGraphController;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.RequestCreator;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the adapter's ReportClickListener, so taps on a message's love control arrive in
 * onReportSelected.
 */
public class ScreenSocialReport extends androidx.fragment.app.FragmentActivity implements  SocialReportAdapter.ReportClickListener{

	/**
	 * Filled in onStart only when the intent has extras; setupTopBar reads its provider for the
	 * title.
	 */
	private Resort resort;
	
	private TextView titleView;
	
	private Button sendButton;
	private Button uploadButton;
	private EditText messageInput;
	private InputMethodManager inputMethodManager;
	private RecyclerView reportList;
	private LinearLayout loadingLayout;
	private ProgressBar sendProgress;
	private TextView servicesErrorView;
	private SwipeRefreshLayout refreshLayout;
	
	/**
	 * Read from the "openKeyboard" extra before initViews, which uses it to focus the input and
	 * force the soft keyboard open.
	 */
	private boolean openKeyboard;
	
	/**
	 * Built once in the constructor and applied to the user's avatar in loadUserAvatar.
	 */
	Transformation roundTransform;
	private SocialReportAdapter reportAdapter;
	
	private RecyclerView.LayoutManager layoutManager;
	private SessionManager userSession;
	
	private LinearLayout inputContainer;
	
	int cornerRadius = 200;
	private SharedPreferences preferences;
	
	/**
	 * The root message of the thread, taken from the "socialReport" serializable extra. Its id is
	 * both the parent id for new posts and the path key for loading replies, and it is shown as
	 * the first row.
	 */
	private Message socialReport;
	private boolean animationEnabled;
	/**
	 * Images chosen in the picker; null when none are chosen or after a successful post, which
	 * postMessage treats the same as an empty list.
	 */
	private List<com.esafirm.imagepicker.model.Image> selectedImages;
	private ApiClient apiClient;
	private ImageView avatarView;
	
	/**
	 * Builds a rounded-corner transform with a 1 dp light-gray border and a 200 dp corner radius.
	 * With oval disabled, a small avatar gets corners so large that it looks round.
	 */
	public ScreenSocialReport(){
		com.makeramen.roundedimageview.RoundedTransformationBuilder builder = new com.makeramen.roundedimageview.RoundedTransformationBuilder();
		builder.borderColor(Color.LTGRAY);
		builder.borderWidthDp(1);
		builder.cornerRadiusDp(cornerRadius);
		builder.oval(false);
		roundTransform = builder.build();
	}
	
	/**
	 * Asks the user to confirm flagging a message. Only the confirm button calls reportMessage,
	 * and both buttons dismiss the dialog.
	 */
	private void showReportDialog(final int reportId) {
		final PrettyDialog dialog = new PrettyDialog(new ContextThemeWrapper(this,R.style.CustomThemeModal));
		dialog.setTitle(getString(R.string.alert_report_title));
		dialog.setMessage(getString(R.string.alert_report_description));
		dialog.setIcon(R.drawable.ic_s2d_med);
		dialog.addButton(getString(R.string.yes), R.color.pdlg_color_white, R.color.pdlg_color_green,new libs.mjn.prettydialog.PrettyDialogCallback(){
			@Override
			public void onClick() {
				reportMessage(reportId);
				dialog.dismiss();
			}
		});
		dialog.addButton(getString(R.string.button_cancel), R.color.pdlg_color_white, R.color.pdlg_color_gray,new libs.mjn.prettydialog.PrettyDialogCallback(){
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Locks the form for one post: the keyboard is hidden, upload and text input are disabled, and
	 * the send button is swapped for a spinner. showPostError or resetInputForm must undo this, or
	 * the form stays locked.
	 */
	private void sendMessage() {
		inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
    	getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		uploadButton.setEnabled(false);
		messageInput.setEnabled(false);
		sendButton.setVisibility(View.GONE);
		sendProgress.setVisibility(View.VISIBLE);
		ArrayList<String> imageNames = new ArrayList<String>();
		// The reply is attached to the root report's id. The image list passed here is empty,
		// because pictures go through selectedImages and uploadImages instead.
		postMessage(socialReport.getId(), messageInput.getText().toString(), imageNames);
	}
	
	/**
	 * Deletes one of the user's own messages by id in the URL path. On success the thread is
	 * reloaded, and failures are only logged.
	 */
	private void deleteReport(final int reportId) {
		final RequestParams params = new RequestParams();
		ApiClient.delete("/v1/userReport/"+reportId+"/delete", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				super.onFailure(statusCode, headers, response, throwable);
				AppMessages.log("## ERROR API 2: " + response);
				KmsGraphController.logApiTimeout(getApplication(), response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				AppMessages.log("## ERROR API 1: " + String.valueOf(errorResponse));
				KmsGraphController.logApiTimeout(getApplication(), String.valueOf(errorResponse));
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				loadMessages(0, true);
			}
		});
	}
	
	/**
	 * Wires every view and listener. It runs from onStart, so views and listeners are set up again
	 * each time the activity becomes visible.
	 */
	private void initViews() {
		Snow2day.currentContext = this;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		apiClient = new ApiClient(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Animations default to on when the preference has never been set; openUserProfile and the
		// back button check this flag.
		animationEnabled = preferences.getBoolean("PREF_ANIM_ENABLED", true);
		reportList = (RecyclerView) findViewById(R.id.listViewUserReport);
		loadingLayout = (LinearLayout) findViewById(R.id.linearSocialReportLoading);
		inputContainer = (LinearLayout) findViewById(R.id.containerSocialReportInput);
		servicesErrorView = (TextView) findViewById(R.id.servicesErrorRow);

		sendProgress = (ProgressBar) findViewById(R.id.loagingSocialReportSend);
		sendProgress.setVisibility(View.GONE);
		sendButton = (Button) findViewById(R.id.btnSocialReportSend);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		
		uploadButton = (Button) findViewById(R.id.btnSocialReportUpload);
		uploadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens a multi-select picker capped at 6 images, with a camera option. The choice
				// returns through onActivityResult to updateImageCount.
				com.esafirm.imagepicker.features.ImagePicker picker = com.esafirm.imagepicker.features.ImagePicker.create(ScreenSocialReport.this);
				picker.theme(R.style.CustomImagePickerTheme);
				picker.folderMode(false);
				picker.toolbarArrowColor(Color.BLACK);
				picker.multi();
				picker.limit(6);
				picker.showCamera(true);
				picker.imageDirectory("Camera");
				picker.enableLog(false);
				picker.start();
			}
		});
		
		userSession = SessionManager.getInstance();
		messageInput = (EditText) findViewById(R.id.editTextSocialReport);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshSocialReport);
		// A pull-to-refresh reloads the thread.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadMessages(0, true);
			}
		});
		
		messageInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					onInputFocus();
				} else {
					onInputBlur();
				}
			}
		});
		
		messageInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable input) {
					// Send is enabled only while the text is non-empty, so an image-only post
					// cannot be sent. Clearing the text in resetInputForm disables it again.
					sendButton.setEnabled(input.length() > 0);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {

				}
			});

		// The keyboard is forced visible only if the input actually took focus.
		if (openKeyboard) {
			if (messageInput.requestFocus()) {
				getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}

		avatarView = (ImageView) findViewById(R.id.imgButtonTopBarUserProfile);
		avatarView.setVisibility(View.VISIBLE);
		avatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the signed-in user's own profile, not the profile of a message author.
				openUserProfile(userSession.getCurrentUser().getExternalId());
			}
		});
	}

	private void onInputFocus() {

	}

    private void onInputBlur() {

    }

	/**
	 * Keeps the picked list and shows its size before a plus sign: 3 images give "3+", and an
	 * empty list gives "+", the same label resetInputForm restores.
	 */
	private void updateImageCount(List<com.esafirm.imagepicker.model.Image> images) {
		String text = "" + images.size();
		if (images.size() == 0) {
			text = "";
		}
		selectedImages = images;
		uploadButton.setText(text + "+");
	}
	
	private void openUserProfile(String userExtId) {
		Intent activIntent = new Intent(getApplicationContext(), ScreenUserProfile.class);
		activIntent.putExtra("caller", "ScreenSocialReport");
		activIntent.putExtra("_user_externalId", userExtId);
		startActivity(activIntent);
		if (animationEnabled) {
			overridePendingTransition(R.anim.slide_in_down, R.anim.fadeout);
		}
	}
	
	/**
	 * Sends every selected image in one multipart POST and links it to the new message through a
	 * "_userReport_id" header carrying insertId. The headers are set on the shared client, so both
	 * callbacks remove "_userReport_id" and "Content-Type" to keep them off later requests.
	 */
	private void uploadImages(final int insertId) {
		apiClient.addHeader("_userReport_id", ""+insertId);
		// Any earlier Content-Type is dropped before the multipart type with this request's
		// boundary is added below.
		ApiClient.removeHeader("Content-Type");
		RequestParams params = new RequestParams();
		params.setForceMultipartEntityContentType(true);
		cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder entityBuilder = cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder.create();
		entityBuilder.setMode(cz.msebera.android.httpclient.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
		// The boundary is built from the current time in milliseconds, and the same string goes
		// into both the entity and the Content-Type header so the server can split the parts.
		String boundary = "-------------" + System.currentTimeMillis();
		entityBuilder.setBoundary(boundary);
		// Each file is read whole into memory and added as a part named "file" with type
		// image/jpeg, whatever its real format. Six images therefore mean six byte arrays held at
		// once.
		for (int i=0; i<selectedImages.size(); i++) {
			File f = new File(selectedImages.get(i).getPath());
			byte[] imageBytes = DatabaseDownloader.readFileBytes(f);
			cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody imageBody = new cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody(imageBytes, cz.msebera.android.httpclient.entity.ContentType.create("image/jpeg"), selectedImages.get(i).getName());
			entityBuilder.addPart("file", imageBody);
		}
		cz.msebera.android.httpclient.HttpEntity entity = entityBuilder.build();
		String contentType = "multipart/form-data; boundary="+boundary;
		apiClient.addHeader("Content-Type", contentType);
		apiClient.postMultipart(getBaseContext(), "/v1/userReport/upload", entity, contentType, new com.loopj.android.http.AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
				ApiClient.removeHeader("_userReport_id");
				ApiClient.removeHeader("Content-Type");
				AppMessages.log("## ERROR API 1");
				KmsGraphController.logApiTimeout(getApplication(), "ERROR API 1");
				// The form is unlocked with the throwable's message, but selectedImages is kept.
				// The text post already exists on the server at this point.
				showPostError(throwable.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				ApiClient.removeHeader("_userReport_id");
				ApiClient.removeHeader("Content-Type");
				resetInputForm();
				loadMessages(0, true);
			}
		});
	}

	/**
	 * Creates a reply under parentId for the current user. The text is Java-escaped before
	 * sending, so quotes and newlines travel as backslash sequences.
	 */
	private void postMessage(int parentId, String message, final ArrayList<String> imageNames) {
		final RequestParams params = new RequestParams();
		params.put("_user_externalId", userSession.getCurrentUser().getExternalId());
		params.put("_parent_messageId", ""+parentId);
		params.put("text", org.apache.commons.lang3.StringEscapeUtils.escapeJava(message));
		apiClient.post("/v1/userReport/create", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				super.onFailure(statusCode, headers, response, throwable);
				AppMessages.log("## ERROR API 2: " + response);
				KmsGraphController.logApiTimeout(getApplication(), response);
				// Both failure paths unlock the form through showPostError, keeping the typed text
				// and picked images.
				showPostError(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				AppMessages.log("## ERROR API 1: " + String.valueOf(errorResponse));
				KmsGraphController.logApiTimeout(getApplication(), String.valueOf(errorResponse));
				showPostError(String.valueOf(errorResponse));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject jsonResponse) {
				Log.d("asd", "---------------- this is response : " + jsonResponse);
				try {
					JSONObject summary = new JSONObject(jsonResponse.toString());
					JSONObject meta = (JSONObject) summary.get("meta");
					// insertId defaults to -1 when "meta" has no "insertId", and that value is
					// then sent as the upload header.
					int insertId = meta.optInt("insertId", -1);
					// With images picked, the form stays locked until the upload finishes;
					// otherwise it is reset now.
					if (selectedImages != null && selectedImages.size() > 0) {
						uploadImages(insertId);
					} else {
						resetInputForm();
						loadMessages(0, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// When the response cannot be parsed, the error toast shows an empty detail
					// and the thread is still reloaded, because the post may have been stored.
					showPostError("");
					loadMessages(0, true);
				}
			}
		});
	}

	/**
	 * Restores the controls that sendMessage locked, keeps the user's text and images for a retry,
	 * and shows the localized error prefix plus the given detail.
	 */
	private void showPostError(String error) {
		sendButton.setVisibility(View.VISIBLE);
		sendProgress.setVisibility(View.GONE);
		uploadButton.setEnabled(true);
		messageInput.setEnabled(true);
		AppMessages.showToastText(getBaseContext().getString(R.string.error_posting) + " : " + error, this);
	}

	/**
	 * Runs only after a successful post: it unlocks the form, clears the text and picked images,
	 * resets the upload label, hides the keyboard and logs an engagement event.
	 */
	private void resetInputForm() {
		sendButton.setVisibility(View.VISIBLE);
		sendProgress.setVisibility(View.GONE);
		messageInput.setText("");
		uploadButton.setText("+");
		selectedImages = null;
		uploadButton.setEnabled(true);
		messageInput.setEnabled(true);
		inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Analytics.logItemEvent(this, "Engagement", "post_report_answer");
	}

	/**
	 * Fetches all replies for the root report and replaces the list. The startId and showAtStart
	 * arguments do not change the request or how the list is shown.
	 */
	private void loadMessages(int startId, final boolean showAtStart) {
		// The pull-to-refresh spinner is stopped at once, before the request completes.
		refreshLayout.setRefreshing(false);
		RequestParams params = new RequestParams();
		apiClient.get("/v1/userReport/messages/"+socialReport.getId(), params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				KmsGraphController.logApiTimeout(getApplication(), response);
				// Any failure swaps the list for the services error row. A later success hides
				// that row again, but only the list's visibility is left as it was.
				reportList.setVisibility(View.GONE);
				servicesErrorView.setVisibility(View.VISIBLE);
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				KmsGraphController.logApiTimeout(getApplication(), throwable.getMessage());
				reportList.setVisibility(View.GONE);
				servicesErrorView.setVisibility(View.VISIBLE);
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject jsonResponse) {
				Log.d("get", "--/v1/userReport/-- ("+statusCode+") this is response : "+jsonResponse);
				try {
					JSONObject summary = new JSONObject(jsonResponse.toString());
					// Expects a "data" array of message objects. Each one is parsed through a
					// fresh Message's fromJson, in server order.
					JSONArray messages = (JSONArray) summary.get("data");
		        	ArrayList<Message> messagesObj = new ArrayList<Message>();
		        	for (int i=0; i < messages.length(); i++) {
		        		JSONObject msg = (JSONObject) messages.get(i);
		        		Message message = new Message();
		        		messagesObj.add(message.fromJson(msg));
		        	}
		        	showMessages(messagesObj);
			        // The initial loading panel is hidden only after a successful parse, so a
			        // failure on the first load leaves the error row showing.
			        loadingLayout.setVisibility(View.GONE);
			        servicesErrorView.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					refreshLayout.setRefreshing(false);
				}
			}
		});
	}
	
	/**
	 * Flags another user's message for moderation with the reporter's external id. On success the
	 * thread is reloaded, and on either failure the stored token is cleared with saveToken(null).
	 */
	private void reportMessage(final int messageId) {
		final RequestParams params = new RequestParams();
		params.put("_userReport_id", ""+messageId);
		params.put("_reporter_externalId", userSession.getCurrentUser().getExternalId());
		apiClient.post("/v1/moderation/message/create", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				super.onFailure(statusCode, headers, response, throwable);
				AppMessages.log("## ERROR API 2: " + response);
				KmsGraphController.logApiTimeout(getApplication(), response);
				apiClient.saveToken(null);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				AppMessages.log("## ERROR API 1: " + String.valueOf(errorResponse));
				KmsGraphController.logApiTimeout(getApplication(), String.valueOf(errorResponse));
				apiClient.saveToken(null);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				loadMessages(0, false);
			}
		});
	}

	/**
	 * The root report is inserted at index 0 of the list it receives, so it is always the first
	 * row. A new adapter and layout manager are created on every load, which resets the scroll
	 * position.
	 */
	private void showMessages(ArrayList<Message> messagesFeed) {
        messagesFeed.add(0, socialReport);
        reportAdapter = new SocialReportAdapter(this, null, getSupportFragmentManager(), messagesFeed, 2);
        layoutManager = new LinearLayoutManager(this);
        reportList.setLayoutManager(layoutManager);
        reportList.setHasFixedSize(true);
        reportAdapter.setListener(this);
        reportList.setAdapter(reportAdapter);
	}
	
	private void loadUserAvatar() {
		// Runs on every onResume, so a changed profile picture shows when the user comes back. It
		// falls back to a default face on error and is cropped with roundTransform.
		RequestCreator request = com.squareup.picasso.Picasso.get().load(userSession.getCurrentUser().getProfilePicSmall());
		request.error(R.drawable.ic_face_3x);
		request.fit();
		request.transform(roundTransform);

		request.into(avatarView);
	}
	
	/**
	 * Reuses the shared custom title layout: the search, autocomplete, menu and favourite controls
	 * are hidden, the radar keeps its space while invisible, and the title shows the resort
	 * provider in upper case.
	 */
	private void setupTopBar() {
		titleView = (TextView) findViewById(R.id.title);
		LinearLayout searchButton = (LinearLayout) findViewById(R.id.button_search_main);
		LinearLayout radarButton = (LinearLayout) findViewById(R.id.button_radar_main);
		LinearLayout goBackButton = (LinearLayout) findViewById(R.id.title_back_layout);
		
		AutoCompleteTextView autocomplete = (AutoCompleteTextView) findViewById(R.id.autoCompleteMain);
		autocomplete.setVisibility(View.GONE);
		
		radarButton.setVisibility(View.INVISIBLE);

		searchButton.setVisibility(View.GONE);
		findViewById(R.id.button_menu_main).setVisibility(View.GONE);
		findViewById(R.id.button_favourite).setVisibility(View.GONE);
		
		titleView.setText(resort.provider.toUpperCase());
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		goBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes the screen and plays the right-slide animation only when animations
				// are enabled.
				finish();
				if (animationEnabled) {
					overridePendingTransition(R.anim.activ1_slide_right, R.anim.activ2_slide_right);
				}
			}
		});
	}

	/**
	 * On each touch down, when a text field has focus and the touch lands outside both its visible
	 * area and the whole input container, focus is cleared and the keyboard hidden. Touches on the
	 * send or upload buttons keep the keyboard open because they are inside the container. The
	 * event is always passed on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if ( v instanceof EditText) {
	            Rect outRect = new Rect();
	            v.getGlobalVisibleRect(outRect);
	            if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
	            	if (!isInsideInputArea((int)ev.getRawX(), (int)ev.getRawY())) {
		            	Log.d("focus", "touchevent");
		                v.clearFocus();
		                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            	}
	            }
	        }
	    }
	    return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Tests the point against the container's on-screen box, edges included. For a container at
	 * (0, 1800), 1080 wide and 120 high, (540, 1920) counts as inside and (540, 1921) does not.
	 */
	boolean isInsideInputArea(int x, int y) {
		int[] coords = new int[2];
		inputContainer.getLocationOnScreen(coords);
		int left = coords[0];
		int top = coords[1];
		int right = left + inputContainer.getWidth();
		int bottom = top + inputContainer.getHeight();
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that the image picker recognises as its own update the count; every other
		// result just goes to the superclass.
		if (com.esafirm.imagepicker.features.ImagePicker.shouldHandle(requestCode, resultCode, data)) {
			updateImageCount(com.esafirm.imagepicker.features.ImagePicker.getImages(data));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id set in onCreateContextMenu picks the action: 1 flags another user's message
		// and 2 deletes the user's own. In both cases the group id holds the message id.
		switch (item.getItemId()) {
		case 1:
			final int messageId = item.getGroupId();
			showReportDialog(messageId);
			break;
		case 2:
			final int reportId = item.getGroupId();
			deleteReport(reportId);
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout can
		// only be set after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main_social_report);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// The long-pressed view is an ImageButton whose tag holds the message's adapter position,
		// which is why reportAdapter must exist before a menu opens.
		ImageButton button = (ImageButton) v;
		int messagePos = (Integer) button.getTag();
		Message message = reportAdapter.getReport(messagePos);
		int menuItemText;
		int menuItemId;
		// Authors are compared by external id, ignoring case. Only the author is offered deletion,
		// and everyone else is offered the inappropriate-content flag.
		boolean isMyMessage = message.getUserExternalId().equalsIgnoreCase(userSession.getCurrentUser().getExternalId());
		int msgId = message.getId();
		if (isMyMessage) {
			menuItemText = R.string.menu_reports_delete;
			menuItemId = 2;
		} else {
			menuItemText = R.string.menu_reports_innapropiate;
			menuItemId = 1;
		}
		// Exactly one item is added, with the message id stored as its group id for
		// onContextItemSelected to read back.
		menu.add(msgId, menuItemId, 0, getString(menuItemText));
	}

	@Override
	public void onPause() {
		super.onPause();
		// The interstitial set in onResume is cleared whenever the screen leaves the foreground.
		Snow2dayApp.clearInterstitial();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.logScreenView(this, "User Report Messages");
		Snow2dayApp.setInterstitial();
		loadUserAvatar();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bundle is emptied after the superclass fills it, so no view or fragment state is
		// restored when the activity is recreated; onStart rebuilds everything from the intent.
		outState.clear();
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle extras = getIntent().getExtras();
        // The static database is opened here whether or not extras exist.
        DatabaseHelper dbHelper = new DatabaseHelper("datos_estaticos.db");
        socialReport = (Message) getIntent().getSerializableExtra("socialReport");

        // resort is set only here, and setupTopBar reads resort.provider, so this screen needs
        // intent extras.
        if (extras != null) {
        	openKeyboard = extras.getBoolean("openKeyboard");
        	// The extras' resortId is used only to find the country prefix, while the resort's
        	// static data comes from ScreenResort.currentResortId.
        	ScreenResortFirstTab.country = dbHelper.getCountryPrefixByResortId(extras.getInt("resortId"));
        	// Opens the country's dynamic database; the instance is not kept
        	new DatabaseHelper("datos_dinamicos_" + ScreenResortFirstTab.country + ".db");
        	resort = new Resort();
        	dbHelper.fillStaticData(ScreenResort.currentResortId, resort);        	
        }
        
        // Extras must be read before this point, because initViews reads openKeyboard, setupTopBar
        // reads resort, and loadMessages needs socialReport's id.
        initViews();
 		setupTopBar();
 		loadMessages(0, true);
 		// The app-level activity tracking is started here and stopped in onStop, so the two calls
 		// stay paired with the start and stop lifecycle.
 		Snow2dayApp.onActivityResumed();
	}

	@Override
	public void onStop() {
		super.onStop();
		Snow2dayApp.onActivityStopped();
	}
	
	/**
	 * Toggles the user's love on a message: a loved message sends value 0 and any other sends 1.
	 * The thread is reloaded on success so the new state and counts come from the server, and
	 * failures are only logged.
	 */
	@Override
	public void onReportSelected(final Message msg) {
		int newValue = 1; // 1 = love, 0 = unlove
		if (msg.isLoved()) {
			newValue = 0;
		}
		final RequestParams params = new RequestParams();
		params.put("value", ""+newValue);
		apiClient.post("/v1/love/message/"+msg.getId()+"/create", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				super.onFailure(statusCode, headers, response, throwable);
				AppMessages.log("## ERROR API 2: " + response);
				KmsGraphController.logApiTimeout(getApplication(), response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				AppMessages.log("## ERROR API 1: " + String.valueOf(errorResponse));
				KmsGraphController.logApiTimeout(getApplication(), String.valueOf(errorResponse));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject jsonResponse) {
				loadMessages(0, false);
			}
		});
	}
}
