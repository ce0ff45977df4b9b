/*
 * Lets the user pick a Google account and obtains a Drive OAuth2 token for it, storing both
 * through GDriveEngine. onCreate clears the old keys and opens the account picker; the chosen name
 * is stored and a background task asks GoogleAuthUtil for a token with the Drive scope. When
 * Google needs user consent, the consent screen is started with REQUEST_TOKEN and its result
 * repeats the same token request. The activity finishes when the picker or consent is cancelled,
 * when the progress dialog is cancelled, or when the token task ends with no consent screen
 * pending.
 */
package com.obbemex.passwordlocker.cloud.googledrive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.obbemex.passwordlocker.MyApplicationMain;
import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.cloud.ui.MyProgressDialog;

import java.io.IOException;

public class GDriveAuthenticationActivity extends AppCompatActivity {
	private GDriveEngine engine;
	/**
	 * Set when the consent screen has been launched, so onPostExecute leaves the activity open for
	 * its result; cleared when that result arrives.
	 */
	private boolean isAuthActivityRun = false;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		engine = new GDriveEngine(this);
		// The old account and token are cleared before picking, so a cancelled picker leaves no
		// account stored.
		engine.clearKeys();

		chooseAccount();
	}

	public void chooseAccount() {
		int requestCode = GDriveEngine.CHOOSE_ACCOUNT;

		try {
			// Offers only accounts of type "com.google".
			Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
			startActivityForResult(googlePicker, requestCode);
		}
		catch (ActivityNotFoundException e) {
			// When no picker is available the toast is shown but the activity stays open.
			Toast.makeText(this, getString(R.string.gdrive_activity_not_found), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case GDriveEngine.CHOOSE_ACCOUNT:
			if (resultCode == Activity.RESULT_OK) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				engine.storeKey(accountName);

				GoogleAccountManager am = new GoogleAccountManager(this);
				Account account = am.getAccountByName(accountName);
				getAndUseAuthTokenInAsyncTask(account);
				
				Log.d("SiteTrack", "CHOOSE_ACCOUNT");
			} else {
				finish();
			}
			break;
			
		case GDriveEngine.REQUEST_TOKEN:
			// Cleared first so the repeated token task can finish the activity when no second
			// consent screen is needed.
			isAuthActivityRun = false;
			if (resultCode == Activity.RESULT_OK) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				engine.storeKey(accountName);

				GoogleAccountManager am = new GoogleAccountManager(this);
				Account account = am.getAccountByName(accountName);
				getAndUseAuthTokenInAsyncTask(account);
				
				Log.d("SiteTrack", "REQUEST_TOKEN");
			} else {
				finish();
			}
			break;
		}
	}

	private void getAndUseAuthTokenInAsyncTask(Account account) {
		AsyncTask<Account, String, String> task = new AsyncTask<Account, String, String>() {
			AsyncTask<Account, String, String> me = this;
			MyProgressDialog progressDlg;

			@Override
			protected void onPreExecute() {
				progressDlg = MyProgressDialog.show(GDriveAuthenticationActivity.this, getString(R.string.cloud_validation_msg), getString(R.string.cloud_validation_msg), true, true, new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						progressDlg.dismiss();
						// cancel(true) keeps onPostExecute from running, so finish() is called
						// here directly.
						me.cancel(true);
						finish();
					}
				});
			}

			@Override
			protected String doInBackground(Account... params) {

				// Runs on the background thread because GoogleAuthUtil.getToken blocks on network
				// access.
				final String token = getAccessToken(params[0]);

				// A null token, from pending consent or an error, leaves nothing stored.
				if (token != null) {
					engine.storeSecret(token);
				}
				return token;
			}

			@Override
			protected void onPostExecute(String token) {
				if (progressDlg != null) progressDlg.dismiss();

				// If request token activity not run, that means it's finished
				if (!isAuthActivityRun)
					finish();
			}
		};
		task.execute(account);
	}

	private String getAccessToken(Account acc) {
		String token = null;
		// The "oauth2:" prefix followed by the scope URL is the scope format
		// GoogleAuthUtil.getToken takes; this scope grants full Drive access.
		String scope = "oauth2:https://www.googleapis.com/auth/drive";

		try {
			token = GoogleAuthUtil.getToken(this, acc, scope);
		} catch (UserRecoverableAuthException e) {
			// The exception's intent is the consent screen, and its result comes back to
			// onActivityResult as REQUEST_TOKEN.
			Intent intent = e.getIntent();
			startActivityForResult(intent, GDriveEngine.REQUEST_TOKEN);
			isAuthActivityRun = true;
			e.printStackTrace();
		} catch (GoogleAuthException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return token;
	}

	protected void startMainPage() {
	}

	@Override
	protected void onPause() {
		// Also records the pause time in the application's mLastPause field.
		super.onPause();
		((MyApplicationMain) getApplication()).mLastPause = System.currentTimeMillis();
	}
}
