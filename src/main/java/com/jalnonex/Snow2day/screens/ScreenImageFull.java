/*
 * Full-screen activity that shows either a swipeable gallery of webcam images passed in the
 * launching intent or a single trail-map image, and can swap the gallery for a streamed webcam
 * clip. onCreate binds views once through initViews, while onStart re-reads the intent extras on
 * every start, fills the gallery and, unless the app is ad-free, loads an interstitial. Playback
 * runs togglePlayback → playVideo, which sets a proxied URL on the VideoView and installs a
 * VideoPreparedListener; that listener and its runnables read and write this activity's
 * package-visible fields (gallery, videoView, handlers, mediaPlayer, paused, interstitialAd). The
 * share button's context menu either shares the current image bitmap or downloads the clip with
 * VideoDownloadTask and shares the file.
 */
package com.jalnonex.Snow2day.screens;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.ImageShare;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rd.PageIndicatorView;
import com.raldetia.scrollgalleryviewOld.ScrollGalleryViewOld;
import media.webcam.model.Webcam;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

//Clase para mostrar la imagen en pantalla completa cuando el usuario lo decida.
    public class ScreenImageFull extends FragmentActivity {
        /**
         * Pager of webcam or trail-map bitmaps; its current selection also feeds buildVideoUrl and
         * getWebcamId.
         */
        ScrollGalleryViewOld gallery;
        /**
         * Video progress bar with max 100, filled by ProgressUpdateRunnable and reset by
         * stopVideo.
         */
        ProgressBar progressBar;
        /**
         * Created anew in each onPrepared, so it stays null until a video has been prepared;
         * stopVideo and stopCallbacks check for that.
         */
        Handler progressHandler;
        /**
         * Runs the 500 ms start check held in startCheckTask.
         */
        Handler handler = new Handler();
        PageIndicatorView pageIndicator;
        /**
         * Current polling runnables, kept so they can be removed from their handlers when playback
         * stops or the activity stops.
         */
        Runnable progressTask;
        Runnable startCheckTask;
        /**
         * True while the user has paused; onPrepared only auto-starts the player when it is false,
         * and stopVideo clears it.
         */
        boolean paused = false;
        /**
         * Set by VideoPreparedListener.onPrepared; null until the first clip is prepared, so every
         * caller checks it.
         */
        MediaPlayer mediaPlayer;
        private SharedPreferences prefs;
        /**
         * Page to open, from the intent; the value 99 switches onStart and shareImage to the
         * trail-map path instead of the webcam list.
         */
        private int clickedPosition;
        private ImageButton closeButton;
        /**
         * Webcam list from the intent's serializable extra; stays null when the intent carries no
         * extras.
         */
        private ArrayList<Webcam> webcams;
        private ActionBar actionBar;

        /**
         * Image URL from the intent, used for the trail-map image and for sharing it.
         */
        String url;
        VideoView videoView;
        private ProgressDialog progressDialog;
        private ImageButton playButton;
        private ImageButton shareButton;
        private LinearLayout closeContainer;
        private ImageButton stopButton;
        /**
         * Spinner shown while the clip buffers; hidden again by showVideo or stopVideo.
         */
        ProgressBar videoLoader;
        private Spinner timeSpinner;
        private LinearLayout playButtonContainer;
        private TextView secondarySourceText;
        ImageLoader imageLoader = ImageLoader.getInstance();
        private TextView sourceText;
        TextView updatedText;
        private TextView playLabel;
        private String resortName;
        /**
         * Resort id of the page shown, refreshed by togglePlayback before each play or pause.
         */
        private int webcamId;
        /**
         * Source of resort names for ids; lightDb supplies the version number used in video URLs.
         */
        private DatabaseHelper staticDb;
        private DatabaseHelper lightDb;
        /**
         * Null until loadInterstitialAd's callback succeeds and set back to null on load failure;
         * when present, VideoPreparedListener shows it instead of starting playback.
         */
        InterstitialAd interstitialAd;
        private Button timeSelectorButton;


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, otherwise Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.main_webcams_full);
            //pasamos a layout moderno, definiendo los componentes visuales

            initViews(); //inicializamos componentes visuales que necesiten configuración

        }

        /**
         * Logs the play event, builds the clip URL, routes it through the app's video proxy and
         * hands it to the VideoView; the rest of start-up happens asynchronously in
         * VideoPreparedListener.
         */
        private void playVideo(){

            AppMessages.log("PLAYING.........");
            logPlayEvent();

            String url = buildVideoUrl();
            try{
                Uri videoUri;
                Snow2dayApp ctx = (Snow2dayApp) this.getApplicationContext();

                videoUri = Uri.parse(Snow2dayApp.getVideoProxy(this).getProxyUrl(url));
                videoView.setVideoURI(videoUri);
             }catch (Exception e){
                e.printStackTrace();
                // On failure togglePlayback runs with the play button already selected and the
                // stop button visible, so it takes its pause branch and marks the screen paused.
                togglePlayback();
            }

            // Installed on every call, also after a failure above; the prepared callback drives
            // autoplay, the interstitial, both timers and the info and completion listeners.
            videoView.setOnPreparedListener(new VideoPreparedListener(this));

        }

        /**
         * Three-way switch driven by view state rather than a single flag: a hidden stop button
         * means nothing is loaded, so a new clip starts; a visible stop button while paused
         * resumes; anything else pauses.
         */
        private void togglePlayback(){
            // Refreshes webcamId and resortName from the page indicator's selection so
            // logPlayEvent reports the resort now on screen.
            if(webcams!=null && webcams.size()>0){
                webcamId = webcams.get(pageIndicator.getSelection()).getResortId();
                resortName = staticDb.getNameResort(webcamId);
            }
            boolean playing = playButton.isSelected();

            // Stop button hidden means the initial state or the state after stopVideo: the gallery
            // is swapped for the video view and the buffering spinner is shown before loading.
            if (!playing && stopButton.getVisibility() == View.GONE) {
                gallery.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoLoader.setVisibility(View.VISIBLE);
                playButton.setSelected(true);
                playLabel.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);

                playVideo();

            }else if(stopButton.getVisibility() == View.VISIBLE && paused){
                //Si está en pausa, seguimos con la reproducción.
                paused = false;
                // mediaPlayer is null until a clip has been prepared, so resuming earlier only
                // changes the button state.
                if(mediaPlayer!=null){
                    mediaPlayer.start();
                }
                playButton.setSelected(true);
                playButton.setPressed(false);

            }else {
                // Pause branch; the flag is set even when no player exists yet, so onPrepared will
                // then not auto-start.
                paused = true;
                if (mediaPlayer != null)
                {
                    int timeElapsed = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                }
                playButton.setSelected(false);
                playButton.setPressed(true);
            }
        }

        /**
         * Registramos en Firebase Analytics el evento de reproduccion de video.
         */
        private void logPlayEvent() {
            Bundle aProps = new Bundle();
            // resortName comes from togglePlayback or readIntentExtras and may still be null when
            // neither has set it.
            aProps.putString(FirebaseAnalytics.Param.ITEM_NAME,resortName);
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("Play_WebcamVideo",aProps);
        }

        /**
         * Loads the bitmap of what is on screen through the image loader and shares it once
         * loading completes: the intent URL in trail-map mode (99), otherwise the image of the
         * gallery's current webcam; without a webcam list it shows a download error instead.
         */
        private void shareImage()  {
            if(clickedPosition==99)
            {
                imageLoader.loadImage(url,new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ImageShare.shareBitmap(ScreenImageFull.this, loadedImage);
                    }
                });
            }else if(webcams!=null){
                int position = gallery.getCurrentItem();
                // An index past the list falls back to the first webcam, e.g. current item 5 with
                // 3 webcams shares webcam 0.
                if(position >= webcams.size()){
                    position=0;
                }
                imageLoader.loadImage(webcams.get(position).getImageUrl(), new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ImageShare.shareBitmap(ScreenImageFull.this, loadedImage);
                    }
                });
            }else{
                AppMessages.showMessage(getString(R.string.error_downloading),this);
            }
        }

        /**
         * Downloads the same proxied clip that playVideo streams; the file name is the normalized
         * resort name plus the webcam id, and the period suffix is added inside the task.
         */
        private void downloadVideo()  {
            String url = buildVideoUrl();
            int webcamId = getWebcamId();

            try {
                Snow2dayApp ctx = (Snow2dayApp) this.getApplicationContext();

                String proxyUrl =  Snow2dayApp.getVideoProxy(this).getProxyUrl(url);

                // params[0] is the proxy URL and params[1] the base file name, e.g. resort "Alto
                // Pingüino" with id 12 gives "Alto_Pinguino12".
                new VideoDownloadTask().execute(proxyUrl,normalizeFileName(resortName)+webcamId);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * Relays out the progress bar and labels when the activity receives a configuration
         * change: both orientations hide the action bar and use 60 dp side margins; landscape uses
         * a 0 dp bottom margin and hides the hint image and source texts, portrait uses 15 dp and
         * shows them.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            int sdkVersion = Build.VERSION.SDK_INT;
            // Full-width bar, 3 dp high, converted to pixels for the current density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    UnitConverter.dipToPixels(getApplicationContext(), 3.0f));

            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                if(sdkVersion >= Build.VERSION_CODES.HONEYCOMB){
                    if(actionBar!=null){
                        actionBar.hide();
                    }
                }
                findViewById(R.id.imgSugerencia_landscape).setVisibility(View.GONE);
                params.setMargins(UnitConverter.dipToPixels(getApplicationContext(), 60.0f), 0,
                        UnitConverter.dipToPixels(getApplicationContext(), 60.0f),
                        UnitConverter.dipToPixels(getApplicationContext(), 0.0f));
                progressBar.setLayoutParams(params);
                sourceText.setVisibility(View.GONE);
                secondarySourceText.setVisibility(View.GONE);
            }else{
                //También se oculta la barra en vertical.
                if(sdkVersion >= Build.VERSION_CODES.HONEYCOMB){
                    if(actionBar!=null){
                        actionBar.hide();
                    }
                }
                params.setMargins(UnitConverter.dipToPixels(getApplicationContext(), 60.0f), 0,
                        UnitConverter.dipToPixels(getApplicationContext(), 60.0f),
                        UnitConverter.dipToPixels(getApplicationContext(), 15.0f));
                progressBar.setLayoutParams(params);
                sourceText.setVisibility(View.VISIBLE);
                secondarySourceText.setVisibility(View.VISIBLE);
                findViewById(R.id.imgSugerencia_landscape).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            // Ids match those added in onCreateContextMenu: 1 downloads and shares the clip, 2
            // shares the image.
            switch (item.getItemId()){
                case 1:
                    downloadVideo();
                    break;
                case 2:
                    shareImage();
                    break;
                default:
                    break;
            }
            return super.onContextItemSelected(item);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
            // Image sharing is always offered; video sharing only while the play button container
            // is visible.
            menu.add(1, 2, 0, getString(R.string.share_image));
            if(playButtonContainer.getVisibility()==View.VISIBLE){
                menu.add(1, 1, 0, getString(R.string.share_video));
            }
        }

        @Override
        protected void onPause(){
            super.onPause();
            Snow2dayApp.clearInterstitial();
        }

        @Override
        protected void onResume() {
            super.onResume();
            Snow2dayApp.setInterstitial();
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            // Clearing after super also drops the fragment state super just wrote, so nothing is
            // restored on recreation and onStart rebuilds the screen from the intent.
            super.onSaveInstanceState(outState);
            // descarta el estado guardado
            outState.clear();
        }

        /**
         * Runs on every start, not only after creation, so extras are re-read and the gallery set
         * up again each time the activity becomes visible; the trail-map branch never loads an
         * interstitial.
         */
        @Override
        public void onStart(){
            super.onStart();

            readIntentExtras();
            if(clickedPosition == 99){
                showTrailMap();
            }else{
                //AdMob Interstitial
                if(!((Snow2dayApp)getApplicationContext()).isAdFree()){
                    loadInterstitialAd();
                }
                // A missing or empty webcam list leaves the gallery unset.
                if(webcams!=null && webcams.size()>0)
                {
                    showWebcamGallery();
                }
            }
            Snow2dayApp.onActivityResumed();
        }

        @Override
        public void onStop() {
            super.onStop();
            // Cancels pending timers so they stop polling the VideoView while the activity is not
            // visible.
            stopCallbacks();
            Snow2dayApp.onActivityStopped();
        }

        /**
         * Returns the screen to gallery mode: restores labels and page indicator, stops the
         * VideoView, resets the progress bar and paused flag and removes both timers;
         * package-visible so PlaybackCompletionListener can call it.
         */
        final void stopVideo() {

            playLabel.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);
            videoLoader.setVisibility(View.GONE);
            playButton.setSelected(false);
            if(progressHandler!=null) progressHandler.removeCallbacks(progressTask);
            updatedText.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setProgress(0);
            paused = false;
            stopCallbacks();

        }

        /**
         * Downloads a clip into the public Downloads folder in the background, then shares the
         * file on the main thread; the progress dialog covers the whole download.
         */
        private class VideoDownloadTask extends AsyncTask<String, Void, Boolean> {
            private String filePath;

            @Override
            protected Boolean doInBackground(String[] params) {
                try {
                    URL url = new URL(params[0]);
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // 25 s to connect and 50 s per read; exceeding either throws into the catch
                    // below.
                    connection.setConnectTimeout(25000);
                    connection.setReadTimeout(50000);
                    connection.connect();

                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());

                    // Path is base name, "_3d" when 72h is chosen, then ".mp4", e.g.
                    // "Alto_Pinguino12_3d.mp4"; kept in a field so onPostExecute can share it.
                    filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + params[1]+getSuffix()+".mp4";

                    FileOutputStream outputStream = new FileOutputStream(filePath);
                    byte data[] = new byte[1000];
                    int count;

                    // Copies in 1000-byte chunks until read reports end of stream.
                    while ((count = inputStream.read(data)) > 0) {
                        outputStream.write(data, 0, count);
                    }

                    inputStream.close();
                    outputStream.close();

                } catch (Exception e) {
                    AppMessages.log("Error descargando GIF ->"+e);
                    e.printStackTrace();
                    // Any failure while connecting, reading or writing returns false, which
                    // onPostExecute turns into an error toast.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
                // Its window is made transparent and its content replaced after show(), once the
                // dialog has built its own layout, so the custom spinner layout is what remains
                // visible.
                progressDialog.getWindow().
                        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.custom_progressdialog_simple);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                progressDialog.dismiss();
                // true means the whole stream was written to filePath.
                if (success) {
                    ImageShare.shareVideo(filePath,ScreenImageFull.this);
                } else {
                    AppMessages.showToastInfo(
                            getString(R.string.error_downloading),
                            ScreenImageFull.this
                    );
                }

            }
        }





        private void openTimeSelector() {
            // Opens the spinner's choice list from the separate selector button; the choice is
            // handled in onTimeSelected.
            timeSpinner.performClick();
        }

        /**
         * Sets the gallery to webcam mode (mode 1, zoom on, no thumbnails), selects the clicked
         * page and then fetches every webcam image asynchronously, replacing the matching page's
         * bitmap as each load finishes.
         */
        private void showWebcamGallery() {
            if (webcams.size() > 0) {

                try{
                    int height=100;

                    gallery.setThumbnailSize(height);
                    gallery.setZoomEnabled(true);
                    gallery.initViewPager(getSupportFragmentManager());

                    // One indicator dot per webcam.
                    pageIndicator.setCount(webcams.size());

                    boolean thumbnailsVisible = false;


                    gallery.setThumbnailsVisible(thumbnailsVisible);
                    gallery.setShowControls(true);
                    gallery.setMode(1);
                    gallery.setTextViews(this.sourceText, this.secondarySourceText, null,this.playButtonContainer,this.timeSelectorButton,resortName,this.pageIndicator,updatedText);

                    // The list is set first, then the clicked page is selected, its info shown and
                    // its video availability checked.
                    gallery.setArrayWebcams(webcams);
                    //Muestra el elemento seleccionado por default
                    gallery.setPageSelected(clickedPosition); //Página seleccionada
                    gallery.updateWebcamInfo(clickedPosition);

                    gallery.checkWebcamVideo(clickedPosition);

                    // Loads run concurrently and may finish in any order, so each callback maps
                    // its URI back to an index instead of relying on the loop counter.
                    for(int i=0; i<webcams.size();i++)
                    {
                        imageLoader.loadImage(webcams.get(i).getImageUrl(), new SimpleImageLoadingListener(){
                            //Posición de la webcam con esa imagen, o 100 si no está.
                            private int findPosition(ArrayList<Webcam> webcams, String imageUri)
                            {
                                // Case-insensitive URL match; with duplicate URLs the first index
                                // wins.
                                for (int i=0;i<webcams.size();i++)
                                {
                                    if(webcams.get(i).getImageUrl().equalsIgnoreCase(imageUri))
                                    {
                                        return i;
                                    }
                                }
                                return 100;
                            }
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                int position = findPosition(webcams,imageUri);
                                gallery.replaceBitmap(loadedImage, position);
                            }
                        });
                    }
                    //Configuración del layout padre para que no bloquee clicks.
                    ((LinearLayout)sourceText.getParent()).setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {

                        }

                    });
                } catch (Exception e) {
                    // Any exception while setting up is logged, leaving the gallery as far as it
                    // got.
                    AppMessages.log("Error cargando array de Bitmaps para la gallery : " + e.getMessage());
                }

            }
        }





        /**
         * Uses the selected webcam's id when a list exists, otherwise the gallery's current
         * position is returned as the id.
         */
        private int getWebcamId() {
            int id = gallery.getCurrentPosition();
            if(webcams != null  && webcams.size()>0)
            {
                id = gallery.getSelectedWebcam().getId();
            }
            return id;
        }

        /**
         * Turns a resort name into a file-name and URL fragment: null becomes empty, spaces become
         * underscores, then NFD splits accented letters into base letter plus combining mark and
         * every non-ASCII character is dropped, e.g. "Alto Pingüino" → "Alto_Pinguino"; other
         * punctuation is kept.
         */
        public static String normalizeFileName(String value) {
            if(value==null){
                value = "";
            }
            value = value.replaceAll(" ", "_");

            return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        }

        /**
         * Trail-map mode: one image from the intent URL, zoom off, mode 3, no indicator dots and
         * no updated time; the bitmap is added only when its async load finishes, so the page may
         * fill in after this returns.
         */
        private void showTrailMap() {

            try {
                int height=100;

                gallery.setThumbnailSize(height);
                gallery.setZoomEnabled(false);
                gallery.initViewPager(getSupportFragmentManager());

                imageLoader.loadImage(url, new SimpleImageLoadingListener(){

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        gallery.addBitmap(loadedImage);
                    }

                });

                pageIndicator.setCount(0);
                updatedText.setVisibility(View.GONE);
                sourceText.setText(getString(R.string.trail_map));

                boolean thumbnailsVisible = false;


                gallery.setThumbnailsVisible(thumbnailsVisible);
                gallery.setShowControls(true);
                gallery.setMode(3);
                gallery.setTextViews(this.sourceText, this.secondarySourceText, null,this.playButtonContainer,this.timeSelectorButton,resortName,this.pageIndicator,updatedText);

                //Muestra el elemento seleccionado por default
                gallery.updateWebcamInfo(0);

                gallery.checkVideoAt(0);

            } catch (Exception e) {
                AppMessages.log("Error cargando array de Bitmaps para la gallery : " + e.getMessage());
            }


        }



        /**
         * Cancels both timers; the null checks cover screens where no clip was ever prepared.
         */
        private void stopCallbacks(){
            if(progressHandler!=null) progressHandler.removeCallbacks(progressTask);
            if(handler !=null) handler.removeCallbacks(startCheckTask);
        }


        /**
         * Carga el interstitial, para ser mostrado cuando corresponda.
         */
        private void loadInterstitialAd() {

            String adUnitId = "ca-app-pub-0000000000000000/0000000000";
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(
                    this,
                    adUnitId,
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // With no ad, onPrepared starts playback directly.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.d("TAG", "The ad was dismissed.");
                                    if(mediaPlayer!=null){
                                        mediaPlayer.start();
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.d("TAG", "The ad failed to show.");
                                    if(mediaPlayer!=null) {
                                        mediaPlayer.start();
                                    }
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Log.d("TAG", "The ad was shown.");
                                }
                            });
                        }
                    }
            );
        }



        /**
         * With no extras, url, clickedPosition and webcams keep their previous values, which are
         * null or 0 on the first start.
         */
        private void readIntentExtras(){

            final Bundle extras =  getIntent().getExtras();

            if(extras!=null){
                //Se trata de una webcam en particular, tomammos el URL y la ubicacion
                url = extras.getString("url");
                // A missing resortId is read as 0 and still looked up.
                int idResort = extras.getInt("resortId",0);
                resortName = staticDb.getNameResort(idResort);
                // A missing position is read as 0, the first page.
                clickedPosition = extras.getInt("wc_position_clicked");
                //Obtenemos el arreglo de las webcams de la intent
                webcams = (ArrayList<Webcam>)extras.getSerializable("webcams");
            }
        }



        /**
         * Builds the clip URL from base domain, normalized resort name, webcam id, period suffix
         * and a version query, e.g. resort "Alto Pingüino", id 12, 72h, version 7 gives base +
         * "Alto_Pinguino12_3d.mp4?=7".
         */
        private String buildVideoUrl() {
            final String CLOUD_DOMAIN = AppConstants.serverUrl("https://media-cdn.example/videos/");

            //Valor que provocará consulta de nuevo video.
            int version = ThreadLocalRandom.current().nextInt(1, 100000000);
            // Gallery position is used as the id when there is no webcam list.
            int wcId = gallery.getCurrentPosition();

            if(webcams != null && webcams.size()>0)
            {
                // Also refreshes resortName from the selected webcam's resort so name and id
                // match.
                Webcam currentWebcam = gallery.getSelectedWebcam();
                wcId = currentWebcam.getId();
                int resortId = currentWebcam.getResortId();
                resortName = staticDb.getNameResort(resortId);
            }
            if(lightDb !=null){
                // Whenever lightDb is set, its stored version replaces the random value, so the
                // query changes only when that version changes.
                version = lightDb.getDbVersion(3);
            }

            return CLOUD_DOMAIN+normalizeFileName(resortName)+wcId+getSuffix()+".mp4?="+version;
        }

    /**
     * Se definen las opciones para video en 24 y 72 horas.
     */
    private String getSuffix() {

            // Spinner position 1 (72h) gives "_3d" for both URL and file name; position 0 or a
            // missing spinner gives no suffix.
            String suffix = "";

            if(timeSpinner!=null && timeSpinner.getSelectedItemPosition()==1){
                suffix="_3d";
            }
            return suffix;
        }

        /**
         * Opens both databases, binds views, sets up the 24h/72h spinner and the progress bar
         * colour, hides the play container and selector button, and wires every click listener.
         */
        private void initViews(){

            staticDb = new DatabaseHelper("datos_estaticos.db");
            lightDb = new DatabaseHelper("datos_light.db");
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            Snow2day.currentContext = this;
            sourceText= (TextView)findViewById(R.id.textViewFuenteImageFull);
            secondarySourceText= (TextView)findViewById(R.id.textViewFuenteImageFull2);
            updatedText= (TextView)findViewById(R.id.tvWebcamFullUpdated);
            playLabel= (TextView)findViewById(R.id.tvPlayLabel);
            ViewHelper.setBoldFont(this.sourceText, this);
            ViewHelper.setRegularFont(this.secondarySourceText, this);
            ViewHelper.setBoldFont(this.updatedText, this);

            gallery = (ScrollGalleryViewOld) findViewById(R.id.scroll_gallery_view);

            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            boolean animEnabled = prefs.getBoolean(
                    "PREF_ANIM_ENABLED",
                    true
            );



            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // ActionBar and it's methods are only available since Honeycomb
                actionBar = this.getActionBar();
            }
            videoView = (VideoView) findViewById(R.id.imgContainerWebcamGif);
            videoLoader = (ProgressBar)findViewById(R.id.progressBar_webcam_gif);
            shareButton = (ImageButton) findViewById(R.id.imageButtonShareImage);
            playButton = (ImageButton) findViewById(R.id.imgBtnPlayWebcamGif);
            closeButton = (ImageButton) findViewById(R.id.imgButtonWebcamFullClose);
            stopButton = (ImageButton) findViewById(R.id.imgBtnStopWebcamGif);
            closeContainer = (LinearLayout)findViewById(R.id.linearWecamsContainerClose);
            playButtonContainer = (LinearLayout)findViewById(R.id.containerPlayButton);
            timeSelectorButton = (Button)findViewById(R.id.btnImageTimeSelector);
            //Configurar time Spinner para permitir elegir entre 24 y 3d.
            timeSpinner = (Spinner)findViewById(R.id.spinnerImageTimeSelector);

            //Spinner
            List<String> list = new ArrayList<String>();
            // Order matters: index 1 is the 72h option that getSuffix and onTimeSelected test for.
            list.add("24h");
            list.add("72h");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,  R.layout.time_selector_spinner, list);

        timeSpinner.setAdapter(dataAdapter);
            timeSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(
                                AdapterView<?> parent,
                                View arg1,
                                int position,
                                long arg3) {
                            onTimeSelected(position);
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                            //nothing.
                        }
                    }
            );

            pageIndicator = (PageIndicatorView)findViewById(R.id.pageIndicatorViewWebcams);
            progressBar = (ProgressBar)findViewById(R.id.ProgressbarVideo);
            progressBar.setProgress(0);
            progressBar.setMax(100);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // API 21+ tints the bar directly; older versions mutate the drawable first so the
                // colour filter does not reach other bars sharing the same drawable state.
                progressBar.setProgressTintList(ColorStateList.valueOf(this.getApplicationContext().getResources().getColor(R.color.v2_blue_1)));
            } else {
                Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
                progressDrawable.setColorFilter(this.getApplicationContext().getResources().getColor(R.color.v2_blue_1), android
                        .graphics.PorterDuff.Mode.SRC_IN);
                progressBar.setProgressDrawable(progressDrawable);
            }

            playButtonContainer.setVisibility(View.GONE);
            timeSelectorButton.setVisibility(View.GONE);

            //--SETEAMOS LISTENERS--//
            playButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });

            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopVideo();
                }
            });


            closeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeButton.performClick();
                    finish();

                }
            });

            // Registering makes showContextMenu on the share button call onCreateContextMenu;
            // without it no menu items would be added.
            this.registerForContextMenu(shareButton);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.showContextMenu();
                }
            });

            timeSelectorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTimeSelector();
                }
            });
        }

        /**
         * Logs an analytics event, sets ScreenResort's static flag and opens the remove-ads
         * screen.
         */
        private void unlockFromWebcam() {
            Bundle aProps = new Bundle();
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("Unlock_from_webcam",aProps);
            //Se define variable estática.
            ScreenResort.slideUpEnabled = true;
            Intent intent = new Intent(ScreenImageFull.this,ScreenRemoveAds.class);
            startActivity(intent);

        }

        /**
         * Acción cuando el usuario cambia la opción "24" "72".
         * @param position
         */
        private void onTimeSelected(int position) {
            //Si el usuario se encuentra en la opción mayor a 24 y no pagó, se le pide desbloquear la integración con
            //la webcam.
            if(position==1 && !((Snow2dayApp)getApplicationContext()).isVideoUnlocked()){
                //Regresa al valor anterior.
                timeSpinner.setSelection(0);
                // Resetting to 0 makes the spinner report position 0, which takes the else branch
                // and puts "24h" back on the button.
                unlockFromWebcam();
            }else{
                // Button text mirrors the spinner's current item, "24h" or "72h".
                timeSelectorButton.setText(timeSpinner.getSelectedItem().toString());
            }
        }

    }
