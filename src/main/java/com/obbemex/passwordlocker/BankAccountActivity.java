/*
 * Lets the user add a new bank account record or edit an existing one, and also delete, share or
 * dial from it. tempRowId is the shared mode switch: it stays -1 for a new record and becomes the
 * stored row id when the launching intent carries extras. It decides which menu items show,
 * whether save updates or inserts, and whether delete is allowed. Saving runs menu save →
 * insertOrEditFunction (read and validate fields) → showSaveChangeDialog → saveToDatabase, which
 * works from the field values captured in the first step. Share builds a record from the current,
 * possibly unsaved, text, and the phone icon opens the dialer with the phone banking number.
 */
package com.obbemex.passwordlocker;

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
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbemex.passwordlocker.cloud.utils.ShareHelper;
import com.obbemex.passwordlocker.cloud.utils.Utils;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.BankAcc;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.ui.utils.AlertDialogUtils;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

import java.util.UUID;

/**
 * Handles its own clicks (only the phone icon is wired to it) and overrides startMainPage from
 * AutoLogoutActivity to decide where to go when the PIN lock fires.
 */
public class BankAccountActivity extends AutoLogoutActivity implements View.OnClickListener {

    private Bundle bundle_retrive_data;
    // variable for new data
    private String label, accountNumber, accountName, atmPin, accountType;
    private String phoneBankingPin, phoneBankingNumber, bank, customerHotline,
            notes;
    /**
     * -1 means a new, unsaved record. Otherwise it holds the database row id, read from the
     * "key_row_id" extra or from saved instance state. Every branch on "> -1" uses it to tell edit
     * mode from add mode.
     */
    private int tempRowId;
    private UUID uuid;
    /**
     * Null for a new record until saveToDatabase generates one. In edit mode it is copied from the
     * stored record, so an update passes the same identifier back.
     */
    private String mUuid;
    /**
     * Time in milliseconds, stamped onto each BankAcc built by getShared or saveToDatabase.
     */
    private long now;


    private EditText etLabel;
    private EditText etAccountNumber;
    private EditText etAccountName;
    private EditText etAtmPin;
    private EditText etAccountType;
    private EditText etPhoneBankingPin;
    private EditText etPhoneBankingNumber;
    private EditText etBank;
    private EditText etCustomerHotline;
    private EditText etNotes;
    private ImageView ivPhoneCall;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_account_view_with_toolbar);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //----------Add toolbar -------------
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // Starts with the "add" title; getpackageData replaces it with the "edit" title when an
        // existing row is loaded.
        tb.setTitle(R.string.bank_account_screen_title_add);
        setSupportActionBar(tb);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar arrow closes the screen with the same back animation as the home menu item,
        // without the unsaved-changes dialog that the back key shows.
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.activity_back_in,
                        R.anim.activity_back_out);
            }
        });
        //---------- Add Toolbar ends --------------

        setDefultVaribel();

        etLabel = (EditText) findViewById(R.id.et_bank_lable);
        etAccountNumber = (EditText) findViewById(R.id.et_account_number);
        etAccountName = (EditText) findViewById(R.id.et_account_name);
        etAtmPin = (EditText) findViewById(R.id.et_atm_pin);
        etAccountType = (EditText) findViewById(R.id.et_account_type);
        etPhoneBankingPin = (EditText) findViewById(R.id.et_banking_pin);
        etPhoneBankingNumber = (EditText) findViewById(R.id.et_banking_number);
        ivPhoneCall = (ImageView) findViewById(R.id.iv_phone_call);
        etBank = (EditText) findViewById(R.id.et_bank);
        etCustomerHotline = (EditText) findViewById(R.id.et_customer_hotline);
        etNotes = (EditText) findViewById(R.id.et_bank_notes);

        // Routes the icon tap to this activity's onClick, which dispatches on the view id.
        ivPhoneCall.setOnClickListener(this);

        // Must run after all the findViewById calls, because in edit mode it writes straight into
        // those EditTexts.
        getpackageData();
    }

    private void setDefultVaribel() {
        tempRowId = -1;
    }

    /**
     * Any non-null extras switch the screen to edit mode. If the bundle has no "key_row_id",
     * Bundle.getInt returns 0, so row 0 would be fetched.
     */
    private void getpackageData() {
        // get bundle data from intent
        bundle_retrive_data = getIntent().getExtras();

        // check whether got data or not, if yes then there is row id. if it is,
        // means it is update data. in put those data into edit text.
        if (bundle_retrive_data != null) {
            // Set screen title
            tempRowId = bundle_retrive_data.getInt("key_row_id");
            getSupportActionBar()
                    .setTitle(R.string.bank_account_screen_title_edit);
            // Each stored value is copied into its field, and setSelection(length) puts the cursor
            // at the end of the text so further typing appends.
            BankAcc mBank = DbAdapter.getSingleInstance()
                    .fetchBankAccSpecificRowData(tempRowId);
            etLabel.setText(mBank.getName());
            etLabel.setSelection(etLabel.length());
            etAccountNumber.setText(mBank.getAccNumber());
            etAccountNumber.setSelection(etAccountNumber.length());
            etAccountName.setText(mBank.getAccName());
            etAccountName.setSelection(etAccountName.length());
            etAtmPin.setText(mBank.getAtmPin());
            etAtmPin.setSelection(etAtmPin.length());
            etAccountType.setText(mBank.getAccType());
            etAccountType.setSelection(etAccountType.length());
            etPhoneBankingPin.setText(mBank.getPhonePin());
            etPhoneBankingPin.setSelection(etPhoneBankingPin.length());
            etPhoneBankingNumber.setText(mBank.getPhoneNo());
            etPhoneBankingNumber.setSelection(etPhoneBankingNumber.length());
            etBank.setText(mBank.getBank());
            etBank.setSelection(etBank.length());
            etCustomerHotline.setText(mBank.getHotline());
            etCustomerHotline.setSelection(etCustomerHotline.length());
            etNotes.setText(mBank.getNotes());
            etNotes.setSelection(etNotes.length());
            // Keeps the stored identifier so that saveToDatabase and getShared pass it into the
            // new BankAcc object.
            mUuid = mBank.getUuid();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_item_menu, menu);
        MenuItem deleteItem = menu.findItem(R.id.delete);
        MenuItem share = menu.findItem(R.id.share);
        MenuItem save = menu.findItem(R.id.save);

        // Delete is offered only in edit mode; share and save are visible in both modes.
        if (tempRowId > -1) {
            deleteItem.setVisible(true);
            share.setVisible(true);
            save.setVisible(true);
        } else {
            deleteItem.setVisible(false);
            share.setVisible(true);
            save.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including unknown ids, so the menu event counts as handled
        // here.
        super.onOptionsItemSelected(item);
        final int id = item.getItemId();
        switch (id) {
            case R.id.delete:
                deleteBankAccount();
                break;
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.activity_back_in,
                        R.anim.activity_back_out);
                break;
            case R.id.save:
                insertOrEditFunction();
                break;
            case R.id.share:
                // getShared reads the fields as they are now, so the shared text contains unsaved
                // edits. For a new record it has a null uuid and row id -1.
                DBObject bank = getShared();
                ShareHelper.shareToGmail(this, bank.getName(),
                        bank.getFormattedData(this));
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; AlertDialogUtils decides through its unsaved-changes
        // dialog.
        unsaveChangesDialog();
    }

    /**
     * Trims every field into the instance variables, the same ones saveToDatabase reads. Calling
     * this also refreshes what a later save would write. The record gets the current time and 0 as
     * its last constructor argument.
     */
    public BankAcc getShared() {
        label = etLabel.getText().toString().trim();
        accountNumber = etAccountNumber.getText().toString().trim();
        accountName = etAccountName.getText().toString().trim();
        atmPin = etAtmPin.getText().toString().trim();
        accountType = etAccountType.getText().toString().trim();
        phoneBankingPin = etPhoneBankingPin.getText().toString().trim();
        phoneBankingNumber = etPhoneBankingNumber.getText().toString().trim();
        bank = etBank.getText().toString().trim();
        customerHotline = etCustomerHotline.getText().toString().trim();
        notes = etNotes.getText().toString().trim();
        now = System.currentTimeMillis();
        BankAcc acc = new BankAcc(label, accountNumber, accountName, atmPin,
                accountType, phoneBankingPin, phoneBankingNumber, bank,
                customerHotline, mUuid, tempRowId, notes, now,
                0);
        return acc;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save row id
        outState.putInt("key_row_id", tempRowId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore row id
        tempRowId = savedInstanceState.getInt("key_row_id");
    }

    private void deleteBankAccount() {
        // Extra guard so that a new record (row id -1) never reaches the delete confirmation, even
        // though the menu item is hidden in that case.
        if (tempRowId > -1) {
            confirmDelectRecord();
        }
    }

    private void confirmDelectRecord() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(getResources().getString(
                R.string.dialog_title_confirmation));
        builder.setMessage(getResources().getString(
                R.string.dialog_msg_confirmation));
        builder.setPositiveButton(
                getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion needs only the row id, so a bare BankAcc carrying the id is
                        // enough. If delete returns false, the dialog just closes and the screen
                        // stays open without a toast.
                        BankAcc bankCard = new BankAcc();
                        bankCard.setId(tempRowId);
                        Boolean delectResult = bankCard.delete();
                        // Runs before the result is checked, so the record limit counter moves
                        // whether the delete succeeds or not.
                        LimitRecordManager.getInstance(
                                BankAccountActivity.this).increaseCount();// Update record limit
                        if (delectResult) {
                            ToastUtils.toast(BankAccountActivity.this,
                                    R.string.toast_deleted, true);

                            finish();
                            overridePendingTransition(R.anim.activity_back_in,
                                    R.anim.activity_back_out);
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        // The window animation style is set on the created dialog before show() so the pop
        // animation applies when it opens.
        alert.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
        alert.show();
    }

    // checks that all mandatory details have been entered, then asks to save
    private void insertOrEditFunction() {
        // retrive user inputs
        label = etLabel.getText().toString().trim();
        accountNumber = etAccountNumber.getText().toString().trim();
        accountName = etAccountName.getText().toString().trim();
        atmPin = etAtmPin.getText().toString().trim();
        accountType = etAccountType.getText().toString().trim();
        phoneBankingPin = etPhoneBankingPin.getText().toString().trim();
        phoneBankingNumber = etPhoneBankingNumber.getText().toString().trim();
        bank = etBank.getText().toString().trim();
        customerHotline = etCustomerHotline.getText().toString().trim();
        notes = etNotes.getText().toString().trim();

        // Checks run in order (label, account number, account name), and only the first empty one
        // is reported and focused. For example, with label "Savings" and an empty account number,
        // the account-number dialog shows, focus moves there, and no save dialog appears.
        if (label.length() == 0) {
            showNoticeAlertDialog(getResources().getString(
                    R.string.dialog_name_required));
            etLabel.requestFocus();
        } else if (accountNumber.length() == 0) {
            showNoticeAlertDialog(getResources().getString(
                    R.string.dialog_account_number_required));
            etAccountNumber.requestFocus();
        } else if (accountName.length() == 0) {
            showNoticeAlertDialog(getResources().getString(
                    R.string.dialog_name_required));
            etAccountName.requestFocus();
        } else {
            // Reached only when all three required fields are non-empty; the other fields may be
            // blank.
            showSaveChangeDialog();
        }
    }

    private void showSaveChangeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.dialog_title_save_changes));
        builder.setMessage(getString(R.string.dialog_msg_save_changes));
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Writes the values captured when save was tapped, not a fresh read of the
                        // EditTexts.
                        saveToDatabase();

                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
        alert.show();
    }

    /**
     * Builds the record from the instance fields set earlier, then updates when tempRowId > -1 and
     * inserts otherwise. On a false result no toast is shown and the activity stays open.
     */
    protected void saveToDatabase() {
        Boolean result;
        now = System.currentTimeMillis();
        BankAcc acc = new BankAcc(label, accountNumber, accountName, atmPin,
                accountType, phoneBankingPin, phoneBankingNumber, bank,
                customerHotline, mUuid, tempRowId, notes, now,
                0);
        // The limit counter is increased before the write and before the result is known, for both
        // update and insert.
        LimitRecordManager.getInstance(this).increaseCount();// Update record limit
        if (tempRowId > -1) {
            // update data
            result = acc.update();
            if (result) {
                ToastUtils.toast(this, R.string.toast_updated, true);

                finish();
                overridePendingTransition(R.anim.activity_back_in,
                        R.anim.activity_back_out);
            }
        } else {
            // Only new records get a random UUID. It is set on the object before insert() and also
            // kept in mUuid.
            uuid = UUID.randomUUID(); // generate uuid
            mUuid = uuid.toString();
            acc.setUuid(mUuid);
            result = acc.insert();
            if (result) {

                ToastUtils.toast(this, R.string.toast_inserted, true);

                // In non-pro builds a successful insert is reported to IsNewRecordAdded under the
                // group name "Bank Accounts".
                if (!Constants.isPro()) {
                    IsNewRecordAdded.newInstance(this).updateGroupName(
                            "Bank Accounts");
                }

                finish();
                overridePendingTransition(R.anim.activity_back_in,
                        R.anim.activity_back_out);
            }
        }
    }

    private void unsaveChangesDialog() {
        AlertDialogUtils.showUnsaveChangesDialog(this);
    }

    private void showNoticeAlertDialog(String message) {
        AlertDialogUtils.showNoticeDialog(this, message);
    }

    // this are for pin code function. when lock screen, go to this function to
    // move to main page.
    @Override
    protected void startMainPage() {
        // Clears pending screens first. If stealth mode is on, this screen simply closes.
        // Otherwise LoginActivity starts with NEW_TASK | CLEAR_TASK, which replaces the whole task
        // stack, so back cannot return to this record.
        killAllThePendingScreen(this);
        // Get preferences from xml
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads false when the preference has never been written, so the login path is the
        // default.
        Boolean isStealModeOn = sp.getBoolean("sp_key_stealth_mode", false);

        if (isStealModeOn) {
            finish();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else {
            startActivity(new Intent(this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the phone icon has a case; clicks from any other view fall through and are ignored.
        switch (view.getId()) {
            case R.id.iv_phone_call:
                makePhoneCall();
                break;
        }

    }

    private void makePhoneCall() {
        // An empty number shows a notice and focuses the field. Otherwise the device must report
        // the "android.hardware.telephony" feature. ACTION_DIAL with "tel:" + number (for example
        // "12345" becomes "tel:12345") opens the dialer with the number filled in but does not
        // place the call itself.
        String number = etPhoneBankingNumber.getText().toString().trim();
        if (number.length() > 0) {
            if(Utils.SystemFeatures.hasFeatures(BankAccountActivity.this, "android.hardware.telephony")) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + number));
                startActivity(callIntent);
            } else {
                ToastUtils.toast(BankAccountActivity.this, R.string.err_no_call_feature, true);
            }
        } else {
            showNoticeAlertDialog(getResources().getString(
                    R.string.dialog_phone_number_required));
            etPhoneBankingNumber.requestFocus();
        }
    }

    //////////////////////////////////////////////////////////
    // call this class by passing argument. This class will //
    // implement TextWatcher and listen for text changes    //
    //////////////////////////////////////////////////////////
    public class EditFieldsTextWacher implements TextWatcher {
        /**
         * The watched field. Both switches below check its id, but they only have default cases,
         * so text changes in any field produce no action.
         */
        private View view;

        EditFieldsTextWacher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {

                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {

                default:
                    break;
            }
        }
    }

}
