/*
 * Robolectric tests for the app's nine record editors and the rules behind them. Each editor test
 * opens a new editor with the intent the app builds and types values one character at a time so
 * the field watchers run. It checks that a save missing or misusing one field is refused, saves,
 * reads the record back through DbAdapter, then reopens the row to edit it, soft-delete it and
 * discard an unsaved new one. Further tests cover password masking and Share, existing records,
 * card brand detection and number formatting, the URL validator, and soft-deleted rows being left
 * out of each group. Screens are chained: each open passes the previous activity to leave before
 * building the next.
 */
package com.obbemex.passwordlocker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.BankAcc;
import com.obbemex.passwordlocker.model.CreditCard;
import com.obbemex.passwordlocker.model.DataObject;
import com.obbemex.passwordlocker.model.DataObjectManager;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.Email;
import com.obbemex.passwordlocker.model.GiftCard;
import com.obbemex.passwordlocker.model.IDDocument;
import com.obbemex.passwordlocker.model.Membership;
import com.obbemex.passwordlocker.model.Others;
import com.obbemex.passwordlocker.model.Passport;
import com.obbemex.passwordlocker.model.Website;
import com.obbemex.passwordlocker.ui.utils.MyUrlValidator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The nine editors; the card's brand and number rules, the URL validator, soft delete. */
public class EditorsTest extends AppTestBase {

    private static DbAdapter db() {
        return DbAdapter.getSingleInstance();
    }

    /** Opens an editor from the screen left, with the intent the app builds: none for new, the row for edit. */
    static <T extends Activity> T open(Activity from, Class<T> editor, int rowId, String type) {
        Intent intent = new Intent(from, editor);
        if (rowId > -1) {
            intent.putExtra("key_row_id", rowId).putExtra("C_TYPE", type)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The previous screen is passed to leave before the editor is built.
        leave(from);
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Types as a person does, one character at a time, so the fields' watchers run as they do. */
    private static void type(Activity a, int id, String text) {
        // Typing "abc" makes three appends of one character each, so a watcher sees three
        // single-character inserts, not one block.
        for (char c : text.toCharArray()) field(a, id).append(String.valueOf(c));
    }

    private static void save(Activity a) {
        shadowOf(a).clickMenuItem(R.id.save);
        // Save asks for confirmation; after OK the editor must be finishing.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    /** Save shows the notice and leaves the editor open. */
    private static void refused(Activity a, int message) {
        shadowOf(a).clickMenuItem(R.id.save);
        AlertDialog notice = latestDialog();
        assertEquals(a.getString(message), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        click(notice, AlertDialog.BUTTON_POSITIVE);
        assertFalse(a.isFinishing());
    }

    private static DBObject only(List<DBObject> group) {
        // Fails unless the group holds exactly one record.
        assertEquals(1, group.size());
        return group.get(0);
    }

    /** Material date picker: picks the day and presses OK. */
    private static void pickDate(AppCompatActivity a, int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) a.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idleMainLooper();
    }

    /**
     * The saved record opened again: a change is saved into the same row; then Delete in the menu
     * soft-deletes it; then Back on a new screen asks, and discarding closes it with nothing saved.
     */
    private static <T extends Activity> void editDeleteAndDiscard(Activity from, Class<T> editor, String type,
            int notes, Supplier<List<DBObject>> group, IntFunction<DBObject> row) {
        // The record must be the only one in its group before it is reopened for editing.
        int id = only(group.get()).getId();
        T edit = open(from, editor, id, type);
        field(edit, notes).setText("changed");
        save(edit);
        DBObject saved = only(group.get());
        // Saving an edited record updates the same row, so the id is unchanged.
        assertEquals(id, saved.getId());
        assertEquals("changed", saved.getNotes());

        T delete = open(edit, editor, id, type);
        shadowOf(delete).clickMenuItem(R.id.delete);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(delete.isFinishing());
        // The row can still be fetched by id, marked deleted = 1, while the group list no longer
        // shows it. This is a soft delete.
        assertEquals(1, row.apply(id).getDeleted());
        assertTrue(group.get().isEmpty());

        // -1 opens a new, empty editor. Back with unsaved text asks first, and the positive button
        // discards, leaving the group empty.
        T fresh = open(delete, editor, -1, type);
        field(fresh, notes).setText("unsaved");
        fresh.onBackPressed();
        AlertDialog ask = latestDialog();
        assertEquals(fresh.getString(R.string.dialog_title_unsaved_changes),
                ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        click(ask, AlertDialog.BUTTON_POSITIVE);
        assertTrue(fresh.isFinishing());
        assertTrue(group.get().isEmpty());
    }

    @Test
    public void webLogin() {
        firstRun();
        WebLoginActivity a = open(MainScreenTest.unlock(), WebLoginActivity.class, -1, null);
        type(a, R.id.id_website_title_name, "Bank");
        type(a, R.id.et_web_login_id, "alice");
        type(a, R.id.et_user_password, "s3cret");
        // "no_such host" fails the URL check and the save is refused. The field is then replaced
        // with setText, since typing would append to the bad value.
        type(a, R.id.et_weburl, "no_such host");
        refused(a, R.string.dialog_url_invalid);
        field(a, R.id.et_weburl).setText("bank.example.com");
        save(a);
        Website w = (Website) only(db().getWebsites());
        assertEquals(Arrays.asList("Bank", "alice", "s3cret", "bank.example.com"),
                Arrays.asList(w.getName(), w.getLoginId(), w.getPass(), w.getUrl()));
        try (Cursor raw = MyApplicationMain.getWritableDatabase().rawQuery("SELECT web_pass FROM website", null)) {
            raw.moveToFirst();
            // The raw web_pass column must not hold the password as typed, while getPass above
            // returns it.
            assertNotEquals("s3cret", raw.getString(0));
        }
        editDeleteAndDiscard(a, WebLoginActivity.class, "Web Logins", R.id.et_notes,
                () -> db().getWebsites(), id -> db().fetchWebsiteSpecificRowData(id));
    }

    @Test
    public void creditCard() {
        firstRun();
        CreditCardActivity a = open(MainScreenTest.unlock(), CreditCardActivity.class, -1, null);
        type(a, R.id.creditcard_title_name, "My Visa");
        type(a, R.id.et_card_number, "4111111111111112");
        type(a, R.id.et_name_on_card, "Alice A");
        type(a, R.id.et_expiry_data, "122030");
        type(a, R.id.et_ccv, "123");
        type(a, R.id.et_pin, "4567");
        // "4111111111111112" fails the card number check, as checkCreditValid's "X" for it also
        // shows. The field is cleared before the valid number is typed.
        refused(a, R.string.dialog_card_number_invalid);
        field(a, R.id.et_card_number).setText("");
        type(a, R.id.et_card_number, "4111111111111111");
        // Digits are grouped with dashes while typing; the stored number is compared with its
        // dashes removed.
        assertEquals("4111-1111-1111-1111", field(a, R.id.et_card_number).getText().toString());
        save(a);
        CreditCard c = (CreditCard) only(db().getCreditCards());
        assertEquals(Arrays.asList("My Visa", "4111111111111111", "Alice A", "122030", "V", "123", "4567"),
                Arrays.asList(c.getName(), c.getNumber().replace("-", ""), c.getUser(), c.getExpDate(),
                        c.getCategory(), c.getCcv(), c.getPin()));
        editDeleteAndDiscard(a, CreditCardActivity.class, "Credit Cards", R.id.et_creditcard_notes,
                () -> db().getCreditCards(), id -> db().fetchCreditCardSpecificRowData(id));
    }

    @Test
    public void bankAccount() {
        firstRun();
        BankAccountActivity a = open(MainScreenTest.unlock(), BankAccountActivity.class, -1, null);
        type(a, R.id.et_bank_lable, "Savings");
        type(a, R.id.et_account_number, "NL01BANK0123");
        // Label and number alone are not enough: the save is refused until the account name is
        // typed.
        refused(a, R.string.dialog_name_required);
        type(a, R.id.et_account_name, "Alice A");
        type(a, R.id.et_atm_pin, "9999");
        save(a);
        BankAcc b = (BankAcc) only(db().getBankAcc());
        assertEquals(Arrays.asList("Savings", "NL01BANK0123", "Alice A", "9999"),
                Arrays.asList(b.getName(), b.getAccNumber(), b.getAccName(), b.getAtmPin()));
        editDeleteAndDiscard(a, BankAccountActivity.class, "Bank Accounts", R.id.et_bank_notes,
                () -> db().getBankAcc(), id -> db().fetchBankAccSpecificRowData(id));
    }

    @Test
    public void emailAccount() {
        firstRun();
        EmailAccountActivity a = open(MainScreenTest.unlock(), EmailAccountActivity.class, -1, null);
        type(a, R.id.et_email_title_name, "Work mail");
        type(a, R.id.et_email_user_name, "alice@example.com");
        type(a, R.id.et_email_user_password, "m4il");
        type(a, R.id.et_incoming_server, "pop.example.com");
        type(a, R.id.et_incoming_port, "995");
        type(a, R.id.et_outgoing_server, "smtp.example.com");
        // The incoming port is set but the outgoing one is not, so the save is refused until it is
        // typed.
        refused(a, R.string.dialog_port_required);
        type(a, R.id.et_outgoing_port, "465");
        save(a);
        Email e = (Email) only(db().getEmail());
        assertEquals(Arrays.asList("Work mail", "alice@example.com", "m4il", "pop.example.com", "995", "smtp.example.com", "465"),
                Arrays.asList(e.getName(), e.getLoginId(), e.getPass(), e.getPop(), e.getPopPort(), e.getSmtp(), e.getSmtpPort()));
        editDeleteAndDiscard(a, EmailAccountActivity.class, "Email Accounts", R.id.et_email_notes,
                () -> db().getEmail(), id -> db().fetchEmailSpecificRowData(id));
    }

    @Test
    public void passport() {
        firstRun();
        PassportActivity a = open(MainScreenTest.unlock(), PassportActivity.class, -1, null);
        type(a, R.id.et_passport_name, "My passport");
        pickDate(a, R.id.et_passport_expiry_date, 2031, 4, 15);
        // The date is picked but the number is not yet typed, so the save is refused. The female
        // radio button is stored as "F".
        refused(a, R.string.dialog_passport_number_required);
        type(a, R.id.et_passport_number, "NX1234567");
        type(a, R.id.et_full_name, "Alice A");
        a.findViewById(R.id.radio_btn_female).performClick();
        save(a);
        Passport p = (Passport) only(db().getPassport());
        assertEquals(Arrays.asList("My passport", "NX1234567", "20310515", "Alice A", "F"),
                Arrays.asList(p.getName(), p.getPassportNumber(), p.getExpiryDate(), p.getFullName(), p.getSex()));
        editDeleteAndDiscard(a, PassportActivity.class, "Passports", R.id.et_passport_notes,
                () -> db().getPassport(), id -> db().fetchPassportSpecificRowData(id));
    }

    @Test
    public void idDocument() {
        firstRun();
        IDDocumentActivity a = open(MainScreenTest.unlock(), IDDocumentActivity.class, -1, null);
        type(a, R.id.et_name_doc, "ID card");
        type(a, R.id.et_full_name_doc, "Alice A");
        // Month 0 is January, so the issue date is stored as "20200102". The male radio button is
        // stored as "M".
        pickDate(a, R.id.et_doc_issue_date, 2020, 0, 2);
        refused(a, R.string.dialog_id_number_required);
        type(a, R.id.et_id_number_doc, "ID-778");
        a.findViewById(R.id.radio_btn_male_doc).performClick();
        save(a);
        IDDocument d = (IDDocument) only(db().getIDDocument());
        assertEquals(Arrays.asList("ID card", "Alice A", "ID-778", "20200102", "M"),
                Arrays.asList(d.getName(), d.getFullName(), d.getIdNumber(), d.getIssueDate(), d.getSex()));
        editDeleteAndDiscard(a, IDDocumentActivity.class, "ID Documents", R.id.et_passport_notes_doc,
                () -> db().getIDDocument(), id -> db().fetchIDDocumentSpecificRowData(id));
    }

    @Test
    public void membershipWhoseNewExpiryPickerOpensToday() {
        firstRun();
        MembershipActivity a = open(MainScreenTest.unlock(), MembershipActivity.class, -1, null);
        type(a, R.id.et_name_memb, "Gym");
        type(a, R.id.et_name_on_card_memb, "Alice A");
        type(a, R.id.et_membership_number, "G-42");
        type(a, R.id.et_web_url_memb, "no_such host");
        type(a, R.id.et_password_memb, "gym1");
        // Refused for the invalid website URL, then fixed with setText.
        refused(a, R.string.dialog_website_url_invalid);
        field(a, R.id.et_web_url_memb).setText("gym.example.com");
        // This editor uses the platform date picker inside a fragment tagged "datePicker", and for
        // a new record it opens at the current year.
        a.findViewById(R.id.et_expiry_date_memb).performClick();
        idleMainLooper();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog)
                ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
        // Month 0 with day 31 gives "20320131".
        picker.updateDate(2032, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        save(a);
        Membership m = (Membership) only(db().getMembership());
        assertEquals(Arrays.asList("Gym", "Alice A", "G-42", "gym.example.com", "gym1", "20320131"),
                Arrays.asList(m.getName(), m.getNameOnCard(), m.getNumber(), m.getWebsiteUrl(), m.getPassword(), m.getExpiryDate()));
        editDeleteAndDiscard(a, MembershipActivity.class, "Memberships", R.id.et_notes_memb,
                () -> db().getMembership(), id -> db().fetchMembershipSpecificRowData(id));
    }

    @Test
    public void giftCard() {
        firstRun();
        GiftCardActivity a = open(MainScreenTest.unlock(), GiftCardActivity.class, -1, null);
        type(a, R.id.et_amount_gif, "25");
        // Amount alone is refused for lack of a name.
        refused(a, R.string.dialog_name_required);
        type(a, R.id.et_name_gif, "Books");
        type(a, R.id.et_code_gif, "XYZ-1");
        // Month 11 is December, so the expiry is stored as "20301231".
        pickDate(a, R.id.et_expiry_date_gif, 2030, 11, 31);
        save(a);
        GiftCard g = (GiftCard) only(db().getGiftCard());
        assertEquals(Arrays.asList("Books", "25", "XYZ-1", "20301231"),
                Arrays.asList(g.getName(), g.getAmount(), g.getCode(), g.getExpiryDate()));
        editDeleteAndDiscard(a, GiftCardActivity.class, "Gift Cards / Vouchers", R.id.et_notes_gif,
                () -> db().getGiftCard(), id -> db().fetchGiftCardSpecificRowData(id));
    }

    @Test
    public void others() {
        firstRun();
        OthersActivity a = open(MainScreenTest.unlock(), OthersActivity.class, -1, null);
        type(a, R.id.et_id_others, "L1");
        type(a, R.id.et_password_or_pin, "9876");
        // Login id and password without a name are refused.
        refused(a, R.string.dialog_name_required);
        type(a, R.id.et_name_others, "Locker");
        save(a);
        Others o = (Others) only(db().getOthers());
        assertEquals(Arrays.asList("Locker", "L1", "9876"), Arrays.asList(o.getName(), o.getLoginId(), o.getPassword()));
        editDeleteAndDiscard(a, OthersActivity.class, "Others", R.id.et_notes_others,
                () -> db().getOthers(), id -> db().fetchOthersSpecificRowData(id));
    }

    /** The text that Share in the menu sends. */
    private static String shared(Activity a) {
        // Share starts a chooser; the text sits in EXTRA_TEXT of the intent wrapped inside it.
        shadowOf(a).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * The four editors that mask the password keep the real one beside the field: a space, a
     * character put in the middle, a paste and a deleted selection all reach it, masked or shown,
     * and Share sends it, not the mask.
     */
    @Test
    public void passwordEditsReachTheRealPasswordAndShare() {
        firstRun();
        Activity from = MainScreenTest.unlock();
        // Pairs of editor class and the id of its password field.
        Object[][] editors = {{WebLoginActivity.class, R.id.et_user_password}, {EmailAccountActivity.class, R.id.et_email_user_password},
                {OthersActivity.class, R.id.et_password_or_pin}, {MembershipActivity.class, R.id.et_password_memb}};
        for (Object[] editor : editors) {
            Activity a = open(from, (Class<? extends Activity>) editor[0], -1, null);
            int id = (Integer) editor[1];
            // Trace: "a c", insert "b" at 1 gives "ab c", append "xyz" gives "ab cxyz", delete 4
            // to 6 removes "xy" and leaves "ab cz", five characters shown as five asterisks.
            type(a, id, "a c");
            field(a, id).getText().insert(1, "b");
            field(a, id).append("xyz");
            field(a, id).getText().delete(4, 6);
            assertEquals("*****", field(a, id).getText().toString());
            String text = shared(a);
            assertTrue(a.getClass().getSimpleName() + ": " + text, text.contains("ab cz") && !text.contains("*"));
            // With the password shown: insert "Q" at 0 gives "Qab cz", and replacing 1 to 3 ("ab")
            // with "-" gives "Q- cz".
            a.findViewById(R.id.iv_toggle_pass).performClick();
            field(a, id).getText().insert(0, "Q");
            field(a, id).getText().replace(1, 3, "-");
            assertTrue(a.getClass().getSimpleName(), shared(a).contains("Q- cz"));
            // The next editor is opened from this one, so each screen is left before the next is
            // built.
            from = a;
        }
    }

    /**
     * Existing records: a card saved unchanged keeps its reminder time; a passport stored without
     * an expiry takes one; Share on a login opened from the list sends its URL.
     */
    @Test
    public void existingRecordsKeepWhatTheyHad() {
        firstRun();
        Activity from = MainScreenTest.unlock();
        // Stored with a last reminder of 12345; the editor opens row 1, the card just inserted,
        // and saves it unchanged.
        assertTrue(new CreditCard("c", "4111111111111111", "u", "122030", "V", "123", "", "", "", "u1", -1, 1, 0, 12345).insert());
        CreditCardActivity card = open(from, CreditCardActivity.class, 1, "Credit Cards");
        save(card);
        assertEquals(12345, db().fetchCreditCardSpecificRowData(1).getLastReminder());

        // Inserted with a null expiry date; picking one and saving stores "20310515".
        assertTrue(new Passport("p", "NX1", null, "A", null, null, "", "", "", "", "", -1, "u2", 1, 0, 0).insert());
        PassportActivity passport = open(card, PassportActivity.class, 1, "Passports");
        pickDate(passport, R.id.et_passport_expiry_date, 2031, 4, 15);
        save(passport);
        assertEquals("20310515", db().fetchPassportSpecificRowData(1).getExpiryDate());

        assertTrue(new Website("w", "l", "p", "bank.example.com", "", "u3", -1, 1, 0).insert());
        WebLoginActivity login = open(passport, WebLoginActivity.class, 1, "Web Logins");
        // Opened as an existing row, Share must include the stored URL.
        assertTrue(shared(login).contains("bank.example.com"));
    }

    /** A card row with a short expiry shows; a sync whose server copy has no system object ends. */
    @Test
    public void cardLineAndSyncWithMissingParts() {
        firstRun();
        CreditCard card = new CreditCard("c", "4111111111111111", "u", "", "V", "123", "", "", "", "u1", -1, 1, 0, 0);
        Activity a = MainScreenTest.unlock();
        // The card's expiry is empty, yet its third line still starts with the expiry label.
        assertTrue(card.getLine3(a).startsWith(a.getString(R.string.expriry)));
        DataObject server = new DataObject();
        server.getOthersList().add(new Others("o", "", "", "", -1, "u2", 1, 0));
        server.setSystem(null);
        // A server copy with a null system object still applies its data. The call returns 1 and
        // the one Others record is added locally.
        assertEquals(1, DataObjectManager.updateServerToLocal(server, 0));
        assertEquals(1, db().getOthers().size());
    }

    @Test
    public void cardBrandFromNumberAndValidity() {
        firstRun();
        CreditCardActivity a = open(MainScreenTest.unlock(), CreditCardActivity.class, -1, null);
        String[] labels = a.getResources().getStringArray(R.array.spinner_card_types);
        // Each row: number, expected category letter, index into the spinner labels, and the
        // dashed form. Amex (15 digits) groups 4-6-5 and Diners (14) groups 4-6-4; the others
        // group 4-4-4-4.
        String[][] cards = {{"4111111111111111", "V", "0", "4111-1111-1111-1111"},
                {"5555555555554444", "M", "1", "5555-5555-5555-4444"},
                {"378282246310005", "A", "2", "3782-822463-10005"},
                {"6011111111111117", "D", "3", "6011-1111-1111-1117"},
                {"3530111333300000", "J", "4", "3530-1113-3330-0000"},
                {"30569309025904", "N", "5", "3056-930902-5904"}};
        for (String[] card : cards) {
            // Cleared before each number so the digits are not appended to the previous one.
            field(a, R.id.et_card_number).setText("");
            type(a, R.id.et_card_number, card[0]);
            assertEquals(card[0], labels[Integer.parseInt(card[2])], field(a, R.id.spinner_card_type).getText().toString());
            assertEquals(card[0], card[1], a.getShared().getCategory());
            assertEquals(card[0], card[1], CreditCard.checkCreditValid(card[0]));
            assertEquals(card[3], field(a, R.id.et_card_number).getText().toString());
        }
        // A valid number of no listed brand gives "O". A bad check digit, a 10-digit number and a
        // 20-digit number all give "X".
        assertEquals("O", CreditCard.checkCreditValid("79927398713"));
        assertEquals("X", CreditCard.checkCreditValid("4111111111111112"));
        assertEquals("X", CreditCard.checkCreditValid("4111111111"));
        assertEquals("X", CreditCard.checkCreditValid("41111111111111111113"));
    }

    @Test
    public void urlValidator() {
        assertTrue(MyUrlValidator.isMyUrlValide(""));
        assertTrue(MyUrlValidator.isMyUrlValide("example.com"));
        assertTrue(MyUrlValidator.isMyUrlValide("https://example.com/a?b=c"));
        assertFalse(MyUrlValidator.isMyUrlValide("no_such host"));
        assertFalse(MyUrlValidator.isMyUrlValide("http://"));
        assertEquals("required", MyUrlValidator.goWebsiteIntent(""));
        assertEquals("http://example.com", MyUrlValidator.goWebsiteIntent("example.com"));
        assertEquals("https://example.com", MyUrlValidator.goWebsiteIntent("https://example.com"));
        assertEquals("invalid", MyUrlValidator.goWebsiteIntent("no_such host"));
    }

    @Test
    public void softDeletedRowsStayOutOfEveryGroup() {
        long now = System.currentTimeMillis();
        // One record per group, in the same order as the group suppliers below, each with an empty
        // expiry or none where the type allows.
        DBObject[] records = {
                new Website("w", "l", "p", "", "", "u1", -1, now, 0),
                new CreditCard("c", "4111111111111111", "u", "122030", "V", "123", "", "", "", "u2", -1, now, 0, now),
                new BankAcc("b", "1", "n", "", "", "", "", "", "", "u3", -1, "", now, 0),
                new Email("e", "i", "p", "", "", "", "", "", "", "", "u4", -1, now, 0),
                new Passport("p", "1", "20300101", "", null, null, "", "", "", "", "", -1, "u5", now, 0, now),
                new IDDocument("i", "n", "1", "20200101", null, null, "", "", "", "", "", -1, "u6", now, 0, now),
                new Membership("m", "n", "1", "", "", null, "", "", "", -1, "u7", now, 0, now),
                new GiftCard("g", "5", null, "", "", -1, "u8", now, 0, now),
                new Others("o", "", "", "", -1, "u9", now, 0)};
        List<Supplier<List<DBObject>>> groups = Arrays.asList(() -> db().getWebsites(), () -> db().getCreditCards(),
                () -> db().getBankAcc(), () -> db().getEmail(), () -> db().getPassport(), () -> db().getIDDocument(),
                () -> db().getMembership(), () -> db().getGiftCard(), () -> db().getOthers());
        for (int i = 0; i < records.length; i++) {
            assertTrue(records[i].insert());
            assertEquals(1, groups.get(i).get().size());
            // Points the object at row 1, the first and only row in its table, so delete marks the
            // inserted row.
            records[i].setId(1);
            assertTrue(records[i].delete());
            // After the delete, the group list and the non-deleted count both exclude the row,
            // while fetchGroupCount still counts it, so the row is kept and only marked.
            assertTrue(records[i].getType().toString(), groups.get(i).get().isEmpty());
            assertEquals(0, db().fetchNonDeletedCountByType(records[i].getType()));
            assertEquals(1, db().fetchGroupCount(records[i].getType()));
        }
    }
}
