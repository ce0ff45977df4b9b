/*
 * Opens the main screen after CalculatorWidget reports a successful stealth-mode check. It ignores
 * the broadcast if the pass extra is missing or the stored system object rejects it. Otherwise it
 * sets the application's mLastPause to now and starts MainActivityTab.
 */
package com.obbemex.passwordlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.pininput.MyApplication;

public class CalculatorWidgetReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.obbemex.passwordwallet.OPEN_MAIN";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ACTION))
        {
            String mPassword = intent.getStringExtra("pass");
            if (mPassword == null)
                return;

            if (DbAdapter.getSingleInstance().getSystemObject().isPasswordMatch(mPassword) == false)
                return;

            Log.d(CalculatorWidgetReceiver.class.getSimpleName(), "Receiver called");
            ((MyApplication)context.getApplicationContext()).mLastPause = System.currentTimeMillis();
            Intent launchIntent = new Intent(context, MainActivityTab.class);
            // NEW_TASK is required when starting an activity from a receiver's context; CLEAR_TASK
            // removes the task's existing activities first.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }
}
