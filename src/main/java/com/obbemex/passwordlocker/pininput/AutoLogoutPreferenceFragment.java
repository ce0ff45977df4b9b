package com.obbemex.passwordlocker.pininput;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Fragment version. The receiver is registered on the host activity, and on timeout the host
 * activity is finished.
 */
public abstract class AutoLogoutPreferenceFragment extends PreferenceFragmentCompat {

    private AutoLogout logout ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here, because AutoLogout reads the application context
        // from it.
        logout = new AutoLogout(getActivity()) ;
        logout.registerReceiver();
    }


    /**
     * Valid only after onCreate, because logout is created there.
     */
    public void setTimeOut(int timeout) {
        logout.setTimeOut(timeout);
    }


    @Override
    public void onDestroy() {
        logout.unregisterReceiver();
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        if(logout.isTimeout()) {
            startMainPage();
            // Ends the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // No home broadcast is sent from here, only the pause time.
        logout.logExitTime(); // log the onPause time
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
