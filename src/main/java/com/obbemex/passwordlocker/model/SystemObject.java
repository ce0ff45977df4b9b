/*
 * Holds one row of the "systems" table, which stores a password with its hint question and answer,
 * trial start and end dates, and several reminder, self-erase, attempt-count and purge settings.
 * Every String field except the column names is encrypted with a new KeyEncryption on the way into
 * the database and decrypted on the way out. insert and update write through the DbAdapter
 * singleton, and load fills the object from a Cursor row. randPassLen, showPass, id and the
 * modification time are stored without encryption.
 */
package com.obbemex.passwordlocker.model;

import android.database.Cursor;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.encryption.KeyEncryption;

public class SystemObject implements Cloneable
{
	/**
	 * Column names used by load to find values in a Cursor. UPDATA_TIME maps to the "update_time"
	 * column.
	 */
	public static final String TABLE_NAME = "systems";
	public static final String SYSTEM_ID = "id";
	public static final String RAND_PASS_LEN = "rand_pass_len";
	public static final String PASSWORD = "password";
	public static final String PASS_HINT_QUES = "pass_hint_ques";
	public static final String PASS_HINT_ANS = "pass_hint_ans";
	public static final String SHOW_PASS = "show_pass";
	public static final String TRIAL_START_DATE = "trial_start_date";
	public static final String TRIAL_END_DATE = "trial_end_date";
	public static final String REM_LOOK_AHEAD = "rem_look_ahead";
	public static final String REM_FREQ = "rem_freq";
	public static final String IS_SELF_ERASE = "is_self_erase";
	public static final String NUM_ATTEMPT = "num_attempt";
	public static final String PURGE_DAYS = "purge_days";
	public static final String UPDATA_TIME = "update_time";
	
	/**
	 * id and modTime come from the database row through load. The constructor sets neither, so a
	 * newly built object keeps id 0 until it is loaded or setId is called.
	 */
	private int id;
	private int randPassLen;
	private String password;
	private String hintQues;
	private String hintAns;
	private int showPass;
	private String trialStartDate;
	private String trialEndDate;
	private String remLookAhead;
	private String remFreq;
	private String isSelfErase;
	private String numAttempt;
	private String purgeDays;
	private long modTime;
	
	public SystemObject(){}
	
	/**
	 * Every String passed here is kept in plain form and only encrypted when insert or update
	 * runs.
	 */
	public SystemObject(int randPassLen, String password, String hintQues, 
			String hintAns, int showPass, String trialStartDate, String trialEndDate, 
			long modTime, String remLookAhead, String remFreq, 
			String isSelfErase, String numAttempt, String purgeDays)
	{
		this.randPassLen = randPassLen;
		this.password = password;
		this.hintQues = hintQues;
		this.hintAns = hintAns;
		this.showPass = showPass;
		this.trialStartDate = trialStartDate;
		this.trialEndDate = trialEndDate;
		this.modTime = modTime;
		this.remLookAhead = remLookAhead;
		this.remFreq = remFreq;
		this.isSelfErase = isSelfErase;
		this.numAttempt = numAttempt;
		this.purgeDays = purgeDays;
	}
	
	/**
	 * Encrypts all ten String fields before touching the database. If KeyEncryption construction
	 * or any encryption throws, it returns false and nothing is written.
	 */
	public boolean insert()
	{
		String encPassword;
		String encHintQues;
		String encHintAns;
		String encTrialStartDate;
		String encTrialEndDate;
		String encRemLookAhead;
		String encRemFreq;
		String encIsSelfErase;
		String encNumAttempt;
		String encPurgeDays;
		try 
		{
			KeyEncryption ke = new KeyEncryption();
			encPassword = ke.encryptString(password);
			encHintQues = ke.encryptString(hintQues);
			encHintAns = ke.encryptString(hintAns);
			encTrialStartDate = ke.encryptString(trialStartDate);
			encTrialEndDate = ke.encryptString(trialEndDate);
			encRemLookAhead = ke.encryptString(remLookAhead);
			encRemFreq = ke.encryptString(remFreq);
			encIsSelfErase = ke.encryptString(isSelfErase);
			encNumAttempt = ke.encryptString(numAttempt);		
			encPurgeDays = ke.encryptString(purgeDays);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			return false;
		}
		// The row's update time is the current clock, not this.modTime, and the field itself is
		// left unchanged.
		long now = System.currentTimeMillis();
		long insertRet = DbAdapter.getSingleInstance().insertPassword(
				randPassLen, encPassword, encHintQues, encHintAns, showPass, 
				encTrialStartDate, encTrialEndDate, now, 
				encRemLookAhead, encRemFreq, encIsSelfErase, encNumAttempt, encPurgeDays);
		// A result of -1 counts as failure and any other value counts as success. The returned
		// value is not stored in id.
		return insertRet > -1;
	}
	
	public boolean delete() 
	{
		return false;
	}
	
	/**
	 * Copies every column into the fields first and then decrypts the ten String fields in place.
	 * If a column is missing or decryption throws, it returns false, but fields assigned before
	 * the failure keep their new values.
	 */
	public boolean load(Cursor cursor)
	{
		try 
		{
			id = cursor.getInt(cursor.getColumnIndex(SYSTEM_ID));
			password = cursor.getString(cursor.getColumnIndex(PASSWORD));
			randPassLen = cursor.getInt(cursor.getColumnIndex(RAND_PASS_LEN));
			hintQues = cursor.getString(cursor.getColumnIndex(PASS_HINT_QUES));
			hintAns = cursor.getString(cursor.getColumnIndex(PASS_HINT_ANS));
			showPass = cursor.getInt(cursor.getColumnIndex(SHOW_PASS));
			trialStartDate = cursor.getString(cursor.getColumnIndex(TRIAL_START_DATE));
			trialEndDate = cursor.getString(cursor.getColumnIndex(TRIAL_END_DATE));
			modTime = cursor.getLong(cursor.getColumnIndex(UPDATA_TIME));
			remLookAhead = cursor.getString(cursor.getColumnIndex(REM_LOOK_AHEAD));
			remFreq = cursor.getString(cursor.getColumnIndex(REM_FREQ));
			isSelfErase = cursor.getString(cursor.getColumnIndex(IS_SELF_ERASE));
			numAttempt = cursor.getString(cursor.getColumnIndex(NUM_ATTEMPT));
			purgeDays = cursor.getString(cursor.getColumnIndex(PURGE_DAYS));
			KeyEncryption ke = new KeyEncryption();
			password = ke.decryptString(password);
			hintQues = ke.decryptString(hintQues);
			hintAns = ke.decryptString(hintAns);
			trialStartDate = ke.decryptString(trialStartDate);
			trialEndDate = ke.decryptString(trialEndDate);
			remLookAhead = ke.decryptString(remLookAhead);
			remFreq = ke.decryptString(remFreq);
			isSelfErase = ke.decryptString(isSelfErase);
			numAttempt = ke.decryptString(numAttempt);
			purgeDays = ke.decryptString(purgeDays);
			
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public int getId() 
	{
		return id;
	}

	public void setId(int id) 
	{
		this.id = id;
	}

	public int getShowPass() 
	{
		return showPass;
	}

	public void setShowPass(int showPass) 
	{
		this.showPass = showPass;
	}

	public int getRandPassLen() 
	{
		return randPassLen;
	}

	public void setRandPassLen(int randPassLen) 
	{
		this.randPassLen = randPassLen;
	}

	public String getPass() 
	{
		return password;
	}

	public void setPass(String password) 
	{
		this.password = password;
	}

	public String getHintQuestion() 
	{
		return hintQues;
	}

	public void setHintQuestion(String hintQues) 
	{
		this.hintQues = hintQues;
	}

	public String getHintAns() 
	{
		return hintAns;
	}

	public void setHintAns(String hintAns) 
	{
		this.hintAns = hintAns;
	}

	public String getTrialStartDate() 
	{
		return trialStartDate;
	}

	public String getTrialEndDate() 
	{
		return trialEndDate;
	}

	public void setTrialEndDate(String trialEndDate) 
	{
		this.trialEndDate = trialEndDate;
	}

	public void setTrialStartDate(String trialStartDate) 
	{
		this.trialStartDate = trialStartDate;
	}
	
	public boolean isPasswordMatch(String target)
	{
		if (password == null) return false;
		return password.equals(target);
	}

	public String getRemLookAhead() 
	{
		return remLookAhead;
	}

	public void setRemLookAhead(String remLookAhead) 
	{
		this.remLookAhead = remLookAhead;
	}

	public String getRemFreq() 
	{
		return remFreq;
	}

	public void setRemFreq(String remFreq) 
	{
		this.remFreq = remFreq;
	}

	public String getIsSelfErase() 
	{
		return isSelfErase;
	}

	public void setIsSelfErase(String isSelfErase) 
	{
		this.isSelfErase = isSelfErase;
	}

	public String getNumAttempt() 
	{
		return numAttempt;
	}

	public void setNumAttempt(String numAttempt) 
	{
		this.numAttempt = numAttempt;
	}

	public String getPurgeDays() 
	{
		return purgeDays;
	}

	public void setPurgeDays(String purgeDays) 
	{
		this.purgeDays = purgeDays;
	}
	
	/**
	 * Only the KeyEncryption construction is inside the try, so an exception thrown by
	 * encryptString in the call below reaches the caller instead of producing false.
	 */
	public boolean update() 
	{
		DbAdapter dbAdapter = DbAdapter.getSingleInstance();
		KeyEncryption ke = null;
		try
		{
			ke = new KeyEncryption();
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		// The row is located by id, so the object must have been loaded or given an id first. The
		// stored time is the current clock, and modTime in this object is not refreshed.
		long ret = dbAdapter.updateSystemObject(id, randPassLen, ke.encryptString(password), 
				ke.encryptString(hintQues), ke.encryptString(hintAns), 
				showPass, ke.encryptString(trialStartDate), 
				ke.encryptString(trialEndDate), System.currentTimeMillis(),
				ke.encryptString(remLookAhead), 
				ke.encryptString(remFreq), ke.encryptString(isSelfErase),
				ke.encryptString(numAttempt), ke.encryptString(purgeDays));
		// Unlike insert, a result of 0 counts as failure here, so an id that matches no row
		// returns false.
		return ret > 0;
	}
	
	/**
	 * The comparison is strict. With modTime 1000, isLater(999) is true, while isLater(1000) and
	 * isLater(1001) are false.
	 */
	public boolean isLater(long target)
	{
		return this.modTime > target;
	}

	public long getModTime() 
	{
		return modTime;
	}

	public void setModTime(long modTime) 
	{
		this.modTime = modTime;
	}
	
	/**
	 * Uses Object.clone, which copies each field value into a new SystemObject.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException 
	{
		return super.clone();		
	}
}
