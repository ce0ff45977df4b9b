/*
 * Gives the app one data-access point over a single SQLite database handle for nine record tables
 * (website, creditcard, email, bank, passport, iddocument, membership, other, giftcard) plus a
 * systems settings table. For each record table it offers an insert, a full-row update, a soft
 * delete that sets the deleted flag and stamps update_time, a lookup by id, and a grouped read.
 * The grouped read keeps only rows whose deleted column equals 0, loads each row into the matching
 * model object and sorts the list by name. A second path is driven by type: it maps a Model.TYPE
 * to a TableInfo (table name and projection) and to a fresh model object. That path serves
 * time-window lists and uuid lookups, which apply no deleted filter, and row counts. The list
 * readers return the immutable Collections.emptyList() when nothing matches, so callers must not
 * add to a returned list.
 */
package com.obbemex.passwordlocker.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obbemex.passwordlocker.MyApplicationMain;
import com.obbemex.passwordlocker.encryption.KeyEncryption;
import com.obbemex.passwordlocker.model.BankAcc;
import com.obbemex.passwordlocker.model.CreditCard;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.Email;
import com.obbemex.passwordlocker.model.GiftCard;
import com.obbemex.passwordlocker.model.IDDocument;
import com.obbemex.passwordlocker.model.Membership;
import com.obbemex.passwordlocker.model.Model;
import com.obbemex.passwordlocker.model.Others;
import com.obbemex.passwordlocker.model.Passport;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.model.Website;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DbAdapter {

	/**
	 * Lazily created shared instance handed out by getSingleInstance; once made it is kept for the
	 * life of the process.
	 */
	private static DbAdapter dbAdapter;
	
	/**
	 * Writable handle obtained once in the constructor; every query, insert, update and delete in
	 * this class runs through it.
	 */
	private SQLiteDatabase db;

	/**
	 * The constructor is public, so callers can make more adapters besides the shared one, and
	 * each asks MyApplicationMain for the writable database again.
	 */
	public DbAdapter() {
		this.db =  MyApplicationMain.getWritableDatabase();
	}
	
	/**
	 * Builds the adapter on the first call and returns that same object on every later call.
	 */
	public static DbAdapter getSingleInstance() {
		if (dbAdapter == null) {
			dbAdapter = new DbAdapter();
		}
		return dbAdapter;
	}
	
	/**
	 * Methods for Table "WEBSITE"
	 */

	/** Create a new website using the parameters provided.
	 * If the website has been successfully created return the new rowId for it, 
	 * otherwise return a -1 to indicate failure.
	 * 
	 * @return rowId or -1 is failure 
	 */
	public long insertWebsite(String uuid, String webLbl, String webId, String webPass, String webUrl, String notes, long updateTime) {
		// Each new row starts with deleted set to DBObject.NOT_DELETED. The uuid is written only
		// here, because updateWebsite never touches that column.
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("uuid", uuid);
		initialValues.put("web_label", webLbl);
		initialValues.put("web_id", webId);
		initialValues.put("web_pass", webPass);
		initialValues.put("web_url", webUrl);
		initialValues.put("web_notes", notes);
		initialValues.put("update_time", updateTime);
		initialValues.put("deleted", DBObject.NOT_DELETED);

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// on a constraint violation.
		return db.insert("website", null, initialValues);
	}

	/**
	 * Load the website that matches the given rowId
	 * 
	 * @param rowId id of website to retrieve
	 * @return the loaded website, or an empty one if not found
	 */
	public Website fetchWebsiteSpecificRowData(int rowId) throws SQLException {
		// When no row has this id, the freshly constructed Website is returned unloaded rather
		// than null, so a null check cannot detect a miss.
		Website obj = new Website();
		
		// rowId is an int, so the concatenated clause is always a plain numeric comparison such as
		// id=7.
		Cursor cursor = db.query("website", Website.PROJECTION, "id=" + rowId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
	        // Only the first row of the result is loaded into obj.
	        cursor.moveToFirst();
	        obj.load(cursor);
        }		
		cursor.close();
		return obj;
	}
	
	/**
	 * Collects the decrypted values of one column from every row of the given table whose deleted
	 * flag is not DELETED and whose column is not NULL. The caller passes both the table and the
	 * column name, so the method is not tied to the website table.
	 */
	public List<String> fetchWebsiteUrls(String tableName, String fldWebURL) {
        KeyEncryption keyenc = null;
		try {
			// If the decryption helper cannot be constructed, the stack trace is printed and an
			// empty immutable list is returned, so no undecrypted values are handed back.
			keyenc = new KeyEncryption();
		} catch (Exception e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
		
        List<String> list = new ArrayList<String>();
		int deleted = DBObject.DELETED;
        // Unlike the grouped readers, this filter is deleted!=DELETED rather than deleted=0, and
        // there is no ORDER BY, so values come back in no set order.
        Cursor cursor = db.query(tableName, new String[]{fldWebURL}, "deleted!="+deleted+" AND "+fldWebURL + " IS NOT NULL", null, null, null, null);

        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while(!cursor.isAfterLast()) {
               		// The inner loop walks all getCount() rows in one pass and advances the cursor
               		// each time. For 3 rows, i runs 0, 1, 2 and three decrypted strings are added;
               		// the cursor is then after the last row, so the outer while ends after its
               		// first pass.
               		for(int i=0; i<cursor.getCount(); i++) {
               			String str = cursor.getString(cursor.getColumnIndex(fldWebURL));
               			list.add(keyenc.decryptString(str));
               			cursor.moveToNext();  	
               		}
                }//while
            } finally {
                // The finally block closes the cursor even if decryption throws part way through.
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        
        // A non-empty result is returned as the mutable ArrayList; an empty one becomes
        // Collections.emptyList().
        if(list.size() > 0) {
        	return list;
        }
        
        return Collections.emptyList();        
    }
	
	/**
	 * Returns the non-deleted websites sorted by name: fetchWebsitesGroup() supplies the rows
	 * whose deleted column equals 0, and getWebsiteList loads them, closes the cursor and sorts.
	 */
	public List<DBObject> getWebsites() {
        List<DBObject> list = new ArrayList<DBObject>();

        Cursor cursor = fetchWebsitesGroup();
        return getWebsiteList(cursor, list);  
    }
	
	/**
	 * With a positive timeStamp the only filter is update_time greater than it, so soft-deleted
	 * websites are included. With 0 or less it falls back to the non-deleted group. For timeStamp
	 * 1000, rows stamped 1001 and later come back, but a row stamped exactly 1000 does not.
	 */
	public List<Website> getWebsitesListSince(long timeStamp) {
        List<Website> list = new ArrayList<Website>();
        // The cast makes update_time compare as a number, so the threshold is a numeric
        // comparison.
        Cursor cursor = timeStamp > 0 ? fetchWebsitesGroup("CAST(update_time as long) > " + timeStamp)
        							: fetchWebsitesGroup();
        return getWebsiteList(cursor, list);  
	}
	
	/**
	 * Mirror of getWebsitesListSince with a strict less-than. A row stamped exactly at timeStamp
	 * therefore appears in neither list: for timeStamp 1000, rows stamped 999 and earlier come
	 * back, deleted ones included.
	 */
	public List<Website> getWebsitesListBefore(long timeStamp) {
		List<Website> list = new ArrayList<Website>();
		Cursor cursor = timeStamp > 0 ? fetchWebsitesGroup("CAST(update_time as long) < " + timeStamp)
				: fetchWebsitesGroup();
		return getWebsiteList(cursor, list);  
	}
	
	/**
	 * Runs the website query with a caller-supplied where clause, ordered by id. A null where
	 * returns every row, deleted or not. The clause is passed without selection arguments, so it
	 * must be complete SQL on its own.
	 */
	public Cursor fetchWebsitesGroup(String where) {
		String[] fields = new String[]{
        		"web_label",
        		"web_id", 
        		"web_pass", 
        		"web_url",
        		"web_notes",
        		"uuid",
        		"id",
        		"update_time",
        		"deleted"
    			};
        // Ordering by id only fixes the load order; getWebsiteList re-sorts the result by name
        // afterwards.
        return db.query("website", fields, where,null, null, null, "id");
	}
	
	/**
	 * Drains the cursor into the list, closes it, and sorts the result by name. Each Website is
	 * cast to T without a check, so T has to be Website or a supertype such as DBObject; otherwise
	 * the failure shows up later, where elements are read.
	 */
	public <T> List<T> getWebsiteList(Cursor cursor, List<T> list) {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                while(!cursor.isAfterLast()) {
               		Website obj = new Website();
               		// Rows for which load reports failure are skipped rather than added, so the
               		// list can be shorter than the cursor's row count.
               		if(obj.load(cursor)) {
	               		list.add((T)obj);
               		}
               		
              		// moveToNext runs whether or not the row loaded, so one bad row cannot stall
              		// the loop.
              		cursor.moveToNext();            		
                }//while
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }// if
        if(list.size() > 0) {
        	// The comparator casts each element to DBObject and orders by getName().compareTo. The
        	// final list is therefore in name order regardless of the id order the query used.
        	Collections.sort(list, new Comparator<T>(){
				@Override
				public int compare(T object1, T object2) {
					return ((DBObject)(object1)).getName().compareTo(((DBObject)(object2)).getName());
				}                    	
            });
        	return list;
        }
        
        return Collections.emptyList();   
	}
	
    /**
     * Same columns as the filtered overload. The bound argument "0" fills the deleted=?
     * placeholder, so only rows whose deleted column equals 0 are returned, ordered by id.
     */
    public Cursor fetchWebsitesGroup() {
    	String[] whereValues = new String[]{"0"};

        return db.query("website", new String[]{
        		"web_label",
        		"web_id", 
        		"web_pass", 
        		"web_url",
        		"web_notes",
        		"uuid",
        		"id",
        		"update_time",
        		"deleted"
        		}, "deleted=?", whereValues,null, null, "id");
    }
    
    /**
     * Overwrites every editable column of the row with this id, including deleted: passing
     * DBObject.DELETED soft-deletes the row and passing NOT_DELETED restores it. The uuid keeps
     * its inserted value. Returns the number of rows changed, which is 0 when no row has the id.
     */
    public long updateWebsite(int rowId, String webLbl, String webId, String webPass, String webUrl, String webNotes, long updateTime, int deleted) throws SQLException {
		ContentValues args = new ContentValues();
		args.put("web_label", webLbl);
		args.put("web_id", webId);
		args.put("web_pass", webPass);
		args.put("web_url", webUrl);
		args.put("web_notes", webNotes);
		args.put("update_time", updateTime);
		args.put("deleted", deleted);
		return db.update("website", args, "id=" + rowId, null);
	}

	/**
	 * Mark the website with the given rowId as deleted
	 * 
	 * @param rowId id of website to delete
	 * @return number of rows updated
	 */
    public long deleteWebsite(int rowId) throws SQLException {
    	// Soft delete: the row stays in the table with its deleted flag set. Stamping update_time
    	// with the current time in milliseconds lets the time-window readers, which ignore the
    	// flag, pick the change up.
    	Long updateTime = System.currentTimeMillis(); 
    	
		ContentValues args = new ContentValues();
		args.put("update_time", updateTime);
		args.put("deleted", DBObject.DELETED);

		// The return value is the count of rows changed, so 0 means no row had this id.
		return db.update("website", args, "id=" + rowId, null);
    }
    
    /**
	 * Methods for Table "CREDITCARD"
	 */

	/** Create an creditCard using the parameters provided.
	 * If the creditCard has been successfully created return the new rowId for it, 
	 * otherwise return a -1 to indicate failure.
	 * 
	 * @param ccLbl the label of the creditCard
	 * @param ccNo the ccNo of the creditCard
	 * @return rowId or -1 is failure 
	 */
    public long insertCredit(String uuid, String ccLbl, String ccNo, String ccUser, String ccExp, String ccType, String ccCcv, String ccPin, String ccRewardUrl, String ccNotes, long updateTime, long ccLastRem) {
        // cc_last_reminder is stored exactly as passed. As with every record table, the row starts
        // as NOT_DELETED and the uuid is fixed from here on.
        ContentValues initialValues = new ContentValues();

        
        initialValues.put("uuid", uuid);
        initialValues.put("cc_label", ccLbl);
        initialValues.put("cc_no", ccNo);
        initialValues.put("cc_user", ccUser);
        initialValues.put("cc_exp", ccExp);
        initialValues.put("cc_type", ccType);
        initialValues.put("cc_ccv", ccCcv);
        initialValues.put("cc_pin", ccPin);
        initialValues.put("cc_reward_url", ccRewardUrl);
        initialValues.put("cc_notes", ccNotes);
        initialValues.put("update_time", updateTime);
        initialValues.put("deleted", DBObject.NOT_DELETED);
        initialValues.put("cc_last_reminder", ccLastRem);

        // Returns the new row id, or -1 if SQLite refused the insert.
        return db.insert("creditcard", null, initialValues);
    }

	/**
	 * Load the creditCard that matches the given rowId
	 * 
	 * @param rowId id of creditCard to retrieve
	 * @return the loaded creditCard, or an empty one if not found
	 */
	public CreditCard fetchCreditCardSpecificRowData(int rowId) throws SQLException {
		CreditCard obj = new CreditCard();
		
		// The columns are listed here explicitly instead of through a PROJECTION constant, so a
		// column added to the table must also be added here to be fetched.
		Cursor cursor = db.query(
										"creditcard",
										new String[] { 
												"id",
												"uuid",
												"cc_label",
												"cc_no",
												"cc_user",
												"cc_exp",
												"cc_type",
												"cc_ccv",
												"cc_pin",
												"cc_reward_url",
												"cc_notes",
												"update_time", 
												"deleted",
												"cc_last_reminder"
										},
										"id=" + rowId, null,
										null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        obj.load(cursor);
        }		
		// The cursor is closed on both the found and the not-found path before the object is
		// returned.
		cursor.close();
		return obj;
	}
	
	/**
	 * Update the creditCard using the details provided. The creditCard to be updated is
	 * specified using the rowId, and it is altered to use the parameter values passed in
	 * 
	 * @param rowId id of creditCard to update
	 * @return number of rows updated
	 */
	public long updateCreditCard(int rowId, String ccLbl, String ccNo, String ccUser, String ccExp, String ccType, String ccCcv, String ccPin, String ccRewardUrl, String ccNotes, long updateTime, long ccLastRem, int deleted)
			throws SQLException {
		// Like updateWebsite, this replaces every column including deleted and cc_last_reminder
		// and leaves uuid alone. Returns 0 when the id matches no row.
		ContentValues args = new ContentValues();
		args.put("cc_label", ccLbl);
		args.put("cc_no", ccNo);
		args.put("cc_user", ccUser);
		args.put("cc_exp", ccExp);
		args.put("cc_type", ccType);
		args.put("cc_ccv", ccCcv);
		args.put("cc_pin", ccPin);
		args.put("cc_reward_url", ccRewardUrl);
		args.put("cc_notes", ccNotes);
		args.put("update_time", updateTime);
		args.put("deleted", deleted);
		args.put("cc_last_reminder", ccLastRem);
		return db.update("creditcard", args, "id=" + rowId, null);
	}

	/**
	 * Runs the same query as fetchCreditCardsGroup inline, so the two column lists need to change
	 * together. Every row is loaded unconditionally, with no check of load's result, and the list
	 * is then sorted by name.
	 */
	public List<DBObject> getCreditCards() {
        List<DBObject> list = new ArrayList<DBObject>();
        
        String[] whereValues = new String[]{"0"};
        Cursor cursor = db.query("creditcard", new String[]{
        		"id",
        		"uuid",
        		"cc_label",
        		"cc_no",
        		"cc_user",
        		"cc_exp",
        		"cc_type", 
        		"cc_ccv", 
        		"cc_pin", 
        		"cc_reward_url",
        		"cc_notes",
        		"update_time",
        		"deleted",
        		"cc_last_reminder"
    			}, "deleted=?", whereValues,null, null, "id");
        
        // A null cursor skips both branches; an empty one is closed right away and falls through
        // to the empty-list return.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
               while(!cursor.isAfterLast()) {
               		CreditCard obj = new CreditCard();
               		obj.load(cursor);
            
	                System.out.println("Credit: "+obj.getName());
	                list.add(obj);
               		cursor.moveToNext();            		
               }//while
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }// if
        
        // Only a non-empty list is sorted and returned; an empty one becomes the immutable
        // Collections.emptyList().
        if(list.size() > 0) {
        	Collections.sort(list, new Comparator<DBObject>(){
				@Override
				public int compare(DBObject object1, DBObject object2) {
					return object1.getName().compareTo(object2.getName());
				}                    	
            });
        	return list;
        }
        
        return Collections.emptyList();   
    }	
	
    /**
     * Returns an open cursor over the non-deleted cards ordered by id. The caller owns it and must
     * close it.
     */
    public Cursor fetchCreditCardsGroup() {
    	String[] whereValues = new String[]{"0"};

        return db.query("creditcard", new String[]{
        		"id",
        		"uuid",
        		"cc_label",
        		"cc_no",
        		"cc_user",
        		"cc_exp",
        		"cc_type", 
        		"cc_ccv", 
        		"cc_pin", 
        		"cc_reward_url",
        		"cc_notes",
        		"update_time",
        		"deleted",
        		"cc_last_reminder"
    			}, "deleted=?", whereValues,null, null, "id");
    }
    
	/**
	 * Mark the creditCard with the given rowId as deleted
	 * 
	 * @param rowId id of creditCard to delete
	 * @return number of rows updated
	 */
    public long deleteCreditCard(int rowId) throws SQLException {
		// Same soft delete as for websites: the deleted flag is set and update_time becomes the
		// current wall-clock milliseconds.
		Long updateTime = System.currentTimeMillis(); 
		
		ContentValues args = new ContentValues();
		args.put("update_time", updateTime);
		args.put("deleted", DBObject.DELETED);

		return db.update("creditcard", args, "id=" + rowId, null);

    }
    
	/**
	 * Methods for Table "PASSWORD"
	 */

	/** Create an systems using the parameters provided.
	 * If the systems has been successfully created return the new rowId for it, 
	 * otherwise return a -1 to indicate failure.
	 * 
	 * @param password the password
	 * @return rowId or -1 is failure 
	 */
    public long insertPassword(int randPassLen, String password, String passHintQues, String passHintAns, int showPass, String trialStartDate, String trialEndDate, long updateTime, 
    							String remLookAhead, String remFreq, String isSelfErase, String numAttempt, String purgeDays) {
        // Writes a settings record into the systems table. It has no uuid or deleted column, and
        // the reminder, self-erase, attempt and purge settings are all stored as strings.
        ContentValues initialValues = new ContentValues();

        initialValues.put("rand_pass_len", randPassLen);
        initialValues.put("password", password);
        initialValues.put("pass_hint_ques", passHintQues);
        initialValues.put("pass_hint_ans", passHintAns);
        initialValues.put("show_pass", showPass);
        initialValues.put("trial_start_date", trialStartDate);
        initialValues.put("trial_end_date", trialEndDate);
        initialValues.put("update_time", updateTime);

        initialValues.put("rem_look_ahead", remLookAhead);
        initialValues.put("rem_freq", remFreq);
        initialValues.put("is_self_erase", isSelfErase);
        initialValues.put("num_attempt", numAttempt);
        initialValues.put("purge_days", purgeDays);
        
        // getSystemObject reads only the row whose id is 1. deleteSystemTable resets the sequence,
        // so an insert made after a purge gets that id again.
        return db.insert("systems", null, initialValues);
    }
    
    
	/**
	 * Loads the settings row with the given id into a new SystemObject; a missing row yields an
	 * unloaded object rather than null.
	 */
	public SystemObject fetchSystemObjectData(int rowId) throws SQLException {
		SystemObject obj = new SystemObject();
		
		Cursor cursor = db.query(
										"systems", 
										new String[] {
												"id",
												"rand_pass_len",
												"password",
												"pass_hint_ques",
												"pass_hint_ans",
												"show_pass",
												"trial_start_date",
												"trial_end_date",
												"update_time",
												"rem_look_ahead",
												"rem_freq",
												"is_self_erase",
												"num_attempt",
												"purge_days"
										}, 
										"id=" + rowId, 
										null,
										null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        obj.load(cursor);
        }		
		cursor.close();
		return obj;
	}
	
	/**
	 * Replaces only the stored password and bumps update_time, leaving the other settings
	 * untouched. Returns the rows changed, 0 if the id is absent.
	 */
	public long updatePass(int rowId, String password, long updateTime)
			throws SQLException {
		ContentValues args = new ContentValues();
		args.put("password", password);
		args.put("update_time", updateTime);
		return db.update("systems", args, "id=" + rowId, null);

	}
	
	/**
	 * Changes the hint question and answer together, so one is never updated without the other,
	 * and stamps update_time.
	 */
	public long updateHintInfo(int rowId, String hintQues, String hintAns, long updateTime)
			throws SQLException {
		ContentValues args = new ContentValues();
		args.put("pass_hint_ques", hintQues);
		args.put("pass_hint_ans", hintAns);
		args.put("update_time", updateTime);
		return db.update("systems", args, "id=" + rowId, null);

	}
	
	/**
	 * Stores the show-password setting as an int and stamps update_time; no other column changes.
	 */
	public long updateShowPass(int rowId, int show, long updateTime)
			throws SQLException {
		ContentValues args = new ContentValues();
		args.put("show_pass", show);
		args.put("update_time", updateTime);
		return db.update("systems", args, "id=" + rowId, null);

	}
	
	/**
	 * Stores the length setting for random passwords and stamps update_time; no other column
	 * changes.
	 */
	public long updateRandPassLen(int rowId, int len, long updateTime)
			throws SQLException {
		ContentValues args = new ContentValues();
		args.put("rand_pass_len", len);
		args.put("update_time", updateTime);
		return db.update("systems", args, "id=" + rowId, null);

	}
	
	/**
	 * Methods for Table "EMAIL"
	 */

	/**
	 * Create a new email entry using the values provided. If it is
	 * successfully created return the new rowId, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @return rowId or -1 is failure
	 */
	public long insertEmail(String uuid, 
							String emlLabel, 
							String emlId, 
							String emlPass, 
							String emlPop, 
							String emlPopPort, 
							String emlPopSecType, 
							String emlSmtp, 
							String emlSmtpPort, 
							String emlSmtpSecType, 
							String emlNotes, 
							long updateTime
							) {
		// The POP and SMTP ports and security types are stored as strings next to the login. The
		// row starts as not deleted.
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("uuid", uuid);
		initialValues.put("eml_label", emlLabel);
		initialValues.put("eml_id", emlId);
		initialValues.put("eml_pass", emlPass);
		initialValues.put("eml_pop", emlPop);
		initialValues.put("eml_pop_port", emlPopPort);
		initialValues.put("eml_pop_sec_type", emlPopSecType);
		initialValues.put("eml_smtp", emlSmtp);
		initialValues.put("eml_smtp_port", emlSmtpPort);
		initialValues.put("eml_smtp_sec_type", emlSmtpSecType);
		initialValues.put("eml_notes", emlNotes);

		initialValues.put("update_time", updateTime);
		initialValues.put("deleted", DBObject.NOT_DELETED);

		return db.insert("email", null, initialValues);
	}

    /**
     * Full overwrite of the email row, including the deleted flag; the uuid is never changed after
     * insert. Returns the rows changed.
     */
    public long updateEmail(int rowId, String emlLabel, String emlId, String emlPass, String emlPop, String emlPopPort, String emlPopSecType, String emlSmtp, String emlSmtpPort, String emlSmtpSecType, String emlNotes, long updateTime, int deleted) {
    	ContentValues args = new ContentValues();
    	args.put("eml_label", emlLabel);
    	args.put("eml_id", emlId);
    	args.put("eml_pass", emlPass);
    	args.put("eml_pop", emlPop);
    	args.put("eml_pop_port", emlPopPort);
    	args.put("eml_pop_sec_type", emlPopSecType);
    	args.put("eml_smtp", emlSmtp);
    	args.put("eml_smtp_port", emlSmtpPort);
    	args.put("eml_smtp_sec_type", emlSmtpSecType);
    	args.put("eml_notes", emlNotes);
    	args.put("update_time", updateTime);
    	args.put("deleted", deleted);
    	
    	return db.update("email", args, "id=" + rowId, null);
    }
	
	/**
	 * Load the email entry that matches the given rowId
	 * 
	 * @param rowId
	 *            id of email entry to retrieve
	 * @return the loaded email entry, or an empty one if not found
	 */
	public Email fetchEmailSpecificRowData(int rowId) throws SQLException {

		// Columns come from Email.PROJECTION; a miss returns an empty Email rather than null.
		Email obj = new Email();
		
		Cursor cursor = db.query("email", Email.PROJECTION, "id=" + rowId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        obj.load(cursor);
        }		
		cursor.close();
		return obj;
	}
    
	/**
	 * Soft delete: the deleted flag is set to DELETED and update_time to now, and the row stays in
	 * the table.
	 */
	public long deleteEmail(int rowId) throws SQLException {
		Long updateTime = System.currentTimeMillis(); 
		
		ContentValues args = new ContentValues();
		args.put("update_time", updateTime);
		args.put("deleted", DBObject.DELETED);

		return db.update("email", args, "id=" + rowId, null);

	}
    
	/**
	 * Loads every non-deleted email from fetchEmailGroup, closes the cursor in finally, and
	 * returns the emails sorted by name or an immutable empty list.
	 */
	public List<DBObject> getEmail() {
		List<DBObject> list = new ArrayList<DBObject>();
		
        Cursor cursor = fetchEmailGroup();
        
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
               while(!cursor.isAfterLast()) {
            	   Email obj = new Email();
            	   // Each row is added whatever load returns; only the website path skips rows
            	   // that fail to load.
            	   obj.load(cursor);
                   list.add(obj);
            
               		cursor.moveToNext();            		
               }//while
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }// if
        
        if(list.size() > 0) {
        	Collections.sort(list, new Comparator<DBObject>(){
				@Override
				public int compare(DBObject object1, DBObject object2) {
					return object1.getName().compareTo(object2.getName());
				}                    	
            });
        	return list;
        }
        
        return Collections.emptyList();   
    }	

    /**
     * The selection argument "0" binds the deleted=? placeholder, so only rows whose deleted
     * column equals 0 are returned, ordered by id. The caller must close the cursor.
     */
    public Cursor fetchEmailGroup() {    	
    	String[] whereValues = new String[]{"0"};
        return db.query("email", new String[]{
        		"id", 
        		"uuid", 
        		"eml_label", 
        		"eml_id", 
        		"eml_pass",
        		"eml_pop",
        		"eml_pop_port",
        		"eml_pop_sec_type",
        		"eml_smtp",
        		"eml_smtp_port",
        		"eml_smtp_sec_type",
        		"eml_notes",
        		"update_time", 
        		"deleted"
        		}, "deleted=?", whereValues,null, null, "id");
    }
    
	/**
	 * Methods for Table "BANK"
	 */
	public long insertBankAccount(
									String uuid, 
									String bankLabel, 
									String accNo,
									String accName,
									String accPin,
									String accType,
									String accPhonePin,
									String accPhoneNo,
									String accBankName,
									String accHotline,
									String accNotes,
									long updateTime
									) {
		// Inserts a bank record. The parameter accPin is written to the acc_atm_pin column, and
		// the row starts as NOT_DELETED.
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("uuid", uuid);
		initialValues.put("bank_label", bankLabel);
		initialValues.put("acc_no", accNo);
		initialValues.put("acc_name", accName);
		initialValues.put("acc_atm_pin", accPin);
		initialValues.put("acc_type", accType);
		initialValues.put("acc_phone_pin", accPhonePin);
		initialValues.put("acc_phone_no", accPhoneNo);
		initialValues.put("acc_bank_name", accBankName);
		initialValues.put("acc_hotline", accHotline);
		initialValues.put("acc_notes", accNotes);

		initialValues.put("update_time", updateTime);
		initialValues.put("deleted", DBObject.NOT_DELETED);

		return db.insert("bank", null, initialValues);
	}
	
	/**
	 * Replaces every bank column of the row with this id, the deleted flag included; uuid stays as
	 * inserted.
	 */
	public long updateBankAccount(
									int rowId, 
									String bankLabel, 
									String accNo,
									String accName,
									String accPin,
									String accType,
									String accPhonePin,
									String accPhoneNo,
									String accBankName,
									String accHotline,
									String accNotes,
									long updateTime,
									int deleted
									) {
		ContentValues args = new ContentValues();
		
		args.put("bank_label", bankLabel);
		args.put("acc_no", accNo);
		args.put("acc_name", accName);
		args.put("acc_atm_pin", accPin);
		args.put("acc_type", accType);
		args.put("acc_phone_pin", accPhonePin);
		args.put("acc_phone_no", accPhoneNo);
		args.put("acc_bank_name", accBankName);
		args.put("acc_hotline", accHotline);
		args.put("acc_notes", accNotes);

		args.put("update_time", updateTime);
		args.put("deleted", deleted);

		return db.update("bank", args, "id=" + rowId, null);
	}
	
	/**
	 * Soft delete for bank rows: the flag is set and update_time becomes now, so time-window
	 * readers see the change.
	 */
	public long deleteBankAccount(int rowId) {
		Long updateTime = System.currentTimeMillis(); 
		
		ContentValues args = new ContentValues();
		args.put("update_time", updateTime);
		args.put("deleted", DBObject.DELETED);

		return db.update("bank", args, "id=" + rowId, null);
	}
	
	/**
	 * Reads by id through BankAcc.PROJECTION; an unmatched id returns the unloaded BankAcc.
	 */
	public BankAcc fetchBankAccSpecificRowData(int rowId) throws SQLException {
		BankAcc obj = new BankAcc();
		
		Cursor cursor = db.query("bank", BankAcc.PROJECTION, "id=" + rowId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        obj.load(cursor);
        }
        
		cursor.close();
		return obj;
	}
	
	/**
	 * Loads the non-deleted bank accounts from fetchBankAccGroup, always closes the cursor, and
	 * sorts the result by getName().
	 */
	public List<DBObject> getBankAcc() {
		List<DBObject> list = new ArrayList<DBObject>();
		
        Cursor cursor = fetchBankAccGroup();
        
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
               while(!cursor.isAfterLast()) {
            	   BankAcc obj = new BankAcc();
            	   obj.load(cursor);
                   list.add(obj);
            
               		cursor.moveToNext();            		
               }//while
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }// if
        
        if(list.size() > 0) {
        	Collections.sort(list, new Comparator<DBObject>(){
				@Override
				public int compare(DBObject object1, DBObject object2) {
					return object1.getName().compareTo(object2.getName());
				}                    	
            });
        	return list;
        }
        
        return Collections.emptyList();   
    }	

	/**
	 * Returns an open id-ordered cursor over bank rows whose deleted column equals 0; closing it
	 * is the caller's job.
	 */
	public Cursor fetchBankAccGroup() {    	
    	String[] selectionArgs = new String[]{"0"};

        return db.query("bank", new String[]{
        		"id", 
        		"uuid", 
        		"bank_label", 
        		"acc_no",
        		"acc_name",
        		"acc_atm_pin",        		
        		"acc_type",
        		"acc_phone_pin",
        		"acc_phone_no",
        		"acc_bank_name",
        		"acc_hotline",
        		"acc_notes", 
        		"update_time", 
        		"deleted"
        		}, "deleted=?", selectionArgs,null, null, "id");
    }
    
	/**
	 * PASSPORT
	 */
	public long deletePassport(int rowId) {
		// Soft delete for passports: the deleted flag and update_time are updated and nothing is
		// removed.
		Long updateTime = System.currentTimeMillis(); 
		
		ContentValues args = new ContentValues();
		args.put("update_time", updateTime);
		args.put("deleted", DBObject.DELETED);

		return db.update("passport", args, "id=" + rowId, null);

	}
	
	public long insertPassport(String uuid,
								String passLbl,
								String passNo,
								String passExpDt,
								
								String passName,
								String passDob,
								String passIssueDt,
								String passBirthPlce,
								String passIssuePlace,
								String passNationality,
								String passSex,
								String passNotes,
								long updateTime,
								long passLastReminder
							   ) {
		// Inserts a passport with its reminder timestamp. The parameter passBirthPlce feeds the
		// pass_birth_place column.
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("uuid", uuid);
		initialValues.put("pass_label", passLbl);
		initialValues.put("pass_no", passNo);
		initialValues.put("pass_exp_dt", passExpDt);
		
		initialValues.put("pass_name", passName);
		initialValues.put("pass_dob", passDob);
		initialValues.put("pass_issue_dt", passIssueDt);
		initialValues.put("pass_birth_place", passBirthPlce);
		initialValues.put("pass_issue_place", passIssuePlace);
		initialValues.put("pass_nationality", passNationality);
		initialValues.put("pass_sex", passSex);
		initialValues.put("pass_notes", passNotes);

		initialValues.put("update_time", updateTime);
		initialValues.put("deleted", DBObject.NOT_DELETED);
		initialValues.put("pass_last_reminder", passLastReminder);

		return db.insert("passport", null, initialValues);
	}
	
    /**
     * Full overwrite of the passport row, including deleted and pass_last_reminder; uuid is left
     * unchanged.
     */
    public long updatePassport(int rowId,
						String passLbl,
						String passNo,
						String passExpDt,
						
						String passName,
						String passDob,
						String passIssueDt,
						String passBirthPlce,
						String passIssuePlace,
						String passNationality,
						String passSex,
						String passNotes,
						long updateTime,
						long passLastReminder,
						int deleted
						) {
		ContentValues args = new ContentValues();
		
		args.put("pass_label", passLbl);
		args.put("pass_no", passNo);
		args.put("pass_exp_dt", passExpDt);
		
		args.put("pass_name", passName);
		args.put("pass_dob", passDob);
		args.put("pass_issue_dt", passIssueDt);
		args.put("pass_birth_place", passBirthPlce);
		args.put("pass_issue_place", passIssuePlace);
		args.put("pass_nationality", passNationality);
		args.put("pass_sex", passSex);
		args.put("pass_notes", passNotes);

		args.put("update_time", updateTime);
		args.put("deleted", deleted);
		args.put("pass_last_reminder", passLastReminder);

		return db.update("passport", args, "id=" + rowId, null);
	}
	
	/**
	 * Reads by id through Passport.PROJECTION; an unmatched id returns the unloaded Passport.
	 */
	public Passport fetchPassportSpecificRowData(int rowId) throws SQLException {
		Passport obj = new Passport();
		
		Cursor cursor = db.query("passport", Passport.PROJECTION, "id=" + rowId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        obj.load(cursor);
        }
        
		cursor.close();
		return obj;
	}
	
	/**
	 * Loads the non-deleted passports, closes the cursor in finally, and returns them sorted by
	 * name or as an immutable empty list.
	 */
	public List<DBObject> getPassport() {
		List<DBObject> list = new ArrayList<DBObject>();
		
        Cursor cursor = fetchPassportGroup();
        
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
               while(!cursor.isAfterLast()) {
            	   Passport obj = new Passport();
            	   obj.load(cursor);
                   list.add(obj);
            
               		cursor.moveToNext();            		
               }//while
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }// if
        
        if(list.size() > 0) {
        	Collections.sort(list, new Comparator<DBObject>(){
				@Override
				public int compare(DBObject object1, DBObject object2) {
					return object1.getName().compareTo(object2.getName());
				}                    	
            });
        	return list;
        }
        
        return Collections.emptyList();   
    }	

	/**
	 * Returns an open id-ordered cursor over passport rows whose deleted column equals 0, for the
	 * caller to close.
	 */
	public Cursor fetchPassportGroup() {    	
    	String[] selectionArgs = new String[]{"0"};

        return db.query("passport", new String[]{
        		"id", 
        		"uuid", 
        		
        		"pass_label", 
        		"pass_no",        		
        		"pass_exp_dt",
        		"pass_name",
        		"pass_dob",
        		"pass_issue_dt",
        		"pass_birth_place",
        		"pass_issue_place",
        		"pass_nationality",
        		"pass_sex",
        		"pass_notes",
        		
        		"update_time", 
        		"deleted",
        		"pass_last_reminder"
        		}, "deleted=?", selectionArgs,null, null, "id");
    }
		
	/**
	 * IDDOCUMENT
	 */
	
	/** Create an iddocument using the parameters provided.
	 * If the iddocument has been successfully created return the new rowId for it, 
	 * otherwise return a -1 to indicate failure.  	 
	 */
    public long insertIDDocument(
					    		String uuid, 
								String docLabel, 
								String docName, 
								String docId, 
								String docIssueDt, 
								String docDob, 
								String docExpDt,
								String docBirthPlace,
								String docIssuePlace,
								String docNationality,
								String docSex,
								String docNotes,
								long updateTime,
								long docLastRem
								) {
        // Inserts an ID document with its reminder timestamp; deleted starts as NOT_DELETED and
        // the uuid is fixed from here on.
        ContentValues initialValues = new ContentValues();

        initialValues.put("uuid", uuid);
        initialValues.put("doc_label", docLabel);
        initialValues.put("doc_name", docName);
        initialValues.put("doc_id", docId);
        initialValues.put("doc_issue_dt", docIssueDt);
        initialValues.put("doc_dob", docDob);
        initialValues.put("doc_exp_dt", docExpDt);
        initialValues.put("doc_birth_place", docBirthPlace);
        initialValues.put("doc_issue_place", docIssuePlace);
        initialValues.put("doc_nationality", docNationality);
        initialValues.put("doc_sex", docSex);
        initialValues.put("doc_notes", docNotes);
        initialValues.put("update_time", updateTime);
        initialValues.put("deleted", DBObject.NOT_DELETED);
        initialValues.put("doc_last_reminder", docLastRem);

        return db.insert("iddocument", null, initialValues);
    }
    
    /**
     * Replaces every document column of the row with this id, the deleted flag included, and
     * returns the rows changed.
     */
    public long updateIDDocument(int rowId, String docLabel, String docName, String docId, String docIssueDt, String docDob, String docExpDt, String docBirthPlace, 
    							 String docIssuePlace, String docNationality, String docSex, String docNotes, long updateTime, long docLastRem, int deleted) {
    	ContentValues args = new ContentValues();
    	// id is written back with the same value the where clause matches, so the key stays as it
    	// was.
    	args.put("id", rowId);
    	args.put("doc_label", docLabel);
    	args.put("doc_name", docName);
    	args.put("doc_id", docId);
    	args.put("doc_issue_dt", docIssueDt);
    	args.put("doc_dob", docDob);
    	args.put("doc_exp_dt", docExpDt);
    	args.put("doc_birth_place", docBirthPlace);
    	args.put("doc_issue_place", docIssuePlace);
    	args.put("doc_nationality", docNationality);
    	args.put("doc_sex", docSex);
    	args.put("doc_notes", docNotes);
        args.put("update_time", updateTime);
        args.put("deleted", deleted);
        args.put("doc_last_reminder", docLastRem);
        return db.update("iddocument", args, "id=" + rowId, null);

    }
    
    /**
     * Soft delete for ID documents: the flag is set and update_time becomes now.
     */
    public long deleteIDDocument(int rowId) {
		Long updateTime = System.currentTimeMillis(); 
		
		ContentValues args = new ContentValues();
		args.put("update_time", updateTime);
		args.put("deleted", DBObject.DELETED);

		return db.update("iddocument", args, "id=" + rowId, null);

    }
	
	/**
	 * Loads the non-deleted ID documents from fetchIDDocumentGroup and returns them sorted by
	 * name, or an immutable empty list.
	 */
	public List<DBObject> getIDDocument() {
		List<DBObject> list = new ArrayList<DBObject>();
		
        Cursor cursor = fetchIDDocumentGroup();
        
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
               while(!cursor.isAfterLast()) {
            	   IDDocument obj = new IDDocument();
            	   obj.load(cursor);
                   list.add(obj);
            
               		cursor.moveToNext();            		
               }//while
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }// if
        
        if(list.size() > 0) {
        	Collections.sort(list, new Comparator<DBObject>(){
				@Override
				public int compare(DBObject object1, DBObject object2) {
					return object1.getName().compareTo(object2.getName());
				}                    	
            });
        	return list;
        }
        
        return Collections.emptyList();   
    }	
	
    /**
     * Returns an open id-ordered cursor over document rows whose deleted column equals 0; the
     * caller closes it.
     */
    public Cursor fetchIDDocumentGroup() {
    	String[] whereValues = new String[]{"0"};

        return db.query(
        				"iddocument", 
        				new String[]{
			        		"id",
			        		"uuid",
			        		"doc_label",
			        		"doc_name",
			        		"doc_id",
			        		"doc_issue_dt",
			        		"doc_dob",
			        		"doc_exp_dt", 
			        		"doc_birth_place", 
			        		"doc_issue_place",
			        		"doc_nationality",
			        		"doc_sex",
			        		"doc_notes",
			        		"update_time",
			        		"deleted",
			        		"doc_last_reminder"
        				}, 
        				"deleted=?", 
        				whereValues,
        				null, null,
        				"id"
        			);
    }
    
	/**
	 * Reads by id through IDDocument.PROJECTION; a miss returns the unloaded IDDocument rather
	 * than null.
	 */
	public IDDocument fetchIDDocumentSpecificRowData(int rowId) throws SQLException {
		IDDocument obj = new IDDocument();
		
		Cursor cursor = db.query("iddocument", IDDocument.PROJECTION, "id=" + rowId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        obj.load(cursor);
        }
        
		cursor.close();
		return obj;
	}
	
	/**
	 * MEMBERSHIP
	 */	
	public long insertMembership(
								String uuid, 
								String membLabel, 
								String membName, 
								String membNo, 
								String membUrl,
								String membLoginId,
								String membExpDt,
								String membLoginPass,
								String membPhone,
								String membNotes,
								long updateTime,
								long membLastRem
								) {
        // Inserts a membership with its reminder timestamp, marked NOT_DELETED; the uuid is never
        // rewritten afterwards.
        ContentValues initialValues = new ContentValues();

        initialValues.put("uuid", uuid);
        initialValues.put("memb_label", membLabel);
        initialValues.put("memb_name", membName);
        initialValues.put("memb_no", membNo);
        initialValues.put("memb_url", membUrl);
        initialValues.put("memb_login_id", membLoginId);
        initialValues.put("memb_exp_dt", membExpDt);
        initialValues.put("memb_login_pass", membLoginPass);
        initialValues.put("memb_phone", membPhone);
        initialValues.put("memb_notes", membNotes);
        initialValues.put("update_time", updateTime);
        initialValues.put("deleted", DBObject.NOT_DELETED);
        initialValues.put("memb_last_reminder", membLastRem);

        return db.insert("membership", null, initialValues);
	}
    
    /**
     * Full overwrite of the membership row, including deleted and memb_last_reminder. Returns 0
     * when the id matches nothing.
     */
    public long updateMembership(int rowId, String membLabel, String membName, String membNo, String membUrl, String membLoginId, String membExpDt, 
    							 String membLoginPass, String membPhone, String membNotes, long updateTime, long membLastRem, int deleted) {
    	ContentValues args = new ContentValues();
    	// id is rewritten with the same value used in the where clause, so it does not change.
    	args.put("id", rowId);
    	args.put("memb_label", membLabel);
    	args.put("memb_name", membName);
    	args.put("memb_no", membNo);
    	args.put("memb_url", membUrl);
    	args.put("memb_login_id", membLoginId);
    	args.put("memb_exp_dt", membExpDt);
    	args.put("memb_login_pass", membLoginPass);
    	args.put("memb_phone", membPhone);
    	args.put("memb_notes", membNotes);
        args.put("update_time", updateTime);
        args.put("deleted", deleted);
        args.put("memb_last_reminder", membLastRem);
        return db.update("membership", args, "id=" + rowId, null);

    }
    
    /**
     * Soft delete for memberships: the deleted flag and update_time are set, and the row remains.
     */
    public long deleteMembership(int rowId) {
		Long updateTime = System.currentTimeMillis(); 
		
		ContentValues args = new ContentValues();
		args.put("update_time", updateTime);
		args.put("deleted", DBObject.DELETED);

		return db.update("membership", args, "id=" + rowId, null);

    }
	
	/**
	 * Reads by id through Membership.PROJECTION; a miss returns the unloaded Membership.
	 */
	public Membership fetchMembershipSpecificRowData(int rowId) throws SQLException {
		Membership obj = new Membership();
		
		Cursor cursor = db.query("membership", Membership.PROJECTION, "id=" + rowId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        obj.load(cursor);
        }
        
		cursor.close();
		return obj;
	}
	
	/**
	 * Loads the non-deleted memberships, closes the cursor in finally, and sorts them by name.
	 */
	public List<DBObject> getMembership() {
		List<DBObject> list = new ArrayList<DBObject>();
		
        Cursor cursor = fetchMembershipGroup();
        
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
               while(!cursor.isAfterLast()) {
            	   Membership obj = new Membership();
            	   obj.load(cursor);
                   list.add(obj);
            
               		cursor.moveToNext();            		
               }//while
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }// if
        
        if(list.size() > 0) {
        	Collections.sort(list, new Comparator<DBObject>(){
				@Override
				public int compare(DBObject object1, DBObject object2) {
					return object1.getName().compareTo(object2.getName());
				}                    	
            });
        	return list;
        }
        
        return Collections.emptyList();   
    }	
	
    /**
     * Returns an open id-ordered cursor over membership rows whose deleted column equals 0; the
     * caller closes it.
     */
    public Cursor fetchMembershipGroup() {
    	String[] whereValues = new String[]{"0"};

        return db.query(
        				"membership", 
        				new String[]{
			        		"id",
			        		"uuid",
			        		"memb_label",
			        		"memb_name",
			        		"memb_no",
			        		"memb_exp_dt",
			        		"memb_url",
			        		"memb_login_id", 
			        		"memb_login_pass", 
			        		"memb_phone",
			        		"memb_notes",
  			        		"update_time",
			        		"deleted", 
			        		"memb_last_reminder"
        				}, 
        				"deleted=?", 
        				whereValues,
        				null, null,
        				"id"
        			);
    }

	
	/**
	 * OTHER
	 */	
	public long insertOthers(
							String uuid, 
							String othLabel, 
							String othId, 
							String othPass, 
							String othNotes,
							long updateTime
							) {
        // Inserts a generic entry into the table named other, starting as NOT_DELETED.
        ContentValues initialValues = new ContentValues();

        initialValues.put("uuid", uuid);
        initialValues.put("oth_label", othLabel);
        initialValues.put("oth_id", othId);
        initialValues.put("oth_pass", othPass);
        initialValues.put("oth_notes", othNotes);
        initialValues.put("update_time", updateTime);
        initialValues.put("deleted", DBObject.NOT_DELETED);

        return db.insert("other", null, initialValues);
	}
    
    /**
     * Replaces every column of the other row with this id, including deleted; the id itself is
     * written back unchanged.
     */
    public long updateOthers(int rowId, String othLabel, String othId, String othPass, String othNotes, long updateTime, int deleted) {
    	ContentValues args = new ContentValues();
    	args.put("id", rowId);
    	args.put("oth_label", othLabel);
    	args.put("oth_id", othId);
    	args.put("oth_pass", othPass);
    	args.put("oth_notes", othNotes);
        args.put("update_time", updateTime);
        args.put("deleted", deleted);
        return db.update("other", args, "id=" + rowId, null);

    }
    
    /**
     * Soft delete for the other table: the flag is set and update_time becomes now.
     */
    public long deleteOthers(int rowId) {
		Long updateTime = System.currentTimeMillis(); 
		
		ContentValues args = new ContentValues();
		args.put("update_time", updateTime);
		args.put("deleted", DBObject.DELETED);

		return db.update("other", args, "id=" + rowId, null);

    }
    
	/**
	 * Reads by id through Others.PROJECTION; a miss returns the unloaded Others object.
	 */
	public Others fetchOthersSpecificRowData(int rowId) throws SQLException {
		Others obj = new Others();
		
		Cursor cursor = db.query("other", Others.PROJECTION, "id=" + rowId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        obj.load(cursor);
        }
        
		cursor.close();
		return obj;
	}
	
	/**
	 * Runs the same query as fetchOthersGroup inline, so the two column lists need to change
	 * together. Rows are loaded, the cursor is closed, and the list is sorted by name.
	 */
	public List<DBObject> getOthers() {
		List<DBObject> list = new ArrayList<DBObject>();
		
    	String[] whereValues = new String[]{"0"};

        Cursor cursor = db.query(
				"other", 
				new String[]{
	        		"id",
	        		"uuid",
	        		"oth_label",
	        		"oth_id",
	        		"oth_pass", 
	        		"oth_notes",
	        		"update_time",
	        		"deleted"
				}, 
				"deleted=?", 
				whereValues,
				null, null,
				"id"
			);
        
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
               while(!cursor.isAfterLast()) {
            	   Others obj = new Others();
            	   obj.load(cursor);
                   list.add(obj);
            
               		cursor.moveToNext();            		
               }//while
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }// if
        
        if(list.size() > 0) {
        	Collections.sort(list, new Comparator<DBObject>(){
				@Override
				public int compare(DBObject object1, DBObject object2) {
					return object1.getName().compareTo(object2.getName());
				}                    	
            });
        	return list;
        }
        
        return Collections.emptyList();   
    }	
	
    /**
     * Returns an open id-ordered cursor over rows of the other table whose deleted column equals
     * 0; the caller closes it.
     */
    public Cursor fetchOthersGroup() {    
    	String[] whereValues = new String[]{"0"};

        return db.query(
        				"other", 
        				new String[]{
			        		"id",
			        		"uuid",
			        		"oth_label",
			        		"oth_id",
			        		"oth_pass", 
			        		"oth_notes",
  			        		"update_time",
			        		"deleted"
        				}, 
        				"deleted=?", 
        				whereValues,
        				null, null,
        				"id"
        			);
    }
    
    /**
     * The gift card amount is stored as a string; the row starts as NOT_DELETED with the given
     * reminder timestamp.
     */
    public long insertGiftCard(String uuid, String giftLbl, String giftAmount, String giftExpDt, String giftCode, String giftNotes, long updateTime, long lastRem) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("uuid", uuid);
        initialValues.put("gift_label", giftLbl);
        initialValues.put("gift_amount", giftAmount);
        initialValues.put("gift_exp_dt", giftExpDt);
        initialValues.put("gift_code", giftCode);
        initialValues.put("gift_notes", giftNotes);
        initialValues.put("update_time", updateTime);
        initialValues.put("deleted", DBObject.NOT_DELETED);
        initialValues.put("gift_last_reminder", lastRem);

        return db.insert("giftcard", null, initialValues);
    }
        
    /**
     * Full overwrite of the gift card row, including deleted and gift_last_reminder; the id is
     * written back unchanged.
     */
    public long updateGiftCard(int rowId, String giftLbl, String giftAmount, String giftExpDt, String giftCode, String giftNotes, long updateTime, long lastRem, int deleted) {
    	ContentValues args = new ContentValues();
    	args.put("id", rowId);
    	args.put("gift_label", giftLbl);
    	args.put("gift_amount", giftAmount);
    	args.put("gift_exp_dt", giftExpDt);
    	args.put("gift_code", giftCode);
    	args.put("gift_notes", giftNotes);
        args.put("update_time", updateTime);
        args.put("deleted", deleted);
        args.put("gift_last_reminder", lastRem);
        return db.update("giftcard", args, "id=" + rowId, null);

    }
    
    /**
     * Soft delete for gift cards: the deleted flag and update_time are set, and the row stays.
     */
    public long deleteGiftCard(int rowId) {
		Long updateTime = System.currentTimeMillis(); 
		
		ContentValues args = new ContentValues();
		args.put("update_time", updateTime);
		args.put("deleted", DBObject.DELETED);

		return db.update("giftcard", args, "id=" + rowId, null);

    }

    /**
     * Unlike most group readers, this one takes its columns from GiftCard.PROJECTION, so its
     * columns match what getTableInfo uses for GIFT_CARD.
     */
    public Cursor fetchGiftCardGroup() {
    	String[] whereValues = new String[]{"0"};
        
    	return db.query("giftcard", 
        				GiftCard.PROJECTION, 
        				"deleted=?", 
        				whereValues, 
        				null, null,
        				"id"
        			);
    }


	/**
	 * Loads the non-deleted gift cards from fetchGiftCardGroup, closes the cursor in finally, and
	 * returns them sorted by name.
	 */
	public List<DBObject> getGiftCard() {
		List<DBObject> list = new ArrayList<DBObject>();
		
        Cursor cursor = fetchGiftCardGroup();
        
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
               while(!cursor.isAfterLast()) {
            	   GiftCard obj = new GiftCard();
            	   obj.load(cursor);
                   list.add(obj);
            
               		cursor.moveToNext();            		
               }//while
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }// if
        
        if(list.size() > 0) {
        	Collections.sort(list, new Comparator<DBObject>(){
				@Override
				public int compare(DBObject object1, DBObject object2) {
					return object1.getName().compareTo(object2.getName());
				}                    	
            });
        	return list;
        }
        
        return Collections.emptyList();   
    }	

    /**
     * Lists the gift card columns explicitly rather than using GiftCard.PROJECTION; a miss returns
     * the unloaded GiftCard.
     */
    public GiftCard fetchGiftCardSpecificRowData(int rowId) throws SQLException {
		GiftCard obj = new GiftCard();
		
		Cursor cursor = db.query("giftcard", 
				new String[] { 
						"id",
						"uuid",
						"gift_label",
						"gift_amount",
						"gift_exp_dt",
						"gift_code",
						"gift_notes",
						"update_time", 
						"deleted",
						"gift_last_reminder"
				}, 
				"id=" + rowId, null,
				null, null, null);
        
		if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        obj.load(cursor);
        }
		cursor.close();
		return obj;
	}

    
    /**
     * Drops the whole table, schema included, not just its rows. IF EXISTS makes a missing table
     * count as success, and any SQLException becomes false.
     */
    public Boolean deleteSingleTable(String tableName) {
    	try{
    		String sql = "DROP TABLE IF EXISTS "+tableName;
    		db.execSQL(sql);
    		return true;    	
    	} catch (SQLException e) {
    		return false;
    	}
    }
    
    /**
     * Counts every row of the type's table, soft-deleted ones included. With three rows of which
     * one is deleted, this returns 3 while fetchNonDeletedCountByType returns 2.
     */
    public int fetchGroupCount(Model.TYPE type) {
    	return fetchCountByType(type);    	
    }
    
    public int fetchNonDeletedCountByType(Model.TYPE type){
    	TableInfo tableInfo = getTableInfo(type);
    	
		// count(*) always yields exactly one row, so reading column 0 after moveToFirst is valid
		// even for an empty table, which gives 0.
		Cursor cursor = db.rawQuery("select count(*) from " + tableInfo.getTableName() + " WHERE deleted!=" + DBObject.DELETED, null);
		int numRows = 0;
		if (cursor != null) {
	        cursor.moveToFirst();
	        numRows = cursor.getInt(0);    
	        cursor.close();
		}        
		return numRows;    	
    }
    
    /**
     * Same single-row count as fetchNonDeletedCountByType but with no where clause, so deleted
     * rows are counted too.
     */
    private int fetchCountByType(Model.TYPE type){
    	TableInfo tableInfo = getTableInfo(type);
    	
		Cursor cursor = db.rawQuery("select count(*) from " + tableInfo.getTableName(), null);
		int numRows = 0;
		if (cursor != null) {
	        cursor.moveToFirst();
	        numRows = cursor.getInt(0);    
	        cursor.close();
		}        
		return numRows;
    }
      
	/**
	 * Empties the table that getTableInfo maps for each Model.TYPE by deleting with no where
	 * clause. The tables themselves remain, and systems is not among them; deleteSystemTable
	 * clears it separately.
	 */
	public void deleteTables() {
		for(Model.TYPE type : Model.TYPE.values()) {
			db.delete(getTableInfo(type).tableName, null, null);
		}
	}
    
	/**
	 * Removes every settings row; the sequence reset that follows makes the next insertPassword
	 * produce id 1 again, the row getSystemObject reads.
	 */
	public void deleteSystemTable() {
		db.delete("systems", null, null);
        //clears the auto increment ID, otherwise the last used id is retained after the data is purged.
        db.execSQL("delete from sqlite_sequence where name='systems'");
	}
	
	/**
	 * Returns the type's rows updated after timeStamp, soft-deleted ones included, neither sorted
	 * nor ordered. Unlike the website-only version there is no fallback for timeStamp 0, which
	 * simply returns rows with update_time above 0.
	 */
	public List<DBObject> getListSince(Model.TYPE type, long timeStamp) {
		return fetchGroupList(type, "CAST(update_time as long) > " + timeStamp);
	}
	
	/**
	 * Strict less-than counterpart of getListSince. A row stamped exactly at timeStamp is in
	 * neither result, and deleted rows are included.
	 */
	public List<DBObject> getListBefore(Model.TYPE type, long timeStamp) {
		return fetchGroupList(type, "CAST(update_time as long) < " + timeStamp);
	}
	
	/**
	 * A null cursor is turned into a NullPointerException here rather than an empty list;
	 * otherwise getList loads the rows and closes the cursor.
	 */
	public List<DBObject> fetchGroupList(Model.TYPE type, String where) {
		final Cursor cursor = fetchGroupWithSelection(type, where);
		if (cursor == null)
			throw new NullPointerException();
		
		return getList(type, cursor);
	}

    /**
     * Resolves the type to its table and projection, then queries with the given where clause,
     * which may be null for all rows.
     */
    public Cursor fetchGroupWithSelection(Model.TYPE type, String where) {
		
		TableInfo tableInfo = getTableInfo(type);
		return fetchGroup(tableInfo, where);		
	}
    
	/**
	 * Maps each type to its table name and its model's PROJECTION; a type not listed in the switch
	 * yields null. getDBObject must cover the same types with the matching model class, because
	 * getList loads rows read with this projection into that object.
	 */
	public TableInfo getTableInfo(Model.TYPE type) {
    	TableInfo tableInfo = null;
    	
		switch(type) {
	    	case WEBSITE:
	    		tableInfo = new TableInfo("website", Website.PROJECTION);
	    		break;
	    	case CREDIT_CARD:
	    		tableInfo = new TableInfo("creditcard", CreditCard.PROJECTION);
	    		break;
	    	case EMAIL:
	    		tableInfo = new TableInfo("email", Email.PROJECTION);
	    		break;
	    	case BANK_ACCOUNT:
	    		tableInfo = new TableInfo("bank", BankAcc.PROJECTION);
	    		break;
	    	case PASSPORT:
	    		tableInfo = new TableInfo("passport", Passport.PROJECTION);
	    		break;
	    	case ID_DOCUMENT:
	    		tableInfo = new TableInfo("iddocument", IDDocument.PROJECTION);
	    		break;
	    	case MEMBERSHIP:
	    		tableInfo = new TableInfo("membership", Membership.PROJECTION);
	    		break;
	    	case OTHERS:
	    		tableInfo = new TableInfo("other", Others.PROJECTION);
	    		break;
	    	case GIFT_CARD:
	    		tableInfo = new TableInfo("giftcard", GiftCard.PROJECTION);
	    		break;
    	}
		
		return tableInfo;
	}
    
    /**
     * Adds no ordering and no deleted filter; the caller's where clause is the only restriction,
     * and a null where returns the whole table.
     */
    private Cursor fetchGroup(TableInfo tableInfo, String where) {
    	    	
    	Cursor cursor = db.query(tableInfo.getTableName(), 
								 tableInfo.getProjection(), 
								 where,
        				         null, null, null, null
        			);    	
    	return cursor;
    }
    
    /**
     * Unlike the per-type getters, this neither sorts the list nor checks load's result, so rows
     * arrive in cursor order. A null or empty cursor gives an immutable empty list.
     */
    public List<DBObject> getList(Model.TYPE type, Cursor cursor) {
        List<DBObject> list = new ArrayList<DBObject>();
        
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                while(!cursor.isAfterLast()) {
	           		// The object comes from getDBObject, so its class has to match the projection
	           		// getTableInfo chose for the same type.
	           		DBObject obj = getDBObject(type);
	           		obj.load(cursor);
	           		list.add(obj);
              		cursor.moveToNext();            		
                }//while
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }// if
        
        if(list.size() > 0) {
        	return list;
        }
        
        return Collections.emptyList();          
    }
	
    /**
     * Factory for an empty model object of the given type; a type not listed returns null, and
     * load would then fail on it.
     */
    public DBObject getDBObject(Model.TYPE type) {
    	DBObject obj = null;
    	
    	switch(type) {
    	case WEBSITE:
    		obj = new Website();
    		break;
    	case CREDIT_CARD:
    		obj = new CreditCard();
    		break;
    	case EMAIL:
    		obj = new Email();
    		break;
    	case BANK_ACCOUNT:
    		obj = new BankAcc();
    		break;
    	case PASSPORT:
    		obj = new Passport();
    		break;
    	case ID_DOCUMENT:
    		obj = new IDDocument();
    		break;
    	case MEMBERSHIP:
    		obj = new Membership();
    		break;
    	case OTHERS:
    		obj = new Others();
    		break;
    	case GIFT_CARD:
    		obj = new GiftCard();
    		break;
    	}
    	
    	return obj;
    }
    
    /**
     * Reports whether any row in the named table carries this uuid, counting deleted rows too. A
     * null uuid is concatenated as the text null, giving uuid = 'null', which only a row holding
     * that literal text would match.
     */
    public boolean isItemExist(String tableName, String uuid) {
    	// single quotes are doubled so the uuid stays a string literal
    	String selection = "uuid = '"+(uuid == null ? null : uuid.replace("'", "''"))+"'";

        // All columns are requested, although only the row count is used.
        Cursor cursor = db.query(tableName,
                					null,
                					selection, 
                					null, 
                					null, 
                					null, 
                					null
                				);
        try {
        	if(cursor != null) {
        		if(cursor.getCount() > 0) {
        			return true;
        		}
        	}
        } finally {
            cursor.close();        		
        }
		return false;        	
    }
    
    /**
     * Loads the first row whose uuid matches, deleted or not, into a new object of the type.
     * Returns null when nothing matches, unlike the fetch-by-id methods, which return an empty
     * object.
     */
    public DBObject getDBObjectByUUID(Model.TYPE type, String uuid) {
    	// single quotes are doubled so the uuid stays a string literal
    	Cursor cursor = fetchGroupWithSelection(type, "uuid = '"+(uuid == null ? null : uuid.replace("'", "''"))+"'");
    	try {
    		if(cursor != null) {
	    		if (cursor.getCount() > 0) {
	    			cursor.moveToFirst();
	    			DBObject obj = getDBObject(type);
	    			obj.load(cursor);
	    			return obj;
	    		}
    		}
    	} finally {
    		cursor.close();
    	}
    	return null;
    }
    
    /**
     * The settings record is always read from the row with id 1.
     */
    public SystemObject getSystemObject() {
    	return fetchSystemObjectData(1);
    }
    
    /**
     * Overwrites every settings column of the row with this id, writing id back with the same
     * value; returns the rows changed, 0 if the id is absent.
     */
    public int updateSystemObject(int id, int randPassLen, String password, String passHintQues, String passHintAns, int showPass, String trialStartDate, 
			String trialEndDate, long updateTime, String remLookAhead, String remFreq, String isSelfErase, String numAttempt, String purgeDays) {
    	
    	ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("rand_pass_len", randPassLen);
		values.put("password", password);
		values.put("pass_hint_ques", passHintQues);
		values.put("pass_hint_ans", passHintAns);
		values.put("show_pass", showPass);
		values.put("trial_start_date", trialStartDate);
		values.put("trial_end_date", trialEndDate);
		values.put("update_time", updateTime);
		values.put("rem_look_ahead", remLookAhead);
		values.put("rem_freq", remFreq);
		values.put("is_self_erase", isSelfErase);
		values.put("num_attempt", numAttempt);
		values.put("purge_days", purgeDays);
    	
    	return db.update("systems", values, "id = "+id, null);
    }
    
    /**
     * Inner, non-static pair of a table name and the projection used to read it. The constructor
     * stores the array reference as given, so for types from getTableInfo it is the model class's
     * own PROJECTION array.
     */
    public class TableInfo {
    	private String tableName;
    	private String[] projection;
    	
    	public TableInfo(String tableName, String[] projection) {
    		this.tableName = tableName;
    		this.projection = projection;
    	}
    	
		public String getTableName() {
			return tableName;
		}
		public void setTableName(String tableName) {
			this.tableName = tableName;
		}
		public String[] getProjection() {
			return projection;
		}
		public void setProjection(String[] projection) {
			this.projection = projection;
		}
    }	
}
