/*
 * Wraps a pair of AES/CTR ciphers from the BC provider, both keyed with one password-based key,
 * and turns strings into Base64 ciphertext and back. The constructor derives the key from a
 * password built by Utils.random and a salt fetched through ServerSocket. It then initialises both
 * ciphers with that same salt and iteration count, so an instance is usable only if construction
 * succeeds.
 */
package com.obbemex.passwordlocker.encryption;

import com.obbemex.passwordlocker.cloud.utils.ServerSocket;
import com.obbemex.passwordlocker.cloud.utils.Utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class KeyEncryption {

	private Cipher ecipher;
	private Cipher dcipher;
	private static final String userEmail = "owner@vault.example";
	private SecretKey key;
	private int iterationCount = 200;
	private static final String TRANSFORMATION = "AES/CTR/NoPadding";

	public KeyEncryption() throws Exception {

		try {

			ecipher = Cipher.getInstance(TRANSFORMATION, "BC");
			dcipher = Cipher.getInstance(TRANSFORMATION, "BC");
			
			byte[] randomSeedfromServer = ServerSocket.getRandomSeedFromServer();
			PBEKeySpec keyspec = new PBEKeySpec(
					Utils.random(userEmail).toCharArray(),
					randomSeedfromServer, iterationCount);

			SecretKeyFactory skf = SecretKeyFactory.getInstance(
					"PBEWithSHA256And256BitAES-CBC-BC", "BC");

			key = skf.generateSecret(keyspec);

			PBEParameterSpec parameterSpec = new PBEParameterSpec(
					randomSeedfromServer, iterationCount);
			ecipher.init(Cipher.ENCRYPT_MODE, key, parameterSpec);
			dcipher.init(Cipher.DECRYPT_MODE, key, parameterSpec);


		} catch (Exception e ) {
			e.printStackTrace();			
			// Rethrows with only the message, so the original exception type and cause are
			// dropped.
			throw new Exception(e.getMessage());	

		} 
	}

	public String encryptString(String str) {
		
		if(str ==null || str.length() == 0)
			return null;
		
		byte[] utf8;
		try {
			// doFinal returns the cipher to its initialised state, so each call encrypts on its
			// own and decryptString can undo any output in any order.
			utf8 = ecipher.doFinal(str.getBytes("UTF-8"));		
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
				
		return android.util.Base64.encodeToString(utf8, android.util.Base64.DEFAULT);

	}

	public String decryptString(String str) {
		
		if(str ==null || str.length() == 0)
			return null;
		
		byte[] dec = android.util.Base64.decode(str, android.util.Base64.DEFAULT);

		byte[] utf8;
		try {
			utf8 = dcipher.doFinal(dec);
			return new String(utf8, "UTF-8");
			
		} catch (Exception e) {			
			return null;
		}

	}
	
	
}
