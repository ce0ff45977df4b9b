/*
 * Screen for adding or editing one stored e-mail account: a name, login id, password, incoming and
 * outgoing server, ports, security types and notes. When the launching intent carries extras, the
 * record with the given row id is loaded into the fields; otherwise tempRowId is -1 and saving
 * inserts a new record with a fresh UUID. The real password is kept in strUserPassword, because
 * the password field may show a masked copy. A TextWatcher keeps that string in step with the
 * field's edits, and the eye icon and dice button redraw the field from it. Saving goes through
 * validation, then a confirmation dialog, then the database call.
 */
package com.obbemex.passwordlocker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbemex.passwordlocker.cloud.utils.ShareHelper;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.Email;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.ui.utils.AlertDialogUtils;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

import java.util.UUID;

/**
 * Dice and eye-toggle clicks come in through onClick; the toolbar and menu items have their own
 * handlers.
 */
public class EmailAccountActivity extends AutoLogoutActivity implements View.OnClickListener{
    
    /**
     * Edit fields are bound once in onCreate; the server, port and security-type fields all store
     * plain text.
     */
    private EditText etName,etId,etPass,
                     etEmlPop, etEmlPopPort,
                     etEmlSmtp, etEmlSmtpPort, 
                     etNotes;
    private EditText etEmlPopSecType, etEmlSmtpSecType;
    private ImageView ivTogglePass, passGenerator;
    /**
     * These are filled from the fields just before a share or save, so they hold whatever was last
     * read, not live values.
     */
    private String name, emlId, emlPass, emlPop, emlPopPort, emlSmtp, emlSmtpPort, notes;
    private String emlPopSecType, emlSmtpSecType;
   
    /**
     * Intent extras; a non-null bundle is what switches the screen to edit mode.
     */
    private Bundle bundle_retrive_data;
    
    private static final String KEY_PASS = "pass";
    private static final String KEY_IS_SHOW_PASS = "is_show_pass";
    
    /**
     * Row id of the record being edited, or -1 for a new one; every menu, delete and save branch
     * tests it with > -1.
     */
    private int tempRowId;
    /**
     * Stays 0 until saveToDatabase stamps it, so a share before any save passes 0.
     */
    private long now;
    /**
     * Loaded from the record when editing; for a new record it is only set at insert time.
     */
    private String mUuid;
    
    private SystemObject sysObj;
    /**
     * True when the password field shows the real password, false when it shows PassUtil.hidePass
     * of it.
     */
    private boolean isShowPass = false;
    
    /**
     * The real password. Starts empty so masking and editing never work on null, and it is saved
     * across recreation.
     */
    private String strUserPassword = "";
    
    private EditFieldsTextWatcher editFieldsTextWatcher;
    
    /**
     * Holds a generated password only until it is copied into the field and strUserPassword; it is
     * then set back to null.
     */
    private String stSubShuffled;
    /**
     * Character groups from a string-array resource, passed to PassGenerator with the length from
     * the system object.
     */
    private String[] strAlbNumAlb;
    private String strPasswordLength;
    private int intDiceSelection;
    private int prefsPasswordLength;
    /**
     * Blocks a second dice roll from starting while the die animation is still running.
     */
    private boolean isAnimating = false;
    /**
     * True from onCreate until onResume. The password watcher ignores changes in that window, so
     * text the framework restores into the field does not alter strUserPassword.
     */
    private boolean isCreate = false;
    
    private boolean isSwitch;
    private UUID uuid;
    private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * The password watcher is attached only after getPackageData fills the field. Otherwise the
	 * initial setText of the masked password would be applied to strUserPassword as if the user
	 * had typed it.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_account_view_with_toobar);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(R.string.email_account_screen_title_add);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            }
        });
        
        isCreate = true;
        
        // The system object supplies the random password length used by the dice generator.
        sysObj = DbAdapter.getSingleInstance().getSystemObject();
        
        etName = (EditText) findViewById(R.id.et_email_title_name);
        etId   = (EditText) findViewById(R.id.et_email_user_name);
        etPass = (EditText) findViewById(R.id.et_email_user_password);
        
        etEmlPop = (EditText) findViewById(R.id.et_incoming_server);
        etEmlPopPort = (EditText) findViewById(R.id.et_incoming_port);
        etEmlSmtp = (EditText) findViewById(R.id.et_outgoing_server);
        etEmlSmtpPort = (EditText) findViewById(R.id.et_outgoing_port);
        etNotes = (EditText) findViewById(R.id.et_email_notes);
        
        etEmlPopSecType = (EditText) findViewById(R.id.et_incoming_security_type);
        etEmlSmtpSecType = (EditText) findViewById(R.id.et_outgoing_security_type);
        
        passGenerator =  (ImageView) findViewById(R.id.iv_email_dice);
        
        /**
         * To prevent the Edtext space character.
         */
        etEmlPop.addTextChangedListener(new EditFieldsTextWatcher(etEmlPop));
        etEmlSmtp.addTextChangedListener(new EditFieldsTextWatcher(etEmlSmtp));
		
		passGenerator.setOnClickListener(this);
        
        // The length is stored as a string and parsed back to an int; prefsPasswordLength is the
        // value that is actually used.
        strPasswordLength = String.valueOf(sysObj.getRandPassLen());
        prefsPasswordLength = Integer.parseInt(strPasswordLength);
        strAlbNumAlb = getResources().getStringArray(R.array.str_num_low_uper);
        
        ivTogglePass = (ImageView) findViewById(R.id.iv_toggle_pass);
        ivTogglePass.setOnClickListener(this);
        
        // Must run after every field is bound and before the password watcher is added.
        getPackageData();
        
        editFieldsTextWatcher = new EditFieldsTextWatcher(etPass);
        etPass.addTextChangedListener(editFieldsTextWatcher);
        
        isAnimating = false;
    }
	
	/**
	 * The field text may be the mask, so the real password and the show flag are saved separately.
	 * The row id keeps edit mode, with its menu and update path, after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("key_row_id", tempRowId);
		outState.putString(KEY_PASS, strUserPassword);
		outState.putBoolean(KEY_IS_SHOW_PASS, isShowPass);
	}
	
	/**
	 * super restores the views' text while isCreate is still true, so the watcher skips it. The
	 * real password and show flag are then restored from the bundle.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		tempRowId = savedInstanceState.getInt("key_row_id");
		strUserPassword = savedInstanceState.getString(KEY_PASS);
		isShowPass = savedInstanceState.getBoolean(KEY_IS_SHOW_PASS);
	}
	
	/**
	 * Clearing isCreate here turns on password tracking. The icon is reset because isShowPass may
	 * have been restored after onCreate drew it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isCreate = false;
		
		if (isShowPass) {
			ivTogglePass.setImageResource(R.drawable.eye_open);
		} else {
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}
	}

    /**
     * Bundle.getInt returns 0 when key_row_id is absent, so any extras at all open edit mode for
     * row 0 in that case.
     */
    private void getPackageData(){
        bundle_retrive_data = getIntent().getExtras();
        if(bundle_retrive_data != null){
            getSupportActionBar().setTitle(R.string.email_account_screen_title_edit);
            
            // row id of the record being edited
            tempRowId = bundle_retrive_data.getInt("key_row_id");
            Email xEmailObject = DbAdapter.getSingleInstance().fetchEmailSpecificRowData(tempRowId);
            
            etName.setText(xEmailObject.getName());
            etName.setSelection(etName.length());
            etId.setText(xEmailObject.getLoginId());
            etId.setSelection(etId.length());
            
            // A stored null password becomes "", so masking, sharing and saving get a string.
            strUserPassword = xEmailObject.getPass();
            
            if (strUserPassword == null) {
				strUserPassword = "";
			}
            
            // isShowPass is still at its default false on a fresh onCreate, so the loaded password
            // is shown masked.
            if (isShowPass) {
				etPass.setText(strUserPassword);
			} else {
				String hidden = PassUtil.hidePass(strUserPassword);
				etPass.setText(hidden);
			}
            
            etPass.setSelection(etPass.length());
            
            etEmlPop.setText(xEmailObject.getPop());
            etEmlPop.setSelection(etEmlPop.length());
            
            etEmlPopPort.setText(xEmailObject.getPopPort());
            etEmlPopPort.setSelection(etEmlPopPort.length());
            
            etEmlPopSecType.setText(xEmailObject.getPopSecType());
            etEmlPopSecType.setSelection(etEmlPopSecType.length());
            
            etEmlSmtp.setText(xEmailObject.getSmtp());
            etEmlSmtp.setSelection(etEmlSmtp.length());
            
            etEmlSmtpPort.setText(xEmailObject.getSmtpPort());
            etEmlSmtpPort.setSelection(etEmlSmtpPort.length());
            
            etEmlSmtpSecType.setText(xEmailObject.getSmtpSecType());
            etEmlSmtpSecType.setSelection(etEmlSmtpSecType.length());
            
            etNotes.setText(xEmailObject.getNotes());
            etNotes.setSelection(etNotes.length());
            
            mUuid = xEmailObject.getUuid();
        }else {
            // -1 marks a new record; the field shows the mask of the empty password.
            tempRowId =  -1;
            if (isShowPass) {
				etPass.setText(strUserPassword);
			} else {
				String hidden = PassUtil.hidePass(strUserPassword);
				etPass.setText(hidden);
			}
            etPass.setSelection(etPass.length());
        }
    }
	
	/**
	 * Delete is offered only for an existing row; share and save are visible in both modes.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
			getMenuInflater().inflate(R.menu.add_item_menu, menu);
			MenuItem itemDelete = menu.findItem(R.id.delete);
			MenuItem itemShare = menu.findItem(R.id.share);
			MenuItem itemSave = menu.findItem(R.id.save);

			if (tempRowId > -1) {
				itemDelete.setVisible(true);
				itemShare.setVisible(true);
				itemSave.setVisible(true);
			} else {
				itemDelete.setVisible(false);
				itemShare.setVisible(true);
				itemSave.setVisible(true);
			}
		
	
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Returns true for every item, including ones not handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
		}
			break;
		case R.id.save:
			insertOrEditFunction();
			break;
		case R.id.share: {
			// Share builds the record from the current fields, not the saved copy, so unsaved
			// edits are included.
			DBObject xObj = getShared();
			ShareHelper.shareToGmail(this, xObj.getName(), xObj.getFormattedData(this));
		}
			break;
		case R.id.delete:
			deleteEmailAccount();
			break;
		}

		return true;
	}
	
	/**
	 * Back does not finish directly; the unsaved-changes dialog handles leaving.
	 */
	@Override
	public void onBackPressed() {
		unsaveChangesDialog();
	}
	
	/**
	 * This reads every field fresh for sharing. The password is strUserPassword, as etPass may be
	 * masked, and now holds the time of the last save in this screen, or 0 if there was none.
	 */
	private Email getShared() {
		name = etName.getText().toString().trim();
		emlId = etId.getText().toString().trim();
		emlPass = strUserPassword;
		
		emlPop = etEmlPop.getText().toString().trim();
		emlPopPort = etEmlPopPort.getText().toString().trim();
		emlPopSecType = etEmlPopSecType.getText().toString().trim();
		
		emlSmtp = etEmlSmtp.getText().toString().trim();
		emlSmtpPort = etEmlSmtpPort.getText().toString().trim();
		emlSmtpSecType = etEmlSmtpSecType.getText().toString().trim();
		
		notes = etNotes.getText().toString().trim();
		
		Email xObj = new Email(name, emlId, emlPass, emlPop,
				emlPopPort, emlPopSecType, emlSmtp, emlSmtpPort, 
				emlSmtpSecType, notes, mUuid, tempRowId, now, 0);
		
		return xObj;
	}
    
    private void unsaveChangesDialog(){
        AlertDialogUtils.showUnsaveChangesDialog(this);
    }
	
	private void deleteEmailAccount(){
		if (tempRowId > -1) {
			confirmDelectRecord();
		}
	}
	
	/**
	 * OK deletes by row id alone, using an Email with only its id set.
	 */
	private void confirmDelectRecord() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setIcon(R.drawable.ic_dialog_alert);
		build.setTitle(getResources().getString(R.string.dialog_title_confirmation));
		build.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
		build.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Email xEmail = new Email();
				xEmail.setId(tempRowId);
				
				Boolean isSuccess = xEmail.delete();
				// The record counter is raised whether or not the delete succeeds.
				LimitRecordManager.getInstance(EmailAccountActivity.this).increaseCount();
				
				// On failure the screen stays open and no message is shown; the dialog is
				// dismissed either way.
				if(isSuccess){
                    ToastUtils.toast(EmailAccountActivity.this, R.string.toast_deleted, true);
					finish();
					overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
				}
				dialog.dismiss();
			}
		});

		build.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = build.create();
		alert.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		alert.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_email_dice:
			startDiceAnimateAndRandom();
			break;

		case R.id.iv_toggle_pass:
			onTogglePass(strUserPassword);
			break;
		}
	}

	private void startDiceAnimateAndRandom() {
		processRandomPassword();
	}

	/**
	 * Reading and setting isAnimating here keeps taps during the animation from generating extra
	 * passwords.
	 */
	private void processRandomPassword() {
		if (isAnimating) {
			return;
		}

		isAnimating = true;

		Animation a = AnimationUtils.loadAnimation(this, R.anim.die);
		a.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				stSubShuffled = PassGenerator.processRandomPassword(
						prefsPasswordLength, strAlbNumAlb);

				// setText fires the password watcher, which edits strUserPassword. The next line
				// overwrites that result with the generated value, and onTogglePassForce redraws
				// the field unmasked. That way a new password is always shown in clear.
				etPass.setText(stSubShuffled);
				strUserPassword = stSubShuffled;
				onTogglePassForce(strUserPassword, true);
				etPass.requestFocus();
				etPass.setSelection(etPass.length());
				stSubShuffled = null;
				isAnimating = false;
			}
		});

		passGenerator.startAnimation(a);
	}
    
    /**
     * Fields are read in order and the first empty required one gets a notice and focus. For
     * example, with name "Work" and an empty login id, only the user-name notice appears. Security
     * types and notes are optional.
     */
    private void insertOrEditFunction(){
    	name = etName.getText().toString().trim();
		emlId = etId.getText().toString().trim();
		// Validation uses the field's visible text, which may be masked; saveToDatabase stores
		// strUserPassword instead.
		emlPass = etPass.getText().toString().trim();

		emlPop = etEmlPop.getText().toString().trim();
		emlPopPort = etEmlPopPort.getText().toString().trim();
		emlPopSecType = etEmlPopSecType.getText().toString().trim();

		emlSmtp = etEmlSmtp.getText().toString().trim();
		emlSmtpPort = etEmlSmtpPort.getText().toString().trim();
		emlSmtpSecType = etEmlSmtpSecType.getText().toString().trim();

		notes = etNotes.getText().toString().trim();

		if (name.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
			etName.requestFocus();
		} else if (emlId.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_user_name_required));
			etId.requestFocus();
		} else if (emlPass.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_password_required));
			etPass.requestFocus();
		} else if (emlPop.length() < 1) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_incoming_server_required));
			etEmlPop.requestFocus();
		} else if (emlPopPort.length() < 1) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_port_required));
			etEmlPopPort.requestFocus();
		} else if (emlSmtp.length() < 1) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_outgoing_server_required));
			etEmlSmtp.requestFocus();
		} else if (emlSmtpPort.length() < 1) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_port_required));
			etEmlSmtpPort.requestFocus();
		}else {
			showSaveChangeDialog();
		}
    }
	
	/**
	 * Only OK reaches saveToDatabase, which uses the values insertOrEditFunction read just before
	 * this dialog.
	 */
	private void showSaveChangeDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setIcon(R.drawable.ic_dialog_alert);
		build.setTitle(getResources().getString(R.string.dialog_title_save_changes));
		build.setMessage(getResources().getString(R.string.dialog_msg_save_changes));
		build.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				saveToDatabase();
			}
		});

		build.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = build.create();
		alert.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		alert.show();
	}
    
    /**
     * Must follow insertOrEditFunction, which fills name, emlId and the other fields used here.
     */
    protected void saveToDatabase(){
    	now = System.currentTimeMillis();
		Email xEmail = new Email(name, emlId, strUserPassword, emlPop, emlPopPort,
				emlPopSecType, emlSmtp, emlSmtpPort, emlSmtpSecType, 
				notes, mUuid, tempRowId, now, 0);
		
		// The counter is raised before the outcome of the update or insert is known.
		LimitRecordManager.getInstance(this).increaseCount();

		// An existing row is updated in place and keeps its loaded UUID.
		if (tempRowId > -1) {
			Boolean isSuccess = xEmail.update();
			if (isSuccess) {
				toast(getResources().getString(R.string.toast_updated));
				finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			}
		} else {
            // A new record gets a random UUID before insert, kept in mUuid as well.
            uuid = UUID.randomUUID();
            mUuid = uuid.toString();
			xEmail.setUuid(mUuid);
			Boolean isSuccess = xEmail.insert();
			if (isSuccess) {
                ToastUtils.toast(this, R.string.toast_inserted, true);
                // Outside the pro build, the new record is reported under the "Email Accounts"
                // group.
                if(!Constants.isPro()){
                    IsNewRecordAdded.newInstance(this).updateGroupName("Email Accounts");
                }

				// On a failed insert or update the screen stays open with no message.
				finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			}
		}
    }
    
    private void showNoticeAlertDialog(String str){
        AlertDialogUtils.showNoticeDialog(this, str);
    }

    /**
     * Called by AutoLogoutActivity when the session ends. With stealth mode on, the screen only
     * closes; otherwise the login screen starts with the task cleared.
     */
    @Override
    protected void startMainPage() {
		AutoLogoutActivity.killAllThePendingScreen(this);
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(
				this).getBoolean("sp_key_stealth_mode", false);
		if (isStealthMode) {
			finish();
			overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
		} else {
			Intent intent = new Intent(this, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
    }

    private void toast(String str){
    	ToastUtils.toastWithString(this, str, true);
    }
	
	/*************************************************************
	 * Toggle Password Function
	 *******************************************************/
	private void onTogglePass(String str){
		
		// Flips the show flag, then redraws the icon and the field from str, the real password,
		// rather than from the field's text.
		isShowPass = isShowPass ? false : true;
		
		if (isShowPass) {
			ivTogglePass.setImageResource(R.drawable.eye_open);
		} else {
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}
		
		if (tempRowId > -1) {
			if(isShowPass){
				etPass.setText(str);
			}else{
				etPass.setText(PassUtil.hidePass(str));
			}
			etPass.setSelection(etPass.length());
		}else{
			if(isShowPass){
				etPass.setText(str);
			}else{
				etPass.setText(PassUtil.hidePass(str));
			}
			etPass.setSelection(etPass.length());
		}
	}
	
	/**
	 * Like onTogglePass but sets the show flag to isOn instead of flipping it; afterTextChanged
	 * uses it to redraw the field in its current mode.
	 */
	private void onTogglePassForce(String str, boolean isOn){
		
		if(isOn){
			isShowPass = true;
		}else{
			isShowPass = false;
		}
		
		if (isShowPass) {
			ivTogglePass.setImageResource(R.drawable.eye_open);
		} else {
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}
		
		if (tempRowId > -1) {
			if(isShowPass){
				etPass.setText(str);
			}else{
				etPass.setText(PassUtil.hidePass(str));
			}
			etPass.setSelection(etPass.length());
		}else{
			if(isShowPass){
				etPass.setText(str);
			}else{
				etPass.setText(PassUtil.hidePass(str));
			}
			etPass.setSelection(etPass.length());
		}
	}
	
	/**
	 * One instance per field; the view id picks the branch, so SPACE_COUNT and the cached strings
	 * belong to a single field.
	 */
	public class EditFieldsTextWatcher implements TextWatcher{
		private View view;
		/**
		 * Counts space-related changes. The first change that adds a space only sets it to 1, so
		 * the space stays visible until the following change strips it.
		 */
		private int SPACE_COUNT = 0;
		private String originalVal = "";
		private String alterVal = "";
		
		EditFieldsTextWatcher(View view){
			this.view = view;
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch(view.getId()){
			case R.id.et_incoming_server:
				// A count of 1 means the previous change left a space, so any next change pushes
				// it past 1. Typing "x" after "mail " gives 3, and afterTextChanged turns "mail x"
				// into "mailx".
				if(SPACE_COUNT == 1){
					++SPACE_COUNT;
				}
				if(s.toString().contains(" ")){
					++SPACE_COUNT;
				}
				break;
			case R.id.et_outgoing_server:
				if(SPACE_COUNT == 1){
					++SPACE_COUNT;
				}
				if(s.toString().contains(" ")){
					++SPACE_COUNT;
				}
				break;
			case R.id.et_email_user_password:
				// The real password takes the same edit as the field.
				if(!isCreate){
					strUserPassword = PassUtil.editedPass(strUserPassword, isShowPass, s, start, before, count);
				}
				break;
			}
		}

		/**
		 * The field can show a masked copy, so the real password lives in strUserPassword, which
		 * onTextChanged edits as the field is edited. A field that no longer shows it (a character
		 * typed into the masked form) is redrawn, which re-enters this method with them agreeing.
		 */
		public void afterTextChanged(Editable s) {
			switch(view.getId()){
			case R.id.et_email_user_password:
				// Skipped while isCreate is true, matching onTextChanged, so restored text is left
				// untouched.
				if(isCreate){
					return;
				}
				String actual = s.toString();
				if(!actual.equals(PassUtil.shownPass(strUserPassword, isShowPass))){
					onTogglePassForce(strUserPassword, isShowPass);
				}
					
				break;
			case R.id.et_incoming_server:
				// setText below re-enters this watcher before SPACE_COUNT is reset. The nested
				// call finds no spaces, skips setText and sets the count to 0.
				if(SPACE_COUNT > 1){
					originalVal = s.toString();
					alterVal = s.toString().replaceAll(" ", "");
					if(originalVal.length() != alterVal.length()){
						Log.d("WEB: ", "setText");
						etEmlPop.setText(alterVal);
						etEmlPop.setSelection(alterVal.length());
					}
					SPACE_COUNT = 0;
				}
				break;
			case R.id.et_outgoing_server:
				// Same two-step space stripping as the incoming server, applied to the outgoing
				// server field.
				if(SPACE_COUNT > 1){
					originalVal = s.toString();
					alterVal = s.toString().replaceAll(" ", "");
					if(originalVal.length() != alterVal.length()){
						etEmlSmtp.setText(alterVal);
						etEmlSmtp.setSelection(alterVal.length());
					}
					SPACE_COUNT = 0;
				}
				break;
			}
		}
		
		public void incomingServerUrlCheck(Editable s) {
			String actual = s.toString().replaceAll(" ", "");
			if(!s.toString().equals(actual)){
				etEmlPop.setText(actual);
				etEmlPop.setSelection(actual.length());
			}
		}
		
		public void outgoingServerUrlCheck(Editable s) {
			String actual = s.toString().replaceAll(" ", "");
			if(!s.toString().equals(actual)){
				etEmlSmtp.setText(actual);
				etEmlSmtp.setSelection(actual.length());
			}
		}
	}

}
