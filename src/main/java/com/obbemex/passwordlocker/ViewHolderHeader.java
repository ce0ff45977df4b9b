/*
 * Public-field holder for a header row's collapse and expand images, icon and name.
 */
package com.obbemex.passwordlocker;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderHeader {
    public ImageView      ivCollapsed;
    public ImageView      ivExpended;
    public ImageView      ivIcon;
    public TextView       tvName;
}
