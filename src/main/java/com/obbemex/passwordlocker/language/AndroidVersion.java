/*
 * Static checks of the running device's API level, each reading android.os.Build.VERSION.SDK_INT
 * and comparing it with fixed bounds, inclusive at both ends. AppLanguages uses isJellyBean,
 * isApi10To15 and isApi8To9 to decide which languages to hide. The ranges overlap, so a level-12
 * device is true for both isApi10To15 and isApi_11_Onward but false for isJellyBean.
 */
package com.obbemex.passwordlocker.language;

public class AndroidVersion {

    public static boolean isApi10To15() {
        if ((android.os.Build.VERSION.SDK_INT >= 10)
                && (android.os.Build.VERSION.SDK_INT <= 15))
            return true;
        else
            return false;
    }

    public static boolean isApi8To9() {
        if ((android.os.Build.VERSION.SDK_INT == 8)
                || (android.os.Build.VERSION.SDK_INT == 9))
            return true;
        else
            return false;
    }

    public static boolean isApi8() {
        if ((android.os.Build.VERSION.SDK_INT == 8))
            return true;
        else
            return false;
    }

    public static boolean isApi9() {
        if ((android.os.Build.VERSION.SDK_INT == 9))
            return true;
        else
            return false;
    }

    public static boolean isJellyBean() {
        if (android.os.Build.VERSION.SDK_INT >= 16)
            return true;
        else
            return false;
    }

    public static boolean isApi_11_Onward() {
        if (android.os.Build.VERSION.SDK_INT >= 11)
            return true;
        else
            return false;
    }
}
