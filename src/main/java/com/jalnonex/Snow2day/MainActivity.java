/*
 * Shows the main layout under a custom title bar and keeps its title text and favourite button for
 * subclasses.
 */
package com.jalnonex.Snow2day;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class MainActivity extends FragmentActivity {
	protected TextView titleView;
	protected Button favouriteButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before setContentView, and its layout is set
		// right after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.main);

	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);




	    // Title bar views
	    titleView = (TextView)findViewById(R.id.title);
	    favouriteButton = (Button)findViewById(R.id.button_favourite);

	}

	
	
}
