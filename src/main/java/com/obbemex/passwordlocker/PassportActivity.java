/*
 * Adds or edits one passport record. getPackageData picks add or edit mode from the launching
 * intent's extras and fills the form from DbAdapter. The save menu item then runs
 * insertOrEditFunction, a confirmation dialog and saveToDatabase in that order. The three date
 * fields share one picker path: a click sets one of the three picker flags, showDatePicker opens a
 * dialog seeded by getTime, and resultOnDateSet writes the chosen date into the field that flag
 * names. Each date is held both as yyyyMMdd text, which goes into the Passport, and as
 * locale-formatted display text. A tempRowId of -1 means a new record and controls menu
 * visibility, deletion and insert versus update.
 */
package com.obbemex.passwordlocker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbemex.passwordlocker.cloud.utils.ShareHelper;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.Passport;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.pininput.AutoLogoutSherlockFragmentActivity;
import com.obbemex.passwordlocker.ui.utils.AlertDialogUtils;
import com.obbemex.passwordlocker.ui.utils.MyDateFormat;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.UUID;

/**
 * Implements the radio-group, click and date-set listener interfaces itself, so the sex radio
 * group, the three date EditTexts and the material date picker all call back into this same
 * instance and share its fields.
 */
public class PassportActivity extends AutoLogoutSherlockFragmentActivity
		implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		DatePickerDialog.OnDateSetListener {

	private EditText etLabel, etPassportNumber, etExpiryDate, etFullName,
			etDateOfBirth, etIssueDate, etPlaceOfBirth, etPlaceOfIssue,
			etNationality, etNotes;

	private RadioGroup rgSex;
	private RadioButton rdMale, rdFemale;

	/**
	 * expiryDate, dateOfBirth and issueDate hold the formatted display text, while expiryDataTxt,
	 * birthDateTxt and issueDataTxt hold the yyyyMMdd text that the Passport constructor receives.
	 * sex stays null until a radio button is checked or a loaded record supplies it. mUuid comes
	 * from the loaded record, or is generated on the first insert.
	 */
	private String label, passportNumber, expiryDate, expiryDataTxt,
			fullName, sex = null, dateOfBirth, birthDateTxt,
			issueDate, issueDataTxt, placeOfBirth, placeOfIssue, nationality,
			notes, mUuid;

	/**
	 * Row id of the record being edited, or -1 for a new one; every check tests it with > -1.
	 */
	private int tempRowId;
	private Bundle bundleRetrieve;
	/**
	 * now is assigned only in saveToDatabase, so getShared passes 0 before any save. lastReminder
	 * is 0 for a new record until saveToDatabase sets it, and is loaded from the row when editing.
	 */
	private long now, lastReminder = 0;
	/**
	 * Set when a date is loaded or picked, and rebuilt from the yyyyMMdd text each time getTime
	 * runs.
	 */
	private Calendar expCal, issueDateCal, birthDateCal;
	private UUID uuid;
	private static final String maleChar = "M";
	private static final String femaleChar = "F";
	
	/**
	 * Bundle keys for onSaveInstanceState and onRestoreInstanceState. Each date field has three
	 * keys: display text, picker flag and yyyyMMdd text.
	 */
	private final String key_exp = "key_exp";
	private final String key_birth = "key_birth";
	private final String key_issue = "key_issue";
	private final String key_exp_date = "key_exp_date";
	private final String key_birth_date = "key_birth_date";
	private final String key_issue_date = "key_issue_date";
	private final String key_exp_date_txt = "key_exp_date_txt";
	private final String key_birth_date_txt = "key_birth_date_txt";
	private final String key_issue_date_txt = "key_issue_date_txt";
	/**
	 * Every code path that opens a picker sets exactly one of these to true first. resultOnDateSet
	 * routes the picked date by testing them in expiry, birth, issue order.
	 */
	private boolean isExpiryDatePicker, isBirthDatePicker, isIssueDatePicker;

	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.passport_view_with_toolbar);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(R.string.passport_screen_title_add);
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

		etLabel = (EditText) findViewById(R.id.et_passport_name);		
		// The label field takes focus first because it is the first field insertOrEditFunction
		// validates.
		etLabel.requestFocus();
		etPassportNumber = (EditText) findViewById(R.id.et_passport_number);
		etExpiryDate = (EditText) findViewById(R.id.et_passport_expiry_date);
		etFullName = (EditText) findViewById(R.id.et_full_name);
		etDateOfBirth = (EditText) findViewById(R.id.et_date_of_birth);
		etIssueDate = (EditText) findViewById(R.id.et_issue_date);
		etPlaceOfBirth = (EditText) findViewById(R.id.et_place_of_birth);
		etPlaceOfIssue = (EditText) findViewById(R.id.et_place_of_issue);
		etNationality = (EditText) findViewById(R.id.et_nationality);
		etNotes = (EditText) findViewById(R.id.et_passport_notes);

		rgSex = (RadioGroup) findViewById(R.id.radiogroup_sex);
		rdMale = (RadioButton) findViewById(R.id.radio_btn_male);
		rdFemale = (RadioButton) findViewById(R.id.radio_btn_female);

		etExpiryDate.setOnClickListener(this);
		etDateOfBirth.setOnClickListener(this);
		etIssueDate.setOnClickListener(this);
		rgSex.setOnCheckedChangeListener(this);
		// Runs last because it writes into the views bound above.
		getPackageData();
	}

	private void getPackageData() {

		// Any extras at all switch the screen into edit mode. The record is then fetched by the
		// int stored under key_row_id.
		bundleRetrieve = getIntent().getExtras();

		if (bundleRetrieve != null) {			
			getSupportActionBar().setTitle(R.string.passport_screen_title_edit);			

			tempRowId = bundleRetrieve.getInt("key_row_id");			
			Passport passport = DbAdapter.getSingleInstance().fetchPassportSpecificRowData(tempRowId);

			this.etLabel.setText(passport.getName());
			// Moves the cursor to the end of the loaded text; the same pattern repeats for each
			// text field below.
			this.etLabel.setSelection(etLabel.length());

			this.etPassportNumber.setText(passport.getPassportNumber());
			this.etPassportNumber.setSelection(etPassportNumber.length());

			// A date stored as null leaves the field blank and its yyyyMMdd text null. A stored
			// date is copied unchanged into expiryDataTxt, so saving without opening the picker
			// writes back the same value.
			if(passport.getExpiryDate() != null){
				expCal = MyDateFormat.convertYYYYMMDDToCalendar(passport.getExpiryDate());
				expiryDataTxt= passport.getExpiryDate();
				expiryDate = MyDateFormat.calendarToStringFormater(expCal, this);

				this.etExpiryDate.setText(expiryDate);
			}			

			this.etFullName.setText(passport.getFullName());
			this.etFullName.setSelection(etFullName.length());

			if(passport.getDateOfBirth() != null){
				birthDateCal = MyDateFormat.convertYYYYMMDDToCalendar(passport.getDateOfBirth());
				birthDateTxt = passport.getDateOfBirth();
				dateOfBirth = MyDateFormat.calendarToStringFormater(birthDateCal, this);
				this.etDateOfBirth.setText(dateOfBirth);
			}

			if(passport.getIssueDate() != null){
				issueDateCal = MyDateFormat.convertYYYYMMDDToCalendar(passport.getIssueDate());
				issueDataTxt= passport.getIssueDate();
				issueDate = MyDateFormat.calendarToStringFormater(issueDateCal, this);
				this.etIssueDate.setText(issueDate);
			}

			this.etPlaceOfBirth.setText(passport.getPlaceOfBirth());
			this.etPlaceOfBirth.setSelection(etPlaceOfBirth.length());

			this.etPlaceOfIssue.setText(passport.getPlaceOfIssue());
			this.etPlaceOfIssue.setSelection(etPlaceOfIssue.length());

			this.etNationality.setText(passport.getNationality());
			this.etNationality.setSelection(etNationality.length());

			this.etNotes.setText(passport.getNotes());
			this.etNotes.setSelection(etNotes.length());

			// The match is case-insensitive. Any other stored value leaves both buttons unchecked
			// but stays in sex, so saveToDatabase writes it back unchanged.
			sex = passport.getSex();
			if(sex != null && sex.equalsIgnoreCase(maleChar)){
				rdMale.setChecked(true);
			}
			else if(sex != null && sex.equalsIgnoreCase(femaleChar)){
				rdFemale.setChecked(true);
			}

			// Kept so that saving with an unchanged expiry preserves the stored reminder time.
			lastReminder = passport.getLastReminder();

			mUuid = passport.getUuid();

		} else {
			// Add mode: hides delete in onCreateOptionsMenu and sends saveToDatabase down the
			// insert path.
			tempRowId = -1;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		// Saves the display text, yyyyMMdd text and picker flags for each date, so a picker result
		// that arrives after recreation still reaches the right field. The Calendar fields are not
		// saved because getTime rebuilds them from the yyyyMMdd text.
		outState.putInt("key_row_id", tempRowId);
		outState.putString(key_exp, expiryDate);
		outState.putString(key_birth, dateOfBirth);
		outState.putString(key_issue, issueDate);

		outState.putBoolean(key_exp_date, isExpiryDatePicker);
		outState.putBoolean(key_birth_date, isBirthDatePicker);
		outState.putBoolean(key_issue_date, isIssueDatePicker);

		outState.putString(key_exp_date_txt, expiryDataTxt);
		outState.putString(key_birth_date_txt, birthDateTxt);
		outState.putString(key_issue_date_txt, issueDataTxt);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so these values overwrite whatever getPackageData loaded from
		// the intent. The EditText contents are not part of this bundle.
		tempRowId = savedInstanceState.getInt("key_row_id");
		expiryDate = savedInstanceState.getString(key_exp);
		dateOfBirth = savedInstanceState.getString(key_birth);
		issueDate = savedInstanceState.getString(key_issue);
		isExpiryDatePicker = savedInstanceState.getBoolean(key_exp_date);
		isBirthDatePicker = savedInstanceState.getBoolean(key_birth_date);
		isIssueDatePicker = savedInstanceState.getBoolean(key_issue_date);
		expiryDataTxt = savedInstanceState.getString(key_exp_date_txt);
		birthDateTxt = savedInstanceState.getString(key_birth_date_txt);
		issueDataTxt = savedInstanceState.getString(key_issue_date_txt);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_item_menu, menu);

		MenuItem delMenu = menu.findItem(R.id.delete);
		MenuItem shareMenu = menu.findItem(R.id.share);
		MenuItem saveMenu = menu.findItem(R.id.save);

		// Delete is shown only for an existing record; share and save are visible in both modes.
		if(tempRowId > -1){
			delMenu.setVisible(true);
			shareMenu.setVisible(true);
			saveMenu.setVisible(true);
		}
		else{
			delMenu.setVisible(false);
			shareMenu.setVisible(true);
			saveMenu.setVisible(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored and true is always returned, so an id matching no case
		// is still reported as handled.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			break;

		case R.id.delete:
			deletePassport();
			break;
		case R.id.save:
			insertOrEditFunction();
			break;
		case R.id.share:
			// Shares the current form contents, which may not be saved yet.
			DBObject obj = getShared();
			ShareHelper.shareToGmail(this, obj.getName(), obj.getFormattedData(this));
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back does not finish directly; it shows AlertDialogUtils' unsaved-changes dialog.
		unsaveChangesDialog();
	}

	public DBObject getShared(){

		// Refreshes the text fields the same way saveToDatabase does. The Passport receives the
		// yyyyMMdd fields, not the date display text read here.
		label = etLabel.getText().toString().trim();
		passportNumber = etPassportNumber.getText().toString().trim();
		expiryDate = etExpiryDate.getText().toString().trim();
		fullName = etFullName.getText().toString().trim();
		dateOfBirth = etDateOfBirth.getText().toString().trim();
		issueDate = etIssueDate.getText().toString().trim();
		placeOfBirth = etPlaceOfBirth.getText().toString().trim();
		placeOfIssue = etPlaceOfIssue.getText().toString().trim();
		nationality = etNationality.getText().toString().trim();
		notes = etNotes.getText().toString().trim();

		// Unlike saving, this maps the sex code to a localized word: "M" or "m" gives
		// R.string.male, "F" or "f" gives R.string.female, any other non-null value passes through
		// as is, and null becomes an empty string.
		String s = "";
		if(sex != null){
			if(sex.equalsIgnoreCase(maleChar)){
				s = getResources().getString(R.string.male);
			}
			else if(sex.equalsIgnoreCase(femaleChar)){
				s = getResources().getString(R.string.female);
			}
			else{
				s = sex;
			}
		}
		
		Passport passport = new Passport(label, passportNumber, expiryDataTxt, 
				fullName, birthDateTxt, issueDataTxt, placeOfBirth, 
				placeOfIssue, nationality, s, notes, tempRowId, mUuid, now, 0, lastReminder);

		return passport;
	}

	private void unsaveChangesDialog(){
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}

	private void deletePassport(){

		// A new record has no row, so nothing happens here; the menu item is hidden in that mode
		// anyway.
		if(tempRowId > -1){
			confirmDeleteRecord();
		}
	}

	private void confirmDeleteRecord(){
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setIcon(R.drawable.ic_dialog_alert);
		adb.setTitle(getResources().getString(R.string.dialog_title_confirmation));
		adb.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
		adb.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				
				Passport passport = new Passport();
				passport.setId(tempRowId);
				// increaseCount runs whether or not the delete succeeded. If delete returns false,
				// the toast and finish are skipped but the dialog is still dismissed.
				Boolean flag = passport.delete();				
				LimitRecordManager.getInstance(PassportActivity.this).increaseCount();
				
				if(flag){
					ToastUtils.toast(PassportActivity.this, R.string.toast_deleted, true);
					finish();
					overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
				}				
				dialog.dismiss();
			}
		});
		adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = adb.create();
		ad.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		ad.show();
	}

	private void insertOrEditFunction(){

		// Validation checks label, passport number and expiry in that order and stops at the first
		// empty one. Expiry is tested through its display text, not its yyyyMMdd text.
		label = etLabel.getText().toString().trim();
		passportNumber = etPassportNumber.getText().toString().trim();
		expiryDate = etExpiryDate.getText().toString().trim();
		fullName = etFullName.getText().toString().trim();
		dateOfBirth = etDateOfBirth.getText().toString().trim();
		issueDate = etIssueDate.getText().toString().trim();
		placeOfBirth = etPlaceOfBirth.getText().toString().trim();
		placeOfIssue = etPlaceOfIssue.getText().toString().trim();
		nationality = etNationality.getText().toString().trim();
		notes = etNotes.getText().toString().trim();

		if(label.length() == 0){
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
			etLabel.requestFocus();

		}

		else if(passportNumber.length() == 0){
			showNoticeAlertDialog(getResources().getString(R.string.dialog_passport_number_required));
			etPassportNumber.requestFocus();

		}
		else if(expiryDate.length() == 0){

			// A missing expiry gets its own dialog, whose OK button opens the expiry picker
			// directly.
			showNoticeDialogExpDate(getResources().getString(R.string.dialog_expiry_date_required));
		}
		else{

			showSaveChangeDialog();
		}
	}

	private void showSaveChangeDialog(){
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setIcon(R.drawable.ic_dialog_alert);
		adb.setTitle(getString(R.string.dialog_title_save_changes));
		adb.setMessage(getString(R.string.dialog_msg_save_changes));
		adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				// The save happens only after the user confirms; Cancel just dismisses the dialog
				// and keeps the form.
				saveToDatabase();

			}
		});
		adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = adb.create();
		ad.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		ad.show();
	}

	protected void saveToDatabase() {

		// Timestamp of this save, passed into the Passport as now.
		now = System.currentTimeMillis();

		label = etLabel.getText().toString().trim();
		passportNumber = etPassportNumber.getText().toString().trim();
		expiryDate = etExpiryDate.getText().toString().trim();
		fullName = etFullName.getText().toString().trim();
		dateOfBirth = etDateOfBirth.getText().toString().trim();
		issueDate = etIssueDate.getText().toString().trim();
		placeOfBirth = etPlaceOfBirth.getText().toString().trim();
		placeOfIssue = etPlaceOfIssue.getText().toString().trim();
		nationality = etNationality.getText().toString().trim();
		notes = etNotes.getText().toString().trim();

		// Same constructor call as getShared, except that sex is passed as the raw code rather
		// than the localized word.
		Passport passport = new Passport(label, passportNumber, expiryDataTxt, 
				fullName, birthDateTxt, issueDataTxt, placeOfBirth, 
				placeOfIssue, nationality, sex, notes, tempRowId, mUuid, now, 0, lastReminder);

		// Called before the insert or update and regardless of its result.
		LimitRecordManager.getInstance(this).increaseCount();

		if(tempRowId > -1){			

			// Compares the stored expiry with the new one. A changed expiry resets lastReminder to
			// the current time, as does one added where none was stored; an unchanged one keeps the
			// loaded value.
			String date1 = DbAdapter.getSingleInstance()
					.fetchPassportSpecificRowData(passport.getId()).getExpiryDate();
			String date2 = passport.getExpiryDate();

			if(date1 == null || !date1.equals(date2)){
				passport.setLastReminder(System.currentTimeMillis());
			}
			
			// Toasts and closes only on success; on failure the activity stays open with the form
			// intact.
			if(passport.update()){
				ToastUtils.toast(this, R.string.toast_updated, true);
				finish();
				overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			}
		}
		else{

			// A new record starts its reminder time at the moment of saving and receives a random
			// UUID. mUuid keeps the UUID as well.
			passport.setLastReminder(System.currentTimeMillis());

			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			passport.setUuid(mUuid);

			if(passport.insert()){
				ToastUtils.toast(this, R.string.toast_inserted, true);

				// For non-pro builds, IsNewRecordAdded is told about the "Passports" group after a
				// successful insert.
				if(!Constants.isPro()){
					IsNewRecordAdded.newInstance(this).updateGroupName("Passports");
				}
				finish();
				overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			}			
		}
	}

	@Override
	public void onClick(View v) {

		// Each date field sets its flag, opens the picker, then moves focus to the next text field
		// and asks for the keyboard. The picked date still reaches the date field through the
		// flag, not through focus.
		switch(v.getId()){		
		case R.id.et_passport_expiry_date:
			isExpiryDatePicker = true;
			isBirthDatePicker = false;
			isIssueDatePicker = false;
			showDatePicker(); 
			etFullName.requestFocus();
			this.etFullName.setSelection(etFullName.length());
			showKeyboard();
			break;


		case R.id.et_date_of_birth:
			isExpiryDatePicker = false;
			isBirthDatePicker = true;
			isIssueDatePicker = false;
			showDatePicker(); 
			etPlaceOfBirth.requestFocus();
			this.etPlaceOfBirth.setSelection(etPlaceOfBirth.length());
			showKeyboard();
			break;

		case R.id.et_issue_date:
			isExpiryDatePicker = false;
			isBirthDatePicker = false;
			isIssueDatePicker = true;
			showDatePicker(); 
			etPlaceOfIssue.requestFocus();
			this.etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
			showKeyboard();
			break;

		}		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Any other id leaves sex unchanged; nothing here ever clears it back to null.
		switch(checkedId){

		case R.id.radio_btn_male:
			sex = maleChar;
			break;

		case R.id.radio_btn_female:
			sex = femaleChar;
			break;

		}		
	}

	private void showDatePicker(){

		// Below Honeycomb the platform DatePickerDialog is used inside MyDatePickerFragment;
		// otherwise the material library picker is used. Both deliver their result to
		// resultOnDateSet.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			myDatePicker_API9();
		else				
			myDatePicker();		
	}

	private void showNoticeAlertDialog(String msg){
		AlertDialogUtils.showNoticeDialog(PassportActivity.this, msg);
	}
	
	@Override
	protected void startMainPage(){

		// Overrides the auto-logout hook: closes pending screens, then either finishes quietly or
		// restarts LoginActivity, depending on the stealth-mode preference.
		AutoLogoutActivity.killAllThePendingScreen(this);

		// Defaults to false, so the login screen is shown unless the preference has been turned
		// on.
		boolean isHideApp = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("sp_key_stealth_mode", false);

		if(isHideApp){
			finish();
			overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
		}
		else{
			// NEW_TASK together with CLEAR_TASK drops the existing activities in the task, so back
			// cannot return to this form.
			Intent i = new Intent(this, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear,
			int dayOfMonth) {

		resultOnDateSet(year, monthOfYear, dayOfMonth);
	}

	private void resultOnDateSet(int year, int monthOfYear, int dayOfMonth){
		Calendar c = Calendar.getInstance();
		// monthOfYear is zero-based, the same as Calendar.MONTH, so it is passed through as is.
		// Hours, minutes and seconds are set to zero.
		c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

		// Adds one to the zero-based month and zero-pads it to two digits. For example,
		// monthOfYear 2 gives iMonth 3 and sMonth "03", while monthOfYear 10 gives "11" with no
		// padding.
		int iMonth = monthOfYear + 1;
		String sMonth;

		if(iMonth < 10)
			sMonth = "0" + String.valueOf(iMonth);
		else
			sMonth = String.valueOf(iMonth);

		String sYear = String.valueOf(year);
		String sDay = String.valueOf(dayOfMonth);

		// The day is padded the same way, so day 5 becomes "05". The string is always eight digits
		// as long as the year has four.
		if(dayOfMonth < 10)
			sDay = "0" + sDay;

		// stored as yyyyMMdd
		String txt = new StringBuilder()
		.append(sYear)
		.append(sMonth)
		.append(sDay).toString();

		// Writes the yyyyMMdd text, the Calendar and the display text for whichever field's flag
		// is set. If no flag is true, the picked date is dropped.
		if(isExpiryDatePicker){
			expiryDataTxt = txt;
			expCal = c;
			expiryDate = MyDateFormat.calendarToStringFormater(c, this);
			setExpiryDateText(expiryDate);
		}

		else if(isBirthDatePicker){
			birthDateTxt = txt;
			birthDateCal = c;
			dateOfBirth = MyDateFormat.calendarToStringFormater(c, this);
			setDateOfBirthText(dateOfBirth);
		}

		else if(isIssueDatePicker){
			issueDataTxt = txt;
			issueDateCal = c;
			issueDate = MyDateFormat.calendarToStringFormater(c, this);
			setIssueDataText(issueDate);
		}
	}

	/**
	 * Chooses the date a picker opens on. If the current field's flag is set and its text is
	 * non-empty, it parses that field's yyyyMMdd text; otherwise it returns the current date. Both
	 * strings are set together in getPackageData and resultOnDateSet, so the emptiness test on the
	 * display text stands in for the yyyyMMdd text.
	 */
	public Calendar getTime(){

		if(isExpiryDatePicker && etExpiryDate.getText().toString().length() > 0){

			expCal = MyDateFormat.convertYYYYMMDDToCalendar(expiryDataTxt);

			return expCal;
		}
		else if(isBirthDatePicker && etDateOfBirth.getText().toString().length() > 0){

			birthDateCal = MyDateFormat.convertYYYYMMDDToCalendar(birthDateTxt);

			return birthDateCal;
		}

		else if(isIssueDatePicker && etIssueDate.getText().toString().length() > 0){

			issueDateCal = MyDateFormat.convertYYYYMMDDToCalendar(issueDataTxt);

			return issueDateCal;
		}

		else{			
			return Calendar.getInstance();
		}
	}		


	/**
	 * Writes the expiryDate field, which resultOnDateSet assigns just before calling this.
	 */
	public void setExpiryDateText(String value){
		this.etExpiryDate.setText(expiryDate);
	}

	public void setDateOfBirthText(String value){
		this.etDateOfBirth.setText(value);
	}

	public void setIssueDataText(String value){
		this.etIssueDate.setText(value);
	}	

	/**
	 * A warning with only an OK button. OK sets the expiry flag and calls myDatePicker directly,
	 * without the API-level check in showDatePicker.
	 */
	private void showNoticeDialogExpDate(String msg){
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setIcon(R.drawable.ic_dialog_alert);
		adb.setTitle(getResources().getString(R.string.dialog_title_warn));
		adb.setMessage(msg);
		adb.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				isExpiryDatePicker = true;
				isBirthDatePicker = false;
				isIssueDatePicker = false;
				myDatePicker(); 
				etFullName.requestFocus();
				etFullName.setSelection(etFullName.length());
				showKeyboard();				
			}
		});

		AlertDialog ad = adb.create();
		ad.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		ad.show();
	}

	private void myDatePicker(){

		//========= API 11 ============================ //
		Calendar mCalendar = getTime();

		// getTime returns a zero-based Calendar.MONTH, the form this picker takes, so no month
		// adjustment is needed in either direction.
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(PassportActivity.this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setThemeDark(false);
		datePickerDialog.vibrate(false);
		datePickerDialog.dismissOnPause(true);
		datePickerDialog.setAccentColor(ContextCompat.getColor(getBaseContext(), R.color.color_accent));
		// The picker opens on the year view, is not dark-themed and does not vibrate.
		// dismissOnPause closes it when the activity pauses.
		datePickerDialog.showYearPickerFirst(true);
		// Shown through the support FragmentManager, as is the API 9 path.
		datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
	}

	//********************************* API 9, 8  ***********************************//
	private void myDatePicker_API9(){

		FragmentManager myManager = getSupportFragmentManager();
		// Removes any earlier "datePicker" fragment before showing a new one, so a second click
		// does not stack two dialogs.
		Fragment prev = myManager.findFragmentByTag("datePicker");			

		if (prev != null) {
			myManager.beginTransaction().remove(prev).commit();
		}
		MyDatePickerFragment fragment = new MyDatePickerFragment();
		fragment.show(getSupportFragmentManager(), "datePicker");
	}	

	/**
	 * Non-static inner class, so it can call the activity's getTime and resultOnDateSet; the
	 * annotation silences the lint check on such fragments. Like the material picker, the platform
	 * picker uses zero-based months, so values pass straight through.
	 */
	@SuppressLint("ValidFragment")
	public class MyDatePickerFragment extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Calendar c = getTime();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			return new android.app.DatePickerDialog(getActivity(), this, year, month, day);
		}
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			resultOnDateSet(year, month, day);
		}
	}		

	private void showKeyboard(){

		// Requests that the soft keyboard stay visible for this window, after focus has moved to
		// the text field following the date.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}

}
