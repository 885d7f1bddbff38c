/*
 * Runs a work-clock shift whose state lives in preferences keyed by the current work name.
 * Clocking in stores the entry time and date. Manual breaks store a pause start and add the
 * elapsed minutes to a running break total. Clocking out loads the work's settings row, picks a
 * rate set, has ClockMath compute totals and price, writes a day row through DbHandler and resets
 * the keyed state. Status text goes to the OnClockActionListener or, on the silent path, is stored
 * for widgets. getState must refresh workName before keyed preferences are read or written.
 */
package com.dorralix.controllers;

import android.content.Context;
import android.widget.Toast;

import com.dorralix.Interfaces.OnClockActionListener;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockHelperValues;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.RealDatePosition;
import com.dorralix.ui_helper.Utils;
import com.dorralix.widget.UpdateWidgets;
import com.dorralix.worksclocks.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ClockManager {
	private MySharedPreferences pref;
	private ClockMath clockSet;
	private DbHandler hand;
	/**
	 * Settings rows for the current work name, reloaded by getDayInfo; exit reads the row at
	 * index.
	 */
	private ArrayList<ClockModel> listSetting;
	/**
	 * Location fields are reset to empty strings and zero coordinates by handleTheGpsExit, and
	 * exit copies them into the stored day row as they stand.
	 */
	private String enterPlace = "";
	private double enterLat;
	private double enterLng;
	private String exitPlace = "";
	private double exitLat;
	private double exitLng;
	public String workName;
	private int counterSick;
	private String statusEnter;
	/**
	 * Defaults to 0 and is not assigned in this class, so exit reads the first settings row unless
	 * another class sets it.
	 */
	int index;
	private String currentDateEnter;
	/**
	 * Static, so every instance shares them: enter sets them to the entry time and a normal exit
	 * to the exit time, and the status builders format them as HH:MM text.
	 */
	private static int hour, min;
	private final Context context;
	/**
	 * Idle label shown when no shift is running; BREAK_CLOCK prefixes the break status text.
	 */
	private final String TURN_CLOCK;
	private final String BREAK_CLOCK;
	public OnClockActionListener mActionListener;

	public ClockManager(Context context, OnClockActionListener listener) {
		this.context = context;
		mActionListener = listener;
		new ShiftTypeKeyWord(context);
		pref = new MySharedPreferences(context);
		clockSet = new ClockMath();
		hand = new DbHandler(context);
		listSetting = new ArrayList<ClockModel>();
		TURN_CLOCK = context.getResources().getString(R.string.startClock);
		BREAK_CLOCK = context.getResources().getString(R.string.pause);

	}

	/**
	 * Silent (widget) counterpart of changeClockState: builds and stores the same "enterAt" text
	 * without listener calls, records the current millis as the last entry time, and shows a toast
	 * when the shift has just ended.
	 */
	private String changeWidgetState() {
		getState();
		statusEnter = TURN_CLOCK;
		if (isClockOnMode()) {
			pref.putLastTimeEnteredInMillisecond(pref.getCurrentWorkName(), System.currentTimeMillis());
			statusEnter = context.getResources().getString(R.string.enterHour) + "\n" + ClockMath.makeFormatToClock(hour, min);
			pref.putString(pref.getCurrentWorkName() + "enterAt", statusEnter);

		} else {
			statusEnter = TURN_CLOCK;
			pref.putString(pref.getCurrentWorkName() + "enterAt", statusEnter);
			Utils.showToast(context, context.getResources().getString(R.string.workComplete), Toast.LENGTH_LONG);
		}
		return statusEnter;

	}

	/**
	 * Calendar numbering, 1 for Sunday through 7 for Saturday; stored as "dayOfWeek" and passed to
	 * ClockMath.setDayOfWeek.
	 */
	private int getCurrentDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

	}

	private String getCurrentNameOfDay() {
		Calendar c = Calendar.getInstance();
		// Locale.ENGLISH keeps the short day name the same on every device locale, since it is
		// stored and later handed to ClockMath.setNameOfDay.
		SimpleDateFormat df = new SimpleDateFormat("E", Locale.ENGLISH);
		return df.format(c.getTime());

	}

	/**
	 * Uses a local DbHandler rather than the field; getState runs first so the settings are loaded
	 * for the current work name.
	 */
	private void getDayInfo() {
		DbHandler hand = new DbHandler(context);
		getState();
		listSetting = hand.getSetting(workName);
	}

	/**
	 * Clears all six location fields; the GPS check runs only when a network is available, and its
	 * result is not used here.
	 */
	private void handleTheGpsExit(boolean ifEnter) {
		if (context != null) {
			getState();
			enterPlace = "";
			enterLat = 0;
			enterLng = 0;
			exitPlace = "";
			exitLat = 0;
			exitLng = 0;
			if (Utils.isNetworkAvailable(context)) {
				Utils.isGpsOn(context);
			}
		}
	}

	/**
	 * Ends a break. The millisecond start stored by outBreak is preferred: 10:00:00 to 10:17:45 is
	 * 1,065,000 ms, truncated to 17 minutes, and a negative gap (clock moved back) counts as 0.
	 * Without a stored start, it falls back to the saved outHour/outMin as entry and the current
	 * time as exit through ClockMath. The minutes are added to "totalBreak", and outMillis is
	 * zeroed so no pause start remains.
	 */
	private void inBreak() {
		getState();
		final int outHour, outMin;
		int inTime = 0;
		int currentBreak = 0, total = 0;
		ClockMath clockSetObj = new ClockMath();
		Calendar c = Calendar.getInstance();
		String keyWorkName = pref.getCurrentWorkName();

		long pauseStart = pref.getLong(keyWorkName + "outMillis", 0L);
		if (pauseStart > 0) {
			long now = System.currentTimeMillis();
			long diff = now - pauseStart;
			if (diff < 0) {
				diff = 0;
			}
			inTime = (int) (diff / (1000 * 60));
		} else {
			outHour = pref.getInt(keyWorkName + "outHour");
			outMin = pref.getInt(keyWorkName + "outMin");
			clockSetObj.setEnterHour(outHour);
			clockSetObj.setEnterMin(outMin);
			clockSetObj.setExitHour(c.get(Calendar.HOUR_OF_DAY));
			clockSetObj.setExitMin(c.get(Calendar.MINUTE));
			inTime = (clockSetObj.calcTotalHour() * 60) + clockSetObj.calcTotalMin();
		}

		currentBreak = pref.getInt(keyWorkName + "totalBreak");
		total = currentBreak + inTime;
		pref.putInt(keyWorkName + "totalBreak", total);
		pref.putLong(keyWorkName + "outMillis", 0);

	}

	/**
	 * Starts a break by saving its start as hour, minute and millis plus the "breakAt" text; the
	 * local hour and min hide the static fields, which keep the entry time.
	 */
	private void outBreak() {
		getState();
		Calendar c = Calendar.getInstance();
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		final int min = c.get(Calendar.MINUTE);
		final String keyWorkName = pref.getCurrentWorkName();
		pref.putInt(keyWorkName + "outHour", hour);
		pref.putInt(keyWorkName + "outMin", min);
		pref.putLong(keyWorkName + "outMillis", System.currentTimeMillis());
		pref.putString(keyWorkName + "breakAt", BREAK_CLOCK + "\n" + ClockMath.makeFormatToClock(hour, min));
		if (mActionListener != null) {
			mActionListener.onClockStatusBreak(BREAK_CLOCK + "\n" + ClockMath.makeFormatToClock(hour, min));
		}
	}

	/**
	 * Called after enter or exit: the static hour/min then hold the entry time or, after a normal
	 * exit, the exit time, so the start text shows when the shift began and the end text when it
	 * ended.
	 */
	public void changeClockState() {
		getState();
		statusEnter = TURN_CLOCK;
		if (isClockOnMode()) {
			statusEnter = context.getResources().getString(R.string.enterHour) + "\n" + ClockMath.makeFormatToClock(hour, min);
			pref.putString(workName + "enterAt", statusEnter);
			if (mActionListener != null) {
				mActionListener.onClockStatusStart(statusEnter, currentDateEnter);
			}
		} else {
			statusEnter = TURN_CLOCK;
			pref.putString(workName + "enterAt", statusEnter);
			if (mActionListener != null) {
				mActionListener.onClockStatusEnd(context.getResources().getString(R.string.exitHour) + "\n" + ClockMath.makeFormatToClock(hour, min));
			}

		}

	}

	/**
	 * Resets the running-shift state of the given work; "breakManually" true means no break is
	 * running, so the next startBreakManually starts one.
	 */
	public void clearAll(String workName) {
		pref.putClickEnter(workName, false); // set clock
		// click false
		pref.putInt(workName + "totalBreak", 0);
		pref.putLong(workName + "outMillis", 0);
		pref.putBoolean(workName + "breakManually", true);
		pref.clearLastEnterProgress(workName);
		if (mActionListener != null) {
			mActionListener.onClockStatusNatural(TURN_CLOCK);
		}
	}

	/**
	 * getDayInfo runs first so workName is current before keyed values are written; the month gets
	 * +1 because Calendar months start at 0.
	 */
	public void enter() {
		Calendar c = Calendar.getInstance();
		getDayInfo();
		handleTheGpsExit(true);
		int dayEnter = c.get(Calendar.DAY_OF_MONTH);
		int monthEnter = c.get(Calendar.MONTH) + 1;
		int yearEnter = c.get(Calendar.YEAR);
		int hourEnter = c.get(Calendar.HOUR_OF_DAY);
		int minEnter = c.get(Calendar.MINUTE);
		String nameDay = getCurrentNameOfDay();
		int day = getCurrentDayOfWeek();
		pref.putCurrentDateClockEnter(workName, Utils.getCurrentDate(context));
		pref.putEnter(workName, hourEnter, minEnter, dayEnter, monthEnter, yearEnter, nameDay, day);
		hour = hourEnter;
		min = minEnter;
		pref.putClickEnter(workName, true);
	}

	/**
	 * A normal exit takes the date and entry time saved by enter and the current time as exit; a
	 * quick shift takes all four times from the stored quick-shift values and today's date, and
	 * leaves any running shift untouched.
	 */
	public void exit(boolean isForQuickShift) {
		new RealDatePosition(context).refreshed(workName);

		boolean isClickBreak = true;
		Calendar c = Calendar.getInstance();
		Calendar calEnd = Calendar.getInstance();
		Calendar calStart = Calendar.getInstance();
		getDayInfo();

		int hour1, min1, hour2, min2, day, month, year, dayType;

		int[] quick;
		int breakAfter;
		float myVal, myRide;
		int myRideType;
		float basicHour;
		float basicSec;
		float extra0;
		float extra1;
		float extra2;
		float xBasicHour = 0;
		float xBasicSec = 0;
		float xextra0 = 0;
		float xextra1 = 0;
		float xextra2 = 0;
		int dd, mm, yy;
		String dayName;
		float fbonus, fsub, ftotalDay, total0, total1, total2;
		// handler
		if (!isForQuickShift) {
			day = pref.getInt(workName + "dateDay");
			month = pref.getInt(workName + "dateMonth");
			year = pref.getInt(workName + "dateYear");
			hour1 = pref.getInt(workName + "enterHour");
			min1 = pref.getInt(workName + "enterMin");
			hour2 = c.get(Calendar.HOUR_OF_DAY);
			min2 = c.get(Calendar.MINUTE);
			dayName = pref.getString(workName + "nameOfDay");
			dayType = pref.getInt(workName + "dayOfWeek");

			// getting date and day of work
			dd = day;
			mm = month;
			yy = year;
			clockSet.setDayOfWeek(dayType);

		} else {
			// for quick shift
			quick = pref.getQuickShiftTime(workName);
			dd = c.get(Calendar.DAY_OF_MONTH);
			mm = c.get(Calendar.MONTH) + 1;
			yy = c.get(Calendar.YEAR);
			hour1 = quick[0];
			min1 = quick[1];
			hour2 = quick[2];
			min2 = quick[3];
			dayName = getCurrentNameOfDay();
			dayType = getCurrentDayOfWeek();
			clockSet.setDayOfWeek(dayType);
		}

		// others parmetres
		fbonus = pref.getAddBonus(workName);
		fsub = pref.getSubBonus(workName);
		// Throws IndexOutOfBoundsException when no settings row exists for this work name.
		myVal = listSetting.get(index).getMyVal();
		myRide = listSetting.get(index).getMyRide();
		myRideType = listSetting.get(index).getMyRideType();
		int withExtra = listSetting.get(index).getWithExtra();
		breakAfter = listSetting.get(index).getBreakTime();
		float breakTimeAfter = listSetting.get(index).getBreakTimeAfter();
		dayType = listSetting.get(index).getDayType();
		// if its under the law or above
		basicHour = listSetting.get(index).getBasicHour();
		basicSec = listSetting.get(index).getBasicSec();
		extra0 = listSetting.get(index).getExtra0();
		extra1 = listSetting.get(index).getExtra1();
		extra2 = listSetting.get(index).getExtra2();

		// Weekend days and weekend boundary times go into static fields of ClockHelperValues, so
		// they hold the values of the most recent exit.
		ClockHelperValues.WEEKEND_FIRST = listSetting.get(index).getWeekendFirstDay();
		ClockHelperValues.WEEKEND_SECOND = listSetting.get(index).getWeekendSecDay();

		ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_HOUR = pref.getShabatHourEnter(workName);
		ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_MIN = pref.getShabatMinEnter(workName);
		ClockHelperValues.WEEKEND_SEC_DAY_EXIT_HOUR = pref.getShabatHourExit(workName);
		ClockHelperValues.WEEKEND_SEC_DAY_EXIT_MIN = pref.getShabatMinExit(workName);

		// A break still running at clock out is closed first so its minutes reach "totalBreak"
		// before it is read.
		if (!isForQuickShift) {
			isClickBreak = isClickBreak();
			if (!isClickBreak)
				inBreak();
		}
		// making a row in db and extras
		int recordedBreak;
		// The break charged is the larger of the configured break and the recorded manual total:
		// setting 30 with 45 recorded gives 45, with 20 recorded gives 30.
		if (!isForQuickShift) {
			recordedBreak = pref.getInt(workName + "totalBreak");
			if (breakAfter < recordedBreak) {
				breakAfter = recordedBreak;
			}
		}

		clockSet.setMyVal(myVal);
		clockSet.setBreakTime(breakAfter);
		clockSet.setBreakTimeAfter(breakTimeAfter);
		clockSet.setMyRide(myRide);
		clockSet.setMyRideType(myRideType);
		clockSet.setEnterHour(hour1);
		clockSet.setEnterMin(min1);
		clockSet.setExitHour(hour2);
		clockSet.setExitMin(min2);
		clockSet.setWithExtra(withExtra);
		// set if is above the law
		int hourNoon = listSetting.get(index).getEnterHourNoon(), minNoon = listSetting.get(index).getEnterMinNoon();
		calEnd.set(Calendar.HOUR_OF_DAY, hourNoon);
		calEnd.set(Calendar.MINUTE, minNoon);
		calStart.set(Calendar.HOUR_OF_DAY, hour1);
		calStart.set(Calendar.MINUTE, min1);
		if (clockSet.dateBetween(calStart, calEnd)) {
			if (dayType == 0) {
				xBasicHour = listSetting.get(index).getBasicHournoon();
				xBasicSec = listSetting.get(index).getBasicSecnoon();
				xextra0 = listSetting.get(index).getExtra0noon();
				xextra1 = listSetting.get(index).getExtra1noon();
				xextra2 = listSetting.get(index).getExtra2noon();
				basicHour = xBasicHour;
				basicSec = xBasicSec;
				extra0 = xextra0;
				extra1 = xextra1;
				extra2 = xextra2;
			}

		}

		clockSet.setNameOfDay(dayName);
		if (clockSet.isFridayEvening() || clockSet.isSaterday()) {
			basicHour = listSetting.get(index).getBasicHours();
			basicSec = listSetting.get(index).getBasicSecs();
			extra0 = listSetting.get(index).getExtra0s();
			extra1 = listSetting.get(index).getExtra1s();
			extra2 = listSetting.get(index).getExtra2s();

		}
		// set if its night
		if (clockSet.isNight()) {
			basicHour = listSetting.get(index).getBasicHourn();
			basicSec = listSetting.get(index).getBasicSecn();
			extra0 = listSetting.get(index).getExtra0n();
			extra1 = listSetting.get(index).getExtra1n();
			extra2 = listSetting.get(index).getExtra2n();
		}

		clockSet.setBasicHour(basicHour);
		clockSet.setBasicSec(basicSec);
		clockSet.setExtra0(extra0);
		clockSet.setExtra1(extra1);
		clockSet.setExtra2(extra2);
		// sorting the extras
		clockSet.setExtrasByLawDays(dayType);
		extra0 = clockSet.getExtra0();
		extra1 = clockSet.getExtra1();
		extra2 = clockSet.getExtra2();

		// sorting all the extras and hours and val per hour
		clockSet.calcFinalExtra2();
		ftotalDay = clockSet.getTotalExtra();
		total0 = clockSet.getTotalExtra0();
		total1 = clockSet.getTotalExtra1();
		total2 = clockSet.getTotalExtra2();
		// making an on object clock math

		int totalHour1 = clockSet.calcTotalHour();
		int totalMin1 = clockSet.calcTotalMin();
		float finalP = clockSet.calcFinalPrice();
		int breakTotal = clockSet.getBreakFinalTime();
		String locationName = "";
		String typeOfShift = clockSet.makeTypeOfShift();
		// Clears the location fields again, so the row is stored with empty places and zero
		// coordinates.
		handleTheGpsExit(false);
		hand.addDay(new ClockMath(0, workName, dd, mm, yy, hour1, min1, hour2, min2, totalHour1, totalMin1, dayName, typeOfShift, fbonus, fsub, finalP,
				locationName, enterPlace, enterLat, enterLng, exitPlace, exitLat, exitLng, myVal, myRide, myRideType, breakTotal, dayType, withExtra,
				basicHour, basicSec, extra0, extra1, extra2, ftotalDay, total0, total1, total2, 0, 0));

		// Only a normal exit moves the static time to the exit and resets the running state.
		if (!isForQuickShift) {
			hour = hour2;
			min = min2;
			clearAll(workName);
		}
		UpdateWidgets.updateWidget(context);
	}

	/**
	 * Returns the basic day length in minutes, for example 8.5 hours gives 510. It falls back to
	 * 540 (9 hours) when day type is 0, the hours are not positive, or loading fails, for instance
	 * on an empty list, whose exception is swallowed.
	 */
	public float getBasicHourForCurrentTime() {
		try {
			this.getDayInfo();

			if (listSetting != null && listSetting.get(0).getDayType() != 0 && listSetting.get(0).getBasicHour() > 0) {
				return listSetting.get(0).getBasicHour() * 60;
			}
		} catch (Exception e) {
		}
		return 540;
	}

	/**
	 * 
	 * @param enterSilent
	 *            if param enterSilent is TRUE sound and update text not updated
	 *            <br />
	 *            if false user see the event on the nearest time and call
	 *            mActionListener whic is the sameone that set in the
	 *            constructor
	 * @return the current clock state text
	 */
	public String getLastWorkState(boolean enterSilent) {
		// When the clock is on and not silent, the listener first gets a start call and then a
		// second call for either the break or the start state.
		String stateTimeResult = TURN_CLOCK;
		try {
			getState();
			if (isClockOnMode()) {
				if (!enterSilent) {
					stateTimeResult = pref.getString(workName + "enterAt");
					currentDateEnter = pref.getCurrentDateClockEnter(workName);
					if (mActionListener != null) {
						mActionListener.onClockStatusStart(stateTimeResult, currentDateEnter);
					}
				}
				if (!isClickBreak()) {
					stateTimeResult = pref.getString(workName + "breakAt");
					if (!enterSilent) {
						if (mActionListener != null) {
							mActionListener.onClockStatusBreak(stateTimeResult);
						}
					}
					return stateTimeResult;
				} else {
					stateTimeResult = pref.getString(workName + "enterAt");
					if (!enterSilent) {
						if (mActionListener != null) {
							mActionListener.onClockStatusStart(stateTimeResult, currentDateEnter);
						}
					}
					return stateTimeResult;
				}

			} else {

				// When no shift is running, the stored "enterAt" text is reset to the idle label.
				pref.putString(workName + "enterAt", TURN_CLOCK);
				stateTimeResult = TURN_CLOCK;
				if (!enterSilent) {
					if (mActionListener != null) {
						mActionListener.onClockStatusNatural(stateTimeResult);
					}
				}
				return stateTimeResult;
			}
		} catch (Exception e) {
			System.out.println(e);
			return stateTimeResult;
		}

	}

	/**
	 * Refreshes workName, the sick-day counter, the stored status and the entry date from
	 * preferences; most methods call it first because the current work can change between calls.
	 */
	public void getState() {
		if (pref == null) {
			pref = new MySharedPreferences(context);
		}
		workName = pref.getCurrentWorkName();
		counterSick = pref.getCounterSickDays(workName);
		statusEnter = pref.getString(workName + "enterAt");
		currentDateEnter = pref.getCurrentDateClockEnter(workName);
	}

	/**
	 * Looks up the work key stored under "workName" instead of calling getCurrentWorkName.
	 */
	public String getStatusClock() {
		String key = pref.getString("workName");
		return pref.getString(key + "enterAt");
	}

	/**
	 * True means no manual break is running; clearAll and the end of a break set it back to true.
	 */
	public boolean isClickBreak() {
		if (pref == null) {
			pref = new MySharedPreferences(context);
		}
		String keyWorkName = pref.getCurrentWorkName();
		return pref.getBoolean(keyWorkName + "breakManually");
	}

	public boolean isClockOnMode() {
		if (pref == null) {
			pref = new MySharedPreferences(context);
		}
		return pref.getClickEnter(pref.getCurrentWorkName());
	}

	/**
	 * Always returns null.
	 */
	public String previewRunningShiftType() {
		return null;
	}

	/**
	 * Toggles a manual break only while clocked in. workName is refreshed inside outBreak and
	 * inBreak through getState before the "breakManually" flag is written under it.
	 */
	public void startBreakManually(boolean enterSilent) {

		if (isClockOnMode()) {
			if (isClickBreak()) {
				outBreak();
				pref.putBoolean(workName + "breakManually", false);
				if (!enterSilent) {
					if (mActionListener != null) {
						mActionListener.onClockStatusBreak(pref.getString(workName + "breakAt"));
					}
				}

			} else {
				inBreak();
				pref.putBoolean(workName + "breakManually", true);
				if (!enterSilent) {

					if (mActionListener != null) {
						mActionListener.onClockStatusStart(getStatusClock(), currentDateEnter);
					}
				}

			}
			UpdateWidgets.updateWidget(context);
		}

	}

	/**
	 * 
	 * @param enterSilent
	 *            if param enterSilent is TRUE sound and update text not updated
	 *            <br />
	 *            if false user see the event on the nearest time and call
	 *            mActionListener whic is the sameone that set in the
	 *            constructor
	 */
	public void startEnterOrExit(boolean enterSilent) {
		// Clocking is blocked when there is no work name or, for an Israeli user, when the sick
		// counter is non-zero; the popup is shown only for a positive counter.
		getState();

		if (workName == null || workName.equals("") || (counterSick != 0 && pref.isIsraeliUser())) {
			if (counterSick > 0 && pref.isIsraeliUser()) {
				// No clock entry while the sick days counter is above 0
				if (mActionListener != null) {
					mActionListener.onPopupSickCounter();
				}
			}
		} else {
			if (!isClockOnMode()) {
				enter();
				new TaskList("Enter clock", context, true, TaskList.mListInterfaceListener).execute();
			} else {
				// Exit
				exit(false);

				new TaskList("Exit clock", context, true, TaskList.mListInterfaceListener).execute();

				if (mActionListener != null) {
					mActionListener.onSpacialActionAfterExitClock();
				}
			}
			// The silent path serves widgets: it stores the status text and shows a toast instead
			// of calling the listener.
			if (!enterSilent) {
				changeClockState();

			} else {
				// context or if its widget
				changeWidgetState();

			}
		}
		// The widget refresh and the user-state increment run even when clocking was blocked.
		UpdateWidgets.updateWidget(context);
		updateUserState();
	}

	/**
	 * Adds one to the stored user-state counter on each call.
	 */
	public void updateUserState() {
		int userState = pref.getUserState();
		userState = userState + 1;

		pref.putUserState(userState);
	}
}
