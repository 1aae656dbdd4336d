/*
 * Shows one ski resort as a three-tab screen with a custom title bar that holds back, favourite
 * and user-avatar buttons. onCreate takes the resort name or id from the intent and resolves the
 * id and country prefix from the static database. It reads any local per-country dynamic database
 * into the shared currentResort, builds the tabs, then starts a DownloadDbTask that refreshes that
 * file and asks a registered first tab to redraw. Most state here is public static, so it holds
 * one value per process and each new instance overwrites it. onResume rebuilds the top bar and
 * avatar, and loadResortRating merges remote rating fields into currentResort.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.AssetCopier;
import com.jalnonex.Snow2day.DatabaseDownloader;
import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.FlingableTabHost;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.location.SessionManager;
import com.jalnonex.Snow2day.util.ApiClient;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.KmsGraphController;
import com.jalnonex.Snow2day.util.PermissionUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenResort extends TabActivity {

    /**
     * Set in onCreate from the "Resort" extra, or looked up by resortId when that extra is null;
     * when the intent has no extras, the value left by an earlier instance is kept.
     */
    public static String resortName = "";

    /**
     * Starts in onCreate as a blank Resort carrying the intent id, and is replaced whole by
     * readValuesFromDb once a dynamic database file is readable.
     */
    public static Resort currentResort;

   /**
    * Opened on the static database file in onCreate and used for every name, id and country lookup
    * on this screen.
    */
   public DatabaseHelper staticDb;
   /**
    * Opened on the current country's dynamic file; DownloadDbTask reads its version and readiness
    * through this field, while readValuesFromDb opens its own local helper on the same file name.
    */
   public DatabaseHelper dynamicDb;

   SharedPreferences prefs;
   private View currentView;
   TabHost.TabSpec tabSpec1,tabSpec2,tabSpec3;
   Bundle extras;
   boolean openAccess;
   /**
    * Bundle.getInt gives 0 when the extra is absent, so a missing id reads as 0.
    */
   private int resortId;
   private Button retryButton;
   /**
    * Index of the tab whose label was last made white, so the tab listener can set it back to
    * blue; it starts as the current tab when setupTabs runs.
    */
   private int lastTab;
   public final Activity activity = this;
   ImageView tab1Icon,tab2Icon,tab3Icon;

   private ImageView avatarButton;


    private SessionManager userSession;

    protected TextView titleView;
    /**
     * Index the tab listener and FlingListener treat as current; it starts at 0 and is updated
     * only inside the tab change listener.
     */
    private int selectedTab;

    private View nextView;



    public static int currentResortId = 0;

    /**
     * Static so one reference to the task is reachable outside this instance; a new one is made in
     * each onCreate because an AsyncTask can be executed only once.
     */
    public static  DownloadDbTask dbDownloadTask;

    public static boolean backTransition = false,noSlideTransition = false, slideUpEnabled = false, profileOpened = false;
    public static boolean childScreenOpened, webScreenOpened, videoScreenOpened, mapOpened, loginOpened, launchedExternalApp, promoLinkOpened, removeAdsScreenOpened, skipTransition, fromService;

    Button favouriteButton;
    private boolean isFavourite = false;
    boolean animEnabled;


    private String country = new String("");

    FlingableTabHost tabHost;

    /**
     * Used only as the corner radius, in dp, of the avatar transformation.
     */
    int avatarSize = 200;

    Transformation avatarOptions ;


    /**
     * Builds the avatar transformation once per instance, before onCreate runs: a 1 dp light-grey
     * border and a corner radius of avatarSize, with oval mode off.
     */
    public ScreenResort() {

        RoundedTransformationBuilder builder ;
        builder = new RoundedTransformationBuilder();
        builder.borderColor(Color.LTGRAY);
        builder.borderWidthDp(1.0f);
        builder.cornerRadiusDp(avatarSize);
        builder.oval(false);
        avatarOptions = builder.build();

    }


    /**
     * Runs on every onResume and again after each favourite toggle, so it must be safe to repeat:
     * it re-finds the views, hides the search, radar and menu controls, shows the favourite button
     * and re-attaches both click listeners.
     */
    private void setupTopBar() {
        // Set the custom title
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(resortName.toUpperCase());


        com.jalnonex.Snow2day.util.ViewHelper.setMediumFont(titleView, this);


        AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.autoCompleteMain);
        LinearLayout search_button = (LinearLayout) findViewById(R.id.button_search_main);
        LinearLayout button_radar = (LinearLayout) findViewById(R.id.button_radar_main);
        LinearLayout button_menu = (LinearLayout) findViewById(R.id.button_menu_main);
        LinearLayout backButton = (LinearLayout) findViewById(R.id.title_back_layout);


        button_menu.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        button_radar.setVisibility(View.GONE);
        search_button.setVisibility(View.GONE);

        favouriteButton.setVisibility(View.VISIBLE);

        /* Favourite */
        if (FavoritesHelper.isFavorite(staticDb.getResortId(resortName), ScreenResort.this)) {
            favouriteButton.setPressed(true);
            favouriteButton.setSelected(true);
            isFavourite = true;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        // Toggles by the isFavourite field rather than by storage; an add that returns false
        // leaves the button and the field unchanged.
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isFavourite) {
                    FavoritesHelper.removeFavorite(currentResortId, ScreenResort.this);
                    isFavourite = false;
                    favouriteButton.setPressed(false);
                    favouriteButton.setSelected(false);
                } else {
                    if (FavoritesHelper.addFavorite(currentResortId, true, ScreenResort.this)) {
                        isFavourite = true;
                        favouriteButton.setPressed(true);
                        favouriteButton.setSelected(true);
                    }
                }

                // Re-running the setup re-reads the favourite state from storage, so the button
                // ends in agreement with what FavoritesHelper holds.
                setupTopBar();

                try {
                    // Failures while updating notifications are only logged, so the favourite
                    // change already made still stands.
                    ScreenResortFirstTab.updateNotifications(getApplicationContext() );
                } catch (Exception e1) {
                    AppMessages.log("Error button_fav :"+e1.getMessage());
                }




            }
        });


    }

    /**
     * With no network, a toast is shown but loading goes on: the local dynamic file, if present,
     * is read first so the screen has data at once, and the download task runs either way.
     */
    private void loadResortData(String country) {

        if (!isNetworkAvailable()) {
            com.jalnonex.Snow2day.util.AppMessages.showToastInfo(getString(R.string.no_connection), ScreenResort.this);
        }

        if (AssetCopier.fileExists("datos_dinamicos_" + country + ".db")) {

            readValuesFromDb();


        }

        // Must be called at most once per task instance; onCreate makes a fresh task just before
        // this method runs.
        dbDownloadTask.execute(country);


    }


    /**
     * Each tab hosts an activity started with the same bundle of resort name and country prefix;
     * the tabs are added in order 0, 1, 2, which updateTabIcons and the fling bounds rely on.
     */
    private void setupTabs() {

        Bundle bundle = new Bundle();
        bundle.putString("resort", resortName);
        bundle.putString("Pais", country);

        AppMessages.log("openingFirstTab " + resortName);

        tabHost = (FlingableTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        tabSpec1 = tabHost.newTabSpec("tabInfo");

        Intent intent;
        intent = new Intent(this, ScreenResortFirstTab.class);
        intent.putExtras(bundle);
        tabSpec1.setContent(intent);

        View tab1View = LayoutInflater.from(this).inflate(R.layout.tab_ind, getTabWidget(), false);

        TextView tab1Label = (TextView) tab1View.findViewById(R.id.titulo_menu_down);
        tab1Label.setText(getString(R.string.tab1));
        // Only the first label is made white here, matching the first tab being selected at start;
        // the others keep the layout colour until the tab listener recolours them.
        tab1Label.setTextColor(getResources().getColor(R.color.v2_white));
        tabSpec1.setIndicator(tab1View);

        tabHost.addTab(tabSpec1);

        View tab2View = LayoutInflater.from(this).inflate(R.layout.tab_ind, getTabWidget(), false);
        TextView tab2Label = (TextView) tab2View.findViewById(R.id.titulo_menu_down);
        tab2Label.setText(getString(R.string.tab2));
        com.jalnonex.Snow2day.util.ViewHelper.setRegularFont(tab2Label,this);

        tabSpec2 = tabHost.newTabSpec("tabInfo2");
        tabSpec2.setContent(new Intent(this, ScreenResortSecondTab.class).putExtras(bundle));
        tabSpec2.setIndicator(tab2View);
        tabHost.addTab(tabSpec2);


        View tab3View = LayoutInflater.from(this).inflate(R.layout.tab_ind, getTabWidget(), false);
        TextView tab3Label = (TextView) tab3View.findViewById(R.id.titulo_menu_down);
        tab3Label.setText(getString(R.string.tab3));
        com.jalnonex.Snow2day.util.ViewHelper.setRegularFont(tab3Label,this);

        tabSpec3 = tabHost.newTabSpec("tabInfo3");
        tabSpec3.setContent(new Intent(this, ScreenResortThirdTab.class).putExtras(bundle));
        tabSpec3.setIndicator(tab3View);
        tabHost.addTab(tabSpec3);


        // getChildAt 0 to 2 only works because exactly three tabs were added above.
        tab1Icon = (ImageView) getTabWidget().getChildAt(0).findViewById(R.id.img_menu_down);
        tab2Icon = (ImageView) getTabWidget().getChildAt(1).findViewById(R.id.img_menu_down);
        tab3Icon = (ImageView) getTabWidget().getChildAt(2).findViewById(R.id.img_menu_down);


        updateTabIcons(0);

        currentView = tabHost.getCurrentView();

        new GestureDetector(this, new FlingListener());

        lastTab = tabHost.getCurrentTab();
        // The listener is installed only when animations are enabled; without it, tab changes move
        // neither the icons, the label colours nor selectedTab.
        if (animEnabled) {
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {

                    nextView = tabHost.getCurrentView();
                    // A higher index than the last selected tab means moving right, so for example
                    // going from tab 0 to tab 2 slides the old view out to the left and the new
                    // one in from the right.
                    if(tabHost.getCurrentTab() > selectedTab){
                        currentView.setAnimation(com.jalnonex.Snow2day.util.ViewHelper.slideOutToLeft());
                        nextView.setAnimation(com.jalnonex.Snow2day.util.ViewHelper.slideInFromRight());
                    }else{
                        currentView.setAnimation(com.jalnonex.Snow2day.util.ViewHelper.slideOutToRight());
                        nextView.setAnimation(com.jalnonex.Snow2day.util.ViewHelper.slideInFromLeft());
                    }
                    currentView = nextView;
                    selectedTab = tabHost.getCurrentTab();

                    int currentTab = tabHost.getCurrentTab();


                    updateTabIcons(currentTab);

                    TextView currentLabel = (TextView) ScreenResort.this.getTabWidget().getChildAt(currentTab).findViewById(R.id.titulo_menu_down);
                    currentLabel.setTextColor(ScreenResort.this.getResources().getColor(R.color.v2_white));
                    // Guards against an unset previous index; lastTab is then overwritten so the
                    // next change clears this label.
                    if (lastTab != -1) {
                        TextView lastLabel = (TextView) ScreenResort.this.getTabWidget().getChildAt(lastTab).findViewById(R.id.titulo_menu_down);
                        lastLabel.setTextColor(ScreenResort.this.getResources().getColor(R.color.v2_blue_1));
                    }
                    lastTab = currentTab;

                }
            });
        }

        tabHost.finishSetup();



    }

    /**
     * Loads the signed-in user's small profile picture into the top-bar button with Picasso,
     * falling back to a face drawable on error, sized to the view and rounded by avatarOptions.
     */
    private void loadUserAvatar() {

        userSession = SessionManager.getInstance();

        avatarButton = (ImageView) findViewById(R.id.imgButtonTopBarUserProfile);
        avatarButton.setVisibility(View.VISIBLE);

        RequestCreator request = Picasso.get().load(userSession.getCurrentUser().getProfilePicSmall());
        request.error(R.drawable.ic_face_3x);
        request.fit();
        request.transform(avatarOptions);
        request.into(avatarButton);

        avatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Account status 2 opens the profile and 3 opens login; any other value makes the
                // click do nothing. The status is queried again for the second test.
                if (userSession.checkAccountStatus(ScreenResort.this) == 2) {

                    openUserProfile(userSession.getCurrentUser().getExternalId());

                } else if (userSession.checkAccountStatus(ScreenResort.this) == 3) {

                    openLogin();

                }


            }
        });

    }


    /**
     * Passes the current resort index and the caller name, and sets profileOpened so the next
     * onPause uses the slide-down transition.
     */
    private void openLogin() {
        //Login
        Intent intent = new Intent(getApplicationContext(), ScreenLogin.class);
        intent.putExtra("resortId", currentResort.index);
        intent.putExtra("caller", "ScreenResort");


        startActivity(intent);
        profileOpened=true;
    }


    /**
     * Sets profileOpened for the same transition choice in onPause as openLogin does.
     */
    private void openUserProfile(String userExternalId) {
        //Profile
        Intent intent = new Intent(getApplicationContext(), ScreenUserProfile.class);
        intent.putExtra("_user_externalId", userExternalId);
        intent.putExtra("caller", "ScreenResort");

        startActivity(intent);
        profileOpened=true;
    }

    /**
     * Re-resolves the id from the static database by name, loads the dynamic record, then lets the
     * static database fill its fixed fields into that same object before it replaces
     * currentResort; fields set on the previous object are not carried over.
     */
    private void readValuesFromDb() {

        com.jalnonex.Snow2day.util.AppMessages.log("ScreenResort.ReadValuesFromDB()");
        DatabaseHelper dynamicDb = new DatabaseHelper("datos_dinamicos_" + country + ".db");

        currentResortId = staticDb.getResortId(resortName);

        //CARGAMOS UN RESORT DINAMICO
        Resort resortDin = dynamicDb.getResortDetails(currentResortId);
        //Rellenamos los estaticos en resortDin
        staticDb.fillStaticData(currentResortId, resortDin);

        currentResort = resortDin;


        // The index is forced to the id from the static database, replacing the intent id set in
        // onCreate.
        currentResort.index=currentResortId;


    }

    /**
     * Turning animations off first makes onPause skip its own transitions, so the right-slide set
     * after super.onBackPressed applies.
     */
    @Override
    public void onBackPressed() {

        animEnabled = false;
        ScreenResort.super.onBackPressed();
        overridePendingTransition(R.anim.activ1_slide_right, R.anim.activ2_slide_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        if (extras != null) {
            resortId = extras.getInt("resortId");
            resortName = extras.getString("Resort");
            String caller_action = extras.getString("Procedence");
            //ALLOW_DIRECT_ACCESS
            openAccess = extras.getBoolean("openAccess", false);

        }
        AppMessages.log("ONCREATE: Screen resort >" + resortName + "<");
        staticDb = new DatabaseHelper("datos_estaticos.db");




        // A caller may pass only an id; the name is then looked up so every later lookup by name
        // works.
        if (resortName ==null) {
            resortName = staticDb.getNameResort(resortId);
        }
        currentResortId = staticDb.getResortId(resortName);


        // Placeholder that onResume and loadResortRating can use before any dynamic data is read.
        currentResort = new Resort();
        currentResort.index = resortId;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "id" + resortName);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, resortName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "opened-resort");
        // Logs a select_content analytics event with the resort name as item name and the name
        // prefixed by "id" as item id.
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("select_content", params);



        // The country prefix chooses the dynamic file, named "datos_dinamicos_" plus the prefix
        // plus ".db".
        country = staticDb.getCountryPrefixByName(resortName);

        dynamicDb = new DatabaseHelper("datos_dinamicos_" + country + ".db");

        dbDownloadTask = new DownloadDbTask();

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Animations are on unless the preference has been stored as false.
        animEnabled = prefs.getBoolean("PREF_ANIM_ENABLED", true);

        backTransition = false;

        // Set up the window layout
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // The custom title feature is requested before setContentView, as Android requires, and
        // its layout is set after it.
        setContentView(R.layout.main_resort);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        // Looked up here because setupTopBar, first run in onResume, uses the field directly.
        favouriteButton = (Button) findViewById(R.id.button_favourite);

        // Local data, when the file exists, is read and the download started before the tabs are
        // built.
        loadResortData(country);



        setupTabs();


        if ( !staticDb.hasOfficialUrl(resortName) ){

            AppMessages.log("@@ Sin web oficial para "+resortName );
            AppMessages.showToastText(getString(R.string.no_oficial_url), ScreenResort.this);
        }

        // Runs after currentResortId has been set from the static database above.
        loadResortRating();

    }



    /**
     * Picks the exit transition for when another activity covers this one; nothing is overridden
     * when animations are off.
     */
    @Override
    protected void onPause() {

        if (animEnabled) {

            if (backTransition) {
                overridePendingTransition(R.anim.activ1_slide_right, R.anim.activ2_slide_right);
            } else if (!noSlideTransition && slideUpEnabled)
                overridePendingTransition(R.anim.slide_in_up, R.anim.fadeout);
            // This call is outside the if/else chain, so it runs whenever animEnabled is true,
            // after either branch above: with profileOpened true it uses slide-in-down with
            // fade-out, otherwise the left slide pair.
            overridePendingTransition(profileOpened?R.anim.slide_in_down:R.anim.activ1_slide_left, profileOpened?R.anim.fadeout:R.anim.activ2_slide_left);

        }

        super.onPause();


        // Paired with setInterstitial in onResume, so the interstitial is only set while this
        // screen is in front.
        Snow2dayApp.clearInterstitial();

        AppMessages.log("onPause() TabParent()");

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 4 is passed on to the child activity in the selected tab; code 6
        // re-triggers the retry button when granted; other codes are ignored.
        switch (requestCode) {
            case 4:
                getCurrentActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;

            case 6: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result is checked; with an empty result array nothing is
                    // retried, but the requesting flag below is still cleared.
                    if (retryButton != null) retryButton.performClick();

                }

                ((Snow2dayApp) getApplicationContext()).setRequestingLocation(false);

                return;
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        AppMessages.log(" --- ON RESUME SCREENRESORT---");




        // Top bar and avatar are rebuilt on each resume so a favourite or login changed on another
        // screen shows up on return.
        setupTopBar();



        loadUserAvatar();

        // Reset after the avatar setup so the next onPause uses the side slide unless login or
        // profile is opened again.
        profileOpened=false;

        // Shows the season note as a promo toast when the resort's season dates are enabled.
        if (currentResort.seasonDates.isEnabled()) {
            com.jalnonex.Snow2day.util.AppMessages.showToastPromo( currentResort.seasonDates.getNote(),"https://winterapp.example", ScreenResort.this);
        }



        Snow2dayApp.setInterstitial();



    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything saved, the superclass's state included, so a
        // recreated screen is rebuilt from its intent extras alone.
        outState.clear();
    }


            /**
             * Takes the country prefix as its one argument. doInBackground checks or downloads the
             * dynamic file on a worker thread and records failure in a flag; onPostExecute reads
             * that flag on the UI thread.
             */
            public class DownloadDbTask extends AsyncTask<String, Integer, Boolean> {

                String dbName;

                private boolean downloadFailed;
                private boolean running;


        /**
         * Set through setListener; while it is null, a finished download only refreshes
         * currentResort and nothing is redrawn.
         */
        private com.jalnonex.Snow2day.screens.ScreenResortFirstTab firstTab;

        private void setFailed(boolean failed) {
            this.downloadFailed = failed;
        }

        private void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            setRunning(true);
            setFailed(false);
            dbName = strings[0];

            AppMessages.log("### Asynk DINAMICOS CHECKDBs");

            DatabaseDownloader downloader = new DatabaseDownloader();
            boolean ok;

            // DBs LIGHT
            DatabaseHelper lightDb = new DatabaseHelper("datos_light.db");

            AssetCopier assetCopier = new AssetCopier(ScreenResort.this);

            // When the file exists and isDataReady returns false for dynamicDb, the local and
            // published versions are compared; otherwise, with the file missing or isDataReady
            // true, the file is downloaded outright.
            if (new File(AppConstants.databasePath + "datos_dinamicos_" + dbName + ".db").exists() && !assetCopier.isDataReady(dynamicDb)) {
                int currentVersion;
                int webVersion;


                //DINAMICOS
                currentVersion = dynamicDb.getDbVersion(2);
                webVersion = lightDb.getDynamicDbVersion(dbName);
                // A download happens only for a strictly newer published version: local 5 and
                // published 6 downloads, while 6 and 6 keeps the local file.
                ok = webVersion > currentVersion;

                com.jalnonex.Snow2day.util.AppMessages.log("DINAMICOS " + dbName + " VERSION ACTUAL: " + currentVersion);
                com.jalnonex.Snow2day.util.AppMessages.log("DINAMICOS " + dbName + " VERSION WEB:" + webVersion);

                if (ok) {

                    com.jalnonex.Snow2day.util.AppMessages.log(" NEW DBBBBBBBB DINAMICA");

                    if (!downloader.downloadDatabase("datos_dinamicos_" + dbName + ".db", dbName)) {
                        setFailed(true);
                    }

                }
            } else {

                AppMessages.log("DINAMICOS " + dbName + " EXISTE ? " + new File(AppConstants.databasePath + "datos_dinamicos_" + dbName + ".db").exists() + "...Corrupto? " + assetCopier.isDataReady(dynamicDb) + " .. La descargo ! ");

                if (!downloader.downloadDatabase("datos_dinamicos_" + dbName + ".db", dbName)) {
                    setFailed(true);
                }

            }
            // Always true, so the outcome is carried by downloadFailed instead of the result.
            return true;
        }

        public boolean isFailed() {
            return this.downloadFailed;
        }

        public boolean isRunning() {
            return this.running;
        }



        /**
         * On success, the file is re-read into currentResort when present and the first tab is
         * asked to redraw; on failure, an error toast is shown.
         */
        @Override
        protected void onPostExecute(Boolean result) {

            AppMessages.log("#DescargarDb : onPostExecute");

            // Cleared before the result is handled, so isRunning is false as soon as
            // post-processing starts.
            setRunning(false);

            if (!isFailed()) {

                if (AssetCopier.fileExists("datos_dinamicos_" + dbName + ".db")) {
                    readValuesFromDb();

                }

                if (firstTab != null) {
                    com.jalnonex.Snow2day.util.AppMessages.log("Actualizo UI desde hilo asyncrono");
                    firstTab.updateUi();

                }


            } else {

                com.jalnonex.Snow2day.util.AppMessages.showToastInfo(getString(R.string.error_downloading_db), ScreenResort.this.getApplicationContext());
                // The copy read in onCreate, if any, is still shown.
                if (firstTab != null && AssetCopier.fileExists("datos_dinamicos_" + dbName + ".db")) firstTab.updateUi();


            }


        }



        /**
         * Lets the first tab register for a redraw once the download finishes; it holds one
         * listener, and a later call replaces it.
         */
        public void setListener(com.jalnonex.Snow2day.screens.ScreenResortFirstTab listener) {
            this.firstTab = listener;
        }

                /**
                 * Progress is never published by doInBackground, so this stays empty.
                 */
                @Override
                protected void onProgressUpdate(Integer... values) {


                }


                /**
                 * Runs on the UI thread before doInBackground and only logs.
                 */
                @Override
                public void onPreExecute() {
            super.onPreExecute();

            AppMessages.log("PreExecute DownloadDb");

        }

    }

    /**
     * Runtime permission requests apply only from Android 6.0 (API 23), so older versions skip the
     * call.
     */
    public void checkPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestPhonePermission(ScreenResort.this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the start to the application object; onStop reports the matching stop.
        Snow2dayApp.onActivityResumed();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Snow2dayApp.onActivityStopped();

        AppMessages.log("onStop() TabParent()");
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a null ConnectivityManager shows a
     * toast and returns false, as does a list with no connected entry.
     */
    public boolean isNetworkAvailable() {


        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // test for connection
        if (cm == null) {

            AppMessages.showToastInfo(getString(R.string.no_connection), ScreenResort.this);

        } else {

            NetworkInfo[] info = cm.getAllNetworkInfo();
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

    /**
     * Turns a horizontal fling into a tab change: vertical travel over 250 px rejects it, and a
     * leftward drag over 120 px at more than 200 px/s moves to the next tab, a rightward one to
     * the previous. For example, from x 400 to x 250 at 900 px/s while on tab 0 gives tab 1; on
     * tab 2 it gives 3, which is out of range, so nothing changes.
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Counted when the listener is built, so it must be built after the tabs are added, as
         * setupTabs does.
         */
        private int tabCount = ScreenResort.this.tabHost.getTabContentView().getChildCount();

        public FlingListener() {
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (Math.abs(e1.getY() - e2.getY()) > 250)
                return false;


            int tab;
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                tab = ScreenResort.this.selectedTab + 1;
            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                tab = ScreenResort.this.selectedTab - 1;
            } else {
                // A fling that meets neither threshold gives -1, which is out of range, so the
                // current tab stays.
                tab = -1;
            }

            if (tab >= 0 && tab <= (tabCount - 1)) {
                ScreenResort.this.tabHost.setCurrentTab(tab);
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            return false;
        }

    }

    /**
     * Makes the icon at pos active and the other two plain; any pos other than 0, 1 or 2 leaves
     * all icons as they are.
     */
    private void updateTabIcons(int pos) {
        switch(pos){
            case 0:
                tab1Icon.setImageResource(R.drawable.reports_icon_active);
                tab2Icon.setImageResource(R.drawable.meteo_icon);
                tab3Icon.setImageResource(R.drawable.info_icon);
                break;
            case 1:
                tab1Icon.setImageResource(R.drawable.reports_icon);
                tab2Icon.setImageResource(R.drawable.meteo_icon_active);
                tab3Icon.setImageResource(R.drawable.info_icon);
                break;
            case 2:
                tab1Icon.setImageResource(R.drawable.reports_icon);
                tab2Icon.setImageResource(R.drawable.meteo_icon);
                tab3Icon.setImageResource(R.drawable.info_icon_active);

                break;
        }
    }

    /**
     * Uses currentResortId as it stands now. onCreate sets it from the static database before
     * this call.
     */
    public void loadResortRating(){
        // Requests the resort record by id; only the first element of the response's "data" array
        // is used.
        new ApiClient(getApplicationContext()).get("/v1/resort/" + currentResortId, new RequestParams(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("asd", "/v1/resort/" + currentResortId + "---------------- this is response : " + response);


                try {
                    // The response is re-parsed from its text into a new object before "data" is
                    // read.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    System.out.println(jsonObject);
                    JSONArray jsonData = (JSONArray) jsonObject.get("data");
                    // With an empty array nothing is changed and showStatics is not called.
                    if(jsonData.length()>0){
                        JSONObject resortDetails = (JSONObject) jsonData.get(0);
                        if(resortDetails.has("rateValue")){
                            if(!resortDetails.isNull("rateValue")){
                                // rateValue is read as a string and parsed to a double, so "4.5"
                                // becomes 4.5, stored through setElevation.
                                currentResort.setElevation(Double.parseDouble(resortDetails.getString("rateValue")));
                            }
                        }
                        if(resortDetails.has("votesValue")){
                            if(!resortDetails.isNull("votesValue")){
                                currentResort.setNote(resortDetails.getString("votesValue"));
                            }
                        }if(resortDetails.has("rateLabel")){
                            if(!resortDetails.isNull("rateLabel")){
                                currentResort.setDescriptionNote(resortDetails.getString("rateLabel"));
                            }
                        }
                        // Runs once the fields present and non-null have been copied onto
                        // currentResort; absent or null keys leave their old values.
                        ScreenResortFirstTab.showStatics(currentResort,ScreenResort.this.getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header headers[], String message, Throwable throwable) {
                // Both failure forms are passed to logApiTimeout with a message: the text overload
                // passes its message directly, the JSON overload passes the throwable's message.
                KmsGraphController.logApiTimeout(getApplication(),message);
            }
            @Override
            public void onFailure(int statusCode, Header headers[], Throwable throwable, JSONObject errorResponse) {
                KmsGraphController.logApiTimeout(getApplication(),throwable.getMessage());
            }
        });
    }
}
