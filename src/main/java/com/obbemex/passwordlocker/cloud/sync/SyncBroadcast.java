/*
 * Turns two broadcasts into sync requests, but only once the cloud is set up. A home action,
 * chosen by Constants.isPro(), requests a sync one second later if the app's process is not in the
 * foreground at that moment. Screen-off requests one right away if the process is in the
 * foreground. Other actions are ignored.
 */
package com.obbemex.passwordlocker.cloud.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obbemex.passwordlocker.Constants;
import com.obbemex.passwordlocker.cloud.CloudModel;
import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloud;

public class SyncBroadcast extends BroadcastReceiver
{
	/**
	 * Created along with the receiver, so it is bound to the looper of the thread that constructs
	 * it.
	 */
	private Handler handler = new Handler(); 
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		CloudModel cloudModel = new CloudModel(context); 
		AbstractCloud cloud = cloudModel.getCloud(); 
		
		if ( !cloud.isSetup())
		{
			return ; 
		}
		
		if ( intent.getAction().equals(Constants.isPro() ? SyncConstants.ACTION_HOME_PRO: SyncConstants.ACTION_HOME))
		{
			Runnable runnable = new Runnable() {
				
				@Override
				public void run()
				{
					if ( !SyncUtils.isProcessOnForeground(context, 
							Constants.isPro() ? SyncConstants.PROCESS_NAME_PRO: SyncConstants.PROCESS_NAME))
					{
						SyncService.requestSync();
					}
					
				}
			};
			
			// The foreground check runs 1000 ms after the broadcast arrives, not at the moment it
			// is received.
			handler.postDelayed(runnable, 1000); 
		}
		else if ( intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
		{
			Runnable runnable = new Runnable() {
				
				@Override
				public void run()
				{
					if ( SyncUtils.isProcessOnForeground(context,
							Constants.isPro() ? SyncConstants.PROCESS_NAME_PRO: SyncConstants.PROCESS_NAME))
					{
						SyncService.requestSync();
					}
					
				}
			};
			
			handler.post(runnable); 
		}
	}
}
