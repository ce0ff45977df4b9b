/*
 * Hosts the sync adapter for the system and gives the rest of the app static helpers to start a
 * sync and to reach the stored sync marker. onBind hands out the binder of a single
 * CloudSyncAdapter that is built lazily. sync and requestSync both target the fixed account built
 * from SyncConstants, which is also the account whose user data the marker helpers read and write.
 */
package com.obbemex.passwordlocker.cloud.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.cloud.utils.Utils;

public class SyncService extends Service {
	
	private CloudSyncAdapter mSyncAdapter;

	@Override
	public IBinder onBind(Intent intent)
	{
		return getSyncAdapter().getSyncAdapterBinder();
	}

	/**
	 * Synchronized, so concurrent binds share one adapter per service instance. Passing true for
	 * autoInitialize tells the framework the adapter may be initialized automatically.
	 */
	private synchronized AbstractThreadedSyncAdapter getSyncAdapter() {
		log("getSyncAdapter()");
		if (mSyncAdapter == null) {
			mSyncAdapter = new CloudSyncAdapter(this, true);
			log("create mSyncAdapter");
		}
		return mSyncAdapter;
	}


	private static void log(String msg) {
		String tag = SyncService.class.getPackage().toString();

		Log.d(tag, msg);
	}
	
	public static void sync(Context mContext){
        // Runs before the network check, so the account step happens even when the toast path is
        // taken.
        Utils.addAccountExplicitly(mContext, SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE, SyncConstants.CONTENT_AUTHORITY);
        if(Utils.Network.isNetworkAvailable(mContext)){
            // A request is made only when isSyncActive returns false, so a call during a running
            // sync adds nothing.
            if(!Utils.Sync.isSyncActive(mContext, SyncConstants.ACCOUNT_TYPE, SyncConstants.CONTENT_AUTHORITY)) {
                requestSync(); //start a new sync
                log("requestSync called");
            }
        } else {
            Utils.Toaster.shortToast(mContext, R.string.cloud_sync_network_error);
        }
    }

    public static void requestSync(){
        Account account = new Account(SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE);
        Bundle bundle = new Bundle();
        // The manual flag asks the framework to run the sync even when automatic sync is off for
        // the account.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(account, SyncConstants.CONTENT_AUTHORITY, bundle);
    }
    
    /**
     * Same key and parsing as the adapter's private reader: an absent or empty value gives 0, and
     * non-numeric text throws.
     */
    public static long getServerSyncMarker(Context context) {
    	AccountManager mAccountManager = AccountManager.get(context);
    	Account account = new Account(SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE);
		String markerString = mAccountManager.getUserData(account,
				CloudSyncAdapter.SYNC_MARKER_KEY);
		
		if (!TextUtils.isEmpty(markerString)) {
			return Long.parseLong(markerString);
		}

		return 0;
	}

	public static void setServerSyncMarker(Context context, long marker) {
		AccountManager mAccountManager = AccountManager.get(context);
		Account account = new Account(SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE);
		mAccountManager.setUserData(account, CloudSyncAdapter.SYNC_MARKER_KEY,
				Long.toString(marker));
	}
}
