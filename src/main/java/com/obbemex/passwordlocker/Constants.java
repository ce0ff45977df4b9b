package com.obbemex.passwordlocker;

/**
 * Build-wide switches. The flavour decides lite or pro: only a build whose flavour is not
 * "flavor_lite" is pro.
 */
public class Constants {

	/**
	 * Card type letters, index for index with R.array.spinner_card_types: Visa, MasterCard,
	 * American Express, Discover, JCB, Diners Club, Other.
	 */
	public static String[] arrCardType = {"V", "M", "A", "D", "J", "N", "O"};

	public static boolean isPro() {
		return !"flavor_lite".equals(BuildConfig.FLAVOR);
	}
}
