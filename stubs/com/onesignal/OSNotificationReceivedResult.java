// Stand-in for OneSignal 3.x's com.onesignal.OSNotificationReceivedResult (push service): a received
// push. The app reads none of its fields.
package com.onesignal;

/**
 * No payload, unlike OneSignal's.
 */
public class OSNotificationReceivedResult {
    OSNotificationReceivedResult() {
    }
}
