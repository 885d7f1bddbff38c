/*
 * Draws two stroked shapes in the same inset oval: the whole track with mBackgroundPaint, and an
 * arc with mProgressPaint whose sweep is the stored progress times 360°. The progress and colour
 * setters store their value and invalidate. onMeasure forces a square, so the oval is a circle.
 */
package com.dorralix.CustomViews.clock_progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring: a full background track with the progress arc drawn over it, starting at
 * 12 o'clock and sweeping clockwise. Progress is 0..1; anything above 1 (overtime) shows a full ring.
 */
public class HoloCircularProgressBar extends View {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both strokes are 8 dp wide. onDraw insets by half the progress stroke, which fits the
        // track as well because both widths are equal.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(stroke);
        mBackgroundPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.CYAN);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        // Clamped to 0..1: an overtime value of 1.3 is stored as 1 and shows the full ring, and
        // getProgress returns the clamped value.
        mProgress = Math.max(0f, Math.min(progress, 1f));
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The smaller of the two default sizes is used for both sides.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mProgressPaint.getStrokeWidth() / 2f;
        // Inset by half the stroke, so the stroke, which is centred on the oval's outline, stays
        // inside the padding.
        mBounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(mBounds, mBackgroundPaint);
        if (mProgress > 0f) {
            // -90° starts at 12 o'clock, so 0.25 sweeps 90° clockwise to 3 o'clock. Zero progress
            // draws only the track.
            canvas.drawArc(mBounds, -90f, 360f * mProgress, false, mProgressPaint);
        }
    }
}
