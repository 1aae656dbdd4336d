/*
 * Binds a list of resorts to the rows of the favorites list. Each row shows the resort name, a
 * wind line coloured by ResortStatusClassifier, a snow depth and quality line, a circular webcam
 * thumbnail loaded through Picasso, and an optional social report face and count. The owner must
 * call setContext before setItems or any getView, because the constructor sets no context, and may
 * pass social reports at any time through setSocialReports. Each bind looks up the resort id in
 * the static database and its webcams in a per-country dynamic database. Tapping the row body
 * opens the resort screen and tapping the webcam opens the webcams screen, both with the resort
 * name as an extra.
 */
package com.jalnonex.Snow2day.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.AssetCopier;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.ResortStatusClassifier;
import com.jalnonex.Snow2day.info.Message;
import com.jalnonex.Snow2day.info.ValueRange;
import com.jalnonex.Snow2day.screens.ScreenResort;
import com.jalnonex.Snow2day.screens.ScreenWebcamsTrailmap;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.TouchFeedback;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.ViewHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class PortadaListAdapter extends BaseAdapter {

    /**
     * Resorts shown as rows; null until setItems is called, and getCount reports 0 while it is
     * null.
     */
    ArrayList<Resort> items;

    /**
     * Set only through setContext, so it must be set before setItems or the first getView, which
     * both use it for resources, services and density scaling.
     */
    private Context context;

    /**
     * Opened once in the constructor; it maps a resort name to its id and to its country prefix.
     */
    DatabaseHelper staticDb;
    /**
     * Replaced on every bound row by the dynamic database of that row's country, so it refers to
     * whichever country was bound last.
     */
    DatabaseHelper dynamicDb;

    BitmapFactory.Options decodeOptions;

    Activity activity;

    public static class ViewHolder {

        public TextView title;
        public TextView subtitle;
        public TextView subtitle2;
        public CircleImageView webcamImage;
        public ImageView faceImage;
        public TextView lineThree;
        public LinearLayout linearLayout, dataLayout;
    }

    /**
     * Shared preferences of the app.
     */
    private final SharedPreferences prefs;

    /**
     * Social report values keyed by the resort id from getResortId; while null, no face or report
     * count is shown on any row.
     */
    private HashMap<Integer, ValueRange> socialReports;

    /**
     * Read in the constructor and again on each row-body click; the webcam click uses whatever
     * value the latest of those reads left.
     */
    private boolean animEnabled;

    int viewCount = 0;


    public PortadaListAdapter(Activity acti) {
        AppMessages.log("portadaListaArrayAdapter.constructor()");
        this.activity = acti;
        new AssetCopier(acti);

        staticDb = new DatabaseHelper("datos_estaticos.db");

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = true;

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        animEnabled = prefs.getBoolean("PREF_ANIM_ENABLED", true);
    }

    /**
     * The height is AppConstants.markerSize times ten, scaled by screen density, and does not
     * depend on the item count; the size passed in only appears in the log. The activity layout
     * must contain R.id.favlist.
     */
    private void resizeListView(int size) {
        AppMessages.log("portadaListaArrayAdapter.resizeListView (" + size + ")");
        ListView lv = (ListView) activity.findViewById(R.id.favlist);
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = UnitConverter.scaleByDensity(
                (int) (AppConstants.markerSize * 10), context);
        lv.setLayoutParams(params);
    }

    /**
     * Dims the webcam image to AppConstants.markerAlpha as a visible mark that it was opened.
     */
    private void markWebcamVisited(ViewHolder holder) {
        TouchFeedback.setViewAlpha(holder.webcamImage, AppConstants.markerAlpha);
    }

    @Override
    public Resort getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    LayoutInflater inflater = null;

    /**
     * Asigna las webcams del array a las vistas.<br/>
     * Asegura pinchar en un item de la lista.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResortStatusClassifier statusClassifier = new ResortStatusClassifier();
        viewCount++;
        ViewHolder holder;

        final View v;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // child views are found once and cached in a ViewHolder stored as the tag. A recycled row
        // reuses that holder, so every bind below must reset anything an earlier resort set.
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.portada_lista_fila, parent, false);

            holder = new ViewHolder();
            holder.linearLayout = (LinearLayout) v.findViewById(R.id.portada_lista_linear);

            holder.dataLayout = (LinearLayout) v.findViewById(R.id.portada_lista_fila_linear_data);
            // Registration for the context menu stays with the view, so it is done only when the
            // row is inflated.
            activity.registerForContextMenu(holder.dataLayout);

            holder.title = (TextView) v.findViewById(R.id.title);
            ViewHelper.setBoldFont(holder.title, context);
            holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
            ViewHelper.setRegularFont(holder.subtitle, context);
            holder.subtitle2 = (TextView) v.findViewById(R.id.subtitle2);
            ViewHelper.setRegularFont(holder.subtitle2, context);
            holder.webcamImage = (CircleImageView) v.findViewById(R.id.webcam);
            holder.faceImage = (ImageView) v.findViewById(R.id.imageviewPortadaSocialReportValuesFace);
            holder.lineThree = (TextView) v.findViewById(R.id.tvPortadaRowLine3);

            TouchFeedback.addPressHighlight(holder.dataLayout, context);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        Resort r = items.get(position);
        // The resort id is resolved from the name on every bind; it keys both the webcam query and
        // the social reports map.
        r.index = staticDb.getResortId(r.provider);

        // The literal text "null", in any case, marks a resort without a weather station. Such
        // rows, and rows without an observation, show empty wind and snow lines.
        holder.subtitle.setText("");
        holder.subtitle2.setText("");
        if (!r.provider.equalsIgnoreCase("null")) { // Comprobar que existe la estación de información meteorológica
            // A report time that is null or the literal text "null" means there is no observation,
            // so both lines stay empty.
            if (r.weather.getReportTime() != null && !r.weather.getReportTime().equalsIgnoreCase("null")) {

                // Unidad de viento
                String windUnits = r.weather.getUnitLabel(context);
                // Si la unidad guardada es km, usar la unidad de velocidad configurada
                if (r.weather.unit.toLowerCase().indexOf("km") > -1) {
                    // The unit is lowercased before the check, so "Km/h" or "KM" also take the
                    // configured speed unit.
                    windUnits = UnitConverter.getSpeedUnit(context);
                }
                holder.subtitle2.setText(r.weather.getDistanceText(context) + " " + windUnits);
                // The status picks the wind line colour: 0 is red, 1 is green and 2 is orange.
                // Status 0 also leaves the snow line empty.
                int kindOfStatus = statusClassifier.statusFor(r);
                switch (kindOfStatus) {
                    case 0:
                        holder.subtitle2.setTextColor(context.getResources().getColor(
                                R.color.v2_red));
                        break;
                    case 1:
                        holder.subtitle2.setTextColor(context.getResources().getColor(
                                R.color.v2_green));
                        break;
                    case 2:
                        holder.subtitle2.setTextColor(context.getResources().getColor(
                                R.color.v2_orange));
                        break;
                }
                if (kindOfStatus != 0) {
                    String depthText = r.weather.getMaxThickness(context) + " "
                            + UnitConverter.getSmallDistanceUnit(context);
                    // Snow quality is appended after a bullet only when it is longer than one
                    // character.
                    String typeText = (r.weather.snowQualityUp.length() > 1) ? " • " + r.weather.snowQualityUp : "";
                    // A maximum thickness of 0 drops the depth. Thickness 0 with quality "Powder"
                    // gives " • Powder", while 120 with a one-character quality gives "120" plus
                    // the small distance unit.
                    String snowLine = (r.weather.getMaxThickness(context) == 0) ? "" : depthText;
                    snowLine = snowLine + typeText;
                    holder.subtitle.setText(snowLine);
                } else {
                    holder.subtitle.setText("");
                }

            }
        }

        if (!r.provider.equalsIgnoreCase("null")) {

            AppMessages.log("Asigno webcams en portadaListaArrayAdapter");
            String countryPrefix = staticDb.getCountryPrefixByName(r.provider);
            // Webcams come from a per-country database named from this resort's prefix; a new
            // helper is opened on each bind.
            dynamicDb = new DatabaseHelper(context, "datos_dinamicos_" + countryPrefix + ".db");
            r.photos = dynamicDb.getWebcams(r.index);
            holder.title.setText(r.provider);
            // getWebcams must return at least one photo, or this index fails.
            String webcamUrl = r.photos[0].getImageUrl();

            // Usa el placeholder si la cámara todavía no ha sido cargada
            RequestCreator rc;
            // With a URL and a non-empty photo list, Picasso shows the placeholder while loading
            // and the no-feed drawable on error. Otherwise the no-feed drawable is loaded directly
            // and fitted to the view.
            if (webcamUrl != null && r.getPhotoList().size() > 0) {
                rc = Picasso.get().load(webcamUrl);
                rc.placeholder(R.drawable.placeholder_feed_plain);
                rc.error(R.drawable.no_feed_plain);
            } else {
                rc = Picasso.get().load(R.drawable.no_feed_plain);
                rc.fit();
            }
            rc.into(holder.webcamImage);

            // mostrar el reporte social
            holder.faceImage.setVisibility(View.GONE);
            // Face and report line are reset first, so a recycled row never keeps another resort's
            // report.
            holder.lineThree.setVisibility(View.INVISIBLE);
            holder.lineThree.setText("");

            if (socialReports != null && socialReports.get(r.index) != null) {

                holder.faceImage.setVisibility(View.VISIBLE);
                Message.setFaceImage(context, holder.faceImage, socialReports.get(r.index).getRating());

                // The count line appears only when there is more than zero reports; the count is
                // formatted into the string resource as text.
                int numberOfReports = socialReports.get(r.index).getReportCount();
                if (numberOfReports > 0) {
                    holder.lineThree.setVisibility(View.VISIBLE);

                    holder.lineThree.setText(String.format(
                            context.getString(R.string.social_reports_last_24h), numberOfReports + ""));
                }

                // Following code must be the last one in this test
                if (socialReports.get(r.index).getRating() == -1) {
                    // Because this runs after the count line is set, a rating of -1 hides the face
                    // while a positive count still shows the report line.
                    holder.faceImage.setVisibility(View.GONE);
                }
            }

            // Listeners are attached again on every bind so they use this row's holder; both send
            // the title text, which is the resort name, as the Resort extra.
            final ViewHolder finalHolder = holder;
            holder.dataLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reading the preference again lets a change made since construction affect
                    // this transition and, through the shared field, later webcam clicks.
                    animEnabled = prefs.getBoolean("PREF_ANIM_ENABLED", true);
                    AppMessages.log("Pinchando en portada Data");
                    Intent in = new Intent(context, ScreenResort.class);
                    in.putExtra("Resort", finalHolder.title.getText());
                    in.putExtra("Procedence", context.getString(R.string.screen_window_main));
                    context.startActivity(in);

                    if (animEnabled) {
                        activity.overridePendingTransition(R.anim.activ1_slide_left,
                                R.anim.activ2_slide_left);
                    }
                }
            });

            holder.webcamImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AppMessages.log("Pinchando en portada Webcam");
                    // Marks the tapped thumbnail before the webcams screen starts.
                    markWebcamVisited(finalHolder);
                    Intent in = new Intent(context, ScreenWebcamsTrailmap.class);
                    in.putExtra("Resort", finalHolder.title.getText());
                    in.putExtra("Procedence", context.getString(R.string.screen_window_main));
                    context.startActivity(in);

                    if (animEnabled) {
                        activity.overridePendingTransition(R.anim.activ1_slide_left,
                                R.anim.activ2_slide_left);
                    }
                }
            });
        } else {
            // A resort named "null" gets a blank row with its listeners removed, so tapping a
            // recycled row cannot open the resort it showed before.
            holder.title.setText("");
            Picasso.get().load(R.drawable.no_feed_plain).into(holder.webcamImage);
            holder.faceImage.setVisibility(View.GONE);
            holder.lineThree.setVisibility(View.INVISIBLE);
            holder.dataLayout.setOnClickListener(null);
            holder.webcamImage.setOnClickListener(null);
        }

        return v;
    }



    public void setContext(Context con) {
        this.context = con;
    }

    /**
     * items must not be null, because its size is read here; resizeListView also needs the
     * context, so setContext has to come first.
     */
    public void setItems(ArrayList<Resort> items) {
        this.items = items;
        resizeListView(items.size());
    }

    /**
     * The map is kept by reference and read on the next getView, so rows already on screen change
     * only when the list redraws.
     */
    public void setSocialReports(HashMap<Integer, ValueRange> reports) {
        socialReports = reports;
    }
}
