/*
 * Holds one bank-account entry in plain text and converts it to and from the bank table, CSV rows
 * and display strings. insert and update encrypt every text field with a new KeyEncryption, stamp
 * modTime, and pass the ciphertext to the DbAdapter singleton; load reads a Cursor row and
 * decrypts it back. The label, notes, uuid, id, modTime and deleted fields belong to the DBObject
 * superclass. getCSVValues, getCSVFields and importCSVFields share the ten-column order, and the
 * list lines and search both work on the decrypted values.
 */
package com.obbemex.passwordlocker.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.encryption.KeyEncryption;

import java.util.ArrayList;
import java.util.List;

public class BankAcc extends DBObject {

    /**
     * These fields hold plain text while in memory; only the copies written to the database are
     * encrypted.
     */
    private String accNumber;
    private String accName;
    private String atmPin;
    private String accType;
    private String phonePin;
    private String phoneNo;
    private String bank;
    private String hotline;

    /**
     * Column positions in a CSV row. getCSVValues, getCSVFields and importCSVFields all follow
     * this order, so change them together.
     */
    public static final int CSV_LABEL = 0;
    public static final int CSV_ACC_NO = 1;
    public static final int CSV_ACC_NAME = 2;
    public static final int CSV_ATM_PIN = 3;
    public static final int CSV_ACC_TYPE = 4;
    public static final int CSV_PHONE_PIN = 5;
    public static final int CSV_PHONE_NO = 6;
    public static final int CSV_BANK = 7;
    public static final int CSV_HOTLINE = 8;
    public static final int CSV_NOTES = 9;

    /**
     * load reads each column by these names. ID, UUID, UPDATE_TIME and DELETED are stored as they
     * are, while the other columns hold ciphertext.
     */
    public static final String TABLE_NAME = "bank";
    public static final String ID = "id";
    public static final String UUID = "uuid";
    public static final String BANK_LABEL = "bank_label";
    public static final String ACC_NO = "acc_no";
    public static final String ACC_NAME = "acc_name";
    public static final String ACC_ATM_PIN = "acc_atm_pin";
    public static final String ACC_TYPE = "acc_type";
    public static final String ACC_PHONE_PIN = "acc_phone_pin";
    public static final String ACC_PHONE_NO = "acc_phone_no";
    public static final String ACC_BANK_NAME = "acc_bank_name";

    public static final String ACC_HOTLINE = "acc_hotline";
    public static final String ACC_NOTES = "acc_notes";
    public static final String UPDATE_TIME = "update_time";
    public static final String DELETED = "deleted";

    /**
     * Lists all fourteen columns that load reads.
     */
    public static String[] PROJECTION = new String[]{
            ID,
            UUID,
            BANK_LABEL,
            ACC_NO,
            ACC_NAME,
            ACC_ATM_PIN,
            ACC_TYPE,
            ACC_PHONE_PIN,
            ACC_PHONE_NO,
            ACC_BANK_NAME,
            ACC_HOTLINE,
            ACC_NOTES,
            UPDATE_TIME,
            DELETED};

    /**
     * Creates an empty entry for load or importCSVFields to fill.
     */
    public BankAcc() {
    }


    /**
     * The label comes first, but uuid, id, notes, modTime and deleted follow the bank fields and
     * go to DBObject. clone passes its arguments in this same order, so any reordering here must
     * be mirrored there.
     */
    public BankAcc(String name, String accNumber, String accName, String atmPin,
                   String accType, String phonePin, String phoneNo, String bank,
                   String hotline,  String uuid, int id, String notes, long modTime, int deleted) {

        super(uuid, id, name, notes, modTime, deleted);

        this.accNumber = accNumber;
        this.accName = accName;
        this.atmPin = atmPin;
        this.accType = accType;
        this.phonePin = phonePin;
        this.phoneNo = phoneNo;
        this.bank = bank;
        this.hotline = hotline;

    }

    @Override
    public String getLine1() {
        // acc_label
        return this.name;
    }

    @Override
    public String getLine2(Context context) {
        // String concatenation turns a null account number into the text "null".
        return context.getString(R.string.acc_no_hearder) + this.accNumber;
    }

    @Override
    public String getLine3(Context context) {
        // atm_pin
        String atmPin = context.getString(R.string.atm_pin_hearder);

        // phone_pin
        String phonePin = context.getString(R.string.phone_pin_hearder);

        // Two tabs separate the ATM PIN part from the phone PIN part on one line, and a null PIN
        // prints as "null".
        return atmPin + this.atmPin + "\t\t" + phonePin + this.phonePin;
    }


    /**
     * Encrypts the label, the eight bank fields and the notes, ten values in all. If any one of
     * them throws, nothing is written and the result is false. id and deleted are not passed, and
     * success means the adapter returned a row id other than -1.
     */
    @Override
    public boolean insert() {

        String encName;
        String encAccNumber;
        String encAccName;
        String encAtmPin;
        String encAccType;
        String encPhonePin;
        String encPhoneNo;
        String encBank;
        String encHotline;
        String encNotes;

        try {
            KeyEncryption enc = new KeyEncryption();

            encName = enc.encryptString(name);
            encAccNumber = enc.encryptString(accNumber);
            encAccName = enc.encryptString(accName);
            encAtmPin = enc.encryptString(atmPin);
            encAccType = enc.encryptString(accType);
            encPhonePin = enc.encryptString(phonePin);
            encPhoneNo = enc.encryptString(phoneNo);
            encBank = enc.encryptString(bank);
            encHotline = enc.encryptString(hotline);
            encNotes = enc.encryptString(notes);

            // The time is set only after every encryption succeeds but before the write, so a
            // failed write still leaves the new time on this object.
            this.modTime = System.currentTimeMillis();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        long newRowId = DbAdapter.getSingleInstance().insertBankAccount(uuid, encName, encAccNumber, encAccName,
                encAtmPin, encAccType, encPhonePin, encPhoneNo, encBank, encHotline, encNotes, modTime);

        return (newRowId != -1) ? true : false;
    }

    /**
     * Fills every field from the current row, then decrypts the ten text fields in place. Any
     * exception returns false, and fields assigned before it keep their raw database values. So on
     * false the object may hold ciphertext and should not be shown or saved.
     */
    @Override
    public boolean load(Cursor c) {

        try {

            this.id = c.getInt(c.getColumnIndex(ID));
            this.uuid = c.getString(c.getColumnIndex(UUID));
            this.name = c.getString(c.getColumnIndex(BANK_LABEL));
            this.accNumber = c.getString(c.getColumnIndex(ACC_NO));
            this.accName = c.getString(c.getColumnIndex(ACC_NAME));
            this.atmPin = c.getString(c.getColumnIndex(ACC_ATM_PIN));
            this.accType = c.getString(c.getColumnIndex(ACC_TYPE));
            this.phonePin = c.getString(c.getColumnIndex(ACC_PHONE_PIN));
            this.phoneNo = c.getString(c.getColumnIndex(ACC_PHONE_NO));
            this.bank = c.getString(c.getColumnIndex(ACC_BANK_NAME));
            this.hotline = c.getString(c.getColumnIndex(ACC_HOTLINE));
            this.notes = c.getString(c.getColumnIndex(ACC_NOTES));
            this.modTime = c.getLong(c.getColumnIndex(UPDATE_TIME));
            this.deleted = c.getInt(c.getColumnIndex(DELETED));

            // id, uuid, modTime and deleted keep their stored values and are never decrypted.
            KeyEncryption enc = new KeyEncryption();

            // decrypt string here
            this.name = enc.decryptString(name);
            this.accNumber = enc.decryptString(accNumber);
            this.accName = enc.decryptString(accName);
            this.atmPin = enc.decryptString(atmPin);
            this.accType = enc.decryptString(accType);
            this.phonePin = enc.decryptString(phonePin);
            this.phoneNo = enc.decryptString(phoneNo);
            this.bank = enc.decryptString(bank);
            this.hotline = enc.decryptString(hotline);
            this.notes = enc.decryptString(notes);

            return true;

        } catch (Exception e) {

            return false;
        }

    }

    /**
     * Uses the same encryption as insert but writes by id and also sends deleted, so the deleted
     * value on this object is saved too. Any result above -1, including 0, counts as success.
     */
    @Override
    public boolean update() {
        String encName;
        String encAccNumber;
        String encAccName;
        String encAtmPin;
        String encAccType;
        String encPhonePin;
        String encPhoneNo;
        String encBank;
        String encHotline;
        String encNotes;

        try {
            KeyEncryption enc = new KeyEncryption();
            encName = enc.encryptString(name);
            encAccNumber = enc.encryptString(accNumber);
            encAccName = enc.encryptString(accName);
            encAtmPin = enc.encryptString(atmPin);
            encAccType = enc.encryptString(accType);
            encPhonePin = enc.encryptString(phonePin);
            encPhoneNo = enc.encryptString(phoneNo);
            encBank = enc.encryptString(bank);
            encHotline = enc.encryptString(hotline);
            encNotes = enc.encryptString(notes);

            this.modTime = System.currentTimeMillis();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        long updateId = DbAdapter.getSingleInstance().updateBankAccount(id, encName, encAccNumber, encAccName,
                encAtmPin, encAccType, encPhonePin, encPhoneNo, encBank, encHotline, encNotes, modTime, deleted);

        return (updateId > -1) ? true : false;
    }

    @Override
    public boolean delete() {

        // The local id holds the adapter's result and hides the inherited field, which is why
        // super.id supplies the row key. Any result above -1 counts as success.
        long id = DbAdapter.getSingleInstance().deleteBankAccount(super.id);
        return (id > -1) ? true : false;
    }

    /**
     * Lowercases the label, account number, account name, type and notes, splits each on single
     * spaces, and returns true if any word starts with key. key is not lowercased, so it must
     * already be lowercase: for the label "Main Savings", "sav" matches but "Sav" does not. An
     * empty key matches every entry. Type and notes may be null, but the label, account number and
     * account name must not be. PINs, bank, phone and hotline are not searched.
     */
    @Override
    public boolean isFound(String key) {

        List<String> list = new ArrayList<String>();

        String[] arrName = name.toLowerCase().split(" ");
        String[] arrAccNumber = accNumber.toLowerCase().split(" ");
        String[] arrAccName = accName.toLowerCase().split(" ");

        String[] arrNotes = null;

        String[] arrAccountType = null;
        if (notes != null)
            arrNotes = notes.toLowerCase().split(" ");

        if (accType != null)
            arrAccountType = accType.toLowerCase().split(" ");

        for (String s : arrName) {
            list.add(s);
        }
        for (String s : arrAccNumber) {
            list.add(s);
        }
        for (String s : arrAccName) {
            list.add(s);
        }

        if (arrAccountType != null) {

            for (String s : arrAccountType) {
                list.add(s);
            }
        }

        if (arrNotes != null) {

            for (String s : arrNotes) {
                list.add(s);
            }
        }

        //convert to string[]
        String[] arr = list.toArray(new String[list.size()]);

        for (String elem : arr) {

            if (elem.startsWith(key))
                return true;
        }

        return false;
    }


    public String getAccNumber() {
        return accNumber;
    }

    public void setAccNumber(String accNumber) {
        this.accNumber = accNumber;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getAtmPin() {
        return atmPin;
    }

    public void setAtmPin(String atmPin) {
        this.atmPin = atmPin;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getPhonePin() {
        return phonePin;
    }

    public void setPhonePin(String phonePin) {
        this.phonePin = phonePin;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    @Override
    public Model.TYPE getType() {
        return Model.TYPE.BANK_ACCOUNT;
    }

    /**
     * Copies every field, including id and uuid, so the copy points at the same row, and update or
     * delete on it changes the original's record.
     */
    @Override
    public BankAcc clone() {
        return new BankAcc(name, accNumber, accName, atmPin, accType,
                phonePin, phoneNo, bank, hotline, uuid, id, notes, modTime, deleted);
    }

    /**
     * labels and values are parallel arrays of nine entries that getFormatted pairs by position,
     * and the entry label is left out. A new field must be inserted into both arrays at the same
     * index.
     */
    @Override
    public String getFormattedData(Context context) {

        String labelAccNo = getRes(context, R.string.account_number);
        String lableAccName = getRes(context, R.string.account_name);
        String label_atm_pin = getRes(context, R.string.atm_pin);
        String label_account_type = getRes(context, R.string.txt_account_type);
        String label_phone_pin = getRes(context, R.string.phone_banking_pin);
        String label_phone_no = getRes(context, R.string.phone_banking_number);
        String label_bank = getRes(context, R.string.bank);
        String label_hotline = getRes(context, R.string.customer_hotline);
        String label_notes = getRes(context, R.string.notes);

        String labels[] = new String[]{
                labelAccNo,
                lableAccName,
                label_atm_pin,
                label_account_type,
                label_phone_pin,
                label_phone_no,
                label_bank,
                label_hotline,
                label_notes

        };

        String values[] = new String[]{
                accNumber,
                accName,
                atmPin,
                accType,
                phonePin,
                phoneNo,
                bank,
                hotline,
                notes
        };

        String data = getFormatted(labels, values);
        return data;

    }

    /**
     * Returns ten values in CSV_* order, label first and notes last, so index CSV_BANK (7) holds
     * the bank name.
     */
    @Override
    public String[] getCSVValues() {

        String data[] = new String[]{
                super.name,
                this.accNumber,
                this.accName,
                this.atmPin,
                this.accType,
                this.phonePin,
                this.phoneNo,
                this.bank,
                this.hotline,
                super.notes
        };

        return data;
    }

    /**
     * Returns header texts in the same order as getCSVValues. importCSVFields uses this array's
     * length, ten, as the minimum column count.
     */
    @Override
    public String[] getCSVFields(Context context) {

        String labelAccNo = context.getString(R.string.csv_label);
        String lableAccNumber = context.getString(R.string.account_number);
        String lableName = context.getString(R.string.account_name);

        String label_atm_pin = context.getString(R.string.atm_pin);

        String label_account_type = context.getString(R.string.txt_account_type);
        String label_phone_pin = context.getString(R.string.phone_banking_pin);
        String label_phone_no = context.getString(R.string.phone_banking_number);

        String label_bank = context.getString(R.string.bank);
        String label_hotline = context.getString(R.string.customer_hotline);

        String label_notes = context.getString(R.string.notes);

        String labels[] = new String[]{
                labelAccNo,
                lableAccNumber,
                lableName,
                label_atm_pin,
                label_account_type,
                label_phone_pin,
                label_phone_no,
                label_bank,
                label_hotline,
                label_notes

        };

        return labels;

    }

    /**
     * Null input returns false. A row shorter than ten columns throws the validator's length
     * error, while extra trailing columns are ignored. Fields are validated and assigned in column
     * order, so a failure partway through leaves the earlier fields already overwritten on this
     * object.
     */
    @Override
    public boolean importCSVFields(String[] fields, Model.ModelValidator validator, Context con) throws Exception {

        if (fields == null)
            return false;

        String[] labels = getCSVFields(con);

        int totalLabels = labels.length;
        if (fields.length < totalLabels) {
            throw new Exception(validator.getLengthError(totalLabels));
        }

        try {

            super.name = validator.validateStringWithException(fields[CSV_LABEL]);

        } catch (Exception e) {

            // Error messages give the column 1-based, one more than its CSV_* index. For example,
            // a failure at CSV_ACC_NO, index 1, is reported as column 2.
            throw new Exception(validator.getColumn(1) + ":" + e.getMessage());
        }

        try {

            this.accNumber = validator.validateStringWithException(fields[CSV_ACC_NO]);

        } catch (Exception e) {

            throw new Exception(validator.getColumn(2) + ":" + e.getMessage());
        }

        try {

            this.accName = validator.validateStringWithException(fields[CSV_ACC_NAME]);

        } catch (Exception e) {

            throw new Exception(validator.getColumn(3) + ":" + e.getMessage());
        }

        //number validator not compulsory
        try {

            // Both PIN columns go through validateNumber with false. An error here is tagged as
            // column 4, and one from the phone PIN as column 6.
            this.atmPin = validator.validateNumber(fields[CSV_ATM_PIN], false);

        } catch (Exception e) {

            throw new Exception(validator.getColumn(4) + ":" + e.getMessage());
        }

        //normal validator
        this.accType = validator.validateString(fields[CSV_ACC_TYPE]);

        //number not compulsory
        try {

            this.phonePin = validator.validateNumber(fields[CSV_PHONE_PIN], false);

        } catch (Exception e) {

            throw new Exception(validator.getColumn(6) + ":" + e.getMessage());
        }

        try {

            this.phoneNo = validator.validateString(fields[CSV_PHONE_NO]);

        } catch (Exception e) {

            throw new Exception(validator.getColumn(7) + ":" + e.getMessage());
        }

        // Type, bank and notes call validateString outside any try block, so an exception from
        // them propagates without a column prefix.
        this.bank = validator.validateString(fields[CSV_BANK]);

        try {

            this.hotline = validator.validateString(fields[CSV_HOTLINE]);

        } catch (Exception e) {

            throw new Exception(validator.getColumn(9) + ":" + e.getMessage());
        }

        //notes not compulsory
        super.notes = validator.validateString(fields[CSV_NOTES]);

        return true;

    }

    @Override
    public String getTableName() {
        return BankAcc.TABLE_NAME;
    }

}
