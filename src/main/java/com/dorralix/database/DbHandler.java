/*
 * Stores and reads work shifts and per-work settings in a SQLite database reached through
 * DbHelper, using the tableofdays table for single shifts and the tableofsetting table for one
 * settings row per work name. Most public methods call open, run one statement or a loop of
 * statements, and call close in a finally block; many of them catch and ignore exceptions, so
 * callers see an empty or partial result rather than an error. Shift reads pass their cursor to
 * getData, which maps full tableofdays rows into ClockModel objects, and the lists are then
 * ordered by a comparator chosen from SORT_LIST. The constructor loads the current work name and
 * its period days from MySharedPreferences, and getAll uses them to choose between a plain
 * calendar month and a period that spans two months.
 */
package com.dorralix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.worksclocks.FragList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DbHandler {
    private final DbHelper helper;
    private final MySharedPreferences preferences;
    /**
     * Replaced on every open call and used by each query; filterHome and filterPaid read it
     * without opening, so open must already have run.
     */
    private SQLiteDatabase myDb;
    /**
     * Read once in the constructor; getAll filters by the name passed to it, not by this field.
     */
    private final String workName;
    /**
     * Period start and end days stored under the work name plus a suffix; getAll reads its own
     * copies for the name it is given.
     */
    int fromDay;
    int toDay;
    /**
     * Fixed at construction for the stored work name, yet getAll applies it to whatever work name
     * it receives.
     */
    boolean isCustomList;

    public DbHandler(Context context){
        this.helper = new DbHelper(context);
        preferences=new MySharedPreferences(context);
        this.workName=preferences.getString("workName");
        this.fromDay=preferences.getInt(workName+"fromDay");
        this.toDay=preferences.getInt(workName+"toDay");

        // A period of day 1 to day 1 always counts as a plain calendar month, and the stored
        // custom-list flag is not consulted; any other pair defers to that flag.
        if(fromDay==1&&toDay==1)isCustomList=false;
        else{
            isCustomList=preferences.getCustomList(workName);
        }

    }
    /**
     * Maps columns 0 to 37 by position, so every query passed in must return whole tableofdays
     * rows in table order, as SELECT * or a null column list does; paid and remotely are looked up
     * by name instead, so they can sit at any position. Each call of moveToNext adds one model.
     */
    private  ArrayList<ClockModel> getData(Cursor cursor) {
        ArrayList<ClockModel> dataModelArrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            dataModelArrayList.add(new ClockModel(cursor.getInt(0), cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(9),
                    cursor.getInt(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getFloat(13),
                    cursor.getFloat(14),
                    cursor.getFloat(15),
                    cursor.getString(16),
                    cursor.getString(17),
                    cursor.getDouble(18),
                    cursor.getDouble(19),
                    cursor.getString(20),
                    cursor.getDouble(21),
                    cursor.getDouble(22),
                    cursor.getFloat(23),
                    cursor.getFloat(24),
                    cursor.getInt(25),
                    cursor.getInt(26),
                    cursor.getInt(27),
                    cursor.getInt(28),
                    cursor.getFloat(29),
                    cursor.getFloat(30),
                    cursor.getFloat(31),
                    cursor.getFloat(32),
                    cursor.getFloat(33),
                    cursor.getFloat(34),
                    cursor.getFloat(35),
                    cursor.getFloat(36),
                    cursor.getFloat(37),
                    cursor.getInt(cursor.getColumnIndexOrThrow(("paid"))),
                    cursor.getInt(cursor.getColumnIndexOrThrow(("remotely")))
            ));
        }
        // A cursor with no rows gives an empty list, never null.
        return dataModelArrayList;
    }

    /**
     * Inserts one shift row with every day column filled from the model; the row id that insert
     * returns is not used. An exception while building or inserting is ignored, and close still
     * runs.
     */
    public void addDay(ClockModel tableOfDays) {
        try {
            open();
            ContentValues contentValues = new ContentValues();
            contentValues.put("workName", tableOfDays.getWorkName());
            contentValues.put("day", tableOfDays.getDateDay());
            contentValues.put("month", tableOfDays.getDateMonth());
            contentValues.put("year", tableOfDays.getDateYear());
            contentValues.put("enterHour", tableOfDays.getEnterHour());
            contentValues.put("enterMin", tableOfDays.getEnterMin());
            contentValues.put("exitHour", tableOfDays.getExitHour());
            contentValues.put("exitMin", tableOfDays.getExitMin());
            contentValues.put("totalHour", tableOfDays.getTotalHour());
            contentValues.put("totalMin", tableOfDays.getTotalMin());
            contentValues.put("nameOfDay", tableOfDays.getNameOfDay());
            contentValues.put("shiftType", tableOfDays.getShiftType());
            contentValues.put("addTips", tableOfDays.getAddMoney());
            contentValues.put("subTips", tableOfDays.getSubMoney());
            contentValues.put("price", tableOfDays.getPrice());
            contentValues.put("comment", tableOfDays.getComment());
            contentValues.put("enterPlace", tableOfDays.getEnterPlace());
            contentValues.put("enterLat", tableOfDays.getEnterLAT());
            contentValues.put("enterLng", tableOfDays.getEnterLNG());
            contentValues.put("exitPlace", tableOfDays.getExitPlace());
            contentValues.put("exitLat", tableOfDays.getExitLAT());
            contentValues.put("exitLng", tableOfDays.getExitLNG());
            contentValues.put("myVal",tableOfDays.getMyVal());
            contentValues.put("myRide",tableOfDays.getMyRide());
            contentValues.put("myRideType",tableOfDays.getMyRideType());
            contentValues.put("breakTime",tableOfDays.getBreakTime());
            contentValues.put("dayType",tableOfDays.getDayType());
            contentValues.put("withExtra",tableOfDays.getWithExtra());
            contentValues.put("basicHour",tableOfDays.getBasicHour());
            contentValues.put("basicSec",tableOfDays.getBasicSec());
            contentValues.put("extra0",tableOfDays.getExtra0());
            contentValues.put("extra1",tableOfDays.getExtra1());
            contentValues.put("extra2",tableOfDays.getExtra2());
            contentValues.put("total_extra",tableOfDays.getTotalExtra());
            contentValues.put("total_extra0",tableOfDays.getTotalExtra0());
            contentValues.put("total_extra1",tableOfDays.getTotalExtra1());
            contentValues.put("total_extra2",tableOfDays.getTotalExtra2());
            contentValues.put("paid",tableOfDays.getPaid());
            contentValues.put("remotely",tableOfDays.getRemotely());
            myDb.insert("tableofdays", null, contentValues);
        } catch (Exception e) {
        }finally {
            close();
        }
    }

    /**
     * Writes the settings row of a work: it inserts a new row when isFirstTime is true, and
     * otherwise updates the row stored under previousWorkName.
     */
    public void addSetting(boolean isFirstTime,String previousWorkName, ClockModel tableOfDays) {
        try {
            open();
            ContentValues contentValues = new ContentValues();
            contentValues.put("workName", tableOfDays.getWorkName());
            contentValues.put("myVal",tableOfDays.getMyVal());
            contentValues.put("myRide",tableOfDays.getMyRide());
            contentValues.put("myRideType",tableOfDays.getMyRideType());
            contentValues.put("breakTime",tableOfDays.getBreakTime());
            contentValues.put("dayType",tableOfDays.getDayType());
            contentValues.put("withExtra",tableOfDays.getWithExtra());
            contentValues.put("basicHour",tableOfDays.getBasicHour());
            contentValues.put("basicSec",tableOfDays.getBasicSec());
            contentValues.put("extra0",tableOfDays.getExtra0());
            contentValues.put("extra1",tableOfDays.getExtra1());
            contentValues.put("extra2",tableOfDays.getExtra2());

            contentValues.put("basicHourn",tableOfDays.getBasicHourn());
            contentValues.put("basicSecn",tableOfDays.getBasicSecn());
            contentValues.put("extra0n",tableOfDays.getExtra0n());
            contentValues.put("extra1n",tableOfDays.getExtra1n());
            contentValues.put("extra2n",tableOfDays.getExtra2n());

            contentValues.put("basicHourNoon",tableOfDays.getBasicHournoon());
            contentValues.put("basicSecNoon",tableOfDays.getBasicSecnoon());
            contentValues.put("extra0Noon",tableOfDays.getExtra0noon());
            contentValues.put("extra1Noon",tableOfDays.getExtra1noon());
            contentValues.put("extra2Noon",tableOfDays.getExtra2noon());
            contentValues.put("enterHourNoon",tableOfDays.getEnterHourNoon());
            contentValues.put("enterMinNoon",tableOfDays.getEnterMinNoon());


            contentValues.put("basicHours",tableOfDays.getBasicHours());
            contentValues.put("basicSecs",tableOfDays.getBasicSecs());
            contentValues.put("extra0s",tableOfDays.getExtra0s());
            contentValues.put("extra1s",tableOfDays.getExtra1s());
            contentValues.put("extra2s",tableOfDays.getExtra2s());
            contentValues.put("breakTimeAfter",tableOfDays.getBreakTimeAfter());
            contentValues.put("vacationPayment",tableOfDays.getVacationPayment());
            contentValues.put("sickDayPayment",tableOfDays.getSickDayPayment());

           contentValues.put("weekend_first",tableOfDays.getWeekendFirstDay());
            contentValues.put("weekend_sec",tableOfDays.getWeekendSecDay());

            contentValues.put("masTax",tableOfDays.getZikuy());
            contentValues.put("pension",tableOfDays.getPension());
            contentValues.put("ishtalmut",tableOfDays.getIshtalmut());


            // Because workName is also among the values, an update renames the settings row: with
            // previousWorkName "A" and a model named "B", the row becomes "B". Shift rows in
            // tableofdays keep "A"; only changeWorkName renames both tables.
            if (!isFirstTime) {

                myDb.update("tableofsetting",contentValues, "workName = ?", new String[] { previousWorkName });

            }
            else {
                myDb.insert("tableofsetting", null, contentValues);
            }
        } catch (Exception e) {
        }finally {
            close();
        }
    }

    /**
     * Only the listed columns are rewritten. Work name, tips, comment, places and ride keep their
     * stored values. open() sits outside the try block, so an exception there reaches the caller.
     */
    public void editDay(ClockModel tableOfDays, int id) {
        open();
        try {

            ContentValues cv = new ContentValues();
            cv.put("nameOfDay", tableOfDays.getNameOfDay());
            cv.put("day", tableOfDays.getDateDay());
            cv.put("month", tableOfDays.getDateMonth());
            cv.put("year", tableOfDays.getDateYear());
            cv.put("enterHour", tableOfDays.getEnterHour());
            cv.put("enterMin", tableOfDays.getEnterMin());
            cv.put("exitHour", tableOfDays.getExitHour());
            cv.put("exitMin", tableOfDays.getExitMin());

            cv.put("totalHour", tableOfDays.getTotalHour());
            cv.put("totalMin", tableOfDays.getTotalMin());

            cv.put("shiftType", tableOfDays.getShiftType());
            cv.put("price", tableOfDays.getPrice());
            cv.put("myVal",tableOfDays.getMyVal());
            cv.put("breakTime",tableOfDays.getBreakTime());
            cv.put("dayType",tableOfDays.getDayType());
            cv.put("total_extra",tableOfDays.getTotalExtra());
            cv.put("total_extra0",tableOfDays.getTotalExtra0());
            cv.put("total_extra1",tableOfDays.getTotalExtra1());
            cv.put("total_extra2",tableOfDays.getTotalExtra2());
            cv.put("extra0",tableOfDays.getExtra0());
            cv.put("extra1",tableOfDays.getExtra1());
            cv.put("extra2",tableOfDays.getExtra2());
            cv.put("paid",tableOfDays.getPaid());
            cv.put("remotely",tableOfDays.getRemotely());
            // The id is an int joined into the where clause, so it can only contribute digits and
            // a sign.
            myDb.update("tableofdays", cv, "_id=" + id, null);
        } catch (Exception e) {
        }finally {
            close();
        }

    }
    /**
     * Rewrites nearly every day column, including work name, tips, comment and places, but leaves
     * paid and remotely unchanged. editDay does the reverse: it writes those two columns and keeps
     * the others.
     */
    public void editAllDay(ClockModel tableOfDays, int id) {
        try {
            open();
            ContentValues cv = new ContentValues();
            cv.put("workName", tableOfDays.getWorkName());
            cv.put("day", tableOfDays.getDateDay());
            cv.put("month", tableOfDays.getDateMonth());
            cv.put("year", tableOfDays.getDateYear());
            cv.put("enterHour", tableOfDays.getEnterHour());
            cv.put("enterMin", tableOfDays.getEnterMin());
            cv.put("exitHour", tableOfDays.getExitHour());
            cv.put("exitMin", tableOfDays.getExitMin());
            cv.put("totalHour", tableOfDays.getTotalHour());
            cv.put("totalMin", tableOfDays.getTotalMin());
            cv.put("nameOfDay", tableOfDays.getNameOfDay());
            cv.put("shiftType", tableOfDays.getShiftType());
            cv.put("addTips", tableOfDays.getAddMoney());
            cv.put("subTips", tableOfDays.getSubMoney());
            cv.put("price", tableOfDays.getPrice());
            cv.put("comment", tableOfDays.getComment());
            cv.put("enterPlace", tableOfDays.getEnterPlace());
            cv.put("enterLat", tableOfDays.getEnterLAT());
            cv.put("enterLng", tableOfDays.getEnterLNG());
            cv.put("exitPlace", tableOfDays.getExitPlace());
            cv.put("exitLat", tableOfDays.getExitLAT());
            cv.put("exitLng", tableOfDays.getExitLNG());
            cv.put("myVal",tableOfDays.getMyVal());
            cv.put("myRide",tableOfDays.getMyRide());
            cv.put("myRideType",tableOfDays.getMyRideType());
            cv.put("breakTime",tableOfDays.getBreakTime());
            cv.put("dayType",tableOfDays.getDayType());
            cv.put("withExtra",tableOfDays.getWithExtra());
            cv.put("basicHour",tableOfDays.getBasicHour());
            cv.put("basicSec",tableOfDays.getBasicSec());
            cv.put("extra0",tableOfDays.getExtra0());
            cv.put("extra1",tableOfDays.getExtra1());
            cv.put("extra2",tableOfDays.getExtra2());
            cv.put("total_extra",tableOfDays.getTotalExtra());
            cv.put("total_extra0",tableOfDays.getTotalExtra0());
            cv.put("total_extra1",tableOfDays.getTotalExtra1());
            cv.put("total_extra2",tableOfDays.getTotalExtra2());
            myDb.update("tableofdays", cv, "_id=" + id, null);

        } catch (Exception e) {
        }finally {
            close();
        }
    }

    /**
     * Deletes all shifts of the work first and then its settings row. No exception is caught here,
     * so a failure reaches the caller.
     */
    public void deleteWork(String workName) {
        open();
        myDb.delete("tableofdays", "workName = ?",
                new String[] { workName });
        myDb.delete("tableofsetting", "workName = ?",
                new String[] { workName });
        close();
    }

    public void deleteDay(int id) {
        try{
            open();
            myDb.delete("tableofdays", "_id=" + id, null);
        } catch (Exception e) {
        }finally {
            close();
        }

    }
    /**
     * Opens the database once for the whole loop and deletes one row per model id. There is no
     * transaction, so if a delete throws, the rows deleted before it stay deleted and the rest
     * remain.
     */
    public void deleteCurrentList(ArrayList<ClockModel> shifts) {
        try{
            open();
            for (int i = 0; i < shifts.size(); i++) {
                myDb.delete("tableofdays", "_id=" + shifts.get(i).getId(), null);
            }
        } catch (Exception e) {
        }finally {
            close();
        }


    }

    /**
     * Returns the settings of one work, or of every work when nameOfWork is null. Each element is
     * a ClockMath, which the list accepts as a ClockModel.
     */
    public ArrayList<ClockModel> getSetting(String nameOfWork) {
        ArrayList<ClockModel> datas = new ArrayList<>();
        try {
           open();
            Cursor results;
            if (nameOfWork != null)
                results = myDb.query("tableofsetting", null, "workName = ?",
                        new String[] { nameOfWork }, null, null, null, null);
            else
                results = myDb.query("tableofsetting", null, null, null,
                        null, null, null, null);
            while (results.moveToNext()) {
                // Columns 0 to 22 are read by position and the columns after them by name, so new
                // settings columns can be added to the table without shifting the positional
                // reads.
                datas.add(new ClockMath(results.getInt(0),
                        results.getString(1),results.getFloat(2),
                        results.getFloat(3),results.getInt(4),
                        results.getInt(5), results.getInt(6),
                        results.getInt(7),results.getFloat(8),
                        results.getFloat(9),results.getFloat(10),
                        results.getFloat(11),
                        results.getFloat(12),
                        results.getFloat(13),results.getFloat(14),
                        results.getFloat(15),results.getFloat(16),
                        results.getFloat(17) ,results.getFloat(18),
                        results.getFloat(19)  ,results.getFloat(20),
                        results.getFloat(21)  ,results.getFloat(22),
                        results.getFloat(results.getColumnIndexOrThrow(("breakTimeAfter"))),
                        results.getFloat(results.getColumnIndexOrThrow(("vacationPayment"))),
                        results.getFloat(results.getColumnIndexOrThrow(("sickDayPayment"))),
                        results.getFloat(results.getColumnIndexOrThrow(("basicHourNoon"))),
                        results.getFloat(results.getColumnIndexOrThrow(("basicSecNoon"))),
                        results.getFloat(results.getColumnIndexOrThrow(("extra0Noon"))),
                        results.getFloat(results.getColumnIndexOrThrow(("extra1Noon"))),
                        results.getFloat(results.getColumnIndexOrThrow(("extra2Noon"))),
                        results.getInt(results.getColumnIndexOrThrow(("enterHourNoon"))),
                        results.getInt(results.getColumnIndexOrThrow(("enterMinNoon"))),
                        results.getInt(results.getColumnIndexOrThrow(("weekend_first"))),
                        results.getInt(results.getColumnIndexOrThrow(("weekend_sec"))),
                        results.getFloat(results.getColumnIndexOrThrow(("masTax"))),
                        results.getFloat(results.getColumnIndexOrThrow(("pension"))),
                        results.getFloat(results.getColumnIndexOrThrow(("ishtalmut")))
                ));
            }
        } catch (Exception e) {
            // After an exception the rows read so far are still returned, so the list may be
            // partial.
            System.out.println(e);
        } finally {
            close();
        }
        return datas;
    }

    /**
     * Overwrites the stored value and does not add to it: a row holding addTips 20 ends with
     * addTips 5 after addBonus(5, id, true). False selects subTips.
     */
    public void addBonus(float bonus, int id, boolean isExtraTipsMoney) {
        try {
            open();
            ContentValues cv = new ContentValues();
            if(isExtraTipsMoney)cv.put("addTips", bonus);
            else cv.put("subTips", bonus);
            myDb.update("tableofdays", cv, "_id=" + id, null);

        } catch (Exception e) {
        }finally {
            close();
        }
    }
    /**
     * Replaces the whole comment of the shift with note.
     */
    public void addNote(String note, int id) {
        try {
            open();
            ContentValues cv = new ContentValues();
            cv.put("comment", note);
            myDb.update("tableofdays", cv, "_id=" + id, null);

        } catch (Exception e) {
        }finally {
            close();
        }
    }

    /**
     * Attaches a note to the most recently inserted shift, which is taken to be the row with the
     * highest ROWID.
     */
    public void addLastShiftComment(String note) {
        try {
            open();
            Cursor lastId=myDb.rawQuery("SELECT ROWID from tableofdays order by ROWID DESC limit 1", null);
            int id=0;
            // On an empty table the cursor has no row, id stays 0, and the update targets _id=0.
            if(lastId!=null&&lastId.moveToLast()){
                id=lastId.getInt(0);
            }

            ContentValues cv = new ContentValues();
            cv.put("comment", note);
            myDb.update("tableofdays", cv, "_id=" + id, null);

        } catch (Exception e) {
        }finally {
            close();
        }
    }

    /**
     * Both bounds are inclusive and the work name is bound as an argument, not joined into the SQL
     * text.
     */
    public ArrayList<ClockModel> getAllInRange(String nameShift,int fromDay, int fromMonth, int fromYear,int toDay, int toMonth, int toYear ) {
        ArrayList<ClockModel> results=new ArrayList<>();
        try {
            open();
            // Packs each date as year*10000 + month*100 + day, so day 7 of month 3 in year Y
            // becomes Y*10000 + 307. Numeric order then matches calendar order: month 12 day 31
            // gives Y*10000 + 1231, which is below (Y+1)*10000 + 101.
            String query="SELECT * FROM tableofdays WHERE workName = ? AND (year*10000 + month*100 + day) BETWEEN "+ (fromYear*10000L+fromMonth*100L+fromDay)+" AND "+(toYear*10000L+toMonth*100L+toDay);
            Cursor cursor = myDb.rawQuery(query, new String[] { nameShift });
            results=  getData(cursor);
            // The query has no ORDER BY, so the rows are sorted in Java by sortingByDate.
            Collections.sort(results, sortingByDate());
        } catch (Exception e) {
            // Returning from the catch still runs the finally block, so the database is closed
            // either way.
            return results;
        } finally {
            close();
        }
        return results;
    }
    /**
     * Builds a cursor in steps where each later matching condition replaces the earlier one, so
     * priority runs from a paid, unpaid or remotely filter, to the comment search, to month 1234,
     * to month 0, to the base query. With month 0 and PAID, for example, filterPaid gets month 0
     * and returns the paid shifts of the whole year.
     */
    public ArrayList<ClockModel> getAll(int month, int year, String workNmae, SORT_LIST sortingList, String searchText) {
        ArrayList<ClockModel> results=new ArrayList<>();;
        try {
            open();
            String workName=workNmae;
            Cursor cursor=null;

            // The day bounds are read again for the given work name, while the choice between the
            // two forms rests on the flag computed in the constructor.
            if(isCustomList){
                int fromDay=preferences.getInt(workNmae+"fromDay");
                int toDay=preferences.getInt(workNmae+"toDay");
                int nextMonth=month+1;
                int nextYear=year;

                // December wraps to January of the next year: month 12 of year Y gives next month
                // 1 of year Y+1.
                if(month>=12){
                    nextMonth=1;
                    nextYear=year+1;

                }
                  // AND binds tighter than OR, so the query selects (days at or after fromDay in
                  // this month) or (days at or before toDay in the next month). With fromDay 15,
                  // toDay 14 and month 12 of year Y, it returns days 15 to 31 of December of Y and
                  // days 1 to 14 of January of Y+1.
                  cursor = myDb.query("tableofdays", null,
                    "workName = ?" + " and day >= ?" + " and month = ?" + " and year = ?" + " or workName = ?"
                            + " and day <= ?" + " and month = ?" + " and year = ?",
                    new String[] {  workNmae,fromDay+"",month+"",year+"",workNmae,toDay+"",nextMonth+"",nextYear+""  }, null, null, null);

            }
            else
            {
               // The plain form returns every shift of one calendar month for the work.
               cursor = myDb.query("tableofdays", null,
                    "month = ?" + " and year = ?" + " and workName = ?",
                    new String[] { month + "", year + "", workName }, null, null, null);

            }
            // month 0 means the whole year
            if (month == 0) {
                cursor = myDb.query("tableofdays", null,
                        "year = ?" + " and workName = ?",
                        new String[] { year + "", workName }, null, null, null);
            }
            // month 1234 means every shift of the work
            if (month == 1234) {
                cursor = myDb.query("tableofdays", null,
                        "workName = ?", new String[] { workName }, null,
                        null, null);
            }
            // The comment search ignores month and year and matches any comment that contains searchText.
            // searchText is bound as an argument, while the work name is written into the SQL with its
            // single quotes doubled so it stays inside the literal.
            if (FragList.IS_SORTED_BY_COMMENT()
            ) {
                workName= workNmae.replaceAll("'","''");
                cursor = myDb.rawQuery("SELECT * FROM tableofdays WHERE comment LIKE ? and workName LIKE '" + workName +"'", new String[] { "%" + searchText + "%" });
            }
            // Each of these helpers runs on the database opened above and receives the month as
            // given, so 1234 is sent as an ordinary month number.
            if (SORT_LIST.PAID==sortingList) {
                cursor=filterPaid(workName,month,year,true);
            }else if (SORT_LIST.UNPAID==sortingList) {
                cursor=filterPaid(workName,month,year,false);
            }else if (SORT_LIST.REMOTELY==sortingList) {
                cursor=filterHome(workName,month,year,true);
            }
            // If no branch set a cursor, getData throws on null, the catch absorbs it, and the
            // method returns an empty list.
            results=getData(cursor);

            // TIME_RECORDED has no case, so for that value the results keep the order of the
            // cursor rows.
            switch(sortingList)
            {
                case SHIFTS:
                    Collections.sort(results,sortingByShift());
                    break;
                case HOURS:
                    Collections.sort(results,sortingByHours());
                    break;
                case COMMENTS:
                    Collections.sort(results,sortingByComment());
                    break;
                case SALARY:
                    Collections.sort(results,sortingByPrice());
                    break;
                case REMOTELY:
                        Collections.sort(results,sortingByDate());
                        break;
                case UNPAID:
                    Collections.sort(results,sortingByDate());
                    break;
                case PAID:
                    Collections.sort(results,sortingByDate());
                    break;
                case DATE:
                    Collections.sort(results,sortingByDate());
                    break;
            }
        }catch (Exception e){
        }finally {
            close();
        }


        return results;
    }
    /**
     * Orders shifts from oldest to newest by year, month and day, then by entry hour and minute.
     * Two shifts on the same day entering at 8:30 and 8:10 compare through 30 - 10 = 20, so the
     * 8:10 shift comes first.
     */
    private Comparator<ClockModel> sortingByDate() {
        return (lhs, rhs) -> {

            int day1=lhs.getDateDay();
            int month1=lhs.getDateMonth();
            int year1=lhs.getDateYear();

            int day2=rhs.getDateDay();
            int month2=rhs.getDateMonth();
            int year2=rhs.getDateYear();

            if(year1>year2)return 1;
            else if (year1<year2)return -1;
            else {
                if(month1>month2)return 1;
                else if (month1<month2)return -1;
                else {
                    if(day1>day2)return 1;
                    else if (day1<day2)return -1;
                    else {

                        int hourEnter1=lhs.getEnterHour();
                        int hourEnter2=rhs.getEnterHour();

                        if(hourEnter1!=hourEnter2)return hourEnter1-hourEnter2;
                        else
                        {
                            int minEnter1=lhs.getEnterMin();
                            int minEnter2=rhs.getEnterMin();
                            return (minEnter1 - minEnter2);
                        }
                    }

                }
            }

        };
    }

    /**
     * Orders shifts longest first: 9h05 comes before 8h50, and 8h50 comes before 8h40. Equal
     * totals return 0, and because Collections.sort is stable, those shifts keep their earlier
     * order.
     */
    private Comparator<ClockModel> sortingByHours() {
        return (lhs, rhs) -> {
            int hours1= lhs.getTotalHour();
            int min1= lhs.getTotalMin();

            int hours2=rhs.getTotalHour();
            int min2=rhs.getTotalMin();

            if(hours1<hours2)return 1;
            else if(hours1>hours2)return -1;
            else {
                if(min1<min2)return 1;
                else if (min1>min2)return -1;
                else return 0;
            }
        };
    }
    /**
     * Orders by the natural order of the shift-type strings, which is ascending and
     * case-sensitive.
     */
    private Comparator<? super ClockModel> sortingByShift() {
        return (lhs, rhs) -> lhs.getShiftType().compareTo(rhs.getShiftType());
    }
    /**
     * Ranks by comment length only, longest first; comments of equal length keep their earlier
     * relative order.
     */
    private Comparator<ClockModel> sortingByComment() {
        return (lhs, rhs) -> {
            String comment1=lhs.getComment();
            String comment2=rhs.getComment();
            int lengthComment1= comment1.length();
            int lengthComment2= comment2.length();

            if(lengthComment1<lengthComment2)return 1;
            else if (lengthComment1>lengthComment2)return -1;
            else return 0;
        };
    }
    /**
     * Orders by net earnings, highest first.
     */
    private Comparator<? super ClockModel> sortingByPrice() {

        return  (lhs, rhs) -> {
            float startMoney=lhs.getPrice();
            float startMoney2=rhs.getPrice();

            float addMoney=lhs.getAddMoney();
            float addMoney2=rhs.getAddMoney();

            float subMoney=lhs.getSubMoney();
            float subMoney2=rhs.getSubMoney();

            // Net earnings are price plus added money minus subtracted money: price 100 with add
            // 20 and sub 5 gives 115.
            float money1=startMoney+addMoney-subMoney;
            float money2=startMoney2+addMoney2-subMoney2;

            if(money1<money2)return 1;
            else if (money1>money2)return -1;
            else return 0;
        };
    }
    /**
     * Sets the ride value in the settings row of the work; no exception is caught here, so a
     * failure reaches the caller.
     */
    public void editRide(String workName, float ride) {
        open();
        ContentValues cv = new ContentValues();
        cv.put("myRide", ride);
        myDb.update("tableofsetting", cv, "workName = ?", new String[] { workName });
        close();
    }
    /**
     * Reads only the first two columns of every settings row and uses the short ClockMath
     * constructor; exceptions reach the caller.
     */
    public ArrayList<ClockMath> getAllWorkNames() {
        ArrayList<ClockMath> workNames = new ArrayList<>();
        open();
        Cursor cs = myDb.query("tableofsetting", null, null, null, null, null,
                null, null);
        while (cs.moveToNext()) {
            workNames.add(new ClockMath(cs.getInt(0), cs.getString(1)));
        }
        close();
        return workNames;
    }

    /**
     * Returns a list rather than one model; it is empty when no row has that id.
     */
    public ArrayList<ClockModel> getCurrentDay(int idShift) {
        ArrayList<ClockModel> currentDay = new ArrayList<>();
        open();
        // The int id is written inside quotes and joined into the SQL text, so only digits and a
        // sign can enter the query.
        Cursor cs = myDb
                .rawQuery("SELECT * FROM tableofdays WHERE _id='" + idShift
                        + "'", null);
        try {
            currentDay = getData(cs);
        } catch (Exception e) {
            // Here the exception is recorded through AnalyticsHelper instead of being ignored; the
            // list is assigned only after getData returns, so a failure leaves it empty.
            AnalyticsHelper.recordException(e);
        }finally {
            close();
        }
        return currentDay;
    }

    /**
     * Renames the work in both tables with bound arguments, days first and settings second; the
     * work name held in this handler and the preference keys are left unchanged.
     */
    public void changeWorkName(String oldName, String newName) {
        try {
            open();
            String query = "UPDATE tableofdays SET workName = ? WHERE workName = ?";
            myDb.execSQL(query, new Object[] { newName, oldName });
            String query2 = "UPDATE tableofsetting SET workName = ? WHERE workName = ?";
            myDb.execSQL(query2, new Object[] { newName, oldName });
        }catch (Exception e){
        }finally {
            close();
        }

    }
    /**
     * Stores the flag as 1 or 0, the same values filterPaid tests for.
     */
    public void markAsPaid(int id,boolean isPaid) {
        try {
            open();
            ContentValues cv = new ContentValues();
            cv.put("paid", isPaid?1:0);
            myDb.update("tableofdays", cv, "_id=" + id, null);
        } catch (Exception e) {
        } finally {
            close();
        }
    }
    public void markAsRemotely(int id,boolean isHome) {
        try {
            open();
            ContentValues cv = new ContentValues();
            cv.put("remotely", isHome?1:0);
            myDb.update("tableofdays", cv, "_id=" + id, null);
        } catch (Exception e) {
        } finally {
            close();
        }
    }
    /**
     * The same ContentValues is reused, and each put overwrites the single remotely key before
     * each per-id update; there is no transaction.
     */
    public void markAllAsHome(ArrayList<ClockModel> dataModels,boolean isHome) {
        try {
            open();
            ContentValues cv = new ContentValues();
            for(int i=0;i<dataModels.size();i++){

                cv.put("remotely", isHome?1:0);
                myDb.update("tableofdays", cv, "_id=" + dataModels.get(i).getId(), null);
            }
        } catch (Exception e) {
        } finally {
            close();
        }
    }
    public void markAllAsPaid(ArrayList<ClockModel> dataModels,boolean isPaid) {
        try {
            open();
            ContentValues cv = new ContentValues();
            for(int i=0;i<dataModels.size();i++){

                cv.put("paid", isPaid?1:0);
                myDb.update("tableofdays", cv, "_id=" + dataModels.get(i).getId(), null);
            }
        } catch (Exception e) {
        } finally {
            close();
        }
    }
    /**
     * Needs an open database and returns a live cursor, which getAll consumes before its finally
     * block closes the database. Quotes in the work name are doubled because the name is joined
     * into the SQL text.
     */
    public Cursor filterHome(String workName,int month, int year, boolean isHome) {
        workName= workName.replaceAll("'","''");
        // Month 0 drops the month condition, so the query covers the whole year; any other value,
        // including 1234, is compared as an exact month.
        if (month != 0) {
          return   myDb.rawQuery("SELECT * FROM tableofdays WHERE remotely LIKE '"+(isHome?1:0)+"%' and month = '" +month+"' and year LIKE '"+year+"%' and workName LIKE '" + workName +"'", null);
        }
        return    myDb.rawQuery("SELECT * FROM tableofdays WHERE remotely LIKE '"+(isHome?1:0)+"%' and year LIKE '"+year+"%' and workName LIKE '" + workName +"'", null);
    }
    /**
     * Mirrors filterHome but tests the paid column; the same rules apply for an open database,
     * quote doubling and month 0.
     */
    public Cursor filterPaid(String workName,int month, int year, boolean isPaid) {
        workName= workName.replaceAll("'","''");
        if (month != 0) {
            return   myDb.rawQuery("SELECT * FROM tableofdays WHERE paid LIKE '"+(isPaid?1:0)+"%' and month = '" +month+"' and year LIKE '"+year+"%' and workName LIKE '" + workName +"'", null);
        }
        return    myDb.rawQuery("SELECT * FROM tableofdays WHERE paid LIKE '"+(isPaid?1:0)+"%' and year LIKE '"+year+"%' and workName LIKE '" + workName +"'", null);
    }

    /**
     * getAll uses PAID, UNPAID and REMOTELY both to filter rows and to choose the sort.
     * TIME_RECORDED leaves rows in query order, and each remaining value maps to one comparator.
     */
    public enum SORT_LIST {
        DATE,
        COMMENTS,
        HOURS,
        SALARY,
        TIME_RECORDED,
        SHIFTS,
        PAID,
        UNPAID,
        REMOTELY


    }

    /**
     * Returns the shifts whose ids are in the list, sorted by date.
     */
    public ArrayList<ClockModel> getByIds(ArrayList<Integer> paidIds) {
        ArrayList<ClockModel> tableOfShifts=new ArrayList<>();
        // Returns before the database is opened, so an empty list never produces the SQL text "IN
        // ()".
        if(paidIds==null|| paidIds.isEmpty())return tableOfShifts;
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < paidIds.size(); i++) {
            if (i > 0) {
                ids.append(",");
            }
            // Only int values are appended, so the IN list holds nothing but numbers and commas:
            // ids 3, 7 and 9 become "3,7,9".
            ids.append(paidIds.get(i).intValue());
        }
        try {

            open();

            String query = "SELECT * FROM tableofdays WHERE _id IN ("+ids+")";
            Cursor cursor = myDb.rawQuery(query, null);

            tableOfShifts=getData(cursor);
            Collections.sort(tableOfShifts, sortingByDate());

        } catch (Exception e) {
            return tableOfShifts;
        } finally {
            close();
        }
        return tableOfShifts;
    }

    /**
     * Fetches a writable database from the helper on every call and returns this, so a caller can
     * chain calls.
     */
    public DbHandler open() {
        myDb = helper.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper, which ends the database that open fetched; any cursor read after
     * this point belongs to a closed database.
     */
    public void close() {
        helper.close();
    }
}
