package com.obbemex.passwordlocker.pininput;

import android.content.Context;
import android.os.Bundle;

import com.obbemex.passwordlocker.analytics.MyTrackerActivity;

/**
 * Base activity that sends the user to startMainPage when it resumes after the timeout, and
 * finishes on ACTION_LOGOUT.
 */
public abstract class AutoLogoutActivity extends MyTrackerActivity {

    public static String ACTION_HOME = "com.package.ACTION_HOME";

    private AutoLogout logout ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logout = new AutoLogout(this) ;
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
        if(logout.isTimeout()) {
            startMainPage();
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Recording the pause time here is what lets the next onResume measure how long the app
        // was away.
        logout.logExitTime(); // log the onPause time
        logout.checkIfHome();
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
