/*
 * Restores data from a DataObject in the background, then renames the file at
 * BackupUtils.DB_TRIAL_PATH to DB_TRIAL_DONE_PATH. The progress dialog, result toast and dismissal
 * follow the same order as the plain restore. Afterwards onPostExecute unlocks orientation, opens
 * MainActivityTab and finishes the current screen, whether the restore succeeded or not.
 */
package com.obbemex.passwordlocker.ui.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbemex.passwordlocker.MainActivityTab;
import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.backup.BackupUtils;
import com.obbemex.passwordlocker.model.DataObject;
import com.obbemex.passwordlocker.ui.utils.OrientationUtils;

import java.io.File;

public class RestoreTrialDataAsyncTask extends AsyncTask<DataObject, Void, Boolean> {

    private ProgressDialog pDialog;
    private Context myCtx;

    public RestoreTrialDataAsyncTask(Context ctx) {
        this.myCtx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(myCtx);
        pDialog.setCancelable(false);
        pDialog.setMessage(myCtx.getString(R.string.sp_restoring_data));
        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(DataObject... params) {

        // Stays false when the arguments are null or runRestore throws, and in that case the file
        // is not renamed.
        Boolean isDone = false;

        if (params != null) {
            DataObject dataObject = params[0];

            if (dataObject != null) {
                try {

                    BackupUtils.runRestore(dataObject);
                    isDone = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (isDone) {
                File file = new File(BackupUtils.DB_TRIAL_PATH);
                File dest = new File(BackupUtils.DB_TRIAL_DONE_PATH);

                // The boolean from renameTo is not examined, so true is returned once the restore
                // succeeds, whatever the rename does.
                file.renameTo(dest);

                return true;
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

        mainScreenIntent();
    }

    private void mainScreenIntent() {
        // Both casts require myCtx to be an AppCompatActivity. The new activity is started before
        // this one finishes.
        OrientationUtils.unlockOrientation((AppCompatActivity) myCtx);
        Intent intent = new Intent(myCtx, MainActivityTab.class);
        myCtx.startActivity(intent);
        ((AppCompatActivity) myCtx).finish();
    }
}
