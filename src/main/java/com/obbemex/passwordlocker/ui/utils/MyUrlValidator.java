package com.obbemex.passwordlocker.ui.utils;

import android.webkit.URLUtil;

import org.apache.commons.validator.routines.UrlValidator;

public class MyUrlValidator {

    public static Boolean isMyUrlValide(String mainURL){
    	
    	// An empty address is accepted, since the field is optional here.
    	if(mainURL.length() < 1)
    		return true;
    	
    	String textUrl = mainURL;
        UrlValidator validator = new UrlValidator();
       
        if(URLUtil.isValidUrl(textUrl)){
           if(validator.isValid(textUrl)){
               return true;
            }else{
                return false;
            }
        }else{
            String httpStr = "http://";
            Boolean isValid = validator.isValid(httpStr + textUrl);
            if(isValid){
                return true;
            }else{
                return false;
            }
        }
    }
    
    /**
     * Returns a URL ready to open, or one of the sentinel strings "required" or "invalid" in its
     * place.
     */
    public static String goWebsiteIntent(String urlInOrigin){
        String defaultHttp = "http://";
        String url = urlInOrigin;
        UrlValidator urlValidator = new UrlValidator();
        if(URLUtil.isValidUrl(url) && urlValidator.isValid(url)){
            return url;
        }else{
            url = defaultHttp + urlInOrigin;
            if(urlValidator.isValid(url)){
                return url;
            }else{
                if(urlInOrigin.length() == 0)
                    return "required";
                else
                    return "invalid";
            }
        }
    }
    
   
}
