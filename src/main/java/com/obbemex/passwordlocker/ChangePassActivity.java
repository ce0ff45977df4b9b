/*
 * Shows a full-screen PasswordDialog in change-pass mode, created with MIN 4 and MAX 12, and acts
 * on the password it reports through setPassword. Where that password goes depends on the
 * bundle_flag_from_preactivity extra, which onResume reads into loginActivity before the user can
 * submit. When the flag is set, the password is handed to RecoverSetup in a new, cleared task.
 * Otherwise the system object is updated, and on success a toast is shown and the activity
 * finishes. onPause and backToSettings both record the current time in the application's
 * mLastPause.
 */
package com.obbemex.passwordlocker;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbemex.passwordlocker.analytics.MyTrackerActivity;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.pininput.MyApplication;
import com.obbemex.passwordlocker.pininput.PasswordDialog;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

public class ChangePassActivity extends MyTrackerActivity implements
        PasswordDialog.OnSetPassword {
    private FirebaseAnalytics mFirebaseAnalytics;
    private Bundle retriveData;
    public final String PASS = "pass";
    public final int MIN = 4;
    public final int MAX = 12;
    private Boolean loginActivity = false;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_full);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            bar.hide();
        }

        FragmentManager fm = getSupportFragmentManager();

        // The dialog is added only on first creation; after recreation the fragment manager
        // restores it under the pass tag, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            PasswordDialog dialog = PasswordDialog.newInstance(
                    PasswordDialog.MODE.CHANGE_PASS, MIN, MAX);
            fm.beginTransaction().add(R.id.container, dialog, PASS).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFromPreActivityCheck();
    }

    private void isFromPreActivityCheck(){
        retriveData = getIntent().getExtras();
        if(retriveData!=null) {
            // Without extras, loginActivity stays false, which routes the password to the saving
            // path.
            loginActivity = retriveData.getBoolean("bundle_flag_from_preactivity");
        }
    }

    @Override
    public void setPassword(PasswordDialog dialog, String password) {
        if(loginActivity){
            recoverySetup(password);
        }else{
            saveAndBackToSettings(password);
        }
    }

    private void saveAndBackToSettings(String password) {
        SystemObject systemObject = DbAdapter.getSingleInstance().getSystemObject();
        systemObject.setPass(password);
        // If the update reports failure, no toast is shown and the activity stays open.
        Boolean success = systemObject.update();
        if (success) {
            ToastUtils.toast(this, R.string.master_key_changed_successfully, false);
            backToSettings();
        }
    }

    private void recoverySetup(String password) {
        Intent intent = new Intent(this, RecoverSetup.class);
        intent.putExtra("bundle_pass_key", password);
        // In the new cleared task, back from RecoverSetup does not return here; the password
        // travels only in the bundle_pass_key extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        ((MyApplication) getApplication()).mLastPause = System
                .currentTimeMillis();
    }

    private void backToSettings() {
        ((MyApplication) getApplication()).mLastPause = System
                .currentTimeMillis();
        finish();
    }

    /**
     * Recovery and dismissal callbacks from the dialog have no effect on this screen.
     */
    @Override
    public void onRecover(PasswordDialog dialog) {

    }

    @Override
    public void onDismiss() {

    }


}
