/*
 * Robolectric tests of the main record list. Each test stores records straight through the model
 * classes' insert calls after firstRun, then unlocks by typing the PIN on LoginActivity and
 * starting MainActivityTab with the intent that screen launched. The list fills through background
 * work, so tests wait with await before reading it. Group headers and rows are read by asking the
 * list's adapter for views, not from the screen. These views are built anew on each call, so a row
 * changed by a click must be fetched again. The other helpers, such as latestDialog, click and
 * next, come from AppTestBase.
 */
package com.obbemex.passwordlocker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.Email;
import com.obbemex.passwordlocker.model.Others;
import com.obbemex.passwordlocker.model.Passport;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.model.Website;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Browse, search, show/hide, add, long-press, dice, jump to new record. */
public class MainScreenTest extends AppTestBase {

    /**
     * One day in milliseconds, 86,400,000. The long literal keeps products such as 400 * DAY
     * (34,560,000,000) from overflowing int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The main screen after unlocking with the PIN. */
    static MainActivityTab unlock() {
        return unlocking().get();
    }

    /** The same, with the main screen's controller kept to pause and resume it. */
    static ActivityController<MainActivityTab> unlocking() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typePin(login, PIN);
        // The login screen's own started intent is reused, so the main screen gets whatever that
        // screen put on it.
        Intent main = shadowOf(login).getNextStartedActivity();
        leave(login);
        // setup() runs the activity through create, start and resume before the controller is
        // returned.
        return Robolectric.buildActivity(MainActivityTab.class, main).setup();
    }

    private static MainActivityTab.TitlesFragment titles(MainActivityTab main) {
        // The cast fails if any other fragment sits in the R.id.titles container.
        return (MainActivityTab.TitlesFragment) main.getSupportFragmentManager().findFragmentById(R.id.titles);
    }

    /** Lets the loader's and the filter's background threads hand their results to the main thread. */
    private static void await(BooleanSupplier done) {
        // At most 500 rounds of 10 ms, about five seconds. After each sleep the main looper is
        // idled so results posted by background threads are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idleMainLooper();
        }
        // Fails the test if the condition still does not hold once the time is used up.
        assertTrue(done.getAsBoolean());
    }

    /** The group headers as the list shows them. */
    private static List<String> groups(MainActivityTab main) {
        ExpandableListView list = titles(main).expListView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // A null convertView makes the adapter build a fresh header, giving text such as "Web
            // Logins (2)".
            View header = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            names.add(((TextView) header.findViewById(R.id.tv_group_name)).getText().toString());
        }
        return names;
    }

    private static View row(MainActivityTab main, int group, int child) {
        ExpandableListView list = titles(main).expListView;
        // Built fresh, so it shows the adapter's state at the time of the call.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    private static String yyyyMMdd(long millis) {
        // Gives the eight-digit year-month-day form that the passports below take as their expiry
        // argument. It uses the default time zone.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
    }

    private static void website(String name, String login, String pass) {
        // Checking the insert result makes a setup failure show up here and not as a confusing
        // list mismatch later.
        assertTrue(new Website(name, login, pass, "", "", name, -1, System.currentTimeMillis(), 0).insert());
    }

    @Test
    public void groupsSortedRowsAndExpiryWithinLookAheadInRed() {
        firstRun();
        SystemObject sys = DbAdapter.getSingleInstance().getSystemObject();
        // The look-ahead is stored as a string of milliseconds: 30 * DAY is 2,592,000,000.
        sys.setRemLookAhead(String.valueOf(30 * DAY));
        sys.update();
        long now = System.currentTimeMillis();
        website("beta", "bob", "pb");
        website("Alpha", "alice", "pa");
        // "Soon" expires in 10 days, inside the 30-day look-ahead. "Later" expires in 400 days,
        // outside it.
        new Passport("Soon", "P1", yyyyMMdd(now + 10 * DAY), "A", null, null, "", "", "", "F", "", -1, "p1", now, 0, now).insert();
        new Passport("Later", "P2", yyyyMMdd(now + 400 * DAY), "A", null, null, "", "", "", "F", "", -1, "p2", now, 0, now).insert();
        MainActivityTab main = unlock();
        await(() -> groups(main).size() == 2);
        // Groups appear in a fixed kind order, not insertion order, and each header carries its
        // count.
        assertEquals("[Web Logins (2), Passports (2)]", groups(main).toString());
        // "beta" was inserted first, yet "Alpha" is the first row, so rows are sorted by name.
        assertEquals("Alpha", text(row(main, 0, 0), R.id.tv_item_name).toString());
        assertEquals("beta", text(row(main, 0, 1), R.id.tv_item_name).toString());
        assertEquals("Later", text(row(main, 1, 0), R.id.tv_item_name).toString());
        CharSequence later = text(row(main, 1, 0), R.id.tv_item_password);
        CharSequence soon = text(row(main, 1, 1), R.id.tv_item_password);
        // The passport outside the look-ahead must have no colour span at all.
        assertFalse(later instanceof Spanned && ((Spanned) later).getSpans(0, later.length(), ForegroundColorSpan.class).length > 0);
        // The cast requires the in-window passport's text to be Spanned, and its first foreground
        // span must be red.
        ForegroundColorSpan[] red = ((Spanned) soon).getSpans(0, soon.length(), ForegroundColorSpan.class);
        assertEquals(Color.RED, red[0].getForegroundColor());
    }

    @Test
    public void searchFiltersByWordPrefixAndBackCollapsesItFirst() {
        firstRun();
        website("Bank portal", "alice", "pa");
        assertTrue(new Others("Gym locker", "L1", "9876", "", -1, "o1", System.currentTimeMillis(), 0).insert());
        MainActivityTab main = unlock();
        await(() -> groups(main).size() == 2);
        MainActivityTab.TitlesFragment titles = titles(main);
        // The search action view must be expanded before the query is set.
        titles.mItem.expandActionView();
        // With submit false, the filter runs on the text change alone. "loc" begins the word
        // "locker" in "Gym locker" and begins no word in "Bank portal".
        titles.searchView.setQuery("loc", false);
        await(() -> groups(main).size() == 1);
        assertEquals("[Others (1)]", groups(main).toString());
        // The one group left after filtering is expanded automatically.
        assertTrue(titles.expListView.isGroupExpanded(0));
        // "ocker" occurs inside "locker" but does not begin a word, so nothing matches.
        titles.searchView.setQuery("ocker", false);
        await(() -> groups(main).isEmpty());
        // Back collapses the search first and does not close the screen.
        main.onBackPressed();
        assertFalse(titles.mItem.isActionViewExpanded());
        assertFalse(main.isFinishing());
        // Collapsing the search brings back the unfiltered list.
        await(() -> groups(main).size() == 2);
    }

    @Test
    public void eyeIconTogglesMaskedPassword() {
        firstRun();
        website("Bank", "alice", "s3cret");
        MainActivityTab main = unlock();
        await(() -> groups(main).size() == 1);
        View row = row(main, 0, 0);
        // The password is masked at first.
        assertFalse(text(row, R.id.tv_item_password).toString().contains("s3cret"));
        row.findViewById(R.id.imview_eye_shut_open).performClick();
        // The row is fetched again because the view clicked is not the one the adapter would build
        // now.
        assertTrue(text(row(main, 0, 0), R.id.tv_item_password).toString().contains("s3cret"));
    }

    @Test
    public void rowsWithoutPasswordShowMaskedAndAWordAddressOpensTheDefaultPage() {
        firstRun();
        // The fourth argument is a bare word, with no scheme and no dot.
        assertTrue(new Website("Intranet", "jo", "pw", "intranet", "", "w1", -1, System.currentTimeMillis(), 0).insert());
        website("Open", "al", "");
        assertTrue(new Email("Mail", "jo@example.com", "", "", "", "", "", "", "", "", "e1", -1, System.currentTimeMillis(), 0).insert());
        // Makes the overlay permission read as granted before the main screen starts.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivityTab main = unlock();
        await(() -> groups(main).size() == 2);
        // "Intranet" sorts before "Open", so row 0,0 is the record with the bare word. Tapping its
        // type icon starts the default page, not that word.
        row(main, 0, 0).findViewById(R.id.iv_row_type).performClick();
        assertEquals("http://www.google.com", shadowOf(main).getNextStartedActivity().getDataString());
        String masked = main.getString(R.string.login_pass);
        // The website with an empty password and the email with an empty password both show the
        // fixed masked string.
        assertEquals(masked, text(row(main, 0, 1), R.id.tv_item_password).toString());
        assertEquals(masked, text(row(main, 1, 0), R.id.tv_item_password).toString());
    }

    @Test
    public void faviconShowsWhenItIsTheOnlyFileOfItsFolder() throws Exception {
        firstRun();
        assertTrue(new Website("Alpha", "jo", "pw", "http://alpha.example.com/login", "", "w1", -1, System.currentTimeMillis(), 0).insert());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // mkdirs must succeed, so the folder is new and the PNG below is its only file.
        File favicons = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Password Locker Pro/favicons");
        assertTrue(favicons.mkdirs());
        // A blank 16×16 PNG is named after the URL's host plus ".png".
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", new File(favicons, "alpha.example.com.png"));
        MainActivityTab main = unlock();
        await(() -> groups(main).size() == 1);
        // A BitmapDrawable here shows that the favicon file, not a built-in icon, was loaded.
        assertTrue(((ImageView) row(main, 0, 0).findViewById(R.id.iv_row_type_s)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void addButtonOffersEveryKindAndOpensItsEditor() {
        firstRun();
        MainActivityTab main = unlock();
        // Parallel arrays: index i is the i-th choice in the add dialog, its editor class and its
        // group name.
        Class<?>[] editors = {WebLoginActivity.class, CreditCardActivity.class, BankAccountActivity.class,
                EmailAccountActivity.class, PassportActivity.class, IDDocumentActivity.class,
                MembershipActivity.class, GiftCardActivity.class, OthersActivity.class};
        int[] names = {R.string.website_group_name, R.string.credit_card_group_name, R.string.bank_group_name,
                R.string.email_group_name, R.string.passport_group_name, R.string.id_document_group_name,
                R.string.membership_group_name, R.string.gift_card_group_name, R.string.others_group_name};
        for (int i = 0; i < editors.length; i++) {
            // Each round opens a new chooser and reads the most recent dialog.
            main.findViewById(R.id.fab).performClick();
            RecyclerView choices = latestDialog().findViewById(R.id.recycler_view);
            // findViewHolderForAdapterPosition returns null for positions not laid out. Scrolling
            // and then idling brings position i on screen first.
            choices.scrollToPosition(i);
            idleMainLooper();
            View item = choices.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(main.getString(names[i]), ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
            item.performClick();
            assertEquals(editors[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void longPressSharesSoftDeletesAndEdits() {
        firstRun();
        website("Bank", "alice", "pa");
        website("Shop", "bob", "pb");
        MainActivityTab main = unlock();
        await(() -> groups(main).size() == 1);
        // The Bank record's id is taken before the delete, so the database row can still be looked
        // up afterwards.
        int bank = titles(main).group.get(0).getItems().get(0).getId();

        // Choice 2 shares. A chooser wraps a SEND intent whose subject is the record name and
        // whose text includes the login.
        longPress(main, 0, 0, 2);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Bank", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("alice"));

        // Choice 1 deletes, after confirming with the dialog's positive button.
        longPress(main, 0, 0, 1);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("[Web Logins (1)]", groups(main).toString());
        assertEquals("Shop", text(row(main, 0, 0), R.id.tv_item_name).toString());
        // The row is still stored, with its deleted flag set to 1, while the list drops it.
        assertEquals(1, DbAdapter.getSingleInstance().fetchWebsiteSpecificRowData(bank).getDeleted());

        // With Bank gone, row 0,0 is Shop, and choice 0 opens it in its editor.
        longPress(main, 0, 0, 0);
        WebLoginActivity editor = next(main, WebLoginActivity.class);
        assertEquals("Shop", ((EditText) editor.findViewById(R.id.id_website_title_name)).getText().toString());
    }

    /** Long-presses a record row and picks an item of the menu: 0 edit, 1 delete, 2 share. */
    private static void longPress(MainActivityTab main, int group, int child, int choice) {
        ExpandableListView list = titles(main).expListView;
        // The group must be expanded, or its children have no flat position.
        list.expandGroup(group);
        idleMainLooper();
        // The header takes flat slot 0, so child 0 of group 0 sits at flat position 1.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The listener is called directly, with a null view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, flat, list.getItemIdAtPosition(flat));
        ListView menu = latestDialog().getListView();
        menu.performItemClick(null, choice, choice);
        idleMainLooper();
    }

    @Test
    public void diceFillsPasswordOfSystemLengthWithLowerUpperDigit() {
        firstRun();
        SystemObject sys = DbAdapter.getSingleInstance().getSystemObject();
        // Sets the generated password length to 9.
        sys.setRandPassLen(9);
        sys.update();
        MainActivityTab main = unlock();
        // Each entry holds an editor class, its dice button id and its password field id.
        Object[][] editors = {{WebLoginActivity.class, R.id.iv_dice, R.id.et_user_password},
                {EmailAccountActivity.class, R.id.iv_email_dice, R.id.et_email_user_password},
                {MembershipActivity.class, R.id.iv_dice_memb, R.id.et_password_memb},
                {OthersActivity.class, R.id.iv_dice_others, R.id.et_password_or_pin}};
        for (Object[] e : editors) {
            Activity editor = EditorsTest.open(main, (Class<? extends Activity>) e[0], -1, null);
            editor.findViewById((Integer) e[1]).performClick();
            // Advances the main looper three seconds of simulated time, so delayed work started by
            // the dice can finish.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            String pass = ((EditText) editor.findViewById((Integer) e[2])).getText().toString();
            // The lookaheads require at least one lowercase letter, one uppercase letter and one
            // digit. The body then requires exactly 9 letters or digits. A failure message names
            // the editor and the password.
            assertTrue(e[0] + ": " + pass, pass.matches("(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])[a-zA-Z0-9]{9}"));
        }
    }

    @Test
    public void newRecordOpensItsGroupWithTheRecordSelected() {
        firstRun();
        website("Bank", "alice", "pa");
        assertTrue(new Others("Bell", "B1", "1234", "", -1, "o1", System.currentTimeMillis(), 0).insert());
        assertTrue(new Others("Locker", "L1", "9876", "", -1, "o2", System.currentTimeMillis(), 0).insert());
        // The controller is kept so the screen can be stopped and resumed as if coming back from
        // the editor.
        ActivityController<MainActivityTab> screen = unlocking();
        MainActivityTab main = screen.get();
        await(() -> groups(main).size() == 2);
        main.findViewById(R.id.fab).performClick();
        RecyclerView choices = latestDialog().findViewById(R.id.recycler_view);
        // Position 8 is the last choice, Others, the same index as in the add-button test.
        choices.scrollToPosition(8);
        idleMainLooper();
        choices.findViewHolderForAdapterPosition(8).itemView.performClick();
        OthersActivity editor = next(main, OthersActivity.class);
        ((EditText) editor.findViewById(R.id.et_name_others)).setText("Alarm code");
        shadowOf(editor).clickMenuItem(R.id.save);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        // Coming back through restart and resume makes the screen reload and jump to the new
        // record.
        screen.stop().restart().start().resume();
        ExpandableListView list = titles(main).expListView;
        // Waits until the Others group holds three records.
        await(() -> titles(main).group.size() == 2 && titles(main).group.get(1).getItems().size() == 3);
        assertTrue(list.isGroupExpanded(1));
        // The selection is group 1, child 0: the record just saved.
        assertEquals(ExpandableListView.getPackedPositionForChild(1, 0), list.getSelectedPosition());
    }
}

