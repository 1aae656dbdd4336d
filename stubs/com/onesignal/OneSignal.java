// Stand-in for OneSignal 3.x's com.onesignal.OneSignal (push service). Initialising does nothing: no
// push arrives by itself. A run or test delivers a push by starting the app's
// NotificationExtenderService (see that class).
package com.onesignal;

import android.content.Context;

/**
 * Here init does nothing, whereas OneSignal's registers the device for pushes, and the builder's
 * settings are only stored.
 */
public class OneSignal {
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            this.unsubscribeWhenDisabled = set;
            return this;
        }

        public void init() {
        }
    }
}
