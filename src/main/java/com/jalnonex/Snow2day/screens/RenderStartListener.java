/*
 * Shows the video once MediaPlayer reports that the first frame is rendering, by calling showVideo
 * on the shared VideoPreparedListener; other info codes return false so they stay unhandled.
 */
package com.jalnonex.Snow2day.screens;

import android.media.MediaPlayer;

class RenderStartListener implements MediaPlayer.OnInfoListener {

    final VideoPreparedListener listener;

    RenderStartListener(VideoPreparedListener videoPreparedListener) {
        this.listener = videoPreparedListener;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        //Al comenzar el renderizado se muestra el video.
        if(what==MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
            listener.showVideo();
            return true;
        }
        return false;
    }
}
