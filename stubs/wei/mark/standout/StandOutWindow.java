/*
 * Stand-in for the StandOut library's wei.mark.standout.StandOutWindow (the app used its own fork of StandOut,
 * which no registry serves). Written from the app's callers (StandoutWallet, StandoutGeneralWin, GetItemList,
 * BaseListFragment, MainFragment) with only the members they use. Hiding windows is not supported here, so
 * getTextHidden() is only a hook.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * A Service that shows floating windows, each under an int id, as WindowManager overlays. A subclass builds
 * each window's content in createAndAttachView and places it with getParams. While a window is shown the
 * service runs in the foreground with one persistent notification; it stops when its last window closes.
 * Needs the SYSTEM_ALERT_WINDOW permission.
 */
public abstract class StandOutWindow extends Service {

    private static final String TAG = "StandOutWindow";
    public static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    public static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
    public static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
    private static final String EXTRA_ID = "id";
    private static final String CHANNEL_ID = "standout";

    /** Shown windows of this service, by id. */
    private final Map<Integer, Window> windows = new LinkedHashMap<Integer, Window>();
    /** Open drop-down menus, by window id, dismissed when their window goes. */
    private final Map<Integer, PopupMenu> menus = new LinkedHashMap<Integer, PopupMenu>();
    private WindowManager windowManager;

    /** Starts cls and has it show window id. */
    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
    }

    /** Has cls close all its windows (each onClose may still veto its own). */
    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    /** The intent that, sent to the service with startService, closes window id. */
    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
    }

    /** An entry of the title bar's drop-down menu: its action runs when the description is picked. */
    public static class DropDownListItem {
        public final int icon;
        public final String description;
        public final Runnable action;

        public DropDownListItem(int icon, String description, Runnable action) {
            this.icon = icon;
            this.description = description;
            this.action = action;
        }
    }

    /**
     * Overlay layout params for one window: w x h at (xpos, ypos) from the top left, pulled back onto the
     * screen (so Integer.MAX_VALUE means the right or bottom edge).
     */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {
        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            super(w, h, Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            gravity = Gravity.TOP | Gravity.LEFT;
            x = Math.max(0, Math.min(xpos, metrics.widthPixels - Math.max(w, 0)));
            y = Math.max(0, Math.min(ypos, metrics.heightPixels - Math.max(h, 0)));
        }
    }

    // ---- what a subclass supplies ----

    /** Puts window id's content into frame. */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    /** Size and place of window id. */
    public abstract StandOutLayoutParams getParams(int id, Window window);

    /** The name in the title bar and the notification. */
    public String getAppName() {
        return String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
    }

    /** The icon in the title bar. */
    public int getAppIcon() {
        return getApplicationInfo().icon;
    }

    /** The notification's small icon. */
    public int getNotificationIcon() {
        return getAppIcon();
    }

    /** StandOutFlags bits for window id. */
    public int getFlags(int id) {
        return 0;
    }

    /** The title bar's drop-down entries for window id. */
    public List<DropDownListItem> getDropDownItems(int id) {
        return new ArrayList<DropDownListItem>();
    }

    /** Service intent the notification sends when tapped, or null for none. */
    public Intent getPersistentNotificationIntent(int id) {
        return null;
    }

    /** The notification's text (asked once each time a window is shown). */
    public String getPersistentNotificationMessage(int id) {
        return "";
    }

    /** Appended to getAppName() in the notification title. */
    protected String getTextRunning() {
        return "Running";
    }

    /** Text for hidden windows (a hook only: windows are not hidden here). */
    protected String getTextHidden() {
        return "Hidden";
    }

    /** Label of the title bar's close button. */
    protected String getTextActionClose() {
        return "Close";
    }

    /** Data sent to window id (a hook; nothing here sends any). */
    public void onReceiveData(int id, int requestCode, Bundle data,
                              Class<? extends StandOutWindow> fromCls, int fromId) {
    }

    /** Called before window id is shown; true cancels the show. */
    public boolean onShow(int id, Window window) {
        return false;
    }

    /** Called before window id is closed; true cancels the close. */
    public boolean onClose(int id, Window window) {
        return false;
    }

    /** Key events of a focused window; true consumes the event. */
    public boolean onKeyEvent(int id, Window window, KeyEvent event) {
        return false;
    }

    // ---- service ----

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        int id = intent == null ? 0 : intent.getIntExtra(EXTRA_ID, 0);
        if (ACTION_SHOW.equals(action)) {
            showWindow(id);
        } else if (ACTION_CLOSE.equals(action)) {
            close(id);
        } else if (ACTION_CLOSE_ALL.equals(action)) {
            closeAll();
        }
        stopIfEmpty();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (Window window : new ArrayList<Window>(windows.values())) {
            removeFromScreen(window);
        }
        windows.clear();
        super.onDestroy();
    }

    /** Closes window id unless onClose vetoes it; stops the service when no window is left. */
    public void close(int id) {
        Window window = windows.get(id);
        if (window == null || onClose(id, window)) {
            return;
        }
        windows.remove(id);
        removeFromScreen(window);
        stopIfEmpty();
    }

    /** Closes every window of this service. */
    public void closeAll() {
        for (Integer id : new ArrayList<Integer>(windows.keySet())) {
            close(id);
        }
    }

    private void showWindow(final int id) {
        if (windows.containsKey(id)) {
            return; // already on screen
        }
        Window window = new Window(this, id);
        createAndAttachView(id, window.body);
        if ((window.flags & StandOutFlags.FLAG_DECORATION_SYSTEM) != 0) {
            decorate(window);
        }
        StandOutLayoutParams params = getParams(id, window);
        if (onShow(id, window)) {
            return;
        }
        try {
            windowManager.addView(window, params);
        } catch (RuntimeException e) { // no overlay permission
            Log.e(TAG, "Cannot show window " + id, e);
            return;
        }
        windows.put(id, window);

        String title = getAppName() + " " + getTextRunning();
        startForeground(getClass().hashCode(), buildNotification(id, title));
    }

    /** Fills the title bar: icon, app name, drop-down button, close button. */
    private void decorate(final Window window) {
        final int id = window.id;
        int size = (int) (32 * getResources().getDisplayMetrics().density);

        ImageView icon = new ImageView(this);
        icon.setImageResource(getAppIcon());
        icon.setPadding(size / 8, size / 8, size / 8, size / 8);
        window.titleBar.addView(icon, new LinearLayout.LayoutParams(size, size));

        TextView name = new TextView(this);
        name.setText(getAppName());
        name.setTextColor(0xFFFFFFFF);
        name.setSingleLine(true);
        name.setGravity(Gravity.CENTER_VERTICAL);
        window.titleBar.addView(name, new LinearLayout.LayoutParams(0, size, 1f));

        final ImageButton dropDown = new ImageButton(this);
        dropDown.setImageResource(android.R.drawable.arrow_down_float);
        dropDown.setBackgroundColor(0x00000000);
        dropDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final List<DropDownListItem> items = getDropDownItems(id);
                PopupMenu popup = new PopupMenu(StandOutWindow.this, dropDown);
                for (int i = 0; i < items.size(); i++) {
                    popup.getMenu().add(Menu.NONE, i, i, items.get(i).description);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        items.get(item.getItemId()).action.run();
                        return true;
                    }
                });
                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    public void onDismiss(PopupMenu menu) {
                        menus.remove(id);
                    }
                });
                menus.put(id, popup);
                popup.show();
            }
        });
        window.titleBar.addView(dropDown, new LinearLayout.LayoutParams(size, size));

        ImageButton closeButton = new ImageButton(this);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(0x00000000);
        closeButton.setContentDescription(getTextActionClose());
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close(id);
            }
        });
        window.titleBar.addView(closeButton, new LinearLayout.LayoutParams(size, size));
    }

    private Notification buildNotification(int id, String title) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(getPersistentNotificationMessage(id))
                .setWhen(System.currentTimeMillis())
                .setOngoing(true);
        Intent intent = getPersistentNotificationIntent(id);
        if (intent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            builder.setContentIntent(PendingIntent.getService(this, id, intent, flags));
        }
        return builder.build();
    }

    private void removeFromScreen(Window window) {
        PopupMenu menu = menus.remove(window.id);
        if (menu != null) {
            menu.dismiss();
        }
        try {
            windowManager.removeView(window);
        } catch (RuntimeException e) {
            Log.w(TAG, "Window " + window.id + " was not on screen", e);
        }
    }

    private void stopIfEmpty() {
        if (windows.isEmpty()) {
            stopForeground(true);
            stopSelf();
        }
    }
}
