/*
 * Turns an eight-character year-month-day string into a Calendar at midnight, and renders a
 * Calendar as day, abbreviated month name and four-digit year in the device's locale, with a few
 * locale codes remapped first.
 */
package com.obbemex.passwordlocker.ui.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyDateFormat {
	
	public MyDateFormat() {
	}

	public static Calendar convertYYYYMMDDToCalendar(String input) {
		Calendar cal = Calendar.getInstance();
		if (input != null) {
			int year = Integer.valueOf(input.substring(0, 4));
			// Calendar months are zero-based, so characters 4-5 reading "03" give month index 2,
			// which is March.
			int month = Integer.valueOf(input.substring(4, 6)) - 1;
			int day = Integer.valueOf(input.substring(6, 8));
			// set does not touch the millisecond field, which keeps the value it had when
			// getInstance was called.
			cal.set(year, month, day, 0, 0, 0);
		} else
			return null;
		return cal;
	}

    public static String calendarToStringFormater(Calendar cal, Context ctx) {
        if (cal == null) return null;
        // The listed codes are mapped explicitly to language and country; any other locale is
        // used as it is.
        String s = ctx.getResources().getConfiguration().locale.toString();
        Locale locale;
        // A bare "br" or "pt" gets an explicit Brazilian or Portuguese country, so month names
        // follow that variant.
        if (s.equalsIgnoreCase("br")) locale = new Locale("pt", "BR");
        else if (s.equalsIgnoreCase("pt")) locale = new Locale("pt", "PT");
        else if (s.equalsIgnoreCase("zh_CN")) locale = new Locale("zh", "CN");
        else if (s.equalsIgnoreCase("zh_TW")) locale = new Locale("zh", "TW");
        else locale = ctx.getResources().getConfiguration().locale;

        SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy", locale);
        String stringDate = fmt.format(cal.getTimeInMillis());
        return stringDate;
    }

}
