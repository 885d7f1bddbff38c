/*
 * Adds an optional horizontal swipe, an optional pinch detector and scroll-direction callbacks to
 * the floating-group expandable list. While a swipe listener is set, dispatchTouchEvent feeds a
 * GestureDetector for flings and claims clearly horizontal drags itself, cancelling the list's own
 * handling. Other events go to the list, routed through the PinchDetector once a pinch listener
 * has been set. One internal OnScrollListener is installed at construction; it forwards to the
 * listener stored by the overridden setOnScrollListener and derives up/down callbacks from the
 * first visible row.
 */
package com.dorralix.CustomViews.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.dorralix.Interfaces.OnDetectScrollListener;

public class ExpandableListViewWithScroller extends FloatingGroupExpandableListView {
    private OnScrollListener onScrollListener;
    private OnDetectScrollListener onDetectScrollListener;
    private PinchGridView.OnHorizontalSwipeListener mSwipeListener;
    private GestureDetector mSwipeDetector;
    private PinchDetector mPinchDetector;
    private float mDownX;
    private float mDownY;
    /**
     * Set once the current gesture is claimed as a horizontal drag; until ACTION_UP or
     * ACTION_CANCEL every event is swallowed.
     */
    private boolean mHorizontalDragging;

    public ExpandableListViewWithScroller(Context context) {
        super(context);
        onCreate(context, null, null);
    }

    public ExpandableListViewWithScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate(context, attrs, null);
    }

    public ExpandableListViewWithScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate(context, attrs, defStyle);
    }

    private void onCreate(Context context, AttributeSet attrs, Integer defStyle) {
        setListeners();
        initSwipe(context);
    }

    private void initSwipe(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        mSwipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null || mSwipeListener == null)
                    return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A fling is a swipe only if all three hold: dx beats 1.6 times dy, dx exceeds
                // 56dp, and horizontal speed exceeds 400dp per second. At density 2, dx 150 with
                // dy 80 passes (150 > 128), while dy 100 fails (150 <= 160).
                if (Math.abs(dx) <= Math.abs(dy) * 1.6f
                        || Math.abs(dx) <= 56f * density
                        || Math.abs(velocityX) <= 400f * density)
                    return false;
                mSwipeListener.onSwipe(dx < 0 ? -1 : 1);
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeListener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Keeps the parent from intercepting the gesture so this view can judge the drag
                // direction itself.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                mDownX = ev.getX();
                mDownY = ev.getY();
                mHorizontalDragging = false;
            }
            // Skipped during a pinch so a zoom isn't read as a swipe; it still runs after a drag
            // is claimed, so the closing fling can fire onSwipe.
            if (mPinchDetector == null || !mPinchDetector.isPinching()) {
                mSwipeDetector.onTouchEvent(ev);
            }
            if (!mHorizontalDragging && action == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1
                    && (mPinchDetector == null || !mPinchDetector.isPinching())) {
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                float touchSlop = 24f * getContext().getResources().getDisplayMetrics().density;
                // The slop is 24dp, and the move must be more than 1.4 times as wide as it is
                // tall: at density 2, dx 60 with dy 30 claims the drag (60 > 48 and 60 > 42).
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 1.4f) {
                    mHorizontalDragging = true;
                    // A copy turned into ACTION_CANCEL goes down the normal path so the list drops
                    // its scroll and pressed state; the copy comes from obtain, so it is recycled
                    // afterwards.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    if (mPinchDetector != null) {
                        mPinchDetector.handle(cancel, e -> super.dispatchTouchEvent(e));
                    } else {
                        super.dispatchTouchEvent(cancel);
                    }
                    cancel.recycle();
                }
            }
            if (mHorizontalDragging) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mHorizontalDragging = false;
                }
                return true;
            }
        }
        boolean consumed;
        if (mPinchDetector != null) {
            consumed = mPinchDetector.handle(ev, e -> super.dispatchTouchEvent(e));
        } else {
            consumed = super.dispatchTouchEvent(ev);
        }
        // Reporting an unconsumed event as consumed keeps the gesture stream, ACTION_DOWN
        // included, coming to this view so later moves can still be judged as a swipe.
        if (!consumed && mSwipeListener != null) {
            return true;
        }
        return consumed;
    }

    public void setOnHorizontalSwipeListener(PinchGridView.OnHorizontalSwipeListener listener) {
        mSwipeListener = listener;
    }

    public void setOnPinchZoomListener(PinchDetector.OnPinchZoomListener listener) {
        if (mPinchDetector == null) {
            mPinchDetector = new PinchDetector(getContext());
        }
        mPinchDetector.setOnPinchZoomListener(listener);
    }

    private void setListeners() {
        // Installed through super so it holds the single scroll-listener slot; the override below
        // only stores the caller's listener, and this one forwards to it.
        super.setOnScrollListener(new OnScrollListener() {

            private int oldTop;
            private int oldFirstVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (getOnScrollListener() != null) {
                    getOnScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                if (getOnDetectScrollListener() != null) {
                    onDetectedListScroll(view, firstVisibleItem);
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (getOnScrollListener() != null) {
                    getOnScrollListener().onScrollStateChanged(view, scrollState);
                }

            }

            // If the first visible row is unchanged, a larger top means the content moved down (up
            // scrolling), a smaller top means down scrolling, and an equal top reports nothing; if
            // the row changed, a lower index means up scrolling. Example: top going from -40 to
            // -20 on the same row calls onUpScrolling.
            private void onDetectedListScroll(AbsListView absListView, int firstVisibleItem) {
                View view = absListView.getChildAt(0);
                int top = (view == null) ? 0 : view.getTop();

                if (firstVisibleItem == oldFirstVisibleItem) {
                    if (top > oldTop) {
                        getOnDetectScrollListener().onUpScrolling();
                    } else if (top < oldTop) {
                        getOnDetectScrollListener().onDownScrolling();
                    }
                } else {

                    if (firstVisibleItem < oldFirstVisibleItem) {
                        getOnDetectScrollListener().onUpScrolling();
                    } else {
                        getOnDetectScrollListener().onDownScrolling();
                    }
                }

                oldTop = top;
                oldFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    public void setOnDetectScrollListener(OnDetectScrollListener onDetectScrollListener) {
        this.onDetectScrollListener = onDetectScrollListener;
    }

    private OnDetectScrollListener getOnDetectScrollListener() {
        return onDetectScrollListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    private OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }
}
