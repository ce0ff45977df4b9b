/*
 * Lets the user create, edit, share or delete one ID-document record, stored through DbAdapter and
 * IDDocument. onCreate binds the form, and when the launching intent carries extras,
 * getPackageData fills the form from the stored row; otherwise the row id stays -1, which every
 * later branch treats as a new record. Each of the three dates is kept in three forms: a Calendar,
 * a localized display string shown in the field, and a compact year-month-day string, which is
 * what gets saved and what reopens the picker. Save runs validation, then a confirmation dialog,
 * then saveToDatabase, which inserts or updates and closes the screen on success. The three picker
 * flags tell the shared date-result path which date a pick belongs to.
 */
package com.obbemex.passwordlocker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.obbemex.passwordlocker.model.IDDocument;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.ui.utils.AlertDialogUtils;
import com.obbemex.passwordlocker.ui.utils.MyDateFormat;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.UUID;

/**
 * Implements three listeners itself: the sex radio group, clicks on the date fields and the
 * library picker result. Each callback dispatches on view ids or on the picker flags.
 */
public class IDDocumentActivity extends AutoLogoutActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

	/**
	 * Single-letter codes stored for sex; loaded values are matched ignoring case.
	 */
	private static final String femaleChar = "F";
	private static final String maleChar = "M";

	/**
	 * Reminder time carried over from the loaded record, so an update keeps it unless
	 * saveToDatabase restamps it.
	 */
	private long lastReminder = 0l;
	/**
	 * Row id being edited; resetVariabel sets it to -1 to mean not yet saved, and the menu, delete
	 * and save branches all test for > -1.
	 */
	private int tempRowId = 0;

	// UI
	private EditText etLabel, etFullName, etIdNumber, etIssueDate, etDateOfBirth,
			etExpiryDate, etPlaceOfBirth, etPlaceOfIssue, etNationality, etNotes;
	private RadioGroup rgSex;
	private RadioButton rdMale, rdFemale;
	// UI

	// flag variable
	private boolean isExpiryDatePicker, isBirthDatePicker, isIssueDatePicker;

	private Bundle retriveData;

	// date format
	private Calendar expCal, birthDateCal, issueDateCal;
	/**
	 * Compact year-month-day strings, built in onDateSet or read from the row. These, not the
	 * display strings, are passed to IDDocument and parsed back by getTime.
	 */
	private String expiryDataTxt, birthDateTxt, issueDataTxt;
	/**
	 * Localized display strings; getShared and insertOrEditFunction overwrite them with the field
	 * text.
	 */
	private String expiryDate, dateOfBirth, issueDate;
	// date format

	private String label, placeOfBirth, placeOfIssue, nationality, notes,
			sex = null, fullName, idNumber;

	private UUID uuid;
	/**
	 * Uuid of the loaded record, or null until saveToDatabase generates one on insert.
	 */
	private String mUuid;
	private long now;
	private FirebaseAnalytics mFirebaseAnalytics;

	// bundle data
	private final String key_exp = "key_exp";
	/**
	 * Keys for onSaveInstanceState. The Calendars are not saved because getTime rebuilds them from
	 * the compact strings.
	 */
	private final String key_birth = "key_birth";
	private final String key_issue = "key_issue";
	private final String key_exp_date = "key_exp_date";
	private final String key_birth_date = "key_birth_date";
	private final String key_issue_date = "key_issue_date";
	private final String key_exp_date_txt = "key_exp_date_txt";
	private final String key_birth_date_txt = "key_birth_date_txt";
	private final String key_issue_date_txt = "key_issue_date_txt";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.id_document_view_with_toobar);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// toolbar start
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		// Starts with the add title; getPackageData switches it to the edit title when extras
		// exist.
		mToolbar.setTitle(R.string.id_document_screen_title_add);
		setSupportActionBar(mToolbar);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Toolbar navigation finishes directly, without the unsaved-changes dialog that the back
		// key shows.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.activity_back_in,
						R.anim.activity_back_out);
			}
		});
		// toolbar end

		resetVariabel();

		etLabel = (EditText) findViewById(R.id.et_name_doc);
		etFullName = (EditText) findViewById(R.id.et_full_name_doc);
		etIdNumber = (EditText) findViewById(R.id.et_id_number_doc);
		etIssueDate = (EditText) findViewById(R.id.et_doc_issue_date);
		etDateOfBirth = (EditText) findViewById(R.id.et_date_of_birth_doc);
		etExpiryDate = (EditText) findViewById(R.id.et_expiry_date_doc);
		etPlaceOfBirth = (EditText) findViewById(R.id.et_place_of_birth_doc);
		etPlaceOfIssue = (EditText) findViewById(R.id.et_place_of_issue_doc);
		etNationality = (EditText) findViewById(R.id.et_nationality_doc);
		etNotes = (EditText) findViewById(R.id.et_passport_notes_doc);
		rgSex = (RadioGroup) findViewById(R.id.radiogroup_sex_doc);
		rdMale = (RadioButton) findViewById(R.id.radio_btn_male_doc);
		rdFemale = (RadioButton) findViewById(R.id.radio_btn_female_doc);

		// date fields open a date picker when clicked
		etExpiryDate.setOnClickListener(this);
		etDateOfBirth.setOnClickListener(this);
		etIssueDate.setOnClickListener(this);

		// The reset runs again after the views are bound and before getPackageData, so only the
		// values loaded there reach the form.
		resetVariabel();

		// The listener is attached before getPackageData, so checking a radio button for a loaded
		// record also runs onCheckedChanged, which sets sex to the same code.
		rgSex.setOnCheckedChangeListener(this);
		getPackageData();
	}

	private void resetVariabel() {
		issueDate = dateOfBirth = expiryDate = issueDataTxt = birthDateTxt = expiryDataTxt = null;
		isExpiryDatePicker = isBirthDatePicker = isIssueDatePicker = false;
		expCal = birthDateCal = issueDateCal = null;
		tempRowId = -1;
	}

	private void getPackageData() {
		// Any extras count as an edit: key_row_id is read (Bundle.getInt gives 0 when the key is
		// absent), and that row is fetched to fill every field.
		retriveData = getIntent().getExtras();
		if (retriveData != null) {
			getSupportActionBar().setTitle(
					R.string.id_document_screen_title_edit);

			tempRowId = retriveData.getInt("key_row_id");

			IDDocument data = DbAdapter.getSingleInstance()
					.fetchIDDocumentSpecificRowData(tempRowId);

			etLabel.setText(data.getName());
			// Each filled text gets its cursor placed at the end.
			etLabel.setSelection(etLabel.length());

			etFullName.setText(data.getFullName());
			etFullName.setSelection(etFullName.length());

			etIdNumber.setText(data.getIdNumber());
			etIdNumber.setSelection(etIdNumber.length());

			// Each date present is kept in all three forms: the stored compact string, a Calendar
			// parsed from it, and the display text put in the field.
			if (data.getIssueDate() != null) {
				issueDateCal = MyDateFormat
						.convertYYYYMMDDToCalendar(data.getIssueDate());
				issueDataTxt = data.getIssueDate();
				issueDate = MyDateFormat.calendarToStringFormater(
						issueDateCal, this);
				etIssueDate.setText(issueDate);
			}

			if (data.getDateOfBirth() != null) {
				birthDateCal = MyDateFormat
						.convertYYYYMMDDToCalendar(data.getDateOfBirth());
				birthDateTxt = data.getDateOfBirth();
				dateOfBirth = MyDateFormat.calendarToStringFormater(
						birthDateCal, this);
				etDateOfBirth.setText(dateOfBirth);
			}

			if (data.getExpiryDate() != null) {
				expCal = MyDateFormat.convertYYYYMMDDToCalendar(data
						.getExpiryDate());
				expiryDataTxt = data.getExpiryDate();
				expiryDate = MyDateFormat.calendarToStringFormater(expCal, this);
				etExpiryDate.setText(expiryDate);
			}

			etPlaceOfBirth.setText(data.getPlaceOfBirth());
			etPlaceOfBirth.setSelection(etPlaceOfBirth.length());

			etPlaceOfIssue.setText(data.getPlaceOfIssue());
			etPlaceOfIssue.setSelection(etPlaceOfIssue.length());

			etNationality.setText(data.getNationality());
			etNationality.setSelection(etNationality.length());

			etNotes.setText(data.getNotes());
			etNotes.setSelection(etNotes.length());

			// A sex value other than M or F leaves both buttons unchecked, but the value stays in
			// sex and is saved back unchanged.
			sex = data.getSex();
			if (sex != null && sex.equalsIgnoreCase(maleChar)) {
				rdMale.setChecked(true);
			} else if (sex != null && sex.equalsIgnoreCase(femaleChar)) {
				rdFemale.setChecked(true);
			}

			// Kept so that an update writes back the same reminder time and uuid instead of
			// resetting them.
			lastReminder = data.getLastReminder();
			mUuid = data.getUuid();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the row id, display strings, compact strings and picker flags. The EditText
		// contents come back through the views' own state, and the Calendars are rebuilt later by
		// getTime.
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
		// This runs after onCreate, so these saved values replace whatever getPackageData loaded,
		// and dates picked but not yet saved survive recreation.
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
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_item_menu, menu);
		MenuItem deleteItem = menu.findItem(R.id.delete);
		MenuItem shareItem = menu.findItem(R.id.share);
		MenuItem saveItem = menu.findItem(R.id.save);

		// Delete appears only for a record already in the database; share and save show in both
		// cases.
		if (tempRowId > -1) { // existing record

			deleteItem.setVisible(true);
			shareItem.setVisible(true);
			saveItem.setVisible(true);

		} else { // not saved into database
			deleteItem.setVisible(false);
			shareItem.setVisible(true);
			saveItem.setVisible(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including unmatched ones.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.activity_back_in,
					R.anim.activity_back_out);
			break;

		case R.id.save:
			insertOrEditFunction();
			break;

		case R.id.delete:
			deleteIDDocument();
			break;

		case R.id.share:
			// Share builds an IDDocument from the current form without saving it and passes its
			// name and formatted text to ShareHelper.
			DBObject shared = getShared();
			ShareHelper.shareToGmail(this, shared.getName(), shared.getFormattedData(this));
			break;

		default:
			break;
		}
		return true;
	}

	private DBObject getShared() {
		// Reads every field into the same members that insertOrEditFunction uses. The dates passed
		// on are the compact strings, not the field text, and the sex code is replaced by its
		// localized word.
		label = etLabel.getText().toString().trim();
		fullName = etFullName.getText().toString().trim();
		idNumber = etIdNumber.getText().toString().trim();
		placeOfBirth = etPlaceOfBirth.getText().toString().trim();
		placeOfIssue = etPlaceOfIssue.getText().toString().trim();
		nationality = etNationality.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		issueDate = etIssueDate.getText().toString().trim();
		dateOfBirth = etDateOfBirth.getText().toString().trim();
		expiryDate = etExpiryDate.getText().toString().trim();

		// readable sex for sharing; the stored value stays unchanged
		String sexText;
		// A null sex gives an empty string; an unknown code is shared as it is.
		if (sex != null) {

			if (sex.equalsIgnoreCase(maleChar)) {
				sexText = getResources().getString(R.string.male);
			} else if (sex.equalsIgnoreCase(femaleChar)) {
				sexText = getResources().getString(R.string.female);
			} else {
				sexText = sex;
			}

		} else {
			sexText = "";
		}

		now = System.currentTimeMillis();

		return new IDDocument(
				label,
				fullName,
				idNumber,
				issueDataTxt,
				birthDateTxt,
				expiryDataTxt,
				placeOfBirth,
				placeOfIssue,
				nationality,
				sexText,
				notes,
				tempRowId,
				mUuid,
				now,
				0,
				lastReminder);
	}

	private void deleteIDDocument() {
		// Does nothing for an unsaved record.
		if (tempRowId > -1) {

			confirmDelectRecord();
		}
	}

	@Override
	public void onBackPressed() {

		// The back key always goes through the unsaved-changes dialog instead of finishing
		// directly.
		unsaveChangesDialog();
	}

	private void insertOrEditFunction() {
		// Trims the form into members, then checks label, full name, id number and issue date in
		// that order, stopping at the first empty one. The confirmation dialog appears only when
		// all four are present. saveToDatabase stores the values read here, so this must run
		// before it.
		label = etLabel.getText().toString().trim();
		fullName = etFullName.getText().toString().trim();
		idNumber = etIdNumber.getText().toString().trim();
		placeOfBirth = etPlaceOfBirth.getText().toString().trim();
		placeOfIssue = etPlaceOfIssue.getText().toString().trim();
		nationality = etNationality.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		issueDate = etIssueDate.getText().toString().trim();
		dateOfBirth = etDateOfBirth.getText().toString().trim();
		expiryDate = etExpiryDate.getText().toString().trim();

		if (label.length() == 0) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_name_required));
			etLabel.requestFocus();
		} else if (fullName.length() == 0) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_full_name_required));
			etFullName.requestFocus();
		} else if (idNumber.length() == 0) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_id_number_required));
			etIdNumber.requestFocus();
		} else if (issueDate.length() == 0) {
			// A missing issue date gets its own dialog, whose OK opens the issue date picker,
			// because that field is filled through the picker.
			showNoticeDialogIssueDate(getResources().getString(
					R.string.dialog_issue_date_required));
		} else {
			// ask for confirmation before saving to the database
			showSaveChangesDialog();
		}
	}

	private void showSaveChangesDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(R.drawable.ic_dialog_alert);
		alertDialog.setTitle(getResources().getString(
				R.string.dialog_title_save_changes));
		alertDialog.setMessage(getResources().getString(
				R.string.dialog_msg_save_changes));
		// Saving happens only from OK; Cancel leaves the form and its values untouched.
		alertDialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						saveToDatabase();
					}
				});

		alertDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dlg = alertDialog.create();
		dlg.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		dlg.show();
	}

	/**
	 * Save data to database
	 */
	protected void saveToDatabase() {
		now = System.currentTimeMillis();

		// Built from the members set by insertOrEditFunction, the picked compact dates and the raw
		// sex code, unlike the readable code used by getShared.
		IDDocument doc = new IDDocument(
				label,
				fullName,
				idNumber,
				issueDataTxt,
				birthDateTxt,
				expiryDataTxt,
				placeOfBirth,
				placeOfIssue,
				nationality,
				sex,
				notes,
				tempRowId,
				mUuid,
				now,
				0,
				lastReminder);

		// The counter is increased before the insert or update runs, whatever its outcome.
		LimitRecordManager.getInstance(this).increaseCount();

		if (tempRowId > -1) { // edit existing record

			// On edit, a changed expiry date stamps lastReminder with the current time. The
			// comparison is against the row as stored, so an unchanged expiry keeps the old
			// reminder time, and a first one starts it.
			if (expiryDataTxt != null) {
				IDDocument storedDoc = DbAdapter.getSingleInstance()
						.fetchIDDocumentSpecificRowData(doc.getId());
				if (storedDoc.getExpiryDate() == null
						|| !storedDoc.getExpiryDate().equals(expiryDataTxt)) {
					doc.setLastReminder(System.currentTimeMillis());
				}
			}

			// If the update fails, the screen stays open and no message is shown.
			boolean isUpdate = doc.update();

			if (isUpdate) {
				ToastUtils.toast(this, R.string.toast_updated, true);
				finish();
				overridePendingTransition(R.anim.activity_back_in,
						R.anim.activity_back_out);
			}

		} else { // insert new data into database

			// On insert, an expiry string longer than three characters starts the reminder clock
			// at now. A compact date from onDateSet has eight characters for a four-digit year, so
			// a picked expiry always passes.
			if (expiryDataTxt != null && expiryDataTxt.length() > 3) {
				doc.setLastReminder(System.currentTimeMillis());
			}

			// A new random uuid is created only for inserts; edits keep the one loaded with the
			// row.
			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			doc.setUuid(mUuid);
			Boolean isInserted = doc.insert();

			if (isInserted) {

				ToastUtils.toast(this, R.string.toast_inserted, true);

				// For non-pro users, the new-record notice is updated with this group's name.
				if (!Constants.isPro()) {
					IsNewRecordAdded.newInstance(this).updateGroupName("ID Documents");
				}

				finish();
				overridePendingTransition(R.anim.activity_back_in,
						R.anim.activity_back_out);
			}
		}
	}

	/**
	 * show notice dialog
	 * 
	 * @param msg
	 */
	private void showNoticeAlertDialog(String msg) {
		AlertDialogUtils.showNoticeDialog(this, msg);
	}

	/**
	 * Dialog Confirmation when deleting the record from database table
	 */
	private void confirmDelectRecord() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(R.drawable.ic_dialog_alert);
		alertDialog.setTitle(getResources().getString(
				R.string.dialog_title_confirmation));
		alertDialog.setMessage(getResources().getString(
				R.string.dialog_msg_confirmation));
		alertDialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Delete needs only the row id, so an empty IDDocument with just its id
						// set is enough.
						IDDocument doc = new IDDocument();
						doc.setId(tempRowId);
						Boolean isDeleted = doc.delete();
						
						// increaseCount runs before isDeleted is checked, so it runs on both
						// outcomes.
						LimitRecordManager.getInstance(
								IDDocumentActivity.this).increaseCount();
						
						if(isDeleted) {
							ToastUtils.toast(IDDocumentActivity.this,
									R.string.toast_deleted, true);
							
							finish();
							overridePendingTransition(R.anim.activity_back_in,
									R.anim.activity_back_out);
						}
						
						dialog.dismiss();
					}
				});

		alertDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dlg = alertDialog.create();
		dlg.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		dlg.show();
	}

	/**
	 * dialog when this screen closed
	 */
	private void unsaveChangesDialog() {
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}

	@Override
	protected void startMainPage() {
		// Pending screens are cleared first. With stealth mode on, this screen just finishes;
		// otherwise login starts as a new task with the old task cleared, so back cannot return
		// here.
		AutoLogoutActivity.killAllThePendingScreen(this);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isStealthModeEnable = sp.getBoolean(
				"sp_key_stealth_mode", false);

		if (isStealthModeEnable) {
			finish();
			overridePendingTransition(R.anim.activity_back_in,
					R.anim.activity_back_out);
		} else {
			startActivity(new Intent(this, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

	@Override
	public void onClick(View view) {
		// Each date field sets only its own flag before opening the picker; getTime and onDateSet
		// read that flag to know which date is being edited. Focus then moves to a text field
		// (place of issue for expiry and issue, place of birth for birth), and the keyboard is
		// forced visible.
		switch (view.getId()) {
		case R.id.et_expiry_date_doc:
			// expiry date
			isExpiryDatePicker = true;
			isBirthDatePicker = false;
			isIssueDatePicker = false;
			showDatePicker();
			etPlaceOfIssue.requestFocus();
			etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
			showKeyboard();
			break;
		case R.id.et_date_of_birth_doc:
			isExpiryDatePicker = false;
			isBirthDatePicker = true;
			isIssueDatePicker = false;
			showDatePicker();
			etPlaceOfBirth.requestFocus();
			etPlaceOfBirth.setSelection(etPlaceOfBirth.length());
			showKeyboard();
			break;
		case R.id.et_doc_issue_date:
			isExpiryDatePicker = false;
			isBirthDatePicker = false;
			isIssueDatePicker = true;
			showDatePicker();
			etPlaceOfIssue.requestFocus();
			etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
			showKeyboard();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedID) {
		// Only the two known buttons change sex; any other id leaves it as it is.
		switch (checkedID) {
		case R.id.radio_btn_male_doc:
			sex = maleChar;
			break;

		case R.id.radio_btn_female_doc:
			sex = femaleChar;
			break;
		}
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
		Calendar tempCal = Calendar.getInstance();
		// Hour, minute and second are zeroed; milliseconds keep the current value.
		tempCal.set(year, month, day, 0, 0, 0);
		// Compact date: the year, then the month and day padded to two digits. The month is
		// zero-based, so month index 0 becomes "01" and day 7 becomes "07".
		String dateTxtFormat = String.valueOf(year)
				+ (month + 1 < 10 ? "0" + String.valueOf(month + 1) : String
						.valueOf(month + 1))
				+ (day < 10 ? "0" + String.valueOf(day) : String.valueOf(day));

		// The flag chosen by onClick or the issue-date notice sends the result to that date alone;
		// if no flag is set, the pick is ignored.
		if (isExpiryDatePicker) {

			expiryDataTxt = dateTxtFormat;
			expCal = tempCal;
			expiryDate = MyDateFormat.calendarToStringFormater(tempCal, this);
			setExpiryDateText(expiryDate);

		} else if (isBirthDatePicker) {

			birthDateTxt = dateTxtFormat;
			birthDateCal = tempCal;
			dateOfBirth = MyDateFormat.calendarToStringFormater(tempCal, this);
			setDateOfBirthText(dateOfBirth);

		} else if (isIssueDatePicker) {

			issueDataTxt = dateTxtFormat;
			issueDateCal = tempCal;
			issueDate = MyDateFormat.calendarToStringFormater(tempCal, this);
			setIssueDataText(issueDate);
		}
	}

	/**
	 * for API9
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	private void resultOnDateSet(int year, int month, int day) {
		// Same conversion as onDateSet, reached from the framework picker used below Honeycomb.
		Calendar tempCal = Calendar.getInstance();
		tempCal.set(year, month, day, 0, 0, 0);

		String dateTxtFormat = String.valueOf(year)
				+ (month + 1 < 10 ? "0" + String.valueOf(month + 1) : String
						.valueOf(month + 1))
				+ (day < 10 ? "0" + String.valueOf(day) : String.valueOf(day));

		if (isExpiryDatePicker) {

			expiryDataTxt = dateTxtFormat;
			expCal = tempCal;
			expiryDate = MyDateFormat.calendarToStringFormater(tempCal, this);
			setExpiryDateText(expiryDate);

		} else if (isBirthDatePicker) {

			birthDateTxt = dateTxtFormat;
			birthDateCal = tempCal;
			dateOfBirth = MyDateFormat.calendarToStringFormater(tempCal, this);
			setDateOfBirthText(dateOfBirth);

		} else if (isIssueDatePicker) {

			issueDataTxt = dateTxtFormat;
			issueDateCal = tempCal;
			issueDate = MyDateFormat.calendarToStringFormater(tempCal, this);
			setIssueDataText(issueDate);

		}
	}

	private void showNoticeDialogIssueDate(String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(R.drawable.ic_dialog_alert);
		alertDialog.setTitle(getResources().getString(R.string.dialog_title_warn));
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// Sets the issue flag here, since this path does not go through onClick.
						isExpiryDatePicker = false;
						isBirthDatePicker = false;
						isIssueDatePicker = true;
						showDatePicker();
						etPlaceOfIssue.requestFocus();
						etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
						showKeyboard();
					}
				});

		AlertDialog dlg = alertDialog.create();
		dlg.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		dlg.show();
	}

	/**
	 * set value for expiry date
	 * 
	 * @param setExp
	 */
	public void setExpiryDateText(String setExp) {
		// Writes the expiryDate member, which every caller has just set to the same value as the
		// argument.
		etExpiryDate.setText(expiryDate);
	}

	/**
	 * set value for date of birth
	 * 
	 * @param setBirth
	 */
	public void setDateOfBirthText(String setBirth) {
		etDateOfBirth.setText(setBirth);
	}

	/**
	 * set value for issue date of document
	 * 
	 * @param setIssueDataTxt
	 */
	public void setIssueDataText(String setIssueDataTxt) {
		etIssueDate.setText(setIssueDataTxt);
	}

	/**
	 * date picker
	 */
	private void showDatePicker() {

		// Honeycomb and later use the library picker; older versions use the framework picker
		// inside a DialogFragment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			myDatePicker();
		} else {

			myDatePicker_API9();
		}
	}

	private void myDatePicker() {
		// The picker opens on the field's stored date, or on today.
		Calendar calender = getTime();

		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
				calender.get(Calendar.YEAR), calender.get(Calendar.MONTH),
				calender.get(Calendar.DATE));

		datePickerDialog.setThemeDark(false);
		datePickerDialog.vibrate(false);
		// The dialog is dismissed when the activity pauses; the picker flags still survive through
		// the saved state.
		datePickerDialog.dismissOnPause(true);

		datePickerDialog.setAccentColor(ContextCompat.getColor(getBaseContext(),
				R.color.color_accent));

		// The picker opens on the year list first.
		datePickerDialog.showYearPickerFirst(true);
		datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
	}

	public Calendar getTime() {

		// The stored compact string is parsed only when the matching flag is set and its field
		// shows text, and the result also refreshes that Calendar member. Otherwise a new Calendar
		// for the current time is returned.
		if (isExpiryDatePicker && etExpiryDate.getText().toString().length() > 0) {
			expCal = MyDateFormat.convertYYYYMMDDToCalendar(expiryDataTxt);
			return expCal;
		} else if (isBirthDatePicker
				&& etDateOfBirth.getText().toString().length() > 0) {
			birthDateCal = MyDateFormat.convertYYYYMMDDToCalendar(birthDateTxt);
			return birthDateCal;
		} else if (isIssueDatePicker
				&& etIssueDate.getText().toString().length() > 0) {
			issueDateCal = MyDateFormat.convertYYYYMMDDToCalendar(issueDataTxt);
			return issueDateCal;
		} else {
			return Calendar.getInstance();
		}
	}

	private void myDatePicker_API9() {
		FragmentManager ft = getSupportFragmentManager();
		// Any earlier picker fragment under the same tag is removed before the new one is shown,
		// so two pickers do not stack.
		Fragment prev = ft.findFragmentByTag("datePicker");
		if (prev != null) {
			ft.beginTransaction().remove(prev).commit();
		}

		DialogFragment dialog = new MyDatePickerFragment();
		dialog.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * A non-static inner class, so it can call getTime and resultOnDateSet on the activity; the
	 * lint check for fragments that need a public no-argument constructor is suppressed for that
	 * reason.
	 */
	@SuppressLint("ValidFragment")
	public class MyDatePickerFragment extends DialogFragment implements
			android.app.DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the field's current date, or today, as the default date in the picker
			Calendar cal = getTime();

			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			return new android.app.DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year,
				int month, int day) {

			resultOnDateSet(year, month, day);
		}
	}

	private void showKeyboard() {
		// Forces the soft keyboard visible for this window; the mode stays in effect until it is
		// changed.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

}
