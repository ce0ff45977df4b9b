/*
 * Drives the settings screen under Robolectric, reached the way a person reaches it: first run,
 * then the main drawer. Each test taps preferences by key and fills the dialogs or screens they
 * open. It then checks the stored system row, the record tables or the started intent. Every
 * helper idles the main looper after acting, so posted dialogs and work settle before the next
 * step. Setup runs background tasks inline and turns one compatibility change off, so a tap's
 * database write is done by the time the tap returns.
 */
package com.obbemex.passwordlocker;

import android.compat.Compatibility;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;

import com.google.android.material.navigation.NavigationView;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.GiftCard;
import com.obbemex.passwordlocker.model.Model;
import com.obbemex.passwordlocker.model.Others;
import com.obbemex.passwordlocker.model.SystemObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: master key, secret question, listed settings, language, clear database, FAQ, and backup and restore offering the upgrade in lite. */
public class SettingsTest extends AppTestBase {

    /** SharedPreferencesImpl's change "callback on clear", which apps targeting API 30+ get. */
    static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;

    /**
     * The settings' tasks run their background part at once, on the test's thread. The manifest
     * targets API 27, where clearing the preferences tells no listener, but the host enables every
     * compatibility change: this turns that one off again.
     */
    static void hostAsTheAppTargets() {
        // Running each task's background part on the calling thread means the write a tap triggers
        // has finished before the following assertion reads the row.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The first set lists changes forced on, which is none, and the second lists those forced
        // off, which is only the clear callback.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(),
                Collections.singleton(CALLBACK_ON_CLEAR_CHANGE)));
    }

    @Before
    public void setUpHost() {
        // Runs before every test, so each test starts with inline tasks and the clear callback
        // off.
        hostAsTheAppTargets();
    }

    @After
    public void clearOverrides() {
        // Removes the overrides set in setUpHost, so later tests see the host's defaults again.
        Compatibility.clearOverrides();
    }

    /** First run, then the drawer's settings item, as a person opens settings. */
    static ActivityController<SettingFragmentActivity> openSettings() {
        MainActivityTab main = firstRun();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calling the activity's own item handler records the start of the settings activity but
        // does not create it; the test builds it below.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.action_more_settings));
        leave(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails early if the drawer item started some other screen, before that intent is used to
        // build the settings.
        assertEquals(SettingFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible, so the "prefs"
        // fragment exists when prefs() looks it up.
        return Robolectric.buildActivity(SettingFragmentActivity.class, intent).setup();
    }

    static PrefsFragment prefs(SettingFragmentActivity settings) {
        // Looked up by the tag "prefs"; if the activity adds no fragment under that tag, the
        // result is null and later calls fail.
        return (PrefsFragment) settings.getSupportFragmentManager().findFragmentByTag("prefs");
    }

    /** Taps the preference with that key. */
    static void tap(SettingFragmentActivity settings, String key) {
        // performClick runs the preference's own click handling, which opens its dialog or starts
        // its screen; an unknown key makes findPreference return null.
        prefs(settings).findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry in the list that the latest dialog shows. */
    static void pick(int position) {
        ListView list = latestDialog().getListView();
        // The row view comes from the adapter, and its position is passed as both position and id,
        // as a real tap would deliver them to the dialog's listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SystemObject systems() {
        return DbAdapter.getSingleInstance().getSystemObject();
    }

    @Test
    public void newMasterKeyFromSettingsIsTakenAtNextUnlock() {
        SettingFragmentActivity settings = openSettings().get();
        tap(settings, "sp_key_set_new_master_key");
        ChangePassActivity change = next(settings, ChangePassActivity.class);
        // The PIN is typed twice, as entry and confirmation, and the screen finishing after the
        // second entry shows that the two matched.
        typePin(change, "5678");
        typePin(change, "5678");
        assertTrue(change.isFinishing());
        assertEquals("5678", systems().getPass());
        // A new login screen that accepts 5678 and moves on to the main tab shows the key is read
        // at unlock, not only stored.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typePin(login, "5678");
        next(login, MainActivityTab.class);
    }

    /** The screen still saves its values after it comes back from another screen. */
    @Test
    public void secretQuestionThenListedSettingsReachSystemsRow() {
        ActivityController<SettingFragmentActivity> controller = openSettings();
        SettingFragmentActivity settings = controller.get();
        tap(settings, "sp_key_set_secret_ques_ans");
        // Pausing and stopping the settings while the recovery screen is open sends it to the
        // back, so the restart below checks that saving still works afterwards.
        controller.pause().stop();
        RecoverSetup setup = next(settings, RecoverSetup.class);
        // The field starts filled with QUESTION, the question already stored before settings open.
        assertEquals(QUESTION, ((EditText) setup.findViewById(R.id.et_secret_question)).getText().toString());
        ((EditText) setup.findViewById(R.id.et_secret_question)).setText("Town?");
        ((EditText) setup.findViewById(R.id.et_secret_answer)).setText("Delft");
        setup.findViewById(R.id.save_and_continus_2).performClick();
        assertTrue(setup.isFinishing());
        // Restart, start and resume run in that order, as when the person comes back from the
        // recovery screen.
        controller.restart().start().resume();

        ((ListPreference) prefs(settings).findPreference("sp_key_list_randm")).setValue("16");
        // Each tap flips its switch once; the assertions expect hide-password to end as 0 and
        // self-erase as "1".
        tap(settings, "sp_key_hide_password");
        tap(settings, "sp_key_enable_self_erase");
        ((ListPreference) prefs(settings).findPreference("sp_key_exp_reminder_look_ahead")).setValue("604800000");

        SystemObject sys = systems();
        assertEquals("Town?", sys.getHintQuestion());
        assertEquals("Delft", sys.getHintAns());
        assertEquals(16, sys.getRandPassLen());
        assertEquals(0, sys.getShowPass());
        assertEquals("1", sys.getIsSelfErase());
        // The look-ahead is kept as the same string the list holds, while the random length is
        // read back as the number 16.
        assertEquals("604800000", sys.getRemLookAhead());
    }

    @Test
    public void attemptsAndReminderFrequencyAreKeptInTheirRanges() {
        SettingFragmentActivity settings = openSettings().get();
        tap(settings, "sp_key_set_number_of_attempt");
        AlertDialog attempts = latestDialog();
        ((EditText) attempts.findViewById(R.id.et_number_of_attempts)).setText("5");
        // With 5 entered, the stored count reads "10" and a further dialog shows the
        // required-number message; 250 then becomes "100" and a 45-day frequency becomes "30".
        click(attempts, AlertDialog.BUTTON_POSITIVE);
        assertEquals("10", systems().getNumAttempt());
        assertEquals(settings.getString(R.string.sp_number_of_attempts_is_required),
                ((android.widget.TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

        // The dialog is opened again for each value, because confirming the first one closed it.
        tap(settings, "sp_key_set_number_of_attempt");
        attempts = latestDialog();
        ((EditText) attempts.findViewById(R.id.et_number_of_attempts)).setText("250");
        click(attempts, AlertDialog.BUTTON_POSITIVE);
        assertEquals("100", systems().getNumAttempt());

        tap(settings, "sp_key_exp_reminder_frequency");
        AlertDialog frequency = latestDialog();
        ((EditText) frequency.findViewById(R.id.et_interval_days)).setText("45");
        click(frequency, AlertDialog.BUTTON_POSITIVE);
        assertEquals("30", systems().getRemFreq());
    }

    @Test
    public void japaneseIsOfferedAndRestartsMainWithTheAppsOwnTextInIt() throws Exception {
        // Saved here and restored in finally, because switching the app language can change the
        // JVM default locale for every later test.
        Locale before = Locale.getDefault();
        try {
            SettingFragmentActivity settings = openSettings().get();
            // One record is stored, so the main list has a group whose header text must come from
            // the translated resources.
            new Others("Locker", "id", "pw", "", 0, "u1", 0, 0).insert();
            ListPreference language = (ListPreference) prefs(settings).findPreference("sp_key_language");
            tap(settings, "sp_key_language");
            // The entry is found by its value "18" instead of a fixed row, so the pick still works
            // if the list is reordered.
            pick(Arrays.asList(language.getEntryValues()).indexOf("18"));
            assertTrue(settings.isFinishing());
            Intent restart = shadowOf(settings).getNextStartedActivity();
            // FLAG_ACTIVITY_CLEAR_TOP makes the restart replace the main screen already on the
            // stack instead of opening a second one on top of it.
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            leave(settings);
            MainActivityTab main = Robolectric.buildActivity(MainActivityTab.class, restart).setup().get();
            assertEquals("パスワードロッカー Lite", ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getTitle().toString());
            ExpandableListView list = main.findViewById(R.id.list);
            // The groups come from a background loader, so this waits up to 100 rounds of 50 ms,
            // idling each time, and stops as soon as a group appears.
            for (int i = 0; i < 100 && list.getExpandableListAdapter().getGroupCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View header = list.getExpandableListAdapter().getGroupView(0, false, null, list);
            // The header shows the group name with its record count, which is 1 from the record
            // inserted above.
            assertEquals("その他 (1)", ((TextView) header.findViewById(R.id.tv_group_name)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void backupAndRestoreOfferTheUpgradeInLite() {
        SettingFragmentActivity settings = openSettings().get();
        // In lite, both keys open the same upgrade dialog. It is dismissed each time so that, on
        // the next round, latestDialog returns the new one.
        for (String key : new String[]{"sp_key_backup_data", "sp_key_restore_data"}) {
            tap(settings, key);
            AlertDialog popup = latestDialog();
            assertEquals(settings.getString(R.string.dialog_expired_title_2),
                    ((android.widget.TextView) popup.findViewById(R.id.alertTitle)).getText().toString());
            popup.dismiss();
        }
    }

    @Test
    public void clearDatabaseEmptiesEveryRecordTable() {
        SettingFragmentActivity settings = openSettings().get();
        // A gift card is stored so that at least one table holds a row before the clear.
        new GiftCard("Shop", "25", "20300101", "AB12", "", 0, "u1", 0, 0, 0).insert();
        tap(settings, "sp_key_clear_database");
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Every model type is checked, not only gift cards, and the type's name is the assertion
        // message, so a table the clear misses is named.
        for (Model.TYPE type : Model.TYPE.values()) {
            assertEquals(type.name(), 0, DbAdapter.getSingleInstance().fetchGroupList(type, null).size());
        }
    }

    @Test
    public void faqVisitAndFollowOpenTheirPages() {
        SettingFragmentActivity settings = openSettings().get();
        for (String key : new String[]{"sp_faq_data", "mVisitUs", "mFollowUs"}) {
            tap(settings, key);
            // getNextStartedActivity removes the intent it returns, so each round of the loop
            // reads only the start caused by its own tap.
            Intent view = shadowOf(settings).getNextStartedActivity();
            assertEquals(key, Intent.ACTION_VIEW, view.getAction());
            assertTrue(key, view.getData().getScheme().startsWith("http"));
        }
    }
}
