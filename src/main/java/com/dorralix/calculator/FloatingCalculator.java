/*
 * Shows the calculator layout as a draggable overlay window above other apps. openCalculator first
 * asks the Permission helper for floating-window permission, then acts as a toggle. If no
 * WindowManager is held, it inflates the layout, wires up a CalculatorActivity whose close
 * callback removes the view, adds the view with an overlay type chosen by SDK level, and installs
 * a drag listener. If one is held, the call removes the window instead. mCalculatorWindow doubles
 * as the "open" flag and is set back to null on every removal. Exceptions thrown while opening are
 * swallowed.
 */
package com.dorralix.calculator;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.ui_helper.Permission;
import com.dorralix.worksclocks.R;

public class FloatingCalculator {

    private final Fragment mContext;
    private View calculatorView;
    private WindowManager mCalculatorWindow;
    /**
     * Static, so it is shared by all instances; it is recomputed each time a window opens.
     */
    private static int overlayWindowType;


    /**
     * The fragment must still be attached when the permission callback runs, or getActivity()
     * returns null, the exception is swallowed, and nothing is shown.
     */
    public FloatingCalculator(Fragment activity) {
        mContext = activity;
    }


    public void openCalculator() {
        Permission.get().floatingWindow(mContext, new Permission.OnPermissionListener() {
            @Override
            public void onPermission(boolean hasPermission) {
                if (hasPermission) {
                    try {
                        App.getInstance().trackScreenView(AnnaCategory.CALCULATOR);
                        // A null value means no calculator window is showing, so this call opens
                        // one.
                        if (mCalculatorWindow == null) {
                            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays;
                            // earlier versions use TYPE_PHONE.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                overlayWindowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                            } else {
                                overlayWindowType = WindowManager.LayoutParams.TYPE_PHONE;
                            }

                            mCalculatorWindow = (WindowManager) mContext.getActivity().getSystemService(Context.WINDOW_SERVICE);

                            LayoutInflater mInflater = (LayoutInflater) mContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Inflated with no parent, so the view's size and placement come from
                            // the WindowManager params built below.
                            calculatorView = mInflater.inflate(R.layout.dialog_calculator, null);
                            // The instance is not stored; it stays reachable because it is the
                            // click listener on the view's keys.
                            new CalculatorActivity(mContext.getActivity(), calculatorView, new CalculatorActivity.onCloseCalculator() {
                                @Override
                                public void onCloseCalculatorListener() {
                                    // Clearing the field after removal lets the next
                                    // openCalculator call open a fresh window.
                                    removeQuietly(mCalculatorWindow, calculatorView);
                                    mCalculatorWindow = null;
                                }
                            });
                            // The TYPE_TOAST type is replaced by overlayWindowType below. The flags keep
                            // the window from taking key focus and let touches outside it reach
                            // the apps underneath.
                            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                                    WindowManager.LayoutParams.WRAP_CONTENT,
                                    WindowManager.LayoutParams.TYPE_TOAST,
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                    PixelFormat.TRANSLUCENT);
                            params.type = overlayWindowType;

                            // A freshly inflated view is not yet attached, so here it is added to
                            // the window manager.
                            if (calculatorView.isShown()) {
                                mCalculatorWindow.updateViewLayout(calculatorView, params);
                            } else {
                                mCalculatorWindow.addView(calculatorView, params);
                            }

                            //Specify the calculator window offset
                            params.gravity = Gravity.TOP | Gravity.LEFT;
                            // The drag listener reads and writes these same params fields, so
                            // dragging starts from x 0, y 100.
                            params.x = 0;
                            params.y = 100;


                            //Drag and move calculator window
                            if (calculatorView != null) {
                                // On down, stores the window position and the raw touch point. On
                                // move, the new position is the start position plus the raw finger
                                // offset. For example, a down at raw (300,500) with the window at
                                // (0,100), followed by a move to (340,480), gives x 40, y 80.
                                // Returning true on down makes sure the later move events arrive.
                                calculatorView.setOnTouchListener(new View.OnTouchListener() {
                                    private int initialX;
                                    private int initialY;
                                    private float initialTouchX;
                                    private float initialTouchY;


                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_DOWN:
                                                initialX = params.x;
                                                initialY = params.y;
                                                initialTouchX = event.getRawX();
                                                initialTouchY = event.getRawY();
                                                return true;
                                            case MotionEvent.ACTION_UP:

                                                // Consumed with no action; the window stays wherever
                                                // the last move put it.
                                                return true;
                                            case MotionEvent.ACTION_MOVE:

                                                params.x = initialX + (int) (event.getRawX() - initialTouchX);
                                                params.y = initialY + (int) (event.getRawY() - initialTouchY);
                                                //Updating calculator window positions
                                                mCalculatorWindow.updateViewLayout(calculatorView, params);

                                                return true;
                                        }
                                        // Any other action is not consumed.
                                        return false;
                                    }
                                });

                            }

                        } else {
                            // A second call while the window is open closes it, so openCalculator
                            // works as a toggle.
                            removeQuietly(mCalculatorWindow, calculatorView);
                            mCalculatorWindow = null;
                        }
                    } catch (Exception e) {
                    }

                }
            }
        });

    }

    /**
     * Does nothing if either argument is null. Any RuntimeException from removeView is swallowed,
     * so callers need not check whether the view is still attached.
     */
    public static void removeQuietly(final WindowManager manager, final View view) {
        if (null != manager && null != view) {
            try {
                manager.removeView(view);
            } catch (final RuntimeException re) {
            }
        }

    }
}
