/*
 * Adapts GDriveEngine to the AbstractCloud interface: authentication, naming and file calls go to
 * one engine built from the same context, and reset also clears the engine's stored account and
 * token. File calls log any engine exception and pass it to the inherited handleException.
 */
package com.obbemex.passwordlocker.cloud.googledrive;

import android.content.Context;
import android.content.Intent;

import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloud;

public class GDriveCloud extends AbstractCloud {
	private GDriveEngine engine;

	public GDriveCloud(Context context) {
		super(context, GDriveEngine.CLOUD_NAME);
		engine = new GDriveEngine(context);
	}
	
	@Override
	public String getName() {
		return engine.getName();
	}

	@Override
	public void startAuthentication() {
		engine.startAuthentication();
	}

	@Override
	public boolean onAuthenticationEnd() {
	    return engine.onAuthentication();
	}
	
	@Override
	public void reset() {
		super.reset();
		// super.reset runs first, then the engine's stored account and token are cleared.
		engine.clearKeys();
	}

	@Override
	public void onActivityResultCalled(int requestCode, int resultCode, Intent data) {
		super.onActivityResultCalled(requestCode, resultCode, data);
	}
	
	@Override
	public String uploadFile(String filePath, byte[] file, final String uiString) throws Exception {
		try {
			// The null below is returned only when handleException returns without throwing.
			return engine.uploadFile(filePath, file, uiString);
		} catch (Exception e) {
			e.printStackTrace();
			handleException(e);
		}
		return null;
	}

	@Override
	public byte[] downloadFile(String fileName) throws Exception {
		try {
			return engine.downloadFile(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			handleException(e);
		}
		return null;
	}

	@Override
	public String overwriteFile(String fileName, byte[] backup) throws Exception {
		try {
			return engine.overwriteFile(fileName, backup);
		} catch (Exception e) {
			e.printStackTrace();
			handleException(e);
		}
		return null;
	}
}
