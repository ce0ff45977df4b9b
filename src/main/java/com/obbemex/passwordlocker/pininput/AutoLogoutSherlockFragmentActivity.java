package com.obbemex.passwordlocker.pininput;

import android.content.Context;
import android.os.Bundle;

import com.obbemex.passwordlocker.analytics.MyTrackerActivity;

/**
 * Like the other bases, but setIsIgnore can suppress the timeout redirect.
 */
public abstract class  AutoLogoutSherlockFragmentActivity extends MyTrackerActivity {

    private AutoLogout logout ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logout = new AutoLogout(this) ;
        logout.registerReceiver();
    }


    public void setTimeOut(int timeout) {
        logout.setTimeOut(timeout);
    }

    /**
     * While ignore is true, resuming after the timeout does not redirect; the ACTION_LOGOUT
     * receiver still finishes the screen.
     */
    public void setIsIgnore(boolean ignore) {
        logout.setIgnore(ignore);
    }

    @Override
    protected void onDestroy() {
        logout.unregisterReceiver();
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both conditions must hold. A timed-out resume is let through when ignore is set.
        if(logout.isTimeout() && !logout.isIgnore()) {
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
