/*
 * Holds text size constants in sp for the app's type scale and loads Helvetica typefaces from
 * assets. Loading goes through a shared cache keyed by asset path, so each font file is read once
 * per process and later calls return the same Typeface object.
 */
package com.obbemex.passwordlocker.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontsHelper {

	public static final int display_3_light_56sp  = 56;
	public static final int display_2_regular_45sp = 45; 
	public static final int display1_regular_34sp = 34;
	public static final int header_line_regular_24sp  = 24;	
	public static final int sub_header_16sp  = 16;
	public static final int title_medium_18sp  = 18;
	public static final int title_medium_20sp  = 20;
	public static final int body_2_14sp  = 14;
	
	/**
	 * Shares the value 14 with body_2_14sp.
	 */
	public static final int button_medium_all_caps_14sp  = 14;
	public static final int caption_12sp  = 12;
	public static final int mini_size = 8;
	

	// Cache of the loaded fonts
	private static final Map<String, Typeface> typefaceCache =
	            new HashMap<String, Typeface>();

	/**
	 * These paths are not final, and reassigning one changes the cache key, so the old font stays
	 * cached under its previous path.
	 */
	public static String PATH_HELVETICA_REGULAR = "fonts/Helvetica.ttf";
	public static String PATH_HELVETICA_BOLD = "fonts/HelveticaBold.ttf";
	

	public static Typeface getHelveticaBold(Context context) {
		
		Typeface typeface = getTypeface(context, PATH_HELVETICA_BOLD);
		
		return typeface;
	}
	
	public static Typeface getHelveticaRegular(Context context) {

		Typeface typeface = getTypeface(context, PATH_HELVETICA_REGULAR);

		return typeface;
	}
	
	private static Typeface getTypeface(Context context, String typefacePath) {
		 // Locking the map makes the check-then-load step atomic, so two threads cannot both
		 // create the same font.
		 synchronized(typefaceCache) {
	            if (!typefaceCache.containsKey(typefacePath)) {

	                   // createFromAsset throws if the asset is missing; nothing is cached then,
	                   // so the next call tries again.
	                   Typeface t = Typeface.createFromAsset(context.getAssets(), typefacePath);

	                typefaceCache.put(typefacePath, t);
	            }
	            return typefaceCache.get(typefacePath);
	     }	
	}
	
}
