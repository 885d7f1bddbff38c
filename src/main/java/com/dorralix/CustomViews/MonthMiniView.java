package com.dorralix.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Lightweight, tiny month-overview grid.
 *
 * <p>Draws a fixed 6-row month with each day's number and up to three tiny
 * colored dots beneath it, and rings today's date. The caller hands in the
 * day-to-dot-colors map; this view computes the first-day offset and the
 * number of days itself.
 */
public class MonthMiniView extends View {

    /** Day-tap callback. {@code hasDots} tells whether the day has any dots. */
    public interface OnDayTapListener {
        void onDayTap(int dayOfMonth, boolean hasDots);
    }

    private static final int COLS = 7;
    /**
     * Six rows fit the longest layout: a 31-day month starting on Saturday needs 6 + 31 = 37
     * cells, which is 6 rows.
     */
    private static final int FIXED_ROWS = 6;
    private static final int MAX_DOTS = 3;

    private final Paint mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    private HashMap<Integer, List<Integer>> mDayDotColors = new HashMap<>();
    private int mMonth;   // 1-12
    private int mYear;
    /**
     * Weeks always start on Sunday here, regardless of locale.
     */
    private int mFirstDayOffset; // 0=Sun … 6=Sat
    private int mDaysInMonth;
    /**
     * -1 means today is not in the shown month, so no day matches and no ring is drawn.
     */
    private int mToday = -1;

    private OnDayTapListener mListener;

    public MonthMiniView(Context context) {
        this(context, null);
    }

    public MonthMiniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mDayPaint.setColor(Color.WHITE);
        mDayPaint.setTextAlign(Paint.Align.CENTER);
        mDayPaint.setTextSize(11f * mDensity);
        mDotPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(1.2f * mDensity);
        mRingPaint.setColor(Color.WHITE);
    }

    /**
     * Bind the month and its per-day dot data.
     *
     * @param month        1-12
     * @param year
     * @param dayDotColors day-of-month to its dot colors (up to 3 used)
     */
    public void setData(int month, int year, HashMap<Integer, List<Integer>> dayDotColors) {
        mMonth = month;
        mYear = year;
        mDayDotColors = dayDotColors != null ? dayDotColors : new HashMap<>();

        // Calendar months are 0-based, hence month - 1.
        GregorianCalendar cal = new GregorianCalendar(year, month - 1, 1);
        // DAY_OF_WEEK runs 1–7 with SUNDAY = 1, giving an offset of 0–6.
        mFirstDayOffset = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY; // 0=Sun … 6=Sat
        mDaysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        Calendar today = Calendar.getInstance();
        mToday = (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month - 1)
                ? today.get(Calendar.DAY_OF_MONTH)
                : -1;

        requestLayout();
        invalidate();
    }

    /** Set the day number and today-ring color. */
    public void setDayTextColor(int color) {
        mDayPaint.setColor(color);
        mRingPaint.setColor(color);
        invalidate();
    }

    public void setOnDayTapListener(OnDayTapListener l) {
        mListener = l;
    }

    private float cellW() {
        return getWidth() / (float) COLS;
    }

    private float cellH() {
        // Compact fixed row height of 30dp.
        return 30f * mDensity;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height ignores the height spec and the data: six 30dp rows plus padding, e.g. 360px at
        // density 2.
        int h = (int) (cellH() * FIXED_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mDaysInMonth stays 0 until setData(), so nothing is drawn before then.
        if (mDaysInMonth == 0) {
            return;
        }

        float cw = cellW();
        float ch = cellH();
        boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        float dotR = 1.8f * mDensity;

        // Center the day number across line ascent/descent — not baseline-only, or shorter glyphs sit high.
        float dayCenterInLine = (mDayPaint.ascent() + mDayPaint.descent()) / 2f;
        float dayTextOffset = -dayCenterInLine;
        for (int day = 1; day <= mDaysInMonth; day++) {
            // Worked example: offset 3, day 10 gives pos 12, which is row 1, column 5.
            int pos = mFirstDayOffset + (day - 1);
            int col = pos % COLS;
            if (isRtl) {
                // Columns are mirrored in RTL; onTouchEvent mirrors them the same way.
                col = (COLS - 1) - col;
            }
            int row = pos / COLS;

            float xCenter = col * cw + cw / 2f;
            // Day number center sits in the upper area, dots below.
            float numY = getPaddingTop() + row * ch + ch * 0.42f;

            List<Integer> dots = mDayDotColors.get(day);
            mDayPaint.setAlpha(255);
            canvas.drawText(String.valueOf(day), xCenter, numY + dayTextOffset, mDayPaint);

            if (day == mToday) {
                // The ring is centered on numY, the visual center of the digits.
                canvas.drawCircle(xCenter, numY, 8.5f * mDensity, mRingPaint);
            }

            if (dots != null && !dots.isEmpty()) {
                // Colors beyond MAX_DOTS are ignored.
                int n = Math.min(dots.size(), MAX_DOTS);
                // Center the cluster of n dots horizontally under the number.
                float dotsW = n * (dotR * 2f) + (n - 1) * (1.5f * mDensity);
                // startX is the center of the first dot; at density 1 three dots span 3 × 3.6 + 2
                // × 1.5 = 13.8px.
                float startX = xCenter - dotsW / 2f + dotR;
                float dotY = getPaddingTop() + row * ch + ch * 0.82f;
                for (int i = 0; i < n; i++) {
                    mDotPaint.setColor(dots.get(i));
                    float dx = startX + i * (dotR * 2f + 1.5f * mDensity);
                    canvas.drawCircle(dx, dotY, dotR, mDotPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener or no data the default touch handling applies.
        if (mListener == null || mDaysInMonth == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int col = (int) (event.getX() / cellW());
            boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            if (isRtl) {
                col = (COLS - 1) - col;
            }
            int row = (int) ((event.getY() - getPaddingTop()) / cellH());
            int pos = row * COLS + col;
            int day = pos - mFirstDayOffset + 1;
            // Taps on the blank cells before day 1 or after the last day are ignored.
            if (day >= 1 && day <= mDaysInMonth) {
                List<Integer> dots = mDayDotColors.get(day);
                boolean hasDots = dots != null && !dots.isEmpty();
                mListener.onDayTap(day, hasDots);
            }
        }
        // Consuming every event, including DOWN, is what lets ACTION_UP reach this view.
        return true;
    }
}
