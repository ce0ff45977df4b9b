package com.obbemex.passwordlocker.cloud;

/**
 * Subclasses supply each sync step; none of the steps returns a value.
 */
public abstract class AbstracSync {

	// get changes from cloud
	public abstract void getChanges();

	// apply changes to database
	public abstract void applyChanges();

	// get last sync date
	public abstract void getLastSync();

}
