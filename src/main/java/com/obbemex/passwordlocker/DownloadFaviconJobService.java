package com.obbemex.passwordlocker;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.helpers.DownloadFaviconUtil;

/**
 * Fetches the favicon of every stored web login and membership URL into the favicon folder under
 * the cache directory, where the lists read them.
 */
public class DownloadFaviconJobService extends JobIntentService {

	private static final int JOB_ID = 1001;

	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, DownloadFaviconJobService.class, JOB_ID, work);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		downloadAll(this);
	}

	static void downloadAll(Context context) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) return;
		String dir = context.getCacheDir().getPath();
		DbAdapter db = DbAdapter.getSingleInstance();
		for (String url : db.fetchWebsiteUrls("website", "web_url")) {
			DownloadFaviconUtil.download(dir, url);
		}
		for (String url : db.fetchWebsiteUrls("membership", "memb_url")) {
			DownloadFaviconUtil.download(dir, url);
		}
	}
}
