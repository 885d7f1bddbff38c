/*
 * Wraps a ScaleGestureDetector and routes every touch event through handle. handle feeds the
 * detector, then decides whether the view's own dispatch, passed in as a Dispatcher, gets the
 * event. mPinching and mFactor are set in onScaleBegin and onScaleEnd. No event reaches the
 * detector until a listener is set.
 */
package com.dorralix.CustomViews.ListView;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Two-finger pinch for a list. The factor given to the listener is cumulative since the pinch
 * began. While pinching, the list gets one CANCEL and no further events, so it neither scrolls
 * nor clicks.
 */
public class PinchDetector {

    public interface OnPinchZoomListener {
        /** Return false to refuse the pinch. */
        boolean onPinchBegin();

        void onPinch(float scaleFactor);

        void onPinchEnd(float finalScale);
    }

    /** Passes an event on to the view's own dispatch. */
    public interface Dispatcher {
        boolean dispatch(MotionEvent ev);
    }

    private final ScaleGestureDetector mDetector;
    private OnPinchZoomListener mListener;
    private boolean mPinching;
    private float mFactor = 1f;

    public PinchDetector(Context context) {
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // A refused pinch leaves mPinching false, so events keep going to the list.
                if (mListener == null || !mListener.onPinchBegin()) return false;
                mPinching = true;
                // Reset for each pinch; each onScale multiplies in its step factor, so steps of
                // 1.1 and 1.2 report 1.32.
                mFactor = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mFactor *= detector.getScaleFactor();
                // onScale runs only after onScaleBegin returned true, which required a listener.
                mListener.onPinch(mFactor);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mPinching = false;
                if (mListener != null) mListener.onPinchEnd(mFactor);
            }
        });
    }

    public void setOnPinchZoomListener(OnPinchZoomListener listener) {
        mListener = listener;
    }

    public boolean isPinching() {
        return mPinching;
    }

    public boolean handle(MotionEvent ev, Dispatcher dispatch) {
        // Read before the detector runs, so the event that starts or ends a pinch can be told
        // apart from the rest.
        boolean wasPinching = mPinching;
        if (mListener != null) mDetector.onTouchEvent(ev);
        if (mPinching) {
            // The cancel is a copy of the current event with its action changed; it is recycled
            // after dispatch.
            if (!wasPinching) {
                // The list drops the press or scroll it had started.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                dispatch.dispatch(cancel);
                cancel.recycle();
            }
            return true;
        }
        // The event during which the pinch ended is also kept from the list.
        if (wasPinching) return true;
        return dispatch.dispatch(ev);
    }
}
