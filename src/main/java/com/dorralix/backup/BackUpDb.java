/*
 * Backs up and restores the app's SQLite database file. exportDb asks for write permission,
 * creates the workClock folder on external storage and copies the live database into it, and
 * sendDb attaches such a copy to an email intent. getDbFileExplorer opens a file picker whose
 * result returns to the Activity under REQ_BACKUP_FILE. importDB checks the chosen file with
 * checkDbIsValid before overwriting the live database and refreshing the task list and the action
 * bar spinner.
 */
package com.dorralix.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.controllers.TaskList;
import com.dorralix.database.DbContract;
import com.dorralix.database.DbHelper;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.ui_helper.Permission;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class BackUpDb {
    Context context;
    Calendar calendar;

    public BackUpDb(Context context) {
        this.context = context;
        this.calendar = Calendar.getInstance();
    }


    /**
     * Opens the candidate file read-write and returns true only when tableofdays has the V1 or V3
     * columns, tableofsetting has the v2 or v1 columns, and the version is at most 3. An older
     * file is upgraded in place through DbHelper.onUpgrade, so this check modifies the file. For
     * example, version 2 runs onUpgrade(db, 2, 3), while version 4 returns false.
     */
    public static boolean checkDbIsValid(Context context, File selectedFile) {
        try {

            SQLiteDatabase mDbTest = SQLiteDatabase.openDatabase(selectedFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

            // check table of days against the known column sets.
            Cursor cursor = mDbTest.query(true, "tableofdays", null, null, null, null, null, null, null);
            try {
                // getColumnIndexOrThrow throws on the first missing column, which switches the
                // check to the V3 set. If V3 also misses a column, the exception reaches the outer
                // catch and the method returns false.
                for (String key : DbContract.ALL_COLUMN_KEYS_IN_TABLE_DAY_V1) {
                    cursor.getColumnIndexOrThrow(key);
                }
            } catch (Exception e) {
                for (String key : DbContract.ALL_COLUMN_KEYS_IN_TABLE_DAY_V3) {
                    cursor.getColumnIndexOrThrow(key);
                }
            }

            // check table of setting against the known column sets.
            try {
                cursor = mDbTest.query(true, "tableofsetting", null, null, null, null, null, null, null);
                // The v2 setting columns are tried first, then v1; when both checks fail, the file
                // is rejected.
                for (String key : DbContract.ALL_COLUMN_KEYS_IN_TABLE_SETTING_v2) {
                    cursor.getColumnIndexOrThrow(key);
                }
            } catch (Exception e) {
                try {
                    for (String key : DbContract.ALL_COLUMN_KEYS_IN_TABLE_SETTING_v1) {
                        cursor.getColumnIndexOrThrow(key);
                    }
                } catch (Exception f) {
                    return false;
                }
            }

            // The schema version this build expects; a file with a newer version is rejected, and
            // one with an older version is upgraded.
            int DATABASE_VERSION = 3;
            if (DATABASE_VERSION < mDbTest.getVersion()) {
                return false;//User want to import db with version
                // that later then the current application.
            }
            if (DATABASE_VERSION != mDbTest.getVersion()) {//Valid update.. import db and update to current db version.
                new DbHelper(context).onUpgrade(mDbTest, mDbTest.getVersion(), DATABASE_VERSION);
            }


            mDbTest.close();
            cursor.close();
            return true;


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static final String DATABASE_DIRECTORY = "/data/data/com.dorralix.worksclocks/databases/";
    public static final String FOLDER_NAME = "workClock";


    /**
     * Copies the raw database file in 1 KB chunks. The workClock folder must already exist. Errors
     * are logged and reported to the user.
     */
    @SuppressLint("SdCardPath")
    private void exportDB(String fileName) {

        try {

            // Copies myShifts.db in 1024-byte chunks until read returns no more bytes.
            File src = new File("/data/data/com.dorralix.worksclocks/databases/myShifts.db");
            FileInputStream in = new FileInputStream(src);
            // The target is workClock/fileName under external storage, and an existing file with
            // that name is overwritten.
            String outputFileName = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + fileName;
            OutputStream out = new FileOutputStream(outputFileName);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, whatever its cause, shows the same no-SD-card message.
            Toast.makeText(context, context.getResources().getString(R.string.noSdCard), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * this function get file name, create the backup folder if needed and copy the db file into it.
     */
    public void exportDb(final String fileName) {
        // The folder is created only after write permission is granted; when it is denied, nothing
        // is exported.
        Permission.get().writeExternal(new Permission.OnPermissionListener() {
            @Override
            public void onPermission(boolean granted) {
                if (granted) {
                    File folder = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    exportDB(fileName);

                }
            }
        });


    }


    //Get db file explorer by user chooser.
    public void getDbFileExplorer() {
        // Adds a vendor file-manager pick action to the chooser, but only if some installed
        // activity resolves it.
        Intent intentSamsungFileManager = new Intent();
        intentSamsungFileManager.setAction("com.sec.android.app.myfiles.PICK_DATA");
        intentSamsungFileManager.putExtra("CONTENT_TYPE", "*/*");
        boolean isDeviceSamsung = intentSamsungFileManager.resolveActivity(context.getPackageManager()) != null;
        Intent DefaultFileManager = new Intent(Intent.ACTION_GET_CONTENT);
        DefaultFileManager.addCategory(Intent.CATEGORY_OPENABLE);
        DefaultFileManager.setType("file/*");
        Intent intent = Intent.createChooser(DefaultFileManager, null);
        if (isDeviceSamsung) {
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentSamsungFileManager});
        }
        ((Activity) context).startActivityForResult(intent, AppHelper.REQ_BACKUP_FILE);

    }

    /**
     * import db to current db.
     */

    public boolean importDB(String pathDb, File selectedFile) {
        App.getInstance().trackEvent(AnnaCategory.IMPORTED_FILE, "User imported db from local storage", "");
        try {
            if (checkDbIsValid(context, selectedFile)) {

                // Stores the name after the last '/'; for example, "/sdcard/workClock/shifts.db"
                // gives "shifts.db".
                String fileToCopy = pathDb.substring(pathDb.lastIndexOf('/') + 1);
                new MySharedPreferences(context).putStringLastFileNameSent(fileToCopy);

                File myNewFile = new File("/data/data/com.dorralix.worksclocks/databases/myShifts.db");
                FileInputStream in = new FileInputStream(pathDb);
                FileOutputStream out = new FileOutputStream(myNewFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                in.close();
                Toast.makeText(context, context.getResources().getString(R.string.importDatabaseSucceed), Toast.LENGTH_LONG).show();
                // After the overwrite, the task list is reloaded, the spinner position is reset to
                // 0 and the action bar spinner is refreshed.
                new TaskList("backUpdb", context, true, TaskList.mListInterfaceListener).execute();
                new MySharedPreferences(context).putInt("spCurrentPosition", 0);
                MainActivity.refreshActionBarSpinner(context);

                return true;
            } else {
                // The Excel error is shown when the extension is xls or the path contains ".xls",
                // which also covers ".xlsx". Other rejected files get the generic error.
                if (Utils.getExtensions(selectedFile.toString()).equals("xls") || selectedFile.toString().contains(".xls")) {
                    Toast.makeText(context, context.getResources().getString(R.string.errorFileExcel), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.errorFile), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.errorImportDatabase), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }
        return false;
    }


    /**
     * send via email db file
     */
    public void sendDb(String mailto, String fileName) {
        // Sends the file as binary data, with the recipient address and the file name as the
        // subject.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("application/octet-stream");

        intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{mailto});

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, fileName);


        File root = Environment.getExternalStorageDirectory();

        File fileLocation = new File(root, "/" + FOLDER_NAME + "/" + fileName);

        // If File is not present on SDcard
        if (!fileLocation.exists() || !fileLocation.canRead()) {
            Toast.makeText(context, context.getResources().getString(R.string.noSdCard), Toast.LENGTH_SHORT).show();
            return;
        }

        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
                + fileLocation.getAbsolutePath()));


        context.startActivity(Intent.createChooser(intent,
                context.getResources().getString(R.string.backUpData)));


    }


}
