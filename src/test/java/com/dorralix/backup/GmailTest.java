/*
 * Walks the Gmail consent flow, then a report mail sent as the app sends it. Signing in with only
 * the Drive scope makes the first ensure ask: the confirm dialog leads to a consent activity
 * started with RC_GMAIL_SCOPE, and its result supplies both scopes. A second ensure then runs the
 * send, which builds the Excel report and mails it as an attachment through the local server.
 */
package com.dorralix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorralix.google_drive.GmailPermission;
import com.dorralix.google_drive.GmailSender;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.google_drive.LocalGoogleCredential;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Gmail consent, then a report mailed with its attachment as FragReportStructure sends it. */
@RunWith(RobolectricTestRunner.class)
public class GmailTest extends BackupTestBase {

    @Test
    public void consentThenManualMailWithTheReport() throws Exception {
        signIn(DRIVE_FILE);
        addShift("Office", 3, 6, 2024);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] sent = {null};
        // The send builds the Excel report, takes its file and mails it, recording the callback's
        // ok and error in sent.
        Runnable send = () -> {
            BackUpExcel excel = new BackUpExcel(act, 5, 2024).setAnalyticsExportMode("send");
            excel.CreateExcelFile();
            File attachment = excel.fileIsValid();
            GmailSender.send(act, new String[]{"boss@example.com"}, act.getString(R.string.autoEmailSubjectRange, "June 2024"),
                    act.getString(R.string.autoEmailBodyRange, "June 2024"), attachment, (ok, err) -> sent[0] = ok + ":" + err);
        };

        // Without the Gmail scope this call asks for consent, shown through the confirm dialog.
        GmailPermission.ensure(act, GmailPermission.ACTION_MANUAL_SEND, send);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btnPositive).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(GoogleDriveManager.RC_GMAIL_SCOPE, consent.requestCode);
        // The scope is still missing until the consent activity returns its result.
        assertFalse(GoogleDriveManager.get().hasGmailSendScope(act));
        shadowOf(act).receiveResult(consent.intent, Activity.RESULT_OK,
                LocalGoogleCredential.signIn(act, "Dana Levi", "dana@example.com", DRIVE_FILE, GMAIL_SEND));
        assertTrue(GoogleDriveManager.get().hasGmailSendScope(act));

        // With the scope now present, ensure goes on to the send.
        GmailPermission.ensure(act, GmailPermission.ACTION_MANUAL_SEND, send);
        waitFor(() -> sent[0] != null);
        assertEquals("true:null", sent[0]);
        String mime = server.sentMessages.get(0);
        assertTrue(mime.contains("To: boss@example.com\r\n"));
        // The Excel attachment is sent with its own MIME type and Base64 encoding.
        assertTrue(mime.contains("Content-Type: application/vnd.ms-excel; name=\""));
        assertTrue(mime.contains(".xls\"\r\nContent-Transfer-Encoding: base64"));
    }
}
