/*
 * Shows the ratings this device has submitted, one row per resort, with the average score and the
 * latest update time. Each onResume calls loadRatings, which requests the votes for the device's
 * ANDROID_ID and hands the returned "data" array to a new ResortsAdapter. The adapter reduces the
 * votes to distinct resort ids, and each row rescans the whole array to total that resort's votes.
 * Tapping a row starts ScreenRating for that resort. setupToolbar must run in onCreateView first,
 * since it sets the context and listView that loadRatings uses.
 */
package com.jalnonex.Snow2day.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.ApiClient;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.KmsGraphController;
import com.jalnonex.Snow2day.util.ViewHelper;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenRatings extends Fragment {

    /**
     * Both static views are looked up again through the activity each time they are used, so they
     * only cache the latest lookup.
     */
    static TextView emptyListView;
    static ProgressBar progressBar;
    private Context context;
    private ResortsAdapter adapter;
    private SharedPreferences preferences;

    ListView listView;


    /**
     * Keeps the raw vote array and a list of resort ids; rows are indexed by that list, not by the
     * array.
     */
    class ResortsAdapter extends BaseAdapter {

        Context context;
        JSONArray ratingsArray;
        ArrayList<String> resortIds;
        private LayoutInflater inflater = null;
        DatabaseHelper dbHelper;


        /**
         * Only records that have both "objectId" and "entity", with entity "resort" in any case,
         * add a row, and each id is added once in first-seen order. For example, votes for resort
         * 7, resort 7 again and a non-resort entity 7 give a single row "7".
         */
        public ResortsAdapter(Context context, JSONArray ratingsArray) throws JSONException {
            super();
            this.context = context;
            this.ratingsArray = ratingsArray;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resortIds = new ArrayList<>();
            // Resort names are looked up by numeric id in this local database when rows are bound.
            dbHelper = new DatabaseHelper("datos_estaticos.db");
            for (int i = 0; i < ratingsArray.length(); i++) {
                JSONObject rating = (JSONObject) ratingsArray.get(i);
                if (ApiClient.hasValue(rating, "objectId") && ApiClient.hasValue(rating, "entity")) {
                    String id = rating.getString("objectId");
                    String entity = rating.getString("entity");

                    if (!resortIds.contains(id) && entity.equalsIgnoreCase("resort")) {
                        resortIds.add(id);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return resortIds.size();
        }

        @Override
        public Object getItem(int position) {
            return resortIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View rowView, ViewGroup parent) {
            RowViewHolder holder;
            if (rowView == null) {
                // Initialize ViewHolder
                holder = new RowViewHolder();
                // Inflate view
                rowView = inflater.inflate(R.layout.row_yours_ratings, parent, false);
                // Obtain view reference for later use
                holder.resortName = (TextView) rowView.findViewById(R.id.tvMyRatingsResortName);
                holder.ratingBar = (SimpleRatingBar) rowView.findViewById(R.id.ratingbar_MyRateCard);
                holder.ratingValue = (TextView) rowView.findViewById(R.id.tvMyRateValue);
                holder.updatedDate = (TextView) rowView.findViewById(R.id.tvMyRateUpdated);
                ViewHelper.setRegularFont(holder.updatedDate, context);
                ViewHelper.setMediumFont(holder.resortName, context);
                // Save holder as "tag" in the view
                rowView.setTag(holder);
            }
            else {
                // Obtain saved holder
                holder = (RowViewHolder) rowView.getTag();
            }

            if (getItem(i) != null) {
                bindRow(i, rowView, parent, holder);
            }

            // Return updated rowView

            return rowView;
        }

        /**
         * Totals every vote in the array whose id matches this row's resort, then shows the mean
         * and the newest "updated" time. The time is parsed as UTC ISO-8601 with milliseconds and
         * shown in UTC as day.month.year hours:minutes.
         */
        private void bindRow(int i, View rowView, ViewGroup parent, RowViewHolder holder) {
            JSONObject rating;
            String updated;
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat sd2=new SimpleDateFormat("dd.MM.yyyy HH:mm");
            sd2.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date up = null;
            int denominator = 0;
            float sum = 0;

            if (getItem(i) != null) {
                // The id string must be numeric here, because the database lookup and the click
                // listener both take an int.
                int resortId = Integer.parseInt(resortIds.get(i));
                String resortName = dbHelper.getNameResort(resortId);
                holder.resortName.setText(resortName);
                for (int j = 0; j< ratingsArray.length(); j++) {
                    try {
                        rating = (JSONObject) ratingsArray.get(j);
                        String id = "";
                        String entity = "";
                        String value = "";
                        if (ApiClient.hasValue(rating, "objectId") && ApiClient.hasValue(rating, "entity")) {
                            id = rating.getString("objectId");
                            entity = rating.getString("entity");
                            // If "value" or "updated" is missing, getString throws and the catch
                            // below skips only that record, so it adds nothing to the sum or the
                            // count.
                            value = rating.getString("value");
                            updated = rating.getString("updated");
                            if (resortIds.get(i).equalsIgnoreCase(id) && entity.equalsIgnoreCase("resort")) {
                                // THIS IS A RESORT AND WE HAVE A RATING
                                // WE SHOULD SUM ALL RATINGS AND CALCULATE AVERAGE
                                setRowClickListener(rowView, Integer.parseInt(id));

                                denominator++;
                                float val = Float.parseFloat(value);
                                if (!Float.isNaN(val)) sum += val;
                                // The first matching vote seeds the newest date, and later votes
                                // replace it only when strictly later.
                                if (up == null) {
                                    up = sdf.parse(updated);
                                }
                                Date updLoc = sdf.parse(updated);
                                if (updLoc.compareTo(up) > 0){
                                    up = updLoc;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // With votes 4 and 5, sum is 9, denominator is 2 and avg is 4.5. The single star
                // is then filled to 0.9 and the text reads "4.5". If no matching vote got past
                // parsing, denominator stays 0, avg is NaN and the value text is not set.
                float avg = sum/denominator;
                holder.ratingBar.setNumberOfStars(1);
                holder.ratingBar.setRating(avg/5);
                if (!Float.isNaN(avg)) holder.ratingValue.setText(String.format("%.1f", avg));
                if (up != null) holder.updatedDate.setText(sd2.format(up));
            }
        }

        /**
         * The listener holds the resort id, so a tap opens that resort whatever the row shows
         * later.
         */
        private void setRowClickListener(View view, final int resortId) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openResort(resortId);
                }
            });

        }

        private class RowViewHolder {
            public TextView resortName;
            public SimpleRatingBar ratingBar;
            public TextView updatedDate;
            public TextView ratingValue;
        }

    }

    /**
     * Replaces the spinner with the empty-list text, set to the connection message. The null check
     * covers a layout without that view.
     */
    private void showConnectionError(){
        hideProgress();
        emptyListView = (TextView) getActivity().findViewById(R.id.tvMyRatingsEmptyList);
        if (emptyListView != null){
            emptyListView.setVisibility(View.VISIBLE);
            emptyListView.setText(getString(R.string.check_connection));
        }
    }

    /**
     * Besides the toolbar, this initialises preferences and listView. loadRatings needs listView,
     * so this must run before the first onResume.
     */
    private void setupToolbar(View view) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        listView = (ListView) view.findViewById(R.id.listViewMyRatings);
        // TOOLBAR
        ((LinearLayout) getActivity().findViewById(R.id.title_back_layout)).setVisibility(View.GONE);
        getActivity().findViewById(R.id.progressUp).setVisibility(View.GONE);
        Button buttonFav = (Button)getActivity().findViewById(R.id.button_favourite);
        buttonFav.setVisibility(View.INVISIBLE);
        TextView toolbarTitle = (TextView) getActivity().findViewById(R.id.title);
        toolbarTitle.setText( getString(R.string.rating_main_title).toUpperCase());

        getActivity().findViewById(R.id.button_menu_main).setVisibility(View.VISIBLE);
    }

    private void openResort(int resortId){
        AppMessages.log("ScreenRatings.openResort( "+resortId+")");
        // ScreenRating receives the resort id and an origin marker under the "Procedence" key.
        Intent intent = new Intent(context, ScreenRating.class);
        intent.putExtra("resortId", resortId);
        intent.putExtra("Procedence", getString(R.string.screen_window_main));
        startActivity(intent);

    }

    private void hideProgress(){
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressYoursRatings);
        if (progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Snow2dayApp.clearInterstitial();
    }

    @Override
    public void onResume() {
        // Ratings are fetched again on every resume, so the list reflects votes made on other
        // screens.
        super.onResume();
        loadRatings();
        Analytics.logScreenView(getActivity(), "User Ratings");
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

    public void loadRatings() {
        ApiClient apiClient = new ApiClient(context);
        RequestParams requestParams = new RequestParams();
        // The device's ANDROID_ID stands in for the user id in the request path.
        final String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        apiClient.get("/v1/user/"+android_id+"/votes", requestParams, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("asd", "---------------- this is response : " + response);
                // The response can arrive after the fragment is detached, and touching views
                // without an activity would fail, so the handler returns early.
                if (getActivity() == null) return;
                JSONArray ratings = null;
                try {
                    // The response is re-parsed from its string form, and the "data" field must be
                    // a JSONArray, or the cast fails.
                    JSONObject jsnobject = new JSONObject(response.toString());
                    ratings = (JSONArray) jsnobject.get("data");
                    adapter = new ResortsAdapter(context, ratings);
                    listView.setAdapter(adapter);
                    // An empty array still gets an adapter, but the list is hidden and the
                    // empty-list text is shown.
                    if (ratings.length() == 0) {
                        listView.setVisibility(View.GONE);
                        ScreenRatings.this.getActivity().findViewById(R.id.tvMyRatingsEmptyList).setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        ScreenRatings.this.getActivity().findViewById(R.id.tvMyRatingsEmptyList).setVisibility(View.GONE);
                    }
                    // A JSONException is thrown before this line, so on malformed data the spinner
                    // stays visible.
                    hideProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                if (getActivity() == null) return;
                showConnectionError();
                KmsGraphController.logApiTimeout(ScreenRatings.this.getActivity().getApplication(), responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                if (getActivity() == null) return;
                showConnectionError();
                KmsGraphController.logApiTimeout(ScreenRatings.this.getActivity().getApplication(), e.getMessage());
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_yours_ratings, container, false);
        // The context comes from the inflated view and is used by the adapter, the preferences and
        // the API client.
        context = view.getContext();
        setupToolbar(view);
        return view;
    }

}
