/*
 * Runs the app's home screen. It shows a favorites list, two tabs that fill a grid from the remote
 * "/v6/snowtoday" and "/v6/snowforecast" endpoints, and a per-country map of resort markers. It
 * also runs a sliding side menu that swaps fragments into a content frame, banner ads, purchases
 * and a rate prompt. Startup goes onCreate, initApp, bindViews, bindButtons and selectTab(1). Each
 * onStart then runs onRefreshRequested, which through refreshFavoritesIfNeeded and
 * runDbUpdateCheck starts CheckDbsVersionsAsync to download the light, static and per-country
 * dynamic database files off the main thread and redraw the screen in onPostExecute. The tabs, the
 * map and the country spinner share state through currentTab, suppressSpinnerEvent, the selected
 * state of the tab and radar buttons, and country prefixes kept in the default SharedPreferences.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import media.webcam.model.Webcam;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.AssetCopier;
import com.jalnonex.Snow2day.DatabaseDownloader;
import com.jalnonex.Snow2day.EulaDialog;
import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.MainActivity;
import com.jalnonex.Snow2day.MapHelper;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.adapters.FilterArrayAdapter;
import com.jalnonex.Snow2day.adapters.ForecastGridAdapter;
import com.jalnonex.Snow2day.adapters.PortadaListAdapter;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.info.TypedEntry;
import com.jalnonex.Snow2day.info.ValueRange;
import com.jalnonex.Snow2day.location.LocationFetcher;
import com.jalnonex.Snow2day.menu.MenuAdapter;
import com.jalnonex.Snow2day.menu.MenuEntry;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.ApiClient;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.ImageShare;
import com.jalnonex.Snow2day.util.IntPair;
import com.jalnonex.Snow2day.util.KmsGraphController;
import com.jalnonex.Snow2day.util.PermissionUtils;
import com.jalnonex.Snow2day.util.TouchFeedback;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.ViewHelper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class Snow2day extends MainActivity implements BillingProcessor.IBillingHandler {

    /**
     * Static, so whichever instance ran bindViews last owns the view that every instance sees. It
     * starts GONE and is shown only by openAutocompleteSearch. The close image's click handler
     * hides it again, and onBackPressed, openMenu and the big map button reach that handler
     * through performClick.
     */
    static AutoCompleteTextView searchAutoComplete;
    static ImageView closeAutocompleteImage;
    InputMethodManager inputMethodManager;
    /**
     * Holds the listener made by the latest requestLocationUpdates call and stays null until then.
     * onRestart, onDestroy and the next requestLocationUpdates call use it to unregister from
     * locationManager, so the removal only happens while both fields are set.
     */
    LocationListener locationListener = null;
    private SlidingMenu slidingMenu;
    static ListView favoritesList;
    private LinearLayout buttonsBackgroundLayout;
    RelativeLayout portada1Layout;
    RelativeLayout portada2Layout;
    /**
     * Created in bindViews and updated in place by refreshFavorites, refreshFavouritesAdapter and
     * the reports reply in loadResortReports.
     */
    PortadaListAdapter favoritesAdapter;
    LinearLayout listRowLayout;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Filled from the menuMainElements array in initSlidingMenu, which reads indices up to 10, so
     * that array needs at least eleven entries.
     */
    private String[] menuTitles;
    private ListView menuList;
    DatabaseHelper staticDb;
    /**
     * Loaded once from the static database in bindViews and not reloaded here. It feeds the map
     * spinner, the snowing spinner (the all entry is added to a copy) and the country list in
     * resortsListText.
     */
    private ArrayList<String> countryNames;
    private ApiClient apiClient;
    private GridView snowingGrid;
    private ForecastGridAdapter snowingAdapter;
    private TextView snowingEmptyText;
    private Button favoritesTabButton;
    private Button snowingTabButton;
    private Button willSnowTabButton;
    /**
     * Either "map" or "snowing", set by updateSpinnerMap and updateSpinnerSnowing.
     * getCountryListWithAll and getCountryListForMap put the translated all entry at index 0 only
     * for "snowing". Both call methods on this field, so one of the two spinner updates must have
     * run before either is used.
     */
    private String currentTab;
    // MAP:
    FrameLayout mapButtonsFrame;
    private Spinner countrySpinner;
    private LinearLayout mapAdContainer;
    private AdView adView;
    private LinearLayout overlayContainer;
    private Button unlockSnowingButton;
    /**
     * Static. An AsyncTask instance can execute only once, so runDbUpdateCheck replaces this
     * object with a new one after it reports finished, and executes it only while isRunning is
     * false.
     */
    public static CheckDbsVersionsAsync checkDbsTask;
    /**
     * Set to the resumed instance in onResume. The share entry of the side menu and the map
     * padding in initMap read it.
     */
    public static Context currentContext;
    public boolean gpsDisabled = false;
    String resortsListText;         // Texto que aparece en el toast de la busqueda de resorts
    static LinearLayout menuButtonLayout;
    static LinearLayout searchButtonLayout;
    static LinearLayout searchBackLayout;
    static LinearLayout radarButtonLayout;
    // Botones grandes
    LinearLayout portadaContentLayout;
    /**
     * Mirrors the "lunch_count" preference. showRateDialogIfNeeded adds one on every onStart, and
     * isFirstRun reads the stored value and treats 1 as the first run.
     */
    private int lunchCount = 0;
    LinearLayout bigButtonsLayout;
    LinearLayout bigSearchButton;
    LinearLayout bigMapButton;

    /**
     * Time in milliseconds of the last pass of refreshFavoritesIfNeeded. It starts at 0, so the
     * first pass is always more than five seconds later and starts a database check.
     */
    long lastRefreshTime;
    long nowTime;
    TextView copyrightText;

    FrameLayout contentFrame;       // Contenedor general para todas las subpantallas
    PreferencesFragment currentSubFragment;     // Pantalla de preferencias abierta
    Boolean animationEnabled;
    /**
     * 1 while the home layouts are shown, 0 while a side-menu screen fills the content frame;
     * setHomeVisible writes it and onBackPressed reads it. The field starts at 0, so on a fresh
     * launch the first back press that reaches this test runs setHomeVisible(true) instead of
     * exiting.
     */
    private int portadaState;

    static LinearLayout topRightLayout;
    private Button favouriteButton;
    SupportMapFragment mapFragment = null;
    SharedPreferences prefs;
    private ImageButton mapTypeButton;
    private LinearLayout partnersContainer;
    LinearLayout titleLayout;
    /**
     * Set by the map banner's load callback, and cleared there again if the map was closed before
     * the ad arrived. While it is true, loadMapAd only shows the container and sends no new
     * request.
     */
    private boolean mapAdLoaded = false;
    /**
     * Set once the home banner reports a load. From then on loadPortadaAd only makes its container
     * visible and adds no further banner view to the layout.
     */
    private boolean portadaAdLoaded = false;
    private FirebaseAnalytics analytics;
    BillingProcessor billingManager;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced on each successful reply to the reports request and handed to favoritesAdapter,
     * keyed by the resort id read from each reply element.
     */
    private HashMap<Integer, ValueRange> resortReportsMap;

    /**
     * Set to true right before the spinner's selection is changed in code. The selection listener
     * then neither saves the country to preferences nor reloads the grid for that event, and sets
     * the flag back to false at its end.
     */
    private boolean suppressSpinnerEvent = false;
    /**
     * Set when the radar button has to ask for location permission. When request code 6 comes back
     * granted, onRequestPermissionsResult repeats the radar click instead of calling locateUser.
     */
    boolean pendingRadarClick = false;

    AssetCopier dbChecker;

    MapHelper mapResortsManager;
    GoogleMap googleMap = null;

    /**
     * Incremented from doInBackground on the task's thread and only written to the log.
     */
    int instanceCount = 0;      // Contador de instancias de Asynk()

    /**
     * Assigned by locateUser and requestLocationUpdates and null until one of them runs, which is
     * why each removeUpdates call first checks it.
     */
    private LocationManager locationManager;


    /**
     * Inits the activity
     * @param savedInstanceState saved state instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppMessages.log("Snow2day.onCreate()");

        EulaDialog eulaDialog = new EulaDialog(this);
        eulaDialog.showEulaIfNeeded();

        analytics = FirebaseAnalytics.getInstance(this);
        // updateTitleBar looks up its views with findViewById, so it relies on the content view
        // being set by the time super.onCreate returns.
        updateTitleBar();

        // This activity passes itself as the listener, which is why it implements
        // BillingProcessor.IBillingHandler and overrides its four callbacks further down.
        billingManager = new BillingProcessor(this, "YOUR_LICENSE_KEY", this);

        Snow2dayApp app = (Snow2dayApp) this.getApplicationContext();
        // The same processor is stored on the application object through setBilling; it is
        // released in onDestroy.
        app.setBilling(billingManager);

        dbChecker = new AssetCopier(this);

        // initApp creates folders through dbChecker, so it must run after dbChecker is assigned.
        initApp();
    }

    /**
     * Initializes the dbs and repaint the app
     */
    private void initApp() {

        // Folders are created before any DatabaseHelper is constructed. staticDb must be assigned
        // before bindViews, which reads the country names through it.
        dbChecker.createFolders();
        staticDb = new DatabaseHelper("datos_estaticos.db");
        new DatabaseHelper("datos_light.db");
        bindViews();

        initSlidingMenu();

        Intent receivedIntent = getIntent();

        // Si hemos llegado al programa desde una notificacion
        int resortNotification = receivedIntent.getIntExtra("idresNotification", 0);
        // Both extras default to 0 when the intent lacks them, so a resort id of 0 means no
        // notification led here and the block below is skipped.
        int openAccess = receivedIntent.getIntExtra("openAcceso", 0);
        if (resortNotification != 0) {
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Cancel every notification from this resort
            // Only entries whose resort id matches are cancelled. Notifications for other resorts
            // stay in the tray.
            ArrayList<IntPair> shownNotifications = Snow2dayApp.getShownNotifications();
            // Each pair holds a resort id first and a notification id second. With pairs (12, 3),
            // (12, 7) and (40, 5) and resortNotification 12, notifications 3 and 7 are cancelled
            // and 5 stays.
            for (int i = 0; i < shownNotifications.size(); i++) {
                if (shownNotifications.get(i).getFirst() == resortNotification) {
                    nManager.cancel(shownNotifications.get(i).getSecond());
                }
            }

            AppMessages.log("Snow2day.onCreate.openResort(" + resortNotification + ")");
            // Only an openAcceso extra of exactly 1 sets autoLogin; 0 or any other value opens the
            // resort normally.
            boolean autoLogin = false;
            if (openAccess == 1) {
                autoLogin = true;
            }
            // The id is turned into a resort name here, and openResort turns the name back into an
            // id with getResortId for its intent extras.
            openResort(staticDb.getNameResort(resortNotification), autoLogin);
        }
    }

    /**
     * Toggles rather than closing outright, so the menu button calls it only after isMenuShowing
     * has returned true.
     */
    private void closeMenu() {
        AppMessages.log("Snow2day.closeMenu()");
        slidingMenu.toggle();
    }

    /**
     * Shows the resort map
     */
    private void showFavoritesMap() {
        // The country comes from the saved prefix, is turned into a database id and is drawn by
        // showMapForCountry. The runDbUpdateCheck call afterwards also checks the dynamic file for
        // that prefix. If that file is updated while the map is still open, onPostExecute draws
        // the map again.
        AppMessages.log("Snow2day.mostrarResortsMapa()");

        Bundle bundle = new Bundle();
        analytics.logEvent("(Open)Snow2day_MapFavourites", bundle);

        String countryPrefix = FavoritesHelper.getCountryPrefix(this);
        int countryId = staticDb.getCountryId(countryPrefix);
        showMapForCountry(countryId);

        // DB update check
        runDbUpdateCheck();
    }

    /**
     * Opens a dialog asking for nearby resorts
     */
    private void showAddClosestResortsDialog() {
        final PrettyDialog dialog = new PrettyDialog(new ContextThemeWrapper(this, R.style.CustomThemeModal));

        dialog.setTitle(getString(R.string.addclosetsresorts_title));
        dialog.setMessage(getString(R.string.addclosetsresorts_text));
        dialog.setIcon(R.drawable.ic_s2d_med);

        dialog.addButton(getString(R.string.yes), R.color.pdlg_color_white, R.color.pdlg_color_green, new PrettyDialogCallback() {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Add closets resorts");
                analytics.logEvent("UserElection", bundle);

                // locateUser runs before the dialog is dismissed. It may show a permission alert
                // or start GPS updates of its own.
                locateUser();
                dialog.dismiss();
            }
        });

        dialog.addButton(getString(R.string.button_cancel), R.color.pdlg_color_white, R.color.pdlg_color_gray, new PrettyDialogCallback() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Locate user to find nearby resorts
     */
    private void locateUser() {

        // Stays true only when fine and coarse location are both already granted at the moment of
        // the check below.
        boolean permmisionOK = true;
        FavoritesHelper favoritesStore = new FavoritesHelper(this);
        Snow2dayApp app;

        // PERMISOS ANDROID 6
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is answered later in onRequestPermissionsResult, so the check that
            // follows sees the permission state as it is now. When permission is not yet granted
            // it takes the denied branch and shows the alert; a later grant calls locateUser again
            // unless pendingRadarClick is set.
            PermissionUtils.requestLocationPermission(this);
        }

        if ((PermissionUtils.checkFineLocation(this) == PackageManager.PERMISSION_GRANTED) &&
                (PermissionUtils.checkCoarseLocation(this) == PackageManager.PERMISSION_GRANTED)) {
            app = (Snow2dayApp) getApplicationContext();
            // Clears the application's location-request flag once permission is confirmed;
            // onRequestPermissionsResult clears it as well.
            app.setRequestingLocation(false);
        } else {
            permmisionOK = false;
            AppMessages.showAlert(getString(R.string.text_permission_position_denied), this);
        }

        if (permmisionOK) {
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);

            locationManager.getBestProvider(criteria, true);
            locationManager.getBestProvider(criteria, false);

            long lastTime = 0;
            // Only last known fixes with a positive time and an accuracy radius below 200 metres
            // are taken, and each later one must beat the best so far. Example: fixes of 150 m and
            // then 30 m end with the 30 m fix chosen. A single fix of 250 m leaves lastLocation
            // unchanged.
            float bestAccuracy = 200;

            // getAllProviders lists disabled providers too. getLastKnownLocation returns null for
            // providers with no stored fix, and those are skipped below.
            List<String> matchingProviders = locationManager.getAllProviders();

            for (String prov : matchingProviders) {
                AppMessages.log("Provider a checkear.. >" + prov);
                Location firstLocation = locationManager.getLastKnownLocation(prov);
                if (firstLocation != null) {
                    float accuracy = firstLocation.getAccuracy();
                    long time = firstLocation.getTime();

                    if ((time > 0 && accuracy < bestAccuracy)) {

                        // lastLocation is a field and is not cleared when this method starts, so a
                        // fix kept by an earlier call still counts as found below.
                        lastLocation = firstLocation;
                        bestAccuracy = accuracy;
                        lastTime = time;
                    } else if (time < 0 && bestAccuracy == Float.MAX_VALUE && time > lastTime) {
                        lastLocation = firstLocation;
                        lastTime = time;
                    }
                }
            }
            // A known fix is used at once to add nearby resorts and refresh the list. Otherwise
            // GPS updates are requested, and LocationUpdateListener does the same work when a fix
            // arrives.
            if (lastLocation != null) {
                favoritesStore.addNearbyFavorites(lastLocation);
                refreshFavorites();

                // DB update check
                runDbUpdateCheck();
            } else {
                AppMessages.log("No location found !!");
                // Pedimos la posicion con un locationListener
                requestLocationUpdates();

            }

        }
    }

    /**
     * Shared by locateUser and LocationUpdateListener. The listener acts only while this is null,
     * so once any fix has been stored here, later GPS fixes are ignored by it.
     */
    private Location lastLocation;


    /**
     * Refreshes the favorites and the partners if the static database exists
     */
    private void checkDatabaseAndRefresh() {
        AppMessages.log("Snow2day.asociar_favoritos_y_mostrar_new_snow()");
        if (AssetCopier.fileExists("datos_estaticos.db")) {
            if (!dbChecker.isDataReady(staticDb)) {
                refreshFavorites();
            }
            refreshCopyrightAndPartners();
        }
    }

    /**
     * Initializates and binds elements in the view
     */
    private void bindViews() {

        AppMessages.log("Snow2day.asociate_objects()");

        // Read first because updateResortsListText at the end of this method and both spinner
        // updates use it.
        countryNames = staticDb.getCountryNames();

        progressBar = findViewById(R.id.progressUp);

        mapAdContainer = findViewById(R.id.linearMapFavoAds01);

        // titleView is not declared in this class; it is inherited from MainActivity.
        ViewHelper.setMediumFont(titleView, this);
        favoritesAdapter = new PortadaListAdapter(this);
        favoritesAdapter.setContext(this);      // Pasamos esta clase

        apiClient = new ApiClient(this);

        // The fragment must be in the layout, and its view stays hidden until initMap opens the
        // map. googleMap stays null until the asynchronous callback below fires, and initMap and
        // showMapForCountry treat null as missing map services.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_resort);
        mapFragment.getView().setVisibility(View.GONE);
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
            }
        });

        bigButtonsLayout = findViewById(R.id.botones_grandes);

        portadaContentLayout = findViewById(R.id.content_portada);
        bigSearchButton = findViewById(R.id.btnPortadaBigBuscar);
        bigMapButton = findViewById(R.id.btnPortadaBigMapa);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reset to 0 so the first refresh after binding always starts a database check.
        lastRefreshTime = 0;

        searchAutoComplete = findViewById(R.id.autoCompleteMain);
        searchAutoComplete.setVisibility(View.GONE);
        closeAutocompleteImage = findViewById(R.id.customTitle_close_autocomplete);


        searchButtonLayout = findViewById(R.id.button_search_main);
        searchBackLayout = findViewById(R.id.button_search_main_back);

        radarButtonLayout = findViewById(R.id.button_radar_main);
        menuButtonLayout = findViewById(R.id.button_menu_main);

        TextView btnTextLupa1 = findViewById(R.id.portada_text_btn_grande_lupa1);
        ViewHelper.setBoldFont(btnTextLupa1, this);

        TextView btnTextMap1 = findViewById(R.id.portada_text_btn_grande_map1);
        ViewHelper.setBoldFont(btnTextMap1, this);

        TextView btnTextLupa2 = findViewById(R.id.portada_text_btn_grande_lupa2);
        ViewHelper.setRegularFont(btnTextLupa2, this);

        TextView btnTextMap2 = findViewById(R.id.portada_text_btn_grande_map2);
        ViewHelper.setRegularFont(btnTextMap2, this);

        favoritesList = findViewById(R.id.favlist);
        snowingGrid = findViewById(R.id.gridMainIsSnowing);

        mapButtonsFrame = findViewById(R.id.mapa_frame_botones);

        // Created here but not executed; runDbUpdateCheck executes it later.
        checkDbsTask = new CheckDbsVersionsAsync(this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        portada1Layout = findViewById(R.id.portada1);
        portada2Layout = findViewById(R.id.portada2);
        contentFrame = findViewById(R.id.content_frame);

        // Read once here. openResort and openPartnerLink play their slide animations only while it
        // is true.
        animationEnabled = prefs.getBoolean("PREF_ANIM_ENABLED", true);
        listRowLayout = findViewById(R.id.portada_lista_fila_linear_data);



        topRightLayout = findViewById(R.id.linearLayoutTopRight);

        buttonsBackgroundLayout = findViewById(R.id.linearBotonesBackground);

        mapTypeButton = findViewById(R.id.mapa_boton_tipo_mapa);
        countrySpinner = findViewById(R.id.spinnerMapCountries);

        mapResortsManager = new MapHelper(this);

        titleLayout = findViewById(R.id.linearLayoutTitle);

        // bindButtons attaches listeners to views found above and assigns swipeRefresh, which
        // selectTab uses, so it has to run before selectTab(1).
        bindButtons();

        snowingEmptyText = findViewById(R.id.tvGridMainIsSnowingEmpty);

        overlayContainer = findViewById(R.id.linearLayoutGridOverlayContainer);
        unlockSnowingButton = findViewById(R.id.btnUnlockMainSnowing);
        unlockSnowingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unlock button sits on the overlay shown by updateSnowingLimitOverlay and
                // opens the remove-ads screen.
                openRemoveAdsUnlock();
            }
        });

        favoritesTabButton = findViewById(R.id.buttonTabMainScreen1);
        favoritesTabButton.setOnClickListener(new View.OnClickListener() {     // Botón de favoritos
            @Override
            public void onClick(View view) {
                selectTab(1);
                // selectTab(1) does not change the grid's visibility, so the favorites tab hides
                // it here after switching.
                snowingGrid.setVisibility(View.GONE);
            }
        });
        snowingTabButton = findViewById(R.id.buttonTabMainScreen2);
        snowingTabButton.setOnClickListener(new View.OnClickListener() {        // Botón is snowing
            @Override
            public void onClick(View view) {
                selectTab(2);
            }
        });
        willSnowTabButton = findViewById(R.id.buttonTabMainScreen3);
        willSnowTabButton.setOnClickListener(new View.OnClickListener() {       // Botón will snow soon
            @Override
            public void onClick(View view) {
                selectTab(3);
            }
        });
        // Built on the application context; showSnowResorts fills it with the resorts returned by
        // the API.
        snowingAdapter = new ForecastGridAdapter(getApplicationContext());
        snowingGrid.setAdapter(snowingAdapter);

        snowingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // While the usage overlay covers the grid, taps on its cells are ignored.
                // Otherwise the cell's title is used as the resort name to open.
                if (overlayContainer.getVisibility() == View.GONE) {
                    String resortName = snowingAdapter.getItem(i).getTitle();
                    openResort(resortName, false);
                }
            }
        });

        // Runs last because it needs the tab buttons, snowingEmptyText, swipeRefresh,
        // mapButtonsFrame, mapTypeButton and countrySpinner all bound.
        selectTab(1);   // Por defecto al entrar , el tabFavoritos seleccionado
        updateResortsListText();
    }

    /**
     * Requests the location again if the GPS was disabled, otherwise stops the location updates
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        AppMessages.log(" --- ON RESTART ---");
        // gpsDisabled is set when requestLocationUpdates found GPS off and showed the dialog. On
        // restart the request is retried, which registers the listener if GPS is now on. Otherwise
        // any listener still waiting is unregistered.
        if (gpsDisabled) {
            requestLocationUpdates();
        } else {
            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
        }
    }

    /**
     * Requests an updates for location
     */
    private void requestLocationUpdates() {
        // A new listener is created on every call. It is only registered when the GPS provider is
        // enabled. One still waiting from an earlier call is removed first.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationUpdateListener();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked and used here, unlike locateUser, which scans the last
        // known fixes of every provider.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            gpsDisabled = true;
            LocationFetcher.showGpsDisabledDialog(this, true);
        } else {
            gpsDisabled = false;
            // The arguments are a minimum interval of 50 milliseconds and a minimum distance of 0
            // metres, so fixes arrive as often as GPS produces them, with no distance threshold.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50, 0, locationListener);
            AppMessages.showToastText(getString(R.string.location_searching_text), this);
        }
    }

    /**
     * Exits and finish the app
     */
    private void exitApp() {
        AppMessages.log("Saliendo del programa ...");
        finish();
    }

    /**
     * Gets the country code from the phone to know the phone location
     * @return country name code
     */
    private String getNetworkCountryCode() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The value comes straight from the telephony service. doInBackground passes it to
        // hasCountry, which lowercases it before the lookup.
        String countryCode = telephonyManager.getNetworkCountryIso();
        AppMessages.log("VERSION locale.getNetworkCountryIso() ->" + countryCode);
        return countryCode;
    }

    /**
     * Loads the information about the snowing resorts
     * @param snowingToday true to load the resorts snowing today or false to load the snow forecast
     * @param countryCode country code to filter resorts list
     */
    private void loadSnowData(boolean snowingToday, final String countryCode) {

        // Made visible here and hidden again by showSnowResorts on success or by either failure
        // handler.
        progressBar.setVisibility(View.VISIBLE);
        String endpointPath;

        RequestParams params = new RequestParams();
        if (!snowingToday) {
            endpointPath = "/v6/snowforecast";     // Next snows
        } else {
            endpointPath = "/v6/snowtoday";        // Todays snowing
        }

        // Passing the translated "all" entry, in any letter case, or null leaves out the country
        // filter. "es" gives "/v6/snowtoday/country/es" when snowingToday is true.
        if (countryCode != null && !countryCode.equalsIgnoreCase(getString(R.string.all))) {
            endpointPath += "/country/" + countryCode;
        }
        // A final copy so the response handler below can log the path it called.
        final String requestUrl = endpointPath;

        apiClient.get(endpointPath, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                Log.d("get", "--" + requestUrl +"-- (" + statusCode + ") this is response : " + res);
                try {
                    // The reply must be an object with a "data" array whose elements carry
                    // "_id_resort", "name_resort" and "thumbImage". A missing key throws
                    // JSONException, which is caught, and the whole reply is dropped without
                    // touching the grid.
                    JSONObject rootCountry = new JSONObject(res.toString());
                    JSONArray resortsArray = (JSONArray) rootCountry.get("data");
                    ArrayList<Webcam> snowingResorts = new ArrayList<>();
                    for (int i = 0; i < resortsArray.length(); i++) {
                        JSONObject rootSnowResort = resortsArray.getJSONObject(i);
                        Webcam aux = new Webcam();
                        aux.setId(rootSnowResort.getInt("_id_resort"));
                        aux.setTitle(rootSnowResort.getString("name_resort"));
                        aux.setImageUrl(rootSnowResort.getString("thumbImage"));
                        // The full element is kept on each Webcam next to the three fields read
                        // here.
                        aux.setJson(rootSnowResort);
                        snowingResorts.add(aux);
                    }
                    showSnowResorts(snowingResorts, snowingToday);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads log the timeout and stop the refresh spinner and progress
                // bar, leaving the grid's contents as they were.
                KmsGraphController.logApiTimeout(getApplication(), throwable.getMessage());
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                KmsGraphController.logApiTimeout(getApplication(), res);
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * In the map interface selects the country from stored in the preferences
     */
    private void updateSpinnerMap() {

        // Setting "map" keeps the all entry out of getCountryListForMap, so the prefix list has
        // the same indices as countryNames, which this spinner shows.
        currentTab = "map";
        AppMessages.log("updateSpinnerMap()");
        String preferencesPrefix = prefs.getString("PREF_PAIS_PREFIX", "es");
        ArrayList<String> prefixes = getCountryListForMap();
        // The spinner shows names while the selection index comes from the prefix list. This
        // relies on getCountryNames and getCountryPrefixes returning countries in the same order.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, R.layout.spinner_map_countries_selector, R.id.spinnerCountryLabel, countryNames);

        countryAdapter.setDropDownViewResource(R.layout.spinner_map_countries_dropdown);
        countrySpinner.setAdapter(countryAdapter);

        // A saved prefix missing from the list gives index 0, which selects the first country.
        int selectedPosition = indexOfCountry(prefixes, preferencesPrefix);
        // Set before setSelection so the listener skips saving the country and reloading the grid
        // for this change made in code.
        suppressSpinnerEvent = true;
        countrySpinner.setSelection(selectedPosition);
    }

    private ArrayList<String> getCountryListWithAll() {
        // Gives the labels used to turn a spinner position into the country part of a request.
        // Callers lowercase the label and replace spaces with underscores, so "New Zealand"
        // becomes "new_zealand". An all entry without spaces still equals R.string.all ignoring
        // case, so loadSnowData leaves out the country filter for it.
        ArrayList<String> aux = staticDb.getCountryNamesCapitalized();
        if (currentTab.equalsIgnoreCase("snowing")) {
            aux.add(0, getString(R.string.all));
        }
        return aux;
    }

    /**
     * Gets the country prefixes for the map interface
     * @return list with country prefixes
     */
    private ArrayList<String> getCountryListForMap() {
        ArrayList<String> aux = staticDb.getCountryPrefixes();
        if (currentTab.equals("snowing")) {
            aux.add(0, getString(R.string.all));
        }
        return aux;
    }

    /**
     * Returns the index of the selected country
     * @param list array with countries
     * @param prefix country
     * @return index of the country, or 0 if it is not found
     */
    public int indexOfCountry(ArrayList<String> list, String prefix) {
        // Compares with exact, case-sensitive equals and returns the first match. An empty list or
        // a missing prefix gives 0, not -1.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(prefix)) {
                return i;
            }
        }
        return 0;
    }

    private void updateSpinnerSnowing() {

        currentTab = "snowing";
        AppMessages.log("updateSpinnerSnowin()");
        // Uses its own preference key, separate from the map's, and also defaults to "es".
        // saveSelectedCountry writes either a prefix or the translated all entry into it.
        String preferencesPrefix = prefs.getString("PREF_PAIS_PREFIX_SNOWING_SCREEN", "es");
        // A copy, so adding the all entry leaves countryNames unchanged for the map spinner and
        // resortsListText.
        ArrayList<String> countryList = new ArrayList<>(countryNames);
        // currentTab is already "snowing" here, so this list also starts with the all entry and
        // lines up with countryList index for index. A stored prefix found at index 3 selects
        // countryList item 3, and a stored all entry selects index 0.
        ArrayList<String> prefixes = getCountryListForMap();
        countryList.add(0, getString(R.string.all));

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, R.layout.spinner_map_countries_selector, R.id.spinnerCountryLabel, countryList);
        countryAdapter.setDropDownViewResource(R.layout.spinner_map_countries_dropdown);
        countrySpinner.setAdapter(countryAdapter);

        int selectedPosition = indexOfCountry(prefixes, preferencesPrefix);
        suppressSpinnerEvent = true;
        countrySpinner.setSelection(selectedPosition);


    }

    /**
     * In some fragments the titles are centered, so titlebar view is updated to normal
     */
    private void updateTitleBar() {

        AppMessages.log("Snow2day.update_title_bar()");

        // Puts the top bar back in its home form: the right-hand block wraps its content, the
        // favourite and back controls are hidden, the menu button is shown and the progress bar is
        // hidden. setHomeVisible(true) calls it again when leaving a sub-screen.
        findViewById(R.id.linearLayoutTopRight).setVisibility(View.VISIBLE);
        favouriteButton = findViewById(R.id.button_favourite);

        findViewById(R.id.linearLayoutTopRight).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        favouriteButton.setVisibility(View.GONE);

        findViewById(R.id.button_menu_main).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back_layout).setVisibility(View.GONE);
        findViewById(R.id.progressUp).setVisibility(View.INVISIBLE);

    }

    /**
     * Refreshes the copyright text and the partner banners
     */
    private void refreshCopyrightAndPartners() {
        // Only delegates, so every banner refresh goes through loadCopyrightAndPartners.
        loadCopyrightAndPartners();
    }

    private void openAutocompleteSearch() {
        AppMessages.log("Snow2day.newBoxAutocomplete()");

        // Update top right layout
        titleView.setVisibility(View.GONE);
        // The right-hand block is stretched to fill the bar so the search field gets the width;
        // the close image's handler restores wrap_content.
        titleLayout.setVisibility(View.GONE);
        findViewById(R.id.linearLayoutTopRight).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        searchButtonLayout.setVisibility(View.GONE);
        closeAutocompleteImage.setVisibility(View.VISIBLE);

        searchAutoComplete.setText("");
        searchAutoComplete.setVisibility(View.VISIBLE);
        searchAutoComplete.requestFocus();
        inputMethodManager.showSoftInput(searchAutoComplete, InputMethodManager.SHOW_IMPLICIT);
        // Suggestions appear from the first typed character.
        searchAutoComplete.setThreshold(1);         // Num caracteres

        searchAutoComplete.setLines(1);

        // Every resort name in the static database is offered, and FilterArrayAdapter filters them
        // as the user types.
        ArrayList<String> resortNames = staticDb.getResortNames();
        FilterArrayAdapter adapterAutoList = new FilterArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, resortNames);
        searchAutoComplete.setAdapter(adapterAutoList);

        // Listener para el nuevo toast
        TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
            // Kept in the watcher so each new toast first cancels the one it showed before and
            // toasts do not pile up.
            public Toast global_toast;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The hint toast appears only once the text has three or more characters and no
                // suggestion popup is showing. It shows resortsListText, built by
                // updateResortsListText.
                if (editable.length() > 2 && !searchAutoComplete.isPopupShowing()) {
                    AppMessages.log("Snow2day.showToastStandard(" + resortsListText + ")");
                    LayoutInflater inflater = (LayoutInflater)
                            getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layoutToast = inflater.inflate(R.layout.custom_toast_01, null);
                    TextView textView = layoutToast.findViewById(R.id.tvToastCustom);
                    textView.setText(resortsListText);
                    if (global_toast != null) {
                        global_toast.cancel();
                    }                                   // Cancelar OTROS toasts

                    global_toast = new Toast(getApplicationContext().getApplicationContext());
                    // getDimension already returns pixels, and dividing by density gives dp. For
                    // example 96 px at density 2.0 is 48 dp, which is then passed to
                    // dipToPixelsFloat for the toast's y offset.
                    float pixelsDespTop = getApplicationContext().getResources().getDimension(R.dimen.toast_position_from_top);
                    float density = getApplicationContext().getResources().getDisplayMetrics().density;

                    float pixelsDeseados = (pixelsDespTop / density);

                    float px = UnitConverter.dipToPixelsFloat(getApplicationContext(), pixelsDeseados);

                    global_toast.setGravity(Gravity.TOP, 0, (int) px);
                    global_toast.setDuration(Toast.LENGTH_LONG);
                    global_toast.setView(layoutToast);
                    global_toast.show();
                }
            }
        };

        searchAutoComplete.addTextChangedListener(fieldValidatorTextWatcher);

        // Poniendo el texto vacio (para poder hacer taps :) )
        searchAutoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field clears whatever was typed.
                searchAutoComplete.setText("");
            }
        });

        // Handler de cuando se pinche uno
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The keyboard is hidden before the resort screen starts. The item's text is the
                // resort name passed to openResort and logged.
                inputMethodManager.hideSoftInputFromWindow(searchAutoComplete.getWindowToken(), 0);

                openResort(arg0.getItemAtPosition(arg2).toString(), false);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, arg0.getItemAtPosition(arg2).toString());
                analytics.logEvent("(Open)Snow2day_ResortFromBusqueda", bundle);

            }
        });
    }

    /**
     * Open the link in the partners banners
     * @param partner contains the partner info
     */
    private void openPartnerLink(TypedEntry partner) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, partner.getTitle() + " - " + partner.getUrl());
        analytics.logEvent("Partners", bundle);

        // The static ScreenResort.webScreenOpened flag is set before the web screen starts. The
        // URL and title extras come from the partner entry.
        ScreenResort.webScreenOpened = true;
        Intent intentWeb = new Intent(this, ScreenWeb.class);
        intentWeb.putExtra("url", partner.getUrl());
        intentWeb.putExtra("title", partner.getTitle());
        startActivity(intentWeb);
        if (animationEnabled)
            overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
    }

    /**
     * Shows the view to unlock snow feature
     */
    private void openRemoveAdsUnlock() {

        ScreenResort.removeAdsScreenOpened = true;
        Bundle bundle = new Bundle();
        String eventName = "Unlock_from_snowing";
        // Any tab other than will-snow-soon logs the snowing event name.
        if (willSnowTabButton.isSelected()) {
            eventName = "Unlock_from_willsnowsoon";
        }
        FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        fbAnalytics.logEvent(eventName, bundle);
        Intent intentRemoveAds = new Intent(this, ScreenRemoveAds.class);
        startActivity(intentRemoveAds);

    }

    /**
     * Loads the copyright text and the partner banners
     */
    private void loadCopyrightAndPartners() {
        copyrightText = findViewById(R.id.textViewCopyright);
        String currentDate = "\u00A9" + " Snow2day - ";
        currentDate += Calendar.getInstance().get(Calendar.YEAR);
        copyrightText.setText(currentDate);

        partnersContainer = findViewById(R.id.containerPartners);
        ImageView partnerImageView1 = findViewById(R.id.imageButtonSliderPartner1);
        ImageView partnerImageView2 = findViewById(R.id.imageButtonSliderPartner2);
        TextView partnersTitleText = findViewById(R.id.tvSliderPartnersTItle);

        // Each banner slot is filled from entries with its own position value.
        final ArrayList<TypedEntry> position1Partners = staticDb.getAdvertises("position=1");
        final ArrayList<TypedEntry> position2Partners = staticDb.getAdvertises("position=2");


        RequestCreator request;

        // The container is hidden only when both slots are empty. A slot is filled only when it
        // has exactly one entry; with two or more, its image view keeps whatever it showed before.
        // Example: one position-1 entry and none for position 2 shows the container and loads
        // image 1 only.
        if (position1Partners.size() == 0 && position2Partners.size() == 0) {
            partnersContainer.setVisibility(View.GONE);
            partnersTitleText.setVisibility(View.GONE);
        }
        // banner 1
        if (position1Partners.size() == 1) {
            partnersContainer.setVisibility(View.VISIBLE);
            // Picasso shows the placeholder while loading and the error drawable if the image
            // cannot be fetched.
            request = Picasso.get().load(position1Partners.get(0).getImageUrl());
            request.placeholder(R.drawable.placeholder_feed_plain);
            request.error(R.drawable.no_feed_plain);
            request.into(partnerImageView1);
            // Dims the banner to 0.4 on touch and returns false so the click still fires. The
            // click handler restores full opacity before opening the link.
            partnerImageView1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    float alpha = 0.4f;
                    TouchFeedback.setViewAlpha(view, alpha);
                    return false;
                }
            });


            partnerImageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMessages.log("Selected partner1");
                    float alpha = 1.0f;
                    TouchFeedback.setViewAlpha(view, alpha);
                    openPartnerLink(position1Partners.get(0));
                }
            });
        }
        // banner 2
        if (position2Partners.size() == 1) {
            partnersContainer.setVisibility(View.VISIBLE);
            request = Picasso.get().load(position2Partners.get(0).getImageUrl());
            request.placeholder(R.drawable.placeholder_feed_plain);
            request.error(R.drawable.no_feed_plain);
            request.into(partnerImageView2);
            partnerImageView2.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    float alpha = 0.4f;
                    TouchFeedback.setViewAlpha(view, alpha);
                    return false;
                }
            });

            partnerImageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMessages.log("Selected partner 2");
                    float alpha = 1.0f;
                    TouchFeedback.setViewAlpha(view, alpha);
                    openPartnerLink(position2Partners.get(0));
                }
            });
        }
    }

    /**
     * When the activity gets focus, stores the current context, reloads the purchases and hides the ads if needed
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppMessages.log(" --- ON RESUME ---");

        // Refreshed on each resume so code reading currentContext gets the visible instance.
        Snow2day.currentContext = this;

        //Analytics Screen View
        Analytics.logScreenView(this, "Main");

        Snow2dayApp.activityResumed();

        // Owned purchases are reloaded on every resume. On success the snowing overlay is
        // recomputed so it follows the reloaded purchases.
        billingManager.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {

            @Override
            public void onPurchasesError() {
                System.err.println("Purchased NOT OK !");
            }

            @Override
            public void onPurchasesSuccess() {
                System.out.println("Purchased OK !");
                updateSnowingLimitOverlay();
            }
        });

        // Both banner containers are hidden for users with no-ads or a subscription; nothing here
        // makes them visible again otherwise.
        if (((Snow2dayApp) getApplicationContext()).hasNoAdsOrSubscription()) {
            View adview1b = findViewById(R.id.linearAdviewPortada01);
            adview1b.setVisibility(View.GONE);
            View adview2b = findViewById(R.id.linearMapFavoAds01);
            adview2b.setVisibility(View.GONE);
        }
    }

    /**
     * Registered only by requestLocationUpdates. It ignores provider and status changes and acts
     * on a fix only while lastLocation is null.
     */
    private class LocationUpdateListener implements LocationListener {

        /**
         * Created together with the listener, so there is one per requestLocationUpdates call.
         */
        FavoritesHelper locationStore = new FavoritesHelper(Snow2day.this);

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {

            AppMessages.log("OnLocationChanged");
            if (location != null) {
                // Acts only while no fix is stored, so this listener adds nearby favorites for at
                // most one fix per activity instance.
                if (lastLocation == null) {
                    lastLocation = location;

                    // Unregisters the field's listener, which is this object when
                    // requestLocationUpdates registered it, so GPS stops after this fix.
                    locationManager.removeUpdates(locationListener);

                    locationStore.addNearbyFavorites(lastLocation);
                    refreshFavorites();

                    // DB update check
                    runDbUpdateCheck();

                }
            }
        }
    }

    /*
     * When activity starts, refreshes the selected tab and shows the rate dialog
     */
    @Override
    protected void onStart() {
        super.onStart();

        AppMessages.log(" --- ON START  ---");
        // The selected tab is refreshed on every start, including the first one after onCreate.
        onRefreshRequested();

        showRateDialogIfNeeded();
        Snow2dayApp.activityStarted();
    }

    /**
     * Counts the launch and creates the object to show a rate app dialog
     */
    private void showRateDialogIfNeeded() {
        // The stored counter goes up by one on every onStart and is written with commit. As far as
        // this class writes it, isFirstRun sees 1 only until the second start.
        lunchCount = prefs.getInt("lunch_count", 0);
        lunchCount++;
        prefs.edit().putInt("lunch_count", lunchCount).commit();

        com.codemybrainsout.ratingdialog.RatingDialog.Builder rateDialog = new com.codemybrainsout.ratingdialog.RatingDialog.Builder(new ContextThemeWrapper(this, R.style.CustomThemeModal));
        // The dialog is built and shown on every start, with a session count of 8 passed to the
        // builder along with its texts and colours.
        rateDialog.session(8);
        rateDialog.title(getString(R.string.rateapp_text));
        rateDialog.titleTextColor(R.color.black);
        rateDialog.negativeButtonText(getString(R.string.rateapp_never));
        rateDialog.positiveButtonText(getString(R.string.rateapp_no));
        rateDialog.positiveButtonTextColor(R.color.v2_green);
        rateDialog.negativeButtonTextColor(R.color.v3_grey_dark);
        rateDialog.ratingBarColor(R.color.v2_blue_1);
        rateDialog.playstoreUrl("https://play.google.com/store/apps/details?id=com.jalnonex.Snow2day");
        rateDialog.build().show();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppMessages.log(" --- ON PAUSE ---");
        Snow2dayApp.activityPaused();
    }

    /**
     * On back pressed da las opciones segun el estado actual
     */
    @Override
    public void onBackPressed() {
        AppMessages.log("onBackPressed Called");
        // Checked in order: an open map is closed through the radar button's click handler, then
        // an open search field through the close image, then an open side menu, then a sub-screen
        // returns to home. Back exits only on the home screen with none of these open.
        if (mapFragment != null && mapFragment.getView() != null && mapFragment.getView().getVisibility() == View.VISIBLE) {
            radarButtonLayout.performClick();
        } else if ( mapFragment != null && mapFragment.getView() != null && !(mapFragment.getView().getVisibility() == View.VISIBLE) && searchAutoComplete.getVisibility() == View.VISIBLE) {
            closeAutocompleteImage.performClick();
        } else if (slidingMenu.isMenuShowing()) {
            // Only reached when slidingMenu.isMenuShowing() is true.
            slidingMenu.toggle();
        } else if (portadaState != 1) {
            setHomeVisible(true);        // Si volvemos de una subpantalla
        } else {
            // exitApp already calls finish; super.onBackPressed runs after it.
            exitApp();
            super.onBackPressed();
        }
    }

    /**
     * Creates the options menu
     * @param menu
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Items get ids 0, 1 and 2 in groups 0, 0 and 1. onOptionsItemSelected handles only
        // android.R.id.home itself and passes these ids on to the superclass.
        MenuItem preferencesItem = menu.add(0, 0, 1, R.string.preferences);
        MenuItem moreItem = menu.add(0, 1, 2, R.string.more);
        MenuItem exitItem = menu.add(1, 2, 3, R.string.exit);

        preferencesItem.setIcon(R.drawable.ic_menu_preferences);
        moreItem.setIcon(R.drawable.ic_more);
        exitItem.setIcon(R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        AppMessages.log("Presionado boton");
        // The hardware menu key toggles the side menu and is consumed; every other key goes to the
        // superclass.
        if (code == KeyEvent.KEYCODE_MENU) {
            slidingMenu.toggle();
            AppMessages.log("Presionado boton menu");
            return true;
        }
        return super.onKeyDown(code, event);
    }

    /**
     * Toggles the sliding menu when the home button is pressed
     * @param item clicked button
     * @return true if handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                slidingMenu.toggle();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Snow2dayApp app;
        // A fragment shown from the menu (the services list) asked for it through this activity.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // Request code 1 only clears the storage-request flag, whatever the answer was.
            case 1:
                AppMessages.log("Permiso leido para External");
                app = (Snow2dayApp) getApplicationContext();
                app.setStorageRequestPending(false);
                break;

            // Only the first entry of grantResults is checked. An empty array, which Android
            // delivers when the request is cancelled, counts as a denial here.
            case 6:

                // If permission is granted repeat menu action try

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (pendingRadarClick) {
                        radarButtonLayout.performClick();
                    } else {
                        locateUser();
                    }

                }

                // The location-request flag is cleared whether or not permission was granted.
                app = (Snow2dayApp) getApplicationContext();
                app.setRequestingLocation(false);
                break;

            default:
                break;
        }
    }

    /**
     * Removes the selected resort from the favorites
     * @param item
     * @return false
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AppMessages.log("Snow2day>onContextItemSelected");
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The item id is an index into menuFavos, as assigned in onCreateContextMenu.
        int menuItemIndex = item.getItemId();
        String[] menuItems = getResources().getStringArray(R.array.menuFavos);
        String menuItemName = menuItems[menuItemIndex];
        FavoritesHelper favoritesStore = new FavoritesHelper(this);

        // info.position indexes this freshly loaded list, which relies on it having the same order
        // as the adapter the long press came from. Whatever entry was chosen, the resort at that
        // position is removed and the list rebuilt.
        ArrayList<Resort> favorites = favoritesStore.getFavorites(this);

        Resort resort = favorites.get(info.position);

        FavoritesHelper.removeFavorite(staticDb.getResortId(resort.provider), this);
        refreshFavorites();

        return false;
    }

    /**
     * Shows the favorites management menu for the favorites list
     * @param menu
     * @param v long pressed view
     * @param menuInfo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AppMessages.log("Snow2day>onCreateContextMenu");

        // Only long presses on the favorites list build a menu. It vibrates for 250 milliseconds
        // and adds each menuFavos entry with its index as both id and order.
        if (v.getId() == R.id.favlist) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(250);

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(getString(R.string.favsManagement));
            String[] menuItems = getResources().getStringArray(R.array.menuFavos);
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    //Dialog to show download progress
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Only id 0 builds a dialog: a cancelable horizontal progress dialog, kept in
            // progressDialog and shown before it is returned. Other ids return null.
            case 0:
                AppMessages.log("Creando dialogo");
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.downloading));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }

    @Override
    protected void onDestroy() {
        // The billing processor is released before the superclass teardown runs.
        if (billingManager != null) {
            billingManager.release();
        }
        // A nearby lookup still waiting for its first fix must not keep GPS running.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
        AppMessages.log(" --- ON DESTROY ---");
    }

    /**
     * Checks the versions of the Snow2day databases and downloads the outdated ones in background.
     */
    public class CheckDbsVersionsAsync extends AsyncTask<String, String, String> {

        /**
         * True from onPreExecute until near the end of onPostExecute, after which finished becomes
         * true. runDbUpdateCheck creates a new task once finished is true and executes one only
         * while running is false. A created but unexecuted task, with both flags false, is
         * therefore executed, and a running one is left alone.
         */
        private boolean running;
        private boolean newAppVersion = false;
        /**
         * Holds the type of the last runCheck call. doInBackground runs the dynamic checks last,
         * so after a run that got the light database it is 2, and onPostExecute reloads the
         * favourites adapter only then.
         */
        int taskType = 0;       // 1:ESTATICOS / 2:DINAMICOS / 3:APPVERSION

        /**
         * Overwritten by each runCheck call and by the network lookup in doInBackground, so after
         * a run it holds the last country checked. Example: favorite countries checked in the
         * order "es", "fr" leave "fr", and onPostExecute then tests files and redraws only for
         * "fr".
         */
        private String countryCode = new String("");
        private DatabaseHelper lightDb;

        private DatabaseDownloader downloader = new DatabaseDownloader();

        FavoritesHelper favoritesStore = new FavoritesHelper(Snow2day.this);
        private ScreenResortFirstTab resortTab;     // Si se ejecuta desde la pantalla de resort
        /**
         * Reset at the start of each dynamic check, so after several countries it reflects only
         * the last one. onPostExecute clears it again after showing the update message.
         */
        private boolean dynamicUpdated = false;
        /**
         * Reset in onPreExecute and set in doInBackground from the light database download result.
         * When true, no other check runs and onPostExecute asks the user to check the connection.
         */
        boolean lightDbMissing;
        private boolean mapNeedsRefresh = false;
        boolean finished = false;
        Context context;

        /**
         * Initializes the object
         * @param context
         */
        public CheckDbsVersionsAsync(Context context) {
            AppMessages.log("Creando dialogo CHECKDB");
            this.context = context;
        }

        /**
         * Checks the type fo database you want to update
         * @param taskType static, dynamic or app version
         * @param countryCode country code fo the database
         */
        private void runCheck(int taskType, String countryCode) {
            this.taskType = taskType;
            AppMessages.log("### EcheckVersionsAndShowSnow2day tipoTarea :" + taskType);
            this.countryCode = countryCode;
            int webVersion;
            int localVersion;
            // Both helpers are constructed for every task type. For the static and app checks the
            // country code is the text "null", and the dynamic helper is built with that name but
            // not read in those cases.
            DatabaseHelper dynDb = new DatabaseHelper("datos_dinamicos_" + countryCode + ".db");
            lightDb = new DatabaseHelper("datos_light.db");
            File dbFile;
            switch (taskType) {

                // DATOS DINAMICOS
                case 2:
                    AppMessages.log("### Asynk DINAMICOS CHECKDBs");
                    dynamicUpdated = false;
                    mapNeedsRefresh = false;
                    dbFile = new File(AppConstants.databasePath + "datos_dinamicos_" + this.countryCode + ".db");

                    // A missing file, or one for which isDataReady returns true, is downloaded
                    // without any version comparison.
                    if (!dbFile.exists() || dbChecker.isDataReady(dynDb)) {
                        AppMessages.log("DINAMICOS " + this.countryCode + " NO EXISTE... La descargo ! ");
                        downloader.downloadDatabase("datos_dinamicos_" + this.countryCode + ".db", this.countryCode);
                        dynamicUpdated = true;
                    } else {

                        // The local version comes from the dynamic file and the remote one from
                        // the light database for the same country. Example: local 14 and remote 15
                        // sets dynamicUpdated and downloads; an equal or lower remote number
                        // leaves the file alone.
                        localVersion = dynDb.getDbVersion(2);
                        webVersion = lightDb.getDynamicDbVersion(this.countryCode);

                        if (webVersion > localVersion) {
                            dynamicUpdated = true;
                        }

                        AppMessages.log("DINAMICOS " + this.countryCode + " VERSION ACTUAL: " + localVersion);
                        AppMessages.log("DINAMICOS " + this.countryCode + " VERSION WEB:" + webVersion);

                        if (dynamicUpdated) {
                            AppMessages.log(" NEW DBBBBBBBB DINAMICA");
                            downloader.downloadDatabase("datos_dinamicos_" + this.countryCode + ".db", countryCode);
                        }
                    }
                    break;

                // DATOS ESTATICOS
                case 1:
                    AppMessages.log("### ESTATICOS CHECKDB");
                    // Off the main thread: a helper of its own, since staticDb's connection is
                    // replaced and closed by each of its queries on the main thread.
                    localVersion = new DatabaseHelper("datos_estaticos.db").getDbVersion(1);
                    webVersion = lightDb.getStaticDbVersion();
                    AppMessages.log("(ESTATICOS)VERSION ACTUAL: " + localVersion);
                    AppMessages.log("(ESTATICOS) VERSION WEB ->" + webVersion + "<-");

                    // The file is replaced only when the light database reports a higher version,
                    // and the update date is saved only when downloadDatabase returns true.
                    if (webVersion > localVersion) {
                        if (downloader.downloadDatabase("datos_estaticos.db", null)) {
                            saveDbUpdateDate();
                        }
                    }
                    break;

                // Compares the version number stored in the light database with the installed
                // versionCode. Example: installed 120 and remote 121 sets newAppVersion, which
                // onPostExecute turns into the update dialog. A failed package lookup is only
                // logged.
                case 3:
                    AppMessages.log("### CHECK APP VERSION");

                    try {
                        AppMessages.log("DbLight corrupta? > " + dbChecker.isDataReady(lightDb));
                        dbFile = new File(AppConstants.databasePath + "datos_light.db");
                        // The file's length and existence are only logged.
                        long lightDbLength = dbFile.length();
                        AppMessages.log("DbLight Existe? " + dbFile.exists() + "\ntamanio? > " + lightDbLength);
                        webVersion = lightDb.getAppDbVersion();
                        int appVersionActual = Snow2day.this.getPackageManager().getPackageInfo(Snow2day.this.getPackageName(), 0).versionCode;

                        AppMessages.log("APP VERSION ACTUAL: " + appVersionActual);
                        AppMessages.log("APP VERSION WEB ->" + webVersion + "<-");

                        if (webVersion > appVersionActual) {
                            newAppVersion = true;
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        AppMessages.log("ERROR: Snow2day.asynctasc(3) " + e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Set the flag that shows if the check is running
         * @param running true if a task is running or false if not
         */
        private void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * Main process of snow2day database update
         * @param strings
         * @return null
         */
        @Override
        public String doInBackground(String... strings) {

            AppMessages.log("### doInBackground: snow2day");


            instanceCount++;
            AppMessages.log("INSTANCIAS ??? !!!!!!! ->> " + instanceCount);

            // The light database is downloaded on every run and before anything else, because the
            // static, dynamic and app version numbers are all read from it. If the download
            // reports failure, no further check runs.
            boolean lightDbExists;


            // Verificamos si tenemos la dbLight y la bajamos
            lightDbExists = downloader.downloadDatabase("datos_light.db", null);
            File lightDbFile = new File(AppConstants.databasePath + "datos_light.db");

            AppMessages.log("Existe? >" + lightDbFile.exists() + "\nTamanio " + lightDbFile.length());


            lightDbMissing = !lightDbExists;

            if (!lightDbMissing) {
                // The app version is checked first, then the static data. Their country codes are
                // the text "null" because neither check uses a country.
                runCheck(3, "null");
            }

            if (!lightDbMissing) {
                // checkDBs de los datos estaticos, es necesario hacerlo siempre
                runCheck(1, "null");
            }

            // CheckDBs de los datos dinamicos
            // Miramos si hay un pais seleccionado y si es asi, verificamos los paises seleccionados. Si no hay, usamos el pais de la red.
            boolean countrySelected = FavoritesHelper.isCountrySelected(Snow2day.this);
            // With a saved country, every favorite country plus the saved prefix is checked. The
            // prefix is added only when absent, so it is not checked twice.
            if (countrySelected && !lightDbMissing) {
                AppMessages.log("CheckDbsVersionsAsync.doInBackground ");

                List<String> countryCodes = favoritesStore.getFavoriteCountryIsos(Snow2day.this);
                if (!countryCodes.contains(FavoritesHelper.getCountryPrefix(Snow2day.this))) {
                    countryCodes.add(FavoritesHelper.getCountryPrefix(Snow2day.this));
                }

                for (String countryIso : countryCodes) {
                    runCheck(2, countryIso);
                }
            } else if (!lightDbMissing) {
                // Without a saved country, the network country is used and saved as the prefix if
                // the static database supports it. Otherwise "es" is checked without being saved.
                countryCode = getNetworkCountryCode();
                AppMessages.log("PAIS ACTUAL LEIDO : " + countryCode);

                if (hasCountry(countryCode)) {
                    FavoritesHelper.setCountryPrefix(countryCode, Snow2day.this);

                    if (!lightDbMissing) {
                        runCheck(2, countryCode);
                    }
                } else {
                    if (!lightDbMissing) {
                        runCheck(2, "es");
                    }
                }
            }

            return null;
        }

        /**
         * @return true if the task has finished
         */
        public boolean isFinished() {
            return finished;
        }

        /**
         * @return true if the task is running
         */
        public boolean isRunning() {
            return running;
        }

        /**
         * Shows the result of the check and refreshes the screen
         * @param res
         */
        @Override
        public void onPostExecute(String res) {
            AppMessages.log("### onPostExecute: snow2day");
            // onPostExecute runs on the main thread, so dialogs, toasts and view changes are
            // allowed here.
            if (newAppVersion) {
                showNewVersionDialog();
            }

            // At most one message is shown. The connection message appears when the light download
            // failed. Otherwise the update message appears when the last dynamic check downloaded
            // a file; that path also rebuilds the list and banners and marks the map for
            // redrawing.
            if (lightDbMissing) {
                AppMessages.log("Error Descargando");
                AppMessages.showMessage(context.getString(R.string.check_connection), Snow2day.this);
            } else if (dynamicUpdated) {
                AppMessages.showMessage(context.getString(R.string.update_ok), Snow2day.this);
                refreshFavorites();
                refreshCopyrightAndPartners();
                dynamicUpdated = false;
                mapNeedsRefresh = true;
            }

            // Cargamos los resort reports de los favoritos
            String idsFavs = new FavoritesHelper(getBaseContext()).getFavoriteIdsString(Snow2day.this);
            // Reports are requested only when there is at least one favorite id and the list is on
            // screen.
            if (idsFavs.length() > 0 && favoritesList.getVisibility() == View.VISIBLE) {
                loadResortReports();
            }

            progressBar.setVisibility(View.INVISIBLE);
            // The adapter is reloaded only when the last checked country's dynamic file exists and
            // the last check was a dynamic one.
            if (new File(AppConstants.databasePath + "datos_dinamicos_" + countryCode + ".db").exists() && taskType==2) {
                refreshFavouritesAdapter(countryCode);
            }

            setRunning(false);
            AppMessages.log("### AFTER RUNNING: snow2day");

            // Si se ejecuta desde la pantalla del resort
            if (resortTab != null) {
                // A resort tab that was registered through setResortTab is told when the check
                // ends.
                resortTab.onDatabasesChecked();
            }

            // Si se está en modo mapa, entonces manejamos la variable mapNeedsRefresh
            if (mapFragment != null && mapFragment.isVisible()) {
                // The map is redrawn only when it is showing, an update happened and the last
                // checked country equals the saved prefix. Otherwise mapNeedsRefresh stays true on
                // this task object.
                if (mapNeedsRefresh) {
                    AppMessages.log("MapaFavoritosVisible..Actualizo datos..");

                    if (countryCode.equalsIgnoreCase(FavoritesHelper.getCountryPrefix(context))) {
                        int countryId = staticDb.getCountryId(countryCode);
                        showMapForCountry(countryId);
                        mapNeedsRefresh = false;
                    }
                }
            }
            // Marking finished last lets the next runDbUpdateCheck replace this task with a fresh
            // instance.
            setFinished(true);
        }

        /**
         * Sets the fragment that creates the dbCheck Async
         * @param resortTab fragment
         */
        public void setResortTab(ScreenResortFirstTab resortTab) {
            this.resortTab = resortTab;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // execute calls this on the main thread before returning, so running is already true
            // for any later runDbUpdateCheck call.
            setRunning(true);
            AppMessages.log("PreExecute CHECKDB");

            lightDbMissing = false;
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the favorites list of the home screen
     */
    public void refreshFavorites() {

        AppMessages.log("Snow2day.refreshPortada()");
        FavoritesHelper favoritesStore = new FavoritesHelper(this);

        ArrayList<Resort> favorites = favoritesStore.getFavorites(this);

        // With no favorites the big buttons are shown, and their background only while the map
        // view is hidden. With favorites, both are hidden.
        if (favorites.size() == 0) {
            bigButtonsLayout.setVisibility(View.VISIBLE);
            if (mapFragment != null && mapFragment.getView() != null && mapFragment.getView().getVisibility() == View.GONE) {
                buttonsBackgroundLayout.setVisibility(View.VISIBLE);
            }
        } else {
            bigButtonsLayout.setVisibility(View.GONE);
            buttonsBackgroundLayout.setVisibility(View.GONE);
        }

        favoritesAdapter.setItems(favorites);
        favoritesAdapter.notifyDataSetChanged();

        ListView favoritesView = (ListView) findViewById(R.id.favlist);
        // The adapter, the context-menu registration and the click listener are set again on every
        // call, replacing the previous listener.
        favoritesView.setAdapter(favoritesAdapter);
        ListView listView = (ListView) findViewById(R.id.favlist);
        registerForContextMenu(listView);

        ((ListView) findViewById(R.id.favlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Resort resort = (Resort) ((ListView) findViewById(R.id.favlist)).getAdapter().getItem(position);
                // The clicked resort's provider field is passed to openResort as the name to look
                // up.
                openResort(resort.provider, false);
            }
        });

        // Banners are reloaded on every refresh, whether or not the database check changed them.
        refreshCopyrightAndPartners();
    }

    /**
     * Refreshes the content of the selected tab
     */
    private void onRefreshRequested() {

        // Called on each start and on pull-to-refresh. The favorites tab runs the database checks;
        // the other two tabs reselect themselves, which reloads the spinner and the grid from the
        // API.
        if (favoritesTabButton.isSelected()) {
            FavoritesHelper favoritesStore = new FavoritesHelper(this);
            ArrayList<Resort> favorites = favoritesStore.getFavorites(this);

            if (favorites.size() == 0) {
                ((ListView) findViewById(R.id.favlist)).setVisibility(View.VISIBLE);
            }
            refreshFavoritesIfNeeded();
        } else if (snowingTabButton.isSelected()) {
            selectTab(2);

        } else if (willSnowTabButton.isSelected()) {
            selectTab(3);
        }
    }

    /**
     * Shows the resorts with snow in the grid and counts the use
     * @param snowData
     * @param snowingToday true if the resorts are snowing today
     */
    private void showSnowResorts(ArrayList<Webcam> snowData, boolean snowingToday) {


        // We must count the uses
        int apiUsesCount = prefs.getInt("snowing_api_usages_count", 0);

        // The usage counter grows only for non-empty replies and is committed at the end of this
        // method.
        if (snowData.size() == 0) {
            snowingGrid.setVisibility(View.GONE);
            snowingEmptyText.setVisibility(View.VISIBLE);
        } else {
            apiUsesCount++;
            snowingGrid.setVisibility(View.VISIBLE);
            snowingEmptyText.setVisibility(View.GONE);
        }

        // Reads the counter as stored, before this reply's increment is committed. Example: with
        // 60 stored, a non-empty reply keeps the overlay hidden now and then commits 61, so the
        // next check shows it.
        updateSnowingLimitOverlay();

        // The adapter's mode string follows the tab: "isSnowing" for today and "willsnow" for the
        // forecast.
        String text = snowingToday ? "isSnowing" : "willsnow";
        snowingAdapter.setMode(text);
        snowingAdapter.setItems(snowData);
        snowingAdapter.notifyDataSetChanged();

        // The grid goes back to the top for the new data.
        snowingGrid.smoothScrollToPosition(0);

        swipeRefresh.setRefreshing(false);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("snowing_api_usages_count", apiUsesCount);
        editor.commit();

        progressBar.setVisibility(View.INVISIBLE);
    }

    private void updateSnowingLimitOverlay() {
        int apiUsesCount = prefs.getInt("snowing_api_usages_count", 0);
        // More than 60 counted uses without any subscription shows the overlay, hides the map
        // banner and logs an engagement event on each call. With 60 or fewer, or with a
        // subscription, the overlay is hidden.
        if (apiUsesCount > 60 && !((Snow2dayApp) getApplicationContext()).hasAnySubscription()) {
            overlayContainer.setVisibility(View.VISIBLE);
            mapAdContainer.setVisibility(View.GONE);
            Analytics.logItemEvent(this, "Engagement", "IS_SNOWING_MAX_USAGES_OVERLAY");
        } else {
            overlayContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the databases and, if connected and the last refresh is older than 5 seconds,
     * checks the database versions
     */
    private void refreshFavoritesIfNeeded() {
        // checkDatabasesReady has side effects: it may copy databases from the assets, refresh the
        // screen or finish the activity. It returns false only in its offline branches.
        if (checkDatabasesReady() && isNetworkConnected()) {
            nowTime = Calendar.getInstance().getTimeInMillis();
            // Whole seconds by integer division. Example: last refresh at 10,000 ms and now 14,999
            // ms gives 4, so only the spinner stops; at 16,000 ms it gives 6 and a check starts.
            long timePassed = (nowTime - lastRefreshTime) / 1000;
            if (timePassed > 5) {
                runDbUpdateCheck();
            } else {
                swipeRefresh.setRefreshing(false);
            }
            // Updated even when the check was skipped, so repeated pulls within five seconds keep
            // moving the window forward.
            lastRefreshTime = Calendar.getInstance().getTimeInMillis();
        } else if (!isNetworkConnected()) {
            AppMessages.showMessage(getString(R.string.no_connection), Snow2day.this);
            swipeRefresh.setRefreshing(false);
        }
    }

    private void loadPortadaAd() {
        // Nothing is loaded for users with no-ads or a subscription; their container is hidden
        // instead.
        if (!((Snow2dayApp) getApplicationContext()).hasNoAdsOrSubscription()) {

            if (portadaAdLoaded) {
                View adview1 = findViewById(R.id.linearAdviewPortada01);
                adview1.setVisibility(View.VISIBLE);
            }
            LinearLayout adViewPortadaLayout = findViewById(R.id.adViewPortada00);
            // A new AdView is made on each call. Only while no banner has loaded is it sized,
            // added to the layout and sent a request; after a load, later calls only make the
            // container visible.
            adView = new AdView(this);
            String adViewPortadaId = "YOUR_PORTADA_AD_UNIT_ID";
            adView.setAdUnitId(adViewPortadaId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    portadaAdLoaded = true;
                    View adView1b = findViewById(R.id.linearAdviewPortada01);
                    adView1b.setVisibility(View.VISIBLE);
                }
            });
            AdRequest.Builder builder = new AdRequest.Builder();
            // The request carries the translated ski-resort and snow keywords.
            builder.addKeyword(getString(R.string.ski_resort));
            builder.addKeyword(getString(R.string.snow));
            AdRequest adRequest = builder.build();

            if (!portadaAdLoaded) {

                AdSize adSize = ViewHelper.buildAdBanner(this);

                adView.setAdSize(adSize);
                adViewPortadaLayout.addView(adView);
                adView.loadAd(adRequest);
            }
        } else {
            View adViewLayout = findViewById(R.id.linearAdviewPortada01);
            adViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The map banner is loaded only for users without no-ads or a subscription and only while the
     * map button frame is visible; otherwise its container is hidden.
     */
    private void loadMapAd() {
        // Verificamos si se puede mostrar la publicidad, si es asi, instanciamos la vista
        if (!((Snow2dayApp) getApplicationContext()).hasNoAdsOrSubscription() && mapButtonsFrame != null && mapButtonsFrame.getVisibility() == View.VISIBLE) {
            // The map banner is created once and reused on every later opening of the map.
            if (mapAdContainer.getChildCount() == 0) {
                adView = new AdView(this);
                String adViewMapId = "YOUR_MAP_AD_UNIT_ID";
                adView.setAdUnitId(adViewMapId);

                AdSize adSize = ViewHelper.buildAdBanner(this);

                adView.setAdSize(adSize);
                mapAdContainer.addView(adView);
            }
            // adView now points at the map banner, whether it was just created or is being reused.
            adView = (AdView) mapAdContainer.getChildAt(0);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    // If the map was closed before the ad arrived, the container is hidden again
                    // and the flag cleared, so the next opening of the map sends a new request.
                    super.onAdLoaded();
                    mapAdContainer.setVisibility(View.VISIBLE);
                    mapAdLoaded = true;
                    if (!radarButtonLayout.isSelected()) {
                        mapAdContainer.setVisibility(View.GONE);
                        mapAdLoaded = false;
                    }
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();

            // A banner that already loaded is only shown again, without a new request.
            if (!mapAdLoaded) {
                adView.loadAd(adRequest);
            } else {
                mapAdContainer.setVisibility(View.VISIBLE);
            }
        } else {
            mapAdContainer.setVisibility(View.GONE);
        }
    }

    private void loadResortReports() {


        RequestParams params = new RequestParams();
        // All favorite ids go out in one "resortIds" parameter, as built by getFavoriteIdsString.
        String idsFavs = new FavoritesHelper(getBaseContext()).getFavoriteIdsString(this);
        params.put("resortIds", idsFavs);
        apiClient.post("/v1/userReportss/preview", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                Log.d("get", "--/v1/userReportss/-- (" + statusCode + ") this is response : " + res);
                try {
                    JSONObject jsonObjectReportsByResort = null;
                    jsonObjectReportsByResort = new JSONObject(res.toString());

                    JSONArray jsonArrayResortReports = (JSONArray) jsonObjectReportsByResort.get("data");

                    // A new map is built on each success, so reports from earlier replies do not
                    // linger.
                    resortReportsMap = new HashMap<>();

                    for (int i = 0; i < jsonArrayResortReports.length(); i++) {
                        JSONObject jsonObjectReportByResort = (JSONObject) jsonArrayResortReports.get(i);
                        ValueRange valueRange = new ValueRange();
                        valueRange.setResortId(jsonObjectReportByResort.optString("resortId"));
                        valueRange.setMessagesCounter(jsonObjectReportByResort.optInt("messagesCounter"));
                        valueRange.setImageLast(jsonObjectReportByResort.optString("imageLast"));
                        // A missing average becomes -1, while a missing message counter becomes 0
                        // through optInt's default.
                        valueRange.setUsersValueAverage(jsonObjectReportByResort.optInt("usersValueAverage", -1));
                        resortReportsMap.put(valueRange.getResortId(), valueRange);
                    }

                    favoritesAdapter.setSocialReports(resortReportsMap);
                    favoritesAdapter.notifyDataSetChanged();

                    swipeRefresh.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                KmsGraphController.logApiTimeout(getApplication(), throwable.getMessage());
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                KmsGraphController.logApiTimeout(getApplication(), res);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Checks the databases and repairs them from the assets if needed, then refreshes the data
     * @return true if the dbs are correct or false otherwise
     */
    private boolean checkDatabasesReady() {
        AppMessages.log("Snow2day.run_checkins()");
        // Repair is tried when dbChecker reports no databases or isDataReady returns true for the
        // static one. Otherwise the screen is refreshed and true returned.
        if (!dbChecker.hasDatabases() || dbChecker.isDataReady(staticDb)) {
            // Check internet connection
            final boolean connected = isNetworkConnected();
            if (!connected) {
                // We sill try to copy asset DB
                AppMessages.log("## No database trying COPY FROM ASSETS!");
                // Offline, the copy from the assets is the only source of data. Success refreshes
                // and shows the update message; failure shows the no-connection message and
                // finishes the activity. Both return false.
                if (dbChecker.copyDatabases(getApplicationContext())) {
                    checkDatabaseAndRefresh();
                    AppMessages.showMessage(getString(R.string.update), this);
                    return false;
                } else {
                    AppMessages.log("NO HAY CONEXION A INTERNET, se cierra programa");
                    AppMessages.showMessage(getString(R.string.no_connection), this);
                    exitApp();
                    return false;
                }
            } else {

                // Online, a successful copy logs the two file sizes and refreshes. A failed copy
                // falls through to the refresh and the true result below, and the caller then
                // starts the database check.
                if (dbChecker.copyDatabases(getApplicationContext())) {
                    AppMessages.log("Alguna DBs corrupta arreglada!!... ");
                    File dbStaticFile = new File(AppConstants.databasePath + "datos_estaticos.db");
                    File dbLightFile = new File(AppConstants.databasePath + "datos_light.db");
                    String dbSizesMessage =
                    "Tamaño estaticos : " + dbStaticFile.length() +
                    "\nTamaño lights : " + dbLightFile.length();

                    AppMessages.log(dbSizesMessage);
                    checkDatabaseAndRefresh();
                    return true;
                }
            }
        }

        checkDatabaseAndRefresh();
        return true;
    }

    /**
     * Calls the AsyncTask to check databases version
     */
    private void runDbUpdateCheck() {
        // Example: after onPostExecute sets finished, the next call creates a new task, whose
        // flags are both false, and executes it. A call while a task is still running does
        // nothing.
        if (checkDbsTask.isFinished()) {
            checkDbsTask = new CheckDbsVersionsAsync(Snow2day.this);
        }
        if (!checkDbsTask.isRunning()) {
            checkDbsTask.execute();
        }
    }

    /**
     * Saves the date when the Snow2day database was updated
     */
    private void saveDbUpdateDate() {

        AppMessages.log("SAVING VERSION DATE !");
        final SharedPreferences prefUneditable = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor editorUneditable = prefUneditable.edit();

        String actualDate = "----";
        Calendar calendar = Calendar.getInstance();
        // Stored under PREF_LAST_DB_UPDATE as day, month and four-digit year separated by dashes.
        // This runs on the task's background thread, and commit writes synchronously.
        actualDate = new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());

        editorUneditable.putString("PREF_LAST_DB_UPDATE", actualDate);
        editorUneditable.commit();
    }

    public boolean hasCountry(String code) {
        // The code must be non-null; "ES" becomes "es" before the lookup.
        code = code.toLowerCase();
        // Called off the main thread, so it does not share staticDb's connection.
        return new DatabaseHelper("datos_estaticos.db").isCountrySupported(code);

    }

    /**
     * Shows the home screen or the content frame with the subscreens
     * @param enabled true to show the home screen
     */
    public void setHomeVisible(boolean enabled) {
        // true hides the content frame, shows both home layouts, resets the top bar and titles it
        // after the selected tab. false shows the content frame for a menu screen and hides the
        // home layouts and the top-right block.
        if (enabled) {
            contentFrame.setVisibility(View.GONE);
            portada1Layout.setVisibility(View.VISIBLE);
            portada2Layout.setVisibility(View.VISIBLE);
            topRightLayout.setVisibility(View.VISIBLE);
            portadaState = 1;
            updateTitleBar();

            // > Title
            if (favoritesTabButton.isSelected()) {
                titleView.setText(getString(R.string.favorites).toUpperCase());

            } else if (snowingTabButton.isSelected()) {
                titleView.setText(getString(R.string.title_snowing).toUpperCase());

            } else if (willSnowTabButton.isSelected()) {
                titleView.setText(getString(R.string.title_willsnow).toUpperCase());
            } else {
                // With no tab selected the title keeps its current text.
                return;
            }
        } else {
            contentFrame.setVisibility(View.VISIBLE);
            portada1Layout.setVisibility(View.GONE);
            portada2Layout.setVisibility(View.GONE);
            topRightLayout.setVisibility(View.GONE);
            portadaState = 0;
        }
    }

    /**
     * Asks the user to update the app when there is a new version
     */
    public void showNewVersionDialog() {

        AppMessages.log("Metodo: new_app_version");
        // Anything thrown while building or showing the dialog is caught and only logged.
        try {

            final PrettyDialog dialog = new PrettyDialog(new ContextThemeWrapper(this, R.style.CustomThemeModal));

            dialog.setTitle(getString(R.string.new_version));
            dialog.setMessage(getString(R.string.ask_question));
            dialog.setIcon(R.drawable.ic_s2d_med);

            dialog.addButton(getString(R.string.yes), R.color.pdlg_color_white, R.color.pdlg_color_green, new PrettyDialogCallback() {
                @Override
                public void onClick() {
                    // Yes opens the app's store page. If no app handles the market link, a message
                    // is shown instead, and the dialog is dismissed in both cases.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=com.jalnonex.Snow2day"));

                    try {
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException exception) {
                        AppMessages.showMessage(getString(R.string.playstore_not_found), Snow2day.this);
                    }
                    dialog.dismiss();
                }
            });

            dialog.addButton(getString(R.string.button_cancel), R.color.pdlg_color_white, R.color.pdlg_color_gray, new PrettyDialogCallback() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            AppMessages.log("No se ha podido mostrar el mensaje en pantalla");
        }
    }

    /**
     * Initializes al the sliding menu components
     *
     */
    private void initSlidingMenu() {

        // A new SlidingMenu and menu list are built on each call, and the purchase callbacks call
        // this again after onCreate.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setShadowWidth(5);
        slidingMenu.setFadeDegree(0.00f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.portada_menuSlide_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.slide_menu_shadow);
        // set the behind view offset
        slidingMenu.setBehindWidthRes(R.dimen.portada_menuSlide_width);
        // Later setters win: the fade degree ends at 0.75 and the shadow width at the dimension
        // resource.
        slidingMenu.setFadeDegree(0.75f);

        slidingMenu.setMenu(R.layout.menu_frame);


        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                AppMessages.log("Open finised");
                Bundle bundle = new Bundle();
                analytics.logEvent("Open_Snow2day_MenuSlide", bundle);
            }
        });


        menuTitles = getResources().getStringArray(R.array.menuMainElements);

        menuList = (ListView) findViewById(R.id.listViewMenuMain);

        ArrayList<MenuEntry> menuItems = new ArrayList<>();


        // List positions do not follow the title indices: positions 0 to 9 use titles 0, 7, 10, 6,
        // 1, 9, 4, 3, 2 and 8. The switch in the click listener works on list positions, so adding
        // or moving an entry means changing both.
        menuItems.add(new MenuEntry(menuTitles[0], R.drawable.ic_menu_inicio));
        menuItems.add(new MenuEntry(menuTitles[7], R.drawable.ic_menu_resorts));
        menuItems.add(new MenuEntry(menuTitles[10], R.drawable.ic_chart));
        menuItems.add(new MenuEntry(menuTitles[6], R.drawable.ic_menu_servicios));
        menuItems.add(new MenuEntry(menuTitles[1], R.drawable.ic_menu_notificaciones));
        menuItems.add(new MenuEntry(menuTitles[9], R.drawable.ic_favo_pressed));
        menuItems.add(new MenuEntry(menuTitles[4], R.drawable.ic_menu_compartir));
        menuItems.add(new MenuEntry(menuTitles[3], R.drawable.ic_menu_sobre_s2d));
        menuItems.add(new MenuEntry(menuTitles[2], R.drawable.ic_menu_ajustes));
        menuItems.add(new MenuEntry(menuTitles[8], R.drawable.ic_favo));
        MenuAdapter adapter = new MenuAdapter(this, menuItems);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                AppMessages.log("Pinchado en menu");

                Fragment newFragment = null;

                // Si hay una pantalla de preferencias abierta la cerramos
                if (currentSubFragment != null) {

                    // An open preferences screen is closed through closeSettings before any entry
                    // is handled, including share.
                    currentSubFragment.closeSettings();
                    currentSubFragment = null;
                }

                switch (pos) {
                    case 0:
                        Snow2day.this.setHomeVisible(true);
                        break;
                    case 1:
                        Snow2day.this.setHomeVisible(false);
                        newFragment = new ScreenResorts();
                        break;
                    case 2:
                        Snow2day.this.setHomeVisible(false);
                        newFragment = new ScreenPortadaStats();
                        break;
                    case 3:
                        Snow2day.this.setHomeVisible(false);
                        newFragment = new ScreenServices();
                        break;
                    case 4:
                        Snow2day.this.setHomeVisible(false);
                        newFragment = new NotificationsFragment();
                        break;
                    case 5:
                        Snow2day.this.setHomeVisible(false);
                        newFragment = new ScreenRatings();
                        break;
                    case 6:
                        Bundle bundle = new Bundle();
                        analytics.logEvent("Open_Snow2day_MenuSlide_Share", bundle);
                        // Sharing uses currentContext, set in onResume.
                        ImageShare.share(Snow2day.currentContext);
                        break;
                    case 7:
                        Snow2day.this.setHomeVisible(false);
                        newFragment = new AboutFragment();
                        break;
                    case 8:
                        Snow2day.this.setHomeVisible(false);
                        currentSubFragment = new PreferencesFragment();
                        newFragment = currentSubFragment;
                        break;
                    case 9:
                        // Shows home first, then starts the remove-ads screen with request code 1.
                        setHomeVisible(true);
                        Intent removeAdsIntent = new Intent(getApplicationContext(), ScreenRemoveAds.class);
                        startActivityForResult(removeAdsIntent, 1);
                        break;
                    default:
                        break;
                }

                // slidingMenu.toggle() is called for every position before the fragment is swapped in.
                slidingMenu.toggle();

                // Only entries that built a fragment replace the content frame; home, share and
                // remove-ads do not.
                if (newFragment != null) {
                    replaceFragment(newFragment);
                }
            }
        });
    }

    private void replaceFragment(Fragment newFragment) {

        // Replaces whatever fragment sits in content_frame; commit schedules the change rather
        // than running it at once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.content_frame, newFragment);
        transaction.commit();
    }

    @Override
    public void onBillingInitialized() {
        // The same reload as in onResume, run once the billing processor is ready.
        billingManager.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
            @Override
            public void onPurchasesError() {
                System.err.println("Purchased NOT OK !");
            }

            @Override
            public void onPurchasesSuccess() {
                System.out.println("Purchased OK !");
                updateSnowingLimitOverlay();
            }
        });
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Rebuilds the side menu after purchases are restored.
        initSlidingMenu();
    }

    @Override
    public void onProductPurchased(String sku, PurchaseInfo purchase) {
        // Restart subscription dlgs
        billingManager.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
            @Override
            public void onPurchasesError() {
                System.err.println("Purchased NOT OK !");
            }

            @Override
            public void onPurchasesSuccess() {
                System.out.println("Purchased OK !");
                updateSnowingLimitOverlay();
            }
        });

        // After a purchase, the favorites list and the side menu are rebuilt as well.
        refreshFavorites();
        initSlidingMenu();
    }

    @Override
    public void onBillingError(int code, Throwable error) {
        // Do nothing here
    }

    public void saveSelectedCountry() {
        SharedPreferences.Editor editor = prefs.edit();
        // The selected label is a country name, or the all entry on the snowing tabs, and
        // getCountryPrefix looks up its prefix.
        String countryName = (String) countrySpinner.getSelectedItem();
        String prefix = staticDb.getCountryPrefix(countryName);
        String prefixSnowingTab = null;
        // When the lookup gives the text "null", the map preference stays as it was and the
        // snowing preference gets the translated all entry. Otherwise both keys get the prefix,
        // for example "fr" for both.
        if (!prefix.equalsIgnoreCase("null")) {
            editor.putString("PREF_PAIS_PREFIX", prefix);
            editor.commit();
            prefixSnowingTab = prefix;
        } else {
            prefixSnowingTab = getString(R.string.all);
        }

        editor.putString("PREF_PAIS_PREFIX_SNOWING_SCREEN", prefixSnowingTab);
        editor.commit();
    }

    protected void openSearch() {
        // The radar button is hidden first, whether or not the search can open.
        radarButtonLayout.setVisibility(View.GONE);
        if (AssetCopier.fileExists("datos_estaticos.db")) {
            openAutocompleteSearch();
        } else {
            AppMessages.showMessage(getString(R.string.no_database), this);
            AppMessages.log("ERROR: NO HAY BASE DE DATOS");
        }
    }

    public void refreshFavouritesAdapter(String countryCode) {
        // The country code is only logged; the list is reloaded from the saved favorites whatever
        // it is.
        AppMessages.log("Snow2day.updateFavouritesSnow(" + countryCode + ")");
        FavoritesHelper favoritesStore = new FavoritesHelper(this);
        ArrayList<Resort> favorites = favoritesStore.getFavorites(this);
        favoritesAdapter.setItems(favorites);
        favoritesList.setAdapter(favoritesAdapter);
    }

    public void updateResortsListText() {
        // Starts from the resorts_empty text, appends each country followed by ", ", then cuts the
        // last two characters. Example: countries A and B give the text followed by "A, B". With
        // no countries, the last two characters of the resource text itself are removed.
        resortsListText = getString(R.string.resorts_empty);
        for (int i=0; i<countryNames.size(); i++) {
            resortsListText += countryNames.get(i) + ", ";
        }

        resortsListText = resortsListText.substring(0, resortsListText.length() - 2);
      }

    public void bindButtons() {

        AppMessages.log("Snow2day.asociar_botones()");

        swipeRefresh = findViewById(R.id.pullToRefreshSnow2dayMain);
        // Refreshing stays on until a path reached from onRefreshRequested calls
        // setRefreshing(false). These paths are a check skipped within five seconds, an offline
        // pass, a snow reply, a reports reply or a failure.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                onRefreshRequested();
            }
        });

        // Pull to refresh is enabled only while the first row is at position 0 with its top
        // between 0 and 14 pixels. Example: a top of -3 disables it and a top of 0 enables it.
        favoritesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                boolean enable = false;
                if(favoritesList != null && favoritesList.getChildCount() > 0){
                    boolean firstItemVisible = favoritesList.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = favoritesList.getChildAt(0).getTop() < 15 && favoritesList.getChildAt(0).getTop() > -1;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefresh.setEnabled(enable);
            }
        });

        // The grid uses the same rule, which can turn refresh back on after selectTab disabled it
        // for the snowing tabs.
        snowingGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                boolean enable = false;
                if(snowingGrid != null && snowingGrid.getChildCount() > 0){
                    boolean firstItemVisible = snowingGrid.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = snowingGrid.getChildAt(0).getTop() < 15 && snowingGrid.getChildAt(0).getTop() > -1;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefresh.setEnabled(enable);
            }
        });

        searchButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSearch();
            }
        });

        menuButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // closeMenu when the menu is open, otherwise openMenu, which first closes the
                // search field and the map.
                if (slidingMenu.isMenuShowing()) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });

        radarButtonLayout.setOnClickListener(new View.OnClickListener() {
            // With both location permissions the click toggles the map through initMap. Otherwise,
            // on Android 6 and later, pendingRadarClick is set and permission requested so a grant
            // repeats this click. The denied toast is shown in either case.
            public void onClick(View v) {

                // Si tenemos permisos
                if ((PermissionUtils.checkFineLocation(Snow2day.this) == PackageManager.PERMISSION_GRANTED) &&
                        (PermissionUtils.checkCoarseLocation(Snow2day.this) == PackageManager.PERMISSION_GRANTED)) {
                    initMap();
                } else {
                    // PERMISOS ANDROID 6
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingRadarClick = true;
                        PermissionUtils.requestLocationPermission(Snow2day.this);
                    }
                    AppMessages.showToastText(getString(R.string.text_permission_position_denied), Snow2day.this);
                }

            }
        });

        closeAutocompleteImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Undoes openAutocompleteSearch: the right-hand block wraps its content again, and
                // the search and radar buttons and the title come back. The field is cleared and
                // hidden and the keyboard closed.
                findViewById(R.id.linearLayoutTopRight).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                searchButtonLayout.setVisibility(View.VISIBLE);
                searchAutoComplete.setText("");
                radarButtonLayout.setVisibility(View.VISIBLE);
                searchAutoComplete.setVisibility(View.GONE);
                closeAutocompleteImage.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);

                inputMethodManager.hideSoftInputFromWindow(searchAutoComplete.getWindowToken(), 0);
            }
        });

        bigSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Full opacity is restored before the click is forwarded to the small search
                // button.
                float alpha = 1.0f;
                TouchFeedback.setViewAlpha(v, alpha);
                searchButtonLayout.performClick();
            }
        });

        bigSearchButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Dims the big button while pressed; returning false lets the click through.
                float alpha = 0.4f;
                TouchFeedback.setViewAlpha(v, alpha);
                return false;
            }
        });

        bigMapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An open search field is closed first, then the map is toggled through the radar
                // button.
                if (closeAutocompleteImage.getVisibility() == View.VISIBLE) {
                    closeAutocompleteImage.performClick();
                }

                float alpha = 1.0f;
                TouchFeedback.setViewAlpha(v, alpha);
                radarButtonLayout.performClick();
            }
        });

        bigMapButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                float alpha = 0.4f;
                TouchFeedback.setViewAlpha(v, alpha);
                return false;
            }
        });

        // Spinner selection handler
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each event saves the country unless suppressed. If the map is showing, it is
                // redrawn for the saved prefix even when suppressed; otherwise the snow grid is
                // reloaded for the selected label unless suppressed. Example: updateSpinnerSnowing
                // sets the flag and selects a position, so that event neither saves nor loads,
                // since selectTab loads the grid itself, and the flag is cleared.
                if (!suppressSpinnerEvent) {
                    saveSelectedCountry();
                }
                if (mapFragment != null && mapFragment.getView() != null && mapFragment.getView().getVisibility() == View.VISIBLE) {     // Mapa visible
                    showFavoritesMap();
                } else if (snowingTabButton.isSelected() && !suppressSpinnerEvent) {                      // isSnowing
                    // The position indexes getCountryListWithAll, which matches the spinner only
                    // while currentTab is "snowing" and both lists start with the all entry.
                    loadSnowData(true, getCountryListWithAll().get(position).toLowerCase().replace(" ", "_"));
                } else if (willSnowTabButton.isSelected() && !suppressSpinnerEvent) {                    // willSnow
                    loadSnowData(false, getCountryListWithAll().get(position).toLowerCase().replace(" ", "_"));
                }
                suppressSpinnerEvent = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void selectTab(int tabIndex) {
        // Favorites are loaded on every tab change to decide between the list and the big buttons.
        FavoritesHelper favoritesStore = new FavoritesHelper(this);
        ArrayList<Resort> favorites = favoritesStore.getFavorites(this);

        switch (tabIndex) {
            case 1:
                favoritesTabButton.setSelected(true);
                snowingTabButton.setSelected(false);
                willSnowTabButton.setSelected(false);

                titleView.setText(getString(R.string.favorites).toUpperCase());

                if (favorites.size() > 0) {
                    // The home banner is requested only when there are favorites.
                    loadPortadaAd();
                    favoritesList.setVisibility(View.VISIBLE);
                    bigButtonsLayout.setVisibility(View.GONE);
                    buttonsBackgroundLayout.setVisibility(View.GONE);
                } else {
                    bigButtonsLayout.setVisibility(View.VISIBLE);
                    buttonsBackgroundLayout.setVisibility(View.VISIBLE);
                }
                snowingEmptyText.setVisibility(View.GONE);

                swipeRefresh.setEnabled(true);
                // The map button frame is hidden on the favorites tab and shown on the other two.
                mapButtonsFrame.setVisibility(View.GONE);
                mapTypeButton.setVisibility(View.VISIBLE);

                countrySpinner.setVisibility(View.VISIBLE);

                break;
            case 2:
                // Runs first so currentTab is "snowing" and the spinner has its new adapter and
                // selection before its position is read.
                updateSpinnerSnowing();
                int countrySelection = countrySpinner.getSelectedItemPosition();
                // Lowercased with spaces turned into underscores, as the spinner listener does.
                String prefix = getCountryListWithAll().get(countrySelection).toLowerCase().replace(" ", "_");

                titleView.setText(getString(R.string.title_snowing).toUpperCase());
                favoritesTabButton.setSelected(false);

                snowingTabButton.setSelected(true);
                willSnowTabButton.setSelected(false);

                findViewById(R.id.linearAdviewPortada01).setVisibility(View.GONE);

                // The map banner is hidden unless the map is open.
                if (!radarButtonLayout.isSelected()) {
                    mapAdContainer.setVisibility(View.GONE);
                }

                bigButtonsLayout.setVisibility(View.GONE);
                buttonsBackgroundLayout.setVisibility(View.GONE);

                favoritesList.setVisibility(View.GONE);
                snowingGrid.setVisibility(View.VISIBLE);
                loadSnowData(true, prefix);
                // Pull to refresh starts disabled on the snowing tabs; the grid's scroll listener
                // may enable it again.
                swipeRefresh.setEnabled(false);
                mapButtonsFrame.setVisibility(View.VISIBLE);
                mapTypeButton.setVisibility(View.GONE);

                countrySpinner.setVisibility(View.VISIBLE);

                snowingEmptyText.setText(getString(R.string.isSnowingEmpty));
                break;
            case 3:
                // Same steps as the snowing-today tab, but it asks for the forecast and uses the
                // will-snow empty text.
                updateSpinnerSnowing();
                int countrySelection2 = countrySpinner.getSelectedItemPosition();
                String prefCountry2 = getCountryListWithAll().get(countrySelection2).toLowerCase().replace(" ", "_");

                titleView.setText(getString(R.string.title_willsnow).toUpperCase());
                favoritesTabButton.setSelected(false);
                snowingTabButton.setSelected(false);

                willSnowTabButton.setSelected(true);

                findViewById(R.id.linearAdviewPortada01).setVisibility(View.GONE);

                if (!radarButtonLayout.isSelected()) {
                    mapAdContainer.setVisibility(View.GONE);
                }

                bigButtonsLayout.setVisibility(View.GONE);
                buttonsBackgroundLayout.setVisibility(View.GONE);

                favoritesList.setVisibility(View.GONE);
                snowingGrid.setVisibility(View.VISIBLE);
                loadSnowData(false, prefCountry2);
                swipeRefresh.setEnabled(false);
                mapButtonsFrame.setVisibility(View.VISIBLE);
                mapTypeButton.setVisibility(View.GONE);

                countrySpinner.setVisibility(View.VISIBLE);

                snowingEmptyText.setText(getString(R.string.willSnowEmpty));
                break;
            default:
                break;
        }
    }

    private void openMenu() {
        AppMessages.log("Snow2day.openMenu()");

        // The search field and the map are closed through their own click handlers before the menu
        // opens, and the keyboard is hidden if a view has focus.
        if (closeAutocompleteImage.getVisibility() == View.VISIBLE) {
            closeAutocompleteImage.performClick();
        }

        if (radarButtonLayout.isSelected()) {
            radarButtonLayout.performClick();
        }

        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        slidingMenu.toggle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Snow2dayApp.activityStopped();
        AppMessages.log(" --- ON STOP ---");
    }

    // Map --------------------------------------------------------------------------------------------------------------

    /**
     * Shows the favorites map of the selected country, or goes back to the home screen if the map is shown
     */
    private void initMap() {

        AppMessages.log("Snow2day.initMap()");
        FavoritesHelper favoritesHelper = new FavoritesHelper(this);
        ArrayList<Resort> favorites = favoritesHelper.getFavorites(this);
        int messageId;

        // Offline with the map closed, only the no-connection message is shown; an open map can
        // still be closed offline.
        if (!isNetworkConnected() && !radarButtonLayout.isSelected()) {
            messageId = R.string.no_connection;
        } else {
            // A map view that is visible or invisible counts as open, so this branch closes the
            // map and restores the home screen for the selected tab.
            if (mapFragment == null || mapFragment.getView() == null || mapFragment.getView().getVisibility() != View.GONE) {
                // VOLVER A LA PORTADA DESDE LA VISTA MAPA
                setMapBottomMargin(0);
                titleView.setText(getString(R.string.favorites).toUpperCase());
                portada2Layout.setVisibility(View.VISIBLE);
                searchButtonLayout.setVisibility(View.VISIBLE);

                // The sliding menu's touch mode goes back to full screen. It was set to none while
                // the map was shown.
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                }

                mapFragment.getView().setVisibility(View.GONE);

                swipeRefresh.setVisibility(View.VISIBLE);

                radarButtonLayout.setSelected(false);

                if (favoritesTabButton.isSelected()) {
                    // The background behind the big buttons comes back only when there are no
                    // favorites.
                    if (favorites.size() == 0) {
                        buttonsBackgroundLayout.setVisibility(View.VISIBLE);
                    }
                    favoritesList.setVisibility(View.VISIBLE);

                    mapButtonsFrame.setVisibility(View.GONE);
                    return;
                }
                // The snowing tabs are reselected, which reloads their grid and spinner.
                if (snowingTabButton.isSelected()) {
                    selectTab(2);
                    return;
                }
                if (willSnowTabButton.isSelected()) {
                    selectTab(3);
                }
                return;
            }

            // MOSTRAR VISTA MAPA
            titleView.setText(getString(R.string.btn_text_portada_big_mapa_1).toUpperCase());
            // The spinner is switched to plain country names before the map is drawn for the saved
            // prefix.
            updateSpinnerMap();
            showFavoritesMap();

            // Dragging the menu open by touch is turned off while the map shows, so swipes reach
            // the map.
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            searchButtonLayout.setVisibility(View.INVISIBLE);
            overlayContainer.setVisibility(View.GONE);
            portada2Layout.setVisibility(View.GONE);
            // The height is read right after hiding the layout, before the next layout pass, so it
            // still gives the height the layout had on screen.
            setMapBottomMargin(portada2Layout.getHeight());

            radarButtonLayout.setSelected(true);
            mapFragment.getView().setVisibility(View.VISIBLE);

            favoritesList.setVisibility(View.INVISIBLE);
            swipeRefresh.setVisibility(View.INVISIBLE);
            mapTypeButton.setVisibility(View.VISIBLE);
            mapButtonsFrame.setVisibility(View.VISIBLE);
            mapButtonsFrame.bringToFront();

            buttonsBackgroundLayout.setVisibility(View.GONE);       // Portada2

            loadMapAd();
            if (googleMap != null) {

                // Side padding from 5 and top padding from 40, each converted with
                // dipToPixelsFloat and rounded; the bottom padding stays 0.
                int margin = Math.round(UnitConverter.dipToPixelsFloat(currentContext, 5));
                int marginTop = Math.round(UnitConverter.dipToPixelsFloat(currentContext, 40));
                googleMap.setPadding(margin, marginTop, margin, 0);
                // The stored PREF_MAP_TYPE is passed on, or the hybrid type when none is saved.
                googleMap.setMapType(prefs.getInt("PREF_MAP_TYPE", GoogleMap.MAP_TYPE_HYBRID));
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                Analytics.logScreenView(this, "MapView Favorites");
                return;
            }
            // Reached only when googleMap is still null. The map type button is hidden and the
            // missing-services message shown, while the map view stays visible.
            mapTypeButton.setVisibility(View.GONE);
            AppMessages.log("No tiene instalado Google Play Services");
            messageId = R.string.no_google_services;
        }
        AppMessages.showMessage(getString(messageId), this);
    }

    /**
     * Sets layout parameters for the map buttons
     * @param margin
     */
    private void setMapBottomMargin(int margin) {
        // The frame's parent must be a RelativeLayout for this cast. The bottom margin is set and
        // the other three margins become 0.
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mapButtonsFrame.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, margin);
        mapButtonsFrame.setLayoutParams(layoutParams);
    }

    /**
     * Shows the map of the country with the resort markers
     * @param countryId country id in the database
     */
    private void showMapForCountry(int countryId) {
        AppMessages.log("shopMapForCountry > " + countryId);
        // The dynamic file is chosen from the saved prefix, not from countryId, so callers pass
        // the id of that same prefix.
        String countryCode = FavoritesHelper.getCountryPrefix(this);
        DatabaseHelper dbAppinfoStatic = new DatabaseHelper("datos_estaticos.db");
        DatabaseHelper dynamicDb = new DatabaseHelper(this, "datos_dinamicos_" + countryCode + ".db");

        ArrayList<Resort> resorts = dbAppinfoStatic.getResortsByCountry(countryId);

        // Without the dynamic file, the markers get only the static data for each resort.
        if (AssetCopier.fileExists("datos_dinamicos_" + FavoritesHelper.getCountryPrefix(this) + ".db")) {

            for (final Resort aux : resorts) {

                dynamicDb.fillDynamicData(aux);
                dynamicDb.fillVariations(aux);
                aux.photos = dynamicDb.getWebcams(aux.index);
                final boolean officialResort = dbAppinfoStatic.hasOfficialUrl(aux.provider);
                // Weather is shown only for resorts that have an official URL in the static
                // database.
                aux.weather.setVisible(officialResort);

            }
        }

        // Without a map, the country spinner is hidden and a toast shows the no_google_services
        // text.
        if (googleMap != null) {
            countrySpinner.setVisibility(View.VISIBLE);
            mapResortsManager.showFavoriteMarkers(googleMap, countryId, FavoritesHelper.getCountryPrefix(this) , resorts);
        } else {
            AppMessages.showToastText(getString(R.string.no_google_services), this);
            countrySpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Ask to add the nearby resorts
     */
    public void promptNearbyResorts() {

        // POPUP AGREGAR RESORTS CERCANOS
        AppMessages.log("Agregando resorts...");
        FavoritesHelper favoritesStore = new FavoritesHelper(Snow2day.this);
        favoritesStore.getFavorites(Snow2day.this);

        // Only on the first run does the add-nearby dialog appear, one second later, through a
        // Handler on the calling thread's looper.
        if (isFirstRun()) {

            Handler handler = new Handler();
            // Mostramos el dialogo tras 1 segundo
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppMessages.log("...resorts cercanos ?");
                    showAddClosestResortsDialog();
                }
            }, 1000);

        }
    }

    /**
     * Checks if is the first time the app has been launched
     * @return true if is the first run or false otherwise
     */
    private boolean isFirstRun() {

        boolean first = false;

        lunchCount = prefs.getInt("lunch_count", 0);

        // True only when the stored launch count is exactly 1. Example: 0 before any start, 1
        // after the first, 2 after the second.
        if (lunchCount == 1) {
            first = true;
        } else {
            first = false;
        }

        return first;
    }

    public boolean isNetworkConnected() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a connectivity service, the message is shown and false returned.
        if (connectivityManager == null) {

            AppMessages.showMessage(getString(R.string.no_connection), this);
        } else {
            // Returns true as soon as any listed network is CONNECTED; a null or empty list gives
            // false.
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    public void openResort(String provider,boolean openAccess){

        AppMessages.log("Resort recibido para abrir : "+provider);

        // The resort screen gets the resort id looked up by name, the name itself, the auto-login
        // flag and the translated main-screen name as its origin.
        Intent intent = new Intent(this, ScreenResort.class);
        intent.putExtra("resortId", staticDb.getResortId(provider));
        intent.putExtra("Resort", provider);
        intent.putExtra("openAccess", openAccess);
        intent.putExtra("Procedence", getString(R.string.screen_window_main));
        startActivity(intent);

        if (animationEnabled){
            overridePendingTransition(R.anim.activ1_slide_left,R.anim.activ2_slide_left);
        }
    }
}
