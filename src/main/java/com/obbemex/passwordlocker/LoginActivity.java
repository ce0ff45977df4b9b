/*
 * Gates app entry behind a master key. onCreate may start a one-time cloud sync, then reads a
 * stored flag: if a master key exists it shows a PasswordDialog in verify mode, otherwise it shows
 * the EULA (unless already accepted) and hands off to ChangePassActivity. The dialog calls back
 * into setPassword, which compares the entry with the stored SystemObject password, counts
 * failures in shared preferences, and may offer recovery or run ClearDatabaseAsyncTask. The sync
 * flag, failure count and key flag are also kept in the instance state so they survive recreation.
 */
package com.obbemex.passwordlocker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbemex.passwordlocker.analytics.MyTrackerActivity;
import com.obbemex.passwordlocker.cloud.sync.SyncService;
import com.obbemex.passwordlocker.cloud.utils.Eula;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.helpers.PermissionHelper;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.pininput.MyApplication;
import com.obbemex.passwordlocker.pininput.PasswordDialog;
import com.obbemex.passwordlocker.ui.AsyncTask.ClearDatabaseAsyncTask;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

public class LoginActivity extends MyTrackerActivity
		implements PasswordDialog.OnSetPassword {
	public static final int MIN = 4;
	public static final int MAX = 12;
	public static final String LOGIN = "LOGIN";
	/**
	 * Bundle key for isSyncRun, so a recreated activity does not start SyncService a second time.
	 */
	private static final String IS_SYNC = "is_sync";

	private SharedPreferences sPref;
	private boolean isMasterkeyCreated=false;
	private SystemObject sysObj;

	private int verifyCount = 0;
	private String key_verify_count = "key_verify_count";
	private String key_is_login_screen="key_is_login_screen";
	private FirebaseAnalytics mFirebaseAnalytics;
	private boolean isSyncRun = false;


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(IS_SYNC, isSyncRun);

		outState.putInt(key_verify_count, verifyCount);
		outState.putBoolean(key_is_login_screen, isMasterkeyCreated);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_full);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		sPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Restored before the sync check below; a null bundle means a fresh start, where isSyncRun
		// stays false.
		if(savedInstanceState != null){
			isSyncRun = savedInstanceState.getBoolean(IS_SYNC);
		}
		sysObj = DbAdapter.getSingleInstance().getSystemObject();

		if(Constants.isPro()){
			if(!isSyncRun){
				// Without the accounts permission, sync is skipped and isSyncRun stays false, so
				// the next fresh creation tries again.
				if(PermissionHelper.newInstance(this).isGrantedGetAccounts())
				{
					SyncService.sync(this);
					isSyncRun = true;
				}
			}
		}

		isMasterkeyCreated = sPref.getBoolean("key_login_screen", false);
		// Wrong entries count across launches, so self-erase comes at the set number of attempts.
		verifyCount = sPref.getInt(key_verify_count, 0);

		if(isMasterkeyCreated){showLoginDialog(savedInstanceState);}
 		if(!isMasterkeyCreated){isUserAgree(sPref);}

	}

	/**
	 * Reached only when no master key exists yet; the EULA shows until its acceptance is stored
	 * under key_eula.
	 */
	private void isUserAgree(final SharedPreferences sPref){

		if(!sPref.getBoolean("key_eula", false)){
			showEula(sPref);

		}else{
			changeMasterKeyDialog();
		}
	}

	private void showLoginDialog(Bundle savedInstanceState ){
		FragmentManager fm = getSupportFragmentManager();
		// On recreation the fragment manager restores the dialog itself, so adding it again would
		// stack a second copy under the same LOGIN tag.
		if(savedInstanceState == null){
			PasswordDialog dialog = PasswordDialog.newInstance(PasswordDialog.MODE.VERIFY_MODE, MIN, MAX );
			fm.beginTransaction().add(R.id.container, dialog, LOGIN).commit();
		}
	}

	private void showEula(final SharedPreferences sPref){

		Eula.showEula(this,
				new DialogInterface.OnClickListener() {
					// Agree
					public void onClick(DialogInterface dialog, int which) {
						changeMasterKeyDialog();
						// Still runs although changeMasterKeyDialog has called finish(), because
						// finish() only schedules the close.
						sPref.edit().putBoolean("key_eula", true).commit();		

					}
				},

				new DialogInterface.OnClickListener() {
					// Decline
					public void onClick(DialogInterface dialog, int which) {
						finish();

					}
				},

				//Back button pressed on dialog		
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

						finish();
					}
				}	


				).show();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Called after onCreate, so these saved values replace the ones onCreate read from
		// preferences.
		verifyCount = savedInstanceState.getInt(key_verify_count);
		isMasterkeyCreated = savedInstanceState.getBoolean(key_is_login_screen);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showTrailExpiredScreen() {

	}


	private void changeMasterKeyDialog(){
		Bundle bundle = new Bundle();
		bundle.putBoolean("bundle_flag_from_preactivity", true);
		Intent intent = new Intent(LoginActivity.this, ChangePassActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}


	@Override
	public void setPassword(PasswordDialog dialog, String password) {
        // A match clears the stored failure count, so the next session starts from zero.
        boolean isValidPass = password.equals(sysObj.getPass());
		if (isValidPass) {
			sPref.edit().remove(key_verify_count).commit();
			intentToMainActivity();
			dialog.dismiss();
		} else { 
			
				verifyCount++;
				sPref.edit().putInt(key_verify_count, verifyCount).commit();
				// With this threshold the recovery link first shows on the fifth failure and stays
				// offered on every later one.
				if (verifyCount > 4) { // offer master key recovery
				
					dialog.showRecoverLink();
					
				}
				
				// Both settings are stored as strings; a non-numeric value makes Integer.valueOf
				// throw NumberFormatException. Example: self-erase "1" and attempts "10" erase on
				// the tenth failure; with self-erase "0" only the toast path runs.
				final int isSelfErase = Integer.valueOf(sysObj.getIsSelfErase());
			    final int maxAttempts = Integer.valueOf(sysObj.getNumAttempt());
				if(isSelfErase==1 && verifyCount >= maxAttempts){
												
				
					boolean is_has_external_storage = PermissionHelper.newInstance(this).isGrantedExternalStorage();
					boolean is_accounts_permission = PermissionHelper.newInstance(this).isGrantedGetAccounts();
					// On this path the dialog is neither reset nor toasted, and the failure count
					// is left as committed above.
					new ClearDatabaseAsyncTask(is_has_external_storage, is_accounts_permission,this).execute();
				} else {
				
					dialog.reset();
					ToastUtils.toast(this, R.string.toast_wrong_marster_key_entered, true);
				}


		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((MyApplication) this.getApplication()).mLastPause = System.currentTimeMillis();

	}

	@Override
	public void onDismiss() {

	}

	private void intentToMainActivity() {
		Intent i = new Intent(this, MainActivityTab.class);
		// NEW_TASK with CLEAR_TASK empties the task, so Back from the main screen cannot return to
		// this login screen.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	@Override
	public void onRecover(PasswordDialog dialog) {
		Intent i = new Intent(LoginActivity.this, MasterKeyRecovery.class);
		// Clears the task as in intentToMainActivity, leaving MasterKeyRecovery as the only
		// activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}
}
