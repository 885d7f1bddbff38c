/*
 * A SwitchCompat whose track and thumb are tinted by checked state: checked uses the MyStyle base
 * color, unchecked uses gray and white. initToggle picks the tint from isChecked and runs at
 * construction and on refresh. A listener set through setOnCheckedChangeListener is wrapped so the
 * tint is redone before the caller's callback sees each change.
 */
package com.dorralix.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.dorralix.ui_helper.MyStyle;

public class SwitchToggle extends SwitchCompat implements Checkable {

    public SwitchToggle(Context context) {
        super(context);
        initToggle();

    }

    public SwitchToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initToggle();

    }

    public SwitchToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initToggle();

    }
    /**
     * Plain setChecked does not recolor, so code that changes the state without a listener must
     * call this or refresh to keep the tint in step.
     */
    public void initToggle() {
        if (isChecked()) {
            setCheckedStyleColor();
        } else {
            setUnCheckedStyleColor();
        }
    }
    public void refresh() {
        initToggle();
    }

    public void setCheckedStyleColor() {
        Drawable trackDrawable = getTrackDrawable();
        trackDrawable.setColorFilter(MyStyle.getBaseColorWithAlpha(), PorterDuff.Mode.MULTIPLY);
        getThumbDrawable().setColorFilter(MyStyle.baseColor, PorterDuff.Mode.MULTIPLY);
    }
    @Override
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // The wrapper recolors first, so by the time the caller's listener runs the drawables
        // already show the new state.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(listener != null) {
                    initToggle();
                    // update UI...
                    listener.onCheckedChanged(compoundButton, b);
                }
            }
        });
        // A null listener replaces the wrapper just installed, leaving no callback and so no
        // automatic recoloring.
        if(listener == null) {
            super.setOnCheckedChangeListener(listener);
        }


    }
    public void setUnCheckedStyleColor() {
        Drawable trackDrawable = getTrackDrawable();
        trackDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        getThumbDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

}
