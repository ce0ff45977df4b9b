package com.obbemex.passwordlocker.pininput;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;

/**
 * List screen with the same timeout and logout handling, but without a way to change the 5 second
 * default.
 */
public abstract class AutoLogoutListActivity extends ListActivity {

    private AutoLogout logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logout = new AutoLogout(this);
        // Must stay paired with unregisterReceiver in onDestroy.
        logout.registerReceiver();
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
        // The pause time is shared, so this also sets the timeout baseline for other screens.
        logout.logExitTime();
        logout.checkIfHome();
    }

    /**
     * Abstract method has to be implemented. This method will define which page the activity is redirected to.
     * startMainPage() method is called when the activity is auto log out . Typically the login activity will be
     * launched - such that user must provide credential to access the screen again.
     */
    protected abstract void startMainPage();

    public static void killAllThePendingScreen(Context context){
        AutoLogout.killAllPendingScreen(context);
    }
}
