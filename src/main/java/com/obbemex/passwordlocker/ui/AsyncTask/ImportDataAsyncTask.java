/*
 * Runs a data import in the background behind a non-cancelable progress dialog and reports the
 * result on the main thread. The constructor stores the context, model type, file and header flag.
 * doInBackground passes all four to CSVImportExportUtil.importData, and onPostExecute dismisses
 * the dialog before showing a success toast or a failure dialog.
 */
package com.obbemex.passwordlocker.ui.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.backup.CSVImportExportUtil;
import com.obbemex.passwordlocker.model.Model;
import com.obbemex.passwordlocker.ui.utils.AlertDialogUtils;

import java.io.File;

/**
 * Imports mImportFile into data of mModelType. A false result and a thrown exception both show the
 * failure dialog, and an exception also appends its message.
 */
public class ImportDataAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private ProgressDialog pDialog;
    private Context myCtx;
    private Model.TYPE mModelType;
    private File mImportFile;
    /**
     * Set on the background thread and read in onPostExecute, which AsyncTask calls only after
     * doInBackground completes.
     */
    private boolean isException;
    private String exceptionMessage = "";
    private boolean isHeaderPrinted;

    public ImportDataAsyncTask(Context ctx, Model.TYPE mModelType, File mImportFile,
        Boolean isHeaderPrinted) {
        this.myCtx = ctx;
        this.mModelType = mModelType;
        this.mImportFile = mImportFile;
        this.isHeaderPrinted = isHeaderPrinted;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Cleared before the background work starts, so onPostExecute sees only this run's
        // outcome.
        isException = false;
        pDialog = new ProgressDialog(myCtx);
        pDialog.setCancelable(false);
        pDialog.setMessage(myCtx.getString(R.string.sp_import_data_runing));
        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean done = false;

        try {

            done = CSVImportExportUtil.importData(myCtx, mModelType, mImportFile, isHeaderPrinted);

            if (!done) {
                isException = false;
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            isException = true;
            // Throwable.getMessage can return null, and string concatenation in onPostExecute then
            // appends the text null.
            exceptionMessage = e.getMessage();
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (pDialog != null) {
            pDialog.dismiss();
        }

        if (success) {
            Toast.makeText(
                    myCtx,
                    myCtx.getString(R.string.data_imported_successfully),
                    Toast.LENGTH_SHORT).show();
        } else if (isException) {
            AlertDialogUtils.showNoticeDialog(myCtx, myCtx.getString(R.string.data_imported_failed)
                + "\n" + exceptionMessage);
        } else {
            AlertDialogUtils.showNoticeDialog(myCtx, myCtx.getString(R.string.data_imported_failed));
        }
    }
}
