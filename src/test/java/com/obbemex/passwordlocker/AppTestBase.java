package com.obbemex.passwordlocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.obbemex.passwordlocker.database.DbAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host helpers shared by the tests: Android's part only (starting what the app starts, pressing
 * what a person presses).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String PIN = "1234";
    public static final String QUESTION = "First pet?";
    public static final String ANSWER = "Rex";

    /** Each test has a new Application and database; the adapter's cached handle is from the last. */
    @Before
    public void forgetLastDatabase() throws Exception {
        Field field = DbAdapter.class.getDeclaredField("dbAdapter");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Android pauses the screen a person leaves before the next one resumes; that pause stamps the
     * time AutoLogout measures from.
     */
    public static void leave(Activity from) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
    }

    /** Starts, as Android would, the activity that this one started last; it must be of that class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        leave(from);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Presses the PIN keypad's digits, then OK. */
    public static void typePin(Activity activity, String pin) {
        String[] names = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
        for (char c : pin.toCharArray()) {
            int id = activity.getResources().getIdentifier("button_" + names[c - '0'], "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
        activity.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return (AlertDialog) dialog;
    }

    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** First run through the app's own screens: EULA, the PIN twice, the secret question; returns the main screen. */
    public static MainActivityTab firstRun() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        ChangePassActivity change = next(login, ChangePassActivity.class);
        typePin(change, PIN);
        typePin(change, PIN);
        RecoverSetup setup = next(change, RecoverSetup.class);
        ((EditText) setup.findViewById(R.id.et_secret_question)).setText(QUESTION);
        ((EditText) setup.findViewById(R.id.et_secret_answer)).setText(ANSWER);
        setup.findViewById(R.id.save_and_continus_2).performClick();
        return next(setup, MainActivityTab.class);
    }
}
