/*
 * Exports data of one model type in the background while a non-cancelable progress dialog runs,
 * then reports one of three outcomes. CSVImportExportUtil.export is called with DB_EXPORTS, true
 * and the context. isException is written in doInBackground and read in onPostExecute, and it
 * tells a thrown exception apart from a plain false result.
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

public class ExportDataAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private ProgressDialog pDialog;
    private Context myCtx;
    private Model.TYPE type;
    /**
     * Written only on the background thread; AsyncTask runs onPostExecute on the main thread after
     * doInBackground completes, so the value is ready when it is read.
     */
    private boolean isException;

    public ExportDataAsyncTask(Context ctx, Model.TYPE sqliteType) {
        this.myCtx = ctx;
        this.type = sqliteType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(myCtx);
        pDialog.setCancelable(false);
        pDialog.setMessage(myCtx.getString(R.string.export_data_running));
        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean done = false;

        try {
            done = CSVImportExportUtil.export(type, CSVImportExportUtil.DB_EXPORTS, true, myCtx);

            if (!done) {
                isException = false;
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            isException = true;
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (pDialog != null) {
            pDialog.dismiss();
        }

        // A thrown exception leads to the short no-data toast. A false return without an exception
        // leads to the failed-export notice dialog.
        if (success) {
            Toast.makeText(
                myCtx,
                myCtx.getString(R.string.data_exported_to_directory),
                Toast.LENGTH_SHORT).show();
        } else if (isException) {
            Toast.makeText(myCtx, myCtx.getString(R.string.no_data_exported), Toast.LENGTH_SHORT)
                .show();
        } else {
            AlertDialogUtils.showNoticeDialog(myCtx,
                myCtx.getString(R.string.data_exported_failed));
        }
    }

}
