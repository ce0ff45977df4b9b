/*
 * Checks that opening the main screen shows one "is expiring" dialog for each record that falls
 * due inside the look-ahead and was not reminded lately, and that opening it again shows none.
 * Records are stored with a last-reminder time, either ten days ago or three days ago. The dialog
 * messages are reduced to record names. AsyncTask work runs inline, so reminders appear as soon as
 * the main looper idles.
 */
package com.obbemex.passwordlocker;

import android.app.Dialog;
import android.widget.TextView;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.CreditCard;
import com.obbemex.passwordlocker.model.GiftCard;
import com.obbemex.passwordlocker.model.IDDocument;
import com.obbemex.passwordlocker.model.Membership;
import com.obbemex.passwordlocker.model.Passport;
import com.obbemex.passwordlocker.model.SystemObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Expiry reminders. */
public class ReminderTest extends AppTestBase {

    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Taken once, so every date in the test is measured from the same instant.
     */
    private static final long NOW = System.currentTimeMillis();

    private static String inDays(int days) {
        // days * DAY is a long. SimpleDateFormat.format accepts that Number as milliseconds.
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(NOW + days * DAY);
    }

    /** The "is expiring" messages of the dialogs shown so far, sorted. */
    private static List<String> reminders() {
        List<String> messages = new ArrayList<>();
        // getShownDialogs keeps every dialog shown so far, so a later call also counts earlier
        // dialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().contains("is expiring in")) {
                // Keeps only the record name: "Card is expiring in …" becomes "Card". Sorting then
                // makes the display order irrelevant.
                messages.add(message.getText().toString().replaceAll(" is expiring.*", ""));
            }
        }
        Collections.sort(messages);
        return messages;
    }

    private static void openMain() {
        // Starts the main screen directly, without going through the PIN screen.
        Robolectric.buildActivity(MainActivityTab.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openingTheListRemindsOnceOfEachRecordDueWithinTheLookAhead() {
        firstRun();
        SystemObject sys = DbAdapter.getSingleInstance().getSystemObject();
        sys.setRemLookAhead("5184000000"); // 60 days
        // The expected list shows how this value works. Records last reminded 10 days ago are
        // reminded again. The gift card reminded 3 days ago is not.
        sys.setRemFreq("7");
        sys.update();
        long longAgo = NOW - 10 * DAY;
        Calendar nextMonth = Calendar.getInstance();
        // The card's MMyyyy expiry is next month, which lies within the 60-day window.
        nextMonth.add(Calendar.MONTH, 1);
        String uuid = UUID.randomUUID().toString();
        new CreditCard("Card", "4111111111111111", "Jo", new SimpleDateFormat("MMyyyy", Locale.US)
                .format(nextMonth.getTime()), "V", "123", "", "", "", uuid, -1, NOW, 0, longAgo).insert();
        new Passport("Passport", "P1", inDays(10), "Jo", null, null, "", "", "", "M", "", -1, uuid, NOW, 0,
                longAgo).insert();
        new IDDocument("ID", "Jo", "I1", inDays(-900), null, inDays(20), "", "", "", "M", "", -1, uuid, NOW,
                0, longAgo).insert();
        new Membership("Club", "Jo", "M1", "", "", inDays(30), "", "", "", -1, uuid, NOW, 0, longAgo).insert();
        new GiftCard("Gift", "10", inDays(40), "G1", "", -1, uuid, NOW, 0, longAgo).insert();
        // Due in 5 days, but it was reminded 3 days ago, so no reminder is expected.
        new GiftCard("Gift reminded lately", "10", inDays(5), "G2", "", -1, uuid, NOW, 0, NOW - 3 * DAY).insert();
        // Due in 100 days, beyond the 60-day look-ahead, so no reminder is expected.
        new Passport("Passport later", "P2", inDays(100), "Jo", null, null, "", "", "", "M", "", -1, uuid, NOW,
                0, longAgo).insert();
        // Runs AsyncTask work on the calling thread, so the reminder check finishes before the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        openMain();
        List<String> first = reminders();
        assertEquals(List.of("Card", "Club", "Gift", "ID", "Passport"), first);
        // Showing the reminder writes a last-reminder time of at least NOW back to the stored
        // passport.
        assertTrue(DbAdapter.getSingleInstance().fetchPassportSpecificRowData(1).getLastReminder() >= NOW);

        openMain();
        // With every last-reminder time now recent, the second opening adds no dialogs, and the
        // list stays as it was.
        assertEquals(first, reminders());
    }
}
