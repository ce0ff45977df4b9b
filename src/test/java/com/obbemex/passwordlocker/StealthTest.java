/*
 * Checks stealth mode. Toggling it from the main drawer stores a preference and disables or
 * enables the launcher entry. An ordered outgoing-call broadcast cancels a call dialled as star
 * plus the PIN and opens the main screen. The calculator home widget keeps separate state for each
 * widget and, in stealth mode, opens main for the PIN. Helpers read and write the stealth flag
 * directly in the default shared preferences, so a test can switch the mode without the drawer.
 * Each interaction idles the main looper before its result is read.
 */
package com.obbemex.passwordlocker;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stealth mode, dialer unlock, calculator widget. */
public class StealthTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean stealth() {
        // A missing key reads as false, meaning stealth is off.
        return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("sp_key_stealth_mode", false);
    }

    private static void setStealth(boolean on) {
        // commit writes synchronously, so the receiver and the widget see the new flag as soon as
        // this returns.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("sp_key_stealth_mode", on).commit();
    }

    private static int launcherState() {
        // The launcher entry is the splash screen component; the tests expect it disabled while
        // stealth is on and enabled again after it is turned off.
        return app().getPackageManager().getComponentEnabledSetting(
                new ComponentName(app(), SplashScreenActivity.class));
    }

    /**
     * Opens the drawer item's dialog and confirms it. Its icon animation loops, so frames come at
     * their times and only a bounded stretch of time is run.
     */
    private static void toggleFromDrawer(MainActivityTab main) {
        // With the choreographer paused, frames arrive only as the looper's clock moves on, so the
        // endless animation cannot keep an unbounded idle() running.
        ShadowChoreographer.setPaused(true);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.item_stealth_mode, 0);
        // 100 ms of looper time lets the dialog appear; idleFor stops there even though animation
        // frames keep being posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void drawerTurnsStealthOnHidingTheIconAndAsksForCallsThenOffAgain() {
        MainActivityTab main = firstRun();
        toggleFromDrawer(main);
        assertTrue(stealth());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, launcherState());
        // Turning stealth on also asks for the outgoing-calls permission, which an app needs in
        // order to receive the dialled-number broadcast used below.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.PROCESS_OUTGOING_CALLS));
        // The second toggle runs on a newly built main screen, which reads the stored flag, so
        // this time it turns stealth off.
        MainActivityTab again = Robolectric.buildActivity(MainActivityTab.class).setup().get();
        toggleFromDrawer(again);
        assertFalse(stealth());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, launcherState());
    }

    /** Dials number as Android would (an ordered broadcast); returns the number the call goes on with. */
    private static String dial(String number) {
        // A one-element array lets the anonymous receiver hand its result back to the enclosing
        // method.
        final String[] result = new String[1];
        // The initial result data is the number itself. Each receiver in turn may change or clear
        // it, and the result receiver, which runs last, reads what is left.
        app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                        .putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Null here means some receiver cleared the data, so the call does not go
                        // on.
                        result[0] = getResultData();
                    }
                }, null, 0, number, null);
        // Idling delivers the broadcast to the app's receiver first and then to the result
        // receiver above.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void dialingStarAndPinInStealthModeCancelsTheCallAndOpensMain() {
        firstRun();
        setStealth(true);
        // Starts left over from first run are cleared, so the null check below reflects only the
        // dialling.
        shadowOf(app()).clearNextStartedActivities();
        // A number that is not star plus the PIN passes through unchanged and starts nothing.
        assertEquals("*9999", dial("*9999"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Star plus the PIN clears the result data, which cancels the call, and starts the main
        // screen.
        assertNull(dial("*" + PIN));
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivityTab.class.getName(), main.getComponent().getClassName());
    }

    /** Presses the widget's buttons as a person would; returns the widget's view afterwards. */
    private static TextView press(ShadowAppWidgetManager widgets, int widget, int... buttons) {
        for (int button : buttons) {
            // Each click is delivered and the looper idled before the next one, so the presses
            // form an expression in order.
            widgets.getViewFor(widget).findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return widgets.getViewFor(widget).findViewById(R.id.calDisplay);
    }

    @Test
    public void widgetComputesPerWidgetAndOpensMainForThePinInStealthMode() {
        firstRun();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // Two widgets of the same provider show that input on one leaves the other's display
        // alone.
        int[] ids = widgets.createWidgets(CalculatorWidget.class, R.layout.calculator_widget, 2);
        // 12 + 30 gives 42 on the first widget.
        TextView display = press(widgets, ids[0], R.id.btn_1, R.id.btn_2, R.id.btn_plus, R.id.btn_3, R.id.btn_0, R.id.btn_equal);
        assertEquals("42", display.getText().toString());
        // No buttons are pressed, so this only reads the second widget, still at "0".
        assertEquals("0", press(widgets, ids[1]).getText().toString());

        setStealth(true);
        shadowOf(app()).clearNextStartedActivities();
        // With stealth on, pressing 1, 2, 3, 4 and then the display opens main instead of
        // calculating.
        press(widgets, ids[1], R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.calDisplay);
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivityTab.class.getName(), main.getComponent().getClassName());
    }

    /** A comma-decimal locale, a division by zero and a lone dot each leave the widget counting on. */
    @Test
    public void widgetGoesOnAfterAFractionInACommaLocaleADivisionByZeroAndALoneDot() {
        Locale before = Locale.getDefault();
        try {
            // In the German locale decimals are formatted with a comma, yet the display must show
            // a dot.
            Locale.setDefault(Locale.GERMANY);
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
            int id = widgets.createWidgets(CalculatorWidget.class, R.layout.calculator_widget, 1)[0];
            // 1 / 4 gives 0.25.
            assertEquals("0.25", press(widgets, id, R.id.btn_1, R.id.btn_divide, R.id.btn_4, R.id.btn_equal).getText().toString());
            // The result becomes the first operand: 0.25 + 1 gives 1.25.
            assertEquals("1.25", press(widgets, id, R.id.btn_plus, R.id.btn_1, R.id.btn_equal).getText().toString());
            // After clearing, 1 / 0 gives Infinity, and adding 1 leaves Infinity instead of
            // stopping the widget.
            assertEquals("Infinity", press(widgets, id, R.id.btn_clearall, R.id.btn_1, R.id.btn_divide, R.id.btn_0,
                    R.id.btn_plus, R.id.btn_1, R.id.btn_equal).getText().toString());
            // A lone dot counts as nothing added: 1 + . gives 1.
            assertEquals("1", press(widgets, id, R.id.btn_clearall, R.id.btn_1, R.id.btn_plus, R.id.btn_dot, R.id.btn_equal).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }
}
