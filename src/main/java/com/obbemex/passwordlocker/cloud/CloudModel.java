/*
 * Keeps the user's chosen cloud service in a private preference group and builds the matching
 * AbstractCloud handler for it. The constructor loads the display names, opens the preferences and
 * creates the handler from the stored type, which defaults to NONE. setCloudModel resets the
 * current handler, builds the new one and then saves the type. getCloudItems turns the three
 * parallel arrays into list rows and marks only the selected cloud, when it is not NONE, with its
 * authentication status.
 */
package com.obbemex.passwordlocker.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.cloud.dropbox.DropBoxCloud;
import com.obbemex.passwordlocker.cloud.googledrive.GDriveCloud;
import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloud;

import java.util.ArrayList;

public class CloudModel {

	// define cloud name types
	public static final int NONE = 0;
	public static final int DROPBOX = 1;
	public static final int GOOGLE_DRIVE = 2;

	// cloud types in display order
	public static final int[] CLOUDS = { DROPBOX, GOOGLE_DRIVE, NONE };

	// define icon
	public static final int[] CLOUDS_RES = {
			R.drawable.ic_dropbox, R.drawable.ic_googledrive, R.drawable.ic_none };

	// name
	public String[] CLOUDS_NAME;

	public static String PREFS_CLOUD_GROUP = "cloud_preferences";
	public static String PREFS_CLOUD = "cloud_selected";

	public static String PREFS_CLOUD_STATUS = "cloud_status";

	private MySharedPreferences sharedPreferences;

	private Context mContext;

	/**
	 * CloudItem class define Item information for displaying in ListView
	 */
	public static class CloudItem {

		private Drawable icon;

		private String status;

		private String name;

		public Drawable getIcon() {
			return icon;
		}

		public void setIcon(Drawable icon) {
			this.icon = icon;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	// define cloud operation
	private AbstractCloud cloud;

	public CloudModel(Context mContext) {
		this.mContext = mContext;
		// Names are read by position alongside CLOUDS and CLOUDS_RES, so the string array must
		// list them in the same order and have at least three entries.
		CLOUDS_NAME = mContext.getResources().getStringArray(R.array.cloud_array);
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_CLOUD_GROUP, Context.MODE_PRIVATE);
		sharedPreferences = new MySharedPreferences(prefs);
		initCloudModel();
	}

	public void initCloudModel() {
		initCloud(sharedPreferences.getInt(PREFS_CLOUD, NONE));
	}

	public int getCloudType() {
		return sharedPreferences.getInt(PREFS_CLOUD, NONE);
	}

	public void setCloudModel(int type) {
		// The old handler is reset before it is replaced. If type matches no case, initCloud keeps
		// the old handler, but the new type is still saved.
		cloud.reset();
		// reset all
		initCloud(type);
		sharedPreferences.putInt(PREFS_CLOUD, type);
	}

	public void initCloud(int type) {
		switch (type) {
		case DROPBOX:
			cloud = new DropBoxCloud(mContext);
			break;

		case GOOGLE_DRIVE:
			cloud = new GDriveCloud(mContext);
			break;

		case NONE:
			cloud = new NoCloud(mContext);
			break;
		}

	}

	public boolean isCloudTypeNone() {
		return sharedPreferences.getInt(PREFS_CLOUD, NONE) == NONE;
	}

	public AbstractCloud getCloud() {
		return cloud;
	}

	public ArrayList<CloudItem> getCloudItems(Context mContext) {
		ArrayList<CloudItem> list = new ArrayList<CloudItem>();

		int cloudtype = getCloudType();

		for (int i = 0; i < CLOUDS.length; i++) {
			CloudItem item = new CloudItem();
			item.setName(CLOUDS_NAME[i]);
			item.setIcon(mContext.getResources().getDrawable(CLOUDS_RES[i]));
			item.setStatus("");
			// Only the stored type gets a status, and NONE never does. For example, with
			// GOOGLE_DRIVE (2) stored, only index 1 matches, and it gets the authenticated or
			// not-authenticated text.
			if (cloudtype == CLOUDS[i] && cloudtype != NONE) {
				// state 1 means authenticated
				if (getCloud().getState() == AbstractCloud.STATE_AUTHENTICATED)
					item.setStatus(mContext.getString(R.string.cloud_authenticated));
				else
					item.setStatus(mContext.getString(R.string.cloud_not_authenticated));
			}
			list.add(item);
		}

		return list;
	}

}
