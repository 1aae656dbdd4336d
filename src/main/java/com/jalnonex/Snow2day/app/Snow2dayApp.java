package com.jalnonex.Snow2day.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import b.k.b.a_2;
import b.r.b_2;

import c.a.a.a.a.i_2;
import c.c.a.f_2;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalnonex.Snow2day.AssetCopier;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.location.SessionManager;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.IntPair;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application object holding app-wide state: purchase checks, activity counting, interstitial and
 * session flags, and the image loader.
 */
public class Snow2dayApp extends b_2 {

    private static ArrayList<IntPair> activityListeners = new ArrayList<IntPair>();

    private i_2 billing;

    /** Instance of the image loader. */
    private f_2 imageLoader;

    private boolean globalFlag = false;

    private boolean sessionFlag = false;
    
    private boolean stateFlag = false;

    /** Preferences of the app. */
    private SharedPreferences prefs;
    
    /** Flag to activate the subscription easter egg */
    private boolean subscriberEasterEgg = false;

    /**
     * Stays null until onCreate finishes, so getInstance returns null before then.
     */
    private static Snow2dayApp instance;

    private static boolean interstitialPending;

    /**
     * Counts resumed activities that have not yet stopped. Every onActivityResumed needs a
     * matching onActivityStopped, or the zero transitions drift.
     */
    private static int activityCount;

    public Snow2dayApp() {
        new HashMap<String, String>();
    }

    /**
     * Runs only while PREF_PAIS_PREFIX still holds "--". Metric and Celsius defaults are committed
     * first. A supported network country is then stored, and "us" switches both to imperial. An
     * unsupported country leaves "--", so this repeats on the next launch.
     */
    private static void setDefaultCountry(Context con) {
        TelephonyManager manager = (TelephonyManager) con
                .getSystemService(Context.TELEPHONY_SERVICE);
        String countryPrefixFromOS =
                manager.getNetworkCountryIso();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        String pais = prefs.getString("PREF_PAIS_PREFIX", "--");

        if (!pais.equalsIgnoreCase("--")) return;

        SharedPreferences.Editor editor = prefs.edit();
        // Metric system by default
        editor.putBoolean("PREF_METRICS_ENABLED", true);
        // Celsius degrees unit by default
        editor.putBoolean("PREF_CELSIUS_ENABLED", true);
        editor.commit();

        // Is pais stored on preferences?
        if (pais.equalsIgnoreCase("--")) {
            // Is the phone country supported by webcams?
            DatabaseHelper staticDb = new DatabaseHelper("datos_estaticos.db");

            if (staticDb.isCountrySupported(countryPrefixFromOS.toLowerCase())) { // Yes
                editor.putString("PREF_PAIS_PREFIX",
                        countryPrefixFromOS.toLowerCase());

                // US uses imperial units
                if (countryPrefixFromOS.equalsIgnoreCase("us")) {
                    editor.putBoolean("PREF_METRICS_ENABLED", false);
                    editor.putBoolean("PREF_CELSIUS_ENABLED", false);
                }
                // A second commit is needed because these edits come after the first commit.
                editor.commit();
            }
        }
    }

    /** Configure the image loader instance */
    private void initImageLoader() {
        // Create global configuration and initialize ImageLoader with this configuration
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.C(R.drawable.no_feed_plain);
        builder.E(R.drawable.no_feed_plain);
        builder.B(false);
        builder.z(1000);
        builder.w(true);
        // RGB_565 uses 2 bytes per pixel instead of 4, halving decoded bitmap memory at the cost
        // of transparency.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        DisplayImageOptions options = builder.build();

        ImageLoaderConfiguration.Builder configBuilder =
                new ImageLoaderConfiguration.Builder(this.getApplicationContext());
        configBuilder.z(5);
        configBuilder.defaultDisplayImageOptions(options);
        configBuilder.v();
        configBuilder.w(50 * 1024 * 1024);
        configBuilder.A();

        ImageLoaderConfiguration config = configBuilder.build();
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().h(true);
    }

    public static void clearInterstitial() {
        interstitialPending = false;
    }


    public static void setInterstitial() {
        interstitialPending = true;
    }


    /**
     * Only the step from zero active activities to one starts updates. That step needs getInstance
     * already set.
     */
    public static void onActivityResumed() {
        if (activityCount == 0) {
            System.out.println("APP LEVEL : OnResume()");
            startWidgetUpdates();
        }
        activityCount++;
    }


    public static void onActivityStopped() {
        activityCount--;
        if (activityCount == 0) {
            System.out.println("APP LEVEL : onStop()");
        }
    }


    /**
     * Add a listener of the activity.
     */
    public static void addActivityListener(IntPair listener) {
        activityListeners.add(listener);
    }

    /** Read the static data and store it. */
    private static void initData(Context context) {
        // The static data must be in place before setDefaultCountry, which queries
        // datos_estaticos.db.
        prepareStaticData(context);
        setDefaultCountry(context);
    }


    private static void prepareStaticData(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper("datos_estaticos.db");

        AssetCopier copiador = new AssetCopier(context);

        // Copy the bundled databases when needed
        if (!copiador.hasDatabases() || copiador.isDataReady(dbHelper)) {
            copiador.copyDatabases(context.getApplicationContext());
        }
    }


    public static Snow2dayApp getInstance() {
        return instance;
    }


    public static ArrayList<IntPair> getActivityListeners() {
        return activityListeners;
    }


    /**
     * Created on first request and reused afterwards. The cast requires the application context to
     * be this class.
     */
    public static f_2 getImageLoader(Context context) {
        Snow2dayApp app = (Snow2dayApp) context.getApplicationContext();
        f_2 loader = app.imageLoader;
        if (loader == null) {
            loader = app.createImageLoader();
            app.imageLoader = loader;
        }
        return loader;
    }

    private void initAds() {
        b.k.c.a_2.f(new a_2(this));
    }


    private void initNotifications() {
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.c(true);
        builder.init();
    }


    private static void startWidgetUpdates() {
        SessionManager manager = new SessionManager();
        manager.signInWithGoogle(Snow2dayApp.getInstance());
        manager.fetchFacebookProfile(Snow2dayApp.getInstance());
    }

    /**
     * Preferences are loaded before the easter egg flag is read from them. instance is assigned
     * last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        initNotifications();
        initAds();
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        subscriberEasterEgg = prefs.getBoolean("isSubscriberEasterEgg", false);

        initData(this);
        

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                System.out.println("Admob initialized!");
            }
        });

        // Initialize image loader
        initImageLoader();

        instance = this;
    }

    /** Create an image loader */
    private f_2 createImageLoader() {
        f_2 imageLoader = new f_2(this);
        return imageLoader;
    }


    /**
     * Stored for the purchase checks below. Until this is called, those checks return false.
     */
    public void setBilling(i_2 manager) {
        billing = manager;
        manager.g0(new i_2.o() {
            @Override
            public void a() {
                System.err.println("Purchased NOT OK !");
            }
            @Override
            public void b() {
                System.out.println("Purchased OK !");
            }
        });
    }


    public void setSessionFlag(boolean b) {
        sessionFlag = b;
    }
    
    public void setStateFlag(boolean b) {
        stateFlag = b;
    }

    public void setGlobalFlag(boolean b) {
        globalFlag = b;
    }
    
    public void toggleSubscriberEasterEgg(){
        // The stored value is flipped, not the field. Both are then updated so they agree.
        boolean subEE = !prefs.getBoolean("isSubscriberEasterEgg", false);    
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isSubscriberEasterEgg", subEE);
        editor.commit();
        subscriberEasterEgg = subEE; 
    }


    public i_2 getBilling() {
        return billing;
    }


    public boolean isSessionFlag() {
        return sessionFlag;
    }
    
    public boolean isStateFlag() {
        return stateFlag;
    }

    public boolean isGlobalFlag() {
        return globalFlag;
    }


    public static boolean isInterstitialPending() {
        return interstitialPending;
    }
    
    /**
     * True for any subscription (including the easter egg) or the no-ads purchase. Without
     * billing, only the easter egg can make it true.
     */
    public boolean hasNoAdsOrSubscription() {
        if(hasAnySubscription()) {
            return true;
        }
        if ((billing != null) && billing.X("com.jalnonex.snow2day.product.noadsandhistory")) {
            return true;
        }        
        return false;
    }
    
    public boolean hasNoAdsPurchase() {
        if ((billing != null) && billing.X("com.jalnonex.snow2day.product.noadsandhistory")) {
            return true;
        }        
        return false;
    }
    
    public boolean hasMonthlySubscription() {
        if ((billing != null) && billing.Y("com.jalnonex.snow2day.subscription.1month")) {
            return true;
        }        
        return false;
    }
    
    public boolean hasYearlySubscription() {
        if ((billing != null) && billing.Y("com.jalnonex.snow2day.subscription.1year")) {
            return true;
        }        
        return false;
    }
    
    public boolean hasSemiannualSubscription() {
        if ((billing != null) && billing.Y("com.jalnonex.snow2day.subscription.6months")) {
            return true;
        }        
        return false;
    }
    
    /**
     * With no billing manager, this returns just the easter egg flag.
     */
    public boolean hasAnySubscription() {
        return	hasMonthlySubscription() ||
        		hasSemiannualSubscription() ||
        		hasYearlySubscription() ||
        		subscriberEasterEgg; 
    }
    
    public boolean isSubscriberEasterEgg() {
		return subscriberEasterEgg;
    }
}
