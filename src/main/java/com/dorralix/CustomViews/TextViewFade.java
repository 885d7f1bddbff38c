/*
 * Adds a toast-like helper to TextView: makeToast shows the given text in white at full opacity,
 * fades it out over the given number of milliseconds and hides the view when the fade ends.
 */
package com.dorralix.CustomViews;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TextViewFade extends TextView {

    public TextViewFade(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewFade(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFade(Context context) {
        super(context);
    }

    /**
     * Visibility, alpha and scale are reset first, so a repeated call starts from a visible view
     * even if an earlier fade left it transparent.
     */
    public void makeToast(int activateTime, String string) {
        setVisibility(View.VISIBLE);
        setText(string);
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
        setTextColor(Color.WHITE);
        animate()
                .alpha(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(activateTime)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(View.INVISIBLE);
                    }

                    // A cancelled fade leaves the view visible at whatever alpha it had reached.
                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }
}
