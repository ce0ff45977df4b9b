/*
 * Runs the add/edit form for one gift card record. If the launching intent carries extras, the
 * form fills from the database row named by "key_row_id". Otherwise it starts empty, and tempRowId
 * stays -1, which marks a new record. The toolbar menu drives save, delete and share. Save and
 * delete each pass through a confirmation dialog before touching the database, and close the
 * screen only on success. The expiry date is held in two forms that are set together in
 * resultOnDateSet: expiryDataTxt is the yyyyMMdd text that is stored, and expiryDate is the
 * localized text shown in the field.
 */
package com.obbemex.passwordlocker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;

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
import com.obbemex.passwordlocker.model.GiftCard;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.pininput.AutoLogoutSherlockFragmentActivity;
import com.obbemex.passwordlocker.ui.utils.AlertDialogUtils;
import com.obbemex.passwordlocker.ui.utils.MyDateFormat;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.UUID;

public class GiftCardActivity extends AutoLogoutSherlockFragmentActivity
		implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	
	private FirebaseAnalytics mFirebaseAnalytics;

	private EditText etLabel, etAmount, etExpiryDate,
			etCode, etNotes;

	/**
	 * Is -1 for a new card, or the row id from the intent for an edit. It picks insert versus
	 * update in saveToDatabase and decides whether Delete is shown.
	 */
	private int tempRowId;

	/**
	 * now is re-read on every save or share. lastReminder comes from the stored card and is
	 * carried into the card written back unless saveToDatabase replaces it.
	 */
	private long now, lastReminder;
	private Bundle retrieveData;
	private String label, amount;
	private String code;
	private String notes;
	private String mUuid;
	private UUID uuid;
	/**
	 * expiryDate is display text produced by MyDateFormat. expiryDataTxt is the yyyyMMdd string
	 * passed to GiftCard, and it is null while no date is set.
	 */
	private String expiryDate, expiryDataTxt;
	private Calendar expCal;
	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
	 */
	private final String key_exp = "key_exp";
	private final String key_exp_date = "key_exp_date";
	private final String key_exp_date_txt = "key_exp_date_txt";
	/**
	 * Set to true when the expiry field is tapped. resultOnDateSet applies a picked date only
	 * while this is true, and getTime preselects the stored expiry only while it is true.
	 */
	private boolean isExpiryDatePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_card_view_with_toolbar);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		toolbar.setTitle(R.string.gift_card_screen_title_add);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GiftCardActivity.this.finish();
				GiftCardActivity.this.overridePendingTransition(
						R.anim.activity_back_in, R.anim.activity_back_out);
			}
		});

		// Must run before getPackageData, so that a new record keeps tempRowId -1 and no expiry,
		// while an edit overwrites these values.
		resetVariabel();
		etLabel = (EditText) findViewById(R.id.et_name_gif);
		etLabel.requestFocus();
		etAmount = (EditText) findViewById(R.id.et_amount_gif);
		etExpiryDate = (EditText) findViewById(R.id.et_expiry_date_gif);
		etCode = (EditText) findViewById(R.id.et_code_gif);
		etNotes = (EditText) findViewById(R.id.et_notes_gif);
		etExpiryDate.setOnClickListener(this);

		// Needs the EditTexts found above, because it writes the loaded card into them.
		getPackageData();
	}

	private void resetVariabel() {
		tempRowId = -1;
		expiryDate = null;
		expiryDataTxt = null;
		isExpiryDatePicker = false;
		isExpiryDatePicker = false;
		lastReminder = 0;
		expCal = null;
	}

	private void getPackageData() {
		retrieveData = getIntent().getExtras();
		// Any extras bundle switches the screen to edit mode. If "key_row_id" is absent,
		// Bundle.getInt returns 0.
		if (retrieveData != null) {
			getSupportActionBar().setTitle(R.string.gift_card_screen_title_edit);
			tempRowId = retrieveData.getInt("key_row_id");

			GiftCard card = DbAdapter.getSingleInstance()
					.fetchGiftCardSpecificRowData(tempRowId);
			etLabel.setText(card.getName());
			// Puts the cursor after the loaded text; the other fields do the same.
			etLabel.setSelection(etLabel.length());
			etAmount.setText(card.getAmount());
			etAmount.setSelection(etAmount.length());
			if (card.getExpiryDate() != null) {
				// The stored yyyyMMdd string is parsed into expCal, and the shown text is then
				// formatted from that Calendar.
				expCal = MyDateFormat.convertYYYYMMDDToCalendar(card
						.getExpiryDate());
				expiryDataTxt = card.getExpiryDate();
				expiryDate = MyDateFormat.calendarToStringFormater(expCal, this);
				etExpiryDate.setText(expiryDate);
			}
			etCode.setText(card.getCode());
			etCode.setSelection(etCode.length());
			etNotes.setText(card.getNotes());
			etNotes.setSelection(etNotes.length());
			lastReminder = card.getLastReminder();
			mUuid = card.getUuid();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the row id, both expiry strings and the picker flag across recreation, so a picked
		// but unsaved date survives.
		outState.putInt("key_row_id", tempRowId);
		outState.putString(key_exp, expiryDate);
		outState.putBoolean(key_exp_date, isExpiryDatePicker);
		outState.putString(key_exp_date_txt, expiryDataTxt);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so these values replace whatever getPackageData loaded.
		tempRowId = savedInstanceState.getInt("key_row_id");
		expiryDate = savedInstanceState.getString(key_exp);
		isExpiryDatePicker = savedInstanceState.getBoolean(key_exp_date);

		expiryDataTxt = savedInstanceState.getString(key_exp_date_txt);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_item_menu, menu);
		MenuItem itemDelete = menu.findItem(R.id.delete);
		MenuItem itemShare = menu.findItem(R.id.share);
		MenuItem itemSave = menu.findItem(R.id.save);
		// Delete only makes sense for a stored row, so it is hidden while tempRowId is -1; Share
		// and Save always show.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so the event always counts as handled here. Home closes
		// with the same back animation as the toolbar navigation listener.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.activity_back_in,
					R.anim.activity_back_out);
			break;
		case R.id.delete:
			deleteGiftCard();
			break;
		case R.id.save:
			insertOrEditFunction();
			break;
		case R.id.share:
			// Shares what is currently typed, not what is stored, by building a GiftCard from the
			// fields and passing its name and formatted data to ShareHelper.
			DBObject dbObject = getShared();
			ShareHelper.shareToGmail(this, dbObject.getName(),
					dbObject.getFormattedData(this));
			break;
		default:
			break;
		}
		return true;
	}

	private DBObject getShared() {
		now = System.currentTimeMillis();
		label = etLabel.getText().toString().trim();
		amount = etAmount.getText().toString().trim();
		code = etCode.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		// Uses the same argument order as saveToDatabase, so the shared card matches what a save
		// would write.
		return new GiftCard(label, amount, expiryDataTxt, code, notes, tempRowId,
				mUuid, now, 0, lastReminder);
	}

	private void deleteGiftCard() {
		// A new record has no row to delete, so no dialog opens.
		if (tempRowId > -1) {
			confirmDelectRecord();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key does not finish here; it hands off to the shared unsaved-changes dialog in
		// AlertDialogUtils.
		unsaveChangesDialog();
	}

	// This will dialog will pop up, if and only if, the record already
	// exist in list and the delete button has been selected.
	private void confirmDelectRecord() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.ic_dialog_alert);
		dialog.setTitle(getResources().getString(R.string.dialog_title_confirmation));
		dialog.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
		dialog.setPositiveButton(getResources().getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the id is set, which is all that delete is given to find the row.
						GiftCard card = new GiftCard();
						card.setId(tempRowId);
						Boolean isDeleted = card.delete();

						// The limit counter is raised whether or not the delete succeeded.
						LimitRecordManager.getInstance(GiftCardActivity.this)
								.increaseCount();
						// The screen closes only when the delete reports success; the dialog is
						// dismissed in every case.
						if (isDeleted) {
							ToastUtils.toast(GiftCardActivity.this,
									R.string.toast_deleted, true);
							GiftCardActivity.this.finish();
							GiftCardActivity.this.overridePendingTransition(
									R.anim.activity_back_in,
									R.anim.activity_back_out);
						}
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = dialog.create();
		alert.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		alert.show();
	}

	private void insertOrEditFunction() {
		// Check if there is a name. If so, insert a record. Otherwise spin a
		// prompt to notify user to fill out the name.
		if (etLabel.getText().toString().trim().length() == 0) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_name_required));
			// Returns focus to the empty name field, and no save dialog is shown.
			etLabel.requestFocus();
			return;
		} else {
			showSaveChangesDialog();
		}
	}

	private void showSaveChangesDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.ic_dialog_alert);
		dialog.setTitle(getResources().getString(R.string.dialog_title_save_changes));
		dialog.setMessage(getResources().getString(R.string.dialog_msg_save_changes));
		dialog.setPositiveButton(getResources().getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before saveToDatabase runs, which may finish the
						// activity.
						dialog.dismiss();
						saveToDatabase();
					}
				});
		dialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = dialog.create();
		alert.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		alert.show();
	}

	protected void saveToDatabase() {
		now = System.currentTimeMillis();
		label = etLabel.getText().toString().trim();
		amount = etAmount.getText().toString().trim();
		code = etCode.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		// Trimmed field text plus expiryDataTxt, which may be null, form the card; tempRowId and
		// mUuid stay -1 and null for a new card until the insert branch sets a UUID.
		GiftCard card = new GiftCard(label, amount, expiryDataTxt, code, notes,
				tempRowId, mUuid, now, 0, lastReminder);

		// Counted before insert or update, regardless of their outcome.
		LimitRecordManager.getInstance(GiftCardActivity.this).increaseCount();
		if (tempRowId > -1) {
			// Reset the reminder time when the expiry date has changed
			if (expiryDataTxt != null) {
				// The old expiry is read from the database rather than from a field, because the
				// fields already hold the edited value. lastReminder becomes now when the stored
				// date was null or differs. Removing a date cannot happen here, since
				// expiryDataTxt is null only when no date was ever set.
				GiftCard cardFromDB = DbAdapter.getSingleInstance()
						.fetchGiftCardSpecificRowData(card.getId());
				if (cardFromDB.getExpiryDate() == null
						|| !cardFromDB.getExpiryDate().equals(expiryDataTxt)) {
					card.setLastReminder(System.currentTimeMillis());
				}
			}

			Boolean isUpdate = card.update();

			// If the update fails, the screen stays open with the edits intact.
			if (isUpdate) {
				ToastUtils.toast(GiftCardActivity.this, R.string.toast_updated,
						true);
				GiftCardActivity.this.finish();
				GiftCardActivity.this.overridePendingTransition(
						R.anim.activity_back_in, R.anim.activity_back_out);
			}
		} else {
			// A new card with an expiry starts its reminder time now; without one it keeps
			// lastReminder, which is 0 for a new card.
			if (expiryDataTxt != null) {
				card.setLastReminder(System.currentTimeMillis());
			}

			// Give each new record its own UUID.
			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			card.setUuid(mUuid);
			Boolean isInsert = card.insert();

			if (isInsert) {
				ToastUtils
						.toast(GiftCardActivity.this, R.string.toast_inserted, true);
				// Only outside pro mode, this records the group name and raises the new-record
				// flag through IsNewRecordAdded.
				if (!Constants.isPro()) {
					IsNewRecordAdded.newInstance(GiftCardActivity.this)
							.updateGroupName("Gift Cards / Vouchers");
				}
				GiftCardActivity.this.finish();
				GiftCardActivity.this.overridePendingTransition(
						R.anim.activity_back_in, R.anim.activity_back_out);
			}
		}
	}

	// Unsave changes
	private void unsaveChangesDialog() {
		AlertDialogUtils.showUnsaveChangesDialog(GiftCardActivity.this);
	}

	// Notice dialog
	private void showNoticeAlertDialog(String mDialogMessage) {
		AlertDialogUtils.showNoticeDialog(GiftCardActivity.this,
				mDialogMessage);
	}

	@Override
	protected void startMainPage() {
		// Clears the pending screens first. In stealth mode it only closes this screen; otherwise
		// it opens LoginActivity with NEW_TASK and CLEAR_TASK, which empties the back stack.
		AutoLogoutActivity.killAllThePendingScreen(this);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isStealthMode = sp.getBoolean(
				"sp_key_stealth_mode", false);

		if (isStealthMode) {
			finish();
			GiftCardActivity.this.overridePendingTransition(
					R.anim.activity_back_in, R.anim.activity_back_out);
		} else {
			Intent mainIntent = new Intent(this, LoginActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mainIntent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.et_expiry_date_gif:
			// The flag must be set before showDatePicker, because getTime reads it to choose the
			// preselected date.
			isExpiryDatePicker = true;
			showDatePicker();
			// Focus moves on to the code field and the keyboard is requested while the picker
			// dialog is open.
			etCode.requestFocus();
			etCode.setSelection(etCode.length());
			showKeyboard();
			break;
		default:
			break;
		}
	}

	private void showDatePicker() {
		// On HONEYCOMB (API 11) and later, the library date picker is used; earlier versions fall
		// back to the platform dialog fragment.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			myDatePicker();
		} else {
			myDatePicker_API9();
		}
	}

	private void myDatePicker() {
		// Preselects the stored expiry when one exists, otherwise today.
		Calendar calendar = getTime();

		DatePickerDialog dpd = DatePickerDialog.newInstance(this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		dpd.setThemeDark(false);
		dpd.vibrate(false);
		// Closes the picker if the activity pauses, and opens it on the year list.
		dpd.dismissOnPause(true);
		dpd.setAccentColor(ContextCompat.getColor(getBaseContext(), R.color.color_accent));
		dpd.showYearPickerFirst(true);
		dpd.show(getSupportFragmentManager(), "Datepickerdialog");
	}

	// Date picker for lower Android version.
	private void myDatePicker_API9() {
		// Removes any picker left under the "datePicker" tag before a new one is shown, so two do
		// not stack.
		FragmentManager manager = getSupportFragmentManager();
		Fragment frag = manager.findFragmentByTag("datePicker");
		if (frag != null) {
			manager.beginTransaction().remove(frag).commit();
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		MyDatePickerFragment myDatePickerFragment = new MyDatePickerFragment();
		myDatePickerFragment.show(fragmentManager, "datePicker");
	}

	/**
	 * A non-static inner class, so it can call the activity's getTime and resultOnDateSet
	 * directly.
	 */
	@SuppressLint("ValidFragment")
	public class MyDatePickerFragment extends DialogFragment implements
			android.app.DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar calendar = getTime();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			return new android.app.DatePickerDialog(getActivity(), this, year,
					month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			resultOnDateSet(year, monthOfYear, dayOfMonth);
		}
	}

	public Calendar getTime() {
		// Parses expiryDataTxt only when the picker came from the expiry field and that field
		// shows text; this also refreshes expCal. Otherwise it returns the current date and time.
		if (isExpiryDatePicker && etExpiryDate.getText().toString().length() > 0) {
			expCal = MyDateFormat.convertYYYYMMDDToCalendar(expiryDataTxt);
			return expCal;
		}

		return Calendar.getInstance();

	}

	@Override
	public void onDateSet(DatePickerDialog dpd, int year, int monthOfYear,
			int dayOfMonth) {
		resultOnDateSet(year, monthOfYear, dayOfMonth);
	}

	private void resultOnDateSet(int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// Hours, minutes and seconds are zeroed so that expCal holds just the picked day.
		calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		// Builds yyyyMMdd. monthOfYear is zero-based, so 1 is added, and month and day are padded
		// to two digits. For example, monthOfYear 2 and dayOfMonth 5 append "03" then "05" after
		// the year digits.
		String dateDBFormat = String.valueOf(year) + ((monthOfYear + 1 < 10) ? "0"
				+ String.valueOf(monthOfYear + 1)
				: String.valueOf(monthOfYear + 1)) + ((dayOfMonth < 10) ? "0"
				+ String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth));

		// Both expiry forms and expCal are updated together, so the display text and the stored
		// text stay in step.
		if (isExpiryDatePicker) {
			expiryDataTxt = dateDBFormat;
			expCal = calendar;
			expiryDate = MyDateFormat.calendarToStringFormater(calendar, this);
			setExpiryDateText(expiryDate);
		}
	}

	public void setExpiryDateText(String text) {
		etExpiryDate.setText(expiryDate);
	}

	private void showKeyboard() {
		// Asks for the soft keyboard to stay visible for this window.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

}
