/*
 * Polls the screen's VideoView every 100 ms, stores its position on the shared
 * VideoPreparedListener and shows it as a 0–100 percentage on the progress bar.
 */
package com.jalnonex.Snow2day.screens;

class ProgressUpdateRunnable implements Runnable {

    final VideoPreparedListener listener;

    ProgressUpdateRunnable(VideoPreparedListener videoPreparedListener) {
        this.listener = videoPreparedListener;
    }

    @Override
    public void run() {
        listener.position = listener.screen.videoView.getCurrentPosition();

        try{
            // Integer percentage, e.g. 4500 ms into a 9000 ms clip gives 4500*100/9000 = 50; if
            // duration is still 0 the division throws, the catch swallows it and no repost
            // happens, so polling stops.
            listener.screen.progressBar.setProgress(listener.position*100/listener.duration);
            // Reposts only below 100, so the loop ends once the bar is full; stopVideo and
            // stopCallbacks also remove it early.
            if(listener.screen.progressBar.getProgress()<100) {
                listener.screen.progressHandler.postDelayed(this, 100);
            }
        }catch (Exception e){
            //Se ignora el error.
        }
    }
}
