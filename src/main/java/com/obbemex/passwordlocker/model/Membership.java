/*
 * Stores a membership card record: label, name on card, number, expiry, website, login, password,
 * phone and notes. The fields stay plain text in memory. insert and update encrypt copies with
 * KeyEncryption and hand them to DbAdapter, and load reads a Cursor row by column name and
 * decrypts it back. The CSV_*_IND positions, getCSVValues and getCSVFields share one nine-column
 * order, which importCSVFields relies on when it validates a row into these fields. Display text
 * and word-prefix search through isFound both work on the decrypted values.
 */
package com.obbemex.passwordlocker.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.encryption.KeyEncryption;

import java.util.ArrayList;
import java.util.List;

public class Membership extends DBObject
{
	/**
	 * Indexes into an imported CSV row, in the same order as getCSVValues and getCSVFields. Errors
	 * name the column as index plus one, so a bad URL is reported at column 5.
	 */
	public static final int CSV_NAME_IND = 0;
	public static final int CSV_NAME_ON_CARD_IND = 1;
	public static final int CSV_NUMBER_IND = 2;
	public static final int CSV_EXP_IND = 3;
	public static final int CSV_URL_IND = 4;
	public static final int CSV_LOGIN_IND = 5;
	public static final int CSV_PASS_IND = 6;
	public static final int CSV_PHONE_IND = 7;
	public static final int CSV_NOTES_IND = 8;
	
	public static final String TABLE_NAME = "membership";

	/**
	 * Column names of the membership table, read by name in load. MEM_LABEL holds the record's
	 * name field, while MEMB_NAME holds nameOnCard.
	 */
	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String MEM_LABEL = "memb_label";
	public static final String MEMB_NAME = "memb_name";
	public static final String MEMB_NO = "memb_no";
	public static final String MEMB_EXP_DT = "memb_exp_dt";
	public static final String MEMB_URL = "memb_url";
	public static final String MEMB_LOGIN_ID = "memb_login_id";
	public static final String MEMB_LOGIN_PASS = "memb_login_pass";
	public static final String MEMB_PHONE = "memb_phone";
	public static final String MEMB_NOTES = "memb_notes";	
	public static final String UPDATE_TIME = "update_time";	
	public static final String DELETED = "deleted";
	public static final String MEMB_LAST_REMINDER = "memb_last_reminder";
	
	/**
	 * Fourteen columns, exactly the set load reads, so a query using this projection supplies
	 * every column load looks up.
	 */
	public static final String[] PROJECTION = new String[]{
		  Membership.ID,
		  Membership.UUID,
		  Membership.MEM_LABEL,
		  Membership.MEMB_NAME,
		  Membership.MEMB_NO,
		  Membership.MEMB_EXP_DT,
		  Membership.MEMB_URL,
		  Membership.MEMB_LOGIN_ID,
		  Membership.MEMB_LOGIN_PASS,
		  Membership.MEMB_PHONE,
		  Membership.MEMB_NOTES,
		  Membership.UPDATE_TIME,
		  Membership.DELETED,
		  Membership.MEMB_LAST_REMINDER
	};
	
	private String nameOnCard;
	private String number;
	private String websiteUrl;
	private String loginId;
	private String expiryDate;
	private String password;
	private String phoneNumber;
	/**
	 * Stored and passed to DbAdapter as a plain long without encryption.
	 */
	private long lastReminder;
	
	public Membership(){}
	
	/**
	 * The order here puts url before loginId and expiryDate. The CSV order differs, with expiry
	 * ahead of the URL, so the two must not be confused when mapping values.
	 */
	public Membership(String name, String nameOnCard, String number, String url,
			String loginId, String expiryDate, String password,String phoneNumber,String notes,int id,String uuid,long modTime
			,int deleted, long lastReminder) {
		super(uuid, id, name, notes,modTime,deleted);
		this.nameOnCard = nameOnCard;
		this.number = number;
		this.websiteUrl = url;
		this.loginId = loginId;
		this.expiryDate = expiryDate;
		this.password = password;
		this.phoneNumber = phoneNumber;
		this.lastReminder = lastReminder;
	}
	
	@Override
	public String getLine1(){
		return this.name;
	}
	
	@Override
	public String getLine2(Context ctx){
		// The number is appended straight after the header text; no separator is added here.
		return ctx.getString(R.string.card_no_header) + this.number;
	}
	
	@Override
	public String getLine3(Context ctx){
		// Returns only the expiry label, or an empty string when there is no expiry date; the date
		// itself is not part of this line.
		String str = ctx.getString(R.string.expriry);
		if(expiryDate == null){
			str = "";
		}
		return str;
	}
	
	@Override
	public boolean insert(){
		// Encrypts copies held in locals, so the fields keep plain text after saving. modTime is
		// stamped only after all nine encryptions succeed.
		String tempName = this.name;
	    String tempnameOnCard = this.nameOnCard;
	    String tempNumber = this.number;
	    String tempWebsiteUrl = this.websiteUrl;
	    String tempLoginId = this.loginId;
	    String tempExpiryDate = this.expiryDate;
	    String tempPassword = this.password;
	    String tempPhoneNumber = this.phoneNumber;
	    String tempNotes = this.notes;
	    try
	    {
	      KeyEncryption kb = new KeyEncryption();
	      tempName = kb.encryptString(tempName);
	      tempnameOnCard = kb.encryptString(tempnameOnCard);
	      tempNumber = kb.encryptString(tempNumber);
	      tempWebsiteUrl = kb.encryptString(tempWebsiteUrl);
	      tempLoginId = kb.encryptString(tempLoginId);
	      tempExpiryDate = kb.encryptString(tempExpiryDate);
	      tempPassword = kb.encryptString(tempPassword);
	      tempPhoneNumber = kb.encryptString(tempPhoneNumber);
	      tempNotes = kb.encryptString(tempNotes);
	      modTime = System.currentTimeMillis();
	    }
	    catch (Exception e)
	    {
	      // An encryption failure returns false before any database call is made.
	      e.printStackTrace();
	      
	      return false;
	    }
		// Insert keys the row by uuid and leaves deleted out. Success means any result other than
		// -1, whereas update and delete accept any result greater than -1.
		long val = DbAdapter.getSingleInstance().insertMembership(this.uuid,tempName, tempnameOnCard, tempNumber, tempWebsiteUrl, tempLoginId, tempExpiryDate, tempPassword,tempPhoneNumber,tempNotes, modTime,lastReminder);
		return val != -1;
	}
	
	@Override
	public boolean load(Cursor row){
		try {
			// Columns are located by name, so their order in the cursor is irrelevant. All raw
			// values are read first, then the nine string fields are decrypted.
			this.id = row.getInt(row.getColumnIndex(Membership.ID));
			this.uuid = row.getString(row.getColumnIndex(Membership.UUID));
			this.name = row.getString(row.getColumnIndex(Membership.MEM_LABEL));
			this.nameOnCard = row.getString(row.getColumnIndex(Membership.MEMB_NAME));
			this.number = row.getString(row.getColumnIndex(Membership.MEMB_NO));
			this.expiryDate = row.getString(row.getColumnIndex(Membership.MEMB_EXP_DT));
			this.websiteUrl = row.getString(row.getColumnIndex(Membership.MEMB_URL));
			this.loginId = row.getString(row.getColumnIndex(Membership.MEMB_LOGIN_ID));
			this.password = row.getString(row.getColumnIndex(Membership.MEMB_LOGIN_PASS));
			this.phoneNumber = row.getString(row.getColumnIndex(Membership.MEMB_PHONE));
			this.notes = row.getString(row.getColumnIndex(Membership.MEMB_NOTES));
			this.modTime = row.getLong(row.getColumnIndex(Membership.UPDATE_TIME));
			this.deleted = row.getInt(row.getColumnIndex(Membership.DELETED));
			this.lastReminder = row.getLong(row.getColumnIndex(Membership.MEMB_LAST_REMINDER));
			// A decryption failure returns false and leaves the fields assigned so far in place,
			// some possibly still encrypted.
			KeyEncryption kb = new KeyEncryption();
		    this.name = kb.decryptString(this.name);
		    this.nameOnCard = kb.decryptString(this.nameOnCard);
		    this.number = kb.decryptString(this.number);
		    this.expiryDate = kb.decryptString(this.expiryDate);
		    this.websiteUrl = kb.decryptString(this.websiteUrl);
		    this.loginId = kb.decryptString(this.loginId);
		    this.password = kb.decryptString(this.password);
		    this.phoneNumber = kb.decryptString(this.phoneNumber);
		    this.notes = kb.decryptString(this.notes);
			return true;	    
		}
		catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public boolean update(){
		
		String tempName = this.name;
	    String tempnameOnCard = this.nameOnCard;
	    String tempNumber = this.number;
	    String tempWebsiteUrl = this.websiteUrl;
	    String tempLoginId = this.loginId;
	    String tempExpiryDate = this.expiryDate;
	    String tempPassword = this.password;
	    String tempPhoneNumber = this.phoneNumber;
	    String tempNotes = this.notes;
	    try
	    {
	      // Same encryption step as insert; on failure neither the row, these fields nor modTime
	      // change.
	      KeyEncryption kb = new KeyEncryption();
	      tempName = kb.encryptString(tempName);
	      tempnameOnCard = kb.encryptString(tempnameOnCard);
	      tempNumber = kb.encryptString(tempNumber);
	      tempWebsiteUrl = kb.encryptString(tempWebsiteUrl);
	      tempLoginId = kb.encryptString(tempLoginId);
	      tempExpiryDate = kb.encryptString(tempExpiryDate);
	      tempPassword = kb.encryptString(tempPassword);
	      tempPhoneNumber = kb.encryptString(tempPhoneNumber);
	      tempNotes = kb.encryptString(tempNotes);
	      modTime = System.currentTimeMillis();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      
	      return false;
	    }
		// Update writes by id and includes deleted, which insert does not send.
		long index = DbAdapter.getSingleInstance().updateMembership(id, tempName, tempnameOnCard, tempNumber, tempWebsiteUrl, tempLoginId, tempExpiryDate, tempPassword,tempPhoneNumber,tempNotes, modTime,lastReminder,deleted);
		return index > -1;
	}
	
	@Override
	public boolean isFound(String key){
		// Search words come from the label, name on card, number and, when not null, the notes,
		// each lower-cased and split on single spaces. The key is matched as given against word
		// prefixes. For example, number "1234 5678" gives "1234" and "5678", so key "56" matches.
		String[] nameArray = this.name.toLowerCase().split(" ");
		String[] cardNameArray = this.nameOnCard.toLowerCase().split(" ");
		String[] membNumArray = this.number.toLowerCase().split(" ");
		String[] notesArray = null;
		if(this.notes != null){
			notesArray = this.notes.toLowerCase().split(" ");
		}
	    List<String> words = new ArrayList<String>();
	    for (String s : nameArray) {
	      words.add(s);
	    }
	    for (String s : cardNameArray) {
	      words.add(s);
	    }
	    for (String s : membNumArray) {
	      words.add(s);
	    }
	    if (notesArray != null) {
	      for (String s : notesArray) {
	        words.add(s);
	      }
	    }
	    String[] wordstr = words.toArray(new String[words.size()]);
	    

	    for (String word : wordstr) {
	      if (word.startsWith(key)) {
	        return true;
	      }
	    }
	    return false;	
	}
	
	@Override
	public boolean delete(){
		// Deletes by id; any result greater than -1 counts as success.
		long index = DbAdapter.getSingleInstance().deleteMembership(id);
		return index > -1;
	}
	
	public String getNameOnCard() {
		return nameOnCard;
	}
	public void setNameOnCard(String nameOnCard) {
		this.nameOnCard = nameOnCard;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getWebsiteUrl() {
		return websiteUrl;
	}
	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}
	public String getLoginId() {
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public long getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(long lastReminder) {
		this.lastReminder = lastReminder;
	}

	@Override
	public Model.TYPE getType() {
		return Model.TYPE.MEMBERSHIP;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	public Membership clone() {
		// Copies every field including id and uuid, so the clone points at the same stored row.
		// The argument order follows the constructor, not the CSV order.
		return new Membership(name, nameOnCard, number, websiteUrl, loginId, expiryDate, 
		 password,phoneNumber, notes,id,uuid,modTime,deleted,lastReminder);
	}

	@Override
	public String getFormattedData(Context ctx) {
		// Eight labels matching the eight data values below, position by position. The name field
		// is not part of the detail text, and the expiry passes through formatDate.
		String[] labels = new String[]{
				getRes(ctx,R.string.tv_name_on_card),
				getRes(ctx,R.string.membership_number),
				getRes(ctx,R.string.expiry_date),
				getRes(ctx,R.string.website_url),
				getRes(ctx,R.string.web_login_id),
				getRes(ctx,R.string.password),
				getRes(ctx,R.string.phone_number),
				getRes(ctx,R.string.notes)
		};
	    String[] data = new String[]{this.nameOnCard,this.number,formatDate(expiryDate, ctx),
	    		this.websiteUrl,this.loginId,this.password,this.phoneNumber,notes};
	    return getFormatted(labels,data);
	}

	@Override
	public String[] getCSVValues() {
		// Exports the raw values in CSV_*_IND order, with the unformatted expiry string.
		return new String[]{name,nameOnCard,number,expiryDate,websiteUrl,loginId,password,
				phoneNumber,notes};
	}

	@Override
	public String[] getCSVFields(Context ctx) {
		// Nine headers; importCSVFields uses this count as the minimum row length.
		return new String[]{ctx.getString(R.string.csv_label), ctx.getString(R.string.tv_name_on_card),
				ctx.getString(R.string.membership_number),ctx.getString(R.string.csv_exiry_date_title_2),
				ctx.getString(R.string.website_url),ctx.getString(R.string.web_login_id),
				ctx.getString(R.string.password),ctx.getString(R.string.phone_number),ctx.getString(R.string.notes)};
	}

	@Override
	public boolean importCSVFields(String[] values,Model.ModelValidator validator, Context ctx) throws Exception {
		// A null row returns false, and a row shorter than nine values throws the validator's
		// length error. Longer rows are accepted and the extra values ignored.
		if(values == null){
			return false;
		}
		if(values.length < getCSVFields(ctx).length){
			throw new Exception(validator.getLengthError(getCSVFields(ctx).length));
		}
		else{
			
			try{
				// Label, name on card and number go through validateStringWithException. Any
				// failure is rethrown as the 1-based column followed by the message, so a bad
				// number reports column 3.
				this.name = validator.validateStringWithException(values[CSV_NAME_IND]);
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_NAME_IND + 1) + ":" + ex.getMessage());
			}
			
			// Each field is assigned as soon as its value validates. If a later column throws, the
			// earlier fields of this object already hold the imported values.
			try{
				this.nameOnCard = validator.validateStringWithException(values[CSV_NAME_ON_CARD_IND]);
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_NAME_ON_CARD_IND + 1) + ":" + ex.getMessage());
			}
			
			try{
				this.number = validator.validateStringWithException(values[CSV_NUMBER_IND]);
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_NUMBER_IND + 1) + ":" + ex.getMessage());
			}
			
			try{
				// The expiry must fit the yyyyMMdd pattern and the website must pass validateURL;
				// both failures carry their column prefix.
				this.expiryDate = validator.validateDateFormat(values[CSV_EXP_IND],"yyyyMMdd");
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_EXP_IND + 1) + ":" + ex.getMessage());
			}
			
			try{
				this.websiteUrl = validator.validateURL(values[CSV_URL_IND]);
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_URL_IND + 1) + ":" + ex.getMessage());
			}

			// Login and password are not wrapped, so an exception from these calls has no column
			// prefix. The phone is wrapped and reports column 8.
			this.loginId = validator.validateString(values[CSV_LOGIN_IND]);
			this.password = validator.validateString(values[CSV_PASS_IND]);
			
			try{
				this.phoneNumber = validator.validateString(values[CSV_PHONE_IND]);
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_PHONE_IND + 1) + ":" + ex.getMessage());
			}
			
			// Notes are unwrapped like login and password; reaching the return means all nine
			// fields were set from this row.
			this.notes = validator.validateString(values[CSV_NOTES_IND]);
		
			return true;
		}
		
	}

	
}
