/*
 * Sets up the two things every screen, receiver and service relies on: the database helper and the
 * app locale. onCreate builds the helper first, passes the pro flag to AutoLogout, then maps the
 * stored language number to a language object and applies its locale. getWritableDatabase is
 * static, so DbAdapter and other callers all reach the same helper without a Context.
 * DatabaseHelper creates every table when the file is opened for the first time.
 */
package com.obbemex.passwordlocker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbemex.passwordlocker.analytics.AnalyticsApplication;
import com.obbemex.passwordlocker.language.AppLanguageUtil;
import com.obbemex.passwordlocker.language.AppLanguages;
import com.obbemex.passwordlocker.language.LanguageObject;
import com.obbemex.passwordlocker.pininput.AutoLogout;

/**
 * The application: applies the stored app language and opens the database that DbAdapter works
 * on, before any screen, receiver or service uses them. Every text column holds Base64 ciphertext;
 * update_time and *_last_reminder are milliseconds; deleted is 0 or 1.
 */
public class MyApplicationMain extends AnalyticsApplication {

	private static final String DATABASE_NAME = "passwordlocker.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Set only in onCreate; a call to getWritableDatabase before the application's onCreate would
	 * throw a NullPointerException.
	 */
	private static DatabaseHelper dbHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before the language work so that the helper exists even if the locale lookup
		// below fails.
		dbHelper = new DatabaseHelper(this);
		AutoLogout.setIsPro(Constants.isPro());
		AppLanguageUtil language = AppLanguageUtil.newInstance();
		// The stored number may match no known language; the null check below then leaves the
		// device locale in place.
		LanguageObject chosen = new AppLanguages().getLanguageObjectByNum(language.getCurrentLanguage(this));
		if (chosen != null) language.setAppLocale(this, chosen.getLanguage());
	}

	public static SQLiteDatabase getWritableDatabase() {
		// SQLiteOpenHelper opens the file on the first call, running DatabaseHelper.onCreate if
		// the file is new, and hands back the same open database on later calls.
		return dbHelper.getWritableDatabase();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * RECORD opens and STAMPS closes every record table, with the type's own columns between
		 * them; "other", for example, becomes id, uuid, oth_label, oth_id, oth_pass, oth_notes,
		 * update_time, deleted.
		 */
		private static final String RECORD = "id INTEGER PRIMARY KEY, uuid TEXT, ";
		private static final String STAMPS = "update_time INTEGER, deleted INTEGER DEFAULT 0";

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE website (" + RECORD + "web_label TEXT, web_id TEXT, web_pass TEXT, web_url TEXT, web_notes TEXT, " + STAMPS + ")");
			// Tables with a reminder column add it after STAMPS, so its column comes last.
			db.execSQL("CREATE TABLE creditcard (" + RECORD + "cc_label TEXT, cc_no TEXT, cc_user TEXT, cc_exp TEXT, cc_type TEXT, cc_ccv TEXT, cc_pin TEXT, cc_reward_url TEXT, cc_notes TEXT, " + STAMPS + ", cc_last_reminder INTEGER)");
			db.execSQL("CREATE TABLE email (" + RECORD + "eml_label TEXT, eml_id TEXT, eml_pass TEXT, eml_pop TEXT, eml_pop_port TEXT, eml_pop_sec_type TEXT, eml_smtp TEXT, eml_smtp_port TEXT, eml_smtp_sec_type TEXT, eml_notes TEXT, " + STAMPS + ")");
			db.execSQL("CREATE TABLE bank (" + RECORD + "bank_label TEXT, acc_no TEXT, acc_name TEXT, acc_atm_pin TEXT, acc_type TEXT, acc_phone_pin TEXT, acc_phone_no TEXT, acc_bank_name TEXT, acc_hotline TEXT, acc_notes TEXT, " + STAMPS + ")");
			db.execSQL("CREATE TABLE passport (" + RECORD + "pass_label TEXT, pass_no TEXT, pass_exp_dt TEXT, pass_name TEXT, pass_dob TEXT, pass_issue_dt TEXT, pass_birth_place TEXT, pass_issue_place TEXT, pass_nationality TEXT, pass_sex TEXT, pass_notes TEXT, " + STAMPS + ", pass_last_reminder INTEGER)");
			db.execSQL("CREATE TABLE iddocument (" + RECORD + "doc_label TEXT, doc_name TEXT, doc_id TEXT, doc_issue_dt TEXT, doc_dob TEXT, doc_exp_dt TEXT, doc_birth_place TEXT, doc_issue_place TEXT, doc_nationality TEXT, doc_sex TEXT, doc_notes TEXT, " + STAMPS + ", doc_last_reminder INTEGER)");
			db.execSQL("CREATE TABLE membership (" + RECORD + "memb_label TEXT, memb_name TEXT, memb_no TEXT, memb_exp_dt TEXT, memb_url TEXT, memb_login_id TEXT, memb_login_pass TEXT, memb_phone TEXT, memb_notes TEXT, " + STAMPS + ", memb_last_reminder INTEGER)");
			db.execSQL("CREATE TABLE other (" + RECORD + "oth_label TEXT, oth_id TEXT, oth_pass TEXT, oth_notes TEXT, " + STAMPS + ")");
			db.execSQL("CREATE TABLE giftcard (" + RECORD + "gift_label TEXT, gift_amount TEXT, gift_exp_dt TEXT, gift_code TEXT, gift_notes TEXT, " + STAMPS + ", gift_last_reminder INTEGER)");
			// The settings table shares neither RECORD nor STAMPS: it has no uuid or deleted flag,
			// and its AUTOINCREMENT id makes the first inserted row id 1, the row RecoverSetup
			// looks for.
			db.execSQL("CREATE TABLE systems (id INTEGER PRIMARY KEY AUTOINCREMENT, rand_pass_len INTEGER, password TEXT, pass_hint_ques TEXT, pass_hint_ans TEXT, show_pass INTEGER, trial_start_date TEXT, trial_end_date TEXT, update_time INTEGER, rem_look_ahead TEXT, rem_freq TEXT, is_self_erase TEXT, num_attempt TEXT, purge_days TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
