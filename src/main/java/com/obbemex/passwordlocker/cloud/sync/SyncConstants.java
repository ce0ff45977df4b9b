/*
 * Shared names and values for the sync account, its content authority, the home broadcast actions
 * and the process names. Lite and pro pairs are picked by Constants.isPro() in SyncBroadcast.
 */
package com.obbemex.passwordlocker.cloud.sync;

public class SyncConstants {



    public static final String ACCOUNT_TYPE = "com.obbemex.passwordlocker.cloud.account";
    public static final String ACCOUNT_NAME = "passwordwallet";

    /**
     * Used as the sync authority, as the argument to the progress notification, and as the action
     * of the broadcast sent after a merge.
     */
    public final static String CONTENT_AUTHORITY = "com.obbemex.passwordlocker.cloud.sync.android";

    public static final String REQUIRED_SYNC = "required_sync";
    
    public static final String PREF_FILE_NAME = "SyncPrefs"; 
    
    /**
     * 10 * 60 * 1000 = 600,000 ms, the ten minutes subtracted from the stored marker before
     * merging.
     */
    public static final long SYNC_BUFFER = 10*60*1000;
    
    public static final boolean IS_ENCRYPTED = true; 
    
	public static final String ACTION_HOME = "com.obbemex.passwordlocker.ACTION_HOME";
	
	public static final String ACTION_HOME_PRO = "com.obbemex.passwordlockerpro.ACTION_HOME.PRO"; 
	
	public static final String PROCESS_NAME = "com.obbemex.passwordlocker";
	
	public static final String PROCESS_NAME_PRO = "com.obbemex.passwordwallet10";

}
