/*
 * Reads, writes and clears NFC tags for one Activity through foreground dispatch. The host must
 * forward onCreate, onResume, onPause and onNewIntent to the matching onActivity methods; without
 * an NFC adapter, resume and pause do nothing. Each tag intent is handled once: processIntent
 * picks clear, write or read from the armed state, runs the tag I/O on a new thread, and posts the
 * result to the listener on the main thread. Clear mode stays on until setClearTag(false), while
 * text given to writeText is used for one tag.
 */
package com.dorralix.Nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NfcManager {



    /**
     * Sixteen zero bytes, the size of one Mifare Classic block, written over each data block when
     * clearing.
     */
    private static final byte[] CLEAR_DATA = new byte[16];
    private static final byte[] KEY_DEFAULT = MifareClassic.KEY_DEFAULT;
    private final Activity activity;
    /**
     * Every listener callback goes through this handler, so it runs on the main thread, not on the
     * I/O thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PendingIntent pendingIntent;
    private NfcAdapter nfcAdapter;
    /**
     * The I/O thread never reads these flags directly, only the copies processIntent takes before
     * starting it.
     */
    private volatile boolean clearTag = false;
    private volatile String writeText = null;
    private OnTagListenerCallbacks mListener;


    /**
     * All four run on the main thread; onTagRemoved signals a successful clear, and a failed clear
     * arrives through onTagWriteError.
     */
    public interface OnTagListenerCallbacks {
        void onTagRead(String readText);
        void onTagWritten();
        void onTagWriteError(NFCWriteException e);
        void onTagRemoved();
    }

    public NfcManager(Activity act, OnTagListenerCallbacks listener) {
        activity = act;
        mListener = listener;
    }

    public void onActivityCreate() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter == null) {
            return;// NFC not available on this device
        }

        // The intent targets this same Activity class; SINGLE_TOP with CLEAR_TOP lets a running
        // instance get the tag through onNewIntent instead of a new instance being started.
        Intent intent = new Intent(activity, activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flags;
        // From Android 12 a PendingIntent must declare its mutability; it must be mutable because
        // the system adds the tag extras when it fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ (API 31)
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        pendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
    }

    public void onActivityResume() {
        if (nfcAdapter == null) return;

        try {
            // Null filters and tech lists make every tag go to this Activity while it is in the
            // foreground.
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Handles a tag intent that started the Activity or was last set on it; processIntent
        // clears the action, so a later resume does not handle the same tag again.
        processIntent(activity.getIntent());
    }

    public void onActivityPause() {
        if (nfcAdapter == null) return;
        try {
            // Foreground dispatch must be turned off before the Activity leaves the foreground, so
            // this belongs in onPause.
            nfcAdapter.disableForegroundDispatch(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onActivityNewIntent(Intent intent) {
        // onNewIntent comes before onResume; the stored intent is seen again on resume, but its
        // action is already cleared, so the tag is handled once.
        activity.setIntent(intent);
        processIntent(intent);
    }

    /** Arms a write of the given text to the next scanned tag. */
    public void writeText(String text) {
        // Replaces any earlier armed text; if clear mode is on when the tag arrives, clearing wins
        // and this text is discarded.
        this.writeText = text;
    }


    private static boolean isNfcAction(String action) {
        // A null action matches none of the three, so such intents are ignored.
        return NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action);
    }

    private void processIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (!isNfcAction(action)) return;;

        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        //--One-shot: clear the action so any re-delivery won't re-trigger the same branch
        intent.setAction(null);

        // The action is cleared before this check, so an NFC intent without a tag is consumed too.
        if (tag == null) return;

        //--capture the armed state immediately
        final boolean doClear = clearTag;
        // Clear takes precedence over write, and the armed text is discarded even when the tag is
        // cleared; clearTag is not reset, so the next tag is cleared as well.
        final String toWrite = writeText;

        //--Reset the pending write so it is done only once
        writeText = null;

        //--Do the blocking I/O off the main thread
        new Thread(new Runnable() {
            // Connect, read and write calls block, so a new thread runs them for each tag; the
            // branch depends only on the captured copies.
            @Override public void run() {
                if (doClear) {
                    handleClear(tag);
                } else if (toWrite != null) {
                    handleWrite(tag, toWrite);
                } else {
                    handleRead(tag);
                }
            }
        }, "nfc-tag-io").start();
    }

    private void handleRead(Tag tag) {
        // No callback is made when the tag has no readable text or the read fails.
        String text = readTagText(tag);
        if (text == null) return;
        post(new Runnable() {
            @Override public void run() {
                if (mListener != null) mListener.onTagRead(text);
            }
        });
    }


    private void handleWrite(Tag tag, String text) {

        // The record is a MIME record whose type is application/ followed by the package name,
        // with an empty id and the text as UTF-8 payload.
        String domain = "application/" + activity.getPackageName();
        NdefRecord rec = new NdefRecord(
                NdefRecord.TNF_MIME_MEDIA,
                domain.getBytes(StandardCharsets.UTF_8),
                new byte[0],
                text.getBytes(StandardCharsets.UTF_8)
        );
        NdefMessage msg = new NdefMessage(rec);
        Ndef ndef = Ndef.get(tag);
        // A tag with NDEF support is written here and the method returns; the formatting path
        // below is only for tags without it.
        if (ndef != null) {
            try {
                ndef.connect();
                if (!ndef.isWritable()) throw new NFCWriteException(NFCWriteException.NFCErrorType.ReadOnly);
                // Comparing the encoded size with the tag capacity first makes a too-small tag
                // report NoEnoughSpace instead of a generic failure.
                if (ndef.getMaxSize() < msg.toByteArray().length)
                    throw new NFCWriteException(NFCWriteException.NFCErrorType.NoEnoughSpace);
                ndef.writeNdefMessage(msg);
                //--success
                postWriteSuccess();
            } catch (NFCWriteException e) {
                postWriteError(e);
            } catch (TagLostException tl) {
                postWriteError(new NFCWriteException(NFCWriteException.NFCErrorType.tagLost, tl));
            } catch (FormatException fe) {
                postWriteError(new NFCWriteException(NFCWriteException.NFCErrorType.formattingError, fe));
            } catch (Exception e) {
                postWriteError(new NFCWriteException(NFCWriteException.NFCErrorType.unknownError, e));
            } finally {
                closeQuietly(ndef);
            }
            return;
        }

        android.nfc.tech.NdefFormatable formatable = android.nfc.tech.NdefFormatable.get(tag);
        // A tag with neither NDEF nor NDEF formatting support cannot be written and reports
        // noNdefError.
        if (formatable == null) {
            postWriteError(new NFCWriteException(NFCWriteException.NFCErrorType.noNdefError));
            return;
        }
        try {
            formatable.connect();
            // format(msg) formats the tag for NDEF and writes the first message in one step.
            formatable.format(msg);
            postWriteSuccess();
        } catch (TagLostException tl) {
            postWriteError(new NFCWriteException(NFCWriteException.NFCErrorType.tagLost, tl));
        } catch (FormatException fe) {
            postWriteError(new NFCWriteException(NFCWriteException.NFCErrorType.formattingError, fe));
        } catch (Exception e) {
            postWriteError(new NFCWriteException(NFCWriteException.NFCErrorType.unknownError, e));
        } finally {
            closeQuietly(formatable);
        }
    }

    private void handleClear(Tag tag) {
        // Try Mifare Classic first, then fall back to NDEF
        boolean ok = clearMifareClassic(tag);
        // clearMifareClassic returns false for non-Mifare tags, when no sector accepts the default
        // key, and on I/O errors, and each case leads to the NDEF attempt.
        if (!ok) ok = clearNdefTag(tag);

        if (ok) {
            post(new Runnable() {
                @Override public void run() {
                    if (mListener != null) mListener.onTagRemoved();
                }
            });
        } else {
            // A failed clear uses the write-error callback with unknownError and no cause.
            postWriteError(new NFCWriteException(NFCWriteException.NFCErrorType.unknownError));
        }
    }

    private boolean clearNdefTag(Tag tag) {
        // The empty message holds one TNF_EMPTY record; null type, id and payload are accepted for
        // that type and treated as empty.
        NdefMessage empty = new NdefMessage(new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null));
        Ndef ndef = Ndef.get(tag);
        // When the tag has NDEF, its result is final; a failed write here does not go on to
        // formatting.
        if (ndef != null) {
            try {
                ndef.connect();
                ndef.writeNdefMessage(empty);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                closeQuietly(ndef);
            }
        }
        // Try formatting as NDEF
        android.nfc.tech.NdefFormatable formatable = android.nfc.tech.NdefFormatable.get(tag);
        if (formatable != null) {
            try {
                formatable.connect();
                formatable.format(empty);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                closeQuietly(formatable);
            }
        }
        return false;
    }

    /** Zeroes the data blocks of every Mifare Classic sector readable with the default key A; sector trailers and block 0 are left intact. */
    private boolean clearMifareClassic(Tag tag) {
        // Tags without Mifare Classic support return false at once, which sends handleClear to the
        // NDEF path.
        MifareClassic mc = MifareClassic.get(tag);
        if (mc == null) return false;
        try {
            mc.connect();
            int sectors = mc.getSectorCount();
            boolean anyAuth = false;
            for (int sector = 0; sector < sectors; sector++) {
                // Sectors that refuse the default key are skipped. Success needs at least one
                // sector to accept it; otherwise the NDEF fallback runs. On a 1K card (16 sectors
                // of 4 blocks) up to 47 blocks are zeroed.
                boolean auth = mc.authenticateSectorWithKeyA(sector, KEY_DEFAULT);
                if (!auth) continue;
                anyAuth = true;
                int firstBlock = mc.sectorToBlock(sector);
                // getBlockCountInSector is 4 for sectors below 32 and 16 for the larger sectors of
                // a 4K card, so the trailer index i is 3 or 15.
                for (int i = 0; i < mc.getBlockCountInSector(sector); i++) {
                    int block = firstBlock + i;
                    boolean isTrailer = (i == mc.getBlockCountInSector(sector) - 1);
                    boolean isBlock0  = (block == 0);
                    // Skip sector trailers and the manufacturer block
                    if (isTrailer || isBlock0) continue;
                    mc.writeBlock(block, CLEAR_DATA);
                }
            }
            return anyAuth;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(mc);
        }
    }

    /**
     * Returns the first record's text, or null when the tag has no NDEF, no message or no records,
     * or the read throws.
     */
    private String readTagText(Tag tag) {
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) return null;
        try {
            ndef.connect();
            NdefMessage msg = ndef.getNdefMessage();
            if (msg == null) return null;
            NdefRecord[] recs = msg.getRecords();
            if (recs == null || recs.length == 0) return null;
            return decodeRecord(recs[0]); // simple: first record
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(ndef);
        }
    }

    /**
     * Records written by handleWrite are MIME records, so they take the plain UTF-8 path at the
     * end and return the same text that was written.
     */
    private String decodeRecord(NdefRecord rec) {
        byte[] payload = rec.getPayload();
        if (payload == null || payload.length == 0) return null;

        // TNF well-known TEXT?
        if (rec.getTnf() == NdefRecord.TNF_WELL_KNOWN &&
                Arrays.equals(rec.getType(), NdefRecord.RTD_TEXT)) {
            // First byte = status (bit7 UTF-16 flag, bits0-5 lang length)
            int status = payload[0];
            // payload[0] is a signed byte that sign-extends, but the 0x80 and 0x3F masks still
            // read bit 7 and the low six bits; bit 6 is ignored.
            boolean isUtf16 = (status & 0x80) != 0;
            int langLen = status & 0x3F;
            String enc = isUtf16 ? "UTF-16" : "UTF-8";
            try {
                // Text starts after the status byte and the language code: status 0x02 with code
                // en and payload length 8 gives offset 3 and length 5. If the language length runs
                // past the payload, the constructor throws and the catch decodes the whole
                // payload, status byte included, as UTF-8.
                return new String(payload, 1 + langLen, payload.length - 1 - langLen, enc);
            } catch (Exception e) {
                return new String(payload, StandardCharsets.UTF_8);
            }
        }

        // Generic/unknown types: decode UTF-8
        return new String(payload, StandardCharsets.UTF_8);
    }

    // ===== Helpers =====

    private void post(Runnable r) {
        // Queues the runnable on the main looper; the I/O thread returns at once without waiting
        // for the listener.
        mainHandler.post(r);
    }

    private void postWriteSuccess() {
        post(new Runnable() {
            @Override public void run() {
                if (mListener != null) mListener.onTagWritten();
            }
        });
    }

    private void postWriteError(final NFCWriteException e) {
        post(new Runnable() {
            @Override public void run() {
                if (mListener != null) mListener.onTagWriteError(e);
            }
        });
    }

    /**
     * One overload per tag technology; an error while closing is ignored, so it cannot replace the
     * result already posted.
     */
    private static void closeQuietly(Ndef x) {
        try { x.close(); } catch (Exception ignore) {}
    }

    private static void closeQuietly(NdefFormatable x) {
        try { x.close(); } catch (Exception ignore) {}
    }

    private static void closeQuietly(MifareClassic x) {
        try { x.close(); } catch (Exception ignore) {}
    }

    public boolean isClearTag() {
        return clearTag;
    }

    /**
     * Stays in effect for every later tag until set to false; while it is on, armed text is
     * discarded instead of written.
     */
    public void setClearTag(boolean clearTag) {
        this.clearTag = clearTag;
    }

    public void undoWriteText() {
        // Disarms a pending write before a tag arrives; once processIntent has captured the text,
        // this does not affect that tag.
        writeText = null;
    }

    public void setListener(OnTagListenerCallbacks listener) {
        // Posted callbacks read mListener when they run, so results not yet delivered go to this
        // listener, or are dropped if it is null.
        mListener = listener;
    }
}
