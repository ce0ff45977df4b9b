/*
 * Sorts an array of files in place by last-modified time, newest first, with equal times left as
 * ties, and returns that same array.
 */
package com.obbemex.passwordlocker.ui.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FilesModTimeSort {

	// Sort by last modified time, newest first.
	public static File[] sortings(File[] files) {
		Arrays.sort(files, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				if (((File) o1).lastModified() > ((File) o2).lastModified()) {
					return -1;
				} else if (((File) o1).lastModified() < ((File) o2)
						.lastModified()) {
					return +1;
				} else {
					return 0;
				}
			}
		});
		return files;
	}

}
