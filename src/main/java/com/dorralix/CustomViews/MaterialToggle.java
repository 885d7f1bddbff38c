/*
 * Draws a switch-style toggle with a rounded track at the end edge, a circular thumb, a fading
 * check mark and an optional icon at the start edge, and draws the inherited text last. The
 * thumb's position, the colors and the check mark all follow a single 0–1 progress value.
 * setChecked sets that value directly when the state is unchanged and animates it over 150 ms when
 * the state flips. init pads the text away from the icon and the track, and onMeasure keeps the
 * height at least 28dp plus vertical padding. While the view is attached it is registered on the
 * default EventBus and redraws on theme-color events, reading MyStyle.baseColor unless
 * setAccentColor set an override.
 */
package com.dorralix.CustomViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;

import androidx.core.graphics.ColorUtils;

import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.ThemeColorChangedEvent;
import com.dorralix.worksclocks.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Material-style on/off toggle built on {@link CompoundButton}.
 *
 * <p>Animates the thumb (slide + color blend + check glyph), tints the track and
 * thumb with the current theme color, supports an optional leading icon, and
 * repaints when the theme color changes.
 */
public class MaterialToggle extends CompoundButton {

    /**
     * Alphas out of 255 applied to gray in the off state; the on track instead uses a fixed alpha
     * of 90 on the accent color in onDraw.
     */
    private static final int OFF_TRACK_ALPHA = 60;   // neutral-gray track
    private static final int OFF_THUMB_ALPHA = 160;  // neutral-gray thumb
    private static final long ANIM_DURATION_MS = 150L;

    /**
     * Reused by every onDraw and reset or re-set before each use, so drawing a frame creates no
     * new rect or path.
     */
    private final RectF trackRect = new RectF();
    private final Path checkPath = new Path();

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Comes from the toggleIcon attribute and is mutated in init, so the setTint in onDraw changes
     * only this view's copy.
     */
    private Drawable icon;
    private int iconSizePx;        // px
    private int iconGapPx;         // px, gap between the icon and text
    /**
     * Captured before init widens the start padding, so onDraw places the icon inside the XML
     * start padding and not after the reserved icon space.
     */
    private int iconStartInset;    // snapshot of the XML paddingStart

    /**
     * Values in between drive the thumb's slide, the color blends and the check alpha. Only
     * setChecked and the animator write it.
     */
    private float thumbProgress;   // 0 = OFF, 1 = ON
    private ValueAnimator animator;
    /**
     * Boxed so that null can mean "follow MyStyle.baseColor", which is re-read on every draw.
     */
    private Integer accentColorOverride;

    /* ------------------------------------------------------------------ */
    /* Construction                                                         */
    /* ------------------------------------------------------------------ */

    public MaterialToggle(Context context) {
        // Each constructor routes to init. This one passes null, so no XML attributes are read.
        super(context);
        init(null);
    }

    public MaterialToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaterialToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Drops the inherited background, so only the track, thumb, icon and text drawn in onDraw
        // are visible.
        setBackground(null);
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        int iconSize = dp(20);
        iconGapPx = dp(8);
        // Read before setPaddingRelative below adds the icon inset to the start padding.
        iconStartInset = getPaddingStart();

        if (attrs != null) {
            // Only the toggleIcon attribute is read, and the TypedArray is recycled as soon as it
            // is used.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaterialToggle);
            icon = a.getDrawable(R.styleable.MaterialToggle_toggleIcon);
            a.recycle();
            if (icon != null) {
                icon = icon.mutate();
            }
        }

        // Must be set before iconInsetWidth() runs in the padding call below, which reads it.
        iconSizePx = iconSize;

        // Reserve start space for the icon (if any) and end space for the
        // track plus a small gap, so the text never overlaps either.
        setPaddingRelative(getPaddingStart() + iconInsetWidth(), getPaddingTop(),
                getPaddingEnd() + trackWidth() + dp(10), getPaddingBottom());

        // The check stroke is fixed in shape and color here; only its alpha changes per frame in
        // onDraw.
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(dp(2));
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStrokeJoin(Paint.Join.ROUND);
        checkPaint.setColor(Color.WHITE);

        // The first frame matches the initial checked state with no animation.
        thumbProgress = isChecked() ? 1f : 0f;
    }

    /* ------------------------------------------------------------------ */
    /* Lifecycle / theming                                                  */
    /* ------------------------------------------------------------------ */

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the unregister in onDetachedFromWindow, so theme events reach the view only
        // while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Also cancels a running animation, so its update listener stops invalidating a detached
        // view.
        EventBus.getDefault().unregister(this);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * MAIN delivery means invalidate runs on the UI thread. The next draw picks up the new
     * MyStyle.baseColor, unless an override is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeColorChanged(ThemeColorChangedEvent event) {
        invalidate();
    }

    /** Override the track/thumb accent color (defaults to MyStyle.baseColor). */
    public void setAccentColor(int color) {
        // Once set, the override stays for the life of the view, because nothing resets it to
        // null.
        accentColorOverride = color;
        invalidate();
    }

    private int currentAccentColor() {
        return accentColorOverride != null ? accentColorOverride : MyStyle.baseColor;
    }

    /* ------------------------------------------------------------------ */
    /* Check state + animation                                              */
    /* ------------------------------------------------------------------ */

    @Override
    public void setChecked(boolean checked) {
        // Computed before super.setChecked, because after that call isChecked() already equals
        // checked and the difference would be lost.
        boolean changed = isChecked() != checked;
        super.setChecked(checked);
        if (changed) {
            animateToggle(checked);
        } else {
            // An unchanged state snaps the progress to its end value without animating.
            thumbProgress = checked ? 1f : 0f;
            invalidate();
        }
    }

    private void animateToggle(boolean toChecked) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current progress, so a reversal mid-animation continues from where the
        // thumb is: at 0.4, turning the toggle off runs 0.4→0 over the full 150 ms.
        animator = ValueAnimator.ofFloat(thumbProgress, toChecked ? 1f : 0f);
        animator.setDuration(ANIM_DURATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        // Each animation frame stores the new progress and requests a redraw. onDraw turns that
        // value into the thumb position and the colors.
        animator.addUpdateListener(a -> {
            thumbProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /* ------------------------------------------------------------------ */
    /* Drawing                                                              */
    /* ------------------------------------------------------------------ */

    @Override
    public void onDraw(Canvas canvas) {
        int trackW = trackWidth();
        int trackH = trackHeight();
        int thumbRadius = dp(11);
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        // The track sits flush with the right edge in LTR and at x=0 in RTL. The end padding
        // reserved in init keeps the text clear of it.
        float left = rtl ? 0f : (getWidth() - trackW);
        float top = (getHeight() - trackH) / 2f;
        trackRect.set(left, top, left + trackW, top + trackH);

        int accent = currentAccentColor();
        int trackOnColor = ColorUtils.setAlphaComponent(accent, 90);
        int trackOffColor = ColorUtils.setAlphaComponent(Color.GRAY, OFF_TRACK_ALPHA);
        // Blends from translucent gray to the accent at alpha 90. At progress 0.5 the color is an
        // even mix of the two.
        trackPaint.setColor(ColorUtils.blendARGB(trackOffColor, trackOnColor, thumbProgress));
        canvas.drawRoundRect(trackRect, trackH / 2f, trackH / 2f, trackPaint);

        int thumbOnColor = accent;
        int thumbOffColor = ColorUtils.setAlphaComponent(Color.GRAY, OFF_THUMB_ALPHA);
        thumbPaint.setColor(ColorUtils.blendARGB(thumbOffColor, thumbOnColor, thumbProgress));

        // In RTL the thumb slides from the right end towards the left.
        float thumbCx = rtl
                ? trackRect.right - trackH / 2f - (trackW - trackH) * thumbProgress
                : trackRect.left + trackH / 2f + (trackW - trackH) * thumbProgress;
        // thumbCx above starts trackH/2 in from the leading end and travels trackW−trackH (20dp).
        // At density 2 the track is 92×52px, so progress 0.5 puts the LTR center 26+20=46px from
        // the track's left edge.
        float thumbCy = trackRect.centerY();
        // An 11dp radius against the 13dp half-height of the track leaves a 2dp band of track
        // around the thumb.
        canvas.drawCircle(thumbCx, thumbCy, thumbRadius, thumbPaint);

        // The check mark stays hidden until progress passes 0.15 and reaches full alpha at 0.75.
        // For example, at 0.45 the alpha is (0.30/0.6)×255 ≈ 127.
        if (thumbProgress > 0.15f) {
            float checkAlpha = Math.min(1f, (thumbProgress - 0.15f) / 0.6f);
            checkPaint.setAlpha((int) (255 * checkAlpha));
            // The three points use half the thumb radius, which keeps the check mark inside the
            // thumb circle.
            float r = thumbRadius * 0.5f;
            checkPath.reset();
            checkPath.moveTo(thumbCx - r, thumbCy);
            checkPath.lineTo(thumbCx - r * 0.2f, thumbCy + r * 0.7f);
            checkPath.lineTo(thumbCx + r, thumbCy - r * 0.6f);
            canvas.drawPath(checkPath, checkPaint);
        }

        if (icon != null) {
            // Tint to the text color so it reads on the dialog background.
            icon.setTint(getCurrentTextColor());
            // In RTL the icon is measured in from the right edge by the same inset, mirroring its
            // LTR position.
            int iconLeft = rtl ? getWidth() - iconStartInset - iconSizePx : iconStartInset;
            int iconTop = (getHeight() - iconSizePx) / 2;
            icon.setBounds(iconLeft, iconTop, iconLeft + iconSizePx, iconTop + iconSizePx);
            icon.draw(canvas);
        }

        // Called last, so the text is painted over the track, thumb and icon.
        super.onDraw(canvas); // draws the text
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keep the text area tall enough for both the icon and the track.
        int wanted = Math.max(getMeasuredHeight(), dp(28) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getMeasuredWidth(), wanted);
    }

    /* ------------------------------------------------------------------ */
    /* Helpers                                                              */
    /* ------------------------------------------------------------------ */

    private int dp(int value) {
        // Rounds to the nearest pixel; for example, 11dp at density 1.5 gives 16.5+0.5 → 17px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Visible thumb-track width. */
    private int trackWidth() { return dp(46); }

    /** Visible thumb-track height. */
    private int trackHeight() { return dp(26); }

    /**
     * Reserved start space: the icon square plus the gap before the text,
     * or nothing when there is no icon.
     */
    private int iconInsetWidth() {
        return icon != null ? iconSizePx + iconGapPx : 0;
    }
}
