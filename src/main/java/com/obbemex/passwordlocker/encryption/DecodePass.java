/*
 * Compares two numeric-looking codes after stripping leading zeros from each, so "0042" matches
 * "42". A null input ends in false.
 */
package com.obbemex.passwordlocker.encryption;

public class DecodePass {

   
    public boolean isMatchEx(String encodedPass, String genCode){    	
        try{            	
        	String pass1 = getStringWithoutPrefixZero(encodedPass);
        	String pass2 = getStringWithoutPrefixZero(genCode);
        	
        	if(pass2.equals(pass1))
        		return true;
        }catch(NullPointerException ex){              
            return false;            
        }
        return false;        
    }
        
   
    private String getStringWithoutPrefixZero(String pass){    	
		// The lookahead keeps the last character, so "000" becomes "0" rather than empty.
		String newPass = pass.replaceFirst("^0+(?!$)", "");    	
		return newPass;
	}
  
		
}
