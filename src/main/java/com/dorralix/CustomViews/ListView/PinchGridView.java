/*
 * Feeds touch events to a GestureDetector that looks for flings. Once a pinch listener is set,
 * events also pass through a PinchDetector, which decides what the grid itself receives. Swipe
 * detection pauses while a pinch runs, so a two-finger gesture is not read as a month change.
 */
package com.dorralix.CustomViews.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

/** Calendar grid that reports horizontal swipes (previous / next month) and pinches. */
public class PinchGridView extends GridView {

    public interface OnHorizontalSwipeListener {
        /** -1 when the finger moved left, 1 when it moved right. */
        void onSwipe(int direction);
    }

    private OnHorizontalSwipeListener mSwipeListener;
    private PinchDetector mPinchDetector;
    private final GestureDetector mSwipeDetector;

    public PinchGridView(Context context) {
        this(context, null);
    }

    public PinchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        mSwipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null || mSwipeListener == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A fling counts only if it is mainly horizontal (|dx| over 1.6·|dy|), more than
                // 56 dp long and faster than 400 dp/s. At density 2 that means over 112 px and
                // over 800 px/s.
                if (Math.abs(dx) <= Math.abs(dy) * 1.6f || Math.abs(dx) <= 56f * density
                        || Math.abs(velocityX) <= 400f * density) return false;
                mSwipeListener.onSwipe(dx < 0 ? -1 : 1);
                return true;
            }
        });
    }

    public void setOnHorizontalSwipeListener(OnHorizontalSwipeListener listener) {
        mSwipeListener = listener;
    }

    public void setOnPinchZoomListener(PinchDetector.OnPinchZoomListener listener) {
        if (mPinchDetector == null) mPinchDetector = new PinchDetector(getContext());
        mPinchDetector.setOnPinchZoomListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe detector sees each event before the pinch handling does, so it gets events
        // even when the pinch detector keeps them from the grid.
        if (mSwipeListener != null && (mPinchDetector == null || !mPinchDetector.isPinching()))
            mSwipeDetector.onTouchEvent(ev);
        if (mPinchDetector != null)
            return mPinchDetector.handle(ev, e -> super.dispatchTouchEvent(e));
        return super.dispatchTouchEvent(ev);
    }
}
