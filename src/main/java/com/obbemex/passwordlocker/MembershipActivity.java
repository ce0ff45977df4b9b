/*
 * Screen for creating or editing one membership record: label, name on card, number, expiry date,
 * website, login, password, phone and notes. onCreate wires the views, then getPackageData either
 * loads the row named by the key_row_id extra or marks a new record with tempRowId -1. That value
 * later decides whether delete is visible, whether saving updates or inserts, and how saving
 * treats lastReminder. The real password lives in strUserPassword while the field shows it plain
 * or masked according to isShowPass, and EditFieldsTextWatcher keeps the two in step once onResume
 * clears isCreate. Saving runs validation, a confirm dialog, then saveToDatabase, which writes
 * through Membership and finishes the screen on success.
 */
package com.obbemex.passwordlocker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbemex.passwordlocker.cloud.utils.ShareHelper;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.helpers.PermissionHelper;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.Membership;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.pininput.AutoLogoutSherlockFragmentActivity;
import com.obbemex.passwordlocker.ui.AsyncTask.DownloadFaviconAsyncTask;
import com.obbemex.passwordlocker.ui.utils.AlertDialogUtils;
import com.obbemex.passwordlocker.ui.utils.MyDateFormat;
import com.obbemex.passwordlocker.ui.utils.MyUrlValidator;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * A single onClick serves the expiry field and the dice, eye and browser icons, switching on the
 * view id.
 */
public class MembershipActivity extends AutoLogoutSherlockFragmentActivity implements View.OnClickListener{
	
	/**
	 * Row id of the record being edited, or -1 for a new one. It is set in getPackageData and
	 * carried across recreation by the state bundle. Any value above -1 means edit mode for the
	 * menu, for saving and for deleting.
	 */
	private int tempRowId; 
	
	/**
	 * Bundle keys for the real password and the show flag, so a recreated screen keeps the
	 * unmasked value and the current mode.
	 */
	private static final String KEY_PASS = "pass";
	private static final String KEY_IS_SHOW_PASS = "is_show_pass";

	private EditText etLabel;
	private EditText etNameOnCard;
	private EditText etMembershipNumber;
	private EditText etExpiryDate;
	private EditText etPhoneNumber;
	private EditText etLoginId;
	private EditText etPassword;
	private EditText etWebsiteUrl;
	private EditText etNotes;

	private ImageView webBrowser;
	private ImageView passwordGenerator;
	private ImageView ivTogglePass;

	/**
	 * Holds a generated password only while onAnimationEnd runs, then is set back to null.
	 */
	private String stSubShuffled = null;
	private String label;
	private String nameOnCard;
	private String membershipNumber;
	/**
	 * Display form of the expiry, produced by MyDateFormat from a Calendar.
	 */
	private String expiryDate;
	/**
	 * Stored YYYYMMDD form of the expiry. It is null when no expiry was stored or picked, and
	 * saveToDatabase then skips the reminder handling.
	 */
	private String expiryDataTxt;
	private String phoneNumber;
	private String websiteUrl;
	private String reFormatUrl = "";
	private String loginId;
	private String password;
	/**
	 * Real password text. The field may hold only its masked form, so saving, sharing and toggling
	 * read this value, not the field.
	 */
	private String strUserPassword = "";
	private String notes;
	private String mUuid;

	/**
	 * Length passed to the password generator, taken from the system object in onCreate.
	 */
	private int prefsPasswordLength;
	private String strPasswordLength;
	private Bundle retriveData;
	private SystemObject sysObj;
	private String[] strAlbNumAlb;//Alphabet and number and alphabert
	/**
	 * Calendar of the current expiry, used to preset the picker.
	 */
	private Calendar expCal;
	private int randomPasswordLength;
	/**
	 * Copied into the picker's arguments. onDateSet reports a date back only when it is true.
	 */
	private boolean isExpiryDatePicker;
	
	/**
	 * Bundle keys for the expiry display text, the picker flag and the YYYYMMDD text.
	 */
	private static final String key_exp_date = "key_exp_date";
	private static final String key_exp_date_txt = "key_exp_date_txt";
	private static final String key_exp = "key_exp";
	
	private boolean isShowPass = false;
	private boolean isAnimating = false;
	/**
	 * True from onCreate until onResume. While it is true the password watcher ignores changes, so
	 * text set while the screen is built or restored does not alter strUserPassword.
	 */
	private boolean isCreate = false;
	private long now;
	private UUID uuid;
	/**
	 * Carried through from the stored record so an update writes it back, unless saveToDatabase
	 * resets it.
	 */
	private long lastReminder = 0l;
	
    private EditFieldsTextWatcher passWatcher;
    
    private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership_view_with_toolbar);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		toolbar.setTitle(R.string.membership_screen_title_add);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish(); overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			}
		});
		
		isCreate = true;

		sysObj = DbAdapter.getSingleInstance().getSystemObject();

		resetVariabel();

		etLabel = (EditText) findViewById(R.id.et_name_memb);
		etNameOnCard = (EditText) findViewById(R.id.et_name_on_card_memb);
		etMembershipNumber= (EditText) findViewById(R.id.et_membership_number);
		etExpiryDate = (EditText) findViewById(R.id.et_expiry_date_memb);
		etWebsiteUrl = (EditText) findViewById(R.id.et_web_url_memb);
		// This watcher is attached before getPackageData, so a loaded URL also passes through the
		// space handling.
		etWebsiteUrl.addTextChangedListener(new EditFieldsTextWatcher(etWebsiteUrl));
		etLoginId = (EditText) findViewById(R.id.et_login_id_memb);
		etPassword = (EditText) findViewById(R.id.et_password_memb);
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number_memb);
		etNotes = (EditText) findViewById(R.id.et_notes_memb);

		webBrowser = (ImageView) findViewById(R.id.iv_web_browser_memb);
		passwordGenerator = (ImageView) findViewById(R.id.iv_dice_memb);

		etExpiryDate.setOnClickListener(this);
		webBrowser.setOnClickListener(this);
		passwordGenerator.setOnClickListener(this);
		
		// The generator uses prefsPasswordLength, which comes from the system object's random
		// password length. randomPasswordLength is not what processRandomPassword passes.
		strPasswordLength = String.valueOf(sysObj.getRandPassLen());
		randomPasswordLength = Integer.parseInt(strPasswordLength);
		prefsPasswordLength = randomPasswordLength;
		randomPasswordLength = 16;

		strAlbNumAlb		= getResources().getStringArray(R.array.str_num_low_uper);
		
		ivTogglePass = (ImageView)findViewById(R.id.iv_toggle_pass);
		ivTogglePass.setOnClickListener(this);

		// getPackageData fills the password field before the password watcher is attached, so
		// loading the stored or masked password never reaches that watcher.
		getPackageData();

		passWatcher			= new EditFieldsTextWatcher(etPassword);
		etPassword.addTextChangedListener(passWatcher);
		
		isAnimating = false;
	}

	
	
	//	=========================================================================
	//	= Data manipulation
	//	=========================================================================
	
	private void getPackageData() {

		// Any extras bundle puts the screen in edit mode, and its key_row_id int selects the row
		// to load.
		retriveData = getIntent().getExtras();

		if (retriveData != null) {
			
			getSupportActionBar().setTitle(R.string.membership_screen_title_edit);
			
			tempRowId = retriveData.getInt("key_row_id");
			Membership membership = DbAdapter.getSingleInstance().fetchMembershipSpecificRowData(tempRowId);
			
				etLabel.setText(membership.getName());
				etLabel.setSelection(etLabel.length());
			    etNameOnCard.setText(membership.getNameOnCard());
			    etNameOnCard.setSelection(etNameOnCard.length());
			    etMembershipNumber.setText(membership.getNumber());
			    etMembershipNumber.setSelection(etMembershipNumber.length());

				if( membership.getExpiryDate() != null )
				{
					// The stored expiry is kept as expiryDataTxt for saving, parsed into expCal to
					// preset the picker, and formatted for display.
					expCal = MyDateFormat.convertYYYYMMDDToCalendar(membership.getExpiryDate());
					this.expiryDataTxt = membership.getExpiryDate();
					this.expiryDate = MyDateFormat.calendarToStringFormater(expCal, this);
					etExpiryDate.setText(this.expiryDate);
				}
				
				etWebsiteUrl.setText(membership.getWebsiteUrl());
				etWebsiteUrl.setSelection(etWebsiteUrl.length());
				etLoginId.setText(membership.getLoginId());
				etLoginId.setSelection(etLoginId.length());
				
				strUserPassword = membership.getPassword();
				// A null stored password becomes empty, so hidePass and the watcher always receive
				// a string.
				if( strUserPassword == null )
				{
					strUserPassword = "";
				}
				if( isShowPass )
				{
					etPassword.setText(strUserPassword);					
				}
				else
				{
					String temp = PassUtil.hidePass(strUserPassword);
					etPassword.setText(temp);
				}
				etPassword.setSelection(etPassword.length());

				etPhoneNumber.setText(membership.getPhoneNumber());
				etPhoneNumber.setSelection(etPhoneNumber.length());
				
				etNotes.setText(membership.getNotes());
				etNotes.setSelection(etNotes.length());
				
				this.lastReminder = membership.getLastReminder();
				
				// The UUID is kept so an update writes the record back under the same one.
				mUuid = membership.getUuid();
				
		} else {
			// -1 marks a new record. The password field is still filled, masked or plain, from
			// strUserPassword.
			tempRowId = -1;
			
			if( isShowPass )
			{
				etPassword.setText(strUserPassword);					
			}
			else
			{
				String temp = PassUtil.hidePass(strUserPassword);
				etPassword.setText(temp);
			}
			
			etPassword.setSelection(etPassword.length());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// expCal is not saved. After recreation it is rebuilt only from the stored record in
		// getPackageData, so for a new record the picker then opens on the current date.
		outState.putInt("key_row_id", tempRowId);
		outState.putString(key_exp, expiryDate);
		outState.putBoolean(key_exp_date, isExpiryDatePicker);
		outState.putString(key_exp_date_txt, expiryDataTxt);
		outState.putString(KEY_PASS, strUserPassword);
		outState.putBoolean(KEY_IS_SHOW_PASS, isShowPass);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);

		// This runs after onCreate, so these values replace what getPackageData set. isCreate is
		// still true at this point, so the field text the system restores does not feed the
		// watcher.
		tempRowId = savedInstanceState.getInt("key_row_id");
		expiryDate = savedInstanceState.getString(key_exp);
		isExpiryDatePicker = savedInstanceState.getBoolean(key_exp_date);
		expiryDataTxt = savedInstanceState.getString(key_exp_date_txt);
		strUserPassword = savedInstanceState.getString(KEY_PASS);
		isShowPass = savedInstanceState.getBoolean(KEY_IS_SHOW_PASS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isCreate is cleared here, not in onCreate, so that restoring state finishes first. The
		// eye icon then follows the possibly restored isShowPass.
		isCreate = false;
		if( isShowPass )
		{
			ivTogglePass.setImageResource(R.drawable.eye_open);						
		}
		else
		{
			ivTogglePass.setImageResource(R.drawable.eye_shut);									
		}
	}
	
	//	=========================================================================
	//	= Action bar
	//	=========================================================================
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.add_item_menu, menu);
		MenuItem delete = menu.findItem(R.id.delete);
		MenuItem share = menu.findItem(R.id.share);
		MenuItem save = menu.findItem(R.id.save);
		
		// Delete is shown only for a stored row. Share and save are shown in both modes.
		if (tempRowId > -1) {
				
			delete.setVisible(true);
			share.setVisible(true);
			save.setVisible(true);
		} else {
			delete.setVisible(false);
			share.setVisible(true);
			save.setVisible(true);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The superclass sees the item first, and every item is then reported as handled by
		// returning true.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		
		case android.R.id.home:			
			
			finish(); overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			break;

		case R.id.delete:
			deleteMembership();
			break;

		case R.id.save:
			insertOrEditFunction();
			break;
			
		case R.id.share:
			
			DBObject dbObj = getShared();
			// The share text is built from the unsaved field values through getShared.
			ShareHelper.shareToGmail(this, dbObj.getName(), dbObj.getFormattedData(this));
			
			break;
				
		default:
			break;
		}

		return true;
	}
	
	@Override
	public void onBackPressed() {
		
		// super is not called, so leaving by back always goes through the unsaved-changes dialog.
		unsaveChangesDialog();
	}

	public DBObject getShared()
	{
		// Reads the current fields without validation. The Membership receives expiryDataTxt
		// (YYYYMMDD), not the displayed expiryDate, along with the current time. It also keeps
		// tempRowId and mUuid, which are -1 and null for a record not yet saved.
		label = etLabel.getText().toString().trim();
		nameOnCard = etNameOnCard.getText().toString().trim();
		membershipNumber = etMembershipNumber.getText().toString().trim();
		expiryDate = etExpiryDate.getText().toString().trim();
		websiteUrl = etWebsiteUrl.getText().toString().trim();
		loginId = etLoginId.getText().toString().trim();
		// The password is strUserPassword, as the field shows the masked form while isShowPass is
		// false.
		password = strUserPassword;
		phoneNumber = etPhoneNumber.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		now = System.currentTimeMillis();
		Membership shared = new Membership(label, nameOnCard, membershipNumber,
				websiteUrl, loginId, expiryDataTxt, password, phoneNumber, notes, 
				tempRowId, mUuid, now, 0, lastReminder
				);
		return shared;
	}
	
	//	=========================================================================
	//	= DELETE
	//	=========================================================================
	
	private void deleteMembership() {
		
		// For a new record there is no row to delete, so nothing happens.
		if( tempRowId > -1  )
		{
			confirmDelectRecord();			
		}		
	}
	
	private void confirmDelectRecord()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_alert);
		builder.setTitle(getResources().getString(R.string.dialog_title_confirmation));
		builder.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Only the id is set before delete is called. increaseCount runs whatever delete
				// returned, but the screen closes only when delete returned true. The dialog is
				// dismissed in both cases.
				Membership membership = new Membership();
				membership.setId(tempRowId);
				Boolean deleted = membership.delete(); 
				LimitRecordManager.getInstance(MembershipActivity.this).increaseCount();
				if (deleted)
				{
					ToastUtils.toast(MembershipActivity.this, R.string.toast_deleted, true);
					finish(); overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		// The animation style is set on the window before show.
		dialog.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		dialog.show();		
	}
	
	//	=========================================================================
	//	= INSERT or EDIT
	//	=========================================================================

	private void insertOrEditFunction() {

		// saveToDatabase runs later from the confirm dialog and reads these fields rather than the
		// views, so they must be set here first.
		label = etLabel.getText().toString().trim();
			nameOnCard = etNameOnCard.getText().toString().trim();
			membershipNumber = etMembershipNumber.getText().toString().trim();
			expiryDate = etExpiryDate.getText().toString().trim();
			websiteUrl = etWebsiteUrl.getText().toString().trim();
			loginId = etLoginId.getText().toString().trim();
			password = etPassword.getText().toString().trim();
			phoneNumber = etPhoneNumber.getText().toString().trim();
			notes = etNotes.getText().toString().trim();

			boolean isValidUrl = MyUrlValidator.isMyUrlValide(websiteUrl);

		// Checks run in order and stop at the first failure, showing one notice and focusing that
		// field. For example, an empty label with an invalid URL reports only the label. Expiry,
		// login, password, phone and notes may be empty.
		if (label.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
			etLabel.requestFocus();
		} else if( nameOnCard.length() == 0 ) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_on_card_required));
			etNameOnCard.requestFocus();
		}
			else if( membershipNumber.length() == 0 ) {
				showNoticeAlertDialog(getResources().getString(R.string.dialog_memebership_number_required));
				etMembershipNumber.requestFocus();
		} else if (!isValidUrl) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_website_url_invalid));
			etWebsiteUrl.requestFocus();
			etWebsiteUrl.setSelection(etWebsiteUrl.length());
		} else {
			//-- All fields valid, ask before saving
			//-------------------------------
			showSaveChangesDialog();
		}
	}

	private void showSaveChangesDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_alert);
		builder.setTitle(getString(R.string.dialog_title_save_changes));
		builder.setMessage(getString(R.string.dialog_msg_save_changes));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before saving because saving may finish the activity.
				dialog.dismiss();
				saveToDatabase();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		dialog.show();
	}
	
	protected void saveToDatabase() {
		now = System.currentTimeMillis();
		// The password written is strUserPassword, not the trimmed field text, because the field
		// may hold the masked form.
		Membership membership = new Membership(label, nameOnCard, membershipNumber,
				websiteUrl, loginId, expiryDataTxt, strUserPassword, phoneNumber, notes, 
				tempRowId, mUuid, now, 0, lastReminder
				);

		// The count is raised before the update or insert runs, whatever that call returns.
		LimitRecordManager.getInstance(this).increaseCount();
		
		if (tempRowId > -1)
		{
			//-- if exp date was changed, then it need to update the reminder record.
			//----------------------
			if( expiryDataTxt != null )
			{
				Membership existingRecord = DbAdapter.getSingleInstance().fetchMembershipSpecificRowData(membership.getId());
				// lastReminder is reset when the stored record had no expiry, as a new record's is
				// started, or one that differs from the picked YYYYMMDD text.
				if( existingRecord.getExpiryDate() == null || !existingRecord.getExpiryDate().equals(expiryDataTxt) )
				{
					membership.setLastReminder(System.currentTimeMillis());
				}
			}
			
			//-- Update record
			//---------------------------
			Boolean update = membership.update();
			if( update )
			{
				// The favicon is fetched only when external storage permission is granted.
				// Otherwise the fetch is skipped and saving still completes.
				if( PermissionHelper.newInstance(this).isGrantedExternalStorage() )
				{
					downloadFavicon();
				}
				ToastUtils.toast(MembershipActivity.this, R.string.toast_updated, true);
				finish(); overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);				
			}
		}
		else
		{
			//-- Creating new record, set last reminder with current date
			//----------------------
			if( expiryDataTxt != null )
			{
				membership.setLastReminder(System.currentTimeMillis());
			}
			
			//-- Insert new record
			//----------------
			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			membership.setUuid(mUuid);
			Boolean insert = membership.insert();
			
			if( insert ) {
				ToastUtils.toast(MembershipActivity.this, R.string.toast_inserted, true);
				
				// Only the non-pro build records that a new entry was added to the Memberships
				// group.
				if( !Constants.isPro() ) {
					IsNewRecordAdded.newInstance(this).updateGroupName("Memberships");					
				}
				
				if( PermissionHelper.newInstance(this).isGrantedExternalStorage() )
				{
					downloadFavicon();
				}
				finish(); overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);				
			}
		}
	}
	
	private void downloadFavicon() {
		// download favicon from web
		String url = etWebsiteUrl.getText().toString().trim();
		// getText().toString() gives a string, and an empty trimmed URL starts no download.
		if (url != null && url.length() > 0) {
			// The task receives the cache directory path along with the URL.
			new DownloadFaviconAsyncTask(getCacheDir().getPath()).execute(new String[] {url});
		}
	}
	
	
	private void showNoticeAlertDialog(String message) {
		AlertDialogUtils.showNoticeDialog(this, message);
	}
	
	private void unsaveChangesDialog() {

		AlertDialogUtils.showUnsaveChangesDialog(this);
	}

	@Override
	protected void startMainPage()
	{
		// Overrides the base activity's hook. It first clears the pending screens, then either
		// just finishes when the stealth-mode preference is on or starts LoginActivity as a new,
		// cleared task.
		AutoLogoutActivity.killAllThePendingScreen(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean stealthModeOn = prefs.getBoolean("sp_key_stealth_mode", false);
		if( stealthModeOn )
		{
			finish();
			overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
		}
		else
			startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}
	
	//	=========================================================================
	//	= Button Click
	//	=========================================================================
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.et_expiry_date_memb:
			// The flag is set before myDatePicker copies it into the fragment's arguments. Focus
			// then moves to the website field with the caret at its end.
			isExpiryDatePicker = true;
			myDatePicker();
			etWebsiteUrl.requestFocus();
			etWebsiteUrl.setSelection(etWebsiteUrl.length());
			showKeyboard(); 
			break;
		case R.id.iv_dice_memb:
			showKeyboard();
			startDiceAnimateAndRandom();
			etPassword.requestFocus();
			etPassword.setSelection(etPassword.length());
			break;
			
		case R.id.iv_toggle_pass:					
			// The eye icon always toggles the real password, never the field text.
			onTogglePass(strUserPassword);
			break;
			
		case R.id.iv_web_browser_memb:
			goWebsiteIntent();
			break;			
		default:
			break;
		}
	}
	
	private void myDatePicker() {
		
		FragmentManager manager = getSupportFragmentManager();		
		// Any picker still attached under the datePicker tag is removed first, so only one is
		// shown.
		Fragment previousFragment = manager.findFragmentByTag("datePicker");
		if( previousFragment != null )
		{
 			manager.beginTransaction().remove(previousFragment).commit();
		}
		
		MyDatePickerFragment myDatePickerFragment = new MyDatePickerFragment();
		
		final Bundle args = new Bundle();
		args.putBoolean(MyDatePickerFragment.KEY_IS_EXPIRY_DATA, isExpiryDatePicker);
		// The picker starts on the current expiry only when the field has text and expCal is
		// known. Otherwise MyDatePickerFragment falls back to the current date.
		if( etExpiryDate.getText().toString().length() > 0 && expCal != null )
		{
			int year			= expCal.get(Calendar.YEAR);
			int month 			= expCal.get(Calendar.MONTH);
			int day 			= expCal.get(Calendar.DAY_OF_MONTH);

			args.putInt(MyDatePickerFragment.YEAR, year);
			args.putInt(MyDatePickerFragment.MONTH, month);		
			args.putInt(MyDatePickerFragment.DAY_OF_MONTH, day);					
		}
		
		myDatePickerFragment.setArguments(args);
		myDatePickerFragment.setMyCallback(new MyDatePickerFragment.Callback() {
			@Override
			public void result(String str, Calendar cal, String formattedDate) {
				// The callback updates all three forms of the expiry together and then the field.
				expiryDataTxt = str;
				expCal = cal;
				expiryDate = formattedDate;
				setExpiryDateText(expiryDate);
			}
		});
		myDatePickerFragment.show(getSupportFragmentManager(), "datePicker");
	}
	  
	/**
	 * 
	 * Date picker dialog
	 *
	 */
	public static class MyDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		
		public static final String YEAR = "Calendar.YEAR";
		public static final String MONTH = "Calendar.MONTH";
		public static final String DAY_OF_MONTH = "Calendar.DAY_OF_MONTH";
		public static final String KEY_IS_EXPIRY_DATA = "isExpiryDatePicker"; 
		
		/**
		 * Set only through setMyCallback and not kept in the arguments, so it is null in a
		 * fragment the FragmentManager recreates. onDateSet checks for that case.
		 */
		public Callback mCallback;
		
		public interface Callback {
			void result(String strDate, Calendar cal, String formattedDate);
		}
		
		public void setMyCallback(Callback ca)
		{
			mCallback = ca;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			Bundle args = getArguments();
			int year;
			int month;
			int day;
			
			// YEAR marks a preset date. MONTH and DAY_OF_MONTH are always put alongside it.
			if( args != null && args.containsKey(YEAR) ) 
			{
				year = args.getInt(YEAR);
				month = args.getInt(MONTH);
				day = args.getInt(DAY_OF_MONTH);
			}
			else
			{
				// Use the current date as the default date in the picker
				Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			
			// This fragment is the date-set listener, so a picked date arrives in onDateSet.
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
	        String strMonth, strDay;
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based and seconds are zeroed here. Milliseconds keep the
			// value from getInstance.
			cal.set(year, month, day, 0, 0, 0);
			// The month is shifted to one-based, and both month and day are padded to two digits.
			// For example, month index 8 becomes "09" and day 5 becomes "05", so the text is the
			// four-digit year followed by "0905".
			int plusMonth = month + 1;
			strMonth = plusMonth < 10 ? "0"+String.valueOf(plusMonth) : String.valueOf(plusMonth);
			strDay = day < 10? "0"+String.valueOf(day) : String.valueOf(day);
			
			String date = String.valueOf(year)+strMonth+strDay;
			
			Bundle args = getArguments();
			// The date is reported only when the arguments flag it as the expiry picker and a
			// callback is present.
			if( args != null && args.getBoolean(KEY_IS_EXPIRY_DATA) ) 
			{
	 	        String formattedDate = MyDateFormat.calendarToStringFormater(cal, getActivity());
		        if( mCallback != null )
		        {
		        	mCallback.result(date, cal, formattedDate);
		        }
			}
	    }
	}
	  
	private void goWebsiteIntent() {
		
		reFormatUrl = etWebsiteUrl.getText().toString().trim();
			// The validator returns the marker "required" or "invalid", compared here ignoring
			// case, or else the address to open with ACTION_VIEW.
			String strWebsite = MyUrlValidator.goWebsiteIntent(reFormatUrl);
			if( strWebsite.equalsIgnoreCase("required") ) {
				showNoticeAlertDialog(getResources().getString(R.string.dialog_website_url_required));
				etWebsiteUrl.requestFocus();
			}
			else if( strWebsite.equalsIgnoreCase("invalid") ) {
				showNoticeAlertDialog(getResources().getString(R.string.dialog_website_url_invalid));
				etWebsiteUrl.requestFocus();
				etWebsiteUrl.setSelection(etWebsiteUrl.length());
			}
			else {
				 Intent push = new Intent(Intent.ACTION_VIEW);
				 push.setData(Uri.parse(strWebsite));
				 startActivity(push);
			}
	}
	
	private void startDiceAnimateAndRandom() {		
		processRandomPassword();
	}
	
	private void processRandomPassword() {
		
		// Taps that arrive while the die animation runs are ignored, so only one password is
		// generated per animation.
		if( isAnimating )
		{
			return;
		}
		isAnimating = true;
		
		Animation animDice = AnimationUtils.loadAnimation(this, R.anim.die);
		animDice.setAnimationListener(new Animation.AnimationListener() {
			
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
					// setText triggers the watcher, which edits the old strUserPassword. Assigning
					// strUserPassword afterwards replaces that result, and the forced show then
					// makes the field match it exactly.
					stSubShuffled = PassGenerator.processRandomPassword(prefsPasswordLength, strAlbNumAlb);
					etPassword.setText(stSubShuffled);
					strUserPassword = stSubShuffled;
					onTogglePassForce(strUserPassword, true);
					etPassword.requestFocus();
					etPassword.setSelection(etPassword.length());
					stSubShuffled = null;
					isAnimating = false;
			}
		});
		passwordGenerator.startAnimation(animDice);
	}
	
	public void setExpiryDateText(String date)
	{
		etExpiryDate.setText(date);
	}
	
	private void showKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	//	=========================================================================
	//	= Toggle Password
	//	=========================================================================
	
	private void onTogglePass(String pass)
	{
		// isShowPass is flipped before setText, so the watcher sees the new mode when the text
		// changes.
		isShowPass = !isShowPass;
		
		if( isShowPass )
		{
			ivTogglePass.setImageResource(R.drawable.eye_open);						
		}
		else
		{
			ivTogglePass.setImageResource(R.drawable.eye_shut);									
		}
		
		// Edit and new modes take the same steps: plain text when showing, hidePass output when
		// hiding, with the caret at the end.
		if( tempRowId > -1 )//edit
		{
			if( isShowPass )//show password
			{
				etPassword.setText(pass);
			}
			else//hide password
			{
				String temp = PassUtil.hidePass(pass);
				etPassword.setText(temp);
			}
			etPassword.setSelection(etPassword.length());					
		}
		else
		{
			if( isShowPass )//show password
			{
				etPassword.setText(pass);
			}
			else//hide password
			{
				String temp = PassUtil.hidePass(pass);
				etPassword.setText(temp);
			}
			etPassword.setSelection(etPassword.length());	
		}
	}
	
	private void onTogglePassForce(String pass, boolean isShow)
	{
		// Unlike onTogglePass, this sets the mode to isShow instead of flipping it. It is used
		// after generating a password and to redraw the field in the current mode.
		if( isShow )
		{
			isShowPass = true;						
		}
		else
		{
			isShowPass = false;									
		}

		if( isShowPass )
		{
			ivTogglePass.setImageResource(R.drawable.eye_open);						
		}
		else
		{
			ivTogglePass.setImageResource(R.drawable.eye_shut);									
		}
		
		if( tempRowId > -1 )//edit
		{
			if( isShowPass )//show password
			{
				etPassword.setText(pass);
			}
			else//hide password
			{
				String temp = PassUtil.hidePass(pass);
				etPassword.setText(temp);
			}
			etPassword.setSelection(etPassword.length());					
		}
		else
		{
			if( isShowPass )//show password
			{
				etPassword.setText(pass);
			}
			else//hide password
			{
				String temp = PassUtil.hidePass(pass);
				etPassword.setText(temp);
			}
			etPassword.setSelection(etPassword.length());	
		}
	}
	
	private void resetVariabel() {
	}
	
//	=============================================================================
//	= TextWatcher
//	=============================================================================
	
	@SuppressWarnings("unused")
	public class EditFieldsTextWatcher implements TextWatcher {
		
		/**
		 * Each watcher instance has its own copies of these fields. The URL and password fields
		 * each use a separate instance.
		 */
		private String originalVal	= "";
		private String alterVal 	= "";
		private int SPACE_COUNT		= 0;
		
		private View view;
		
		/**
		 * The view's id selects which branch both callbacks take.
		 */
		EditFieldsTextWatcher( View v ) {
			view =v;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			switch( view.getId() ) {
			case R.id.et_web_url_memb: 
				
				// Spaces are removed on the edit after the one that first brings in a space. For
				// example, typing "a " raises the count to 1 and keeps the space. Typing "b" then
				// makes it 1+1+1=3, and afterTextChanged strips "a b" to "ab".
				if( SPACE_COUNT == 1 )
				{
					SPACE_COUNT++;
				}
				if( s.toString().contains(" ") )
				{
					SPACE_COUNT++;
				}
				
				break;
			case R.id.et_password_memb:
				// The real password takes the same edit as the field.
				if( !isCreate )
				{
					strUserPassword = PassUtil.editedPass(strUserPassword, isShowPass, s, start, before, count);
				}
				break;
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {

			switch( view.getId() ) {
				case R.id.et_password_memb:
					
					if( isCreate )
					{
						return;
					}
					
					// strUserPassword holds the real password while the field may show the masked
					// form; onTextChanged has already applied the edit to it.
					String checkPassAdd = etPassword.getText().toString();
					
					// A field that no longer shows strUserPassword (a character typed into the
					// masked form) is redrawn.
					if( !checkPassAdd.equals(PassUtil.shownPass(strUserPassword, isShowPass)) )
					{
						// This redraws the field through setText, which re-enters this watcher.
						// The nested call does nothing, as the redrawn text shows strUserPassword.
						onTogglePassForce(strUserPassword, isShowPass);
					}
					
					break;
				case R.id.et_web_url_memb:
					
					// The stripping setText re-enters this watcher while the count is still above
					// 1. That nested pass finds no spaces, changes nothing and resets the count,
					// and the outer pass then resets it too. If the space was deleted instead, the
					// lengths match and only the count is reset.
					if( SPACE_COUNT > 1 )
					{
						originalVal 	= s.toString();
						alterVal 		= s.toString().replaceAll(" ", "");
						if( originalVal.length() != alterVal.length() )
						{
							etWebsiteUrl.setText(alterVal);				
							etWebsiteUrl.setSelection(alterVal.length());
						}
						SPACE_COUNT = 0;
					}
			
					break;
			}
		}
	}
}
