package com.obbemex.passwordlocker.pininput;

import android.app.Application;

/**
 * Holds the time of the last pause of any screen, which AutoLogout compares against.
 */
public class MyApplication extends Application {

	public long mLastPause;

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
