/*
 * Base for a cloud storage engine: it keeps the account name and access token for one cloud in a
 * private preferences file through MySharedPreferences. It also declares the file operations and
 * authentication hooks that each concrete engine implements. getKeys hands out the pair only when
 * both values are stored. The constructor calls initSession last, so a subclass's initSession runs
 * before that subclass's own field initializers and constructor body.
 */
package com.obbemex.passwordlocker.cloud.iabstract;

import android.content.Context;

import com.obbemex.passwordlocker.cloud.MySharedPreferences;
import com.obbemex.passwordlocker.cloud.SyncException;

public abstract class AbstractCloudEngine {
	
	protected Context mContext;

	protected static final String CLOUD_SHARED_PREFS = "cloud_shared_prefs";

	protected static final String CLOUD_ACCOUNT = "_cloud_account";
	protected static final String CLOUD_TOKEN = "_cloud_token";

	protected MySharedPreferences mShared;
	protected String cloudName = "default_cloud_name";
	
	/**
	 * Title of the database file in the cloud; static and not final, so one value is shared by
	 * every engine.
	 */
	public static String MY_DATABASE = "passwordlockerpro.db";

	public AbstractCloudEngine(Context context, String cloudName) {
		this.mContext = context;
		this.cloudName = cloudName;
		mShared = new MySharedPreferences(context.getSharedPreferences(CLOUD_SHARED_PREFS, Context.MODE_PRIVATE), cloudName);
		// Runs before the subclass constructor continues, so initSession can rely on mContext,
		// cloudName and mShared but not on subclass fields.
		initSession();
	}
	
	
	public String getName() {
		return cloudName;
	}
	
	public String getDatabaseName() {
		return MY_DATABASE;
	}
	
	protected void storeKeys(String cloudAccount, String cloudToken) {
		mShared.putString(CLOUD_ACCOUNT, cloudAccount);
		mShared.putString(CLOUD_TOKEN, cloudToken);
	}
	
	protected void storeKey(String cloudAccount) {
		mShared.putString(CLOUD_ACCOUNT, cloudAccount);
	}
	
	protected void storeSecret(String cloudToken) {
		mShared.putString(CLOUD_TOKEN, cloudToken);
	}
	
	public void clearKeys() {
		mShared.clear();
	}
	
	/**
	 * Returns {account, token} only when both are stored, otherwise null; callers read index 0 for
	 * the account and index 1 for the token.
	 */
	public String[] getKeys() {

		String cloudAccount = mShared.getString(CLOUD_ACCOUNT, null);
		String cloudToken = mShared.getString(CLOUD_TOKEN, null);

		if ((cloudAccount == null) || (cloudToken == null)) {
			return null;
		}
		return new String[] { cloudAccount, cloudToken };
	}
	
	public abstract void initSession();
	public abstract void logOut();
	public abstract void startAuthentication();
	public abstract boolean onAuthentication();
	
	public abstract byte[] downloadFile(String filename) throws Exception;
	public abstract String uploadFile(String filename, byte[] content, String id) throws Exception;
	public abstract String overwriteFile(String filename, byte[] content) throws Exception;
	
	public abstract String getFileRevision(String filename) throws Exception;
	
	public abstract void handleException(Exception e) throws SyncException;
}
