/*
 * Counts app launches in SharedPreferences and shows a rating prompt once enough launches and days
 * have passed. app_launched increments the counter, records the first-launch time, may show the
 * dialog, and then commits. The dialog's Rate and No buttons set a don't-show-again flag through
 * the same editor, which ends all later counting. Remind later only dismisses, so the prompt
 * returns on the next launch past the thresholds. showRateDialog uses an AlertDialog and opens the
 * store page; showRateDialog2 uses a plain untitled Dialog with the same layout and does not open
 * the store.
 */
package com.obbemex.passwordlocker.rater;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.passwordlocker.R;

public class AppRater {
    /**
     * Preference keys inside the apprater file. Changing them loses the stored counts and flag.
     */
    private final static String PREFS_LAUNCH_COUNT = "launch_count";
    private final static String PREFS_DATE_LAUNCHED = "date_firstlaunch";
    private final static String PREFS_DONT_SHOW_AGAIN = "dontshowagain";
    private final static String SHARED_PREFS_NAME = "apprater";

    /**
     * Both thresholds must be met before the prompt appears.
     */
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext, VERSION version) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS_NAME, 0);
        if (prefs.getBoolean(PREFS_DONT_SHOW_AGAIN, false)) {
            return;
        }

        // Increment launch counter
        Editor editor = prefs.edit();
        // Counted as a long and incremented on every call until the don't-show-again flag is set.
        long launch_count = prefs.getLong(PREFS_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREFS_LAUNCH_COUNT, launch_count);
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(PREFS_DATE_LAUNCHED, 0);
        // Zero means no first launch has been recorded, so the first call stores the current time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREFS_DATE_LAUNCHED, date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Three days is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in an int. With a
            // first launch at time T, a seventh launch at T plus two days shows nothing, while one
            // at T plus three days or later shows the dialog.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // The editor is handed over so the button handlers can store the flag through it.
                showRateDialog(mContext, editor, version);
            }
        }

        // Writes the new count and any first-launch time synchronously.
        editor.commit();
    }

    /**
     * The title and the Rate button both use the rate string formatted with the app name.
     */
    public static void showRateDialog(final Context context, final Editor editor, final VERSION version) {
        final String appName = context.getResources().getString(R.string.title_activity_main);

        String no = context.getResources().getString(R.string.app_rater_no);
        String rate = context.getResources().getString(R.string.app_rater_rate, appName);
        String remind = context.getResources().getString(R.string.app_rater_reminder_later);
        String message = context.getResources().getString(R.string.app_rater_if_enjoy, appName);

        AlertDialog.Builder  builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.app_rater, null);
        // The view is set before create, so findViewById on it reaches the dialog's widgets.
        builder.setView(view);

        final AlertDialog dialog = builder.create();

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        Button btnRate = (Button) view.findViewById(R.id.btnRate);
        Button btnRemind = (Button) view.findViewById(R.id.btnRemind);
        Button btnNo = (Button) view.findViewById(R.id.btnNo);

        tvTitle.setText(rate);
        tvMessage.setText(message);

        btnRate.setText(rate);
        btnRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    System.out.println("Package Name: " + context.getPackageName());
                    // Opens the store page for this app's own package. If that throws, the error
                    // is printed, and the flag is still stored and the dialog dismissed.
                    StoreManager.startProductPage(context, context.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With a null editor the choice is not saved, so the prompt can appear again.
                if (editor != null) {
                    editor.putBoolean(PREFS_DONT_SHOW_AGAIN, true);
                    editor.commit();
                }

                dialog.dismiss();
            }
        });

        btnRemind.setText(remind);
        // Sets no flag, so the counter keeps rising and a later qualifying launch shows the prompt
        // again.
        btnRemind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        btnNo.setText(no);
        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean(PREFS_DONT_SHOW_AGAIN, true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same strings, layout and flag handling as showRateDialog, but here Rate only stores the flag
     * and dismisses.
     */
    public static void showRateDialog2(final Context context, final Editor editor, final VERSION version) {
        final String appName = context.getResources().getString(R.string.title_activity_main);

        String no = context.getResources().getString(R.string.app_rater_no);
        String rate = context.getResources().getString(R.string.app_rater_rate, appName);
        String remind = context.getResources().getString(R.string.app_rater_reminder_later);
        String message = context.getResources().getString(R.string.app_rater_if_enjoy, appName);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be set before the findViewById calls on the dialog below.
        dialog.setContentView(R.layout.app_rater);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        Button btnRate = (Button) dialog.findViewById(R.id.btnRate);
        Button btnRemind = (Button) dialog.findViewById(R.id.btnRemind);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

        tvTitle.setText(rate);
        tvMessage.setText(message);

        btnRate.setText(rate);
        btnRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean(PREFS_DONT_SHOW_AGAIN, true);
                    editor.commit();
                }

                dialog.dismiss();
            }
        });

        btnRemind.setText(remind);
        btnRemind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        btnNo.setText(no);
        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean(PREFS_DONT_SHOW_AGAIN, true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Edition tag taken by app_launched and both dialog methods.
     */
    public static enum VERSION {VERSION_PRO, VERSION_LITE};


}
