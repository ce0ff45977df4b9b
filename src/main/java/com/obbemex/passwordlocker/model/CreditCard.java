/*
 * Represents one stored credit card record and moves it between memory, an encrypted database row,
 * display text and CSV. insert and update encrypt every text field with KeyEncryption before
 * passing them to the DbAdapter singleton, and load reads a Cursor row and decrypts the same
 * fields, so values held in memory are plain text while the row holds ciphertext. The display
 * methods build text for a Context from the number, the expiry and the card type. getCSVValues,
 * getCSVFields and importCSVFields share the column order fixed by the CSV_ constants.
 * checkCreditValid is a static check of a card number that returns a one-letter code.
 */
package com.obbemex.passwordlocker.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.passwordlocker.Constants;
import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.encryption.KeyEncryption;

import java.util.ArrayList;

public class CreditCard extends DBObject {

    /**
     * Column names used both by load, which looks each one up by name in the Cursor, and by
     * PROJECTION; the card type field is stored under the column named by CC_CATEGORY.
     */
    public static final String TABLE_NAME = "creditcard";
    public static final String UUID = "uuid";
    public static final String ID = "id";
    public static final String CC_LABEL = "cc_label";
    public static final String CC_NO = "cc_no";
    public static final String CC_CCV = "cc_ccv";
    public static final String CC_EXP = "cc_exp";
    public static final String CC_CATEGORY = "cc_type";
    public static final String CC_USER = "cc_user";
    public static final String CC_PIN = "cc_pin";
    public static final String CC_REWARD_URL = "cc_reward_url";
    public static final String CC_NOTES = "cc_notes";
    public static final String UPDATE_TIME = "update_time";
    public static final String DELETED = "deleted";
    public static final String CC_LAST_REMINDER = "cc_last_reminder";
    /**
     * Lists every column that load reads, so a query built from it gives load all the columns it
     * asks the Cursor for.
     */
    public static final String[] PROJECTION = {ID, UUID, CC_LABEL, CC_NO, CC_USER, CC_EXP, CC_CATEGORY, CC_CCV,
        CC_PIN, CC_REWARD_URL, CC_NOTES, UPDATE_TIME, DELETED, CC_LAST_REMINDER};

    /**
     * Zero-based positions of the fields in a CSV row; they match the order of getCSVValues and
     * getCSVFields, and importCSVFields reports position + 1 as the column number in its error
     * messages.
     */
    public static final int CSV_LABEL = 0;
    public static final int CSV_NUMBER = 1;
    public static final int CSV_USER = 2;
    public static final int CSV_EXP = 3;
    public static final int CSV_CATEGORY = 4;
    public static final int CSV_CCV = 5;
    public static final int CSV_PIN = 6;
    public static final int CSV_URL = 7;
    public static final int CSV_NOTES = 8;

    private String number;
    private String user;
    private String expDate;
    private String ccv;
    private String pin;
    private String category;
    private String rewardsSiteUrl;
    /**
     * Kept as a long and passed to the adapter as is, unlike the text fields, which are encrypted.
     */
    private long lastReminder;

    /**
     * The base constructor gives a new record a random UUID; id and the other fields keep their
     * defaults until set or loaded.
     */
    public CreditCard() {
        super();
    }

    /**
     * Used by clone to copy every field; the card type arrives as cate and the label as name.
     */
    public CreditCard(String name, String number, String user, String exp, String cate, String ccv, String pin,
                      String rewardSite, String notes, String uuid, int id, long modTime, int deleted, long lastReminder) {
        super(uuid, id, name, notes, modTime, deleted);
        this.number = number;
        this.user = user;
        this.expDate = exp;
        this.category = cate;
        this.ccv = ccv;
        this.pin = pin;
        this.rewardsSiteUrl = rewardSite;
        this.lastReminder = lastReminder;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getCcv() {
        return ccv;
    }

    public void setCcv(String ccv) {
        this.ccv = ccv;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRewardsSiteUrl() {
        return rewardsSiteUrl;
    }

    public void setRewardsSiteUrl(String rewardsSiteUrl) {
        this.rewardsSiteUrl = rewardsSiteUrl;
    }

    @Override
    public int getDeleted() {
        return deleted;
    }

    @Override
    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public long getLastReminder() {
        return lastReminder;
    }

    public void setLastReminder(long lastReminder) {
        this.lastReminder = lastReminder;
    }

    @Override
    public boolean isFound(String filterKey) {

        // Builds a word list from the lower-cased label, card holder, card type and notes, split
        // on single spaces; notes may be null, the other three are split without a null check.
        String[] labels = name.toLowerCase().split(" ");
        String[] cardHolders = user.toLowerCase().split(" ");
        String[] cardTypes = category.toLowerCase().split(" ");
        String[] urls = null;
        if (notes != null) {
            urls = notes.toLowerCase().split(" ");
        }

        ArrayList<String> resultList = new ArrayList<String>();

        for (String key : labels) {
            resultList.add(key);
        }
        for (String key : cardHolders) {
            resultList.add(key);
        }
        for (String key : cardTypes) {
            resultList.add(key);
        }

        if (urls != null) {
            for (String key : urls) {
                resultList.add(key);
            }
        }

        String[] searchKeys = resultList.toArray(new String[resultList.size()]);
        for (String key : searchKeys) {
            // A record matches when any word starts with filterKey; filterKey is not lower-cased
            // here, so an upper-case letter in it never matches a word.
            if (key.startsWith(filterKey)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getLine1() {
        return name;
    }

    @Override
    public String getLine2(Context context) {
        // The card number is appended in full right after the resource label, with no added
        // separator.
        return context.getString(R.string.card_no) + number;
    }

    @Override
    public String getLine3(Context context) {
        String strExpiry = context.getString(R.string.expriry);
        String strCCV = context.getString(R.string.ccv);
        String strPin = context.getString(R.string.pin);
        // As in getFormattedData, a value shorter than six characters is shown as empty.
        String strExpDate = expDate.length() > 5 ? convertExpDateFormatWithDash(expDate) : "";
        // Expiry, CCV and PIN are joined with single spaces, each after its own resource label.
        return strExpiry + strExpDate + " " + strCCV + ccv + " " + strPin + pin;
    }

    @Override
    public boolean insert() {

        String enName;
        String enNum;
        String enUser;
        String enExp;
        String enCate;
        String enCCV;
        String enPin;
        String enRewardSite;
        String enNotes;

        // All nine fields are encrypted before the database is touched, so a failure in any one
        // returns false and writes nothing.
        try {
            KeyEncryption enc = new KeyEncryption();

            enName = enc.encryptString(name);
            enNum = enc.encryptString(number);
            enUser = enc.encryptString(user);
            enExp = enc.encryptString(expDate);
            enCate = enc.encryptString(category);
            enCCV = enc.encryptString(ccv);
            enPin = enc.encryptString(pin);
            enRewardSite = enc.encryptString(rewardsSiteUrl);
            enNotes = enc.encryptString(notes);

            // modTime is updated only after every encryption has succeeded, and the new value is
            // the one written with the row.
            modTime = System.currentTimeMillis();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        DbAdapter adapter = DbAdapter.getSingleInstance();
        long id = adapter.insertCredit(uuid, enName, enNum, enUser, enExp, enCate, enCCV, enPin, enRewardSite, enNotes, modTime, lastReminder);

        // The adapter's result is treated as a failure only when it is -1; the returned row id is
        // not stored in this object.
        return id != -1;
    }

    @Override
    public boolean update() {
        String enName;
        String enNum;
        String enUser;
        String enExp;
        String enCate;
        String enCCV;
        String enPin;
        String enRewardSite;
        String enNotes;

        // Same encryption steps as insert; the row is chosen by id, and the current deleted flag
        // and lastReminder are written with it.
        try {
            KeyEncryption enc = new KeyEncryption();

            enName = enc.encryptString(name);
            enNum = enc.encryptString(number);
            enUser = enc.encryptString(user);
            enExp = enc.encryptString(expDate);
            enCate = enc.encryptString(category);
            enCCV = enc.encryptString(ccv);
            enPin = enc.encryptString(pin);
            enRewardSite = enc.encryptString(rewardsSiteUrl);
            enNotes = enc.encryptString(notes);

            modTime = System.currentTimeMillis();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        DbAdapter adapter = DbAdapter.getSingleInstance();
        long n = adapter.updateCreditCard(id, enName, enNum, enUser, enExp, enCate, enCCV, enPin, enRewardSite,
                enNotes, modTime, lastReminder, deleted);
        // Any result of zero or more counts as success.
        return n > -1;
    }

    @Override
    public boolean delete() {
        DbAdapter adapter = DbAdapter.getSingleInstance();
        // Removes the row by id alone; uuid is not used.
        long n = adapter.deleteCreditCard(id);
        return n > -1;
    }

    @Override
    public boolean load(Cursor cursor) {
        // Reads the stored, still encrypted values first and decrypts them afterwards, so every
        // column is fetched before any decryption runs.
        try {
            id = cursor.getInt(cursor.getColumnIndex(ID));
            uuid = cursor.getString(cursor.getColumnIndex(UUID));
            name = cursor.getString(cursor.getColumnIndex(CC_LABEL));
            number = cursor.getString(cursor.getColumnIndex(CC_NO));
            user = cursor.getString(cursor.getColumnIndex(CC_USER));
            expDate = cursor.getString(cursor.getColumnIndex(CC_EXP));
            category = cursor.getString(cursor.getColumnIndex(CC_CATEGORY));
            ccv = cursor.getString(cursor.getColumnIndex(CC_CCV));
            pin = cursor.getString(cursor.getColumnIndex(CC_PIN));
            rewardsSiteUrl = cursor.getString(cursor.getColumnIndex(CC_REWARD_URL));
            notes = cursor.getString(cursor.getColumnIndex(CC_NOTES));
            modTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
            deleted = cursor.getInt(cursor.getColumnIndex(DELETED));
            lastReminder = cursor.getLong(cursor.getColumnIndex(CC_LAST_REMINDER));

            // Decrypts the nine text fields that insert and update encrypt; id, modTime, deleted
            // and lastReminder are used as read.
            KeyEncryption enc = new KeyEncryption();

            name = enc.decryptString(name);
            number = enc.decryptString(number);
            user = enc.decryptString(user);
            expDate = enc.decryptString(expDate);
            category = enc.decryptString(category);
            ccv = enc.decryptString(ccv);
            pin = enc.decryptString(pin);
            rewardsSiteUrl = enc.decryptString(rewardsSiteUrl);
            notes = enc.decryptString(notes);

            return true;
        } catch (Exception e) {
            // On any exception, fields assigned before the failure keep their new values, so the
            // object may be partly loaded when false is returned.
            return false;
        }
    }

    @Override
    public Model.TYPE getType() {
        return Model.TYPE.CREDIT_CARD;
    }

    @Override
    public CreditCard clone() {
        // Builds a new object through the full constructor; isShowPassword is not passed to it and
        // starts false in the copy.
        CreditCard card = new CreditCard(name, number, user, expDate, category, ccv, pin, rewardsSiteUrl, notes,
                uuid, id, modTime, deleted, lastReminder);
        return card;
    }

    @Override
    public String getFormattedData(Context context) {
        // Titles and data are parallel arrays; getFormatted pairs them by index and prints N/A for
        // a null value.
        String[] titles = {getRes(context, R.string.tv_credit_number), getRes(context, R.string.tv_name_on_card),
                getRes(context, R.string.tv_expiry_data), getRes(context, R.string.tv_card_type), getRes(context, R.string.tv_ccv), getRes(context, R.string.tv_pin),
                getRes(context, R.string.rewards_site_url), getRes(context, R.string.notes)};
        String strExpDate = "";
        // Only a value of six or more characters is formatted; shorter values are shown as an
        // empty string.
        if (expDate.length() > 5) {
            strExpDate = convertExpDateFormatWithDash(expDate);
        }
        // The stored card type key is turned into its display label by setCardType.
        String[] data = {number, user, strExpDate, setCardType(context, category), ccv, pin, rewardsSiteUrl, notes};

        return getFormatted(titles, data);
    }

    /**
     * Looks up key in Constants.arrCardType and returns the entry at the same index in the
     * spinner_card_types resource array, so both arrays must keep the same order; an unknown key
     * gives an empty string.
     */
    private String setCardType(Context ctx, String key) {

        String[] cardTypeKey = Constants.arrCardType;
        String[] cardTypeValue = ctx.getResources().getStringArray(R.array.spinner_card_types);
        int numOfCardType = cardTypeKey.length;

        for (int i = 0; i < numOfCardType; i++) {
            if (key.equals(cardTypeKey[i])) {
                return cardTypeValue[i];
            }
        }
        return "";
    }

    /**
     * Splits a month-year value such as 032027 into 03-2027; the input needs at least six
     * characters, and any past the sixth are dropped.
     */
    public static String convertExpDateFormatWithDash(String num) {
        return num.substring(0, 2) + "-" + num.substring(2, 6);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getCSVValues() {
        // Values are exported raw, so the expiry keeps its stored form and the card type its key,
        // not the display label.
        return new String[]{name, number, user, expDate, category, ccv, pin, rewardsSiteUrl, notes};
    }

    @Override
    public String[] getCSVFields(Context context) {
        return new String[]{context.getString(R.string.csv_label),
                context.getString(R.string.tv_credit_number),
                context.getString(R.string.tv_name_on_card),
                context.getString(R.string.csv_exiry_date_title),
                context.getString(R.string.tv_card_type),
                context.getString(R.string.tv_ccv),
                context.getString(R.string.tv_pin),
                context.getString(R.string.rewards_site_url),
                context.getString(R.string.notes)};
    }

    @Override
    public boolean importCSVFields(String[] arr, Model.ModelValidator mValidator, Context context) throws Exception {
        if (arr == null) {
            return false;
        }

        int numOfCSVField = getCSVFields(context).length;

        // Rejects a short row up front, so the fixed indexes below cannot go past the end of arr.
        if (arr.length < numOfCSVField) {
            throw new Exception(mValidator.getLengthError(numOfCSVField));
        }

        String value;

        try {
            value = arr[CSV_LABEL];
            name = mValidator.validateStringWithException(value);
        } catch (Exception e) {
            // Error messages take the form column text, a colon, then the validator's message.
            throw new Exception(mValidator.getColumn(CSV_LABEL + 1) + ":" +
                    e.getMessage());
        }

        try {
            value = arr[CSV_NUMBER];
            number = mValidator.validateStringWithException(value);
            // The number is first checked as a non-empty string, then replaced by the result of
            // the card number check on the same raw value.
            number = mValidator.validateCreditCard(value);
        } catch (Exception e) {
            throw new Exception(mValidator.getColumn(CSV_NUMBER + 1) + ":" +
                    e.getMessage());
        }

        try {
            value = arr[CSV_USER];
            user = mValidator.validateStringWithException(value);
        } catch (Exception e) {
            throw new Exception(mValidator.getColumn(CSV_USER + 1) + ":" +
                    e.getMessage());
        }

        try {
            value = arr[CSV_EXP];
            expDate = mValidator.validateStringWithException(value);
            // The expiry must parse as month then four-digit year, which is the six-character form
            // that convertExpDateFormatWithDash expects.
            expDate = mValidator.validateDateFormat(value, "MMyyyy");
        } catch (Exception e) {
            throw new Exception(mValidator.getColumn(CSV_EXP + 1) + ":" +
                    e.getMessage());
        }

        try {
            value = arr[CSV_CATEGORY];
            category = mValidator.validateStringWithException(value);
            // The stored value is whatever validateCreditCardType returns for the raw text, which
            // is then used as a key by setCardType.
            category = mValidator.validateCreditCardType(value);
        } catch (Exception e) {
            throw new Exception(mValidator.getColumn(CSV_CATEGORY + 1) + ":" +
                    e.getMessage());
        }
        try {
            value = arr[CSV_CCV];
            // The results of the first two checks are discarded; they only throw on bad input, and
            // ccv comes from validateNumber.
            mValidator.validateStringWithException(value);
            mValidator.validateStringLength(value, 3, 4);
            ccv = mValidator.validateNumber(value, false);
        } catch (Exception e) {
            throw new Exception(mValidator.getColumn(CSV_CCV + 1) + ":" +
                    e.getMessage());
        }

        try {
            value = arr[CSV_PIN];
            // PIN has no separate empty check; it must be 4 to 12 characters and numeric.
            mValidator.validateStringLength(value, 4, 12);
            pin = mValidator.validateNumber(value, false);
        } catch (Exception e) {
            throw new Exception(mValidator.getColumn(CSV_PIN + 1) + ":" +
                    e.getMessage());
        }

        try {
            value = arr[CSV_URL];
            rewardsSiteUrl = mValidator.validateURL(value);
        } catch (Exception e) {
            throw new Exception(mValidator.getColumn(CSV_URL + 1) + ":" +
                    e.getMessage());
        }

        // Notes are validated outside any try, so an exception here reaches the caller without a
        // column prefix.
        notes = mValidator.validateString(arr[CSV_NOTES]);

        return true;
    }


    /**
     * Runs a check-digit test on a card number and returns X when it fails, or a one-letter code
     * for the first number pattern that matches.
     */
    public static String checkCreditValid(String controlNumber) {
        int identifier;
        // Dashes are removed before the length and digit checks, so 1234-5678 counts as 8 digits.
        if (controlNumber.contains("-")) {
            controlNumber = controlNumber.replaceAll("-", "");
        }
        int d = controlNumber.length();
        // After removing dashes the number must have 11 to 19 characters, all digits.
        if (d > 19 || d < 11) {
            return "X";
        }
        for (int i = 0; i < controlNumber.length(); i++) {
            if (Character.isDigit(controlNumber.charAt(i)) == false)
                return "X";
        }
        // The last digit is the check digit; the rest is the payload that gets summed.
        identifier = Integer.parseInt(controlNumber.substring(controlNumber.length() - 1, controlNumber.length()));
        String payload = controlNumber.substring(0, controlNumber.length() - 1);
        int sum1 = 0;
        int sum2 = 0;
        String reversed = new StringBuffer(payload).reverse().toString();
        int[] arraySum1 = new int[reversed.length()];
        for (int i = 0; i < reversed.length(); i++) {
            arraySum1[i] = Character.digit(reversed.charAt(i), 10);
        }
        // Doubles every second digit of the reversed payload starting with the first, that is, the
        // digit next to the check digit; a doubled value over 9 has 9 taken off, so 8 becomes 16
        // and then 7.
        for (int i = 0; i < reversed.length(); i += 2) {
            int digit = arraySum1[i] *= 2;
            if (digit > 9)
                digit -= 9;
            arraySum1[i] = digit;
        }
        for (int i = 0; i < reversed.length(); i++) {
            sum1 += arraySum1[i];
        }
        // For 79927398713 the payload reversed is 1789372997; doubled positions give 2+7+6+4+9 =
        // 28 and the rest 7+9+7+9+7 = 39, so sum1 = 67, and 3 + 67 % 10 = 10, which passes.
        sum2 = identifier + sum1 % 10;
        if (sum2 % 10 == 0) {
            // Patterns are tried in order and the first match decides the letter; the 79927398713
            // example passes the digit test but matches none, so it gets O.
            if (controlNumber.matches("^4[0-9]{12}(?:[0-9]{3})?$")) {
                return "V"; //VISA CARD
            } else if (controlNumber.matches("^5[1-5][0-9]{14}$")) {
                return "M"; //MASTER CARD
            } else if (controlNumber.matches("^3[47][0-9]{13}$")) {
                return "A"; //AMERICAN EXPRESS CARD
            } else if (controlNumber.matches(
                    "^6(?:011|5[0-9]{2})[0-9]{12}$")) {
                return "D"; //DISCOVER CARD
            } else if (controlNumber.matches(
                    "^(?:2131|1800|35\\d{3})\\d{11}$")) {
                return "J"; //JCB CARD
            } else if (controlNumber.matches(
                    "^3(?:0[0-5]|[68][0-9])[0-9]{11}$")) {
                return "N"; //DINERS CLUB CARD
            } else {
                // Passes the check-digit test but matches no known pattern.
                return "O";
            }
        } else {
            return "X";
        }
    }

}
