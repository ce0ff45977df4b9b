package com.obbemex.passwordlocker;

public class PassUtil {

	/**
	 * Replaces every character, newlines included, with "*", so the length is kept. Null gives "".
	 */
	public static String hidePass(String strPass){
		if(strPass==null) strPass = "";
		try {
			strPass = strPass.replaceAll("(?s).", "*");
		} catch (Exception e) {
		}
		return strPass;
	}

}
