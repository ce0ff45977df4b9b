/*
 * Robolectric tests for the lite build's monetization flows: a saved record arms a counter that
 * makes the main screen check for an interstitial, a launch count and first-launch date bring up
 * the rating prompt, and the drawer's upgrade and cloud items lead to the pro store listing. The
 * interstitial shadow counts calls but forwards them to the real SDK object, so the tests see that
 * the app asked without needing an ad to load.
 */
package com.obbemex.passwordlocker;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Ads, rate prompt, upgrade to pro (lite build). */
public class AdsTest extends AppTestBase {

    /** The counter keeps the preferences of the Application it first met; each test has a new one. */
    @Before
    public void forgetLastCounter() throws Exception {
        // Nulling the static field through reflection makes the next getInstance build a fresh
        // counter for this test's Application.
        Field field = LimitRecordManager.class.getDeclaredField("limitRecordManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Watches the served AdMob interstitial: counts the isLoaded() asks and answers what the SDK answers. */
    @Implements(InterstitialAd.class)
    public static class WatchedInterstitialAd {
        /**
         * Static, so every shadowed instance adds to the same counts; the test resets asked itself
         * before the step it measures.
         */
        static int asked;
        static int shown;
        @RealObject
        InterstitialAd real;

        @Implementation
        public boolean isLoaded() {
            asked++;
            // The reflector's Direct call reaches the real InterstitialAd method instead of this
            // shadow again, so there is no recursion and the SDK's own answer is returned.
            return reflector(SdkInterstitialAd.class, real).isLoaded();
        }

        @Implementation
        public void show() {
            shown++;
            reflector(SdkInterstitialAd.class, real).show();
        }
    }

    @ForType(InterstitialAd.class)
    interface SdkInterstitialAd {
        @Direct
        boolean isLoaded();

        @Direct
        void show();
    }

    @Test
    @Config(shadows = WatchedInterstitialAd.class)
    public void recordSaveSetsCounterAndAsksInterstitialToShow() throws InterruptedException {
        firstRun();
        ActivityController<MainActivityTab> main = MainScreenTest.unlocking();
        LimitRecordManager limit = LimitRecordManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(limit.isLimit());

        main.get().findViewById(R.id.fab).performClick();
        RecyclerView categories = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Scrolling and idling the looper first lays out the row, so
        // findViewHolderForAdapterPosition(8) finds a holder to click instead of returning null.
        categories.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        categories.findViewHolderForAdapterPosition(8).itemView.performClick();
        OthersActivity others = next(main.get(), OthersActivity.class);
        ((EditText) others.findViewById(R.id.et_name_others)).setText("Locker");
        shadowOf(others).clickMenuItem(R.id.save);
        // Confirming the save dialog finishes the editor; the limit is expected to be armed only
        // from this point on.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(others.isFinishing());
        assertTrue(limit.isLimit());

        // Zeroing here counts only the isLoaded asks made after the main screen resumes.
        WatchedInterstitialAd.asked = 0;
        main.pause().resume();
        // The list reloads on a background thread; its result comes back to the main looper.
        for (int i = 0; i < 200 && limit.isLimit(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, WatchedInterstitialAd.asked);
        assertEquals(0, WatchedInterstitialAd.shown); // no network: the SDK loads no ad
        assertFalse(limit.isLimit());
        // Consuming the limit also records that the first time has passed.
        assertTrue(limit.isOverFirstTime());
    }

    @Test
    public void seventhLaunchAfterThreeDaysAsksToRateAndRateOpensStoreForGood() {
        firstRun();
        // Six launches with the first launch three days back, so the next unlocking is the seventh
        // launch and the rating prompt should appear.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000)
                .commit();
        MainScreenTest.unlocking();
        AlertDialog later = latestDialog();
        later.findViewById(R.id.btnRemind).performClick();
        // Remind later closes the prompt, and the next unlocking shows a new dialog, which
        // assertNotSame checks.
        assertFalse(later.isShowing());

        MainActivityTab main = MainScreenTest.unlocking().get();
        AlertDialog rate = latestDialog();
        assertNotSame(later, rate);
        rate.findViewById(R.id.btnRate).performClick();
        assertFalse(rate.isShowing());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obbemex.passwordlocker", store.getDataString());

        // After Rate is pressed, a further unlocking brings up no new dialog: the latest is still
        // the rate prompt.
        MainScreenTest.unlocking();
        assertSame(rate, latestDialog());
    }

    @Test
    public void drawerUpgradeAndCloudItemsOfferProOnTheStore() {
        MainActivityTab main = firstRun();
        main.findViewById(R.id.view_sell_upgrade).performClick();
        AlertDialog upgrade = latestDialog();
        click(upgrade, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The upgrade points at the pro package, not the lite package used by the rating link.
        assertEquals("market://details?id=com.obbemex.passwordlockerpro", store.getDataString());

        NavigationView nav = main.findViewById(R.id.nav_view);
        // The cloud item opens a different dialog, identified by its title.
        nav.getMenu().performIdentifierAction(R.id.item_cloud_sync, 0);
        assertNotSame(upgrade, latestDialog());
        assertEquals(main.getString(R.string.dialog_expired_title_2),
                ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText());
    }
}
