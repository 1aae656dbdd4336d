// Stand-in for OneSignal 3.x's com.onesignal.NotificationExtenderService (push service). OneSignal
// starts it for each push it receives; here a run or test delivers a push by starting the app's
// subclass (startService, or Robolectric.buildService(...).create().startCommand(0, 1)). Each push is
// handed to onNotificationProcessing.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Each start passes an empty result, unlike OneSignal, which fills it from the push's data.
 */
public abstract class NotificationExtenderService extends Service {
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onNotificationProcessing(new OSNotificationReceivedResult());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
