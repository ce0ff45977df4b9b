/*
 * Reports whether external storage is currently mounted with read and write access.
 */
package com.obbemex.passwordlocker.ui.utils;

import android.os.Environment;

public class MyUtils {
	
    public static boolean isSDCardMounted(){
    	return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ? true:false;
    }

}
