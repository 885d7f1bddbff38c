/*
 * Turns a horizontal drag over the first child into a day change. onInterceptTouchEvent watches
 * each gesture until it is clearly sideways and then claims it; onTouchEvent does the same when no
 * child consumed the touch. Once a gesture is claimed, onTouchEvent moves and fades the child with
 * the finger, and on release it either commits or springs back. A velocity tracker is filled on
 * each tracked event and recycled when the gesture ends. mAnimating blocks new claims until the
 * commit slide-in has finished.
 */
package com.dorralix.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A FrameLayout that detects horizontal swipes over its first child, lets the
 * child follow the finger, and reports a committed swipe to a listener. After
 * reporting, the child slides back in from the opposite edge.
 */
public class DaySwipeFrame extends FrameLayout {

    public interface OnDaySwipedListener {
        /** direction: -1 when the finger moved left, +1 when it moved right */
        void onSwiped(int direction);
    }

    private OnDaySwipedListener mListener;
    private VelocityTracker mVelocityTracker;
    /**
     * Position of the last ACTION_DOWN in this view's coordinates; every drag offset is measured
     * from it.
     */
    private float mDownX, mDownY;
    /**
     * True from the move that claims the gesture until ACTION_UP or ACTION_CANCEL; onTouchEvent
     * only moves the child while it is set.
     */
    private boolean mDragging;
    /**
     * Set by commit for the whole slide-out and slide-in, so no new gesture is claimed meanwhile.
     */
    private boolean mAnimating;

    public DaySwipeFrame(Context context) { super(context); }
    public DaySwipeFrame(Context context, AttributeSet attrs) { super(context, attrs); }
    public DaySwipeFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDaySwipedListener(OnDaySwipedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a listener or a child nothing is intercepted, so the children get every event.
        if (mListener == null || getChildCount() == 0) return false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                track(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mAnimating) return false;
                track(ev);
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // The claim threshold is 24dp. At density 2 it is 48px, so dx 60 with dy 30 claims
                // the gesture (60 > 48 and 60 > 42), while dy 50 does not (60 is not above 70).
                float touchSlop = getResources().getDisplayMetrics().density * 24;
                // Only claim the gesture when it's clearly horizontal
                if (!mDragging && ev.getPointerCount() == 1
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 1.4f) {
                    mDragging = true;
                    if (getParent() != null) {
                        // Stops ancestors, such as a scrolling parent, from taking the rest of
                        // this gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Returning true sends the rest of the gesture to onTouchEvent and cancels it
                    // for the child.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clearTracker();
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging && mListener != null && getChildCount() > 0) {
            // A gesture that no child consumed comes here directly; keep receiving it and watch
            // it for the same horizontal claim.
            onInterceptTouchEvent(ev);
            return true;
        }
        if (!mDragging || getChildCount() == 0) return mDragging;

        View child = getChildAt(0);
        track(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                child.setTranslationX(dx);
                // Fade the child up to 40% as it moves towards the edge
                float progress = Math.min(Math.abs(dx) / Math.max(getWidth(), 1), 1f);
                child.setAlpha(1f - progress * 0.4f);
                break;
            }
            case MotionEvent.ACTION_UP: {
                mDragging = false;
                float dx = child.getTranslationX();
                float minVelocity = getResources().getDisplayMetrics().density * 700;
                // On a 900px-wide view, a release beyond 300px in either direction commits.
                boolean farEnough = Math.abs(dx) > getWidth() / 3f;
                float velocityX = 0f;
                if (mVelocityTracker != null) {
                    // Units of 1000 give pixels per second, which is what the 700dp threshold is
                    // compared against.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    velocityX = mVelocityTracker.getXVelocity();
                }
                clearTracker();
                // A fling commits even when short of a third of the width, provided it moves in
                // the same direction as the offset and the child has moved more than 12dp.
                boolean fastEnough = Math.abs(velocityX) > minVelocity
                        && Math.signum(velocityX) == Math.signum(dx)
                        && Math.abs(dx) > getResources().getDisplayMetrics().density * 12;

                if (farEnough || fastEnough) {
                    int direction = dx < 0 ? -1 : 1;
                    commit(direction);
                } else {
                    springBack(child);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                clearTracker();
                springBack(child);
                break;
        }
        return true;
    }

    private void commit(final int direction) {
        final View child = getChildAt(0);
        mAnimating = true;
        child.animate()
                .translationX(direction * getWidth())
                .alpha(0.25f)
                .setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> {
                    // The listener runs while the child is off-screen, so its content can change
                    // before it slides back in.
                    if (mListener != null) mListener.onSwiped(direction);
                    // Place the child at the opposite edge, then slide it back in
                    child.setTranslationX(-direction * getWidth());
                    child.setAlpha(0.35f);
                    // mAnimating is cleared only after this slide-in ends.
                    child.animate()
                            .translationX(0)
                            .alpha(1f)
                            .setDuration(230)
                            .setInterpolator(new DecelerateInterpolator())
                            .withEndAction(() -> mAnimating = false)
                            .start();
                })
                .start();
    }

    /**
     * Returns the child to rest without notifying the listener.
     */
    private void springBack(View child) {
        child.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(180)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * The tracker is obtained lazily on the first tracked event of a gesture.
     */
    private void track(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void clearTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            // Nulling it makes the next gesture obtain a fresh tracker instead of reusing a
            // recycled one.
            mVelocityTracker = null;
        }
    }
}
