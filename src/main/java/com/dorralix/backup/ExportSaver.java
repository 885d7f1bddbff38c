/*
 * Moves a report file out of app storage in one of two ways. shareFile wraps the file in a
 * FileProvider content URI with read permission and opens the system chooser. saveToDownloads
 * writes a copy to the public Downloads folder, through MediaStore on Android 10 (Q) and later and
 * through a direct file path before that. Both save routes stream the bytes through copy and
 * report failure as null instead of throwing.
 */
package com.dorralix.backup;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dorralix.worksclocks.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands a built report file (.xls / .txt in the cache dir) to other apps or copies it to the
 * public Downloads folder.
 */
public class ExportSaver {

    private ExportSaver() {
    }

    /**
     * Opens the share sheet for the file through the app's FileProvider. The recipient, when
     * given, is put in the mail "To" field.
     */
    public static void shareFile(Context context, File file, String mimeType, String subject, String recipient) {
        // The authority must match a provider declared as the package name plus ".provider", and
        // the file must lie in a path that provider exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (recipient != null && !recipient.trim().isEmpty()) {
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient.trim()});
        }
        // With the URI also in ClipData, FLAG_GRANT_READ_URI_PERMISSION applies to it for
        // whichever app the user picks.
        send.setClipData(ClipData.newRawUri(subject, uri));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, context.getResources().getString(R.string.sendList));
        // Starting an activity from a non-activity context needs NEW_TASK, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Copies the file into the public Downloads folder under displayName.
     *
     * @return the place shown to the user ("Download/name"), or null when the copy failed.
     */
    public static String saveToDownloads(Context context, File src, String displayName, String mimeType) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                // While IS_PENDING is 1 other apps do not see the entry; it is set back to 0 only
                // after the copy has finished.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                Uri item = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (item == null) return null;
                try (OutputStream out = resolver.openOutputStream(item)) {
                    if (out == null) {
                        // Removes the half-made entry so that no empty pending file is left
                        // behind.
                        resolver.delete(item, null, null);
                        return null;
                    }
                    copy(src, out);
                }
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(item, values, null, null);
                // Returns a relative place such as "Download/report.xls" rather than an absolute
                // path.
                return Environment.DIRECTORY_DOWNLOADS + "/" + displayName;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // A missing folder that cannot be created ends with null before any file is opened.
            if (!dir.exists() && !dir.mkdirs()) return null;
            File dest = new File(dir, displayName);
            try (OutputStream out = new FileOutputStream(dest)) {
                copy(src, out);
            }
            // The scan makes the new file visible to other apps; with a null callback the method
            // does not wait for the scan to finish.
            MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, new String[]{mimeType}, null);
            return dest.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(File src, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop; until then the file is copied
            // in chunks of up to 8192 bytes.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
