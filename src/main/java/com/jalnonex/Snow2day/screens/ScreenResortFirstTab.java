/*
 * Fills the snow-report tab of a resort screen with the resort's status, snow, weather, lift and
 * map data, plus previews of news, nearby services, access roads, webcams and user reports. Each
 * start runs bindViews and reads the resort name and country from the intent. It then opens a
 * per-country dynamic database and a shared static database, and setupButtons either runs updateUi
 * at once or registers the tab with the parent's download and check tasks so it can be filled
 * later. updateUi resolves the shared resort object, reloads it from the databases, writes the
 * labels and list previews, rebuilds the webcam gallery and finally requests user reports from the
 * API. Most views live in static fields so that the static showStatics and updateNotifications can
 * reach them, but only after bindViews has run. Most click handlers set
 * ScreenResort.childScreenOpened before they start a child screen.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.NetworkChecker;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.ResortStatusClassifier;
import com.jalnonex.Snow2day.StringUtils;
import com.jalnonex.Snow2day.TimestampFormatter;
import com.jalnonex.Snow2day.WindReading;
import com.jalnonex.Snow2day.adapters.NewsPreviewAdapter;
import com.jalnonex.Snow2day.adapters.ServiceResortAdapter;
import com.jalnonex.Snow2day.adapters.StateListAdapter;
import com.jalnonex.Snow2day.adapters.UserReportPreviewAdapter;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.imageloader.PicassoGalleryLoader;
import com.jalnonex.Snow2day.info.Message;
import com.jalnonex.Snow2day.location.SessionManager;
import com.jalnonex.Snow2day.notifications.notifications;
import com.jalnonex.Snow2day.util.ApiClient;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.KmsGraphController;
import com.jalnonex.Snow2day.util.TouchFeedback;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.ViewHelper;
import com.rd.PageIndicatorView;
import com.squareup.picasso.RequestCreator;
import com.raldetia.scrollgalleryviewOld.ScrollGalleryViewOld;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a child activity inside ScreenResort: updateUi casts getParent() to ScreenResort, and
 * the class reads and writes that screen's static resort and flags.
 */
public class ScreenResortFirstTab extends androidx.fragment.app.FragmentActivity {
    private Context activityContext;
    private ScreenResort parentResort;
    private StateListAdapter accessAdapter;
    private ServiceResortAdapter nearbyAdapter;
    private NewsPreviewAdapter newsAdapter;
    private UserReportPreviewAdapter userReportsAdapter;
    /**
     * These view fields are static so the static methods showStatics and updateNotifications can
     * reach them; after each bindViews they point at the most recently started instance's layout.
     */
    static TextView rateValueText;
    static TextView notifButtonText;
    static TextView notifCountText;
    static TextView kmOpenedText;
    static TextView elevatorsText;
    static TextView minThicknessText;
    static TextView maxThicknessText;
    static TextView qualityDownText;
    static TextView qualityUpText;
    /**
     * resortName, currentResort and country are static. The name and country come from the intent
     * extras in onStart, and a later start without extras keeps the previous values.
     */
    static String resortName;
    /**
     * updateUi sets this from ScreenResort.currentResort and then replaces it with a freshly
     * loaded object. The click handlers, loadUserReports and setupGallery read it.
     */
    static Resort currentResort;
    static String country;
    ProgressBar webcamProgress;
    ImageButton mapButton;
    static TextView titleThicknessText;
    static TextView titleQualityText;
    static TextView titleWindText;
    static TextView titleVisibilityText;
    static TextView stateText;
    static TextView tempMinText;
    static TextView surfaceTypeText;
    static TextView officialDateText;
    static TextView lowLimitText;
    static TextView highLimitText;
    static TextView liftsPartText;

    static TextView weatherTitleText;
    static TextView windUpText;
    static TextView windDownText;
    static TextView visibilityUpText;
    static TextView visibilityDownText;

    static TextView byResort1Text;
    static TextView byResort2Text;
    static TextView thickness24hText;
    static TextView thickness48hText;
    static TextView thickness72hText;

    static Button accessButton;
    static Button newsPlusButton;
    static Button nearbyPlusButton;
    static Button accessPlusButton;
    static Button userReportsPlusButton;
    static Button ratesPlusButton;

    private LinearLayout socialLoadingLayout;
    static LinearLayout rateLayout;
    static LinearLayout checkinLayout;
    static LinearLayout notificationButtonLayout;
    static LinearLayout servicesLayout;
    static LinearLayout userReportsLayout;
    static LinearLayout buttonsRow02;
    static LinearLayout newsLayout;
    static LinearLayout sectorsLayout;
    static LinearLayout complementaryLine4;
    private LinearLayout roadsLayout;

    private ListView servicesList;
    private ListView newsList;
    private ListView userReportsList;
    private ListView roadsList;

    private ScrollGalleryViewOld gallery;
    private PageIndicatorView pageIndicator;
    ProgressBar stationProgress;
    static TextView newSnowTitleText;
    private SharedPreferences prefs;
    /**
     * Read in bindViews and defaulting to true; it decides whether the open methods call
     * overridePendingTransition.
     */
    private static boolean animEnabled;
    /**
     * openRating passes this code and onActivityResult checks it, so both must use the same value
     * for a rating refresh to happen.
     */
    private int ratingRequestCode = 1;
    /**
     * Set by the ad listener; once true, loadAd sends no further request for this activity
     * instance.
     */
    private boolean adLoaded = false;
    private static ImageView notificationIcon;
    /**
     * Both of these are written only by updateNotifications, which keeps the favourite flag and
     * the notification options for currentResort.
     */
    private static boolean notificationsActive;
    private static notifications notificationsInfo;
    /**
     * updateUi first points this at ScreenResort.currentResort. After its reload it can be a
     * different object from currentResort, and showData still reads distance and rank from it.
     */
    Resort resort = null;
    private SessionManager userSession;
    static SimpleRatingBar usersRatingBar;
    private static SimpleRatingBar firstTabRatingBar;
    private static LinearLayout ratingsCard;
    private static TextView rateTab1Text;
    /**
     * Created in setupListeners, so loadUserReports depends on bindViews having run first.
     */
    ApiClient requestClient;
    private static FavoritesHelper notificationsHelper;
    /**
     * dynamicData opens a database file named after the country; staticData always opens the same
     * static file.
     */
    com.jalnonex.Snow2day.util.DatabaseHelper dynamicData;
    com.jalnonex.Snow2day.util.DatabaseHelper staticData;
    /**
     * Number of resort web pages counted in the static database during onStart; setupLinkClicks
     * wires at most the first two.
     */
    int pageCount;

    ImageButton trailMapButton;


    /**
     * Fills both rating labels and both rating bars from resort.getElevation(). It then reveals
     * the rate, check-in, second button row and ratings card layouts, which the visibility-guarded
     * click handlers from setupButtons need. bindViews must have run first.
     */
    public static void showStatics(Resort resort, Context currentContext) {

        AppMessages.log("showStatics > " + resort.provider + ">>" + resort.getElevation());

        // Zero shows a dash; any other value gets one decimal in the default locale, so 3.84 shows
        // 3.8 (or 3,8 where the locale uses a comma).
        Float f = (float) resort.getElevation();
        String ratingText = f != 0 ? String.format("%.1f", f) : "-";

        rateTab1Text.setText(ratingText);
        rateValueText.setText(ratingText);
        // The bars receive the value divided by 5, so 4.0 becomes 0.8; a zero value gives 0 while
        // the text shows a dash.
        usersRatingBar.setRating((float) resort.getElevation() / 5);
        firstTabRatingBar.setRating((float) resort.getElevation() / 5);
        rateLayout.setVisibility(View.VISIBLE);
        checkinLayout.setVisibility(View.VISIBLE);
        buttonsRow02.setVisibility(View.VISIBLE);

        ratingsCard.setVisibility(View.VISIBLE);

        // Only a visible access button gets a 13 dp left margin, converted to pixels for the given
        // context.
        if (accessButton.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) accessButton.getLayoutParams();
            params.setMargins(UnitConverter.dipToPixels(currentContext, 13), 0, 0, 0);

            accessButton.setLayoutParams(params);

        }

    }

    /**
     * When the application reports neither no-ads nor a subscription, loads a banner whose
     * onAdLoaded callback reveals the promo card; otherwise the card is hidden. A failed load
     * never changes the card's visibility.
     */
    private void loadAd() {
        Snow2dayApp snow2dayApp = (Snow2dayApp) getApplicationContext();

        if (!snow2dayApp.hasNoAdsOrSubscription()) {
            AdView mAdView = findViewById(R.id.adViewReport01);
            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                    findViewById(R.id.linearCardPromo).setVisibility(View.VISIBLE);
                }
            });

            // The keywords are the resort's provider field, the localized snow string and one
            // fixed word; the request is built even when it is not sent below.
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addKeyword(resort.provider);
            builder.addKeyword(getApplicationContext().getString(R.string.snow));
            builder.addKeyword("cams");
            AdRequest request = builder.build();

            // adLoaded persists across repeated updateUi calls on this instance, so after one
            // successful load no further request goes out.
            if (!adLoaded) {
                mAdView.loadAd(request);
            }
        } else {
            findViewById(R.id.linearCardPromo).setVisibility(View.GONE);
        }
    }


    /**
     * Refreshes the notification button for currentResort.index from the favourites store. It
     * needs bindViews, for the static views and notificationsHelper, and a non-null currentResort.
     */
    public static void updateNotifications(Context context) {

        notificationsInfo = notificationsHelper.getNotifications(currentResort.index);
        notificationButtonLayout.setVisibility(View.VISIBLE);

        // A resort that is not a favourite hides both the icon and the button layout. A favourite
        // shows both, whether or not any option is activated.
        notificationsActive = FavoritesHelper.isFavorite(currentResort.index, context);

        if (!notificationsActive) {
            notificationIcon.setVisibility(View.INVISIBLE);
            notificationButtonLayout.setVisibility(View.INVISIBLE);
        } else {

            if (!notificationsInfo.hasAnyOptionActivated()) {
                notificationButtonLayout.setVisibility(View.VISIBLE);
                notificationIcon.setVisibility(View.VISIBLE);
            } else {

                if (notificationsInfo.hasAnyOptionActivated()) {
                    notificationButtonLayout.setVisibility(View.VISIBLE);
                    notificationIcon.setVisibility(View.VISIBLE);
                }

            }

        }
        // The count is the size of the activated-options list, so two options give (2). It is
        // written even when the button is hidden.
        notifCountText.setText("(" + notificationsInfo.getOptionsActivated().size() + ")");

    }

    /**
     * Requests the report preview for resort.index. Both failure callbacks log through
     * KmsGraphController and hide the section and its loading row. On success the loading row is
     * hidden and the parsed reports go to showUserReportsPreview.
     */
    private void loadUserReports() {


        requestClient.get("/v1/userReport/" + resort.index + "/preview", new RequestParams(), new JsonHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                KmsGraphController.logApiTimeout(getApplication(), responseString);


                userReportsLayout.setVisibility(View.GONE);
                socialLoadingLayout.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                // This fixed text is logged when the server sends no JSON error body; otherwise
                // the body's text is logged.
                String errorMessage = "Error 00001";

                if (errorResponse != null) {
                    errorMessage = errorResponse.toString();
                }

                KmsGraphController.logApiTimeout(getApplication(), errorMessage);


                userReportsLayout.setVisibility(View.GONE);
                socialLoadingLayout.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("get", "--/v1/userReport/-- (" + statusCode + ") this is response : " + response);

                socialLoadingLayout.setVisibility(View.GONE);


                try {
                    // The response is parsed again from its string form and the reports are read
                    // from its data array; a missing data key throws JSONException, which is
                    // caught below.
                    JSONObject main_success = new JSONObject(response.toString());
                    JSONObject current_report;

                    JSONArray total_array = (JSONArray) main_success.get("data");

                    ArrayList<Message> reports = new ArrayList<>();

                    for (int i = 0; i < total_array.length(); i++) {

                        current_report = (JSONObject) total_array.get(i);

                        Message parsedMessage = new Message();
                        // optString gives an empty string for an absent text, name or date field,
                        // so a sparse report still produces a Message.
                        parsedMessage.setText(current_report.optString("text"));
                        parsedMessage.setFirstName(current_report.optString("firstName"));
                        parsedMessage.setLastName(current_report.optString("lastName"));
                        parsedMessage.setUpdated(current_report.optString("updated"));
                        ArrayList<String> images = new ArrayList<>();

                        // Unlike the fields above, images is required: getJSONArray throws when it
                        // is absent, which ends parsing for every report.
                        JSONArray imagesArray = current_report.getJSONArray("images");

                        for (int imgIndex = 0; imgIndex < imagesArray.length(); imgIndex++) {
                            images.add(imagesArray.get(imgIndex).toString());
                        }

                        // Fall back to the resort's first webcam image when the report has none
                        if (imagesArray.length() == 0 && currentResort.getPhotoList().size() > 0) {
                            images.add(((media.webcam.model.Webcam) currentResort.getPhotoList().get(0)).getImageUrl());
                        }


                        parsedMessage.setImages(images);

                        reports.add(parsedMessage);

                    }

                    showUserReportsPreview(reports);

                } catch (JSONException e) {
                    // After a parse error the loading row is already hidden, but no preview is
                    // shown and the section keeps its previous visibility.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Shows at most the first three reports. The section, list and plus button are made visible
     * even for an empty list, and ServiceResortAdapter then sets the list height from its rows.
     */
    private void showUserReportsPreview(ArrayList<Message> reports) {

        // Five reports give 3 and subList(0, 3), two give 2, and zero gives an empty preview.
        int previewCount = reports.size() < 3 ? reports.size() : 3;

        ArrayList<Message> previewReports = new ArrayList<>(reports.subList(0, previewCount));

        userReportsAdapter = new UserReportPreviewAdapter(getBaseContext(), R.layout.row_userreports_preview, previewReports);

        userReportsLayout.setVisibility(View.VISIBLE);
        userReportsList.setVisibility(View.VISIBLE);
        userReportsList.setAdapter(userReportsAdapter);
        ServiceResortAdapter.setListViewHeightBasedOnChildren(userReportsList);
        userReportsPlusButton.setVisibility(View.VISIBLE);
        scrollToTop();

        userReportsAdapter.notifyDataSetChanged();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppMessages.log("@@@ ONCREATE ScreenFirstTab");

        // Set the main content layout of the activity
        setContentView(R.layout.main_resort_first_tab);
    }

    /**
     * Publishes this activity as Snow2day.currentContext and as activityContext, which the
     * services click handler uses to start ScreenService.
     */
    @Override
    protected void onResume() {
        AppMessages.log("onResume()");


        Snow2day.currentContext = this;
        activityContext = this;

        // The webcam spinner is hidden only when a download task exists, has stopped and did not
        // fail. Otherwise it stays until closeProgress is called, for example from
        // onDatabasesChecked.
        if (ScreenResort.dbDownloadTask != null && !ScreenResort.dbDownloadTask.isRunning() && !ScreenResort.dbDownloadTask.isFailed()) {
            closeProgress();
        }
        Analytics.logScreenView(this, "SnowReport Tab");
        // The tab returns to the top on every resume.
        scrollToTop();
        super.onResume();
    }

    @Override
    protected void onPause() {
        AppMessages.log("onPause Tab1()");

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        AppMessages.log("onStop Tab1()");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);

        // Clearing the bundle after super has written to it leaves it empty, so a recreated
        // activity receives no saved view state.
        savedInstanceState.clear();

    }

    /**
     * Shows the given error text in a toast and logs it.
     */
    protected void showError(String txtError) {

        Toast errorToast = Toast.makeText(this, txtError, Toast.LENGTH_SHORT);

        AppMessages.log("ERROR: " + txtError);
        errorToast.show();
    }

    /**
     * Looks up every view, loads the animation preference and creates the notifications helper. It
     * runs on each onStart, so the static fields always point at the current instance's views, and
     * it ends with setupListeners, which needs those views.
     */
    private void bindViews() {
        titleThicknessText = findViewById(R.id.textTitleThickness);
        titleQualityText = findViewById(R.id.textTitleQuality);
        titleWindText = findViewById(R.id.textTitleWind);
        titleVisibilityText = findViewById(R.id.textTitleVisibility);
        stateText = findViewById(R.id.textValueState);
        kmOpenedText = findViewById(R.id.textValueKmOpened);
        surfaceTypeText = findViewById(R.id.textViewSurficeType);
        elevatorsText = findViewById(R.id.textValueElevators);
        minThicknessText = findViewById(R.id.textValueMinThickness);
        maxThicknessText = findViewById(R.id.textValueMaxThickness);
        qualityDownText = findViewById(R.id.textValueQualityDown);
        qualityUpText = findViewById(R.id.textValueQualityUp);
        windDownText = findViewById(R.id.textValueWindDown);
        windUpText = findViewById(R.id.textValueWindUp);
        visibilityDownText = findViewById(R.id.textValueVisibilityDown);
        visibilityUpText = findViewById(R.id.textValueVisibilityUp);
        officialDateText = findViewById(R.id.textValueOficialDate);
        lowLimitText = findViewById(R.id.tvCotaBaja);
        highLimitText = findViewById(R.id.tvCotaAlta);
        tempMinText = findViewById(R.id.text_first_tab_temp_min);
        thickness24hText = findViewById(R.id.textValueThickness24h);
        thickness48hText = findViewById(R.id.textValueThickness48h);
        thickness72hText = findViewById(R.id.textValueThickness72h);
        byResort1Text = findViewById(R.id.text_by_resort1);
        byResort2Text = findViewById(R.id.text_by_resort2);
        stationProgress = findViewById(R.id.progressActualizandoEstacion);
        accessButton = findViewById(R.id.button_access);
        ViewHelper.setRegularFont(accessButton, this);

        liftsPartText = findViewById(R.id.tvParteComplementarioTelesillas);
        newSnowTitleText = findViewById(R.id.textTitleNewSnow);
        weatherTitleText = findViewById(R.id.tvTitleWeather);
        notifButtonText = findViewById(R.id.tvButtonNotif);
        notifCountText = findViewById(R.id.tvButtonNotifNumber);
        ViewHelper.setRegularFont(notifCountText, this);
        rateTab1Text = findViewById(R.id.tvTab1RateValue);
        rateValueText = findViewById(R.id.tvRateValue);
        firstTabRatingBar = findViewById(R.id.ratingbar_firstTab);
        usersRatingBar = findViewById(R.id.ratingbarTab1Users);
        // Animations count as enabled when the preference was never stored.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        animEnabled = prefs.getBoolean("PREF_ANIM_ENABLED", true);
        complementaryLine4 = findViewById(R.id.linearParteComplementarioLinea4);
        notificationButtonLayout = findViewById(R.id.linearBotonNotification);
        sectorsLayout = findViewById(R.id.linearParteSectors);
        ratingsCard = findViewById(R.id.linearCardRatings);
        buttonsRow02 = findViewById(R.id.linearLayoutResortFirstTabButtonsRow02);
        rateLayout = findViewById(R.id.linearRate);
        checkinLayout = findViewById(R.id.linearCheckin);
        final Snow2dayApp snow2dayApp = (Snow2dayApp) getApplicationContext();
        // notificationsHelper is static and recreated on each bind; updateNotifications reads it.
        notificationsHelper = new FavoritesHelper(this);
        notificationIcon = findViewById(R.id.imageViewNotificationButtom);
        notificationIcon.setSelected(true);
        mapButton = findViewById(R.id.imageButtonTab1Map);
        trailMapButton = findViewById(R.id.imageButtonTrailmap);
        gallery = findViewById(R.id.scrollViewGalleryTab2);
        pageIndicator = findViewById(R.id.pageIndicatorViewResortsTab1);
        webcamProgress = findViewById(R.id.progressBar_webcam_first_tab);
        servicesList = findViewById(R.id.listViewResortServices);
        newsList = findViewById(R.id.listViewNews);
        newsList.setClickable(true);
        // News rows hold JSONObject items, and a tap opens the item's link in ScreenWeb with its
        // title. A row without a title or link throws JSONException, which is only printed, so
        // nothing opens.
        newsList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject object = (JSONObject) newsList.getItemAtPosition(position);

                try {
                    System.err.println("Link to open..." + object.getString("link"));
                    openWeb(object.getString("title"), object.getString("link"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        roadsList = findViewById(R.id.listViewResortRoads);
        userReportsList = findViewById(R.id.listViewUserReportsPreview);

        roadsLayout = findViewById(R.id.linearRoadsTab1);
        servicesLayout = findViewById(R.id.linearServiciosTab1);
        newsLayout = findViewById(R.id.linearNewsTab1);
        userReportsLayout = findViewById(R.id.linearUserReportsPreview);
        socialLoadingLayout = findViewById(R.id.linearSocialReportsPreviewLoading);

        nearbyPlusButton = findViewById(R.id.buttonResortNearbyPlus);
        newsPlusButton = findViewById(R.id.buttonNewsPlus);
        accessPlusButton = findViewById(R.id.buttonResortAccessPlus);
        ratesPlusButton = findViewById(R.id.buttonResortRatesPlus);
        userReportsPlusButton = findViewById(R.id.buttonUserReportsPreviewPlus);

        setupListeners();
    }

    /**
     * True unless the conditions display text is two asterisks; updateUi stores the result as the
     * conditions' has-value flag.
     */
    private boolean hasValidValue(Resort resort, Context context) {

        return !resort.conditions.getDisplayValue(context).equalsIgnoreCase("**");
    }

    /**
     * Shows each report row only when its values carry content; all six getters must return
     * non-null strings or length() fails.
     */
    private void updateReportVisibility() {

        // Two or more characters on either side show the row, so Good with a dash shows it and A
        // with a dash hides it.
        if (currentResort.weather.getSnowQualityDown().length() >= 2 || currentResort.weather.getSnowQualityUp().length() >= 2) {
            findViewById(R.id.linearReportSnowQuality).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.linearReportSnowQuality).setVisibility(View.GONE);
        }

        // Unlike the other rows, any wind pair other than two dashes shows this one. 5 with a dash
        // makes it visible although both values are one character, and only two dashes hide it.
        if (currentResort.weather.getWindDown().length() >= 2 || currentResort.weather.getWindUp().length() >= 2 ||
                !(currentResort.weather.getWindDown().equalsIgnoreCase("-") && currentResort.weather.getWindUp().equalsIgnoreCase("-"))) {
            findViewById(R.id.linearReportSnowWind).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.linearReportSnowWind).setVisibility(View.GONE);
        }

        if (currentResort.weather.getVisibilityDown().length() >= 2 || currentResort.weather.getVisibilityUp().length() >= 2) {
            findViewById(R.id.linearReportSnowVisibility).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.linearReportSnowVisibility).setVisibility(View.GONE);
        }

    }

    /**
     * Creates the API client and session manager that loadUserReports and openReports use, then
     * wires the click and touch handlers. Because bindViews calls it on every start, the listeners
     * are replaced each time.
     */
    private void setupListeners() {
        requestClient = new ApiClient(this);
        userSession = new SessionManager();
        notificationButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                openNotifications();

            }
        });

        // Gives press feedback only: down dims the layout to AppConstants.markerAlpha, up restores
        // 1, and other actions leave it unchanged. Returning false lets the click listener above
        // still fire.
        notificationButtonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Float alpha;

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        alpha = AppConstants.markerAlpha;

                        break;
                    case MotionEvent.ACTION_UP:
                        alpha = new Float(1);
                        break;
                    default:
                        return false;
                }
                TouchFeedback.setViewAlpha(view, alpha);
                return false;

            }
        });

        ratingsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRating();
            }
        });

        // mapButton shows the image loaded from currentResort.date in showData and opens it full
        // screen. trailMapButton shows the static map image and opens ScreenResortMapaPadre.
        TouchFeedback.addPressTint(mapButton);
        mapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openTrailMap();
            }
        });


        TouchFeedback.addPressTint(trailMapButton);
        trailMapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openMap();
            }
        });


        // Any tap on a report row opens the full reports rather than the tapped report, subject to
        // the account check in openReports.
        userReportsList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                openReports(false);
            }
        });
        // Positions index into the preview list that updateUi gives nearbyAdapter, so only the
        // first three services are reachable here; the plus button opens the full list.
        servicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ScreenResort.childScreenOpened = true;

                // The tapped row is tinted orange as feedback before the service screen starts.
                view.setBackgroundColor(activityContext.getResources().getColor(R.color.v2_orange_60));

                WindReading reading = nearbyAdapter.getItem(position);

                AppMessages.log("Clickeado_nearby" + " (" + position + ") >>>> " + reading.getHourIndex());
                Intent intent = new Intent(activityContext, ScreenService.class);
                // ScreenService receives the reading's getHourIndex() value as serviceId.
                intent.putExtra("serviceId", reading.getHourIndex());
                startActivity(intent);

                if (animEnabled) {
                    ((Activity) activityContext).overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
                }
            }
        });

        servicesList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                event.getX();
                event.getY();

                // Clears the selected state when the finger lifts; returning false keeps the
                // list's own click handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setSelected(false);
                }

                return false;
            }
        });

        nearbyPlusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the full services list for the resort currently shown.
                openServices(currentResort.index);
            }
        });

        accessPlusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openAccess();
            }
        });

        ratesPlusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openRating();
            }
        });

        userReportsPlusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openReports(false);
            }
        });


    }


    /**
     * Wires the two source labels to web pages from the static database, page 0 to byResort1Text
     * and page 1 to byResort2Text. With pageCount 1 only the first label gets a listener, with 0
     * neither does, and pages after the second are ignored.
     */
    private void setupLinkClicks() {

        for (int i = 0; i != pageCount; i++) {

            switch (i) {
                case 0: {
                    // The title and URL are read now and captured, so a click opens what was
                    // stored when updateUi last ran.
                    final String title = staticData.getResortTitle(resortName, i);
                    final String url = staticData.getResortUrl(resortName, i);

                    byResort1Text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            openWeb(title, url);
                        }
                    });
                    break;
                }

                case 1: {
                    final String title = staticData.getResortTitle(resortName, i);
                    final String url = staticData.getResortUrl(resortName, i);

                    byResort2Text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            openWeb(title, url);
                        }
                    });
                    break;
                }
            }
        }
    }


    /**
     * Fills the 24, 48 and 72 hour new-snow labels, each followed by the small distance unit.
     */
    private void updateSnowDepth() {
        String maxThickness = Integer.toString(currentResort.weather.getNewSnow24h(getApplicationContext()));

        // A resort whose opened value is 0, or whose maximum depth is 0, shows a dash in all three
        // labels even when new snow was recorded.
        if (currentResort.getOpenedValue() == 0 || currentResort.weather.getMaxThickness(getApplicationContext()) == 0) {
            maxThickness = "-";
        }

        thickness24hText.setText(maxThickness + UnitConverter.getSmallDistanceUnit(getApplicationContext()));
        // With 24h 12, 48h 20 and 72h 25, an open resort and nonzero depth, the labels read 12, 20
        // and 25 with the unit. The 24h string doubles as the dash flag.
        thickness48hText.setText((maxThickness.equals("-") ? "-" : "" + currentResort.weather.getNewSnow48h(getApplicationContext())) + UnitConverter.getSmallDistanceUnit(getApplicationContext()));
        thickness72hText.setText((maxThickness.equals("-") ? "-" : "" + currentResort.weather.getNewSnow72h(getApplicationContext())) + UnitConverter.getSmallDistanceUnit(getApplicationContext()));
    }


    /**
     * Opens ScreenImageFull on the resort's webcam list at the tapped index; any exception is
     * logged and nothing opens.
     */
    private void openWebcam(int position) {
        ScreenResort.childScreenOpened = true;
        try {

            Bundle args = new Bundle();
            args.putInt("resortId", resort.index);
            args.putSerializable("webcams", resort.getPhotoList());
            args.putInt("wc_position_clicked", position);
            Intent i = new Intent(this, ScreenImageFull.class);
            i.putExtras(args);
            startActivity(i);
        } catch (Exception e) {
            AppMessages.log("Error en la apertura de una webcam : " + e.getMessage());
        }
    }

    /**
     * Starts login with this tab named as caller and the resort id, then sets
     * ScreenResort.loginOpened.
     */
    private void openLogin() {
        ScreenResort.childScreenOpened = true;
        Intent requestButtonIntent = new Intent(getApplicationContext(), ScreenLogin.class);
        requestButtonIntent.putExtra("caller", "ScreenResortFirstTab");
        requestButtonIntent.putExtra("resortId", resort.index);

        startActivity(requestButtonIntent);
        ScreenResort.loginOpened = true;
    }

    /**
     * Identifies the resort to the notification detail screen by its name rather than its id.
     */
    private void openNotifications() {
        ScreenResort.childScreenOpened = true;
        Bundle args = new Bundle();
        args.putString("Resort", resortName);
        Intent intent = new Intent(this, ScreenNotificationDetailActivity.class);
        intent.putExtras(args);
        startActivity(intent);
        if (animEnabled) {
            overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
        }
    }

    private void openServices(int resortId) {
        ScreenResort.childScreenOpened = true;

        Intent i = new Intent(getApplicationContext(), ScreenServicesActivityWraper.class);
        i.putExtra("resortId", resortId);
        startActivity(i);
        if (animEnabled) {
            overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
        }

    }


    /**
     * autoCheckin is passed through to ScreenSocialReports: true from the check-in layout, false
     * from the reports list and its plus button.
     */
    private void openSocialReports(boolean autoCheckin) {
        ScreenResort.childScreenOpened = true;
        Intent intent = new Intent(getBaseContext(), ScreenSocialReports.class);
        intent.putExtra("resortId", resort.index);
        intent.putExtra("autoCheckin", autoCheckin);

        startActivity(intent);
        if (animEnabled) {
            overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
        }
    }

    /**
     * Shared by news rows and source labels; it opens ScreenWeb with the given URL and title.
     */
    private void openWeb(String title, String link) {
        ScreenResort.childScreenOpened = true;
        Intent intent = new Intent(this, ScreenWeb.class);
        intent.putExtra("url", link);
        intent.putExtra("title", title);
        startActivity(intent);
        if (animEnabled) {
            overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
        }
    }


    /**
     * Account status 2 opens the social reports, 3 opens login, and any other status does nothing.
     * The status is read a second time only when the first read was not 2.
     */
    private void openReports(boolean autoCheckin) {

        if (userSession.checkAccountStatus(this) == 2) {
            openSocialReports(autoCheckin);
        } else if (userSession.checkAccountStatus(this) == 3) {
            openLogin();
        }
    }

    /**
     * Rebuilds the webcam gallery after reloading currentResort.photos from the dynamic database;
     * the page indicator count equals the number of webcams.
     */
    private void setupGallery() {
        currentResort.photos = dynamicData.getWebcams(currentResort.index);

        List<media.webcam.model.Webcam> cams = currentResort.getPhotoList();

        pageIndicator.setCount(cams.size());


        List<com.raldetia.scrollgalleryviewOld.MediaInfo> imagesList = new ArrayList<>();

        for (int i = 0; i < cams.size(); i++) {

            media.webcam.model.Webcam webcam = cams.get(i);

            String url = webcam.getImageUrl();

            // Each webcam becomes one page whose image Picasso loads from the webcam's URL, with
            // no description.
            imagesList.add(com.raldetia.scrollgalleryviewOld.MediaInfo.of(new PicassoGalleryLoader(url), null));

        }


        // An existing pager is cleared first, so repeated updateUi calls do not append duplicate
        // pages.
        if (gallery.getViewPager() != null) {
            gallery.clearGallery();
        }


        // The indicator restarts at page 0 to match the refilled gallery.
        if (pageIndicator != null) {
            pageIndicator.setSelected(0);
        }

        gallery.setThumbnailsVisible(false);
        gallery.setThumbnailSize(1);
        gallery.setZoomEnabled(true);
        // A page tap opens the full-screen webcam viewer at that page's index.
        gallery.setOnPageClickListener(new ScrollGalleryViewOld.ItemClickListener() {
            @Override
            public void onItemClick(int index) {

                AppMessages.log("You have clicked on image");

                openWebcam(index);

            }
        });


        // The pager is set up with this activity's fragment manager before the media list is
        // added.
        gallery.initViewPagerV2(getSupportFragmentManager());
        gallery.addMedia(imagesList);
        gallery.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator in step with the swiped page.
                pageIndicator.setSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Clears the selection, choices and focus of the services list and notifies nearbyAdapter. It
     * must run after updateUi has created nearbyAdapter.
     */
    private void resetNearbyList() {
        servicesList.setSelection(-1);
        servicesList.clearChoices();
        servicesList.requestLayout();
        servicesList.clearFocus();
        nearbyAdapter.notifyDataSetChanged();
        nearbyAdapter.notifyDataSetInvalidated();
    }

    /**
     * Scrolls the tab's scroll view to the top 75 ms later through a Handler on the calling
     * thread's looper. Because it runs after the current call returns, it comes after any list
     * height changes the caller made.
     */
    private void scrollToTop() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollView scrollView = findViewById(R.id.scroll_first_tab);

                scrollView.scrollTo(0, 0);
            }
        }, 75);
    }

    /**
     * Writes the open-distance, lifts, depth, quality, wind and visibility labels and loads the
     * two map images. A resort whose opening-hours text is 0 shows dashes for distance, lifts and
     * both depths.
     */
    private void showData(Context context) {

        AppMessages.log("Metodo : ShowDatos()");

        String kmOpenedString = currentResort.weather.getDistanceText(context);
        kmOpenedString = currentResort.getOpeningHours().equalsIgnoreCase("0") ? "-" : kmOpenedString;

        float distance = resort.getDistance(context, 0);

        // A distance text of 45 with getDistance 120.7 gives 45 / 120, because the total is
        // truncated to int.
        kmOpenedText.setText(kmOpenedString + " / " + Integer.toString((int) distance));
        // When the unit is a percent sign, only the value is shown, without a total.
        if (currentResort.weather.unit.equalsIgnoreCase("%")) {
            kmOpenedText.setText(kmOpenedString);
        }
        String elevatorsString = currentResort.weather.getLiftsOpened();

        elevatorsString = currentResort.getOpeningHours().equalsIgnoreCase("0") ? "-" : elevatorsString;

        // The lifts total comes from resort.rank, and resort can be a different object from
        // currentResort after updateUi's reload.
        elevatorsText.setText(elevatorsString + " / " + Integer.toString(resort.rank));

        String minThickness = "" + currentResort.weather.getMinThickness(context);

        // A zero depth also shows a dash; the maximum below follows the same rule.
        minThickness = (currentResort.getOpeningHours().equalsIgnoreCase("0")
                || currentResort.weather.getMinThickness(context) == 0) ? "-" : minThickness;

        minThicknessText.setText(minThickness);

        String maxThickness = "" + currentResort.weather.getMaxThickness(context);

        maxThickness = (currentResort.getOpeningHours().equalsIgnoreCase("0")
                || currentResort.weather.getMaxThickness(context) == 0) ? "-" : maxThickness;

        maxThicknessText.setText(maxThickness);

        qualityDownText.setText(currentResort.weather.getSnowQualityDown());
        qualityUpText.setText(currentResort.weather.getSnowQualityUp());
        windDownText.setText(currentResort.weather.getWindDown());
        windUpText.setText(currentResort.weather.getWindUp());
        visibilityDownText.setText(currentResort.weather.getVisibilityDown());
        visibilityUpText.setText(currentResort.weather.getVisibilityUp());

        // currentResort.date is loaded as an image into mapButton, with a placeholder while
        // loading and a fallback drawable on error, scaled to fill and centre-cropped.
        RequestCreator picasso = com.squareup.picasso.Picasso.get()
                .load(currentResort.date);
        picasso.placeholder(R.drawable.placeholder_feed_plain);
        picasso.error(R.drawable.no_feed_plain);
        picasso.fit();
        picasso.centerCrop();
        picasso.into(mapButton);

        String latitudeText = currentResort.latitudeText;

        String longitudeText = currentResort.longitudeText;

        // Builds a static map image request centred on the resort's coordinate texts, with zoom
        // 13, an 1800x600 size and one marker at the same point; %7C is the URL-encoded separator.
        String staticMapUrl = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitudeText + "," + longitudeText
                + "&zoom=13&size=1800x600&maptype=roadmap&markers=color:blue%7Clabel:*%7C"
                + latitudeText + "," + longitudeText + "&key=YOUR_GOOGLE_MAPS_API_KEY";

        RequestCreator staticMapPicasso = com.squareup.picasso.Picasso.get()
                .load(staticMapUrl);

        staticMapPicasso.placeholder(R.drawable.placeholder_feed_plain);
        staticMapPicasso.error(R.drawable.no_feed_plain);
        // Unlike mapButton, this image gets no fit or centerCrop.
        staticMapPicasso.into(trailMapButton);
    }

    /**
     * Logs an analytics event, then starts ScreenRating for a result with ratingRequestCode.
     */
    private void openRating() {
        Bundle params = new Bundle();
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("Open_FirstTab_Rating", params);
        ScreenResort.childScreenOpened = true;

        Bundle extras = new Bundle();
        extras.putInt("resortId", currentResort.index);
        Intent intent = new Intent(this, ScreenRating.class);
        intent.putExtras(extras);
        startActivityForResult(intent, ratingRequestCode);
        if (animEnabled) {
            overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent reloads the rating only when ScreenRating returns OK with refresh_rate true.
        // The earlier checks short-circuit, so data is read only after an OK result.
        if (requestCode == ratingRequestCode && resultCode == Activity.RESULT_OK &&
                data.getBooleanExtra("refresh_rate", false)) {
            parentResort.loadResortRating();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finds the webcam spinner again instead of relying on bindViews, so this works whichever path
     * calls it first.
     */
    public void closeProgress() {
        AppMessages.log("close_progress()");
        webcamProgress = findViewById(R.id.progressBar_webcam_first_tab);
        webcamProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Called by the home screen's database check when it has finished: the tab is filled again.
     */
    public void onDatabasesChecked() {
        updateUi();
        closeProgress();
    }

    /**
     * Fills the tab now if a download task exists and has finished without failure; otherwise,
     * when a task exists, registers this tab as its listener. With no task, nothing fills the tab
     * here. It also hands the tab to Snow2day.checkDbsTask and sets the access, rate and check-in
     * click handlers.
     */
    public void setupButtons() {
        if (ScreenResort.dbDownloadTask != null && !ScreenResort.dbDownloadTask.isRunning() && !ScreenResort.dbDownloadTask.isFailed()) {
            updateUi();
        } else {
            if (ScreenResort.dbDownloadTask != null) {
                ScreenResort.dbDownloadTask.setListener(this);
            }

        }
        if (Snow2day.checkDbsTask != null) {
            Snow2day.checkDbsTask.setResortTab(this);
        }

        // Clicking logs the analytics event and opens the access roads.
        accessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle params = new Bundle();
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("Open_FirstTab_Access", params);
                openAccess();

            }
        });

        // Rate and check-in clicks act only while their layouts are visible, which showStatics
        // sets.
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateLayout.getVisibility() == View.VISIBLE) {
                    openRating();
                }
            }
        });
        checkinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkinLayout.getVisibility() == View.VISIBLE) {
                    openReports(true);
                }
            }
        });

    }

    /**
     * Binds views, reads the resort and country extras, opens both databases, counts web pages and
     * then calls setupButtons. bindViews must come first because setupButtons and updateUi use the
     * bound views.
     */
    @Override
    public void onStart() {

        super.onStart();

        bindViews();
        AppMessages.log("OnStart : First TAB");
        // Retrieve the intent and bundle
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            resortName = bundle.getString("resort");
            country = bundle.getString("Pais");
        }


        // The dynamic database file name includes the country, so each country has its own file;
        // if no country extra was ever received, the name contains the text null.
        this.dynamicData =
                new DatabaseHelper(this, "datos_dinamicos_" + country + ".db");
        AppMessages.log("NAME RESORT : " + resortName);
        AppMessages.log("PAIS : " + country);
        this.staticData = new DatabaseHelper("datos_estaticos.db");
        // pageCount is fixed for this start, and setupLinkClicks loops over it.
        pageCount = staticData.getResortWebCount(resortName);
        new NetworkChecker(this);
        setupButtons();


    }

    /**
     * Opens ScreenImageFull for the single image at resort.date rather than a webcam list, with a
     * fade transition; exceptions are logged.
     */
    protected void openTrailMap() {
        ScreenResort.childScreenOpened = true;
        try {
            Intent intent = new Intent(this, ScreenImageFull.class);
            intent.putExtra("resortId", resort.index);
            intent.putExtra("url", resort.date);
            // A fixed position value of 99 is sent in place of a webcam index.
            intent.putExtra("wc_position_clicked", 99);
            startActivity(intent);
            if (animEnabled) {
                overridePendingTransition(R.anim.pdlg_anim_fade_in, R.anim.pdlg_anim_fade_out);
            }
        } catch (Exception e) {
            AppMessages.log("ERROR ABRIENDO TRAILMAP : " + e.getMessage());
        }
    }

    /**
     * Opens ScreenResortMapaPadre with the resort id, looked up by name through a new
     * static-database helper.
     */
    protected void openMap() {
        Intent intent = new Intent(this, ScreenResortMapaPadre.class);
        intent.putExtra("ResId", new DatabaseHelper("datos_estaticos.db").getResortId(resortName));
        startActivity(intent);
        if (animEnabled) {
            ScreenResort.mapOpened = true;
            overridePendingTransition(R.anim.fadein, R.anim.fadein);
        }
    }

    /**
     * Opens ScreenAccess by resort name, unless the access name is the text null, in which case an
     * error toast is shown.
     */
    protected void openAccess() {
        AppMessages.log("showAccessState()");
        AppMessages.log("NAME 1 :" + currentResort.weather.getAccessName());
        if (!currentResort.weather.getAccessName().equalsIgnoreCase("null")) {
            ScreenResort.childScreenOpened = true;
            Bundle args = new Bundle();
            args.putString("resort", resortName);
            Intent intent = new Intent(this, ScreenAccess.class);
            intent.putExtras(args);
            startActivity(intent);
            if (animEnabled) {
                overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
            }
        } else {
            showError("Sin informaci\ufffdn para este resort");
        }
    }

    /**
     * This method update the main values for the resort
     */
    public void updateUi() {

        // Order matters: the resort object is resolved first, then notifications, ad and labels.
        // The resort is reloaded before showData, the list previews, the gallery and the report
        // request.
        AppMessages.log("Update UI FIRST TAB");
        // Both fields start from the parent's shared static resort.
        resort = ScreenResort.currentResort;

        currentResort = ScreenResort.currentResort;

        // Requires ScreenResort to host this activity; a null or different parent makes the cast
        // or the later openAccess read fail.
        parentResort = (ScreenResort) this.getParent();

        // Once the database check has stopped, the dynamic database is reopened and the details
        // and static data are reloaded and written back to ScreenResort.currentResort. Webcams are
        // read as well, and only on this path is the station spinner hidden.
        if (Snow2day.checkDbsTask != null && !Snow2day.checkDbsTask.isRunning()) {
            stationProgress.setVisibility(View.GONE);
            this.dynamicData =
                    new DatabaseHelper(activityContext, "datos_dinamicos_" + country + ".db");

            int resortId = staticData.getResortId(resortName);
            currentResort = dynamicData.getResortDetails(resortId);

            ScreenResort.currentResort = currentResort;

            staticData.fillStaticData(resortId, currentResort);

            ScreenResort.currentResort = currentResort;
            resort = currentResort;

            resort.photos = dynamicData.getWebcams(resortId);
        } else {
            // While the check runs, or when there is none, only the id is resolved by name and set
            // on the shared resort.
            resort.index = staticData.getResortId(resortName);
            currentResort.index = resort.index;
        }

        updateNotifications(this);


        // The forced click logs the event and opens the access roads. That uses the request up, so
        // coming back to the resort does not open them again; it stays while no listener is set.
        if (parentResort.openAccess) {
            parentResort.openAccess = !accessButton.performClick();
        }

        // The fourth complementary line is hidden when the static database does not activate
        // weather; nothing in this class shows it again.
        if (!staticData.isWeatherActivated()) {
            complementaryLine4.setVisibility(View.GONE);
        }

        ResortStatusClassifier resortClassifier = new ResortStatusClassifier();

        // The classifier's code drives both the state text and its background below; codes outside
        // 0 to 2 clear the text and leave the background unchanged.
        int code = resortClassifier.statusFor(currentResort);
        String surfaceType = currentResort.weather.getUnitLabel(this);

        // A unit containing km, in any letter case, replaces the label with the speed unit from
        // UnitConverter.
        if (currentResort.weather.unit.toLowerCase().indexOf("km") > -1) {
            surfaceType = UnitConverter.getSpeedUnit(this);
        }

        loadAd();


        surfaceTypeText.setText(StringUtils.capitalize(surfaceType) + " " + getString(R.string.available) + " ");
        newSnowTitleText.setText(getString(R.string.new_snow));
        liftsPartText.setText(getString(R.string.lifts) + " " + getString(R.string.opened_2) + " ");


        // Status codes: 0 closed, 1 opened, 2 partially opened
        switch (code) {
            case 1:
                stateText.setText(getString(R.string.state_opened).toUpperCase());
                break;

            case 0:
                stateText.setText(getString(R.string.state_closed).toUpperCase());
                break;

            case 2:
                stateText.setText(getString(R.string.state_turist).toUpperCase());
                break;
            default:
                stateText.setText("");
        }

        // The resort is loaded again by id on every path, so the rest of the method works on a
        // fresh object that neither ScreenResort.currentResort nor resort refers to.
        int resortId = staticData.getResortId(resortName);

        currentResort = dynamicData.getResortDetails(resortId);

        staticData.fillStaticData(resortId, currentResort);

        // The id is set explicitly so the services, roads and gallery queries below use it.
        currentResort.index = resortId;

        Drawable drawable;
        Resources res = getResources();

        switch (code) {
            case 1:
                AppMessages.log("Abierta");
                drawable = res.getDrawable(R.drawable.button_green);

                stateText.setBackgroundDrawable(drawable);
                break;

            case 0:
                AppMessages.log("cerrada");
                drawable = res.getDrawable(R.drawable.button_red);
                stateText.setBackgroundDrawable(drawable);
                break;

            case 2:
                AppMessages.log("parcialmente");
                drawable = res.getDrawable(R.drawable.button_orange);
                stateText.setBackgroundDrawable(drawable);
                break;
        }

        showData(this);

        updateReportVisibility();

        // Stores whether the conditions text is anything other than two asterisks.
        currentResort.conditions.setHasValue(hasValidValue(currentResort, getApplicationContext()));

        tempMinText.setText(currentResort.getTemperatureText(getApplicationContext()));
        weatherTitleText.setText(getString(R.string.temperature));

        AppMessages.log("Antes de timeBefore");

        String currentReportTime = currentResort.weather.getReportTime();

        // The report time is either the text null, which shows the no-report text and hides the
        // state badge, or a decimal long; any other text makes parseLong throw.
        if (!currentReportTime.equalsIgnoreCase("null")) {
            long timeLong = Long.parseLong(currentReportTime);
            AppMessages.log("TIME LONG LEIDO : " + timeLong);

            TimestampFormatter formatter = TimestampFormatter.getInstance(getApplicationContext());
            officialDateText.setText(formatter.formatRelativeTime(timeLong));

        } else {
            officialDateText.setText(getString(R.string.no_report));
            stateText.setVisibility(View.INVISIBLE);
        }

        // A dash leaves the elevation label with its previous text; the high elevation below
        // follows the same rule.
        if (!currentResort.weather.getLowElevation().equals("-")) {
            lowLimitText.setText(currentResort.weather.getLowElevation());
        }

        if (!currentResort.weather.getHighElevation().equals("-")) {
            highLimitText.setText(currentResort.weather.getHighElevation());
        }

        setupLinkClicks();

        updateSnowDepth();

        ArrayList<JSONObject> newsReports = new ArrayList<>();

        JSONArray total_array = new JSONArray();

        try {
            // News come from the stats store's title, parsed as a JSON array of objects. Invalid
            // JSON or a null store is printed and keeps only the items read before the failure.
            total_array = new JSONArray(currentResort.getStatsStore().getTitle());
            for (int i = 0; i < total_array.length(); i++) {
                JSONObject current_item = (JSONObject) total_array.get(i);
                newsReports.add(current_item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        int previewCount = newsReports.size() < 3 ? newsReports.size() : 3;

        // The news adapter gets every parsed item rather than a first-three slice, and the news
        // plus button is always hidden afterwards.
        newsAdapter = new NewsPreviewAdapter(getApplicationContext(), R.layout.row_news_tab1, newsReports);

        if (newsReports.size() != 0) {

            newsLayout.setVisibility(View.VISIBLE);
            newsList.setAdapter(newsAdapter);
            ServiceResortAdapter.setListViewHeightBasedOnChildren(newsList);
            scrollToTop();

        } else {
            newsLayout.setVisibility(View.GONE);
        }

        newsPlusButton.setVisibility(View.GONE);


        // Services come from the static database by resort index. Only the first three are shown,
        // and the plus button appears when there are more: five services show three rows and the
        // button, while zero hides the section.
        ArrayList<WindReading> nearbyServices = staticData.getServicesOfResort(currentResort.index);


        previewCount = nearbyServices.size() < 3 ? nearbyServices.size() : 3;

        ArrayList<WindReading> previewServices = new ArrayList<>(nearbyServices.subList(0, previewCount));
        nearbyAdapter = new ServiceResortAdapter(getApplicationContext(), R.layout.row_service_resortsnearby, previewServices);

        if (nearbyServices.size() != 0) {

            servicesLayout.setVisibility(View.VISIBLE);
            servicesList.setAdapter(nearbyAdapter);
            ServiceResortAdapter.setListViewHeightBasedOnChildren(servicesList);

            if (nearbyServices.size() > 3) {
                nearbyPlusButton.setVisibility(View.VISIBLE);
            }

            scrollToTop();

        } else {
            servicesLayout.setVisibility(View.GONE);
        }

        // Access roads follow the same rule: the first three rows, the plus button above three,
        // and the section hidden when the list is empty.
        ArrayList roadList = dynamicData.getAccessRoadsList(currentResort.index, getBaseContext());
        previewCount = roadList.size() < 3 ? roadList.size() : 3;
        ArrayList previewRoads = new ArrayList<>(roadList.subList(0, previewCount));
        accessAdapter = new StateListAdapter(getApplicationContext(), R.layout.list_row_access, previewRoads);

        if (roadList.size() != 0) {

            roadsLayout.setVisibility(View.VISIBLE);
            roadsList.setAdapter(accessAdapter);
            ServiceResortAdapter.setListViewHeightBasedOnChildren(roadsList);

            if (roadList.size() > 3) {
                accessPlusButton.setVisibility(View.VISIBLE);
            }

            scrollToTop();

        } else {
            roadsLayout.setVisibility(View.GONE);
        }

        setupGallery();

        // Runs after nearbyAdapter was replaced above, so the reset applies to the new adapter.
        resetNearbyList();

        // The report request starts last; its response arrives asynchronously and fills the social
        // section afterwards.
        loadUserReports();
    }
}
