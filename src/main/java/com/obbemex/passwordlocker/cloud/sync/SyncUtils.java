/*
 * Small sync helpers. One requests a normal, non-manual sync for a given account and authority.
 * The other tells whether a named process is running in the foreground, which SyncBroadcast uses
 * to decide when to sync.
 */
package com.obbemex.passwordlocker.cloud.sync;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class SyncUtils {
	
	private static String TAG = SyncUtils.class.getCanonicalName();

	public static void startSync(Account account, String authority,
			ContentResolver cr) {
		

		// Enable Synchronization
		ContentResolver.setIsSyncable(account, authority, 1);

		// Request Synchronization
		Bundle extras = new Bundle();

		// With all three flags false, this is a regular request that follows the user's auto-sync
		// settings and normal retry.
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
		ContentResolver.requestSync(account, authority, extras);

	}

	/**
	 * Names are matched case-insensitively, and the importance must be exactly
	 * IMPORTANCE_FOREGROUND, so a visible process that is not in the foreground gives false. The
	 * method returns at the first match.
	 */
	public static boolean isProcessOnForeground(Context context, String processName){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for(RunningAppProcessInfo appProcess : appProcesses){
			if(appProcess.processName.equalsIgnoreCase(processName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				return true;
			}
		}
		return false;
	}
}
