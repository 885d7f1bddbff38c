/*
 * Counts time elapsed since a start timestamp, posting itself every second and sending the
 * formatted running total to the listener; stop shows "00:00:00" and cancels the next tick.
 */
package com.dorralix.CustomViews.clock_progress;

public class TimerClock extends BaseHandler {

    /** Time. */
    private final int SEC = 1000;
    /** Current time that time running. */
    long currentTime;

    /**
     * TimerClock.
     * @param progressCallbackListener interface to change ui.
     * @param timerStartAt used start timer
     */
    public TimerClock(final ProgressCallBackListener progressCallbackListener, final long timerStartAt) {
        super(progressCallbackListener);
        // Starts from time already elapsed, e.g. a start 5000 ms ago gives 5000, so the first tick
        // shows 6000.
        currentTime = (System.currentTimeMillis() - timerStartAt);
    }

    public void start() {
        timerRunnable.run();
    }

    @Override
    public void stop() {
        super.stop();
        if (mOnUpdateListener != null) {
            mOnUpdateListener.updateProgressTime("00:00:00");
        }
        removeCallbacks(timerRunnable);
    }

    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps ticks going until stop removes the callback.
            postDelayed(this, SEC);
            if (mOnUpdateListener != null) {
                // Adds one second per tick instead of rereading the clock.
                currentTime += SEC;
                mOnUpdateListener.updateProgressTime(formatDuration(currentTime));
            }
        }
    };
}
