/*
 * Implements every AbstractCloudEngine hook with an empty body or a fixed result: false for
 * onAuthentication, an empty array for downloads and null for the methods that return a String.
 */
package com.obbemex.passwordlocker.cloud.dropbox;

import android.content.Context;

import com.obbemex.passwordlocker.cloud.SyncException;
import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloudEngine;

public class DropBoxEngineBackup extends AbstractCloudEngine
{
	public DropBoxEngineBackup(Context context, String cloudName)
	{
		super(context, cloudName);

	}

	@Override
	public byte[] downloadFile(String filePath) throws Exception
	{
		// An empty array, not null, so a caller testing for null sees a result with no bytes.
		return new byte[0];
		
	}

	/**
	 * Swallows every exception; nothing is rethrown.
	 */
	@Override
	public void handleException(Exception e) throws SyncException
	{

	}

	@Override
	public String overwriteFile(final String filePath, final byte[] file) throws Exception
	{
		return null;
	}

	@Override
	public String uploadFile(String filePath, byte[] file, final String uiString) throws Exception
	{
		return null;
	}

	@Override
	public void startAuthentication()
	{

	}

	@Override
	public boolean onAuthentication()
	{
		return false;
	}

	@Override
	public void logOut()
	{

	}

	@Override
	public void initSession()
	{

	}

	@Override
	public String getFileRevision(String filePath) throws Exception
	{
		return null;
	}

}
