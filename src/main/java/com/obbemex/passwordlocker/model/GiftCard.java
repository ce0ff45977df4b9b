/*
 * Stores a gift card record: label, amount, expiry date, code and notes stay plain text in memory.
 * They are encrypted field by field with KeyEncryption only on the way to DbAdapter, and decrypted
 * again when load reads a Cursor row. The CSV_* indices, getCSVValues and getCSVFields share one
 * five-column order, so exported rows and importCSVFields line up. getLine1 to getLine3 and
 * getFormattedData build list and detail text from the in-memory values. isFound does a
 * word-prefix search over the name and notes.
 */
package com.obbemex.passwordlocker.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.encryption.KeyEncryption;

import java.util.ArrayList;
import java.util.List;

public class GiftCard extends DBObject
{
	/**
	 * Positions of each value in a CSV row. They must match the order of getCSVValues and
	 * getCSVFields. importCSVFields reports a failing column as index plus one, so an amount error
	 * names column 2.
	 */
	public static final int CSV_NAME = 0;
	public static final int CSV_AMOUNT = 1;
	public static final int CSV_EXP = 2;
	public static final int CSV_CODE = 3;
	public static final int CSV_NOTES = 4;
	public static final String TABLE_NAME = "giftcard";
	
	/**
	 * Database column names. load looks up each one by name through getColumnIndex, so they must
	 * match the giftcard table's columns.
	 */
	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String GIFT_LABEL = "gift_label";
	public static final String GIFT_AMOUNT = "gift_amount";
	public static final String GIFT_EXP_DT = "gift_exp_dt";
	public static final String GIFT_CODE = "gift_code";
	public static final String GIFT_NOTES = "gift_notes";
	public static final String UPDATE_TIME = "update_time";	
	public static final String DELETED = "deleted";
	public static final String GIFT_LAST_REMINDER = "gift_last_reminder";
	
	/**
	 * Ten columns, exactly the set that load reads, so a query using this projection supplies
	 * every column load looks up.
	 */
	public static final String[] PROJECTION = new String[]{
		  GiftCard.ID,
		  GiftCard.UUID,
		  GiftCard.GIFT_LABEL,
		  GiftCard.GIFT_AMOUNT,
		  GiftCard.GIFT_EXP_DT,
		  GiftCard.GIFT_CODE,
		  GiftCard.GIFT_NOTES,
		  GiftCard.UPDATE_TIME,
		  GiftCard.DELETED,
		  GiftCard.GIFT_LAST_REMINDER,
		  };

	
	private String amount;
	private String expiryDate;
	private String code;
	/**
	 * Kept as a plain long and passed to DbAdapter without encryption, unlike the string fields.
	 */
	private long lastReminder;
	
	
	public GiftCard(){}
	
	/**
	 * Stores the given values as they are; encryption happens only in insert and update.
	 */
	public GiftCard(String name, String amount, String expiryDate, String code, String notes, 
			int id, String uuid, long modTime, int deleted, long lastReminder) {
		super(uuid, id, name, notes, modTime, deleted);
		this.amount = amount;
		this.expiryDate = expiryDate;
		this.code = code;
		this.lastReminder = lastReminder;
	}
	
	@Override
	public String getLine1(){
		return this.name;
	}
	
	@Override
	public String getLine2(Context ctx){
		// With amount null the result is the amount label, ": ", then the R.string.na text;
		// otherwise the stored amount follows the label and colon.
		String str = ctx.getString(R.string.amount);
		if(this.amount == null){
			return str + ": " + ctx.getString(R.string.na);
		}
		else{
			return str + ": " + this.amount;
		}
		

	}
	@Override
	public String getLine3(Context ctx){
		return ctx.getString(R.string.expriry);
	}
	
	@Override
	public boolean insert(){
		
		
		// Encrypts copies held in locals, so the fields keep plain text for display after saving.
		// modTime is stamped only once all five encryptions have succeeded.
		String tempName = this.name;
	    String tempAmount = this.amount;
	    String expDt = this.expiryDate;
	    String tempCode = this.code;
	    String tempNotes = notes;
	  
	    try
	    {
	      KeyEncryption kb = new KeyEncryption();
	      tempName = kb.encryptString(tempName);
	      tempAmount = kb.encryptString(tempAmount);
	      expDt = kb.encryptString(expDt);
	      tempCode = kb.encryptString(tempCode);
	      tempNotes = kb.encryptString(tempNotes);
	      modTime = System.currentTimeMillis();
	    }
	    catch (Exception e)
	    {
	      // An encryption failure returns false before any database call, so the row is not
	      // touched.
	      e.printStackTrace();
	      
	      return false;
	    }
		// Insert identifies the row by uuid rather than id and does not pass deleted. Any result
		// of zero or more counts as success.
		long index = DbAdapter.getSingleInstance().insertGiftCard(this.uuid,tempName, tempAmount, expDt, tempCode, tempNotes, modTime,lastReminder);
		return index > -1;
	}
	
	
	
	@Override
	public boolean load(Cursor row){
		
	    try{
		    // Columns are found by name, so the cursor's column order does not matter. All raw
		    // values are read before any decryption.
		    this.id = row.getInt(row.getColumnIndex(GiftCard.ID));
		    this.uuid = row.getString(row.getColumnIndex(GiftCard.UUID));
		    this.name = row.getString(row.getColumnIndex(GiftCard.GIFT_LABEL));
		    this.amount = row.getString(row.getColumnIndex(GiftCard.GIFT_AMOUNT));
		    this.expiryDate = row.getString(row.getColumnIndex(GiftCard.GIFT_EXP_DT));
		    this.code = row.getString(row.getColumnIndex(GiftCard.GIFT_CODE));
		    this.modTime = row.getLong(row.getColumnIndex(GiftCard.UPDATE_TIME));
		    this.notes = row.getString(row.getColumnIndex(GiftCard.GIFT_NOTES));
		    this.deleted = row.getInt(row.getColumnIndex(GiftCard.DELETED));
		    this.lastReminder = row.getLong(row.getColumnIndex(GiftCard.GIFT_LAST_REMINDER));
		    // If a decryption throws, false is returned and the fields assigned so far stay as
		    // read, some possibly still encrypted.
		    KeyEncryption kb = new KeyEncryption();
		    
		    this.name = kb.decryptString(this.name);
		    this.amount = kb.decryptString(this.amount); 
		    this.expiryDate = kb.decryptString(this.expiryDate);
		    this.code = kb.decryptString(this.code);
		    this.notes = kb.decryptString(this.notes);
		    return true;
	    }
	    catch(Exception ex){
	    	return false;
	    }
	  
	}
	
	@Override
	public boolean update(){
		
		String tempName = this.name;
	    String tempAmount = this.amount;
	    String expDt = this.expiryDate;
	    String tempCode = this.code;
	    String tempNotes = notes;
	    
	    try
	    {
	      // Same encrypt-to-locals step as insert; on failure neither the row, these fields nor
	      // modTime change.
	      KeyEncryption kb = new KeyEncryption();
	      tempName = kb.encryptString(tempName);
	      tempAmount = kb.encryptString(tempAmount);
	      expDt = kb.encryptString(expDt);
	      tempCode = kb.encryptString(tempCode);
	      tempNotes = kb.encryptString(tempNotes);
	      modTime = System.currentTimeMillis();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      
	      return false;
	    }
		// Update targets the row by id and also writes deleted, which insert leaves out.
		long index =  DbAdapter.getSingleInstance().updateGiftCard(this.id, tempName, tempAmount, expDt, tempCode, tempNotes, modTime,lastReminder,deleted);
		return index > -1;
	}
	

	@Override
	public boolean isFound(String str){
		
		// Words are lower-cased and split on single spaces, but the key is compared as given. For
		// example, name "Coffee Shop" yields "coffee" and "shop", so key "sho" matches and "Sho"
		// does not. Notes add words only when they are not null.
		String[] nameArray = this.name.toLowerCase().split(" ");
	    String[] notesArray = null;
	    if (this.notes != null) {
	      notesArray = this.notes.toLowerCase().split(" ");
	    }
	    List<String> words = new ArrayList<String>();
	    for (String s : nameArray) {
	      words.add(s);
	    }
	    if (notesArray != null) {
	      for (String s : notesArray) {
	        words.add(s);
	      }
	    }
	    String[] wordstr = words.toArray(new String[words.size()]);


	    for (String word : wordstr) {
	      if (word.startsWith(str)) {
	        return true;
	      }
	    }
	    return false;	
	}
	
	@Override
	public boolean delete(){
		// Deletes by id, with the same not-negative success rule as insert.
		long index = DbAdapter.getSingleInstance().deleteGiftCard(id);
		return index > -1;
	}
	
	
	
	public long getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(long lastReminder) {
		this.lastReminder = lastReminder;
	}

	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	

	@Override
	public Model.TYPE getType() {
		return Model.TYPE.GIFT_CARD;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	public DBObject clone() {
		// Copies every field including id and uuid, so the clone refers to the same stored row.
		return new GiftCard(name, amount, expiryDate, code, notes, id, uuid,
				modTime, deleted, lastReminder);
	}

	@Override
	public String getFormattedData(Context ctx) {
		// Labels and data are parallel arrays of four. The name is not included, and the expiry
		// string goes through formatDate before display.
		String[] labels = new String[]{getRes(ctx,R.string.amount) ,getRes(ctx,R.string.expiry_date),getRes(ctx,R.string.code),getRes(ctx,R.string.notes)};
	    String[] data = new String[]{this.amount,formatDate(expiryDate, ctx),this.code,notes};
	    return getFormatted(labels,data);
	}
	
	

	@Override
	public String[] getCSVValues() {
		// Exports the raw expiryDate string, not the formatted one used by getFormattedData.
		return new String[]{name,amount,expiryDate,code,notes};
	}

	@Override
	public String[] getCSVFields(Context ctx) {
		return new String[]{ctx.getString(R.string.csv_label),
				ctx.getString(R.string.amount),
				ctx.getString(R.string.csv_exiry_date_title_2),
				ctx.getString(R.string.code),
				ctx.getString(R.string.notes)};
	}
	
	@Override
	public boolean importCSVFields(String[] values,Model.ModelValidator validator, Context ctx) throws Exception {
		// A null row quietly returns false, while a short row throws. A row with more than five
		// values passes and the extra values are ignored.
		if(values == null){
			return false;
		}
		if(values.length < getCSVFields(ctx).length){
			throw new Exception(validator.getLengthError(getCSVFields(ctx).length));
		}
		else{
			try{
				// Name, amount and expiry failures are rethrown with a 1-based column prefix. The
				// amount must pass validateDouble and the expiry the yyyyMMdd pattern.
				this.name = validator.validateStringWithException(values[CSV_NAME]);
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_NAME + 1) + ":" + ex.getMessage());
			}
			
			try{
				this.amount = validator.validateDouble(values[CSV_AMOUNT]);
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_AMOUNT + 1) + ":" + ex.getMessage());
			}
			
			try{
				this.expiryDate = validator.validateDateFormat(values[CSV_EXP],"yyyyMMdd");
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_EXP + 1) + ":" + ex.getMessage());
			}
			
			// Code and notes are not wrapped, so an exception from these calls carries no column
			// prefix.
			this.code = validator.validateString(values[CSV_CODE]);
			this.notes = validator.validateString(values[CSV_NOTES]);
			
			return true;
		}
	}

}
