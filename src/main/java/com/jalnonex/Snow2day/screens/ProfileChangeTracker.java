/*
 * Waits for the Facebook profile to change after login, then asks the owning screen to fetch the
 * profile and stops tracking, so the fetch runs once.
 */
package com.jalnonex.Snow2day.screens;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

class ProfileChangeTracker extends
		ProfileTracker {

	final FacebookLoginCallback callback;

	ProfileChangeTracker(FacebookLoginCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onCurrentProfileChanged(Profile oldProfile,
			Profile currentProfile) {
		this.callback.login.fetchFacebookProfile();
		this.callback.profileTracker.stopTracking();

	}
}
