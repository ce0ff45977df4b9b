/*
 * Edits one website login record, either a new one or one loaded by row id from the intent extras,
 * and saves it through the Website model after validation and a confirmation dialog. The password
 * is held in strUserPassword, apart from the password field, which shows it either plain or masked
 * by PassUtil. The toggle icon, the dice generator and the field's text watcher all keep the field
 * and strUserPassword in step. The isCreate flag holds from onCreate until the first onResume, so
 * the watchers skip text set during setup and state restore. Saving, deleting and sharing are
 * reached from the options menu, and back presses go through an unsaved-changes dialog.
 */
package com.obbemex.passwordlocker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.obbemex.passwordlocker.helpers.PermissionHelper;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.model.Website;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.ui.AsyncTask.DownloadFaviconAsyncTask;
import com.obbemex.passwordlocker.ui.utils.AlertDialogUtils;
import com.obbemex.passwordlocker.ui.utils.MyUrlValidator;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

import java.util.UUID;

public class WebLoginActivity extends AutoLogoutActivity implements View.OnClickListener{
	private EditText etWebsiteName, etLoginID, etUserPassword, etWebUrl, etNotes;
	private Bundle bundle;
	private Website webObject;
	/**
	 * strUserPassword holds the real password. The field may show only a masked form, so
	 * validation, saving, sharing and state saving all read this value instead of the field.
	 */
	private String uuid, strWebsiteName, strID, strUserPassword="", strNotes;
	/**
	 * Row id of the record being edited, with -1 meaning a new record. It decides between insert
	 * and update, whether the delete menu entry shows, and whether delete does anything.
	 */
	private int tempRowId = -1;
	private long now;
	/**
	 * isAnimating blocks a second dice roll while the die animation is still running.
	 */
	private boolean isSwitch, isShowPass= false, isAnimating =false;
	private ImageView ivDice, ivTogglePass, ivWebsite;
	private String strPasswordLength;
	private int prefsPasswordLength, intDiceSelection;
	private SystemObject sysObj;
	private String[] strAlbNumAlb;
	private String mOriginalUrl;
	private static  final String KEY_IS_SHOW_PASS = "is_show_pass";
	private static  final String KEY_PASS = "pass";
	private String stSubShuffled;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * True from onCreate until onResume, so the text watchers ignore changes made while the screen
	 * is set up or its view state restored.
	 */
	private boolean isCreate = false;
	private EditFieldsTextWatcher passWatcher, websiteNameWatcher;

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.web_login_view_with_toolbar);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
		toolbar.setTitle(R.string.website_screen_title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            }
        });
		isCreate = true;
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		etWebsiteName = (EditText) findViewById(R.id.id_website_title_name);
		etLoginID = (EditText) findViewById(R.id.et_web_login_id);

		etLoginID.addTextChangedListener(new EditFieldsTextWatcher(etLoginID));

		etUserPassword = (EditText) findViewById(R.id.et_user_password);

		etWebUrl = (EditText) findViewById(R.id.et_weburl);
		etWebUrl.addTextChangedListener(new EditFieldsTextWatcher(etWebUrl));
		
		etNotes = (EditText) findViewById(R.id.et_notes);
		ivDice = (ImageView) findViewById(R.id.iv_dice); ivDice.setOnClickListener(this);
		ivWebsite = (ImageView) findViewById(R.id.iv_web_login_browser); ivWebsite.setOnClickListener(this);
		

		strPasswordLength = "" + sysObj.getRandPassLen();
		prefsPasswordLength = Integer.parseInt(strPasswordLength);
		strAlbNumAlb = getResources().getStringArray(R.array.str_num_low_uper);
		
		ivTogglePass = (ImageView)findViewById(R.id.iv_toggle_pass);ivTogglePass.setOnClickListener(this);

		// Runs before the password and name watchers are attached, so the text it sets never
		// passes through the password watcher.
		getPackageData();
		
		passWatcher = new EditFieldsTextWatcher(etUserPassword);
		etUserPassword.addTextChangedListener(passWatcher);

		websiteNameWatcher = new EditFieldsTextWatcher(etWebsiteName);
		etWebsiteName.addTextChangedListener(websiteNameWatcher);

		isAnimating = false;
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Ends the setup window, so from here the watchers treat field changes as user edits. By
		// this point super.onRestoreInstanceState has already restored the fields' text, and the
		// watchers it fired saw this flag still true.
		isCreate = false;

		if (isShowPass){
			ivTogglePass.setImageResource(R.drawable.eye_open);
		}
		else{
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.add_item_menu, menu);
	    MenuItem mnDelete = menu.findItem(R.id.delete);
	    MenuItem mnShare = menu.findItem(R.id.share);
	    MenuItem save = menu.findItem(R.id.save);
	    
	    // Delete shows only for a stored record; share and save show in both cases.
	    if(tempRowId >-1)
	    {
	    	mnDelete.setVisible(true); 
	    	mnShare.setVisible(true);
	    	save.setVisible(true);
	    }
	    else
	    {   
	    	 mnDelete.setVisible(false); 
	    	 mnShare.setVisible(true);
	    	 save.setVisible(true);
	    }
	    return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
	    switch(item.getItemId()){
	    case R.id.delete: deleteWebsite(); break;
	    case R.id.save: insertOrEditFunction(); break;
		case R.id.share:
				DBObject object = getShared();
			    ShareHelper.shareToGmail(this, object.getName(), object.getFormattedData(this));
			break;
	    }
	    // Every item is reported as handled, including ids not in the switch.
	    return true;
    }
	
	@Override
	public void onBackPressed(){
		// Back never closes the screen directly; the unsaved-changes dialog takes over.
		unSaveChangesDialog();
	}
	/**
	 * Builds an unsaved Website snapshot of the current fields for sharing. It also refreshes the
	 * name, id, URL and notes fields that saving uses; the password comes from strUserPassword,
	 * which the watcher keeps current.
	 */
	public DBObject getShared(){
		now = System.currentTimeMillis();
		strWebsiteName = etWebsiteName.getText().toString().trim();
		strID = etLoginID.getText().toString().trim();
		mOriginalUrl = etWebUrl.getText().toString().trim();
		strNotes = etNotes.getText().toString().trim();
		// The field may be masked, so the real password in strUserPassword is shared, not the field.
		return new Website(strWebsiteName, strID, strUserPassword, mOriginalUrl, strNotes, uuid, tempRowId, now,0);
	}
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.iv_toggle_pass: onTogglePass(strUserPassword); break;
		case R.id.iv_dice: startDiceAnimateAndRandom(); break;
		case R.id.iv_web_login_browser: goWebsiteIntent(); break;
		}
	}
	
	/**
	 * Flips between plain and masked display and redraws the field from the given real password,
	 * with the cursor moved to the end. The redraw passes through the password watcher like any
	 * other change to the field.
	 */
	private void onTogglePass(String password){
		isShowPass = !isShowPass;
		if (isShowPass){
			ivTogglePass.setImageResource(R.drawable.eye_open);
		} else {
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}
		if(tempRowId>-1){
			if (isShowPass){
				etUserPassword.setText(password);
			} else {
				String mPass = PassUtil.hidePass(password);
				etUserPassword.setText(mPass);
			}
			
			etUserPassword.setSelection(etUserPassword.length());
		}else{
			if (isShowPass){
				etUserPassword.setText(password);
			} else {
				String mPass = PassUtil.hidePass(password);
				etUserPassword.setText(mPass);
			}
			etUserPassword.setSelection(etUserPassword.length());
		}
	}
	/**
	 * Same redraw as onTogglePass, but it sets the display mode to the given value instead of
	 * flipping it. The dice and the password watcher use it to bring the field to a known state.
	 */
	private void onTogglePassForce(String password, boolean isShowPassOnStart){
		
		if (isShowPassOnStart){
			isShowPass = true;
		} else {
			isShowPass = false;
		}

		if (isShowPass){
			ivTogglePass.setImageResource(R.drawable.eye_open);
		} else {
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}

		if(tempRowId>-1){
			if (isShowPass){
				etUserPassword.setText(password);
			} else {
				String mPass = PassUtil.hidePass(password);
				etUserPassword.setText(mPass);
			}
			etUserPassword.setSelection(etUserPassword.length());
		}else{
			if (isShowPass){
				etUserPassword.setText(password);
			} else {
				String mPass = PassUtil.hidePass(password);
				etUserPassword.setText(mPass);
			}
			etUserPassword.setSelection(etUserPassword.length());
		}
	}
	/**
	 * Extras present means edit mode: the row id is read, the record is loaded, the fields are
	 * filled and each cursor is moved to the end. The stored password goes into strUserPassword,
	 * with null turned into an empty string so later length checks and masking have a string.
	 * Without extras, the field shows the masked form of the empty password.
	 */
	private void getPackageData(){
		Intent intent = getIntent();
		bundle = intent.getExtras();
		if (bundle != null){
			// Update Mode
        	getSupportActionBar().setTitle(R.string.website_screen_title_Edit);
			// Bundle.getInt returns 0 when the key is missing, so extras without this key would
			// load row 0.
			tempRowId = bundle.getInt("key_row_id");
        	Website webSite = DbAdapter.getSingleInstance().fetchWebsiteSpecificRowData(tempRowId);
        	etWebsiteName.setText(webSite.getName());
			etWebsiteName.setSelection(etWebsiteName.length());
        	etLoginID.setText(webSite.getLoginId());
			etLoginID.setSelection(etLoginID.length());
        	strUserPassword = webSite.getPass();
			if(strUserPassword == null) strUserPassword ="";
			if (isShowPass) etUserPassword.setText(strUserPassword);
			else{
				String mPass = PassUtil.hidePass(strUserPassword);
				etUserPassword.setText(mPass);
			}
			etUserPassword.setSelection(etUserPassword.length());
        	etWebUrl.setText(webSite.getUrl());
			etWebUrl.setSelection(etWebUrl.length());
        	etNotes.setText(webSite.getNotes());
			etNotes.setSelection(etNotes.length());
        	// Kept so that an update writes the record back under the same uuid.
        	uuid = webSite.getUuid();
		} else {
			tempRowId = -1;
			if (isShowPass) etUserPassword.setText(strUserPassword);
			else{
				String mPass = PassUtil.hidePass(strUserPassword);
				etUserPassword.setText(mPass);
			}

			etUserPassword.setSelection(etUserPassword.length());
		}
	}
	
	private void deleteWebsite(){
		if(tempRowId >-1){
			confirmDeleteRecord();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saves the real password and the display mode, which the restored field text alone cannot
		// supply because it may be masked.
		outState.putInt("key_row_id", tempRowId);
		outState.putString(KEY_PASS, strUserPassword);
		outState.putBoolean(KEY_IS_SHOW_PASS, isShowPass);
	
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// Runs before onResume, so isCreate is still true and the watchers ignore the field text
		// that super restored.
		tempRowId = savedInstanceState.getInt("key_row_id");
		strUserPassword = savedInstanceState.getString(KEY_PASS);
		isShowPass = savedInstanceState.getBoolean(KEY_IS_SHOW_PASS);
	}

	private void unSaveChangesDialog(){
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}

	private void confirmDeleteRecord(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(R.drawable.ic_dialog_alert);
		alert.setTitle(this.getResources().getString(R.string.dialog_title_confirmation));
		alert.setMessage(this.getResources().getString(R.string.dialog_msg_confirmation));

		alert.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = etWebUrl.getText().toString();
				// A Website with only its row id set is all that delete is given.
				webObject = new Website();
				webObject.setId(tempRowId);
				Boolean currentStatus = webObject.delete();

				// The record counter is raised whether or not the delete succeeded.
				LimitRecordManager.getInstance(WebLoginActivity.this).increaseCount();
				if(currentStatus){
					if(url != null && url.length() > 0){
					}
					ToastUtils.toast(WebLoginActivity.this, R.string.toast_deleted, true);
					// The screen closes only on a successful delete; on failure only the dialog
					// closes.
					finish();
					overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
				}
					
				 dialog.dismiss();
			}
		});
		alert.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alert.create();
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		alertDialog.show();
	}
	
	/**
	 * Validates in a fixed order: name, login id, real password, then URL. The first failure shows
	 * one notice and focuses its field, and the save dialog opens only when all checks pass. It
	 * also stores the trimmed URL in mOriginalUrl, which saveToDatabase uses without reading the
	 * field again.
	 */
	private void insertOrEditFunction(){
		strWebsiteName = etWebsiteName.getText().toString().trim();
		strID = etLoginID.getText().toString().trim();
		mOriginalUrl = etWebUrl.getText().toString().trim();
		Boolean isUrlValid = MyUrlValidator.isMyUrlValide(mOriginalUrl);
		if(strWebsiteName.length() == 0){
			showNotifyDialog(getResources().getString(R.string.dialog_web_login_name_required));
			etWebsiteName.requestFocus();
		}else if(strID.length() == 0){
			showNotifyDialog(getResources().getString(R.string.dialog_login_id_required));
			etLoginID.requestFocus();
		}else if(strUserPassword.length() == 0){
			showNotifyDialog(getResources().getString(R.string.dialog_password_required));
			etUserPassword.requestFocus();
		}else if(!isUrlValid){
			showNotifyDialog(getResources().getString(R.string.dialog_url_invalid));
			etWebUrl.requestFocus();
		}else{
			showSaveChangeDialog();
		}
	}

	private void showSaveChangeDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(R.drawable.ic_dialog_alert);
		alert.setTitle(this.getString(R.string.dialog_title_save_changes));
		alert.setMessage(this.getString(R.string.dialog_msg_save_changes));

		alert.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				saveToDatabase();
			}
		});

		alert.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alert.create();
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		alertDialog.show();
	}
	
	/**
	 * Builds the record from the fields, plus the real password and the URL kept by validation. A
	 * row id above -1 updates the existing record; otherwise a fresh random UUID is set and the
	 * record is inserted. Either way, the screen closes only on success, after a toast and, if
	 * external storage access is granted, a favicon download.
	 */
	protected void saveToDatabase(){
		now = System.currentTimeMillis();
		strWebsiteName = etWebsiteName.getText().toString().trim();
		strID = etLoginID.getText().toString().trim();
		strNotes = etNotes.getText().toString().trim();
		webObject = new Website(strWebsiteName, strID, strUserPassword, mOriginalUrl, strNotes, uuid, tempRowId, now,0);
		// Update
		LimitRecordManager.getInstance(WebLoginActivity.this).increaseCount();
		if(tempRowId > -1){
			boolean status = webObject.update();
			if(status){
				ToastUtils.toast(this, R.string.toast_updated, true);
				if(PermissionHelper.newInstance(this).isGrantedExternalStorage()){
					downloadFavicon();
				}
				finish();
				overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			} 
		}else { // insert
			uuid = UUID.randomUUID().toString();
			webObject.setUuid(uuid);
			boolean status = webObject.insert();
			if(status){
				ToastUtils.toast(this, R.string.toast_inserted, true);
				// Only non-pro builds tell IsNewRecordAdded which group received the new record.
				if(!Constants.isPro()){
					IsNewRecordAdded.newInstance(WebLoginActivity.this)
							.updateGroupName("Web Logins");
				}
				if(PermissionHelper.newInstance(this).isGrantedExternalStorage()){
					downloadFavicon();
				}
				finish();
				overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			} 
		}
		
	}
	
	private void downloadFavicon(){


		// No download starts for an empty URL; the task is given the app cache directory path.
		if (mOriginalUrl != null && mOriginalUrl.length() > 0) {
			DownloadFaviconAsyncTask task = new DownloadFaviconAsyncTask(getCacheDir().getPath());
			task.execute(mOriginalUrl);
		}
	}
	
	private void showNotifyDialog(String message){
		AlertDialogUtils.showNoticeDialog(this, message);
	}

	private void startDiceAnimateAndRandom(){
        processRandomPassword();
	}
	
	private void processRandomPassword(){
		// Ignores taps while a roll is under way, so only one generated password lands per
		// animation.
		if(isAnimating){return;}
		isAnimating = true;
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.die);
		 animation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation arg0) {
					// Generates prefsPasswordLength characters drawn from the resource string
					// array.
					stSubShuffled = PassGenerator.processRandomPassword(prefsPasswordLength, strAlbNumAlb);
					etUserPassword.setText(stSubShuffled);
					// setText above has already fired the password watcher. Assigning here
					// replaces whatever the watcher derived with the generated value, and
					// onTogglePassForce then shows it in plain form.
					strUserPassword = stSubShuffled;
					onTogglePassForce(strUserPassword, true);
					etUserPassword.requestFocus();
					etUserPassword.setSelection(etUserPassword.length());
					stSubShuffled = null;
					isAnimating = false;
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationStart(Animation arg0) {
				}
		    });
	    ivDice.startAnimation(animation);
	}
	
	/**
	 * MyUrlValidator returns "required", "invalid" or a URL to open. The first two show a notice
	 * and focus the field; a URL is handed to whatever app handles ACTION_VIEW. The trimmed text
	 * is also kept in mOriginalUrl.
	 */
	private void goWebsiteIntent(){
		mOriginalUrl = etWebUrl.getText().toString().trim();
		String strMyUrl = MyUrlValidator.goWebsiteIntent(mOriginalUrl);
		if (strMyUrl.equalsIgnoreCase("required")){
			showNotifyDialog(getResources().getString(R.string.dialog_url_required));
			etWebUrl.requestFocus();
		}else if(strMyUrl.equalsIgnoreCase("invalid")){
			showNotifyDialog(getResources().getString(R.string.dialog_url_invalid));
			etWebUrl.requestFocus();
			etWebUrl.setSelection(etWebUrl.length());
		}else{
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(strMyUrl));
			startActivity(intent);
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}

	/**
	 * Counts space events on the URL field across callbacks. It belongs to the activity, so every
	 * watcher instance reads and changes the same value.
	 */
	private int SPACE_COUNT=0;
	/**
	 * Acts on one field, chosen by that field's view id in each callback.
	 */
	private class EditFieldsTextWatcher implements TextWatcher {
		private View view;
		private String originalVal = "";
		private String alterVal = "";
		private EditFieldsTextWatcher(View view){
			this.view = view;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch (view.getId()){
				case R.id.et_weburl:
					// A count of 1 from an earlier edit moves to 2, and an edit whose text holds a
					// space adds one more. Example: typing "a " sets the count to 1 and keeps the
					// space. Typing "b" then gives "a b", the count goes from 1 to 2 and then to
					// 3, and afterTextChanged strips the text to "ab".
					if(SPACE_COUNT == 1){
						SPACE_COUNT++;
					}
					if(s.toString().contains(" ")){
						SPACE_COUNT++;
					}
					break;
				case R.id.et_user_password:
					// The real password takes the same edit as the field.
					if(!isCreate){
						// Skipped during setup so that restored text cannot alter the real
						// password.
						strUserPassword = PassUtil.editedPass(strUserPassword, isShowPass, s, start, before, count);
					}
					break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (view.getId()){
				case R.id.et_weburl:
					if(isCreate) return;
					// strip spaces from the URL once they have been typed
					if(SPACE_COUNT >1){
						originalVal = s.toString();
						alterVal = s.toString().replaceAll(" ", "");
						// The setText below re-enters this watcher. In that nested pass the text
						// has no spaces, so the lengths match, nothing is set again, the count is
						// reset, and the loop ends.
						if(originalVal.length() != alterVal.length()){
							etWebUrl.setText(alterVal);
							etWebUrl.setSelection(alterVal.length());
						}
						SPACE_COUNT=0;
					}
					break;
				case R.id.et_user_password:
					if(isCreate) return;
					// strUserPassword already took the edit in onTextChanged; a field that no
					// longer shows it (a character typed into the masked form) is redrawn. Example:
					// real "abc" is shown as three masked characters; typing "d" makes the real
					// password "abcd" and the field is redrawn as four. The redraw re-enters this
					// watcher with the field matching, so nothing more happens.
					String realPass = etUserPassword.getText().toString();
					if(!realPass.equals(PassUtil.shownPass(strUserPassword, isShowPass))){
						onTogglePassForce(strUserPassword, isShowPass);
					}
					break;
			}
		}
	}

	/**
	 * When this override runs, pending screens are closed. In stealth mode this screen just
	 * finishes; otherwise the login screen starts as the root of a new, cleared task.
	 */
	@Override
	protected void startMainPage()	{ 
		killAllThePendingScreen(this);
		Boolean isStealh = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sp_key_stealth_mode", false);
		if(isStealh){
			finish();
			overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
		}else{
			startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK));
	    }
	}
}
