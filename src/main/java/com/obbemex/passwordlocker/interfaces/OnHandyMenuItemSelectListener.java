/*
 * Callback that receives the id of the selected menu item.
 */
package com.obbemex.passwordlocker.interfaces;

public interface OnHandyMenuItemSelectListener {

    public void onSelectMenuItem(int itemId);
}
