/*
 * Activity that lets the user pick a stored record and open it in a floating StandOut window. On
 * create it reads the group titles, counts non-deleted records per type, keeps only the non-empty
 * categories in group in a fixed order, and closes any open general or wallet windows. Each
 * onResume shows a type dialog whose item indexes match group. Picking a type loads its records
 * into a second dialog, and picking a record writes its id and label to the default
 * SharedPreferences, opens the wallet window for credit cards or the general window otherwise, and
 * finishes. Cancelling either dialog or pressing back also finishes.
 */
package com.obbemex.passwordlocker;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.obbemex.passwordlocker.analytics.MyTrackerActivity;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.Model;
import com.obbemex.passwordlocker.pininput.MyApplication;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;

public class GetItemList extends MyTrackerActivity implements
        DialogInterface.OnKeyListener, DialogInterface.OnCancelListener {

    /**
     * Each field is created only when its type has records; getGroups dereferences these fields,
     * and a type string reaches group only when its matching field was created.
     */
    private Category website;
    private Category creditCard;
    private Category email;
    private Category bank;

    private Category passport;
    private Category idDocument;
    private Category membership;
    private Category giftCard;
    private Category others;



    /**
     * Non-empty categories in display order; dialog item i maps to group.get(i).
     */
    private List<Category> group;

    private String webGroupName;
    private String creditGroupName;
    private String emailGroupName;
    private String bankGroupName;
    private String passportGroupName;
    private String idDocumentGroupName;
    private String membershipGroupName;
    private String giftCardGroupName;
    private String othersGroupName;

    private String[] groupNames;
    private String[] labels;
    private int[] rowId;
    /**
     * Sends the chosen record to the wallet window; it is set when the credit card type is picked
     * and cleared once that window is shown.
     */
    private boolean isCreditcard = false;
    private String KEY_CREDIT_CARD_ITEM;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trial_version_expired);

        ((MyApplication) this.getApplicationContext()).mLastPause = System.currentTimeMillis();

        variabelInitialize();
        listSetup();

        // All open windows of both classes are closed before a new record is chosen.
        StandOutWindow.closeAll(this, StandoutGeneralWin.class);
        StandOutWindow.closeAll(this, StandoutWallet.class);


    }

    private void variabelInitialize(){
        webGroupName = getResources().getString(R.string.website_group_name);
        creditGroupName = getResources().getString(R.string.credit_card_group_name);
        emailGroupName = getResources().getString(R.string.email_group_name);
        bankGroupName = getResources().getString(R.string.bank_group_name);
        passportGroupName = getResources().getString(R.string.passport_group_name);
        idDocumentGroupName = getResources().getString(R.string.id_document_group_name);
        membershipGroupName = getResources().getString(R.string.membership_group_name);
        giftCardGroupName = getResources().getString(R.string.gift_card_group_name);
        othersGroupName = getResources().getString(R.string.others_group_name);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Keeps the credit-card routing across activity recreation; onRestoreInstanceState reads
        // it back with false as the default.
        outState.putBoolean(KEY_CREDIT_CARD_ITEM, isCreditcard);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        isCreditcard = savedInstanceState.getBoolean(KEY_CREDIT_CARD_ITEM, false);

        super.onRestoreInstanceState(savedInstanceState);
    }

    private void listSetup() {
        group = new ArrayList<>();

        // A category is added only when its count is above zero. The type string set here is the
        // key getGroups compares against, so the two must stay identical apart from case.
        int webSize = getCategoryItemsSize(Model.TYPE.WEBSITE);
        if (webSize > 0) {
            website = new Category();
            website.name = webGroupName;
            website.type = "Web Logins";

            group.add(website);
        }

        int creditSize = getCategoryItemsSize(Model.TYPE.CREDIT_CARD);
        if (creditSize > 0) {
            creditCard = new Category();
            creditCard.name = creditGroupName;
            creditCard.type = "Credit Cards";

            group.add(creditCard);
        }


        int bankSize = getCategoryItemsSize(Model.TYPE.BANK_ACCOUNT);
        if (bankSize > 0) {
        	bank = new Category();
        	bank.name = bankGroupName;
        	bank.type = "Bank Accounts";

            group.add(bank);
        }

        int emailSize = getCategoryItemsSize(Model.TYPE.EMAIL);
        if (emailSize > 0) {
            email = new Category();
            email.name = emailGroupName;
            email.type = "Email Accounts";

            group.add(email);
        }

        int passportSize = getCategoryItemsSize(Model.TYPE.PASSPORT);
        if (passportSize > 0) {
        	passport = new Category();
        	passport.name = passportGroupName;
        	passport.type = "Passports";

            group.add(passport);
        }

        int idSize = getCategoryItemsSize(Model.TYPE.ID_DOCUMENT);
        if (idSize > 0) {
        	idDocument = new Category();
        	idDocument.name = idDocumentGroupName;
        	idDocument.type = "ID Documents";

            group.add(idDocument);
        }

        int memsize = getCategoryItemsSize(Model.TYPE.MEMBERSHIP);
        if (memsize > 0) {
        	membership = new Category();
        	membership.name = membershipGroupName;
        	membership.type = "Memberships";

            group.add(membership);
        }


        int giftCardSize = getCategoryItemsSize(Model.TYPE.GIFT_CARD);
        if (giftCardSize > 0) {
        	giftCard = new Category();
        	giftCard.name = giftCardGroupName;
        	giftCard.type = "Gift Cards / Vouchers";

            group.add(giftCard);
        }

        int othersSize = getCategoryItemsSize(Model.TYPE.OTHERS);
        if (othersSize > 0) {
        	others = new Category();
        	others.name = othersGroupName;
        	others.type = "Others";

            group.add(others);
        }


        // Must run after every category is added, since groupNames is a snapshot of the names in
        // group, in order.
        addCategoriesToList();
    }

    private int getCategoryItemsSize(Model.TYPE type){
        return DbAdapter.getSingleInstance().fetchNonDeletedCountByType(type);
    }



    private void addCategoriesToList() {
        int catSize = group.size();

        groupNames = new String[catSize];
        // With no non-empty category, groupNames is empty and the type dialog shows no items;
        // cancelling it finishes the activity.
        for (int i = 0; i < catSize; i++) {
            groupNames[i] = group.get(i).name;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is shown on every resume, so returning to the activity brings up a new type
        // dialog.
        alertDialogSetup();
    }

    private void alertDialogSetup() {
        AlertDialog.Builder mBuilder = null;

        String title = getResources().getString(R.string.select_record_type);

        mBuilder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(groupNames, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                getGroups(whichButton);
                            }
                        });

        mBuilder.setOnCancelListener(this);
        mBuilder.create().show();

    }

    protected void getGroups(int i) {
        // The chosen category's type is compared case-insensitively against the labels from
        // listSetup, and the matching category is filled with fresh records from the DbAdapter
        // singleton and shown; an unmatched type does nothing.
        String _type = group.get(i).getType();

        if (_type.equalsIgnoreCase("Web Logins")) {
            website.setItems(DbAdapter.getSingleInstance().getWebsites());
            showRecords(website);
        } else if (_type.equalsIgnoreCase("Credit Cards")) {
            // Set before the record list opens, so that showStandoutWindow later sends this choice
            // to the wallet window.
            isCreditcard = true;
            creditCard.setItems(DbAdapter.getSingleInstance().getCreditCards());
            showRecords(creditCard);
        }else if (_type.equalsIgnoreCase("Bank Accounts")) {
            bank.setItems(DbAdapter.getSingleInstance().getBankAcc());
            showRecords(bank);
        } else if (_type.equalsIgnoreCase("Email Accounts")) {

            email.setItems(DbAdapter.getSingleInstance().getEmail());
            showRecords(email);
        } else if (_type.equalsIgnoreCase("Passports")) {

            passport.setItems(DbAdapter.getSingleInstance().getPassport());
            showRecords(passport);
        } else if (_type.equalsIgnoreCase("ID Documents")) {

            idDocument.setItems(DbAdapter.getSingleInstance().getIDDocument());
            showRecords(idDocument);
        } else if (_type.equalsIgnoreCase("Memberships")) {

            membership.setItems(DbAdapter.getSingleInstance().getMembership());
            showRecords(membership);
        } else if (_type.equalsIgnoreCase("Gift Cards / Vouchers")) {

            giftCard.setItems(DbAdapter.getSingleInstance().getGiftCard());
            showRecords(giftCard);
        }
        else if (_type.equalsIgnoreCase("Others")) {
            others.setItems(DbAdapter.getSingleInstance().getOthers());
            showRecords(others);
        }




    }

    private void showRecords(Category org) {
        final String _type = org.type;

        // labels and rowId are parallel arrays indexed like the dialog items; they are fields, so
        // the click listener reads them when an item is tapped.
        int x = org.getItems().size();
        labels = new String[x];
        rowId = new int[x];
        for (int i = 0; i < x; i++) {
            labels[i] = org.getItems().get(i).getName();
            rowId[i] = org.getItems().get(i).getId();
        }

        new AlertDialog.Builder(this)
                .setTitle(
                        getResources().getString(R.string.select_a_record))
                .setSingleChoiceItems(labels, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The category type string is passed on and stored as the group
                                // name for the general window.
                                showStandoutWindow(rowId[whichButton],
                                        labels[whichButton], _type);
                            }
                        }).setOnKeyListener(this).setOnCancelListener(this)
                .setView(null).create().show();

    }

    protected void showStandoutWindow(int rowId, String name, String groupItem) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Credit cards store their id and name under the wallet keys, while other types store id,
        // label and group name under the general keys. commit() writes synchronously, so the
        // values are stored before the window is shown.
        if (isCreditcard) {


            pref.edit().putInt("key_row_id", rowId).commit();
            pref.edit().putString("key_credit_name", name).commit();

            //start the dropdown wallet
            StandOutWindow.show(this, StandoutWallet.class, 1);

            // Reset so that a later pick from another type does not go to the wallet window.
            isCreditcard = false;

        } else {
            pref.edit().putInt("key_general_row_id", rowId)
                    .commit();
            pref.edit().putString("key_general_label", name)
                    .commit();
            pref.edit()
                    .putString("key_general_group_name", groupItem).commit();

            StandOutWindow.show(this, StandoutGeneralWin.class, 1);
        }

        // The activity ends right after the window is requested.
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling either dialog closes it and ends the activity.
        dialog.dismiss();
        finish();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back finishes the activity; returning false leaves the event unconsumed, so the dialog
        // still handles it as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

}
