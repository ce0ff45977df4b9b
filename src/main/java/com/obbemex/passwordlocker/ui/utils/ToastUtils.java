package com.obbemex.passwordlocker.ui.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	
	//use this one is some of your toast doesn't have a fixed text message
	public static void toastWithString(Context ctx, String s, boolean long_time) {
		if(long_time){
			Toast.makeText(ctx, s, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * rid is a string resource id resolved with getString; long_time selects LENGTH_LONG instead
	 * of LENGTH_SHORT.
	 */
	public static void toast(Context ctx, int rid, boolean long_time) {
		if(long_time) {
		    Toast.makeText(ctx, ctx.getString(rid), Toast.LENGTH_LONG).show();
		} else {
		    Toast.makeText(ctx, ctx.getString(rid), Toast.LENGTH_SHORT).show();
		}
	}
	
}
