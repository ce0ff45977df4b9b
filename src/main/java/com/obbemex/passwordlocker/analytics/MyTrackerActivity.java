package com.obbemex.passwordlocker.analytics;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Base of the app's screens: each start of a screen is sent to the app tracker as a screen view.
 */
public class MyTrackerActivity extends AppCompatActivity {

	@Override
	protected void onStart() {
		super.onStart();
		Tracker tracker = ((AnalyticsApplication) getApplication())
				.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(getClass().getSimpleName());
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
