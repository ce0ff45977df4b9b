/*
 * Reads the saved language choice from the default shared preferences and applies a language code
 * as the app's locale; the class holds no state. When nothing is stored under sp_key_language the
 * result is the string "0", which getLanguageObjectByNum resolves to English, number 0.
 */
package com.obbemex.passwordlocker.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class AppLanguageUtil {


    public String getCurrentLanguage(Context context) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String langVal = prefs.getString("sp_key_language", "0");

        return langVal;
    }

    public static AppLanguageUtil newInstance() {

        return new AppLanguageUtil();
    }

    /**
     * The four region codes match case-insensitively: both Chinese codes use the platform's
     * predefined locales, and the Portuguese ones become bare "br" and "pt" locales. Any other
     * code is used as the language as it stands. language must not be null. The result is always
     * true.
     */
    public boolean setAppLocale(Context context, String language) {

        Locale locale = null;

        if (language.equalsIgnoreCase("zh_CN")) {

            locale = Locale.SIMPLIFIED_CHINESE;

        } else if (language.equalsIgnoreCase("zh_TW")) {

            locale = Locale.TRADITIONAL_CHINESE;

        } else if (language.equalsIgnoreCase("pt_BR")) {

            locale = new Locale("br");

        } else if (language.equalsIgnoreCase("pt_PT")) {

            locale = new Locale("pt");

        } else {
            // code values support en,it,fr, etc

            locale = new Locale(language);
        }

        // Both the JVM default locale and the resources' configuration are replaced, so later
        // string lookups through this context use the new language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        return true;

    }
}
