/*
 * Runs the background cloud sync of local data. Each pass downloads the remote database file,
 * merges it both ways with local records, and uploads the result when anything changed, or uploads
 * a fresh copy when the remote file is missing. onPerformSync drives this path: it reads the cloud
 * choice from CloudModel, posts a progress notification, and reads and writes a per-account time
 * marker in AccountManager user data, which sets the cut-off updateDatabase passes to the merges.
 * An authentication failure resets the cloud and opens CloudSettingActivity, while an unfinished
 * setup posts a separate notification instead. The fields cloud and cloudModel are replaced on
 * every pass and used by the helper methods.
 */
package com.obbemex.passwordlocker.cloud.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.cloud.CloudModel;
import com.obbemex.passwordlocker.cloud.SyncException;
import com.obbemex.passwordlocker.cloud.activity.CloudSettingActivity;
import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloud;
import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloudEngine;
import com.obbemex.passwordlocker.language.AndroidVersion;
import com.obbemex.passwordlocker.model.DataObject;
import com.obbemex.passwordlocker.model.DataObjectManager;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class CloudSyncAdapter extends AbstractThreadedSyncAdapter {

	private final AccountManager mAccountManager;
	private final Context mContext;
	private AbstractCloud cloud = null;
	/**
	 * Id of the in-progress notification, posted by showNotification and removed by
	 * cancelNotification.
	 */
	private final int mNotificationId = 9999;
	/**
	 * AccountManager user-data key that holds the last successful sync time as a decimal string of
	 * epoch milliseconds. SyncService reads and writes the same key.
	 */
	public static final String SYNC_MARKER_KEY = "com.obbemex.cloud.sync.marker";

	private CloudModel cloudModel; 

	public CloudSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContext = context;
		mAccountManager = AccountManager.get(mContext);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) 
	{
		log("Perform Sync Requested");
		cloudModel = new CloudModel(mContext);  

		int cloudType = cloudModel.getCloudType(); 
		// With no cloud chosen, the pass returns before any notification or marker change.
		if ( cloudType == CloudModel.NONE)
		{
			return ; 
		}
		
		cloud = cloudModel.getCloud(); 
		if (!cloud.isSetup()) 
		{
			showSetupNotCompletedNotification();
			return; 
		}

		// After this point, each return inside the try below, and the normal end, calls
		// cancelNotification.
		showNotification(SyncConstants.CONTENT_AUTHORITY);

		long lastSynced = getServerSyncMarker(account);
		log("LastSync " + lastSynced);
		// Steps the marker back by SYNC_BUFFER (600,000 ms), so changes made shortly before the
		// last sync are looked at again; for example, 1,000,600,000 becomes 1,000,000,000. If the
		// result would not be positive, as with 500,000, the original value is kept.
		if (lastSynced > 0) {
			long marker = lastSynced - SyncConstants.SYNC_BUFFER;
			if (marker > 0)
			{
				lastSynced = marker;
			}
		}

		boolean syncSuccesful = false;

		try 
		{
			boolean isExists = true;

			byte[] post = null; 
			try
			{
				post = cloud.downloadFile(AbstractCloudEngine.MY_DATABASE);

				syncSuccesful = true; 
			}
			catch(SyncException es)
			{
				// A missing remote file counts as success, and the local data is uploaded below as
				// the new database.
				if ( es.getError() == SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR)
				{
					syncSuccesful = true; 
					isExists = false; 

					es.printStackTrace(); 
				}
				else if ( es.getError() == SyncException.ERROR_TYPE.AUTHENTICATION_ERROR)
				{
					es.printStackTrace(); 

					// Clears the stored cloud setup and opens the cloud settings screen. The
					// marker stays unchanged and nothing is counted in syncResult.
					cloud.reset(); 

					startActivity();

					cancelNotification();
					return;
				}
				else
				{
					// Any other failure ends the sync as failed, with nothing merged.
					throw es;
				}
			}
			catch(Exception e)
			{
				// Download failures that are not a SyncException end the pass here, without
				// touching the marker or syncResult. A SyncException rethrown above skips this
				// block and reaches the outer catch instead.
				e.printStackTrace();
				cancelNotification(); 
				return; 
			}

			int mergeCount = 0 ; 
			if ( isExists)
			{
				mergeCount = updateDatabase(lastSynced, post);
			}
			else
			{
				// The marker is reset to 0 first. If createDatabase throws, it stays 0 and the
				// next pass merges with lastSynced 0; otherwise it is overwritten with the current
				// time just below.
				setServerSyncMarker(account, 0);
				createDatabase();
			}

			// Both paths that reach this point have set the flag, so the marker moves to the
			// current time after every merge or upload that did not throw.
			if (syncSuccesful) 
			{
				long systemTime = System.currentTimeMillis();
				setServerSyncMarker(account, systemTime);

				if ( mergeCount > 0 )
				{
					// Cleanup uses the buffered marker, not the new time. The broadcast then uses
					// the authority string as its action to announce the merge.
					DataObjectManager.cleanDirtyData(lastSynced); 

					Intent intent = new Intent(SyncConstants.CONTENT_AUTHORITY);
					mContext.sendBroadcast(intent);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Counted as an I/O error in the sync result, and the marker keeps its old value.
			syncResult.stats.numIoExceptions++;
		}

		cancelNotification();
	}

	private void startActivity()
	{
		Intent intent = new Intent(mContext, CloudSettingActivity.class); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		mContext.startActivity(intent); 
	}

	public static final int mNotificationSetupId = 9998;
	/**
	 * Static, so other classes can remove the setup notification (id 9998) without an adapter
	 * instance.
	 */
	public static void cancelNotificationID(Context mContext)
	{
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(mNotificationSetupId);
	}

	/**
	 * Decodes the downloaded bytes as UTF-8 on both branches, parses them into a DataObject, and
	 * runs the two merge passes with lastSync as the cut-off. The object is serialized again, but
	 * overwrites the remote file only when the summed merge count is positive, so a pass with no
	 * changes uploads nothing. The count is returned and drives dirty-data cleanup and the
	 * broadcast.
	 */
	private int updateDatabase(long lastSync, byte[] json) throws Exception {
		DataObject dObj = null;
		int mergeRecords = 0;

		String rContent = null;
		if ( AndroidVersion.isApi8() )
		{
			rContent = new String(json,"UTF8");
		}
		else
		{
			rContent = IOUtils.toString(json, "UTF-8");
		}

		dObj = DataObject.fromJson(rContent);

		mergeRecords += DataObjectManager.updateLocalToServer(dObj, lastSync);
		mergeRecords += DataObjectManager.updateServerToLocal(dObj, lastSync); 

		String newContent = DataObject.toJson(dObj); 
		byte[] bytes = newContent.getBytes("UTF-8");


		if (mergeRecords > 0)
		{
			cloud.overwriteFile(AbstractCloudEngine.MY_DATABASE,  bytes); 
		}

		return mergeRecords;
	}

	/**
	 * Builds a DataObject filled by load() and uploads its JSON as the remote database file.
	 */
	private void createDatabase() throws IOException, Exception 
	{
		DataObject dataObject = new DataObject(); 
		dataObject.load(); 

		String jsonContent = DataObject.toJson(dataObject);

		byte[] bytes = jsonContent.getBytes("UTF-8");

		cloud.uploadFile(AbstractCloudEngine.MY_DATABASE,  bytes, null); 
	}


	private void showNotification(String auth) {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext);

		builder.setSmallIcon(R.drawable.stat_notify_sync_anim0);
		builder.setContentTitle(mContext.getString(R.string.cloud_sync));
		builder.setContentText(mContext.getString(R.string.cloud_sync_msg));

		Notification notification = builder.build();

		notificationManager.notify(mNotificationId, notification);
	}

	private void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(mNotificationId);
	}

	protected PendingIntent createNotificationIntent() {
		return PendingIntent
				.getBroadcast(mContext, 0, new Intent(), 0);
	}

	
	
	/**
	 * Tapping this notification opens CloudSettingActivity. The PendingIntent request code reuses
	 * the notification id.
	 */
	private void showSetupNotCompletedNotification(){
		
		Intent notificationIntent = new Intent(mContext, CloudSettingActivity.class);
		
		PendingIntent contentIntent =  PendingIntent.getActivity(mContext, mNotificationSetupId,
				notificationIntent,  0);
		
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext);
		
		builder.setSmallIcon(R.drawable.ic_stat_notification);
		builder.setContentTitle(mContext.getString(R.string.title_activity_main));
		builder.setContentText(mContext.getString(R.string.cloud_setup_not_completed));
		builder.setContentIntent(contentIntent);
		
		Notification notification = builder.build();
		

		// Posted under its own id, which CloudSettingActivity cancels when setup is opened.
		notificationManager.notify(mNotificationSetupId, notification);
	}


	/**
	 * Returns 0 when the key is absent or empty. Non-numeric text makes Long.parseLong throw, and
	 * because this is called before the try block, that exception is not caught by the pass.
	 */
	private long getServerSyncMarker(Account account) {
		String markerString = mAccountManager.getUserData(account,
				SYNC_MARKER_KEY);

		if (!TextUtils.isEmpty(markerString)) {
			return Long.parseLong(markerString);
		}

		return 0;
	}

	private void setServerSyncMarker(Account account, long marker) {
		mAccountManager.setUserData(account, SYNC_MARKER_KEY,
				Long.toString(marker));
	}

	/**
	 * Package.toString() yields "package " followed by the package name, and that string becomes
	 * the log tag.
	 */
	private void log(String msg) {
		String tag = CloudSyncAdapter.class.getPackage().toString();

		Log.d(tag, msg);
	}
}
