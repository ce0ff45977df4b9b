/*
 * Checks records for expiry dates in the background, then shows one alert on the main thread for
 * each message returned by ExpiryDateReminder.startRecordExpiryDateCheck. No progress dialog is
 * used, so nothing appears when the list is empty.
 */
package com.obbemex.passwordlocker.ui.AsyncTask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.obbemex.passwordlocker.ExpiryDateReminder;
import com.obbemex.passwordlocker.R;

import java.util.ArrayList;

public class ReminderAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private Context myCtx;
    /**
     * Filled in doInBackground and read by showAlertDialog. size is called on it, so the check
     * must return a non-null list.
     */
    private ArrayList<String> alertList;

    public ReminderAsyncTask(Context ctx) {
        this.myCtx = ctx;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ExpiryDateReminder expiryDateReminder = new ExpiryDateReminder(myCtx);
        alertList = expiryDateReminder.startRecordExpiryDateCheck();

        if (alertList.size() > 0) {
            return true;
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            showAlertDialog();
        }
    }

    private void showAlertDialog() {
        // Each entry gets its own dialog, shown at once, so two entries give two dialogs open
        // together, each closed by its own OK button.
        for (String value : alertList) {
            AlertDialog.Builder alert = new AlertDialog.Builder(myCtx);

            alert.setTitle(
                myCtx.getResources().getString(R.string.record_expiring_soon));
            alert.setMessage(value);

            alert.setPositiveButton(myCtx.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
    }
}
