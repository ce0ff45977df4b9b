/*
 * Tests of the session flow. They cover first-run setup of system row 1, declining the EULA, PIN
 * confirmation and re-running the recovery setup. They also cover unlocking, the recovery link
 * after five wrong PINs, self-erase counting across relaunches of the PIN screen, the stored
 * language at app start and the return to login after a pause. The constants PIN, QUESTION and
 * ANSWER and the typing and dialog helpers come from AppTestBase.
 */
package com.obbemex.passwordlocker;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.pininput.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run, unlock, recovery, auto-logout, the stored language at start. */
public class SessionTest extends AppTestBase {

    @Test
    public void firstRunStoresPinAndSecretAndOpensMain() {
        firstRun();
        SystemObject sys = DbAdapter.getSingleInstance().getSystemObject();
        // First run stores its settings in the system row with id 1.
        assertEquals(1, sys.getId());
        assertEquals(PIN, sys.getPass());
        assertEquals(QUESTION, sys.getHintQuestion());
        assertEquals(ANSWER, sys.getHintAns());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("key_login_screen", false));
    }

    @Test
    public void declinedEulaClosesTheApp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On a fresh install the first dialog is the EULA. Its negative button closes the PIN
        // screen without starting another.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void secondPinTypedDifferentlyIsRefused() {
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class,
                new android.content.Intent().putExtra("bundle_flag_from_preactivity", true)).setup().get();
        typePin(change, PIN);
        // A confirmation that differs starts nothing and shows the wrong-password toast.
        typePin(change, "4321");
        assertNull(shadowOf(change).getNextStartedActivity());
        assertEquals(change.getString(R.string.err_wrong_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setupAgainUpdatesRowOneInsteadOfAddingOne() {
        firstRun();
        RecoverSetup setup = Robolectric.buildActivity(RecoverSetup.class,
                new android.content.Intent().putExtra("bundle_pass_key", "9999")).setup().get();
        ((EditText) setup.findViewById(R.id.et_secret_question)).setText("Town?");
        ((EditText) setup.findViewById(R.id.et_secret_answer)).setText("Delft");
        // Saving with a new PIN overwrites row 1.
        setup.findViewById(R.id.save_and_continus_2).performClick();
        assertEquals("9999", DbAdapter.getSingleInstance().getSystemObject().getPass());
        // Row 2 reads back with a null PIN, so no second system row was added.
        assertNull(DbAdapter.getSingleInstance().fetchSystemObjectData(2).getPass());
    }

    @Test
    public void rightPinOpensMainAndWrongPinStays() {
        firstRun();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A wrong PIN shows a toast and keeps the screen open.
        typePin(login, "0000");
        assertEquals(login.getString(R.string.toast_wrong_marster_key_entered), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        typePin(login, PIN);
        next(login, MainActivityTab.class);
    }

    @Test
    public void recoveryAfterFiveWrongPinsShowsPinOnlyForRightAnswer() {
        firstRun();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View link = login.findViewById(R.id.master_key_recover_link);
        // Four wrong PINs leave the recovery link hidden. The fifth shows it.
        for (int i = 0; i < 4; i++) typePin(login, "0000");
        assertEquals(View.GONE, link.getVisibility());
        typePin(login, "0000");
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        MasterKeyRecovery recovery = next(login, MasterKeyRecovery.class);
        // The dialog count is taken first, so the wrong answer "Max" can be shown to add no
        // dialog.
        int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        ((EditText) recovery.findViewById(R.id.et_secret_answer)).setText("Max");
        recovery.findViewById(R.id.save_and_continus_2).performClick();
        assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        ((EditText) recovery.findViewById(R.id.et_secret_answer)).setText("rex");
        recovery.findViewById(R.id.save_and_continus_2).performClick();
        // The answer "rex" is accepted, and the dialog shown then contains the PIN.
        assertTrue(((android.widget.TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().contains(PIN));
    }

    /** Wrong PINs count across new starts of the PIN screen, so self-erase comes at the set limit. */
    @Test
    public void wrongPinsBeforeARelaunchCountTowardsSelfErase() {
        firstRun();
        // Runs AsyncTask work inline, so any erase happens before the check below.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SystemObject sys = DbAdapter.getSingleInstance().getSystemObject();
        sys.setIsSelfErase("1");
        // With self-erase on and a limit of 10, the 6 wrong PINs before the relaunch plus the 4
        // after it reach the limit.
        sys.setNumAttempt("10");
        sys.update();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int i = 0; i < 6; i++) typePin(login, "0000");
        leave(login);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int i = 0; i < 4; i++) typePin(login, "0000");
        // The first-run flag stored by firstRun reads false again once the limit is reached.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("key_login_screen", false));
    }

    @Test
    public void newStartWithAStoredLanguageShowsThePinScreenInIt() {
        // The app changes the process-wide default Locale, so it is restored in finally for later
        // tests.
        Locale before = Locale.getDefault();
        try {
            firstRun();
            MyApplicationMain app = (MyApplicationMain) RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sp_key_language", "15").commit();
            // onCreate is run again so the app applies the language it reads from preferences at
            // start.
            app.onCreate();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // The stored value must produce this German prompt on the PIN screen.
            assertEquals("Bitte geben Sie Ihren Hauptschlüssel ein",
                    ((TextView) login.findViewById(R.id.tvInstruct)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void screenResumedAfterFiveSecondsGoesBackToLogin() {
        firstRun();
        org.robolectric.android.controller.ActivityController<MasterKeyRecovery> screen =
                Robolectric.buildActivity(MasterKeyRecovery.class).setup();
        // The screen is paused and stopped before the last-pause time is moved back.
        screen.pause().stop();
        ((MyApplication) RuntimeEnvironment.getApplication()).mLastPause -= 6000;
        screen.restart().start().resume();
        // On resume, the screen starts LoginActivity and finishes itself.
        next(screen.get(), LoginActivity.class);
        assertTrue(screen.get().isFinishing());
    }
}
