/*
 * Shared set-up for the backup tests: each test gets the application context and a fresh local
 * Drive/Gmail server, stopped afterwards. Subclasses call signIn with the OAuth scopes they need,
 * addShift to place data in the app's database, and waitFor to let background work finish while
 * the main looper keeps running.
 */
package com.dorralix.backup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.database.DbHandler;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.google_drive.LocalGoogleCredential;
import com.dorralix.google_drive.LocalGoogleServer;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

/** Shared set-up of the backup tests: the local Drive/Gmail server and a signed-in account. */
public abstract class BackupTestBase {
    /**
     * OAuth scope strings passed to signIn: Drive file access, and Gmail sending for the mail
     * tests.
     */
    static final String DRIVE_FILE = "https://www.googleapis.com/auth/drive.file";
    static final String GMAIL_SEND = "https://www.googleapis.com/auth/gmail.send";

    protected Context ctx;
    protected LocalGoogleServer server;

    @Before
    public void startServer() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // A new server per test keeps the uploaded files and sent messages of one test out of the
        // next.
        server = LocalGoogleServer.start(0);
        // The daily backup App schedules at start-up stays out of the way unless a test turns it on.
        SharedPrefSettings.AUTO_BACKUP.set(false);
    }

    @After
    public void stopServer() {
        // Stopping the server after every test, failures included, keeps one test's server from
        // outliving it.
        server.stop();
    }

    /** Signs in as Play services would answer the sign-in screen, handled by the app's own code. */
    protected void signIn(String... scopes) throws Exception {
        Intent result = LocalGoogleCredential.signIn(ctx, "Dana Levi", "dana@example.com", scopes);
        // The result intent goes through the app's own sign-in handler, so the stored account is
        // set up as in real use.
        GoogleDriveManager.get().handleSignInResult(result, null);
    }

    /** A work with one shift on the given date, typed as the app types every saved shift (ClockManager, Activity_AddManually). */
    protected void addShift(String work, int day, int month, int year) {
        // A work setting is saved before the shift, so the work also exists as a named work.
        ClockModel setting = new ClockModel(work, 8f, 40f);
        new DbHandler(ctx).addSetting(true, work, setting);
        ClockModel shift = new ClockModel();
        shift.setWorkName(work);
        shift.setDateDay(day);
        shift.setDateMonth(month);
        shift.setDateYear(year);
        shift.setComment("backup test");
        new ShiftTypeKeyWord(ctx);
        shift.setShiftType(ShiftTypeKeyWord.MORNING);
        new DbHandler(ctx).addDay(shift);
    }

    /** Runs the main looper until the condition holds (background threads finish), at most 20 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 passes of 50 ms give the 20 s limit; idling each pass runs callbacks that background
        // threads post to the main looper.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final idle runs anything posted just as the condition became true; a timeout is left
        // for the caller's assertions to report.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
