package com.dorralix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws widget art as bitmaps so it can be sized via pixels.
 */
public final class WidgetRingRenderer {

    /**
     * Caps the bitmap sent through RemoteViews. At 700 × 700 ARGB_8888 that is about 1.96 MB.
     */
    public static final int MAX_SIZE_PX = 700;

    private WidgetRingRenderer() {
    }

    /**
     * Circular progress ring with a soft glow, drawn as a single bitmap.
     *
     * @param sizePx        output bitmap edge length in pixels.
     * @param progress      0..1, length of the arc.
     * @param progressColor color of the filled arc.
     * @param trackColor    color of the unfilled track.
     * @param insetFraction fraction of the size kept transparent on every side,
     *                      so the stroke plus its shadow never clip the edge.
     */
    public static Bitmap render(int sizePx, float progress, int progressColor, int trackColor, float insetFraction) {
        // Edge is clamped to 48..700 px. Progress is clamped to 0..1, so overtime shows a full
        // ring.
        int size = Math.max(48, Math.min(sizePx, MAX_SIZE_PX));
        progress = Math.max(0f, Math.min(progress, 1f));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float strokeWidth = size * 0.035f;
        float shadow = size * 0.025f;
        float shadowOffsetY = size * 0.014f;

        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setStyle(Paint.Style.STROKE);
        background.setStrokeWidth(size * 0.028f);
        background.setColor(trackColor);
        background.setShadowLayer(shadow, 0f, shadowOffsetY, 0x59000000);

        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(strokeWidth);
        ring.setStrokeCap(Paint.Cap.ROUND);
        ring.setColor(progressColor);
        ring.setShadowLayer(shadow, 0f, shadowOffsetY, 0x66000000);

        // The inset is never smaller than half the stroke plus the shadow reach. Example at 440
        // px: 7.7 + 11 + 6.16 + 1 ≈ 25.9, so a fraction of 0.139 (61 px) wins.
        float inset = Math.max(size * insetFraction, strokeWidth / 2f + shadow + shadowOffsetY + 1f);
        RectF rect = new RectF(inset, inset, size - inset, size - inset);
        // The full track is drawn first with a thinner stroke, so the arc covers it.
        canvas.drawOval(rect, background);
        if (progress > 0f) {
            // -90° starts the arc at 12 o'clock, and it sweeps clockwise.
            canvas.drawArc(rect, -90f, 360f * progress, false, ring);
        }
        return bitmap;
    }

    /** Small "chip" button: translucent dark circle with a monochrome icon, on a transparent background. */
    public static Bitmap renderChip(Context context, int sizePx, int iconRes, int iconColor) {
        // Chip edge is clamped to 24..256 px.
        int size = Math.max(24, Math.min(sizePx, 256));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float border = Math.max(1.5f, size * 0.045f);
        float shadow = size * 0.06f;
        float shadowDy = size * 0.03f;
        // The border is subtracted so the stroke stays inside the bitmap.
        float radius = size / 2f - border;
        float cx = size / 2f;
        float cy = size / 2f;

        Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
        disc.setStyle(Paint.Style.FILL);
        disc.setColor(0x33000000);
        disc.setShadowLayer(shadow, 0f, shadowDy, 0x40000000);
        canvas.drawCircle(cx, cy, radius, disc);

        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(border);
        ring.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, radius, ring);

        Drawable icon = context.getResources().getDrawable(iconRes);
        if (icon != null) {
            // 24% padding on each side leaves the icon the middle 52% of the chip.
            int padding = (int) (size * 0.24f);
            icon.setBounds(padding, padding, size - padding, size - padding);
            // SRC_IN keeps the icon's alpha and replaces its colors with iconColor.
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            icon.draw(canvas);
        }
        return bitmap;
    }
}
