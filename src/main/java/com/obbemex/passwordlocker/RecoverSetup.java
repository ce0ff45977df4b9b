/*
 * Takes the secret question and answer in one of two modes, chosen by whether the pass key extra
 * is present. In edit mode onCreate fills the fields from the settings row and onClick writes them
 * back through SystemObject.update. After the first PIN, onClick saves the whole settings row,
 * records the login flag in preferences and starts either the backup transfer or the main tabs in
 * a fresh task. Both modes share sysObj, loaded once in onCreate.
 */
package com.obbemex.passwordlocker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obbemex.passwordlocker.backup.BackupUtils;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

import java.text.SimpleDateFormat;

/**
 * Secret question and answer for master key recovery. After the first PIN is set (extra
 * "bundle_pass_key") it writes the settings row with the PIN and the defaults, marks the master
 * key as created and opens the app; opened from settings, it only changes the question and answer.
 */
public class RecoverSetup extends AutoLogoutActivity implements View.OnClickListener {

	/**
	 * Defaults for a newly inserted settings row; the string ones go into TEXT columns of the
	 * systems table.
	 */
	private static final int DEFAULT_RAND_PASS_LEN = 12;
	private static final int DEFAULT_SHOW_PASS = 1;
	private static final String DEFAULT_REM_LOOK_AHEAD = "0";
	private static final String DEFAULT_REM_FREQ = "7";
	private static final String DEFAULT_SELF_ERASE = "0";
	private static final String DEFAULT_NUM_ATTEMPT = "10";
	private static final String DEFAULT_PURGE_DAYS = "30";
	/**
	 * The trial end is now plus 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms; TRIAL_DAYS being long
	 * keeps this product in long arithmetic, past the int limit.
	 */
	private static final long TRIAL_DAYS = 30;

	private EditText etQuestion;
	private EditText etAnswer;
	private String passKey;
	private SystemObject sysObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover_setup);
		etQuestion = (EditText) findViewById(R.id.et_secret_question);
		etAnswer = (EditText) findViewById(R.id.et_secret_answer);
		Button save = (Button) findViewById(R.id.save_and_continus_2);
		save.setOnClickListener(this);

		passKey = getIntent().getStringExtra("bundle_pass_key");
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		// Filled only on the first creation, so after a rotation the fields keep what the user had
		// typed.
		if (passKey == null && savedInstanceState == null) {
			etQuestion.setText(sysObj.getHintQuestion());
			etAnswer.setText(sysObj.getHintAns());
		}
	}

	@Override
	public void onClick(View v) {
		String question = etQuestion.getText().toString().trim();
		String answer = etAnswer.getText().toString().trim();
		// Trimming first means a question or answer of spaces alone counts as empty.
		if (question.length() == 0 || answer.length() == 0) {
			ToastUtils.toast(this, R.string.enter_secret_question_and_answer, false);
			return;
		}
		if (passKey == null) {
			sysObj.setHintQuestion(question);
			sysObj.setHintAns(answer);
			// On a failed update the screen stays open and shows no message.
			if (sysObj.update()) {
				ToastUtils.toast(this, R.string.toast_updated, false);
				finish();
			}
			return;
		}
		if (saveSystemRow(question, answer)) {
			SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
			// commit writes synchronously, so the flag is stored before the next screen starts.
			sPref.edit().putBoolean("key_login_screen", true).commit();
			Class<?> next = BackupUtils.isTrialBackupExist() ? TransferBackup.class : MainActivityTab.class;
			// Clearing the task keeps the setup screens out of the back stack.
			startActivity(new Intent(this, next).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK));
			finish();
		}
	}

	/**
	 * Row 1 is the only settings row that is ever read: it is updated when it is there, else
	 * inserted with the defaults.
	 */
	private boolean saveSystemRow(String question, String answer) {
		// Only when a settings row with id 1 already exists are the PIN and hint written onto it.
		if (sysObj.getId() == 1) {
			sysObj.setPass(passKey);
			sysObj.setHintQuestion(question);
			sysObj.setHintAns(answer);
			return sysObj.update();
		}
		long now = System.currentTimeMillis();
		// Trial start and end are stored as local time text, e.g. "2024/01/31 09:05:00" style.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SystemObject newObj = new SystemObject(DEFAULT_RAND_PASS_LEN, passKey, question, answer,
				DEFAULT_SHOW_PASS, fmt.format(now), fmt.format(now + TRIAL_DAYS * 24 * 60 * 60 * 1000),
				now, DEFAULT_REM_LOOK_AHEAD, DEFAULT_REM_FREQ, DEFAULT_SELF_ERASE,
				DEFAULT_NUM_ATTEMPT, DEFAULT_PURGE_DAYS);
		return newObj.insert();
	}

	@Override
	protected void startMainPage() {
		// Drops the pending screens; in stealth mode it only finishes, otherwise login opens in a
		// new task.
		killAllThePendingScreen(this);
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sp_key_stealth_mode", false)) {
			finish();
		} else {
			startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}
}
