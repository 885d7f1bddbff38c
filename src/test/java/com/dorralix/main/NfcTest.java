/*
 * Drives MainActivity's NFC flow end to end with FakeNfcTag. A tag is written from the drawer's
 * NFC dialog, and tags are then read by handing discovery intents to the running activity through
 * newIntent. Tag input and output run on the tag's own thread, so each step waits with waitFor.
 * waitFor sleeps and advances the main looper in turns until its condition holds.
 */
package com.dorralix.main;

import static com.dorralix.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Dialog.DialogNFC;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** NFC tags: written from the drawer, read while the main screen is open. */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {

    @Test
    public void tagWrittenFromDrawer_knownTagClocksIn_unknownTagOffersToSetItAgain() throws Exception {
        afterFirstStart();
        addWork("Office");
        // The feature flag, the hardware and the adapter's enabled state are all switched on
        // before launch builds the activity.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
        ActivityController<MainActivity> main = launch();

        // Drawer position 11, header included; the cast below fails if the latest dialog is any
        // other type.
        tapDrawerRow(main.get(), 11);
        DialogNFC dialog = (DialogNFC) latestDialog();
        assertTrue(dialog.isShowing());
        ((Spinner) dialog.findViewById(R.id.mSpinnerWorkPicker)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // A blank tag: its content stays null until written, which is what the wait below watches.
        FakeNfcTag blank = new FakeNfcTag(null);
        main.newIntent(blank.discovered());
        waitFor(() -> blank.content != null);
        assertEquals("Office", blank.text());
        waitFor(() -> ((TextView) dialog.findViewById(R.id.title)).getText().toString().equals("The NFC tag is set"));
        // Two seconds of looper time let the dialog's delayed close run; it is expected closed
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());

        // The current work is set to another work first, so reading the Office tag has to switch
        // it.
        pref().putString("workName", FIRST_WORK);
        main.newIntent(FakeNfcTag.holding("Office").discovered());
        waitFor(() -> pref().getClickEnter("Office"));
        assertEquals("Office", pref().getCurrentWorkName());
        assertTrue(pref().getClickEnter("Office"));

        // A tag naming a work that does not exist ends in a DialogConfirm instead of a clock-in.
        main.newIntent(FakeNfcTag.holding("Warehouse").discovered());
        waitFor(() -> latestDialog() instanceof DialogConfirm);
        assertTrue(latestDialog().isShowing());
        assertTrue(latestDialog() instanceof DialogConfirm);
    }

    /** Runs the main looper while the tag's own thread works, until the condition holds (at most 5 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of a 20 ms sleep and 50 ms of looper time. It returns quietly when
        // the rounds run out, so the assertion that follows reports the failure.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
