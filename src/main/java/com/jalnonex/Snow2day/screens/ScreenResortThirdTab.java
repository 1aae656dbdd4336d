/*
 * Shows one resort's information tab inside a ScreenResort parent: the number of kilometres,
 * seats, altitudes, season dates, prices and snowpark status, plus phone, video and report buttons
 * and an optional banner ad. Each time the screen starts, onStart reads the resort name from the
 * intent. Then onResume binds and styles the views in initViews, takes the shared
 * ScreenResort.currentResort, and fills everything in updateUI. That order matters, because
 * updateUI and the click handlers use the fields and the activity reference that initViews sets.
 * The phone, video and report paths also touch state that belongs to ScreenResort and the
 * application object.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.StringUtils;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.PermissionUtils;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.ViewHelper;

/**
 * Expects to be hosted by a ScreenResort, since the phone handler casts getParent() to that type.
 */
public class ScreenResortThirdTab extends Activity {
    private Resort resort;
    /**
     * Set to this in initViews, so it stays null until the first onResume.
     */
    private Context activity;
    /**
     * Read from PREF_ANIM_ENABLED, defaulting to true; it decides whether playVideo applies the
     * slide transition.
     */
    private boolean animEnabled;
    /**
     * Set by the ad listener once an ad arrives, so the loadAd call on each later resume does not
     * request another one.
     */
    private boolean adLoaded = false;
    private SharedPreferences preferences;
    /**
     * Placeholder until onStart finds a "resort" extra; it is used in the ad keywords, the video
     * title, the analytics item name and the report text.
     */
    private String resortName = new String("Null");
    private TextView rangeLabel;
    private TextView rangeValue;
    private TextView seatsValue;
    private TextView seatsLabel;
    private TextView distanceValue;
    private TextView distanceLabel;
    private TextView highAltitudeValue;
    private TextView highAltitudeLabel;
    private TextView lowAltitudeValue;
    private TextView lowAltitudeLabel;
    private Button reportLayout;
    private Button phoneLayout;
    private Button videoButton;
    private Button phoneButton;
    private Button reportButton;

    private TextView openingTitle;
    private TextView openingDate;
    private TextView closingTitle;
    private TextView closingDate;
    private TextView altitudeMaxTitle;
    private TextView altitudeMaxText;
    private TextView altitudeMinTitle;
    private TextView altitudeMinText;

    private TextView elevationGainTitle;
    private TextView elevationGainText;
    private TextView elevationGainNumber;

    private TextView kmsInfoTitle;
    private TextView kmsInfoText;
    private TextView seatsTitle;
    private TextView seatsText;
    private TextView snowparkTitle;
    private TextView snowparkText;
    private TextView snowparkHas;

    private TextView forfaitTitle;
    private TextView forfaitPrices;

    /**
     * Looks up every widget and applies bold or regular fonts, then reads preferences and writes
     * the unit-dependent and upper-cased labels. It runs on every resume, so lookups and fonts are
     * reapplied each time. Several pairs of fields resolve the same view id and therefore point to
     * one widget: rangeValue and rangeLabel, the seats, distance and altitude pairs, and the phone
     * and report buttons.
     */
    private void initViews() {
        this.rangeValue = (TextView) findViewById(R.id.text_fullinfo_range);
        ViewHelper.setBoldFont(rangeValue, this);

        this.seatsValue = (TextView) findViewById(R.id.text_fullinfo_seats);
        this.distanceValue = (TextView) findViewById(R.id.text_fullinfo_distance);
        this.highAltitudeValue = (TextView) findViewById(R.id.text_fullinfo_cota_alta);
        this.lowAltitudeValue = (TextView) findViewById(R.id.text_fullinfo_cota_abaja);

        this.reportLayout = (Button) findViewById(R.id.LinearLayoutBotonReport);
        this.phoneLayout = (Button) findViewById(R.id.linearLayout_phon);
        this.videoButton = (Button) findViewById(R.id.buttonResortVideo);
        ViewHelper.setRegularFont(videoButton, this);

        this.rangeLabel = (TextView) findViewById(R.id.text_fullinfo_range);
        ViewHelper.setBoldFont(rangeLabel, this);

        this.openingTitle = (TextView) findViewById(R.id.tvTab3AperturaTitle);
        ViewHelper.setBoldFont(openingTitle, this);

        this.openingDate = (TextView) findViewById(R.id.tvTab3FechaApertura);
        ViewHelper.setBoldFont(openingDate, this);

        this.closingTitle = (TextView) findViewById(R.id.tvTab3CierreTitle);
        ViewHelper.setBoldFont(closingTitle, this);

        this.closingDate = (TextView) findViewById(R.id.tvTab3FechaCierre);
        ViewHelper.setBoldFont(closingDate, this);

        this.altitudeMaxTitle = (TextView) findViewById(R.id.tvTab3AltitudeMaxTitle);
        ViewHelper.setBoldFont(altitudeMaxTitle, this);

        this.altitudeMaxText = (TextView) findViewById(R.id.tvTab3AltitudeMaxText);
        ViewHelper.setRegularFont(altitudeMaxText, this);

        this.highAltitudeLabel = (TextView) findViewById(R.id.text_fullinfo_cota_alta);
        ViewHelper.setBoldFont(highAltitudeLabel, this);

        this.altitudeMinTitle = (TextView) findViewById(R.id.tvTab3AltitudeMinTitle);
        ViewHelper.setBoldFont(altitudeMinTitle, this);

        this.altitudeMinText = (TextView) findViewById(R.id.tvTab3AltitudeMinText);
        ViewHelper.setRegularFont(altitudeMinText, this);

        this.lowAltitudeLabel = (TextView) findViewById(R.id.text_fullinfo_cota_abaja);
        ViewHelper.setBoldFont(lowAltitudeLabel, this);

        this.elevationGainTitle = (TextView) findViewById(R.id.tvTab3DesnivelTitle);
        ViewHelper.setBoldFont(elevationGainTitle, this);

        this.elevationGainText = (TextView) findViewById(R.id.tvTab3DesnivelText);
        ViewHelper.setRegularFont(elevationGainText, this);

        this.elevationGainNumber = (TextView) findViewById(R.id.tvTab3DesnivelNumber);
        ViewHelper.setBoldFont(elevationGainNumber, this);

        this.kmsInfoTitle = (TextView) findViewById(R.id.tvTab3InfoKmsTitle);
        ViewHelper.setBoldFont(kmsInfoTitle, this);

        this.kmsInfoText = (TextView) findViewById(R.id.tvTab3InfoKmsText);
        ViewHelper.setRegularFont(kmsInfoText, this);

        this.distanceLabel = (TextView) findViewById(R.id.text_fullinfo_distance);
        ViewHelper.setBoldFont(distanceLabel, this);

        this.seatsTitle = (TextView) findViewById(R.id.tvTab3InfoSeatsTitle);
        ViewHelper.setBoldFont(seatsTitle, this);

        this.seatsText = (TextView) findViewById(R.id.tvTab3InfoSeatsText);
        ViewHelper.setRegularFont(seatsText, this);

        this.seatsLabel = (TextView) findViewById(R.id.text_fullinfo_seats);
        ViewHelper.setBoldFont(seatsLabel, this);

        this.snowparkTitle = (TextView) findViewById(R.id.tvTab3SnowparkTitle);
        ViewHelper.setBoldFont(snowparkTitle, this);

        this.snowparkText = (TextView) findViewById(R.id.tvTab3SnowparkText);
        ViewHelper.setRegularFont(snowparkText, this);

        this.snowparkHas = (TextView) findViewById(R.id.tvTab3SnowparkHas);
        ViewHelper.setBoldFont(snowparkHas, this);

        this.forfaitTitle = (TextView) findViewById(R.id.tvTab3ForfaitTitle);
        ViewHelper.setBoldFont(forfaitTitle, this);
        this.forfaitPrices = (TextView) findViewById(R.id.tvTab3ForfaitPrices);
        ViewHelper.setRegularFont(forfaitPrices, this);

        this.phoneButton = (Button) findViewById(R.id.linearLayout_phon);
        ViewHelper.setRegularFont(phoneButton, this);
        this.reportButton = (Button) findViewById(R.id.LinearLayoutBotonReport);
        ViewHelper.setRegularFont(reportButton, this);

        // Must be set before callResort or playVideo run, since both start activities and show
        // toasts through this reference.
        this.activity = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        animEnabled = preferences.getBoolean("PREF_ANIM_ENABLED", true);

        // Fills the format placeholder with the distance unit label from UnitConverter, so the
        // caption follows the user's unit choice.
        altitudeMaxText.setText(String.format(activity.getString(R.string
                        .tab3_altitude_max_text),
                UnitConverter.getDistanceUnitLabel(getApplicationContext())));
        altitudeMinText.setText(
                String.format(activity.getString(R.string.tab3_altitude_max_text),
                        UnitConverter.getDistanceUnitLabel(getApplicationContext())));
        elevationGainText.setText(
                String.format(activity.getString(R.string.tab3_altitude_max_text),
                        UnitConverter.getDistanceUnitLabel(activity)));

        // Upper-casing uses the default locale of toUpperCase().
        altitudeMaxTitle.setText(getString(R.string.tab3_altitude_max_title).toUpperCase());
        altitudeMinTitle.setText(getString(R.string.tab3_altitude_min_title).toUpperCase());
        elevationGainTitle.setText(getString(R.string.tab3_altitude_desnivel_title).toUpperCase());
        seatsTitle.setText(getString(R.string.tab3_seats_opened_title).toUpperCase());
        snowparkTitle.setText(getString(R.string.tab3_snowpark_opened_title).toUpperCase());
    }

    /**
     * Dials the resort only when both phone permissions are granted and the telephony service
     * reports a line number. Otherwise it shows a toast that matches the failed check. The
     * analytics event is logged on every path, whether the call starts or not.
     */
    private void callResort() {
        PermissionUtils.checkCallPhone(activity);
        PermissionUtils.checkReadPhoneState(activity);
        // The dial only goes ahead when both checks return PERMISSION_GRANTED; if either is
        // missing, the denied toast is shown instead.
        if ((PermissionUtils.checkCallPhone(activity) == PackageManager.PERMISSION_GRANTED) &&
                (PermissionUtils.checkReadPhoneState(activity) ==
                        PackageManager.PERMISSION_GRANTED)) {
            TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(Context
                    .TELEPHONY_SERVICE);
            String mPhoneNumber = tMgr.getLine1Number();

            // A null line number from TelephonyManager is treated as no usable phone, so the
            // not-available toast is shown instead of starting ACTION_CALL.
            if (null != mPhoneNumber) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + resort.description));
                startActivity(callIntent);
            } else {
                AppMessages.showToastPermission(activity.getString(R.string
                        .text_phone_not_available), activity);
            }
        } else {
            AppMessages.showToastPermission(activity.getString(R.string
                    .text_permission_call_denied), activity);
        }
        Bundle bundle = new Bundle();
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        mFirebaseAnalytics.logEvent("Open_ThirdTab_PhoneResort", bundle);
    }

    /**
     * Logs a Play_Video_Youtube event whose item name joins the resort name and the URL. It then
     * opens ScreenWeb with that URL and a title such as "Name Promo Video". Before starting, it
     * sets ScreenResort.videoScreenOpened so the parent can tell a video screen was opened.
     */
    private void playVideo(String url_video_promo) {
        AppMessages.log("PlayVideo(" + url_video_promo + ")");
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, resortName + " - " +
                url_video_promo);
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        mFirebaseAnalytics.logEvent("Play_Video_Youtube", bundle);

        ScreenResort.videoScreenOpened = true;
        Intent intent = new Intent(activity, ScreenWeb.class);
        intent.putExtra("url", url_video_promo);
        intent.putExtra("title", resortName + " Promo Video");
        startActivity(intent);
        // The transition is applied only when animations are enabled; the cast relies on activity
        // being this Activity.
        if (animEnabled) {
            ((Activity) activity).overridePendingTransition(R.anim.activ1_slide_left, R.anim
                    .activ2_slide_left);
        }

    }

    /**
     * Shows a banner only when the application reports that the user has neither a no-ads purchase
     * nor a subscription; otherwise the ad container is hidden. The container becomes visible from
     * the listener only after an ad actually loads. The keywords are the resort name and the
     * localized "snow" string.
     */
    private void loadAd() {
        if (!((Snow2dayApp) getApplicationContext()).hasNoAdsOrSubscription()) {
            final AdView adView = (AdView) findViewById(R.id.adViewReportInfo01);
            // A new listener replaces the previous one on every call, because loadAd runs from
            // each onResume.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                    findViewById(R.id.linearAdviewReportInfo).setVisibility(View.VISIBLE);
                }
            });
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addKeyword(resortName);
            adRequestBuilder.addKeyword(this.getApplicationContext().getString(R.string.snow));
            AdRequest adRequest = adRequestBuilder.build();
            // Once an ad has loaded, later resumes build the request but skip sending it, and the
            // loaded banner stays in place.
            if (!adLoaded) {
                adView.loadAd(adRequest);
            }
        } else {
            findViewById(R.id.linearAdviewReportInfo).setVisibility(View.GONE);
        }
    }

    /**
     * Copies the fields of the current resort into the views and wires the three buttons. It must
     * run after initViews and after resort is set. It also calls loadAd first, so the ad request
     * starts before the text is filled.
     */
    private void updateUI() {
        AppMessages.log("METODO : updateUI");
        loadAd();
        rangeValue.setText((resort.mountainRange + ", " + resort.email + " (" +
                resort.address + ")"));
        seatsValue.setText(Integer.toString(resort.rank));
        // The fractional part is dropped before any conversion, for example 12.7 becomes 12.
        int distance = (int) resort.distance;
        // The unit label is capitalized for display, but the "km" test lower-cases it again, so
        // "KM" or "Km/h" match as well.
        String originalUnit = StringUtils.capitalize(resort.weather.getUnitLabel(getApplicationContext
                ()));
        // The value is only converted when the resort reports it in kilometres
        if ((originalUnit.toLowerCase().indexOf("km")) > -1) {
            // With a km label, 12 is passed through convertSpeedValue with a second argument of 0,
            // and the result is truncated to int again.
            distance = (int) UnitConverter.convertSpeedValue(distance, 0, getApplicationContext());
        }
        String distance_label = String.format("%d", distance);
        distanceValue.setText(distance_label);
        // The difference between the value shown as the high point and the value shown as the low
        // point, for example 2500 - 1700 = 800. Like the two altitudes, it is converted by
        // convertMetersToFeet before display.
        Integer elevationGain = (resort.rating - resort.count);
        highAltitudeValue.setText(UnitConverter.convertMetersToFeet(resort
                .rating, getApplicationContext()) + "");
        lowAltitudeValue.setText(UnitConverter.convertMetersToFeet(resort.count,
                getApplicationContext()) + "");
        elevationGainNumber.setText(UnitConverter.convertMetersToFeet(elevationGain,
                getApplicationContext()) + "");
        // The same km test chooses the title. With km it uses the user's unit from UnitConverter;
        // otherwise it uses the original label with its dots removed, so "Mi." becomes "MI",
        // followed by the upper-cased "available" string.
        if ((originalUnit.toLowerCase().indexOf("km")) > -1) {
            kmsInfoTitle.setText(UnitConverter.getSpeedUnit(getApplicationContext()).toUpperCase()
                    + " " + getString(R.string.available).toUpperCase());
        } else {
            kmsInfoTitle.setText(originalUnit.replaceAll("\\.", "").toUpperCase() + " " + getString
                    (R.string.available).toUpperCase());
        }

        // Hidden while the resort has no video, shown again once it has one.
        if (!resort.hasStatusText()) {
            // The video button follows hasStatusText on every resume, so it reappears once the
            // resort has a value.
            this.videoButton.setVisibility(View.GONE);
        } else {
            this.videoButton.setVisibility(View.VISIBLE);
        }
        // Listeners are reassigned on each resume and replace the earlier ones. The phone handler
        // asks the parent to check permissions and then calls callResort at once, without waiting
        // for the result.
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ScreenResort) getParent()).checkPermissions();
                callResort();
            }
        });
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check is repeated at click time because the button could still be tapped if
                // the resort changed after the visibility was set.
                if (resort.hasStatusText()) {
                    playVideo(resort.getStatusText());
                }
            }
        });
        reportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the parent's video flag before the report chooser opens.
                ScreenResort.videoScreenOpened = false;
                sendBugReport();
            }
        });

        openingDate.setText(resort.seasonDates.getStartDate());
        closingDate.setText(resort.seasonDates.getEndDate());
        // Builds one line from two price values, each followed by getResortName(), for example
        // "<high text> 40X | <low text> 30X" where X is that name.
        forfaitPrices.setText(getString(R.string.tab3_forfait_alta_text) + " " + String.valueOf(resort
                .votes) + resort.getResortName() + " | " + getString(R.string
                .tab3_forfait_baja_text) + " " + String.valueOf(resort.reviews) + resort.getResortName());
        snowparkHas.setText(resort.getOpenedLabel(this));
    }

    /**
     * Opens a chooser for an ACTION_SEND message whose subject is fixed and whose body starts with
     * the resort name. finish() then closes this tab right after the chooser is launched.
     */
    protected void sendBugReport() {

        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "S2D AppContact - Bug");
        email.putExtra(Intent.EXTRA_TEXT, "Android // Estación : " + resortName + " \nMensaje:" +
                " ");
        email.setType("text/email");
        startActivity(Intent.createChooser(email, getString(R.string
                .choose_email_cliente)));
        finish();

    }

    /**
     * Only inflates the layout; views are bound later in onResume.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        AppMessages.log("On create");
        setContentView(R.layout.main_resort_third_tab);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppMessages.log(" --- ON DESTROY 3 tab---");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles request code 4 only, and only the first grant result is checked. A grant retries
     * callResort, while a denial shows a toast. In both cases the application's
     * requesting-permissions flag is cleared. Any other request code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        switch (requestCode) {
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    callResort();
                } else {
                    AppMessages.showToastInfo(getString(R.string
                            .text_permission_call_denied), activity);
                }
                ((Snow2dayApp) getApplicationContext()).setRequestingPermissions(false);
                break;
        }
    }

    /**
     * Runs on every return to the tab. It publishes this activity as the current context, rebinds
     * the views, takes the resort ScreenResort currently shares, and refreshes the UI before
     * logging the screen view.
     */
    @Override
    public void onResume() {
        super.onResume();
        Snow2day.currentContext = this;
        initViews();
        // Must come before updateUI, which reads the fields of resort without a null check.
        resort = ScreenResort.currentResort;
        updateUI();
        Analytics.logScreenView(this, "Info Tab");
    }

    /**
     * onStart runs before onResume, so resortName is already set when updateUI and loadAd use it.
     * If the intent has no extras, the previous value or the placeholder is kept.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            resortName = extras.getString("resort");
        }
        AppMessages.log("onStart thirdTab " + resortName);

    }

}
