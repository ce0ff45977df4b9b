package com.obbemex.passwordlocker.ui.utils;

import java.util.Calendar;

public class ColorExpiryDateValidator {
	
	public ColorExpiryDateValidator(){
	}
	
	// "expiryDate" is the date in YYYYMMDD format, "reference milliseconds"
	// is the starting milliseconds time for that date 
	public static boolean isColorExpiryDate(String expiryDate,
			String referenceMilliseconds) {

		// To figure out if expiry day hasn't arrived yet.
		long refVlaue = Long.valueOf(referenceMilliseconds);
		Integer year = Integer.valueOf(expiryDate.substring(0, 4));
		// Calendar months are zero-based, so the month digits "03" become 2.
		Integer month = Integer.valueOf(expiryDate.substring(4, 6)) - 1;
		Integer day = Integer.valueOf(expiryDate.substring(6, 8));
		Calendar cal = Calendar.getInstance();
		// Hours, minutes and seconds are zeroed, but milliseconds keep the current value from
		// getInstance.
		cal.set(year, month, day, 0, 0, 0);
		long milliValue = cal.getTimeInMillis();
		long valueToCompare = milliValue - refVlaue;
		// Expired once the current time has reached the expiry midnight minus the reference
		// offset; exactly zero counts as expired.
		long timeNeedToExpire = valueToCompare -System.currentTimeMillis();
		return timeNeedToExpire <= 0 ? true:false;
	}
	
	// "expiryDate" is the date in MMYYYY format
	public static boolean isColorExpiryDate2(String expiryDate,
			String referenceMilliseconds) {
		
		// This parse is outside the try, so a bad reference string throws instead of returning
		// false.
		long refVlaue = Long.valueOf(referenceMilliseconds);
		try{
			// To figure out if expiry day hasn't arrived yet.
			Integer month = Integer.valueOf(expiryDate.substring(0, 2));
			Integer year = Integer.valueOf(expiryDate.substring(2, 6));
			Calendar cal = Calendar.getInstance();
			// MMYYYY has no day, so the first of the month is used.
			cal.set(year, month - 1, 1, 0, 0, 0);
			long milliValue = cal.getTimeInMillis();
			long valueToCompare = milliValue - refVlaue;
			long timeNeedToExpire = valueToCompare -System.currentTimeMillis();
			return timeNeedToExpire <= 0 ? true:false;
	        
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}	
	
}
