/*
 * Reads the trial start and end strings from the database's system object and measures the current
 * moment against them. Both public methods format the current time with the "yyyy/MM/dd HH:mm:ss"
 * pattern and parse it back, so all three dates share one pattern and one-second precision before
 * the compare helpers turn them into epoch milliseconds. trialVersionLeftDays gives a day count or
 * -1, and isOutOfTrialPeriod gives whether now lies outside the inclusive window.
 */
package com.obbemex.passwordlocker.ui.utils;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.SystemObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LeftDaysValidator {

	public LeftDaysValidator(){
		
	}
	
	// return value -1 means unable to calculate, any other integer number is
	// the number of days left for the trial
	public static int trialVersionLeftDays() {
		
		SystemObject systemObj = DbAdapter.getSingleInstance().getSystemObject();
        	String validTermStr = systemObj.getTrialEndDate();
        	String startDate = systemObj.getTrialStartDate();
       
        	SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	       	// Round-tripping now through the same pattern drops its milliseconds, so it compares
	       	// on the same footing as the stored strings.
	       	String currentDateTime = fmt.format(System.currentTimeMillis());
	       	
	       	try {
                    Date beginDate = (java.util.Date) fmt.parse(startDate);
                    Date endDate = (java.util.Date) fmt.parse(validTermStr);
                    Date checkDate = (java.util.Date) fmt.parse(currentDateTime);
                    int left_days = compareDatesByCalendarMethods(fmt,beginDate,endDate,checkDate);
                    return left_days;
                    
                } catch (ParseException e) {
                    // A stored date that does not match the pattern gives -1, the same value as
                    // being outside the window.
                    return -1;

                }
	}
	
	public static int compareDatesByCalendarMethods(SimpleDateFormat fmt,
			Date beginDate, Date endDate, Date checkDate) {
		
	        Calendar beginDateCalendar = Calendar.getInstance();
	        Calendar endDateCalendar = Calendar.getInstance();
	        Calendar checkDateCalendar = Calendar.getInstance();

	        beginDateCalendar.setTime(beginDate);
	        endDateCalendar.setTime(endDate);
	        checkDateCalendar.setTime(checkDate);

	        long beginMillis = beginDateCalendar.getTimeInMillis();
	        long endMillis = endDateCalendar.getTimeInMillis();
	        long checkMillis = checkDateCalendar.getTimeInMillis();

	        // Both bounds are inclusive. Outside the range the result is -1, so a caller cannot
	        // tell this case from a parse failure.
	        if (!(checkMillis <= endMillis && checkMillis >= beginMillis)) {
	        	return -1;
	        } else {
	        	 Date today = new Date();
	             // The difference is taken from a fresh Date with full millisecond precision, not
	             // from checkDate.
	             long diff = endDate.getTime() - today.getTime();
	             // Integer division truncates toward zero, and adding 1 counts the end day. With
	             // 2.5 days left, diff / 86400000 is 2 and the result is 3. With 5 hours left, the
	             // result is 1.
	             long daysLeft = 1 + (diff / (1000 * 60 * 60 * 24));
	        	   return (int)daysLeft;
	        }
	    }
	
	
	public static Boolean isOutOfTrialPeriod(){	
	        	
		SystemObject systemObj = DbAdapter.getSingleInstance().getSystemObject();
		String startDate = systemObj.getTrialStartDate();
        	String validTermStr = systemObj.getTrialEndDate();

       		// A missing start or end date counts as still inside the trial, so the result is
       		// false.
       		if (startDate == null || validTermStr == null) return false;

                SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
               	String currentDateTime = fmt.format(System.currentTimeMillis());
               	
               	try {
                     Date beginDate = (java.util.Date) fmt.parse(startDate);
                     Date endDate = (java.util.Date) fmt.parse(validTermStr);
                     Date checkDate = (java.util.Date) fmt.parse(currentDateTime);
                     Boolean out = compareDatesByCalendarMethods2(fmt,beginDate,endDate,checkDate);
                     return out;
                     
                } catch (ParseException e) {
                       // An unparsable stored date also counts as inside the trial.
                       return false;
                }
	}
	
	
	public static Boolean compareDatesByCalendarMethods2(SimpleDateFormat fmt, Date beginDate, Date endDate, Date checkDate) {
		 
        Calendar beginDateCalendar = Calendar.getInstance();
        Calendar endDateCalendar = Calendar.getInstance();
        Calendar checkDateCalendar = Calendar.getInstance();

        beginDateCalendar.setTime(beginDate);
        endDateCalendar.setTime(endDate);
        checkDateCalendar.setTime(checkDate);

        long beginMillis = beginDateCalendar.getTimeInMillis();
        long endMillis = endDateCalendar.getTimeInMillis();
        long checkMillis = checkDateCalendar.getTimeInMillis();

        // Now equal to begin or end is inside the window, so only a moment strictly before begin
        // or after end gives true.
        if (!(checkMillis <= endMillis && checkMillis >= beginMillis)) {
        	 return true;
        } else {
        	 return false;
        }
    }
	
}
