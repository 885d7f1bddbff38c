/*
 * Lists backup files from Google Drive and restores one that the user picks. The constructor
 * starts loadFiles, which shows a progress box, fetches the files and posts the result to the main
 * thread, where it shows the list, an error or an empty message and reports to the optional
 * OnVaildFiles listener. Tapping a row opens a DialogConfirm, and OK leads through startDownload
 * to download. A successful download marks the dialog restored, prepares the restored works,
 * refreshes the task list, resets the saved position, dismisses and restarts the activity. On both
 * paths a failure may be handed to launchAuthRecovery, which can rerun the same call. The
 * constructor does not call show().
 */
package com.dorralix.Dialog;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.controllers.TaskList;
import com.dorralix.firstEnter.FirstEnter;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DialogDriveFiles extends AbsModernDialog {
    private final AppCompatActivity activity;
    private final RecyclerView recyclerView;
    private final DriveFilesAdapter mFilesAdapter;
    private final View progressBox;
    private final TextView errorText;
    private boolean restored;

    public DialogDriveFiles(AppCompatActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_drive_explorer);
        applyHeaderAccent(
                findViewById(R.id.driveFiles_headerIconBox),
                findViewById(R.id.driveFiles_headerIcon));
        findViewById(R.id.driveFiles_btnClose).setOnClickListener(v -> dismiss());
        this.activity = activity;
        this.recyclerView = findViewById(R.id.files_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.progressBox = findViewById(R.id.driveFiles_progressBox);
        this.errorText = findViewById(R.id.driveFiles_errorText);


        // Each row click asks for confirmation first; only OK in that popup starts the download of
        // the clicked file's id.
        mFilesAdapter = new DriveFilesAdapter(file -> {
            popupAlertMessage(getContext().getResources().getString(R.string.importData),
                    getContext().getResources().getString(R.string.importDataAlertMessage) +
                            " " + file.getName() + "?",
                    new OnItemSelectedInPopupDialog() {
                        @Override
                        public void onAlertDialogCommit() {
                            startDownload(DialogDriveFiles.this, file.getId());
                        }
                    });
        });
        recyclerView.setAdapter(mFilesAdapter);
        loadFiles();
    }

    private void download(final String fileId) {
        Utils.showToast(activity, "Downloading...");
        // The download result is posted to the main looper because the handler works with toasts,
        // views and the activity.
        GoogleDriveManager.downloadFile(getContext(), fileId, (ok, error) -> new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                restored = true;
                FirstEnter.prepareRestoredWorks(activity);
                Utils.showToast(activity, activity.getResources().getString(R.string.importDatabaseSucceed), Toast.LENGTH_LONG);
                new TaskList("import file", activity, true, TaskList.mListInterfaceListener).execute();
                // Sets the stored spCurrentPosition to 0 before the activity is restarted below.
                new MySharedPreferences(activity).putInt("spCurrentPosition", 0);
                dismiss();
                Utils.restartActivity(activity);
                return;
            }
            // When launchAuthRecovery returns true, recovery has taken over: it either reruns
            // download with the same id or shows the error toast, so the return skips the toast
            // below.
            if (GoogleDriveManager.launchAuthRecovery(activity, () -> download(fileId),
                    () -> Utils.showToast(activity, activity.getResources().getString(R.string.errorFile) + " " + (error == null ? "" : error), Toast.LENGTH_LONG))) {
                return;
            }
            // Fallback when no recovery was launched; a null error leaves only the localized
            // prefix and a space.
            Utils.showToast(activity, activity.getResources().getString(R.string.errorFile) + " " + (error == null ? "" : error), Toast.LENGTH_LONG);
        }));
    }

    /**
     * Static entry point used by the confirm callback, which passes the dialog explicitly.
     */
    public static void startDownload(DialogDriveFiles dialog, final String fileId) {
        dialog.download(fileId);
    }

    public static class DriveFilesAdapter extends RecyclerView.Adapter<DriveFilesAdapter.ViewHolder> {
        private List<File> files = new ArrayList<>();

        private final OnFileClickListener listener;

        public DriveFilesAdapter(OnFileClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Guards against setFiles having been given null.
            return files == null ? 0 : files.size();
        }

        public void setFiles(List<File> list) {
            this.files = list;
            this.notifyDataSetChanged();
        }

        public interface OnFileClickListener {
            void onFileClicked(File file);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            File file = files.get(i);
            holder.name.setText(file.getName());
            // Shows the modified time when present, otherwise the created time; if both are
            // missing the date line is hidden.
            DateTime dateTime = file.getModifiedTime() != null ? file.getModifiedTime() : file.getCreatedTime();
            if (dateTime != null) {
                // DateTime.getValue gives epoch milliseconds, formatted as day/month/year and
                // 24-hour time in the default locale.
                String formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(dateTime.getValue()));
                holder.date.setText(holder.date.getContext().getResources().getString(R.string.lastUpdate) + ": " + formatDate);
                holder.date.setVisibility(View.VISIBLE);
            } else {
                holder.date.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onFileClicked(file);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_drive_explorer, parent, false);
            return new ViewHolder(v);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, date;

            public ViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.row_drive_file_name);
                date = view.findViewById(R.id.row_drive_file_date);
            }
        }
    }

    private void loadFiles() {
        recyclerView.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        progressBox.setVisibility(View.VISIBLE);
        GoogleDriveManager.fetchBackupFiles(getContext(), (files, error) -> new Handler(Looper.getMainLooper()).post(() -> {
            // Recovery is tried only when the fetch failed (files is null). It reruns loadFiles on
            // success and shows the load error on failure.
            boolean recovering = files == null && GoogleDriveManager.launchAuthRecovery(activity, this::loadFiles, () -> showLoadError(error));
            // The listener hears every result, including failures that go to recovery. hasFiles is
            // true only for a non-empty list, and httpError is true exactly when files is null.
            if (onVaildFiles != null)
                onVaildFiles.onValidFiles(files != null && !files.isEmpty(), files == null);
            // While recovery runs the progress box stays visible, because a retry or an error will
            // replace it.
            if (recovering) return;
            progressBox.setVisibility(View.GONE);
            // An empty list shows the "no backups" text only when no listener is set; with a
            // listener, both the list and the error text stay hidden.
            if (files != null && !files.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                mFilesAdapter.setFiles(files);
            } else if (files == null) {
                showLoadError(error);
            } else if (onVaildFiles == null) {
                // empty result: tell the user that no backup files were found
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(R.string.noBackupFilesFound);
            }
        }));
    }

    private void showLoadError(String error) {
        progressBox.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        // A null error is shown as "Unknown error" inside the formatted message.
        errorText.setText(getContext().getResources().getString(R.string.errorLoadingDriveFiles, error == null ? "Unknown error" : error));
    }

    public boolean isRestored() {
        return restored;
    }

    /**
     * True only on first entry when the default-work extra is absent.
     */
    public static boolean introShouldInstallDefaultWork(boolean firstEnter,
                                                       boolean hasDefaultWorkExtra) {
        return firstEnter && !hasDefaultWorkExtra;
    }

    /**
     * True if the intro is enabled or an account exists.
     */
    public static boolean introShouldShow(boolean enabled, boolean hasAccount) {
        return enabled || hasAccount;
    }

    /**
     * Returns this so the listener can be set in a chain after the constructor.
     */
    public DialogDriveFiles setOnVaildFiles(OnVaildFiles onVaildFiles) {
        this.onVaildFiles = onVaildFiles;
        return this;
    }

    public interface OnVaildFiles {
        void onValidFiles(boolean hasFiles, boolean httpError);
    }

    OnVaildFiles onVaildFiles;

    public interface OnItemSelectedInPopupDialog {
        void onAlertDialogCommit();
    }

    public void popupAlertMessage(String title, String mess, final OnItemSelectedInPopupDialog onItemSelectedInPopupDialog) {
        // OK runs the commit callback, and cancel has no callback so it only closes the popup. The
        // popup is shown at once.
        new DialogConfirm(getContext(),
                R.drawable.icn_import, title, mess,
                getContext().getResources().getString(com.dorralix.worksclocks.R.string.ok),
                getContext().getResources().getString(R.string.cancel),
                onItemSelectedInPopupDialog::onAlertDialogCommit,
                null).show();
    }
}
