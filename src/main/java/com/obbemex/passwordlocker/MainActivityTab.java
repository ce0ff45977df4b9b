/*
 * Hosts the main screen of the password locker: a toolbar with a navigation drawer whose items
 * open cloud sync, stealth mode and settings. Non-pro builds also get a rotating upgrade banner in
 * the drawer, a native ad unit, and an exit interstitial that is loaded at start and shown on back
 * press. onCreate loads the banner texts before initUI, because the drawer setup posts the
 * runnable that reads them. Stealth mode is a shared preference whose toggle also enables or
 * disables the launcher component, and it decides whether startMainPage returns to login or just
 * finishes. The nested TitlesFragment tracks the chosen group type and row, so it can show details
 * in place or start a separate activity.
 */
package com.obbemex.passwordlocker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbemex.adsmediation.view.SandwichNativeAdsView;
import com.obbemex.passwordlocker.cloud.activity.CloudSettingActivity;
import com.obbemex.passwordlocker.helpers.PermissionHelper;
import com.obbemex.passwordlocker.helpers.PopUpUpgradeDialogHelper;
import com.obbemex.passwordlocker.helpers.StealthAnimator;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.Model;
import com.obbemex.passwordlocker.pininput.AutoLogoutActivity;
import com.obbemex.passwordlocker.pininput.MyApplication;
import com.obbemex.passwordlocker.pininput.Utils;
import com.obbemex.passwordlocker.rater.AppRater;

/**
 * Overrides the startMainPage hook of AutoLogoutActivity. It also serves as its own drawer item
 * listener and as the click listener for the upgrade banner.
 */
public class MainActivityTab extends AutoLogoutActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener {

    /**
     * Preference flag that is set once the drawer has been opened automatically. The first launch
     * shows the drawer and later launches do not.
     */
    private static final String KEY_HAS_NAV_LEAN = "has_nav_lean";

    private TextSwitcher tvUpgrade;
    private View vNavUpgrade;
    private Handler mHandler = new Handler();
    /**
     * Static, so the banner position outlives each instance of this activity and a new one resumes
     * where the last stopped. It wraps back to 0 when it reaches aniSize.
     */
    private static int aniPos;
    private int aniSize;
    private String[] aniArrTexts;
    private SandwichNativeAdsView nativeAdsView;
    private InterstitialAd facebookInterstialAd;
    private DrawerLayout mDrawerLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView adView;

    /**
     * Rotates the upgrade banner: it shows aniArrTexts[aniPos], advances the position and reposts
     * itself every 3000 ms. The finally block keeps the loop going even if setText throws. With
     * three texts the shown indexes run 0, 1, 2, 0 and so on. The two early returns end the loop,
     * because nothing is reposted after them.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (getBaseContext() == null) return;
            if (tvUpgrade == null) return;
            try {
                tvUpgrade.setText(aniArrTexts[aniPos]);
            } finally {
                aniPos++;
                if (aniPos == aniSize) aniPos = 0;
                mHandler.postDelayed(this, 3000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        AudienceNetworkAds.initialize(this);
        AudienceNetworkAds.isInAdsProcess(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Must be filled before initUI, because initToolbarAndNavDrawer posts mRunnable, which
        // indexes this array by aniPos.
        aniArrTexts = getResources().getStringArray(R.array.arr_upgrade_texts);
        aniSize = aniArrTexts.length;
        initUI();
    }

    private void initUI() {
        initToolbarAndNavDrawer();
        initAds();

        initAppRater();
    }

    private void initAppRater() {
        // Reports this launch to AppRater, tagged as pro or lite according to Constants.isPro.
        AppRater.app_launched(this,
                Constants.isPro() ? AppRater.VERSION.VERSION_PRO : AppRater.VERSION.VERSION_LITE);
    }

    /**
     * Initialize the tool bar and the navigation drawer
     */
    private void initToolbarAndNavDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(R.string.title_activity_main);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();//shows the drawer indicator
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.inflateHeaderView(R.layout.nav_header_main);
        navigationView.setNavigationItemSelectedListener(this);
        // Only lite builds get the upgrade view. In pro builds tvUpgrade stays null and mRunnable
        // is never posted.
        if (!Constants.isPro()) {
            View view = LayoutInflater.from(this).inflate(R.layout.upgrade_view, null);
            vNavUpgrade = view.findViewById(R.id.view_sell_upgrade);
            vNavUpgrade.setOnClickListener(this);
            tvUpgrade = (TextSwitcher) view.findViewById(R.id.tv_upgrade);
            // Every view the switcher swaps in is a white 14 sp text view, left aligned and
            // vertically centred, starting empty until mRunnable sets a text.
            tvUpgrade.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView txt = new TextView(getApplicationContext());
                    txt.setTextSize(14);
                    txt.setTextColor(Color.WHITE);
                    txt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    txt.setText("");
                    txt.setTypeface(Typeface.DEFAULT);
                    return txt;
                }
            });
            Animation in = AnimationUtils.loadAnimation(this, R.anim.custom_slide_out_left);
            Animation out = AnimationUtils.loadAnimation(this, R.anim.custom_slide_in_right);
            tvUpgrade.setOutAnimation(in);
            tvUpgrade.setInAnimation(out);
            // Added after all existing children, so the banner sits below the header and menu
            // inside the navigation view.
            navigationView.addView(view, navigationView.getChildCount());
            mHandler.post(mRunnable);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivityTab.this);
        // The drawer opens by itself only while the flag is unset. commit writes synchronously, so
        // the flag is stored before setup continues.
        if (!preferences.getBoolean(KEY_HAS_NAV_LEAN, false)) {
            mDrawerLayout.openDrawer(Gravity.START);
            preferences.edit().putBoolean(KEY_HAS_NAV_LEAN, true).commit();
        }
    }

    private void initAds() {
        // Ads are set up only in non-pro builds, so in pro builds nativeAdsView and
        // facebookInterstialAd stay null.
        if (!Constants.isPro()) {
            AdSettings.addTestDevice("477397ce-d256-4494-998c-b5efff1a8f8d");
            initAdsSmartBanner();
            initializeFacebookExitInterstitial();
        }
    }

    /**
     * Creates the exit interstitial and starts loading it at once. onBackPressed shows it only
     * after isAdLoaded reports true, so a back press before loading finishes exits without the ad.
     * Every listener callback is empty.
     */
    private void initializeFacebookExitInterstitial() {
        String facebook_interstitial = getResources().getString(R.string.facebook_interstitial);
        facebookInterstialAd = new InterstitialAd(this, facebook_interstitial);
        facebookInterstialAd.setAdListener(new InterstitialAdExtendedListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Interstitial ad was clicked.
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Interstitial ad impression.
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onRewardedAdCompleted() {
            }

            @Override
            public void onRewardedAdServerSucceeded() {
            }

            @Override
            public void onRewardedAdServerFailed() {
            }

            @Override
            public void onInterstitialActivityDestroyed() {
            }
        });

        facebookInterstialAd.loadAd();
    }

    private void initAdsSmartBanner() {
        initFacebookNativeAds();
    }

    private void initFacebookNativeAds() {
        nativeAdsView = (SandwichNativeAdsView) findViewById(R.id.adUnit);

        // The ad unit is loaded only when the layout contains a view with this id.
        if (nativeAdsView != null) nativeAdsView.load();
    }

    @Override
    protected void onDestroy() {
        // Stops the banner loop first, so the handler no longer reposts into a destroyed activity.
        mHandler.removeCallbacks(mRunnable);
        if (adView != null) adView.destroy();

        // Pro builds never created an interstitial, so only the superclass teardown runs.
        // Otherwise super.onDestroy runs after the interstitial is destroyed, inside its null
        // check.
        if (Constants.isPro()) {
            super.onDestroy();
        } else {
            if (facebookInterstialAd != null) {
                facebookInterstialAd.destroy();
                super.onDestroy();
            }
        }
    }

    /**
     * Cloud sync is pro only: lite builds get the upgrade dialog instead. In pro builds the cloud
     * settings screen opens directly when GET_ACCOUNTS is granted. Otherwise the permission is
     * requested, and onRequestPermissionsResult opens the screen once it is granted.
     */
    public void cloudSyncSettings() {
        if (!Constants.isPro()) {
            showDialogBuyFullVersion();
        } else {
            PermissionHelper permissionHelper = PermissionHelper.newInstance(this);
            if (permissionHelper.isGrantedGetAccounts()) {
                showCloudDialog();
            } else {
                requestPermissionGetAccounts();
            }
        }
    }

    private void requestPermissionGetAccounts() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
            // Uses REQ_GET_ACC, the code onRequestPermissionsResult matches to continue to the
            // cloud settings screen.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    PermissionHelper.REQ_GET_ACC);
        } else {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS},
                    PermissionHelper.REQ_GET_ACC);
        }
    }

    private void showCloudDialog() {
        startActivity(new Intent(this, CloudSettingActivity.class));
    }

    /**
     * Show the stealth mode dialog, based on the current stealth mode setting.
     */
    private void stealthModeSettings() {
        if (!Constants.isPro()) {
            showDialogStealthMode();
        } else {
            showDialogStealthMode();
        }
    }

    private void requestPermissionPhoneCall() {
        // Uses REQ_PHONE_CALL, which this class's onRequestPermissionsResult does not match, so
        // the result goes to the superclass.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            ActivityCompat.requestPermissions(MainActivityTab.this,
                    new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS},
                    PermissionHelper.REQ_PHONE_CALL);
        } else {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(MainActivityTab.this,
                    new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS},
                    PermissionHelper.REQ_PHONE_CALL);
        }
    }

    /**
     * The positive button label depends on the current sp_key_stealth_mode value: it offers to
     * disable stealth when it is on and to enable it when it is off. Pressing the button flips the
     * setting. The animation on the layout's app_stealth view starts just before the dialog is
     * shown.
     */
    private void showDialogStealthMode() {
        if (getApplicationContext() == null) return;
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(MainActivityTab.this);

        boolean isSwitchOn = preferences.getBoolean("sp_key_stealth_mode", false);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityTab.this);
        View view = LayoutInflater.from(this).inflate(R.layout.stealth_mode_info, null);
        View appStealth = view.findViewById(R.id.app_stealth);

        String dialog_message;
        if (isSwitchOn) {
            dialog_message = getString(R.string.dialog_disable_stealth_mode);
        } else {
            dialog_message = getString(R.string.dialog_enable_stealth_mode);
        }

        builder.setTitle(getString(R.string.dialog_stealth_title));
        builder.setIcon(R.drawable.app_icon);
        builder.setPositiveButton(dialog_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                proceedStealthModeSwappingExecution();
            }
        });

        builder.setView(view);

        final AlertDialog create = builder.create();

        create.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        new StealthAnimator(this).start(appStealth);
        create.show();
    }

    /**
     * Apply the stealth mode change.
     */
    private void proceedStealthModeSwappingExecution() {
        // Reads the old value and stores its negation with apply. The component is then set to the
        // old value. Turning stealth off (old true) re-enables the launcher component. Turning it
        // on (old false) disables the component, asks for the outgoing call permission if it is
        // missing, and finishes this screen.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivityTab.this);
        boolean isSwitchOn = preferences.getBoolean("sp_key_stealth_mode", false);
        preferences.edit().putBoolean("sp_key_stealth_mode", !isSwitchOn).apply();
        setAppComponentEnabled(isSwitchOn);//reverse here as before is opposite now
        if (!isSwitchOn) {
            // With the icon hidden, the dial code is the way back in: it needs this permission.
            if (!PermissionHelper.newInstance(this).isGrantedOutGoingCalls()) {
                requestPermissionPhoneCall();
            }
            finish();
        }
    }

    /**
     * Enable or disable app's component.
     * Basically this will setup the app launcher icon.
     *
     * @param isEnable - {true} enable the app component.
     */
    private void setAppComponentEnabled(boolean isEnable) {
        // Passes this package and SplashScreenActivity's class name to Utils.System with the
        // PackageManager, so that activity component's enabled state is what changes.
        Utils.System.setComponentEnabled(getApplication().getPackageName(),
                SplashScreenActivity.class.getName(), getPackageManager(), isEnable);
    }

    private void intentSettings() {
        startActivity(new Intent(this, SettingFragmentActivity.class));
    }

    /**
     * Pop out upgrade to full version dialog
     * <p/>
     */
    private void showDialogBuyFullVersion() {
        PopUpUpgradeDialogHelper.newInstance(MainActivityTab.this).show();
    }

    /**
     * Execute or initialize the next activity of login page
     * <p/>
     */
    @Override
    protected void startMainPage() {
        // Clears pending screens first. With stealth on, the activity only finishes and no login
        // screen opens. Otherwise LoginActivity starts with NEW_TASK and CLEAR_TASK, which removes
        // every earlier activity of the task.
        killAllThePendingScreen(MainActivityTab.this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivityTab.this);
        boolean isStealch = preferences.getBoolean("sp_key_stealth_mode", false);
        if (isStealch) {
            finish();
        } else {
            startActivity(new Intent(MainActivityTab.this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in this order: an open search view collapses, then an open or still
        // visible drawer closes. Only when neither applies does the activity go back.
        TitlesFragment titles = (TitlesFragment)
                getSupportFragmentManager().findFragmentById(R.id.titles);
        if (titles != null && titles.isShownSearchView()) {
            titles.collapseSearchView();
            return;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }
        if (drawer.isDrawerVisible(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);//close the navigation drawer
            return;
        }
        if (Constants.isPro()) {
            super.onBackPressed();
        } else {
            // Lite builds show the interstitial if it has loaded and still call super afterwards,
            // so the ad and the exit happen on the same press.
            if (facebookInterstialAd != null && facebookInterstialAd.isAdLoaded()) {
                facebookInterstialAd.show();
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handles three drawer items and ignores any other id. The drawer still closes and the
        // selection is still reported as handled.
        int key = menuItem.getItemId();
        if (key == R.id.item_cloud_sync) {
            cloudSyncSettings();
        } else if (key == R.id.item_stealth_mode) {
            stealthModeSettings();
        } else if (key == R.id.action_more_settings) {
            intentSettings();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_sell_upgrade) {
            showDialogBuyFullVersion();
        }
    }

    /**
     * Maps each record type to a number from 1 to 9 in the order listed. Any unmatched value falls
     * back to 1, the same as CREDIT_CARD. For example, PASSPORT gives 7.
     */
    public static int getType(Model.TYPE t) {
        switch (t) {
            case CREDIT_CARD:
                return 1;
            case WEBSITE:
                return 2;
            case EMAIL:
                return 3;
            case MEMBERSHIP:
                return 4;
            case ID_DOCUMENT:
                return 5;
            case BANK_ACCOUNT:
                return 6;
            case PASSPORT:
                return 7;
            case OTHERS:
                return 8;
            case GIFT_CARD:
                return 9;
            default:
                return 1;
        }
    }

    /**
     * Maps a record type to the group label that TitlesFragment stores as cTYPE. That label is
     * passed to BaseListFragment.newInstance and sent as the C_TYPE extra. Any unmatched value
     * falls back to "Email Accounts", the same as EMAIL.
     */
    public static String getStringType(Model.TYPE t) {
        switch (t) {
            case CREDIT_CARD:
                return "Credit Cards";
            case WEBSITE:
                return "Web Logins";
            case EMAIL:
                return "Email Accounts";
            case MEMBERSHIP:
                return "Memberships";
            case ID_DOCUMENT:
                return "ID Documents";
            case BANK_ACCOUNT:
                return "Bank Accounts";
            case PASSPORT:
                return "Passports";
            case OTHERS:
                return "Others";
            case GIFT_CARD:
                return "Gift Cards / Vouchers";
            default:
                return "Email Accounts";
        }
    }

    /**
     * Refreshes the last pause time before handling the result, so returning
     * from the permission request does not count as leaving the app.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PermissionHelper.REQ_GET_ACC) {
            ((MyApplication) getApplication()).mLastPause = System.currentTimeMillis();
            // A GET_ACCOUNTS grant continues straight to the cloud settings screen, ending the
            // flow that cloudSyncSettings started. A denial leaves the user on this screen.
            if (PermissionHelper.verifyPermissions(grantResults)) {
                // permission granted, direct to next operation
                showCloudDialog();
            }
        } else if (requestCode == PermissionHelper.REQ_SYSTEM_ALERT_WINDOWS) {
            ((MyApplication) getApplication()).mLastPause = System.currentTimeMillis();
            PermissionHelper.verifyPermissions(grantResults);
        } else {
            // Other codes, REQ_PHONE_CALL among them, are passed on to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void requestPermissionSystemAlertWindow() {
        // Launch the overlay permission settings if the permission is missing
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, PermissionHelper.REQ_SYSTEM_ALERT_WINDOWS);
        }
    }

    public void requestPermissionSystemAlertWindow2() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW},
                    PermissionHelper.REQ_SYSTEM_ALERT_WINDOWS);
        } else {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW},
                    PermissionHelper.REQ_SYSTEM_ALERT_WINDOWS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the overlay settings page refreshes mLastPause, just as the permission
        // callback does. This keeps the trip to system settings from counting as leaving the app.
        if (requestCode == PermissionHelper.REQ_SYSTEM_ALERT_WINDOWS) {
            ((MyApplication) getApplication()).mLastPause = System.currentTimeMillis();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Group list fragment; in dual pane mode the selected group's list is shown
     * in place in the details container.
     */
    public static class TitlesFragment extends MainFragment {
        private static final String KEY_GROUP_POS = "group_pos";
        /**
         * True only when the layout has a details container and that container is visible. It is
         * set once, in onActivityCreated.
         */
        private boolean mDualPane = false;

        /**
         * Selected row id, -1 when no row is selected. It is saved under key_row_id and also sent
         * as the extra of that name.
         */
        private int rowId = -1;
        /**
         * Label of the selected group, taken from getStringType or from a group's getType. Empty
         * until a group is chosen, never left null by the restore path.
         */
        private String cTYPE = "";
        /**
         * Index of the expanded group, 0 by default, reapplied in onResume.
         */
        private int currentGroupPosition = 0;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            //Determine whether we are in single-pane or dual-pane mode
            View detailsFrame = getActivity().findViewById(R.id.details);
            if (detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE) {
                mDualPane = true;
            }
            // Restored state takes priority over the default. Without saved state, the first
            // group's type is taken when the inherited group list is non-empty. In dual pane the
            // details container is then filled at once.
            if (savedInstanceState != null) {//restore the last state
                cTYPE = savedInstanceState.getString("C_TYPE");
                // getString gives null for a missing key, and later code calls cTYPE.length(), so
                // null falls back to empty.
                if (cTYPE == null) cTYPE = "";
                rowId = savedInstanceState.getInt("key_row_id", -1);
                currentGroupPosition = savedInstanceState.getInt(KEY_GROUP_POS, 0);
            } else if (group.size() > 0 && cTYPE.length() == 0) {
                cTYPE = group.get(0).getType();
            }
            if (mDualPane) showDetails(rowId, cTYPE);
        }

        @Override
        public void onResume() {
            super.onResume();
            View detailsFrame = getActivity().findViewById(R.id.details);
            if (detailsFrame != null) {
                // With a details container the expansion is reapplied from the saved position.
                // Without one, the group click listener is removed.
                updateGroupExpOrColl(currentGroupPosition);
            } else {
                expListView.setOnGroupClickListener(null);
            }
        }

        /**
         * Helper function to show the details of a selected item in-place
         * in the current UI when in dual pane mode.
         * <p/>
         *
         * @param id_row
         * @param cTYPE
         */
        private void showDetails(int id_row, String cTYPE) {
            if (mDualPane) {
                // Make new fragment to show this selection.
                replaceMyFragment(id_row, cTYPE);
            }
        }

        private void replaceMyFragment(int id_row, String cTYPE) {
            // Stores the selection before the null check, so onSaveInstanceState saves even a null
            // type. A null type stops before any transaction, leaving the details container
            // unchanged.
            rowId = id_row;
            this.cTYPE = cTYPE;
            if(cTYPE == null) return;

            BaseListFragment details = BaseListFragment.newInstance(cTYPE);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.details, details);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("C_TYPE", cTYPE);
            outState.putInt("key_row_id", rowId);
            outState.putInt(KEY_GROUP_POS, currentGroupPosition);
        }

        @Override
        public void startMyActivity(DBObject dbObj, String title, Class<?> clazz) {
            // Records the row and its group label first, so a later state save keeps them.
            rowId = dbObj.getId();
            cTYPE = getStringType(dbObj.getType());
            if (mDualPane) {
                replaceMyFragment(dbObj.getId(), cTYPE);
            } else {
                Intent intent = new Intent(getActivity(), clazz);
                intent.putExtra("key_row_id", rowId);
                intent.putExtra("C_TYPE", cTYPE);
                // CLEAR_TOP clears any activities above an existing instance of clazz in the task,
                // so repeated picks do not stack copies.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        }

        /**
         * Function to update the Group Expand or Collapse Mode
         * <p/>
         *
         * @param currentGroupPosition the previous expanded position
         */
        @Override
        public void updateGroupExpOrColl(int currentGroupPosition) {
            this.currentGroupPosition = currentGroupPosition;
            int count = expListView.getAdapter().getCount();
            // Two-pane here means the details container exists, whatever its visibility, unlike
            // mDualPane.
            boolean isTwoPane = getActivity().findViewById(R.id.details) != null;
            // In two-pane every group collapses. In single pane only currentGroupPosition stays as
            // it is. With four groups and position 2, single pane collapses 0, 1 and 3.
            for (int i = 0; i < count; i++) {
                if (isTwoPane) {
                    getExpandable().collapseGroup(i);
                } else if (i != currentGroupPosition) {
                    getExpandable().collapseGroup(i);
                }
            }
        }

        @Override
        public void updateOnGroupOnClicked(int groupPosition, String cType) {
            this.cTYPE = cType;
            this.currentGroupPosition = groupPosition;
        }

        @Override
        public void updateMyInstants(String cType) {
            this.cTYPE = cType;
        }

        @Override
        public void sendMyBroadCast(String val) {
            // The type resets to the first group when none is chosen yet or a non-empty search
            // term arrives. It stays unchanged when the term is empty and a type is already set.
            if (cTYPE.length() == 0 || val.length() > 0) {//change the details when first load or search the new term
                if (group.size() > 0) cTYPE = group.get(0).getType();
            }
            if (getActivity() == null) return;
            Intent intent = new Intent();
            intent.putExtra("C_TYPE", cTYPE);
            intent.putExtra("key_search_value", val);
            intent.setAction("ACTION_BASE_LIST_FRAGMENT");
            // setPackage limits the broadcast to this app's own package. Receivers read the type
            // and the term from C_TYPE and key_search_value.
            intent.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(intent);
            updateMyInstants(cTYPE);
        }

        @Override
        public boolean isTwoPane() {
            // Checks presence only, as updateGroupExpOrColl does, not visibility as mDualPane
            // does.
            return getActivity().findViewById(R.id.details) != null;
        }
    }

}
