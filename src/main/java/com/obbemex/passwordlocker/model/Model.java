/*
 * Maps record kinds to localized display names and checks text values, mostly CSV import fields,
 * before they are stored. getTypeName needs only a Context. ModelValidator reads its error
 * messages and card-type names from string resources once, in its constructor, through a static
 * context. Each validate method either returns the accepted value, often an empty string for blank
 * input, or throws an Exception whose message is a localized error. Callers build fuller messages
 * by combining those exceptions with getColumn and getLengthError.
 */
package com.obbemex.passwordlocker.model;

import android.content.Context;

import com.obbemex.passwordlocker.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.commons.validator.routines.UrlValidator;

public class Model {

	/**
	 * Each int code is one above the matching TYPE constant's ordinal. For example, CREDIT_CARD is
	 * 1 here but has ordinal 0, so the two need an offset to be swapped.
	 */
	public static final int CREDIT_CARD = 1;
	public static final int WEBSITE = 2;
	public static final int EMAIL = 3;
	public static final int MEMBERSHIP = 4;
	public static final int ID_DOCUMENT = 5;
	public static final int BANK_ACCOUNT = 6;
	public static final int PASSPORT = 7;
	public static final int OTHERS = 8;
	public static final int GIFT_CARD = 9;

	public enum TYPE {
		CREDIT_CARD, WEBSITE, EMAIL, MEMBERSHIP, ID_DOCUMENT, BANK_ACCOUNT, PASSPORT, OTHERS, GIFT_CARD
	};

	/**
	 * Looks up each kind in the given Context's resources. The default branch returns the
	 * unknown-type name for any TYPE constant that has no case here.
	 */
	public static String getTypeName(TYPE type, Context ctx) {
		switch (type) {

		case CREDIT_CARD:
			return ctx.getResources().getString(R.string.file_type_name_credit);
		case WEBSITE:
			return ctx.getResources().getString(R.string.file_type_name_website);
		case EMAIL:
			return ctx.getResources().getString(R.string.file_type_name_email_acc);
		case MEMBERSHIP:
			return ctx.getResources().getString(R.string.file_type_name_membership);
		case ID_DOCUMENT:
			return ctx.getResources().getString(R.string.file_type_name_id_doc);
		case BANK_ACCOUNT:
			return ctx.getResources().getString(R.string.file_type_name_bank_acc);
		case PASSPORT:
			return ctx.getResources().getString(R.string.file_type_name_passport);
		case OTHERS:
			return ctx.getResources().getString(R.string.file_type_name_others);
		case GIFT_CARD:
			return ctx.getResources().getString(R.string.file_type_name_gift_card);
		default:
			return ctx.getResources().getString(R.string.file_type_name_unknown);
		}
	}

	public static class ModelValidator {
		/**
		 * Static, so every instance reads resources through whichever Context the most recent
		 * constructor call stored.
		 */
		private static Context mCtx;
		public static final String EMPTY_STRING = "";
		public String ERR_CREDITCARD = EMPTY_STRING;
		public String ERR_AMOUNT = EMPTY_STRING;
		public String ERR_URL = EMPTY_STRING;
		public String ERR_GENDER_EMPTY = EMPTY_STRING;
		public String ERR_GENDER = EMPTY_STRING;
		public String ERR_NUMBER = EMPTY_STRING;
		public String ERR_LABEL = EMPTY_STRING;
		public String ERR_PHONE = EMPTY_STRING;
		public String ERR_EMPTY = EMPTY_STRING;
		public String MALE_CHAR = EMPTY_STRING;
		public String FEMALE_CHAR = EMPTY_STRING;
		public String COLUMN = EMPTY_STRING;
		public static ModelValidator model;
		public final static String CC_DATE_FORMAT = "MMyyyy";
		public final static String DATE_FORMAT = "yyyyMMdd";
		private String visa, master, amex, jcb, discover, other,dinners;
		//V, M, A, D, J, O, N
		public String[] CREDIT_CARD_TYPE = new String[] { "V","M","A", "D", "J","O","N"};
		/**
		 * Month comes first, then year. 012024 matches as month 01 and year 2024, and 0124 matches
		 * with a two-digit year.
		 */
		public static String regexYYYYMM = "^(1[0-2]|0[1-9]|\\d)(20\\d{2}|19\\d{2}|0(?!0)\\d|[1-9]\\d)$";
		/**
		 * Full yyyyMMdd check, including month lengths and leap days. 20240229 passes through the
		 * leap branch, while 20230229 fails both branches.
		 */
		public static String regexYYYYMMDD = "^((((19|20)(([02468][048])|([13579][26]))0229))|((20[0-9][0-9])|(19[0-9][0-9]))((((0[1-9])|(1[0-2]))((0[1-9])|(1[[0-9]])|(2[0-8])))|((((0[13578])|(1[02]))31)|(((0[1,3-9])|(1[0-2]))(29|30)))))$";
		
		/**
		 * Overwrites the static context and reads every message and card name now, so an existing
		 * instance keeps the strings of the locale active at construction.
		 */
		public ModelValidator(Context mCtx) {
			ModelValidator.mCtx = mCtx;
			ERR_CREDITCARD = getString(R.string.import_creditcard_error);
			ERR_AMOUNT = getString(R.string.import_amount_error);
			ERR_URL = getString(R.string.import_url_error);
			ERR_GENDER_EMPTY = getString(R.string.import_gender_empty);
			ERR_GENDER = getString(R.string.import_gender_invalid_error);
			ERR_NUMBER = getString(R.string.import_number_error);
			ERR_PHONE = getString(R.string.import_phone_error);
			ERR_EMPTY = getString(R.string.import_value_error);
			visa = getString(R.string.card_type_1);
			master = getString(R.string.card_type_2);
			amex = getString(R.string.card_type_3);
			discover = getString(R.string.card_type_4);
			jcb = getString(R.string.card_type_5);
			other = getString(R.string.card_type_6);
			dinners = getString(R.string.card_type_7);
			MALE_CHAR = "M";
			FEMALE_CHAR = "F";
			
		}

		public String getString(int resId) {
			return mCtx.getString(resId);
		}
		
		public String getString(int resId, Object ... strings) {
			return mCtx.getString(resId, strings);			
		}
		
		public String getLengthError(int length) {
			return getString(R.string.import_length_error, length);
		}
		public String getColumn(int column) {
			return getString(R.string.import_column, column);
		}
		/**
		 * Returns the first instance built; later calls ignore their Context argument.
		 */
		public static ModelValidator getSingleInstance(Context mCtx) {
			if (model == null)
				model = new ModelValidator(mCtx);
			return model;
		}

		public String validateString(String val) {
			// Blank input becomes an empty string; anything else is returned as given, without
			// trimming.
			return GenericValidator.isBlankOrNull(val) ? EMPTY_STRING : val;
		}

		public String validateStringWithException(String val) throws Exception {
			if (GenericValidator.isBlankOrNull(val))
				throw new Exception(ERR_EMPTY);
			else
				return val;
		}
		
		/**
		 * Blank card numbers pass as empty. Otherwise an "X" result from the card check means
		 * rejection, and an accepted number is returned unchanged.
		 */
		public String validateCreditCard(String val) throws Exception {
			String creditCardType = EMPTY_STRING;
			if (GenericValidator.isBlankOrNull(val))
				return EMPTY_STRING;
			creditCardType = CreditCard.checkCreditValid(val);			
			if (creditCardType.equals("X")) {
				throw new Exception(ERR_CREDITCARD);
			} else {					
				return val;
			}
		}

		public String validateDouble(String val) throws Exception {
			if (GenericValidator.isBlankOrNull(val))
				return EMPTY_STRING;
			// DoubleValidator returns null when the text cannot be parsed as a double in the
			// default locale.
			if (DoubleValidator.getInstance().validate(val) == null) {
				throw new Exception(ERR_AMOUNT);
			} else {
				return val;
			}
		}
		
		public String validateURL(String val) throws Exception {
			if (GenericValidator.isBlankOrNull(val))
				return EMPTY_STRING;
			String url = val;
			if (!val.startsWith("https://") && !val.startsWith("http://")
					&& !val.startsWith("ftp://"))
				url = "http://" + val;
			UrlValidator validator = new UrlValidator();
			if (!validator.isValid(url)) {
				throw new Exception(ERR_URL);				
			} else {
				return val;
			}
		}
		
		public String validateGender(String val) throws Exception {
			if (GenericValidator.isBlankOrNull(val))
				return EMPTY_STRING;
			// Uppercasing lets "m" and "f" pass, and the uppercased value is what gets returned.
			val = val.toUpperCase();
			if (!val.equals(MALE_CHAR) && !val.equals(FEMALE_CHAR)) {
				throw new Exception(ERR_GENDER);
			} else {
				return val;
			}
		}
		
		public String validateCreditCardType(String val) throws Exception {
			
			if (GenericValidator.isBlankOrNull(val))
				throw new Exception(ERR_EMPTY);
			else {
				// A one-character value must be one of the codes. An unmatched letter skips the
				// name comparisons and falls through to the error below.
				if (val.length() == 1) {
					for (String c : CREDIT_CARD_TYPE) {
						if (val.equals(c))
							return val;
					}
				} else if (val.equals(visa)) {
					return "V";
				} else if (val.equals(amex)) {
					return "A";
				} else if (val.equals(master)) {
					return "M";
				} else if (val.equals(jcb)) {
					return "J";
				} else if (val.equals(discover)) {
					return "D";
				} else if (val.equals(other)) {
					return "O";
				}else if (val.equals(dinners)) {
					return "N";
				}
				// Reached for any unmatched value; the message lists the localized names followed
				// by the codes.
				String [] types = new String[] { visa, amex, master, jcb,discover,other };
					throw new Exception(getString(R.string.import_type_error, Arrays.toString(types)+","+Arrays.toString(CREDIT_CARD_TYPE)));					
			}
		}
		
		public String validateDateFormat(String val, String format) throws Exception {
			
			if (GenericValidator.isBlankOrNull(val))
				return EMPTY_STRING;
			// Pads a single-digit month, so "12024" becomes "012024" before matching, and the
			// padded form is returned.
			if (format.equals(CC_DATE_FORMAT) && val.length() < 6)
				val = "0" + val;			
			if (format.equals(DATE_FORMAT)) {
				if(!isAValidYYYYMMDD(val))
					throw new Exception(getString(R.string.import_date_error, format));
				else
					return val;
			} 
			else {
				// Any format other than DATE_FORMAT is checked with the month-year pattern.
				if(!isAValidYYYYMM(val))
					throw new Exception(getString(R.string.import_date_error, format));
				else
					return val;
			}			
		}
		
public static boolean isAValidYYYYMMDD(String val) {
			
			return Pattern.matches(regexYYYYMMDD, val);
		}
		
public static boolean isAValidYYYYMM(String val) {
			
			return Pattern.matches(regexYYYYMM, val);
		}
		
		/**
		 * Parses strictly, then formats again, so the input must equal its own formatted form.
		 * "2024011" and "20240230" both fail. A bad pattern's IllegalArgumentException also yields
		 * false.
		 */
		public static boolean isValidDate(String inDate, String format) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
			dateFormat.setLenient(false);
			try {
				if (inDate.equals(dateFormat.format(dateFormat.parse(inDate)))) {
					return true;
				}
			} catch (ParseException parseException) {
			} catch (IllegalArgumentException illegalArgumentException) {
			}

			return false;
		}
		public String validateNumber(String val, boolean removeBrackets) throws Exception {
			if (GenericValidator.isBlankOrNull(val))
				return EMPTY_STRING;
			try {				
				String numberStr = val;				
				// Strips dashes and parentheses for the check only. "(555)123-4567" is checked as
				// "5551234567", but the original text is returned.
				if(removeBrackets){
					try{
					numberStr = numberStr.replace("-", "");
					numberStr = numberStr.replace("(", "");
					numberStr = numberStr.replace(")", "");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if (!isNumeric (numberStr)) {
					throw new Exception (ERR_NUMBER);
				}
			} catch (Exception e) {
				throw e;
			}
			return val;
		}
		public String validateStringLength(String val, int min, int max) throws Exception {
			if (GenericValidator.isBlankOrNull(val))
				return EMPTY_STRING;		
			// Both bounds are inclusive.
			if(val.length() < min || val.length() > max){
				throw new Exception (getString(R.string.import_length_error, min, max));
			}	
			return val;
		}
		
		/**
		 * True only when the default-locale NumberFormat consumes the whole string; "12a" stops at
		 * index 2 and fails. An empty string parses nothing, yet passes because its length and the
		 * index are both 0.
		 */
		private boolean isNumeric (String str) {
		  NumberFormat formatter = NumberFormat.getInstance();
		  ParsePosition pos = new ParsePosition(0);
		  formatter.parse(str, pos);
		  return str.length() == pos.getIndex();
		}
	}
}
