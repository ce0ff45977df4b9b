/*
 * Shows a trial-expired alert over a plain layout whenever the activity resumes. The positive
 * button calls the protected hook intentToAppStore. Back inside the dialog finishes the activity
 * and stamps the application's mLastPause, and cancelling dismisses the dialog and finishes.
 * startMainPage either just finishes in stealth mode or opens LoginActivity in a new task.
 */
package com.obbemex.passwordlocker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.pininput.MyApplication;

public class TrialExpired extends AutoLogoutActivity
implements DialogInterface.OnKeyListener, DialogInterface.OnCancelListener{ 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial_version_expired);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null)
        	mActionBar.hide();       
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built in onResume, so a new dialog appears on every return to this screen.
        alertDialogSetup();
    }

	private void alertDialogSetup() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(TrialExpired.this);
		alertDialog.setIcon(R.drawable.app_icon);
        // The title is the number 30 directly followed by the expired-title string.
        alertDialog.setTitle(String.valueOf(30) + getString(R.string.dialog_expired_title));
        alertDialog.setMessage(getString(R.string.dialog_expired_msg));
        alertDialog.setPositiveButton(getString(R.string.dialog_expired_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				intentToAppStore();
			}
		});
        alertDialog.setOnKeyListener(this);
        alertDialog.setOnCancelListener(this);
        alertDialog.create().show();
	}
   
	protected void intentToAppStore() {
	}

    protected void startMainPage() {
        AutoLogoutActivity.killAllThePendingScreen(TrialExpired.this);
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(TrialExpired.this);
        Boolean stealthMode = mSettings.getBoolean("sp_key_stealth_mode", Boolean.FALSE);
        if (stealthMode) 
            finish();
    	else{
    		startActivity(new Intent(TrialExpired.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
    	}
    }

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			((MyApplication) getApplicationContext()).mLastPause = System.currentTimeMillis();
		}
		// Returning false leaves the key unconsumed, so the dialog's own Back handling still runs.
		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		finish();
	}
}
