package com.obbemex.passwordlocker.cloud.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obbemex.passwordlocker.R;

public class ShareHelper {

	/**
	 * Hands the subject and the body to a mail or messaging app the user picks.
	 */
	public static void shareToGmail(Context context, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_via));
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
