/*
 * Hosts ScreenServices in a FrameLayout with a fixed id under a custom title bar, adding the
 * fragment only on first creation. Permission results are forwarded to it, and start and stop are
 * reported to the app.
 */
package com.jalnonex.Snow2day.screens;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;

public class ScreenServicesActivityWraper extends androidx.fragment.app.FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout rootView = new FrameLayout(this);
		// The same id is used to find the fragment again when forwarding permission results.
		rootView.setId(10101010);
		// The window feature must be requested before setContentView, and the title layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(rootView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

		// After recreation the fragment manager restores the existing fragment, so adding another
		// one would stack a duplicate.
		if (savedInstanceState == null){
			ScreenServices screenServices = new ScreenServices();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(rootView.getId(), screenServices);
			fragmentTransaction.commit();
		}
	}

	/**
	 * The location permission is requested through this activity, so its answer is handed on to
	 * the services list, which starts the position search on a grant.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		getSupportFragmentManager().findFragmentById(10101010).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop, like the calls in ScreenServices.
		Snow2dayApp.onActivityResumed();

	}

	@Override
	public void onStop() {
		super.onStop();
		Snow2dayApp.onActivityStopped();
	}
}
