package com.dorralix.Analytics;

import android.os.Handler;
import android.os.Looper;

/**
 * Crash Guard — last-resort defense against an Android framework NPE thrown
 * on the main thread from {@code android.view.AccessibilityInteractionController}.
 *
 * The main looper is wrapped so that exactly this shape — an NPE whose top
 * frames are inside {@code android.view.AccessibilityInteractionController} —
 * is recorded and swallowed. Any other exception keeps propagating as before.
 *
 * <h3>Bounded</h3>
 * Caps at {@link #MAX_SWALLOW} per process. Beyond the cap we let it crash as before.
 *
 * <h3>Usage</h3>
 * Call {@link #install()} once, early, from {@code App.onCreate()}.
 */
public final class MainLooperGuard {

    /** Hard ceiling — past this we let crashes through normally. */
    private static final int MAX_SWALLOW = 50;

    /** How many top stack frames to scan. */
    private static final int TOP_FRAMES_CHECKED = 3;

    private static final String A11Y_CONTROLLER =
            "android.view.AccessibilityInteractionController";

    private MainLooperGuard() { }

    private static boolean sInstalled = false;
    private static int sSwallowed = 0;

    public static void install() {
        // The guard flag is a plain static, so install() must be called from a single thread.
        if (sInstalled) return;
        sInstalled = true;
        // The posted runnable runs inside the main looper and starts a nested Looper.loop(). All
        // later main-thread messages are dispatched from it, so their exceptions reach this catch.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        android.os.Looper.loop();
                    } catch (Throwable t) {
                        if (isFrameworkAccessibilityNpe(t)) {
                            sSwallowed++;
                            // The count goes up before the check, so the 51st matching NPE is
                            // rethrown and crashes as usual.
                            if (sSwallowed > MAX_SWALLOW) throw t;
                            AnalyticsHelper.recordException(
                                    new RuntimeException(
                                            "swallowed framework a11y NPE #" + sSwallowed, t));
                            // Keep pumping the main looper.
                            continue;
                        }
                        // Any other throwable leaves both loops and propagates the way an uncaught
                        // main-thread exception normally would.
                        throw t;
                    }
                }
            }
        });
    }

    /**
     * True iff {@code t} is an NPE whose top stack frames are inside
     * {@code android.view.AccessibilityInteractionController}.
     */
    public static boolean isFrameworkAccessibilityNpe(Throwable t) {
        if (!(t instanceof NullPointerException)) return false;
        java.lang.StackTraceElement[] stack = t.getStackTrace();
        if (stack == null) return false;
        // Traces shorter than three frames are scanned only as far as they go; an empty trace
        // yields false.
        int limit = Math.min(TOP_FRAMES_CHECKED, stack.length);
        for (int i = 0; i < limit; i++) {
            String cls = stack[i].getClassName();
            // startsWith also matches nested classes such as "...Controller$Foo".
            if (cls != null && cls.startsWith(A11Y_CONTROLLER)) return true;
        }
        return false;
    }

    /** Number of crashes we've swallowed in this process. */
    public static int swallowedCount() {
        return sSwallowed;
    }
}
