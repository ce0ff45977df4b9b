/*
 * Stores a Google Drive account name and token under two fixed keys, using null as the default so
 * that a missing value reads back as null.
 */
package com.obbemex.passwordlocker.cloud;

import android.content.SharedPreferences;

public class GDrivePreference extends MySharedPreferences{
	
	public static final String PREFS_ACCOUNT = "prefs_account";
	public static final String PREFS_TOKEN = "prefs_token";
	
	public GDrivePreference(SharedPreferences mShared) {
		super(mShared);
	}
	
	
	public String getAccount()
	{
		return getString(PREFS_ACCOUNT, null);
	}
	
	public void saveAccount(String account)
	{
		putString(PREFS_ACCOUNT,account);
	}
	
	public String getToken()
	{
		return getString(PREFS_TOKEN, null);
	}
	
	public void saveToken(String token)
	{
		putString(PREFS_TOKEN,token);
	}
	
	/**
	 * Only a missing or null value counts as empty; an empty string does not.
	 */
	public boolean isAccountEmpty()
	{
		return (getString(PREFS_ACCOUNT, null)==null);
	}
	
	public boolean isTokenEmpty()
	{
		return (getString(PREFS_TOKEN, null)==null);
	}

}
