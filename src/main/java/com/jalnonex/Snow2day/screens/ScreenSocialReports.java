/*
 * Shows a screen where users read, post, like, flag and delete short reports about one resort,
 * with a ranking header and a 24-hour average value above the list. onStart loads the resort from
 * the local databases, then initViews wires the widgets, setupTopBar fills the title bar and
 * loadReports(0, true) fetches the first page. Each page whose JSON parses then triggers
 * loadRanking and loadCurrentValue. Posting runs sendReport, then createReport, then uploadImages
 * when pictures were picked, then onPostSuccess, and ends by reloading from the top. Several
 * listeners read the shared fields reports, selectedImages, suggestedValue and locationState, so
 * initViews must run before any network callback touches the views.
 */
package com.jalnonex.Snow2day.screens;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.esafirm.imagepicker.features.ImagePicker;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.DatabaseDownloader;
import com.jalnonex.Snow2day.adapters.SocialRankingAdapter;
import com.jalnonex.Snow2day.adapters.SocialReportAdapter;
import com.jalnonex.Snow2day.adapters.SocialReportValuesAdapter;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.info.Message;
import com.jalnonex.Snow2day.info.SummaryItem;
import com.jalnonex.Snow2day.location.LocationFetcher;
import com.jalnonex.Snow2day.location.SessionManager;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.ApiClient;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.ImageShare;
import com.jalnonex.Snow2day.util.KmsGraphController;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's ReportClickListener, so a tap on a report toggles its like. Also serves
 * as the LocationFetcher callback, so a location result decides whether the next post is sent as
 * verified.
 */
public class ScreenSocialReports extends FragmentActivity implements SocialReportAdapter.ReportClickListener,
                                                                                LocationFetcher.LocationCallback{
    /* LAYOUT ITEMS */
    private TextView titleView = null;
    /**
     * Its selected state is the verified flag sent with each post. Only onLocationFound sets it,
     * and only when the resort is under 7 km away.
     */
    private ImageButton locationCheck = null;
    /**
     * Hidden by sendReport while a post is in flight and shown again by showPostError or
     * onPostSuccess.
     */
    private Button sendButton = null;
    private ProgressBar sendProgress = null;
    private Button uploadButton = null;
    /**
     * Several listeners reference this field before it is assigned near the end of initViews. They
     * only read it once they fire, by which time it is set.
     */
    private EditText messageInput = null;
    private ImageButton newPostButton = null;
    private LinearLayout inputContainer = null;
    private LinearLayout sliderValueContainer = null;
    private RecyclerView reportsList = null;
    private SocialReportAdapter reportsAdapter = null;
    /**
     * The paging listener casts this to LinearLayoutManager to find the first visible row, so it
     * must stay a LinearLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;
    private LinearLayout headerContainer = null;
    private LinearLayout last60Container = null;
    private LinearLayout last24Container = null;
    private LinearLayout sliderContainer = null;
    private LinearLayout loadingContainer = null;
    private TextView last60Row1 = null;
    private TextView last60Row2 = null;
    private TextView last60Title = null;
    private ImageView last60Avatar = null;
    private ImageView last24Value = null;
    private TextView errorRow = null;
    private ImageButton value01Button = null;
    private ImageButton value02Button = null;
    private ImageButton value03Button = null;
    private LinearLayout checkinContainer = null;
    private TextView checkinText = null;
    private TextView emptyRow = null;
    private SwipeRefreshLayout refreshLayout = null;
    private ImageView topBarAvatar = null;
    /* FLAGS */
    private boolean animEnabled;
    /**
     * Read from the starting intent. When true, onStart opens the input and starts a location
     * check as soon as the screen is built.
     */
    private boolean autoCheckin = false;
    /**
     * Set when the image picker opens, so losing focus while the picker covers the screen does not
     * collapse the input. onResume clears it and reopens the input.
     */
    private boolean pendingUpload = false;
    /* OBJECTS */
    private int resortId;
    private Resort resort;
    /**
     * Shared by the paging listener, which reads the last report's id as the next page cursor, and
     * by the 24-hour dialog. loadReports clears it when lastRow is 0 and appends to it otherwise.
     */
    private ArrayList<Message> reports;                     // reporte - mensajes
    /**
     * Null until the first ranking response. The header click passes it to showRankingList, which
     * returns early on null or empty.
     */
    private ArrayList<SummaryItem> rankingUsers;            // ranking
    private SharedPreferences prefs;
    private ApiClient apiClient;
    /**
     * Null when nothing is picked. onActivityResult fills it from the picker and onPostSuccess
     * sets it back to null.
     */
    private List<com.esafirm.imagepicker.model.Image> selectedImages;
    private SessionManager userSession;
    private InputMethodManager inputManager;
    /* INSTANCE VARS */
    private int suggestedValue = -1;
    /**
     * Used as the corner radius in dp for both rounded transformations below.
     */
    int avatarSize = 200;
    /**
     * Gray-bordered rounding used for the top bar avatar and the ranking leader.
     */
    Transformation avatarCircle = new RoundedTransformationBuilder().borderColor(Color.LTGRAY).borderWidthDp(1.0f).cornerRadiusDp(avatarSize).oval(false).build();
    /**
     * White-bordered rounding used only for the user picture in the reward dialog.
     */
    Transformation bigfootCircle = new RoundedTransformationBuilder().borderColor(Color.WHITE).borderWidthDp(1.0f).cornerRadiusDp(avatarSize).oval(false).build();

    /**
     * Each checkLocation call replaces it with a new fetcher. onRequestPermissionsResult uses the
     * latest instance once permission is granted.
     */
    private LocationFetcher locationTracker = null;
    // ESTADO DE LA LOCALIZACION
    final static int LOCATION_NONE = 0;
    final static int LOCATION_CLOSE = 1;
    final static int LOCATION_FAR = 2;
    /**
     * Starts as LOCATION_NONE and is changed only by onLocationFound. showInput reads it and keeps
     * the slider hidden while it is LOCATION_FAR.
     */
    private int locationState = LOCATION_NONE;

    public ScreenSocialReports() {
        super();
    }

    /**
     * Asks for confirmation before flagging another user's report, with the id taken from the
     * context menu group. Only the yes button calls reportMessage; both buttons dismiss the
     * dialog.
     */
    private void showReportConfirm(final int reportId){
        final PrettyDialog dialog = new PrettyDialog(new ContextThemeWrapper(ScreenSocialReports.this, R.style.CustomThemeModal));
        dialog.setTitle(getString(R.string.alert_report_title))
                .setMessage(getString(R.string.alert_report_description))
                .setIcon(R.drawable.ic_s2d_med)
        .addButton(getString(R.string.yes),
                R.color.pdlg_color_white,
                R.color.pdlg_color_green,
                new PrettyDialogCallback() {
                    @Override
                    public void onClick() {
                        reportMessage(reportId);
                        dialog.dismiss();
                    }
                })
        .addButton(getString(R.string.button_cancel),
                R.color.pdlg_color_white,
                R.color.pdlg_color_gray,
                new PrettyDialogCallback() {
                    @Override
                    public void onClick(){
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Highlights one of the three value buttons by dimming the other two to 0.2 alpha. It maps the
     * button index to the value sent to the server: 1 gives 1, 2 gives 5 and 3 gives 9. Any other
     * index, such as the -1 passed by onPostSuccess, restores full opacity on all three and clears
     * the choice back to -1.
     */
    private void updateValueButtons(int value){
        switch(value){
            case 1:
                value01Button.setAlpha(1.0f);
                value02Button.setAlpha(0.2f);
                value03Button.setAlpha(0.2f);
                suggestedValue = 1;
                break;
            case 2:
                value01Button.setAlpha(0.2f);
                value02Button.setAlpha(1.0f);
                value03Button.setAlpha(0.2f);
                suggestedValue = 5;
                break;
            case 3:
                value01Button.setAlpha(0.2f);
                value02Button.setAlpha(0.2f);
                value03Button.setAlpha(1.0f);
                suggestedValue = 9;
                break;
            default:
                value01Button.setAlpha(1.0f);
                value02Button.setAlpha(1.0f);
                value03Button.setAlpha(1.0f);
                suggestedValue = -1;
                break;
        }
    }

    /**
     * Hides the keyboard, locks the text field and upload button, and swaps the send button for a
     * spinner before the request. This keeps the same text from being sent twice while it is in
     * flight. showPostError or onPostSuccess undo the lock.
     */
    private void sendReport(){
        inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        messageInput.setEnabled(false);
        uploadButton.setEnabled(false);
        sendButton.setVisibility(View.GONE);
        sendProgress.setVisibility(View.VISIBLE);
        // The image list argument is always empty here. Pictures are attached afterwards by
        // uploadImages, once the server has returned the new report id.
        createReport(messageInput.getText().toString(), new ArrayList<String>());
    }

    /**
     * Deletes one of the user's own reports (menu option 2). On success it reloads from the top
     * with generate set. No failure handler is given, so on an error the list stays as it was.
     */
    private void deleteReport(final int reportId){
        String uri = "/v1/userReport/" + reportId + "/delete";
        ApiClient.delete(uri, new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, JSONObject object) {
                loadReports(0, true);
            }
        });
    }


    /**
     * Turns a boolean into "1" or "0" for a form field.
     */
    private String boolFlag(boolean b){
        return (b) ? "1" : "0";
    }

    /**************************************************************************************************************
     ** INIT / START ACTITIVY
     **************************************************************************************************************/
    private void initViews(){
        // Called from every onStart after resort is loaded. The adapter, the empty-row text and
        // the ranking title below read resort, so the order matters. Each run rebuilds the
        // adapter, the listeners and the reports list.
        Snow2day.currentContext  = this;
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // A fresh list on each run, so paging and the 24-hour dialog start empty until the first
        // page arrives.
        reports = new ArrayList<>();
        apiClient = new ApiClient(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        animEnabled = prefs.getBoolean("PREF_ANIM_ENABLED", true);
        reportsList = (RecyclerView) findViewById(R.id.listViewUserReports);
        layoutManager = new LinearLayoutManager(ScreenSocialReports.this);
        reportsList.setLayoutManager(layoutManager);
        // * Main
        reportsList.setHasFixedSize(true);
        // The adapter starts empty and gets its rows through showReports.
        reportsAdapter = new SocialReportAdapter(ScreenSocialReports.this, resort, getSupportFragmentManager(), new ArrayList<Message>(), 1);
        reportsAdapter.setListener(this);
        reportsList.setAdapter(reportsAdapter);
        // A new ScrollPagingListener starts with loading true and lastTotal 0. It therefore waits
        // for the first page to arrive before it may request another.
        reportsList.setOnScrollListener(new ScrollPagingListener());
        // * Loading
        loadingContainer = (LinearLayout)findViewById(R.id.linearSocialReportsLoading);
        // * Slider
        sliderContainer = (LinearLayout)findViewById(R.id.linearLayoutSocialReportsSlider);
        // Stays hidden until showInput or a successful location check reveals it.
        sliderContainer.setVisibility(View.GONE);
        checkinContainer = (LinearLayout)findViewById(R.id.linearLayoutCheckin);
        // Tapping the check-in area acts exactly like tapping the location button.
        checkinContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationCheck.performClick();
            }
        });
        value01Button = (ImageButton)findViewById(R.id.btnSocialReportsCurrentValue01);
        // Returning true consumes every touch, so animateValueTouch sees both the press and the
        // release and the button's own click handling never runs.
        value01Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                animateValueTouch(v, event, 1);
                return true;
            }
        });
        value02Button = (ImageButton)findViewById(R.id.btnSocialReportsCurrentValue02);
        value02Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                animateValueTouch(v, event, 2);
                return true;
            }
        });
        value03Button = (ImageButton)findViewById(R.id.btnSocialReportsCurrentValue03);
        value03Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                animateValueTouch(v, event, 3);
                return true;
            }
        });
        // * Header
        headerContainer = (LinearLayout)findViewById(R.id.linearSocialReportsHeader);
        // Hidden until loadRanking parses a ranking response.
        headerContainer.setVisibility(View.GONE);
        checkinText = (TextView)findViewById(R.id.tvSocialReportsCheckin);
        ((TextView)findViewById(R.id.tvSocialReportsRecomendTitle)).setText(getString(R.string.recomend_visit_title));

        last60Container = (LinearLayout)findViewById(R.id.linearLayoutSocialReportsLast60days);
        // Opens the full ranking dialog, which does nothing until rankingUsers holds at least one
        // entry.
        last60Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRankingList(rankingUsers);
            }
        });
        last24Container = (LinearLayout)findViewById(R.id.linearLayoutSocialReportsLast24hours);
        // Hidden until loadCurrentValue finds an average for the resort.
        last24Container.setVisibility(View.GONE);
        last24Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLast24Hours(reports);
            }
        });
        last60Title = (TextView)findViewById(R.id.tvSocialReportsLast60daysTitle);
        // Fills the title's placeholder with 60.
        last60Title.setText(String.format(getBaseContext().getString(R.string.last_x_days), "60"));
        // * Empty row
        emptyRow = (TextView)findViewById(R.id.servicesEmptyRow);
        emptyRow.setVisibility(View.GONE);
        // Puts the resort's provider name into the message shown when the list is empty.
        emptyRow.setText(String.format(getString(R.string.social_reports_post_motivation_first), resort.provider));
        // * Top 1 ranking row
        last60Row1 = (TextView)findViewById(R.id.tvSocialReportsLast60daysRow1);
        last60Row2 = (TextView)findViewById(R.id.tvSocialReportsLast60daysRow2);
        last24Value = (ImageView)findViewById(R.id.imageviewSocialReportsLast24hoursValue);
        last60Avatar = (ImageView)findViewById(R.id.imageViewSocialReportsLast60days);
        // * Error row
        errorRow = (TextView)findViewById(R.id.servicesErrorRow);
        // * Input data
        new DatabaseHelper("datos_estaticos.db");
        inputContainer = (LinearLayout)findViewById(R.id.containerSocialReportsInput);
        inputContainer.setVisibility(View.GONE);
        newPostButton = (ImageButton)findViewById(R.id.buttonNewPost);
        // The focus listener also opens the input when the field gains focus. Calling showInput
        // directly covers the case where the field already has focus, so requestFocus changes
        // nothing.
        newPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageInput.requestFocus();
                showInput();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        sliderValueContainer = (LinearLayout)findViewById(R.id.linearContainerSliderValue);
        sliderValueContainer.setVisibility(View.GONE);
        locationCheck = (ImageButton)findViewById(R.id.btnSocialReportsLocationCheck);
        // A location lookup starts only while the button is not yet selected. After a successful
        // check, further taps only clear the check-in background.
        locationCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!locationCheck.isSelected()){
                    checkLocation();
                }
                checkinContainer.setBackground(null);
            }
        });
        sendProgress = (ProgressBar)findViewById(R.id.loagingSocialReportsSend);
        sendProgress.setVisibility(View.GONE);
        sendButton = (Button)findViewById(R.id.btnSocialReportsSend);
        // The text watcher below enables this button only while the field holds text.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReport();
            }
        });
        uploadButton = (Button)findViewById(R.id.btnSocialReportsUpload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the picker opens so that the focus loss it causes leaves the input
                // visible. onResume turns the flag off again.
                pendingUpload = true;
                // An existing selection is replaced by an empty list before picking again. A null
                // selection stays null until onActivityResult stores the picker result.
                if(selectedImages != null)
                    selectedImages = new ArrayList<>();
                // Opens a flat, multi-select picker of up to 6 images with a camera option. The
                // chosen images come back through onActivityResult.
                ImagePicker.create(ScreenSocialReports.this)
                        .theme(R.style.CustomImagePickerTheme)
                        .folderMode(false)
                        .toolbarArrowColor(Color.BLACK)
                        .multi()
                        .limit(6)
                        .showCamera(true)
                        .imageDirectory("Camera")
                        .enableLog(false)
                        .start();
            }
        });
        userSession = SessionManager.getInstance();
        messageInput = (EditText)findViewById(R.id.editTextSocialReports);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.pullToRefreshSocialReports);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull to refresh reloads from the top with generate set to 1. loadReports
                        // stops the spinner as soon as it starts.
                        loadReports(0, true);
                    }
                }
        );
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus opens the input panel and losing it closes it. hideInput ignores
                // the loss while an image pick is pending.
                if(b) showInput(); else hideInput();
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button is enabled only while the field holds at least one character, so
                // an empty report cannot be sent from it.
                sendButton.setEnabled((editable.length() > 0));
            }
        });
        topBarAvatar = (ImageView)findViewById(R.id.imgButtonTopBarUserProfile);
        topBarAvatar.setVisibility(View.VISIBLE);
        topBarAvatar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Opens the profile of the signed-in user held by the session.
                openUserProfile(userSession.getCurrentUser().getExternalId());
            }
        });
    }

    /**
     * Collapses the input back to the new-post button, restores the top-border background and
     * re-enables clicks on list rows. It returns early while pendingUpload is set, so the panel
     * survives the trip to the image picker.
     */
    private void hideInput(){
        if(pendingUpload)
            return;
        sliderContainer.setVisibility(View.GONE);
        inputContainer.setBackground(getBaseContext().getResources().getDrawable(R.drawable.border_set_top));
        newPostButton.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.GONE);
        reportsAdapter.setClicksEnabled(true);
    }

    /**
     * Expands the input and blocks row clicks while the user writes. The slider area is shown
     * unless the user was found too far away. The value buttons inside it appear only once the
     * location check has selected the location button.
     */
    private void showInput(){
        inputContainer.setVisibility(View.VISIBLE);
        newPostButton.setVisibility(View.GONE);
        reportsAdapter.setClicksEnabled(false);
        if(locationState != LOCATION_FAR) {
            sliderContainer.setVisibility(View.VISIBLE);
            inputContainer.setBackgroundColor(getBaseContext().getResources().getColor(R.color.v2_white));
            if (locationCheck.isSelected())
                sliderValueContainer.setVisibility(View.VISIBLE);
            else
                sliderValueContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Each call builds a new fetcher with this activity as both context and callback. The answer
     * arrives in onLocationFound, or after a permission prompt through onRequestPermissionsResult.
     */
    private void checkLocation(){
        locationTracker = new LocationFetcher(this, this);
        locationTracker.requestLocation();
    }

    /**
     * Stores the picked images for the next post. onActivityResult calls refreshTopBar right
     * after, which shows the count on the upload button.
     */
    private void setSelectedImages(List<com.esafirm.imagepicker.model.Image> images) {
        if (images.size() > 0) {

        }
        this.selectedImages = images;
    }

    // ** PROFILE ************************************************************************************
    private void openUserProfile(String externalId){
        // Passes the caller name and the user's external id as extras to the profile screen.
        Intent intentUser = new Intent(getApplicationContext(), ScreenUserProfile.class);
        intentUser.putExtra("caller", "ScreenSocialReports");
        intentUser.putExtra("_user_externalId", externalId);
        startActivity(intentUser);
        // The slide transition runs only when animations are enabled in the preferences read by
        // initViews.
        if (animEnabled) {
            overridePendingTransition(R.anim.slide_in_down, R.anim.fadeout);
        }
    }

    /**************************************************************************************************************
     ** IMAGES
     **************************************************************************************************************/
    private void uploadImages(final int reportId, final JSONObject data){
        // Attaches the images to a report that already exists. The report id travels as a request
        // header, not as a form field.
        apiClient.addHeader("_userReport_id", ""+reportId);
        // Any earlier Content-Type header is dropped so that the multipart type set below, with
        // its boundary, takes its place.
        ApiClient.removeHeader("Content-Type");
        RequestParams params = new RequestParams();
        params.setForceMultipartEntityContentType(true);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The boundary is built from the current time and reused in the Content-Type header, so
        // the header matches the parts in the body.
        String boundary = "-------------" + System.currentTimeMillis();
        builder.setBoundary(boundary);
        // Each picked image is read fully into memory and added as a part named file, labelled
        // image/jpeg and carrying the image's own file name.
        for(int i=0; i<selectedImages.size(); i++) {
            byte[] imageBytes = DatabaseDownloader.readFileBytes(new File(selectedImages.get(i).getPath()));
            builder.addPart("file", new ByteArrayBody(imageBytes, ContentType.create("image/jpeg"), selectedImages.get(i).getName()));
        }
        HttpEntity entity = builder.build();
        String contentType = "multipart/form-data; boundary=" + boundary;
        apiClient.addHeader("Content-Type", contentType);
        apiClient.postMultipart(getBaseContext(), "/v1/userReport/upload", entity, contentType, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Both extra headers are removed on success and on failure, so later requests
                // through the client do not carry them.
                ApiClient.removeHeader("_userReport_id");
                ApiClient.removeHeader("Content-Type");
                // The text was already stored by createReport. Success here finishes the post with
                // the data object from that earlier response.
                onPostSuccess(data);
                loadReports(0, true);
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, byte[] bytes, Throwable throwable) {
                ApiClient.removeHeader("_userReport_id");
                ApiClient.removeHeader("Content-Type");
                AppMessages.log("## ERROR API 1");
                KmsGraphController.logApiTimeout(getApplication(), "ERROR API 1");
                // The report text is kept on the server even if this fails. The user only sees the
                // error toast, and the input is unlocked.
                showPostError(throwable.getMessage());
            }

        });
    }

    /**************************************************************************************************************
     ** API CALLS / POST REPORT
     **************************************************************************************************************/
    private void createReport(final String message, ArrayList<String> images){
        // Builds the form for a new report: the author's external id, the resort index, the
        // escaped text, the optional value and the verified flag.
        RequestParams params = new RequestParams();
        params.put("_user_externalId", userSession.getCurrentUser().getExternalId());
        params.put("_resort_id", resort.index+"");
        // The text is escaped with Java string escaping. For example, a newline is sent as a
        // backslash followed by n, and a double quote gets a backslash in front.
        params.put("text", org.apache.commons.lang3.StringEscapeUtils.escapeJava(message));
        if(suggestedValue != -1)
            params.put("suggestedValue", suggestedValue+"");
        // verified is "1" only when the location check placed the user within 7 km of the resort.
        params.put("verified", ""+boolFlag(locationCheck.isSelected()));
        apiClient.post("/v1/userReport/create", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, JSONObject object) {
                Log.d("asd","---------------- this is response : "+object);
                try {
                    // The reply must hold a meta object and a data object. JSONObject.get throws
                    // when either is missing, which leads to the catch block below.
                    JSONObject meta = (JSONObject) new JSONObject(object.toString()).get("meta");
                    JSONObject data = (JSONObject) new JSONObject(object.toString()).get("data");
                    // insertId falls back to -1 when meta lacks it, and that value would then be
                    // sent as the report header of the upload.
                    final int insertId = meta.optInt("insertId", -1);
                    // With images, the post only finishes after the upload succeeds. Without
                    // images, it finishes now and the list reloads from the top.
                    if(selectedImages != null && selectedImages.size() > 0)
                        uploadImages(insertId, data);
                    else {
                        onPostSuccess(data);
                        loadReports(0, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showPostError("");
                    loadReports(0, true);
                }
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                AppMessages.log("## ERROR API 1: "+String.valueOf(errorResponse));
                KmsGraphController.logApiTimeout(getApplication(), String.valueOf(errorResponse));
                showPostError(String.valueOf(errorResponse));
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, String response, Throwable throwable) {
                super.onFailure(responseCode, headers, response, throwable);
                AppMessages.log("## ERROR API 2: "+response);
                KmsGraphController.logApiTimeout(getApplication(), response);
                showPostError(response);
            }
        });
    }

    /**
     * Restores the controls locked by sendReport and keeps the typed text, so the user can retry.
     * It then shows a toast with the error appended after a colon.
     */
    private void showPostError(String error){
        uploadButton.setEnabled(true);
        messageInput.setEnabled(true);
        sendButton.setVisibility(View.VISIBLE);
        sendProgress.setVisibility(View.GONE);
        AppMessages.showToastText(getBaseContext().getString(R.string.error_posting)+" : "+error, this);
    }

    /**
     * Resets the form for the next post. It clears the text and the picked images, sets the upload
     * label back to "+", clears the value selection and hides the keyboard.
     */
    private void onPostSuccess(JSONObject data){
        sendButton.setVisibility(View.VISIBLE);
        sendProgress.setVisibility(View.GONE);
        messageInput.setText("");
        messageInput.setEnabled(true);
        uploadButton.setEnabled(true);
        uploadButton.setText("+");
        selectedImages = null;
        updateValueButtons(-1);
        inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A becameBigfoot value of 1 in the create response opens the reward dialog. A missing key
        // counts as 0.
        if(data.optInt("becameBigfoot", 0) == 1){
            showBigfootReward(data);
        }

        Analytics.logItemEvent(ScreenSocialReports.this, "Engagement", "post_report");
    }

    // ***********************************************************************************************
    // * RANKING
    private void loadRanking(){
        // Fetches the resort ranking, turns each row into a SummaryItem and shows the first entry
        // in the header.
        final String url = "/v1/resort/"+resort.index+ "/ranking";
        apiClient.get(url, new RequestParams(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int responseCode, Header[] headers, JSONObject object) {
                Log.d("get", "--/v1/resort/ranking-- (" + responseCode + ")" + " this is response : " + object);
                try {
                    JSONArray ranking = (JSONArray) new JSONObject(object.toString()).get("data");
                    rankingUsers = new ArrayList<>();
                    for (int i = 0; i < ranking.length(); i++) {
                        JSONObject row = (JSONObject) ranking.get(i);
                        // SummaryItem fields carry other meanings here. subtitle holds the small
                        // picture URL, imageUrl holds the external id that the ranking dialog
                        // reads back to open profiles, note holds the update time, count holds the
                        // points and total holds the position.
                        SummaryItem item = new SummaryItem();
                        item.setTitle(row.optString("firstName"));
                        item.setDetail(row.optString("lastName"));
                        item.setSubtitle(row.optString("profilePicSmall"));
                        item.setImageUrl(row.optString("_externalId"));
                        item.setNote(row.optString("updated"));
                        item.setCount(row.optInt("points"));
                        item.setTotal(row.optInt("position"));
                        rankingUsers.add(item);
                    }
                    // The slide-in animation plays only when there is at least one row and the
                    // header is still hidden. The next statement shows the header in every parsed
                    // case, even for an empty ranking, where showTopRanking fills in dashes.
                    if(ranking.length() > 0)
                         if (headerContainer.getVisibility() == View.GONE) {
                            Animation slide = AnimationUtils.loadAnimation(ScreenSocialReports.this, R.anim.slide_top_to_bottom);
                            headerContainer.setVisibility(View.VISIBLE);
                            headerContainer.startAnimation(slide);
                        }

                    headerContainer.setVisibility(View.VISIBLE);

                    showTopRanking(rankingUsers);
                    refreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without a data array hides the whole header. The refresh spinner
                    // is left untouched on this path.
                    headerContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                // On either failure the 60-day container is made visible and the spinner stopped.
                // The header keeps its previous visibility.
                KmsGraphController.logApiTimeout(getApplication(), error.getMessage());
                last60Container.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, String response, Throwable throwable) {
                KmsGraphController.logApiTimeout(getApplication(), response);
                last60Container.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Fills the header with the first entry of the list, showing its first name, its points and
     * its picture in a gray-bordered circle. An empty list gets the default face and a dash in
     * both rows.
     */
    private void showTopRanking(ArrayList<SummaryItem> list){
        if(list.size() > 0) {
            SummaryItem item = list.get(0);
            last60Row1.setText(item.getTitle());
            // The second row puts the entry's points into the verified-title format string.
            last60Row2.setText(String.format(getBaseContext().getString(R.string.social_reports_verified_title), item.getCount()+""));

            RequestCreator load = Picasso.get().load(item.getSubtitle());
            load.placeholder(R.drawable.placeholder_feed_plain_circle);
            load.error(R.drawable.ic_face_3x);
            load.fit();
            load.transform(avatarCircle);
            load.into(last60Avatar);
        }else{
            RequestCreator load = Picasso.get().load(R.drawable.ic_face_3x);
            load.fit();
            load.transform(avatarCircle);
            load.into(last60Avatar);
            last60Row1.setText("-");
            last60Row2.setText("-");
        }
    }

    private void loadCurrentValue(){
        // Reads the averaged value for the resort. A row with an average shows the matching face
        // image and the 24-hour container. A row without one, where optInt yields -1, hides the
        // container. With several rows the last one decides; with none the container keeps its
        // current state.
        final String url = "/v1/userReport/"+resort.index+ "/currentUsersValue";
        apiClient.get(url, new RequestParams(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int responseCode, Header[] headers, JSONObject object) {
                Log.d("get", "--/v1/resort/ranking-- (" + responseCode + ")" + " this is response : " + object);
                try {
                    JSONArray values = (JSONArray) new JSONObject(object.toString()).get("data");
                    for (int i = 0; i < values.length(); i++) {
                        JSONObject row = (JSONObject) values.get(i);
                        int avg = row.optInt("average", -1);
                        if(avg == -1)
                            last24Container.setVisibility(View.GONE);
                        else{
                            Message.setFaceImage(getBaseContext(), last24Value, avg);
                            last24Container.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**************************************************************************************************************
     ** API CALLS / GET REPORTS
     **************************************************************************************************************/
    private void loadReports(final int lastRow, boolean generateNew) {
        // Stops any pull-to-refresh spinner as soon as the request starts. lastRow is the id of
        // the last shown report, used as a paging cursor, and 0 means start from the top.
        // generateNew is sent as 1 or 0 in the path.
        refreshLayout.setRefreshing(false);
        // withAds is "1" only when the app has neither a no-ads purchase nor a subscription.
        String noAds = (!((Snow2dayApp)getApplicationContext()).hasNoAdsOrSubscription()) ? "1" : "0";
        String generate = (generateNew) ? "1" : "0";
        // For example, resort index 12, lastRow 0, ads shown and generate on give
        // /v1/userReport/12/lastRowId/0/withAds/1/generate/1.
        final String url = "/v1/userReport/"+resort.index+"/lastRowId/"+lastRow+"/withAds/"+noAds+"/generate/"+generate;
        apiClient.get(url, new RequestParams(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int responseCode, Header[] headers, JSONObject object) {
                Log.d("get", "--/v1/userReport/-- (" + responseCode + ")" + " this is response : " + object);
                try {
                    // A lastRow of 0 reloads from the top, so the old rows are cleared before the
                    // new ones are added and paging starts over; any other value appends.
                    if (lastRow == 0) {
                        reports.clear();
                        reportsList.setOnScrollListener(new ScrollPagingListener());
                    }
                    JSONArray json_reports = (JSONArray) new JSONObject(object.toString()).get("data");
                    for (int i = 0; i < json_reports.length(); i++) {
                        JSONObject json_report = (JSONObject) json_reports.get(i);
                        Message rep = new Message().fromJson(json_report);
                        reports.add(rep);
                    }
                    // Each page that parses also refreshes the ranking and the current value, so
                    // paging while scrolling repeats those two requests.
                    showReports(reports);
                    loadRanking();
                    loadCurrentValue();
                    reportsList.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                    errorRow.setVisibility(View.GONE);
                    // An empty result hides the list, leaving only the empty row that showReports
                    // made visible.
                    if(reports.size() == 0)
                        reportsList.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                KmsGraphController.logApiTimeout(getApplication(), error.getMessage());
                // On failure the list hides and the error row shows. Rows already loaded stay in
                // reports for the next attempt.
                reportsList.setVisibility(View.GONE);
                errorRow.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, String response, Throwable throwable) {
                KmsGraphController.logApiTimeout(getApplication(), response);
                reportsList.setVisibility(View.GONE);
                errorRow.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    // * Report message
    private void reportMessage(int msgId){
        // Files a moderation flag for a report on behalf of the current user. On success it
        // reloads from the top with generate off.
        RequestParams params = new RequestParams();
        params.put("_userReport_id", msgId+"");
        params.put("_reporter_externalId", userSession.getCurrentUser().getExternalId());
        String uri = "/v1/moderation/message/create";
        apiClient.post(uri, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, JSONObject object) {
                loadReports(0, false);
            }
        });
    }

    /**************************************************************************************************************
     ** ANIMATIONS
     **************************************************************************************************************/
    // * Grows the touched value button on press; on release shrinks it back and selects its value
    private void animateValueTouch(View v, MotionEvent event, int value){
        // Only press and release are handled. A cancelled touch runs no shrink animation and
        // selects no value.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                AnimatorSet growAnimation = (AnimatorSet)AnimatorInflater.loadAnimator(ScreenSocialReports.this, R.animator.size_increase);
                growAnimation.setTarget(v);
                growAnimation.start();
                break;
            case MotionEvent.ACTION_UP:
                AnimatorSet shrinkAnimation = (AnimatorSet)AnimatorInflater.loadAnimator(ScreenSocialReports.this, R.animator.size_regain);
                shrinkAnimation.setTarget(v);
                shrinkAnimation.start();

                // The value is chosen on release wherever the finger lifts, because the listener
                // consumes the whole gesture.
                updateValueButtons(value);

                break;
        }
    }

    /**
     * Builds a reward dialog from a custom layout. It shows the resort's first photo as the
     * background, the user's large picture in a white-bordered circle and the resort name on top.
     * The dialog offers a continue button and a share button.
     */
    private void showBigfootReward(JSONObject objReward) {

        final View dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.reward_bigfoot, null);

        // Uses the resort's first photo as the background; without one the placeholder shows.
        media.webcam.model.Webcam cam = resort.getPhotoList().isEmpty() ? null : resort.getPhotoList().get(0);
        RequestCreator loadBackground = Picasso.get()
                .load(cam == null ? null : cam.getImageUrl());
        loadBackground.placeholder(R.color.v3_grey_light);
        loadBackground.error(R.drawable.no_feed_plain_landscape);
        loadBackground.fit();
        loadBackground.centerCrop();
        loadBackground.into((ImageView) dialogView.findViewById(R.id.reward_bigfoot_background));

        // profilePicBig defaults to "-" when the reward data lacks it.
        String url = objReward.optString("profilePicBig", "-");
        RequestCreator loadUserImage = Picasso.get()
                .load(url);
        loadUserImage.placeholder(R.drawable.placeholder_feed_plain_circle);
        loadUserImage.error(R.drawable.ic_face_3x);
        loadUserImage.fit();
        loadUserImage.transform(bigfootCircle);
        loadUserImage.into((ImageView) dialogView.findViewById(R.id.reward_bigfoot_user));

        TextView topText = (TextView)dialogView.findViewById(R.id.reward_tv_top);
        topText.setText(resort.provider);

        final PrettyDialog dialog = new PrettyDialog(new ContextThemeWrapper(ScreenSocialReports.this, R.style.CustomThemeModal));
        PrettyDialogCallback shareCallback =
            new PrettyDialogCallback() {

                // Snapshots the dialog's custom view through its drawing cache and builds a bitmap
                // from it before the cache is turned off. It hands that bitmap to ImageShare and
                // dismisses the dialog.
                private void shareRewardImage(){
                    dialogView.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(dialogView.getDrawingCache());
                    dialogView.setDrawingCacheEnabled(false);

                    ImageShare.shareBitmap(ScreenSocialReports.this, bitmap);
                    dialog.dismiss();
                }

                @Override
                public void onClick() {
                    shareRewardImage();
                }
            };

        dialog.setTitle(getBaseContext().getString(R.string.bigfoot_new_title))
                .setMessage(String.format(getBaseContext().getString(R.string.bigfoot_reward_description), resort.provider))
                .setIcon(R.drawable.ic_s2d_med)
                .setView(dialogView)
                .addButton(getBaseContext().getString(R.string.continue_title),
                        R.color.pdlg_color_white,
                        R.color.pdlg_color_gray,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                            }
                        })
                .addButton(getBaseContext().getString(R.string.share),
                        R.color.pdlg_color_white,
                        R.color.pdlg_color_green,
                        shareCallback);
        dialog.show();
    }

    // *****************************************************************************************************************
    // * LAST 24 H DIALOG
    private void showLast24Hours(ArrayList<Message> data){
        // Shows which posts feed the 24-hour average. Only verified reports with a rounded value
        // above -1 that are also marked as used in the average qualify, taken from every page
        // loaded so far. Without any such report, the dialog shows only its text and button.
        Analytics.logItemEvent(ScreenSocialReports.this, "Button", "(Open)Social_24h");
        final PrettyDialog dialog = new PrettyDialog(new ContextThemeWrapper(ScreenSocialReports.this, R.style.CustomThemeModal));
        dialog.setTitle(getBaseContext().getString(R.string.last_24_hours))
                .setMessage(String.format(getBaseContext().getString(R.string.social_reports_average_description), resort.provider))
                .setIcon(R.drawable.pdlg_icon_info)
                .setIconTint(R.color.v2_blue_1)
                .addButton(getBaseContext().getString(R.string.continue_title),
                        R.color.pdlg_color_white,
                        R.color.pdlg_color_gray,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                            }
                        });
        final ArrayList<Message> list = new ArrayList<>();
        for(Message msg: data){
            if(msg.getSuggestedValueRounded() > -1 && msg.isSuggestedValueUsedAverage() && msg.isVerified()){
                list.add(msg);
            }
        }
        if(list.size() > 0) {
            ListView listview = new ListView(ScreenSocialReports.this);
            SocialReportValuesAdapter adapter = new SocialReportValuesAdapter(ScreenSocialReports.this, R.layout.row_social_report_values, list);

            listview.setSelector(R.drawable.selector_lists);
            listview.setDivider(getResources().getDrawable(R.color.v2_white));
            listview.setDividerHeight(2);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // pos indexes the filtered list, not the full reports, so a row opens the
                    // profile of the report shown in it.
                    openUserProfile(list.get(pos).getUserExternalId());
                }
            });
            dialog.setView(listview);
        }
        dialog.show();
    }

    // *****************************************************************************************************************
    // * RANKING DIALOG
    private void showRankingList(final ArrayList<SummaryItem> ranking){
        // Does nothing before the ranking has loaded or when it has no entries.
        if(ranking == null || ranking.size() == 0)
            return;
        Analytics.logItemEvent(ScreenSocialReports.this, "Button", "(Open)Social_ranking");
        ListView listview = new ListView(ScreenSocialReports.this);

        SocialRankingAdapter adapter = new SocialRankingAdapter(ScreenSocialReports.this, R.layout.row_social_report_ranking, ranking);
        listview.setDrawSelectorOnTop(false);
        listview.setSelector(R.drawable.selector_lists);
        listview.setDivider(getResources().getDrawable(R.color.v2_white));
        listview.setDividerHeight(2);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The external id is read from imageUrl, where loadRanking stored it.
                String externalId = ranking.get(pos).getImageUrl();
                openUserProfile(externalId);
            }
        });

        final PrettyDialog dialog = new PrettyDialog(new ContextThemeWrapper(ScreenSocialReports.this, R.style.CustomThemeModal));
        dialog.setMessage(String.format(getBaseContext().getString(R.string.social_reports_post_motivation), resort.provider))
            .setView(listview)
            .setIcon(R.drawable.big_foot_3x)
            .setIconTint(R.color.v2_blue_1)
            .addButton(getString(R.string.continue_title),
                R.color.pdlg_color_white,
                R.color.pdlg_color_gray,
                new PrettyDialogCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    // * REPORTS LIST
    private void showReports(ArrayList<Message> reports){
        // Stores the list back into the field, then either hands it to the adapter and hides the
        // empty row, or shows the empty row when there is nothing to list.
        this.reports = reports;
        if(reports != null && reports.size() != 0) {
            emptyRow.setVisibility(View.GONE);
            reportsAdapter.setReports(reports);
            reportsAdapter.notifyDataSetChanged();
            return;
        }
        emptyRow.setVisibility(View.VISIBLE);
    }

    /* * PAGING LISTENER */
    private class ScrollPagingListener extends RecyclerView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position before loading more.
        private int threshold = 5;
        private int pageCount = 0;
        // The total number of items in the dataset after the last load
        private int lastTotal = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;

        public ScrollPagingListener() {
            super();
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A new page is requested when the rows below the visible ones drop to the threshold
            // or fewer. For example, with 20 rows, 6 visible and the first visible at position 9:
            // 20 - 6 = 14 and 9 + 5 = 14, so 14 <= 14 starts loading.
            int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition(), visibleItemCount = recyclerView.getChildCount(), totalItemCount = reportsAdapter.getItemCount();
            AppMessages.log("onScroll.. first:" + firstVisibleItem + " | visible:" + visibleItemCount + " | totalitems:"+totalItemCount);
            // If it's still loading, we check to see if the dataset count has changed, if so we conclude it has finished loading and update the current page number and total item count.
            if (loading) {
                if (totalItemCount > lastTotal) {
                    loading = false;
                    lastTotal = totalItemCount;
                    pageCount++;

                    AppMessages.log("Anoder page....");
                }
            }
            // If it isn't currently loading and the visible threshold has been breached, mark it as loading again.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold)) {
                AppMessages.log("Loading more data..");
                loading = true;
                // The id of the last loaded report is the cursor. loading stays true until a later
                // scroll sees the row count grow, so a page that adds no rows stops further
                // requests until loadReports(0, ...) installs a fresh listener.
                loadReports(reports.get(reports.size() - 1).getId(), false);
            }
        }
    }
    @Override
    public void onReportSelected(final Message msg){
        // A tap toggles the like: the value is 0 when the report is already loved and 1 otherwise.
        // The list reloads from the top without generate after success. The like event is logged
        // at once, before the reply arrives.
        int value = (msg.isLoved()) ? 0 : 1;
        RequestParams params = new RequestParams();
        params.put("value", value+"");
        apiClient.post("/v1/love/message/"+msg.getId()+"/create", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, JSONObject object) {
                Log.d("asd","---------------- this is response : "+object);
                loadReports(0, false);
            }
        });
        Analytics.logItemEvent(ScreenSocialReports.this, "Engagement", "like");
    }

/**************************************************************************************************************
 ** TOP BAR
 **************************************************************************************************************/
private void refreshTopBar(){
    // Shows the number of picked images followed by "+" on the upload button, for example "3+" for
    // three images, or just "+" with none. It also loads the signed-in user's small picture into
    // the top bar, falling back to the default face.
    String count = "+";
    if(selectedImages != null && selectedImages.size() > 0)
        count = selectedImages.size()+"+";
    uploadButton.setText(count);
    String url = userSession.getCurrentUser().getProfilePicSmall();
    RequestCreator load = Picasso.get().load(url);
    load.error(R.drawable.ic_face_3x);
    load.fit();
    load.transform(avatarCircle);
    load.into(topBarAvatar);
}
    /**
     * Hides the search, radar, menu and favourite controls of the shared title layout and centres
     * the resort name in capitals.
     */
    private void setupTopBar(){
        titleView = (TextView)findViewById(R.id.title);
        LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.button_search_main);
        LinearLayout radarLayout = (LinearLayout)findViewById(R.id.button_radar_main);
        LinearLayout backLayout = (LinearLayout)findViewById(R.id.title_back_layout);
        AutoCompleteTextView searchField = (AutoCompleteTextView)findViewById(R.id.autoCompleteMain);

        searchField.setVisibility(View.GONE);
        radarLayout.setVisibility(View.INVISIBLE);
        buttonLayout.setVisibility(View.GONE);

        findViewById(R.id.button_menu_main).setVisibility(View.GONE);
        findViewById(R.id.button_favourite).setVisibility(View.GONE);

        titleView.setText(resort.provider.toUpperCase());
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Back opens the resort screen with CLEAR_TOP and finishes this screen. An existing resort
        // screen in the task is therefore brought forward instead of being stacked again.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScreenSocialReports.this, ScreenResort.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                if (animEnabled) {
                    overridePendingTransition(R.anim.activ1_slide_right, R.anim.activ2_slide_right);
                }
            }
        });
    }

    // Whether the screen point falls inside the slider / input area
    boolean isTouchInsideInput(int x, int y){
        // SLIDER
        int[] pos = new int[2];
        // Both rectangles use screen coordinates, matching the raw touch coordinates that
        // dispatchTouchEvent passes in.
        sliderContainer.getLocationOnScreen(pos);
        int sx = pos[0], sy = pos[1];
        int width = sliderContainer.getWidth();
        int height = sliderContainer.getHeight();
        // INPUT
        inputContainer.getLocationOnScreen(pos);
        int ix = pos[0], iy = pos[1];
        int iwidth = inputContainer.getWidth();
        int iheight = inputContainer.getHeight();

        // With the slider shown, the accepted band runs from the slider's top down through its own
        // height plus the input's height, so the input is assumed to sit right under the slider.
        // For example, a slider at y=1000 with height 300 and an input of height 150 accepts y up
        // to 1450. Without the slider, the input's own bounds are used.
        if(sliderContainer.getVisibility() == View.VISIBLE){
            if (x < sx || x > sx + width
            || y < sy || y > sy + height + iheight)
                return false;
        }else{
            if (x < ix || x > ix + iwidth
                    || y < iy || y > iy + iheight)
                return false;
        }
        return true;
    }

    /**************************************************************************************************************
     ** OVERRIDEN FUNCTIONS
     **************************************************************************************************************/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside the focused text field and outside the input panel clears the focus and
        // closes the keyboard. The focus listener then collapses the panel through hideInput.
        // Presses on the slider or its buttons keep the panel open. Every event is passed on
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    if (!isTouchInsideInput((int) ev.getRawX(), (int) ev.getRawY())) {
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

    @Override
    public void onLocationFound(Location location){
        // Under 7 km from the resort location, the post counts as verified: the slider and value
        // buttons appear and the location button is selected. For instance, 6500 m gives 6.5 and
        // passes, while 7000 m gives exactly 7 and fails. A failed check hides the check-in area
        // and shows a toast, and showInput then keeps the slider hidden.
        if(location != null){
            Location locResort = resort.getLocation();
            float distance = locResort.distanceTo(location);
            float distanceKm = distance / 1000;

            if(distanceKm < 7){
                // es realista que el usuario esté en el resort
                sliderContainer.setVisibility(View.VISIBLE);
                sliderValueContainer.setVisibility(View.VISIBLE);
                inputContainer.setBackgroundColor(getBaseContext().getResources().getColor(R.color.v2_white));
                locationCheck.setSelected(true);
                checkinText.setVisibility(View.GONE);
                checkinContainer.setVisibility(View.INVISIBLE);
                locationState = LOCATION_CLOSE;
            }else{
                checkinContainer.setVisibility(View.INVISIBLE);
                sliderContainer.setVisibility(View.GONE);
                AppMessages.showToastText(String.format(getString(R.string.social_reports_distance_faraway), resort.provider), getBaseContext());
                locationState = LOCATION_FAR;
            }
        }else{
            // A null location only shows a toast and leaves locationState unchanged, so the user
            // can try the check again.
            AppMessages.showToastText("Problema obteniendo la posicion", getBaseContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result refreshes the top bar, whether or not it came from the image picker.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            setSelectedImages(ImagePicker.getImages(data));
        }
        refreshTopBar();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item's group id carries the report id and its item id the action, as built in
        // onCreateContextMenu. Item 1 flags another user's report after confirmation; item 2
        // deletes the user's own report at once.
        switch (item.getItemId()) {
            case 1: // Flag message like innapropiate
                showReportConfirm(item.getGroupId());
                break;
            case 2: // Delete message
                deleteReport(item.getGroupId());
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView, and its layout set after it.
        // All other setup happens in onStart.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main_social_reports);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Precondition: the pressed view is an ImageButton whose tag holds an Integer position in
        // the adapter.
        ImageButton btn = (ImageButton)v;
        int pos = (Integer)btn.getTag();
        Message report = reportsAdapter.getReport(pos);
        // The owner check ignores case. Owners get only the delete option (id 2) and others only
        // the flag option (id 1), with the report id in the group id.
        boolean isOwner = (report.getUserExternalId().equalsIgnoreCase(userSession.getCurrentUser().getExternalId()));
        int reportId = report.getId();
        int optionId = (isOwner) ? 2 : 1;
        int optionTitle = (isOwner) ? R.string.menu_reports_delete : R.string.menu_reports_innapropiate;

        menu.add(reportId, optionId, 0, getString(optionTitle));
    }

	@Override
	public void onPause(){
		super.onPause();
        // The interstitial is cleared on pause and set again in onResume.
        Snow2dayApp.clearInterstitial();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 6 is handled. When the first permission is granted, the latest
            // fetcher looks up the last known location. The requesting-location flag is cleared
            // whether or not permission was granted.
            case 6: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    locationTracker.findLastKnownLocation();
                }
                ((Snow2dayApp)getApplicationContext()).setRequestingLocation(false);
                return;
            }
        }
    }

	@Override
	public void onResume(){
		super.onResume();

        // Returning from the image picker reopens the input through the new-post button. hideInput
        // was blocked only while pendingUpload was set.
        if(pendingUpload){
            pendingUpload = false;
            newPostButton.performClick();
        }
        Analytics.logScreenView(ScreenSocialReports.this, "User Reports");
        Snow2dayApp.setInterstitial();
        // Top Bar
        refreshTopBar();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after the superclass has written to it drops all saved state. A
        // recreated screen therefore rebuilds everything in onStart from its intent.
        outState.clear();
    }

	@Override
	public void onStart(){
		super.onStart();
        // Each start reloads the resort and rebuilds the screen. With extras, it reads the country
        // prefix for the resort, opens that country's dynamic database and fills a new Resort with
        // static data and webcams.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        DatabaseHelper static_db = new DatabaseHelper("datos_estaticos.db");
        if (extras != null){
            resortId = extras.getInt("resortId");
            autoCheckin = extras.getBoolean("autoCheckin", false);
            ScreenResortFirstTab.country = static_db.getCountryPrefixByResortId(resortId);
            DatabaseHelper dynamic_db = new DatabaseHelper("datos_dinamicos_" + ScreenResortFirstTab.country + ".db");
            resort = new Resort();
            // Static data and webcams are looked up by ScreenResort.currentResortId, not by the
            // resortId extra read above.
            static_db.fillStaticData(ScreenResort.currentResortId, resort);
            resort.photos = dynamic_db.getWebcams(ScreenResort.currentResortId);
        }
        // initViews must follow the resort load because it reads resort.provider. loadReports then
        // fills the list and, through its success path, the header.
        initViews();
        setupTopBar();
        loadReports(0, true);
        Snow2dayApp.onActivityResumed();

        // With autoCheckin, the input opens and a location check starts right after the first load
        // request is sent.
        if(autoCheckin){
            newPostButton.performClick();
            locationCheck.performClick();
        }
	}

    @Override
    public void onStop(){
        super.onStop();
        // Paired with onActivityResumed in onStart, so the app is told about each start and stop
        // of this screen.
        Snow2dayApp.onActivityStopped();
    }

}
