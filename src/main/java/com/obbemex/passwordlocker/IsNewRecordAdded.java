/*
 * Keeps, in the default shared preferences, the group name of the latest added record and a flag
 * saying a new record was added. updateGroupName writes both, with the flag set to true.
 * setIsNewRecord can later clear the flag. The getters fall back to "" and false before anything
 * is written.
 */
package com.obbemex.passwordlocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IsNewRecordAdded {

	private Context myCtx;
	
	private SharedPreferences sPref;

	private final String KEY_GROUP_Name = "KEY_GROUP_Name";
	private final String KEY_IS_NEW_RECORD = "KEY_IS_NEW_RECORD";

	public IsNewRecordAdded(Context myCtx) {
		this.myCtx = myCtx;
		sPref = PreferenceManager.getDefaultSharedPreferences(this.myCtx);
	}

	public static IsNewRecordAdded newInstance(Context context) {
		return new IsNewRecordAdded(context);
	}

	public void updateGroupName(String groupName) {
		// Two separate edits, each committed synchronously.
		sPref.edit().putString(KEY_GROUP_Name, groupName).commit();
		sPref.edit().putBoolean(KEY_IS_NEW_RECORD, true).commit();
	}

	public String getGroupName() {
		return sPref.getString(KEY_GROUP_Name, "");
	}

	public void setIsNewRecord(boolean isNewRecord) {
		sPref.edit().putBoolean(KEY_IS_NEW_RECORD, isNewRecord).commit();
	}

	public Boolean getIsNewRecord() {
		return sPref.getBoolean(KEY_IS_NEW_RECORD, false);
	}
}
