package com.dorralix.CustomViews.fab;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

import java.util.ArrayList;
import java.util.List;

public class FabHelper {
    // Relative size to the FAB View
    private static final double RELATIVE_SIZE = 0.9;
    // Relative margin to the FAB View
    private static final double RELATIVE_MARGIN = 0.4;
    private int mFabResId;
    private OnClickListener mOnFabClose = null;
    private OnClickListener mOnFabOpen = null;
    /**
     * 0 means the FAB keeps its normal icon while open.
     */
    private int mOpenFabResId = 0;
    /**
     * The direction of the FAB options - left/right
     */
    public enum Direction {RIGHT, LEFT}

    /**
     * Tunable size for the FAB option
     */
    private int mFabSize = 48;
    /**
     * Tunable margin for the FAB option
     */
    private int mFabMargin = 24;
    /**
     * The size of the elevation for the FAB elements Default value
     */
    private int mFabElevation = 4;
    /**
     * Margin between 2 FAB buttons when using 2 FABs from 1 side
     */
    private int mFabHorizontalMargin;
    private TextView mFabActionTextTv;
    private String mFabActionText;
    private final Activity mActivity;
    private final int mButtonColor;
    private final RelativeLayout mContainer;
    private Direction mDirection;
    View mDropBg;
    private View.OnClickListener mFabAction = null;
    private ImageButton mFab;
    /**
     * Flips immediately on open and close, not when the animations finish.
     */
    boolean isOpen;
    private final FabListener mListener;
    private ArrayList<View> mOptViews;
    private final List<FabOption> mOptions;
    private final View mListView;

    /**
     * Whether the FAB is currently shown
     */
    boolean isShown = true;
    boolean isVisible = true;
    boolean isSingleOperation;
    private final boolean mIsStickyReplyOption;
    /**
     * Starts at 0, so the first scroll past item 0 counts as moving down.
     */
    int mPrevFirstVisibleItem;
    /**
     * Position of the button in the set. If 1 then at the end (bottom/right), if 2 then second from end, etc.
     */
    private int mPosition;

    public FabHelper(Activity activity, FabListener listener, View listView,
                     RelativeLayout container, int buttonColor, int resId,
                     List<FabOption> options, boolean addFab, boolean isStickyReplyOption) {
        this.mListView = listView;
        this.mContainer = container;
        this.mButtonColor = buttonColor;
        this.mActivity = activity;
        this.mListener = listener;
        this.mOptions = options;
        this.mIsStickyReplyOption = isStickyReplyOption;
        this.mFabResId = resId;

        // The listener runs on a later layout pass and calls updateFabLayoutParams, which needs
        // mFab and mDirection set by addFab before then.
        calculateFabHelperHorizontalMargin();
        // With no options the FAB never opens a menu, so open() never walks a null or empty list.
        if (options == null || options.size() == 0) isSingleOperation = true;
        mDropBg = new View(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mDropBg.setLayoutParams(layoutParams);
        // Formats to "#60000000": black with alpha 0x60 (96 of 255, about 38 percent), so the list
        // stays visible under the dim layer.
        String bgColor = String.format("#60%06X", 0);
        mDropBg.setBackgroundColor(Color.parseColor(bgColor));
        mDropBg.setAlpha(0);
        mDropBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-zero duration counts as animated; close() turns it into 300 ms.
                close(false, 1);
            }
        });
        mDropBg.setVisibility(View.GONE);
        container.addView(mDropBg);
        // The constructor's addFab() reads mFabResId, which must already be assigned above.
        if (addFab) addFab();
    }

    private void addFabText() {
        if (mFabActionText != null) {
            mFabActionTextTv = new TextView(mActivity);
            mFabActionTextTv.setText(mFabActionText);
            mFabActionTextTv.setTextColor(Color.WHITE);
            float dpRatio = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, mActivity.getResources().getDisplayMetrics());
            int margin = (int) (mFabMargin * dpRatio),
                    space = (int) (6 * dpRatio);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    (int) (dpRatio * mFabSize));

            switch (mDirection) {
                case RIGHT:
                    layoutParams.addRule(RelativeLayout.LEFT_OF, mFab.getId());
                    layoutParams.setMargins(0, 0, space, margin);
                    break;
                case LEFT:
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, mFab.getId());
                    layoutParams.setMargins(space, 0, 0, margin);
                    break;
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mFabActionTextTv.setLayoutParams(layoutParams);
            mFabActionTextTv.setGravity(Gravity.CENTER_VERTICAL);
            mContainer.addView(mFabActionTextTv);
            // Shown only while the menu is open.
            mFabActionTextTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Call this method of the device was changing orientation. Will hide opened FABs if any
     */
    public void onOrientationChange() {
        // Closes instantly, then waits for the new layout before recomputing the gap between FABs.
        close(false, 0);
        if (mContainer != null)
            mContainer.post(new Runnable() {
                @Override
                public void run() {
                    calculateFabHelperHorizontalMargin();
                }
            });
    }

    /**
     * Method for the scroll listeners to collapse/expand the FABs with respect to the scolling direction
     *
     * @param view
     * @param firstVisibleItem
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Moving down the list slides any open options off the bottom and hides the FAB. Moving up
        // shows it, and an unchanged first item does nothing.
        if (firstVisibleItem > mPrevFirstVisibleItem) {
            if (isOpen) close(true, 1);
            hide();
        } else if (firstVisibleItem < mPrevFirstVisibleItem) show();
        mPrevFirstVisibleItem = firstVisibleItem;
    }

    private void calculateFabHelperHorizontalMargin() {
        if (mContainer != null) {
            mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                    // container width minus the side margins and five FAB sizes, split into four gaps
                    int maxFabMargin = ((int) (mContainer.getWidth() / displayMetrics.density) - mFabMargin * 2 - mFabSize * 5) / 4;
                    // The listener is removed only when the value changes. If the result equals
                    // the current value (0 at first), it stays registered and runs on every later
                    // layout.
                    if (maxFabMargin != mFabHorizontalMargin) {
                        mFabHorizontalMargin = maxFabMargin;
                        updateFabLayoutParams();
						mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    private void colorImageViewToWhite(ImageView imageView, int iconId) {
        if (imageView == null) return;
        Drawable icon = mActivity.getResources().getDrawable(iconId);
        // mutate() keeps the white filter from spreading to other drawables loaded from the same
        // resource. SRC_ATOP turns every opaque pixel white and keeps the alpha.
        icon.mutate().setColorFilter(Color.WHITE, Mode.SRC_ATOP);
        imageView.setImageDrawable(icon);
    }

    private void doFabAction() {
        if (mFabAction != null && mFab != null)
            mFabAction.onClick(mFab);
    }

    /**
     * Method for opening the fabs
     */
    private void open() {
        if (mOnFabOpen != null)
            mOnFabOpen.onClick(mFab);
        if (mFabActionText != null)
            mFabActionTextTv.setVisibility(View.VISIBLE);
        // Clears the listener a previous close() left on this animator, since it would otherwise
        // fire again when this fade-in ends and set the background back to GONE.
        mDropBg.animate().setListener(null);
        mDropBg.setVisibility(View.VISIBLE);
        mDropBg.animate().alpha(1).setDuration(400).start();
        mOptViews = new ArrayList<>();
        float dpRatio = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mActivity.getResources().getDisplayMetrics());
        // Example at density 2 with defaults, position 1: fabSize 96 px, margin 48 - 12 = 36,
        // horizontalMargin 36. At position 2 with mFabHorizontalMargin 30 dp: 36 + (60 + 96) * 1 =
        // 192. padding is 96 - (int)(43 * 2) = 10 px, so the icon is 86 px. marginTop is (int)19.2
        // = 19.
        int fabSize = (int) (mFabSize * dpRatio),
                margin = (int) (mFabMargin * dpRatio) - fabSize / 8,
                // the (mPosition - 1) * (fabWidth + margin) is the offset to the left of the FAB
                horizontalMargin = margin + (((mPosition > 1) ? (int) (mFabHorizontalMargin * dpRatio) : margin) + fabSize) * (mPosition - 1),
                marginTop = (int) (mFabMargin * dpRatio * RELATIVE_MARGIN),
                elevation = (int) (mFabElevation * dpRatio),
                padding = fabSize - (int) ((int) (RELATIVE_SIZE * mFabSize) * dpRatio);

        for (int i = 0; i < mOptions.size(); i++) {
            final FabOption option = mOptions.get(i);
            final View optView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.row_fab_item, mContainer, false);
            // Starts GONE and gets its side rule and margins only after a post, once it has been
            // added to the container. This keeps it from being drawn at the default position
            // first.
            optView.setVisibility(View.GONE);
            optView.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) optView.getLayoutParams();
                            switch (mDirection) {
                                case RIGHT:
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    layoutParams.setMargins(0, 0, horizontalMargin, margin);
                                    break;
                                case LEFT:
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    layoutParams.setMargins(horizontalMargin, 0, 0, margin);
                                    break;
                            }
                            optView.setLayoutParams(layoutParams);
                            optView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
            TextView name = null;
            // The label on the side facing the screen centre is used: left of the icon for RIGHT,
            // right of it for LEFT.
            switch (mDirection) {
                case RIGHT:
                    name = optView.findViewById(R.id.fab_opt_name_left);
                    break;
                case LEFT:
                    name = optView.findViewById(R.id.fab_opt_name_right);
                    break;
            }
            name.setText(option.text);

            // Options start at the FAB's current Y and rise from there.
            optView.setY(mFab.getY());
            initIcon(option, optView, fabSize, padding, elevation);
            mContainer.addView(optView);

            // Moves each option one row (fabSize + marginTop) higher per index and 12 dp past its
            // slot. The end callback then settles it back down by 12 dp. Example: the first option
            // at density 2 goes 115 + 24 px above the FAB and settles at 115.
            optView.animate().y(mFab.getY() - (fabSize + marginTop) * (1 + i) - 12 * dpRatio).setDuration(300)
                    .setListener(new AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            optView.animate().y(optView.getY() + 12 * dpRatio).setDuration(100).start();
                            // Cleared so later animations on this view do not run the settle step
                            // again.
                            optView.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    }).start();

            optView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onOptionClicked(option.id);
                    close(false, 300);
                }
            });
            mOptViews.add(optView);
        }
        // Rotation targets are absolute: opening goes to 360 and closing to -360. After the first
        // open, each open or close therefore spins two full turns.
        mFab.animate().rotation(360).setDuration(300).start();

        if (mOpenFabResId != 0)
            colorImageViewToWhite(mFab, mOpenFabResId);

        // Keeps the FAB drawn above the option rows that start at its Y and above the dim
        // background.
        mFab.bringToFront();
        isOpen = true;
    }

    @SuppressLint("NewApi")
    private ImageView setIcon(ImageView icon, FabOption opt) {
        ShapeDrawable background = new ShapeDrawable(
                new OvalShape());
        Drawable sel = mActivity.getResources().getDrawable(R.drawable.fab_selector);
        background.getPaint().setColor(mButtonColor);
        LayerDrawable layer = new LayerDrawable(new Drawable[]{background, sel});
        icon.setBackground(layer);
        icon.setImageResource(opt.iconResId);
        // An iconColor of 0 means no tint, so a fully transparent colour cannot be used as a tint.
        if (opt.iconColor != 0)
            icon.setColorFilter(opt.iconColor, Mode.SRC_ATOP);
        icon.setScaleType(ScaleType.FIT_CENTER);
        int padding = (int) (14 * Resources.getSystem().getDisplayMetrics().density);
        icon.setPadding(padding, padding, padding, padding);
        Utils.setShadow(mActivity, icon, mFabElevation);

        return icon;
    }

    private void initIcon(FabOption option, View optView, int fabSize, int padding, int elevation) {
        ImageView icon = optView.findViewById(R.id.fab_opt_icon);
        FrameLayout iconContainer = optView.findViewById(R.id.icon_container);
        ViewGroup.LayoutParams contLayoutParams = iconContainer.getLayoutParams();

        contLayoutParams.height = fabSize;
        contLayoutParams.width = fabSize;

        iconContainer.setLayoutParams(contLayoutParams);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
        layoutParams.width = fabSize - padding;
        layoutParams.height = fabSize - padding;
        icon.setLayoutParams(layoutParams);

        setIcon(icon, option);
    }

    /**
     * This method adds a FAB with a separate icon shown while the menu is open
     *
     * @param fabActionText
     * @param iconResId
     * @param openFabResId
     * @param direction
     * @param position
     * @param action
     * @return FabHelper
     */
    public FabHelper addFab(String fabActionText, int iconResId, int openFabResId,
                            Direction direction, int position, OnClickListener action) {
        mOpenFabResId = openFabResId;
        return addFab(fabActionText, iconResId, direction, position, action);
    }

    /**
     * This method closes the fabs if they are open. Options:
     *
     * @param toBottom - set to true if the FAB options should move down when closing
     * @param duration - the dulation of the animations when closing, set to 0 for instant close
     */
    public void close(boolean toBottom, long duration) {
        if (isOpen) {
            if (mFabActionText != null)
                mFabActionTextTv.setVisibility(View.INVISIBLE);
            mDropBg.animate().setListener(null);
            int to;
            if (toBottom) {
                Display display = mActivity.getWindowManager().getDefaultDisplay();
                Point displaySize = new Point();
                display.getSize(displaySize);

                // Targets 100 dp below the display's bottom edge, so the options leave the screen
                // before they are removed.
                to = (int) (displaySize.y +
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mActivity.getResources().getDisplayMetrics()));
                // Only zero versus non-zero matters for the caller's duration. Any non-zero value
                // becomes 600 ms when sliding off-screen, or 300 ms otherwise.
                duration = duration != 0 ? 600 : 0;
            } else {
                to = (int) mFab.getY();
                duration = duration != 0 ? 300 : 0;
            }

            for (int i = 0; i < mOptViews.size(); i++) {
                final View optBtn = mOptViews.get(i);
                // Each listener captures its own view. Views from an earlier close are still
                // removed after open() replaces mOptViews.
                optBtn.animate().y(to).setDuration(duration)
                        .setListener(new AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                optBtn.animate().setListener(null);
                                // Option views are removed only when their animation ends. With
                                // duration 0 this happens on the next frame, not synchronously.
                                mContainer.removeView(optBtn);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        }).start();
            }

            mFab.animate().rotation(-360).setDuration(duration).start();
            mFab.bringToFront();

            // The closed icon is restored only when a separate open icon was given.
            if (mOpenFabResId != 0)
                colorImageViewToWhite(mFab, mFabResId);

            mDropBg.animate().alpha(0).setDuration(duration != 0 ? 400 : 0).setListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mDropBg.animate().setListener(null);
                    mDropBg.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            }).start();

            // Set before the options finish animating out, so open() can run again while old rows
            // are still leaving.
            isOpen = false;
            if (mOnFabClose != null) mOnFabClose.onClick(mFab);
        }
    }

    /**
     * Get the FAB button. You can change the properties of the FAB with this method
     *
     * @return The Fab button
     */
    public ImageButton getFab() {
        return mFab;
    }

    /**
     * Returns a dp value (size plus margin), not pixels.
     */
    public int getFabSize() {
        return mFabSize + mFabMargin;
    }

    public RelativeLayout getmContainer() {
        return mContainer;
    }

    /**
     * Hide the bottom container
     */
    public void hide() {
        hide(false);
    }

    /**
     * @return true if the FAB options select view is visible, false if hidden
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Set an OnClick listener when the FAB menu is closed
     *
     * @param onFabClose
     */
    public void setOnFabClose(OnClickListener onFabClose) {
        mOnFabClose = onFabClose;
    }

    /**
     * Set an OnClick listener when the FAB menu is opened
     *
     * @param onFabOpen
     */
    public void setOnFabOpen(OnClickListener onFabOpen) {
        mOnFabOpen = onFabOpen;
    }

    /**
     * Method for tuning the sizes of fabOptions and rows of text coming out of
     * the fab
     *
     * @param fabSize
     * @param fabMargin
     * @param fabElevation
     * @return FabHelper
     */
    public FabHelper setSizes(int fabSize, int fabMargin, int fabElevation) {
        // These are dp values. The FAB's own layout picks them up only in addFab or after a margin
        // recalculation; open() reads them on every call.
        mFabSize = fabSize;
        mFabMargin = fabMargin;
        mFabElevation = fabElevation;
        return this;
    }

    /**
     * Make the FAB visible/invisible
     *
     * @param visible if true FAB is set to visible else visibility == gone
     */
    public void setVisible(boolean visible) {
        mFab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Show the bottom container
     */
    public void show() {
        show(false);
    }

    /**
     * Add a listener for the FAB button for its options
     *
     */
    public interface FabListener {
        /**
         * A callback from the FAB when it's button is clicked
         *
         * @param id The ID if the button clicked
         */
        void onOptionClicked(int id);

        void onChangeDirecation();
    }

    /**
     * A class representing an option in the fab
     */
    public static class FabOption {
        /**
         * The ID with which the button will be accessed in the onClick callback
         */
        public int id;
        /**
         * Text of the button
         */
        public String text;
        /**
         * The color of the button
         */
        public int color, iconColor = 0;
        /**
         * The resource ID of the icon
         */
        public int iconResId;
    }

    /**
     * Updates the FAB icon to the given resource ID
     *
     * @param newResId resource ID
     */
    public void updateFabIcon(int newResId) {
        this.mFabResId = newResId;
        // The plain drawable is replaced at once by the white-tinted copy.
        updateFabIcon(this.mActivity.getResources().getDrawable(mFabResId));
        colorImageViewToWhite(mFab, newResId);
    }

    /**
     * Hide the bottom container
     *
     * @param hideFab - send true if you want the FAB button to be invisible as well
     */
    public void hide(boolean hideFab) {
        // A sticky FAB never hides. hide(true) also blocks show() until show(true) is called.
        if (isShown && isVisible && !mIsStickyReplyOption) {
            int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, mActivity.getResources().getDisplayMetrics());
            mFab.bringToFront();
            // Parks the FAB below the container by its own height plus 24 dp.
            mFab.animate().y(mContainer.getHeight() + mFab.getHeight() + marginTop).setDuration(250).start();
            isShown = false;
            if (hideFab) isVisible = false;
        }
    }

    /**
     * Show the bottom container
     *
     * @param showFab - send true if you want the FAB button to be visible again
     */
    public void show(boolean showFab) {
        // show(true) clears a hide(true), while plain show() leaves it in force.
        if (showFab) isVisible = true;
        if (!isShown && isVisible && !mIsStickyReplyOption) {
            int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, mActivity.getResources().getDisplayMetrics());
            mFab.bringToFront();
            // Puts the FAB back 24 dp above the container bottom, matching the default 24 dp
            // bottom margin. A different mFabMargin makes this differ from the laid-out position.
            mFab.animate().y(mContainer.getHeight() - mFab.getHeight() - marginTop).setDuration(250).start();
            isShown = true;
        }
    }

    /**
     * Method for adding the FAB to the bottom container
     *
     * @param fabActionText
     * @param iconResId
     * @param position          The position of the button counted from the end of its side, starting at 1
     * @param iconPaddingPixels
     * @param action
     * @return FabHelper
     */
    public FabHelper addFab(String fabActionText, int iconResId, Direction direction,
                            int position, int iconPaddingPixels, OnClickListener action) {
        FabHelper fabHelper = addFab(fabActionText, iconResId, direction, position, action);
        // Overrides the FIT_CENTER scale type and 16 dp padding set by addFab(direction,
        // position).
        mFab.setScaleType(ScaleType.CENTER_INSIDE);
        mFab.setPadding(iconPaddingPixels, iconPaddingPixels,
                iconPaddingPixels, iconPaddingPixels);
        return fabHelper;
    }

    /**
     * Update the FAB icon to the given drawable
     *
     * @param drawable
     */
    public void updateFabIcon(Drawable drawable) {
        mFab.setImageDrawable(drawable);
    }

    /**
     * Method for adding the FAB to the bottom container
     *
     * @param fabActionText
     * @param iconResId
     * @param direction     The direction of the forming FAB options on left or right
     * @param position      The position of the button counted from the end of its side, starting at 1
     * @param action
     * @return FabHelper
     */
    public FabHelper addFab(String fabActionText, int iconResId,
                            Direction direction, int position, OnClickListener action) {
        mFabActionText = fabActionText;
        FabHelper fabHelper = addFab(direction, position);
        mFabAction = action;
        // addFab(direction, position) has already drawn the previous mFabResId; the new icon
        // replaces it here in white.
        mFabResId = iconResId;
        colorImageViewToWhite(mFab, iconResId);
        return fabHelper;
    }

    /**
     * Method for adding the FAB to the bottom container on the side stored in the preferences
     */
    public FabHelper addFab() {
        // Stored 0 means the right side; any other value means the left.
        if (new MySharedPreferences(mActivity).getInt("fabPosition") == 0)
            return addFab(Direction.RIGHT, 1);
        else return addFab(Direction.LEFT, 1);
    }

    /**
     * Method for adding the FAB to the bottom container
     *
     * @param direction The direction of the forming FAB options on left or right
     * @param position  The position of the button counted from the end of its side, starting at 1
     * @return FabHelper
     */
    @SuppressLint("NewApi")
    public FabHelper addFab(Direction direction, int position) {
        mDirection = direction;
        mPosition = position;
        mFab = new ImageButton(mActivity);
        mFab.setId(View.generateViewId());

        mFab.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    MySharedPreferences prefs = new MySharedPreferences(mActivity);
                    // Only the stored side flips between 0 and 1; this FAB is not moved. The
                    // listener is told so it can rebuild.
                    prefs.putInt("fabPosition",
                            prefs.getInt("fabPosition") == 0 ? 1 : 0);
                    mListener.onChangeDirecation();
                }
                // Returning false leaves the long press unconsumed, so the click handler can also
                // run on release.
                return false;
            }
        });

        Utils.setShadow(mActivity, mFab, mFabElevation);
        mFab.setScaleType(ScaleType.FIT_CENTER);
        int padding = (int)(16*Resources.getSystem().getDisplayMetrics().density);
        mFab.setPadding(padding, padding, padding, padding);
        updateFabLayoutParams();
        ShapeDrawable background = new ShapeDrawable(
                new OvalShape());
        Drawable sel = mActivity.getResources().getDrawable(R.drawable.fab_selector);
        background.getPaint().setColor(mButtonColor);
        LayerDrawable layer = new LayerDrawable(new Drawable[]{background, sel});
        mFab.setBackground(layer);

        mFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With options, the action runs only on a tap while the menu is open, right after
                // it starts closing.
                if (isSingleOperation)
                    doFabAction();
                else if (isOpen) {
                    close(false, 300);
                    doFabAction();
                } else
                    open();
            }
        });
        // mFabResId must hold a valid drawable by now, so it is set in the constructor.
        mFab.setImageDrawable(mActivity.getResources().getDrawable(mFabResId));
        mContainer.addView(mFab);
        addFabText();

        return this;
    }

    /**
     * Method which allows updates to the FAB options specifications - size and margin
     */
    private void updateFabLayoutParams() {
        float dpRatio = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, mActivity.getResources().getDisplayMetrics());
        int fabSize = (int) (mFabSize * dpRatio), fabMargin = (int) (mFabMargin * dpRatio),
                // the (mPosition - 1) * (fabWidth + margin) is the offset to the left of the FAB
                horizontalMargin = (mPosition > 1) ? (int) (mFabHorizontalMargin * dpRatio) : fabMargin;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(fabSize, fabSize);
        switch (mDirection) {
            case RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Example at density 2 with defaults: position 1 gets a 48 px end margin. Position
                // 2 with a 30 dp gap gets (60 + 96) * 1 + 48 = 204 px.
                layoutParams.setMargins(0, 0, (horizontalMargin + fabSize) * (mPosition - 1) + fabMargin, fabMargin);
                break;
            case LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins((horizontalMargin + fabSize) * (mPosition - 1) + fabMargin, 0, 0, fabMargin);
                break;
        }

        mFab.setLayoutParams(layoutParams);
    }
}
