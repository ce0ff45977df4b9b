/*
 * Lets the user choose a cloud backend from a single-choice list and walks a newly chosen backend
 * through first-time setup. Each resume rebuilds the list from the shared CloudModel. If the cloud
 * is authenticated, selected and not yet set up, CheckDatabaseAsyncTask downloads the remote
 * database file. A missing remote file marks setup done. A found file lets the user either restore
 * it, which goes through restoreConfirmation's password check and then RestoresDataToDBAsyncTask,
 * or replace it with local data through CreateNewDBAsyncTask. Both tasks report through dialogs
 * that share mOnButtonClick.
 */
package com.obbemex.passwordlocker.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obbemex.passwordlocker.Constants;
import com.obbemex.passwordlocker.LoginActivity;
import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.cloud.CloudModel;
import com.obbemex.passwordlocker.cloud.SyncException;
import com.obbemex.passwordlocker.cloud.dropbox.DropBoxCloud;
import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloud;
import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloudEngine;
import com.obbemex.passwordlocker.cloud.sync.CloudSyncAdapter;
import com.obbemex.passwordlocker.cloud.utils.Utils;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.language.AndroidVersion;
import com.obbemex.passwordlocker.model.DataObject;
import com.obbemex.passwordlocker.model.DataObjectManager;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.pininput.AutoLogoutSherlockFragmentActivity;
import com.obbemex.passwordlocker.pininput.HoloPasswordDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

/**
 * Runs under the auto-logout base class, which sets the idle timeout below and calls
 * startMainPage.
 */
public class CloudSettingActivity extends AutoLogoutSherlockFragmentActivity {

	private ListView listView;
	private CloudAdapter adapter;
	/**
	 * Holds the selected cloud type and its cloud instance. Item clicks change it, and onResume
	 * and the setup tasks read it.
	 */
	private CloudModel clouds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The product is 90000, passed to the auto-logout timer of the base class.
		super.setTimeOut(1000 * 30 * 3);
		setContentView(R.layout.cloud_setting);

		clouds = new CloudModel(this);
		// Starts empty; refresh() fills it from the model on every resume and on every change of
		// selection.
		adapter = new CloudAdapter(this, R.layout.cloud_single_choice_item, new ArrayList<CloudModel.CloudItem>());
		listView = (ListView) findViewById(android.R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mOnItemClickListener);
		// Checks the row for the stored cloud type, using the mapping in getPositionFromType.
		initSelection();
		CloudSyncAdapter.cancelNotificationID(this);

	}

	/**
	 * Shows a prompt only when Constants.isPro() is true and a package with the given name is
	 * installed. Its button opens that app's details screen on API levels above Froyo; on older
	 * levels it shows a toast instead.
	 */
	private void settingCheck() {
		if (Constants.isPro() && Utils.Process.isPackageExists(this, "com.obbemex.passwordlocker")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.cloud_detected);
			builder.setMessage(R.string.cloud_dropbox_msg);
			builder.setPositiveButton(R.string.cloud_uninstall, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
						Utils.Process.startGingerbreadInstalledAppDetailsActivity(CloudSettingActivity.this, "com.obbemex.passwordlocker");
					} else {
						Toast.makeText(CloudSettingActivity.this, getString(R.string.cloud_uninstall_msg_froyo), Toast.LENGTH_LONG).show();
					}
				}

			});
			builder.create().show();

		}
	}

	/**
	 * For example, a stored GOOGLE_DRIVE type checks row 1, and NONE or any unknown type checks
	 * row 2.
	 */
	public void initSelection() {
		int position = getPositionFromType(clouds.getCloudType());
		listView.setItemChecked(position, true);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Reads the list's checked position rather than the clicked one; in single-choice mode
			// the ListView has already moved the check to the tapped row.
			int checkedPosition = listView.getCheckedItemPosition();
			if (checkedPosition != ListView.INVALID_POSITION) {
				int newCloudType = getTypeFromPosition(checkedPosition);
				// Tapping the row that is already selected does nothing, so the current cloud's
				// state is left as it is.
				if (newCloudType != clouds.getCloudType()) {
					clouds.setCloudModel(newCloudType);
					// Gives the newly built cloud the same resume hook that onResume gives the
					// current cloud.
					clouds.getCloud().onResumeActivityCalled();
					CloudSettingActivity.this.refresh();
				}
			}
		}
	};

	public void refresh() {
		// Clearing first keeps rows from being added twice when refresh runs again.
		adapter.clear();
		ArrayList<CloudModel.CloudItem> list = clouds.getCloudItems(this);
		for (CloudModel.CloudItem cloudItem : list) {
			adapter.add(cloudItem);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shared by the create and restore result dialogs: pressing the positive button closes this
	 * screen, and the other callbacks do nothing.
	 */
	private Utils.DialogHelper.OnButtonClick mOnButtonClick = new Utils.DialogHelper.OnButtonClick() {

		@Override
		public void onPositiveButtonClick(DialogInterface dialog) {
			CloudSettingActivity.this.finish();
		}

		@Override
		public void onNegativeButtonClick(DialogInterface dialog) {

		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}
	};

	/**
	 * First, setup cloud device if not authenticated. Second, check whether there is a saved database; if not, mark the cloud as set up. However, if
	 * a saved database is found, prompt the user whether to recover it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// This runs before the generic resume hook and the authentication check below, so any
		// state it changes is already in place when they read it.
		if (clouds.getCloud() instanceof DropBoxCloud) { // intercept
			if (isCloudNotSetup()) {
				((DropBoxCloud) clouds.getCloud()).onAuthenticationAccountCallback();
			}
		}

		clouds.getCloud().onResumeActivityCalled();
		refresh();

		// All three must hold. With NONE selected, or once the cloud is marked set up, no download
		// starts, so coming back to the screen after setup does not check the remote file again.
		if (isAuthenticated() && isCloudSelected() && isCloudNotSetup()) {
			new CheckDatabaseAsyncTask(this, clouds.getCloud()).execute();
		}

	}

	private boolean isCloudSelected() {
		return !clouds.isCloudTypeNone();
	}

	private boolean isCloudNotSetup() {
		return !clouds.getCloud().isSetup();
	}

	private boolean isAuthenticated() {
		return clouds.getCloud().getState() == AbstractCloud.STATE_AUTHENTICATED;

	}

	/**
	 * Carries the download result from the background thread to onPostExecute. When the download
	 * neither returns bytes nor throws, both fields are null.
	 */
	public class DownloadStatus {
		byte bytes[] = null;
		Exception exception = null;
	}

	public class CheckDatabaseAsyncTask extends AsyncTask<Void, Void, DownloadStatus> {

		private ProgressDialog dialog;
		private AbstractCloud cloud;
		private Context mContext;

		public CheckDatabaseAsyncTask(Context context, AbstractCloud cloud) {
			this.cloud = cloud;
			this.mContext = context;
			dialog = new ProgressDialog(mContext);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setTitle(R.string.cloud_database_check);
			dialog.setMessage(CloudSettingActivity.this.getString(R.string.cloud_database_check_msg));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(final DownloadStatus status) {
			super.onPostExecute(status);
			// If cancelling the progress dialog throws, the result is dropped and the cloud's
			// setup state stays unchanged.
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}

			Exception e = status.exception;
			final byte[] bytes = status.bytes;

			// A SyncException with DATABASE_MISSING_ERROR marks setup done. Any other exception
			// leaves setup open, so the next resume checks again. Non-null bytes prompt the user,
			// and null bytes without an exception do nothing.
			if (e != null) {
				if ((e instanceof SyncException) && ((SyncException) e).getError() == SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR) {
					cloud.setIsSetup(true); // no database in the cloud yet
				}
			} else if (bytes != null) {
				// Recover leads to the password check in restoreConfirmation. Create new uploads
				// the local data over the remote file.
				Utils.DialogHelper.createDialog(mContext, R.string.cloud_database_exist,
						R.string.cloud_database_exist_msg, R.string.cloud_recover, R.string.cloud_create_new, new Utils.DialogHelper.OnButtonClick() {

							@Override
							public void onPositiveButtonClick(DialogInterface dialog) {
								restoreConfirmation(mContext, cloud, bytes);
							}

							@Override
							public void onNegativeButtonClick(DialogInterface dialog) {
								new CreateNewDBAsyncTask(mContext, cloud).execute();
							}

							@Override
							public void onCancel(DialogInterface dialog) {

							}

						}).show();

			}

		}

		@Override
		protected DownloadStatus doInBackground(Void... params) {
			DownloadStatus status = new DownloadStatus();
			byte[] contents = null;
			try {
				// Any exception is stored rather than thrown, so onPostExecute can tell a missing
				// remote database from other failures.
				contents = cloud.downloadFile(AbstractCloudEngine.MY_DATABASE);
			} catch (Exception e) {
				status.exception = e;
			}
			// Dropbox is marked as set up when the download did not fail, before the user answers
			// any prompt.
			if (clouds.getCloud() instanceof DropBoxCloud && status.exception == null) {
				clouds.getCloud().setIsSetup(true);
			}
			// Stored even when null, which onPostExecute treats as nothing found.
			status.bytes = contents;

			return status;
		}

	}

	/**
	 * Serializes the local database to JSON and writes it over the remote MY_DATABASE file.
	 */
	public class CreateNewDBAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private AbstractCloud cloud;
		private ProgressDialog dialog;
		private Context mContext;

		public CreateNewDBAsyncTask(Context context, AbstractCloud cloud) {
			this.cloud = cloud;
			this.mContext = context;
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(CloudSettingActivity.this.getString(R.string.cloud_create_database_msg));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				dialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Setup is marked done only on success; on failure it is set false, so the check in
			// onResume runs again next time.
			if (result) {
				Utils.DialogHelper.showMessageDialog(mContext, R.string.cloud_create_new, R.string.cloud_database_create, R.string.cloud_ok, true, mOnButtonClick);
				cloud.setIsSetup(true);
			} else {
				Utils.DialogHelper.showMessageDialog(mContext, R.string.cloud_create_new, R.string.cloud_database_create_error, R.string.cloud_ok, true, mOnButtonClick);
				cloud.setIsSetup(false);
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			DataObject dataObject = new DataObject();
			// Fills the object from local storage before it is serialized.
			dataObject.load();
			String json = DataObject.toJson(dataObject);
			try {
				// The upload is UTF-8, which matches the decoding used when restoring.
				byte[] buffer = json.getBytes("UTF-8");
				cloud.overwriteFile(AbstractCloudEngine.MY_DATABASE, buffer);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}
	}

	/**
	 * Replaces the local database with the contents of the downloaded bytes.
	 */
	public class RestoresDataToDBAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private byte[] bytes;
		private ProgressDialog dialog;
		private AbstractCloud cloud;

		private Context mContext;

		public RestoresDataToDBAsyncTask(Context context, AbstractCloud cloud, byte[] bytes) {
			this.mContext = context;
			this.bytes = bytes;
			this.cloud = cloud;
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(CloudSettingActivity.this.getString(R.string.cloud_restore_database_msg));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				dialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (result) {
				cloud.setIsSetup(true);
				Utils.DialogHelper.showMessageDialog(mContext, R.string.cloud_recovery_status, R.string.cloud_database_recover, R.string.ok, true, mOnButtonClick);
			} else {
				cloud.setIsSetup(false);
				Utils.DialogHelper.showMessageDialog(mContext, R.string.cloud_recovery_status, R.string.cloud_database_recover_error, R.string.ok, true, mOnButtonClick);
			}

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// Local tables are deleted before the remote data is written in, so the result
				// holds only the remote copy's data.
				DbAdapter.getSingleInstance().deleteTables();
				// Both branches decode the bytes as UTF-8: the String constructor is used when
				// AndroidVersion.isApi8() is true, and commons-io otherwise.
				DataObject dataObject = DataObject.fromJson(AndroidVersion.isApi8() ? new String(bytes, "UTF8") : IOUtils.toString(bytes, "UTF-8"));
				DataObjectManager.updateServerToLocal(dataObject, 0L);

				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returned only after an IOException; onPostExecute then marks setup not done and
			// shows the error dialog.
			return false;
		}
	}

	/**
	 * restore and check pin compatible
	 */
	private void restoreConfirmation(final Context mContext, final AbstractCloud cloud, final byte[] bytes) {

		// Parses the bytes here, apart from the restore task, so the remote copy's system record
		// can be checked before any local table is deleted.
		DataObject dataObject = null;
		try {
			dataObject = DataObject.fromJson(AndroidVersion.isApi8() ? new String(bytes, "UTF8") : IOUtils.toString(bytes, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Bytes that do not read as a database are not restored; setup stays open.
		if (dataObject == null) {
			Utils.DialogHelper.showMessageDialog(mContext, R.string.cloud_recovery_status, R.string.cloud_database_recover_error, R.string.ok, true, mOnButtonClick);
			return;
		}

		final SystemObject system = dataObject.getSystem();
		// Compares the remote copy's password with the one stored locally. If they match, the
		// restore starts without asking the user anything.
		boolean isPinMatch = system.isPasswordMatch(DbAdapter.getSingleInstance().getSystemObject().getPass());
		if (isPinMatch) {
			new RestoresDataToDBAsyncTask(mContext, cloud, bytes).execute();
		} else {
			// On a mismatch the user can type the remote copy's key or overwrite the remote copy
			// with local data.
			Utils.DialogHelper.createDialog(mContext, R.string.cloud_incorrect_key, R.string.cloud_incorrect_key_msg, R.string.cloud_reenter_key,
					R.string.cloud_create_new, new Utils.DialogHelper.OnButtonClick() {

						@Override
						public void onPositiveButtonClick(DialogInterface dialog) { // re-enter key

							FragmentManager fm = CloudSettingActivity.this.getSupportFragmentManager();
							// Only one password dialog with the "pass_dialog" tag exists at a
							// time, because an earlier one is removed before a new one is shown.
							Fragment prevFragment = fm.findFragmentByTag("pass_dialog"); // remove fragment if any
							if (prevFragment != null) {
								fm.beginTransaction().remove(prevFragment).commit();
							}

							HoloPasswordDialog passDialog = HoloPasswordDialog.newInstance(HoloPasswordDialog.MODE.VERIFY_MODE, 4, 16);

							passDialog.setResultListener(new HoloPasswordDialog.OnSetPassword() {

								@Override
								public void setPassword(HoloPasswordDialog dialog, String password) {
									// A wrong key calls restoreConfirmation again. The bytes and
									// the local password are unchanged, so it reaches this
									// mismatch dialog once more instead of restoring.
									if (system.isPasswordMatch(password)) {
										new RestoresDataToDBAsyncTask(mContext, cloud, bytes).execute();
										dialog.dismiss();
									} else {
										restoreConfirmation(mContext, cloud, bytes);
										dialog.dismiss(); // not allow user to enter the system without the correct database key
									}
								}

								@Override
								public void onDismiss() {

								}

							});
							passDialog.show(CloudSettingActivity.this.getSupportFragmentManager(), "pass_dialog");
						}

						@Override
						public void onNegativeButtonClick(DialogInterface dialog) { // create new
							// Uploads local data over the remote copy, so the rejected remote
							// database is replaced.
							new CreateNewDBAsyncTask(mContext, cloud).execute();

						}

						@Override
						public void onCancel(DialogInterface dialog) {

						}

					}).show();
		}

	}

	@Override
	protected void startMainPage() {
		// Clears pending screens first. Then the stealth preference, false when unset, decides
		// between simply finishing and opening the login screen.
		AutoLogoutActivity.killAllThePendingScreen(this);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CloudSettingActivity.this);
		Boolean isStealth = sharedPreferences.getBoolean("sp_key_stealth_mode", false); // default is disable
		if (isStealth) {
			finish();
		} else {
			// These flags start the login screen as the root of a fresh task, so no earlier
			// screens remain under it.
			startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

	/**
	 * convert position to type
	 * 
	 * @param position
	 *            list position
	 * @return type
	 */
	public int getTypeFromPosition(int position) {
		// Row 0 maps to DROPBOX and row 1 to GOOGLE_DRIVE; any other row, including row 2, gives
		// NONE.
		int type = CloudModel.NONE;
		switch (position) {
		case 0:
			type = CloudModel.DROPBOX;
			break;
		case 1:
			type = CloudModel.GOOGLE_DRIVE;
			break;
		}

		return type;
	}

	/**
	 * convert type to position
	 * 
	 * @param type
	 *            cloud type
	 * @return position
	 */
	public int getPositionFromType(int type) {
		// Inverse of getTypeFromPosition. Any type other than DROPBOX or GOOGLE_DRIVE maps to row
		// 2, so NONE maps to 2 and back to NONE.
		int position = 2;
		switch (type) {
		case CloudModel.DROPBOX:
			position = 0;
			break;
		case CloudModel.GOOGLE_DRIVE:
			position = 1;
			break;
		}

		return position;
	}
}
