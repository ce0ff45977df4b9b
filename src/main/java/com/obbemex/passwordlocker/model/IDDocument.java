/*
 * Holds one ID document and moves it between three forms: plain fields in memory, encrypted
 * columns in the iddocument table reached through DbAdapter, and labelled text or CSV rows for
 * sharing and export. insert and update encrypt copies of the text fields, stamp modTime and pass
 * them to DbAdapter, so the object stays readable after saving. load does the reverse from a
 * Cursor row. isFound tests a search key against the record's words. importCSVFields fills the
 * fields from one CSV row without saving anything.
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
 * ID document record. Text fields are plain in memory and go through KeyEncryption only when
 * written to or read from DbAdapter. id, uuid, update time, deleted flag and last reminder are
 * stored unencrypted. Dates are yyyyMMdd strings and sex is stored as "M" or "F".
 */
public class IDDocument extends DBObject
{
	/**
	 * Column positions for importCSVFields. They must match the order of getCSVFields and
	 * getCSVValues: label, full name, ID number, issue date, birth date, expiry, place of birth,
	 * place of issue, nationality, sex, notes.
	 */
	public static final int CSV_NAME_IND = 0;
	public static final int CSV_FULL_NAME_IND = 1;
	public static final int CSV_ID_NUMBER_IND = 2;
	public static final int CSV_ISSUE_DT_IND = 3;
	public static final int CSV_DOB_IND = 4;
	public static final int CSV_EXP_IND = 5;
	public static final int CSV_BIRTH_PLACE_IND = 6;
	public static final int CSV_ISSUE_PLACE_IND = 7;
	public static final int CSV_NATIONALITY_IND = 8;
	public static final int CSV_SEX_IND = 9;
	public static final int CSV_NOTES_IND = 10;
	
	/**
	 * Returned by getTableName.
	 */
	public static final String TABLE_NAME = "iddocument";

	/**
	 * Column names of the table. Inside this class only load and PROJECTION use them; insert,
	 * update and delete hand values to DbAdapter methods by position.
	 */
	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String DOC_LABEL = "doc_label";
	public static final String DOC_NAME = "doc_name";
	public static final String DOC_ID = "doc_id";
	public static final String DOC_ISSUE_DT = "doc_issue_dt";
	public static final String DOC_DOB = "doc_dob";
	public static final String DOC_EXP_DT = "doc_exp_dt";
	public static final String DOC_BIRTH_PLACE = "doc_birth_place";
	public static final String DOC_ISSUE_PLACE = "doc_issue_place";
	public static final String DOC_NATIONALITY = "doc_nationality";
	public static final String DOC_SEX = "doc_sex";
	public static final String DOC_NOTES = "doc_notes";
	public static final String UPDATE_TIME = "update_time";	
	public static final String DELETED = "deleted";
	public static final String DOC_LAST_REMINDER = "doc_last_reminder";
	
	/**
	 * load looks each column up by name, so the order here does not matter to it, but every column
	 * load reads must be present in the cursor it is given.
	 */
	public static final String[] PROJECTION = new String[]{
		  IDDocument.ID,
		  IDDocument.UUID,
		  IDDocument.DOC_LABEL,
		  IDDocument.DOC_NAME,
		  IDDocument.DOC_ID,
		  IDDocument.DOC_ISSUE_DT,
		  IDDocument.DOC_DOB,
		  IDDocument.DOC_EXP_DT,
		  IDDocument.DOC_BIRTH_PLACE,
		  IDDocument.DOC_ISSUE_PLACE,
		  IDDocument.DOC_NATIONALITY,
		  IDDocument.DOC_SEX,
		  IDDocument.DOC_NOTES,
		  IDDocument.UPDATE_TIME,
		  IDDocument.DELETED,
		  IDDocument.DOC_LAST_REMINDER
	};
	
	/**
	 * Plain values in memory. On save each of these Strings, null or not, goes through
	 * encryptString on its own; lastReminder is the exception.
	 */
	private String fullName;
	private String idNumber;
	private String issueDate;
	private String dateOfBirth;
	private String expiryDate;
	private String placeOfBirth;
	private String placeOfIssue;
	private String nationality;
	private String sex;
	/**
	 * Stored and read back without encryption and carried through insert, update and clone. It is
	 * in neither the CSV row nor the formatted text, so an import leaves it as it was.
	 */
	private long lastReminder;
	
	/**
	 * An empty record for load or importCSVFields to fill; every field starts null or zero until
	 * then.
	 */
	public IDDocument(){}
	
	/**
	 * Parameters follow the CSV column order, then the DBObject state. name and notes go to the
	 * superclass with uuid, id, modTime and deleted, and clone passes its values in this same
	 * order.
	 */
	public IDDocument(String name, String fullName, String idNumber, String issueDate,
			String dateOfBirth, String expiryDate, String placeOfBirth, String placeOfIssue,
			String nationality, String sex, String notes, int id, String uuid, long modTime,
			int deleted, long lastReminder) {
		super(uuid, id, name, notes, modTime, deleted);
		this.fullName = fullName;
		this.idNumber = idNumber;
		this.issueDate = issueDate;
		this.dateOfBirth = dateOfBirth;
		this.expiryDate = expiryDate;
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
		return ctx.getString(R.string.id_number) + ": " + this.idNumber;
	}
	
	@Override
	public String getLine3(Context ctx){
		// Only the label: the lists append the formatted issue date after it. Without an issue
		// date the line is empty.
		String str = ctx.getString(R.string.issue_date) + ": ";
		if(issueDate == null){
			str = "";
		}
		return str;
	}
	
	@Override
	public boolean insert(){
		// The ciphertext goes into these locals only, so the fields keep their plain values
		// whether the save succeeds or fails.
		String tempName = this.name;
		String tempFullName = this.fullName;
		String tempIdNumber = this.idNumber;
		String tempIssueDt = this.issueDate;
		String tempDob = this.dateOfBirth;
		String tempExpDt = this.expiryDate;
		String tempBirthPlace = this.placeOfBirth;
		String tempIssuePlace = this.placeOfIssue;
		String tempNationality = this.nationality;
		String tempSex = this.sex;
		String tempNotes = this.notes;
		try
		{
			// A new KeyEncryption on each call. The eleven fields are encrypted in turn, and the
			// first exception abandons the rest.
			KeyEncryption kb = new KeyEncryption();
			tempName = kb.encryptString(tempName);
			tempFullName = kb.encryptString(tempFullName);
			tempIdNumber = kb.encryptString(tempIdNumber);
			tempIssueDt = kb.encryptString(tempIssueDt);
			tempDob = kb.encryptString(tempDob);
			tempExpDt = kb.encryptString(tempExpDt);
			tempBirthPlace = kb.encryptString(tempBirthPlace);
			tempIssuePlace = kb.encryptString(tempIssuePlace);
			tempNationality = kb.encryptString(tempNationality);
			tempSex = kb.encryptString(tempSex);
			tempNotes = kb.encryptString(tempNotes);
			// Reached only when every encryption succeeds. Any failure returns false before the
			// database is touched and leaves modTime unchanged.
			modTime = System.currentTimeMillis();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return false;
		}
		// uuid and lastReminder go in unencrypted. The returned index is compared with -1 and is
		// not written back to id.
		long index = DbAdapter.getSingleInstance().insertIDDocument(this.uuid, tempName,
				tempFullName, tempIdNumber, tempIssueDt, tempDob, tempExpDt, tempBirthPlace,
				tempIssuePlace, tempNationality, tempSex, tempNotes, modTime, lastReminder);
		return index > -1;
	}
	
	@Override
	public boolean load(Cursor row){
		try {
			// All columns are read first, then decrypted. Any exception returns false but keeps
			// whatever fields were already assigned.
			this.id = row.getInt(row.getColumnIndex(IDDocument.ID));
			this.uuid = row.getString(row.getColumnIndex(IDDocument.UUID));
			this.name = row.getString(row.getColumnIndex(IDDocument.DOC_LABEL));
			this.fullName = row.getString(row.getColumnIndex(IDDocument.DOC_NAME));
			this.idNumber = row.getString(row.getColumnIndex(IDDocument.DOC_ID));
			this.issueDate = row.getString(row.getColumnIndex(IDDocument.DOC_ISSUE_DT));
			this.dateOfBirth = row.getString(row.getColumnIndex(IDDocument.DOC_DOB));
			this.expiryDate = row.getString(row.getColumnIndex(IDDocument.DOC_EXP_DT));
			this.placeOfBirth = row.getString(row.getColumnIndex(IDDocument.DOC_BIRTH_PLACE));
			this.placeOfIssue = row.getString(row.getColumnIndex(IDDocument.DOC_ISSUE_PLACE));
			this.nationality = row.getString(row.getColumnIndex(IDDocument.DOC_NATIONALITY));
			this.sex = row.getString(row.getColumnIndex(IDDocument.DOC_SEX));
			this.notes = row.getString(row.getColumnIndex(IDDocument.DOC_NOTES));
			this.modTime = row.getLong(row.getColumnIndex(IDDocument.UPDATE_TIME));
			this.deleted = row.getInt(row.getColumnIndex(IDDocument.DELETED));
			this.lastReminder = row.getLong(row.getColumnIndex(IDDocument.DOC_LAST_REMINDER));
			// Decryption starts only after every column is read, so a failure here can leave some
			// fields decrypted and the later ones still holding ciphertext while load reports
			// false.
			KeyEncryption kb = new KeyEncryption();
			this.name = kb.decryptString(this.name);
			this.fullName = kb.decryptString(this.fullName);
			this.idNumber = kb.decryptString(this.idNumber);
			this.issueDate = kb.decryptString(this.issueDate);
			this.dateOfBirth = kb.decryptString(this.dateOfBirth);
			this.expiryDate = kb.decryptString(this.expiryDate);
			this.placeOfBirth = kb.decryptString(this.placeOfBirth);
			this.placeOfIssue = kb.decryptString(this.placeOfIssue);
			this.nationality = kb.decryptString(this.nationality);
			this.sex = kb.decryptString(this.sex);
			this.notes = kb.decryptString(this.notes);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public boolean update(){
		
		// Same encryption path as insert. It differs in choosing the row by id and in also writing
		// the deleted flag.
		String tempName = this.name;
		String tempFullName = this.fullName;
		String tempIdNumber = this.idNumber;
		String tempIssueDt = this.issueDate;
		String tempDob = this.dateOfBirth;
		String tempExpDt = this.expiryDate;
		String tempBirthPlace = this.placeOfBirth;
		String tempIssuePlace = this.placeOfIssue;
		String tempNationality = this.nationality;
		String tempSex = this.sex;
		String tempNotes = this.notes;
		try
		{
			KeyEncryption kb = new KeyEncryption();
			tempName = kb.encryptString(tempName);
			tempFullName = kb.encryptString(tempFullName);
			tempIdNumber = kb.encryptString(tempIdNumber);
			tempIssueDt = kb.encryptString(tempIssueDt);
			tempDob = kb.encryptString(tempDob);
			tempExpDt = kb.encryptString(tempExpDt);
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
		// The row is picked by id, not uuid. A negative result counts as failure.
		long index = DbAdapter.getSingleInstance().updateIDDocument(id, tempName, tempFullName,
				tempIdNumber, tempIssueDt, tempDob, tempExpDt, tempBirthPlace, tempIssuePlace,
				tempNationality, tempSex, tempNotes, modTime, lastReminder, deleted);
		return index > -1;
	}
	
	@Override
	public boolean isFound(String key){
		// name must be non-null; full name, ID number and notes may be null. Words from all four
		// are lowercased and matched by prefix against key as given, so key should be lowercase.
		// An empty key matches every record.
		List<String> words = new ArrayList<String>();
		// The split is on single spaces only. Example: label "Work Badge" and key "bad" give the
		// words "work" and "badge", and "badge" starts with "bad", so the result is true. The key
		// "adge" gives false, because only prefixes count.
		for (String s : this.name.toLowerCase().split(" ")) {
			words.add(s);
		}
		// Only full name, ID number and notes join the label in the search. Places, dates,
		// nationality and sex are never searched.
		if (this.fullName != null) {
			for (String s : this.fullName.toLowerCase().split(" ")) {
				words.add(s);
			}
		}
		if (this.idNumber != null) {
			for (String s : this.idNumber.toLowerCase().split(" ")) {
				words.add(s);
			}
		}
		if (this.notes != null) {
			for (String s : this.notes.toLowerCase().split(" ")) {
				words.add(s);
			}
		}
		// Two spaces in a row produce an empty word, and an empty word matches only an empty key.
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
		// Removes by id alone. The result says only whether DbAdapter returned a non-negative
		// index.
		long index = DbAdapter.getSingleInstance().deleteIDDocument(id);
		return index > -1;
	}
	
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getIdNumber() {
		return idNumber;
	}
	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}
	/**
	 * The stored yyyyMMdd string, not the localized form that getFormattedData shows.
	 */
	public String getIssueDate() {
		return issueDate;
	}
	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}
	public String getDateOfBirth() {
		return dateOfBirth;
	}
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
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
	
	public long getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(long lastReminder) {
		this.lastReminder = lastReminder;
	}

	@Override
	public Model.TYPE getType() {
		return Model.TYPE.ID_DOCUMENT;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * A field-for-field copy with the same id and uuid, so calling update on the copy writes the
	 * original's row. Every field is a String or a primitive, so setters called later on either
	 * object leave the other unchanged.
	 */
	@Override
	public IDDocument clone() {
		return new IDDocument(name, fullName, idNumber, issueDate, dateOfBirth, expiryDate,
				placeOfBirth, placeOfIssue, nationality, sex, notes, id, uuid, modTime, deleted,
				lastReminder);
	}

	@Override
	public String getFormattedData(Context ctx) {
		// The record label is left out. The labels pair by position with the values below, so
		// adding a field means adding to both arrays at the same index.
		String[] labels = new String[]{
				getRes(ctx,R.string.full_name),
				getRes(ctx,R.string.id_number),
				getRes(ctx,R.string.issue_date),
				getRes(ctx,R.string.date_of_birth),
				getRes(ctx,R.string.expiry_date),
				getRes(ctx,R.string.place_of_birth),
				getRes(ctx,R.string.place_of_issue),
				getRes(ctx,R.string.nationality),
				getRes(ctx,R.string.sex),
				getRes(ctx,R.string.notes)
		};
		// Dates pass through formatDate for display, and sex goes through getSexText.
		String[] data = new String[]{this.fullName,this.idNumber,formatDate(issueDate, ctx),
				formatDate(dateOfBirth, ctx),formatDate(expiryDate, ctx),this.placeOfBirth,
				this.placeOfIssue,this.nationality,getSexText(ctx),notes};
		return getFormatted(labels,data);
	}
	
	/**
	 * A stored code "M" or "F" (any case) becomes the localized word; anything else, such as the
	 * word IDDocumentActivity already puts in a record built for sharing, passes through
	 * unchanged.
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
	 * Raw stored values in CSV_*_IND order, so dates stay yyyyMMdd and sex keeps its stored code.
	 */
	@Override
	public String[] getCSVValues() {
		return new String[]{name,fullName,idNumber,issueDate,dateOfBirth,expiryDate,placeOfBirth,
				placeOfIssue,nationality,sex,notes};
	}

	/**
	 * Localized headers in the same order as getCSVValues. importCSVFields also takes its length
	 * as the minimum column count, so adding a header raises that minimum.
	 */
	@Override
	public String[] getCSVFields(Context ctx) {
		return new String[]{ctx.getString(R.string.csv_label), ctx.getString(R.string.full_name),
				ctx.getString(R.string.id_number),ctx.getString(R.string.csv_issue_date_title),
				ctx.getString(R.string.csv_dob_title),ctx.getString(R.string.csv_exiry_date_title_2),
				ctx.getString(R.string.place_of_birth),ctx.getString(R.string.place_of_issue),
				ctx.getString(R.string.nationality),ctx.getString(R.string.csv_sex_title),
				ctx.getString(R.string.notes)};
	}

	@Override
	public boolean importCSVFields(String[] values,Model.ModelValidator validator, Context ctx) throws Exception {
		// A null row gives false without an error; a row with fewer than eleven values throws
		// with the expected count. Extra values are ignored.
		if(values == null){
			return false;
		}
		// Example: a row of ten values against the eleven headers throws the length error for 11,
		// and no field is touched.
		if(values.length < getCSVFields(ctx).length){
			throw new Exception(validator.getLengthError(getCSVFields(ctx).length));
		}
		else{
			
			// Fields are replaced in column order, so a failure partway leaves earlier fields
			// already overwritten. Label, full name, ID number and issue date are required, as on
			// the ID document screen.
			try{
				this.name = validator.validateStringWithException(values[CSV_NAME_IND]);
			}
			catch(Exception ex){
				// Messages carry 1-based column numbers.
				throw new Exception(validator.getColumn(CSV_NAME_IND + 1) + ":" + ex.getMessage());
			}
			
			try{
				this.fullName = validator.validateStringWithException(values[CSV_FULL_NAME_IND]);
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_FULL_NAME_IND + 1) + ":" + ex.getMessage());
			}
			
			try{
				this.idNumber = validator.validateStringWithException(values[CSV_ID_NUMBER_IND]);
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_ID_NUMBER_IND + 1) + ":" + ex.getMessage());
			}
			
			try{
				// Issue date must be present and match the pattern yyyyMMdd.
				validator.validateStringWithException(values[CSV_ISSUE_DT_IND]);
				// The first call only rejects a missing value. The value kept is the one
				// validateDateFormat returns.
				this.issueDate = validator.validateDateFormat(values[CSV_ISSUE_DT_IND],"yyyyMMdd");
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_ISSUE_DT_IND + 1) + ":" + ex.getMessage());
			}
			
			try{
				// Optional dates may be blank; otherwise they must match yyyyMMdd.
				this.dateOfBirth = validator.validateDateFormat(values[CSV_DOB_IND],"yyyyMMdd");
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_DOB_IND + 1) + ":" + ex.getMessage());
			}
			
			try{
				this.expiryDate = validator.validateDateFormat(values[CSV_EXP_IND],"yyyyMMdd");
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_EXP_IND + 1) + ":" + ex.getMessage());
			}
			
			// Optional text columns are validated outside any try, so a failure here carries no
			// column prefix.
			this.placeOfBirth = validator.validateString(values[CSV_BIRTH_PLACE_IND]);
			this.placeOfIssue = validator.validateString(values[CSV_ISSUE_PLACE_IND]);
			this.nationality = validator.validateString(values[CSV_NATIONALITY_IND]);
			
			try{
				// Blank, M or F in any case; stored uppercased.
				this.sex = validator.validateGender(values[CSV_SEX_IND]);
			}
			catch(Exception ex){
				throw new Exception(validator.getColumn(CSV_SEX_IND + 1) + ":" + ex.getMessage());
			}
			
			this.notes = validator.validateString(values[CSV_NOTES_IND]);
		
			// Nothing is written to the database here. id, uuid, modTime, deleted and lastReminder
			// keep their previous values until the caller saves.
			return true;
		}
		
	}

	
}
