package com.obbemex.passwordlocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. Stealth mode disables this component to hide the icon; it only opens login.
 */
public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
