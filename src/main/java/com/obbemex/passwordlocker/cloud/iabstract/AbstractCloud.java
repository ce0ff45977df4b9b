/*
 * Base for a cloud connection that keeps a per-cloud authentication state and a setup flag in
 * private shared preferences, under keys formed by appending "_status" and "_is_setup" to the
 * cloud name. onResumeActivityCalled moves through three states: from not-authenticated it starts
 * authentication and marks it in progress. On the next call it asks onAuthenticationEnd and moves
 * to authenticated or back to not-authenticated. handleException turns errors into SyncException
 * types and clears the stored state on authentication errors.
 */
package com.obbemex.passwordlocker.cloud.iabstract;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obbemex.passwordlocker.cloud.SyncException;
import com.obbemex.passwordlocker.cloud.SyncException.ERROR_TYPE;

public abstract class AbstractCloud {

	public static final int STATE_NOT_AUTHENTICATED = 0;
	public static final int STATE_AUTHENTICATED = 1;
	public static final int STATE_AUTHENTICATION_IN_PROGRESS = 2;
	
	protected Context mContext;
	protected int mState = STATE_NOT_AUTHENTICATED;
	protected boolean isSetup = false;
	
	private String PREFS_KEY;
	private String PREFS_SETUP_KEY;
	public static final String STATUS = "_status";
	public static final String IS_SETUP = "_is_setup";
	
	private MyPreferences myPrefs;
	
	/**
	 * Reads the stored state and setup flag, defaulting to not authenticated and not set up. For
	 * example, the cloud name "GOOGLEDRIVE" reads the key "GOOGLEDRIVE_status", so a name never
	 * seen before starts fresh.
	 */
	public AbstractCloud(Context context, String cloudName) {
		mContext = context;
		myPrefs = new MyPreferences(context);
		PREFS_KEY = cloudName + STATUS;
		PREFS_SETUP_KEY = cloudName + IS_SETUP;
		
		mState = myPrefs.getInt(PREFS_KEY, STATE_NOT_AUTHENTICATED);
		isSetup = myPrefs.getBoolean(PREFS_SETUP_KEY, false);
	}
	
	public abstract String getName();
	public abstract void startAuthentication();
	public abstract boolean onAuthenticationEnd();
	
	public abstract byte[] downloadFile(String filename) throws Exception;
	public abstract String uploadFile(String filename, byte[] content, String id) throws Exception;
	public abstract String overwriteFile(String filename, byte[] content) throws Exception;
	
	public int getState() {
		return mState;
	}
	
	/**
	 * Each call advances at most one step, and the new state is persisted. From state 0 it starts
	 * authentication and moves to 2. The next call with onAuthenticationEnd true moves to 1, with
	 * false back to 0. Values outside 0 to 2 match no case and change nothing.
	 */
	public void onResumeActivityCalled() {

		switch (mState) {
		case STATE_NOT_AUTHENTICATED:
			startAuthentication();
			setState(STATE_AUTHENTICATION_IN_PROGRESS);
			break;
		case STATE_AUTHENTICATED:
			break;
		case STATE_AUTHENTICATION_IN_PROGRESS:
			if (onAuthenticationEnd()) {
				setState(STATE_AUTHENTICATED);
			} else {
				setState(STATE_NOT_AUTHENTICATED);
			}
			break;
		}
	}
	
	public void onActivityResultCalled(int requestCode, int resultCode, Intent data) {
	
	}
	
	public void reset() {
		setState(STATE_NOT_AUTHENTICATED);
		setIsSetup(false);
	}
	
	public void setState(int newState) {
		mState = newState;
		myPrefs.putInt(PREFS_KEY, mState);
	}
	
	/**
	 * Only the preference is written; the isSetup field keeps its constructor value, while
	 * isSetup() reads the preference.
	 */
	public void setIsSetup(boolean isSetup) {
		myPrefs.putBoolean(PREFS_SETUP_KEY, isSetup);
	}
	
	public boolean isSetup() {
		return myPrefs.getBoolean(PREFS_SETUP_KEY, false);
	}

	/**
	 * Throws on every path. AUTHENTICATION_ERROR also resets the state and setup flag, so the next
	 * resume starts authentication again. DATABASE_MISSING_ERROR keeps its type. Anything else,
	 * including exceptions that are not SyncException, becomes UNKNOWN_ERROR.
	 */
	public void handleException(Exception e) throws SyncException {

		if (e instanceof SyncException) {
			SyncException se = (SyncException) e;
			ERROR_TYPE error = se.getError();

			if (error == ERROR_TYPE.AUTHENTICATION_ERROR) {
				setState(STATE_NOT_AUTHENTICATED);
				reset();
				throw new SyncException(ERROR_TYPE.AUTHENTICATION_ERROR);
			} else if (error == ERROR_TYPE.DATABASE_MISSING_ERROR) {
				throw new SyncException(ERROR_TYPE.DATABASE_MISSING_ERROR);
			}
		}
		throw new SyncException(ERROR_TYPE.UNKNOWN_ERROR);
	}
	
	/**
	 * Wraps one private SharedPreferences file; each put uses commit, which writes synchronously,
	 * so the value is saved when the call returns.
	 */
	public class MyPreferences {
		private SharedPreferences sp;
		public String PREFERENCES_CLOUD = "com.obbemex.cloud_preferences";
		

		public MyPreferences(Context context) {
			sp = context.getSharedPreferences(PREFERENCES_CLOUD, Context.MODE_PRIVATE);
		}

		public void putString(String key, String value) {
			sp.edit().putString(key, value).commit();
		}

		public String getString(String key, String defaultValue) {
			return sp.getString(key, defaultValue);
		}

		public void putBoolean(String key, boolean value) {
			sp.edit().putBoolean(key, value).commit();
		}

		public boolean getBoolean(String key, boolean defaultValue) {
			return sp.getBoolean(key, defaultValue);
		}
		
		public void putInt(String key, int value) {
			sp.edit().putInt(key, value).commit();
		}

		public Integer getInt(String key, int defaultValue) {
			return sp.getInt(key, defaultValue);
		}
	}
}
