/*
 * Shows an upgrade prompt: a dialog with the app icon, a title and message from string resources,
 * and one button that opens the store page of the pro package through StoreManager. Each call to
 * show builds a new dialog with the CusAlertDialog style.
 */
package com.obbemex.passwordlocker.helpers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.passwordlocker.Constants;
import com.obbemex.passwordlocker.R;

public class PopUpUpgradeDialogHelper {

  private  Context context;
	
	public  PopUpUpgradeDialogHelper(Context context) {
		this.context = context;
		
	}
	
	public static PopUpUpgradeDialogHelper newInstance(Context context){
		return new PopUpUpgradeDialogHelper(context);
	}
	
	public void show(){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				context, R.style.CusAlertDialog);

		// set title
		alertDialog.setIcon(R.drawable.app_icon);
		alertDialog.setTitle(context
				.getString(R.string.dialog_expired_title_2));

		// set alert message
		alertDialog.setMessage(context
				.getString(R.string.dialog_expired_msg_2));

		// set positive button
		alertDialog.setPositiveButton(context
				.getString(R.string.dialog_expired_btn_2),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						intentToAppStore();
					}
				});


		// Showing the dialog needs a context that can host a dialog window, usually an Activity.
		alertDialog.create().show();
	}
	
	private void intentToAppStore(){

		// Any exception while opening the store page is printed, and the click then does nothing
		// more.
		try {			
			Constants.isPro();
			StoreManager.startProductPage(context, "com.obbemex.passwordlockerpro");
			
		 } catch (Exception e) {
			e.printStackTrace();
		 }		
		
	}
}
