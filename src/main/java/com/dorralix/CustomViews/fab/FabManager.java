/*
 * Builds a floating action button menu of six options over a list and slides its frame in and out
 * of view. The constructor fills a list of options, all in the base theme color, and hands it,
 * with the list and frame, to a FabHelper. The helper's callback forwards option clicks and
 * direction changes to the setOnFabClickListener given here. animateDown and animateUp share that
 * one FabHelper: each cancels the frame's running animation, moves the frame, and at the start
 * clicks the main button if the menu reports open. getFabHelper and fabHelperOf both return that
 * same helper.
 */
package com.dorralix.CustomViews.fab;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorralix.ui_helper.MyStyle;
import com.dorralix.worksclocks.R;

import java.util.ArrayList;

public class FabManager {

    /**
     * The list and frame are passed on to FabHelper; the frame is also the view that animateDown
     * and animateUp move.
     */
    private final ListView mList;
    private final RelativeLayout mFrame;
    private FabHelper mFabHelper;
    /**
     * May be null; both forwarding callbacks check it before calling.
     */
    private final setOnFabClickListener mListener;
    Activity mActivity;
    private FabHelper.FabOption mFabOptMute;

    public FabManager(ListView listView, RelativeLayout fabFrame, Activity activity, setOnFabClickListener listener) {
        this.mList = listView;
        this.mFrame = fabFrame;
        this.mActivity = activity;
        this.mListener = listener;
        // mFabHelper has no value yet during construction, so this block runs for every new
        // FabManager.
        if (mFabHelper == null) {
            int baseColor = MyStyle.baseColor;
            ArrayList<FabHelper.FabOption> fabOpsList = new ArrayList<>();
            FabHelper.FabOption fabOptReport = new FabHelper.FabOption();
            fabOptReport.color = baseColor;
            fabOptReport.text = mActivity.getString(R.string.report);
            fabOptReport.iconResId = R.drawable.icn_chart;
            // Ids run 0 to 5 in the order the options are added to fabOpsList.
            fabOptReport.id = 0;
            fabOpsList.add(fabOptReport);
            FabHelper.FabOption fabOptdelete = new FabHelper.FabOption();
            fabOptdelete.color = baseColor;
            fabOptdelete.text = mActivity.getString(R.string.delete);
            fabOptdelete.iconResId = R.drawable.icn_trash;
            fabOptdelete.id = 1;
            fabOpsList.add(fabOptdelete);
            FabHelper.FabOption fabOptExport = new FabHelper.FabOption();
            fabOptExport.color = baseColor;
            fabOptExport.text = mActivity.getString(R.string.exportSelected);
            fabOptExport.iconResId = R.drawable.icn_excel;
            fabOptExport.id = 2;
            fabOpsList.add(fabOptExport);

            FabHelper.FabOption fabOptCalculater = new FabHelper.FabOption();
            fabOptCalculater.color = baseColor;
            fabOptCalculater.text = mActivity.getString(R.string.calculator);
            fabOptCalculater.iconResId = R.drawable.icn_calculator;
            fabOptCalculater.id = 3;
            fabOpsList.add(fabOptCalculater);
            FabHelper.FabOption fabOptAbout = new FabHelper.FabOption();
            fabOptAbout.color = baseColor;
            fabOptAbout.text = mActivity.getString(R.string.about);
            fabOptAbout.iconResId = R.drawable.icn_about;
            fabOptAbout.id = 4;
            fabOpsList.add(fabOptAbout);

            FabHelper.FabOption fabOptAddManually = new FabHelper.FabOption();
            fabOptAddManually.color = baseColor;
            fabOptAddManually.text = mActivity.getString(R.string.addManually);
            fabOptAddManually.iconResId = R.drawable.icn_plus;
            fabOptAddManually.id = 5;
            fabOpsList.add(fabOptAddManually);


            // The anonymous FabHelper.FabListener turns option clicks into onFabClickListener
            // calls with the same number, and direction changes into onChangeDirection.
            mFabHelper = new FabHelper(mActivity, new FabHelper.FabListener() {

                @Override
                public void onOptionClicked(int optionId) {
                    if (mListener != null)
                        mListener.onFabClickListener(optionId);
                }

                @Override
                @Deprecated
                public void onChangeDirecation() {
                    if (mListener != null)
                        mListener.onChangeDirection();
                }

            }, mList, fabFrame, MyStyle.baseColor, R.drawable.ic_more, fabOpsList, true, false);
        }

    }

    /**
     * Slide duration in milliseconds, the unit ViewPropertyAnimator.setDuration takes.
     */
    private static final int TranslateAnimationDuration = 400;

    /**
     * withStartAction was added in API 16, the level named here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void animateDown() {
        if (mFrame != null) {
            // Cancelling first stops a slide still running in the other direction, so the new one
            // starts from the frame's current offset.
            mFrame.animate().cancel();
            // The frame moves down by four FAB sizes; with a 56-pixel FAB that is 224 pixels.
            mFrame.animate().translationY(mFabHelper.getFabSize() * 4).setDuration(TranslateAnimationDuration).withStartAction(new Runnable() {

                @Override
                public void run() {
                    if (fabHelperOf(FabManager.this) != null && fabHelperOf(FabManager.this).isOpen())
                        fabHelperOf(FabManager.this).getFab().performClick();
                }
            }).start();
        }
    }

    public void animateUp() {
        if (mFrame != null) {
            mFrame.animate().cancel();
            // Translation 0 returns the frame to its laid-out position; the start action is the
            // same as in animateDown.
            mFrame.animate().translationY(0).setDuration(TranslateAnimationDuration).withStartAction(new Runnable() {
                @Override
                public void run() {
                    if (fabHelperOf(FabManager.this) != null && fabHelperOf(FabManager.this).isOpen())
                        fabHelperOf(FabManager.this).getFab().performClick();
                }
            }).start();

        }

    }

    public FabHelper getFabHelper() {
        return mFabHelper;
    }

    public RelativeLayout getmFrame() {
        return mFrame;
    }

    /**
     * Callback for the owner: onFabClickListener receives the number of the clicked option.
     */
    public interface setOnFabClickListener {

        void onFabClickListener(int id);

        void onChangeDirection();

    }

    /**
     * Gives access to the FabHelper of the given manager.
     *
     * @param fabManager referance to an instance of fab
     * @return an instance of FabHelper
     */
    public static FabHelper fabHelperOf(FabManager fabManager) {
        // A null fabManager throws NullPointerException here; the static form lets the animation
        // runnables reach the private field through FabManager.this.
        return fabManager.mFabHelper;
    }
}
