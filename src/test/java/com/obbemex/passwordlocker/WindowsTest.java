/*
 * Exercises the floating windows, built on the StandOut library, that the main list's type icons
 * open, and the favicon download. Tests store records, reach the main list and tap the first icon
 * of a group. They then replay the started show command with shown(), so the service adds its
 * window, which window() finds as the top view. The clipboard, started intents and services, and
 * shared preferences are read afterwards. serveIcons writes PNGs to a temporary folder and serves
 * them from a local server. It points DownloadFaviconUtil at that server through a system
 * property, which stopIconServer clears after every test.
 */
package com.obbemex.passwordlocker;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.s2.favicons.FaviconStandInServer;
import com.obbemex.passwordlocker.helpers.DownloadFaviconUtil;
import com.obbemex.passwordlocker.model.CreditCard;
import com.obbemex.passwordlocker.model.Membership;
import com.obbemex.passwordlocker.model.Website;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick-open, floating card wallet, other records, favicons. */
public class WindowsTest extends AppTestBase {

    /**
     * One time value shared by every record the tests store.
     */
    private static final long NOW = System.currentTimeMillis();

    private static void webLogin() {
        // The login "jo", password "s3cret" and host example.com are what the tests look for in
        // the clipboard, the site intent, the window text and the favicon folder.
        new Website("Example", "jo", "s3cret", "http://example.com", "", UUID.randomUUID().toString(),
                -1, NOW, 0).insert();
    }

    private static void card() {
        new CreditCard("Visa", "4111 1111-1111 1111", "Jo Bloggs", "122030", "V", "123", "9876",
                "", "", UUID.randomUUID().toString(), -1, NOW, 0, NOW).insert();
    }

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so served images never
     * carry over.
     */
    @Rule
    public TemporaryFolder icons = new TemporaryFolder();
    /**
     * Null until serveIcons runs, so the after-hook stops only a server that was started.
     */
    private FaviconStandInServer iconServer;

    /**
     * Storage granted and mounted, and the icon service pointed at a stand-in on loopback that has
     * a PNG for each host.
     */
    private void serveIcons(String... hosts) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted and both storage permissions are granted, so the download can create
        // and write its folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String host : hosts) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            // One red pixel makes each served image differ from a fully transparent one.
            image.setRGB(4, 4, 0xFFFF0000);
            ImageIO.write(image, "png", new File(icons.getRoot(), host + ".png"));
        }
        iconServer = new FaviconStandInServer(icons.getRoot());
        // start() returns the server's base address, and DownloadFaviconUtil is given it through
        // this system property.
        System.setProperty(DownloadFaviconUtil.BASE_URL_PROPERTY, iconServer.start());
        // Background tasks run inline, so a download started by a save has finished before the
        // test looks in the folder.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopIconServer() {
        // Clearing the property after every test keeps the address of a stopped server from
        // reaching later tests.
        System.clearProperty(DownloadFaviconUtil.BASE_URL_PROPERTY);
        if (iconServer != null) iconServer.stop();
    }

    private static File favicons() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "Password Locker Pro/favicons");
    }

    /** The main list, once its background loader has delivered (bounded). */
    private static ExpandableListView list(MainActivityTab main) throws InterruptedException {
        ExpandableListView list = main.findViewById(R.id.list);
        // Waits up to 100 rounds of 50 ms, about five seconds, and stops as soon as a group
        // appears.
        for (int i = 0; i < 100 && list.getExpandableListAdapter().getGroupCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /** Taps the type icon of the first record of the list's group. */
    private static void tapIcon(MainActivityTab main, int group) throws InterruptedException {
        ExpandableListView list = list(main);
        list.expandGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
        // Expanding the group makes its first record a visible child. Its flat position minus the
        // first visible position gives its index among the list's child views, where the row's
        // icon is found.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.iv_row_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs, as Android would, the last "show" command started for the window service cls. */
    private static <T extends StandOutWindow> ServiceController<T> shown(Class<T> cls) {
        Intent intent, show = null;
        // Drains every queued start and keeps the last show command for cls, skipping other
        // services and actions.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())
                    && StandOutWindow.ACTION_SHOW.equals(intent.getAction())) show = intent;
        }
        assertNotNull(cls.getSimpleName() + " not shown", show);
        // create, then startCommand with flags 0 and start id 1, delivers the intent as the system
        // would, which adds the window.
        return Robolectric.buildService(cls, show).create().startCommand(0, 1);
    }

    /** The floating window on screen. */
    private static Window window() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The window manager shadow lists added views in order, and the last one must be a
        // StandOut Window.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        View top = views.get(views.size() - 1);
        assertTrue("no floating window", top instanceof Window);
        return (Window) top;
    }

    /** Picks the drop-down item of the window's title bar. */
    private static void pick(Window window, int item) {
        // The tests use child 2 of the title bar as the drop-down, which opens the popup read
        // next; child 3, clicked later, stops the window's service.
        window.titleBar.getChildAt(2).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String clip() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // String.valueOf turns null clip text into "null" instead of throwing.
        return String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    /** Picks item i of the single-choice list of the dialog on top. */
    private static void choose(int i) {
        ListView list = latestDialog().getListView();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void cardIconShowsWalletThatCopiesTheCardAndClearsTheClipboardOnClose() throws Exception {
        card();
        MainActivityTab main = firstRun();
        ShadowSettings.setCanDrawOverlays(true);
        tapIcon(main, 0);
        ServiceController<StandoutWallet> wallet = shown(StandoutWallet.class);
        Window window = window();
        assertEquals("Jo Bloggs", text(window, R.id.name_on_card_stand));
        assertEquals("4111 1111-1111 1111", text(window, R.id.card_number_stand));
        // Items 0 to 4 copy the name, the number with spaces and dashes removed, the expiry 122030
        // as 12-2030, and the last two card fields.
        String[] copied = {"Jo Bloggs", "4111111111111111", "12-2030", "123", "9876"};
        for (int i = 0; i < copied.length; i++) {
            pick(window, i);
            assertEquals(copied[i], clip());
        }
        // Clicking the fourth title-bar child makes the service stop itself; destroying it then
        // leaves an empty string on the clipboard.
        window.titleBar.getChildAt(3).performClick();
        assertTrue(shadowOf(wallet.get()).isStoppedBySelf());
        wallet.destroy();
        assertEquals("", clip());
    }

    @Test
    public void webLoginIconCopiesPasswordOpensSiteAndShowsRecordWindow() throws Exception {
        webLogin();
        MainActivityTab main = firstRun();
        ShadowSettings.setCanDrawOverlays(true);
        tapIcon(main, 0);
        // The icon copies the password and reports it in a toast before opening the site.
        assertEquals("s3cret", clip());
        assertEquals(main.getString(R.string.dialog_info_msg), ShadowToast.getTextOfLatestToast());
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://example.com", site.getDataString());
        shown(StandoutGeneralWin.class);
        // The first view inside the record window's body shows text containing both the login and
        // the password.
        String shown = ((TextView) ((ViewGroup) window().body.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("jo") && shown.contains("s3cret"));
    }

    @Test
    public void withoutOverlayPermissionTheIconAsksForItAndCopiesNothing() throws Exception {
        webLogin();
        MainActivityTab main = firstRun();
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "before"));
        tapIcon(main, 0);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals("before", clip());
    }

    @Test
    public void walletsOtherRecordsPicksAWebLoginForTheRecordWindow() throws Exception {
        webLogin();
        card();
        MainActivityTab main = firstRun();
        ShadowSettings.setCanDrawOverlays(true);
        // With a web login also stored, the card's group is the second one.
        tapIcon(main, 1);
        ServiceController<StandoutWallet> wallet = shown(StandoutWallet.class);
        // Item 6 of the wallet menu stops the wallet and starts the record picker.
        pick(window(), 6);
        assertTrue(shadowOf(wallet.get()).isStoppedBySelf());
        Intent other = shadowOf(wallet.get()).getNextStartedActivity();
        assertEquals(GetItemList.class.getName(), other.getComponent().getClassName());
        GetItemList picker = Robolectric.buildActivity(GetItemList.class, other).setup().get();
        // Two picks in the picker's dialogs land on the web login; the picker then finishes and
        // the general window is shown.
        choose(0);
        choose(0);
        assertTrue(picker.isFinishing());
        shown(StandoutGeneralWin.class);
        // The picked record's name reaches the window through the "key_general_label" preference.
        assertEquals("Example", PreferenceManager.getDefaultSharedPreferences(picker).getString("key_general_label", ""));
    }

    @Test
    public void savedWebLoginsIconLandsInTheFaviconFolderAndShowsInItsRow() throws Exception {
        firstRun();
        serveIcons("example.com");
        WebLoginActivity editor = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.id_website_title_name)).setText("Example");
        ((EditText) editor.findViewById(R.id.et_web_login_id)).setText("jo");
        // The password is appended one character at a time, so text watchers on the field see each
        // change as they would during typing.
        for (char c : "s3cret".toCharArray()) ((EditText) editor.findViewById(R.id.et_user_password)).append("" + c);
        ((EditText) editor.findViewById(R.id.et_weburl)).setText("http://example.com/login");
        shadowOf(editor).clickMenuItem(R.id.save);
        // Confirming the save stores the record and, with tasks inline, downloads the icon at
        // once.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(favicons(), "example.com.png").isFile());
        // Android's media scanner skips folders that contain a .nomedia file, so the icons stay
        // out of the gallery.
        assertTrue(new File(favicons(), ".nomedia").isFile());
        ExpandableListView list = list(Robolectric.buildActivity(MainActivityTab.class).setup().get());
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is the expanded group's header, so child 1 is the new record's row.
        ImageView icon = list.getChildAt(1).findViewById(R.id.iv_row_type_s);
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void mainListGoingAwayFetchesTheIconsOfAllStoredUrls() throws Exception {
        webLogin();
        new Membership("Shop", "Jo", "77", "https://shop.example.org/login", "jo", null, "pw", "", "",
                -1, UUID.randomUUID().toString(), NOW, 0, 0).insert();
        firstRun();
        serveIcons("example.com", "shop.example.org");
        // Taking a main screen through pause, stop and destroy is what schedules the favicon job.
        Robolectric.buildActivity(MainActivityTab.class).setup().pause().stop().destroy();
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // Only the first pending job is checked, and it must be the favicon job service.
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(DownloadFaviconJobService.class.getName(), job.getService().getClassName());
        // The job's work is run directly instead of through the scheduler, and it must fetch icons
        // for both the website URL and the membership URL.
        Robolectric.setupService(DownloadFaviconJobService.class).onHandleWork(new Intent());
        assertTrue(new File(favicons(), "example.com.png").isFile());
        assertTrue(new File(favicons(), "shop.example.org.png").isFile());
    }
}
