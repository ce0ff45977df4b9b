/*
 * Watches outgoing call broadcasts for a dialed number that unlocks the app. The number must be a
 * star followed by 4 to 12 digits, stealth mode must be on, and the digits after the star must
 * equal the stored password. Then the call's result data is cleared and a broadcast carrying the
 * password goes to CalculatorWidgetReceiver.
 */
package com.obbemex.passwordlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.SystemObject;

public class OutgoingCallProcessor extends BroadcastReceiver {

	public static String INTENT_PASSWORD = "INTENT_PASSWORD";
	private static final String REGEX_MATCH = "^\\*\\d{4,12}";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getExtras() == null)
			return;

		Log.d("", "OutGoing Received");

		String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

		boolean b = false;
		if (phone != null) b = phone.matches(REGEX_MATCH);
		if (!b) return;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean stealthMode = prefs.getBoolean("sp_key_stealth_mode", false);
		if (!stealthMode) return;

		// Drops the star: "*1234" becomes "1234" for the comparison.
		phone = phone.substring(1, phone.length());
		SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
		String pass = sysObj.getPass();
		boolean isCorrect = stealthMode && phone.equals(pass);
		
		if(isCorrect){
			// Null result data cancels the call in the ordered outgoing-call broadcast.
			setResultData(null);

			Intent intent2 = new Intent(context, CalculatorWidgetReceiver.class);
			intent2.setAction(CalculatorWidgetReceiver.ACTION);
			intent2.putExtra("pass", pass);
			context.sendBroadcast(intent2);
		}
	}
}
