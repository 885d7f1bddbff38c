/*
 * Defines the SQLite file name, its schema version, and every table and column name the database
 * layer uses, as string constants so that SQL text is built from one place. Each ALL_COLUMN_KEYS
 * array lists one table's columns for one schema version, in the order that table holds them. The
 * trailing numbers beside the single constants are positions in the day-table arrays. The setting
 * arrays carry their own numbering. VERSION, the arrays and the upgrade steps in DbHelper have to
 * change together.
 */
package com.dorralix.database;

import android.provider.BaseColumns;

public class DbContract {
    /**
     * File name passed to SQLiteOpenHelper. Changing it makes the app open a separate file, and
     * onCreate then builds a new, empty database there.
     */
    public static final String DB_NAME = "myShifts.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade with
     * the stored value when it is lower. Any increase therefore needs a matching case in
     * onUpgrade. The current value 4 matches the newest day array, V4.
     */
    public static final int VERSION = 4;
    /**
     * Day table. In both fresh and upgraded files its columns run from ID to REMOTELY, in the
     * order of the V4 array.
     */
    public static final String TABLE_DAY = "tableofdays";
    /**
     * BaseColumns._ID is "_id". Both tables declare it INTEGER PRIMARY KEY, so SQLite assigns it
     * when an insert leaves it out.
     */
    public static final String ID = BaseColumns._ID;//0
    //collect first auto setting like enter and exit date:
    public static final String WORK_NAME = "workName";//1
    public static final String DATE_DAY = "day";//2
    public static final String DATE_MONTH = "month";//3
    public static final String DATE_YEAR = "year";//4

    /**
     * Enter time, exit time and total are each split into separate hour and minute columns.
     * onCreate declares all six as INTEGER.
     */
    public static final String ENTER_HOUR = "enterHour";//5
    public static final String ENTER_MIN = "enterMin";//6
    public static final String EXIT_HOUR = "exitHour";//7
    public static final String EXIT_MIN = "exitMin";//8
    public static final String TOTAL_HOUR = "totalHour";//9
    public static final String TOTAL_MIN = "totalMin";//10

    public static final String NAME_OF_DAY = "nameOfDay";//11

    public static final String SHIFT_TYPE = "shiftType";//12
    //collect all auto setting like tip and exact place :
    public static final String ADD_TIPS_MONEY = "addTips";//13
    public static final String SUB_TIPS_MONEY = "subTips";//14
    public static final String PRICE = "price";//15
    public static final String COMMENT = "comment";//16

    /**
     * Each place is stored as a text column plus a latitude/longitude pair declared REAL.
     */
    public static final String ENTER_PLACE = "enterPlace";//17
    public static final String ENTER_LAT = "enterLat";//18
    public static final String ENTER_LNG = "enterLng";//19
    public static final String EXIT_PLACE = "exitPlace";//20
    public static final String EXIT_LAT = "exitLat";//21
    public static final String EXIT_LNG = "exitLng";//22

    /**
     * The keys from MY_VAL to EXTRA2, and WORK_NAME, name columns in both tables. Their numbers
     * here are day-table positions, while the setting arrays place them at 1 and 2 to 12.
     */
    public static final String MY_VAL = "myVal";//23
    public static final String MY_RIDE = "myRide";//24
    public static final String MY_RIDE_TYPE = "myRideType";//25
    public static final String BREAK_TIME = "breakTime";//26

    public static final String DAY_TYPE = "dayType";//type:27
    public static final String WITH_EXTRA = "withExtra";//28

    public static final String BASIC_HOUR = "basicHour";//29
    public static final String BASIC_SEC = "basicSec";//30
    public static final String EXTRA0 = "extra0";//31
    public static final String EXTRA1 = "extra1";//32
    public static final String EXTRA2 = "extra2";//33

    public static final String TOTAL_EXTRA = "total_extra";//34
    public static final String TOTAL_EXTRA0 = "total_extra0";//35
    public static final String TOTAL_EXTRA1 = "total_extra1";//36
    public static final String TOTAL_EXTRA2 = "total_extra2";//37
    /**
     * PAID and REMOTELY are added to older files by the version 3 and version 4 upgrades. ALTER
     * TABLE appends them after TOTAL_EXTRA2, so they reach positions 38 and 39 in both fresh and
     * upgraded tables.
     */
    public static final String PAID = "paid";//38
    public static final String REMOTELY = "remotely";//39

    /**
     * Day-table columns at schema version 1: 38 keys, positions 0 to 37. There is no V2 day array
     * because the version 2 upgrade changes only the setting table.
     */
    public static String[] ALL_COLUMN_KEYS_IN_TABLE_DAY_V1 = {
            ID, //0
            WORK_NAME, //1
            DATE_DAY, //2
            DATE_MONTH, //3
            DATE_YEAR, //4
            ENTER_HOUR, //5Enter Hour
            ENTER_MIN, //6Enter Minute
            EXIT_HOUR, //7Exit Hour
            EXIT_MIN, //8Exit Minute
            TOTAL_HOUR, //9
            TOTAL_MIN, //10

            NAME_OF_DAY, //11
            SHIFT_TYPE, //12 Shift Name

            ADD_TIPS_MONEY,//13
            SUB_TIPS_MONEY,//14
            PRICE,//15
            COMMENT,//16

            ENTER_PLACE,//17
            ENTER_LAT, //18
            ENTER_LNG, //19
            EXIT_PLACE,//20
            EXIT_LAT,//21
            EXIT_LNG,//22

            MY_VAL,//23
            MY_RIDE,//24
            MY_RIDE_TYPE,//25
            BREAK_TIME,//26

            DAY_TYPE,//type:27
            WITH_EXTRA,//28

            BASIC_HOUR,//29
            BASIC_SEC,//30
            EXTRA0,//31
            EXTRA1,//32
            EXTRA2,//33

            TOTAL_EXTRA,//34
            TOTAL_EXTRA0,//35
            TOTAL_EXTRA1,//36
            TOTAL_EXTRA2//37

    };
    /**
     * Version 3 adds PAID at position 38, the single column updateToVersion3 appends.
     */
    public static String[] ALL_COLUMN_KEYS_IN_TABLE_DAY_V3 = {
            ID, //0
            WORK_NAME, //1
            DATE_DAY, //2
            DATE_MONTH, //3
            DATE_YEAR, //4
            ENTER_HOUR, //5Enter Hour
            ENTER_MIN, //6Enter Minute
            EXIT_HOUR, //7Exit Hour
            EXIT_MIN, //8Exit Minute
            TOTAL_HOUR, //9
            TOTAL_MIN, //10

            NAME_OF_DAY, //11
            SHIFT_TYPE, //12 Shift Name

            ADD_TIPS_MONEY,//13
            SUB_TIPS_MONEY,//14
            PRICE,//15
            COMMENT,//16

            ENTER_PLACE,//17
            ENTER_LAT, //18
            ENTER_LNG, //19
            EXIT_PLACE,//20
            EXIT_LAT,//21
            EXIT_LNG,//22

            MY_VAL,//23
            MY_RIDE,//24
            MY_RIDE_TYPE,//25
            BREAK_TIME,//26

            DAY_TYPE,//type:27
            WITH_EXTRA,//28

            BASIC_HOUR,//29
            BASIC_SEC,//30
            EXTRA0,//31
            EXTRA1,//32
            EXTRA2,//33

            TOTAL_EXTRA,//34
            TOTAL_EXTRA0,//35
            TOTAL_EXTRA1,//36
            TOTAL_EXTRA2,//37
            PAID//38

    };
    /**
     * Version 4 adds REMOTELY at position 39. This is the whole current day table, in the same
     * order as its CREATE TABLE in DbHelper.onCreate.
     */
    public static String[] ALL_COLUMN_KEYS_IN_TABLE_DAY_V4 = {
            ID, //0
            WORK_NAME, //1
            DATE_DAY, //2
            DATE_MONTH, //3
            DATE_YEAR, //4
            ENTER_HOUR, //5Enter Hour
            ENTER_MIN, //6Enter Minute
            EXIT_HOUR, //7Exit Hour
            EXIT_MIN, //8Exit Minute
            TOTAL_HOUR, //9
            TOTAL_MIN, //10

            NAME_OF_DAY, //11
            SHIFT_TYPE, //12 Shift Name

            ADD_TIPS_MONEY,//13
            SUB_TIPS_MONEY,//14
            PRICE,//15
            COMMENT,//16

            ENTER_PLACE,//17
            ENTER_LAT, //18
            ENTER_LNG, //19
            EXIT_PLACE,//20
            EXIT_LAT,//21
            EXIT_LNG,//22

            MY_VAL,//23
            MY_RIDE,//24
            MY_RIDE_TYPE,//25
            BREAK_TIME,//26

            DAY_TYPE,//type:27
            WITH_EXTRA,//28

            BASIC_HOUR,//29
            BASIC_SEC,//30
            EXTRA0,//31
            EXTRA1,//32
            EXTRA2,//33

            TOTAL_EXTRA,//34
            TOTAL_EXTRA0,//35
            TOTAL_EXTRA1,//36
            TOTAL_EXTRA2,//37
            PAID,//38
            REMOTELY//39

    };

    /**
     * Two setting-table sets parallel to BASIC_HOUR through EXTRA2, one with the suffix N and one
     * with S. They exist only in TABLE_SETTING and are present from version 1.
     */
    public static final String BASIC_HOURN = "basicHourn";
    public static final String BASIC_SECN = "basicSecn";
    public static final String EXTRA0N = "extra0n";
    public static final String EXTRA1N = "extra1n";
    public static final String EXTRA2N = "extra2n";

    public static final String BASIC_HOURS = "basicHours";
    public static final String BASIC_SECS = "basicSecs";
    public static final String EXTRA0S = "extra0s";
    public static final String EXTRA1S = "extra1s";
    public static final String EXTRA2S = "extra2s";


    /**
     * Settings table. Its current columns are exactly the v2 setting array, in the same order as
     * its CREATE TABLE.
     */
    public static final String TABLE_SETTING = "tableofsetting";
    /**
     * Every constant from here to ISHTALMUT is a setting column that updateToVersion2 adds with
     * its own default. A version-1 file has these columns only after that upgrade.
     */
    public static final String BREAK_TIME_AFTER_HOUR = "breakTimeAfter";
    public static final String VACATION_PAYMENT = "vacationPayment";
    public static final String SICK_DAY_PAYMENT = "sickDayPayment";

    /**
     * Another set parallel to BASIC_HOUR through EXTRA2, plus an enter hour and minute. On
     * upgrade, existing rows receive 8, 2, 100, 125, 150, 15 and 0 respectively.
     */
    public static final String BASIC_HOURNoon = "basicHourNoon";
    public static final String BASIC_SECNoon = "basicSecNoon";
    public static final String EXTRA0Noon = "extra0Noon";
    public static final String EXTRA1Noon = "extra1Noon";
    public static final String EXTRA2Noon = "extra2Noon";
    public static final String EnterHourNoon = "enterHourNoon";
    public static final String EnterMinNoon = "enterMinNoon";

    /**
     * Both are INTEGER columns. Rows that predate version 2 get 6 and 7 from the upgrade.
     */
    public static final String WEEKEND_FIRST_DAY = "weekend_first";
    public static final String WEEKEND_SECOND_DAY = "weekend_sec";

    /**
     * The Java name differs from the stored column name "masTax", so raw SQL or lookups by column
     * name must use the string.
     */
    public static final String ZIKUY = "masTax";
    public static final String PENSIA = "pension";
    public static final String ISHTALMUT = "ishtalmut";


    /**
     * Setting-table columns at version 1: 23 keys, positions 0 to 22.
     */
    public static String[] ALL_COLUMN_KEYS_IN_TABLE_SETTING_v1 = {
            ID, //0
            WORK_NAME, //1
            MY_VAL,//2
            MY_RIDE,//3
            MY_RIDE_TYPE,//4
            BREAK_TIME,//5

            DAY_TYPE,//type:6
            WITH_EXTRA,//7

            BASIC_HOUR,//8
            BASIC_SEC,//9
            EXTRA0,//10
            EXTRA1,//11
            EXTRA2,//12

            BASIC_HOURN,//13
            BASIC_SECN,//14
            EXTRA0N,//15
            EXTRA1N,//16
            EXTRA2N,//17

            BASIC_HOURS,//18
            BASIC_SECS,//19
            EXTRA0S,//20
            EXTRA1S,//21
            EXTRA2S//22
    };
    /**
     * Version 2 appends 15 keys at positions 23 to 37, in the same order updateToVersion2 adds
     * them. Upgraded and freshly created setting tables therefore share one column order.
     */
    public static String[] ALL_COLUMN_KEYS_IN_TABLE_SETTING_v2 = {
            ID, //0
            WORK_NAME, //1
            MY_VAL,//2
            MY_RIDE,//3
            MY_RIDE_TYPE,//4
            BREAK_TIME,//5

            DAY_TYPE,//type:6
            WITH_EXTRA,//7

            BASIC_HOUR,//8
            BASIC_SEC,//9
            EXTRA0,//10
            EXTRA1,//11
            EXTRA2,//12

            BASIC_HOURN,//13
            BASIC_SECN,//14
            EXTRA0N,//15
            EXTRA1N,//16
            EXTRA2N,//17

            BASIC_HOURS,//18
            BASIC_SECS,//19
            EXTRA0S,//20
            EXTRA1S,//21
            EXTRA2S,//22

            BREAK_TIME_AFTER_HOUR, // 23
            VACATION_PAYMENT,//24
            SICK_DAY_PAYMENT,//25

            BASIC_HOURNoon,//26
            BASIC_SECNoon,//27
            EXTRA0Noon,//28
            EXTRA1Noon,//29
            EXTRA2Noon,//30
            EnterHourNoon,//31
            EnterMinNoon,//32

            WEEKEND_FIRST_DAY,//33 number of First and Second day:
            WEEKEND_SECOND_DAY,//34

            ZIKUY, // 35
            PENSIA,//36
            ISHTALMUT//37
    };
}
