/*
 * Holds one passport and converts it between plain fields in memory, encrypted columns in the
 * passport table reached through DbAdapter, and labelled text or CSV rows. insert and update
 * encrypt copies of the text fields, stamp modTime and pass them on, so the object itself is never
 * left holding ciphertext after a save. load decrypts a Cursor row back into the fields. isFound
 * matches a search key against the record's words. importCSVFields validates one CSV row into the
 * fields, and the caller then decides whether to save.
 */
package com.obbemex.passwordlocker.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.encryption.KeyEncryption;

import java.util.ArrayList;
import java.util.List;

/**
 * Passport record. Text fields are held in plain form in memory and pass through KeyEncryption
 * only on the way to and from DbAdapter; id, uuid, update time, deleted flag and last reminder are
 * stored as they are. Dates are yyyyMMdd strings and sex is stored as "M" or "F".
 */
public class Passport extends DBObject
{
	/**
	 * Column positions used by importCSVFields. They must follow the order of getCSVFields and
	 * getCSVValues: label, number, expiry, full name, birth date, issue date, place of birth,
	 * place of issue, nationality, sex, notes.
	 */
	public static final int CSV_NAME = 0;
	public static final int CSV_NUMBER = 1;
	public static final int CSV_EXP = 2;
	public static final int CSV_FULL_NAME = 3;
	public static final int CSV_DOB = 4;
	public static final int CSV_ISSUE_DT = 5;
	public static final int CSV_BIRTH_PLACE = 6;
	public static final int CSV_ISSUE_PLACE = 7;
	public static final int CSV_NATIONALITY = 8;
	public static final int CSV_SEX = 9;
	public static final int CSV_NOTES = 10;
	
	/**
	 * Returned by getTableName.
	 */
	public static final String TABLE_NAME = "passport";
	
	/**
	 * Column names. Within this class only load and PROJECTION use them by name; DbAdapter
	 * receives the values by position.
	 */
	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String PASS_LABEL = "pass_label";
	public static final String PASS_NO = "pass_no";
	public static final String PASS_EXP_DT = "pass_exp_dt";
	public static final String PASS_NAME = "pass_name";
	public static final String PASS_DOB = "pass_dob";
	public static final String PASS_ISSUE_DT = "pass_issue_dt";
	public static final String PASS_BIRTH_PLACE = "pass_birth_place";
	public static final String PASS_ISSUE_PLACE = "pass_issue_place";
	public static final String PASS_NATIONALITY = "pass_nationality";
	public static final String PASS_SEX = "pass_sex";
	public static final String PASS_NOTES = "pass_notes";
	public static final String UPDATE_TIME = "update_time";	
	public static final String DELETED = "deleted";
	public static final String PASS_LAST_REMINDER = "pass_last_reminder";
	
	/**
	 * load finds each column by name, so order here is free, but any column load reads has to be
	 * in the cursor.
	 */
	public static final String[] PROJECTION = new String[]{
		  Passport.ID,
		  Passport.UUID,
		  Passport.PASS_LABEL,
		  Passport.PASS_NO,
		  Passport.PASS_EXP_DT,
		  Passport.PASS_NAME,
		  Passport.PASS_DOB,
		  Passport.PASS_ISSUE_DT,
		  Passport.PASS_BIRTH_PLACE,
		  Passport.PASS_ISSUE_PLACE,
		  Passport.PASS_NATIONALITY,
		  Passport.PASS_SEX,
		  Passport.PASS_NOTES,
		  Passport.UPDATE_TIME,
		  Passport.DELETED,
		  Passport.PASS_LAST_REMINDER
	};
	
	/**
	 * Plain values in memory. Each of these Strings except lastReminder is encrypted on its own
	 * when saved, including null ones.
	 */
	private String passportNumber;
	private String expiryDate;
	private String fullName;
	private String dateOfBirth;
	private String issueDate;
	private String placeOfBirth;
	private String placeOfIssue;
	private String nationality;
	private String sex;
	/**
	 * Kept unencrypted and passed through insert, update and clone. Neither the CSV row nor the
	 * formatted text includes it, so an import does not change it.
	 */
	private long lastReminder;
	
	/**
	 * An empty record for load or importCSVFields to fill.
	 */
	public Passport(){}
	
	/**
	 * Parameters follow the CSV column order, then the DBObject state. name and notes go to the
	 * superclass, and clone relies on this same order.
	 */
	public Passport(String name, String passportNumber, String expiryDate, String fullName,
			String dateOfBirth, String issueDate, String placeOfBirth, String placeOfIssue,
			String nationality, String sex, String notes, int id, String uuid, long modTime,
			int deleted, long lastReminder) {
		super(uuid, id, name, notes, modTime, deleted);
		this.passportNumber = passportNumber;
		this.expiryDate = expiryDate;
		this.fullName = fullName;
		this.dateOfBirth = dateOfBirth;
		this.issueDate = issueDate;
		this.placeOfBirth = placeOfBirth;
		this.placeOfIssue = placeOfIssue;
		this.nationality = nationality;
		this.sex = sex;
		this.lastReminder = lastReminder;
	}
	
	@Override
	public String getLine1(){
		return this.name;
	}
	
	@Override
	public String getLine2(Context ctx){
		// A null number shows as the text "null".
		return ctx.getString(R.string.passport_number) + ": " + this.passportNumber;
	}
	
	@Override
	public String getLine3(Context ctx){
		// Only the label: the lists append the formatted expiry date after it. Without an expiry
		// date the line is empty.
		String str = ctx.getString(R.string.expriry);
		if(expiryDate == null){
			str = "";
		}
		return str;
	}
	
	@Override
	public boolean insert(){
		// Ciphertext is built only in these locals, so the plain fields survive both a successful
		// and a failed save.
		String tempName = this.name;
		String tempNumber = this.passportNumber;
		String tempExpDt = this.expiryDate;
		String tempFullName = this.fullName;
		String tempDob = this.dateOfBirth;
		String tempIssueDt = this.issueDate;
		String tempBirthPlace = this.placeOfBirth;
		String tempIssuePlace = this.placeOfIssue;
		String tempNationality = this.nationality;
		String tempSex = this.sex;
		String tempNotes = this.notes;
		try
		{
			// A fresh KeyEncryption per call. The first failing field aborts the save before
			// modTime changes or DbAdapter is called.
			KeyEncryption kb = new KeyEncryption();
			tempName = kb.encryptString(tempName);
			tempNumber = kb.encryptString(tempNumber);
			tempExpDt = kb.encryptString(tempExpDt);
			tempFullName = kb.encryptString(tempFullName);
			tempDob = kb.encryptString(tempDob);
			tempIssueDt = kb.encryptString(tempIssueDt);
			tempBirthPlace = kb.encryptString(tempBirthPlace);
			tempIssuePlace = kb.encryptString(tempIssuePlace);
			tempNationality = kb.encryptString(tempNationality);
			tempSex = kb.encryptString(tempSex);
			tempNotes = kb.encryptString(tempNotes);
			modTime = System.currentTimeMillis();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return false;
		}
		// uuid and lastReminder are passed unencrypted. The index is only tested against -1, never
		// copied into id.
		long index = DbAdapter.getSingleInstance().insertPassport(this.uuid, tempName, tempNumber,
				tempExpDt, tempFullName, tempDob, tempIssueDt, tempBirthPlace, tempIssuePlace,
				tempNationality, tempSex, tempNotes, modTime, lastReminder);
		return index > -1;
	}
	
	@Override
	public boolean load(Cursor row){
		try{
			// Every column is read before any decryption. An exception at any step returns false
			// but keeps the fields already assigned.
			this.id = row.getInt(row.getColumnIndex(Passport.ID));
			this.uuid = row.getString(row.getColumnIndex(Passport.UUID));
			this.name = row.getString(row.getColumnIndex(Passport.PASS_LABEL));
			this.passportNumber = row.getString(row.getColumnIndex(Passport.PASS_NO));
			this.expiryDate = row.getString(row.getColumnIndex(Passport.PASS_EXP_DT));
			this.fullName = row.getString(row.getColumnIndex(Passport.PASS_NAME));
			this.dateOfBirth = row.getString(row.getColumnIndex(Passport.PASS_DOB));
			this.issueDate = row.getString(row.getColumnIndex(Passport.PASS_ISSUE_DT));
			this.placeOfBirth = row.getString(row.getColumnIndex(Passport.PASS_BIRTH_PLACE));
			this.placeOfIssue = row.getString(row.getColumnIndex(Passport.PASS_ISSUE_PLACE));
			this.nationality = row.getString(row.getColumnIndex(Passport.PASS_NATIONALITY));
			this.sex = row.getString(row.getColumnIndex(Passport.PASS_SEX));
			this.notes = row.getString(row.getColumnIndex(Passport.PASS_NOTES));
			this.modTime = row.getLong(row.getColumnIndex(Passport.UPDATE_TIME));
			this.deleted = row.getInt(row.getColumnIndex(Passport.DELETED));
			this.lastReminder = row.getLong(row.getColumnIndex(Passport.PASS_LAST_REMINDER));
			// Because decryption follows all reads, a failure here can leave a mix of decrypted
			// fields and fields still holding ciphertext while load returns false.
			KeyEncryption kb = new KeyEncryption();
			
			this.name = kb.decryptString(this.name);
			this.passportNumber = kb.decryptString(this.passportNumber);
			this.expiryDate = kb.decryptString(this.expiryDate);
			this.fullName = kb.decryptString(this.fullName);
			this.dateOfBirth = kb.decryptString(this.dateOfBirth);
			this.issueDate = kb.decryptString(this.issueDate);
			this.placeOfBirth = kb.decryptString(this.placeOfBirth);
			this.placeOfIssue = kb.decryptString(this.placeOfIssue);
			this.nationality = kb.decryptString(this.nationality);
			this.sex = kb.decryptString(this.sex);
			this.notes = kb.decryptString(this.notes);
			return true;
		}
		catch(Exception ex){
			return false;
		}
	}
	
	@Override
	public boolean update(){
		
		// Mirrors insert, except that the row is addressed by id and the deleted flag is written
		// too.
		String tempName = this.name;
		String tempNumber = this.passportNumber;
		String tempExpDt = this.expiryDate;
		String tempFullName = this.fullName;
		String tempDob = this.dateOfBirth;
		String tempIssueDt = this.issueDate;
		String tempBirthPlace = this.placeOfBirth;
		String tempIssuePlace = this.placeOfIssue;
		String tempNationality = this.nationality;
		String tempSex = this.sex;
		String tempNotes = this.notes;
		try
		{
			KeyEncryption kb = new KeyEncryption();
			tempName = kb.encryptString(tempName);
			tempNumber = kb.encryptString(tempNumber);
			tempExpDt = kb.encryptString(tempExpDt);
			tempFullName = kb.encryptString(tempFullName);
			tempDob = kb.encryptString(tempDob);
			tempIssueDt = kb.encryptString(tempIssueDt);
			tempBirthPlace = kb.encryptString(tempBirthPlace);
			tempIssuePlace = kb.encryptString(tempIssuePlace);
			tempNationality = kb.encryptString(tempNationality);
			tempSex = kb.encryptString(tempSex);
			tempNotes = kb.encryptString(tempNotes);
			modTime = System.currentTimeMillis();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return false;
		}
		// A negative result from DbAdapter counts as failure.
		long index = DbAdapter.getSingleInstance().updatePassport(this.id, tempName, tempNumber,
				tempExpDt, tempFullName, tempDob, tempIssueDt, tempBirthPlace, tempIssuePlace,
				tempNationality, tempSex, tempNotes, modTime, lastReminder, deleted);
		return index > -1;
	}
	
	@Override
	public boolean isFound(String key){
		// name must be non-null; full name, number and notes may be null. Words are lowercased
		// and matched by prefix against key as given, so key should be lowercase. An empty key
		// matches every record.
		List<String> words = new ArrayList<String>();
		// Words are split on single spaces only. Example: label "Family Trip", key "tri": the
		// words are "family" and "trip", and "trip" has that prefix, so the result is true. "rip"
		// matches nothing.
		for (String s : this.name.toLowerCase().split(" ")) {
			words.add(s);
		}
		// Besides the label, only full name, passport number and notes are searched. Dates,
		// places, nationality and sex are not.
		if (this.fullName != null) {
			for (String s : this.fullName.toLowerCase().split(" ")) {
				words.add(s);
			}
		}
		if (this.passportNumber != null) {
			for (String s : this.passportNumber.toLowerCase().split(" ")) {
				words.add(s);
			}
		}
		if (this.notes != null) {
			for (String s : this.notes.toLowerCase().split(" ")) {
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
		// Removes by id only. Success means DbAdapter returned a non-negative index.
		long index = DbAdapter.getSingleInstance().deletePassport(id);
		return index > -1;
	}
	
	public long getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(long lastReminder) {
		this.lastReminder = lastReminder;
	}

	public String getPassportNumber() {
		return passportNumber;
	}
	public void setPassportNumber(String passportNumber) {
		this.passportNumber = passportNumber;
	}
	/**
	 * The stored yyyyMMdd string. getLine3 gives only the label that goes before it.
	 */
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getDateOfBirth() {
		return dateOfBirth;
	}
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
	public String getIssueDate() {
		return issueDate;
	}
	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}
	public String getPlaceOfBirth() {
		return placeOfBirth;
	}
	public void setPlaceOfBirth(String placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}
	public String getPlaceOfIssue() {
		return placeOfIssue;
	}
	public void setPlaceOfIssue(String placeOfIssue) {
		this.placeOfIssue = placeOfIssue;
	}
	public String getNationality() {
		return nationality;
	}
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}

	@Override
	public Model.TYPE getType() {
		return Model.TYPE.PASSPORT;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	public Passport clone() {
		// Copies every field, including id and uuid, so update on the copy writes to the
		// original's row. Fields are Strings or primitives, so setter calls on one object do not
		// affect the other.
		return new Passport(name, passportNumber, expiryDate, fullName, dateOfBirth, issueDate,
				placeOfBirth, placeOfIssue, nationality, sex, notes, id, uuid, modTime, deleted,
				lastReminder);
	}

	@Override
	public String getFormattedData(Context ctx) {
		// The record label is omitted. The labels pair with the values below by index, so both
		// arrays must change together.
		String[] labels = new String[]{
				getRes(ctx,R.string.passport_number),
				getRes(ctx,R.string.expiry_date),
				getRes(ctx,R.string.full_name),
				getRes(ctx,R.string.date_of_birth),
				getRes(ctx,R.string.issue_date),
				getRes(ctx,R.string.place_of_birth),
				getRes(ctx,R.string.place_of_issue),
				getRes(ctx,R.string.nationality),
				getRes(ctx,R.string.sex),
				getRes(ctx,R.string.notes)
		};
		// Expiry, birth and issue dates go through formatDate for display, and sex through
		// getSexText.
		String[] data = new String[]{this.passportNumber,formatDate(expiryDate, ctx),this.fullName,
				formatDate(dateOfBirth, ctx),formatDate(issueDate, ctx),this.placeOfBirth,
				this.placeOfIssue,this.nationality,getSexText(ctx),notes};
		return getFormatted(labels,data);
	}
	
	/**
	 * A stored code "M" or "F" (any case) becomes the localized word; anything else, such as the
	 * word PassportActivity already puts in a record built for sharing, passes through unchanged.
	 */
	private String getSexText(Context ctx) {
		if(sex != null && sex.equalsIgnoreCase("M")){
			return getRes(ctx,R.string.male);
		}
		else if(sex != null && sex.equalsIgnoreCase("F")){
			return getRes(ctx,R.string.female);
		}
		return sex;
	}

	/**
	 * Raw stored values in CSV_* order. Dates stay yyyyMMdd, and sex keeps its stored code.
	 */
	@Override
	public String[] getCSVValues() {
		return new String[]{name,passportNumber,expiryDate,fullName,dateOfBirth,issueDate,
				placeOfBirth,placeOfIssue,nationality,sex,notes};
	}

	/**
	 * Headers in the same order as getCSVValues. Their count is also the minimum row length in
	 * importCSVFields.
	 */
	@Override
	public String[] getCSVFields(Context ctx) {
		return new String[]{ctx.getString(R.string.csv_label),
				ctx.getString(R.string.passport_number),
				ctx.getString(R.string.csv_exiry_date_title_2),
				ctx.getString(R.string.full_name),
				ctx.getString(R.string.csv_dob_title),
				ctx.getString(R.string.csv_issue_date_title),
				ctx.getString(R.string.place_of_birth),
				ctx.getString(R.string.place_of_issue),
				ctx.getString(R.string.nationality),
				ctx.getString(R.string.csv_sex_title),
				ctx.getString(R.string.notes)};
	}

	@Override
	public boolean importCSVFields(String[] values,Model.ModelValidator validator, Context ctx) throws Exception {
		// A null row gives a quiet false, while a short row throws with the expected column count.
		// Values after the eleventh are ignored.
		if(values == null){
			return false;
		}
		// Example: a ten-value row against eleven headers throws the length error for 11 before
		// any field changes.
		if(values.length < getCSVFields(ctx).length){
			throw new Exception(validator.getLengthError(getCSVFields(ctx).length));
		}
		else{
			// Fields are overwritten one at a time, so a failure at a later column leaves the
			// earlier ones already replaced. Label, number and expiry are required, as on the
			// passport screen.
			try{
				this.name = validator.validateStringWithException(values[CSV_NAME]);
			}
			catch(Exception ex){
				// Column numbers in messages are 1-based.
				throw new Exception(validator.getColumn(CSV_NAME + 1) + ":" + ex.getMessage());
			}
			
			try{
				this.passportNumber = validator.validateStringWithException(values[CSV_NUMBER]);
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_NUMBER + 1) + ":" + ex.getMessage());
			}
			
			try{
				// Expiry must be present and match the pattern yyyyMMdd.
				validator.validateStringWithException(values[CSV_EXP]);
				// The first call rejects a missing value. validateDateFormat supplies the value
				// that is kept.
				this.expiryDate = validator.validateDateFormat(values[CSV_EXP],"yyyyMMdd");
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_EXP + 1) + ":" + ex.getMessage());
			}
			
			// Full name is optional here and is not wrapped, so a failure carries no column
			// prefix.
			this.fullName = validator.validateString(values[CSV_FULL_NAME]);
			
			try{
				// Optional dates may be blank; otherwise they must match yyyyMMdd.
				this.dateOfBirth = validator.validateDateFormat(values[CSV_DOB],"yyyyMMdd");
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_DOB + 1) + ":" + ex.getMessage());
			}
			
			try{
				this.issueDate = validator.validateDateFormat(values[CSV_ISSUE_DT],"yyyyMMdd");
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_ISSUE_DT + 1) + ":" + ex.getMessage());
			}
			
			// Optional text columns, validated without a column prefix on failure.
			this.placeOfBirth = validator.validateString(values[CSV_BIRTH_PLACE]);
			this.placeOfIssue = validator.validateString(values[CSV_ISSUE_PLACE]);
			this.nationality = validator.validateString(values[CSV_NATIONALITY]);
			
			try{
				// Blank, M or F in any case; stored uppercased.
				this.sex = validator.validateGender(values[CSV_SEX]);
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_SEX + 1) + ":" + ex.getMessage());
			}
			
			this.notes = validator.validateString(values[CSV_NOTES]);
			
			// Fields are set but nothing is saved. id, uuid, modTime, deleted and lastReminder
			// stay as they were.
			return true;
		}
	}

}
