/*
 * Stand-in for the Drive v2 client's model class com.google.api.services.drive.model.Revision (the old
 * JsonHttpRequest-era client, which no registry serves): what Drive.Revisions.Get returns. Written from
 * its one caller, GDriveEngine, which reads only the id.
 */
package com.google.api.services.drive.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/** One revision of a file. */
public final class Revision extends GenericJson {

	@Key
	private String id;

	public String getId() {
		return id;
	}
}
