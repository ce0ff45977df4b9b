/*
 * Offers to move data from a trial backup into the current database as soon as this screen opens.
 * backup locks the orientation and tries to restore a DataObject from the trial database path;
 * when one comes back, the user picks between recovering it and starting a new database. Recovery
 * requires the backup's master key to match the current one, directly or through a re-entered key
 * in a verify-mode password dialog, before RestoreTrialDataAsyncTask runs. Declining, cancelling
 * or backing out goes through mainScreenIntent, which unlocks orientation and opens
 * MainActivityTab.
 */
package com.obbemex.passwordlocker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obbemex.passwordlocker.backup.BackupUtils;
import com.obbemex.passwordlocker.cloud.utils.Utils;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.DataObject;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.pininput.HoloActivity;
import com.obbemex.passwordlocker.pininput.HoloPasswordDialog;
import com.obbemex.passwordlocker.ui.AsyncTask.RestoreTrialDataAsyncTask;
import com.obbemex.passwordlocker.ui.utils.OrientationUtils;

import java.io.File;

public class TransferBackup extends HoloActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial_version_expired);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null)
        	mActionBar.hide();
       
        // Runs straight from onCreate, so the choice appears as soon as the layout is set.
        backup();
    }

    private void backup() {
        // Locked here and unlocked only in mainScreenIntent.
        OrientationUtils.lockOrientation(TransferBackup.this);
        
    	File file = new File(BackupUtils.DB_TRIAL_PATH);     	
    	DataObject dto = null;
    	
    	// A null result skips the dialogs and goes directly to the main screen.
    	dto = BackupUtils.restore(file);
		if (dto != null)
			isUserConformRecover(dto);			
		else
			mainScreenIntent();
    }

	private void isUserConformRecover(final DataObject dto) {
		AlertDialog.Builder alert = new AlertDialog.Builder(TransferBackup.this);
		alert.setIcon(R.drawable.ic_dialog_alert_dark);
		alert.setTitle(R.string.trial_data_exists_title);
		alert.setMessage(R.string.trial_data_exists_msg);

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mainScreenIntent();
			}
		});
		alert.setPositiveButton(R.string.btn_recover,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						conformMasterKey(dto);
					}
				});
		alert.setNegativeButton(R.string.btn_create_new_database,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mainScreenIntent();

					}
				});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
    
	private void conformMasterKey(final DataObject dto) {
		final SystemObject systemObject = dto.getSystem();
		// The backup's system record is checked against the password of the system record in the
		// current database.
		String password = DbAdapter.getSingleInstance().getSystemObject().getPass();

		if (systemObject.isPasswordMatch(password))
			runRestore(dto);
		else {
			Utils.DialogHelper.createDialog(
					TransferBackup.this, R.string.cloud_incorrect_key,
					R.string.not_match_trial_master_key_msg,
					R.string.cloud_reenter_key, R.string.cloud_create_new,
					new Utils.DialogHelper.OnButtonClick() {

						@Override
						public void onPositiveButtonClick(
								DialogInterface dialog) {
							final HoloPasswordDialog passDialog = HoloPasswordDialog
									.newInstance(
											HoloPasswordDialog.MODE.VERIFY_MODE,
											4,
											16);

							final FragmentManager fm = getSupportFragmentManager();

							// Removes any earlier fragment under the same tag before showing a new
							// password dialog.
							Fragment prev = fm.findFragmentByTag("pass_dialog");

							if (prev != null)
								fm.beginTransaction().remove(prev).commit();

							passDialog
									.setResultListener(new HoloPasswordDialog.OnSetPassword() {

										@Override
										public void setPassword(
												HoloPasswordDialog dialog,
												String password) {
											if (systemObject
													.isPasswordMatch(password)) {
												dialog.dismiss();
												runRestore(dto);
											} else {
												dialog.dismiss();
												// A wrong entry dismisses the dialog and reruns the
												// full check, which fails again on the stored
												// password and reopens the incorrect-key dialog, so
												// the user can retry until a match or a decline.
												conformMasterKey(dto);
											}
										}

										@Override
										public void onDismiss() {
											mainScreenIntent();
										}
									});
							passDialog
									.show(getSupportFragmentManager(),
											"pass_dialog");
						}

						@Override
						public void onNegativeButtonClick(DialogInterface dialog) {
							mainScreenIntent();
						}

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling this dialog behaves like Back, which ends in
							// mainScreenIntent.
							onBackPressed();
						}
					}).show();
		}
	}    
    
	protected void runRestore(DataObject dto) {
		RestoreTrialDataAsyncTask restoreAsyncTask = new RestoreTrialDataAsyncTask(TransferBackup.this);
		// The task gets this activity as its context and the backup object as its input.
		restoreAsyncTask.execute(dto);
	}
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
	        // After the default Back handling, still routes to the main screen and unlocks
	        // orientation.
	        mainScreenIntent();
    }

    private void mainScreenIntent() {
        OrientationUtils.unlockOrientation(TransferBackup.this);

        startActivity(new Intent(TransferBackup.this, MainActivityTab.class));
        finish();
    }

    @Override
    protected void startMainPage() {
        // Clears pending screens, then only finishes in stealth mode or otherwise opens
        // LoginActivity as a fresh task.
        AutoLogoutActivity.killAllThePendingScreen(TransferBackup.this);
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(TransferBackup.this);
        Boolean stealthMode = mSettings.getBoolean("sp_key_stealth_mode", Boolean.FALSE);
        if (stealthMode) 
            finish();
    	else{
    		startActivity(new Intent(TransferBackup.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
    	}
    }
}
