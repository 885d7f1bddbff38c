/*
 * Handles a broadcast that, when account and storage permissions pass, exports the database to a
 * local file and then saves a "lastBackup" status string. The status starts as a device path with
 * the current time. It is replaced by a Drive path only if constructing DriveExportFile returns
 * without throwing. Any other failure is printed and leaves the stored status unchanged.
 */
package com.dorralix.boot_reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorralix.DriveService.DriveExportFile;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.backup.BackUpDb;
import com.dorralix.ui_helper.Permission;
import com.dorralix.worksclocks.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BackupReceiver extends BroadcastReceiver {
	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (Permission.get().isAccountAndStoragePermmisionOk(context)) {
			try {
				MySharedPreferences shared = new MySharedPreferences(context);
				// The export runs only when the "isBackup" flag is true; otherwise nothing,
				// including "lastBackup", is written.
				if (shared.getBoolean("isBackup")) {
					// Local backup.
					new BackUpDb(context).exportDb(shared.getLastFileName());
					// Last exported file name.
					String last = shared.getLastFileName();
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm");
					Calendar inc = Calendar.getInstance();
					String currentDate = dateFormat.format(inc.getTime());
					String path = "";
					path = context.getResources().getString(R.string.lastUpdate)
							+ ": "
							+ currentDate
							+ ".\n(Device/"
							+ "workClock/" + last + ")";
					// Drive backup.
					try {
						// If this constructor throws, the exception is dropped and path keeps the
						// device location built above.
						new DriveExportFile(context);
							path = context.getResources().getString(R.string.lastUpdate)
									+ ": " + currentDate + ".\n(Drive/" + last + ")";
					} catch (Exception e) {
						
					}
					// Update the last export. 
					shared.putString("lastBackup", path);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
