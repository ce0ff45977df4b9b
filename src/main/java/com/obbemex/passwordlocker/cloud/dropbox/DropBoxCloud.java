package com.obbemex.passwordlocker.cloud.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.core.android.Auth;
import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloud;

/**
 * Dropbox cloud that hands all work to DropBoxEngine and stores the OAuth2 result in the engine's
 * "prefs" preferences.
 */
public class DropBoxCloud extends AbstractCloud
{
	private static final String TAG = "DropBoxCloud";
	public static String PREFS_KEY_DROP_BOX_ACCESS_TOKEN = "drop_box_access_token";
	public static String PREFS_KEY_DROP_BOX_USER_ID = "drop_box_user_id";
	DropBoxEngine mEngine;

	public DropBoxCloud(Context context)
	{
		super(context, DropBoxEngine.CLOUD_NAME);
		mEngine = new DropBoxEngine(context);
	}
	
	@Override
	public void startAuthentication()
	{
		mEngine.startAuthentication();
	}

	@Override
	public boolean onAuthenticationEnd()
	{
	    return mEngine.onAuthentication();
	}

	@Override
	public byte[] downloadFile(String fileName) throws Exception
	{
		// Engine failures go through handleException, and null is returned only if that call does
		// not throw.
		try
		{
			return mEngine.downloadFile(fileName);
		}
		catch (Exception e) 
		{
			handleException(e);
		}
		return null;
	}

	@Override
    public String overwriteFile(String fileName, byte[] backup) throws Exception
    {
        try 
        {
            return mEngine.overwriteFile(fileName, backup);
        }
        catch (Exception e) {
            handleException(e);
        }
        return null;
    }
	
	/**
	 * clearKeys empties the whole "prefs" file, so the access token and user id stored below are
	 * removed as well.
	 */
	@Override
	public void reset()
	{
		super.reset();
		mEngine.clearKeys();
	}

	@Override
	public String uploadFile(String filePath, byte[] file, final String uiString) throws Exception
	{
		try
		{
			mEngine.uploadFile(filePath, file, uiString);
		}
		catch (Exception e)
		{
			handleException(e);
		}
		return null;
	}

	@Override
	public String getName()
	{
		return mEngine.getName();
	}


	public DropBoxEngine getEngine() {
		return mEngine;
	}
	/**
	 * Call after the Dropbox auth flow returns. It replaces any stored token and user id with the
	 * values from Auth, and keeps them when Auth holds no result (as in a later process).
	 */
	public void onAuthenticationAccountCallback(){
		SharedPreferences prefs = getEngine().getMySharedPreferences();
		if (Auth.getOAuth2Token() == null) return;

		String accessToken = prefs.getString(PREFS_KEY_DROP_BOX_ACCESS_TOKEN, null);
		if (accessToken != null) {
			// drop the previously stored token
			prefs.edit().remove(PREFS_KEY_DROP_BOX_ACCESS_TOKEN).commit();
		}
		accessToken = Auth.getOAuth2Token();

		String userId = prefs.getString(PREFS_KEY_DROP_BOX_USER_ID, null);
		if (userId != null) {
			// drop the previously stored user id
			prefs.edit().remove(PREFS_KEY_DROP_BOX_USER_ID).commit();
		}
		userId = Auth.getUid();
		// Both values must be present. If the user id is missing, the old values stay removed and
		// the state is not changed.
		if (accessToken != null && userId != null) {

			// Uploads and downloads read the token under this key, and they return null until it
			// is stored.
			prefs.edit().putString(PREFS_KEY_DROP_BOX_ACCESS_TOKEN, accessToken).commit();
			prefs.edit().putString(PREFS_KEY_DROP_BOX_USER_ID, userId).commit();
			setState(STATE_AUTHENTICATED);
		}
	}
}
