/*
 * Fetches a country's series of dated kms values over HTTP and draws it as a bar chart, and
 * separately merges cached JSON from SharedPreferences into resort lists. bind() stores the
 * GraphView, progress bar, country id and point count, then fetchStats() starts a StatsFetchTask
 * whose background step downloads, parses with Gson and unit-converts the list. On the UI thread,
 * onPostExecute either calls showGraph() for failure or empty data, or passes the list through
 * onStatsLoaded() to drawGraph(). The three static merge methods share one pattern: index cached
 * rows by resort id, copy non-"null" fields onto matching Resort objects, and reset the stored
 * value to an empty data array when parsing fails.
 */
package com.jalnonex.Snow2day.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Customizations.DateLabelFormatter;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.notMinify.statsPortada;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import media.webcam.model.Webcam;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and draws the kms-opened graph.
 * Call bind() to link the UI and trigger data loading + drawing.
 * Also holds helpers that merge cached JSON data into resort lists.
 */
public class KmsGraphController {

    /**
     * Must be an Activity: the constructor and drawGraph cast it to look up views and display
     * metrics.
     */
    private final Context context;
    private final LinearLayout container;

    /**
     * Null until bind() runs; onPostExecute checks it before drawing.
     */
    private GraphView graph;
    private ProgressBar progressBar;

    /**
     * maxPoints and valueCount are both set from the same bind() argument: maxPoints caps how many
     * points appendData keeps, and valueCount is sent as the vals query parameter.
     */
    private int maxPoints;
    private int countryId;
    private int valueCount;

    /**
     * The container is looked up once here and reused by every later show or hide, so the layout
     * holding linearContainerGraphKmsOpened must already be inflated in the Activity when this
     * runs.
     */
    public KmsGraphController(Context context) {
        this.context = context;
        this.container = (LinearLayout) ((Activity) context).findViewById(R.id.linearContainerGraphKmsOpened);
    }

    /**
     * Parses a date in "yyyy-MM-dd" format into a UNIX timestamp in milliseconds.
     * Used to convert the "fecha" string from API responses into a numeric X value for the graph.
     */
    private long parseDate(String mDate) {

        // The pattern is parsed in the device's default time zone, so a yyyy-MM-dd string maps to
        // local midnight of that day as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = Calendar.getInstance().getTime();  // fallback if parsing fails
        try {
            date = sdf.parse(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    private int maxKms(ArrayList<statsPortada> values) {
        // Starts at 0, so an empty list or one with only negative values yields 0, which later
        // hides the graph container. Fractional maxima are rounded, e.g. 12.5 becomes 13.
        float maxValue = 0;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).kms > maxValue)
                maxValue = values.get(i).kms;
        }
        return Math.round(maxValue);
    }

    private int minKms(ArrayList<statsPortada> values) {
        // Seeded from the first element, so an empty list throws here; drawGraph is only reached
        // from onPostExecute after a size check rules that out.
        float minValue = values.get(0).kms;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).kms < minValue)
                minValue = values.get(i).kms;
        }
        return Math.round(minValue);
    }

    private void fetchStats() {
        // We hide these views to start from a clean state
        container.setVisibility(View.GONE);
        graph.setVisibility(View.GONE);

        String mUrl = AppConstants.serverUrl("https://www.stats-host.example/api/surficeopen.php?ac=surficeopen76&countryid=" + countryId + "&vals=" + valueCount);

        // Runs asynchronously: this method returns at once and the result arrives later on the UI
        // thread via onPostExecute. The second parameter becomes the task's mode, which
        // onStatsLoaded receives but does not use.
        new StatsFetchTask().execute(mUrl, "big");
    }

    /**
     * Fallback for failed or empty loads: it clears any previous series and reveals the container,
     * so the user sees an empty graph instead of a spinner.
     */
    private void showGraph() {
        progressBar.setVisibility(View.GONE);
        graph.setVisibility(View.VISIBLE);
        graph.removeAllSeries();
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Rounds a value to the given number of decimal places, used for the value shown in the toast.
     */
    private static double roundTo(double value, int places) {
        // Scales by 10^places, e.g. value 3.46 with places 1 gives round(34.6) = 35, then 35 / 10
        // = 3.5.
        double x = (int) Math.pow(10, places);
        return Math.round(value * x) / x;
    }

    /**
     * Builds the graph from the stats list:
     * - Converts statsPortada list to data points
     * - Adds interactive toast on data point tap
     * - Sets the axis ranges, label formatting and styling
     *
     * @param values Stats data (already unit-converted)
     */
    private void drawGraph(ArrayList<statsPortada> values) {
        // Data parsing and Series set
        AppMessages.log("Snow2day.showStatsBig()");

        graph.removeAllSeries();

        // Reverses the caller's list in place, so after this values.get(0) is the first plotted
        // point and the last element the final one; the X range and the label formatter below read
        // this reversed order.
        Collections.reverse(values);

        BarGraphSeries<DataPoint> series = new BarGraphSeries<DataPoint>();

        // maxPoints caps the series length; it equals the count requested from the server, so a
        // response within that count keeps every point.
        for (int i = 0; i < values.size(); i++) {
            series.appendData(
                    new DataPoint(parseDate(values.get(i).fecha), values.get(i).kms),
                    true, maxPoints);
        }

        // Toast for data click
        series.setOnDataPointTapListener(new OnDataPointTapListener() {

            @Override
            public void onTap(
                    Series series,
                    DataPointInterface dataPoint) {

                try {
                    // getX() is the date as epoch milliseconds in a double. Formatting with
                    // Locale.US inserts comma grouping, e.g. 1,700,000,000,000, which the
                    // replaceAll strips before Long.parseLong. A fractional X would keep a decimal
                    // point and end in the NumberFormatException branch.
                    String timeNumber = NumberFormat.getInstance(Locale.US).format(dataPoint.getX());
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    sdf.setTimeZone(TimeZone.getDefault());

                    long unixSeconds = Long.parseLong(timeNumber.replaceAll(",", ""));
                    Calendar calendar = Calendar.getInstance();
                    // The parsed number is used as milliseconds, matching what parseDate produced
                    // for the X values.
                    calendar.setTimeInMillis(unixSeconds);

                    AppMessages.log(sdf.format(calendar.getTime()));
                    AppMessages.log(sdf.format(new Date()));

                    String timeStamp = sdf.format(calendar.getTime());


                    // Both sides are formatted in the zone parseDate reads in. The label becomes the
                    // "today" string only when the point and the current moment share a local day.
                    if (sdf
                            .format(calendar.getTime()).equalsIgnoreCase(sdf.format(new Date()))) {
                        timeStamp = context.getString(R.string.timestamp_today);
                    }

                    // Only the toast value is rounded, e.g. 12.46 shows as 12.5; the unit text
                    // comes from UnitConverter.getSpeedUnit.
                    double value = roundTo(dataPoint.getY(), 1);
                    String resultado = timeStamp + "\n" + value + " " + UnitConverter.getSpeedUnit(
                            context);
                    AppMessages.showToastInfo(resultado, context);

                } catch (NumberFormatException ex) {
                    // Both failure branches log the same analytics event with the raw X and the
                    // exception message, and no toast is shown.
                    AppMessages.logEvent(context, "(CountryStats) Value: " + dataPoint
                            .getX() + " Error: " + ex.getLocalizedMessage());
                } catch (Exception ex) {
                    AppMessages.logEvent(context, "(CountryStats) Value: " + dataPoint
                            .getX() + " Error: " + ex.getLocalizedMessage());
                }

            }
        });

        // Add the series to the graph
        graph.addSeries(series);

        // kmsMax feeds both the Y range and the visibility decision at the end; kmsMin only fills
        // the min label.
        int kmsMax = maxKms(values);
        int kmsMin = minKms(values);

        // Series Styles
        series.setSpacing(20); // Line style
        series.setDrawValuesOnTop(false);

        if (maxPoints < 10)
            series.setValuesOnTopColor(context.getResources().getColor(R.color.v3_grey_dark)); // Dot colors


        // Force 7 X labels
        graph.getGridLabelRenderer().setNumHorizontalLabels(7);

        // Half the spacing between the first two points, in milliseconds (half a day for a single point)
        double halfDay = values.size() > 1 ? (parseDate(values.get(1).fecha) - parseDate(values.get(0).fecha)) / 2 : 43200000;

        // Example: points one day apart differ by 86,400,000 ms, so halfDay is 43,200,000 and the
        // viewport runs from half a day before the first bar to half a day after the last, keeping
        // both end bars fully inside.
        double firstElem = parseDate(values.get(0).fecha);
        double lastElem = parseDate(values.get(values.size() - 1).fecha);

        // Set fixed X range with half a step of padding on each side
        graph.getViewport().setMinX(firstElem - halfDay);
        graph.getViewport().setMaxX(lastElem + halfDay);
        graph.getViewport().setXAxisBoundsManual(true);

        // Show only grid lines, no Y labels
        graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);

        // Set fixed Y range with 30% padding
        graph.getViewport().setMinY(0);
        // Example: kmsMax 50 gives a top of 65; the int cast truncates, so kmsMax 7 gives 9 rather
        // than 9.1.
        graph.getViewport().setMaxY((int) (kmsMax * 1.3));
        graph.getViewport().setYAxisBoundsManual(true);

        // Format X labels as "dd.MM"
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM");
        // lastElem is captured by the anonymous formatter. Any label value exactly equal to the
        // last point's timestamp prints "--" on either axis, because that check runs before the
        // axis check. Y labels get the speed unit appended; X labels use the dd.MM formatter
        // passed in.
        graph.getGridLabelRenderer().setLabelFormatter(new DateLabelFormatter(context, formatter) {
            /**
             * Overrides the default label formatter to display:
             * - "--" for last X-axis tick
             * - Date (dd.MM) on X-axis
             */
            @Override
            public String formatLabel(double value, boolean isValueX) {

                if (value == lastElem)
                    return "--";

                if (isValueX) {
                    return super.formatLabel(value, isValueX);
                } else
                    return super.formatLabel(value, isValueX) + UnitConverter.getSpeedUnit(
                            context);

            }
        });

        // Axis styling
        graph.getGridLabelRenderer().setHorizontalLabelsColor(context.getResources().getColor(R.color.v3_grey_light));
        graph.getGridLabelRenderer().setVerticalLabelsColor(context.getResources().getColor(R.color.v3_grey_light));

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 12 sp at scaledDensity 2.0 gives 24 px.
        float labelSize = 12 * metrics.scaledDensity;
        graph.getGridLabelRenderer().setTextSize(labelSize);

        // Horizontal-only grid
        graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        graph.getGridLabelRenderer().setGridColor(R.color.v3_grey_light);
        // Label Alignment adjust
        graph.getGridLabelRenderer().reloadStyles();
        // Max and minimum labels for a quick view
        ((TextView) ((Activity) context).findViewById(R.id.tvGraphKmsMax)).setText(kmsMax + "");
        ((TextView) ((Activity) context).findViewById(R.id.tvGraphKmsMin)).setText(kmsMin + "");

        //We make sure the progress bar disappears
        progressBar.setVisibility(View.GONE);
        graph.setVisibility(View.VISIBLE);

        // The container is shown only when some bar rounds above zero; an all-zero series hides
        // the whole block even though the graph itself was just made visible.
        if (kmsMax == 0)
            container.setVisibility(View.GONE);
        else
            container.setVisibility(View.VISIBLE);

    }


    /**
     * Final step after data is fetched: draws the graph.
     */
    private void onStatsLoaded(ArrayList<statsPortada> stats, String mode) {
        // mode is accepted but unused, so every successful load draws the same way.
        drawGraph(stats);
    }

    // Caja negra
    public static void logApiTimeout(Application application, String apiName) {
        // Logged under the event name "QS", with the API name folded into the item name, e.g.
        // apiName "x" gives "Api_Error_timeout : x".
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Api_Error_timeout : " + apiName);
        FirebaseAnalytics.getInstance(application.getApplicationContext())
                .logEvent("QS", bundle);
    }

    /**
     * Overlays cached per-resort fields onto the given list and returns that same list. The cache
     * is a JSON string under key in the default SharedPreferences, shaped as a data array of
     * objects keyed by _id_resort; when nothing is stored, the default empty array makes this a
     * no-op.
     */
    public static ArrayList mergePartes(Context context, String key, ArrayList<Resort> response) {

        System.out.println("tryMergePartes");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        String asJson = settings.getString(key, "{ \"data\" : [] }");

        System.out.println("savedValue");
        System.out.println(asJson);

        try {
            JSONObject jsonObj = new JSONObject(asJson);
            JSONArray nameArray = (JSONArray) jsonObj.get("data");

            HashMap<Integer, JSONObject> statsMap = new HashMap<Integer, JSONObject>();

            if (nameArray.length() == 0)
                return response;

            for (int i = 0; i < nameArray.length(); i++) {
                JSONObject itemObject = (JSONObject) nameArray.get(i);

                // Duplicate _id_resort entries overwrite one another, so the last one in the array
                // wins.
                statsMap.put(itemObject.getInt("_id_resort"), itemObject);
            }


            for (Resort r : response) {

                // Resorts with no matching cached row are left untouched.
                JSONObject itemObject = statsMap.get(r.index);


                if (itemObject != null) {
                    // getString throws when a key is missing, which aborts the whole merge into
                    // the catch below; resorts already processed keep their updates. A JSON null
                    // comes back as the string "null", which the checks below skip so that
                    // existing values survive.
                    String strAbierto = itemObject.getString("is_opened");
                    String strEspesor = itemObject.getString("max_thickness");
                    String strPistasAbiertas = itemObject.getString("km_opened");
                    String strPisaRecomendada = itemObject.getString("surfice_type");
                    String strQuality = itemObject.getString("snow_quality_up");
                    // optInt returns 0 when the key is absent, and 0 means the current unit system
                    // is kept.
                    int measurementSystem = itemObject.optInt("measurement_system", 0);

                    if (!strAbierto.equalsIgnoreCase("null"))
                        r.openingHours = strAbierto;

                    if (!strEspesor.equalsIgnoreCase("null"))
                        r.weather.maxThickness = strEspesor;

                    if (!strPistasAbiertas.equalsIgnoreCase("null"))
                        r.weather.distance = strPistasAbiertas;

                    if (!strPisaRecomendada.equalsIgnoreCase("null"))
                        r.weather.unit = strPisaRecomendada;

                    if (!strQuality.equalsIgnoreCase("null"))
                        r.weather.snowQualityUp = strQuality;

                    if (measurementSystem != 0)
                        r.weather.setUnitSystem
                                (measurementSystem);
                }
            }

            return response;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        // Reached only when the stored JSON fails to parse or has the wrong shape. The cache is
        // replaced with an empty data array so the next call returns early instead of failing
        // again, and the list is returned as merged so far.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, "{ \"data\" : [] }");
        editor.commit();
        return response;
    }

    /**
     * Same cache pattern as mergePartes, but rows are keyed by _id and only rateValue is copied,
     * parsed as a double into setElevation.
     */
    public static ArrayList<Resort> mergeResorts(Context context, String key, ArrayList<Resort> response) {

        System.out.println("tryMergeResorts");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String asJson = settings.getString(key, "{ \"data\" : [] }");

        System.out.println("savedValue");
        System.out.println(asJson);

        try {
            JSONObject jsonObj = new JSONObject(asJson);
            JSONArray nameArray = (JSONArray) jsonObj.get("data");

            HashMap<Integer, JSONObject> statsMap = new HashMap<Integer, JSONObject>();

            if (nameArray.length() == 0)
                return response;

            for (int i = 0; i < nameArray.length(); i++) {

                JSONObject itemObject = (JSONObject) nameArray.get(i);
                statsMap.put(itemObject.getInt("_id"), itemObject);
            }


            for (Resort r : response) {
                JSONObject itemObject = statsMap.get(r.index);
                if (itemObject != null) {
                    String strRate = itemObject.getString("rateValue");

                    // A rateValue that is not a number makes Double.parseDouble throw
                    // NumberFormatException, which neither catch below handles, so it propagates
                    // to the caller and the cache is not reset.
                    if (!strRate.equalsIgnoreCase("null"))
                        r.setElevation(Double.parseDouble(itemObject.getString("rateValue")));
                }
            }

            return response;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor;

        editor = settings.edit();
        editor.putString(key, "{ \"data\" : [] }");
        editor.commit();
        return response;
    }


    /**
     * Same cache pattern keyed by _id_resort, filling up to six Webcam slots per resort; r.photos
     * must hold at least six entries.
     */
    public static ArrayList mergeWebcams(Context context, String key, ArrayList<Resort> response) {

        System.out.println("tryMergeWebcams");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String asJson = settings.getString(key, "{ \"data\" : [] }");

        System.out.println("savedValue");
        System.out.println(asJson);

        try {
            JSONObject jsonObj = new JSONObject(asJson);
            JSONArray nameArray = (JSONArray) jsonObj.get("data");

            HashMap<Integer, JSONObject> statsMap = new HashMap<Integer, JSONObject>();

            if (nameArray.length() == 0)
                return response;

            for (int i = 0; i < nameArray.length(); i++) {

                JSONObject itemObject = (JSONObject) nameArray.get(i);
                statsMap.put(itemObject.getInt("_id_resort"), itemObject);
            }

            for (Resort r : response) {
                JSONObject itemObject = statsMap.get(r.index);

                if (itemObject != null) {
                    // Index i pairs url_webcamN with url_posicionN, where N is i + 1; all twelve
                    // keys must be present, or getString throws and the cache is reset.
                    String strWebcam[] = new String[6];
                    String strPosition[] = new String[6];

                    strWebcam[0] = itemObject.getString("url_webcam1");
                    strPosition[0] = itemObject.getString("url_posicion1");
                    strWebcam[1] = itemObject.getString("url_webcam2");
                    strPosition[1] = itemObject.getString("url_posicion2");
                    strWebcam[2] = itemObject.getString("url_webcam3");
                    strPosition[2] = itemObject.getString("url_posicion3");
                    strWebcam[3] = itemObject.getString("url_webcam4");
                    strPosition[3] = itemObject.getString("url_posicion4");
                    strWebcam[4] = itemObject.getString("url_webcam5");
                    strPosition[4] = itemObject.getString("url_posicion5");
                    strWebcam[5] = itemObject.getString("url_webcam6");
                    strPosition[5] = itemObject.getString("url_posicion6");

                    // A slot is replaced only when its image URL is not "null"; the page URL is
                    // copied as-is, so it may be the string "null". Slots without an image URL
                    // keep whatever they held before.
                    if (!strWebcam[0].equalsIgnoreCase("null")) {
                        r.photos[0] = new Webcam();
                        r.photos[0].setImageUrl(strWebcam[0]);
                        r.photos[0].setPageUrl((strPosition[0]));
                    }

                    if (!strWebcam[1].equalsIgnoreCase("null")) {
                        r.photos[1] = new Webcam();
                        r.photos[1].setImageUrl(strWebcam[1]);
                        r.photos[1].setPageUrl((strPosition[1]));
                    }

                    if (!strWebcam[2].equalsIgnoreCase("null")) {
                        r.photos[2] = new Webcam();
                        r.photos[2].setImageUrl(strWebcam[2]);
                        r.photos[2].setPageUrl((strPosition[2]));
                    }

                    if (!strWebcam[3].equalsIgnoreCase("null")) {
                        r.photos[3] = new Webcam();
                        r.photos[3].setImageUrl(strWebcam[3]);
                        r.photos[3].setPageUrl((strPosition[3]));
                    }

                    if (!strWebcam[4].equalsIgnoreCase("null")) {
                        r.photos[4] = new Webcam();
                        r.photos[4].setImageUrl(strWebcam[4]);
                        r.photos[4].setPageUrl((strPosition[4]));
                    }

                    if (!strWebcam[5].equalsIgnoreCase("null")) {
                        r.photos[5] = new Webcam();
                        r.photos[5].setImageUrl(strWebcam[5]);
                        r.photos[5].setPageUrl((strPosition[5]));
                    }
                }
            }

            return response;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor;

        editor = settings.edit();
        editor.putString(key, "{ \"data\" : [] }");
        editor.commit();
        return response;
    }

    /**
     * Sets the target GraphView and ProgressBar, shows the progress bar
     * and triggers the stats fetch.
     *
     * @param graph       GraphView instance
     * @param progressBar Spinner to show while loading
     */
    public void bind(GraphView graph, ProgressBar progressBar, int countryId, int valuesCount) {
        // Fields are assigned before fetchStats because the request URL and the later draw both
        // read them; calling bind again rebinds the views and starts a new fetch.
        this.graph = graph;
        this.maxPoints = valuesCount;
        this.progressBar = progressBar;
        this.countryId = countryId;
        this.valueCount = valuesCount;

        progressBar.setVisibility(View.VISIBLE);

        fetchStats();
    }

    /**
     * Downloads and parses statistics from a URL into an ArrayList of {@link statsPortada},
     * converting the kms values to the user's units.
     */
    private class StatsFetchTask extends
            AsyncTask<String, Void, Boolean> {
        /**
         * Replaced wholesale by the Gson result in doInBackground; it can become null, which
         * onPostExecute checks.
         */
        ArrayList<statsPortada> stats = new ArrayList<statsPortada>();

        String mode;

        private String downloadText
                (String URL)
                throws IOException {
            // Reads 1024-char chunks until read returns -1. The reader uses the platform default
            // charset because none is given, and the stream is closed in finally even when reading
            // fails.
            int BUFFER_SIZE = 1024;
            InputStream in = null;
            try {
                in = FirebasePerfUrlConnection.openStream(new URL(URL));
            } catch (IOException e) {
                throw e;
            }

            InputStreamReader isr = new InputStreamReader(in);
            int charRead;
            String str = "";
            char[] inputBuffer = new char[BUFFER_SIZE];
            try {
                while ((charRead = isr.read(inputBuffer)) != -1) {
                    str += new String(inputBuffer, 0, charRead);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            return str;
        }

        @Override
        protected Boolean doInBackground(String... params) {


            Gson gson = new Gson();

            // params[0] is the URL and params[1] the mode, matching the execute call in
            // fetchStats.
            mode = params[1];

            try {

                stats = gson
                        .fromJson(
                                downloadText
                                        (params[0]), new TypeToken<ArrayList<statsPortada>>() {
                                }
                                        .getType());

                // Conversion is done in place on the background thread, so drawGraph, the max and
                // min labels and the toast all see converted values. If Gson returned null,
                // stats.size() throws and the catch reports failure.
                for (int i = 0; i < stats.size(); i++)
                    stats.get(i).kms = UnitConverter.convertSpeedValue(stats
                            .get(i).kms, 1, context);
                return true;
            } catch (Exception e) {
                // Any download, parse or conversion error is only logged; returning false routes
                // onPostExecute to showGraph.
                AppMessages.log("Error en la api : " + e.getMessage());
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Make sure we still have a graph
            if (!success || graph == null || stats == null || stats.size() <= 0) {
                showGraph();
                return;
            }

            // Only successfully parsed, non-empty data reaches drawGraph, which minKms and the
            // values.get(0) reads depend on.
            onStatsLoaded(stats, mode);
        }
    }
}
