/*
 * Reads and writes one database file on Google Drive, keeping that file's Drive ID in shared
 * preferences once it has been found or created. Each operation rebuilds the Drive client from the
 * stored account name and access token (keys[0] and keys[1] from getKeys) and then runs its
 * request. On failure the exception goes to a handler: for an HTTP 401 it invalidates the token,
 * fetches a fresh one for the stored account and retries once. Any other failure goes through
 * handleException, which turns it into a SyncException error type.
 */
package com.obbemex.passwordlocker.cloud.googledrive;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpRequest;
import com.google.api.client.http.json.JsonHttpRequestInitializer;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.obbemex.passwordlocker.cloud.SyncException;
import com.obbemex.passwordlocker.cloud.SyncException.ERROR_TYPE;
import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloudEngine;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GDriveEngine extends AbstractCloudEngine {

	/**
	 * Name handed to the base engine for its preference store; getName returns it, and
	 * handleException uses it as the log tag.
	 */
	public static final String CLOUD_NAME = "GOOGLEDRIVE";
	/**
	 * Preference key under which setDatabaseID saves the Drive file ID and from which the
	 * constructor reads it back.
	 */
	public static final String PREFS_DATABASE_ID = "DATABASE_ID";
	
	private final String MIME_PLAIN_TEXT = "text/plain";
	public static final int CHOOSE_ACCOUNT = 100;
	public static final int REQUEST_TOKEN = 200;
	
	private Drive service;
	/**
	 * Cached Drive file ID. It stays null until it is loaded from preferences, found by getId or
	 * set by an upload. download, update and getFileRevision all address this ID.
	 */
	private String DATABASE_ID = null;
	
	public GDriveEngine(Context context) {
		super(context, CLOUD_NAME);
		// Restores the ID saved by an earlier run, so download can skip the title search on Drive.
		DATABASE_ID = mShared.getString(PREFS_DATABASE_ID, null);
	}

	@Override
	public void initSession() {
		service = getDriveService();
	}
	
	@Override
	public void storeKey(String key) {
		super.storeKey(key);
	}

	@Override
	public void storeSecret(String secret) {
		super.storeSecret(secret);
	}

	/**
	 * Builds a new Drive client whose requests each carry the stored access token through the
	 * initializer; with no stored keys the token is null. The initializer casts every request to
	 * DriveRequest.
	 */
	private Drive getDriveService() {
		final String[] keys = getKeys();
		final String token = keys != null ? keys[1] : null;

		HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
		JacksonFactory jsonFactory = new JacksonFactory();
		httpTransport
				.createRequestFactory(new Credential(BearerToken.authorizationHeaderAccessMethod()).setAccessToken(token));

		Drive.Builder builder = new Drive.Builder(httpTransport, jsonFactory, null);
		builder.setJsonHttpRequestInitializer(new JsonHttpRequestInitializer() {
			
			@Override
			public void initialize(JsonHttpRequest request) throws IOException {
				DriveRequest driveRequest = (DriveRequest) request;
				driveRequest.setPrettyPrint(true);
				driveRequest.setOauthToken(token);
				driveRequest.setEnableGZipContent(true);
			}
		});
		
		return builder.build();
	}
	
	/**
	 * The filename is not used to find the file: download locates it by the cached or searched ID.
	 */
	@Override
	public byte[] downloadFile(String filename) throws Exception {
		try {
			return download(filename);
		} catch (Exception ex) {
			return handleDownloadException(filename, ex);
		}
	}

	/**
	 * Retries the download once if the failure was a 401 and a fresh token was stored. Otherwise,
	 * or if the retry throws an IOException, handleException converts the error. A SyncException
	 * from the retry propagates as it is.
	 */
	public byte[] handleDownloadException(String filename, Exception ex)
			throws SyncException {

		if (refreshTokenIfUnauthorized(ex)) {
			try {
				return download(filename);
			} catch (IOException e) {
				handleException(e);
			}
		} else {
			handleException(ex);
		}
		return null;
	}

	/**
	 * Returns true only when ex is a Drive JSON error with status 401, keys are stored, the stored
	 * account name is still on the device, and a new token is obtained. The old token is
	 * invalidated first so GoogleAuthUtil issues a fresh one. That invalidation happens even when
	 * no new token follows. Other exception types or statuses return false.
	 */
	public boolean refreshTokenIfUnauthorized(Exception ex) {

		if (ex instanceof GoogleJsonResponseException) {

			GoogleJsonResponseException aex = (GoogleJsonResponseException) ex;
			if (aex.getStatusCode() == 401) {
				final String[] keys = getKeys();
				if (keys != null) {
					GoogleAuthUtil.invalidateToken(mContext, keys[1]);
					GoogleAccountManager accountManager = new GoogleAccountManager(mContext);
					Account account = accountManager.getAccountByName(keys[0]);
					// An account no longer on the device gives no new token.
					final String newToken = account != null ? getAccessToken(account) : null;
					if (newToken != null) {
						// Only the token is replaced; the stored account name stays as it was.
						super.storeSecret(newToken);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Resolves the file ID (cached, or searched by title and then persisted), fetches the file
	 * metadata and reads its content into a byte array. Throws DATABASE_MISSING_ERROR when no
	 * untrashed file matches the title.
	 */
	public byte[] download(String filename) throws IOException, SyncException {
		service = getDriveService();

		if (DATABASE_ID == null) {
			String databaseId = getId();
			if (databaseId == null) {
				throw new SyncException(ERROR_TYPE.DATABASE_MISSING_ERROR);
			} else {
				setDatabaseID(databaseId);
			}
		}

		// A 401 or 404 here surfaces as GoogleJsonResponseException, which downloadFile routes to
		// the refresh-and-retry handler.
		File file = service.files().get(DATABASE_ID).execute();

		InputStream content = downloadFileContent(file);

		if (file == null) {
			throw new SyncException(ERROR_TYPE.DATABASE_MISSING_ERROR);
		} else {
			return IOUtils.toByteArray(content);
		}
	}
	
	/**
	 * Lists files whose title matches the database name with a "contains" query and returns the ID
	 * of the first untrashed one in the returned order, or null when none qualifies.
	 */
	private String getId() throws IOException {
		Drive.Files.List request = service.files().list()
				 .setQ("title contains '" + MY_DATABASE + "'");
				
		FileList files = request.execute();
		if (files != null) {
			List<File> items = files.getItems();

			if (items.size() > 0) {
				for (File file : items) {

					if (!file.getLabels().getTrashed()) {
						return file.getId();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Sends a plain HTTP GET to the file's download URL with the stored token as a Bearer header
	 * and returns the response stream unread, so the caller must consume it. Returns null when the
	 * file has no download URL, and throws AUTHENTICATION_ERROR when no keys are stored.
	 */
	private InputStream downloadFileContent(File file) throws IllegalStateException, IOException, SyncException {

		service = getDriveService();

		if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
			final String[] keys = getKeys();

			if (keys == null) {
				throw new SyncException(ERROR_TYPE.AUTHENTICATION_ERROR);
			}

			String downloadUrl = file.getDownloadUrl();

			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(downloadUrl);
			request.setHeader("Authorization", "Bearer " + keys[1]);

			HttpResponse response = client.execute(request);
			return response.getEntity().getContent();

		} else {
			return null;
		}
	}

	/**
	 * Fetches the same content over HttpURLConnection with the same Bearer header; any failure
	 * while opening the stream yields null rather than an exception.
	 */
	private InputStream downloadFileContentWithUrlConnection(File file) throws IllegalStateException, IOException, SyncException {
		service = getDriveService();

		if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {

			final String[] keys = getKeys();
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(file.getDownloadUrl()).openConnection();
			urlConnection.setRequestProperty("Authorization", "Bearer " + keys[1]);
			try {
				return new BufferedInputStream(urlConnection.getInputStream());
			} catch (Exception e) {
				return null;
			} finally {
				urlConnection.disconnect();
			}
		} else {
			return null;
		}
	}
	

	@Override
	public String uploadFile(String filename, byte[] newContent, String parentFolderId) throws Exception {

		try {
			return upload(newContent);
		} catch (Exception ex) {
			return handleUploadException(newContent, ex);
		}
	}

	private String upload(byte[] newContent) throws IOException {

		service = getDriveService();

		File body = new File();
		body.setTitle(MY_DATABASE);
		body.setMimeType(MIME_PLAIN_TEXT);

		ByteArrayContent mediaContent = new ByteArrayContent(MIME_PLAIN_TEXT, newContent);

		File file = service.files().insert(body, mediaContent).execute();
		// The new file's ID becomes the cached and persisted database ID, so later overwriteFile
		// calls update this file instead of inserting another.
		setDatabaseID(file.getId());
		return file.getId();
	}

	/**
	 * Same refresh-and-retry pattern as for downloads, but here the retry catches any Exception
	 * and passes it to handleException.
	 */
	private String handleUploadException(byte[] newContent, Exception exe) throws SyncException {

		if (refreshTokenIfUnauthorized(exe)) {
			try {
				return upload(newContent);
			} catch (Exception e) {
				handleException(e);
			}
		} else {
			handleException(exe);
		}
		return null;
	}

	/**
	 * Writes the ID to preferences and to the field, so this instance and the next one both use
	 * the same file.
	 */
	private void setDatabaseID(String databaseID) {
		mShared.putString(PREFS_DATABASE_ID, databaseID);
		DATABASE_ID = databaseID;
	}
	
	/**
	 * Replaces the content and metadata of the file at the cached DATABASE_ID. overwriteFile calls
	 * it only when that ID is set.
	 */
	public void update(byte[] content) throws Exception {
		service = getDriveService();
				
		File newFile = new File();
		newFile.setTitle(MY_DATABASE);
		newFile.setMimeType(MIME_PLAIN_TEXT);
		
	    ByteArrayContent mediaContent = new ByteArrayContent(MIME_PLAIN_TEXT, content);
		service.files().update(DATABASE_ID, newFile, mediaContent).execute();
	  }
	
	/**
	 * Every path that returns gives false; success shows only as the absence of a SyncException
	 * from the handler.
	 */
	public boolean updateFile(byte[] content) throws Exception {
		try {
			update(content);
		} catch (Exception ex) {
			handleUpdateException(content, ex);
		}
		return false;
	}

	public boolean handleUpdateException(byte[] content, Exception exe)
			throws SyncException {
		
		if (refreshTokenIfUnauthorized(exe)) {
			try {
				update(content);
			} catch (Exception e) {
				handleException(e);
			}
		} else {
			handleException(exe);
		}
		return false;
	}
	
	@Override
	public String overwriteFile(String filename, byte[] content) throws Exception {
		service = getDriveService();
		
		if (DATABASE_ID != null) {
			updateFile(content);
		} else {
			uploadFile(filename, content, "");
		}
		return null;
	}

	@Override
	public String getFileRevision(String filename) throws SyncException {
		service = getDriveService();
		
		try {
			Drive.Revisions.Get rev = service.revisions().get(DATABASE_ID, filename);
			return rev.execute().getId();
		} catch (Exception e) {
			handleException(e);
		}
		return null;
	}
	
	@Override
	public void handleException(Exception ex) throws SyncException {
		Log.e(getName(), ex.getMessage(), ex);

		if (ex instanceof GoogleJsonResponseException) {
			GoogleJsonResponseException e = (GoogleJsonResponseException) ex;
			if (e.getStatusCode() == 401 || e.getStatusCode() == 403) {
				throw new SyncException(ERROR_TYPE.AUTHENTICATION_ERROR);
			} else if (e.getStatusCode() == 404) {
				throw new SyncException(ERROR_TYPE.DATABASE_MISSING_ERROR);
			}
		} else if (ex instanceof SyncException) {
			SyncException e = (SyncException) ex;
			throw new SyncException(e.getError());
		}

		throw new SyncException(ERROR_TYPE.UNKNOWN_ERROR);
	}
	
	/**
	 * Requests a Drive-scoped OAuth token for the account. Any auth or I/O failure, including one
	 * that needs user consent, is printed and yields null, which makes refreshTokenIfUnauthorized
	 * return false.
	 */
	private String getAccessToken(Account account) {
		final String SCOPE = "oauth2:https://www.googleapis.com/auth/drive";

		try {
			return GoogleAuthUtil.getToken(mContext, account.name, SCOPE);
		} catch (UserRecoverableAuthException e) {
			e.printStackTrace();
		} catch (GoogleAuthException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void startAuthentication() {
		
		if (getKeys() == null) {
			Intent intent = new Intent(mContext, GDriveAuthenticationActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	@Override
	public boolean onAuthentication() {
		return getKeys() != null;
	}

	@Override
	public void logOut() {
		
	}
}
