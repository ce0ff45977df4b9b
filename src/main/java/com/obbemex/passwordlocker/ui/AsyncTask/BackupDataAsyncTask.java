/*
 * Backs up the app's data off the UI thread while a non-cancelable progress dialog blocks the
 * screen, then reports the outcome. onPreExecute shows the dialog, doInBackground calls
 * BackupUtils.backup, and onPostExecute shows a success or failure toast and then dismisses the
 * dialog.
 */
package com.obbemex.passwordlocker.ui.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.backup.BackupUtils;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

public class BackupDataAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private ProgressDialog pDialog;
    /**
     * This context builds the progress dialog, its message and both result toasts, so it must be
     * one that can host a dialog, such as an activity.
     */
    private Context myCtx;

    public BackupDataAsyncTask(Context ctx) {
        this.myCtx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(myCtx);
        pDialog.setCancelable(false);
        pDialog.setMessage(myCtx.getString(R.string.sp_backup_data_running));
        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean done = BackupUtils.backup();

        // A false from backup leads to the long failure toast in onPostExecute.
        return done ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            ToastUtils.toast(myCtx,R.string.sp_data_backup_successful, true);
        } else {
            Toast.makeText(myCtx, R.string.sp_data_backup_failure, Toast.LENGTH_LONG).show();
        }

        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
}
