/*
 * Answers runtime permission questions for the app. Instance checks use the stored context to test
 * storage, accounts, overlay and outgoing-call permissions, while static verifyPermissions
 * inspects the results array from a permission request. Below API 23 every check returns true,
 * because permissions there are granted at install time. The REQ_ constants are distinct request
 * codes for matching results to their requests.
 */
package com.obbemex.passwordlocker.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class PermissionHelper {
	
	
	public static final int REQ_GET_ACC = 1;	
	public static final int REQ_STORAGE = 2;
	public static final int REQ_PHONE_CALL = 3;
	public static final int REQ_SYSTEM_ALERT_WINDOWS = 4;
	public static String [] PERMISSIONS_GET_ACCOUNTS = {
			android.Manifest.permission.GET_ACCOUNTS
	};
	
	
	//Private values
	private Context context;
	private PermissionListener listener;
	
		
	//Listeners	
	public interface PermissionListener {
		public void toast(String message);
	}

	
	//Constructor
	public PermissionHelper(Context context) {		
		this.context = context;
	}

	
	//Public methods
	public static PermissionHelper newInstance(Context context) {
		
		return new PermissionHelper(context);
	}

	private void setListener(PermissionListener listener) {
		this.listener = listener;
	}

	private PermissionListener getListener() {
		return listener;
	}
	
	/**
	 * Example: {GRANTED, DENIED} returns false; {} returns false on API 23 and up but true below
	 * it.
	 */
	public static boolean verifyPermissions(int[] grantResults) {
		// At least one result must be checked.

			// If request is cancelled, the result arrays are empty.
			if (!isMarshmallow())
				return true;

			if (grantResults.length < 1)
				return false;

			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
			return true;
	}
	
	public boolean isGrantedExternalStorage() {
		
		if (!isMarshmallow())
			return true;
		
		// Both read and write storage must be granted; if either is missing the method returns
		// false.
		return ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED 
			&& ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	
	}
	
	public boolean isGrantedGetAccounts() {
		
		if (!isMarshmallow())
			return true;
		
		return ActivityCompat.checkSelfPermission(context,
                Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
	
	}


	public boolean isGrantedSystemAlertWindow() {
		if (!isMarshmallow())
			return true;
		else if(Settings.canDrawOverlays(context)){
			return true;
		}else {
			return false;
		}
	}

	
	public boolean isGrantedOutGoingCalls() {
		
		if (!isMarshmallow())
			return true;
		
		if (ActivityCompat.checkSelfPermission(context,Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED ) {
			// Prints the outcome to standard output on every call.
			System.out.println("PROCESS_OUTGOING_CALLS: true");
			return true;
		}
		System.out.println("PROCESS_OUTGOING_CALLS: false");
		return false;
	
	}
	
	public static boolean isMarshmallow() {
		 return Build.VERSION.SDK_INT >= 23;
	}

	/**
	 * Performs the same test as isMarshmallow.
	 */
	public static boolean isM() {
		 return Build.VERSION.SDK_INT >= 23;
	}
}
