/*
 * Plain holder of a list row's image and text views, with package-private fields.
 */
package com.obbemex.passwordlocker;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

	ImageView imgEyes;
	
	ImageView imgWebsite;
	ImageView imgWebsite_layout;
	
	TextView loginPass;
	TextView loginID;
	TextView tileName;

	TextView groupName;
	
}
