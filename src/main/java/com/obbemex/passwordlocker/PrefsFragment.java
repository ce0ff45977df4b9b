/*
 * Builds the settings screen from an XML preference resource and ties each entry to the
 * database-backed SystemObject, so toggles, list choices and numeric dialogs are written back
 * through sysObj.update(). Checkbox and list changes arrive through a SharedPreferences listener
 * that dispatches by key. Button-like entries go through onPreferenceClick, which either starts
 * another activity or builds an AlertDialog. Storage actions first check the storage permission,
 * asking the host SettingFragmentActivity for it with a REQ_* code when it is missing, then check
 * that external storage is mounted before starting a background task. Restoring is a chain of
 * dialogs: pick a file, verify its master key if it differs from the current one, confirm, then
 * restore. The Pro flag decides which entries are enabled and how their summaries read.
 */
package com.obbemex.passwordlocker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.obbemex.passwordlocker.backup.BackupUtils;
import com.obbemex.passwordlocker.backup.CSVImportExportUtil;
import com.obbemex.passwordlocker.cloud.activity.CloudSettingActivity;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.helpers.PermissionHelper;
import com.obbemex.passwordlocker.helpers.PopUpUpgradeDialogHelper;
import com.obbemex.passwordlocker.language.AppLanguageUtil;
import com.obbemex.passwordlocker.language.AppLanguages;
import com.obbemex.passwordlocker.language.LanguageObject;
import com.obbemex.passwordlocker.model.DataObject;
import com.obbemex.passwordlocker.model.Model;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.pininput.HoloPasswordDialog;
import com.obbemex.passwordlocker.pininput.Utils;
import com.obbemex.passwordlocker.ui.AsyncTask.BackupDataAsyncTask;
import com.obbemex.passwordlocker.ui.AsyncTask.ClearDatabaseAsyncTask;
import com.obbemex.passwordlocker.ui.AsyncTask.ExportDataAsyncTask;
import com.obbemex.passwordlocker.ui.AsyncTask.ImportDataAsyncTask;
import com.obbemex.passwordlocker.ui.AsyncTask.PurgeDataAsyncTask;
import com.obbemex.passwordlocker.ui.AsyncTask.RestoreDataAsyncTask;
import com.obbemex.passwordlocker.ui.utils.AlertDialogUtils;
import com.obbemex.passwordlocker.ui.utils.FilesModTimeSort;
import com.obbemex.passwordlocker.ui.utils.LeftDaysValidator;
import com.obbemex.passwordlocker.ui.utils.PasswordWalletFolderHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements both the androidx and the framework click-listener interfaces; only the androidx
 * overload does any work, and the framework overload always returns false.
 */
public class PrefsFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener, android.preference.Preference.OnPreferenceClickListener {

    /**
     * Request codes passed to SettingFragmentActivity.requestStoragePermission when storage access
     * is missing; each one corresponds to one of the public runX methods below (backup, restore,
     * import, export, purge).
     */
    public static final int REQ_BACKUP_DATA         = 1;
    public static final int REQ_RESTORE_DATA        = 2;
    public static final int REQ_IMPORT_DATA         = 3;
    public static final int REQ_EXPORT_DATA         = 4;
    public static final int REQ_PURGE_ALL_DATA      = 5;

    private AppLanguages appLang;

    /**
     * Default SharedPreferences of the activity; the preference widgets persist their values here,
     * and the change listener copies them into sysObj.
     */
    private SharedPreferences sharedPref;
    private CheckBoxPreference hidePassword;
    private CheckBoxPreference chkBoxStealthModePrefs;
    private CheckBoxPreference enableSelfErase;
    private ListPreference randmPassLenListPref;
    private ListPreference lookAheadListPref;

    /**
     * Row of app settings loaded from the database; every save goes through sysObj.update(), and
     * it is reloaded in onResume so values written while the screen was hidden are picked up.
     */
    private SystemObject sysObj;

    private Dialog dialog;

    /**
     * Gate for the stealth-mode listener branch: it is set only by the stealth dialog's positive
     * button, so checkbox changes made while the dialog is being prepared do not switch the
     * launcher component.
     */
    private boolean isStealthModeClick = false;
    /**
     * Trial days left as text, filled by trialRemainingDaysCheck and read by
     * upgradeFullVersionOncreateSetup, so the check must run first.
     */
    private String remainingDays;

    private PreferenceCategory pMoreCategory;
    private PreferenceCategory pSecurityCategory;
    private PreferenceCategory pDMCategory;

    /**
     * EditTexts of the currently open numeric dialogs; EditFieldsTextWacher writes clamped values
     * back into them directly, so they must point at the dialog being edited.
     */
    private EditText etIntervalDays;
    private EditText etNumberOfAttempts;
    private EditText etPurgeOlderDays;

    /* to export and import data */
    private TextView tvSelectImportFile;
    /**
     * The import dialog's widgets are kept as fields because the file and type pickers, opened
     * from inside that dialog, write their choices into these labels.
     */
    private TextView tvSelectImportFileType;
    private CheckBox chkBoxIsHeaderPrinted;
    /**
     * Filled as a side effect of getTypeName; showSelctImportFileType reads mTypeList[which] after
     * its adapter has rendered rows, which is what fills the array first.
     */
    private String[] mTypeList;
    /**
     * The chosen import file and record type; both stay set after a dialog closes and are read by
     * toRunImPortData.
     */
    private File mImportFile;
    private Model.TYPE mModelType = null;

    /**
     * Import file list in the order shown in the picker, so a clicked position indexes the
     * matching file.
     */
    private List<File> fileList;
    private Preference backupData;
    private Preference restoreData;
    private Preference cloudSync;
    private Preference faqData;
    private Preference setNewMasterKey;
    private Preference changeSecretAnswer;
    private Preference purgeOlderData;
    private Preference clearAllDatabase;
    private Preference exportData;
    private Preference importData;
    private Preference expiryDateReminderFrequency;
    private Preference setNumberOfAttempts;
    private Preference prefsUpgradeFullVersion;
    private Preference visitUs;
    private Preference followUs;
    private Preference viewOurOtherApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The settings row is loaded before the setup helpers below, since each of them reads its
        // starting value from sysObj.
        sysObj = DbAdapter.getSingleInstance().getSystemObject();
        appLang = new AppLanguages();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        randomPassLenOnCreateSetup();
        hidePasswordOnCreateSetup();
        reminderFreqOnCreateSetup();
        setNewMasterKeyOnCreateSetup();
        enableSelfEraseOnCreateSetup();
        setNumberOfAttemptsOncreateSetup();
        lookAheadListPrefOnCreateSetup();

        // Preferences are looked up by key from R.xml.preferences; a missing key would give null
        // and fail at the first call on it.
        pMoreCategory = (PreferenceCategory) findPreference("sp_more_category");
        pMoreCategory.setIconSpaceReserved(false);
        pSecurityCategory = (PreferenceCategory) findPreference("sp_key_security_category");
        pDMCategory = (PreferenceCategory) findPreference("sp_data_category");
        backupData = findPreference("sp_key_backup_data");
        restoreData = findPreference("sp_key_restore_data");
        faqData = findPreference("sp_faq_data");
        cloudSync = findPreference("sp_key_cloud_sync");
        chkBoxStealthModePrefs = (CheckBoxPreference) findPreference("sp_key_stealth_mode");
        prefsUpgradeFullVersion = findPreference("sp_key_upgrade_full_version");

        // The upgrade entry is detached from its category here, yet it is still configured in the
        // non-Pro branch below, so its title, summary and listener are in place if it is shown
        // again.
        pMoreCategory.removePreference(prefsUpgradeFullVersion);

        // Pro builds only get the stealth summary. Other builds keep backup and restore enabled
        // but mark them pro-only, and their click handlers show the upgrade popup instead of
        // running; cloud sync and stealth mode are disabled outright.
        if (Constants.isPro()) {
            setStealthModeSummary();
        } else {
            backupData.setEnabled(true);
            restoreData.setEnabled(true);
            cloudSync.setEnabled(false);
            chkBoxStealthModePrefs.setEnabled(false);

            backupData.setSummary(R.string.pro_only);
            restoreData.setSummary(R.string.pro_only);
            cloudSync.setSummary(R.string.pro_only);
            chkBoxStealthModePrefs.setSummary(R.string.pro_only);

            // Must come before upgradeFullVersionOncreateSetup, which puts remainingDays into the
            // upgrade summary.
            trialRemainingDaysCheck();
            upgradeFullVersionOncreateSetup();
        }
        chkBoxStealthModePrefs.setOnPreferenceClickListener(this);
        stealthModeOnCreateSetup();

        changeSecretAnswer = findPreference("sp_key_set_secret_ques_ans");
        changeSecretAnswer.setOnPreferenceClickListener(this);

        cloudSync.setOnPreferenceClickListener(this);
        backupData.setOnPreferenceClickListener(this);
        restoreData.setOnPreferenceClickListener(this);

        purgeOlderData = findPreference("sp_key_purge_all_data");
        purgeOlderData.setOnPreferenceClickListener(this);

        viewOurOtherApp = findPreference("sp_key_view_our_other_app");
        viewOurOtherApp.setOnPreferenceClickListener(this);
        pMoreCategory.removePreference(viewOurOtherApp);

        clearAllDatabase = findPreference("sp_key_clear_database");
        clearAllDatabase.setOnPreferenceClickListener(this);

        importData = findPreference("sp_key_import_data");
        importData.setOnPreferenceClickListener(this);

        exportData = findPreference("sp_key_export_data");
        exportData.setOnPreferenceClickListener(this);

        faqData.setOnPreferenceClickListener(this);

        // Stealth mode and cloud sync are removed from their categories after their listeners are
        // attached, so they are not shown on this screen.
        pSecurityCategory.removePreference(chkBoxStealthModePrefs);
        pDMCategory.removePreference(cloudSync);

        visitUs = findPreference("mVisitUs");
        followUs = findPreference("mFollowUs");
        visitUs.setOnPreferenceClickListener(this);
        followUs.setOnPreferenceClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and again in onStart, since onStop and onDestroyView unregister it.
        sharedPref.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * Pairs with onStop: the listener is registered for every visible period of the fragment and
     * removed when it stops.
     */
    @Override
    public void onStart() {
        super.onStart();
        sharedPref.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * Also unregisters when the view is destroyed; unregistering a listener that is not registered
     * has no effect.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sharedPref.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    private void stealthModeOnCreateSetup() {

    }

    /**
     * Shows the stored look-ahead value in the list; later selections reach onLookAheadChanged
     * through the preference listener.
     */
    private void lookAheadListPrefOnCreateSetup() {

        lookAheadListPref = (ListPreference) findPreference("sp_key_exp_reminder_look_ahead");
        String remLookAhead = sysObj.getRemLookAhead();
        lookAheadListPref.setValue(remLookAhead);
        lookAheadListPref.setOnPreferenceClickListener(this);
    }

    private void setNumberOfAttemptsOncreateSetup() {
        setNumberOfAttempts = findPreference("sp_key_set_number_of_attempt");
        setNumberOfAttempts.setOnPreferenceClickListener(this);
    }

    /**
     * Self-erase is stored as a numeric string; any nonzero value checks the box, e.g. "1" gives
     * checked and "0" gives unchecked. A non-numeric value makes Integer.valueOf throw.
     */
    private void enableSelfEraseOnCreateSetup() {
        enableSelfErase = (CheckBoxPreference) findPreference("sp_key_enable_self_erase");
        int i = Integer.valueOf(sysObj.getIsSelfErase());
        boolean show = (i == 0) ? false : true;
        enableSelfErase.setChecked(show);
        enableSelfErase.setOnPreferenceClickListener(this);
    }

    private void setNewMasterKeyOnCreateSetup() {
        setNewMasterKey = findPreference("sp_key_set_new_master_key");
        setNewMasterKey.setOnPreferenceClickListener(this);
    }

    private void reminderFreqOnCreateSetup() {
        expiryDateReminderFrequency = findPreference("sp_key_exp_reminder_frequency");
        expiryDateReminderFrequency.setOnPreferenceClickListener(this);
    }

    private void viewOurOtherAppIntent() {

    }

    /**
     * Summary is built as desc_1, tab, days, tab, desc_2; with 12 days left the middle reads
     * "\t12\t".
     */
    private void upgradeFullVersionOncreateSetup() {

        prefsUpgradeFullVersion.setTitle(getString(R.string.sp_upgrade_to_full_version));
        prefsUpgradeFullVersion.setSummary(getString(R.string.sp_trial_version_desc_1)
                + "\t" + remainingDays + "\t"
                + getString(R.string.sp_trial_version_desc_2));

        prefsUpgradeFullVersion.setOnPreferenceClickListener(this);
    }

    /**
     * The summary embeds the value of sysObj.getPass() between the two string parts, preceded by
     * an asterisk.
     */
    private void setStealthModeSummary() {

        String summary = getResources().getString(R.string.sp_stealth_mode_summary_part_1)
                + "\t*" + sysObj.getPass() + "\t"
                + getResources().getString(R.string.sp_stealth_mode_summary_part_2);
        chkBoxStealthModePrefs.setSummary(summary);
    }

    /**
     * The stored length is shown both as the selected list value and appended to the summary, e.g.
     * 12 gives summary text ending in "12".
     */
    private void randomPassLenOnCreateSetup() {
        randmPassLenListPref = (ListPreference) findPreference("sp_key_list_randm");
        String randLength = String.valueOf(sysObj.getRandPassLen());

        randmPassLenListPref.setValue(randLength);
        randmPassLenListPref.setSummary(getString(R.string.sp_randm_pass_len_summary)
                + randLength);
        randmPassLenListPref.setOnPreferenceClickListener(this);

    }

    /**
     * The checkbox mirrors the stored flag directly: 1 means checked, any other value unchecked.
     * The value from getIsHidePass is replaced by the same comparison on the next line.
     */
    private void hidePasswordOnCreateSetup() {
        hidePassword = (CheckBoxPreference) findPreference("sp_key_hide_password");

        int hidePass = sysObj.getShowPass();
        boolean show = getIsHidePass();
        show = (hidePass == 1) ? true : false;
        hidePassword.setChecked(show);
        hidePassword.setOnPreferenceClickListener(this);
    }

    private boolean getIsHidePass() {

        int showPass = sysObj.getShowPass();
        return (showPass == 1) ? true : false;
    }

    /**
     * Maps the stored language number to a language. An unknown number is reset to "0" and English
     * is applied instead. When the locale actually changes, the app restarts at MainActivityTab so
     * every screen reloads its strings.
     */
    private void updateAppLocale(SharedPreferences sharedPreferences) {

        boolean state = false;
        String languageNumber = sharedPreferences.getString("sp_key_language", "0");
        LanguageObject lo = appLang.getLanguageObjectByNum(languageNumber);

        if (lo != null) {
            state = AppLanguageUtil.newInstance().setAppLocale(getActivity(), lo.getLanguage());
        } else {
            // commit() writes synchronously, so the reset is stored before the locale is applied.
            sharedPreferences.edit().putString("sp_key_language", "0").commit();
            state = AppLanguageUtil.newInstance().setAppLocale(getActivity(), "en");
        }

        // The current activity is finished before the new one is started; FLAG_ACTIVITY_CLEAR_TOP
        // clears any existing MainActivityTab and the screens above it.
        if (state) {
            Intent intent = new Intent(getActivity(), MainActivityTab.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().finish();
            getActivity().startActivity(intent);
        }
    }

    /**
     * Copies the list value into sysObj as a string; the default "0" is used only when the key is
     * absent.
     */
    private void onLookAheadChanged(SharedPreferences sharedPreferences) {

        String lookAhead = sharedPreferences.getString("sp_key_exp_reminder_look_ahead", "0");
        sysObj.setRemLookAhead(lookAhead);
        sysObj.update();
    }

    /**
     * The boolean preference is stored in the database as "1" or "0", the form
     * enableSelfEraseOnCreateSetup parses back.
     */
    private void enableSelfErase(SharedPreferences sharedPreferences) {

        String selfErase = (sharedPreferences.getBoolean("sp_key_enable_self_erase", false)) ? "1" : "0";
        sysObj.setIsSelfErase(selfErase);
        sysObj.update();
    }

    /**
     * Opens the trial-expired screen in a fresh task (NEW_TASK with CLEAR_TASK) and finishes this
     * activity, so back navigation cannot return to the settings.
     */
    private void alertDialogForOurOfPeriod() {

        Intent intent = new Intent(getActivity(), TrialExpired.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        sysObj = DbAdapter.getSingleInstance().getSystemObject();
    }

    @Override
    public void onStop() {
        super.onStop();
        sharedPref.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Switches the LoginActivity component of the running build on or off through the
     * PackageManager. The package and class names are picked by the Pro flag, so each build only
     * touches its own component. Stealth on passes false (disable), stealth off passes true. The
     * gate flag is cleared afterwards.
     */
    private void onStealthModeChanged(SharedPreferences sharedPreferences) {

        String pkageName;
        if (Constants.isPro()) {
            pkageName = "com.obbemex.passwordlockerpro";
        } else {
            pkageName = "com.obbemex.passwordlocker";
        }

        String className;
        if (Constants.isPro()) {
            className = "com.obbemex.passwordlockerpro.LoginActivity";
        } else {
            className = "com.obbemex.passwordlocker.LoginActivity";
        }

        // Reads the stored value rather than the checkbox, so the result depends on what the
        // stealth dialog last persisted.
        boolean stealthModePref = sharedPreferences.getBoolean("sp_key_stealth_mode", false);

        PackageManager packageManager = getActivity().getPackageManager();
        if (stealthModePref) {
            Utils.System.setComponentEnabled(pkageName, className, packageManager, false);
        } else {
            Utils.System.setComponentEnabled(pkageName, className, packageManager, true);
        }

        isStealthModeClick = false;
    }

    /**
     * Single listener for every preference change on this screen. Keys are matched ignoring case.
     * The stealth key is acted on only while isStealthModeClick is set, and keys not listed here
     * are ignored.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            if (key.equalsIgnoreCase("sp_key_hide_password")) {
                onHidePassChanged(sharedPreferences);
            } else if (key.equalsIgnoreCase("sp_key_list_randm")) {
                onPasswordLengthChanged(sharedPreferences);
            } else if (key.equalsIgnoreCase("sp_key_stealth_mode")
                    && isStealthModeClick) {
                onStealthModeChanged(sharedPreferences);
            } else if (key.equalsIgnoreCase("sp_key_enable_self_erase")) {
                enableSelfErase(sharedPreferences);
            } else if (key.equalsIgnoreCase("sp_key_exp_reminder_look_ahead")) {
                onLookAheadChanged(sharedPreferences);
            } else if (key.equalsIgnoreCase("sp_key_language")) {
                updateAppLocale(sharedPreferences);
            }
        }
    };

    /**
     * Updates the summary with the raw string first, then parses it and stores it as an int. A
     * selection of "16", for example, gives summary text ending in "16" and randPassLen 16. An
     * empty or non-numeric value makes parseInt throw.
     */
    private void onPasswordLengthChanged(SharedPreferences sharedPreferences) {
        String passLength = sharedPreferences.getString("sp_key_list_randm", "");
        randmPassLenListPref.setSummary(getString(R.string.sp_randm_pass_len_summary)
                + passLength);

        int num = Integer.parseInt(passLength);
        sysObj.setRandPassLen(num);
        sysObj.update();
    }

    /**
     * Checked maps to 1 and unchecked to 0, the same encoding hidePasswordOnCreateSetup reads at
     * startup.
     */
    private void onHidePassChanged(SharedPreferences sharedPreferences) {

        boolean checked = sharedPreferences.getBoolean("sp_key_hide_password", true);
        int passFlag = (checked == true) ? 1 : 0;
        sysObj.setShowPass(passFlag);
        sysObj.update();
    }

    /**
     * The toolbar home button closes the host activity instead of popping a back stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public boolean onPreferenceClick(android.preference.Preference preference) {
        return false;
    }

    /**
     * Routes clicks by preference key, ignoring case. Keys whose value changes are handled by the
     * preference listener are left empty here. Only the upgrade popup branches return true; every
     * other path returns false, so default click handling still runs, including the checkbox
     * toggle.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String prefKey = preference.getKey();
        if (prefKey.equalsIgnoreCase("sp_key_stealth_mode")) {
            stealthModOnClick();
        } else if (prefKey.equalsIgnoreCase("sp_key_cloud_sync")) {
            showCloudDialog();
        } else if (prefKey.equalsIgnoreCase("sp_key_set_new_master_key")) {
            setNewMasterKey();
        } else if (prefKey.equalsIgnoreCase("sp_key_set_secret_ques_ans")) {
            setNewSecretQuesAndAns();
        } else if (prefKey.equalsIgnoreCase("sp_key_enable_self_erase")) {
            // handled by the shared preference change listener
        } else if (prefKey.equalsIgnoreCase("sp_key_set_number_of_attempt")) {
            setNumberOfAttempts();
        } else if (prefKey.equalsIgnoreCase("sp_key_backup_data")) {
            // Non-Pro builds show the upgrade popup and stop here, before any permission request.
            if (!Constants.isPro()) {
                showPopupUpgrade();
                return true;
            }
            // With permission already granted the action runs at once; otherwise the host activity
            // is asked to request it, tagged with the matching REQ_* code.
            if (preCheckGrantedStorage()) {
                runBackupData();
            } else {
                ((SettingFragmentActivity) getActivity()).requestStoragePermission(REQ_BACKUP_DATA);
            }
        } else if (prefKey.equalsIgnoreCase("sp_key_restore_data")) {
            if (!Constants.isPro()) {
                showPopupUpgrade();
                return true;
            }
            if (preCheckGrantedStorage()) {
                runRestoreData();
            } else {
                ((SettingFragmentActivity) getActivity()).requestStoragePermission(REQ_RESTORE_DATA);
            }
        } else if (prefKey.equalsIgnoreCase("sp_key_import_data")) {
            if (preCheckGrantedStorage()) {
                runImportData();
            } else {
                ((SettingFragmentActivity) getActivity()).requestStoragePermission(REQ_IMPORT_DATA);
            }
        } else if (prefKey.equalsIgnoreCase("sp_key_export_data")) {
            if (preCheckGrantedStorage()) {
                runExportData();
            } else {
                ((SettingFragmentActivity) getActivity()).requestStoragePermission(REQ_EXPORT_DATA);
            }
        } else if (prefKey.equalsIgnoreCase("sp_key_purge_all_data")) {
            if (preCheckGrantedStorage()) {
                runPurgeAllData();
            } else {
                ((SettingFragmentActivity) getActivity()).requestStoragePermission(REQ_PURGE_ALL_DATA);
            }
        } else if (prefKey.equalsIgnoreCase("sp_key_clear_database")) {
            clearAllDatabaseDialog();
        } else if (prefKey.equalsIgnoreCase("sp_key_exp_reminder_look_ahead")) {
            // handled by the shared preference change listener
        } else if (prefKey.equalsIgnoreCase("sp_key_exp_reminder_frequency")) {
            showReminderFrequencyDialg();
        } else if (prefKey.equalsIgnoreCase("sp_key_upgrade_full_version")) {
            showPopupUpgrade();
        } else if (prefKey.equalsIgnoreCase("sp_key_view_our_other_app")) {
            viewOurOtherAppIntent();
        } else if (prefKey.equalsIgnoreCase("sp_faq_data")) {
            viewFaq();
        } else if (prefKey.equalsIgnoreCase("mVisitUs")) {
            visitUs();
        } else if (prefKey.equalsIgnoreCase("mFollowUs")) {
            followUs();
        }
        return false;
    }

    /**
     * The popup helper is created per call with the current activity.
     */
    private void showPopupUpgrade() {
        PopUpUpgradeDialogHelper.newInstance(getActivity()).show();
    }

    // custom clicks
    private void visitUs() {
        Intent facebookIntent = getOpenFacebookIntent(getActivity());
        startActivity(facebookIntent);
    }

    private void followUs() {
        Intent facebookIntent = getOpenTwitter();
        startActivity(facebookIntent);
    }

    // methods facebook twitter
    public static Intent getOpenFacebookIntent(Context context) {

        // getApplicationInfo throws when the app package is not installed, so the catch below
        // returns the web page intent in that case.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            // A disabled app also gets the web intent, since the app-scheme link could not be
            // opened by it.
            if (ai == null || !ai.enabled) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleVendor"));
            }

            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleVendor")); //catches and opens a url to the desired page
        }
    }

    /**
     * Always a web intent; unlike the other social link, no installed app is checked for.
     */
    public static Intent getOpenTwitter() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/user?screen_name=ExampleVendor"));
    }

    /**
     * Opens the FAQ page with ACTION_VIEW, leaving the choice of browser to the system.
     */
    private void viewFaq() {

        Uri uri = Uri.parse("http://www.vendor.example/support/faq");

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Export dialog listing the category names from R.array.st_category_list. The clicked index is
     * turned into a record type by getType, so the array order must match getType's switch: index
     * 0 is WEBSITE, 8 is OTHERS.
     */
    private void exportData() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.sp_export_data_dialog_title));

        String[] tyList = getResources().getStringArray(R.array.st_category_list);

        builder.setItems(tyList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // An index outside 0..8 gives a null type, which would then be passed to the
                // export task.
                Model.TYPE type = getType(which);
                new ExportDataAsyncTask(getActivity(), type).execute();
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same export flow, but the list is drawn by MyTypeAdapter, which takes both labels and types
     * by position rather than from the passed list.
     */
    private void exportData2() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.sp_export_data_dialog_title));

        Model.TYPE[] typeList = Model.TYPE.values();

        final MyTypeAdapter adapter = new MyTypeAdapter(getActivity(),
                android.R.layout.simple_list_item_1, Arrays.asList(typeList));

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final Model.TYPE type = adapter.getItem(which);
                new ExportDataAsyncTask(getActivity(), type).execute();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Import, export, restore, backup and purge share this shape: require mounted external
     * storage, make sure the app folder exists, then open the action's dialog or task; otherwise
     * show the unmounted notice.
     */
    public void runImportData() {
        if (isSDCardMounted()) {
            PasswordWalletFolderHelper.createFolder();
            importData();
        } else {
            alertDialogShow(R.string.sp_sd_card_unmounted);
        }
    }

    public void runExportData() {
        if (isSDCardMounted()) {
            PasswordWalletFolderHelper.createFolder();
            exportData();
        } else {
            alertDialogShow(R.string.sp_sd_card_unmounted);
        }
    }

    public void runRestoreData() {
        if (isSDCardMounted()) {
            PasswordWalletFolderHelper.createFolder();
            // restoreData throws when no backup list can be read, and every exception from it is
            // reported as "no backup file found".
            try {
                restoreData();
            } catch (Exception e) {
                alertDialogShow(R.string.sp_no_backup_file_found);
            }
        } else {
            alertDialogShow(R.string.sp_sd_card_unmounted);
        }
    }

    /**
     * True only when PermissionHelper reports the external storage permission as granted.
     */
    private boolean preCheckGrantedStorage() {
        PermissionHelper permissionHelper = PermissionHelper.newInstance(getActivity());
        if (permissionHelper.isGrantedExternalStorage()) {
            return true;
        }
        return false;
    }

    public void runBackupData() {
        if (isSDCardMounted()) {
            PasswordWalletFolderHelper.createFolder();
            backupData();
        } else {
            alertDialogShow(R.string.sp_sd_card_unmounted);
        }
    }

    public void runPurgeAllData() {
        if (isSDCardMounted()) {
            PasswordWalletFolderHelper.createFolder();
            purgeAllData();
        } else {
            alertDialogShow(R.string.sp_sd_card_unmounted);
        }
    }

    /**
     * Builds the import dialog, inflated with no parent because AlertDialog sets the layout
     * params. The header checkbox starts checked. The two labels open the file and type pickers,
     * which fill them in. The Import button runs only when both labels show a choice and a type is
     * set.
     */
    @SuppressLint("InflateParams")
    private void importData() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View alertDialogView = inflater.inflate(R.layout.import_layout_inflater, null);

        // These fields are replaced every time the dialog opens; the pickers write into whichever
        // dialog was opened last.
        tvSelectImportFile = (TextView) alertDialogView.findViewById(R.id.tv_select_import_file);
        tvSelectImportFileType = (TextView) alertDialogView.findViewById(R.id.tv_select_import_file_type);
        chkBoxIsHeaderPrinted = (CheckBox) alertDialogView.findViewById(R.id.chk_box_is_header_printed);
        chkBoxIsHeaderPrinted.setChecked(true);

        tvSelectImportFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelctImportFile();
            }
        });

        tvSelectImportFileType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelctImportFileType();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.sp_import_data_title));

        builder.setPositiveButton(getString(R.string.m_import), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Label lengths show whether a choice was made in this dialog; an empty label
                // means nothing was picked yet.
                int len1 = tvSelectImportFile.getText().toString().length();
                int len2 = tvSelectImportFileType.getText().toString().length();

                // mModelType and mImportFile are fields and survive between dialogs, but each
                // dialog's labels start empty. A file and a type must therefore be picked again in
                // every new dialog before import runs.
                if (mModelType != null && len1 > 0 && len2 > 0) {
                    boolean isCheck = chkBoxIsHeaderPrinted.isChecked();
                    toRunImPortData(isCheck);
                } else {
                    AlertDialogUtils.showNoticeDialog(getActivity(), getString(R.string.nothing_to_import));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(alertDialogView);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Lists all Model.TYPE values through MyTypeAdapter. A click stores the type from
     * getType(which) and copies the matching name from mTypeList into the import dialog's label.
     */
    protected void showSelctImportFileType() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_record_type));

        Model.TYPE[] typeList = Model.TYPE.values();

        final MyTypeAdapter adapter = new MyTypeAdapter(getActivity(),
                android.R.layout.simple_list_item_1, Arrays.asList(typeList));

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mModelType = adapter.getItem(which);
                // mTypeList is non-null here because the adapter's getView calls getTypeName,
                // which loads it, before any row can be clicked.
                tvSelectImportFileType.setText(mTypeList[which]);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Hands the stored type, file and header flag to the background import task; the header flag
     * comes from the import dialog's checkbox.
     */
    protected void toRunImPortData(boolean headerPrinted) {

        new ImportDataAsyncTask(getActivity(),
                mModelType, mImportFile, headerPrinted).execute();
    }

    /**
     * Fetches importable files, orders them with fileListSorting and shows their names. The
     * clicked position indexes the sorted list, so sorting must happen before the adapter is
     * built. An empty list shows a notice instead of an empty picker.
     */
    protected void showSelctImportFile() {

        fileList = CSVImportExportUtil.getImportFiles();

        if (fileList.size() > 0) {

            fileList = fileListSorting(fileList);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.select_file_to_import));

            final FileAdapter adapter = new FileAdapter(getActivity(),
                    android.R.id.text1, fileList);

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // fileList is a field, so the click reads the same sorted list the adapter
                    // displays.
                    mImportFile = fileList.get(which);
                    tvSelectImportFile.setText(mImportFile.getName());
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            AlertDialogUtils.showNoticeDialog(getActivity(), getString(R.string.nothing_to_import));
        }
    }

    /**
     * Copies the list into an array, has FilesModTimeSort order it, then writes the result back
     * into the same list object, which is also returned. The write-back loop assumes the sorted
     * array is no longer than the list.
     */
    private List<File> fileListSorting(List<File> fileList) {

        File[] fileArr = new File[fileList.size()];
        for (int i = 0; i < fileList.size(); i++) {
            fileArr[i] = fileList.get(i);
        }
        fileArr = FilesModTimeSort.sortings(fileArr);

        for (int i = 0; i < fileArr.length; i++) {
            fileList.set(i, fileArr[i]);
        }

        return fileList;
    }

    private void setNewSecretQuesAndAns() {

        Intent j = new Intent(getActivity(), RecoverSetup.class);
        startActivity(j);
    }

    private void setNewMasterKey() {

        Intent intent = new Intent(getActivity(), ChangePassActivity.class);
        startActivity(intent);
    }

    /**
     * Purge dialog prefilled with the saved day count. Empty input and negative numbers show a
     * notice and clear the field. Zero or more is saved to sysObj and then passed to the purge
     * task; for example, "30" stores "30" and purges with 30.
     */
    private void purgeAllData() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View alertDialogView = inflater.inflate(R.layout.purge_data_inflater, null);

        etPurgeOlderDays = (EditText) alertDialogView.findViewById(R.id.et_purch_older_days);
        String purgeDays = sysObj.getPurgeDays();
        etPurgeOlderDays.setText(purgeDays);
        // The watcher does not clamp this field: its switch covers only the interval and attempts
        // ids.
        etPurgeOlderDays.addTextChangedListener(new EditFieldsTextWacher(etPurgeOlderDays));
        builder.setTitle(getString(R.string.sp_purge_data));
        builder.setPositiveButton(getString(R.string.sp_purge), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (etPurgeOlderDays.getText().toString().trim().length() > 0) {
                    String strNumberDays = etPurgeOlderDays.getText().toString().trim();
                    // Integer.valueOf throws on text that is not a plain integer, such as "1.5".
                    int numberOfDays = Integer.valueOf(strNumberDays);
                    // The two conditions together accept only negative numbers, so 0 goes to the
                    // else branch and is purged.
                    if (numberOfDays <= 0 && numberOfDays != 0) {
                        alertDialogShow(R.string.number_of_day_is_required);
                        etPurgeOlderDays.setText("");
                    } else {
                        sysObj.setPurgeDays(strNumberDays);
                        sysObj.update();
                        purgeOlderData(numberOfDays);
                    }
                } else {
                    alertDialogShow(R.string.number_of_day_is_required);
                    etPurgeOlderDays.setText("");
                }
            }
        });
        builder.setView(alertDialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Runs after show() so the cursor lands after the prefilled text and the field takes
        // focus.
        etPurgeOlderDays.setSelection(etPurgeOlderDays.length());
        etPurgeOlderDays.requestFocus();
    }

    /**
     * The day count is passed as the task's execute argument.
     */
    protected void purgeOlderData(int numberOfDays) {
        new PurgeDataAsyncTask(getActivity()).execute(numberOfDays);
    }

    protected void alertDialogShow(int stringID) {
        AlertDialogUtils.showNoticeDialog(getActivity(), getString(stringID));
    }

    /**
     * Confirmation dialog; only OK starts the clear-database task.
     */
    private void clearAllDatabaseDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.sp_clear_database_title);
        builder.setMessage(R.string.sp_clear_database_msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clearAllDatabase();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Starts ClearDatabaseAsyncTask with both boolean options false.
     */
    protected void clearAllDatabase() {
        new ClearDatabaseAsyncTask(getActivity(), false, false).execute();
    }

    /**
     * Attempts dialog prefilled from sysObj. The watcher clamps typed values above 100 down to
     * "100". Save stores the text when it is above 9, so the values stored through here run from
     * 10 to 100. Empty input or 9 and below shows the required notice.
     */
    private void setNumberOfAttempts() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View alertDialogView = inflater.inflate(R.layout.number_of_attempts_inflater, null);

        etNumberOfAttempts = (EditText) alertDialogView.findViewById(R.id.et_number_of_attempts);

        String numberOfAttempts = sysObj.getNumAttempt();
        etNumberOfAttempts.setText(numberOfAttempts);
        etNumberOfAttempts.addTextChangedListener(new EditFieldsTextWacher(etNumberOfAttempts));
        builder.setTitle(getResources().getString(R.string.sp_set_number_of_attempt_title));

        builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Integer.valueOf runs only when the text is non-empty, because && stops at the
                // first false.
                if (etNumberOfAttempts.getText().toString().length() > 0
                        && Integer.valueOf(etNumberOfAttempts.getText().toString()) > 9) {

                    String strNumberOfAttempts = etNumberOfAttempts.getText().toString();
                    int numberOfAttempts = Integer.valueOf(strNumberOfAttempts);
                    if (numberOfAttempts < 101 || numberOfAttempts > 9) {
                        sysObj.setNumAttempt(strNumberOfAttempts);
                        sysObj.update();
                    }
                } else {
                    alertDialogShow(R.string.sp_number_of_attempts_is_required);
                }
            }
        });
        builder.setView(alertDialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        etNumberOfAttempts.setSelection(etNumberOfAttempts.length());
        etNumberOfAttempts.requestFocus();
    }

    /**
     * Checks the mount state again before creating the folder and starting the backup task.
     */
    private void backupData() {

        if (isSDCardMounted()) {
            PasswordWalletFolderHelper.createFolder();
            new BackupDataAsyncTask(getActivity()).execute();
        } else {
            alertDialogShow(R.string.sp_sd_card_unmounted);
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only media and removed storage give false.
     */
    private boolean isSDCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Shows the backup files for selection. A null list throws, which runRestoreData reports as no
     * backup found; an empty list shows the same notice. The files are sorted by FilesModTimeSort,
     * and each name is shown as a date when the part before ".db" is a number.
     */
    private void restoreData() {
        File[] fileList = BackupUtils.getBackupFiles();
        if (fileList == null) {
            throw new NullPointerException("No Backup File Found");
        }
        if (fileList.length > 0) {
            List<File> listNewSortedFile = new ArrayList<File>();
            for (File file : fileList) {
                listNewSortedFile.add(file);
            }
            if (listNewSortedFile.size() == 0) {
                throw new NullPointerException("No backup data");
            }

            File[] fileArr = new File[listNewSortedFile.size()];
            for (int i = 0; i < listNewSortedFile.size(); i++) {
                fileArr[i] = listNewSortedFile.get(i);
            }
            // The dialog items are built from this sorted array, so the clicked index also picks
            // the file from it.
            final File[] newSortedFile = FilesModTimeSort.sortings(fileArr);

            String fileNmae[] = new String[newSortedFile.length];

            for (int i = 0; i < newSortedFile.length; i++) {
                // split takes a regex, so the dot matches any character; "1500.db" gives "1500",
                // and a name without a match is kept whole.
                fileNmae[i] = newSortedFile[i].getName().split(".db")[0];
            }

            // backup files named by timestamp are shown as formatted dates
            Object listNames[] = new Object[fileNmae.length];
            // Numeric names become Long so they can be formatted as dates; other names stay
            // strings. "backup" stays "backup".
            for (int i = 0; i < fileNmae.length; i++) {
                try {
                    listNames[i] = Long.valueOf(fileNmae[i]);
                } catch (NumberFormatException exception) {
                    listNames[i] = fileNmae[i];
                }
            }

            Object listFormatedNames[] = new Object[listNames.length];
            // Formats the number as epoch milliseconds in the device's time zone, e.g. "yyyy-MM-dd
            // HH:mm:ss". The Long's toString gives the digits back, so only numeric names pass the
            // parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < listNames.length; i++) {
                try {
                    listFormatedNames[i] = sdf.format(Long.valueOf(listNames[i].toString()));
                } catch (NumberFormatException exception) {
                    listFormatedNames[i] = listNames[i];
                }
            }

            String listNamesStr[] = new String[listFormatedNames.length];

            for (int i = 0; i < listFormatedNames.length; i++) {
                listNamesStr[i] = listFormatedNames[i].toString();
            }

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.sp_select_backup_file)
                    .setItems(listNamesStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index comes from the same sorted array the labels were built
                            // from.
                            selectedRestore(newSortedFile[which]);
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {

            alertDialogShow(R.string.sp_no_backup_file_found);
        }
    }

    /**
     * BackupUtils.restore returning null counts as a failed read; otherwise the master key is
     * checked before any data is replaced.
     */
    protected void selectedRestore(File selectedFile) {

        DataObject dto = BackupUtils.restore(selectedFile);
        if (dto != null) {
            conformMasterKey(dto);
        } else {
            alertDialogShow(R.string.sp_data_restore_failure);
        }
    }

    /**
     * If the backup's stored password matches the current master password, restoring is confirmed
     * directly. Otherwise the user must enter the backup's master key in a HoloPasswordDialog in
     * VERIFY_MODE. A correct entry leads to the confirmation dialog; a wrong one shows an alert
     * that calls back into this method.
     */
    private void conformMasterKey(final DataObject dto) {
        final SystemObject systemDTO = dto.getSystem();

        boolean isPswrdMatch = systemDTO.isPasswordMatch(DbAdapter
                .getSingleInstance().getSystemObject().getPass());


        if (isPswrdMatch) {
            showDialgConformRestore(dto);
        } else {
            final HoloPasswordDialog mHoloPasswordDialog = HoloPasswordDialog.newInstance(
                    HoloPasswordDialog.MODE.VERIFY_MODE,
                    4, 16);
            FragmentManager fm = getChildFragmentManager();
            Fragment prev = fm.findFragmentByTag("pass_dialog");

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // Removes an earlier dialog with the same tag so only one password prompt is attached.
            if (prev != null) {
                getChildFragmentManager().beginTransaction().remove(prev).commit();
            }

            mHoloPasswordDialog.setResultListener(new HoloPasswordDialog.OnSetPassword() {
                @Override
                public void setPassword(HoloPasswordDialog dialog,
                                        String password) {
                    // The entered key is checked against the backup's SystemObject, not the
                    // current database.
                    boolean isPswrdMatch = systemDTO
                            .isPasswordMatch(password);
                    if (isPswrdMatch) {
                        showDialgConformRestore(dto);
                        dialog.dismiss();
                    } else {
                        showAlertDialogForWrongPass(dialog, dto);
                    }
                }

                @Override
                public void onDismiss() {

                }
            });

            // Shown in the child fragment manager under the tag looked up above.
            mHoloPasswordDialog.show(ft, "pass_dialog");
        }
    }

    /**
     * Dismisses the password prompt first, then tells the user the key was wrong. OK calls
     * conformMasterKey again, so the user can keep retrying; the alert has no cancel button.
     */
    protected void showAlertDialogForWrongPass(HoloPasswordDialog dialog, final DataObject dto) {

        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.incorrect_master_key);
        builder.setMessage(R.string.msg_key_entered_incorrect);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                conformMasterKey(dto);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Final confirmation; OK passes the restored DataObject to RestoreDataAsyncTask, and Cancel
     * leaves the database untouched.
     */
    private void showDialgConformRestore(final DataObject dto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.sp_restore_data_title);
        builder.setMessage(R.string.sp_restore_data_msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new RestoreDataAsyncTask(getActivity()).execute(dto);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showCloudDialog() {
        startActivity(new Intent(getActivity(), CloudSettingActivity.class));
    }


    /**
     * Reminder-frequency dialog. The watcher clamps typed values above 30 down to "30". Save
     * stores any value above 0, so the values stored through here run from 1 to 30. Empty input or
     * zero shows the required notice.
     */
    private void showReminderFrequencyDialg() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View alertDialogView = inflater.inflate(R.layout.reminder_frequency_inflater, null);

        etIntervalDays = (EditText) alertDialogView.findViewById(R.id.et_interval_days);
        String reminderFrequency = sysObj.getRemFreq();
        etIntervalDays.setText(reminderFrequency);
        etIntervalDays.addTextChangedListener(new EditFieldsTextWacher(etIntervalDays));
        builder.setTitle(getString(R.string.expiry_reminder_frequency));

        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Integer.valueOf only runs on non-empty text, because && short-circuits.
                if (etIntervalDays.getText().toString().length() > 0
                        && Integer.valueOf(etIntervalDays.getText().toString()) > 0) {

                    String strDaysMaxLen = etIntervalDays.getText().toString();
                    int maxLen = Integer.valueOf(strDaysMaxLen);
                    if (maxLen < 31 || maxLen > 0) {
                        sysObj.setRemFreq(strDaysMaxLen);
                        sysObj.update();
                    }
                } else {
                    alertDialogShow(R.string.sp_expiry_reminder_frequency_requried);
                }
            }
        });
        builder.setView(alertDialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        etIntervalDays.setSelection(etIntervalDays.length());
        etIntervalDays.requestFocus();
    }

    /**
     * Reads the stored stealth value and sets the checkbox to its opposite while the gate flag is
     * false, so the listener ignores that write. The positive button then sets the gate, puts the
     * checkbox back to the value read here and calls onStealthModeChanged. The button label reads
     * "enable" when the stored value was true and "disable" otherwise.
     */
    private void stealthModOnClick() {
        isStealthModeClick = false;
        final boolean stealthModePref = sharedPref.getBoolean("sp_key_stealth_mode", false);

        if (stealthModePref) {
            chkBoxStealthModePrefs.setChecked(false);
        } else {
            chkBoxStealthModePrefs.setChecked(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        View alertDialogView = inflater.inflate(R.layout.stealth_mode_info, null);
        builder.setTitle(getString(R.string.dialog_stealth_title));

        if (stealthModePref) {
            builder.setPositiveButton(getString(R.string.dialog_enable_stealth_mode), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The gate is set before setChecked so a resulting preference change also
                    // reaches onStealthModeChanged through the listener.
                    isStealthModeClick = true;
                    if (stealthModePref) {
                        chkBoxStealthModePrefs.setChecked(true);
                    } else {
                        chkBoxStealthModePrefs.setChecked(false);
                    }
                    onStealthModeChanged(sharedPref);
                }
            });
        } else {
            builder.setPositiveButton(getResources().getString(R.string.dialog_disable_stealth_mode), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isStealthModeClick = true;
                    if (stealthModePref) {
                        chkBoxStealthModePrefs.setChecked(true);
                    } else {
                        chkBoxStealthModePrefs.setChecked(false);
                    }
                    onStealthModeChanged(sharedPref);
                }
            });
        }
        builder.setView(alertDialogView);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A negative count leaves remainingDays unchanged; 0 or more is stored as text, e.g. 7 gives
     * "7".
     */
    private void trialRemainingDaysCheck() {

        int remainingDaysLeftNum = LeftDaysValidator.trialVersionLeftDays();

        if (remainingDaysLeftNum > -1) {
            remainingDays = String.valueOf(remainingDaysLeftNum);
        }
    }

    /**
     * Returns the category name at index 0..8 and null for other indexes. As a side effect it
     * reloads mTypeList, which the import type picker reads.
     */
    public String getTypeName(int which) {

        mTypeList = getResources().getStringArray(R.array.st_category_list);

        switch (which) {
            case 0:
                return mTypeList[0];

            case 1:
                return mTypeList[1];
            case 2:
                return mTypeList[2];

            case 3:
                return mTypeList[3];

            case 4:
                return mTypeList[4];

            case 5:
                return mTypeList[5];

            case 6:
                return mTypeList[6];

            case 7:
                return mTypeList[7];

            case 8:
                return mTypeList[8];

            default:
                return null;

        }
    }

    /**
     * Fixed index-to-type map that export and MyTypeAdapter rely on; its order must match
     * R.array.st_category_list so a label and its type share an index.
     */
    public Model.TYPE getType(int which) {

        switch (which) {
            case 0:
                return Model.TYPE.WEBSITE;
            case 1:
                return Model.TYPE.CREDIT_CARD;
            case 2:
                return Model.TYPE.BANK_ACCOUNT;
            case 3:
                return Model.TYPE.EMAIL;
            case 4:
                return Model.TYPE.PASSPORT;
            case 5:
                return Model.TYPE.ID_DOCUMENT;
            case 6:
                return Model.TYPE.MEMBERSHIP;
            case 7:
                return Model.TYPE.GIFT_CARD;
            case 8:
                return Model.TYPE.OTHERS;

            default:
                return null;

        }
    }

    /**
     * Lists file names in the file import dialog
     */
    public class FileAdapter extends ArrayAdapter<File> {

        private LayoutInflater inflater;

        /**
         * Keeps a LayoutInflater from the context for building rows in getView.
         */
        public FileAdapter(Context context, int textViewResourceId,
                           List<File> objects) {
            super(context, textViewResourceId, objects);

            inflater = LayoutInflater.from(context);
        }

        /**
         * Reuses convertView when the list supplies one; each row shows only the file name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            File file = getItem(position);
            textView.setText(file.getName());

            return view;
        }
    }

    /**
     * Lists record types for the import and export dialogs
     */
    public class MyTypeAdapter extends ArrayAdapter<Model.TYPE> {

        private LayoutInflater inflater;

        public MyTypeAdapter(Context context, int textViewResourceId, List<Model.TYPE> objects) {
            super(context, textViewResourceId, objects);

            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns the type by position through getType rather than from the list passed to the
         * constructor, so positions beyond 8 give null.
         */
        @Override
        public Model.TYPE getItem(int position) {
            return getType(position);
        }

        /**
         * Reuses convertView when possible and labels each row with getTypeName, the same index
         * the click handler gives to getType.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(getTypeName(position));

            return view;
        }
    }

    /**
     * Clamps the numeric dialog fields while typing: interval days above 30 become "30" and
     * attempts above 100 become "100". The view id picks the rule, so ids outside the switch are
     * never clamped.
     */
    private class EditFieldsTextWacher implements TextWatcher {

        /**
         * Lengths recorded in onTextChanged; afterTextChanged parses only when the length is above
         * zero, so clearing a field does not parse an empty string.
         */
        private int mIntervalDayTextLen;
        private int mNumberOfAttemptsLen;

        private View view;

        EditFieldsTextWacher(View view) {
            this.view = view;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            switch (view.getId()) {
                case R.id.et_interval_days:
                    mIntervalDayTextLen = s.length();
                    break;

                case R.id.et_number_of_attempts:
                    mNumberOfAttemptsLen = s.length();
                    break;
            }
        }

        public void afterTextChanged(Editable s) {

            switch (view.getId()) {
                case R.id.et_interval_days:

                    // setText inside afterTextChanged fires the watcher again, but "30" is not
                    // above 30, so the second pass stops; the selection call moves the cursor to
                    // the end.
                    if (mIntervalDayTextLen > 0 && Integer.valueOf(s.toString()) > 30) {

                        etIntervalDays.setText("30");
                        etIntervalDays.setSelection(etIntervalDays.length());
                    }
                    break;

                case R.id.et_number_of_attempts:

                    // Same pattern as the interval field: "100" is not above 100, so the
                    // re-entrant call leaves the text unchanged.
                    if (mNumberOfAttemptsLen > 0 && Integer.valueOf(s.toString()) > 100) {

                        etNumberOfAttempts.setText("100");
                        etNumberOfAttempts.setSelection(etNumberOfAttempts.length());
                    }
                    break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
    }
}
