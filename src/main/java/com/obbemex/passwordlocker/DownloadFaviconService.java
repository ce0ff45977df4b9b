package com.obbemex.passwordlocker;

import android.app.IntentService;
import android.content.Intent;

/**
 * Below API 21: the same favicon fetch as DownloadFaviconJobService, as a plain service.
 */
public class DownloadFaviconService extends IntentService {

	public DownloadFaviconService() {
		super("DownloadFaviconService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DownloadFaviconJobService.downloadAll(this);
	}
}
