/*
 * Shows and edits one resort's notification settings. onCreateView inflates the layout, binds
 * seven rows of text, spinner and toggle, and turns the "Resort" argument into a database index.
 * It then loads the stored notification for that index and copies it into the widgets. The user's
 * spinner positions and toggle states are written back into that same notification object and
 * persisted through FavoritesHelper on a back tap and in onPause. Row 7 is shown only to
 * subscribers, and others see an unlock button that opens the remove-ads screen. The host
 * activity's title bar is switched to show a back control instead of the menu button.
 */
package com.jalnonex.Snow2day.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.notifications.notifications;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.TouchFeedback;
import com.jalnonex.Snow2day.util.ViewHelper;

/**
 * Edits seven notification options for one resort. Row n (text, spinner, toggle) maps to index n-1
 * of notification.getOpciones(). Values are written back on a back tap and again in onPause.
 */
public class NotificationDetailFragment extends Fragment {
    /**
     * Root of the inflated layout, assigned in onCreateView before bindViews reads views from it.
     */
    View view;
    /**
     * Loaded in onCreateView and edited in place by saveNotificationDetail. Both updateUi and the
     * save index its options 0 to 6.
     */
    notifications notification;
    /**
     * A new instance is created in each bindViews call. Its provider comes from the fragment
     * arguments and its index from the database lookup.
     */
    Resort resort;

    LinearLayout titleBackLayout;
    private ImageButton unlockButton;
    private LinearLayout premiumLayout;
    /**
     * Opened for each fragment instance. onCreateView uses it only to turn the resort provider
     * string into an index.
     */
    DatabaseHelper database = new DatabaseHelper("datos_estaticos.db");

    private Context context;
    /**
     * Created in onCreateView from the view's context. It both loads the notification and saves it
     * back.
     */
    FavoritesHelper repository;

    TextView title;
    TextView optionText1;
    TextView optionText2;
    TextView optionText3;
    TextView optionText4;
    TextView optionText5;
    TextView optionText6;
    TextView optionText7;
    Spinner optionSpinner1;
    Spinner optionSpinner2;
    Spinner optionSpinner3;
    Spinner optionSpinner4;
    Spinner optionSpinner5;
    Spinner optionSpinner6;
    Spinner optionSpinner7;

    ToggleButton notifToggle1;
    ToggleButton notifToggle2;
    ToggleButton notifToggle3;
    ToggleButton notifToggle4;
    ToggleButton notifToggle5;
    ToggleButton notifToggle6;
    ToggleButton notifToggle7;

    /**
     * `view` must already be assigned, which onCreateView does before calling this. It creates a fresh
     * Resort whose provider and index onCreateView fills in afterwards.
     */
    private void bindViews() {
        AppMessages.log("ScreenNotificationDetail.asociateObjects()");
        context = view.getContext();
        resort = new Resort();

        // The title is the activity's shared title view, not part of this fragment's layout.
        title = (TextView) getActivity().findViewById(R.id.title);
        premiumLayout = (LinearLayout) view.findViewById(R.id.linearLayoutNotifDetail7);
        unlockButton = (ImageButton) view.findViewById(R.id.btnUnlockNotifiPowder);

        optionText1 = (TextView) view.findViewById(R.id.tvNotifiDetailResortOption1text);
        optionText2 = (TextView) view.findViewById(R.id.tvNotifiDetailResortOption2text);
        optionText3 = (TextView) view.findViewById(R.id.tvNotifiDetailResortOption3text);
        optionText4 = (TextView) view.findViewById(R.id.tvNotifiDetailResortOption4text);
        optionText5 = (TextView) view.findViewById(R.id.tvNotifiDetailResortOption5text);
        optionText6 = (TextView) view.findViewById(R.id.tvNotifiDetailResortOption6text);
        optionText7 = (TextView) view.findViewById(R.id.tvNotifiDetailResortOption7text);

        optionSpinner1 = (Spinner) view.findViewById(R.id.spinnerNotifiDetail1);
        optionSpinner2 = (Spinner) view.findViewById(R.id.spinnerNotifiDetail2);
        optionSpinner3 = (Spinner) view.findViewById(R.id.spinnerNotifiDetail3);
        optionSpinner4 = (Spinner) view.findViewById(R.id.spinnerNotifiDetail4);
        optionSpinner5 = (Spinner) view.findViewById(R.id.spinnerNotifiDetail5);
        optionSpinner6 = (Spinner) view.findViewById(R.id.spinnerNotifiDetail6);
        optionSpinner7 = (Spinner) view.findViewById(R.id.spinnerNotifiDetail7);

        // Each spinner gets its own adapter over a string-array resource. Spinners 5 and 6 share
        // one array and spinner 7 reuses spinner 3's array, so equal positions there mean the same
        // choices.
        ArrayAdapter adapterSpinner1 = new ArrayAdapter(view.getContext(),
                R.layout.notifications_types_spinner, getResources().getStringArray(R.array.notificatio_spinner1));
        optionSpinner1.setAdapter(adapterSpinner1);

        ArrayAdapter adapterSpinner2 = new ArrayAdapter(view.getContext(),
                R.layout.notifications_types_spinner, getResources().getStringArray(R.array.notificatio_spinner2));
        optionSpinner2.setAdapter(adapterSpinner2);

        ArrayAdapter adapterSpinner3 = new ArrayAdapter(view.getContext(),
                R.layout.notifications_types_spinner, getResources().getStringArray(R.array.notificatio_spinner3));
        optionSpinner3.setAdapter(adapterSpinner3);

        ArrayAdapter adapterSpinner4 = new ArrayAdapter(view.getContext(),
                R.layout.notifications_types_spinner, getResources().getStringArray(R.array.notificatio_spinner4));
        optionSpinner4.setAdapter(adapterSpinner4);

        ArrayAdapter adapterSpinner5 = new ArrayAdapter(view.getContext(),
                R.layout.notifications_types_spinner, getResources().getStringArray(R.array.notificatio_spinner_simple));
        optionSpinner5.setAdapter(adapterSpinner5);

        ArrayAdapter adapterSpinner6 = new ArrayAdapter(view.getContext(),
                R.layout.notifications_types_spinner, getResources().getStringArray(R.array.notificatio_spinner_simple));
        optionSpinner6.setAdapter(adapterSpinner6);

        ArrayAdapter adapterSpinner7 = new ArrayAdapter(view.getContext(),
                R.layout.notifications_types_spinner, getResources().getStringArray(R.array.notificatio_spinner3));
        optionSpinner7.setAdapter(adapterSpinner7);

        notifToggle1 = (ToggleButton) view.findViewById(R.id.toggleButtonNotifDetail1);
        notifToggle2 = (ToggleButton) view.findViewById(R.id.toggleButtonNotifDetail2);
        notifToggle3 = (ToggleButton) view.findViewById(R.id.toggleButtonNotifDetail3);
        notifToggle4 = (ToggleButton) view.findViewById(R.id.toggleButtonNotifDetail4);
        notifToggle5 = (ToggleButton) view.findViewById(R.id.toggleButtonNotifDetail5);
        notifToggle6 = (ToggleButton) view.findViewById(R.id.toggleButtonNotifDetail6);
        notifToggle7 = (ToggleButton) view.findViewById(R.id.toggleButtonNotifDetail7);

        // Hides the main menu button and shows the back layout in the activity's shared title bar,
        // the reverse of AboutFragment's setupToolbar.
        getActivity().findViewById(R.id.button_menu_main).setVisibility(View.GONE);
        titleBackLayout = (LinearLayout) getActivity().findViewById(R.id.title_back_layout);
        titleBackLayout.setVisibility(View.VISIBLE);

        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPause also saves, so leaving through this button can write the same values twice.
                saveNotificationDetail();
                getParentFragmentManager().popBackStack();
            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUnlockScreen();
            }
        });

        // Dims the back button while it is pressed
        titleBackLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        TouchFeedback.setViewAlpha(view, AppConstants.markerAlpha);
                        break;

                    case MotionEvent.ACTION_UP:
                        TouchFeedback.setViewAlpha(view, 1f);
                        break;
                }
                // Returning false leaves the touch unconsumed, so the click listener above still
                // fires on release.
                return false;
            }
        });
    }

    /**
     * Sets the static ScreenResort.slideUpEnabled flag, logs Unlock_from_notifications with an
     * empty bundle and starts ScreenRemoveAds. Starting that activity pauses this fragment, so
     * onPause then saves the current settings.
     */
    private void openUnlockScreen() {
        ScreenResort.slideUpEnabled = true;

        Bundle bundle = new Bundle();
        // The analytics instance comes from the Facebook SDK's application context rather than
        // from this fragment's context.
        FirebaseAnalytics.getInstance(FacebookSdk.getApplicationContext()).logEvent("Unlock_from_notifications", bundle);

        Intent intent = new Intent(context, ScreenRemoveAds.class);
        startActivity(intent);
    }

    /**
     * Requires getOpciones() to hold at least seven entries, each a notification_detail. Fewer
     * throws IndexOutOfBoundsException, and another type throws ClassCastException. resort.index
     * must already be resolved by onCreateView.
     */
    private void saveNotificationDetail() {
        // The resort index is stamped on the notification before the options are written, so the
        // record passed to saveNotifications carries the index resolved in onCreateView.
        notification.setId_resort(resort.index);

        // For example, if spinner 3 shows its third entry and toggle 3 is on, option index 2 gets
        // spinner position 2 and active true.
        notification.getOpciones().get(0).setSpinnerValuePosition(optionSpinner1.getSelectedItemPosition());
        notification.getOpciones().get(1).setSpinnerValuePosition(optionSpinner2.getSelectedItemPosition());
        notification.getOpciones().get(2).setSpinnerValuePosition(optionSpinner3.getSelectedItemPosition());
        notification.getOpciones().get(3).setSpinnerValuePosition(optionSpinner4.getSelectedItemPosition());
        notification.getOpciones().get(4).setSpinnerValuePosition(optionSpinner5.getSelectedItemPosition());
        notification.getOpciones().get(5).setSpinnerValuePosition(optionSpinner6.getSelectedItemPosition());
        notification.getOpciones().get(6).setSpinnerValuePosition(optionSpinner7.getSelectedItemPosition());

        notification.getOpciones().get(0).setActive(notifToggle1.isChecked());
        notification.getOpciones().get(1).setActive(notifToggle2.isChecked());
        notification.getOpciones().get(2).setActive(notifToggle3.isChecked());
        notification.getOpciones().get(3).setActive(notifToggle4.isChecked());
        notification.getOpciones().get(4).setActive(notifToggle5.isChecked());
        notification.getOpciones().get(5).setActive(notifToggle6.isChecked());
        notification.getOpciones().get(6).setActive(notifToggle7.isChecked());

        // Persists the whole notification, with all seven options, in one call.
        repository.saveNotifications(notification);
    }

    /**
     * Fills the screen from notification, so onCreateView must have loaded it first. The toggle
     * listeners attached here fire only on user taps, not on the setChecked calls made in this
     * method.
     */
    private void updateUi() {
        AppMessages.log("ScreenNotificationDetail.UpdateUi()");

        // El titulo es siempre el nombre del resort
        title.setText(resort.provider.toUpperCase());
        ViewHelper.setMediumFont(title, context);

        // The cast requires the Facebook SDK's application context to be the Snow2dayApp instance.
        // Without any subscription, the row 7 layout is hidden and the unlock button takes its
        // place; with one, the reverse.
        if (!((Snow2dayApp) FacebookSdk.getApplicationContext()).hasAnySubscription()) {
            premiumLayout.setVisibility(View.GONE);
            unlockButton.setVisibility(View.VISIBLE);
            notifToggle7.setChecked(false);
        } else {
            premiumLayout.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.GONE);
        }

        // Selections and toggle states are restored from option indexes 0 to 6, matching rows 1 to
        // 7.
        optionSpinner1.setSelection(notification.getOpciones().get(0).getSpinnerValuePosition());
        optionSpinner2.setSelection(notification.getOpciones().get(1).getSpinnerValuePosition());
        optionSpinner3.setSelection(notification.getOpciones().get(2).getSpinnerValuePosition());
        optionSpinner4.setSelection(notification.getOpciones().get(3).getSpinnerValuePosition());
        optionSpinner5.setSelection(notification.getOpciones().get(4).getSpinnerValuePosition());
        optionSpinner6.setSelection(notification.getOpciones().get(5).getSpinnerValuePosition());
        optionSpinner7.setSelection(notification.getOpciones().get(6).getSpinnerValuePosition());

        notifToggle1.setChecked(notification.getOpciones().get(0).isActive());
        notifToggle2.setChecked(notification.getOpciones().get(1).isActive());
        notifToggle3.setChecked(notification.getOpciones().get(2).isActive());
        notifToggle4.setChecked(notification.getOpciones().get(3).isActive());
        notifToggle5.setChecked(notification.getOpciones().get(4).isActive());
        notifToggle6.setChecked(notification.getOpciones().get(5).isActive());
        notifToggle7.setChecked(notification.getOpciones().get(6).isActive());

        // For toggles 1 to 4 and 7, switching on while the paired spinner is still at position 0
        // shows a choose-option toast and opens that spinner's dropdown. The toggle itself stays
        // on.
        notifToggle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, spinner 1 at position 0 with the toggle just turned on triggers the
                // prompt. Turning the toggle off, or any other spinner position, does nothing.
                if (optionSpinner1.getSelectedItemPosition() == 0 && notifToggle1.isChecked()) {
                    AppMessages.log("Debe seleccionar una opcion 1");
                    AppMessages.showToastText(getString(R.string.choose_notif_option), context);
                    optionSpinner1.performClick();
                }
            }
        });

        notifToggle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionSpinner2.getSelectedItemPosition() == 0 && notifToggle2.isChecked()) {
                    AppMessages.log("Debe seleccionar una opcion 2");
                    AppMessages.showToastText(getString(R.string.choose_notif_option), context);
                    optionSpinner2.performClick();
                }
            }
        });

        notifToggle3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionSpinner3.getSelectedItemPosition() == 0 && notifToggle3.isChecked()) {
                    AppMessages.log("Debe seleccionar una opcion 3");
                    AppMessages.showToastText(getString(R.string.choose_notif_option), context);
                    optionSpinner3.performClick();
                }
            }
        });

        notifToggle4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionSpinner4.getSelectedItemPosition() == 0 && notifToggle4.isChecked()) {
                    AppMessages.log("Debe seleccionar una opcion 4");
                    AppMessages.showToastText(getString(R.string.choose_notif_option), context);
                    optionSpinner4.performClick();
                }
            }
        });

        // Neither this toggle nor toggle 6 checks its spinner, so both can be on with spinner
        // position 0.
        notifToggle5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        notifToggle6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        notifToggle7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionSpinner7.getSelectedItemPosition() == 0 && notifToggle7.isChecked()) {
                    AppMessages.showToastText(getString(R.string.choose_notif_option), context);
                    optionSpinner7.performClick();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here covers every way of leaving the screen, including system back and opening
        // the unlock screen, not only the back area.
        saveNotificationDetail();
        Snow2dayApp.clearInterstitial();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getActivity(), "Notifications Detail");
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
        view = inflater.inflate(R.layout.main_notifications_detail, container, false);

        bindViews();

        // Without arguments, resort.provider keeps whatever value the new Resort from bindViews
        // holds, and the lookup below runs on that value.
        Bundle extras = getArguments();
        if (extras != null) {

            resort.provider = extras.getString("Resort");
        }
        // The index is resolved before FavoritesHelper is created, and the loaded notification is
        // keyed by it. saveNotificationDetail stamps the same index back on save.
        resort.index = database.getResortId(resort.provider);
        repository = new FavoritesHelper(context);
        notification = repository.getNotifications(resort.index);

        // Runs last because it reads both resort.provider and the loaded notification.
        updateUi();
        return view;
    }
}
