/*
 * Abstract Handler base that holds a running flag and the ProgressCallBackListener, which receives
 * progress values and time text; stop only clears the flag.
 */
package com.dorralix.CustomViews.clock_progress;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

public abstract class BaseHandler extends Handler {

    protected boolean running;
    protected ProgressCallBackListener mOnUpdateListener;

    public BaseHandler(ProgressCallBackListener listener) {
        mOnUpdateListener = listener;
    }

    /**
     * Splits milliseconds into hours, leftover minutes and leftover seconds, so 3,725,000 ms gives
     * "01:02:05". Hours are not capped, so 90,000,000 ms gives "25:00:00".
     */
    public static String formatDuration(long duration) {
        return String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    public void stop() {
        running = false;
    }

    public interface ProgressCallBackListener {
        void updateProgress(int value);

        void updateProgressTime(String text);
    }
}
