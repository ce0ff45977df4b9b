/*
 * Adds or edits one stored credit card. When the launching intent carries extras, getPackageData
 * loads the row named by "key_row_id" into the form and tempRowId marks edit mode; otherwise
 * tempRowId stays -1 and saving inserts a new record. As the user types, the inner TextWatcher
 * dashes the card number in a layout picked from its leading digits, builds the expiry as MM-YYYY
 * and strips spaces from the URL. It also records field lengths into shared counters that
 * insertOrEdit later reads. Save runs insertOrEdit's validation chain, then a confirmation dialog,
 * then saveToDatabase, which inserts with a fresh UUID or updates the row.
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
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbemex.passwordlocker.cloud.utils.ShareHelper;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.CreditCard;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.ui.utils.AlertDialogUtils;
import com.obbemex.passwordlocker.ui.utils.MyUrlValidator;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

import java.util.UUID;

import org.apache.commons.validator.routines.UrlValidator;

/**
 * Credit Card screen.
 *
 */
public class CreditCardActivity extends AutoLogoutActivity implements View.OnClickListener{
    /**
     * Extras of the launching intent; a non-null bundle is what switches the screen into edit
     * mode.
     */
    private Bundle bundle_retrive_data;
    private EditText etCreditCardName, etCreditCardNumber, etCreditNameOnCard, etCreditExpireyDate, etCreditCCV,
            etCreditPIN, etCreditNotes;

    /**
     * Not a real spinner: an EditText whose text is a label taken from arrySpinnerCardTYPE, by
     * prefix detection or from the stored category.
     */
    private EditText spinnerCardType;
    /**
     * Labels indexed 0 to 6 as the watcher's brand methods note; setCardType also indexes it in
     * step with Constants.arrCardType, so both arrays must keep the same order.
     */
    private String[] arrySpinnerCardTYPE;
    
    private String strCreditCardNumber, strCreditNameOnCard, strCreditExpireyDate, strCreditCCV;
    private String strCreditPIN, strCreditNotes, strCreditCardName;
    /**
     * One-letter type code saved as the card's category: V, M, A, D, J, N or O from the watcher,
     * or whatever CreditCard.checkCreditValid returns at save time, where "X" means the number was
     * rejected.
     */
    private String mCardTypeWithChar;
    
    /**
     * -1 means a new card; any value above -1 means editing that row, which shows the delete menu
     * item and makes saveToDatabase update instead of insert.
     */
    private int tempRowId;
    private ImageView webBrowser;
    private EditText etRewardsSiteUrl;
    private String reFormatUrl, reStrCreditCardNumber;
    /**
     * Timestamp taken just before a CreditCard is built and passed to its constructor.
     */
    private long now;
    /**
     * Lengths written by the watcher's onTextChanged; insertOrEdit checks these counters, not the
     * fields, for expiry and CCV, so a field never passed through its watcher counts as length 0.
     */
    private int expiryDataLengthCount, ccvLengthCount, carNumberLengthCount;
    
    /**
     * Kept from the stored card in edit mode; set to the current time on insert, or on update when
     * the expiry digits changed.
     */
    private long lastReminder; 
    /**
     * Pick which dash layout the card-number watcher applies; isOlderDinerClubFormat makes the
     * American Express layout stop one digit earlier.
     */
    private boolean isValidCreditCard, isVistaOrMasterOrOtherCardFormat, isAmericanExpressFormat, isOlderDinerClubFormat;
    private CreditCard creditCardObject;

    /**
     * mUuid comes from the stored card when editing and is generated from uid only when inserting.
     */
    private UUID uid;
    private String mUuid;
    
    private FirebaseAnalytics mFirebaseAnalytics;
	
    /**
     * The order matters: resetVariabel runs before the fields are wired so getPackageData can
     * overwrite its defaults. Watchers are attached before getPackageData fills the fields, so
     * loaded text goes through the same formatting and length counting, which lets an unchanged
     * loaded expiry pass validation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_view_with_toolbar);
        // Obtain the FirebaseAnalytics instance.
  		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(R.string.credit_card_screen_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar arrow finishes at once, without the unsaved-changes dialog that
        // onBackPressed shows.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            	overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            }
        });
        
        resetVariabel();

        etCreditCardName = (EditText) findViewById(R.id.creditcard_title_name);

        etCreditCardNumber = (EditText) findViewById(R.id.et_card_number);
        etCreditCardNumber.addTextChangedListener(new MyEditFieldsTextWacher(etCreditCardNumber));

        etCreditNameOnCard = (EditText) findViewById(R.id.et_name_on_card);

        etCreditExpireyDate = (EditText) findViewById(R.id.et_expiry_data);
        etCreditExpireyDate.addTextChangedListener(new MyEditFieldsTextWacher(etCreditExpireyDate));

        etCreditCCV = (EditText) findViewById(R.id.et_ccv);
        etCreditCCV.addTextChangedListener(new MyEditFieldsTextWacher(etCreditCCV));

        etCreditPIN = (EditText) findViewById(R.id.et_pin);
        etCreditPIN.addTextChangedListener(new MyEditFieldsTextWacher(etCreditPIN));

        etRewardsSiteUrl = (EditText) findViewById(R.id.et_rewards_site_url);
        etRewardsSiteUrl.addTextChangedListener(new MyEditFieldsTextWacher(etRewardsSiteUrl));

        etCreditNotes = (EditText) findViewById(R.id.et_creditcard_notes);
        
       
        // Card type labels used by setCardType and by the watcher's brand methods.
        arrySpinnerCardTYPE = getResources().getStringArray(R.array.spinner_card_types);
        spinnerCardType = (EditText) findViewById(R.id.spinner_card_type);
        
        webBrowser = (ImageView) findViewById(R.id.iv_credit_web_browser);
        // Default label, kept until a prefix is detected or a stored type is loaded.
        spinnerCardType.setText(getResources().getString(R.string.spinner_card_type));
        webBrowser.setOnClickListener(this);

        getPackageData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the row id is saved here, so a recreated screen still knows whether it is inserting or
     * updating.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_row_id", tempRowId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tempRowId = savedInstanceState.getInt("key_row_id");
    }

    /**
     * Defaults for a new card: type "V", all length counters 0, no layout flag set, and row id -1.
     */
    private void resetVariabel() {
        mCardTypeWithChar = "V";
        expiryDataLengthCount = 0;
        ccvLengthCount = 0;
        carNumberLengthCount = 0;
        lastReminder = 0;
        isValidCreditCard = false;
        isVistaOrMasterOrOtherCardFormat = false;
        isAmericanExpressFormat = false;
        isOlderDinerClubFormat = false;
        tempRowId = -1;
    }

    /**
     * Fetches the row through DbAdapter and copies every value into its field, moving each cursor
     * to the end. Each setText on a watched field runs that field's watcher right away.
     */
    private void getPackageData() {
        bundle_retrive_data = getIntent().getExtras();
        if (bundle_retrive_data != null) {
            tempRowId = bundle_retrive_data.getInt("key_row_id");
            getSupportActionBar().setTitle(R.string.credit_card_screen_title_Edit);

            CreditCard  creditCard = DbAdapter.getSingleInstance().fetchCreditCardSpecificRowData(tempRowId);

            etCreditCardName.setText(creditCard.getName());
            etCreditCardName.setSelection(etCreditCardName.length());

            etCreditCardNumber.setText(creditCard.getNumber());
            etCreditCardNumber.setSelection(etCreditCardNumber.length());

            etCreditNameOnCard.setText(creditCard.getUser());
            etCreditNameOnCard.setSelection(etCreditNameOnCard.length());
            
            // Expiry dates are stored as digits only. They are converted back to the dashed form
            // the field and its watcher expect; one shorter than six digits is left out.
            String strConvertExpDate = creditCard.getExpDate().length() > 5 ? CreditCard.convertExpDateFormatWithDash(creditCard.getExpDate()) : "";
            etCreditExpireyDate.setText(strConvertExpDate);
            etCreditExpireyDate.setSelection(etCreditExpireyDate.length());
            
            // Sets both the label and mCardTypeWithChar from the stored category.
            setCardType(creditCard.getCategory());

            etCreditCCV.setText(creditCard.getCcv());
            etCreditCCV.setSelection(etCreditCCV.length());
            
            etCreditPIN.setText(creditCard.getPin());
            etCreditPIN.setSelection(etCreditPIN.length());
            
            etRewardsSiteUrl.setText(creditCard.getRewardsSiteUrl());
            etRewardsSiteUrl.setSelection(etRewardsSiteUrl.length());
            
            etCreditNotes.setText(creditCard.getNotes());
            etCreditNotes.setSelection(etCreditNotes.length());

            // Runs after the number was loaded and after its watcher already guessed a layout, so
            // the stored type label has the final say: the card_type_3 label selects the American
            // Express layout and any other label selects the four-group layout.
            if (spinnerCardType.getText().toString().equalsIgnoreCase(getResources().getString(R.string.card_type_3))) {
                isAmericanExpressFormat = true;
                isVistaOrMasterOrOtherCardFormat = false;
            }else{
                isVistaOrMasterOrOtherCardFormat = true;
                isAmericanExpressFormat = false;
            }

            // Kept so an update writes back the same UUID and reminder time.
            mUuid = creditCard.getUuid();
            lastReminder = creditCard.getLastReminder();
            
        }
    }

    /**
     * Case-insensitive linear search of Constants.arrCardType; the matching index selects the
     * label. With no match the label is left as is, but mCardTypeWithChar still takes mType.
     */
    private void setCardType(String mType) {
    	mCardTypeWithChar = mType;
    	String[] arrCardType = Constants.arrCardType;
    	
    	for (int i = 0; i < arrCardType.length; i++) {
			if (mType.equalsIgnoreCase(arrCardType[i])) {
				spinnerCardType.setText(arrySpinnerCardTYPE[i]);
				break;
			}
		}
	}

	/**
	 * Delete shows only for an existing row (tempRowId above -1); share and save show in both
	 * modes.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_item_menu, menu);
        
        final MenuItem deleteMenu = menu.findItem(R.id.delete);
        final MenuItem shareMenu = menu.findItem(R.id.share);
        final MenuItem saveMenu = menu.findItem(R.id.save);
        
        if (tempRowId > -1) {
			 deleteMenu.setVisible(true);
	         shareMenu.setVisible(true);
	         saveMenu.setVisible(true);	         
		}else {
			deleteMenu.setVisible(false);
	        shareMenu.setVisible(true);
	        saveMenu.setVisible(true);
	        
		}

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, handled or not; share sends whatever is currently typed,
     * without validation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        
            case android.R.id.home:
            	finish();
            	overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                break;
            case R.id.delete:
            	deleteCreditCard();
                break;
            case R.id.save:
            	insertOrEdit(item);
                break;
            case R.id.share:
                CreditCard cc = getShared();

                ShareHelper.shareToGmail(CreditCardActivity.this,
                		cc.getName(),
                		cc.getFormattedData(CreditCardActivity.this));
                break;
        }
        return true;
    }

    /**
     * Back never finishes directly here; AlertDialogUtils.showUnsaveChangesDialog decides what
     * happens.
     */
    @Override
    public void onBackPressed() {
		unsaveChangesDialog();
    }
    
  
    /**
     * Builds a card from the current field text with no checks, for sharing. The card number keeps
     * its dashes; the expiry drops every non-digit, so "03-2027" becomes "032027".
     */
    public CreditCard getShared() {
        now = System.currentTimeMillis();
        strCreditCardName = etCreditCardName.getText().toString().trim();
        strCreditCardNumber = etCreditCardNumber.getText().toString().trim();
        strCreditNameOnCard = etCreditNameOnCard.getText().toString().trim();
        strCreditExpireyDate = etCreditExpireyDate.getText().toString().trim();
        strCreditCCV = etCreditCCV.getText().toString().trim();
        strCreditPIN = etCreditPIN.getText().toString().trim();
        reFormatUrl = etRewardsSiteUrl.getText().toString().trim();
        strCreditNotes = etCreditNotes.getText().toString().trim();
        strCreditExpireyDate = strCreditExpireyDate.replaceAll("\\D", "");
        
        return new CreditCard(strCreditCardName, strCreditCardNumber, 
				strCreditNameOnCard, strCreditExpireyDate, mCardTypeWithChar, strCreditCCV, 
				strCreditPIN, reFormatUrl, strCreditNotes, mUuid, tempRowId, now, 0, lastReminder);
    }

    private void unsaveChangesDialog() {    	
    	AlertDialogUtils.showUnsaveChangesDialog(this);
	}

    /**
     * Deleting is only offered for a stored row; for a new card the menu action does nothing.
     */
    private void deleteCreditCard() {
        if (tempRowId > -1) {
            confirmDelectRecord();
        }
    }

    /**
     * On OK, a CreditCard holding only the row id is deleted. LimitRecordManager.increaseCount
     * runs whether or not the delete succeeded; the toast and finish happen only on success, and
     * the dialog is dismissed either way.
     */
    private void confirmDelectRecord() {
    	AlertDialog.Builder deleteLink = new AlertDialog.Builder(this);
        deleteLink.setIcon(R.drawable.ic_dialog_alert);
        deleteLink.setTitle(getResources().getString(R.string.dialog_title_confirmation));
        deleteLink.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
        deleteLink.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                creditCardObject = new CreditCard();
                creditCardObject.setId(tempRowId);
                boolean isDeleted = creditCardObject.delete();
                LimitRecordManager.getInstance(CreditCardActivity.this).increaseCount();
                if (isDeleted) {
                    ToastUtils.toast(CreditCardActivity.this, R.string.toast_deleted, true);
                    finish();
                	overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                }
                dialog.dismiss();
            }
        });
        deleteLink.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
       AlertDialog mDialogActionChoice = deleteLink.create();
       // The window animation is set between create and show so it applies to this dialog.
       mDialogActionChoice.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
       mDialogActionChoice.show();
    }

    private void toast(String str) {
    	ToastUtils.toastWithString(CreditCardActivity.this, str, true);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets a notice dialog and
     * focus. Name, then number, then (only if the number passed) name on card, expiry, CCV,
     * optional PIN and URL.
     */
    private void insertOrEdit(MenuItem item) {
    	reStrCreditCardNumber = etCreditCardNumber.getText().toString().replaceAll("-", "").trim();
    	// Reset so a number that passed on an earlier save attempt does not skip the later checks
    	// now.
    	isValidCreditCard = false;
    	
        strCreditCardName = etCreditCardName.getText().toString().trim();
        strCreditNameOnCard = etCreditNameOnCard.getText().toString().trim();
        reFormatUrl = etRewardsSiteUrl.getText().toString().trim();
        strCreditPIN = etCreditPIN.getText().toString().trim();
        
        // Computed up front but only consulted after every other check passes.
        Boolean isValidUrl = isValidOrEmptyUrl(reFormatUrl);
        
       strCreditExpireyDate = etCreditExpireyDate.getText().toString().trim();
       // Month 01 to 12 or a single digit, a dash, then four digits. "3-2027" matches the pattern
       // but has 6 characters, so the length-7 check below still rejects it.
       boolean isDateValid = strCreditExpireyDate.matches("^(1[0-2]|0[1-9]|\\d)-\\d{4}");
        
       if (strCreditCardName.length() == 0) {
			showNotifyDialog(getString(R.string.dialog_card_id_required));
			etCreditCardName.requestFocus();
		}else
        
        if (reStrCreditCardNumber.length() < 11 || reStrCreditCardNumber.length() > 19) {
        	
        	// An empty number is reported as missing; 1 to 10 or more than 19 digits after
        	// removing dashes is reported as invalid.
        	if (reStrCreditCardNumber.length() == 0) {
        		showNotifyDialog(getString(R.string.dialog_card_number_required));	
        		etCreditCardNumber.requestFocus();
			}else {
				showNotifyDialog(getString(R.string.dialog_card_number_invalid));
				etCreditCardNumber.requestFocus();
				etCreditCardNumber.setSelection(etCreditCardNumber.length());
			}
        	
		}else if (reStrCreditCardNumber.length() > 10 && reStrCreditCardNumber.length() < 20) {
			// Overwrites the watcher's guess: the code saved is the one checkCreditValid returns
			// for the dash-free digits, and "X" blocks saving.
			mCardTypeWithChar = CreditCard.checkCreditValid(reStrCreditCardNumber);
			if (mCardTypeWithChar.equalsIgnoreCase("X")) {
				isValidCreditCard = false;
			} else {
				isValidCreditCard = true;
			}
			if (!isValidCreditCard) {
				showNotifyDialog(getResources().getString(R.string.dialog_card_number_invalid));
				etCreditCardNumber.requestFocus();
				etCreditCardNumber.setSelection(etCreditCardNumber.length());
			}
		}
        
        if (isValidCreditCard) {
        	if (strCreditNameOnCard.length() == 0) {
        		showNotifyDialog(getResources().getString(R.string.dialog_name_on_card_required));
        		etCreditNameOnCard.requestFocus();			
			}else if (expiryDataLengthCount < 7 || !isDateValid) {
				if (expiryDataLengthCount == 0) {
					showNotifyDialog(getResources().getString(R.string.dialog_expiry_date_required));
					etCreditExpireyDate.requestFocus();
				}else {
					showNotifyDialog(getResources().getString(R.string.dialog_expiry_date_invalid));
					etCreditExpireyDate.requestFocus();
					etCreditExpireyDate.setSelection(etCreditExpireyDate.length());	
				}
			}else if (ccvLengthCount < 3) {
				if (ccvLengthCount == 0) {
					showNotifyDialog(getResources().getString(R.string.dialog_credit_card_ccv_required));
					etCreditCCV.requestFocus();
				}else {
					showNotifyDialog(getResources().getString(R.string.dialog_credit_card_ccv_invalid));
					etCreditCCV.requestFocus();
					etCreditCCV.setSelection(etCreditCCV.length());	
				}
			}else if (strCreditPIN.length() < 4 && strCreditPIN.length() > 0) {
				showNotifyDialog(getResources().getString(R.string.dialog_credit_card_pin_invalid));
				etCreditPIN.requestFocus();
				etCreditPIN.setSelection(etCreditPIN.length());
			}else {
				if (!isValidUrl) {
					showNotifyDialog(getResources().getString(R.string.dialog_rewards_site_url_invalid));
					etRewardsSiteUrl.requestFocus();
					etRewardsSiteUrl.setSelection(etRewardsSiteUrl.length());
				}else {
					showSaveChangeDialog();
				}
			}
        }
    }

	/**
	 * Nothing is written unless OK is pressed; the dialog is dismissed before the save so the
	 * activity can finish cleanly.
	 */
	private void showSaveChangeDialog() {
    	AlertDialog.Builder saveChangesBuilder = new AlertDialog.Builder(this);
        saveChangesBuilder.setIcon(R.drawable.ic_dialog_alert);
        saveChangesBuilder.setTitle(getString(R.string.dialog_title_save_changes));
        saveChangesBuilder.setMessage(getString(R.string.dialog_msg_save_changes));
        saveChangesBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveToDatabase();
            }
        });
        saveChangesBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        AlertDialog mDialogSaveChanges = saveChangesBuilder.create();
        mDialogSaveChanges.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
        mDialogSaveChanges.show();
	}

	/**
	 * Depends on insertOrEdit having run first: the card name and type code are taken from fields
	 * it set, while the other values are re-read here.
	 */
	protected void saveToDatabase() {
		now = System.currentTimeMillis();
		strCreditCardNumber = etCreditCardNumber.getText().toString().trim();
    
        strCreditNameOnCard = etCreditNameOnCard.getText().toString().trim();
        strCreditExpireyDate = etCreditExpireyDate.getText().toString().trim();
        strCreditCCV = etCreditCCV.getText().toString().trim();
        strCreditPIN = etCreditPIN.getText().toString().trim();
        reFormatUrl = etRewardsSiteUrl.getText().toString().trim();
        strCreditNotes = etCreditNotes.getText().toString().trim();
        
        strCreditExpireyDate = strCreditExpireyDate.replaceAll("\\D", ""); // remove all non-digits, so "-"
        
        creditCardObject = new CreditCard(strCreditCardName, strCreditCardNumber, strCreditNameOnCard,
                strCreditExpireyDate, mCardTypeWithChar, strCreditCCV, strCreditPIN, reFormatUrl,
                		strCreditNotes, mUuid, tempRowId, now, 0, lastReminder);

        // Called before the insert or update, whatever their result.
        LimitRecordManager.getInstance(CreditCardActivity.this).increaseCount();
        // The stored row is re-fetched to compare expiry digits; a changed expiry moves
        // lastReminder to now.
        if (tempRowId > -1){
            final CreditCard original = DbAdapter.getSingleInstance().fetchCreditCardSpecificRowData(creditCardObject.getId());
            if (!original.getExpDate().equals(creditCardObject.getExpDate())) {
                creditCardObject.setLastReminder(System.currentTimeMillis());
            }
            // On a failed update nothing is shown and the screen stays open.
            if (creditCardObject.update()) {
                toast(getResources().getString(R.string.toast_updated));
                finish();
            	overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            }
        } else {
            // New records get a random UUID, kept in mUuid too, and lastReminder starts at the
            // insert time.
            this.uid = UUID.randomUUID();
            this.mUuid = uid.toString();
            creditCardObject.setUuid(mUuid);
            creditCardObject.setLastReminder(System.currentTimeMillis());
            if (creditCardObject.insert()) {
          		   ToastUtils.toast(CreditCardActivity.this, R.string.toast_inserted, true);
                    
          		   // Only outside the pro version is IsNewRecordAdded told about the "Credit
          		   // Cards" group.
          		   if (!Constants.isPro()) {
            	  	IsNewRecordAdded isNewRecordAdded = IsNewRecordAdded.newInstance(CreditCardActivity.this);
            	  	isNewRecordAdded.updateGroupName("Credit Cards");
				  }
          		   
          		   finish();
               	   overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            }
        }
	}

    private void showNotifyDialog(String Msg) {
    	AlertDialogUtils.showNoticeDialog(this, Msg);
    }

	/**
	 * Only the browser icon is registered with this listener.
	 */
	@Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.iv_credit_web_browser:
            	goWebsiteIntent();
                break;

            default:
                break;
        }
    }
	
	/* Returns true if the URL is empty or valid, with or without an "http://" prefix. */
    private Boolean isValidOrEmptyUrl(String string) {
    	// Empty input counts as valid.
    	Boolean isProcess = true;
    	int trimSize = string.length();
        
    	if (trimSize < 1) {
			return isProcess;
		}
        // Fallback form for input typed without a scheme.
        String secondString = "http://"+string;
        UrlValidator urlValidator = new UrlValidator();
        
        boolean compareUrl = URLUtil.isValidUrl(string);
        
        if (compareUrl) {
        	if (urlValidator.isValid(string)) {
        		isProcess = true;
    		} else {
    			isProcess = false;
    		}
		} else if (urlValidator.isValid(secondString)){
				isProcess = true;
		} else {
			isProcess = false;
		}
        
        return isProcess;
	}

    @Override
    protected void onStop() {
        super.onStop();
    }

	/**
	 * Override of the AutoLogoutActivity hook. It first calls killAllThePendingScreen; with the
	 * "sp_key_stealth_mode" preference on it only closes this screen, otherwise it opens
	 * LoginActivity in a new task that replaces the current one.
	 */
	@Override
	protected void startMainPage() {
		killAllThePendingScreen(this);
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isTabLock = prefs.getBoolean("sp_key_stealth_mode", false);
        if (isTabLock) {
        	finish();
        	overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else {
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
	}
        
	/**
	 * One instance per watched field; the field's id picks the behaviour, and all of them read and
	 * write the outer activity's fields. Every setText inside afterTextChanged re-enters the
	 * watcher, so each rewrite is guarded by a check that fails on the second pass, such as a dash
	 * already present.
	 */
	public class MyEditFieldsTextWacher implements TextWatcher {
		/**
		 * While true, the expiry watcher may append a dash at length 2. It is cleared once a dash
		 * is added, so deleting back to two characters does not re-add it, and set again when the
		 * field is down to one character.
		 */
		private Boolean isCleanDash = true;
		/**
		 * True only for "other" cards: the four-group layout then adds a fifth group at length 20
		 * instead of dropping the 20th character.
		 */
		private Boolean isDeleteLastChar = false;
		private View view;
		/**
		 * Numeric value of the expiry text being checked.
		 */
		private int mLen;
		private String resultCards, resultAmericanExpress, resultOtherCards;
		private String americanExpressLastChar, creditCardNumberLastChar;
		private String creditCardNumber, americanExpressNumber;
 		MyEditFieldsTextWacher(View v) {
			this.view = v;
		}
 		
		/**
		 * Runs before afterTextChanged, so the counters already hold the new length when the
		 * formatting code reads them; the PIN and URL watchers record nothing here.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			int vId = view.getId();
			
			switch (vId) {
				case R.id.et_card_number:
					carNumberLengthCount = s.length();
					break;
					
				case R.id.et_ccv:
					ccvLengthCount = s.length();
					break;
					
				case R.id.et_expiry_data:
					expiryDataLengthCount = s.length();
					break;		
			}
		}

		
		/**
		 * American Express layout NNNN-NNNNNN-NNNNN. Typing a 5th or 12th character that is not a
		 * dash moves it behind a new dash, e.g. "3712" plus "3" becomes "3712-3". Text of 18
		 * characters is cut to 17 (15 digits), or 17 to 16 when the older Diners Club flag is set.
		 */
		private void americanExpressFormatSettings() {
           	americanExpressNumber = etCreditCardNumber.getText().toString();
           	
            	if (carNumberLengthCount == 5 && americanExpressNumber.charAt(4) != '-') {
            		//insert "-" in the character where you type 5th char
        			americanExpressLastChar = americanExpressNumber.substring(americanExpressNumber.length() - 1,americanExpressNumber.length());
        			resultAmericanExpress = americanExpressNumber.substring(0, americanExpressNumber.length() - 1);
        			resultAmericanExpress = resultAmericanExpress + "-" + americanExpressLastChar;
        			etCreditCardNumber.setText(resultAmericanExpress);
        			etCreditCardNumber.setSelection(resultAmericanExpress.length());
        		}
            	
            	if (carNumberLengthCount == 12 && americanExpressNumber.charAt(11) != '-') {
            		//insert "-" in the character where you type 12th char
            		americanExpressLastChar = americanExpressNumber.substring(americanExpressNumber.length() - 1,americanExpressNumber.length());
        			resultAmericanExpress = americanExpressNumber.substring(0, americanExpressNumber.length() - 1);
        			resultAmericanExpress = resultAmericanExpress + "-" + americanExpressLastChar;
        			etCreditCardNumber.setText(resultAmericanExpress);
        			etCreditCardNumber.setSelection(resultAmericanExpress.length());
        		}
            
            	if (carNumberLengthCount == 18) {
            		//delete the last char, during after 18th position
        			resultAmericanExpress = americanExpressNumber.substring(0, americanExpressNumber.length() - 1);
        			etCreditCardNumber.setText(resultAmericanExpress);
        			etCreditCardNumber.setSelection(resultAmericanExpress.length());            		
        		}
        
            	if (carNumberLengthCount == 17 && isOlderDinerClubFormat) {
            		//delete the last char, during 17th position in Diners Club old format
        			resultAmericanExpress = americanExpressNumber.substring(0, americanExpressNumber.length() - 1);
        			etCreditCardNumber.setText(resultAmericanExpress);
        			etCreditCardNumber.setSelection(resultAmericanExpress.length());            		
        		}
            
		}

		
		/**
		 * Four-group layout NNNN-NNNN-NNNN-NNNN: a dash goes before the 5th, 10th and 15th
		 * character, giving 19 characters for 16 digits.
		 */
		private void vistaMasterDiscoveOtherFormatSettings() {
			creditCardNumber = etCreditCardNumber.getText().toString();

			if (carNumberLengthCount == 5 && creditCardNumber.charAt(4) != '-') {
				// insert "-" in the character where you type 5th char
				creditCardNumberLastChar = creditCardNumber.substring(
						creditCardNumber.length() - 1, creditCardNumber.length());
				resultCards = creditCardNumber.substring(0, creditCardNumber.length() - 1);
				resultCards = resultCards + "-" + creditCardNumberLastChar;
				etCreditCardNumber.setText(resultCards);
				etCreditCardNumber.setSelection(resultCards.length());
			}

			if (carNumberLengthCount == 10 && creditCardNumber.charAt(9) != '-') {
				// insert "-" in the character where you type 10th char
				creditCardNumberLastChar = creditCardNumber.substring(creditCardNumber.length() - 1, creditCardNumber.length());
				resultCards = creditCardNumber.substring(0, creditCardNumber.length() - 1);
				resultCards = resultCards + "-" + creditCardNumberLastChar;
				etCreditCardNumber.setText(resultCards);
				etCreditCardNumber.setSelection(resultCards.length());
			}

			if (carNumberLengthCount == 15 && creditCardNumber.charAt(14) != '-') {
				// insert "-" in the character where you type 15th char
				creditCardNumberLastChar = creditCardNumber.substring(
						creditCardNumber.length() - 1, creditCardNumber.length());
				resultCards = creditCardNumber.substring(0, creditCardNumber.length() - 1);
				resultCards = resultCards + "-" + creditCardNumberLastChar;
				etCreditCardNumber.setText(resultCards);
				etCreditCardNumber.setSelection(resultCards.length());
			}
			
			if (carNumberLengthCount == 20 && isDeleteLastChar && creditCardNumber.charAt(19) != '-') {
				// insert "-" in the character where you type 20th char. last position
				creditCardNumberLastChar = creditCardNumber.substring(
						creditCardNumber.length() - 1, creditCardNumber.length());
				resultCards = creditCardNumber.substring(0, creditCardNumber.length() - 1);
				resultCards = resultCards + "-" + creditCardNumberLastChar;
				etCreditCardNumber.setText(resultCards);
				etCreditCardNumber.setSelection(resultCards.length());
			}

			// For every brand except "other", a 20th character is dropped, so these numbers stop
			// at 16 digits.
			if (carNumberLengthCount == 20 && !isDeleteLastChar) {
				resultOtherCards = creditCardNumber.substring(0,
						creditCardNumber.length() - 1);
				etCreditCardNumber.setText(resultOtherCards);
				etCreditCardNumber.setSelection(resultOtherCards.length());
			}
		}
		
		/**
		 * For the card number, the current layout is applied first and the brand is detected after
		 * it, so a newly detected brand shapes the next keystroke. The expiry branch builds
		 * MM-YYYY step by step by length, and the URL branch strips spaces.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			int vId = view.getId();
			String editTextValue;
			
			switch (vId) {
			
			case R.id.et_card_number:
				
				editTextValue = s.toString();
				
				// Each layout clears the other flag, so only one layout runs per change even if
				// both flags were set.
				if (isVistaOrMasterOrOtherCardFormat) {
					
					vistaMasterDiscoveOtherFormatSettings();

					isAmericanExpressFormat = false;
				}
            	
            	//To set AmericanExpress, Card format of "NNNN-NNNNNN-NNNNN"
            	if (isAmericanExpressFormat) {
					
            		americanExpressFormatSettings();
            		
            		isVistaOrMasterOrOtherCardFormat = false;
				}//End of "AmericanExpress" card setting....
            	
            	// Detection needs four characters. The order matters: 34 and 37 are tested before
            	// 35 and the Diners ranges. Visa, Mastercard 51–55, Discover 6011 and JCB 35 use
            	// the four-group layout. JCB 2131 and 1800 and Diners 300–305, 36 and 38 use the
            	// American Express layout. Anything else is "other".
            	if (editTextValue.length() > 3) {

            		 if (editTextValue.charAt(0) == '3' && (editTextValue.charAt(1) == '4' || editTextValue.charAt(1) == '7')) {
            			
            			americanExpressSettings();
            		
        			}else if (editTextValue.charAt(0) == '4') {
        				//Start of "Visa" card number setting
        				visaSettings();
					}//End of "Visa" card number setting
            		else if (editTextValue.charAt(0) == '5' && (editTextValue.charAt(1) == '1' || editTextValue.charAt(1) == '2' || editTextValue.charAt(1) == '3' 
            				|| editTextValue.charAt(1) == '4' || editTextValue.charAt(1) == '5')) {
            			//Start of "Master" card number setting
						masterCardSettings();
					}//End of "Master" card number setting
            		else if (editTextValue.charAt(0) == '6' && editTextValue.charAt(1) == '0' && editTextValue.charAt(2) == '1'&& editTextValue.charAt(3) == '1') {
            			//Start of "Discover" card setting, digits start with "6011"
						discoverCardSettings();
					}
            		else if (editTextValue.charAt(0) == '3' && editTextValue.charAt(1) == '5') {
			            	//Start of "Japan JCB" card number setting, digits start with "35"
							jcbCardSetting();
						}
            		else if (editTextValue.charAt(0) == '2' && editTextValue.charAt(1) == '1' && editTextValue.charAt(2) == '3' && editTextValue.charAt(3) == '1') {
		            	//Start of "Japan JCB" card number setting, digits start with "2131"
            			jcbCardSettingNew();
					}
            		else if (editTextValue.charAt(0) == '1' && editTextValue.charAt(1) == '8' && editTextValue.charAt(2) == '0' && editTextValue.charAt(3) == '0') {
		            	//Start of "Japan JCB" card number setting, digits start with "1800"
							jcbCardSettingNew();
					}
            		else if (editTextValue.charAt(0) == '3' && editTextValue.charAt(1) == '0'&& 
            				( editTextValue.charAt(2) == '0' || editTextValue.charAt(2) == '1' || editTextValue.charAt(2) == '2' ||
            				editTextValue.charAt(2) == '3' || editTextValue.charAt(2) == '4' || editTextValue.charAt(2) == '5')) {
            			//Start of Diners Club setting, digits start with 300 to 305
            			dinersClubSettings();
					}
            		else if (editTextValue.charAt(0) == '3'&& (editTextValue.charAt(1) == '6' || editTextValue.charAt(1) == '8')) {
						//Start of Diners Club setting, digits start with 36 or 38
						dinersClubSettings();
					}
            		else {
            			//Start of Other Cards setting
							othersCardSettings();
					}//End of Other Cards setting
            	}
				// Only the number, expiry and URL fields have work here; the CCV and PIN watchers
				// only count lengths.
				break;

			case R.id.et_expiry_data:

				editTextValue = s.toString();
					
					// At one character, a lone dash is removed. A digit above 1 is replaced by
					// "0", since no month starts with 2–9, so typing "5" leaves "0".
					if (expiryDataLengthCount == 1) {

						if (editTextValue.equalsIgnoreCase("-")) {
							editTextValue = editTextValue.replace("-", "");
							etCreditExpireyDate.setText(editTextValue);
						}else {
							isCleanDash = true;
							mLen = Integer.parseInt(editTextValue);
							if (mLen > 1) {
								etCreditExpireyDate.setText("0");
								etCreditExpireyDate.setSelection(1);
								editTextValue = "0";
							}
						}

					}

					// validate the month and append the dash
					if (expiryDataLengthCount == 2 && isCleanDash) {

						if (editTextValue.contains("-")) {
							 editTextValue = editTextValue.replace("-", "0");
							 etCreditExpireyDate.setText(editTextValue);
							 etCreditExpireyDate.setSelection(editTextValue.length()); 
						}else {
							 mLen = Integer.parseInt(editTextValue);

							 if (mLen > 12 || mLen < 1) {
								 editTextValue = editTextValue.substring(0, editTextValue.length() - 1);
								 etCreditExpireyDate.setText(editTextValue);
								 etCreditExpireyDate.setSelection(editTextValue.length());
							  } else {
								 editTextValue = s.append("-").toString();
								 etCreditExpireyDate.setText(editTextValue);
								 etCreditExpireyDate.setSelection(editTextValue.length());
								 isCleanDash = false;
							  }
						}

					}

					// insert "-" before the 3rd char when it is missing
					if (expiryDataLengthCount == 3) {
						// A third character typed after the dash was deleted gets a dash put back
						// in front of it, e.g. "031" becomes "03-1".
						editTextValue = s.toString();
						if (!editTextValue.contains("-")) {

							String lastChar = editTextValue.substring(editTextValue.length() - 1, editTextValue.length());
							String firstPart = editTextValue.substring(0, editTextValue.length() - 1);
							editTextValue = firstPart + "-" + lastChar;
							etCreditExpireyDate.setText(editTextValue);
							etCreditExpireyDate.setSelection(expiryDataLengthCount);
						}
					}

					// The last four characters are the year; if any of them is a dash, the text is
					// cut back to the first three characters, the month and its dash.
					if (expiryDataLengthCount == 7 && editTextValue.substring(expiryDataLengthCount - 4,expiryDataLengthCount).contains("-")) {
						
							editTextValue = editTextValue.substring(0, expiryDataLengthCount - 4);
							etCreditExpireyDate.setText(editTextValue);
							etCreditExpireyDate.setSelection(editTextValue.length());
					}
					
				break;

				// The equality check stops the rewrite once no spaces remain, since setText
				// re-enters this watcher.
				case R.id.et_rewards_site_url:
					editTextValue = s.toString().replaceAll(" ", "");
					if (!s.toString().equals(editTextValue)) {//avoiding the loop
					
						etRewardsSiteUrl.setText(editTextValue);
						etRewardsSiteUrl.setSelection(editTextValue.length());
					}
					
				break;

			}	
		}

		/**
		 * Diners Club reuses the American Express layout with the older-format flag, so the number
		 * stops at 14 digits; code "N", label index 5.
		 */
		private void dinersClubSettings() {
			isVistaOrMasterOrOtherCardFormat = false;
			isAmericanExpressFormat = true;
			/**  Diners Club old card format is one digit shorter */ 
			isOlderDinerClubFormat = true;
			mCardTypeWithChar = "N";
			spinnerCardType.setText(arrySpinnerCardTYPE[5]);//5==Diners Club
		}

		/**
		 * The four-group layout with isDeleteLastChar set, so a fifth group may follow the 16th
		 * digit; code "O", label index 6.
		 */
		private void othersCardSettings() {
			spinnerCardType.setText(arrySpinnerCardTYPE[6]);//6==Other 
			mCardTypeWithChar = "O";
			isVistaOrMasterOrOtherCardFormat = true;
			isDeleteLastChar = true;
		}

		/**
		 * JCB numbers starting "35" use the four-group layout capped at 16 digits; code "J".
		 */
		private void jcbCardSetting() {
			mCardTypeWithChar = "J";
			spinnerCardType.setText(arrySpinnerCardTYPE[4]);//4==Japan - JCB
			isVistaOrMasterOrOtherCardFormat = true;
			isDeleteLastChar = false;
		}

		/**
		 * Discover uses the four-group layout capped at 16 digits; code "D".
		 */
		private void discoverCardSettings() {
			spinnerCardType.setText(arrySpinnerCardTYPE[3]);//3==Discover
			mCardTypeWithChar = "D";
			isVistaOrMasterOrOtherCardFormat = true;
			isDeleteLastChar = false;
		}

		/**
		 * Mastercard uses the four-group layout capped at 16 digits; code "M".
		 */
		private void masterCardSettings() {
			spinnerCardType.setText(arrySpinnerCardTYPE[1]);//1==Master Card
			mCardTypeWithChar = "M";
			isVistaOrMasterOrOtherCardFormat = true;
			isDeleteLastChar = false;
		}

		/**
		 * Visa uses the four-group layout capped at 16 digits; code "V".
		 */
		private void visaSettings() {
			spinnerCardType.setText(arrySpinnerCardTYPE[0]);//0==Visa
			mCardTypeWithChar = "V";
			isVistaOrMasterOrOtherCardFormat = true;
			isDeleteLastChar = false;
		}

		/**
		 * Clears the older Diners flag, so American Express numbers stop at 15 digits; code "A".
		 */
		private void americanExpressSettings() {
			isVistaOrMasterOrOtherCardFormat = false;
			isAmericanExpressFormat = true;
			isOlderDinerClubFormat = false;
			mCardTypeWithChar = "A";
			spinnerCardType.setText(arrySpinnerCardTYPE[2]);//2==American Express
		}

		/**
		 * JCB numbers starting "2131" or "1800" use the American Express layout, 15 digits; code
		 * "J", same label as the other JCB prefix.
		 */
		private void jcbCardSettingNew() {
			spinnerCardType.setText(arrySpinnerCardTYPE[4]);//4==Japan - JCB
			mCardTypeWithChar = "J";
			isVistaOrMasterOrOtherCardFormat = false;
			isAmericanExpressFormat = true;
			isOlderDinerClubFormat = false;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	}

    /*
     * Validates the rewards site URL and opens it in a browser.
     */
    private void goWebsiteIntent() {
    	// MyUrlValidator.goWebsiteIntent answers either the marker "required" or "invalid",
    	// compared ignoring case, or the URL string to open.
    	reFormatUrl = etRewardsSiteUrl.getText().toString().trim();
    	String strWebsite = MyUrlValidator.goWebsiteIntent(reFormatUrl);
    	if (strWebsite.equalsIgnoreCase("required")) {
    		showNotifyDialog(getResources().getString(R.string.dialog_rewards_site_url_required));
    		etRewardsSiteUrl.requestFocus();
		
		}else if (strWebsite.equalsIgnoreCase("invalid")) {
			showNotifyDialog(getResources().getString(R.string.dialog_rewards_site_url_invalid));
    		etRewardsSiteUrl.requestFocus();
    		etRewardsSiteUrl.setSelection(etRewardsSiteUrl.length());
			
		}else {
			// Implicit ACTION_VIEW intent, so the system picks an app that can show the parsed
			// URI.
			Intent i = new Intent(Intent.ACTION_VIEW);
    		i.setData(Uri.parse(strWebsite));
    		startActivity(i);
		}
		
	}
    
}
