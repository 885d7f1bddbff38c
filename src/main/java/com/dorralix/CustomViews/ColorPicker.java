/*
 * Keeps the picked colour as an HSV triple that touch writes and drawing reads back.
 * dispatchTouchEvent maps the finger position to HSV, and onDraw maps the same triple back to a
 * cursor position. setColor and getHexColor convert to and from that triple. The two gradients are
 * rebuilt in onSizeChanged, so they always span the current size.
 */
package com.dorralix.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour plane with a draggable cursor: hue runs left to right; from the top to the middle the
 * colour goes from white to full strength, and from the middle to the bottom on to black.
 * The picked colour is updated in dispatchTouchEvent, before any OnTouchListener runs, so the
 * dialogs' listeners read the colour under the finger.
 */
public class ColorPicker extends View {

    /**
     * Red appears at both ends so the gradient wraps; with even spacing each of the six segments
     * covers a sixth of the width, matching 60° hue steps.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Hue, saturation and value of the picked colour. */
    private final float[] hsv = {0f, 1f, 1f};

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        cursorPaint.setStyle(Paint.Style.STROKE);
        // Stroke width and cursor radius are in dp, scaled by the display density.
        cursorPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    /** The picked colour as "#RRGGBB". */
    public String getHexColor() {
        // Alpha is masked off so the string always has six hex digits; pure red, for example,
        // gives #FF0000.
        return String.format("#%06X", 0xFFFFFF & Color.HSVToColor(hsv));
    }

    /** Moves the cursor to the given colour. */
    public void setColor(int color) {
        // colorToHSV overwrites the shared triple, and the next onDraw places the cursor from it.
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        huePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        shadePaint.setShader(new LinearGradient(0, 0, 0, h,
                new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, huePaint);
        canvas.drawRect(0, 0, w, h, shadePaint);
        // Cursor position from the colour: saturation fills the top half, value the bottom half.
        float x = hsv[0] / 360f * w;
        // This is the inverse of the touch mapping: v=1 puts y at s·h/2; otherwise y depends on v
        // alone, so v=0.5 gives 0.75·h. A colour with both s<1 and v<1 is placed by its value
        // only.
        float y = hsv[2] >= 1f ? hsv[1] * h / 2f : h / 2f + (1f - hsv[2]) * h / 2f;
        float r = 10 * getResources().getDisplayMetrics().density;
        // Black cursor on light areas and white on dark ones, for contrast.
        cursorPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, r, cursorPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int w = getWidth(), h = getHeight();
        if (w > 0 && h > 0) {
            // Clamped to 0..1 so drags past the edges stick to the border. For example, fy=0.25
            // gives s=0.5 and v=1, and fy=0.75 gives s=1 and v=0.5.
            float fx = Math.max(0f, Math.min(1f, event.getX() / w));
            float fy = Math.max(0f, Math.min(1f, event.getY() / h));
            // 359.99 keeps the right edge just below 360°, which would be the same hue as 0°.
            hsv[0] = fx * 359.99f;
            hsv[1] = fy < 0.5f ? fy * 2f : 1f;
            hsv[2] = fy < 0.5f ? 1f : 1f - (fy - 0.5f) * 2f;
            invalidate();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag inside a scrolling dialog stays with the picker.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // onTouchEvent consumes every event, so calling performClick on release keeps click and
        // accessibility handling working.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true keeps the whole gesture, so MOVE and UP events keep arriving after DOWN.
        return true;
    }
}
