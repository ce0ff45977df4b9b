/*
 * Adds the settings fragment under a fixed tag on first creation and finds it again by that tag
 * when a storage permission answer arrives. The fragment calls requestStoragePermission with one
 * of its REQ codes; onRequestPermissionsResult maps that code back to the matching fragment
 * action, so the action runs only after the grant.
 */
package com.obbemex.passwordlocker;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

import com.obbemex.passwordlocker.helpers.PermissionHelper;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;

/**
 * Hosts the settings screen and asks for storage access on its behalf: once granted, the action
 * that asked (PrefsFragment.REQ_*) runs.
 */
public class SettingFragmentActivity extends AutoLogoutActivity {

	/**
	 * The same tag is used to add the fragment and to look it up in onRequestPermissionsResult.
	 */
	private static final String PREFS = "prefs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment, so adding it again would
		// make a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new PrefsFragment(), PREFS).commit();
		}
	}

	public void requestStoragePermission(int reqCode) {
		ActivityCompat.requestPermissions(this, new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, reqCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PrefsFragment prefs = (PrefsFragment) getSupportFragmentManager().findFragmentByTag(PREFS);
		// A missing fragment or a result that PermissionHelper rejects runs nothing and shows no
		// message.
		if (prefs == null || !PermissionHelper.verifyPermissions(grantResults)) return;
		// Codes outside the five REQ values fall through and do nothing.
		switch (requestCode) {
			case PrefsFragment.REQ_BACKUP_DATA: prefs.runBackupData(); break;
			case PrefsFragment.REQ_RESTORE_DATA: prefs.runRestoreData(); break;
			case PrefsFragment.REQ_IMPORT_DATA: prefs.runImportData(); break;
			case PrefsFragment.REQ_EXPORT_DATA: prefs.runExportData(); break;
			case PrefsFragment.REQ_PURGE_ALL_DATA: prefs.runPurgeAllData(); break;
		}
	}

	@Override
	protected void startMainPage() {
		// In stealth mode the screen only finishes; otherwise login opens in a new, cleared task.
		killAllThePendingScreen(this);
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sp_key_stealth_mode", false)) {
			finish();
		} else {
			startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}
}
