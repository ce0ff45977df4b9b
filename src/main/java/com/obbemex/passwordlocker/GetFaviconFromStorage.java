/*
 * Loads every decodable image file from the favicons folder under the app cache directory and
 * scales each to 48x48. The file names go into a second array at the same index. getFaviconNames
 * returns that array, so it is only filled after getFaviconFiles has run. Null is returned when
 * external storage is not mounted or the folder is missing or cannot be listed, and an empty
 * folder returns whatever an earlier call left, which is null on a new instance.
 */
package com.obbemex.passwordlocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class GetFaviconFromStorage {

	private File[] listOfFiles = null;
	private String[] myFaviconName = null;
	private Bitmap[] faviconFiles = null;
	private Bitmap bm = null;

	public Bitmap[] getFaviconFiles(Context ctx) {

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}

		File extFolder = new File(ctx.getCacheDir().getPath()+"/Password Locker Pro/favicons");

		if (!extFolder.exists()) {
			return null;
		}

		listOfFiles = extFolder.listFiles();

		if (listOfFiles == null) {
			return null;
		}

		if (listOfFiles.length != 0) {
			// Both arrays have a slot for each of the folder's entries, .nomedia or not. Slots past
			// the last decoded file stay null.
			myFaviconName = new String[listOfFiles.length];
			faviconFiles = new Bitmap[listOfFiles.length];

			int n = 0;
			for (int i = 0; i < listOfFiles.length; i++) {
				String fileName = listOfFiles[i].getName();
				if (listOfFiles[i].isFile() && !fileName.equalsIgnoreCase(".nomedia")) {

					bm = BitmapFactory.decodeFile(listOfFiles[i].getAbsolutePath());

					if (bm != null) {
						// A scaling failure is swallowed and n is not advanced, so that file is
						// left out and the next image takes its slot.
						try {
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, 48, 48, true);
							faviconFiles[n] = scaledBitmap;
							myFaviconName[n] = listOfFiles[i].getName();
							n++;
						}

						catch (Exception e) {
						}
					}
				}

			}
		}
		return faviconFiles;

	}

	public String[] getFaviconNames() {
		return myFaviconName;
	}

}
