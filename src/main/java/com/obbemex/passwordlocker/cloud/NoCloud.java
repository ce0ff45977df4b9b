/*
 * Acts as the cloud handler when no service is selected: authentication and reset do nothing, file
 * operations return null and onAuthenticationEnd reports false.
 */
package com.obbemex.passwordlocker.cloud;

import android.content.Context;

import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloud;

/**
 * NoCloud is the default choice;
 * it is not connected to any cloud
 * 
 */
public class NoCloud extends AbstractCloud {

	public static final String CLOUD_NAME = "none";

	/**
	 * The cloud_name argument is ignored; the name is always CLOUD_NAME.
	 */
	public NoCloud(Context mContext, String cloud_name) {
		super(mContext, CLOUD_NAME);
	}

	public NoCloud(Context mContext) {
		super(mContext, CLOUD_NAME);
	}

	@Override
	public String getName() {
		return CLOUD_NAME;
	}

	@Override
	public void startAuthentication() {
	}

	@Override
	public void reset() {
	}

	/**
	 * Returns null without using data or password, so callers get no item id back.
	 */
	@Override
	public String uploadFile(String itemId, byte[] data, String password) throws Exception {
		return null;
	}

	@Override
	public String overwriteFile(String itemId, byte[] data) throws Exception {
		return null;
	}

	@Override
	public byte[] downloadFile(String itemId) throws Exception {
		return null;
	}

	@Override
	public boolean onAuthenticationEnd() {
		return false;
	}

}
