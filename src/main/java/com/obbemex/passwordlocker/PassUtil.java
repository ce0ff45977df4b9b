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

	/** The password as its field shows it: as it is, or masked by hidePass. */
	public static String shownPass(String strPass, boolean isShown){
		return isShown ? strPass : hidePass(strPass);
	}

	/**
	 * The password after an edit of the field that shows it, shown or masked: count characters
	 * from start replace before characters. The field's redraw of the password is not an edit and
	 * leaves it as it is.
	 */
	public static String editedPass(String strPass, boolean isShown, CharSequence s, int start, int before, int count){
		if(s.toString().equals(shownPass(strPass, isShown))) return strPass;
		return strPass.substring(0, start) + s.subSequence(start, start + count) + strPass.substring(start + before);
	}
}
