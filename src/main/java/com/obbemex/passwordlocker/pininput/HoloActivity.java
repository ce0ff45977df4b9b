package com.obbemex.passwordlocker.pininput;

import android.content.Context;
import android.os.Bundle;

import com.obbemex.passwordlocker.analytics.MyTrackerActivity;

/**
 * Timeout and logout base that records pause time but sends no home broadcast.
 */
public abstract class HoloActivity extends MyTrackerActivity {
    private AutoLogout logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logout = new AutoLogout(this);
        logout.registerReceiver();
    }

    /**
     * Valid only after onCreate, because logout is created there.
     */
    protected void setTimeOut(int timeout) {
        logout.setTimeOut(timeout);
    }

    @Override
    protected void onDestroy() {
        logout.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gap is measured from the last pause of any screen, not only this one.
        if (logout.isTimeout()) {
            startMainPage();
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        logout.logExitTime();
    }

    /**
     * Abstract method has to be implemented. This method will define which page the activity is redirected to.
     * startMainPage() method is called when the activity is auto log out . Typically the login activity will be
     * launched - such that user must provide credential to access the screen again.
     */
    protected abstract void startMainPage();

    public static void killAllThePendingScreen(Context context) {
        AutoLogout.killAllPendingScreen(context);
    }
}
