/*
 * Builds the About screen. onCreateView inflates the layout, binds its views, reads the animation
 * preference and the analytics instance, then wires click handlers and adjusts the host activity's
 * shared title bar. Each button logs a Firebase Analytics event before leaving the screen.
 * Feedback opens a mail chooser, the three social buttons open Twitter, Facebook or Instagram
 * pages, and the professional-services links open an in-app web screen through openWebsite. The
 * lifecycle callbacks report to Snow2dayApp, pairing setInterstitial in onResume with
 * clearInterstitial in onPause.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.ViewHelper;

public class AboutFragment extends Fragment {
    private TextView title;
    private TextView aboutContent;
    private ImageButton twitterButton;
    private ImageButton facebookButton;
    private ImageButton instagramButton;
    private TextView professionalDescription;
    private Button readMoreButton;
    private EditText feedbackInput;
    /**
     * Taken from the inflated view in onCreateView. The click handlers and openWebsite launch
     * activities through it, so it must be set before any of them run.
     */
    private Context context;
    private SharedPreferences preferences;
    private Button feedbackButton;
    private FirebaseAnalytics analytics;
    /**
     * Read once in bindViews, so changing the preference while this view exists has no effect
     * until the view is created again.
     */
    private boolean animationsEnabled;

    /**
     * Needs bindViews to have run first, because every listener reads fields it fills and each
     * button must be non-null to take a listener.
     */
    private void setupClickListeners() {
        View.OnClickListener feedbackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged before the intent is built, so it is recorded even if the
                // user then cancels the chooser.
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "Selected_SendFeedback");
                AboutFragment.this.analytics.logEvent("Selected_SendFeedback", bundle);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/email");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"hola@app.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "ACME AppContact - Feedback");
                // The typed text follows the "Android: " prefix; an empty field sends just that
                // prefix.
                intent.putExtra(Intent.EXTRA_TEXT, "Android: " + AboutFragment.this.feedbackInput.getText());
                // A chooser is always shown, titled with the feedback button's label plus a colon,
                // instead of handing the intent straight to a default app.
                AboutFragment.this.startActivity(Intent.createChooser(intent, AboutFragment.this.getString(R.string.about_feedback_button) + ":"));
            }
        };
        this.feedbackButton.setOnClickListener(feedbackClickListener);

        View.OnClickListener twitterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutFragment.this.logFollowEvent("twitter");
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/follow?user_id=1000000000"));
                context.startActivity(twitterIntent);
            }
        };
        this.twitterButton.setOnClickListener(twitterClickListener);

        View.OnClickListener facebookClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view){
                AboutFragment.this.logFollowEvent("facebook");
                // Falls back to the web page when the app link can't be opened
                try {
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                    context.startActivity(appIntent);
                } catch (Exception e) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000000"));
                    context.startActivity(webIntent);
                }
            }
        };
        this.facebookButton.setOnClickListener(facebookClickListener);

        View.OnClickListener instagramClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutFragment.this.logFollowEvent("instagram");
                String url = "http://instagram.com/_u/example_account";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Limiting the intent to the Instagram package makes startActivity throw
                // ActivityNotFoundException when that app is missing, which switches to the plain
                // web URL below with no package set.
                intent.setPackage("com.instagram.android");
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/example_account")));
                }
            }
        };
        this.instagramButton.setOnClickListener(instagramClickListener);

        View.OnClickListener readMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button records two events: Open_FollowUs with item name "Read more" here,
                // and a Website event inside openWebsite. Tapping the description text records
                // only the Website event.
                AboutFragment.this.logFollowEvent("Read more");
                AboutFragment.this.openWebsite("https://app.example/servicios-a-profesionales/");
            }
        };
        this.readMoreButton.setOnClickListener(readMoreClickListener);

        View.OnClickListener professionalClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutFragment.this.openWebsite("https://app.example/servicios-a-profesionales/");
            }
        };
        this.professionalDescription.setOnClickListener(professionalClickListener);
    }

    private void bindViews(View view, Context context) {
        this.title = (TextView)view.findViewById(R.id.tvTitle);
        this.aboutContent = (TextView)view.findViewById(R.id.about_content);
        this.twitterButton = (ImageButton)view.findViewById(R.id.imgBtn_follow_twitter);
        this.facebookButton = (ImageButton)view.findViewById(R.id.imgBtn_follow_facebook);
        this.instagramButton = (ImageButton)view.findViewById(R.id.imgBtn_follow_instagram);
        this.professionalDescription = (TextView)view.findViewById(R.id.tvAboutProfesionalDescription);
        this.readMoreButton = (Button)view.findViewById(R.id.btnAboutProfesional);
        this.feedbackInput = (EditText)view.findViewById(R.id.editTextTextMultiLineAboutFeedback);
        // A missing PREF_ANIM_ENABLED key reads as true, so animations are on until the preference
        // is stored as false.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.animationsEnabled = this.preferences.getBoolean("PREF_ANIM_ENABLED", true);
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.feedbackButton = (Button)view.findViewById(R.id.btnAboutFeedback);
    }

    /**
     * Shared by the three social buttons and Read more, so all of them appear as one Open_FollowUs
     * event told apart only by the item_name value.
     */
    private void logFollowEvent(String network) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", network);
        this.analytics.logEvent("Open_FollowUs", bundle);
    }

    /**
     * Runs after bindViews, because it writes into aboutContent. The other views come from getActivity(),
     * not from this fragment's layout.
     */
    private void setupToolbar() {
        ((LinearLayout)getActivity().findViewById(R.id.title_back_layout)).setVisibility(View.GONE);
        getActivity().findViewById(R.id.progressUp).setVisibility(View.GONE);
        ((Button)getActivity().findViewById(R.id.button_favourite)).setVisibility(View.INVISIBLE);
        TextView titleView = (TextView)getActivity().findViewById(R.id.title);
        // The title is upper-cased with the device's default locale.
        titleView.setText(this.context.getString(R.string.about).toUpperCase());
        ViewHelper.setMediumFont(titleView, this.getActivity()
                .getApplicationContext());
        // The menu button is shown here while the back layout is hidden above.
        // NotificationDetailFragment does the reverse, so each screen sets both controls itself.
        getActivity().findViewById(R.id.button_menu_main).setVisibility(View.VISIBLE);
        this.aboutContent.setText(this.context.getString(R.string.about_description));
    }

    /**
     * Opens the URL in the ScreenWeb activity with an empty title, after logging a Website event
     * whose item name is the URL and setting the static ScreenResort.webScreenOpened flag. The
     * transition call casts this.context to Activity, so the view must have been inflated with the
     * hosting Activity as its context.
     */
    private void openWebsite(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", url);
        this.analytics.logEvent("Website", bundle);
        ScreenResort.webScreenOpened = true;
        Intent intent = new Intent(this.context, ScreenWeb.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        this.context.startActivity(intent);
        // The slide-left transition is applied only when animations were enabled at view creation;
        // otherwise the system default transition plays.
        if (this.animationsEnabled) {
            ((Activity)this.context)
                    .overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
        }
    }

    @Override
    public void onPause() {
        // onPause clears the interstitial that onResume sets.
        super.onPause();
        Snow2dayApp.clearInterstitial();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(this.getActivity(), "About");
        // Paired with clearInterstitial in onPause, so this setting holds only while the screen is
        // resumed.
        Snow2dayApp.setInterstitial();
    }

    @Override
    public void onStart() {
        super.onStart();
        Snow2dayApp.onActivityResumed();
    }

    @Override
    public void onStop() {
        super.onStop();
        Snow2dayApp.onActivityStopped();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about, container, false);
        // The order matters. Context must be set before bindViews reads preferences and analytics
        // from it, views must be bound before listeners attach, and setupToolbar writes into
        // aboutContent.
        this.context = view.getContext();
        this.bindViews(view, this.context);
        this.setupClickListeners();
        this.setupToolbar();
        return view;
    }
}
