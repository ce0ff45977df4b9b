/*
 * Represents one stored website entry, with label, login id, password, URL and notes, on top of
 * the shared DBObject fields. load reads a Cursor row and decrypts the five text fields, while
 * insert and update encrypt the same five fields, stamp modTime and write through the DbAdapter
 * singleton. The getLine, getFormattedData and CSV methods present the decrypted values.
 * importCSVFields fills the fields from one CSV row, in the column order given by the CSV_*_IND
 * constants.
 */
package com.obbemex.passwordlocker.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.encryption.KeyEncryption;

import java.util.ArrayList;

public class Website extends DBObject
{
	public static final String TABLE_NAME = "website";
	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String WEB_LABEL = "web_label";
	public static final String WEB_USEID = "web_id";
	public static final String WEB_PASS = "web_pass";
	public static final String WEB_URL = "web_url";
	public static final String WEB_NOTES = "web_notes";
	public static final String DELETED = "deleted";
	public static final String UPDATE_TIME = "update_time";
	/**
	 * Column list for queries. load reads columns by name, so the order here does not affect it.
	 */
	public static final String[] PROJECTION = 
		new String[]{WEB_LABEL, WEB_USEID, WEB_PASS, WEB_URL, 
		WEB_NOTES, UUID, ID, UPDATE_TIME, DELETED};
	
	/**
	 * Positions in a CSV row. They match the order produced by getCSVValues and getCSVFields.
	 */
	public static final int CSV_NAME_IND = 0;
	public static final int CSV_LOGIN_IND = 1;
	public static final int CSV_PASS_IND = 2;
	public static final int CSV_URL_IND = 3;
	public static final int CSV_NOTES_IND = 4;
	
	private String loginId;
	private String pass;
	private String url;
	
	public Website() {}
	
	public Website(String label, String loginId, String pass, 
			String url, String notes,
			String uuid, int id, long modTime, int deleted) 
	{
		super(uuid, id, label, notes, modTime, deleted);
		this.loginId = loginId;
		this.pass = pass;
		this.url = url;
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
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Unlike SystemObject.load, any exception is dropped without printing, and false is returned.
	 * Fields set before the failure keep their new values.
	 */
	@Override
	public boolean load(Cursor cursor) {
		try 
		{
			id = cursor.getInt(cursor.getColumnIndex(ID));
			uuid = cursor.getString(cursor.getColumnIndex(UUID));
			name = cursor.getString(cursor.getColumnIndex(WEB_LABEL));
			loginId = cursor.getString(cursor.getColumnIndex(WEB_USEID));
			pass = cursor.getString(cursor.getColumnIndex(WEB_PASS));
			url = cursor.getString(cursor.getColumnIndex(WEB_URL));
			notes = cursor.getString(cursor.getColumnIndex(WEB_NOTES));
			modTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
			deleted = cursor.getInt(cursor.getColumnIndex(DELETED));			
			KeyEncryption ke = new KeyEncryption();
			name = ke.decryptString(name);
			loginId = ke.decryptString(loginId);
			pass = ke.decryptString(pass);
			url = ke.decryptString(url);
			notes = ke.decryptString(notes);
			return true;
		}
		catch (Exception e) 
		{
			return false;
		}
	}

	@Override
	public String getLine1() 
	{
		return name;
	}

	@Override
	public String getLine2(Context context) 
	{
		return context.getString(R.string.web_login_id) + ": " + loginId;
	}

	@Override
	public String getLine3(Context context) 
	{
		return context.getString(R.string.login_pass) + pass;
	}
	
	/**
	 * modTime is set on this object after the five fields are encrypted, so it changes even if the
	 * database insert then fails. The row id returned by insertWebsite is only checked against -1
	 * and not stored in id.
	 */
	@Override
	public boolean insert() 
	{
		String encName;
		String encLoginId;
		String encPass;
		String encUrl;
		String encNotes;
		try
		{
			KeyEncryption ke = new KeyEncryption();
			encName = ke.encryptString(name);
			encLoginId = ke.encryptString(loginId);
			encPass = ke.encryptString(pass);
			encUrl = ke.encryptString(url);
			encNotes = ke.encryptString(notes);
			modTime = System.currentTimeMillis();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		long ret = DbAdapter.getSingleInstance().insertWebsite(
				uuid, encName, encLoginId, encPass, encUrl, encNotes, modTime);
		return ret > -1;
	}
	
	/**
	 * Writes by id, together with the current deleted flag. A result of 0 still counts as success,
	 * because only -1 is treated as failure.
	 */
	@Override
	public boolean update() 
	{
		String encName;
		String encLoginId;
		String encPass;
		String encUrl;
		String encNotes;
		try
		{
			KeyEncryption ke = new KeyEncryption();
			encName = ke.encryptString(name);
			encLoginId = ke.encryptString(loginId);
			encPass = ke.encryptString(pass);
			encUrl = ke.encryptString(url);
			encNotes = ke.encryptString(notes);
			modTime = System.currentTimeMillis();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		long ret = DbAdapter.getSingleInstance()
				.updateWebsite(id, encName, encLoginId, encPass, encUrl, encNotes, 
						modTime, deleted);
		return ret > -1;
	}

	@Override
	public boolean delete() 
	{
		long ret = DbAdapter.getSingleInstance().deleteWebsite(id);
		return ret > -1;
	}

	/**
	 * Splits the lower-cased label, and the notes when present, on single spaces, then reports
	 * whether any word starts with find. find itself is not lower-cased. With label "My Bank",
	 * "ba" matches the word "bank", but "Ba" does not. An empty find matches, since every split
	 * yields at least one word. A null name throws.
	 */
	@Override
	public boolean isFound(String find) 
	{
		String[] labels = name.toLowerCase().split(" ");
		String[] notes1 = null;
		if (notes != null)
		{
			notes1 = notes.toLowerCase().split(" ");
		}
		ArrayList<String> temp = new ArrayList<String>();
		for (String word : labels)
		{
			temp.add(word);
		}
		if (notes1 != null)
		{
			for (String word : notes1)
			{
				temp.add(word);
			}
		}
		
		String str[] = temp.toArray(new String[temp.size()]);
		for (String word : str)
		{
			if (word.startsWith(find))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public Model.TYPE getType() 
	{
		return Model.TYPE.WEBSITE;
	}

	/**
	 * Builds a new Website through the constructor with the same field values, including id and
	 * deleted.
	 */
	@Override
	public DBObject clone() 
	{
		return new Website(this.name, loginId, pass, url, notes,
				uuid, id, modTime, deleted);
	}
	
	/**
	 * Labels and values are paired by position: login id, password, URL, notes.
	 */
	@Override
	public String getFormattedData(Context context)
	{
		return getFormatted(
				new String[]{getRes(context, R.string.web_login_id), 
						getRes(context, R.string.password), 
						getRes(context, R.string.tv_web_url), 
						getRes(context, R.string.notes)}, 
				new String[]{loginId, pass, url, notes});
	}
	
	@Override
	public String[] getCSVValues()
	{
		return new String[]{name, loginId, pass, url, notes};
	}
	
	@Override
	public String[] getCSVFields(Context context)
	{
		return new String[]{
				context.getString(R.string.csv_label),
				context.getString(R.string.web_login_id),
				context.getString(R.string.password),
				context.getString(R.string.tv_web_url),
				context.getString(R.string.notes) };
	}

	/**
	 * A null row gives false, and a row with fewer than five values throws the validator's length
	 * error. Values beyond the fifth are ignored. Each of the first four values is validated in
	 * turn, and a failure is rethrown prefixed with its one-based column number, such as column 3
	 * for the password. Fields assigned before a failure keep their new values, and uuid and id
	 * are not set here.
	 */
	@Override
	public boolean importCSVFields(String[] values, Model.ModelValidator validator, Context context) throws Exception
	{
		if (values == null) return false;
		if (values.length < this.getCSVFields(context).length)
		{
			throw new Exception(validator.getLengthError(this.getCSVFields(context).length));
		}
		try
		{
			name = validator.validateStringWithException(values[CSV_NAME_IND]);
		}
		catch (Exception ex)
		{
			throw new Exception(validator.getColumn(1) + ":" + ex.getMessage());
		}
		try
		{
			loginId = validator.validateStringWithException(values[CSV_LOGIN_IND]);
		}
		catch (Exception ex)
		{
			throw new Exception(validator.getColumn(2) + ":" + ex.getMessage());
		}
		try
		{
			pass = validator.validateStringWithException(values[CSV_PASS_IND]);
		}
		catch (Exception ex)
		{
			throw new Exception(validator.getColumn(3) + ":" + ex.getMessage());
		}
		try
		{
			url = validator.validateURL(values[CSV_URL_IND]);
		}
		catch (Exception ex)
		{
			throw new Exception(validator.getColumn(4) + ":" + ex.getMessage());
		}
		// Notes go through validateString, which is not wrapped with a column prefix like the
		// checks above.
		notes = validator.validateString(values[CSV_NOTES_IND]);
		return true;
	}

	@Override
	public String getTableName()
	{
		return Website.TABLE_NAME;
	}
}
