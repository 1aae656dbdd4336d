/*
 * Takes the result of a Facebook login started from ScreenLogin. On success it calls
 * ScreenLogin.fetchFacebookProfile, either at once when a profile is already loaded or later
 * through a ProfileChangeTracker kept in profileTracker. Errors are logged and shown as a toast,
 * and cancellation is ignored.
 */
package com.jalnonex.Snow2day.screens;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.KmsGraphController;

class FacebookLoginCallback
		implements FacebookCallback<LoginResult> {

	final ScreenLogin login;

	/**
	 * Set only when onSuccess finds no profile yet; ProfileChangeTracker reads it to stop itself.
	 */
	ProfileTracker profileTracker;

	FacebookLoginCallback(ScreenLogin login) {
		this.login = login;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onError(FacebookException error) {
		KmsGraphController.logApiTimeout(login.getApplication(),
				error.getLocalizedMessage());
		AppMessages.showToastText(
				error.getLocalizedMessage(), login);
	}

	@Override
	public void onSuccess(LoginResult result) {

		// the profile may not be loaded yet; wait for it before fetching
		if (Profile.getCurrentProfile() == null)
			profileTracker = new ProfileChangeTracker(this);
		else
			login.fetchFacebookProfile();

	}

}
