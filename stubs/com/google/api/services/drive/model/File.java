/*
 * Stand-in for the Drive v2 client's model class com.google.api.services.drive.model.File (the old
 * JsonHttpRequest-era client, which no registry serves). Written from its one caller, GDriveEngine: only
 * the fields it sets or reads. Parsed from and written as JSON by google-http-client's JsonFactory.
 */
package com.google.api.services.drive.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Metadata of one Drive file. Keys the server sends that are not declared here stay in the
 * GenericJson map.
 */
public final class File extends GenericJson {

	@Key
	private String id;

	@Key
	private String title;

	@Key
	private String mimeType;

	@Key
	private String downloadUrl;

	@Key
	private Labels labels;

	public String getId() {
		return id;
	}

	public File setTitle(String title) {
		this.title = title;
		return this;
	}

	public File setMimeType(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	/** Where the content can be fetched; null for files without downloadable content. */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public Labels getLabels() {
		return labels;
	}

	/** The file's flags; only "trashed" is read. */
	public static final class Labels extends GenericJson {

		@Key
		private Boolean trashed;

		public Boolean getTrashed() {
			return trashed;
		}
	}
}
