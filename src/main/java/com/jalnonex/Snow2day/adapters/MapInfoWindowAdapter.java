/*
 * Builds the contents of a map marker's info window: the marker's title and snippet plus a preview
 * image. The image is a Street View picture of the marker position after a metadata reply arrives,
 * or the resort's or service's first photo if that request fails. getInfoContents starts the
 * metadata request. Its callbacks, and the image callbacks in loadImage, call refreshMarker, which
 * reopens the window so getInfoContents runs again with the updated imageUrl. The imageLoaded,
 * refreshing and imageUrl fields carry state between these calls and decide which branch each
 * redraw takes. One inflated view is reused for every call.
 */
package com.jalnonex.Snow2day.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.ServiceEntry;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.ViewHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONObject;

public class MapInfoWindowAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {

    private View infoView;
    /**
     * imageLoaded becomes true after either load outcome. It is cleared again only when a
     * successful metadata reply switches to a different URL.
     */
    private boolean imageLoaded, refreshing;
    private final Context context;
    /**
     * Starts as the first tag or first photo URL, or null when there is none. Any successful
     * metadata reply replaces it with the Street View URL.
     */
    private String imageUrl;
    private String title;
    private double lat;
    private double lng;
    private String loadedUrl;
    private Marker marker;
    /**
     * Set by each metadata reply; it is true only when Street View answered with status OK.
     */
    public Boolean hasPanorama = false;

    /**
     * Either argument may be null; when both are given, the resort's position, title and photo
     * override the service entry's. Titles over 20 characters are cut to 20 and end with "...", so
     * a 25-character name keeps its first 20 characters.
     */
    public MapInfoWindowAdapter(Context context, ServiceEntry serviceEntry, Resort resort) {
        this.context = context;
        infoView = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_info_window_simple, null);
        new DatabaseHelper("datos_estaticos.db");

        if (serviceEntry != null) {
            new LatLng(serviceEntry.getLatitude(), serviceEntry.getLongitude());
            lat = serviceEntry.getLatitude();
            lng = serviceEntry.getLongitude();
            title = serviceEntry.getTitle();
            // The first tag is used as the image URL.
            if (serviceEntry.getTags().size() > 0){
                imageUrl = serviceEntry.getTags().get(0);
            }
            if (title.length() > 20) {
                title = title.substring(0, 20) + "...";
            }
        }

        if (resort != null) {
            lat = resort.getLatitude();
            lng = resort.getLongitude();
            new LatLng(lat, lng);
            title = resort.provider;
            if (resort.getPhotoList().size() > 0){
                imageUrl = resort.getPhotoList().get(0).getImageUrl();
            }
            if (title.length() > 20) {
                title = title.substring(0, 20) + "...";
            }
        }

    }

    /**
     * Both callbacks set imageLoaded and record the URL, so later redraws stop reloading. Only
     * success calls refreshMarker, because the map draws the info window as a snapshot and must
     * reshow it to display the new bitmap.
     */
    private void loadImage(ImageView view, final String url ){
        RequestCreator requestCreator = Picasso.get().load(url);
        requestCreator.error(R.drawable.no_feed);
        final ImageView finalView = view;
        requestCreator.into(view, new Callback() {

            @Override
            public void onSuccess() {
                finalView.setVisibility(View.GONE);

                finalView.setVisibility(View.VISIBLE);
                imageLoaded = true;
                loadedUrl = url;
                refreshMarker();
            }

            @Override
            public void onError(Exception e) {

                imageLoaded = true;
                loadedUrl = url;

            }
        });
    }

    @Override
    public View getInfoContents(Marker marker) {
        // infoView is shared, so these lookups return the same widgets on every call, and settings
        // from earlier callbacks, such as the panorama icon's visibility, carry over.
        InfoWindowViewHolder viewHolder = new InfoWindowViewHolder();
        this.marker = marker;
        viewHolder.title = (TextView) infoView.findViewById(R.id.titleFavMapa);
        viewHolder.snippet = (TextView) infoView.findViewById(R.id.snippetFavMapa01);

        ViewHelper.setBoldFont(viewHolder.title, context);
        ViewHelper.setRegularFont(viewHolder.snippet, context);


        // Both URLs are built from the marker's current position at 323x200 and passed through
        // AppConstants.serverUrl. panoramaUrl is the picture itself, and metadataUrl returns a
        // reply whose status says whether a panorama exists.
        final String panoramaUrl = AppConstants.serverUrl("http://maps.googleapis.com/maps/api/streetview?size=323x200&location=" + marker.getPosition().latitude + "," + marker.getPosition().longitude + "&key=YOUR_GOOGLE_MAPS_API_KEY");
        String metadataUrl = AppConstants.serverUrl("https://maps.googleapis.com/maps/api/streetview/metadata?size=323x200&location=" + marker.getPosition().latitude + "," + marker.getPosition().longitude + "&key=YOUR_GOOGLE_MAPS_API_KEY");


        // While refreshMarker is running and no image has loaded, the current imageUrl is loaded.
        // Otherwise the metadata is requested unless the image has loaded and already points at
        // panoramaUrl.
        if(refreshing && !imageLoaded) {
            final ImageView view = ((ImageView) infoView.findViewById(R.id.camFavMapa));

            loadImage(view, imageUrl);

        } else if (!imageLoaded || !imageUrl.equalsIgnoreCase(panoramaUrl)) {
            // Ask Street View whether a panorama exists at this position
            new com.loopj.android.http.AsyncHttpClient().get(metadataUrl, new com.loopj.android.http.RequestParams(), new com.loopj.android.http.JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String response, Throwable throwable) {
                    // On failure only the panorama icon is hidden. imageUrl keeps its earlier
                    // value, and the marker is redrawn only while no image has loaded, since a
                    // redraw after that asks again.
                    hasPanorama = false;
                    infoView.findViewById(R.id.imgInfowindowIconoPanorama).setVisibility(View.GONE);
                    if (!imageLoaded) refreshMarker();
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    hasPanorama = false;
                    infoView.findViewById(R.id.imgInfowindowIconoPanorama).setVisibility(View.GONE);
                    if (!imageLoaded) refreshMarker();
                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    AppMessages.log("URL PREVIE " + panoramaUrl);

                    // A different imageUrl clears imageLoaded, so the redraw below loads the new
                    // picture instead of keeping the old one.
                    if (imageUrl != null && panoramaUrl != null && !imageUrl.equalsIgnoreCase(panoramaUrl)) {
                        imageLoaded = false;
                    }
                    // imageUrl becomes panoramaUrl either way. The panorama icon shows only when
                    // the reply's status is "OK".
                    if ("OK".equals(response.optString("status"))) {
                        imageUrl = panoramaUrl;
                        hasPanorama = true;
                        infoView.findViewById(R.id.imgInfowindowIconoPanorama).setVisibility(View.VISIBLE);
                    } else {
                        imageUrl = panoramaUrl;
                        hasPanorama = false;
                        infoView.findViewById(R.id.imgInfowindowIconoPanorama).setVisibility(View.GONE);
                    }
                    // Because refreshing is true and imageLoaded is false, the getInfoContents
                    // call made inside refreshMarker now takes the load branch.
                    refreshMarker();
                }
            });
        }

        // Title and snippet are read from the marker on every call.
        viewHolder.title.setText(marker.getTitle());
        viewHolder.snippet.setVisibility(View.VISIBLE);
        viewHolder.snippet.setText(marker.getSnippet());

        return infoView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame, so only getInfoContents supplies
        // the body.
        return null;
    }

    /**
     * refreshing is true only for the length of this call. Calls to getInfoContents made
     * synchronously inside it take the image-loading branch, while the delayed call runs with
     * refreshing false.
     */
    public void refreshMarker() {
        if (marker != null) {
            refreshing = true;

            // Hiding and then showing forces the map to call getInfoContents and redraw the
            // window. The show posted 200 ms later repeats that once the current call has
            // returned.
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        marker.showInfoWindow();
                    }
                }, 200);
            } else {
                // Opening a hidden window also calls getInfoContents.
                marker.showInfoWindow();
            }
            refreshing = false;
        }
    }

    static class InfoWindowViewHolder {
        TextView title, snippet;
    }

}
