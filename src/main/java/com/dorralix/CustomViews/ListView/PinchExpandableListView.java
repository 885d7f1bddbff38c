/*
 * Routes touch events through a PinchDetector once a pinch listener is set. It also overrides
 * measuring, so a height that is not exact becomes a huge AT_MOST limit.
 */
package com.dorralix.CustomViews.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/** Expandable list with pinch zoom; inside a wrap_content sheet it measures to its full content. */
public class PinchExpandableListView extends ExpandableListView {

    private PinchDetector mPinchDetector;

    public PinchExpandableListView(Context context) {
        super(context);
    }

    public PinchExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinchExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPinchZoomListener(PinchDetector.OnPinchZoomListener listener) {
        // The detector is created on the first listener; until then dispatch takes the plain
        // ExpandableListView path.
        if (mPinchDetector == null) mPinchDetector = new PinchDetector(getContext());
        mPinchDetector.setOnPinchZoomListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPinchDetector != null)
            return mPinchDetector.handle(ev, e -> super.dispatchTouchEvent(e));
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Shifting MAX_VALUE by two keeps the size inside MeasureSpec's size bits. With
            // AT_MOST, ListView measures its rows and takes their total height, so the list does
            // not scroll inside the sheet.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
