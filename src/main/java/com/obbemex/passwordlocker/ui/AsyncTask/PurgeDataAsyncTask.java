/*
 * Purges backup files in the background behind a non-cancelable progress dialog that shows no
 * message, then toasts whether anything was purged. doInBackground lists the files with
 * BackupUtils.getBackupFiles and passes them, together with the first execute argument, to
 * BackupUtils.purgeData.
 */
package com.obbemex.passwordlocker.ui.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.backup.BackupUtils;

import java.io.File;

public class PurgeDataAsyncTask extends AsyncTask<Integer, Void, Boolean> {

    private ProgressDialog pDialog;
    private Context myCtx;

    public PurgeDataAsyncTask(Context ctx) {
        this.myCtx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(myCtx);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        File[] files = BackupUtils.getBackupFiles();

        // With no backup files (null or empty), purgeData is never called. This case and a purge
        // count of 0 both show the "no data for purge" toast.
        if (files == null || files.length == 0) {
            return false;
        }

        // params[0] is unboxed into an int, so execute must be given a non-null Integer. For
        // example, purgeData returning 3 yields true and the purged toast, while returning 0
        // yields the no-data toast.
        int purgeCount = BackupUtils.purgeData(files, params[0]);

        if (purgeCount > 0) {
            return true;
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            Toast.makeText(myCtx, myCtx.getString(R.string.sp_data_has_been_purged),
                Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(myCtx, myCtx.getString(R.string.sp_no_data_for_purge),
                Toast.LENGTH_LONG).show();
        }

        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
}
