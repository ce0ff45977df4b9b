/*
 * Static helpers that use the package and activity managers: one enables or disables an app
 * component, the other tells whether a named process is in the foreground. Neither keeps any
 * state.
 */
package com.obbemex.passwordlocker.pininput;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class Utils {
    public static class System {
        /**
         * Builds the component from the package name and class path. DONT_KILL_APP keeps the app
         * running after the change. Any exception is printed and returns false; success returns
         * true.
         */
        public static boolean setComponentEnabled(String packageName, String path, PackageManager pm, boolean isEnable) {
            ComponentName component = new ComponentName(packageName, path);
            int state = (isEnable) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            boolean response;
            try {
                // Set Component State
                pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
                response = true;
            } catch (Exception e) {
                e.printStackTrace();
                response = false;
            }
            return response;
        }

        public static boolean isProcessOnForeground(Context context, String processName) {
            // Fetch the activity manager
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // Fetch the running process in the device. Note that this list only
            // contains the process that are running
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                    .getRunningAppProcesses();

            // Select through all the running processes
            for (ActivityManager.RunningAppProcessInfo process : processes) {

                // Matches the name case-insensitively and requires importance exactly equal to
                // IMPORTANCE_FOREGROUND. If no process matches, the method returns false.
                if (process.processName.equalsIgnoreCase(processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        }
    }
}
