package com.jalnonex.Snow2day.screens;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import com.jalnonex.Snow2day.app.Snow2dayApp;

/**
 * Listener cuando se prepara el video para renderizar.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    /**
     * duration is read once on prepare and used by ProgressUpdateRunnable as the denominator;
     * position holds the latest playback time in ms.
     */
    int duration;
    int position;

    final ScreenImageFull screen;

    VideoPreparedListener(ScreenImageFull screenImageFull) {
        this.screen = screenImageFull;
        duration = 0;
        position = 0;
    }

    /**
     * Called by whichever comes first, the 500 ms poll or the render-start event; a second call
     * only repeats the same visibility changes. Removing the poll ends the waiting loop.
     */
    final void showVideo(){
        screen.gallery.setVisibility(View.GONE);
        screen.videoLoader.setVisibility(View.GONE);
        screen.updatedText.setVisibility(View.INVISIBLE);
        screen.videoView.setBackgroundColor(Color.TRANSPARENT);
        screen.progressBar.setVisibility(View.VISIBLE);
        screen.pageIndicator.setVisibility(View.INVISIBLE);
        screen.handler.removeCallbacks(screen.startCheckTask);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        // Stored so togglePlayback and the ad callbacks can pause and resume it.
        screen.mediaPlayer = mediaPlayer;

        //Limitamos número de veces que se repite.
        mediaPlayer.setLooping(false);
        duration = screen.videoView.getDuration();

        // If an ad is shown, the ad callbacks start playback later.
        if(!((Snow2dayApp)screen.getApplicationContext()).isAdFree() && screen.interstitialAd != null){
            screen.interstitialAd.show(screen);
        }else if(!screen.paused && screen.mediaPlayer !=null){
            screen.mediaPlayer.start();
        }


        //Timer para detectar inicio del stream.
        screen.startCheckTask = new StartCheckRunnable(this);

        // Two timers: one polls every 500 ms until the position moves, the other refreshes
        // progress every 100 ms.
        screen.handler.postDelayed(screen.startCheckTask, 500);

        //Timer para actualizar interfaz.
        screen.progressHandler = new Handler();
        screen.progressTask = new ProgressUpdateRunnable(this);
        screen.progressHandler.postDelayed(screen.progressTask, 100);

        //Listener para mostrar el video al comenzar el renderizado.
        mediaPlayer.setOnInfoListener(new RenderStartListener(this));

        //Listener para el final del video, para detener stream.
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
    }
}
