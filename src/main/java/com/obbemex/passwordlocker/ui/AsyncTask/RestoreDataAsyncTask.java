/*
 * Restores data from a DataObject in the background behind a non-cancelable progress dialog, then
 * toasts success or failure and dismisses the dialog. Only the first execute argument is used.
 */
package com.obbemex.passwordlocker.ui.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.backup.BackupUtils;
import com.obbemex.passwordlocker.model.DataObject;

public class RestoreDataAsyncTask extends AsyncTask<DataObject, Void, Boolean> {

    private ProgressDialog pDialog;
    private Context myCtx;

    public RestoreDataAsyncTask(Context ctx) {
        this.myCtx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(myCtx);
        pDialog.setCancelable(false);

        pDialog.setMessage(myCtx.getResources().getString(R.string.sp_restoring_data));

        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(DataObject... params) {

        // A null argument array or a null first element skips the restore and yields the failure
        // toast.
        if (params != null) {
            DataObject dataObject = params[0];

            if (dataObject != null) {
                try {
                    BackupUtils.runRestore(dataObject);
                    // True only when BackupUtils.runRestore returns without throwing. Any
                    // exception is printed and turns into false.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            Toast.makeText(myCtx, myCtx.getString(R.string.sp_data_restored_successfully),
                Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(myCtx, myCtx.getString(R.string.sp_data_restore_failure),
                Toast.LENGTH_LONG).show();
        }

        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
}
