/*
 * Runs the main screen in a large landscape configuration. There a titles fragment lists the
 * groups and a details fragment lists the records of the chosen group. Tests store records, unlock
 * through MainScreenTest and wait for the loader with titles(). They then tap groups, search, show
 * passwords, long-press rows or tap row icons. Finally they read the pane's adapter, the
 * clipboard, or the intents and services started. A shadow on the banner's base class counts ad
 * requests while still passing each one to the real SDK method.
 */
package com.obbemex.passwordlocker;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.obbemex.passwordlocker.model.CreditCard;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.Email;
import com.obbemex.passwordlocker.model.Others;
import com.obbemex.passwordlocker.model.Website;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Browse, search, show/hide, long-press, quick-open and ads in the two-pane main screen of a large screen: the records of a group beside the groups. */
@Config(qualifiers = "large-land")
public class TwoPaneTest extends AppTestBase {

    /**
     * One time value shared by every record the tests store.
     */
    private static final long NOW = System.currentTimeMillis();

    /** Watches the served AdMob banner: counts the ads asked for and passes each on to the SDK. */
    @Implements(className = "com.google.android.gms.ads.BaseAdView")
    public static class WatchedBanner extends ShadowViewGroup {
        /**
         * Static so a test can reset it before building the screen and read it afterwards; nothing
         * resets it between tests on its own.
         */
        static int asked;
        /**
         * Robolectric puts the real banner instance here, which the reflector needs in order to
         * call through to it.
         */
        @RealObject
        Object real;

        @Implementation
        public void loadAd(AdRequest request) {
            asked++;
            // The count is raised first, then the real loadAd runs, so the shadow observes
            // requests without replacing what the SDK does.
            reflector(SdkBanner.class, real).loadAd(request);
        }
    }

    @ForType(className = "com.google.android.gms.ads.BaseAdView")
    interface SdkBanner {
        @Direct
        void loadAd(AdRequest request);
    }

    private static void records() {
        // Two web logins, one card and one Others record. Alpha's host names the favicon file that
        // the first test places.
        new Website("Alpha", "jo", "pw1", "http://alpha.example.com/login", "", UUID.randomUUID().toString(), -1, NOW, 0).insert();
        new Website("Beta", "al", "pw2", "", "", UUID.randomUUID().toString(), -1, NOW, 0).insert();
        new CreditCard("Visa", "4111 1111-1111 1111", "Jo Bloggs", "122030", "V", "123", "9876",
                "", "", UUID.randomUUID().toString(), -1, NOW, 0, NOW).insert();
        new Others("Locker", "id", "pw", "", 0, UUID.randomUUID().toString(), 0, 0).insert();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen, once its background loader and filters have handed their results on (bounded). */
    private static MainActivityTab.TitlesFragment titles(MainActivityTab main) throws InterruptedException {
        // Twenty rounds of a 25 ms sleep plus an idle, about half a second in all. Unlike a wait
        // for the first group, this never stops early, so the filters also get time to publish.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle();
        }
        return (MainActivityTab.TitlesFragment) main.getSupportFragmentManager().findFragmentById(R.id.titles);
    }

    /** The details pane's list. */
    private static ListView pane(MainActivityTab main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.details).getView().findViewById(R.id.m_listview);
    }

    private static List<String> names(ListView rows) {
        List<String> names = new ArrayList<>();
        // Each adapter item is a DBObject; the names are collected in adapter order.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) names.add(((DBObject) rows.getAdapter().getItem(i)).getName());
        return names;
    }

    private static View row(ListView rows, int i) {
        // Builds a new row view without a recycled one, so it reflects the adapter's current
        // state.
        return rows.getAdapter().getView(i, null, rows);
    }

    private static void tapGroup(ExpandableListView groups, int group) {
        // performItemClick needs a flat list position, which can differ from the group index once
        // any group above is expanded.
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        groups.performItemClick(null, flat, groups.getItemIdAtPosition(flat));
        idle();
    }

    /** Long-presses row i of the pane and picks an item of the menu: 0 edit, 1 delete, 2 share. */
    private static void longPress(ListView rows, int i, int choice) {
        // The listener returns true when it handles the press, so the assertion fails for a row
        // that ignores long presses.
        assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, i), i, i));
        ListView menu = latestDialog().getListView();
        // The menu item is run with a null view; only its position and id are passed.
        menu.performItemClick(null, choice, choice);
        idle();
    }

    @Test
    @Config(shadows = WatchedBanner.class)
    public void paneShowsTheFirstGroupThenTheTappedOneAndFollowsTheSearch() throws Exception {
        firstRun();
        records();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File favicons = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Password Locker Pro/favicons");
        // The favicon folder is made under the cache directory with a .nomedia file. A blank 16 by
        // 16 PNG named after Alpha's host goes in it, so Alpha's row can show it as a bitmap.
        assertTrue(favicons.mkdirs() && new File(favicons, ".nomedia").createNewFile());
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", new File(favicons, "alpha.example.com.png"));
        // Reset before unlocking, because the counter is static and may hold requests from earlier
        // tests.
        WatchedBanner.asked = 0;

        MainActivityTab main = MainScreenTest.unlock();
        MainActivityTab.TitlesFragment titles = titles(main);
        // On opening, the pane already shows the first group's two web logins, without any tap.
        assertEquals(Arrays.asList("Alpha", "Beta"), names(pane(main)));
        assertTrue(((ImageView) row(pane(main), 0).findViewById(R.id.iv_row_type_s)).getDrawable() instanceof BitmapDrawable);
        View banner = ((View) pane(main).getParent()).findViewById(R.id.myAdViewBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Exactly one ad is requested when the two-pane screen opens.
        assertEquals(1, WatchedBanner.asked);

        // Tapping the third group switches the pane to its single record.
        tapGroup(titles.expListView, 2);
        assertEquals(Arrays.asList("Locker"), names(pane(main)));

        // The search view is the action view of mItem, so it must be expanded before a query is
        // set.
        titles.mItem.expandActionView();
        // The host's Filter publishes at once, before the fragment keeps the query that the pane is
        // sent; submitting filters again with it kept, as the keyboard's search key does.
        titles.searchView.setQuery("bet", true);
        idle();
        assertEquals(Arrays.asList("Beta"), names(pane(main)));
    }

    @Test
    public void searchStaysInTheAppAndAfterResumeATapOpensTheRowShown() throws Exception {
        firstRun();
        records();
        ActivityController<MainActivityTab> screen = MainScreenTest.unlocking();
        MainActivityTab main = screen.get();
        MainActivityTab.TitlesFragment titles = titles(main);
        titles.mItem.expandActionView();
        titles.searchView.setQuery("bet", true);
        idle();
        assertEquals(Arrays.asList("Beta"), names(pane(main)));
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        // The last broadcast is addressed to the app's own package, so only the app can receive
        // the search.
        assertEquals(main.getPackageName(), sent.get(sent.size() - 1).getPackage());

        // Back on the screen, before the kept search is sent again, a tap opens the row it is on.
        screen.pause().resume();
        ListView rows = pane(main);
        rows.performItemClick(row(rows, 0), 0, 0);
        // The id comes from the adapter at position 0, and the started screen must carry the same
        // id under "key_row_id".
        int shown = ((DBObject) rows.getAdapter().getItem(0)).getId();
        assertEquals(shown, shadowOf(main).getNextStartedActivity().getIntExtra("key_row_id", -1));
        titles(main);
        // Once the loader and filters have run again, the pane still shows only Beta, so the kept
        // query was applied again after resume.
        assertEquals(Arrays.asList("Beta"), names(pane(main)));
    }

    @Test
    public void paneRowsWithoutPasswordShowMaskedAndAWordAddressOpensTheDefaultPage() throws Exception {
        firstRun();
        // Intranet's address is a single word, and Open and Mail have empty passwords.
        new Website("Intranet", "jo", "pw", "intranet", "", UUID.randomUUID().toString(), -1, NOW, 0).insert();
        new Website("Open", "al", "", "", "", UUID.randomUUID().toString(), -1, NOW, 0).insert();
        new Email("Mail", "jo@example.com", "", "", "", "", "", "", "", "", UUID.randomUUID().toString(), -1, NOW, 0).insert();
        MainActivityTab main = MainScreenTest.unlock();
        MainActivityTab.TitlesFragment titles = titles(main);
        // Both the row without a password and the Mail row show this login_pass string in place of
        // a password.
        String masked = main.getString(R.string.login_pass);
        assertEquals(masked, ((TextView) row(pane(main), 1).findViewById(R.id.tv_item_password)).getText().toString());
        tapGroup(titles.expListView, 1);
        assertEquals(masked, ((TextView) row(pane(main), 0).findViewById(R.id.tv_item_password)).getText().toString());
        tapGroup(titles.expListView, 0);
        row(pane(main), 0).findViewById(R.id.iv_row_type).performClick();
        assertEquals("http://www.google.com", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void paneRowsToggleTheirPasswordAndLongPressAndIconActOnTheirRecord() throws Exception {
        firstRun();
        records();
        // Granting the overlay permission makes the icon taps below start the floating windows
        // instead of asking for that permission.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivityTab main = MainScreenTest.unlock();
        titles(main);
        ListView rows = pane(main);
        String before = ((TextView) row(rows, 0).findViewById(R.id.tv_item_password)).getText().toString();
        // The eye icon switches Alpha's row from hiding pw1 to showing it.
        row(rows, 0).findViewById(R.id.imview_eye_shut_open).performClick();
        String after = ((TextView) row(rows, 0).findViewById(R.id.tv_item_password)).getText().toString();
        assertFalse(before, before.contains("pw1"));
        assertTrue(after, after.contains("pw1"));

        // Share, choice 2, wraps the record in a chooser whose inner intent has the record name as
        // its subject.
        longPress(rows, 0, 2);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Alpha", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        // Delete, choice 1, on Beta, once confirmed and the list reloaded, leaves only Alpha.
        longPress(rows, 1, 1);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        titles(main);
        assertEquals(Arrays.asList("Alpha"), names(rows));
        // Edit, choice 0, opens the web login editor with Alpha's fields filled in.
        longPress(rows, 0, 0);
        WebLoginActivity editor = next(main, WebLoginActivity.class);
        assertEquals("Alpha", ((EditText) editor.findViewById(R.id.id_website_title_name)).getText().toString());

        // One icon tap copies the password, opens the site, starts the general floating window
        // service and finishes the main screen.
        row(rows, 0).findViewById(R.id.iv_row_type).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pw1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("http://alpha.example.com/login", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(StandoutGeneralWin.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(main.isFinishing());

        MainActivityTab again = MainScreenTest.unlock();
        // After unlocking again, the icon in the card group starts the wallet window instead.
        tapGroup(titles(again).expListView, 1);
        row(pane(again), 0).findViewById(R.id.iv_row_type).performClick();
        assertEquals(StandoutWallet.class.getName(), shadowOf(again).getNextStartedService().getComponent().getClassName());
    }
}
