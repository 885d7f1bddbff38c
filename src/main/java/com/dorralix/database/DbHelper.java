/*
 * Opens or creates the app's SQLite file through SQLiteOpenHelper, using the names from
 * DbContract. onCreate builds both tables directly at schema version 4. onUpgrade moves an older
 * file forward by running each later step in ascending order. Every step appends columns with
 * ALTER TABLE and a DEFAULT, so existing rows get a value for each new column. Each ALTER sits in
 * its own try block, so one failing statement does not stop the ones after it.
 */
package com.dorralix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static com.dorralix.database.DbContract.*;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Every helper instance opens the same file at VERSION. The null factory makes queries return
     * the default cursor type.
     */
    public DbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the full version-4 day table in one statement, with columns in the same order as
        // ALL_COLUMN_KEYS_IN_TABLE_DAY_V4. A new column belongs here, in a new array, in a new
        // upgrade step and in a raised VERSION. Date and time parts are INTEGER, while money,
        // coordinates and rates are REAL.
        String createTableNewDays =
                "CREATE TABLE " + TABLE_DAY + "(" +
                        ID + " " + "INTEGER" + " PRIMARY KEY," +
                        WORK_NAME + " " + "TEXT" + "," +
                        DATE_DAY + " " + "INTEGER" + "," +
                        DATE_MONTH + " " + "INTEGER" + "," +
                        DATE_YEAR + " " + "INTEGER" + "," +
                        ENTER_HOUR + " " + "INTEGER" + "," +
                        ENTER_MIN + " " + "INTEGER" + "," +
                        EXIT_HOUR + " " + "INTEGER" + "," +
                        EXIT_MIN + " " + "INTEGER" + "," +
                        TOTAL_HOUR + " " + "INTEGER" + "," +
                        TOTAL_MIN + " " + "INTEGER" + "," +
                        NAME_OF_DAY + " " + "TEXT" + "," +
                        SHIFT_TYPE + " " + "TEXT" + "," +
                        ADD_TIPS_MONEY + " " + "REAL" + "," +
                        SUB_TIPS_MONEY + " " + "REAL" + "," +
                        PRICE + " " + "REAL" + "," +
                        COMMENT + " " + "TEXT" + "," +
                        ENTER_PLACE + " " + "TEXT" + "," +
                        ENTER_LAT + " " + "REAL" + "," +
                        ENTER_LNG + " " + "REAL" + "," +
                        EXIT_PLACE + " " + "TEXT" + "," +
                        EXIT_LAT + " " + "REAL" + "," +
                        EXIT_LNG + " " + "REAL" + "," +
                        MY_VAL + " " + "REAL" + "," +
                        MY_RIDE + " " + "REAL" + "," +
                        MY_RIDE_TYPE + " " + "INTEGER" + "," +
                        BREAK_TIME + " " + "REAL" + "," +

                        DAY_TYPE + " " + "INTEGER" + "," +
                        WITH_EXTRA + " " + "INTEGER" + "," +

                        BASIC_HOUR + " " + "REAL" + "," +
                        BASIC_SEC + " " + "REAL" + "," +

                        EXTRA0 + " " + "REAL" + "," +
                        EXTRA1 + " " + "REAL" + "," +
                        EXTRA2 + " " + "REAL" + "," +

                        TOTAL_EXTRA + " " + "REAL" + "," +
                        TOTAL_EXTRA0 + " " + "REAL" + "," +
                        TOTAL_EXTRA1 + " " + "REAL" + "," +
                        TOTAL_EXTRA2 + " " + "REAL" + "," +

                        PAID + " " + "INTEGER" + "," +

                        REMOTELY + " " + "INTEGER" + ")";

        // Same scheme for the settings table, matching ALL_COLUMN_KEYS_IN_TABLE_SETTING_v2. There
        // are no DEFAULT clauses here, so on a fresh install a column not given on insert reads as
        // NULL, whereas upgraded rows received the defaults.
        String createTableSetting =
                "CREATE TABLE " + TABLE_SETTING + "(" +
                        ID + " " + "INTEGER" + " PRIMARY KEY," +

                        WORK_NAME + " " + "TEXT" + "," +

                        MY_VAL + " " + "REAL" + "," +
                        MY_RIDE + " " + "REAL" + "," +
                        MY_RIDE_TYPE + " " + "INTEGER" + "," +

                        BREAK_TIME + " " + "INTEGER" + "," +

                        DAY_TYPE + " " + "INTEGER" + "," +
                        WITH_EXTRA + " " + "INTEGER" + "," +

                        BASIC_HOUR + " " + "REAL" + "," +
                        BASIC_SEC + " " + "REAL" + "," +

                        EXTRA0 + " " + "REAL" + "," +
                        EXTRA1 + " " + "REAL" + "," +
                        EXTRA2 + " " + "REAL" + "," +

                        BASIC_HOURN + " " + "REAL" + "," +
                        BASIC_SECN + " " + "REAL" + "," +

                        EXTRA0N + " " + "REAL" + "," +
                        EXTRA1N + " " + "REAL" + "," +
                        EXTRA2N + " " + "REAL" + "," +

                        BASIC_HOURS + " " + "REAL" + "," +
                        BASIC_SECS + " " + "REAL" + "," +

                        EXTRA0S + " " + "REAL" + "," +
                        EXTRA1S + " " + "REAL" + "," +
                        EXTRA2S + " " + "REAL" + "," +

                        BREAK_TIME_AFTER_HOUR + " " + "REAL" + "," +

                        VACATION_PAYMENT + " " + "REAL" + "," +

                        SICK_DAY_PAYMENT + " " + "REAL" + "," +

                        BASIC_HOURNoon + " " + "REAL" + "," +
                        BASIC_SECNoon + " " + "REAL" + "," +
                        EXTRA0Noon + " " + "REAL" + "," +
                        EXTRA1Noon + " " + "REAL" + "," +
                        EXTRA2Noon + " " + "REAL" + "," +
                        EnterHourNoon + " " + "INTEGER" + "," +
                        EnterMinNoon + " " + "INTEGER" + "," +

                        WEEKEND_FIRST_DAY + " " + "INTEGER" + "," +
                        WEEKEND_SECOND_DAY + " " + "INTEGER" + "," +

                        ZIKUY + " " + "REAL" + "," +
                        PENSIA + " " + "REAL" + "," +
                        ISHTALMUT + " " + "REAL" + ")";

        // SQLiteOpenHelper runs onCreate only for a file with no stored version and then records
        // VERSION, so a fresh install never passes through onUpgrade.
        db.execSQL(createTableNewDays);
        db.execSQL(createTableSetting);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each case lists every step from oldVersion+1 up to 4 explicitly rather than falling
        // through. Ascending order matters because ALTER TABLE appends: for example, a file at
        // version 2 gets PAID, then REMOTELY, matching positions 38 and 39.
        switch (oldVersion) {
            case 1:
                updateToVersion2(db);
                updateToVersion3(db);
                updateToVersion4(db);
                break;
            case 2:
                updateToVersion3(db);
                updateToVersion4(db);
                break;
            case 3:
                updateToVersion4(db);
                break;
            // Reached for any oldVersion outside 1 to 3. The exception leaves the open call, so
            // the database cannot be opened. Raising VERSION to 5 needs a case 4 and the new step
            // appended to cases 1 to 3.
            default:
                throw new IllegalStateException("onUpgrade() with unknown oldVersion " + oldVersion);
        }
    }

    /**
     * Adds the 15 setting columns one statement at a time, since SQLite's ALTER TABLE adds a
     * single column per statement. Each DEFAULT fills the new column in every existing setting
     * row.
     */
    public void updateToVersion2(SQLiteDatabase db) {
        // The caught exception is dropped. If this add fails, for instance because the column
        // already exists, the following columns are still attempted.
        try {
            // Existing rows get 1 for BREAK_TIME_AFTER_HOUR.
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING+" "+"ADD" +" "+BREAK_TIME_AFTER_HOUR+" "+"REAL "+"DEFAULT 1");
        } catch (Exception e) {}

        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+VACATION_PAYMENT+ " "+"REAL "+"DEFAULT 0");
        } catch (Exception e) {}
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+SICK_DAY_PAYMENT+ " "+"REAL "+"DEFAULT 0");
        } catch (Exception e) {}

        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+BASIC_HOURNoon+ " "+"REAL "+"DEFAULT 8");
        } catch (Exception e) {}
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+BASIC_SECNoon+ " "+"REAL "+"DEFAULT 2");
        } catch (Exception e) {}
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+EXTRA0Noon+ " "+"REAL "+"DEFAULT 100");
        } catch (Exception e) {}
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+EXTRA1Noon+ " "+"REAL "+"DEFAULT 125");
        } catch (Exception e) {}
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+EXTRA2Noon+ " "+"REAL "+"DEFAULT 150");
        } catch (Exception e) {}
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+EnterHourNoon+ " "+"INTEGER "+"DEFAULT 15");
        } catch (Exception e) {}
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+EnterMinNoon+ " "+"INTEGER "+"DEFAULT 0");
        } catch (Exception e) {}


        // Declared INTEGER with defaults 6 and 7, matching the types onCreate uses for these
        // columns.
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+WEEKEND_FIRST_DAY+ " "+"INTEGER "+"DEFAULT 6");
        } catch (Exception e) {}
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+WEEKEND_SECOND_DAY+ " "+"INTEGER "+"DEFAULT 7");
        } catch (Exception e) {}

        // The last three columns default to 0 in every existing settings row.
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+ZIKUY+ " "+"REAL "+"DEFAULT 0");
        } catch (Exception e) {}
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+PENSIA+ " "+"REAL "+"DEFAULT 0");
        } catch (Exception e) {}
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_SETTING +" "+"ADD" +" "+ISHTALMUT+ " "+"REAL "+"DEFAULT 0");
        } catch (Exception e) {}
    }

    /**
     * Appends PAID to the day table with default 0, so every existing row reads 0 after the
     * upgrade.
     */
    public void updateToVersion3(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_DAY+" "+"ADD" +" "+ PAID +" "+"REAL "+"DEFAULT 0"  );
        } catch (Exception e) {

        }
    }


    /**
     * Appends REMOTELY with default 0. As the last step, every case in onUpgrade runs it.
     */
    public void updateToVersion4(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE" +" "+ TABLE_DAY+" "+"ADD" +" "+ REMOTELY +" "+"REAL "+"DEFAULT 0"  );
        } catch (Exception e) {

        }
    }
}
