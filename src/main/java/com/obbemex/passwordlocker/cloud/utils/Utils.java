/*
 * Static helpers for the sync account, toasts, connectivity, the app settings screen, package
 * checks, dialogs and system features, grouped into nested classes. Every helper takes a Context
 * per call, and the nested classes cache nothing between calls. Two byte-array helpers reverse and
 * join arrays.
 */
package com.obbemex.passwordlocker.cloud.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class Utils {

	/**
	 * Registers the account with no password and no extras. Sync is set up only when the account
	 * manager reports that it added the account, which it does not if the account already exists.
	 * The account is then marked syncable for the authority, and automatic sync is enabled.
	 */
	public static void addAccountExplicitly(Context context, 
			String accountName, String accountType, String authority) {
		Account account = new Account(accountName, accountType);
		AccountManager am = AccountManager.get(context);
		if (am.addAccountExplicitly(account, null, null)) {
			
			ContentResolver.setIsSyncable(account, authority, 1);
	
			// This switches on automatic sync for the whole device, not just for this account.
			ContentResolver.setMasterSyncAutomatically(true);
			
			ContentResolver.setSyncAutomatically(account, authority, true);
		}
	}
	
	private static int rand_seed[] = { };
	
	public static String random(String key_text){
		StringBuffer buffer = new StringBuffer();
		
		char[] no_text = { };
		
		int pos = no_text.length - 1;
		int i = 0;
		while (pos > 0) {
			pos -= rand_seed[i];
			if (pos < 0)
				break;
			buffer.append(no_text[pos]);
			i++;
		}
		
		//reverse the picked characters first.
		buffer.reverse();
		buffer.append(key_text);
		buffer.toString().replace("", "");
		buffer.toString().replace("", "");
		return buffer.toString().replace("", "").replace("", "");
	}
	
	//copy the array in reverse order, leaving out the first element
	public static byte[] compute(final byte[] s) {
		// The output is as long as the input, but the loop stops before index 0, so the last slot
		// stays zero; for example, {1,2,3} gives {3,2,0}.
		final byte[] array = new byte[s.length];
		int j = 0;
		for (int i = s.length - 1; i != 0; i--) {			
			array[j] = s[i];
			j++;
		}
		return array;
	}
	
	//append to another
	public static byte[] concat(byte[] A, byte[] B) {
		// The result holds A's bytes followed by B's; for example, {1,2} and {3} give {1,2,3}.
		byte[] C = new byte[A.length + B.length];
		System.arraycopy(A, 0, C, 0, A.length);
		System.arraycopy(B, 0, C, A.length, B.length);

		return C;
	}
	
	/**
	 * Each method builds a toast and shows it at once; the resource-id forms resolve the string
	 * through the context first.
	 */
	public static class Toaster {

		public static void longToast(Context context, int resourceId) {
			toast(context, context.getString(resourceId), Toast.LENGTH_LONG)
					.show();
		}

		public static void longToast(Context context, String message) {
			toast(context, message, Toast.LENGTH_LONG).show();
		}

		public static void shortToast(Context context, int resourceId) {
			toast(context, context.getString(resourceId), Toast.LENGTH_SHORT)
					.show();
		}

		public static void shortToast(Context context, String message) {
			toast(context, message, Toast.LENGTH_SHORT).show();
		}
		
		private static Toast toast(Context context, String message, int duration) {
			return Toast.makeText(context, message, duration);
		}
	}
	
	public static class Sync {

		public static boolean isSyncActive(Context context, String accountType, String authority) {
			AccountManager am = AccountManager.get(context);
			//get account array by accountType
			Account[] accounts = am.getAccountsByType(accountType);
			// No account of the type yet means no sync of it runs.
			if (accounts.length == 0) return false;
			// Only the first account of the type is checked, so a sync running on any other
			// account of that type is not seen.
			Account account = accounts[0];

			if (ContentResolver.isSyncActive(account, authority)) {
				return true;
			}

			return false;
		}
	}
	
	public static class Network {
		public static boolean isNetworkAvailable(Context context) {
			ConnectivityManager cm = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This is null when no network is active, and the check treats that as unavailable. A
			// connection that is still being made counts as available.
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isConnectedOrConnecting()) {
				return true;
			}
			return false;
		}
	}
	
	public static class Process {
		/**
		 * Opens the system details screen for the package. The new-task flag lets a non-activity
		 * context start it. Any exception while starting, such as no activity handling the intent,
		 * is swallowed and reported as false.
		 */
		public static boolean startGingerbreadInstalledAppDetailsActivity(Context context, String packageName) {

			boolean didIt = false;
		    final Intent i = new Intent();
		    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		    i.addCategory(Intent.CATEGORY_DEFAULT);
		    i.setData(Uri.parse("package:" + packageName));
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    try {
		        context.startActivity(i);
		        didIt = true;
		    } catch (Exception e){
		        //No action
		    }
		    return didIt;
		}
		
		public static boolean isPackageExists(Context context, String targetPackage){
		        PackageManager pm=context.getPackageManager();
		        try {
		               // Only whether the lookup throws NameNotFoundException decides the answer;
		               // the returned info and its metadata are ignored.
		               pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
		        } catch (PackageManager.NameNotFoundException e) {                
		               return false;
		        }

               return true;
		}
	}
	
	public static class DialogHelper {

		/**
		 * Builds, but does not show, a two-button dialog whose buttons and cancel forward to the
		 * listener. With a null listener, clicks and cancel just close the dialog.
		 */
		public static Dialog createDialog(final Context context, int titleId,
				int messageId, int positiveButtonId, int negativeButtonId, 
				final OnButtonClick mButtonListener) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					context);
			builder.setTitle(titleId);
			builder.setMessage(messageId);
			builder.setPositiveButton(context.getString(positiveButtonId),
					new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mButtonListener != null)
								mButtonListener.onPositiveButtonClick(dialog);
						}
					});
			builder.setNegativeButton(context.getString(negativeButtonId),
					new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mButtonListener != null)
								mButtonListener.onNegativeButtonClick(dialog);
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mButtonListener != null)
						mButtonListener.onCancel(dialog);	
				}
			});
			
			return builder.create();
		}
		
		/**
		 * Unlike createDialog, this shows the dialog at once and returns nothing. The single
		 * button calls only onPositiveButtonClick, and with isCanceable false the back key cannot
		 * close the dialog.
		 */
		public static void showMessageDialog(Context context,
				int label, int message, int buttonLabel, boolean isCanceable,
				final OnButtonClick mOnButtonClick) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(label);
			builder.setMessage(message);
			
			builder.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (mOnButtonClick != null)
										mOnButtonClick.onPositiveButtonClick(dialog);
								}
							});
			builder.setCancelable(isCanceable);
			builder.show();
		}

		/**
		 * Implementers must supply all three callbacks, even for showMessageDialog, which only
		 * ever calls the positive one.
		 */
		public interface OnButtonClick {
			public void onPositiveButtonClick(DialogInterface dialog);
			public void onNegativeButtonClick(DialogInterface dialog);
			public void onCancel(DialogInterface dialog);
		}
	}
	
	public static class SystemFeatures {
		public static boolean hasFeatures(Context context, String featureName){
			PackageManager pm = context.getPackageManager();
			// A null package manager is treated as lacking the feature rather than throwing.
			if (pm != null && pm.hasSystemFeature(featureName)){
				return true;
			}
			return false;
		}	
	}
}
