/*
 * Backs up and restores the app's local database "myShifts.db" through Google Drive, and keeps the
 * Google sign-in state in SharedPrefSettings. login opens the consent screen, and
 * handleSignInResult writes the account name, profile and a token to preferences; the transfer
 * methods later turn the saved name into a credential through resolveAccount and buildCredential.
 * uploadFile copies the database into the cache and stores it in a "WorkClockPro_Backups" folder,
 * fetchBackupFiles lists that folder's .db files, and downloadFile fetches one, validates it and
 * swaps it in with replaceDatabaseFile. Upload and download share one AtomicBoolean, so at most
 * one of them runs at a time. Failures that carry a consent intent are kept by rememberRecovery,
 * and launchAuthRecovery with handleRecoveryResult then runs the consent round trip and its retry
 * or cancel job.
 */
package com.dorralix.google_drive;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.backup.BackUpDBLocal;
import com.dorralix.worksclocks.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class has no instance fields, so the instance methods only read and write preferences and
 * Play Services state; the transfer, account and recovery helpers are static.
 */
public class GoogleDriveManager {

    /**
     * Request codes that let the activity tell results apart: RC_SIGN_IN comes back from login,
     * RC_GMAIL_SCOPE from requestGmailScope, and RC_AUTH_RECOVERY from launchAuthRecovery, which
     * handleRecoveryResult checks.
     */
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_GMAIL_SCOPE = 9002;
    public static final int RC_AUTH_RECOVERY = 9003;

    /** What to do automatically once the Drive sign-in completes. */
    public static final int AFTER_SIGN_IN_RESTORE = 0;
    /**
     * Stored by armAfterSignIn; RESTORE is also what consumeAfterSignIn returns when nothing else
     * is stored.
     */
    public static final int AFTER_SIGN_IN_BACKUP = 1;

    /**
     * Shared by uploadFile and downloadFile. It is claimed before the worker starts and released
     * in the worker's finally, so a second call made while one is running is refused at once
     * rather than queued. fetchBackupFiles does not use it.
     */
    private static final AtomicBoolean operationInProgress = new AtomicBoolean(false);

    /**
     * Created on the first get() call; since the class holds no instance state, every instance
     * would behave the same.
     */
    private static GoogleDriveManager INSTANCE;

    public static GoogleDriveManager get() {
        if (INSTANCE == null) INSTANCE = new GoogleDriveManager();
        return INSTANCE;
    }

    /**
     * Used by sign-in, upload and download: true with a null error, or false with a message.
     * Upload and download call it on their worker thread, while handleSignInResult calls it on its
     * caller's thread.
     */
    public interface OnDriveActions {
        void result(boolean success, String err);
    }

    /**
     * On success files holds the listed Drive files, an empty list when no backup folder exists,
     * and error is null; on failure files is null and error holds the message.
     */
    public interface OnDriveFilesFetched {
        void onFilesFetched(List<com.google.api.services.drive.model.File> files, String error);
    }

    // ===== Auth / session =====

    public boolean isLoggedIn() {
        // Login is decided only by the stored token. handleSignInResult always stores a non-null
        // value, either the ID token or the account name, and logout clears it.
        return SharedPrefSettings.GOOGLE_DRIVE_TOKEN.get() != null;
    }

    /**
     * Clears the preferences first, so isLoggedIn is already false if the Play Services sign-out
     * then throws; that failure is only logged. A null context skips the client sign-out.
     */
    public void logout(Context ctx) {
        logout();
        if (ctx != null) {
            try {
                GoogleSignIn.getClient(ctx, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
            } catch (Exception e) {
                Log.w("AUTH", "Google signOut failed", e);
            }
        }
    }

    /**
     * Also clears the saved account name that resolveAccount prefers, but leaves
     * AFTER_SIGN_IN_ACTION and GMAIL_CHAIN_AFTER_LOGIN as they are.
     */
    public void logout() {
        SharedPrefSettings.GOOGLE_DRIVE_TOKEN.clear();
        SharedPrefSettings.GOOGLE_DRIVE_REFRESH_TOKEN.clear();
        SharedPrefSettings.GOOGLE_DRIVE_ACCOUNT_NAME.clear();
        SharedPrefSettings.NAME.clear();
        SharedPrefSettings.EMAIL.clear();
        SharedPrefSettings.PHOTO_URL.clear();
        SharedPrefSettings.IS_LOGIN.clear();
        SharedPrefSettings.CLOUD_PROVIDER.clear();
    }

    // ===== Google Sign-In (Drive scope) =====

    public void login(Activity activity) {
        // With no follow-up given, a restore is armed.
        login(activity, AFTER_SIGN_IN_RESTORE);
    }

    /**
     * Launch the Drive consent screen, remembering what to do once sign-in completes.
     */
    public void login(Activity activity, int afterSignIn) {
        // The follow-up goes to preferences before the sign-in screen opens, because the result
        // only arrives later in the activity.
        armAfterSignIn(afterSignIn);
        // A plain Drive login must never chain Gmail sending.
        SharedPrefSettings.GMAIL_CHAIN_AFTER_LOGIN.set(false);
        // The drive.file scope requested here is the same one, DriveScopes.DRIVE_FILE, that the
        // transfer methods ask for in buildCredential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();

        // The returned Intent is what handleSignInResult reads the account from.
        activity.startActivityForResult(GoogleSignIn.getClient(activity, gso).getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Arm the automatic follow-up the next successful Drive sign-in should run.
     */
    public static void armAfterSignIn(int afterSignIn) {
        // One slot: a new value replaces any value that is already armed.
        SharedPrefSettings.AFTER_SIGN_IN_ACTION.set(afterSignIn);
    }

    /**
     * Consume the pending after-sign-in follow-up (read once, then cleared) and return it, or
     * {@link #AFTER_SIGN_IN_RESTORE} when nothing is armed.
     */
    public static int consumeAfterSignIn() {
        // Read, then reset to RESTORE. For example, after login(activity, AFTER_SIGN_IN_BACKUP)
        // the first call returns 1 and the next returns 0. Because the reset writes RESTORE,
        // "nothing armed" and "restore armed" cannot be told apart.
        Integer stored = SharedPrefSettings.AFTER_SIGN_IN_ACTION.get();
        SharedPrefSettings.AFTER_SIGN_IN_ACTION.set(AFTER_SIGN_IN_RESTORE);
        return stored == null ? AFTER_SIGN_IN_RESTORE : stored;
    }

    public void handleSignInResult(android.content.Intent data, OnDriveActions callback) {
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // Throws ApiException when sign-in failed or was cancelled; nothing is then written to
            // preferences.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            // Missing profile fields are stored as empty strings rather than null.
            String personName = (account.getDisplayName() != null)
                    ? account.getDisplayName() : "";
            String personEmail = (account.getEmail() != null)
                    ? account.getEmail() : "";
            // When there is no Account, the name falls back to the email; resolveAccount uses this
            // saved name to build the Drive credential.
            String accountName = (account.getAccount() != null)
                    ? account.getAccount().name : personEmail;
            String photoUrl = (account.getPhotoUrl() != null)
                    ? account.getPhotoUrl().toString() : "";

            SharedPrefSettings.NAME.set(personName);
            SharedPrefSettings.EMAIL.set(personEmail);
            SharedPrefSettings.PHOTO_URL.set(photoUrl);
            SharedPrefSettings.GOOGLE_DRIVE_ACCOUNT_NAME.set(accountName);

            // The sign-in options do not request an ID token, so the account name is stored
            // instead. In this class the value is read only by isLoggedIn, as a non-null marker.
            String token = (account.getIdToken() != null)
                    ? account.getIdToken() : accountName;

            SharedPrefSettings.GOOGLE_DRIVE_TOKEN.set(token);
            SharedPrefSettings.IS_LOGIN.set(true);
            // Records Drive as the active provider; logout clears it again.
            SharedPrefSettings.CLOUD_PROVIDER.set("google_drive");

            if (callback != null) callback.result(true, null);

        } catch (ApiException e) {
            e.printStackTrace();
            Log.e("AUTH", "signInResult:failed code=" + e.getStatusCode());
            // The "Code: N" text built here is the format that shouldShowSignInError checks.
            String msg = "Auth Error Code: " + e.getStatusCode();
            // Hints are appended after the code, so for these two codes the message no longer ends
            // with the bare code.
            if (e.getStatusCode() == CommonStatusCodes.DEVELOPER_ERROR) msg += " (DEVELOPER_ERROR: check SHA-1 in Google Cloud)";
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED) msg += " (Check tester email or consent screen)";
            if (callback != null) callback.result(false, msg);
        }
    }

    // ===== Drive uploads/downloads =====

    public static void uploadFile(Context ctx, String fileName, OnDriveActions callback) {
        // compareAndSet tests and claims the flag in one step. A refused call returns without
        // touching the flag, so the running operation still owns it.
        if (!operationInProgress.compareAndSet(false, true)) {
            if (callback != null)
                callback.result(false, "Another backup/restore operation in progress");
            return;
        }
        // File and network work runs on a fresh single-thread executor, so the callback fires on
        // that worker thread.
        Executors.newSingleThreadExecutor().execute(() -> {
        try {
            // The same database path that downloadFile restores into.
            File localDb = ctx.getDatabasePath("myShifts.db");
            // A staging copy in the cache, named by fileName; this copy, not the live database, is
            // what gets uploaded.
            File exportFile = new File(ctx.getCacheDir(), fileName);

            if (!localDb.exists()) {
                if (callback != null)
                    callback.result(false, "Source database not found");
                return;
            }

            // Copies in 1 KB chunks until read returns 0 or -1.
            try (FileInputStream fis = new FileInputStream(localDb);
                 FileOutputStream fos = new FileOutputStream(exportFile)) {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = fis.read(buffer)) > 0) fos.write(buffer, 0, n);
                fos.flush();
            }

            String accountName = SharedPrefSettings.GOOGLE_DRIVE_ACCOUNT_NAME.get();
            // An empty saved name stops the upload here, even though resolveAccount could fall
            // back to the last signed-in account.
            if (accountName == null || accountName.isEmpty()) {
                if (callback != null)
                    callback.result(false, "No Google account found");
                return;
            }

            // A null credential means resolveAccount found no name. The thrown message is the
            // localized sign-in-again text, which describeError hands back as the exception's
            // message.
            GoogleAccountCredential credential = buildCredential(ctx, DriveScopes.DRIVE_FILE);
            if (credential == null) {
                throw new IllegalStateException(ctx.getString(R.string.googleSignInAgain));
            }

            // The root URL goes through rootUrl, so the system property can point the client at
            // another server.
            Drive driveService = new Drive.Builder(
                    new NetHttpTransport(),
                    new GsonFactory(),
                    credential)
                    .setApplicationName("WorkClockPro")
                    .setRootUrl(rootUrl(Drive.DEFAULT_ROOT_URL))
                    .build();

            if (!exportFile.exists()) {
                if (callback != null)
                    callback.result(false, "Export failed");
                return;
            }

            // Finds the backup folder by exact name and folder MIME type; when several match, the
            // first one listed is used.
            FileList result = driveService.files().list()
                    .setQ("mimeType = 'application/vnd.google-apps.folder' and name = 'WorkClockPro_Backups' and trashed = false")
                    .setSpaces("drive")
                    .execute();

            String folderId;
            if (result.getFiles() != null && !result.getFiles().isEmpty()) {
                folderId = result.getFiles().get(0).getId();
            } else {
                // When no folder exists, one is created and only its id is requested back.
                com.google.api.services.drive.model.File newFolder = new com.google.api.services.drive.model.File()
                        .setName("WorkClockPro_Backups")
                        .setMimeType("application/vnd.google-apps.folder");
                com.google.api.services.drive.model.File createdFolder =
                        driveService.files().create(newFolder).setFields("id").execute();
                folderId = createdFolder.getId();
            }

            // The uploaded name is fileName plus ".db", which is what fetchBackupFiles filters on.
            String dbFileName = fileName + ".db";
            // Escape the name for use inside a quoted Drive query literal.
            String queryName = dbFileName.replace("\\", "\\\\").replace("'", "\\'");

            // Looks for a backup of the same name inside the folder; the folder id comes from
            // Drive and is inserted as is.
            FileList existingFiles = driveService.files().list()
                    .setQ("name = '" + queryName + "' and '" + folderId + "' in parents and trashed = false")
                    .setSpaces("drive")
                    .execute();

            com.google.api.services.drive.model.File fileMeta = new com.google.api.services.drive.model.File()
                    .setName(dbFileName)
                    .setMimeType("application/octet-stream");

            FileContent mediaContent = new FileContent("application/octet-stream", exportFile);

            // A match is overwritten in place through update, keeping its file id; otherwise a new
            // file is created. Parents are set only in the create path.
            if (existingFiles.getFiles() != null && !existingFiles.getFiles().isEmpty()) {
                String existingFileId = existingFiles.getFiles().get(0).getId();
                driveService.files().update(existingFileId, fileMeta, mediaContent)
                        .setFields("id, name")
                        .execute();
            } else {
                fileMeta.setParents(Collections.singletonList(folderId));
                driveService.files().create(fileMeta, mediaContent)
                        .setFields("id, name")
                        .execute();
            }

            // The cache copy is removed only after a successful upload.
            if (exportFile.exists()) exportFile.delete();

            if (callback != null)
                callback.result(true, null);

        } catch (Exception e) {
            // Any failure, including Drive I/O and auth errors, ends here. A consent intent, if
            // present, is kept for launchAuthRecovery, and the callback gets describeError's text.
            e.printStackTrace();
            rememberRecovery(e);
            if (callback != null)
                callback.result(false, describeError(ctx, e));
        } finally {
            // Runs on every path, including the early returns inside the try, so the guard is
            // always released.
            operationInProgress.set(false);
        }
        });
    }

    /**
     * Not guarded by operationInProgress, so it can run while an upload or download is in
     * progress.
     */
    public static void fetchBackupFiles(Context ctx, OnDriveFilesFetched callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
        try {
            String accountName = SharedPrefSettings.GOOGLE_DRIVE_ACCOUNT_NAME.get();
            if (accountName == null || accountName.isEmpty()) {
                if (callback != null)
                    callback.onFilesFetched(null, "Not logged in to Google Drive");
                return;
            }

            GoogleAccountCredential credential = buildCredential(ctx, DriveScopes.DRIVE_FILE);
            if (credential == null) {
                throw new IllegalStateException(ctx.getString(R.string.googleSignInAgain));
            }

            Drive driveService = new Drive.Builder(
                    new NetHttpTransport(),
                    new GsonFactory(),
                    credential)
                    .setApplicationName("WorkClockPro")
                    .setRootUrl(rootUrl(Drive.DEFAULT_ROOT_URL))
                    .build();

            FileList folderResult = driveService.files().list()
                    .setQ("mimeType = 'application/vnd.google-apps.folder' and name = 'WorkClockPro_Backups' and trashed = false")
                    .setSpaces("drive")
                    .execute();

            // No folder means nothing has been backed up yet, which is reported as success with an
            // empty list.
            if (folderResult.getFiles() == null || folderResult.getFiles().isEmpty()) {
                if (callback != null)
                    callback.onFilesFetched(java.util.Collections.emptyList(), null);
                return;
            }

            String folderId = folderResult.getFiles().get(0).getId();

            // Matches names containing ".db" in the folder; the fields mask limits each file to
            // id, name, createdTime and modifiedTime, which is all the callback receives.
            FileList fileResult = driveService.files().list()
                    .setQ("name contains '.db' and '" + folderId + "' in parents and trashed = false")
                    .setSpaces("drive")
                    .setFields("nextPageToken, files(id, name, createdTime, modifiedTime)")
                    .execute();

            if (callback != null)
                callback.onFilesFetched(fileResult.getFiles(), null);

        } catch (Exception e) {
            e.printStackTrace();
            rememberRecovery(e);
            if (callback != null)
                callback.onFilesFetched(null, describeError(ctx, e));
        }
        });
    }

    public static void downloadFile(Context ctx, String fileId, OnDriveActions callback) {
        // The same guard as uploadFile, so a restore cannot overlap a backup.
        if (!operationInProgress.compareAndSet(false, true)) {
            if (callback != null)
                callback.result(false, "Another backup/restore operation in progress");
            return;
        }
        Executors.newSingleThreadExecutor().execute(() -> {
        try {
            String accountName = SharedPrefSettings.GOOGLE_DRIVE_ACCOUNT_NAME.get();
            if (accountName == null || accountName.isEmpty()) {
                if (callback != null)
                    callback.result(false, "Not logged in");
                return;
            }

            GoogleAccountCredential credential = buildCredential(ctx, DriveScopes.DRIVE_FILE);
            if (credential == null) {
                throw new IllegalStateException(ctx.getString(R.string.googleSignInAgain));
            }

            Drive driveService = new Drive.Builder(
                    new NetHttpTransport(),
                    new GsonFactory(),
                    credential)
                    .setApplicationName("WorkClockPro")
                    .setRootUrl(rootUrl(Drive.DEFAULT_ROOT_URL))
                    .build();

            // A fixed temp name; the shared guard keeps two downloads from writing it at the same
            // time.
            java.io.File tempDb = new java.io.File(ctx.getCacheDir(), "drive_restore_temp.db");
            try (FileOutputStream fos = new FileOutputStream(tempDb)) {
                // Streams the file content, not its metadata, into the temp file; the stream is
                // closed before validation reads the file.
                driveService.files().get(fileId).executeMediaAndDownloadTo(fos);
            }

            // Validation happens before the live database is touched, so a bad download is deleted
            // and the current database stays in place.
            if (!BackUpDBLocal.checkDbIsValid(ctx, tempDb)) {
                tempDb.delete();
                if (callback != null)
                    callback.result(false, "Invalid database file");
                return;
            }

            File targetDb = ctx.getDatabasePath("myShifts.db");
            // The temp file is kept until the replacement finishes, then deleted.
            replaceDatabaseFile(tempDb, targetDb);
            tempDb.delete();

            if (callback != null)
                callback.result(true, null);

        } catch (Exception e) {
            e.printStackTrace();
            rememberRecovery(e);
            if (callback != null)
                callback.result(false, describeError(ctx, e));
        } finally {
            operationInProgress.set(false);
        }
        });
    }

    /**
     * Stages the copy beside the target so the final rename stays within one directory. If staging
     * fails, the staged file is removed and the target is left unchanged.
     */
    public static void replaceDatabaseFile(java.io.File source, File target) throws IOException {
        File directory = target.getParentFile();
        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }

        // For a target myShifts.db the staged file is myShifts.db.restore.
        File stagedTarget = new File(directory, target.getName() + ".restore");
        try {
            copyFile(source, stagedTarget);
        } catch (IOException e) {
            stagedTarget.delete();
            throw e;
        }

        // These are SQLite's write-ahead log, shared-memory and rollback-journal files, for
        // example myShifts.db-wal. They are deleted so that none left from the old database is
        // applied to the restored one; delete results are ignored.
        String[] suffixes = {"-wal", "-shm", "-journal"};
        for (String suffix : suffixes) {
            File sidecar = new File(directory, target.getName() + suffix);
            //noinspection ResultOfMethodCallIgnored
            sidecar.delete();
        }

        // If the rename fails, the target is overwritten by copying, and the staged file is
        // deleted whether or not that copy succeeds.
        if (!stagedTarget.renameTo(target)) {
            try {
                copyFile(stagedTarget, target);
            } finally {
                stagedTarget.delete();
            }
        }
    }

    /**
     * Copies in 8 KB chunks and truncates or creates the destination.
     */
    public static void copyFile(java.io.File source, File destination) throws IOException {
        try (FileInputStream in = new FileInputStream(source);
             FileOutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // sync pushes the written bytes to storage before the stream closes, so the file is
            // complete on disk when the caller uses it.
            out.getFD().sync();
        }
    }

    // ===== Gmail send scope =====

    /**
     * Returns true only while the user is currently signed in AND still has the Gmail send
     * scope.
     */
    public boolean hasGmailSendScope(Context ctx) {
        // Both checks are needed: the preference token can be cleared by logout() while Play
        // Services still remembers the account and its granted scopes.
        if (!isLoggedIn()) return false;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ctx);
        return account != null && GoogleSignIn.hasPermissions(account,
                new Scope("https://www.googleapis.com/auth/gmail.send"));
    }

    /**
     * Ask the user to grant the Gmail send scope. Result arrives in the activity's
     * onActivityResult under {@link #RC_GMAIL_SCOPE}.
     */
    public void requestGmailScope(Activity activity) {
        // With no signed-in account, this falls back to a plain Drive login, which arms a restore
        // and turns off the Gmail chain, instead of asking for the scope.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            login(activity);
            return;
        }
        GoogleSignIn.requestPermissions(activity, RC_GMAIL_SCOPE, account,
                new Scope("https://www.googleapis.com/auth/gmail.send"));
    }

    /**
     * Resolve which Google account name to use. The saved account name wins over the last
     * signed-in one. Null when both are empty.
     */
    public static String pickAccount(String savedAccountName, String lastSignedInName) {
        // Values are trimmed before the checks. For example, ("  ", "acct1") gives "acct1", (" a
        // ", "b") gives "a", and two blank values give null.
        String saved = savedAccountName == null ? "" : savedAccountName.trim();
        String lastSignedIn = lastSignedInName == null ? "" : lastSignedInName.trim();
        if (!saved.isEmpty()) return saved;
        if (!lastSignedIn.isEmpty()) return lastSignedIn;
        return null;
    }

    public static Account resolveAccount(Context ctx) {
        String savedName = SharedPrefSettings.GOOGLE_DRIVE_ACCOUNT_NAME.get();
        GoogleSignInAccount lastSignedIn = GoogleSignIn.getLastSignedInAccount(ctx);
        Account fromSignIn = lastSignedIn != null ? lastSignedIn.getAccount() : null;
        String name = pickAccount(savedName, fromSignIn != null ? fromSignIn.name : null);
        if (name == null) return null;
        // Reuses the Play Services Account when its name matches the chosen one ignoring case; for
        // example, saved "Acct" with signed-in "acct" returns the signed-in object. Otherwise a
        // new Account is built from the name.
        if (fromSignIn != null && fromSignIn.name.equalsIgnoreCase(name)) {
            return fromSignIn;
        }
        return new Account(name, GOOGLE_ACCOUNT_TYPE);
    }

    /**
     * The Android account type used for Google accounts.
     */
    static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /** Points the Drive and Gmail clients at another server (stubs/ LocalGoogleServer); unset on a phone. */
    public static final String ROOT_URL_PROPERTY = "workclock.google.rootUrl";

    /** The servers' root URL: Google's own unless {@link #ROOT_URL_PROPERTY} is set. */
    static String rootUrl(String googleRootUrl) {
        // Falls back to the given Google root when the property is unset.
        return System.getProperty(ROOT_URL_PROPERTY, googleRootUrl);
    }

    /** Build a credential for the given scope using the resolved account. */
    public static GoogleAccountCredential buildCredential(Context ctx, String scope) {
        Account account = resolveAccount(ctx);
        if (account == null) return null;
        // Uses the same property as rootUrl, so a redirected server also gets
        // LocalGoogleCredential in place of the OAuth2 credential.
        GoogleAccountCredential credential = System.getProperty(ROOT_URL_PROPERTY) != null
                ? new LocalGoogleCredential(ctx, scope)
                : GoogleAccountCredential.usingOAuth2(ctx, Collections.singleton(scope));
        credential.setSelectedAccount(account);
        return credential;
    }

    /**
     * A human-readable message for a Drive/Gmail failure. Re-auth problems get a
     * "sign in again" instruction.
     */
    public static String describeError(Context ctx, Throwable t) {
        // The order matters. A consent intent wins and gives the approve-access text, then re-auth
        // errors give the sign-in-again text, then a non-blank message is used. Otherwise the
        // result is the class name, for example "IOException", or "Unknown error" for null.
        if (recoveryIntentOf(t) != null) {
            return ctx.getString(R.string.googleApproveAccess);
        }
        if (isReauthError(t)) {
            return ctx.getString(R.string.googleSignInAgain);
        }
        String msg = t == null ? null : t.getMessage();
        if (msg != null && !msg.trim().isEmpty()) {
            return msg;
        }
        return t == null ? "Unknown error" : t.getClass().getSimpleName();
    }

    /**
     * Whether a sign-in error message should be shown: false for empty messages and for
     * codes 12501 and 8.
     */
    public static boolean shouldShowSignInError(String message) {
        if (message == null || message.trim().isEmpty()) {
            return false;
        }
        // "Code: 12501" is matched anywhere, but "Code: 8" only at the end. So "Auth Error Code:
        // 80" is still shown, and so is code 8 once a hint has been appended.
        return !message.contains("Code: 12501") && !message.endsWith("Code: 8");
    }

    /** True when the saved credentials can no longer be used and the account must sign in again. */
    public static boolean isReauthError(Throwable t) {
        // Walks the cause chain from the outermost exception inward, and the first matching type
        // decides. A GooglePlayServicesAvailabilityException or a Play Services availability error met before an auth type makes the
        // result false, even if an auth type sits deeper in the chain.
        for (Throwable current = t; current != null; current = current.getCause()) {
            if (current instanceof GooglePlayServicesAvailabilityException) {
                return false;
            }
            if (current instanceof GooglePlayServicesAvailabilityIOException) {
                return false;
            }
            if (current instanceof GoogleAuthIOException) {
                return true;
            }
            if (current instanceof GoogleAuthException) {
                return true;
            }
            // An IllegalArgumentException whose message contains "must not be empty" also counts
            // as needing sign-in again.
            String message = current.getMessage();
            if (current instanceof IllegalArgumentException && message != null
                    && message.contains("must not be empty")) {
                return true;
            }
            // Stops the walk if a Throwable reports itself as its own cause, which would otherwise
            // loop forever.
            if (current == current.getCause()) {
                break;
            }
        }
        return false;
    }

    /** The consent/recovery intent carried by the exception chain, or null. */
    public static Intent recoveryIntentOf(Throwable t) {
        // Walks from the outermost cause inward, and the first non-null intent wins; a match that
        // carries a null intent is skipped and the walk continues.
        for (Throwable current = t; current != null; current = current.getCause()) {
            if (current instanceof UserRecoverableAuthIOException) {
                Intent intent = ((UserRecoverableAuthIOException) current).getIntent();
                if (intent != null) {
                    return intent;
                }
            }
            // A GooglePlayServicesAvailabilityException is never used as a recovery source. isReauthError also returns false for it,
            // so describeError falls through to its message.
            if (current instanceof UserRecoverableAuthException
                    && !(current instanceof GooglePlayServicesAvailabilityException)) {
                Intent intent = ((UserRecoverableAuthException) current).getIntent();
                if (intent != null) {
                    return intent;
                }
            }
            if (current == current.getCause()) {
                break;
            }
        }
        return null;
    }

    // Process-wide single-slot store for the pending consent intent and the jobs to run
    // once the consent dialog is approved or cancelled.
    private static volatile android.content.Intent pendingRecovery;
    /**
     * pendingRetry and pendingCancel are set together in launchAuthRecovery and cleared together
     * in handleRecoveryResult, so they always belong to the same consent request.
     */
    private static volatile Runnable pendingRetry;
    private static volatile Runnable pendingCancel;

    /** Remember the consent intent for a 401 so the user can fix it later, not just right now. */
    public static void rememberRecovery(Throwable t) {
        // The newest intent replaces an older one, but a failure that has no intent leaves the
        // stored one in place.
        android.content.Intent intent = recoveryIntentOf(t);
        if (intent != null) {
            pendingRecovery = intent;
        }
    }

    public static boolean hasPendingRecovery() {
        return pendingRecovery != null;
    }

    /** Start the pending OAuth consent dialog; {@code retryAfterGrant} reruns the fetch on approval. */
    public static boolean launchAuthRecovery(android.app.Activity activity, Runnable retryAfterGrant) {
        // With no cancel job, a cancelled dialog runs nothing.
        return launchAuthRecovery(activity, retryAfterGrant, null);
    }

    /**
     * Start the pending OAuth consent dialog.
     *
     * @param retryAfterGrant      reruns the fetch when access is approved
     * @param escalateAfterCancel  runs when the consent dialog is cancelled
     */
    public static boolean launchAuthRecovery(android.app.Activity activity,
                                             Runnable retryAfterGrant,
                                             Runnable escalateAfterCancel) {
        // Take and clear: the intent is dropped even when the launch is refused because the
        // activity is null or finishing, and later calls return false until rememberRecovery
        // stores a new one.
        android.content.Intent intent = pendingRecovery;
        pendingRecovery = null;
        if (intent == null || activity == null || activity.isFinishing()) {
            return false;
        }
        try {
            // Stored before the dialog opens so the result always finds the newest jobs.
            GoogleDriveManager.pendingRetry = retryAfterGrant;
            GoogleDriveManager.pendingCancel = escalateAfterCancel;
            activity.startActivityForResult(intent, RC_AUTH_RECOVERY);
            return true;
        } catch (Exception e) {
            // If the launch throws, the jobs are cleared so a later RC_AUTH_RECOVERY result cannot
            // run them.
            GoogleDriveManager.pendingRetry = null;
            GoogleDriveManager.pendingCancel = null;
            return false;
        }
    }

    /**
     * Run whatever the last consent request asked for. Called from the activity for both approval
     * and cancellation.
     */
    public static boolean handleRecoveryResult(int requestCode, int resultCode) {
        if (requestCode != RC_AUTH_RECOVERY) {
            return false;
        }
        // Any result other than RESULT_OK, including a cancel, selects the cancel job.
        boolean approved = resultCode == android.app.Activity.RESULT_OK;
        Runnable job = approved ? pendingRetry : pendingCancel;
        // Clearing both keeps the store a single slot.
        pendingRetry = null;
        pendingCancel = null;
        if (job != null) {
            try {
                // The job runs on the thread that delivers the activity result, and any exception
                // it throws is swallowed, so true is still returned.
                job.run();
            } catch (Exception ignored) {
                // ignore errors from post-grant callbacks
            }
        }
        // True only means the request code belonged to this class, whether or not a job ran.
        return true;
    }

}
