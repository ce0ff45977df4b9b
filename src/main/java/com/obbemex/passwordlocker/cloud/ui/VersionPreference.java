package com.obbemex.passwordlocker.cloud.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.obbemex.passwordlocker.R;

public class VersionPreference extends Preference{

	public VersionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPackageName(context);
	}
	
	public VersionPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setPackageName(context);
	}

	public VersionPreference(Context context) {
		super(context);
		setPackageName(context);		
	}

	
	public void setPackageName (Context context){
		try {
			// Flag 0 asks for no extra package details; only versionName is read from the result.
			PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			
			String copyright = String.format(context.getString(R.string.copyright), context.getString(R.string.copyright_year));
			// No separator is added, so any space between the title and the version must come from
			// the title resource.
			this.setTitle(getContext().getString(R.string.title_activity_main) + "" + pinfo.versionName);
			this.setSummary(copyright);
							
		} catch (PackageManager.NameNotFoundException e) {
			// On any failure the error is only printed, and the row keeps whatever title and
			// summary it had before.
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
