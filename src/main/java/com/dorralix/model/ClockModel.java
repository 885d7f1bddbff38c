/*
 * Holds one work record as a plain bag of values, filled either as a single clock entry (date,
 * enter and exit times, totals, places and coordinates, money adjustments) or as a job's rate
 * settings (per-period rates, break rules, weekend days, payment values), depending on which
 * constructor built it. Nothing here computes anything; every field is stored exactly as passed
 * and read back through a getter. Many fields have no setter, so only a constructor or a subclass
 * can fill them. Being Serializable, an instance can be handed on whole, with the two transient
 * flags left out.
 */
package com.dorralix.model;

import java.io.Serializable;

/**
 * Implements Serializable with no custom read or write logic, so every non-transient field,
 * including strings that may be null, is written and restored as it stands.
 */
public class ClockModel implements Serializable {
    protected float addMoney;
    /**
     * Rate fields come in four suffix groups (none, n, noon and s), and the extra fields below
     * follow the same pattern; only the unsuffixed basicHour, basicSec and extra0 to extra2 have
     * setters, while the suffixed ones are set only by the long rate constructor.
     */
    protected float basicHour;
    protected float basicHourn;
    protected float basicHournoon;
    protected float basicHours;
    protected float basicSec;
    protected float basicSecn;
    protected float basicSecnoon;
    protected float basicSecs;
    /**
     * A whole-number break value, while breakTimeAfter is a float filled from the rate
     * constructor's breakInNight parameter; the two are stored independently of each other.
     */
    protected int breakTime;
    protected float breakTimeAfter;
    protected String comment;
    protected int dateDay;
    protected int dateMonth;
    protected int dateYear;
    protected int dayType;
    /**
     * Transient, so serialization skips it and a deserialized copy reads false whatever was set
     * before writing.
     */
    protected transient boolean emptyPlaceholder = false;
    protected int enterHour;
    /**
     * Filled only from fromHourNoon and fromMinNoon in the rate constructor; neither field has a
     * setter.
     */
    protected int enterHourNoon;
    /**
     * Coordinates default to 0d and only the full record constructor sets them, so a record built
     * any other way reports 0, 0 for both enter and exit, with null place names.
     */
    protected double enterLAT = 0d;
    protected double enterLNG = 0d;
    protected int enterMin;
    protected int enterMinNoon;
    protected String enterPlace;
    protected int exitHour;
    protected double exitLAT = 0d;
    protected double exitLNG = 0d;
    protected int exitMin;
    protected String exitPlace;
    protected float extra0;
    protected float extra0n;
    protected float extra0noon;
    protected float extra0s;
    protected float extra1;
    protected float extra1n;
    protected float extra1noon;
    protected float extra1s;
    protected float extra2;
    protected float extra2n;
    protected float extra2noon;
    protected float extra2s;
    protected int id;
    /**
     * ishtalmut, pension and zikuy are filled from the rate constructor's keren, kupa and isPay
     * parameters respectively, so getIshtalmut returns whatever was passed as keren.
     */
    protected float ishtalmut;
    /**
     * Has no getter or setter; only the single boolean constructor sets it, and every other
     * constructor leaves it false.
     */
    protected boolean isHoliday = false;
    protected float myRide;
    protected int myRideType;
    /**
     * Starts at 0f; the rate constructor fills it from payHour, so a job built with payHour 45
     * returns 45 from getMyVal.
     */
    protected float myVal = 0f;
    /**
     * Starts as an empty string rather than null, so getNameOfDay is non-null unless a constructor
     * or setNameOfDay passes null; workName, comment, shiftType and the place fields have no such
     * default and start null.
     */
    protected String nameOfDay = "";
    protected int paid;
    protected float pension;
    protected float price;
    protected int remotely;
    /**
     * Transient like emptyPlaceholder, so a running state never survives serialization and reads
     * false on a copy read back.
     */
    protected transient boolean runningClock = false;
    protected String shiftType;
    protected float sickDayPayment;
    protected float subMoney;
    /**
     * The totalExtra fields have no setters and hold what the record constructors were given;
     * nothing here sums totalExtra0 to totalExtra2 into totalExtra.
     */
    protected float totalExtra;
    protected float totalExtra0;
    protected float totalExtra1;
    protected float totalExtra2;
    /**
     * Stored as given, not derived from the enter and exit fields: an entry from 8:00 to 16:30
     * keeps whatever the caller passed, say 8 and 30, even if it disagrees with those times.
     */
    protected int totalHour;
    protected int totalMin;
    protected float vacationPayment;
    /**
     * Filled from satStart and satEnd in the rate constructor; no setter exists for either day.
     */
    protected int weekendFirstDay;
    protected int weekendSecDay;
    protected int withExtra;
    protected String workName;
    protected float zikuy;

    /**
     * Leaves every field at its declared default: numbers zero, strings null except nameOfDay,
     * both transient flags false; callers fill it through the setters.
     */
    public ClockModel() {
    }

    public float getAddMoney() {
        return this.addMoney;
    }

    public float getBasicHour() {
        return this.basicHour;
    }

    public float getBasicHourn() {
        return this.basicHourn;
    }

    public float getBasicHournoon() {
        return this.basicHournoon;
    }

    public float getBasicHours() {
        return this.basicHours;
    }

    public float getBasicSec() {
        return this.basicSec;
    }

    public float getBasicSecn() {
        return this.basicSecn;
    }

    public float getBasicSecnoon() {
        return this.basicSecnoon;
    }

    public float getBasicSecs() {
        return this.basicSecs;
    }

    public int getBreakTime() {
        return this.breakTime;
    }

    public float getBreakTimeAfter() {
        return this.breakTimeAfter;
    }

    public String getComment() {
        return this.comment;
    }

    public int getDateDay() {
        return this.dateDay;
    }

    public int getDateMonth() {
        return this.dateMonth;
    }

    public int getDateYear() {
        return this.dateYear;
    }

    public int getDayType() {
        return this.dayType;
    }

    public int getEnterHour() {
        return this.enterHour;
    }

    public int getEnterHourNoon() {
        return this.enterHourNoon;
    }

    public double getEnterLAT() {
        return this.enterLAT;
    }

    public double getEnterLNG() {
        return this.enterLNG;
    }

    public int getEnterMin() {
        return this.enterMin;
    }

    public int getEnterMinNoon() {
        return this.enterMinNoon;
    }

    public String getEnterPlace() {
        return this.enterPlace;
    }

    public int getExitHour() {
        return this.exitHour;
    }

    public double getExitLAT() {
        return this.exitLAT;
    }

    public double getExitLNG() {
        return this.exitLNG;
    }

    public int getExitMin() {
        return this.exitMin;
    }

    public String getExitPlace() {
        return this.exitPlace;
    }

    public float getExtra0() {
        return this.extra0;
    }

    public float getExtra0n() {
        return this.extra0n;
    }

    public float getExtra0noon() {
        return this.extra0noon;
    }

    public float getExtra0s() {
        return this.extra0s;
    }

    public float getExtra1() {
        return this.extra1;
    }

    public float getExtra1n() {
        return this.extra1n;
    }

    public float getExtra1noon() {
        return this.extra1noon;
    }

    public float getExtra1s() {
        return this.extra1s;
    }

    public float getExtra2() {
        return this.extra2;
    }

    public float getExtra2n() {
        return this.extra2n;
    }

    public float getExtra2noon() {
        return this.extra2noon;
    }

    public float getExtra2s() {
        return this.extra2s;
    }

    public int getId() {
        return this.id;
    }

    public float getIshtalmut() {
        return this.ishtalmut;
    }

    public float getMyRide() {
        return this.myRide;
    }

    public int getMyRideType() {
        return this.myRideType;
    }

    public float getMyVal() {
        return this.myVal;
    }

    public String getNameOfDay() {
        return this.nameOfDay;
    }

    public int getPaid() {
        return this.paid;
    }

    public float getPension() {
        return this.pension;
    }

    public float getPrice() {
        return this.price;
    }

    public int getRemotely() {
        return this.remotely;
    }

    public String getShiftType() {
        return this.shiftType;
    }

    public float getSickDayPayment() {
        return this.sickDayPayment;
    }

    public float getSubMoney() {
        return this.subMoney;
    }

    public float getTotalExtra() {
        return this.totalExtra;
    }

    public float getTotalExtra0() {
        return this.totalExtra0;
    }

    public float getTotalExtra1() {
        return this.totalExtra1;
    }

    public float getTotalExtra2() {
        return this.totalExtra2;
    }

    public int getTotalHour() {
        return this.totalHour;
    }

    public int getTotalMin() {
        return this.totalMin;
    }

    public float getVacationPayment() {
        return this.vacationPayment;
    }

    public int getWeekendFirstDay() {
        return this.weekendFirstDay;
    }

    public int getWeekendSecDay() {
        return this.weekendSecDay;
    }

    public int getWithExtra() {
        return this.withExtra;
    }

    public String getWorkName() {
        return this.workName;
    }

    public float getZikuy() {
        return this.zikuy;
    }

    public boolean isEmptyPlaceholder() {
        return this.emptyPlaceholder;
    }

    public boolean isRunningClock() {
        return this.runningClock;
    }

    /**
     * The parameter named bonus is stored into addMoney.
     */
    public void setAddMoney(float bonus) {
        this.addMoney = bonus;
    }

    public void setBasicHour(float basicHour) {
        this.basicHour = basicHour;
    }

    public void setBasicSec(float basicSec) {
        this.basicSec = basicSec;
    }

    public void setBreakTime(int breakTime) {
        this.breakTime = breakTime;
    }

    public void setBreakTimeAfter(float breakTimeAfter) {
        this.breakTimeAfter = breakTimeAfter;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDateDay(int dateDay) {
        this.dateDay = dateDay;
    }

    public void setDateMonth(int dateMonth) {
        this.dateMonth = dateMonth;
    }

    public void setDateYear(int dateYear) {
        this.dateYear = dateYear;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }

    public void setEmptyPlaceholder(boolean emptyPlaceholder) {
        this.emptyPlaceholder = emptyPlaceholder;
    }

    public void setEnterHour(int enterHour) {
        this.enterHour = enterHour;
    }

    public void setEnterMin(int enterMin) {
        this.enterMin = enterMin;
    }

    public void setExitHour(int exitHour) {
        this.exitHour = exitHour;
    }

    public void setExitMin(int exitMin) {
        this.exitMin = exitMin;
    }

    public void setExtra0(float extra0) {
        this.extra0 = extra0;
    }

    public void setExtra1(float extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(float extra2) {
        this.extra2 = extra2;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Stores into myRide although the parameter is named myTravel; setMyRideType likewise stores
     * myTravelType into myRideType.
     */
    public void setMyRide(float myTravel) {
        this.myRide = myTravel;
    }

    public void setMyRideType(int myTravelType) {
        this.myRideType = myTravelType;
    }

    public void setMyVal(float myVal) {
        this.myVal = myVal;
    }

    public void setNameOfDay(String nameOfDay) {
        this.nameOfDay = nameOfDay;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Unlike the other setters it returns this, so it can be chained, e.g. new ClockModel(id,
     * name).setRemotely(1).
     */
    public ClockModel setRemotely(int remotely) {
        this.remotely = remotely;
        return this;
    }

    public void setRunningClock(boolean runningClock) {
        this.runningClock = runningClock;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }

    public void setSubMoney(float subMoney) {
        this.subMoney = subMoney;
    }

    public void setTotalHour(int totalHour) {
        this.totalHour = totalHour;
    }

    public void setTotalMin(int totalMin) {
        this.totalMin = totalMin;
    }

    public void setWithExtra(int withExtra) {
        this.withExtra = withExtra;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    /**
     * Builds a record holding only id, addMoney and workName; all other fields keep their
     * defaults.
     */
    public ClockModel(int id, float addMoney, String workName) {
        this.id = id;
        this.addMoney = addMoney;
        this.workName = workName;
    }

    public ClockModel(int id, String workName) {
        this.id = id;
        this.workName = workName;
    }

    /**
     * The only way to set isHoliday; every other field keeps its default, including id 0 and a
     * null workName.
     */
    public ClockModel(boolean isHoliday) {
        this.isHoliday = isHoliday;
    }

    /**
     * Sets a name and two rate values but leaves id at 0.
     */
    public ClockModel(String workName, float basicHour, float myVal) {
        this.workName = workName;
        this.basicHour = basicHour;
        this.myVal = myVal;
    }

    /**
     * Loads a job's rate settings. Several parameters land in fields with other names: payHour in
     * myVal, payTravel in myRide, travelType in myRideType, type in dayType, typeVal in withExtra,
     * breakInNight in breakTimeAfter, vacationPay in vacationPayment and sickPay in
     * sickDayPayment. Most arguments are floats in a long run, so swapping two positions still
     * compiles and stores values in the wrong fields. Date, time and location fields stay at
     * defaults.
     */
    public ClockModel(int id, String workName, float payHour, float payTravel, int travelType, int breakTime, int type, int typeVal, float basicHour, float basicSec, float extra0, float extra1, float extra2, float basicHourn, float basicSecn, float extra0n, float extra1n, float extra2n, float basicHours, float basicSecs, float extra0s, float extra1s, float extra2s, float breakInNight, float vacationPay, float sickPay, float basicHournoon, float basicSecnoon, float extra0noon, float extra1noon, float extra2noon, int fromHourNoon, int fromMinNoon, int satStart, int satEnd, float isPay, float kupa, float keren) {
        this.id = id;
        this.workName = workName;
        this.myVal = payHour;
        this.myRide = payTravel;
        this.myRideType = travelType;
        this.breakTime = breakTime;
        this.dayType = type;
        this.withExtra = typeVal;
        this.basicHour = basicHour;
        this.basicSec = basicSec;
        this.extra0 = extra0;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.basicHourn = basicHourn;
        this.basicSecn = basicSecn;
        this.extra0n = extra0n;
        this.extra1n = extra1n;
        this.extra2n = extra2n;
        this.basicHours = basicHours;
        this.basicSecs = basicSecs;
        this.extra0s = extra0s;
        this.extra1s = extra1s;
        this.extra2s = extra2s;
        this.breakTimeAfter = breakInNight;
        this.vacationPayment = vacationPay;
        this.sickDayPayment = sickPay;
        this.basicHournoon = basicHournoon;
        this.basicSecnoon = basicSecnoon;
        this.extra0noon = extra0noon;
        this.extra1noon = extra1noon;
        this.extra2noon = extra2noon;
        this.enterHourNoon = fromHourNoon;
        this.enterMinNoon = fromMinNoon;
        this.weekendFirstDay = satStart;
        this.weekendSecDay = satEnd;
        this.zikuy = isPay;
        this.pension = kupa;
        this.ishtalmut = keren;
    }

    /**
     * Loads a full clock entry: places, coordinates, totals, paid and remotely, plus per-entry
     * copies of basicHour, basicSec and extra0 to extra2. The suffixed rate fields and weekend
     * days stay at defaults. Argument order is the only guard, since many adjacent parameters
     * share a type.
     */
    public ClockModel(int id, String workName, int dateDay, int dateMonth, int dateYear, int enterHour, int enterMin, int exitHour, int exitMin, int totalHour, int totalMin, String nameOfDay, String shiftType, float addMoney, float subMoney, float price, String comment, String enterPlace, double enterLAT, double enterLNG, String exitPlace, double exitLAT, double exitLNG, float myVal, float myRide, int myRideType, int breakTime, int dayType, int withExtra, float basicHour, float basicSec, float extra0, float extra1, float extra2, float totalExtra, float totalExtra0, float totalExtra1, float totalExtra2, int paid, int remotely) {
        this.id = id;
        this.workName = workName;
        this.dateDay = dateDay;
        this.dateMonth = dateMonth;
        this.dateYear = dateYear;
        this.enterHour = enterHour;
        this.enterMin = enterMin;
        this.exitHour = exitHour;
        this.exitMin = exitMin;
        this.totalHour = totalHour;
        this.totalMin = totalMin;
        this.nameOfDay = nameOfDay;
        this.shiftType = shiftType;
        this.addMoney = addMoney;
        this.subMoney = subMoney;
        this.price = price;
        this.comment = comment;
        this.enterPlace = enterPlace;
        this.enterLAT = enterLAT;
        this.enterLNG = enterLNG;
        this.exitPlace = exitPlace;
        this.exitLAT = exitLAT;
        this.exitLNG = exitLNG;
        this.myVal = myVal;
        this.myRide = myRide;
        this.myRideType = myRideType;
        this.breakTime = breakTime;
        this.dayType = dayType;
        this.withExtra = withExtra;
        this.basicHour = basicHour;
        this.basicSec = basicSec;
        this.extra0 = extra0;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.totalExtra = totalExtra;
        this.totalExtra0 = totalExtra0;
        this.totalExtra1 = totalExtra1;
        this.totalExtra2 = totalExtra2;
        this.paid = paid;
        this.remotely = remotely;
    }

    /**
     * A shorter entry form that takes nameOfDay in the second position, where the full form takes
     * workName, so workName, places, coordinates, addMoney, subMoney and comment stay at defaults.
     */
    public ClockModel(int id, String nameOfDay, int dateDay, int dateMonth, int dateYear, int enterHour, int enterMin, int exitHour, int exitMin, int totalHour, int totalMin, String shiftType, float price, float myVal, int breakTime, int dayType, float totalExtra, float totalExtra0, float totalExtra1, float totalExtra2, float extra0, float extra1, float extra2) {
        this.id = id;
        this.nameOfDay = nameOfDay;
        this.dateDay = dateDay;
        this.dateMonth = dateMonth;
        this.dateYear = dateYear;
        this.enterHour = enterHour;
        this.enterMin = enterMin;
        this.exitHour = exitHour;
        this.exitMin = exitMin;
        this.totalHour = totalHour;
        this.totalMin = totalMin;
        this.shiftType = shiftType;
        this.price = price;
        this.myVal = myVal;
        this.breakTime = breakTime;
        this.dayType = dayType;
        this.totalExtra = totalExtra;
        this.totalExtra0 = totalExtra0;
        this.totalExtra1 = totalExtra1;
        this.totalExtra2 = totalExtra2;
        this.extra0 = extra0;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    /**
     * An entry without times: enter, exit and total hour and minute stay 0, as do all rate and
     * location fields.
     */
    public ClockModel(int id, String workName, int dateDay, int dateMonth, int dateYear, String nameOfDay, String shiftType, float addMoney, float subMoney, float price, String comment) {
        this.id = id;
        this.workName = workName;
        this.dateDay = dateDay;
        this.dateMonth = dateMonth;
        this.dateYear = dateYear;
        this.nameOfDay = nameOfDay;
        this.shiftType = shiftType;
        this.addMoney = addMoney;
        this.subMoney = subMoney;
        this.price = price;
        this.comment = comment;
    }
}
