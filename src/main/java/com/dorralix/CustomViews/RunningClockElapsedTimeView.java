package com.dorralix.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorralix.CustomViews.clock_progress.BaseHandler;

/** Binds a {@code TextView} to a running clock’s live elapsed time, updated
 *  once a second while attached. Binding 0 stops the updates and leaves the
 *  last shown time. Self-stops while detached. */
public class RunningClockElapsedTimeView extends TextView {

    private long mStartedAt;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // A tick still queued after unbinding or detaching ends here and does not reschedule
            // itself.
            if (!isAttachedToWindow() || mStartedAt == 0L) {
                return; // detached or stopped
            }
            setText(BaseHandler.formatDuration(System.currentTimeMillis() - mStartedAt));
            // Each tick schedules the next one 1000ms after itself, so timing can drift slightly.
            postDelayed(this, 1000);
        }
    };

    public RunningClockElapsedTimeView(Context context) {
        this(context, null);
    }

    public RunningClockElapsedTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Start (&gt;0) or stop/freeze (0) for the row’s clock. */
    public void bind(long startedAt) {
        mStartedAt = startedAt;
        removeCallbacks(mTick); // drop any tick queued from the old binding
        if (mStartedAt != 0L && isAttachedToWindow()) {
            // Shows the elapsed time immediately instead of waiting for the first one-second tick.
            mTick.run();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStartedAt != 0L) {
            removeCallbacks(mTick); // avoid a double tick
            mTick.run();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        removeCallbacks(mTick); // stop ticking while detached
        super.onDetachedFromWindow();
    }
}
