/*
 * A StandOut floating window showing one stored record as formatted text. createAndAttachView
 * reads the group name and row id from default preferences, loads the record through DbAdapter and
 * keeps its text in formattedData, which the "copy all" menu item later copies. The window title
 * comes from another preference, and closing the window stops the service, whose onDestroy empties
 * the clipboard.
 */
package com.obbemex.passwordlocker;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.helpers.DeviceUtil;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Floating window for any record that is not a credit card: the record named by the
 * "key_general_row_id" and "key_general_group_name" preferences, shown as its formatted data.
 */
public class StandoutGeneralWin extends StandOutWindow {

    /**
     * Used only as the clip label for everything this window puts on the clipboard.
     */
    private String lable = "label";
    /**
     * Stays empty when no record is found, so the window shows nothing and "copy all" copies empty
     * text.
     */
    private String formattedData = "";

    @Override
    public String getAppName() {
        // Empty when the label preference was never written.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("key_general_label", "");
    }

    @Override
    public int getAppIcon() {
        return R.drawable.ic_standout_app;
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_stat_notification;
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Without stored preferences the group is "" and the row 1; "" matches no case below, so
        // the record is null.
        DBObject record = fetchRecord(settings.getString("key_general_group_name", ""),
                settings.getInt("key_general_row_id", 1));
        if (record != null) formattedData = record.getFormattedData(this);

        TextView text = new TextView(this);
        // Converts 8 dp to pixels: at density 2.0 the padding is 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(formattedData);
        // The ScrollView lets long notes scroll inside the fixed window height.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        frame.addView(scroll);
    }

    /**
     * The group name is the fixed category type of the main list ("Web Logins", ...).
     */
    private DBObject fetchRecord(String groupName, int rowId) {
        DbAdapter db = DbAdapter.getSingleInstance();
        // Group names must match the category type keys exactly, case included; any other string
        // gives null.
        switch (groupName) {
            case "Web Logins": return db.fetchWebsiteSpecificRowData(rowId);
            case "Credit Cards": return db.fetchCreditCardSpecificRowData(rowId);
            case "Bank Accounts": return db.fetchBankAccSpecificRowData(rowId);
            case "Email Accounts": return db.fetchEmailSpecificRowData(rowId);
            case "Passports": return db.fetchPassportSpecificRowData(rowId);
            case "ID Documents": return db.fetchIDDocumentSpecificRowData(rowId);
            case "Memberships": return db.fetchMembershipSpecificRowData(rowId);
            case "Gift Cards / Vouchers": return db.fetchGiftCardSpecificRowData(rowId);
            case "Others": return db.fetchOthersSpecificRowData(rowId);
            default: return null;
        }
    }

    @Override
    public List<DropDownListItem> getDropDownItems(final int id) {
        List<DropDownListItem> items = new ArrayList<DropDownListItem>();
        items.add(new DropDownListItem(android.R.drawable.btn_radio,
                getString(R.string.copy_all_details), new Runnable() {
                    public void run() {
                        // Copies formattedData as it is when the item is tapped.
                        proceedClipboard(formattedData);
                        ToastUtils.toast(StandoutGeneralWin.this, R.string.toast_details_copied, true);
                    }
                }));
        items.add(new DropDownListItem(android.R.drawable.btn_radio,
                getString(R.string.other_records), new Runnable() {
                    public void run() {
                        // Opens the record list in a fresh task and closes this window.
                        startActivity(new Intent(StandoutGeneralWin.this, GetItemList.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        close(id);
                    }
                }));
        return items;
    }

    @Override
    public boolean onClose(int id, Window window) {
        // The service ends with its window; returning false lets the close go ahead.
        stopSelf();
        return false;
    }

    /**
     * Same size and place as the card wallet's window.
     */
    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A 7-inch screen gets 360 px; otherwise portrait takes half the width and landscape width
        // / 3.5. For a 1080 px portrait width: 540 wide and 540 * 3 / 4 = 405 high; for a 1920 px
        // landscape width: (int) 548.57 = 548 wide and 411 high.
        int width = DeviceUtil.is7Inch(metrics) ? 360
                : DeviceUtil.isPortrait(this) ? metrics.widthPixels / 2 : (int) (metrics.widthPixels / 3.5);
        return new StandOutLayoutParams(id, width, width * 3 / 4, Integer.MAX_VALUE, 100);
    }

    @Override
    public int getFlags(int id) {
        // System title bar, drag by the body, kept inside the screen edges, and raised when
        // tapped.
        return StandOutFlags.FLAG_DECORATION_SYSTEM
                | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
                | StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP;
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // Tapping the persistent notification closes this window.
        return StandOutWindow.getCloseIntent(this, StandoutGeneralWin.class, id);
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return getString(R.string.tap_to_close) + " " + getAppName();
    }

    private void proceedClipboard(String message) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with a plain-text clip labelled with lable.
        clipboard.setPrimaryClip(ClipData.newPlainText(lable, message));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Copied record data does not outlive the window.
        proceedClipboard("");
    }

    /**
     * These three texts are what StandOut shows for the running, hidden and close notifications.
     */
    @Override
    protected String getTextRunning() {
        return getString(R.string.running);
    }

    @Override
    protected String getTextHidden() {
        return getString(R.string.hidden);
    }

    @Override
    protected String getTextActionClose() {
        return getString(R.string.tap_to_close);
    }
}
