/*
 * Wraps a SharedPreferences file and can prefix every key, so the same key names map to separate
 * entries for each prefix. Each write is saved with a synchronous commit.
 */
package com.obbemex.passwordlocker.cloud;

import android.content.SharedPreferences;

public class MySharedPreferences {

	public String prefix = null;

	private SharedPreferences mShared;

	public MySharedPreferences(SharedPreferences mShared) {
		this.mShared = mShared;
	}

	public MySharedPreferences(SharedPreferences mShared, String preferencePrefix) {
		this.mShared = mShared;
		prefix = preferencePrefix;
	}

	private String getPrefixedKey(String key) {
		// With prefix "gd_", the key "token" becomes "gd_token"; a null prefix leaves keys
		// unchanged.
		return (prefix != null) ? prefix + key : key;
	}

	public void putString(String key, String value) {
		mShared.edit().putString(getPrefixedKey(key), value).commit();
	}

	public void putBoolean(String key, boolean value) {
		mShared.edit().putBoolean(getPrefixedKey(key), value).commit();
	}

	public void putInt(String key, int value) {
		mShared.edit().putInt(getPrefixedKey(key), value).commit();
	}

	public String getString(String key, String defvalue) {
		return mShared.getString(getPrefixedKey(key), defvalue);
	}

	public boolean getBoolean(String key, boolean defvalue) {
		return mShared.getBoolean(getPrefixedKey(key), defvalue);
	}

	public int getInt(String key, int defvalue) {
		return mShared.getInt(getPrefixedKey(key), defvalue);
	}

	/**
	 * Clears the whole file, including keys that do not carry this prefix.
	 */
	public void clear() {
		mShared.edit().clear().commit();
	}
	
	public SharedPreferences getSharedPreferences()
	{
		return mShared;
	}

}
