/*
 * Lets the user add, view, edit, share and delete an Others record holding a label, login id,
 * password and notes. A row id in the launch extras puts the screen in edit mode and loads that
 * row; without extras tempRowId is -1 and a new record is created. The password field can show the
 * password or a mask of asterisks, so the real value lives in strUserPassword. The text watcher
 * applies each typed edit to it through PassUtil.editedPass and redraws the field through
 * onTogglePassForce. Saving, sharing and instance state all use strUserPassword rather than the
 * field text, and saving passes a name check and a confirmation dialog before saveToDatabase
 * updates or inserts the row.
 */
package com.obbemex.passwordlocker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.obbemex.passwordlocker.model.Others;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.ui.utils.AlertDialogUtils;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

import java.util.UUID;

public class OthersActivity extends AutoLogoutActivity implements View.OnClickListener{

	private EditText etLabel;
	private EditText etId;
	private EditText etPassword;
	private EditText etNotes;

	/**
	 * Field values captured by insertOrEditFunction or getShared; saveToDatabase reads label,
	 * loginId and notes from here, so they must be set before it runs.
	 */
	private String label;
	private String loginId;
	private String passoword;
	private String notes;
	
	/**
	 * Timestamp in milliseconds, taken anew each time a record object is built.
	 */
	private long now;
	/**
	 * Launch extras; non-null means edit mode, and saveToDatabase uses it, not tempRowId, to
	 * choose update over insert.
	 */
	private Bundle retriveData;
	
	/**
	 * Row id of the record being edited, or -1 for a new one; it decides whether Delete is shown
	 * and whether deleteOthers does anything.
	 */
	private int tempRowId ;
	
	private static final String KEY_PASS = "pass";
	private static final String KEY_IS_SHOW_PASS = "is_show_pass";
	
	/**
	 * The actual password, kept apart from etPassword because that field may hold only asterisks.
	 */
	private String strUserPassword = "";
	
	/**
	 * Whether etPassword shows the real password (true) or its mask (false); it also picks the eye
	 * icon.
	 */
	private boolean isShowPass = false;

	private int intDiceSelection;
	/**
	 * Set while the dice animation runs, so further taps are ignored until onAnimationEnd clears
	 * it.
	 */
	private boolean isAnimating = false;
	private String stSubShuffled;
	private ImageView passwordGenerator;
	private String strPasswordLength;
	/**
	 * Length of generated passwords, taken from the system object's random-password setting.
	 */
	private int prefsPasswordLength;
	/**
	 * Pieces a password is built from; PassGenerator shuffles this array in place through
	 * Arrays.asList, so its order changes with each roll.
	 */
	private String[] strAlbNumAlb;

	private ImageView ivTogglePass;
	private UUID uuid;
	/**
	 * Holds the loaded record's UUID in edit mode, which an update writes back; a new record gets
	 * a fresh one at insert.
	 */
	private String strUuid;
	private SystemObject sysObj;
	/**
	 * True from onCreate until the first onResume. The watcher ignores edits meanwhile, so field
	 * text the framework restores during onRestoreInstanceState is neither applied to
	 * strUserPassword nor redrawn.
	 */
	private boolean isCreate = false;
	private EditFieldsTextWatcher passWatcher;

	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others_view_with_toolbar);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
		toolbar.setTitle(R.string.others_screen_title_add);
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
		resetVariabel();
		
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		
		etLabel   = (EditText)findViewById(R.id.et_name_others);
		etId      = (EditText)findViewById(R.id.et_id_others);
		etPassword= (EditText)findViewById(R.id.et_password_or_pin);
	    etNotes   = (EditText)findViewById(R.id.et_notes_others);
	    
	    passwordGenerator = (ImageView)findViewById(R.id.iv_dice_others);
	    passwordGenerator.setOnClickListener(this);
	    
	    strPasswordLength = String.valueOf(sysObj.getRandPassLen());
		prefsPasswordLength = Integer.parseInt(strPasswordLength);

	    strAlbNumAlb = getResources().getStringArray(R.array.str_num_low_uper);
	    
	    ivTogglePass = (ImageView)findViewById(R.id.iv_toggle_pass);
		ivTogglePass.setOnClickListener(this);
 
	    // Runs before the watcher is attached on the next lines, so the text it sets does not pass
	    // through editedPass.
	    getPackageData();
 
	    passWatcher = new EditFieldsTextWatcher(etPassword);
 		etPassword.addTextChangedListener(passWatcher);
		
		isAnimating = false;
	}
	
	/**
	 * In edit mode, fetches the row by key_row_id and fills every field with the cursor at the
	 * end. The password field ends in its shown form, which right after onCreate is the mask
	 * because isShowPass starts false: "abc" shows as "***". In add mode the real password is
	 * empty, so the field is empty too.
	 */
	private void getPackageData(){
		retriveData = getIntent().getExtras();
		if(retriveData!=null){
			getSupportActionBar().setTitle(R.string.others_screen_title_edit);
			tempRowId = retriveData.getInt("key_row_id");
			Others others = DbAdapter.getSingleInstance().fetchOthersSpecificRowData(tempRowId);
			etLabel.setText(others.getName());
			etLabel.setSelection(etLabel.length());
			etId.setText(others.getLoginId());
			etId.setSelection(etId.length());
			etPassword.setText(others.getPassword());
			etPassword.setSelection(etPassword.length());

			strUserPassword = others.getPassword();
			// A record without a password becomes an empty string, so the watcher and the mask
			// still work.
			if(strUserPassword==null) strUserPassword="";

			if(isShowPass){
				etPassword.setText(strUserPassword);
			}else{
				String pass = PassUtil.hidePass(strUserPassword);
				etPassword.setText(pass);
			}
			etPassword.setSelection(etPassword.length());
			
			etNotes.setText(others.getNotes());
			etNotes.setSelection(etNotes.length());
			
			// Kept so an update writes back the record's existing UUID.
			strUuid = others.getUuid();
		}else{
			tempRowId = -1;
			
			if(isShowPass){
				etPassword.setText(strUserPassword);
			}else{
				String pass = PassUtil.hidePass(strUserPassword);
				etPassword.setText(pass);
			}
			etPassword.setSelection(etPassword.length());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Ends the isCreate window; from here on, edits to the password field reach
		// strUserPassword.
		isCreate = false;
		
		// Matches the icon to isShowPass, which onRestoreInstanceState may have set to true.
		if(isShowPass){
			ivTogglePass.setImageResource(R.drawable.eye_open);
		}else{
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_item_menu, menu);
        MenuItem delete = menu.findItem(R.id.delete);
        MenuItem share = menu.findItem(R.id.share);
        MenuItem save = menu.findItem(R.id.save);

        // Delete needs a stored row, so it is hidden in add mode; share and save are always
        // visible.
        if(tempRowId>-1){
        	delete.setVisible(true);
        	share.setVisible(true);
        	save.setVisible(true);
        }else{
        	delete.setVisible(false);
        	share.setVisible(true);
        	save.setVisible(true);
        }
    	
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()){
			case android.R.id.home: {
				finish();
				overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			}break;
			case R.id.save: {
				insertOrEditFunction();
			}break;
			case R.id.delete: {
				deleteOthers();
			}break;
			case R.id.share: {
				// Shares what is on screen, with the real password supplied by getShared, through
				// ShareHelper.
				DBObject fd = getShared();
				ShareHelper.shareToGmail(OthersActivity.this, fd.getName(), fd.getFormattedData(OthersActivity.this));
			}break;
		}
		// Every item counts as handled, including ids not matched above.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Super is not called, so Back never finishes directly; the unsaved-changes dialog is
		// shown instead.
		unsaveChangesDialog();
	}

	/**
	 * Reads the fields as displayed, except the password, which is strUserPassword because the
	 * field may show the mask.
	 */
	public DBObject getShared() {
		label = etLabel.getText().toString().trim();
		loginId = etId.getText().toString().trim();
		passoword = strUserPassword;
		notes = etNotes.getText().toString().trim();

		now = System.currentTimeMillis();
		DBObject fd = new Others(label, loginId, passoword, notes, tempRowId, strUuid, now,0);
		return fd;
	}
	
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		// strUserPassword and isShowPass are saved because the field text alone may be a mask and
		// cannot give the password back.
		super.onSaveInstanceState(outState);
		outState.putInt("key_row_id", tempRowId);
		outState.putString(KEY_PASS, strUserPassword);
		outState.putBoolean(KEY_IS_SHOW_PASS, isShowPass);
	 }
	 
	 @Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so these values replace what getPackageData loaded from the
		// database.
		tempRowId = savedInstanceState.getInt("key_row_id");
		strUserPassword = savedInstanceState.getString(KEY_PASS);
		isShowPass = savedInstanceState.getBoolean(KEY_IS_SHOW_PASS);
	 }
	

	private void deleteOthers(){
		// Does nothing for a new record, which has no row to delete.
		if(tempRowId>-1) confirmDelectRecord();
	}
	 
	 private void confirmDelectRecord(){
		  AlertDialog.Builder builder = new AlertDialog.Builder(OthersActivity.this);
			builder.setIcon(R.drawable.ic_dialog_alert);
			 builder.setTitle(getResources().getString(R.string.dialog_title_confirmation));
			 builder.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
			 builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					 // Only the id is needed to delete, so an otherwise empty Others carries it.
					 Others others = new Others();
					 others.setId(tempRowId);
					Boolean delete = others.delete();

					// The counter rises whether or not the delete succeeded.
					LimitRecordManager.getInstance(OthersActivity.this).increaseCount();
					// On failure no message is shown and the screen stays open.
					if(delete){
						ToastUtils.toast(OthersActivity.this, R.string.toast_deleted, true);
						
						finish();
						overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
					}
					dialog.dismiss();
				 }
			 });
			 
			 builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					 dialog.dismiss();		
				 }
			 });
			 
			 final AlertDialog dialog = builder.create();
			 dialog.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
			 dialog.show();
	}
	
	private void insertOrEditFunction(){

		label = etLabel.getText().toString().trim();
		loginId = etId.getText().toString().trim();
		passoword = etPassword.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		
		// Values are trimmed, so a name of only spaces counts as empty and blocks saving with a
		// notice.
		if(label.length()==0){
			showNoticeAlertDialog(getString(R.string.dialog_name_required));
		}else{
			showSaveChangesDialog();
		}

	}
	 
	 private void showSaveChangesDialog(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(OthersActivity.this);
			builder.setIcon(R.drawable.ic_dialog_alert);
			 builder.setTitle(getString(R.string.dialog_title_save_changes));
			 builder.setMessage(getString(R.string.dialog_msg_save_changes));
			 // Saving happens only on OK; Cancel leaves the fields unsaved and the screen open.
			 builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					 
					dialog.dismiss();	
					saveToDatabase();
				 }
			 });
			 builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					 dialog.dismiss();		
				 }
			 });
			 
			 final AlertDialog dialog = builder.create();
			 dialog.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
			 dialog.show();
	 }
	 
	 /**
	  * Builds the record from the values insertOrEditFunction stored and from strUserPassword,
	  * never from the possibly masked field. Edit mode updates the row in place; add mode first
	  * gives the record a random UUID, then inserts. Either way the screen closes only on success.
	  */
	 protected void saveToDatabase(){
	    	
		 Others others ;
			now = System.currentTimeMillis();
			others 	= new Others(label, loginId, strUserPassword, notes, tempRowId, strUuid, now, 0);

			// Counted before the write, so failed saves count too.
			LimitRecordManager.getInstance(this).increaseCount();

			if(retriveData!=null){
				Boolean update = others.update();
				if(update){
					ToastUtils.toast(OthersActivity.this, R.string.toast_updated, true);
					
					finish();
					overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
				}
			}else{
				uuid = UUID.randomUUID();
				strUuid = uuid.toString();
				others.setUuid(strUuid);
				Boolean insert = others.insert();
				if(insert){
					ToastUtils.toast(OthersActivity.this, R.string.toast_inserted, true);

					// Non-pro builds also pass the group name Others to IsNewRecordAdded after a
					// successful insert.
					if (!Constants.isPro())
						IsNewRecordAdded.newInstance(this).updateGroupName("Others");
					finish();
					overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
				}
			}
	 }
	 
	 private void showNoticeAlertDialog(String title){
		 AlertDialogUtils.showNoticeDialog(OthersActivity.this, title);
	 }
	 
	 private void unsaveChangesDialog(){
		 AlertDialogUtils.showUnsaveChangesDialog(OthersActivity.this);
	 }
	 
	 /**
	  * Overrides the AutoLogoutActivity hook: pending screens are closed first, then in stealth
	  * mode this screen just finishes; otherwise LoginActivity starts in a new task with the old
	  * task cleared.
	  */
	 @Override
		protected void startMainPage() {
			AutoLogoutActivity.killAllThePendingScreen(this);

		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OthersActivity.this);
		    Boolean stealthMode = prefs.getBoolean("sp_key_stealth_mode", false);
			
			if(stealthMode){
				finish();
				overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			}else{
				startActivity(new Intent(OthersActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			}
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The password itself arrives later, when the dice animation ends; only focus and
			// cursor are set now.
			case R.id.iv_dice_others: {
				startDiceAnimateAndRandom();
				etPassword.requestFocus();
				etPassword.setSelection(etPassword.length());
			} break;
			case R.id.iv_toggle_pass: {
				// Passes the real password, since the field may hold only the mask.
				onTogglePass(strUserPassword);
			} break;
		}
	}

	/**
	 * Flips isShowPass before setText, so when the watcher runs on that change the new text equals
	 * the shown form of strUserPassword and the password is left unchanged.
	 */
	private void onTogglePass(String strPass) {
		isShowPass = !isShowPass;

		if(isShowPass){
			ivTogglePass.setImageResource(R.drawable.eye_open);
		}else{
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}

		if(tempRowId>-1){
			if(isShowPass){
				etPassword.setText(strPass);
			}else{
				String pass = PassUtil.hidePass(strPass);
				etPassword.setText(pass);
			}
			etPassword.setSelection(etPassword.length());
		}else{
			if(isShowPass){
				etPassword.setText(strPass);
			}else{
				String pass = PassUtil.hidePass(strPass);
				etPassword.setText(pass);
			}
			etPassword.setSelection(etPassword.length());
		}
	}

	/**
	 * Works like onTogglePass but sets the state instead of flipping it. When called from the
	 * watcher, its setText re-enters the watcher, which then finds the field matching and stops.
	 */
	private void onTogglePassForce(String strPass, boolean isShow) {
		if(isShow){
			isShowPass = true;
		}else{
			isShowPass = false;
		}

		if(isShowPass){
			ivTogglePass.setImageResource(R.drawable.eye_open);
		}else{
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}

		if(tempRowId>-1){
			if(isShowPass){
				etPassword.setText(strPass);
			}else{
				String pass = PassUtil.hidePass(strPass);
				etPassword.setText(pass);
			}
			etPassword.setSelection(etPassword.length());
		}else{
			if(isShowPass){
				etPassword.setText(strPass);
			}else{
				String pass = PassUtil.hidePass(strPass);
				etPassword.setText(pass);
			}
			etPassword.setSelection(etPassword.length());
		}
	}

	private void startDiceAnimateAndRandom() {
		processRandomPassword();
	}

	/**
	 * Rolls a new password when the dice animation ends. The generated text is set on the field,
	 * then assigned to strUserPassword directly so it replaces whatever the watcher computed from
	 * that setText, and is finally forced to shown so the field and isShowPass agree.
	 */
	private void processRandomPassword() {

		if (isAnimating) {
			return;
		}else{
			isAnimating = true;
		}
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.die);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			    stSubShuffled = PassGenerator.processRandomPassword(prefsPasswordLength, strAlbNumAlb);
				etPassword.setText(stSubShuffled);
				strUserPassword = stSubShuffled;

				onTogglePassForce(strUserPassword, true);

				etPassword.requestFocus();
				etPassword.setSelection(etPassword.length());
				// Clearing isAnimating last lets the next tap roll again.
				stSubShuffled = null;
				isAnimating = false;
			}
		});
		passwordGenerator.startAnimation(anim);
	}

	private void resetVariabel(){

	}

	/**
	 * Keeps the view it watches and acts only when that view is etPassword; its two callbacks
	 * together keep strUserPassword and the field in step.
	 */
	private class EditFieldsTextWatcher implements TextWatcher {
		private View view;
		EditFieldsTextWatcher(View v){
			view = v;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// The real password takes the same edit as the field.
			if (view.getId() == R.id.et_password_or_pin && !isCreate) {
				strUserPassword = PassUtil.editedPass(strUserPassword, isShowPass, s, start, before, count);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			switch (view.getId()) {
				case R.id.et_password_or_pin: {
					// As in onTextChanged, the field is neither tracked nor redrawn during the
					// isCreate window.
					if(isCreate){
						return;
					}

					String strTmpPass = etPassword.getText().toString();

					// strUserPassword already took the edit in onTextChanged. For example, "abc"
					// with the field showing "***d" is now "abcd", and the field that no longer
					// shows it is redrawn as "****".
					if (!strTmpPass.equals(PassUtil.shownPass(strUserPassword, isShowPass))) {
						onTogglePassForce(strUserPassword, isShowPass);
					}
				}
				break;
			}
		}
	}	
}
