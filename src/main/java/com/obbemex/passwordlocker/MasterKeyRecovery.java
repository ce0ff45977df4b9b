/*
 * Recovers the master key. It shows the stored hint question and compares the typed answer with
 * the stored one, ignoring case. On a match it shows the stored master key in a dialog whose
 * button opens a fresh login task. The system record is read once in onCreate; onResume only puts
 * its question into the view and asks for the keyboard.
 */
package com.obbemex.passwordlocker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

public class MasterKeyRecovery extends AutoLogoutActivity implements View.OnClickListener {

    private TextView tvQuestion;
    private TextView etAnswer;
    private Button saveAndContinue;
    private String hintQuestion;
    private SystemObject sysObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_key_recovery);

        tvQuestion = (TextView) findViewById(R.id.spinner_secret_ques);
        tvQuestion.setBackgroundResource(0);

        etAnswer = (EditText) findViewById(R.id.et_secret_answer);

        saveAndContinue = (Button) findViewById(R.id.save_and_continus_2);
        saveAndContinue.setOnClickListener(this);
        // Loaded once. The question, the answer and the key are all read from this object
        // afterwards.
        sysObj = DbAdapter.getSingleInstance().getSystemObject();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showKeyboard();
        getHintQuestionSetup();
    }

    private void getHintQuestionSetup() {
        hintQuestion = sysObj.getHintQuestion();
        tvQuestion.setText(hintQuestion);
    }

    private void showKeyboard() {
        // ALWAYS_VISIBLE shows the keyboard when the window gains focus, so the answer can be
        // typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_and_continus_2) compareAnswer();
    }

    /**
     * Compares the entered answer with the stored hint answer, ignoring case,
     * and shows the master key when they match.
     */
    private void compareAnswer() {
        String hintAns = sysObj.getHintAns();
        // equalsIgnoreCase returns false for a null stored answer, so in that case every entry is
        // rejected with the toast.
        if (etAnswer.getText().toString().equalsIgnoreCase(hintAns)) {
            showMasterKey(sysObj.getPass());
        } else {
            ToastUtils.toastWithString(this, getString(R.string.incorrect_hint_answer), false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showMasterKey(String masterKey) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.master_key_recovered));
        // The key follows the label after a tab character.
        builder.setMessage(getString(R.string.your_master_key_is) + "\t" + masterKey);
        builder.setPositiveButton(getString(R.string.log_in_here), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getToLoginPage();
            }
        });
        builder.create().show();
    }

    protected void getToLoginPage() {
        Intent intent = new Intent(MasterKeyRecovery.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen and every other activity in the task before
        // login starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Execute or initialize the next activity of login page
     * <p/>
     */
    @Override
    protected void startMainPage() {
        // Unlike the version in MainActivityTab, this one also finishes after starting login.
        killAllThePendingScreen(MasterKeyRecovery.this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MasterKeyRecovery.this);
        Boolean isStealth = preferences.getBoolean("sp_key_stealth_mode", false);
        if (isStealth) {
            finish();
        } else {
            startActivity(new Intent(MasterKeyRecovery.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }
}
