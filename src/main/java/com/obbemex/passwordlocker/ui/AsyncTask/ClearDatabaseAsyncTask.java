/*
 * Wipes the app's stored data in the background behind a non-cancelable progress dialog. How much
 * is cleaned up depends on the pro check and on two permission flags. doInBackground first deletes
 * the data tables. Non-pro builds then only clear the default preferences. Pro builds may also
 * reset the sync marker, back up to external storage, delete the system table, clear preferences
 * and reset the cloud model. When isAttempt is set, onPostExecute shows a dialog that ends the
 * activity.
 */
package com.obbemex.passwordlocker.ui.AsyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.obbemex.passwordlocker.Constants;
import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.backup.BackupUtils;
import com.obbemex.passwordlocker.cloud.CloudModel;
import com.obbemex.passwordlocker.cloud.sync.SyncService;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.ui.utils.OrientationUtils;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

public class ClearDatabaseAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private ProgressDialog pDialog;
    private Context myCtx;
    /**
     * Defaults to true, so the one- and three-argument constructors also delete the system table
     * and show the attempts-exceeded dialog.
     */
    private boolean isDeleteSystem = true;
    private boolean isAttempt = true;
    /**
     * Only the third constructor sets the two permission flags; otherwise both stay false, which
     * skips the backup, the sync-marker reset and the cloud-model reset.
     */
    private boolean isGrantedStorage = false;
    private boolean isGrantedGetAccounts = false;

    public ClearDatabaseAsyncTask(Context myCtx) {
        this.myCtx = myCtx;
    }

    public ClearDatabaseAsyncTask(Context myCtx, boolean isDeleteSystem, boolean isAttempt) {
        this.myCtx = myCtx;
        this.isDeleteSystem = isDeleteSystem;
        this.isAttempt = isAttempt;
    }

    public ClearDatabaseAsyncTask(boolean isGrantedStorage,
        boolean isGrantedGetAccounts, Context myCtx){

        this.myCtx = myCtx;
        this.isGrantedStorage = isGrantedStorage;
        this.isGrantedGetAccounts = isGrantedGetAccounts;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(myCtx);
        pDialog.setCancelable(false);
        pDialog.setMessage(myCtx.getString(R.string.clear_database_is_running));
        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        DbAdapter dbAdapter = DbAdapter.getSingleInstance();
        dbAdapter.deleteTables();

        // Non-pro builds stop here after clearing preferences, so the permission flags and
        // isDeleteSystem have no effect for them.
        if (!Constants.isPro()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myCtx);
            prefs.edit().clear().commit();
            return true;
        }

        if (isGrantedGetAccounts) {
            SyncService.setServerSyncMarker(myCtx, 0L);
        }

        if (isDeleteSystem) {

            if (isGrantedStorage) {
                // A backup is attempted only with storage granted and external storage in
                // MEDIA_MOUNTED state, and its result is ignored. It runs after the data tables
                // are deleted but before the system table and preferences are cleared.
                if (isSDCardMounted()) {
                    BackupUtils.backup();
                }
            }

            dbAdapter.deleteSystemTable();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myCtx);
            prefs.edit().clear().commit();

            if (isGrantedGetAccounts) {
                CloudModel model = new CloudModel(myCtx);
                model.setCloudModel(0);
            }
        }

        // Every path returns true, so the cleared toast shows whenever the background work
        // finishes without throwing.
        return true;
    }

    private boolean isSDCardMounted() {
        return Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            ToastUtils.toast(myCtx, R.string.sp_database_has_been_cleared, true);
        }

        if (pDialog != null) {
            pDialog.dismiss();
        }

        if (isAttempt) {
            // The cast requires myCtx to be an Activity whenever isAttempt is true; orientation
            // stays locked until the dialog is left.
            OrientationUtils.lockOrientation((Activity) myCtx);
            showAlertDialog();
        }
    }

    private void showAlertDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(myCtx);

        alert.setTitle(myCtx.getResources().getString(R.string.attempts_exceeded));
        alert.setMessage(myCtx.getResources().getString(R.string.data_been_erased));
        // Cancel, OK and dismiss each unlock orientation and finish the activity, so leaving the
        // dialog by any route closes the screen.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog){
                OrientationUtils.unlockOrientation((Activity) myCtx);
                ((Activity)myCtx).finish();
                dialog.dismiss();
            }
        });
        alert.setPositiveButton(myCtx.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        OrientationUtils.unlockOrientation((Activity) myCtx);
                        ((Activity)myCtx).finish();
                        dialog.dismiss();
                    }
                });
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog){
                OrientationUtils.unlockOrientation((Activity) myCtx);
                ((Activity)myCtx).finish();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
