/*
 * Application object that, on creation, starts push notifications and bundled emoji, copies the
 * bundled databases and sets country and unit defaults on first run, initializes mobile ads, and
 * rewrites image addresses for both image libraries through AppConstants.serverUrl. It also holds
 * process-wide state that screens read and write: an activity counter that refreshes the user
 * session when the first activity comes up, a foreground flag, interstitial and permission-request
 * flags, shown notifications and a lazily created video caching proxy. Purchase and subscription
 * checks go through the billing processor passed to setBilling, plus a subscriber flag persisted
 * in preferences.
 */
package com.jalnonex.Snow2day.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.multidex.MultiDexApplication;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.danikula.videocache.HttpProxyCacheServer;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.AssetCopier;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.location.SessionManager;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.IntPair;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.onesignal.OneSignal;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Snow2dayApp extends MultiDexApplication {

    /**
     * Shared across the process; each addShownNotification appends to it, and
     * getShownNotifications hands back this same list.
     */
    private static ArrayList<IntPair> shownNotifications = new ArrayList<IntPair>();

    private BillingProcessor billing;

    /** Caching proxy for the video streams. */
    private HttpProxyCacheServer videoProxy;

    /**
     * The permission request flags live only in memory and start as false each time the process
     * starts.
     */
    private boolean locationRequestPending = false;

    private boolean storageRequestPending = false;
    
    private boolean phoneRequestPending = false;

    /** Preferences of the app. */
    private SharedPreferences prefs;
    
    /** Flag to activate the subscription easter egg */
    private boolean subscriberEasterEgg = false;

    /**
     * Set as the last step of onCreate, so getInstance returns null before that point.
     */
    private static Snow2dayApp instance;

    private static boolean interstitialPending;

    /**
     * Raised by onActivityResumed and lowered by onActivityStopped; only its step from 0 to 1
     * triggers a session refresh.
     */
    private static int activityCount;

    /** Set between activityResumed and activityPaused. */
    private static boolean activityInForeground;

    /**
     * Runs its setup only while the country preference still holds the "--" default. Metric and
     * Celsius are committed first; then, if the static database supports the network country code,
     * that code is stored lowercased, and "us" turns both unit flags off. An unsupported country
     * leaves the prefix at "--", so the setup runs again on the next start.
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

            // The same editor is used again after the first commit; this commit stores the prefix
            // and, only for "us", replaces the unit defaults.
            if (staticDb.isCountrySupported(countryPrefixFromOS.toLowerCase())) { // Yes
                editor.putString("PREF_PAIS_PREFIX",
                        countryPrefixFromOS.toLowerCase());

                // US uses imperial units
                if (countryPrefixFromOS.equalsIgnoreCase("us")) {
                    editor.putBoolean("PREF_METRICS_ENABLED", false);
                    editor.putBoolean("PREF_CELSIUS_ENABLED", false);
                }
                editor.commit();
            }
        }
    }

    /** Configure the image loader instance and Picasso's */
    private void initImageLoader() {
        // Create global configuration and initialize ImageLoader with this configuration
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Empty URIs and failed loads show the no-feed drawable, loading waits 1000 ms, and images
        // are cached on disk and decoded as RGB_565 with integer subsampling.
        builder.showImageForEmptyUri(R.drawable.no_feed_plain);
        builder.showImageOnFail(R.drawable.no_feed_plain);
        builder.resetViewBeforeLoading(false);
        builder.delayBeforeLoading(1000);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        DisplayImageOptions options = builder.build();

        ImageLoaderConfiguration.Builder configBuilder =
                new ImageLoaderConfiguration.Builder(this.getApplicationContext());
        configBuilder.threadPoolSize(5);
        configBuilder.defaultDisplayImageOptions(options);
        configBuilder.denyCacheImageMultipleSizesInMemory();
        // 50 * 1024 * 1024 gives 52,428,800 bytes of disk cache, shared by the five loader
        // threads; only one in-memory size of each image is kept.
        configBuilder.diskCacheSize(50 * 1024 * 1024);
        configBuilder.writeDebugLogs();
        // Network images, like every address the app calls, go through the server setting.
        configBuilder.imageDownloader(new BaseImageDownloader(this) {
            @Override
            protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                // Only network fetches pass through here, so content, file and drawable URIs reach
                // the superclass unchanged.
                return super.getStreamFromNetwork(AppConstants.serverUrl(imageUri), extra);
            }
        });

        ImageLoaderConfiguration config = configBuilder.build();
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().handleSlowNetwork(true);

        // One OkHttp client serves Picasso, and each request's URL is passed through
        // AppConstants.serverUrl before the call, as in the image loader above. The singleton must
        // be set before the first Picasso.get(), which the list adapter calls, because that call
        // creates a default instance.
        final OkHttpClient client = new OkHttpClient();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(new Call.Factory() {
                @Override
                public Call newCall(Request request) {
                    return client.newCall(request.newBuilder().url(AppConstants.serverUrl(request.url().toString())).build());
                }
            })).build());
        } catch (IllegalStateException alreadySet) {
            // A host that creates the application more than once in one process keeps the first.
        }
    }

    public static void clearInterstitial() {
        interstitialPending = false;
    }


    public static void setInterstitial() {
        interstitialPending = true;
    }


    /**
     * Only the step from zero active activities to one refreshes the session. That step needs getInstance
     * already set.
     */
    public static void onActivityResumed() {
        if (activityCount == 0) {
            System.out.println("APP LEVEL : OnResume()");
            refreshUserSession();
        }
        activityCount++;
    }


    /**
     * No lower bound is applied: a stop without a matching start leaves the count below zero, and
     * the next resume then skips the session refresh because the count is not 0.
     */
    public static void onActivityStopped() {
        activityCount--;
        if (activityCount == 0) {
            System.out.println("APP LEVEL : onStop()");
        }
    }

    /** Screens call this from onStart; it counts like onActivityResumed. */
    public static void activityStarted() {
        onActivityResumed();
    }

    /** Screens call this from onStop; it pairs with activityStarted. */
    public static void activityStopped() {
        onActivityStopped();
    }

    /**
     * This pair only sets the foreground flag and does not touch activityCount, unlike the
     * similarly named onActivityResumed.
     */
    public static void activityResumed() {
        activityInForeground = true;
    }

    public static void activityPaused() {
        activityInForeground = false;
    }

    /** True while a counted activity is started or one is in the foreground. */
    public static boolean isAppVisible() {
        return activityCount > 0 || activityInForeground;
    }


    /**
     * Records a shown notification as (resort id, notification id).
     */
    public static void addShownNotification(IntPair notification) {
        shownNotifications.add(notification);
    }

    /** Read the static data and store it. */
    private static void initData(Context context) {
        prepareStaticData(context);
        setDefaultCountry(context);
    }


    /**
     * Copies the bundled databases when none are present or when isDataReady returns true for the
     * static database; otherwise the files already on disk stay as they are. It runs before
     * setDefaultCountry, which queries that database.
     */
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


    public static ArrayList<IntPair> getShownNotifications() {
        return shownNotifications;
    }


    /**
     * The proxy is created on the first call and stored on the application object, so later calls
     * from any context share it. The context's application must be a Snow2dayApp, or the cast
     * throws.
     */
    public static HttpProxyCacheServer getVideoProxy(Context context) {
        Snow2dayApp app = (Snow2dayApp) context.getApplicationContext();
        HttpProxyCacheServer proxy = app.videoProxy;
        if (proxy == null) {
            proxy = app.createVideoProxy();
            app.videoProxy = proxy;
        }
        return proxy;
    }

    private void initEmoji() {
        androidx.emoji.text.EmojiCompat.init(new BundledEmojiCompatConfig(this));
    }


    private void initNotifications() {
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
    }


    /**
     * Both sign-in steps receive the object from getInstance, which is null until onCreate has
     * finished.
     */
    private static void refreshUserSession() {
        SessionManager manager = new SessionManager();
        manager.signInWithGoogle(Snow2dayApp.getInstance());
        manager.fetchFacebookProfile(Snow2dayApp.getInstance());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // The order here matters: preferences are read before the subscriber flag is loaded,
        // initData copies the databases before the country check queries them, and initImageLoader
        // sets the Picasso singleton before any screen loads images. instance is set last.
        initNotifications();
        initEmoji();
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        subscriberEasterEgg = prefs.getBoolean("isSubscriberEasterEgg", false);

        initData(this);
        

        // The listener only logs that initialization has completed.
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

    /** Create the video proxy */
    private HttpProxyCacheServer createVideoProxy() {
        return new HttpProxyCacheServer(this);
    }


    /**
     * Stores the processor, then asks it to load owned purchases in the background; both outcomes
     * are only logged, and the purchase and subscription checks read whatever the processor holds
     * when they are called.
     */
    public void setBilling(BillingProcessor manager) {
        billing = manager;
        manager.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
            @Override
            public void onPurchasesError() {
                System.err.println("Purchased NOT OK !");
            }
            @Override
            public void onPurchasesSuccess() {
                System.out.println("Purchased OK !");
            }
        });
    }


    public void setStorageRequestPending(boolean b) {
        storageRequestPending = b;
    }
    
    public void setPhoneRequestPending(boolean b) {
        phoneRequestPending = b;
    }

    public void setLocationRequestPending(boolean b) {
        locationRequestPending = b;
    }

    /** Location permission request pending (read back through isLocationRequestPending). */
    public void setRequestingLocation(boolean b) {
        setLocationRequestPending(b);
    }

    /** Phone permission request pending (read back through isPhoneRequestPending). */
    public void setRequestingPermissions(boolean b) {
        setPhoneRequestPending(b);
    }
    
    /**
     * Flips the stored preference rather than the field, commits it, and then copies the result
     * into the field so hasAnySubscription sees the change at once.
     */
    public void toggleSubscriberEasterEgg(){
        boolean subEE = !prefs.getBoolean("isSubscriberEasterEgg", false);    
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isSubscriberEasterEgg", subEE);
        editor.commit();
        subscriberEasterEgg = subEE; 
    }


    public BillingProcessor getBilling() {
        return billing;
    }


    public boolean isStorageRequestPending() {
        return storageRequestPending;
    }
    
    public boolean isPhoneRequestPending() {
        return phoneRequestPending;
    }

    public boolean isLocationRequestPending() {
        return locationRequestPending;
    }


    public static boolean isInterstitialPending() {
        return interstitialPending;
    }
    
    /**
     * True for any subscription, including the subscriber flag, or for the no-ads purchase; with
     * no billing processor set, only the subscriber flag can make it true.
     */
    public boolean hasNoAdsOrSubscription() {
        if(hasAnySubscription()) {
            return true;
        }
        if ((billing != null) && billing.isPurchased("com.jalnonex.snow2day.product.noadsandhistory")) {
            return true;
        }        
        return false;
    }
    
    public boolean hasNoAdsPurchase() {
        if ((billing != null) && billing.isPurchased("com.jalnonex.snow2day.product.noadsandhistory")) {
            return true;
        }        
        return false;
    }
    
    public boolean hasMonthlySubscription() {
        if ((billing != null) && billing.isSubscribed("com.jalnonex.snow2day.subscription.1month")) {
            return true;
        }        
        return false;
    }
    
    public boolean hasYearlySubscription() {
        if ((billing != null) && billing.isSubscribed("com.jalnonex.snow2day.subscription.1year")) {
            return true;
        }        
        return false;
    }
    
    public boolean hasSemiannualSubscription() {
        if ((billing != null) && billing.isSubscribed("com.jalnonex.snow2day.subscription.6months")) {
            return true;
        }        
        return false;
    }
    
    public boolean hasAnySubscription() {
        // Evaluation short-circuits left to right, so the processor is queried only until one
        // subscription matches, and the subscriber flag is read last.
        return	hasMonthlySubscription() ||
        		hasSemiannualSubscription() ||
        		hasYearlySubscription() ||
        		subscriberEasterEgg; 
    }
    
    /** Ads are hidden for the no-ads purchase or any subscription. */
    public boolean isAdFree() {
        return hasNoAdsOrSubscription();
    }

    /** The longer webcam history comes with the no-ads-and-history product or a subscription. */
    public boolean isVideoUnlocked() {
        return hasNoAdsOrSubscription();
    }

    public boolean isSubscriberEasterEgg() {
		return subscriberEasterEgg;
    }
}
