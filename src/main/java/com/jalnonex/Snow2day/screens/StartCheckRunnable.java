/*
 * Fallback start detector: every 500 ms it checks whether the VideoView position has left 0 and
 * then calls showVideo, which removes this task.
 */
package com.jalnonex.Snow2day.screens;

class StartCheckRunnable implements Runnable {

    final VideoPreparedListener listener;

    StartCheckRunnable(VideoPreparedListener videoPreparedListener) {
        this.listener = videoPreparedListener;
    }

    @Override
    public void run() {
        if(listener.screen.videoView.getCurrentPosition()!=0) {
            listener.showVideo();
        }else{
            //sigue esperando
            listener.screen.handler.postDelayed(this, 500);
        }
    }
}
