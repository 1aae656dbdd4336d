/*
 * Shows a searchable list of ski resorts read from a local database, narrowed by a country spinner
 * and a search field and ordered by a sort spinner. Sorting and filtering run in a fixed order:
 * applySortAndFilter reloads allResorts from the database, then the adapter's Filter narrows
 * allResorts on a worker thread and publishes the result as displayedResorts, which the adapter
 * reads for its count, items and rows. Choosing the distance sort without a known location starts
 * a permission check and a location search; the resulting fix feeds back into refreshList. On each
 * resume the screen requests three endpoints in a chain, stores each JSON reply in shared
 * preferences and refreshes the list when the chain ends. It also loads a banner ad unless the app
 * reports no ads.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.ResortStatusClassifier;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.ApiClient;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.PermissionUtils;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.ViewHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONObject;

/**
 * A Fragment that is also the item-selected listener for both the country spinner and the sort
 * spinner, so one callback serves both.
 */
public class ScreenResorts extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * The text typed here is matched, ignoring case, as a substring of each resort's provider
     * field.
     */
    private EditText searchField;
    /**
     * Opened in initViews; every sort change reloads the full list through it.
     */
    DatabaseHelper database;

    Spinner countrySpinner;
    ListView resortsList;

    ResortsAdapter                  resortsAdapter;
    /**
     * Holds every resort in the current sort order. It is the only source the filter reads, and
     * only applySortAndFilter and initViews replace it.
     */
    ArrayList<Resort>               allResorts;

    private LayoutInflater          inflater;
    private Context                 context;
    private SharedPreferences       preferences;
    private boolean                 animationEnabled;

    Spinner sortSpinner;
    private String[]         sortOptions;
    private String[]         countryNames;
    /**
     * Both stay null until the first location search, so every removeUpdates call checks both
     * first.
     */
    private GpsLocationListener locationListener;
    private LocationManager  locationManager;
    /**
     * Created only when no last known position exists and a fresh fix is awaited.
     */
    ProgressDialog progressDialog;
    /**
     * Counts onItemSelected calls from both spinners together; the first call does not trigger a
     * refresh.
     */
    private int selectionCount = 0;
    /**
     * Set from the first available fix and not cleared anywhere in this class, so once known,
     * later distance sorts reuse it without another search.
     */
    private Location userLocation = null;

    /**
     * True while the GPS-disabled dialog has sent the user away or is still open; onResume then
     * restarts the search.
     */
    private boolean waitingForGps = false;
    /**
     * Once an ad has loaded, later resumes skip new load requests for the same fragment instance.
     */
    private boolean adLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list layout, keeps its context for the database, preferences and system
        // services used later, and builds the views.
        View view = inflater.inflate(R.layout.main_resorts_list, container, false);
        context = view.getContext();

        initViews(view);
        // The first pass runs with the spinners at position 0 and an empty query, so it shows all
        // resorts sorted by name.
        resortsAdapter.getFilter().filter("");
        // The retry budget for the resorts request is reset only here, once per created view, and
        // not on each resume.
        retryCount = 0;

        return view;
    }

    /**
     * The list the adapter shows. It starts as the same list object as allResorts and is replaced
     * by each published filter result.
     */
    ArrayList<Resort> displayedResorts = new ArrayList<Resort>();

    private void initViews(View v) {

        // Opens the database file named here. All resort and country data for the spinners and the
        // list comes from it.
        database        = new DatabaseHelper(context, "datos_estaticos.db");

        resortsList = (ListView) v.findViewById(R.id.listViewResortsList);
        resortsList.requestLayout();
        // The list view shows this row by itself whenever the adapter count is zero.
        resortsList.setEmptyView(v.findViewById(R.id.resortsEmptyRow));
        countrySpinner = (Spinner) v.findViewById(R.id.spinnerResorts1);
        sortSpinner = (Spinner) v.findViewById(R.id.spinnerResortsSort);

        preferences         = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the preference was never saved, so transitions are animated unless
        // turned off.
        animationEnabled    = preferences.getBoolean("PREF_ANIM_ENABLED", true);
        // The resource id 0 is never used for rows, because getView inflates its own row layout.
        // The constructor also sets the fragment's inflater field.
        resortsAdapter       = new ResortsAdapter(context, 0);
        searchField         = (EditText) v.findViewById(R.id.resortsSearch);

        ViewHelper.setBoldFont((TextView) v.findViewById(R.id.resortsEmptyRow), context);

        // These views belong to the host activity's title bar, not to this fragment's layout, so
        // the host must provide every id used here.
        LinearLayout layoutBack = (LinearLayout) getActivity().findViewById(R.id.title_back_layout);
        layoutBack.setVisibility(View.GONE);
        //hide back button & define title
        getActivity().findViewById(R.id.progressUp).setVisibility(View.GONE);
        ((Button) getActivity().findViewById(R.id.button_favourite)).setVisibility(View.INVISIBLE);
        ((TextView) getActivity().findViewById(R.id.title)).setText(getString(R.string.resorts).toUpperCase());
        getActivity().findViewById(R.id.button_menu_main).setVisibility(View.VISIBLE);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        resortsList.setAdapter(resortsAdapter);
        // The initial load is by name. displayedResorts points at the same list until the first
        // filter result replaces it.
        allResorts          = database.getAllResorts(null, "name", null);
        displayedResorts    = allResorts;
        // The listener is attached before the adapter. Setting the adapter later leads to the
        // spinner's initial selection callback, which selectionCount absorbs.
        countrySpinner.setOnItemSelectedListener(this);

        ArrayList<String> countries = database.getCountryNamesCapitalized();

        // Adding "All" at index 0 makes position 0 mean "no country filter" in performFiltering.
        // Every real country sits one place after its index in the database list.
        countries.add(0, getString(R.string.all));
        countryNames = countries.toArray(new String[0]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.services_types_spinner, countryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);

        //sort
        sortSpinner.setOnItemSelectedListener(this);
        // The positions of these entries drive both applySortAndFilter and the distance check in
        // getView.
        sortOptions = getResources().getStringArray(R.array.resorts_sortby);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, R.layout.services_types_spinner_s, sortOptions);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(adapter2);

        searchField.clearFocus();
        searchField.setLines(1);

        // Clicking the field clears it. setText fires the TextWatcher below, which re-sorts and
        // filters, and the explicit empty filter then replaces that pending pass.
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchField.setText("");
                resortsAdapter.getFilter().filter("");
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // Sorting must come first. It reloads the full list from the database into
                // allResorts, and the filter narrows allResorts into a new list. Without it,
                // a shorter query would only search the previous result.
                applySortAndFilter();
                resortsAdapter.getFilter().filter(query.toString());
            }
        });
        
        // The clicked position indexes displayedResorts, the same list getItem and getCount use,
        // so it matches the row shown.
        resortsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                AppMessages.log("Clickeado2 (" + position + ") >>>> " + resortsAdapter.getItem(position).provider);
                Intent intent = new Intent(context, ScreenResort.class);
                // The resort's index field, not its list position, is what the detail screen
                // receives as "resortId".
                intent.putExtra("resortId", displayedResorts.get(position).index);
                ScreenResorts.this.startActivity(intent);
                // The slide transition is applied right after starting the activity, and only when
                // the preference enables animations.
                if(animationEnabled) {
                    getActivity().overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
                }
            }
        });
    }

    /**
     * The ArrayAdapter's own item storage stays empty. Count, items and rows all come from the
     * fragment's displayedResorts, so swapping that list and notifying is how contents change.
     */
    class ResortsAdapter extends ArrayAdapter<Resort> {

        public ResortsAdapter(Context context, int resource) {
            super(context, resource);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Resort getItem(int position) {
            return displayedResorts.get(position);
        }

        /**
         * Assigns the given list itself as the shown list. It then tells the list view to drop its
         * old data and redraw from the new one.
         */
        public void updateResorts(ArrayList<Resort> resorts) {
            displayedResorts = resorts;

            notifyDataSetInvalidated();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return displayedResorts.size();
        }
        
        /**
         * One Filter serves every pass, so a new filter(...) call drops a pass still waiting.
         */
        private Filter countryFilter;

        @Override
        public Filter getFilter() {
            // Built lazily on first use and then reused, so every caller of getFilter shares this
            // single Filter.
            if (countryFilter == null) countryFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs off the main thread, so the search text comes in as the constraint,
                    // taken from the field by the caller, and the list comes from allResorts,
                    // which only the main thread replaces.
                    String searchFiltered   = constraint.toString();
                    // Reading allResorts once into a local keeps one list for the whole pass, even
                    // if the main thread replaces the field meanwhile.
                    ArrayList<Resort> sourceResorts = allResorts;
                    ArrayList<Resort> filteredResortsSearched  = new ArrayList<Resort>();
                    ArrayList<Resort> filteredResortsCountry  = new ArrayList<Resort>();
                    FilterResults results   = new FilterResults();

                    // The selected spinner text is compared with each resort's address ignoring
                    // case. For example, selecting "Andorra" keeps only resorts whose address is
                    // "andorra" in any case.
                    String selectedCountryName = countrySpinner.getSelectedItem().toString();
                    int positionCountryFilter = countrySpinner.getSelectedItemPosition();

                    for(int a=0; a < sourceResorts.size(); a++) {
                        if( positionCountryFilter == 0 || selectedCountryName.equalsIgnoreCase(sourceResorts.get(a).address)) {
                            filteredResortsCountry.add(sourceResorts.get(a));
                        }
                    }

                    AppMessages.log("performFiltering Resorts counter filtered >" + sourceResorts.size());
                    AppMessages.log("performFiltering Resorts counter filtered Original >" + filteredResortsCountry.size());
                    AppMessages.log("Search input >" + searchFiltered);

                    // The second pass keeps resorts whose provider, lowercased, contains the
                    // lowercased query. For example, "pi" keeps "Pine Ridge", and an empty query
                    // keeps every resort that passed the country check.
                    for(int a=0; a < filteredResortsCountry.size(); a++) {
                        if(searchFiltered.length() == 0 ||
                           filteredResortsCountry.get(a).provider.toLowerCase().contains(searchFiltered.toLowerCase())) {
                            filteredResortsSearched.add(filteredResortsCountry.get(a));
                        }
                    }
                    
                    results.values = filteredResortsSearched;
                    results.count = filteredResortsSearched.size();

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // On the main thread, updateResorts makes the filtered list the shown one,
                    // then notifies the list view.
                    if(results != null)
                        updateResorts((ArrayList<Resort>)results.values);
                }
            };
            
            return countryFilter;
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so it changes whenever the list is re-filtered.
            return i;
        }
        
        @Override
        public int getViewTypeCount() {
            // Two view types let the list view keep the last row's view in its own recycling pool,
            // separate from the other rows.
            return 2;
        }
        
        @Override
        public int getItemViewType(int i) {
            // The last position gets type 1 and every other position type 0. With a single row,
            // that row is type 1.
            int type = 0;
            
            if(i != (getCount()-1)) {
                type = 0;
            }
            else {
                type = 1;
            }
            
            return type;
        }

        /**
         * Reuses the row's holder from the view tag when the list view hands back a recycled view,
         * so the child lookups run once per inflated row.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ResortViewHolder resortViewHolder;

            if (view == null) {
                resortViewHolder = new ResortViewHolder();
                // Inflated with no parent, so the root's layout params from the row layout are not
                // applied against the list.
                view = inflater.inflate(R.layout.row_resorts, null, false);

                resortViewHolder.name = (TextView) view.findViewById(R.id.tv_resorts_row_name);
                resortViewHolder.subtitle1 = (TextView) view.findViewById(R.id.tvResortsSubtitle1);
                resortViewHolder.subtitle2 = (TextView) view.findViewById(R.id.tvResortsSubtitle2);
                resortViewHolder.rowLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutRowResort);

                resortViewHolder.icon = (ImageView) view.findViewById(R.id.imgResortRowIcon);
                resortViewHolder.typeText = (TextView) view.findViewById(R.id.tvResortRowType);
                resortViewHolder.rowImage = (ImageView) view.findViewById(R.id.img_resort_row);
                resortViewHolder.ratingBar = (SimpleRatingBar) view.findViewById(R.id.ratingbar_resortRow);
                resortViewHolder.rateValue = (TextView) view.findViewById(R.id.tvResortRowRateValue);

                view.setTag(resortViewHolder);
            } else {
                resortViewHolder = (ResortViewHolder) view.getTag();
            }

            // When the position falls outside displayedResorts, the view is returned unchanged. A
            // recycled row then still shows whatever it showed before.
            if(displayedResorts.size() > 0 && i < displayedResorts.size()) {
                Resort resort = displayedResorts.get(i);

                resortViewHolder.name.setText(resort.provider);

                // The default type line reads "mountainRange (address)". The distance sort
                // overwrites it below.
                resortViewHolder.typeText.setText(resort.mountainRange + " (" + resort.address + ")");

                // The sort position is read at draw time, so rows drawn after a sort change pick
                // up the new line format.
                int selectedItem = sortSpinner.getSelectedItemPosition();

                // Sort position 2 is the distance sort, and the type line then shows a distance
                // instead of range and country.
                if(selectedItem == 2) {

                    // Rounds to whole units and then divides as integers by 1000. For example,
                    // 12499.6 rounds to 12500, which gives 12, and 999 gives 0.
                    int distanceInt = Math.round(resort.rainfall) / 1000;

                    // The whole number is passed through the speed-value converter, and the speed
                    // unit label is shown with it in the localized distance text.
                    String distanceText = String.format(ScreenResorts.this.getString(R.string.service_distance_user), "" + (int) UnitConverter.convertSpeedValue(distanceInt, 0, context), UnitConverter.getSpeedUnit(context));
                    resortViewHolder.typeText.setText(distanceText);
                }

                String weatherType = resort.weather.getUnitLabel(context);

                // A weather unit containing "km" in any case is shown with the user's chosen speed
                // unit label instead of its own label.
                if(resort.weather.unit.toLowerCase().indexOf("km") > -1) {
                    weatherType = UnitConverter.getSpeedUnit(context);
                }

                resortViewHolder.subtitle1.setText(resort.weather.getDistanceText(context)+ " " + weatherType);

                // The classifier's status sets subtitle1's colour: 1 green, 2 orange, 0 red. Any
                // other value leaves the colour the recycled row had before.
                int resortStatus = new ResortStatusClassifier().statusFor(resort);

                switch (resortStatus) {
                    case 1:
                        resortViewHolder.subtitle1.setTextColor(ScreenResorts.this.context.getResources().getColor(R.color.v2_green));
                        break;
                    case 2:
                        resortViewHolder.subtitle1.setTextColor(ScreenResorts.this.context.getResources().getColor(R.color.v2_orange));
                        break;
                    case 0:
                        resortViewHolder.subtitle1.setTextColor(ScreenResorts.this.context.getResources().getColor(R.color.v2_red));
                        break;
                }

                // With a non-zero status, subtitle2 is built from parts. With thickness 120 and
                // unit "cm", a non-zero new-snow value and a set temperature, it reads "120 cm
                // [signed new snow] • temperature".
                if(resortStatus != 0) {
                    String subtitle = resort.weather.getMaxThickness(context) + " " + UnitConverter.getSmallDistanceUnit(context);

                    // A zero thickness blanks the thickness part, and the temperature then has no
                    // bullet in front of it.
                    if(resort.weather.getMaxThickness(context) == 0) {
                        subtitle = "";
                    }

                    String valueText = "";

                    // The temperature appears only when set (not "NULL") and longer than one character.
                    if(resort.weather.temperature.length() > 1 && !resort.weather.temperature.equalsIgnoreCase("NULL")) {

                        if(resort.weather.getMaxThickness(context) == 0)
                            valueText = resort.weather.temperature;
                        else
                            valueText = " • " + resort.weather.temperature  ;
                    }

                    // The new-snow bracket is added only when there is new snow and a thickness
                    // above zero to attach it to.
                    if(resort.weather.getNewSnow24h(context) != 0) {
                        if(resort.weather.getMaxThickness(context) > 0) {
                            subtitle = subtitle + " [" + resort.weather.getSignedNewSnow24h(context) + "]";
                        }
                    }

                    resortViewHolder.subtitle2.setText(subtitle + valueText);
                }
                else {
                    // Status 0 clears the line, which also matters because the row may be a
                    // recycled one.
                    resortViewHolder.subtitle2.setText("");
                }

                resortViewHolder.ratingBar.setNumberOfStars(1);
                // A single star receives the elevation divided by 5 as its rating. For example, an
                // elevation of 4.0 gives 0.8.
                resortViewHolder.ratingBar.setRating((float) resort.getElevation() / 5f);

                // Formats to one decimal with the default locale, so 4.25 shows as "4.3", or with
                // a comma in some locales. Zero shows "-".
                String ratingDecimal = resort.getElevation() != 0.0f ? String.format("%.1f", (float)resort.getElevation()) : "-";

                resortViewHolder.rateValue.setText(ratingDecimal);

                if(resort != null) {
                    // Only the first photo is used, and only when the array, its first element and
                    // the URL are all present and the URL is not empty. Otherwise a recycled row
                    // drops the photo of the resort it showed before.
                    if(resort.photos != null && resort.photos.length > 0 && resort.photos[0] != null && resort.photos[0].getImageUrl().length() > 0) {
                        // Loads only the first photo. The placeholder shows while loading and the
                        // error drawable on failure, and into() replaces any earlier request for
                        // the same ImageView.
                        RequestCreator creator = Picasso.get()
                                .load(resort.photos[0].getImageUrl());

                        creator.placeholder(R.drawable.placeholder_feed_plain);
                        creator.error(R.drawable.no_feed_plain);
                        creator.into(resortViewHolder.rowImage);
                    } else {
                        Picasso.get().cancelRequest(resortViewHolder.rowImage);
                        resortViewHolder.rowImage.setImageDrawable(null);
                    }
                }
            }
            return view;
        }
    }

    /**
     * Holds the row's child views, found once when a row is inflated and kept in the row's tag.
     */
    static class ResortViewHolder {
        TextView name;
        ImageView icon;

        TextView typeText;
        TextView subtitle1;
        TextView subtitle2;
        ImageView rowImage;
        RelativeLayout rowLayout;
        SimpleRatingBar ratingBar;
        public TextView rateValue;
    }

    @Override
    public void onPause() {
        // Clears the interstitial that onResume sets, so the two calls pair across the visible
        // period.
        super.onPause();

        Snow2dayApp.clearInterstitial();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A search still waiting for its first fix must not keep GPS running for a closed screen.
        if(locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Only request code 6 is handled. It only clears the app's requesting-location flag; the
     * search itself starts the next time the distance sort is applied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode != 6) {
            return;
        }

        ((Snow2dayApp) context.getApplicationContext()).setRequestingLocation(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back from the location settings opened by the GPS dialog restarts the search.
        // Otherwise, a listener still registered from an earlier search is removed.
        if(waitingForGps) {
            startLocationSearch();
        }
        else if(locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        Analytics.logScreenView(getActivity(), "Resorts");

        Snow2dayApp.setInterstitial();

        // Starts the three-request chain on every resume. The list refreshes when the chain ends.
        reloadResorts();

        loadAd();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports visibility to the app object on start, paired with the stop call in onStop.
        Snow2dayApp.onActivityResumed();
    }

    @Override
    public void onStop() {
        super.onStop();

        Snow2dayApp.onActivityStopped();
    }

    /**
     * Re-sorts from the database, then filters with the current search text. This is the same
     * order the TextWatcher uses.
     */
    public void refreshList() {
        AppMessages.log("refreshListForzingDrawRow");
        // The request chain can answer after the screen has closed, and then there is no list
        // left to refresh nor a screen to search a location for.
        if(!isAdded()) {
            return;
        }
        applySortAndFilter();
        resortsAdapter.getFilter().filter(searchField.getText().toString());
    }

    /**
     * Serves both spinners. Either spinner's change re-sorts, then re-filters with the text
     * currently in the search field.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectionCount++;
        // the first selection comes from the spinners' initial setup
        if(selectionCount > 1) {
            AppMessages.log("spinner.onItemSelected()");
            applySortAndFilter();
            resortsAdapter.getFilter().filter(searchField.getText().toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    /**
     * Takes the first non-null fix, stops updates and closes the wait dialog. It then refreshes,
     * and because the sort spinner still shows distance, applySortAndFilter now finds a location.
     */
    private class GpsLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            AppMessages.log("OnLocationChanged");

            if (loc != null) {
                userLocation = loc;
                locationManager.removeUpdates(locationListener);
                progressDialog.dismiss();
                refreshList();
            }
        }

        @Override
        public void onProviderDisabled(String provider){}
        @Override
        public void onProviderEnabled(String provider){}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){}

    }
    
    /**
     * The custom content is set after show(), and the text view inside it is looked up from that
     * content.
     */
    private void showLocationProgress() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        progressDialog.setCancelable(true);
        progressDialog.setContentView(R.layout.custom_progressdialog);
        // Cancelling stops GPS updates without refreshing. The list keeps its previous order,
        // although the sort spinner still shows the distance sort.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressDialog.dismiss();
                locationManager.removeUpdates(locationListener);
            }
        });
        TextView waitText = (TextView) progressDialog.findViewById(R.id.tvCustomProgressDialogText);
        ViewHelper.setRegularFont(waitText, context);
        waitText.setText(getString(R.string.location_searching_text));
    }

    /**
     * Builds a new listener for each search and fetches the location service again. With GPS off
     * it asks the user; with GPS on it tries a last known position first.
     */
    private void startLocationSearch() {
        AppMessages.log("lanzar_busqueda_posicion");
        // A listener still waiting from an earlier search is removed before it is replaced.
        if(locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new GpsLocationListener();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if( !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER )){
            waitingForGps = true;
            showGpsDisabledDialog();
        }
        else {
            waitingForGps = false;
            fetchLastLocation();
        }
    }

    /**
     * "Yes" opens the system location settings and leaves waitingForGps true, so onResume retries.
     * "No" clears the flag and moves the sort back to position 0.
     */
    private void showGpsDisabledDialog() {
        AppMessages.log("METODO:showGPSDisabledAlertToUser()");
        final PrettyDialog dialog = new PrettyDialog(new ContextThemeWrapper(context, R.style.CustomThemeModal));
        dialog.setMessage(getString(R.string.gps_disabled_question));
        dialog.setIcon(R.drawable.ic_s2d_med);
        dialog.addButton(getString(R.string.yes), R.color.pdlg_color_white, R.color.pdlg_color_green, new PrettyDialogCallback() {
            @Override
            public void onClick() {
                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ScreenResorts.this.startActivity(callGPSSettingIntent);
                dialog.dismiss();
            }
        });
        dialog.addButton(getString(R.string.no), R.color.pdlg_color_white, R.color.pdlg_color_gray, new PrettyDialogCallback() {
            @Override
            public void onClick() {
                waitingForGps = false;
                // Moving to position 0 fires onItemSelected when the position actually changes,
                // which re-sorts by name.
                sortSpinner.setSelection(0);
                sortSpinner.dispatchSetSelected(true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Prefers the last GPS fix, then the last network fix. When both are missing, it waits for a
     * live GPS fix and returns without refreshing.
     */
    private void fetchLastLocation() {
        AppMessages.log("getLocation");
        preferences         = PreferenceManager.getDefaultSharedPreferences(context);

        Location gpsLocation = null, networkLocation = null;

        gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (gpsLocation != null) {
            userLocation = gpsLocation;
        }
        else if( networkLocation != null) {
            userLocation = networkLocation;
        }
        else {
            showLocationProgress();
            AppMessages.log("Location not found !requestLocationUpdates....");
            // Asks for GPS updates at least 50 ms apart with no minimum distance. The listener
            // stops them after the first fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50, 0, locationListener);
            return;
        }

        // Reached only with a position in hand. For example, when the distance sort finds no
        // location, it checks the permission, starts the search, reaches this refresh and
        // re-enters applySortAndFilter, which now takes the distance branch.
        refreshList();
    }

    /**
     * Reloads allResorts from the database in the chosen order. The order must match the
     * entries of R.array.resorts_sortby.
     */
    private void applySortAndFilter() {

        // Each branch fully replaces allResorts with a fresh query. Nothing from the previous
        // order survives except in the distance branch without a location.
        int selectedItem = sortSpinner.getSelectedItemPosition();
        AppMessages.log("refreshListResortsFiltered SpinnerSort" + selectedItem);

        if(selectedItem == 0){
            allResorts = database.getAllResorts(null, "name", null);
        }
        else if(selectedItem == 1) {
            AppMessages.log("sort by relevance!");
            // Position 1 orders by the rateValue column.
            allResorts = database.getAllResorts(null, "rateValue", null);
        }
        else if(selectedItem == 2) {
            // Without a location, allResorts is left as it is and a location search starts;
            // the list refreshes from the location callbacks.
            if(userLocation ==null) {
                checkLocationPermission();
                return;
            }
            else {
                // With no order text and a location, the database call is given the user's
                // position for the distance order.
                allResorts = database.getAllResorts(null, null, userLocation);
            }
        }
        else if(selectedItem == 3) {
            // Position 3 orders by km_opened and position 4 by max_level, highest first. Any other
            // position falls back to name order.
            allResorts = database.getAllResorts(null, "km_opened", null);
        }
        else if(selectedItem == 4) {
            allResorts = database.getAllResorts(null, "max_level DESC", null);
        }
        else {
            allResorts = database.getAllResorts(null, "name", null);
        }
    }

    /**
     * On API 23 and above, PermissionUtils is asked to request location permission. The checks
     * below read the state at that moment and do not wait for any prompt.
     */
    private void checkLocationPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestLocationPermission(context);
        }

        int accessCoarseLocationPermission  = PermissionUtils.checkCoarseLocation(context);
        int accessFineLocationPermission    = PermissionUtils.checkFineLocation(context);

        // The search starts only when both coarse and fine location are granted. Otherwise a toast
        // explains the denial.
        if(accessCoarseLocationPermission == PackageManager.PERMISSION_GRANTED &&
           accessFineLocationPermission   == PackageManager.PERMISSION_GRANTED) {

            startLocationSearch();

        } else {
            AppMessages.showToastPermission(getString(R.string.text_permission_position_denied), context);
        }
    }

    /**
     * Counts failed attempts of the resorts request for the current view.
     */
    private int retryCount = 0;

    /**
     * Single entry point for the request chain, used by onResume and by the retry.
     */
    private void reloadResorts() {
        fetchResorts();
    }
    
    /**
     * Requests resorts, then webcams, then partes, each step started from the previous success.
     * Every reply is stored as raw JSON in shared preferences, keyed by its request path.
     */
    private void fetchResorts() {

        AppMessages.log("firstCall.resorts()");
        ApiClient client = new ApiClient(context);

        client.get("/v1/resorts/", new RequestParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        // A null body is replaced by a fixed marker so the logged text is never
                        // null.
                        if (responseString == null)
                            responseString = "NO_DEFINIDO 004";

                        AppMessages.logEvent(context, "## ERROR HttpUtils.getAuth : " + responseString);

                        AppMessages.log(responseString);
                        // Both failure overloads retry through the same counter.
                        retryResortsFetch();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        String errorText;

                        if (errorResponse != null)
                            errorText = errorResponse.toString();
                        else
                            errorText = "NO_DEFINIDO 003";

                        AppMessages.logEvent(context, "## ERROR HttpUtils.getAuth : " + errorText);
                        AppMessages.log(errorText);

                        retryResortsFetch();
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {

                        Log.d("asd", "---------------- this is response : " + jsonObject);

                        SharedPreferences.Editor spEditor = preferences.edit();
                        spEditor.putString("/v1/resorts/", jsonObject.toString());
                        // commit() writes the reply synchronously before the next request starts.
                        spEditor.commit();

                        // The resorts reply triggers the next request; the list is not redrawn at
                        // this step.
                        fetchWebcams(displayedResorts);
                    }
                }
        );
    }

    private void retryResortsFetch() {
        retryCount++;

        // The first failure raises the count to 1 and retries. A second failure raises it to 2 and
        // stops, so there are at most two attempts per view, and the list then keeps its database
        // contents.
        if(retryCount < 2) {
            AppMessages.log("Trying call again...");
            reloadResorts();
        }
    }

    private boolean dataLoaded = false;

    /**
     * Webcams step. Either failure overload still refreshes the list and clears the client's saved
     * token, which ends the chain early.
     */
    private void fetchWebcams(final ArrayList<Resort> stationsToDraw) {
        AppMessages.log("secondCall.updateImages()");

        final ApiClient client = new ApiClient(context);
        client.get("/v1/webcams/", new RequestParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        if (responseString == null)
                            responseString = "NO_DEFINIDO 006";

                        AppMessages.logEvent(context, "## ERROR HttpUtils.getAuth : " + responseString);

                        refreshList();
                        dataLoaded = true;

                        client.saveToken(null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        String errorText;

                        if (errorResponse != null) {
                            errorText = errorResponse.toString();
                        } else
                            errorText = "NO_DEFINIDO 005";

                        AppMessages.logEvent(context, "## ERROR HttpUtils.getAuth : " + errorText);

                        refreshList();
                        dataLoaded = true;

                        client.saveToken(null);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        Log.d("BBBB", "---------------- this is response : " + jsonObject);

                        SharedPreferences.Editor spEditor = preferences.edit();
                        spEditor.putString("/v1/webcams/", jsonObject.toString());
                        spEditor.commit();

                        // Success moves on to the last request. The list refreshes only when that
                        // request finishes.
                        fetchPartes();
                    }
                }
        );
    }

    /**
     * Last step of the chain. Success and both failure overloads all end in refreshList, which
     * returns early if the fragment is no longer added.
     */
    private void fetchPartes() {
        AppMessages.log("secondCall.updateImages()");

        final ApiClient client = new ApiClient(context);
        client.get("/v1/partes/", new RequestParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        if (responseString == null)
                            responseString = "NO_DEFINIDO 008";

                        AppMessages.logEvent(context, "## ERROR HttpUtils.getAuth : " + responseString);

                        refreshList();
                        dataLoaded = true;

                        client.saveToken(null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        String errorText;

                        if (errorResponse != null)
                            errorText = errorResponse.toString();
                        else
                            errorText = "NO_DEFINIDO 007";

                        AppMessages.logEvent(context, "## ERROR HttpUtils.getAuth : " + errorText);

                        refreshList();
                        dataLoaded = true;

                        client.saveToken(null);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        Log.d("BBBB", "---------------- this is response : " + jsonObject);

                        SharedPreferences.Editor spEditor = preferences.edit();
                        spEditor.putString("/v1/partes/", jsonObject.toString());
                        spEditor.commit();

                        refreshList();
                        dataLoaded = true;
                    }
                }
        );
    }

    private void loadAd() {
        // The app object decides whether ads are shown at all. When they are not, the ad container
        // is hidden instead.
        boolean noAds = ((Snow2dayApp) ScreenResorts.this.context.getApplicationContext()).hasNoAdsOrSubscription();

        if(!noAds) {
            final AdView adView = (AdView) ((Activity) context).findViewById(R.id.adViewResortsList01);

            // The ad container stays as laid out until an ad loads. The listener then makes it
            // visible.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    adLoaded = true;

                    // Show the ad container once an ad has loaded.
                    (((Activity) context).findViewById(R.id.linearAdviewResortsList)).setVisibility(View.VISIBLE);
                }
            });

            AdRequest.Builder builder = new AdRequest.Builder();
            // Both keywords come from string resources, so they follow the app's current language.
            builder.addKeyword(context.getApplicationContext().getString(R.string.ski_resort));
            builder.addKeyword(context.getApplicationContext().getString(R.string.snow));

            AdRequest adRequest = builder.build();

            // Skips a new request once an ad has loaded, so later resumes keep the ad already
            // shown.
            if(!adLoaded)
            adView.loadAd(adRequest);
        }
        else {
            ((Activity) context).findViewById(R.id.linearAdviewResortsList).setVisibility(View.GONE);
        }
    }
}
