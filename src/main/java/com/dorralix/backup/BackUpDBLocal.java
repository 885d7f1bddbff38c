/*
 * Backs up, emails and restores the app's SQLite database file myShifts.db. Export copies the
 * database into the cache directory once write permission is granted, and sendDb attaches that
 * cache copy, looked up by the same name, to a mail chooser, so export must run first. Import
 * starts with getDbFileExplorer, whose picker result is delivered under AppHelper.REQ_BACKUP_FILE.
 * resolveFileFromUri stages the picked Uri as a cache file, and importDB validates it with
 * checkDbIsValid, overwrites the live database, upgrades its schema and refreshes the UI.
 */
package com.dorralix.backup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.core.content.FileProvider;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class BackUpDBLocal {
	Context context;
	Calendar cal;

	public BackUpDBLocal(Context ctx) {
		this.context = ctx;
		cal = Calendar.getInstance();
	}

	/**
	 * Copies the live database byte for byte into the cache directory; errors are only printed, so
	 * a failed copy shows up later when fileIsValid finds no file.
	 */
	private void exportDB(final String fileName) {

		try {
			File dbFile = context.getDatabasePath("myShifts.db");
			String destPath = context.getCacheDir() + "/" + fileName;
			try (FileInputStream fis = new FileInputStream(dbFile);
			     OutputStream output = new FileOutputStream(destPath)) {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = fis.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}
				output.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The export runs only when permission is granted, and fileIsValid then shows the noSdCard
	 * toast if the copy did not appear; its returned File is ignored here.
	 */
	public void exportDb(final String fileName) {
		Permission.get().writeExternal(new Permission.OnPermissionListener() {
			@Override
			public void onPermission(boolean isAllow) {
				if (isAllow) {
					delegateExportDB(BackUpDBLocal.this, fileName);
					fileIsValid(fileName);
				}
			}
		});

	}

	/**
	 * Returns the cache file only if it exists and is readable; otherwise it shows a toast and
	 * returns null.
	 */
	public File fileIsValid(String fileName) {

		File file;
		File dir = context.getCacheDir();
		file = new File(dir, fileName);

		if (file.exists() && file.canRead()) {
			return file;
		} else {
			Utils.showToast(context, context.getResources().getString(R.string.noSdCard));
			return null;
		}
	}

	/**
	 * Offers the vendor picker as an extra initial choice only when some activity resolves it. The
	 * context is cast to Activity, so it must be one, and the result returns under
	 * AppHelper.REQ_BACKUP_FILE.
	 */
	public void getDbFileExplorer() {

		Intent explorerIntent = new Intent();
		explorerIntent.setAction("com.sec.android.app.myfiles.PICK_DATA");
		explorerIntent.putExtra("CONTENT_TYPE", "*/*");
		boolean hasVendorPicker = true;

		if (explorerIntent.resolveActivity(context.getPackageManager()) == null) {
			hasVendorPicker = false;
		}

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");

		Intent chooserIntent =
				Intent.createChooser(intent, null);

		if (hasVendorPicker) {
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					new Intent[]{explorerIntent});
		}

		((Activity) context).startActivityForResult(chooserIntent, AppHelper.REQ_BACKUP_FILE);
	}

	public static void delegateExportDB(BackUpDBLocal backUpDBLocal, String fileName) {
		backUpDBLocal.exportDB(fileName);
	}

	/**
	 * Returns false if the file fails checkDbIsValid, the copy fails or the schema upgrade fails.
	 */
	public boolean importDB(String path, File file) {
		// The event is tracked before validation, so rejected files are counted too.
		App.getInstance().trackEvent(AnnaCategory.IMPORTED_FILE, "User imported db from local storage", "");

		// Validation reads file, while the copy below reads path, so both are expected to name the
		// same file.
		if (checkDbIsValid(context, file)) {

			final String DATABASE_FILE_NAME = "myShifts.db";
			// The app's own databases directory, wherever the system keeps it.
			final String PATH = context.getDatabasePath(DATABASE_FILE_NAME).getParent() + "/";

			// chop off file name and store in sp
			String fileName = path.substring(path.lastIndexOf('/') + 1);
			new MySharedPreferences(context).putStringLastFileNameSent(fileName);

			// Remove stale WAL/SHM/journal companion files before replacing the database.
			prepareForDbReplace(PATH);

			File newDbFile = new File(PATH + DATABASE_FILE_NAME);
			try (InputStream inputStream = new FileInputStream(path);
			     OutputStream outStream = new FileOutputStream(newDbFile)) {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = inputStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, length);
				}
				outStream.flush();
			} catch (Exception e) {
				Utils.showToast(context, context.getResources().getString(R.string.errorImportDatabase), Toast.LENGTH_LONG);
				e.printStackTrace();
				return false;
			}

			// Upgrade imported DB to the app's current schema.
			try {
				// The database is opened read-write so onUpgrade can alter it. For example, an
				// imported version 3 with VERSION 4 runs onUpgrade(db, 3, 4) and is then stamped
				// 4; newer versions were already rejected by checkDbIsValid.
				SQLiteDatabase importedDb = SQLiteDatabase.openDatabase(PATH + DATABASE_FILE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
				if (DbContract.VERSION != importedDb.getVersion()) {
					new DbHelper(context).onUpgrade(importedDb, importedDb.getVersion(), DbContract.VERSION);
					importedDb.setVersion(DbContract.VERSION);
				}
				importedDb.close();
			} catch (Exception e) {
				Utils.showToast(context, context.getResources().getString(R.string.errorImportDatabase), Toast.LENGTH_LONG);
				e.printStackTrace();
				return false;
			}

			Utils.showToast(context, context.getResources().getString(R.string.importDatabaseSucceed), Toast.LENGTH_LONG);

			// After success the task list is reloaded, the saved spinner position is reset to 0
			// and the action bar spinner is redrawn.
			new TaskList("backUpdb", context, true,TaskList.mListInterfaceListener).execute();
			new MySharedPreferences(context).putInt("spCurrentPosition", 0);
			MainActivity.refreshActionBarSpinner(context);

			return true;
		} else {
			// The contains check also matches names such as ".xlsx", which get the Excel message
			// too.
			if (Utils.getExtensions(file.toString()).equals("xls") || file.toString().contains(".xls")) {
				Utils.showToast(context, context.getResources().getString(R.string.errorFileExcel), Toast.LENGTH_LONG);
			} else {
				Utils.showToast(context, context.getResources().getString(R.string.errorFile), Toast.LENGTH_LONG);
			}
		}
		return false;
	}

	/**
	 * Deletes the WAL, SHM and journal companion files of the database so it can be replaced.
	 */
	public static void prepareForDbReplace(String databaseDirectory){
		// Delete results are ignored, so companion files that are absent cause no error.
		File dbDir = new File(databaseDirectory);
		new File(dbDir, "myShifts.db-wal").delete();
		new File(dbDir, "myShifts.db-shm").delete();
		new File(dbDir, "myShifts.db-journal").delete();
	}

	public void sendDb(String emailTo, String nameDb) {
		/*
		 * Opening app for mail and backup attach
		 */
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("application/octet-stream");
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
		email.putExtra(Intent.EXTRA_SUBJECT, nameDb);

		File file;
		File dir;
		dir = context.getCacheDir();
		file = new File(dir, nameDb);

		if (file.exists() && file.canRead()) {
			// The authority, package name plus ".provider", must match a FileProvider declared by
			// the app, and the read grant lets the chosen mail app open the Uri.
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
			email.putExtra(Intent.EXTRA_STREAM, uri);
			email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(Intent.createChooser(email, context.getResources().getString(R.string.backUpData)));
		} else {
			Utils.showToast(context, context.getResources().getString(R.string.noSdCard));
		}
	}

	/**
	 * Checks whether is DbIsValid.
	 *
	 * @param context context of application.
	 * @param file    file of db.
	 * @return true/false.
	 */
	public static boolean checkDbIsValid(Context context, File file) {
		// Accepts the file only if tableofdays has every V4, V3 or V1 column, tableofsetting has
		// every v2 or v1 column, and its version is not newer than DbContract.VERSION; any other
		// exception yields false.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {

			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);

			// Only column names are checked, and no row is read.
			cursor = db.query(true, "tableofdays", null, null, null, null, null, null, null);
			try {
				for (String column : DbContract.ALL_COLUMN_KEYS_IN_TABLE_DAY_V4) {
					cursor.getColumnIndexOrThrow(column);
				}
			} catch (Exception ex) {
				try {
					for (String column : DbContract.ALL_COLUMN_KEYS_IN_TABLE_DAY_V3) {
						cursor.getColumnIndexOrThrow(column);
					}
				} catch (Exception ex1) {
					// This last fallback is not caught locally, so a missing V1 column reaches the
					// outer catch and returns false.
					for (String column : DbContract.ALL_COLUMN_KEYS_IN_TABLE_DAY_V1) {
						cursor.getColumnIndexOrThrow(column);
					}
				}
			}

			try {

				cursor = db.query(true, "tableofsetting", null, null, null, null, null, null, null);
				for (String column : DbContract.ALL_COLUMN_KEYS_IN_TABLE_SETTING_v2) {
					cursor.getColumnIndexOrThrow(column);
				}
			} catch (Exception ex) {
				try {
					for (String column : DbContract.ALL_COLUMN_KEYS_IN_TABLE_SETTING_v1) {
						cursor.getColumnIndexOrThrow(column);
					}
				} catch (Exception ex1) {
					return false;
				}
			}

			// An equal or older version is accepted, and importDB upgrades it.
			if (DbContract.VERSION < db.getVersion()) {
				return false;
			}

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs on every exit path, including the early returns.
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		return false;
	}

	/**
	 * Stages a content {@link Uri} into the app cache as a {@link File} for {@link #importDB(String, File)}.
	 */
	public File resolveFileFromUri(Uri uri) {
		// A file-scheme Uri is used in place without copying. Other schemes are copied into the
		// cache under the provider's display name, and on any failure the partial copy is deleted
		// and null returned.
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			String p = uri.getPath();
			return p == null ? null : new File(p);
		}
		// A cache file with the same name, such as an earlier export, is overwritten.
		File dest = new File(context.getCacheDir(), queryDisplayName(uri));
		try (InputStream in = context.getContentResolver().openInputStream(uri);
		     OutputStream out = new FileOutputStream(dest)) {
			if (in == null) {
				return null;
			}
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.flush();
			return dest;
		} catch (Exception e) {
			e.printStackTrace();
			dest.delete();
			return null;
		}
	}

	/**
	 * Keeps only the last path segment of DISPLAY_NAME, and falls back to "imported_backup.db"
	 * when the name is missing or blank or the query fails.
	 */
	private String queryDisplayName(Uri uri) {
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(0);
				if (name != null && !name.trim().isEmpty()) {
					return new File(name).getName();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "imported_backup.db";
	}
}
