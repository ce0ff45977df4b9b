/*
 * Stand-in for the StandOut library's wei.mark.standout.constants.StandOutFlags (the app used its own fork of
 * StandOut, which no registry serves). Written from the app's callers; only the flags they use are here.
 */
package wei.mark.standout.constants;

/**
 * Bit flags a StandOutWindow subclass returns from getFlags(int id), combined with "|".
 */
public final class StandOutFlags {

    /** Adds a plain title bar: app icon and name, a drop-down menu of getDropDownItems(id), and a close button. */
    public static final int FLAG_DECORATION_SYSTEM = 1;

    /** Lets the window be dragged by its body (the title bar always drags a decorated window). */
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;

    /** Keeps the window inside the screen while it is dragged. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 2;

    /** A tap on the window (one no child view takes) raises it above other floating windows. */
    public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TAP = 1 << 3;

    private StandOutFlags() {
    }
}
