/*
 * Builds an android.nfc.Tag backed by a dynamic proxy for the INfcTag service, so app code reading
 * or writing NDEF through the platform classes reaches this object. ndefWrite stores the message
 * in content and ndefRead returns it, so a write followed by a read gives back what was written.
 * text() decodes the first record's payload for assertions, and discovered() wraps the tag in the
 * intent a foreground activity receives.
 */
package com.dorralix.main;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

/**
 * Test stand-in for a writable NDEF tag held to the phone: a Tag whose NFC-service side keeps
 * what is written to it and reads it back. Robolectric has no tag service of its own.
 */
final class FakeNfcTag {

    /**
     * The field is volatile because the proxy may run on whichever thread the app does NFC I/O on,
     * while the test reads it from its own thread.
     */
    volatile NdefMessage content;
    private final Tag tag;

    FakeNfcTag(NdefMessage content) {
        this.content = content;
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[]{INfcTag.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "ndefWrite":
                            // args[1] is the message being written, and 0 is returned as the
                            // success status.
                            this.content = (NdefMessage) args[1];
                            return 0;
                        case "ndefRead":
                            return this.content;
                        default:
                            Class<?> type = method.getReturnType();
                            // Every other call returns a plain default: true for boolean, 0 for
                            // int, and null for anything else.
                            return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                    }
                });
        Bundle ndef = new Bundle();
        // Ndef reads these extras to report the tag as writable, type 2, with room for 512 bytes.
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, content);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 512);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        tag = new Tag(new byte[]{4, 3, 2, 1}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 1, 0L, service);
        // Robolectric's connect() does not tell the tag which technology is connected.
        tag.setConnectedTechnology(TagTechnology.NDEF);
    }

    /** A tag holding the text as the app writes it (its own MIME type). */
    static FakeNfcTag holding(String text) {
        // The message is a single MIME record with an empty id and the text as its UTF-8 payload.
        return new FakeNfcTag(new NdefMessage(new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
                "application/com.dorralix.worksclocks".getBytes(StandardCharsets.UTF_8), new byte[0],
                text.getBytes(StandardCharsets.UTF_8))));
    }

    /** What the system delivers to the foreground activity when the tag is held to the phone. */
    Intent discovered() {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    String text() {
        // Only the first record is read, and empty content gives null.
        return content == null ? null : new String(content.getRecords()[0].getPayload(), StandardCharsets.UTF_8);
    }
}
