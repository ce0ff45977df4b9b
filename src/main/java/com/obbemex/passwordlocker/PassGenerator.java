/*
 * Builds a random password by shuffling the given words with SecureRandom, joining them and
 * keeping the first length characters, repeating until the result holds a digit, a lowercase and
 * an uppercase letter.
 */
package com.obbemex.passwordlocker;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PassGenerator {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static String processRandomPassword(int length, String [] compareWords){
		String stSubShuffled = null;

		boolean isLowerFound = false;
		boolean isUpterFound = false;
		boolean isDigitFound = false;

		int endIndex = length + 4;

		// The list is backed by compareWords, so each shuffle reorders the caller's array.
		List<String> list = Arrays.asList(compareWords);

		// Ends only when the chosen characters cover all three classes, so the words must offer
		// all three and length must be at least 3 and at most their total character count. With
		// words x, Y, 5 and length 3, a shuffle joined as "nullY5x" yields "Y5x", which passes.
		while (!((isLowerFound && isUpterFound) && isDigitFound)) {
			Collections.shuffle(list, RANDOM);
			Iterator<String> it = list.iterator();

			// starts as "null", so the joined string has a 4-char "null" prefix that the substring skips
			String str4 = null;
			while (it.hasNext()) {
				String newStr = it.next();
				str4 = str4 + newStr;
			}

			stSubShuffled = str4.substring(4, endIndex);

			isLowerFound = false;
			isUpterFound = false;
			isDigitFound = false;

			for(int i = 0; i < stSubShuffled.length(); i++) {
				if (Character.isDigit(stSubShuffled.charAt(i))) {
					isDigitFound=true;
				} else if (Character.isLowerCase(stSubShuffled.charAt(i))) {
					isLowerFound = true;
				}  else if (Character.isUpperCase(stSubShuffled.charAt(i))) {
					isUpterFound=true;
				}
			}

		}

		return stSubShuffled;
	}
}
