/*
 * Stand-in for the Drive v2 client's model class com.google.api.services.drive.model.FileList (the old
 * JsonHttpRequest-era client, which no registry serves). Written from its one caller, GDriveEngine.
 */
package com.google.api.services.drive.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/** One page of a files list: the matching files. */
public final class FileList extends GenericJson {

	@Key
	private List<File> items;

	public List<File> getItems() {
		return items;
	}
}
