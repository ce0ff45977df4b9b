/*
 * Builds the app's folder tree on external storage: a root folder with favicons, backup, imports
 * and exports below it, plus a .nomedia file in favicons. It does this only while storage is
 * mounted read-write. createFaviconFolder builds just the favicons part under any base path, and
 * isMountedSD repeats the mount check.
 */
package com.obbemex.passwordlocker.ui.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class PasswordWalletFolderHelper {
	
	public PasswordWalletFolderHelper() {
	}

	// Make directories
	public static void createFolder() {
		// When storage is not mounted, nothing is created and no error is reported.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File pw = new File(
					Environment.getExternalStorageDirectory() + "/Password Locker Pro");
			if (!pw.exists()) {
				pw.mkdir();
			}
			// If the root still is not a directory after mkdir, mkdirs retries and creates any
			// missing parents.
			if (!pw.isDirectory()) {
				pw.mkdirs();
			}
			
			File fav = new File(
					Environment.getExternalStorageDirectory() + "/Password Locker Pro/favicons");
			if (!fav.exists()) {
				fav.mkdir();
			}
			if (!fav.isDirectory()) {
				fav.mkdir();
			}
			File backup = new File(
					Environment.getExternalStorageDirectory() + "/Password Locker Pro/backup");
			if (!backup.exists()) {
				backup.mkdir();
			}
			if (!backup.isDirectory()) {
				backup.mkdir();
			}
			// An empty .nomedia file tells the Android media scanner to skip the favicon images.
			File nomed = new File(
					Environment.getExternalStorageDirectory() + "/Password Locker Pro/favicons/.nomedia");
			if(!nomed.isFile()){
				try {
					// A failure to create the file is only logged, and the method carries on to
					// the remaining folders.
					nomed.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			File imp = new File(
					Environment.getExternalStorageDirectory() + "/Password Locker Pro/imports");
			if (!imp.exists()) {
				imp.mkdir();
			}
			if (!imp.isDirectory()) {
				imp.mkdir();
			}
			File ex = new File(
					Environment.getExternalStorageDirectory() + "/Password Locker Pro/exports");
			if (!ex.exists()) {
				ex.mkdir();
			}
			if (!ex.isDirectory()) {
				ex.mkdir();
			}
		}
	}

	// Make the favicon folder, with its .nomedia, under the given directory (the app's cache)
	public static void createFaviconFolder(String mainDirPath) {
		File fav = new File(mainDirPath + "/Password Locker Pro/favicons");
		if (!fav.isDirectory()) {
			// mkdirs also creates the "Password Locker Pro" level when the base path lacks it, and
			// a single mkdir would fail in that case.
			fav.mkdirs();
		}
		File nomed = new File(mainDirPath + "/Password Locker Pro/favicons/.nomedia");
		if (!nomed.isFile()) {
			try {
				nomed.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isMountedSD() {
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ? true : false;
	}

}
