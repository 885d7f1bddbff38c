/*
 * Settings screen for reminders about the current work, where the user picks either a by-time
 * reminder or none, then sets the enter and exit times and the days it applies to. init builds the
 * screen: views binds the widgets and reads the work name, then rememberLast fills them from
 * preferences keyed by that name. The segmented control switches mode through setByTime and
 * cancelMemo, which write the mode flags at once. Days and times are written only by save. onPause
 * calls save while by-time mode is on, and save then starts or stops the reminder services.
 */
package com.dorralix.worksclocks;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.CustomViews.EditTextTime;
import com.dorralix.CustomViews.SwitchToggle;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.boot_receiver.ClockReminderInService;
import com.dorralix.boot_receiver.ClockReminderOutService;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.widget.SlidingActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

public class Activity_Memo extends SlidingActivity implements
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * These flags mirror the mode flags last written to preferences; onPause reads them to decide
     * whether to save.
     */
    private boolean mMemoLocationIsOn;
    private boolean mMemoTimeIsOn;
    private LinearLayout byTimeContainer, byLocationContainer;
    /**
     * They hold the times loaded from preferences; save overwrites each one only when its field is
     * not empty.
     */
    private int enterHour, enterMin, exitHour, exitMin;
    private EditTextTime edEnterH, edEnterMin, edExitH, edExitMin;
    private SwitchToggle check1, check2, check3, check4, check5, check6, check7;

    private String workName;
    private MySharedPreferences shared;
    SegmentedGroup segmentGroup;

    /**
     * Turns off both modes and hides both containers, then resets the stored day flags through
     * cancelMemoTime; the stored times are left as they are.
     */
    private void cancelMemo(){
        mMemoTimeIsOn=false;
        mMemoLocationIsOn=false;
        byTimeContainer.setVisibility(View.GONE);
        byLocationContainer.setVisibility(View.GONE);
        shared.putMemoByLocationOn(workName, false);
        shared.putMemoByTimeOn(workName, false);
        cancelMemoTime();
    }
    /**
     * Only one mode can be on, so choosing by time also clears the location flag and hides its
     * container.
     */
    private void setByTime(){
        mMemoLocationIsOn=false;
        mMemoTimeIsOn=true;
        byTimeContainer.setVisibility(View.VISIBLE);
        byLocationContainer.setVisibility(View.GONE);
        shared.putMemoByTimeOn(workName, true);
        shared.putMemoByLocationOn(workName, false);
    }
    public  static void startAlarm(){
        App.StartClockReminderService();
    }

    /** turn off the time reminder and reset the day selection in SP to its defaults **/
    public void cancelMemoTime(){
        shared.putMemoByTimeOn(workName,false);
        // The defaults are true for the first five day flags and false for the last two; the
        // stored times are not touched.
        shared.putMemoD1(workName,true);
        shared.putMemoD2(workName,true);
        shared.putMemoD3(workName,true);
        shared.putMemoD4(workName,true);
        shared.putMemoD5(workName,true);

        //not at work
        shared.putMemoD6(workName,false);
        shared.putMemoD7(workName,false);
    } 

    /***
     *
     * @return true if at least one day is checked
     */
    public boolean isAnyDayChecked(){
        boolean result=false;
        // Example: with only check7 on the result is true; with all seven off it is false, which
        // makes save stop the reminder services.
        if(check1.isChecked() ||
                check2.isChecked() ||
                check3.isChecked() ||
                check4.isChecked() ||
                check5.isChecked() ||
                check6.isChecked() ||
                check7.isChecked()){
            result=true;
        }
        return result;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        App.getInstance().trackScreenView(AnnaCategory.MEMO);
        MyStyle.setMyStyle(this);
        setPrimaryColors(MyStyle.baseColor,MyStyle.setStatusBarColor(this));
        setContent(R.layout.activity_memo);
        enableFullscreen();
        Utils.enableFullscreen(getWindow(),findViewById(R.id.rootView));
        // views must run first, because rememberLast uses shared, workName and the fields that
        // views binds.
        views();
        rememberLast();
    }
    /**
     * The day toggles register this listener, but nothing happens on a change here; their state is
     * read only in save.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    public void onPause() {
        super.onPause();
        // Days and times are saved only while by-time mode is on.
        if (!mMemoTimeIsOn && !mMemoLocationIsOn) {
            Toast.makeText(this, getResources().getString(R.string.allNotificationCancled), Toast.LENGTH_SHORT).show();
        } else if (mMemoTimeIsOn) {
            save();
            Toast.makeText(this, getResources().getString(R.string.notificationOn), Toast.LENGTH_SHORT).show();
        }
    }

    /** remember last settings **/
    public void rememberLast() {
        // The block is posted so that it runs once the segment children are in place. The click
        // selects the segment, and setByTime or cancelMemo is also called directly because the
        // group listener fires only when the checked button changes.
        segmentGroup.post(() -> {
            if (shared.getMemoByTimeOn(workName)) {
                segmentGroup.getChildAt(0).performClick();
                setByTime();
            } else {
                segmentGroup.getChildAt(1).performClick();
                cancelMemo();
            }

        });

        // These reads run before the posted block above, which waits for the message queue.
        enterHour = shared.getMemoEnterHour(workName);
        enterMin = shared.getMemoEnterMin(workName);
        exitHour = shared.getMemoExitHour(workName);
        exitMin = shared.getMemoExitMin(workName);

        edEnterH.setText(String.valueOf(enterHour));
        edEnterMin.setText(String.valueOf(enterMin));
        edExitH.setText(String.valueOf(exitHour));
        edExitMin.setText(String.valueOf(exitMin));

        check1.setChecked(shared.getMemoD1(workName));
        check2.setChecked(shared.getMemoD2(workName));
        check3.setChecked(shared.getMemoD3(workName));
        check4.setChecked(shared.getMemoD4(workName));
        check5.setChecked(shared.getMemoD5(workName));
        check6.setChecked(shared.getMemoD6(workName));
        check7.setChecked(shared.getMemoD7(workName));



    }

    /** save the attributes **/
    public void save() {
        if (isAnyDayChecked()) { // save when at least one day is checked
            shared.putMemoD1(workName, check1.isChecked());
            shared.putMemoD2(workName, check2.isChecked());
            shared.putMemoD3(workName, check3.isChecked());
            shared.putMemoD4(workName, check4.isChecked());
            shared.putMemoD5(workName, check5.isChecked());
            shared.putMemoD6(workName, check6.isChecked());
            shared.putMemoD7(workName, check7.isChecked());

            // An empty field keeps the earlier value: with edEnterH empty and 8 loaded, 8 is
            // stored again.
            if (!edEnterH.isEmptyValue()) {
                enterHour = edEnterH.getNumberValue();
            }
            if (!edEnterMin.isEmptyValue()) {
                enterMin = edEnterMin.getNumberValue();
            }
            if (!edExitH.isEmptyValue()) {
                exitHour = edExitH.getNumberValue();
            }
            if (!edExitMin.isEmptyValue()) {
                exitMin = edExitMin.getNumberValue();
            }

            shared.putMemoEnterHour(workName, enterHour);
            shared.putMemoEnterMin(workName, enterMin);
            shared.putMemoExitHour(workName, exitHour);
            shared.putMemoExitMin(workName, exitMin);
            startAlarm();

        }else{
            // With no day on, the days and times stay as stored and both reminder services stop.
            stopAlarm();
        }
    }

    public void stopAlarm(){
        ClockReminderInService.stop();
        ClockReminderOutService.stop();
    }
    /** getting views from xml **/
    public void views() {

       segmentGroup = findViewById(R.id.memo_segment_group);
        segmentGroup.setTintColor(MyStyle.baseColor);
        segmentGroup.setOnCheckedChangeListener(this);
        shared = new MySharedPreferences(this);
        byTimeContainer = findViewById(R.id.dial_memo_liner);
        byLocationContainer = findViewById(R.id.byLocationContainer);
        // workName keys every memo preference on this screen, so it must be read before
        // rememberLast or save run.
        workName = shared.getCurrentWorkName();
        setTitle(getResources().getString(R.string.notificartion_for)
                + " " + workName);
        edEnterH = findViewById(R.id.dial_memo_edHEnter);
        // Hour fields go up to 23 and minute fields up to 59, matching a 24-hour clock.
        edEnterH.setMaxRange(23);
        edEnterMin = findViewById(R.id.dial_memo_edMEnter);
        edEnterMin.setMaxRange(59);
        edExitH = findViewById(R.id.dial_memo_edHExit);
        edExitH.setMaxRange(23);
        edExitMin = findViewById(R.id.dial_memo_edMExit);
        edExitMin.setMaxRange(59);
        check1 = findViewById(R.id.dial_memo_check1);
        check1.setOnCheckedChangeListener(this);
        check2 = findViewById(R.id.dial_memo_check2);
        check2.setOnCheckedChangeListener(this);
        check3 = findViewById(R.id.dial_memo_check3);
        check3.setOnCheckedChangeListener(this);
        check4 = findViewById(R.id.dial_memo_check4);
        check4.setOnCheckedChangeListener(this);
        check5 = findViewById(R.id.dial_memo_check5);
        check5.setOnCheckedChangeListener(this);
        check6 = findViewById(R.id.dial_memo_check6);
        check6.setOnCheckedChangeListener(this);
        check7 = findViewById(R.id.dial_memo_check7);
        check7.setOnCheckedChangeListener(this);

    }
    /***
     * on click radio button
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Each mode change is applied and stored at once and then tracked; any other id is
        // ignored.
        switch (i) {
            case R.id.segment_memo_by_hour:
                setByTime();
                App.getInstance().trackEvent(AnnaCategory.MEMO, "Set by hour", "");
                break;
            case R.id.segment_memo_cancel_all:
                cancelMemo();
                App.getInstance().trackEvent(AnnaCategory.MEMO,"Canceled","");
                break;
            default:
                break;
        }

    }


}
