package com.obbemex.passwordlocker.cloud;

/**
 * Constants only: the Dropbox key pair, the Google Drive key and the local database file name used
 * by the cloud classes.
 */
public class CloudConfig {

	// Cloud definition ************************************************************************

	// drop box
	public static final String DB_APP_KEY = "YOUR_DROPBOX_APP_KEY";// prod key
	public static final String DB_APP_KEY_DEBUG = "YOUR_DROPBOX_DEBUG_APP_KEY";// key for
																	// debug

	public static final String DB_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	// Google Drive
	public static final String GOOGLE_DRIVE_API_KEY = "YOUR_GOOGLE_DRIVE_API_KEY";

	// MY DATABASE NAME
	public static final String MY_DATABASE = "passwordlockerpro.db";

}
