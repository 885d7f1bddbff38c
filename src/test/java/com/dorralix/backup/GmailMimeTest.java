/*
 * Checks the MIME text GmailSender builds, as received by the local server. Addresses are trimmed,
 * null entries skipped and line breaks removed, so the To header stays on one line. The subject is
 * a UTF-8 Base64 encoded word, non-ASCII characters and quotes in the attachment name become
 * underscores, and the body is Base64. The attachment file is deleted after the send.
 */
package com.dorralix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorralix.google_drive.GmailSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/** The MIME message GmailSender builds: headers, encoded subject, the attachment. */
@RunWith(RobolectricTestRunner.class)
public class GmailMimeTest extends BackupTestBase {

    @Test
    public void messageCarriesHeadersEncodedSubjectAndAttachment() throws Exception {
        signIn(DRIVE_FILE, GMAIL_SEND);
        File report = new File(ctx.getCacheDir(), "דוח \"June\".txt");
        Files.write(report.toPath(), "Office: 8:00 hours".getBytes(StandardCharsets.UTF_8));
        String[] sent = {null};
        // The addresses cover a leading space, a null entry and a CR/LF sequence followed by extra
        // header text.
        GmailSender.send(ctx, new String[]{" a@example.com", null, "b@example.com\r\nBcc: x@evil.com"},
                "דוח שעות June", "body", report, (ok, err) -> sent[0] = ok + ":" + err);
        waitFor(() -> sent[0] != null);

        assertEquals("true:null", sent[0]);
        // The sender deletes the attachment file once the send completes.
        assertFalse(report.exists());
        String mime = server.sentMessages.get(0);
        // The CR/LF are dropped, so the extra text stays inside the To value and starts no header
        // of its own.
        assertTrue(mime.startsWith("To: a@example.com, b@example.comBcc: x@evil.com\r\n"));
        String subject = "=?UTF-8?B?" + Base64.getEncoder().encodeToString("דוח שעות June".getBytes(StandardCharsets.UTF_8)) + "?=";
        assertTrue(mime.contains("Subject: " + subject + "\r\n"));
        // Each non-ASCII letter and each quote in the name becomes an underscore, while the space
        // is kept.
        assertTrue(mime.contains("Content-Type: text/plain; charset=\"UTF-8\"; name=\"___ _June_.txt\"\r\n"
                + "Content-Disposition: attachment; filename=\"___ _June_.txt\"\r\n"));
        assertTrue(mime.contains(Base64.getEncoder().encodeToString("Office: 8:00 hours".getBytes(StandardCharsets.UTF_8))));
    }
}
