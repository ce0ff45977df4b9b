/*
 * Callback that hands a dialog's chosen action to its listener as an int code.
 */
package com.obbemex.passwordlocker.interfaces;

public interface DialogCategoryListener {

    public void onClicked(int action);
}
