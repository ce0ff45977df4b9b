/*
 * Decides, on each launch, whether to ask the user to rate the app, and shows that prompt as a
 * custom dialog. app_launched keeps a launch count and a first-launch time in the "apprater"
 * preferences, and calls showRateDialog once both thresholds are met. showRateDialog receives that
 * same editor, so its buttons can set the flag that makes later app_launched calls return at once.
 * Rate and no-thanks set the flag. Remind-later leaves it clear, so the prompt returns on the next
 * launch that passes the checks.
 */
package com.obbemex.passwordlocker.cloud.rater;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obbemex.passwordlocker.R;

public class AppRater 
{

	private final static String SHARED_PREFS_NAME = "apprater";
	private final static String PREFS_LAUNCH_COUNT = "launch_count";
	private final static String PREFS_DATE_LAUNCHED = "date_firstlaunch";
	private final static String PREFS_DONT_SHOW_AGAIN = "dontshowagain";

    /**
     * Overwritten from the main activity title resource at the start of every showRateDialog call,
     * before any use there.
     */
    private static String APP_TITLE = "Password Wallet";
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public enum VERSION
    {
        VERSION_PRO, VERSION_LITE
    }


    public static void app_launched(Context mContext, VERSION version) {

        // Mode 0 is MODE_PRIVATE, so the counter, date and flag are private to the app.
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS_NAME, 0); 

        // Once the flag is set, this returns before the counter is touched, so the count stops
        // growing.
        if (prefs.getBoolean(PREFS_DONT_SHOW_AGAIN, false))
        {
            return ; 
        }

        final SharedPreferences.Editor editor = prefs.edit();
        // Increment launch counter

        long launch_count = prefs.getLong(PREFS_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREFS_LAUNCH_COUNT, launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(PREFS_DATE_LAUNCHED, 0);
        // A value of 0 means no time is stored yet, so only the first counted launch records one
        // and later launches keep it.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREFS_DATE_LAUNCHED, date_firstLaunch);
        }

        // Wait at least n launches and n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) 
        {
            // The delay is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in int arithmetic.
            // For example, with a first launch at T, a seventh launch at T + 2 days shows nothing,
            // while a later launch at T + 3 days shows the dialog.
            if (System.currentTimeMillis() >= date_firstLaunch + 
            		(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) 
            {
                showRateDialog(mContext, editor, version);
            }
        }
        // showRateDialog only shows the dialog and returns, so this commit of the count and date
        // happens before any button press. A later press commits the flag through the same editor.
        editor.commit();
    }

	/**
	 * The editor may be null here; the button handlers then only dismiss the dialog and record
	 * nothing.
	 */
	public static void showRateDialog(final Context context, final
			SharedPreferences.Editor editor,
			VERSION version)
    {
        APP_TITLE = context.getResources().getString(R.string.title_activity_main);

        String NO_THANKS = context.getResources().getString(R.string.app_rater_no); 
        // The rate string is a format that takes the app title as its argument. The same text
        // serves as both the dialog title and the rate button label.
        String RATE_APP_TITLE = context.getResources().getString(R.string.app_rater_rate, APP_TITLE);  
        String REMIND_MAYBE_LATER = context.getResources().getString(R.string.app_rater_reminder_later); 
        String ENJOY_PERFECT = context.getResources().getString(R.string.app_rater_if_enjoy, APP_TITLE); 

        final Dialog dialog = new Dialog(context);
        // The window title is dropped because the layout carries its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_rater);

        // set the dialog components - text and buttons
        TextView tv_title = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tvMessage);
        Button btnRate = (Button) dialog.findViewById(R.id.btnRate);
        Button btnRemind = (Button) dialog.findViewById(R.id.btnRemind);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

        tv_title.setText(RATE_APP_TITLE);
        tv_message.setText(ENJOY_PERFECT);

        btnRate.setText(RATE_APP_TITLE);
        // The rate and no-thanks handlers do the same thing: they persist the don't-show flag and
        // close the dialog.
        btnRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null)
                {
                    editor.putBoolean(PREFS_DONT_SHOW_AGAIN, true); 
                    editor.commit();
                }

                dialog.dismiss();
            }
        });

        btnRemind.setText(REMIND_MAYBE_LATER);
        // Closes without writing anything, so the counter keeps rising and the dialog appears
        // again on the next eligible launch.
        btnRemind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });

        btnNo.setText(NO_THANKS);
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null)
                {
                    editor.putBoolean(PREFS_DONT_SHOW_AGAIN, true); 
                    editor.commit();
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
