/*
 * Draws a ring that fills clockwise from the top as time passes since a clock start, becoming a
 * full circle after a maximum number of minutes. bind sets the color, start time and limit; a
 * start time of 0 shows a plain full-opacity ring and starts no timers. While started and
 * attached, two self-reposting runnables run: one pulses the scale every second, the other redraws
 * every 30 seconds to advance the arc.
 */
package com.dorralix.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TodayRingView extends View {

    private static final long PULSE_EVERY_MS = 1000L;

    private static final long PULSE_DURATION_MS = 260L;

    /**
     * At the default 540 minutes the arc grows about 0.67 degrees a minute, so each 30-second
     * redraw moves it about a third of a degree.
     */
    private static final long PROGRESS_TICK_MS = 30_000L;

    private static final int DEFAULT_MAX_MINUTES = 9 * 60;

    private final Paint mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private int mColor = Color.WHITE;
    private long mClockStartedAt;
    private int mMaxMinutes = DEFAULT_MAX_MINUTES;

    private final Runnable mPulse = new Runnable() {
        @Override
        public void run() {
            // Reposts only while attached and started, so the chain ends by itself once either
            // condition fails.
            if (!isAttachedToWindow() || mClockStartedAt == 0L)
                return;
            // Grows to 112% in 130 ms and shrinks back in 130 ms, once per 1000 ms period.
            animate()
                    .scaleX(1.12f)
                    .scaleY(1.12f)
                    .setDuration(PULSE_DURATION_MS / 2)
                    .withEndAction(() -> animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(PULSE_DURATION_MS / 2)
                            .start())
                    .start();
            postDelayed(this, PULSE_EVERY_MS);
        }
    };

    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            if (!isAttachedToWindow() || mClockStartedAt == 0L)
                return;
            invalidate();
            postDelayed(this, PROGRESS_TICK_MS);
        }
    };

    public TodayRingView(Context context) {
        this(context, null);
    }

    public TodayRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        mBasePaint.setStyle(Paint.Style.STROKE);
        mBasePaint.setStrokeWidth(d * 1.5f);
        mSweepPaint.setStyle(Paint.Style.STROKE);
        mSweepPaint.setStrokeWidth(d * 2.5f);
        mSweepPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private float progressFraction() {
        if (mClockStartedAt <= 0L)
            return 0f;
        long now = System.currentTimeMillis();
        // Example: 135 minutes elapsed against 540 gives 0.25, a 90 degree sweep; a future start
        // time gives a negative value and an overrun gives more than 1, both clamped.
        float elapsedMin = (now - mClockStartedAt) / 60_000f;
        float f = elapsedMin / mMaxMinutes;
        return Math.max(0f, Math.min(f, 1f));
    }

    private void restartCallbacks() {
        // Removing both runnables first keeps repeated binds or reattaches from starting a second
        // chain; resetting the scale undoes a pulse cut off midway.
        removeCallbacks(mPulse);
        removeCallbacks(mProgressTick);
        setScaleX(1f);
        setScaleY(1f);
        if (mClockStartedAt != 0L && isAttachedToWindow()) {
            postDelayed(mPulse, PULSE_EVERY_MS);
            postDelayed(mProgressTick, PROGRESS_TICK_MS);
        }
    }

    public void bind(int color, long startedAt, int maxMinutes) {
        mColor = color;
        mClockStartedAt = startedAt;
        // A zero or negative limit falls back to 9 hours, which also keeps progressFraction from
        // dividing by zero.
        mMaxMinutes = maxMinutes > 0 ? maxMinutes : DEFAULT_MAX_MINUTES;
        restartCallbacks();
        invalidate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartCallbacks();
    }

    @Override
    public void onDetachedFromWindow() {
        removeCallbacks(mPulse);
        removeCallbacks(mProgressTick);
        animate().cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by the wider sweep stroke so neither stroke is clipped at the view's
        // edges.
        float inset = mSweepPaint.getStrokeWidth();
        mArcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (mClockStartedAt == 0L) {
            mBasePaint.setColor(mColor);
            mBasePaint.setAlpha(255);
            canvas.drawOval(mArcRect, mBasePaint);
            return;
        }
        mBasePaint.setColor(mColor);
        // While running, the full circle is a faint track at alpha 90 of 255 under the arc, which
        // starts at -90 degrees, the top.
        mBasePaint.setAlpha(90);
        canvas.drawOval(mArcRect, mBasePaint);
        mSweepPaint.setColor(mColor);
        float sweep = 360f * progressFraction();
        canvas.drawArc(mArcRect, -90f, sweep, false, mSweepPaint);
    }
}
