/*
 * Talks to Dropbox for the cloud sync layer and keeps its state in the private "prefs"
 * SharedPreferences file. Upload, overwrite and download each read the access token that
 * DropBoxCloud stores in that file, return null when it is absent, build or reuse the shared
 * client through DropboxClientFactory, and then work on one database file in the Dropbox root.
 * Every failure in those calls goes through handleException, which turns it into a SyncException.
 * clearKeys wipes the whole preferences file, so it also removes the stored token and user id, and
 * later transfers return null until authentication runs again.
 */
package com.obbemex.passwordlocker.cloud.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.DropboxParseException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.obbemex.passwordlocker.cloud.CloudConfig;
import com.obbemex.passwordlocker.cloud.SyncException;
import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloudEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class DropBoxEngine extends AbstractCloudEngine
{
	
	private static final String TAG = "DropBoxEngine";
	public static final String CLOUD_NAME = "DROPBOX";
	
	/**
	 * Dropbox auth related stuffs.
	 */
	private static final String ACCOUNT_PREFS_NAME = "prefs";
	/**
	 * These two names hold the key and secret written by storeKeys and read back by getKeys; they
	 * share the "prefs" file with the Dropbox token and user id.
	 */
	private static final String SESSION_KEY_NAME = "SESSION_KEY";
	private static final String SESSION_SECRET_NAME = "SESSION_SECRET";

	
	public DropBoxEngine(Context context)
	{
		super(context, CLOUD_NAME);
	}

	@Override
	public void startAuthentication()
	{
		// Opens the Dropbox OAuth2 flow with the configured app key; the resulting token is read
		// from Auth later by DropBoxCloud.onAuthenticationAccountCallback, not here.
		Auth.startOAuth2Authentication(mContext, CloudConfig.DB_APP_KEY);

	}

	@Override
	public boolean onAuthentication()
	{
		// Always reports false, so DropBoxCloud.onAuthenticationEnd does too; the token is saved
		// by onAuthenticationAccountCallback.
		return false;
	}
	@Override
	public void storeKeys(String key, String secret)
	{
		// Save the access key for later
		SharedPreferences prefs = mContext.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(SESSION_KEY_NAME, key);
		edit.putString(SESSION_SECRET_NAME, secret);
		edit.commit();
	}
	@Override
	public String getFileRevision(String filePath) throws SyncException
	{
		return null;
	}


	
	@Override
	public void clearKeys() 
	{
		SharedPreferences prefs = mContext.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// clear() removes every entry in the file, not only the session key and secret, so the
		// Dropbox access token and user id are dropped as well.
		edit.clear();
		edit.commit();
	}

	@Override
	public String[] getKeys()
	{
		SharedPreferences prefs = mContext.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		String key = prefs.getString(SESSION_KEY_NAME, null);
		String secret = prefs.getString(SESSION_SECRET_NAME, null);
		// Both values must be present; if either is missing the caller gets null rather than a
		// partial array. The key is at index 0 and the secret at index 1.
		if (key != null && secret != null)
		{
			String[] ret = new String[2];
			ret[0] = key;
			ret[1] = secret;
			return ret;
		} 
		return null;
	}

	public String uploadFile(String filePath, byte[] file, final String uiString) throws SyncException {

		SharedPreferences prefs = getMySharedPreferences();

		String accessToken = prefs.getString(DropBoxCloud.PREFS_KEY_DROP_BOX_ACCESS_TOKEN, null);
		// With no stored token the method returns null without any network call; a successful
		// upload also returns null.
		if (accessToken == null)  return null;

		try {

			// init reuses the cached client unless the token differs from the last one, so
			// repeated uploads with the same token share one client.
			DropboxClientFactory.init(accessToken);
			DbxClientV2 dbxClient = DropboxClientFactory.getClient();
			InputStream in = new ByteArrayInputStream(file);

			// The remote path is fixed to the root file "/passwordlockerpro.db" whatever filePath
			// is, and OVERWRITE mode replaces an existing copy instead of adding a renamed one.
			dbxClient.files().uploadBuilder("/passwordlockerpro.db")
					.withMode(WriteMode.OVERWRITE)
					.uploadAndFinish(in);

		} catch (Exception e) {
		e.printStackTrace();
			// handleException always throws a SyncException, so the catch block never reaches the
			// return below.
			handleException(e);
			
		}
		return null;
	}


	public byte[] downloadFile(String fileName) throws SyncException {
			
		SharedPreferences prefs = getMySharedPreferences();

		String accessToken = prefs.getString(DropBoxCloud.PREFS_KEY_DROP_BOX_ACCESS_TOKEN, null);
		if (accessToken == null)  return null;


		try
		{
			DropboxClientFactory.init(accessToken);
			DbxClientV2 dbxClient = DropboxClientFactory.getClient();
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			DbxUserFilesRequests dbxFiles = dbxClient.files();
			if (dbxFiles == null) throw new SyncException(SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR);

			// Lists the entries of the root folder ("" is the root path); an empty root is
			// reported as a missing database.
			List<Metadata> files = dbxFiles.listFolder("").getEntries();
			if (files.isEmpty()) throw new SyncException(SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR);

			Metadata f = null;
			for (Metadata folder : files)
			{
				// Exact, case-sensitive match against DROP_BOX_REMOTE_FILE_NAME; the first
				// matching entry wins.
				if (DropboxClientFactory.DROP_BOX_REMOTE_FILE_NAME.equals(folder.getName()))
				{
					f = folder;
					break;
				}
			}
			if (f == null) throw new SyncException(SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR);

			if (f == null) return null;
			// A folder with that name is not FileMetadata, so the method falls through and returns
			// null instead of throwing.
			if (f instanceof FileMetadata)
			{
				FileMetadata metadata = (FileMetadata) f;
				// Passing the revision from the listing downloads exactly the version that was
				// just found.
				DbxDownloader<FileMetadata> downloader = dbxFiles.download(metadata.getPathLower(), metadata.getRev());
				downloader.download(out);
				return out.toByteArray();
			}
		}
		catch (Exception e) {

			e.printStackTrace();
			handleException(e);
		}
		return null;
	}

	/**
	 * A SyncException is rethrown as it is. Any other exception becomes DATABASE_MISSING_ERROR when
	 * it reads as a missing file and UNKNOWN_ERROR otherwise, such as an unreachable server.
	 */
	public void handleException(Exception e) throws SyncException {
		// SyncExceptions thrown inside the try blocks above, such as DATABASE_MISSING_ERROR, pass
		// through here with their error type intact.
		if (e instanceof SyncException)
			throw (SyncException) e;
		if (isFileNotFound(e))
			throw new SyncException(SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR);
		else
			throw new SyncException(SyncException.ERROR_TYPE.UNKNOWN_ERROR);
	}
			
	

	@Override
	public void initSession()
	{
		
	}



	private boolean isFileNotFound(Exception e) {
		// Only a DropboxParseException counts as a missing file; every other exception maps to
		// UNKNOWN_ERROR.
		if(e instanceof DropboxParseException )
			return true;
		else 
			return false;

	}

	@Override
	public String overwriteFile(String fileName, byte[] backup) throws SyncException
	{
		SharedPreferences prefs = getMySharedPreferences();

		String accessToken = prefs.getString(DropBoxCloud.PREFS_KEY_DROP_BOX_ACCESS_TOKEN, null);
		if (accessToken == null)  return null;

		try
		{

			DropboxClientFactory.init(accessToken);
			DbxClientV2 dbxClient = DropboxClientFactory.getClient();
			InputStream in = new ByteArrayInputStream(backup);

			// Same fixed path and mode as uploadFile, so both methods perform the same write; the
			// remote path does not depend on fileName.
			dbxClient.files().uploadBuilder("/passwordlockerpro.db")
					.withMode(WriteMode.OVERWRITE)
					.uploadAndFinish(in);

		} catch (Exception e) {
			e.printStackTrace();
			handleException(e);

		}
		return null;
	}

	@Override
	public void logOut()
	{
		// Logging out only clears the preferences file; the client cached in DropboxClientFactory
		// keeps its old token until init is called with a different one.
		clearKeys();
	}
	public SharedPreferences getMySharedPreferences() {
		// The same private file that DropBoxCloud writes the token and user id to, which is why
		// clearKeys removes them.
		return mContext.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
	}


}
