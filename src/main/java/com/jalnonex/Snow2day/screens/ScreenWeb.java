/*
 * Shows a web page, given by the launching intent's "url" and "title" extras, in a WebView under
 * the app's custom title bar. Each onStart reads the extras and then runs three steps in order.
 * initViews builds a new WebView and wires its client and buttons. setupTitleBar hides title-bar
 * controls this screen does not use. loadWebPage starts the load and makes the WebView the content
 * view. The WebView client sends tel:, mailto: and .pdf links to dialing, an email chooser and an
 * outside viewer, and loads all other links in place.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.PermissionUtils;
import com.jalnonex.Snow2day.util.ViewHelper;

public class ScreenWeb extends Activity {

    private WebSettings webSettings;
    /**
     * Filled from the intent extras in onStart; both stay null when the intent has no extras, and
     * loadWebPage calls toUpperCase on title.
     */
    private String title,url;
    private WebView webView;
    private LinearLayout titleBackLayout;
    /**
     * Held so the anonymous listeners and helper methods can reach the activity as a Context.
     */
    private Context context;
    private Bundle extras;
    private TextView txtTitle;
    private ProgressBar progressBar;
    private ImageView browserImage;
    private SharedPreferences prefs;
	/**
	 * Read from the PREF_ANIM_ENABLED preference in initViews, defaulting to true; decides whether
	 * closing the screen plays the slide-right transition.
	 */
	private boolean animEnabled;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
	    // The transition is overridden after super.onBackPressed has finished the activity, so it
	    // applies to this closing animation.
	    if (animEnabled) {
		    //Finalizar activity con transicion
		    overridePendingTransition(R.anim.activ1_slide_right, R.anim.activ2_slide_right);
	    }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView; the custom_title
		// layout is then attached to the window.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.main_web);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
    }

    @Override
    public void onPause() {
        super.onPause();
        // webView stays null until initViews runs in onStart, hence the check.
        if(webView!=null) {
            webView.onPause();
            // pauseTimers acts on the JavaScript and layout timers of every WebView in the
            // process, so it is matched by resumeTimers in onResume.
            webView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logged screen name is "Web :" followed by the page address, or "Web :null" when the
        // intent had no extras.
        Analytics.logScreenView(this, "Web :"+ url);
        if(webView!=null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Extras are read on every start rather than once in onCreate, so a restart rebuilds the
        // page from the same intent.
        extras = getIntent().getExtras();
        if(extras!=null) {
            url = extras.getString("url");
            title = extras.getString("title");
        }

        // Order matters: setupTitleBar and loadWebPage use the views and settings that initViews
        // has just set up.
        initViews();              //Inicializar vistas
        setupTitleBar();          //Barra de titulo
        loadWebPage();            //Cargar la pagina
	    // Paired with activityStopped in onStop, so the application class hears of each start and
	    // stop of this screen.
	    Snow2dayApp.activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
	    Snow2dayApp.activityStopped();
    }

    private void initViews() {

        //Webview
        webView = new WebView(this);
        // The WebView is built in code, not taken from the layout; loadWebPage later makes it the
        // whole content view.
        webSettings = webView.getSettings();

        //Barra de titulo
        titleBackLayout = (LinearLayout) findViewById(R.id.title_back_layout);
	    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    animEnabled = prefs.getBoolean("PREF_ANIM_ENABLED", true);
        context = this;

        //Progress bar asignado a la vista
        progressBar = (ProgressBar) findViewById(R.id.progressUpWebView);
        browserImage = (ImageView) findViewById(R.id.imgOpenBrowser);

        //Ocultar la progressbar de la barra de titulo
        findViewById(R.id.progressUp).setVisibility(View.GONE);

        //Cargar javascript
        webView.getSettings().setJavaScriptEnabled(true);

        //Cargar almacenamiento
        webView.getSettings().setDomStorageEnabled(true);

        //Asignar eventos
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // When the page has loaded, the spinner is replaced by the open-in-browser icon.
                progressBar.setVisibility(View.GONE);
                browserImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the error's description text is shown; the load is not retried.
                AppMessages.showToastInfo(description, context);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView this screen handled the link and it must not
                // navigate. "tel:" is four characters, so "tel:555123" dials "555123".
                if (url.startsWith("tel:")) {
                    dialPhone(url.substring(4));
                    return true;
                } else if (url.startsWith("mailto:")) {
                    String email = url.substring(7);
                    sendEmail(email);
                    return true;
                } else if(url.endsWith(".pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // No app on the device shows PDFs, so the WebView loads the link itself.
                        return false;
                    }
                    return true;
                } else {
	                // Every other link loads inside this WebView.
	                return false;
                }
            }
        });

        //Evento boton volver en la barra de titulo
        titleBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same closing path as the system back key in onBackPressed.
                finish();
		        if (animEnabled) {
			        //Finalizar activity con transicion
			        overridePendingTransition(R.anim.activ1_slide_right, R.anim.activ2_slide_right);
		        }

            }
        });

        //Evento boton abrir navegador
        browserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Opens the url from the extras, not whatever page the WebView has navigated to
				// since.
				i.setData(Uri.parse(url));
				startActivity(i);

            }
        });

    }

    /**
     * Realizar llamada telefonica a un numero
     * @param number Numero a llamar
     */
    private void makeCall(String number){

        PermissionUtils.checkCallPhone(this.context);
        PermissionUtils.checkReadPhoneState(this.context);

        // Both checks must return PERMISSION_GRANTED; if either is denied, the denied-permission
        // toast is shown and no call is placed.
        if(PermissionUtils.checkCallPhone(this.context) == PackageManager.PERMISSION_GRANTED && PermissionUtils.checkReadPhoneState(this.context)== PackageManager.PERMISSION_GRANTED) {

            TelephonyManager tm =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // A device without telephony has no phone line, and a toast is shown instead of
            // calling. Many SIMs do not report their own number, so that is not asked for.
            if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+number));
                startActivity(callIntent);
            } else {
                AppMessages.showToastPermission(context.getString(R.string.text_phone_not_available), context);
            }

        } else {
            AppMessages.showToastPermission(context.getString(R.string.text_permission_call_denied), context);
        }
        // The analytics event is logged whether or not the call was placed.
        Bundle bundle = new Bundle();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        mFirebaseAnalytics.logEvent("Open_ThirdTab_PhoneResort", bundle);

    }

    /**
     * Marcar numero telefonico
     * @param number Numero telefonico
     */
    private void dialPhone(String number){
        /* PERMISSION -- Check && request android.permission.CALL_PHONE */
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // From API 23, permissions are granted at run time, so a request is made first;
            // makeCall then checks the grant state as it stands.
            PermissionUtils.requestPhonePermission(this);
        }
        makeCall(number);
    }

    /**
     * Enviar mail
     * @param mailTo Direccion del mail
     */
    private void sendEmail(String mailTo) {

        // The message/rfc822 type narrows the chooser to apps that handle mail; subject and body
        // come from string resources.
        Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        emailIntent.setType("message/rfc822");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.no_email_service_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.no_email_service_text));

        try {
            // If no activity can take the intent, an info toast is shown instead of the chooser.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email_cliente)));
        } catch (ActivityNotFoundException ex) {
            AppMessages.showToastInfo(getString(R.string.no_email_client), this.context);
        }
    }

    /**
     * Actualizar barra de titulo
     */
    private void setupTitleBar() {

        AppMessages.log("ScreenService.update_title_bar()");

        LinearLayout menuButton;
        ImageView serviceImage;            //Imagen tipo de servicio

        //Localizar elementos
        serviceImage = (ImageView) findViewById(R.id.imageViewServiceType);
        txtTitle = (TextView) findViewById(R.id.title);
        ViewHelper.setMediumFont(txtTitle, this);
        menuButton = (LinearLayout) findViewById(R.id.button_menu_main);

        //Ocultar objetos por defecto
        menuButton.setVisibility(View.GONE);
        // The menu, service-type, top-right and favourite controls of the shared title layout are
        // hidden on this screen.
        findViewById(R.id.linearLayoutServiceType).setVisibility(View.GONE);
        findViewById(R.id.linearLayoutTopRight).setVisibility(View.GONE);

        //Ocultar el boton de favoritos
        findViewById(R.id.button_favourite).setVisibility(View.GONE);

    }

    /**
     * Requires txtTitle from setupTitleBar and webSettings from initViews; the spinner shown here
     * stays until onPageFinished hides it.
     */
    private void loadWebPage() {
        //Asignar el titulo de la web
        txtTitle.setText(title.toUpperCase());
        //Mostrar progressbar con el loading de la carga
        progressBar.setVisibility(View.VISIBLE);
        //Activar zoom en la webview
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        // Scrollbars overlay the page edge and stay visible instead of fading.
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        //Cargar la webview con la url
        webView.loadUrl(url);
        //Asignar la webview a la activity
        setContentView(webView);

    }

}
