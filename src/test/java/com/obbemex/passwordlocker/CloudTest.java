/*
 * Drives the app's pro cloud paths under Robolectric: cloud choice, Dropbox and Google sign-in,
 * first setup with or without a database file on Drive, two-way sync merges, and the setup notice
 * and prompt. Most tests begin with firstRun, seed records with others, and mark Drive as signed
 * in with signedInToDrive. They then open the cloud screen through openCloudSetting, or request a
 * sync that runRequestedSync carries out as the sync manager would. The two shadows supply Google
 * tokens and rebuild google-http-client's null markers. Each test starts the Drive server and runs
 * AsyncTasks inline, and undoes the server setup afterwards.
 */
package com.obbemex.passwordlocker;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;
import com.google.common.primitives.UnsignedInteger;
import com.google.common.primitives.UnsignedLong;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.server.DriveStandInServer;
import com.obbemex.passwordlocker.cloud.CloudModel;
import com.obbemex.passwordlocker.cloud.activity.CloudSettingActivity;
import com.obbemex.passwordlocker.cloud.dropbox.DropBoxCloud;
import com.obbemex.passwordlocker.cloud.googledrive.GDriveAuthenticationActivity;
import com.obbemex.passwordlocker.cloud.googledrive.GDriveCloud;
import com.obbemex.passwordlocker.cloud.googledrive.GDriveEngine;
import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloud;
import com.obbemex.passwordlocker.cloud.iabstract.AbstractCloudEngine;
import com.obbemex.passwordlocker.cloud.sync.CloudSyncAdapter;
import com.obbemex.passwordlocker.cloud.sync.SyncConstants;
import com.obbemex.passwordlocker.cloud.sync.SyncService;
import com.obbemex.passwordlocker.cloud.ui.MyAlertDialog;
import com.obbemex.passwordlocker.cloud.utils.Utils;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.DataObject;
import com.obbemex.passwordlocker.model.Others;
import com.obbemex.passwordlocker.pininput.HoloPasswordDialog;
import com.obbemex.passwordlocker.pininput.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud choice, Dropbox and Google sign-in, first cloud setup, background sync, the cloud
 * prompt. All pro-only: each starts past Constants.isPro() (false here), where the pro build goes on.
 * Drive is the stand-in server on loopback; AsyncTasks run where they are started.
 */
@Config(shadows = {CloudTest.PlayServicesToken.class, CloudTest.HttpClientOnHostGuava.class})
public class CloudTest extends AppTestBase {

    // The account that the picker returns, and the name the token shadow builds its token from;
    // asserts expect "token-of-" plus this.
    private static final String USER = "me@example.com";
    // Namespace for reading android: attributes from the authenticator and sync adapter XML in
    // xmlAttribute.
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** Play services' token service, which this host lacks: a token for the account picked; a token dropped at once. */
    @Implements(GoogleAuthUtil.class)
    public static class PlayServicesToken {
        @Implementation
        protected static String getToken(Context context, Account account, String scope) {
            // The token is derived from the account, so a test can predict the stored secret: USER
            // gives "token-of-" + USER.
            return "token-of-" + account.name;
        }

        /**
         * Dropping a token does nothing, so no token state carries between calls.
         */
        @Implementation
        protected static void invalidateToken(Context context, String token) {
        }
    }

    /**
     * google-http-client 1.12 makes two of its null markers with Guava 13's asUnsigned, which the
     * Guava of this host (the one Robolectric needs) no longer has: the same markers, made without it.
     */
    @Implements(Data.class)
    public static class HttpClientOnHostGuava {
        @Implementation
        protected static void __staticInitializer__() {
            // Field names and values alternate, read in pairs by the loop below; most values come
            // from constructors, so each is a new object distinct from ordinary values of its
            // type.
            Object[] markers = {"NULL_BOOLEAN", new Boolean(true), "NULL_STRING", new String(),
                    "NULL_CHARACTER", new Character((char) 0), "NULL_BYTE", new Byte((byte) 0),
                    "NULL_SHORT", new Short((short) 0), "NULL_INTEGER", new Integer(0), "NULL_FLOAT", new Float(0),
                    "NULL_LONG", new Long(0), "NULL_DOUBLE", new Double(0), "NULL_BIG_INTEGER", new BigInteger("0"),
                    "NULL_UNSIGNED_INTEGER", UnsignedInteger.valueOf(0L), "NULL_UNSIGNED_LONG", UnsignedLong.valueOf("0"),
                    "NULL_BIG_DECIMAL", new BigDecimal("0"), "NULL_DATE_TIME", new DateTime(0)};
            // Maps each marker's class to that marker, for example Boolean.class to the Boolean
            // marker.
            ConcurrentHashMap<Class<?>, Object> cache = new ConcurrentHashMap<>();
            // Steps by two: markers[i] is a field name and markers[i + 1] is its value.
            for (int i = 0; i < markers.length; i += 2) {
                ReflectionHelpers.setStaticField(Data.class, (String) markers[i], markers[i + 1]);
                cache.put(markers[i + 1].getClass(), markers[i + 1]);
            }
            // Installed after the loop, so the cache holds exactly the markers just assigned.
            ReflectionHelpers.setStaticField(Data.class, "NULL_CACHE", cache);
        }
    }

    // JUnit makes a new test instance per test, so each test gets its own server and empty Drive
    // content.
    private final DriveStandInServer drive = new DriveStandInServer();
    private Application app;

    @Before
    public void startDrive() throws Exception {
        // start() gives the server's root URL, which is set before any screen or sync in the test
        // runs.
        System.setProperty(Drive.ROOT_URL_PROPERTY, drive.start());
        // The background part of each AsyncTask runs on the thread that starts it; results posted
        // to the main looper still need idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopDrive() {
        drive.stop();
        // Cleared, so nothing after this test reaches the stopped server.
        System.clearProperty(Drive.ROOT_URL_PROPERTY);
    }

    @Test
    public void cloudListOffersThreeGoogleSignInStoresKeysAndNoneClearsThem() {
        ActivityController<CloudSettingActivity> screen = openCloudSetting(firstRun());
        ListView list = screen.get().findViewById(android.R.id.list);
        String[] names = {"Dropbox", "Google Drive", "None"};
        int[] icons = {R.drawable.ic_dropbox, R.drawable.ic_googledrive, R.drawable.ic_none};
        // Rows come straight from the adapter, in the order Dropbox, Google Drive, None, each with
        // its icon as the first compound drawable.
        for (int i = 0; i < 3; i++) {
            CheckedTextView row = (CheckedTextView) list.getAdapter().getView(i, null, list);
            assertEquals(names[i], row.getText().toString());
            assertEquals(icons[i], shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
        }
        // With no cloud chosen yet, the None row at position 2 starts checked.
        assertEquals(2, list.getCheckedItemPosition());

        shadowOf(list).performItemClick(0);
        // Dropbox's AuthActivity is started from the application context, so it is read from the
        // app's shadow, not the screen's.
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Gives the device one Google account for the picker to offer.
        shadowOf(AccountManager.get(app)).addAccount(new Account(USER, "com.google"));
        shadowOf(list).performItemClick(1);
        GDriveAuthenticationActivity signIn = next(screen.get(), GDriveAuthenticationActivity.class);
        Intent picker = shadowOf(signIn).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.getAction());
        // Answers the account picker with the chosen name; the sign-in screen then gets the token
        // from PlayServicesToken, stores the name and token, and finishes.
        shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, USER));
        idle();
        assertTrue(signIn.isFinishing());
        // The keys are the account name, then its token.
        assertArrayEquals(new String[]{USER, "token-of-" + USER}, new GDriveEngine(app).getKeys());
        // Pausing and resuming makes the screen rebuild its rows, so the Drive label now carries
        // the authenticated mark.
        screen.pause().resume();
        assertEquals("Google Drive[" + app.getString(R.string.cloud_authenticated) + "]",
                ((CheckedTextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // Choosing None resets the cloud type, drops the Drive keys and returns Drive to not
        // authenticated.
        shadowOf(list).performItemClick(2);
        assertEquals(CloudModel.NONE, new CloudModel(app).getCloudType());
        assertNull(new GDriveEngine(app).getKeys());
        assertEquals(AbstractCloud.STATE_NOT_AUTHENTICATED, new GDriveCloud(app).getState());
    }

    @Test
    public void dropboxSignInReturnsToTheCloudScreenAndAnUnreachableDropboxLeavesSetupOpen() throws Exception {
        ActivityController<CloudSettingActivity> screen = openCloudSetting(firstRun());
        ListView list = screen.get().findViewById(android.R.id.list);
        shadowOf(list).performItemClick(0);
        Intent signIn = shadowOf(app).getNextStartedActivity();
        // The cloud screen pauses while Dropbox's sign-in is in front, as it would on a device.
        screen.pause();
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, signIn).setup();
        // The page AuthActivity opens carries a state value, which the reply below copies so that
        // it matches the request.
        Uri page = shadowOf(auth.get()).getNextStartedActivity().getData();
        // Delivers the sign-in reply as a new intent; the token travels in oauth_token_secret, and
        // the other values are fixed.
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect").buildUpon()
                .appendQueryParameter("oauth_token", "oauth2:").appendQueryParameter("oauth_token_secret", "dbx-token")
                .appendQueryParameter("uid", "42").appendQueryParameter("state", page.getQueryParameter("state")).build()));
        // Finishing shows the reply was accepted.
        assertTrue(auth.get().isFinishing());

        int closedPort;
        // Binding port 0 gets a free port; closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // HTTPS through a proxy at that closed port makes every Dropbox request fail to connect.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        DropBoxCloud dropbox = new DropBoxCloud(app);
        try {
            // Resuming after sign-in starts the cloud check, which cannot reach Dropbox.
            screen.resume();
            idle();
            // The cloud check could not run: setup stays open, so the next visit checks again.
            assertFalse(dropbox.isSetup());
            // Neither a setup dialog nor a progress dialog is left on screen after the failed
            // check.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Dropbox[" + app.getString(R.string.cloud_authenticated) + "]",
                    ((CheckedTextView) list.getAdapter().getView(0, null, list)).getText().toString());

            // A later visit in a new process, where the sign-in's answer is gone, keeps the stored sign-in.
            AuthActivity.result = null;
            // A second visit with no sign-in result still has the stored token and still cannot
            // complete setup.
            screen.pause().resume();
            idle();
        } finally {
            // Cleared in finally, so a failed assert cannot leave the proxy set for later tests.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // The token from the reply stays stored through both visits.
        assertEquals("dbx-token", dropbox.getEngine().getMySharedPreferences().getString(DropBoxCloud.PREFS_KEY_DROP_BOX_ACCESS_TOKEN, null));
        assertFalse(dropbox.isSetup());
    }

    @Test
    public void firstSetupWithNoCloudFileCompletesAndFirstSyncUploadsLocalRecords() throws Exception {
        MainActivityTab main = firstRun();
        others("Locker");
        signedInToDrive();
        openCloudSetting(main);
        // With no database file on Drive, opening the screen completes setup with no dialog.
        assertTrue(new GDriveCloud(app).isSetup());
        // Setup alone uploads nothing; the file appears only after the sync below.
        assertNull(drive.getContentByTitle(AbstractCloudEngine.MY_DATABASE));

        SyncService.sync(app);
        // The requested sync uploads the one local record and records a positive server sync
        // marker.
        runRequestedSync();
        assertEquals(Collections.singletonList("Locker"), cloudNames());
        assertTrue(SyncService.getServerSyncMarker(app) > 0);
    }

    @Test
    public void cloudFileFoundRecoversOnlyAfterTheCloudPin() throws Exception {
        MainActivityTab main = firstRun();
        others("Local only");
        DataObject cloud = new DataObject();
        // Starts the cloud copy from the current local data, then replaces its records with one
        // and its PIN with 5678, so it differs from local in both.
        cloud.load();
        cloud.getOthersList().clear();
        cloud.getOthersList().add(new Others("From cloud", "id", "pw", "", 0, UUID.randomUUID().toString(), 1, 0));
        cloud.getSystem().setPass("5678");
        // Stored on Drive under the app's database title as UTF-8 JSON, which is the form
        // cloudNames reads back.
        drive.putFile(AbstractCloudEngine.MY_DATABASE, "text/plain", DataObject.toJson(cloud).getBytes("UTF-8"));
        signedInToDrive();
        ActivityController<CloudSettingActivity> screen = openCloudSetting(main);

        // A found cloud file first brings a notice; confirming it leads to the key prompt.
        assertEquals(app.getString(R.string.cloud_database_exist_msg), message(latestDialog()));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.cloud_incorrect_key_msg), message(latestDialog()));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The local PIN 1234 is not the cloud file's PIN: the local records stay and the prompt
        // comes back.
        typePin(pinPad(screen.get()), PIN);
        assertEquals(Collections.singletonList("Local only"), localNames());
        assertEquals(app.getString(R.string.cloud_incorrect_key_msg), message(latestDialog()));

        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The cloud PIN unlocks the file: its records replace the local ones, and setup completes.
        typePin(pinPad(screen.get()), "5678");
        assertEquals(Collections.singletonList("From cloud"), localNames());
        assertEquals(app.getString(R.string.cloud_database_recover), message(latestDialog()));
        assertTrue(new GDriveCloud(app).isSetup());
    }

    @Test
    public void unreadableCloudFileIsNotRecoveredAndLocalRecordsStay() throws Exception {
        MainActivityTab main = firstRun();
        others("Local only");
        // Content that is not a serialized database, so recovery must fail.
        drive.putFile(AbstractCloudEngine.MY_DATABASE, "text/plain", "not a database".getBytes("UTF-8"));
        signedInToDrive();
        openCloudSetting(main);

        // Confirming the found file leads to a recovery error; local records are kept, and setup
        // stays open.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.cloud_database_recover_error), message(latestDialog()));
        assertEquals(Collections.singletonList("Local only"), localNames());
        assertFalse(new GDriveCloud(app).isSetup());
    }

    @Test
    public void syncMergesBothWaysNewerEditWinsAndMainListReloads() throws Exception {
        MainActivityTab main = firstRun();
        Others edited = others("Edited in cloud");
        Others older = others("Edited here");
        others("Added here");
        DataObject cloud = new DataObject();
        cloud.load();
        for (Others o : cloud.getOthersList()) {
            // Of two records present on both sides, one is a minute newer in the cloud and the
            // other a minute older, so each side wins one edit.
            if (o.getUuid().equals(edited.getUuid())) { o.setName("Cloud edit"); o.setModTime(o.getModTime() + 60000); }
            if (o.getUuid().equals(older.getUuid())) { o.setName("Old cloud copy"); o.setModTime(o.getModTime() - 60000); }
        }
        // "Added here" is only local and "Added in cloud" only in the cloud; the merge must keep
        // both.
        cloud.getOthersList().removeIf(o -> o.getName().equals("Added here"));
        cloud.getOthersList().add(new Others("Added in cloud", "id", "pw", "", 0, UUID.randomUUID().toString(), 1, 0));
        drive.putFile(AbstractCloudEngine.MY_DATABASE, "text/plain", DataObject.toJson(cloud).getBytes("UTF-8"));
        signedInToDrive();
        // Marked as already set up, so the sync merges instead of stopping for first setup.
        new GDriveCloud(app).setIsSetup(true);

        SyncService.sync(app);
        runRequestedSync();
        // Expected on both sides: the cloud's newer edit, the local newer edit, and both
        // additions, sorted by names().
        List<String> merged = Arrays.asList("Added here", "Added in cloud", "Cloud edit", "Edited here");
        assertEquals(merged, localNames());
        assertEquals(merged, cloudNames());
        assertTrue(SyncService.getServerSyncMarker(app) > 0);
        // The main list reloads on its own after the sync; this polls up to 100 × 50 ms, about 5
        // s, idling the looper each time.
        for (int i = 0; i < 100 && !listedNames(main).contains("Added in cloud"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(merged, listedNames(main));
    }

    @Test
    public void rejectedTokenOfAnAccountGoneFromTheDeviceSignsOutAndOpensCloudSetup() throws Exception {
        firstRun();
        signedInToDrive();
        // Only the token changes, to an empty one, and USER was never added to the device's
        // accounts in this test.
        new GDriveEngine(app).storeSecret("");
        new GDriveCloud(app).setIsSetup(true);

        SyncService.sync(app);
        runRequestedSync();
        // The sync signs Drive out, clears its keys and starts the cloud screen for a new sign-in.
        assertEquals(AbstractCloud.STATE_NOT_AUTHENTICATED, new GDriveCloud(app).getState());
        assertNull(new GDriveEngine(app).getKeys());
        assertEquals(CloudSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setupNotCompletedNoticeGoesWhenCloudSetupOpens() throws Exception {
        firstRun();
        // A cloud type without any sign-in, so setup is not complete and sync is not yet active.
        new CloudModel(app).setCloudModel(CloudModel.GOOGLE_DRIVE);
        assertFalse(Utils.Sync.isSyncActive(app, SyncConstants.ACCOUNT_TYPE, SyncConstants.CONTENT_AUTHORITY));
        SyncService.sync(app);
        runRequestedSync();
        NotificationManager notices = app.getSystemService(NotificationManager.class);
        // The sync posts a setup notice instead of syncing.
        Notification notice = shadowOf(notices).getNotification(CloudSyncAdapter.mNotificationSetupId);
        assertNotNull(notice);
        // The notice's intent carries no "pass" extra.
        assertFalse(shadowOf(notice.contentIntent).getSavedIntent().hasExtra("pass"));

        ((MyApplication) app).mLastPause = System.currentTimeMillis();
        // mLastPause is stamped just above, because nothing is paused before a screen opened from
        // a notice; opening the cloud screen then removes the notice.
        Robolectric.buildActivity(CloudSettingActivity.class, shadowOf(notice.contentIntent).getSavedIntent()).setup();
        assertNull(shadowOf(notices).getNotification(CloudSyncAdapter.mNotificationSetupId));
    }

    @Test
    public void firstMainScreenPastProCheckAsksToSetUpCloud() throws Exception {
        MainActivityTab main = firstRun();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_cloud_set", false));
        // The main screen's list fragment, which owns the cloud prompt.
        MainFragment list = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.titles);
        // The prompt method is private and runs only past the pro check, so it is called by
        // reflection.
        Method prompt = MainFragment.class.getDeclaredMethod("showCloudDialog");
        prompt.setAccessible(true);
        prompt.invoke(list);
        AlertDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.cloud_setup), message(dialog));
        assertEquals(app.getString(R.string.cloud_yes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void alertDialogShowsBothItsLabels() {
        MyAlertDialog dialog = new MyAlertDialog(firstRun(), "Cloud", "Sync now?", "Yes", "No");
        dialog.show();
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button is visible as well as the positive.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    // ---- the app's state and Android's part ----

    private static Others others(String name) {
        // A random UUID gives each record an identity that survives the trip to the cloud file,
        // which the merge test matches on.
        Others record = new Others(name, "id", "pw", "", 0, UUID.randomUUID().toString(), 0, 0);
        // The insert must succeed, or the test stops here instead of at a later, less clear
        // assert.
        assertTrue(record.insert());
        return record;
    }

    /** Google Drive chosen and signed in, as the sign-in screen leaves it. */
    private void signedInToDrive() {
        // The cloud type, key, secret and state that a completed Google sign-in leaves behind.
        new CloudModel(app).setCloudModel(CloudModel.GOOGLE_DRIVE);
        GDriveEngine engine = new GDriveEngine(app);
        engine.storeKey(USER);
        engine.storeSecret("token-of-" + USER);
        new GDriveCloud(app).setState(AbstractCloud.STATE_AUTHENTICATED);
    }

    /** The drawer's cloud item past its pro check: accounts permission granted, then the cloud screen. */
    private ActivityController<CloudSettingActivity> openCloudSetting(MainActivityTab main) {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Grants the permission in the shadow, then delivers the grant as the system would after
        // its prompt; the main screen then starts the cloud screen.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudSettingActivity.class.getName(), intent.getComponent().getClassName());
        // Pauses the main screen first, so the pause time is stamped before the cloud screen
        // starts.
        leave(main);
        ActivityController<CloudSettingActivity> screen = Robolectric.buildActivity(CloudSettingActivity.class, intent).setup();
        // Runs the checks and dialogs the cloud screen posts while it starts.
        idle();
        return screen;
    }

    /**
     * Android's sync manager running the sync the app requested: an authenticator for the account
     * type, the sync adapter service of the manifest for the authority, bound and started as the
     * system; waits until it reports the sync finished.
     */
    private void runRequestedSync() throws Exception {
        Account account = new Account(SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE);
        // Exactly one sync request must be pending for this account and authority, so a missing or
        // repeated request fails here.
        assertEquals(1, ShadowContentResolver.getStatus(account, SyncConstants.CONTENT_AUTHORITY).syncRequests);
        // The app's sync account must already exist on the device, and be the only one of its
        // type.
        assertEquals(Collections.singletonList(account), Arrays.asList(AccountManager.get(app).getAccountsByType(account.type)));
        ServiceInfo authenticator = manifestService("android.accounts.AccountAuthenticator");
        // The account type the authenticator's XML declares must match the sync account.
        assertEquals(account.type, xmlAttribute(authenticator, "android.accounts.AccountAuthenticator", "accountType"));
        ServiceInfo adapter = manifestService("android.content.SyncAdapter");
        // The sync adapter's XML must declare the same account type and the app's content
        // authority.
        assertEquals(account.type, xmlAttribute(adapter, "android.content.SyncAdapter", "accountType"));
        assertEquals(SyncConstants.CONTENT_AUTHORITY, xmlAttribute(adapter, "android.content.SyncAdapter", "contentAuthority"));
        // Creates the service class that the manifest names for sync, not one picked by the test.
        Service service = Robolectric.buildService(Class.forName(adapter.name).asSubclass(Service.class)).create().get();
        CountDownLatch finished = new CountDownLatch(1);
        // Makes the adapter's binder calls come from the system uid, as they would from the sync
        // manager.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The adapter reports its end only through onFinished, so the latch carries that report
        // back to the test thread.
        ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter"))).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, SyncConstants.CONTENT_AUTHORITY, account, new Bundle());
        // Waits at most 30 seconds; a sync that never reports finishing fails the test.
        assertTrue(finished.await(30, TimeUnit.SECONDS));
        // Runs work that the finished sync posted to the main thread, such as list reloads or
        // notices.
        idle();
    }

    /** The app's service that the manifest offers for a framework action. */
    private ServiceInfo manifestService(String action) {
        // GET_META_DATA fills in metaData, which xmlAttribute reads; get(0) requires the manifest
        // to offer a matching service.
        return app.getPackageManager().queryIntentServices(new Intent(action).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0).serviceInfo;
    }

    /** An attribute of the XML that a service's meta-data names. */
    private String xmlAttribute(ServiceInfo service, String metaData, String attribute) throws Exception {
        // The meta-data holds the XML resource id, and the loop skips ahead to its root element.
        XmlResourceParser xml = app.getResources().getXml(service.metaData.getInt(metaData));
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        return xml.getAttributeValue(ANDROID_NS, attribute);
    }

    private static View pinPad(CloudSettingActivity screen) {
        idle();
        // The PIN pad is a fragment tagged "pass_dialog"; idling first lets a pending show add it.
        HoloPasswordDialog pad = (HoloPasswordDialog) screen.getSupportFragmentManager().findFragmentByTag("pass_dialog");
        assertNotNull(pad);
        return pad.getView();
    }

    private static void typePin(View pad, String pin) {
        String[] names = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
        for (char c : pin.toCharArray()) {
            // Builds each button's id name from the digit: '7' gives "button_seven".
            pad.findViewById(pad.getResources().getIdentifier("button_" + names[c - '0'], "id",
                    pad.getContext().getPackageName())).performClick();
        }
        // OK submits the digits, and idling lets the screen act on the entered PIN.
        pad.findViewById(R.id.button_ok).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private List<String> cloudNames() throws Exception {
        // Reads the database file by its title from the Drive server and parses its records.
        byte[] file = drive.getContentByTitle(AbstractCloudEngine.MY_DATABASE);
        assertNotNull("no database file on Drive", file);
        return names(DataObject.fromJson(new String(file, "UTF-8")).getOthersList());
    }

    private static List<String> localNames() {
        // The records as stored in the local database.
        return names(DbAdapter.getSingleInstance().getOthers());
    }

    private static List<String> listedNames(MainActivityTab main) {
        ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.list)).getExpandableListAdapter();
        List<DBObject> items = new ArrayList<>();
        // Flattens every group's children, so list grouping does not affect the comparison.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                items.add((DBObject) adapter.getChild(g, c));
            }
        }
        return names(items);
    }

    private static List<String> names(List<? extends DBObject> items) {
        List<String> names = new ArrayList<>();
        for (DBObject item : items) {
            names.add(item.getName());
        }
        // Sorted, so comparisons ignore the order in which records are stored or listed.
        Collections.sort(names);
        return names;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
