/*
 * Robolectric tests for the clock reminders of the WORK work. Each test writes memo settings
 * through MySharedPreferences and fakes the local time with ClockTestSupport.setLocalTime. It then
 * sends a broadcast to ClockReminderInService or ClockReminderOutService, a notification action or
 * a boot intent. Results are read back from the shadow notification and alarm managers and from
 * the prefs. setUp registers WORK and wraps both system managers before each test. tearDown puts
 * back the default time zone captured when the test object was built, so a zone set during one
 * test does not reach the next.
 */
package com.dorralix.clock;

import static com.dorralix.clock.ClockTestSupport.WORK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.dorralix.CustomViews.MaterialToggle;
import com.dorralix.Dialog.DialogMemo;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.boot_receiver.ClockReminderInService;
import com.dorralix.boot_receiver.ClockReminderOutService;
import com.dorralix.boot_receiver.NotificationQuickShiftButton;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;
import com.dorralix.worksclocks.Activity_Memo;
import com.dorralix.worksclocks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Clock reminders fired by their alarms, their notification buttons, and the memo settings they read. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Captured at field initialisation, before setUp or any test can change the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context context;
    private MySharedPreferences prefs;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The memo keys below are all keyed by WORK, so the work is registered before any pref is
        // written for it.
        ClockTestSupport.addWork(context);
        prefs = new MySharedPreferences(context);
        // The shadows let tests count posted notifications and scheduled alarms with no device
        // behind them.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Memo 08:00-16:00 on every day of the week. */
    private void memoOn() {
        prefs.putMemoByTimeOn(WORK, true);
        prefs.putMemoEnterHour(WORK, 8);
        prefs.putMemoEnterMin(WORK, 0);
        prefs.putMemoExitHour(WORK, 16);
        prefs.putMemoExitMin(WORK, 0);
        // Every day flag is on, so the day-of-week check cannot block a reminder whichever weekday
        // the test runs on.
        setDays(true, true, true, true, true, true, true);
    }

    /**
     * d1 to d7 follow Calendar.DAY_OF_WEEK numbering, so d1 is Sunday; the overnight test passes
     * days[1]..days[7] indexed by that constant.
     */
    private void setDays(boolean d1, boolean d2, boolean d3, boolean d4, boolean d5, boolean d6, boolean d7) {
        prefs.putMemoD1(WORK, d1);
        prefs.putMemoD2(WORK, d2);
        prefs.putMemoD3(WORK, d3);
        prefs.putMemoD4(WORK, d4);
        prefs.putMemoD5(WORK, d5);
        prefs.putMemoD6(WORK, d6);
        prefs.putMemoD7(WORK, d7);
    }

    @Test
    public void clockInReminderAtMemoTime_itsButtonClocksIn() throws Exception {
        memoOn();
        prefs.putQuickShiftTime(WORK, 8, 0, 16, 0, true);
        // 08:10 is ten minutes after the memo's 08:00 enter time.
        ClockTestSupport.setLocalTime(8, 10);

        context.sendBroadcast(new Intent(context, ClockReminderInService.class));
        // The notification is posted after sendBroadcast returns, so the test polls with waitFor
        // rather than checking at once.
        ClockTestSupport.waitFor(() -> notifications.size() == 1);
        Notification reminder = notifications.getAllNotifications().get(0);
        assertEquals(context.getString(R.string.memoWorkClock), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, reminder.actions.length);

        // Firing the first action's PendingIntent, then idling the main looper, runs the clock-in
        // it triggers; the checks then expect the clock entered, the reminder cancelled and at
        // least one alarm scheduled.
        reminder.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getClickEnter(WORK));
        assertEquals(0, notifications.size());
        assertTrue(alarms.getScheduledAlarms().size() > 0);
    }

    @Test
    public void clockOutReminderForARunningClock_onceADay() throws Exception {
        memoOn();
        // Marks WORK as clocked in, the running clock that an out-reminder is meant for.
        prefs.putClickEnter(WORK, true);
        // 16:20 is twenty minutes past the memo's 16:00 exit time.
        ClockTestSupport.setLocalTime(16, 20);
        context.sendBroadcast(new Intent(context, ClockReminderOutService.class));
        ClockTestSupport.waitFor(() -> notifications.size() == 1);
        Notification reminder = notifications.getAllNotifications().get(0);
        assertEquals(1, reminder.actions.length);
        assertEquals(context.getString(R.string.endClock), reminder.actions[0].title.toString());

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A second poll on the same day after the first reminder was cleared; the sleep and idle
        // give it time to post, and zero notifications shows it stays quiet.
        context.sendBroadcast(new Intent(context, ClockReminderOutService.class));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void pollsWithNoReminderDueKeepTheSelectedWork() throws Exception {
        memoOn();
        ClockMath other = new ClockMath();
        other.setWorkName("Bar");
        // Adds a second work named Bar to the database and then selects it, so the check at the
        // end can catch a poll that switches the selected work.
        new DbHandler(context).addSetting(true, null, other);
        prefs.putString("workName", "Bar");
        // At 12:00 neither the 08:00 enter nor the 16:00 exit reminder is due.
        ClockTestSupport.setLocalTime(12, 0);
        context.sendBroadcast(new Intent(context, ClockReminderInService.class));
        context.sendBroadcast(new Intent(context, ClockReminderOutService.class));
        // each poll, once done, re-arms its alarm a poll interval ahead
        ClockTestSupport.waitFor(() -> alarms.getScheduledAlarms().stream()
                .allMatch(alarm -> alarm.getTriggerAtMs() > System.currentTimeMillis() + 60_000));
        assertEquals("Bar", prefs.getString("workName"));
    }

    @Test
    public void quickShiftButtonRecordsShiftWithoutOpeningApp() {
        // A 06:00 to 14:30 quick shift: 14:30 minus 06:00 is 8 h 30 min, which the totals below
        // check.
        prefs.putQuickShiftTime(WORK, 6, 0, 14, 30, true);
        context.sendBroadcast(NotificationQuickShiftButton.getIntent(WORK, WORK.hashCode()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ClockTestSupport.shifts(context).size());
        assertEquals(8, ClockTestSupport.shifts(context).get(0).getTotalHour());
        assertEquals(30, ClockTestSupport.shifts(context).get(0).getTotalMin());
        // The shift is recorded whole, so the clock is not left running.
        assertFalse(prefs.getClickEnter(WORK));
    }

    @Test
    public void overnightMemoChecksClockOutAgainstTheDayTheShiftStarted() {
        // An overnight memo from 22:00 to 06:00, with no day flags set by memoOn.
        prefs.putMemoEnterHour(WORK, 22);
        prefs.putMemoEnterMin(WORK, 0);
        prefs.putMemoExitHour(WORK, 6);
        prefs.putMemoExitMin(WORK, 0);
        // At 06:15 the shift that ends at 06:00 began yesterday at 22:00.
        ClockTestSupport.setLocalTime(6, 15);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Sunday is 1, so its day before wraps to Saturday, 7; on Monday, 2, yesterday is 1.
        int yesterday = today == Calendar.SUNDAY ? Calendar.SATURDAY : today - 1;

        // Eight slots so indexes match DAY_OF_WEEK 1 to 7; slot 0 is never passed on.
        boolean[] days = new boolean[8];
        days[yesterday] = true;
        setDays(days[1], days[2], days[3], days[4], days[5], days[6], days[7]);
        // With only yesterday enabled the false-flag check passes and the true-flag check fails.
        assertTrue(ClockReminderInService.isTheTime(prefs, false, WORK));
        assertFalse(ClockReminderInService.isTheTime(prefs, true, WORK));

        // Moving the only enabled day to today makes the same false-flag check fail.
        days[yesterday] = false;
        days[today] = true;
        setDays(days[1], days[2], days[3], days[4], days[5], days[6], days[7]);
        assertFalse(ClockReminderInService.isTheTime(prefs, false, WORK));
    }

    @Test
    public void memoDialogSavesScheduleAndArmsReminders() {
        // Both services are stopped first, so the alarm count at the end holds only what the
        // dialog's save arms.
        ClockReminderInService.stop();
        ClockReminderOutService.stop();
        // A bare AppCompatActivity only hosts the dialog.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogMemo dialog = new DialogMemo(activity);
        dialog.show();
        ((MaterialToggle) dialog.findViewById(R.id.memo_switchOn)).setChecked(true);
        TimePicker enter = dialog.findViewById(R.id.memo_enterPicker);
        // Sets the enter time to 07:30, the values asserted after saving.
        enter.setCurrentHour(7);
        enter.setCurrentMinute(30);
        dialog.findViewById(R.id.memo_btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.getMemoByTimeOn(WORK));
        assertEquals(7, prefs.getMemoEnterHour(WORK));
        assertEquals(30, prefs.getMemoEnterMin(WORK));
        System.out.println("DBG " + alarms.getScheduledAlarms().size() + " " + prefs.getString("workName") + " " + java.util.Arrays.toString(com.dorralix.ui_helper.AppHelper.getWorkerArray(context)));
        // After save exactly two alarms are expected.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void memoScreenSavesTimesOnLeaving() {
        ActivityController<Activity_Memo> screen = Robolectric.buildActivity(Activity_Memo.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Selects the by-hour segment, which the checks below expect to turn the memo on.
        screen.get().findViewById(R.id.segment_memo_by_hour).performClick();
        ((android.widget.EditText) screen.get().findViewById(R.id.dial_memo_edHEnter)).setText("9");
        ((android.widget.EditText) screen.get().findViewById(R.id.dial_memo_edHExit)).setText("17");
        // No save button is pressed; pausing the screen is what writes the typed hours to the
        // prefs.
        screen.pause();

        assertTrue(prefs.getMemoByTimeOn(WORK));
        assertEquals(9, prefs.getMemoEnterHour(WORK));
        assertEquals(17, prefs.getMemoExitHour(WORK));
    }

    @Test
    public void bootReArmsRemindersWhenAMemoIsOn() {
        memoOn();
        // Stopping both services clears their alarms, which the zero count below confirms before
        // boot.
        ClockReminderInService.stop();
        ClockReminderOutService.stop();
        List<ShadowAlarmManager.ScheduledAlarm> before = alarms.getScheduledAlarms();
        assertEquals(0, before.size());

        // setPackage limits the boot broadcast to this app's receivers.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG " + alarms.getScheduledAlarms().size() + " " + prefs.getString("workName") + " " + java.util.Arrays.toString(com.dorralix.ui_helper.AppHelper.getWorkerArray(context)));
        // Boot re-arms two alarms because a memo is on for WORK.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }
}
