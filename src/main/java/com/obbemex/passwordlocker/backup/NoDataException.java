/*
 * Checked exception signalling that a record category has nothing to export.
 */
package com.obbemex.passwordlocker.backup;

public class NoDataException extends Exception {

    private static final long serialVersionUID = 1L;

}
