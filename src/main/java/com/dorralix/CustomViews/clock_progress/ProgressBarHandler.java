package com.dorralix.CustomViews.clock_progress;

import java.util.Calendar;

public class ProgressBarHandler extends BaseHandler {

    /** Timer. */
    private final TimerClock timeClock;
    /** Date that timer started. */
    private final long mTimerStartAt;
    /** Date The time that must be end. */
    private final long mShouldEndAt;
    /** Step that arrow rotate. */
    private int step = 0;

    /**
     * ProgressBarHandler.
     *
     * @param progressCallbackListener progress call back
     * @param timerStartAt when timer started;
     * @param timerDurationInMinute determines timer duration in minute.
     */
    public ProgressBarHandler(final ProgressCallBackListener progressCallbackListener, final long timerStartAt,
            final int timerDurationInMinute) {
        super(progressCallbackListener);
        this.mTimerStartAt = timerStartAt;
        this.mShouldEndAt = computeEndTime(mTimerStartAt, timerDurationInMinute);
        timeClock = new TimerClock(progressCallbackListener, timerStartAt);
    }

    /**
     * Starting progress handler.
     */
    public void start() {
        step = getInitialProgress();
        timerRunnable.run();
        timeClock.timerRunnable.run();
    }

    @Override
    public void stop() {
        super.stop();
        step = 100;
        timeClock.stop();
        mOnUpdateListener.updateProgress(0);
        removeCallbacks(timerRunnable);
    }

    /**
     * Initial progress depend on app run moment.
     *
     * @return Initial Progress.
     */
    private int getInitialProgress() {
        final long currentTime = System.currentTimeMillis();
        // Steps already elapsed when the handler starts; 9 minutes into a 30-minute timer gives
        // 540,000 / 18,000 = 30.
        return (int) ((currentTime - mTimerStartAt) / getStepsSpeed());
    }

    /**
     * Speed control of progress.
     *
     * @return Speed progress.
     */
    private float getStepsSpeed() {
        // One step is a hundredth of the duration, divided as longs before widening to float; 30
        // minutes gives 1,800,000 / 100 = 18,000 ms per step.
        return (mShouldEndAt - mTimerStartAt) / 100L;
    }

    /**
     * Compute end time based on timerStartAt and timerDurationInMinute.
     *
     * @return set shouldEndAt timeStamp.
     */
    private long computeEndTime(final long timerStartAt, final int timerDurationInMinute) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timerStartAt);
        // Calendar is lenient by default, so minutes past 59 roll into the next hour.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + timerDurationInMinute);
        return calendar.getTimeInMillis();
    }

    /** Timer that increase arrow by step. */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes first, so each run queues the next tick until stop removes it.
            postDelayed(this, (long) getStepsSpeed());
            step += 1;
            mOnUpdateListener.updateProgress(step);
        }
    };

}
