/*
 * Shows a list of services read from a local static database and narrows it by a search field, a
 * type spinner and an optional sort by distance from the device. The list is narrowed by the
 * single Filter in ServicesAdapter, which reads the search text, the spinner selection and the
 * position button, then swaps visibleServices on the main thread. getView draws rows from
 * visibleServices. The position toggle asks for location permission, takes a last known or fresh
 * fix, and computeDistances writes each service's distance into allServices before the list is
 * filtered again. If the activity passes a resortId above zero, the search field is fixed to that
 * resort's name and a back button replaces the menu button.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.ServiceEntry;
import com.jalnonex.Snow2day.WindReading;
import com.jalnonex.Snow2day.location.LocationFetcher;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.PermissionUtils;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.ViewHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Hace el listado de todos los servicios que uno quiere ver
 * <p/>
 * Sobre todo hace el filtrado de info y se encarga de dibujar el layout de cada item
 */
public class ScreenServices extends Fragment implements OnItemSelectedListener {
    /**
     * Full list from the database. computeDistances writes distances into its entries, the filter
     * builds results from it, and switching the position toggle off reloads it, which drops those
     * distances.
     */
    ArrayList<ServiceEntry> allServices;
    /**
     * Rows currently shown. getCount, getItem, getView and the row click listener all index into
     * it, and only updateServices replaces it. initViews first points it at the same list object
     * as allServices.
     */
    ArrayList<ServiceEntry> visibleServices = new ArrayList<ServiceEntry>();
    /**
     * Filled by the ServicesAdapter constructor and used to inflate every row.
     */
    LayoutInflater layoutInflater = null;
    ServicesAdapter adapter;
    DatabaseHelper staticDatabase = new DatabaseHelper("datos_estaticos.db");
    private LocationManager locationManager;
    private LocationChangeListener locationListener;
    Spinner typeSpinner;
    ListView servicesList;
    TextView emptyRowView;
    ProgressDialog progressDialog;
    private AutoCompleteTextView searchInput;
    private String lastSearch;
    private String[] typeNames;
    private boolean animEnabled;
    private SharedPreferences preferences;
    private LinearLayout positionLayout;
    private ImageButton positionButton;
    private FirebaseAnalytics analytics;
    private ArrayList<String> searchSuggestions;
    private Context context;
    private Bundle intentExtras;
    /**
     * -1 means no resort was given. Only values above zero lock the search field, so a resortId of
     * 0 behaves like none.
     */
    int resortId = -1;
    private InputMethodManager inputMethodManager;
    /**
     * Set to true by the filter when the search text exactly matches a resort name; the code shown
     * here never sets it back to false.
     */
    public boolean searchApplied;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_services_list, container,
                false);
        context = rootView.getContext();

        // Bundle.getInt returns 0 when the key is missing, so extras without "resortId" leave the
        // search field unlocked.
        intentExtras = getActivity().getIntent().getExtras();
        if (intentExtras != null) {
            resortId = intentExtras.getInt("resortId");
        }


        // Must run before the lock block below, which uses searchInput and inputMethodManager,
        // both assigned in initViews.
        initViews(rootView);
        AppMessages.log("PUTO RESORT ID >" + resortId + "<");

        if (resortId > 0) {
            // Locking the field: setText with false sets the resort name without opening the
            // suggestion dropdown. Disabling the field keeps the user from changing it, and the
            // keyboard is hidden in several ways so it does not open over the list.
            String resortName = staticDatabase.getNameResort(resortId);
            searchInput.dismissDropDown();
            searchInput.setText(resortName, false);
            searchInput.clearFocus();
            searchInput.setEnabled(false);
            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            hideKeyboard(getActivity());
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            );
            setupBackButton();

        }
        // The filter takes the search text as its constraint and reads the spinner and position
        // button directly, so the field's text is passed everywhere.
        adapter.getFilter().filter(searchInput.getText().toString());
        return rootView;

    }

    /**
     * The order of steps matters: context must already be set because preferences and the adapter
     * use it. allServices and typeNames must be loaded before any filter pass runs, because the
     * filter reads allServices and indexOfType reads typeNames.
     */
    private void initViews(View v) {
        servicesList = (ListView) v.findViewById(R.id.listViewServicesList);
        servicesList.requestLayout();
        // The adapter's getCount returns 0 when a pass leaves no rows, and the ListView then shows
        // this row instead.
        servicesList.setEmptyView(v.findViewById(R.id.servicesEmptyRow));
        emptyRowView = (TextView) v.findViewById(R.id.servicesEmptyRow);
        typeSpinner = (Spinner) v.findViewById(R.id.spinnerServices1);
        positionButton = (ImageButton) v.findViewById(R.id.imgButtonServicesByPosition);
        positionLayout = (LinearLayout) v.findViewById(R.id.linear_services_position);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Slide animations are on unless the preference has been turned off.
        animEnabled = (preferences.getBoolean("PREF_ANIM_ENABLED", true));
        adapter = new ServicesAdapter(context, 0);
        searchInput = (AutoCompleteTextView) v.findViewById(R.id.autoCompleteServicesSearch);


        ViewHelper.setMediumFont((TextView) v.findViewById(R.id.servicesEmptyRow), context);


        // TOP BAR
        getActivity().findViewById(R.id.title_back_layout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.progressUp).setVisibility(View.GONE);
        ((Button) getActivity().findViewById(R.id.button_favourite)).setVisibility(View.INVISIBLE);
        TextView title = (TextView) getActivity().findViewById(R.id.title);
        title.setText(getString(R.string.services).toUpperCase());
        ViewHelper.setMediumFont(title, getActivity().getApplicationContext());
        getActivity().findViewById(R.id.button_menu_main).setVisibility(View.VISIBLE);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        servicesList.setAdapter(adapter);
        allServices = staticDatabase.getAllServices(false);
        // Both fields refer to one list object until the first publishResults assigns a new list.
        visibleServices = allServices;
        // The listener is set before the spinner gets its adapter. The first selection event that
        // follows is absorbed by selectionCount in onItemSelected.
        typeSpinner.setOnItemSelectedListener(this);

        typeNames = getResources().getStringArray(R.array.services_spinner_types);

        searchSuggestions = staticDatabase.getResortNames();

        searchInput.clearFocus();
        // With a threshold of 1, resort suggestions appear after the first typed character.
        searchInput.setThreshold(1);
        searchInput.setLines(1);

        // NOTICE: add array of types and pass it as adapter
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.services_types_spinner, typeNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(arrayAdapter);

        ArrayAdapter<String> searchAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, searchSuggestions);
        searchInput.setAdapter(searchAdapter);

        // Tapping the field clears it and filters with empty text. That brings back the full list
        // when the empty search finds no resort readings.
        searchInput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");
                adapter.getFilter().filter(searchInput.getText().toString());
            }
        });

        // By the time this runs, the field already holds the chosen resort name, so the filter
        // pass resolves it to a resort id. The parameter named adapter hides the field, which is
        // why the list adapter is reached through ScreenServices.this.
        searchInput.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int pos,
                                    long id) {

                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                searchInput.clearFocus();
                ScreenServices.this.adapter.getFilter().filter(searchInput.getText().toString());
                onSearchItemClicked(adapter, pos);
            }
        });
        // The toggle runs only when both fine and coarse location are granted. When a request made
        // here is later granted, onRequestPermissionsResult clicks this layout again so the toggle
        // runs then.
        positionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                    PermissionUtils.requestLocationPermission(context);
                }
                if (PermissionUtils.checkFineLocation(context) == PackageManager.PERMISSION_GRANTED && PermissionUtils.checkCoarseLocation(context) == PackageManager.PERMISSION_GRANTED) {
                    togglePositionSearch();
                } else {
                    AppMessages.showMessage(getString(R.string.text_permission_position_denied), context);
                }


            }
        });
        // Opens the single-service screen, passing the tapped row's getTypeId as "serviceId".
        servicesList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                AppMessages.log("Clickeado2 (" + position + ") >>>> " + adapter.getItem(position).getName());
                Intent i = new Intent(context, ScreenService.class);
                i.putExtra("serviceId", visibleServices.get(position).getTypeId());
                startActivity(i);
                if (animEnabled)
                    getActivity().overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);


            }
        });

        analytics = FirebaseAnalytics.getInstance(context);

    }

    /**
     * Needs progressDialog to exist already. togglePositionSearch creates it before any location
     * lookup can end here.
     */
    private void showLocationError() {
        AppMessages.showError(getString(R.string.error_positionating), context);
        progressDialog.dismiss();
    }

    /**
     * A new filter pass is needed so the new distances are used for sorting and shown in the rows.
     */
    private void showDistancesReady() {
        AppMessages.log("distanciasCalculadasOK");
        progressDialog.dismiss();
        adapter.getFilter().filter(searchInput.getText().toString());
    }

    /**
     * Prefers the last known GPS fix and tries the network fix only when GPS has none. If both are
     * null, it registers for GPS updates (50 ms minimum interval, 0 m minimum distance) and
     * LocationChangeListener finishes the work. If computeDistances fails on the fix it found, it
     * shows an error without trying the other provider.
     */
    private void fetchLocation() {

        AppMessages.log("getLocation");
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Location lgps = null;
        lgps = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

        Location lnet = null;
        lnet = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (lgps != null) {
            AppMessages.log("location in gps found");
            if (computeDistances(lgps)) {
                showDistancesReady();
                return;
            }
        } else {
            if (lnet != null) {
                AppMessages.log("location in network found");
                if (computeDistances(lnet)) {
                    showDistancesReady();
                    return;
                }
            } else {
                AppMessages.log("Location not found !requestLocationUpdates....");
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 50, 0, locationListener);
                return;
            }
        }

        showLocationError();
    }

    /**
     * A new listener and manager are taken on each search. If GPS is off, the user is only
     * prompted to enable it and no lookup starts, so the progress dialog stays up until it is
     * cancelled.
     */
    private void startLocationSearch() {
        locationListener = new LocationChangeListener();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LocationFetcher.promptEnableGps(context, false);
        } else {
            fetchLocation();
        }
    }

    /**
     * positionLayout's selected state is the toggle. The filter and getView read positionButton's
     * selected state, so both are kept in step. Turning the toggle off reloads allServices from
     * the database and filters again, which returns the list to database order. Turning it on
     * shows a cancelable dialog and starts the location search.
     */
    private void togglePositionSearch() {

        if (positionLayout.isSelected()) {
            positionLayout.setSelected(false);
            positionLayout.setSelected(false);
            positionButton.setSelected(false);
            allServices = staticDatabase.getAllServices(false);
            adapter.getFilter().filter(searchInput.getText().toString());

        } else {

            positionLayout.setSelected(true);
            positionButton.setSelected(true);

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.show();
            progressDialog.setCancelable(true);
            progressDialog.setContentView(R.layout.custom_progressdialog);
            // Cancelling stops pending updates and calls the toggle again. Because the layout is
            // still selected, that call takes the off branch.
            progressDialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.dismiss();
                    locationManager.removeUpdates(locationListener);
                    togglePositionSearch();

                }
            });

            TextView tvStatus = (TextView) progressDialog
                    .findViewById(R.id.tvCustomProgressDialogText);
            ViewHelper.setRegularFont(tvStatus, context);
            tvStatus.setText(context.getString(R.string.location_searching_text));

            startLocationSearch();

        }
    }

    /**
     * Logs the chosen suggestion text as the item name of an analytics event.
     */
    private void onSearchItemClicked(AdapterView<?> adapter, int pos) {

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, adapter.getItemAtPosition(pos).toString());

        analytics.logEvent("Open_Snow2day_ServicesFromBusqueda", params);

    }

    /**
     * Shown only when the screen is locked to a resort. It hides the menu button and makes the
     * back layout close the host activity.
     */
    private void setupBackButton() {
        getActivity().findViewById(R.id.button_menu_main).setVisibility(View.GONE);
        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.title_back_layout);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
                if (animEnabled) {
                    getActivity().overridePendingTransition(R.anim.activ1_slide_right, R.anim.activ2_slide_right);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the interstitial here pairs with onResume, which sets it again.
        Snow2dayApp.clearInterstitial();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A search still waiting for its first fix must not call back into a closed screen.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Request code 6 is the location request. A grant clicks the position layout again so the
     * toggle runs with permission. The app's requesting flag is cleared whatever the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 6: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    positionLayout.performClick();

                }
                ((Snow2dayApp) context.getApplicationContext()).setRequestingLocation(false);

            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getActivity(), "Services");
        Snow2dayApp.setInterstitial();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported to the app in pairs, the same way the host activity reports
        // them.
        Snow2dayApp.onActivityResumed();
    }

    @Override
    public void onStop() {
        super.onStop();
        Snow2dayApp.onActivityStopped();
    }

    /**
     * calcula la distancia de cada servicio al punto dado
     */
    public boolean computeDistances(Location current) {
        // Each service's distance from the fix, in meters from Location.distanceTo, is stored with
        // setMaxDistance; for example, a service 2500 m away gets 2500. Any exception returns
        // false, and entries already updated keep their new values.
        try {
            for (int i = 0; i < allServices.size(); i++) {

                Location serviceLocation = new Location("ServiceLocation");
                float distance;

                AppMessages.log("LATITUDE CURRENT -> " + current.getLatitude());
                AppMessages.log("longitude CURRENT -> " + current.getLongitude());

                serviceLocation.setLatitude(allServices.get(i).getLatitude());
                serviceLocation.setLongitude(allServices.get(i).getLongitude());

                distance = current.distanceTo(serviceLocation);
                AppMessages.log("DISTANCE EN FLOAT : " + distance);

                allServices.get(i).setMaxDistance(distance);
                AppMessages.log("Loop " + i + " listServicesAll.size "
                        + allServices.size());
            }
        } catch (Exception e) {
            AppMessages.log("Error:  " + e.getMessage());
            return false;
        }
        AppMessages.log("return TRUE");
        return true;
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab a window
        // token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Linear search over the spinner labels that returns the label's position, so the third label
     * gives 2. An unknown label gives -1, and the filter then keeps only services whose type
     * equals -1.
     */
    public int indexOfType(String type) {
        for (int i = 0; i < typeNames.length; i++) {
            if (type.equals(typeNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts every selection event from the spinner, including the first one fired during setup.
     */
    private int selectionCount = 0;

    // The spinner reports a selection once when it is set up; only later selections refilter.
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        selectionCount++;
        if (selectionCount > 1) {
            adapter.getFilter().filter(searchInput.getText().toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Row count and items come from the fragment's visibleServices, not from ArrayAdapter's own
     * storage, which is never filled here.
     */
    class ServicesAdapter extends ArrayAdapter<ServiceEntry> {

        /**
         * Resort id resolved from the search text in the latest filter pass.
         */
        int searchResortId = 0;

        public ServicesAdapter(Context context, int resource) {
            super(context, resource);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            // The last row gets view type 1 and every other row gets type 0. For example, with 5
            // rows, position 4 is type 1. Recycled rows are reused only within the same type, even
            // though getView inflates the same layout for both.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position != getCount() - 1 ? 0 : 1;
        }

        /**
         * Exact, case-sensitive match against the resort names. Empty text is never a match.
         */
        private boolean isSearchSuggestion(String filter) {
            if (filter.length() == 0) {
                return false;
            }

            if (searchSuggestions.contains(filter)) {
                return true;
            }
            return false;

        }

        @Override
        public ServiceEntry getItem(int location) {
            return visibleServices.get(location);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        public void updateServices(ArrayList<ServiceEntry> filteredServices) {
            // Only the list reference is swapped. It must run on the main thread, and
            // publishResults provides that.
            visibleServices = filteredServices;
            notifyDataSetInvalidated();
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return visibleServices != null ? visibleServices.size() : 0;
        }


        // FILTROS

        /**
         * One Filter serves every pass, so a new filter(...) call drops a pass still waiting and
         * passes are published in the order they were asked for.
         */
        private Filter filter;

        @Override
        public Filter getFilter() {

            // Created once on first use and reused, so every caller shares one pass queue.
            if (filter == null) filter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on the Filter's worker thread and builds a new list in four steps:
                    // resort matching, a fallback to all services, type filtering, and an optional
                    // sort by distance.
                    FilterResults oReturn = new FilterResults();
                    ArrayList<ServiceEntry> results = new ArrayList<ServiceEntry>();
                    ArrayList<ServiceEntry> listFinal = new ArrayList<ServiceEntry>();

                    String tipo = typeSpinner.getSelectedItem().toString();
                    int indexType = indexOfType(tipo);
                    String search = constraint.toString();

                    // Search text is turned into a resort id, and that resort's readings are
                    // fetched.
                    searchResortId = staticDatabase.getResortId(search);

                    ArrayList<WindReading> serviceReadings = staticDatabase.getServicesOfResort(searchResortId);

                    // Each reading is paired with every service whose getTypeId equals the
                    // reading's getHourIndex. The reading's getSpeed is stored on that service
                    // through setMinDistance. A service matched by two readings is added twice.
                    for (int i = 0; i < serviceReadings.size(); i++) {
                        for (int j = 0; j < allServices.size(); j++) {
                            if (serviceReadings.get(i).getHourIndex() == allServices.get(j).getTypeId()) {
                                allServices.get(j).setMinDistance(serviceReadings.get(i).getSpeed());
                                results.add(allServices.get(j));
                            }
                        }
                    }
                    // Only empty search text with no readings falls back to all services. Text
                    // that finds no readings leaves results empty, and the empty row is shown.
                    if (serviceReadings.size() == 0 && search.length() == 0) {
                        Collections.reverse(results);
                        results = allServices;
                    }

                    int j = 0;
                    for (int i = j; i < results.size(); i++) {
                        // Spinner position 0 keeps every type. Any other position keeps only
                        // services whose type equals it.
                        if (results.get(i).getServiceType() == indexType || indexType == 0) {
                            listFinal.add(results.get(i));
                        }
                    }

                    // Only exact resort names are recorded; partial text leaves lastSearch as it
                    // was.
                    if (isSearchSuggestion(search)) {
                        searchApplied = true;
                        lastSearch = search;
                    }

                    if (positionButton.isSelected()) {
                        // Sorts the new listFinal in ascending order of getMaxDistance, so
                        // allServices keeps its order. This happens only while the position toggle
                        // is on.
                        Collections.sort(listFinal, new Comparator<ServiceEntry>() {
                            @Override
                            public int compare(ServiceEntry o1, ServiceEntry o2) {
                                return Float.compare(o1.getMaxDistance(context), o2.getMaxDistance(context));
                            }
                        });

                    }

                    // visibleServices is replaced only in publishResults, on the main thread.
                    oReturn.values = listFinal;
                    oReturn.count = listFinal.size();

                    return oReturn;

                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // The cast matches the ArrayList that performFiltering stores in values.
                    if (results != null) {
                        updateServices((ArrayList<ServiceEntry>) results.values);
                    }

                }
            };

            return filter;
        }


        @Override
        public View getView(final int position, View row, ViewGroup parent) {

            ServiceViewHolder holder;
            final ServiceEntry item;
            View rowView = row;
            if (row == null) {
                holder = new ServiceViewHolder();
                rowView = layoutInflater.inflate(R.layout.row_services, null, false);
                holder.nameView = (TextView) rowView.findViewById(R.id.tv_services_row_name);
                holder.distanceView = (TextView) rowView.findViewById(R.id.tvServiceRowDistance);
                holder.promotedView = (TextView) rowView.findViewById(R.id.tvServiceRowPromoted);
                holder.rowContainer = (LinearLayout) rowView.findViewById(R.id.linearContainerRowServices);
                holder.iconView = (ImageView) rowView.findViewById(R.id.imgServiceRowIcon);
                holder.ratingBar = (SimpleRatingBar) rowView.findViewById(R.id.ratingBarServicesRow);
                holder.rowImage = (ImageView) rowView.findViewById(R.id.img_services_row);
                holder.ratingsView = (TextView) rowView.findViewById(R.id.tv_services_user_ratings);
                holder.priceView = (TextView) rowView.findViewById(R.id.tv_services_service_price);
                holder.typeView = (TextView) rowView.findViewById(R.id.tv_services_service_type);

                ViewHelper.setMediumFont(holder.nameView, context);
                ViewHelper.setRegularFont(holder.distanceView, context);

                rowView.setTag(holder);

            } else
                holder = (ServiceViewHolder) row.getTag();
            // A position outside visibleServices returns the row as it is. A recycled row then
            // keeps its previous content.
            if (visibleServices.size() > 0 && position < visibleServices.size()) {

                item = visibleServices.get(position);

                holder.nameView.setText(item.getTitle());
                holder.priceView.setText(item.getRawPrice());
                holder.typeView.setText(item.getName());

                // RATING BAR
                int rating = Math.round(item.getRating());
                if (rating == 0){
                    holder.ratingBar.setVisibility(View.GONE);
                } else {
                    holder.ratingBar.setVisibility(View.VISIBLE);
                    holder.ratingBar.setNumberOfStars(rating);
                    holder.ratingBar.setRating(item.getRating());
                }

                holder.iconView.setImageResource(item.getServiceIconResource());


                // Picasso loads the image asynchronously into the row. The placeholder shows while
                // it loads and no_feed shows on failure.
                Picasso picasso = Picasso.get();
                RequestCreator picassoImage = null;

                picassoImage = picasso.load(item.getImageUrl());
                picassoImage.placeholder(
                        R.drawable.placeholder_feed_plain);
                picassoImage.error(
                        R.drawable.no_feed
                );

                picassoImage.into(holder.rowImage);

                // Category 3 gets the promoted style. Both branches set the background, the label
                // and the container color, so a recycled row never keeps the other style.
                if (item.getCategoryIndex() == 3){
                    rowView.setBackgroundResource(R.drawable.service_promoted_row_background);
                    holder.promotedView.setText(context.getString(R.string.promoted).toUpperCase());
                    holder.promotedView.setVisibility(View.VISIBLE);
                    holder.rowContainer.setBackgroundColor(context.getResources().getColor(R.color.row_background_service_suggested));

                } else {
                    rowView.setBackgroundResource(R.color.v2_services_background_standard_0);
                    holder.promotedView.setVisibility(View.INVISIBLE);
                    holder.rowContainer.setBackgroundColor(context.getResources().getColor(R.color.v2_white));

                }


                // With search text, the row shows getMinDistance, the value copied from the
                // reading's getSpeed, along with the search text and UnitConverter's speed unit.
                if (searchInput.getText().toString().length() > 0) {

                    String distanceText = String.format(getString(R.string.service_distance_resort),
                            item.getMinDistance(context) + "", searchInput.getText().toString(), UnitConverter.getSpeedUnit(context));

                    holder.distanceView.setText(distanceText);
                } else {
                    holder.distanceView.setText("");
                }

                if (positionButton.isSelected()) {
                    // When the position toggle is on, it replaces the text above with
                    // getMaxDistance divided by 1000 and rounded.
                    int distance = Math.round(item.getMaxDistance(context) / 1000);

                    String distanceText = String.format(getString(R.string.service_distance_user),
                            distance + "", UnitConverter.getSpeedUnit(context));

                    holder.distanceView.setText(distanceText);
                }

            }

            return rowView;
        }


    }

    /**
     * Caches each row's child views on the row's tag.
     */
    static class ServiceViewHolder {
        TextView nameView;
        TextView ratingsView;
        TextView distanceView;
        TextView promotedView;
        TextView typeView;
        public TextView priceView;
        ImageView iconView;
        SimpleRatingBar ratingBar;
        LinearLayout rowContainer;
        ImageView rowImage;
    }

    /**
     * Only onLocationChanged does anything. The first non-null fix stops updates, so at most one
     * fix is used per search.
     */
    private class LocationChangeListener implements LocationListener {

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onLocationChanged(Location location) {
            AppMessages.log("OnLocationChanged");
            if (location != null) {
                AppMessages.log("## LEIDA en MyLocationListener --> Lat: "
                        + location.getLatitude() + " Long: "
                        + location.getLongitude());

                locationManager.removeUpdates(locationListener);
                // Same success and error handling as when fetchLocation finds a last known fix.
                boolean servicesWithDistance = computeDistances(location);
                if (servicesWithDistance) {
                    showDistancesReady();
                } else {
                    showLocationError();
                }
            }
        }
    }

}
