/*
 * Carries a sync failure category and turns it into a fixed error message.
 */
package com.obbemex.passwordlocker.cloud;

public class SyncException extends Exception {

	public enum ERROR_TYPE {
		UNKNOWN_ERROR, DATABASE_MISSING_ERROR, AUTHENTICATION_ERROR, PASSWORD_MISMATCH_ERROR
	};

	private static final long serialVersionUID = 1L;

	private ERROR_TYPE ERROR = ERROR_TYPE.UNKNOWN_ERROR;

	/**
	 * A null type makes getMessage throw NullPointerException, as switching on a null enum does.
	 */
	public SyncException(ERROR_TYPE error) {
		this.ERROR = error;
	}

	public ERROR_TYPE getError() {
		return ERROR;
	}

	@Override
	public String getMessage() {
		super.getMessage();
		// The message depends only on the type; the superclass message is fetched but not used.
		switch (ERROR) {
		case DATABASE_MISSING_ERROR:
			return "error: database not found";
		case AUTHENTICATION_ERROR:
			return "error: authentication error";
		case UNKNOWN_ERROR:
			return "error: unknown";
		case PASSWORD_MISMATCH_ERROR:
			return "error: password mismatch";
		default:
			return "error: unknown";
		}
	}

}
