/*
 * Builds MIME messages by hand and sends them through the Gmail API on a background thread, either
 * with one file attachment or as plain text. send and sendText first check their inputs and then
 * claim a shared static flag, so only one email operation runs at a time. On a new single-thread
 * executor they build a credential with the send scope, build the raw bytes and call
 * messages().send. Results go to the OnEmailSent listener, and describeGmailError turns failures
 * into user-facing text. resolveRecipients gathers addresses from preferences that a caller can
 * pass to send.
 */
package com.dorralix.google_drive;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.worksclocks.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class GmailSender {

    /**
     * Early validation failures call this on the caller's thread; every later result comes from
     * the executor thread. message is null on success.
     */
    public interface OnEmailSent {
        void result(boolean success, String message);
    }

    private static final String CRLF = "\r\n";
    /**
     * Shared by send and sendText; compareAndSet claims it and only the task's finally block
     * clears it.
     */
    private static final AtomicBoolean operationInProgress = new AtomicBoolean(false);

    /**
     * Each control character, non-ASCII character, quote and backslash becomes '_' so the name
     * fits inside a quoted header parameter, for example "Rapport é.xls" gives "Rapport _.xls".
     * Only an empty input falls back to "report.xls".
     */
    private static String asciiFileName(String fileName) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < fileName.length(); i++) {
            char ch = fileName.charAt(i);
            if (ch <= 31 || ch >= 127 || ch == '"' || ch == '\\') result.append('_');
            else result.append(ch);
        }
        String name = result.toString();
        return name.isEmpty() ? "report.xls" : name;
    }

    /**
     * Produces a multipart/mixed message with a base64 text part and a base64 file part. The whole
     * file is held in memory twice, as raw bytes and as base64.
     */
    private static byte[] buildMimeMessage(String[] to, String subject, String bodyText, File attachment) throws IOException {
        // The boundary comes from the file length in hex and the name's hash (a 4096-byte file
        // gives "1000"). Base64 lines never contain '-' or '_', so no encoded line can match it.
        String boundary = "----=_WorkClockPro_" + Long.toHexString(attachment.length()) + "_" + attachment.getName().hashCode();
        StringBuilder headers = new StringBuilder();
        headers.append("To: ").append(joinRecipients(to)).append(CRLF);
        headers.append("Subject: ").append(encodeHeaderWord(subject)).append(CRLF);
        headers.append("MIME-Version: 1.0").append(CRLF);
        headers.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"").append(CRLF);
        // This blank line ends the top-level headers, so the first boundary follows with an empty
        // preamble.
        headers.append(CRLF);

        String body = bodyText == null ? "" : bodyText;
        StringBuilder textPart = new StringBuilder();
        textPart.append("--").append(boundary).append(CRLF);
        textPart.append("Content-Type: text/plain; charset=\"UTF-8\"").append(CRLF);
        textPart.append("Content-Transfer-Encoding: base64").append(CRLF);
        textPart.append(CRLF);
        textPart.append(wrap64(Base64.encodeToString(body.getBytes("UTF-8"), Base64.NO_WRAP))).append(CRLF);

        String fileName = asciiFileName(attachment.getName());
        // The type depends only on the extension: ".txt" in any case is plain text and everything
        // else is labelled Excel. Locale.US keeps lowercasing stable in every locale.
        String contentType = fileName.toLowerCase(Locale.US).endsWith(".txt") ? "text/plain; charset=\"UTF-8\"" : "application/vnd.ms-excel";
        String file64 = wrap64(Base64.encodeToString(readFile(attachment), Base64.NO_WRAP));

        StringBuilder closing = new StringBuilder();
        // It starts with CRLF because file64 has no trailing line break and the delimiter must
        // begin its own line.
        closing.append(CRLF).append("--").append(boundary).append("--").append(CRLF);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(headers.toString().getBytes("UTF-8"));
        out.write(textPart.toString().getBytes("UTF-8"));
        String filePartHeaders = "--" + boundary + CRLF +
                "Content-Type: " + contentType + "; name=\"" + fileName + "\"" + CRLF +
                "Content-Disposition: attachment; filename=\"" + fileName + "\"" + CRLF +
                "Content-Transfer-Encoding: base64" + CRLF + CRLF;
        out.write(filePartHeaders.getBytes("UTF-8"));
        // The base64 text and the closing delimiter are pure ASCII, so US-ASCII bytes match their
        // UTF-8 bytes.
        out.write(file64.getBytes("US-ASCII"));
        out.write(closing.toString().getBytes("US-ASCII"));
        return out.toByteArray();
    }

    /**
     * Logs the error, passes it to GoogleDriveManager.rememberRecovery and to analytics, then
     * walks the cause chain. A UserRecoverableAuthIOException at any depth gives the permission
     * message; anything else goes to GoogleDriveManager.describeError.
     */
    public static String describeGmailError(Context context, Exception e) {
        Log.w("GmailSender", "Gmail send failed", e);
        GoogleDriveManager.rememberRecovery(e);
        try {
            // Any Throwable from analytics is swallowed so that a message is still returned.
            AnalyticsHelper.recordException(e);
        } catch (Throwable ignored) {
        }
        Throwable cause = e;
        while (cause != null) {
            if (cause instanceof UserRecoverableAuthIOException) {
                return context.getString(R.string.gmailPermissionNeeded);
            }
            // This stops the walk if an exception reports itself as its own cause.
            if (cause == cause.getCause()) break;
            cause = cause.getCause();
        }
        return GoogleDriveManager.describeError(context, e);
    }

    /**
     * Single-part variant for sendText. The recipient is trimmed and stripped of CR and LF so it
     * cannot start an extra header line.
     */
    private static byte[] buildTextMimeMessage(String to, String subject, String bodyText) throws UnsupportedEncodingException {
        StringBuilder message = new StringBuilder();
        message.append("To: ").append(to.trim().replaceAll("[\\r\\n]", "")).append(CRLF);
        message.append("Subject: ").append(encodeHeaderWord(subject)).append(CRLF);
        message.append("MIME-Version: 1.0").append(CRLF);
        message.append("Content-Type: text/plain; charset=\"UTF-8\"").append(CRLF);
        message.append("Content-Transfer-Encoding: base64").append(CRLF);
        message.append(CRLF);
        String body = bodyText == null ? "" : bodyText;
        message.append(wrap64(Base64.encodeToString(body.getBytes("UTF-8"), Base64.NO_WRAP)));
        return message.toString().getBytes("UTF-8");
    }

    // Non-ASCII header values become folded "=?UTF-8?B?...?=" encoded words.
    private static String encodeHeaderWord(String value) throws UnsupportedEncodingException {
        // Null and empty subjects both give an empty header value.
        if (value == null || value.isEmpty()) return "";
        boolean nonAscii = false;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) > 127) {
                nonAscii = true;
                break;
            }
        }
        // A pure-ASCII value is returned unchanged.
        if (!nonAscii) return value;
        byte[] bytes = value.getBytes("UTF-8");
        // 30 bytes become 40 base64 characters, which with the 12 characters of "=?UTF-8?B?" and
        // "?=" gives a 52-character encoded word.
        int chunkSize = 30;
        List<String> chunks = new ArrayList<>();
        for (int i = 0; i < bytes.length; ) {
            int end = Math.min(i + chunkSize, bytes.length);
            // Move the split back so a multi-byte character stays whole within one encoded word.
            while (end < bytes.length && end > i + 1 && (bytes[end] & 0xC0) == 0x80) end--;
            // For example, if 'é' (two bytes) starts at byte 29, bytes[30] is a continuation byte,
            // so end drops to 29 and the whole character moves to the next chunk. The end > i + 1
            // guard keeps every chunk at least one byte long, so the loop always advances.
            byte[] part = new byte[end - i];
            System.arraycopy(bytes, i, part, 0, part.length);
            chunks.add("=?UTF-8?B?" + Base64.encodeToString(part, Base64.NO_WRAP) + "?=");
            i = end;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < chunks.size(); i++) {
            if (i > 0) {
                // CRLF plus a space folds the header, so each later encoded word continues the
                // same Subject line.
                result.append(CRLF).append(" ");
            }
            result.append(chunks.get(i));
        }
        return result.toString();
    }

    /**
     * Blank and null entries are skipped and the rest are joined with ", ". If every entry is
     * blank, the To header is empty.
     */
    private static String joinRecipients(String[] recipients) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < recipients.length; i++) {
            String recipient = recipients[i] == null ? "" : recipients[i].trim();
            recipient = recipient.replaceAll("[\\r\\n]", "");
            if (!recipient.isEmpty()) {
                if (result.length() > 0) result.append(", ");
                result.append(recipient);
            }
        }
        return result.toString();
    }

    /**
     * The whole file is read into memory in 8 KB steps until read returns -1.
     */
    private static byte[] readFile(File file) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(file);
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) > 0) byteArrayOutputStream.write(buffer, 0, read);
            return byteArrayOutputStream.toByteArray();
        }
    }

    /**
     * The stored list is split on ';' or ',', trimmed, de-duplicated and capped at 3, so "a@x;
     * b@x,a@x" gives [a@x, b@x]. The user's own address is then appended if enabled and not
     * already present, which can make four.
     */
    public static String[] resolveRecipients(Context context, String monthDate) {
        List<String> recipients = new ArrayList<>();
        MySharedPreferences prefs = new MySharedPreferences(context);
        String autoRecipient = prefs.getAutoEmailRecipients(monthDate);
        if (autoRecipient != null) {
            String[] parts = autoRecipient.split("[;,]");
            for (String part : parts) {
                String value = part.trim();
                if (!value.isEmpty() && recipients.size() < 3 && !recipients.contains(value)) recipients.add(value);
            }
        }
        if (prefs.getAutoEmailSendSelf(monthDate)) {
            String email = SharedPrefSettings.EMAIL.get();
            if (email != null && !email.trim().isEmpty() && !recipients.contains(email.trim()))
                recipients.add(email.trim());
        }
        return recipients.toArray(new String[0]);
    }

    public static void send(Context context, String[] to, String subject, String bodyText,
                            File attachment, OnEmailSent listener) {
        // The checks run in this order, and none of them touches the flag or deletes the file.
        if (to == null || to.length == 0) {
            if (listener != null) listener.result(false, "No recipients");
            return;
        }
        if (attachment == null || !attachment.exists()) {
            if (listener != null) listener.result(false, "Attachment not found");
            return;
        }
        // A second caller is rejected at once rather than queued.
        if (!operationInProgress.compareAndSet(false, true)) {
            if (listener != null) listener.result(false, "Another email operation in progress");
            return;
        }

        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                String accountName = SharedPrefSettings.GOOGLE_DRIVE_ACCOUNT_NAME.get();
                // Returning inside try still runs finally, so the flag is cleared and the
                // attachment deleted here too.
                if (accountName == null || accountName.isEmpty()) {
                    if (listener != null) listener.result(false, "No Google account found");
                    return;
                }

                GoogleAccountCredential credential = GoogleDriveManager.buildCredential(
                        context, "https://www.googleapis.com/auth/gmail.send");
                if (credential == null) {
                    // A missing credential is thrown so that it takes the same describeGmailError
                    // path as API failures.
                    throw new IllegalStateException(context.getString(R.string.googleSignInAgain));
                }

                Gmail gmail = new Gmail.Builder(
                        new NetHttpTransport(),
                        new GsonFactory(), credential)
                        .setApplicationName("WorkClockPro")
                        .setRootUrl(GoogleDriveManager.rootUrl(Gmail.DEFAULT_ROOT_URL))
                        .build();

                // This is called only after the credential exists, so an unreadable file surfaces
                // as an IOException in the catch below.
                byte[] rawBytes = buildMimeMessage(to, subject, bodyText, attachment);

                Message message = new Message();
                // encodeRaw stores the bytes base64url-encoded in the message's raw field, which
                // is the form the send call expects.
                message.encodeRaw(rawBytes);

                // "me" addresses the account the credential was built for.
                gmail.users().messages().send("me", message).execute();

                if (listener != null) listener.result(true, null);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.result(false, describeGmailError(context, e));
            } finally {
                try {
                    // The attachment is deleted whether sending succeeded or failed, and any
                    // deletion error is ignored.
                    if (attachment != null) attachment.delete();
                } catch (Exception ignored) {
                }
                operationInProgress.set(false);
            }
        });
    }

    /**
     * Same flow as send, but with a single recipient, no file and nothing to delete. It shares the
     * in-progress flag, so it also blocks send and is blocked by it.
     */
    public static void sendText(Context context, String to, String subject, String body, OnEmailSent listener) {
        if (to == null || to.trim().isEmpty()) {
            if (listener != null) listener.result(false, "No recipient");
            return;
        }
        if (!operationInProgress.compareAndSet(false, true)) {
            if (listener != null) listener.result(false, "Another email operation in progress");
            return;
        }
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                String accountName = SharedPrefSettings.GOOGLE_DRIVE_ACCOUNT_NAME.get();
                if (accountName == null || accountName.isEmpty()) {
                    if (listener != null) listener.result(false, "No Google account found");
                    return;
                }
                GoogleAccountCredential credential = GoogleDriveManager.buildCredential(
                        context, "https://www.googleapis.com/auth/gmail.send");
                if (credential == null) {
                    throw new IllegalStateException(context.getString(R.string.googleSignInAgain));
                }
                Gmail gmail = new Gmail.Builder(
                        new NetHttpTransport(),
                        new GsonFactory(), credential)
                        .setApplicationName("WorkClockPro")
                        .setRootUrl(GoogleDriveManager.rootUrl(Gmail.DEFAULT_ROOT_URL))
                        .build();
                byte[] rawBytes = buildTextMimeMessage(to, subject, body);
                Message message = new Message();
                message.encodeRaw(rawBytes);
                gmail.users().messages().send("me", message).execute();
                if (listener != null) listener.result(true, null);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.result(false, describeGmailError(context, e));
            } finally {
                operationInProgress.set(false);
            }
        });
    }

    /**
     * Splits base64 text into 76-character lines joined by CRLF with no trailing break. For
     * example, 100 characters become 76, then CRLF, then 24. The capacity estimate reserves two
     * characters per full line.
     */
    private static String wrap64(String data) {
        StringBuilder wrapped = new StringBuilder(data.length() + data.length() / 76 * 2);
        for (int i = 0; i < data.length(); i += 76) {
            int end = Math.min(i + 76, data.length());
            wrapped.append(data, i, end);
            if (end < data.length()) wrapped.append(CRLF);
        }
        return wrapped.toString();
    }
}
