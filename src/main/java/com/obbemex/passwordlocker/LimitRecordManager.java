/*
 * Keeps counters and flags in the private preferences file "SHARE_PREFERENCES", reached through
 * one lazily created shared instance. The record count and the standout tap count each stop at 1,
 * so their limit checks turn true after the first increase and stay true until reset. The
 * first-time and modified-record flags are plain booleans that default to false.
 */
package com.obbemex.passwordlocker;

import android.content.Context;
import android.content.SharedPreferences;

public class LimitRecordManager {
	
	private static LimitRecordManager limitRecordManager;

	private static final String SP_NAME = "SHARE_PREFERENCES";
	
	private static final String KEY_IS_MODIFIED_RECORD = "KEY_IS_MODIFIED_RECORD";
	
	private static final String KEY_COUNT = "RECORD_COUNT";
	
	private static final String KEY_OVER_FIRST_TIME = "IS_OVER_FIRST_TIME";
	
	private static final String KEY_STANDOUT_WIN_TAP_TIME = "KEY_STANDOUT_WIN_TAP_TIME";
	
	private SharedPreferences mSharedPreferences;
	
	public static LimitRecordManager getInstance(Context context) {
		// The first context passed in creates the instance; every later call returns that same
		// object and ignores its context.
		if (limitRecordManager == null) {
			limitRecordManager = new LimitRecordManager(context);
		}
		return limitRecordManager;
	}
	
	public LimitRecordManager(Context context) {
		mSharedPreferences = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
	}
	
	public boolean isLimit() {
		int count = mSharedPreferences.getInt(KEY_COUNT, 0);
		// True only at exactly 1. Since increaseCount never goes past 1, one increase is enough to
		// reach the limit.
		boolean isLimit = (count == 1);
		return isLimit;
	}
	
	public void resetRecordLimit() {
		// Setting 0 makes isLimit false again until the next increaseCount.
		mSharedPreferences.edit().putInt(KEY_COUNT, 0).commit();
	}
	
	public void increaseCount() {
		int count = mSharedPreferences.getInt(KEY_COUNT, 0);
		// Caps the count at 1: 0 becomes 1 with a write, and at 1 nothing is written.
		if (count < 1) {
			mSharedPreferences.edit().putInt(KEY_COUNT, ++count).commit();
		}
	}
	
	public boolean isOverFirstTime() {
		return mSharedPreferences.getBoolean(KEY_OVER_FIRST_TIME, false);
	}
	
	public void setOverFirstTime() {
		mSharedPreferences.edit().putBoolean(KEY_OVER_FIRST_TIME, true).commit();
	}
	
	public boolean isModifiedRecord() {
		return mSharedPreferences.getBoolean(KEY_IS_MODIFIED_RECORD, false);
	}
	
	public void resetModifiedRecord() {
		mSharedPreferences.edit().putBoolean(KEY_IS_MODIFIED_RECORD, false)
		.commit();
	}
	
	public void setModifiedRecord() {
		mSharedPreferences.edit().putBoolean(KEY_IS_MODIFIED_RECORD, true)
		.commit();
	}
	
	public boolean isLimitShowStandoutWin() {
		int tapTime = mSharedPreferences.getInt(KEY_STANDOUT_WIN_TAP_TIME, 0);
		// Reads the same way as isLimit, but from the separate tap counter.
		boolean isLimit = (tapTime == 1);
		return isLimit;
	}

	public void increaseStandoutWinTapTime() {
		int tapTime = mSharedPreferences.getInt(KEY_STANDOUT_WIN_TAP_TIME, 0);
		// From 0 this writes 1; any other stored value is also rewritten as 1, so the counter ends
		// at 1 either way.
		if (tapTime < 1) {
			mSharedPreferences.edit().putInt(KEY_STANDOUT_WIN_TAP_TIME, ++tapTime)
			.commit();
		} else {
			mSharedPreferences.edit()
			.putInt(KEY_STANDOUT_WIN_TAP_TIME, 1).commit();
		}
	}
	
}
