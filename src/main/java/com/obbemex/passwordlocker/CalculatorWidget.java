/*
 * Runs a home-screen calculator widget that keeps all of its state as strings in the default
 * SharedPreferences. Each key is a prefix plus the widget id, so each placed widget keeps its own
 * typed input, pending operator, running result, display text and memory. updateAppWidget binds
 * every button to a broadcast PendingIntent that returns to this provider with the button's action
 * and the widget id. onReceive reads the stored strings, applies the button through handleNumber,
 * handleEqual, handlePercent or calculate, commits the new strings, and redraws all instances
 * through onUpdate. In stealth mode, a tap on the display checks the shown digits against the
 * stored password; on a match it resets the widget and broadcasts to CalculatorWidgetReceiver.
 */
package com.obbemex.passwordlocker;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.encryption.DecodePass;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class CalculatorWidget extends AppWidgetProvider {
    /**
     * Each button gets its own action string. This is what keeps the buttons' PendingIntents
     * apart, since intents are matched without comparing their extras.
     */
    public static final String ACTION_0 = "ACTION_0";
    public static final String ACTION_1 = "ACTION_1";
    public static final String ACTION_2 = "ACTION_2";
    public static final String ACTION_3 = "ACTION_3";
    public static final String ACTION_4 = "ACTION_4";
    public static final String ACTION_5 = "ACTION_5";
    public static final String ACTION_6 = "ACTION_6";
    public static final String ACTION_7 = "ACTION_7";
    public static final String ACTION_8 = "ACTION_8";
    public static final String ACTION_9 = "ACTION_9";
    public static final String ACTION_DOT = "ACTION_DOT";
    public static final String ACTION_PLUS = "ACTION_PLUS";
    /**
     * Extra key that carries the widget id in every button broadcast; onReceive uses it to build
     * the per-widget preference keys.
     */
    public static final String APP_WIDGET_ID = "WidgetID";
    public static final String ACTION_MINUS = "ACTION_MINUS";
    public static final String ACTION_MULTIPLY = "ACTION_MULTIPLY";
    public static final String ACTION_DIVIDE = "ACTION_DIVIDE";
    public static final String ACTION_MPLUS = "ACTION_MC";
    public static final String ACTION_MR = "ACTION_MR";
    public static final String ACTION_CLEAR = "ACTION_CLEAR";
    public static final String ACTION_PERCENT = "ACTION_PERCENT";
    public static final String ACTION_EQUAL = "ACTION_EQUAL";
    public static final String ACTION_VERIFY = "ACTION_VERIFY";

    /**
     * Key prefixes for per-widget state, with the widget id appended, so widget 7's display lives
     * under mDisplay7. They hold the digits being typed, the pending operator (+, -, x or /), the
     * left operand or last result, the shown text, and the saved memory value.
     */
    public static final String LAST_INPUT = "mLastInput";
    public static final String LAST_OP = "mLastOp";
    public static final String LAST_TEMP_RESULT = "mTempResult";
    public static final String MEMORY = "mMemory";
    public static final String DISPLAY = "mDisplay";

    /**
     * Reloaded from sp_key_stealth_mode at the start of every onReceive, so each button press sees
     * the current setting.
     */
    private Boolean isStealthMode = false;
    /**
     * Overwritten from the database before each stealth-mode check, then sent to
     * CalculatorWidgetReceiver as the pass extra.
     */
    public static String PASSWORD="8888";

    /**
     * All state is read once into locals, exactly one branch writes the new values, and every
     * widget is redrawn at the end, even when no branch matched.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        /*
            Called on button clicks
         */
        super.onReceive(context, intent);

        SharedPreferences mySharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);

        // Broadcasts without an action or extras stop here, after super has handled them, so no
        // preference key is built from them.
        if(intent==null)
            return;
        if(intent.getAction()==null)
            return;
        if(intent.getExtras()==null)
            return;

        String action = intent.getAction();
        // A missing id extra yields 0, so such a broadcast acts on the keys of widget id 0.
        int appWidgetId = intent.getExtras().getInt(APP_WIDGET_ID);


        // For widget 12 these are mLastInput12, mDisplay12, mLastOp12, mTempResult12 and
        // mMemory12.
        String mLastInput = LAST_INPUT + appWidgetId;
        String display = DISPLAY + appWidgetId;
        String mLastOp = LAST_OP + appWidgetId;
        String mTempResult = LAST_TEMP_RESULT + appWidgetId;
        String mMemory = MEMORY + appWidgetId;


        /*
            Retrive Stealth Mode setting
         */
        isStealthMode = mySharedPreferences.getBoolean("sp_key_stealth_mode", false);

        // Defaults for a fresh widget: input 0, so the first digit replaces it, no operator,
        // running result 0, an empty display and empty memory.
        String last_Input = mySharedPreferences.getString(mLastInput, "0");
        String last_Op = mySharedPreferences.getString(mLastOp, "");
        String temp_Result = mySharedPreferences.getString(mTempResult, "0");
        String mDisplay = mySharedPreferences.getString(display, "");
        String mMem = mySharedPreferences.getString(mMemory, "");

        LOG("DISPLAYID ONRECEIVE: " + display);

        // While a number is being typed, the input and the display hold the same string; each
        // digit is appended through handleNumber and both keys are committed.
        if (action.equals(ACTION_0)) {
            last_Input = handleNumber("0", last_Input);
            mySharedPreferences.edit().putString(mLastInput, last_Input).commit();
            mySharedPreferences.edit().putString(display, last_Input).commit();

            LOG(" 0 pressed");
        } else if (action.equals(ACTION_1)) {
            last_Input = handleNumber("1", last_Input);
            mySharedPreferences.edit().putString(mLastInput, last_Input).commit();
            mySharedPreferences.edit().putString(display, last_Input).commit();

            LOG(" 1 pressed");
        } else if (action.equals(ACTION_2)) {
            last_Input = handleNumber("2", last_Input);
            mySharedPreferences.edit().putString(mLastInput, last_Input).commit();
            mySharedPreferences.edit().putString(display, last_Input).commit();

            LOG(" 2 pressed");
        } else if (action.equals(ACTION_3)) {
            last_Input = handleNumber("3", last_Input);
            mySharedPreferences.edit().putString(mLastInput, last_Input).commit();
            mySharedPreferences.edit().putString(display, last_Input).commit();

            LOG(" 2 pressed");
        } else if (action.equals(ACTION_4)) {
            last_Input = handleNumber("4", last_Input);
            mySharedPreferences.edit().putString(mLastInput, last_Input).commit();
            mySharedPreferences.edit().putString(display, last_Input).commit();

            LOG(" 2 pressed");
        } else if (action.equals(ACTION_5)) {
            last_Input = handleNumber("5", last_Input);
            mySharedPreferences.edit().putString(mLastInput, last_Input).commit();
            mySharedPreferences.edit().putString(display, last_Input).commit();

        } else if (action.equals(ACTION_6)) {
            last_Input = handleNumber("6", last_Input);
            mySharedPreferences.edit().putString(mLastInput, last_Input).commit();
            mySharedPreferences.edit().putString(display, last_Input).commit();

        } else if (action.equals(ACTION_7)) {
            last_Input = handleNumber("7", last_Input);
            mySharedPreferences.edit().putString(mLastInput, last_Input).commit();
            mySharedPreferences.edit().putString(display, last_Input).commit();

        } else if (action.equals(ACTION_8)) {
            last_Input = handleNumber("8", last_Input);
            mySharedPreferences.edit().putString(mLastInput, last_Input).commit();
            mySharedPreferences.edit().putString(display, last_Input).commit();

        } else if (action.equals(ACTION_9)) {
            last_Input = handleNumber("9", last_Input);
            mySharedPreferences.edit().putString(mLastInput, last_Input).commit();
            mySharedPreferences.edit().putString(display, last_Input).commit();

        } else if (action.equals(ACTION_PLUS)) {

            // With both a typed number and a pending operator, the pending operation is evaluated
            // first. Operators therefore chain left to right without precedence: 2 + 3 x 4 shows 5
            // at x and 20 at equals. Otherwise the shown value becomes the left operand, and
            // pressing a second operator right after the first only replaces the operator.
            if (!last_Input.equals("") && !last_Op.equals("")) {
                String mResult=handleEqual(last_Op, last_Input, temp_Result);
                mySharedPreferences.edit().putString(mLastInput, "").commit();
                mySharedPreferences.edit().putString(mLastOp, "").commit();
                mySharedPreferences.edit().putString(display, mResult).commit();
                mySharedPreferences.edit().putString(mTempResult, mResult).commit();

            } else {
                // An empty input makes the next digit start a new number, because handleNumber
                // appends to whatever string is stored.
                mySharedPreferences.edit().putString(mLastInput, "").commit();
                mySharedPreferences.edit().putString(mTempResult, mDisplay).commit();
            }
            // The new operator is stored after any evaluation, so it applies to the next number
            // with the result as its left side.
            mySharedPreferences.edit().putString(mLastOp, "+").commit();
        } else if (action.equals(ACTION_MINUS)) {

            if (!last_Input.equals("") && !last_Op.equals("")) {
                String mResult=handleEqual(last_Op, last_Input, temp_Result);
                mySharedPreferences.edit().putString(mLastInput, "").commit();
                mySharedPreferences.edit().putString(mLastOp, "").commit();
                mySharedPreferences.edit().putString(display, mResult).commit();
                mySharedPreferences.edit().putString(mTempResult, mResult).commit();

            } else {
                mySharedPreferences.edit().putString(mLastInput, "").commit();
                mySharedPreferences.edit().putString(mTempResult, mDisplay).commit();
            }
            mySharedPreferences.edit().putString(mLastOp, "-").commit();
        } else if (action.equals(ACTION_MULTIPLY)) {
            if (!last_Input.equals("") && !last_Op.equals("")) {
                String mResult=handleEqual(last_Op, last_Input, temp_Result);
                mySharedPreferences.edit().putString(mLastInput, "").commit();
                mySharedPreferences.edit().putString(mLastOp, "").commit();
                mySharedPreferences.edit().putString(display, mResult).commit();
                mySharedPreferences.edit().putString(mTempResult, mResult).commit();

            } else {
                mySharedPreferences.edit().putString(mLastInput, "").commit();
                mySharedPreferences.edit().putString(mTempResult, mDisplay).commit();
            }
            // Multiply is stored as x, the symbol that calculate matches.
            mySharedPreferences.edit().putString(mLastOp, "x").commit();
        } else if (action.equals(ACTION_DIVIDE)) {
            if (!last_Input.equals("") && !last_Op.equals("")) {
                String mResult=handleEqual(last_Op, last_Input, temp_Result);
                mySharedPreferences.edit().putString(mLastInput, "").commit();
                mySharedPreferences.edit().putString(mLastOp, "").commit();
                mySharedPreferences.edit().putString(display, mResult).commit();
                mySharedPreferences.edit().putString(mTempResult, mResult).commit();
            } else
            {
                mySharedPreferences.edit().putString(mLastInput, "").commit();
                mySharedPreferences.edit().putString(mTempResult, mDisplay).commit();
            }
            mySharedPreferences.edit().putString(mLastOp, "/").commit();
        } else if (action.equals(ACTION_MPLUS)) {
            // This saves the displayed text as it is; it does not add to an earlier saved value.
            mySharedPreferences.edit().putString(mMemory, mDisplay).commit();
        } else if (action.equals(ACTION_MR)) {
            // Recall puts the saved text into both the input and the display, so it acts like a
            // typed number. If nothing was saved, both become empty.
            mySharedPreferences.edit().putString(mLastInput, mMem).commit();
            mySharedPreferences.edit().putString(display, mMem).commit();
        } else if (action.equals(ACTION_CLEAR)) {
            // In stealth mode everything is emptied, so the display shows nothing instead of 0.
            // calculate reads an empty running result as 0, so later arithmetic matches the
            // non-stealth case.
            if(isStealthMode) {
                {
                    mySharedPreferences.edit().putString(mLastInput, "").commit();
                    mySharedPreferences.edit().putString(mTempResult, "").commit();
                    mySharedPreferences.edit().putString(mLastOp, "").commit();
                    mySharedPreferences.edit().putString(display, "").commit();
                }
            } else {
                mySharedPreferences.edit().putString(mLastInput, "0").commit();
                mySharedPreferences.edit().putString(mTempResult, "0").commit();
                mySharedPreferences.edit().putString(mLastOp, "").commit();
                mySharedPreferences.edit().putString(display, "0").commit();
            }
        } else if (action.equals(ACTION_PERCENT)) {
            // Percent treats the typed number as a percentage of the running result and drops the
            // pending operator: 200 + 10 % shows 20, not 220.
            String mResult=handlePercent(last_Input, temp_Result);
            mySharedPreferences.edit().putString(mLastOp, "").commit();
            mySharedPreferences.edit().putString(mLastInput, "").commit();
            mySharedPreferences.edit().putString(mTempResult, mResult).commit();
            mySharedPreferences.edit().putString(display, mResult).commit();
        } else if (action.equals(ACTION_DOT)) {
            String mResult= last_Input;
            // A number takes only one decimal point; after an operator it starts as "0."
            if (!mResult.contains(".")) {
                // For example, an empty input becomes 0., 12 becomes 12., and 1.5 stays unchanged.
                mResult = (mResult.equals("") ? "0" : mResult) + ".";
            }
            mySharedPreferences.edit().putString(mLastInput, mResult).commit();
            mySharedPreferences.edit().putString(display, mResult).commit();
        } else if (action.equals(ACTION_EQUAL)) {
            // Equals does nothing without a pending operator. If no number was typed after the
            // operator, the running result is reused as the right side, so 4 x = gives 16.
            if (!last_Op.equals("")) {
                if (last_Input.equals("")) {
                    last_Input = temp_Result;
                }
                mySharedPreferences.edit().putString(mLastInput, last_Input).commit();
                String mResult=handleEqual(last_Op, last_Input, temp_Result);
                mySharedPreferences.edit().putString(mLastInput, "").commit();
                mySharedPreferences.edit().putString(mLastOp, "").commit();
                mySharedPreferences.edit().putString(mTempResult, mResult).commit();
                mySharedPreferences.edit().putString(display, mResult).commit();

            }
        } else if (action.equals(ACTION_VERIFY)) {
            // Outside stealth mode, a tap on the display only redraws the widgets.
            if(isStealthMode) {
                /*
                    Match the displayed input against the stored password; on success reset the
                    calculator and ask the receiver to open the main screen.
                 */
                DecodePass decodePass= new DecodePass();
                // The stored password is fetched through fetchSystemObjectData(1) right before
                // matching, replacing the static default.
                PASSWORD = DbAdapter.getSingleInstance().fetchSystemObjectData(1).getPass();

                // The match uses the shown text, so the password is entered as digits on the
                // calculator before the display is tapped. On a match every value is reset to 0,
                // so the digits do not stay on screen.
                if(decodePass.isMatchEx(mDisplay, PASSWORD)) {

                    mySharedPreferences.edit().putString(mLastInput, "0").commit();
                    mySharedPreferences.edit().putString(mTempResult, "0").commit();
                    mySharedPreferences.edit().putString(mLastOp, "").commit();
                    mySharedPreferences.edit().putString(display, "0").commit();

                    // The receiver checks the pass extra again against the stored password before
                    // it opens anything.
                    Intent unlockIntent = new Intent(context, CalculatorWidgetReceiver.class);
                    unlockIntent.setAction(CalculatorWidgetReceiver.ACTION);
                    unlockIntent.putExtra("pass", PASSWORD);
                    context.sendBroadcast(unlockIntent);

                }
            }
        }
        /*
            Refresh all widget instances.
         */
        AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
        // Every instance of this provider is redrawn, not only the tapped one; each is rebuilt
        // from its own stored display.
        ComponentName mComponent= new ComponentName(context.getPackageName(),CalculatorWidget.class.getName());
        int mIds[]=appWidgetManager.getAppWidgetIds(mComponent);
        this.onUpdate(context, appWidgetManager, mIds);
    }

    /*
        Updates every existing instance of this widget.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        // Each removed id loses exactly the five keys that onReceive writes for it; the shared
        // stealth mode setting is kept.
        super.onDeleted(context, appWidgetIds);
        // So we remove its data if it has been removed
        SharedPreferences mySharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        for(int id: appWidgetIds)
        {
            mySharedPreferences.edit().remove(LAST_INPUT + id).commit();
            mySharedPreferences.edit().remove(MEMORY + id).commit();
            mySharedPreferences.edit().remove(LAST_OP + id).commit();
            mySharedPreferences.edit().remove(LAST_TEMP_RESULT + id).commit();
            mySharedPreferences.edit().remove(DISPLAY + id).commit();
        }

    }

    /*
        Shows the saved display value and binds every button to its action.
    */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;
        // A fresh RemoteViews replaces the previous one completely on each update, so the text and
        // every click binding are set again each time.
        views = new RemoteViews(context.getPackageName(), R.layout.calculator_widget);
        SharedPreferences mySharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        String mResultDisplayed;

        String mResultDisplay = DISPLAY + appWidgetId;
        // The default here is 0, while onReceive reads a missing display as empty; a new widget
        // therefore shows 0 before any key is pressed.
        mResultDisplayed=mySharedPreferences.getString(mResultDisplay,"0");
        LOG("DISPLAYID : " + mResultDisplay);
        LOG("AppWidgetId: " + appWidgetId);
        LOG("display Result: " + mResultDisplayed);
        LOG("update App Widget");

        views.setTextViewText(R.id.calDisplay, mResultDisplayed);

        views.setOnClickPendingIntent(R.id.btn_0, getPendingIntent(context, ACTION_0, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_1, getPendingIntent(context, ACTION_1, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_2, getPendingIntent(context, ACTION_2, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_3, getPendingIntent(context, ACTION_3, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_4, getPendingIntent(context, ACTION_4, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_5, getPendingIntent(context, ACTION_5, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_6, getPendingIntent(context, ACTION_6, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_7, getPendingIntent(context, ACTION_7, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_8, getPendingIntent(context, ACTION_8, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_9, getPendingIntent(context, ACTION_9, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_plus, getPendingIntent(context, ACTION_PLUS, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_minus, getPendingIntent(context, ACTION_MINUS, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_divide, getPendingIntent(context, ACTION_DIVIDE, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_multiply, getPendingIntent(context, ACTION_MULTIPLY, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_percent, getPendingIntent(context, ACTION_PERCENT, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_mplus, getPendingIntent(context, ACTION_MPLUS, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_mr, getPendingIntent(context, ACTION_MR, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_clearall, getPendingIntent(context, ACTION_CLEAR, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_dot, getPendingIntent(context, ACTION_DOT, appWidgetId));
        views.setOnClickPendingIntent(R.id.btn_equal, getPendingIntent(context, ACTION_EQUAL, appWidgetId));
        // The display itself triggers the check, so tapping the number area starts the
        // stealth-mode password match.
        views.setOnClickPendingIntent(R.id.calDisplay, getPendingIntent(context, ACTION_VERIFY, appWidgetId));

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    // Broadcast back to this provider carrying the action and the widget id
    private PendingIntent getPendingIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, CalculatorWidget.class);
        intent.setAction(action);
        intent.putExtra(APP_WIDGET_ID, appWidgetId);
        // The widget id is used as the request code. Intents are matched without their extras, so
        // without it the same button on two widgets would share one PendingIntent and carry one
        // id.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
    }



    /**
     * Appends a digit to the typed number, but replaces a lone 0. So 0 then 5 gives 5, 12 then 5
     * gives 125, and an empty input then 5 gives 5. 0. then 5 gives 0.5, because only the exact
     * string 0 is replaced.
     */
    public String handleNumber(String mInput, String mInputResult) {
        String result ="";

        if (!mInputResult.equals("0")) {
            result = mInputResult + mInput;
        } else {
            result = mInput;
        }
        return result;
    }

    /**
     * Passes % with the same argument order as handleEqual, so the typed number is the percentage
     * and the running result is its base.
     */
    public String handlePercent(String mInputResult, String mTemporary) {
        String result =calculate("%",mInputResult,  mTemporary);
        return result;
    }

    /**
     * Evaluates the pending operator with the running result on the left and the typed number on
     * the right.
     */
    public String handleEqual(String lastOp, String mInput, String mTemporary) {
        String result = calculate(lastOp, mInput, mTemporary);
        return result;
    }

    /**
     * Parses both strings as doubles, treating an empty one as 0, then applies the operator and
     * formats the answer for storage. Text that is neither empty nor numeric makes Double.valueOf
     * throw NumberFormatException.
     */
    public String calculate(String mLastOp, String mInput, String mLastTemp) {
        String result = "";

        double last_temp = 0;
        if (!mLastTemp.equals("")) {
            last_temp = Double.valueOf(mLastTemp);
        }
        double last_input = 0;
        if (!mInput.equals("")) {
            last_input = Double.valueOf(mInput);
        }

        DecimalFormat decFormat = new DecimalFormat();
        // The pattern keeps at least one integer digit and at most 14 decimals, drops trailing
        // zeros and uses no grouping. So 0.1 + 0.2, the double 0.30000000000000004, is stored as
        // 0.3, and 1234567 stays without separators so it can be parsed again.
        decFormat.applyPattern("0.##############");
        // Results are stored and read back with Double.valueOf, which takes only a dot and the
        // word Infinity.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        symbols.setInfinity("Infinity");
        decFormat.setDecimalFormatSymbols(symbols);
        if (mLastOp.equals("+")) {
            result = decFormat.format(last_temp + last_input);
        } else if (mLastOp.equals("-")) {
            result = decFormat.format(last_temp - last_input);
        } else if (mLastOp.equals("x")) {
            result = decFormat.format(last_temp * last_input);
        } else if (mLastOp.equals("/")) {
            // Dividing a nonzero number by zero gives an infinite double, so 5 / 0 is written with
            // the Infinity symbol set above.
            result = decFormat.format(last_temp / last_input);
        } else if (mLastOp.equals("%")) {
            // Running result times typed number divided by 100.
            result = decFormat.format(last_temp * last_input * 0.01);
        } else if (mLastOp.equals("")) {
            result=decFormat.format(last_temp);
        } else {
            result=decFormat.format(last_temp);
        }

        return result;
    }

    private void LOG(String mString) {
        // All log output is debug level, tagged with this class's full name.
        Log.d(CalculatorWidget.class.getName() ,mString);
    }
}
