/*
 * Robolectric tests that drive the app's data jobs through its settings screen, login and setup
 * activities, and through direct calls on BackupUtils, CSVImportExportUtil and DbAdapter. Before
 * each test, the host is set up by SettingsTest, external storage is mounted at the root that the
 * app's path constants were built on, and both app folders under it are wiped. After each test,
 * compatibility overrides are cleared and the folders are wiped again. The helpers pick a list
 * entry, press a PIN pad or read a dialog's message, and gift cards serve as the sample records.
 */
package com.obbemex.passwordlocker;

import android.Manifest;
import android.compat.Compatibility;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbemex.passwordlocker.backup.BackupUtils;
import com.obbemex.passwordlocker.backup.CSVImportExportUtil;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.DataObject;
import com.obbemex.passwordlocker.model.GiftCard;
import com.obbemex.passwordlocker.model.Model;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.pininput.HoloPasswordDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import static com.obbemex.passwordlocker.SettingsTest.openSettings;
import static com.obbemex.passwordlocker.SettingsTest.prefs;
import static com.obbemex.passwordlocker.SettingsTest.systems;
import static com.obbemex.passwordlocker.SettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Data jobs: self-erase, backup and restore (past the pro check), purge, export, import, trial backup at setup. */
public class DataTest extends AppTestBase {

    /**
     * Both storage permissions, granted together by grantStorage and passed back as the export
     * request's result.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Storage root shared by every test; mountedStorage sets it and wipe deletes the app folders
     * under it.
     */
    private File root;

    /**
     * On a device the storage root stays put, and the app keeps its folders in constants made
     * once; the host gives each test a new root, so it is set back to the one they hold.
     */
    @Before
    public void mountedStorage() throws Exception {
        SettingsTest.hostAsTheAppTargets();
        // Two getParentFile steps climb from the backup folder past the folder that holds it,
        // landing on the root the constants were built from.
        root = new File(BackupUtils.DB_PATH).getParentFile().getParentFile();
        // Reports that root as mounted external storage, so the app's storage checks find it.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Checks that the imports path differs from the backup path only by that word, so files
        // this class writes under DB_IMPORTS sit where the app reads them.
        assertEquals(BackupUtils.DB_PATH.replace("backup", "imports"), CSVImportExportUtil.DB_IMPORTS);
        // The root is reused from test to test, so files left by an earlier test are removed
        // before this one starts.
        wipe();
    }

    @After
    public void tearDown() {
        // Clears any compatibility overrides so they do not carry into the next test.
        Compatibility.clearOverrides();
        wipe();
    }

    /**
     * Removes both app folders under the root, with everything inside them.
     */
    private void wipe() {
        delete(new File(root, "Password Locker Pro"));
        delete(new File(root, "PasswordWallet"));
    }

    /**
     * Depth first: listFiles returns null for a plain file or a missing path, which ends the
     * recursion there; the result of delete is ignored, so a folder that does not exist is no
     * error.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /**
     * Grants the permissions to the application itself, so runtime checks pass without a request
     * dialog.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /**
     * The label is passed in first and seventh place; the amount, expiry, code and notes are the
     * values the export test expects in its data row.
     */
    private static GiftCard giftCard(String label) {
        return new GiftCard(label, "25", "20300101", "AB12", "note", 0, label, 0, 0, 0);
    }

    private static List<DBObject> giftCards() {
        // Only rows not soft-deleted are counted, so an erase that merely marks rows as deleted
        // would still read as empty here.
        return DbAdapter.getSingleInstance().fetchGroupList(Model.TYPE.GIFT_CARD, "deleted!=1");
    }

    /** Picks the entry of the latest dialog's list whose item reads as ending with that text. */
    private static void pick(String text) {
        // Matches on the end of each item's string form and clicks the first match; idling then
        // lets the click's posted work run.
        ListView list = latestDialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).endsWith(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no item matches, rather than silently clicking nothing.
        throw new AssertionError("no " + text + " in the list");
    }

    /** Presses the PIN pad of a password dialog fragment. */
    private static void typePin(HoloPasswordDialog dialog, String pin) {
        // Indexed by digit: for '5', c - '0' is 5, names[5] is "five", and the button is looked up
        // by the id name button_five. Any non-digit character would fall outside the array.
        String[] names = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
        View pad = dialog.getView();
        for (char c : pin.toCharArray()) {
            pad.findViewById(pad.getResources().getIdentifier("button_" + names[c - '0'], "id",
                    pad.getContext().getPackageName())).performClick();
        }
        // OK is pressed after all digits, and idling lets the dialog's result handling finish
        // before the caller checks anything.
        pad.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void selfEraseEmptiesRecordsAtTheNthWrongPin() {
        SettingFragmentActivity settings = openSettings().get();
        tap(settings, "sp_key_enable_self_erase");
        giftCard("Shop").insert();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nine wrong entries, for i from 1 to 9, must leave the record in place. The tenth must
        // empty the table and show the erased notice.
        for (int i = 1; i < 10; i++) typePin(login, "0000");
        assertEquals(1, giftCards().size());
        typePin(login, "0000");
        assertEquals(0, giftCards().size());
        assertEquals(login.getString(R.string.data_been_erased), message(latestDialog()));
    }

    /** What the pro build runs once its check and the storage grant pass. */
    @Test
    public void backupIsRestoredIntoEmptiedDatabaseAfterItsPin() {
        // Granted before the backup runs, since writing under the backup folder needs storage
        // access.
        grantStorage();
        PrefsFragment prefs = prefs(openSettings().get());
        giftCard("Shop").insert();
        prefs.runBackupData();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one backup file must exist in the backup folder after the posted work has run.
        assertEquals(1, new File(BackupUtils.DB_PATH).list().length);

        SystemObject sys = systems();
        // The stored PIN is changed after the backup is made and the tables are then emptied. The
        // restore therefore first takes 5678, then PIN, the one the backup was made under.
        sys.setPass("5678");
        sys.update();
        DbAdapter.getSingleInstance().deleteTables();
        prefs.runRestoreData();
        // Chooses the first backup offered in the list.
        SettingsTest.pick(0);
        typePin((HoloPasswordDialog) prefs.getChildFragmentManager().findFragmentByTag("pass_dialog"), "5678");
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        typePin((HoloPasswordDialog) prefs.getChildFragmentManager().findFragmentByTag("pass_dialog"), PIN);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("Shop", giftCards().get(0).getName());
        assertEquals(1, giftCards().size());
        // The restored system row carries the backup's PIN, not the 5678 set afterwards.
        assertEquals(PIN, systems().getPass());
    }

    @Test
    public void aFailedRestoreIsThrownToItsCallerWithTheLocalRecordsKept() {
        giftCard("Shop").insert();
        DataObject backup = new DataObject();
        // A backup object whose website list is null makes runRestore throw. The test requires the
        // exception to reach the caller and the earlier gift card to survive.
        backup.setWebsiteList(null);
        try {
            BackupUtils.runRestore(backup);
            fail("a failed restore returned as done");
        } catch (RuntimeException expected) {
        }
        assertEquals(1, giftCards().size());
    }

    @Test
    public void purgeDeletesOnlyBackupsOlderThanItsDays() throws Exception {
        grantStorage();
        SettingFragmentActivity settings = openSettings().get();
        tap(settings, "sp_key_purge_all_data");
        // With no backup files present, confirming the purge ends with the no-data toast.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.sp_no_data_for_purge), ShadowToast.getTextOfLatestToast());

        long now = System.currentTimeMillis();
        // File names are millisecond timestamps. The 31L keeps the product long: 31 × 86,400,000 =
        // 2,678,400,000, which exceeds Integer.MAX_VALUE, so int arithmetic would overflow and
        // misdate the file.
        File old = new File(BackupUtils.DB_PATH, (now - 31L * 24 * 60 * 60 * 1000) + ".db");
        File recent = new File(BackupUtils.DB_PATH, now + ".db");
        assertTrue(old.createNewFile() && recent.createNewFile());
        tap(settings, "sp_key_purge_all_data");
        // The dialog defaults to 30 days, so the 31-day-old file is purged and the one stamped now
        // is kept.
        assertEquals("30", ((EditText) latestDialog().findViewById(R.id.et_purch_older_days)).getText().toString());
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertEquals(settings.getString(R.string.sp_data_has_been_purged), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWritesOneKindDecryptedWithHeaderOnceStorageIsGranted() throws Exception {
        SettingFragmentActivity settings = openSettings().get();
        giftCard("Shop").insert();
        tap(settings, "sp_key_export_data");
        // With storage not yet granted, tapping export requests the permission under
        // REQ_EXPORT_DATA. The result is then fed back by hand, as the system would deliver it.
        assertEquals(PrefsFragment.REQ_EXPORT_DATA, shadowOf(settings).getLastRequestedPermission().requestCode);
        grantStorage();
        settings.onRequestPermissionsResult(PrefsFragment.REQ_EXPORT_DATA, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        pick(settings.getString(R.string.gift_card_group_name));

        File[] files = new File(CSVImportExportUtil.DB_EXPORTS).listFiles();
        assertEquals(1, files.length);
        // One file per exported kind, named with the kind's file-type name and an underscore.
        assertTrue(files[0].getName().startsWith(settings.getString(R.string.file_type_name_gift_card) + "_"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        // Header and row are both quoted, and the row holds the plain values that were inserted.
        assertEquals("\"Label\",\"Amount\",\"Expiry date (yyyyMMdd)\",\"Code\",\"Notes\"", lines.get(0));
        assertEquals("\"Shop\",\"25\",\"20300101\",\"AB12\",\"note\"", lines.get(1));
    }

    @Test
    public void exportAllSkipsAnEmptyKindAndWritesTheLaterOnes() throws Exception {
        giftCard("Shop").insert();
        File exports = new File(CSVImportExportUtil.DB_EXPORTS);
        // The folder is created first, since the wipe removed it. Only gift cards hold data, so
        // the empty kinds must produce no file.
        exports.mkdirs();
        assertTrue(CSVImportExportUtil.exportAll(exports.getPath(), true, RuntimeEnvironment.getApplication()));
        assertEquals(1, exports.listFiles().length);
    }

    @Test
    public void importAddsRecordsAndABadValueNamesLineAndColumn() throws Exception {
        grantStorage();
        SettingFragmentActivity settings = openSettings().get();
        File imports = new File(CSVImportExportUtil.DB_IMPORTS);
        imports.mkdirs();
        try (FileWriter good = new FileWriter(new File(imports, "good.csv"))) {
            good.write("Label,Amount,Expiry,Code,Notes\nShop,25,20300101,AB12,note\n");
        }
        try (FileWriter bad = new FileWriter(new File(imports, "bad.csv"))) {
            // The Book row is valid, but Cafe's amount "lots" is not a number.
            bad.write("Label,Amount,Expiry,Code,Notes\nBook,10,20300101,CD34,\nCafe,lots,20300101,EF56,\n");
        }

        // Each file goes through the same dialog: choose the file, choose the gift card type by
        // its enum name, confirm.
        for (String file : new String[]{"good.csv", "bad.csv"}) {
            tap(settings, "sp_key_import_data");
            AlertDialog importing = latestDialog();
            importing.findViewById(R.id.tv_select_import_file).performClick();
            pick(file);
            importing.findViewById(R.id.tv_select_import_file_type).performClick();
            pick(Model.TYPE.GIFT_CARD.name());
            click(importing, AlertDialog.BUTTON_POSITIVE);
        }

        // Only Shop arrives, so the valid Book row of bad.csv is not kept either.
        assertEquals(1, giftCards().size());
        GiftCard card = (GiftCard) giftCards().get(0);
        assertEquals("Shop", card.getName());
        assertEquals("AB12", card.getCode());
        String failure = message(latestDialog()).toLowerCase();
        assertTrue(failure, failure.contains("line 3") && failure.contains("column 2"));
    }

    @Test
    public void trialBackupFoundAtSetupIsRestoredAfterItsPin() {
        firstRun();
        giftCard("Trial").insert();
        // The backup folder is created first; backupTo returns whether the copy to the trial path
        // succeeded.
        new File(BackupUtils.DB_PATH).mkdirs();
        assertTrue(BackupUtils.backupTo(BackupUtils.DB_TRIAL_PATH));
        DbAdapter.getSingleInstance().deleteTables();

        // Setup continues with the question and answer entered, then moves on to TransferBackup.
        RecoverSetup setup = Robolectric.buildActivity(RecoverSetup.class,
                new Intent().putExtra("bundle_pass_key", "9999")).setup().get();
        ((EditText) setup.findViewById(R.id.et_secret_question)).setText(QUESTION);
        ((EditText) setup.findViewById(R.id.et_secret_answer)).setText(ANSWER);
        setup.findViewById(R.id.save_and_continus_2).performClick();
        TransferBackup transfer = next(setup, TransferBackup.class);
        // Two confirmations, then the PIN the trial backup was made under.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        typePin((HoloPasswordDialog) transfer.getSupportFragmentManager().findFragmentByTag("pass_dialog"), PIN);

        assertEquals("Trial", giftCards().get(0).getName());
        // After the transfer a done marker exists, the trial backup no longer counts as present,
        // and the flow moves on to the main tabs.
        assertTrue(new File(BackupUtils.DB_TRIAL_DONE_PATH).exists());
        assertFalse(BackupUtils.isTrialBackupExist());
        next(transfer, MainActivityTab.class);
    }
}
