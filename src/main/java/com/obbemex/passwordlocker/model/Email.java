/*
 * Holds one email account entry (label, login, password, incoming and outgoing server with port
 * and security type, notes) and maps it to the "email" table. load decrypts each text column of a
 * Cursor row with KeyEncryption; insert and update encrypt the same ten fields, stamp modTime with
 * the current time and hand them to DbAdapter. Beyond storage, it supplies list display lines,
 * word-prefix search, formatted detail text and CSV export and import, whose column order is fixed
 * by the CSV_* indices.
 */
package com.obbemex.passwordlocker.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.encryption.KeyEncryption;

import java.util.ArrayList;

public class Email extends DBObject {

	/**
	 * Table and column names shared with DbAdapter; load looks columns up by these names.
	 */
	public static final String TABLE_NAME = "email";
	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String EML_LABEL = "eml_label";
	public static final String EML_ID = "eml_id";
	public static final String EML_PASS = "eml_pass";
	public static final String EML_POP = "eml_pop";
	public static final String EML_POP_PORT = "eml_pop_port";
	public static final String EML_POP_SEC_TYPE = "eml_pop_sec_type";
	public static final String EML_SMTP = "eml_smtp";
	public static final String EML_SMTP_PORT = "eml_smtp_port";
	public static final String EML_SMTP_SEC_TYPE = "eml_smtp_sec_type";
	public static final String EML_NOTES = "eml_notes";
	public static final String UPDATE_TIME = "update_time";
	public static final String DELETED = "deleted";

	/**
	 * Column list for queries on the email table; load finds columns by name, so it does not
	 * depend on this order.
	 */
	public static final String[] PROJECTION = {
			ID, 
			UUID, 
			EML_LABEL, 
			EML_ID, 
			EML_PASS, 
			EML_POP,
			EML_POP_PORT,
			EML_POP_SEC_TYPE,
			EML_SMTP,
			EML_SMTP_PORT,
			EML_SMTP_SEC_TYPE,
			EML_NOTES,
			UPDATE_TIME,
			DELETED
	};
	
	/**
	 * Held as plaintext in memory; encryption happens only on the way to and from the database.
	 * The label and notes are the inherited name and notes fields.
	 */
	private String loginId;
	private String pass;
	private String pop;
	private String popPort;
	private String popSecType;
	private String smtp;
	private String smtpPort;
	private String smtpSecType;
	
	
	public Email() {
	} 

	/**
	 * Label, notes, uuid, id, modTime and deleted go to DBObject; the rest are email-specific.
	 */
	public Email(String label, String loginId, String pass, String pop, String popPort,
			String popSecType, String smtp, String smtpPort, String smtpSecType,
			String notes, String uuid, int id, long modTime, int deleted) {
		super(uuid, id, label, notes, modTime, deleted);
		this.loginId = loginId;
		this.pass = pass;
		this.pop = pop;
		this.popPort = popPort;
		this.popSecType = popSecType;
		this.smtp = smtp;
		this.smtpPort = smtpPort;
		this.smtpSecType = smtpSecType;
	}
	
	
	public String getLoginId() {
		return loginId;
	}


	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}


	public String getPass() {
		return pass;
	}


	public void setPass(String pass) {
		this.pass = pass;
	}


	public String getPop() {
		return pop;
	}


	public void setPop(String pop) {
		this.pop = pop;
	}


	public String getPopPort() {
		return popPort;
	}


	public void setPopPort(String popPort) {
		this.popPort = popPort;
	}


	public String getPopSecType() {
		return popSecType;
	}


	public void setPopSecType(String popSecType) {
		this.popSecType = popSecType;
	}


	public String getSmtp() {
		return smtp;
	}


	public void setSmtp(String smtp) {
		this.smtp = smtp;
	}


	public String getSmtpPort() {
		return smtpPort;
	}


	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}


	public String getSmtpSecType() {
		return smtpSecType;
	}


	public void setSmtpSecType(String smtpSecType) {
		this.smtpSecType = smtpSecType;
	}
	

	@Override
	public String getLine1() {
		return this.name;
	}

	@Override
	public String getLine2(Context context) {
		return context.getString(R.string.email_user_name) + ": " + loginId;
	}
	
	@Override
	public String getLine3(Context context) {
		// The password is appended straight after the label string.
		return context.getString(R.string.login_pass) + pass;
	}

	/**
	 * All ten text fields are encrypted before anything is written; any exception returns false
	 * with no row inserted. The uuid is stored unencrypted, modTime becomes the insert time, and
	 * success means DbAdapter returned more than -1.
	 */
	@Override
	public boolean insert() {
		String encName;
		String encLoginId;
		String encPass;
		String encPop;
		String encPopPort;
		String encPopSecType;
		String encSmtp;
		String encSmtpPort;
		String encSmtpSecType;
		String encNotes;
		try {
			KeyEncryption encryption = new KeyEncryption();
			encName = encryption.encryptString(this.name);
			encLoginId = encryption.encryptString(this.loginId);
			encPass = encryption.encryptString(this.pass);
			encPop = encryption.encryptString(this.pop);
			encPopPort = encryption.encryptString(this.popPort);
			encPopSecType = encryption.encryptString(this.popSecType);
			encSmtp = encryption.encryptString(this.smtp);
			encSmtpPort = encryption.encryptString(this.smtpPort);
			encSmtpSecType = encryption.encryptString(this.smtpSecType);
			encNotes = encryption.encryptString(this.notes);
			this.modTime = System.currentTimeMillis();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}	
		return (DbAdapter.getSingleInstance().insertEmail(
				this.uuid, encName, encLoginId, encPass, encPop, encPopPort, encPopSecType,
				encSmtp, encSmtpPort, encSmtpSecType, encNotes, this.modTime) > -1);
	}

	/**
	 * Every column is read before decryption begins; id, uuid, modTime and deleted are kept as
	 * stored. On any exception it returns false, and the fields already assigned keep their raw or
	 * partly decrypted values.
	 */
	@Override
	public boolean load(Cursor cur) {
		try {
			this.id = cur.getInt(cur.getColumnIndex(ID));
			this.uuid = cur.getString(cur.getColumnIndex(UUID));
			this.name = cur.getString(cur.getColumnIndex(EML_LABEL));
			this.loginId = cur.getString(cur.getColumnIndex(EML_ID));
			this.pass = cur.getString(cur.getColumnIndex(EML_PASS));
			this.pop = cur.getString(cur.getColumnIndex(EML_POP));
			this.popPort = cur.getString(cur.getColumnIndex(EML_POP_PORT));
			this.popSecType = cur.getString(cur.getColumnIndex(EML_POP_SEC_TYPE));
			this.smtp = cur.getString(cur.getColumnIndex(EML_SMTP));
			this.smtpPort = cur.getString(cur.getColumnIndex(EML_SMTP_PORT));
			this.smtpSecType = cur.getString(cur.getColumnIndex(EML_SMTP_SEC_TYPE));
			this.notes = cur.getString(cur.getColumnIndex(EML_NOTES));
			this.modTime = cur.getLong(cur.getColumnIndex(UPDATE_TIME));
			this.deleted = cur.getInt(cur.getColumnIndex(DELETED));
			KeyEncryption encryption = new KeyEncryption();
			this.name = encryption.decryptString(this.name);
			this.loginId = encryption.decryptString(this.loginId);
			this.pass = encryption.decryptString(this.pass);
			this.pop = encryption.decryptString(this.pop);
			this.popPort = encryption.decryptString(this.popPort);
			this.popSecType = encryption.decryptString(this.popSecType);
			this.smtp = encryption.decryptString(this.smtp);
			this.smtpPort = encryption.decryptString(this.smtpPort);
			this.smtpSecType = encryption.decryptString(this.smtpSecType);
			this.notes = encryption.decryptString(this.notes);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Writes by id and includes the deleted flag. modTime is replaced with the current time, so
	 * when DataObjectManager.updateServer updates a clone, the row's stored time is the write time
	 * rather than the incoming record's modTime.
	 */
	@Override
	public boolean update() {
		String encName;
		String encLoginId;
		String encPass;
		String encPop;
		String encPopPort;
		String encPopSecType;
		String encSmtp;
		String encSmtpPort;
		String encSmtpSecType;
		String encNotes;
		try {
			KeyEncryption encryption = new KeyEncryption();
			encName = encryption.encryptString(this.name);
			encLoginId = encryption.encryptString(this.loginId);
			encPass = encryption.encryptString(this.pass);
			encPop = encryption.encryptString(this.pop);
			encPopPort = encryption.encryptString(this.popPort);
			encPopSecType = encryption.encryptString(this.popSecType);
			encSmtp = encryption.encryptString(this.smtp);
			encSmtpPort = encryption.encryptString(this.smtpPort);
			encSmtpSecType = encryption.encryptString(this.smtpSecType);
			encNotes = encryption.encryptString(this.notes);
			this.modTime = System.currentTimeMillis();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return (DbAdapter.getSingleInstance().updateEmail(this.id, 
				encName, encLoginId, encPass, encPop, encPopPort, encPopSecType,
				encSmtp, encSmtpPort, encSmtpSecType, encNotes, this.modTime, this.deleted) > -1);
	}

	/**
	 * Removes the row by id; uuid is not used.
	 */
	@Override
	public boolean delete() {
		return DbAdapter.getSingleInstance().deleteEmail(this.id) > -1;
	}
	
	/**
	 * Splits the lowercased label, login and notes on single spaces and returns true when any word
	 * starts with key; label "Work Mail" and key "ma" give words "work" and "mail", so it matches.
	 * Notes may be null, but label and login must not be.
	 */
	@Override
	public boolean isFound(String key) {
		String[] title = this.name.toLowerCase().split(" ");
		String[] loginIdName = this.loginId.toLowerCase().split(" ");
		String[] notes = null;
		if (this.notes != null) {
			notes = this.notes.toLowerCase().split(" ");
		}
		ArrayList<String> wordList = new ArrayList<String>();
		for (String r : title) {
			wordList.add(r);
		}
		for (String r : loginIdName) {
			wordList.add(r);
		}
		if (notes != null) {
			for (String r : notes) {
				wordList.add(r);
			}
		}
		String[] words = wordList.toArray(new String[wordList.size()]);
		for (String r : words) {
			if (r.startsWith(key)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public Model.TYPE getType() {
		return Model.TYPE.EMAIL;
	}
	
	/**
	 * Copies every field including id and uuid, so the copy refers to the same database row until
	 * its id is changed.
	 */
	@Override
	public DBObject clone() {
		return new Email(this.name, this.loginId, this.pass, this.pop, this.popPort,
				this.popSecType, this.smtp, this.smtpPort,
				this.smtpSecType, this.notes, this.uuid, this.id, this.modTime, this.deleted);
	}

	/**
	 * Labels and values are paired by position, nine pairs; the label (name) is not part of the
	 * output. Both ports share the port label and both security types share the security type
	 * label.
	 */
	@Override
	public String getFormattedData(Context c) {
		String[] values = {
				this.loginId,
				this.pass,
				this.pop,
				this.popPort,
				this.popSecType,
				this.smtp,
				this.smtpPort,
				this.smtpSecType,
				this.notes	
		};
		String[] labels = {
				getRes(c, R.string.login_id),
				getRes(c, R.string.password),
				getRes(c, R.string.incoming_server),
				getRes(c, R.string.port),
				getRes(c, R.string.security_type),
				getRes(c, R.string.outgoing_server),
				getRes(c, R.string.port),
				getRes(c, R.string.security_type),
				getRes(c, R.string.notes)			
		};
		return getFormatted(labels, values);
	}
	
	
	/**
	 * Positions of each value in a CSV row; getCSVValues and getCSVFields list their ten entries
	 * in this same order.
	 */
	public static final int CSV_LABEL = 0;
	public static final int CSV_LOGIN = 1;
	public static final int CSV_PASS = 2;
	public static final int CSV_POP = 3;
	public static final int CSV_POP_PORT = 4;
	public static final int CSV_POP_SEC = 5;
	public static final int CSV_SMTP = 6;
	public static final int CSV_SMTP_PORT = 7;
	public static final int CSV_SMTP_SEC = 8;
	public static final int CSV_NOTES = 9;	
	
	@Override
	public String[] getCSVValues() {
		return new String[]{
				this.name,
				this.loginId,
				this.pass,
				this.pop,
				this.popPort,
				this.popSecType,
				this.smtp,
				this.smtpPort,
				this.smtpSecType,
				this.notes				
		};
	}
	

	@Override
	public String[] getCSVFields(Context c) {
		return new String[]{
				c.getString(R.string.csv_label),
				c.getString(R.string.csv_user_name),
				c.getString(R.string.password),
				c.getString(R.string.incoming_server),
				c.getString(R.string.csv_pop_port),
				c.getString(R.string.security_type),
				c.getString(R.string.outgoing_server),
				c.getString(R.string.csv_smtp_port),
				c.getString(R.string.security_type),
				c.getString(R.string.notes)		
		};
	}

	/**
	 * Null values return false; fewer than ten values throws the length error, and values past the
	 * tenth are ignored. Each required field's failure is rethrown prefixed with its column
	 * number, index plus one, so a bad POP port reports column 5. Fields are assigned as they
	 * pass, so after a failure the earlier ones keep the new values.
	 */
	@Override
	public boolean importCSVFields(String[] values, Model.ModelValidator v, Context c) throws Exception {
		if (values == null) {
			return false;
		}
		// Taken from getCSVFields, which has ten entries, so the minimum row length follows that
		// header.
		int FIELD_SIZE = getCSVFields(c).length;
		if (values.length < FIELD_SIZE) {
			throw new Exception(v.getLengthError(FIELD_SIZE));
		}
		try {
			this.name = v.validateStringWithException(values[CSV_LABEL]);
		} catch (Exception e) {
			throw new Exception(v.getColumn(CSV_LABEL + 1) + ":" + e.getMessage());
		}
		try {
			this.loginId = v.validateStringWithException(values[CSV_LOGIN]);
		} catch (Exception e) {
			throw new Exception(v.getColumn(CSV_LOGIN + 1) + ":" + e.getMessage());
		}
		try {
			this.pass = v.validateStringWithException(values[CSV_PASS]);
		} catch (Exception e) {
			throw new Exception(v.getColumn(CSV_PASS + 1) + ":" + e.getMessage());
		}
		try {
			this.pop = v.validateStringWithException(values[CSV_POP]);
		} catch (Exception e) {
			throw new Exception(v.getColumn(CSV_POP + 1) + ":" + e.getMessage());
		}
		try {
			// The port must first pass validateStringWithException before validateNumber checks
			// it.
			v.validateStringWithException(values[CSV_POP_PORT]);
			this.popPort = v.validateNumber(values[CSV_POP_PORT], false);
		} catch (Exception e) {
			throw new Exception(v.getColumn(CSV_POP_PORT + 1) + ":" + e.getMessage());
		}	
		// Security types and notes go through validateString, which declares no checked exception,
		// so they never add a column prefix.
		this.popSecType = v.validateString(values[CSV_POP_SEC]);
		try {
			this.smtp = v.validateStringWithException(values[CSV_SMTP]);
		} catch (Exception e) {
			throw new Exception(v.getColumn(CSV_SMTP + 1) + ":" + e.getMessage());
		}
		try {
			v.validateStringWithException(values[CSV_SMTP_PORT]);
			this.smtpPort = v.validateNumber(values[CSV_SMTP_PORT], false);
		} catch (Exception e) {
			throw new Exception(v.getColumn(CSV_SMTP_PORT + 1) + ":" + e.getMessage());
		}
		this.smtpSecType = v.validateString(values[CSV_SMTP_SEC]);
		this.notes = v.validateString(values[CSV_NOTES]);
		return true;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
