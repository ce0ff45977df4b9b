/*
 * Tracks how long the app spent in the background and closes screens on request. logExitTime
 * writes the current time into the application-wide mLastPause field, and isTimeout compares the
 * time since then with this instance's timeout, so every instance in the process shares one
 * timestamp. registerReceiver binds a receiver that finishes the owning activity to ACTION_LOGOUT,
 * and killAllPendingScreen broadcasts that action so each registered activity finishes.
 * registerReceiver must run before unregisterReceiver.
 */
package com.obbemex.passwordlocker.pininput;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.obbemex.passwordlocker.helpers.PermissionHelper;

public class AutoLogout {
    public static final String ACTION_LOGOUT = "com.package.ACTION_LOGOUT";
    public static boolean isDebug = false, isPro = false;
    /**
     * Timeout in milliseconds; 5 * 1000 gives five seconds unless a constructor or setTimeOut
     * replaces it.
     */
    private int LOG_OUT_TIME_OUT = 5 * 1000;
    private Activity act = null;
    private MyApplication app;
    private boolean isIgnore = false;

    public AutoLogout(Activity act) {
        this.act = act;
        // The cast requires the application object to be a MyApplication, otherwise construction
        // throws ClassCastException.
        app = (MyApplication) act.getApplicationContext();
    }

    public AutoLogout(Activity act, int timeout) {
        this.act = act;
        app = (MyApplication) act.getApplicationContext();
        this.LOG_OUT_TIME_OUT = timeout;
    }

    public static void setIsPro(boolean pro) {
        isPro = pro;
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOGOUT);
        // The receiver is registered on the activity, so unregisterReceiver must be called before
        // the activity is destroyed.
        act.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver() {
        act.unregisterReceiver(receiver);
    }

    public void checkIfHome() {
        Log.d("tag", "send home broadcast");
        // The broadcast is sent only when isPro is set and the PermissionHelper check passes;
        // otherwise nothing happens.
        if (isPro) {
            if (PermissionHelper.newInstance(act).isGrantedGetAccounts()) {
                // Inside this branch isPro is true, so the pro action string is the one chosen.
                String action = isPro ? "com.obbemex.passwordlockerpro.ACTION_HOME.PRO" :
                        "com.obbemex.passwordlocker.ACTION_HOME";
                Intent intent = new Intent(action);
                act.sendBroadcast(intent);
            }
        }
    }

    public void setTimeOut(int timeout) {
        LOG_OUT_TIME_OUT = timeout;
    }

    public void setIgnore(boolean ignore) {
        isIgnore = ignore;
    }

    public boolean isIgnore() {
        return isIgnore;
    }

    public boolean isTimeout() {
        // Example with the default timeout: mLastPause 10000 and now 15001 gives 5001 > 5000, so
        // true; exactly 5000 ms later gives false.
        return (System.currentTimeMillis() - app.mLastPause) > LOG_OUT_TIME_OUT;
    }

    public void logExitTime() {
        app.mLastPause = System.currentTimeMillis();
    }

    public static void killAllPendingScreen(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOGOUT);
        context.sendBroadcast(intent);
    }

    /**
     * Finishes whichever activity this instance was built with, once ACTION_LOGOUT arrives.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isDebug) Log.d("onReceive", "Logout in progress");
            // activity finishing itself.
            act.finish();
        }

    };

}
