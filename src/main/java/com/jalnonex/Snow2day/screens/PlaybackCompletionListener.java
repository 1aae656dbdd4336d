/*
 * Handles the end of webcam playback: when the media player reports completion it writes a debug
 * log line and calls stopVideo on the screen reached through the shared VideoPreparedListener,
 * which returns the screen to gallery mode and cancels both polling timers.
 */
package com.jalnonex.Snow2day.screens;

import android.media.MediaPlayer;
import android.util.Log;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.jalnonex.Snow2day.app.Snow2dayApp;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final VideoPreparedListener listener;

    PlaybackCompletionListener(VideoPreparedListener videoPreparedListener) {
        this.listener = videoPreparedListener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        if(!((Snow2dayApp)listener.screen.getApplicationContext()).isAdFree()){
            InterstitialAd interstitialAd = listener.screen.interstitialAd;
        }
        Log.d("TAG", "The interstitial wasn't loaded yet.");
        listener.screen.stopVideo();
    }
}
