/*
 * Holds a free-form secret record with a label, login id, password and notes, and moves it between
 * the database, CSV rows and list display. load reads a cursor row by column name and decrypts
 * each text field with KeyEncryption. insert and update encrypt the same fields, stamp modTime
 * with the current time and pass the ciphertext to the shared DbAdapter; they report failure as
 * false rather than throwing. The CSV methods share one column order (label, login, password,
 * notes), fixed by the CSV_*_IND constants, and importCSVFields fills the fields through
 * ModelValidator.
 */
package com.obbemex.passwordlocker.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.encryption.KeyEncryption;

import java.util.ArrayList;

public class Others extends DBObject {
	public static final String TABLE_NAME = "other";
	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String OTH_LABEL = "oth_label";
	public static final String OTH_ID = "oth_id";
	public static final String OTH_PASS = "oth_pass";
	public static final String OTH_NOTES = "oth_notes";
	public static final String UPDATE_TIME = "update_time";
	public static final String DELETED = "deleted";
	/**
	 * Column order used when querying this table. load looks columns up by name, so it does not
	 * depend on this order.
	 */
	public static final String PROJECTION[] = {ID, UUID, OTH_LABEL, OTH_ID, OTH_PASS, OTH_NOTES, UPDATE_TIME, DELETED };
	public static final int CSV_LABEL_IND = 0;
	public static final int CSV_LOGIN_IND = 1;
	public static final int CSV_PASS_IND = 2;
	public static final int CSV_NOTES_IND = 3;
	
	/**
	 * Kept as plain text in memory; only insert and update produce the encrypted forms.
	 */
	private String loginId, password;

	public Others() {

	}

	public Others(String label, String loginId, String password, String notes,
			int id, String uuid, long modifiedTime, int deleted) {
		super(uuid, id, label, notes, modifiedTime, deleted);
		this.loginId = loginId;
		this.password = password;

	}

	@Override
	public Others clone() {
		// Copies every field, including id and uuid, so calling update on the copy targets the
		// same id.
		Others clone = new Others(name, loginId, password, notes, id, uuid,
				modTime, deleted);
		return clone;
	}

	@Override
	public boolean load(Cursor cur) {
		boolean success = false;
		// Any exception, whether from column lookup or decryption, returns false. Fields assigned
		// before the failure keep their new values.
		try {
			id = cur.getInt(cur.getColumnIndex(ID));
			uuid = cur.getString(cur.getColumnIndex(UUID));
			name = cur.getString(cur.getColumnIndex(OTH_LABEL));
			loginId = cur.getString(cur.getColumnIndex(OTH_ID));
			password = cur.getString(cur.getColumnIndex(OTH_PASS));
			notes = cur.getString(cur.getColumnIndex(OTH_NOTES));
			modTime = cur.getLong(cur.getColumnIndex(UPDATE_TIME));
			deleted = cur.getInt(cur.getColumnIndex(DELETED));
			KeyEncryption keyEncryption = new KeyEncryption();
			name = keyEncryption.decryptString(name);
			loginId = keyEncryption.decryptString(loginId);
			password = keyEncryption.decryptString(password);
			notes = keyEncryption.decryptString(notes);
			success = true;
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	@Override
	public boolean insert() {
		boolean isSuccess = false;
		String encOthLabel;
		String encLoginId;
		String encPass;
		String encOthNotes;
		try {
			// Encryption runs before the database call, so an encryption failure returns false
			// without writing. modTime is set even if the insert then fails.
			KeyEncryption keyEncryption = new KeyEncryption();
			encOthLabel = keyEncryption.encryptString(name);
			encLoginId = keyEncryption.encryptString(loginId);
			encPass = keyEncryption.encryptString(password);
			encOthNotes = keyEncryption.encryptString(notes);
			modTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		long ret = DbAdapter.getSingleInstance().insertOthers(uuid,
				encOthLabel, encLoginId, encPass, encOthNotes, modTime);
		// The adapter reports failure as -1.
		if (ret != -1)
			isSuccess = true;
		return isSuccess;
	}

	@Override
	public boolean update() {
		boolean isSuccess = false;
		String encOthLabel;
		String encLoginId;
		String encPass;
		String encOthNotes;
		try {
			KeyEncryption keyEncryption = new KeyEncryption();
			encOthLabel = keyEncryption.encryptString(name);
			encLoginId = keyEncryption.encryptString(loginId);
			encPass = keyEncryption.encryptString(password);
			encOthNotes = keyEncryption.encryptString(notes);
			modTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Also writes deleted exactly as it stands on this object.
		long ret = DbAdapter.getSingleInstance().updateOthers(id,
				encOthLabel, encLoginId, encPass, encOthNotes, modTime,
				deleted);
		if (ret > -1)
			isSuccess = true;
		return isSuccess;
	}

	@Override
	public boolean isFound(String keyword) {
		boolean bool = false;
		String[] wordsSrc = null;
		ArrayList<String> words = new ArrayList<String>();		
		for (String word: name.toLowerCase().split(" ")){
				words.add(word);		
		}
		if(notes != null)
			wordsSrc = notes.toLowerCase().split(" ");
		if(wordsSrc != null)
			for (String word: wordsSrc){			
					words.add(word);			
			}
		wordsSrc = new String[words.size()];
		wordsSrc = words.toArray(wordsSrc);
		 for (String word: wordsSrc){
				if(word.startsWith(keyword))
					return true;			
		}		
		return bool;
	}

	@Override
	public boolean delete() {
		boolean isSuccess = false;
		long ret = DbAdapter.getSingleInstance().deleteOthers(id);
		if (ret > -1)
			isSuccess = true;
		return isSuccess;
	}

	@Override
	public String getLine1() {
		return this.name;
	}

	@Override
	public String getLine2(Context mCtx) {
		String val = "";
		if (loginId != null)
			val = mCtx.getString(R.string.tv_id) + ": " + loginId;
		else if (loginId == null && password != null)
			val = mCtx.getString(R.string.password_or_pin) + ": " + password;
		else if (loginId == null && password == null && notes != null)
			val = notes;
		return val;
	}

	@Override
	public String getLine3(Context mCtx) {
		// Continues the preview from getLine2. With both login and password it shows the password;
		// with only one of them it shows notes; otherwise it is empty. For example, login "u",
		// password null, notes "n" gives "n".
		String val = "";
		if (loginId != null && password != null)
			val = mCtx.getString(R.string.password_or_pin) + ": " + password;
		else if (loginId != null && password == null && notes != null)
			val = notes;
		else if (loginId == null && password != null && notes != null)
			val = notes;
		else if (loginId == null && password == null && notes == null)
			val = "";
		return val;
	}

	@Override
	public String getFormattedData(Context ctx) {
		// Labels and values are paired by position, so both arrays must keep the same order.
		return getFormatted(new String[] {
				getRes(ctx, R.string.tv_id),
				getRes(ctx, R.string.password_or_pin),
				getRes(ctx, R.string.notes) }, new String[] { loginId,
				password, notes });
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public Model.TYPE getType() {
		return Model.TYPE.OTHERS;
	}

	@Override
	public String[] getCSVValues() {
		// 1-Label,2-Login,3-Password,4-Note
		String[] values = new String[4];
		// Positions match CSV_LABEL_IND through CSV_NOTES_IND and the headers from getCSVFields.
		values[0] = name;
		values[1] = loginId;
		values[2] = password;
		values[3] = notes;
		return values;
	}

	@Override
	public String[] getCSVFields(Context mCtx) {
		// The number of headers here also sets the minimum column count that importCSVFields
		// demands.
		String[] fields = new String[4];
		fields[0] = mCtx.getString(R.string.csv_label);
		fields[1] = mCtx.getString(R.string.tv_id);
		fields[2] = mCtx.getString(R.string.password_or_pin);
		fields[3] = mCtx.getString(R.string.notes);
		return fields;

	}

	@Override
	public boolean importCSVFields(String[] values,
			Model.ModelValidator modelValidator, Context mCtx) throws Exception {
		boolean success = false;
		// A null row returns false instead of throwing.
		if (values == null)
			return success;
		String[] csvFields = getCSVFields(mCtx);
		int length = csvFields.length;
		// Rows with fewer than four columns are rejected, and extra columns are ignored.
		if (values.length < length) {
			throw new Exception(modelValidator.getLengthError(length));
		}
		String str = "";
		// The label is required. Its error is prefixed with the 1-based column text, so a blank
		// first cell reports column 1.
		try {
			str = values[CSV_LABEL_IND];
			name = modelValidator.validateStringWithException(str);
		} catch (Exception e) {
			throw new Exception(modelValidator.getColumn(CSV_LABEL_IND + 1)
					+ ":" + e.getMessage());
		}
		// The remaining fields are optional, and blank cells become empty strings.
		str = values[CSV_LOGIN_IND];
		loginId = modelValidator.validateString(str);
		str = values[CSV_PASS_IND];
		password = modelValidator.validateString(str);
		str = values[CSV_NOTES_IND];
		notes = modelValidator.validateString(str);
		success = true;
		return success;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
