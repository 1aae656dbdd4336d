/*
 * Handles silent OneSignal pushes by queuing CheckFavoritesNotificationsService, but only when the
 * user has favorites and at most once every 30 seconds. The static previousExecutionTime, shared
 * by all instances in the process, records when a job was last queued.
 */
package com.jalnonex.Snow2day.notifications;

import android.content.Intent;

import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.util.AppMessages;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.util.Date;

/**
 * Esta clase se lanza cuando se recibe un mensaje tipo SILENT desde OneSignal y encola
 * el servicio CheckFavoritesNotificationsService.
 */

public class NotificationExtenderOneSignal extends NotificationExtenderService {

    /**
     * Null in a new process, so the first push after startup always passes the time check.
     */
    static Date previousExecutionTime;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        AppMessages.log("#####   SILENT NOTIFICATION RECEIVED !!  #####");

        try {
            // These defaults matter only while previousExecutionTime is null, and in that case the
            // null check already lets the push through.
            long diff = 10*60;
            long diffSeconds = 10*60;
            if (previousExecutionTime != null) {
                // Example: last run 45,000 ms ago gives 45 seconds, which is over 30, so it runs;
                // 20,000 ms gives 20, so it is skipped.
                diff = new Date().getTime() - previousExecutionTime.getTime();
                diffSeconds = diff / 1000;
            }

            if(FavoritesHelper.getFavoriteCount(getApplicationContext()) > 0 && (previousExecutionTime == null || diffSeconds > 30)) {
                AppMessages.log("#####   SILENT NOTIFICATION RECEIVED EXECUTING !!  #####");
                // Stamped before queuing, so a SecurityException from enqueue still blocks the
                // next 30 seconds.
                previousExecutionTime = new Date();
                Intent intent = new Intent();
                CheckFavoritesNotificationsService.enqueue(getApplicationContext(), intent);
            }
        } catch (SecurityException e) {
            AppMessages.log("ERROR Due not finished work!");
            AppMessages.logEvent(getApplicationContext(), "(Catch) NotificationExtenderOneSignal.onNotificationProcessing()");
        }

        // Returning true tells OneSignal not to display this notification.
        return true;
    }
}
