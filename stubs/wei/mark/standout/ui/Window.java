/*
 * Stand-in for the StandOut library's wei.mark.standout.ui.Window (the app used its own fork of StandOut, which
 * no registry serves). Written from the app's callers: a FrameLayout that holds one floating window, i.e. an
 * optional title bar above a body frame. StandOutWindow creates it, fills it and adds it to the WindowManager.
 */
package wei.mark.standout.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

/**
 * One floating window: {@link #titleBar} (shown only with FLAG_DECORATION_SYSTEM) above {@link #body}, the
 * frame given to createAndAttachView. It drags itself, takes key focus while touched (so BACK and other keys
 * reach onKeyEvent) and gives it up on a touch outside or on BACK.
 */
public class Window extends FrameLayout {

    /** The id the window was shown with. */
    public final int id;
    /** The flags getFlags(id) returned when the window was made. */
    public final int flags;
    /** The frame the subclass puts its view into. */
    public final FrameLayout body;
    /** The title bar; StandOutWindow fills it. GONE unless FLAG_DECORATION_SYSTEM is set. */
    public final LinearLayout titleBar;

    private final StandOutWindow owner;
    private final WindowManager windowManager;

    public Window(StandOutWindow owner, int id) {
        super(owner);
        this.owner = owner;
        this.id = id;
        this.flags = owner.getFlags(id);
        this.windowManager = (WindowManager) owner.getSystemService(Context.WINDOW_SERVICE);

        LinearLayout content = new LinearLayout(owner);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleBar = new LinearLayout(owner);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setBackgroundColor(0xFF37474F);
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics());
        content.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        body = new FrameLayout(owner);
        body.setBackgroundColor(0xFFFFFFFF);
        content.addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        OnTouchListener drag = new DragListener();
        if (has(StandOutFlags.FLAG_DECORATION_SYSTEM)) {
            titleBar.setOnTouchListener(drag);
        } else {
            titleBar.setVisibility(GONE);
        }
        if (has(StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
            body.setOnTouchListener(drag);
        }
    }

    private boolean has(int flag) {
        return (flags & flag) != 0;
    }

    /** Lets the window take key events (true) or pass them on to what is behind it (false). */
    public void setFocus(boolean focus) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        if (params == null || getWindowToken() == null) {
            return;
        }
        boolean focused = (params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
        if (focused == focus) {
            return;
        }
        if (focus) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        windowManager.updateViewLayout(this, params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
            setFocus(false);
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setFocus(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (owner.onKeyEvent(id, this, event)) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                setFocus(false);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Moves the window with the finger; a tap without a move raises it when FLAG_WINDOW_BRING_TO_FRONT_ON_TAP is set. */
    private class DragListener implements OnTouchListener {
        private float downX, downY;
        private int startX, startY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            if (params == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (!moved && Math.abs(dx) + Math.abs(dy) < slop) {
                        return true;
                    }
                    moved = true;
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    if (has(StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE)) {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        params.x = Math.max(0, Math.min(params.x, metrics.widthPixels - getWidth()));
                        params.y = Math.max(0, Math.min(params.y, metrics.heightPixels - getHeight()));
                    }
                    windowManager.updateViewLayout(Window.this, params);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved && has(StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP)) {
                        post(new Runnable() {
                            public void run() {
                                bringWindowToFront();
                            }
                        });
                    }
                    return true;
                default:
                    return true;
            }
        }
    }

    /** Raises the window above other overlays by adding it to the WindowManager again. */
    private void bringWindowToFront() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        if (params == null || getWindowToken() == null) {
            return;
        }
        windowManager.removeView(this);
        windowManager.addView(this, params);
    }
}
