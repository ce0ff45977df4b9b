/*
 * Floating StandOut window service that shows one stored credit card and lets the user copy its
 * fields to the clipboard. createAndAttachView reads the row id from default shared preferences,
 * loads that card through DbAdapter, caches its values on the instance and fills the layout. The
 * drop-down actions built in getDropDownItems later copy those cached values. The notification
 * message reads and then blanks the card name kept under key_credit_name, which getAppName also
 * reads. Closing the window stops the service, and onDestroy overwrites the clipboard with an
 * empty string.
 */
package com.obbemex.passwordlocker;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.helpers.DeviceUtil;
import com.obbemex.passwordlocker.model.CreditCard;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class StandoutWallet extends StandOutWindow {

    /**
     * Card values and captions set in createAndAttachView and read by the drop-down copy actions
     * at tap time; they stay null until a view has been created.
     */
    private String ccv;
    private String ccvTitle;
    private String expiryDate;
    private String creditNotes;
    private String expiryDateTitle;
    private String creditNameOnCard;
    private String creditNumber;
    private String creditType;
    private String creditPin;

    /**
     * Row id of the card last loaded by createAndAttachView.
     */
    private int credit_row_id;

    /**
     * Clip label for every clipboard write from this window; only the Honeycomb-and-later path
     * passes it on.
     */
    private String lable="label";

    public void onReceiveData(int id, int requestCode, Bundle data,
                              Class<? extends StandOutWindow> fromCls, int fromId) {
        super.onReceiveData(id, requestCode, data, fromCls, fromId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public String getAppName() {
        // Shares key_credit_name with getPersistentNotificationMessage, which blanks it; after
        // that runs, this returns the empty default until the key is written again.
        return PreferenceManager.getDefaultSharedPreferences(StandoutWallet.this).getString("key_credit_name", "");
    }

    @Override
    public int getAppIcon() {
        return R.drawable.ic_standout_app;
    }

    @Override
    public int getNotificationIcon() {
        // API 21 and later get the dedicated status-bar icon; older releases reuse the app icon.
        if (Build.VERSION.SDK_INT >= 21)
            return R.drawable.ic_stat_notification;
        else
            return R.drawable.app_icon;
    }

    @Override
    public List<DropDownListItem> getDropDownItems(final int id) {

        // Menu order is name, number, expiry, CCV, PIN, notes, other records. Each action reads
        // the instance fields when tapped, so it copies whatever createAndAttachView last loaded.
        List<DropDownListItem> items = new ArrayList<DropDownListItem>();
        items.add(new DropDownListItem(
                android.R.drawable.btn_radio,
                getBaseContext().getResources().getString(R.string.copy_name_on_card),
                new Runnable() {
                    public void run() {
                        proceedClipboard(lable, creditNameOnCard);
                        toast(R.string.toast_card_name_copied);
                    }
                }
        ));

        items.add(new DropDownListItem(
                android.R.drawable.btn_radio,
                getBaseContext().getResources().getString(R.string.copy_card_number),
                new Runnable() {
                    public void run() {
                        // Keeps only digits before copying, e.g. "4111-1111 1111 1111" becomes
                        // "4111111111111111"; the number shown in the window keeps its separators.
                        String removeDigit = creditNumber.replaceAll("\\D", "");
                        proceedClipboard(lable, removeDigit);
                        toast(R.string.toast_card_number_copied );
                    }
                }
        ));

        items.add(new DropDownListItem(
                android.R.drawable.btn_radio,
                getBaseContext().getResources().getString(R.string.copy_card_exp_date),
                new Runnable() {
                    public void run() {
                        proceedClipboard(lable, expiryDate);
                        toast(R.string.toast_exp_date_copied);
                    }
                }
        ));

        items.add(new DropDownListItem(
                android.R.drawable.btn_radio,
                getBaseContext().getResources().getString(R.string.copy_card_ccv),
                new Runnable() {
                    public void run() {
                        proceedClipboard(lable, ccv);
                        toast(R.string.toast_ccv_copied);
                    }
                }
        ));

        items.add(new DropDownListItem(
                android.R.drawable.btn_radio,
                getBaseContext().getResources().getString(R.string.copy_card_pin),
                new Runnable() {
                    public void run() {
                        // A card with no PIN copies an empty string, which replaces the earlier
                        // clipboard content, and still shows the same toast.
                        if (creditPin != null) {
                            proceedClipboard(lable, creditPin);
                            toast(R.string.toast_card_pin);
                        }
                        else{
                            proceedClipboard(lable, "");
                            toast(R.string.toast_card_pin);
                        }
                    }
                }
        ));

        items.add(new DropDownListItem(
                android.R.drawable.btn_radio,
                getBaseContext().getResources().getString(R.string.copy_card_notes),
                new Runnable() {
                    public void run() {
                        // As with the PIN, null notes copy an empty string under the same toast.
                        if (creditNotes != null) {
                            proceedClipboard(lable, creditNotes);
                            toast(R.string.toast_card_notes);
                        }
                        else{
                            proceedClipboard(lable, "");
                            toast(R.string.toast_card_notes);
                        }
                    }
                }
        ));

        items.add(new DropDownListItem(
                android.R.drawable.btn_radio,
                getBaseContext().getResources().getString(R.string.other_records),
                new Runnable() {
                    public void run() {

                        // NEW_TASK is needed to start an activity from a service context;
                        // CLEAR_TASK makes the list the only activity in its task. The floating
                        // window is closed right after.
                        Intent intent = new Intent(StandoutWallet.this,GetItemList.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        close(id);
                    }
                }
        ));

        return items;
    }



    @Override
    public boolean onClose(int id, Window window) {
        // Closing the window also stops the whole service.
        stopSelf();
        return false;
    }

     @Override
    public void createAndAttachView(int id, FrameLayout frame) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.standout_window, frame, true);

        TextView nameOnCardText = (TextView) view.findViewById(R.id.name_on_card_stand);
        TextView cardNumberText = (TextView) view.findViewById(R.id.card_number_stand);
        TextView expiryText = (TextView) view.findViewById(R.id.exp_date_stand);
        TextView ccvText = (TextView) view.findViewById(R.id.ccv_stand);
        ImageView iconImg = (ImageView) view.findViewById(R.id.iv_credit_card_type_stand);

         int id_row = 0;
         SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StandoutWallet.this);
         // Falls back to row 1 when no row id has been stored.
         id_row=settings.getInt("key_row_id", 1);
         credit_row_id = id_row;

         expiryDateTitle = getResources().getString(R.string.expiry_stand);
         ccvTitle = getResources().getString(R.string.ccv);
         // The card's values are copied into fields so the drop-down actions reuse them without
         // another query.
         CreditCard mCreditCard = DbAdapter.getSingleInstance().fetchCreditCardSpecificRowData(id_row);
         creditNameOnCard = mCreditCard.getUser();
         creditNumber = mCreditCard.getNumber();
         // The expiry is converted once here and that form is both displayed and copied.
         expiryDate = CreditCard.convertExpDateFormatWithDash(mCreditCard.getExpDate());
         ccv = mCreditCard.getCcv();
         creditPin = mCreditCard.getPin();
         creditType = mCreditCard.getCategory();
         creditNotes = mCreditCard.getNotes();

        creditImageSettings(iconImg, creditType);

        // Name, number, expiry with title, and ccv with title.
        nameOnCardText.setText(creditNameOnCard);
        cardNumberText.setText(creditNumber);
        expiryText.setText(expiryDateTitle + " " + expiryDate);
        ccvText.setText(ccvTitle + " " + ccv);
    }

    private void creditImageSettings(ImageView iconImg, String creditType2) {
        // Maps the one-letter category case-insensitively to a card-brand icon; a letter outside
        // V, M, A, D, J, N and O leaves the layout's own image.
        if (creditType2.equalsIgnoreCase("V")) {
            iconImg.setImageResource(R.drawable.visa_icon);
        } else if (creditType2.equalsIgnoreCase("M")) {
            iconImg.setImageResource(R.drawable.mastercard_icon);
        } else if (creditType2.equalsIgnoreCase("A")) {
            iconImg.setImageResource(R.drawable.amex_icon);
        } else if (creditType2.equalsIgnoreCase("D")) {
            iconImg.setImageResource(R.drawable.discover_icon);
        } else if (creditType2.equalsIgnoreCase("J")) {
            iconImg.setImageResource(R.drawable.jcb_icon);
        } else if (creditType2.equalsIgnoreCase("N")) {
            iconImg.setImageResource(R.drawable.diners_icon);
        } else if (creditType2.equalsIgnoreCase("O")) {
            iconImg.setImageResource(R.drawable.other_credit_card_icon);
        }
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        // Width: 360 px on a 7-inch device, else half the screen in portrait or screen/3.5 in
        // landscape. E.g. 1080 px portrait gives 540 by 405; 1920 px landscape gives (int) 548.57
        // = 548 by 411.
        DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
        int screenW = metrics.widthPixels;
        boolean is7 = DeviceUtil.is7Inch(metrics);
        boolean isPortrait = DeviceUtil.isPortrait(getBaseContext());

        int _w = 0;
        if (is7)
            _w = 360;
        else
            _w = isPortrait ? screenW / 2 : (int) (screenW / 3.5);
        // Height is always three quarters of the width, integer division, e.g. 360 gives 270.
        int _h = _w * 3 / 4;
        // Passes Integer.MAX_VALUE as x and 100 as y for the initial position.
        return new StandOutLayoutParams(id, _w, _h, Integer.MAX_VALUE, 100);
    }

    @Override
    public int getFlags(int id) {
        // System decoration, dragging by the body, keeping the window within the screen edges, and
        // raising it when tapped.
        return StandOutFlags.FLAG_DECORATION_SYSTEM
                | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
                | StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP;
    }

     @Override
    public Intent getPersistentNotificationIntent(int id) {
        // Tapping the persistent notification sends the close intent for this window id.
        return StandOutWindow.getCloseIntent(this, StandoutWallet.class, id);
    }

    @SuppressLint("NewApi")
    public void proceedClipboard(String label,String message){
        // Honeycomb and later use the content ClipboardManager with a labelled plain-text clip.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(label, message));
        }
        else{
            android.text.ClipboardManager clipboard =
                    (android.text.ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
            // The legacy text clipboard takes no label, so only the message is written.
            clipboard.setText(message);
        }
    }

    private void toast(int msgId){
        ToastUtils.toastWithString(StandoutWallet.this,
                getBaseContext().getString(msgId),true);
    }

    @Override
    public boolean onShow(int id, Window window) {

        return super.onShow(id, window);
    }

    @Override
    public boolean onKeyEvent(int id, Window window, KeyEvent event) {
        return super.onKeyEvent(id, window, event);
    }

	@Override
	public String getPersistentNotificationMessage(int id) { 
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(StandoutWallet.this);
        // Reads the name once and blanks the preference, so a later call yields the tap-to-close
        // text followed by a space and nothing else.
        String resultMsg = settings.getString("key_credit_name", "");

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("key_credit_name", "" );
        editor.commit();
        return  getBaseContext().getResources().getString(R.string.tap_to_close)+" " + resultMsg;
	}

    @Override
     public void onDestroy() {
        super.onDestroy();
        // Wipes the clipboard with an empty string when the service is destroyed, so copied card
        // values do not remain there.
        proceedClipboard(lable, "");
    }

  	@Override
    protected String getTextRunning() {
  		return getBaseContext().getResources().getString(R.string.running);
    }

    @Override
    protected String getTextHidden() {
        return getBaseContext().getResources().getString(R.string.hidden);
    }
    
  	@Override
    protected String getTextActionClose() {
        // Same string that prefixes the persistent notification message.
        return getResources().getString(R.string.tap_to_close);
    }
  	
}
