/*
 * Runs the work clock screen: it builds the enter/exit, break, sick-day and quick-shift buttons,
 * sends taps to ClockManager, and redraws itself when ClockManager calls back through the
 * OnClockActionListener methods (start, break, end, natural). The progress of a running shift
 * comes from the enter times stored in MySharedPreferences under the current work name.
 * onResumeProgress and onStartNewProgress build a ProgressBarHandler, which reports back through
 * updateProgress and updateProgressTime. onCreateView must run before any callback, because it
 * creates mPref, mClockManager and the views they touch, and it reassigns the static listeners so
 * callers reach the latest instance. EventBus purchase events mark the user premium and restart
 * the activity.
 */
package com.dorralix.worksclocks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.Billing.BillingManager;
import com.dorralix.Billing.events.InAppBillingEvent;
import com.dorralix.CustomViews.clock_progress.BaseHandler;
import com.dorralix.CustomViews.clock_progress.HoloCircularProgressBar;
import com.dorralix.CustomViews.clock_progress.ProgressBarHandler;
import com.dorralix.Dialog.DialogActionList;
import com.dorralix.Dialog.DialogComment;
import com.dorralix.Dialog.DialogEditClock;
import com.dorralix.Interfaces.OnClockActionListener;
import com.dorralix.Interfaces.OnQuickShiftListener;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.admob.AdmobManager2;
import com.dorralix.controllers.ClockManager;
import com.dorralix.controllers.TaskList;
import com.dorralix.math.ClockMath;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own listener for clicks, long clicks, touches, ClockManager state callbacks,
 * progress ticks and the manual time dialog, so each interface method below is entered from one of
 * those sources.
 */
public class FragClock extends Fragment implements View.OnClickListener, View.OnLongClickListener, OnClockActionListener, BaseHandler.ProgressCallBackListener, DialogEditClock.onClockTimeChangeManually, View.OnTouchListener {

    /**
     * Static, so the button from the most recently inflated view is the one quickShift animates
     * and setQuickShiftVisible shows or hides.
     */
    static ImageButton mBtnQuickShift;
    /**
     * One value serves as both the fade-out length and the delay before onClockStatusEnd restores
     * the idle state, which keeps the two in step.
     */
    public static final int DURATION_TOAST_EXIT_CLOCK_STATUS = 2000;
    /**
     * Loaded once in onCreateView from the per-work key built as workName + "breakManually".
     */
    boolean isNotBreakManually;
    public TextView mClockText;
    public TextView mDateText;
    public MySharedPreferences mPref;
    public ImageButton mPauseClockButton;
    public ClockManager mClockManager;
    /**
     * Both static listeners are replaced on every onCreateView, and their bodies return early when
     * the fragment has no activity.
     */
    public static OnWorkStateChanged ON_WORK_CHANGED_LISTENER;
    public static OnExternalClockStop EXTERNAL_CLOCK_STOP_LISTENER;
    private String mClockStrState;
    private String workName;
    private int counterSick;
    private ShimmerTextView mTimerText;
    private View mRootView;
    private TextView mTxRemoveAds;
    private ViewGroup mTxClockContainer;
    private ImageView mStartClockButton;
    private MediaPlayer mpSound;
    private Shimmer mShimmerStopperFx;
    private HoloCircularProgressBar mNewProgressClock;
    private ProgressBarHandler mProgressManager;
    private BillingManager mBillingManager;
    /**
     * Defaults to 540 (9 * 60) and is passed to every ProgressBarHandler as its maximum;
     * onStartNewProgress replaces it with ClockManager.getBasicHourForCurrentTime().
     */
    private int mProgressMaxMinute = 9 * 60;
    private ImageButton btnSeekDay;
    private TranslateAnimation quickShiftAnimation;

    /**
     * performClick sets this before it triggers a long click, and both enter/exit handlers reset
     * it, so the flag covers exactly one press.
     */
    boolean fromNfc = false;

    public interface OnWorkStateChanged {
        void onWorkStateChanged();
    }

    public interface OnExternalClockStop {
        void onExternalClockStop();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initViews() {
        mTxClockContainer = mRootView.findViewById(R.id.textContainerClock);

        mShimmerStopperFx = new Shimmer();
        mShimmerStopperFx.setDuration(1000);


        mNewProgressClock = mRootView.findViewById(R.id.holoCircularProgressBar);
        mNewProgressClock.setProgress(0);
        mNewProgressClock.setProgressColor(MyStyle.baseColor);
        mNewProgressClock.setProgressBackgroundColor(Utils.getColorFromThemeAttr(getActivity(), R.attr.text_on_clock_color));

        mDateText = mRootView.findViewById(R.id.txClockDate);

        // The date and the timer stay hidden until onClockStatusStart or a running progress shows
        // them.
        mDateText.setVisibility(View.INVISIBLE);

        mClockText = mRootView.findViewById(R.id.txOnCLock);

        mTimerText = mRootView.findViewById(R.id.txTime);

        mTimerText.setVisibility(View.INVISIBLE);
        mTimerText.setTextColor(MyStyle.baseColor);

        mStartClockButton = mRootView.findViewById(R.id.btn_enter_exit);
        MyStyle.drawCircleIconFromDrawable(getActivity(), mStartClockButton, R.drawable.finger_print, Utils.getColorFromThemeAttr(getActivity(), R.attr.bg_color), MyStyle.baseColor);
        mStartClockButton.setOnClickListener(this);
        // performClick (the NFC path) reaches onLongClick through this listener.
        mStartClockButton.setOnLongClickListener(this);

        btnSeekDay = mRootView.findViewById(R.id.btnSeekDay);
        MyStyle.drawCircleIconFromDrawable(getActivity(), btnSeekDay, R.drawable.aid_icon, Utils.getColorFromThemeAttr(getActivity(), R.attr.bg_color), MyStyle.baseColor);
        btnSeekDay.setOnClickListener(this);

        mPauseClockButton = mRootView.findViewById(R.id.btnManualBreak);
        MyStyle.drawCircleIconFromDrawable(getActivity(), mPauseClockButton, R.drawable.icn_pause_icon, Utils.getColorFromThemeAttr(getActivity(), R.attr.bg_color), MyStyle.baseColor);
        mPauseClockButton.setOnClickListener(this);

        mBtnQuickShift = mRootView.findViewById(R.id.btnQuickShift);
        MyStyle.drawCircleIcon(getActivity(), mBtnQuickShift, R.id.btnQuickShift, MyStyle.baseColor, MyStyle.iconColor);
        mBtnQuickShift.setOnClickListener(this);

        // Each button's word below it shows only while the button does.
        Utils.labelsFollowButtons(mRootView, new int[][]{{R.id.btnSeekDay, R.id.clockLabelSeekDay},
                {R.id.btnManualBreak, R.id.clockLabelBreak}, {R.id.btnQuickShift, R.id.clockLabelQuickShift}});
    }

    /**
     * Static accessors take an instance and read its private fields; the anonymous callbacks in
     * onCreateView use them with FragClock.this.
     */
    public static ImageButton getBtnSeekDay(FragClock mInstance) {
        return mInstance.btnSeekDay;
    }

    public static ImageView getStartClockButton(FragClock mInstance) {
        return mInstance.mStartClockButton;
    }

    public static ViewGroup getTxClockContainer(FragClock mInstance) {
        return mInstance.mTxClockContainer;
    }

    /**
     * Slides the quick-shift button off to the left and ends the shift only when the slide
     * finishes, so the exit is never recorded before the animation ends.
     */
    public void quickShift() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        display.getWidth();
        // Moves from x 0 to minus the display width; on a 1080-pixel-wide display the button ends
        // at -1080, fully off screen, after 300 ms.
        quickShiftAnimation = new TranslateAnimation(0, -width, 0, 0);
        quickShiftAnimation.setDuration(300);

        mBtnQuickShift.startAnimation(quickShiftAnimation);

        quickShiftAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The exit is recorded with true, and then a TaskList run refreshes the list of
                // shifts.
                mClockManager.exit(true);
                new TaskList("Animated end clock", getActivity(), true, TaskList.mListInterfaceListener).execute();

                //show message for end work for worker that dont get write note on exit clock
                if (!mPref.getWriteCommentAfterShiftExit()) {
                    Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.workCompleteSucceed), Toast.LENGTH_LONG);
                }
                onSpacialActionAfterExitClock();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    public static MediaPlayer getMpSound(FragClock mInstance) {
        return mInstance.mpSound;
    }


    /**
     * Judged before the clock changes state: when the clock is on, the press will stop it, so
     * "stop" is logged; a null manager or an idle clock logs "start".
     */
    private void logClockAction() {
        Bundle bundle = new Bundle();
        boolean isStop = mClockManager != null && mClockManager.isClockOnMode();
        bundle.putString("action", isStop ? "stop" : "start");
        AnalyticsHelper.logEvent("clock_action", bundle);
    }

    /**
     * The order of the options array gives the indexes the switch handles: 0 ends the sick day, 1
     * keeps it, 2 cancels.
     */
    private void messageDialog(final Context context) {
        String removeSickDayMessage = context.getResources().getString(R.string.stopSickDay);
        String okButtonMessage = context.getResources().getString(R.string.keepAnyWay);
        String CancelMessage = context.getResources().getString(R.string.cancel);
        String title = context.getResources().getString(R.string.countSickDayOn);
        final String[] options = new String[]{
                removeSickDayMessage,
                okButtonMessage,
                CancelMessage};

        DialogActionList alert = new DialogActionList(context, R.drawable.ic_rep_sick, title, options, new DialogActionList.OnActionDialogClick() {
            @Override
            public void action(int which) {

                switch (which) {
                    case 0:
                        // Ends the sick day for the current work, toggles the clock, refreshes the
                        // clock state and hides the sick-day button.
                        removeSickDay(context);
                        mClockManager.startEnterOrExit(false);
                        mClockManager.changeClockState();
                        btnSeekDay.setVisibility(View.INVISIBLE);
                        break;

                    case 1:
                        // Keeps the sick day and still toggles the clock: it enters when the clock
                        // is off and exits with false when it is on, then refreshes the state and
                        // the list.
                        mClockManager.getState();
                        if (!mClockManager.isClockOnMode()) {
                            mClockManager.enter();
                        } else {
                            mClockManager.exit(false);
                        }
                        mClockManager.changeClockState();
                        new TaskList("Counting dialog sick days", context, true, TaskList.mListInterfaceListener).execute();
                        break;
                    case 2:
                        break;
                }
            }
        });

        alert.show();
    }

    /**
     * Builds its own MySharedPreferences from the context, so it works without a fragment
     * instance; it always acts on the current work name.
     */
    public static void removeSickDay(final Context context) {
        MySharedPreferences mPref = new MySharedPreferences(context);
        String workName = mPref.getCurrentWorkName();
        mPref.stopSickDay(workName);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is available here because onCreateView has already returned the inflated root.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0); //force to hide keyboard
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnQuickShift:
                quickShift();

                break;
            case R.id.txRemoveAds:
                mBillingManager.onPurchaseItemClick(getActivity());
                break;

            case R.id.txOnCLock:
                // Editing the time is offered only while the clock is on and isClickBreak() holds;
                // DialogEditClock reports the chosen time back through onClockChangedTimeManually.
                if (mClockManager.isClockOnMode() && mClockManager.isClickBreak()) {
                    new DialogEditClock(getActivity(), this);
                }
                break;
            case R.id.btnSeekDay:
                // Opens the manual-entry screen for adding a sick day; the SICK_DAY_SET_CALLBACK
                // installed in onCreateView shows the sick-day button again afterwards.
                FragList.openManualActivity(getActivity(), getResources().getString(R.string.addingSickDay), true, 0, 0, false);
                break;
            case R.id.btn_enter_exit:

                // Same steps as the btn_enter_exit branch of onLongClick, so a tap and a held
                // press behave alike.
                if (!fromNfc) {
                    logClockAction();
                }
                fromNfc = false;
                Utils.playVibrate(getActivity());
                Utils.playSound(getActivity(), mpSound);

                //start clock enter after new work enter-time or stop clock ending time
                if (mPref.getNewEnterTimeInMillisecond(mPref.getCurrentWorkName()) != 0) {
                    mClockManager.clearAll(mPref.getCurrentWorkName());
                } else {
                    mClockManager.startEnterOrExit(false);
                }

                break;
            case R.id.btnManualBreak:
                if (mClockManager.isClockOnMode()) {
                    Utils.playSound(getActivity(), mpSound);
                    mClockManager.startBreakManually(false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClockChangedTimeManually(final long time) {

        if (time < mPref.getLastTimeEnteredInMillisecond(mPref.getCurrentWorkName())) {
            mPref.putLastTimeEnteredInMillisecond(mPref.getCurrentWorkName(), time);

        } else {
            mPref.putNewEnterTimeInMillisecond(mPref.getCurrentWorkName(), time);
        }
        onResumeProgress();
        // A fresh ClockManager reloads the work state after the preferences change.
        mClockManager = new ClockManager(getActivity(), this);
        mClockManager.getLastWorkState(false);
    }

    @Override
    public void onClockStatusBreak(String message) {
        // In a break the timer is hidden and the pause icon is redrawn in the base colors.
        mClockText.setText(message);

        mTimerText.setVisibility(View.INVISIBLE);
        MyStyle.drawCircleIconFromDrawable(getActivity(), mPauseClockButton, R.drawable.icn_pause_icon, Utils.getColorFromThemeAttr(getActivity(), R.attr.bg_color), MyStyle.baseColor);

    }

    @Override
    public void onClockStatusEnd(String message) {
        mClockText.setText(message);
        mStartClockButton.setEnabled(false);


        YoYo.with(Techniques.FadeOut).duration(DURATION_TOAST_EXIT_CLOCK_STATUS).playOn(mTxClockContainer);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mPauseClockButton.setVisibility(View.INVISIBLE);
                // Stored progress is cleared before onClockStatusNatural(null), so the idle state
                // shows no timer and the next start begins from zero.
                runRemoveProgress(FragClock.this);
                onClockStatusNatural(null);
                getStartClockButton(FragClock.this).setEnabled(true);

                // animate the clock status after status finish animation
                YoYo.with(Techniques.FadeIn).playOn(getTxClockContainer(FragClock.this));
            }
        }, DURATION_TOAST_EXIT_CLOCK_STATUS);
    }

    public static void runResumeProgress(FragClock mInstance) {
        mInstance.onResumeProgress();
    }

    public static void runRemoveProgress(FragClock mInstance) {
        mInstance.removeProgress();
    }

    /**
     * Returns quietly until the view, activity and billing manager all exist; onViewCreated and
     * onResume both call it.
     */
    private void refreshBanner() {
        if (mRootView == null || getActivity() == null || mBillingManager == null) return;
        View bannerView = mRootView.findViewById(R.id.adView);
        if (bannerView != null) {
            AdmobManager2.INSTANCE.showBannerIfNeeded(getActivity(), mBillingManager, (ViewGroup) bannerView);
        }
        mTxRemoveAds.setVisibility(
                mBillingManager.isPurchasedNoAds() ? View.INVISIBLE : View.VISIBLE
        );
    }

    /**
     * Rebuilds the progress from stored times: it resets the bar, stops any old handler, then
     * reads the last enter time and the edited new enter time for the current work.
     */
    private void onResumeProgress() {
        mNewProgressClock.setProgress(0);
        mTimerText.setVisibility(View.INVISIBLE);

        if (mProgressManager != null) mProgressManager.stop();
        long lastTimeEnterInMiliSecond = mPref.getLastTimeEnteredInMillisecond(mPref.getCurrentWorkName());
        long newEnterTimeInMillis = mPref.getNewEnterTimeInMillisecond(mPref.getCurrentWorkName());

        //if worker press change clock enter time manually
        if (newEnterTimeInMillis != 0) {
            // Pending case: the edited start is later than the last enter and has not yet been
            // reached, so only "pending" plus the stored enterHour and enterMin are shown, and no
            // handler is started.
            if (newEnterTimeInMillis > lastTimeEnterInMiliSecond && newEnterTimeInMillis >= (System.currentTimeMillis())) {
                mTimerText.setVisibility(View.VISIBLE);
                int hour = mPref.getInt(mPref.getCurrentWorkName() + "enterHour");
                int minute = mPref.getInt(mPref.getCurrentWorkName() + "enterMin");

                String timePanding = getActivity().getResources().getString(R.string.timer_panding) + ClockMath.makeFormatToClock(hour, minute);
                mTimerText.setText(timePanding);
                return;
            } else {
                //set new start time to resume work time
                removeProgress();
                mPref.putLastTimeEnteredInMillisecond(mPref.getCurrentWorkName(), newEnterTimeInMillis);
                lastTimeEnterInMiliSecond = newEnterTimeInMillis;
            }

        }
        // A zero enter time means no shift is running; no handler starts and the timer stays
        // hidden.
        if (lastTimeEnterInMiliSecond != 0) {
            mProgressManager = new ProgressBarHandler(this, lastTimeEnterInMiliSecond, mProgressMaxMinute);

            mProgressManager.start();

            mTimerText.setVisibility(View.VISIBLE);
            mShimmerStopperFx.start(mTimerText);
            applyRunningShiftColor();
        }
    }

    /**
     * Stops the handler and drops all its queued messages (a null token removes every one), so no
     * tick arrives afterwards; the stored progress is cleared even when no handler exists.
     */
    private void removeProgress() {

        if (mProgressManager != null) {

            mProgressManager.stop();
            mProgressManager.removeCallbacksAndMessages(null);


        }
        mPref.clearLastEnterProgress(mPref.getCurrentWorkName());
    }

    /**
     * A new handler is created only when no enter time is stored; when one exists, the handler
     * onResumeProgress built is kept and only the timer is shown.
     */
    private void onStartNewProgress() {
        long lastTimeEnterInMiliSecond = mPref.getLastTimeEnteredInMillisecond(mPref.getCurrentWorkName());
        if (lastTimeEnterInMiliSecond == 0) {
            if (mProgressManager != null) mProgressManager.stop();

            // The maximum comes from ClockManager for the current time and is cast to int before
            // it goes to the handler.
            mProgressMaxMinute = (int) mClockManager.getBasicHourForCurrentTime();
            lastTimeEnterInMiliSecond = System.currentTimeMillis();
            mPref.putLastTimeEnteredInMillisecond(mPref.getCurrentWorkName(), lastTimeEnterInMiliSecond);

            mProgressManager = new ProgressBarHandler(this, lastTimeEnterInMiliSecond, mProgressMaxMinute);
            mProgressManager.start();
        }

        mTimerText.setVisibility(View.VISIBLE);
        mShimmerStopperFx.start(mTimerText);
        applyRunningShiftColor();
    }

    /**
     * Tints the progress bar and the timer text with the color of the
     * currently running shift type, or the base color when there is none.
     */
    private void applyRunningShiftColor() {
        int color = MyStyle.baseColor;
        try {
            // A null ClockManager or no running shift type keeps the base color.
            String runningType = mClockManager != null ? mClockManager.previewRunningShiftType() : null;
            if (runningType != null && mPref != null) {
                color = Utils.getShiftColor(mPref, runningType);
            }
        } catch (Exception ignored) {
            // fall back to the base color so the clock UI still renders
        }
        if (mNewProgressClock != null) {
            mNewProgressClock.setProgressColor(color);
        }
        if (mTimerText != null) {
            mTimerText.setTextColor(color);
        }
    }

    @Override
    public void onClockStatusNatural(String trackMessage) {
        mClockStrState = trackMessage;

        if (mClockStrState == null) {

            // Null checks are here because this also runs from the delayed runnable in
            // onClockStatusEnd, when the fragment may have lost its activity.
            if (getActivity() != null && mPauseClockButton != null && mDateText != null) {

                mClockStrState = getActivity().getResources().getString(R.string.startClock);

                mPauseClockButton.setVisibility(View.INVISIBLE);
                mDateText.setVisibility(View.INVISIBLE);
            }

            if (mTimerText != null)
                mTimerText.setVisibility(View.INVISIBLE);

            if (mShimmerStopperFx != null && mShimmerStopperFx.isAnimating())
                mShimmerStopperFx.cancel();
        } else {
            onResumeProgress();
        }

        if (getActivity() != null)
            MyStyle.drawCircleIconFromDrawable(getActivity(), mPauseClockButton, R.drawable.icn_pause_icon, Utils.getColorFromThemeAttr(getActivity(), R.attr.bg_color), MyStyle.baseColor);

        // With no activity and a null message, the text is set to null.
        mClockText.setText(mClockStrState);
    }

    @Override
    public void onClockStatusStart(String message, String date) {

        mPauseClockButton.setVisibility(View.VISIBLE);
        mDateText.setVisibility(View.VISIBLE);

        mClockText.setText(message);
        mDateText.setText(date);
        MyStyle.drawCircleIconFromDrawable(getActivity(), mPauseClockButton, R.drawable.icn_pause_icon, Utils.getColorFromThemeAttr(getActivity(), R.attr.bg_color), MyStyle.baseColor);

        onStartNewProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_clock, container, false);
        // Registered once per fragment instance here and unregistered in onDestroy; a recreated
        // view does not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        mpSound = MediaPlayer.create(getActivity(), R.raw.blup2);
        mBillingManager = new BillingManager(getContext());
        mClockManager = new ClockManager(getActivity(), this);
        mPref = new MySharedPreferences(getActivity());

        mTxRemoveAds = mRootView.findViewById(R.id.txRemoveAds);
        mTxRemoveAds.setOnClickListener(this);

        // The work name and the sick-day counter are read once here, when the view is created.
        workName = mPref.getCurrentWorkName();
        counterSick = mPref.getCounterSickDays(workName);
        isNotBreakManually = mPref.getBoolean(workName + "breakManually");

        mClockText.setOnClickListener(this);

        if (btnSeekDay != null) {
            // The sick-day button is shown only when the current work has at least one sick day
            // counted.
            if (counterSick > 0) {
                btnSeekDay.setVisibility(View.VISIBLE);

            } else {
                btnSeekDay.setVisibility(View.INVISIBLE);
            }
        }
        // The static listener on FragWorkerSetting is replaced with one bound to this instance; it
        // updates the quick-shift button when that setting changes.
        FragWorkerSetting.mQuickShiftHasSet = new OnQuickShiftListener() {
            @Override
            public void quickShiftSet(boolean deside) {

                setQuickShiftVisible(getActivity());
            }
        };

        ON_WORK_CHANGED_LISTENER = new OnWorkStateChanged() {

            @Override
            public void onWorkStateChanged() {
                // A screen that was closed may leave this listener behind; it is ignored then.
                if (null == getActivity()) return;
                mClockManager = new ClockManager(getActivity(), FragClock.this);
                mClockManager.getLastWorkState(false);

                // set QuickShift button visibility when worker is changed
                setQuickShiftVisible(getActivity());

                // reset progress clock for new work
                runResumeProgress(FragClock.this);
            }
        };
        // Called at once, so the state, the quick-shift visibility and the progress for the
        // current work load when the view is created.
        ON_WORK_CHANGED_LISTENER.onWorkStateChanged();

        EXTERNAL_CLOCK_STOP_LISTENER = new OnExternalClockStop() {

            @Override
            public void onExternalClockStop() {
                if (null == getActivity()) return;
                Utils.playVibrate(getActivity());
                Utils.playSound(getActivity(), getMpSound(FragClock.this));

                // A fresh ClockManager is built for this fragment before it is asked to
                // changeClockState.
                mClockManager = new ClockManager(getActivity(), FragClock.this);
                mClockManager.changeClockState();
            }
        };

        Activity_AddManually.SICK_DAY_SET_CALLBACK = new Activity_AddManually.OnSickdaySet() {
            @Override
            public void onSickdaySet() {
                if (getBtnSeekDay(FragClock.this) != null)
                    getBtnSeekDay(FragClock.this).setVisibility(View.VISIBLE);
            }
        };
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBillingManager != null) {
            mBillingManager.onDestroy();
        }
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onInAppPurchaseEvent(InAppBillingEvent event) {
        if (event.isPurchased && event.productType == InAppBillingEvent.ProductType.REMOVE_ADS) {
            boolean alreadyPro = mPref.getIsPremium();
            mPref.putIsPremium(true);
            if (!alreadyPro && getActivity() != null) {
                Utils.restartActivity(getActivity());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter_exit:
                //log in just one time
                if (!fromNfc) {
                    logClockAction();
                }
                fromNfc = false;

                Utils.playVibrate(getActivity());
                Utils.playSound(getActivity(), mpSound);

                //start clock enter after new work enter-time or stop clock ending time
                if (mPref.getNewEnterTimeInMillisecond(mPref.getCurrentWorkName()) != 0) {
                    mClockManager.clearAll(mPref.getCurrentWorkName());
                } else {
                    mClockManager.startEnterOrExit(false);
                }

                break;

            default:
                break;
        }
        // Consumed, so a held press does not also fire onClick and toggle the clock twice.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPopupSickCounter() {
        messageDialog(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBanner();
    }

    @Override
    public void onSpacialActionAfterExitClock() {

        // When writing a comment is on, the comment dialog opens whether or not opening the list
        // is on; the list opens after a short delay only when comments are off.
        if (mPref.getOpenListAfterShiftExit() && mPref.getWriteCommentAfterShiftExit()) {
            new DialogComment(getActivity());
        } else if (mPref.getWriteCommentAfterShiftExit()) {
            new DialogComment(getActivity());
        } else if (mPref.getOpenListAfterShiftExit()) {
            Utils.openListAfterSmallDelay();
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshBanner();
    }

    @SuppressWarnings("unused")
    @SuppressLint("InlinedApi")
    public void performClick() {
        // Does nothing before initViews has set the button; otherwise it marks the press as NFC so
        // the long-click handler skips logging once.
        if (mStartClockButton != null) {
            fromNfc = true;
            mStartClockButton.performLongClick();
        }
    }

    public void setQuickShiftVisible(Context ctx) {
        // Returns without change when the context or the button is missing; the visibility follows
        // the per-work quick-shift preference, and a shadow is added when the button is shown.
        if (ctx == null) return;
        if (mBtnQuickShift == null) return;
        if (mPref.getIsQuickShift(mPref.getCurrentWorkName())) {
            mBtnQuickShift.setVisibility(View.VISIBLE);
            Utils.setShadow(ctx, mBtnQuickShift, 4);
        } else {
            mBtnQuickShift.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The root-view check skips work when the fragment becomes visible before onCreateView has
        // run.
        if (isVisibleToUser && mRootView != null) {
            Utils.hideKeyBoard(getActivity(), mRootView);
            App.getInstance().trackScreenView(AnnaCategory.CLOCK_STATE);
        }
    }

    @Override
    public void updateProgress(int progress) {
        // Scales the handler's integer by 1/100, so 75 becomes 0.75f on the bar.
        if (mNewProgressClock != null)
            mNewProgressClock.setProgress(progress / 100f);
    }

    @Override
    public void updateProgressTime(String time) {
        // Ticks are ignored when no handler is set.
        if (mProgressManager == null)
            return;
        mTimerText.setText(time);
    }
}
