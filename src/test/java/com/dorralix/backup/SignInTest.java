/*
 * Walks the Drive account flow through MainActivity's drawer header. The Drive button starts the
 * sign-in activity for a result, and a result carrying a LocalGoogleCredential sign-in is fed
 * back. The header must then show that account's name and email. Logging out through its
 * confirmation dialog must leave GoogleDriveManager signed out and hide the account container.
 */
package com.dorralix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

/** Sign in from the drawer header's Drive button; the header shows the account; log out clears it. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends BackupTestBase {

    @Test
    public void signInShowsTheAccountAndLogoutClearsIt() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = MainActivity.getSettingListView(act);
        // The drawer's adapter wraps a header, so position 0 of the HeaderViewListAdapter yields
        // the header view whose buttons and labels are checked below.
        View header = ((HeaderViewListAdapter) drawer.getAdapter()).getView(0, null, drawer);

        header.findViewById(R.id.navigation_btn_google_drive).performClick();
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(GoogleDriveManager.RC_SIGN_IN, started.requestCode);

        // Robolectric hands this to the activity as if the started sign-in screen had returned
        // RESULT_OK with the credential's intent data.
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK,
                LocalGoogleCredential.signIn(act, "Dana Levi", "dana@example.com", DRIVE_FILE));
        waitFor(() -> true);
        assertEquals("Dana Levi", ((TextView) header.findViewById(R.id.navigation_displayName)).getText().toString());
        assertEquals("dana@example.com", ((TextView) header.findViewById(R.id.navigation_email)).getText().toString());

        header.findViewById(R.id.navigation_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btnPositive).performClick();
        assertFalse(GoogleDriveManager.get().isLoggedIn());
        assertEquals(View.GONE, header.findViewById(R.id.header_container_account).getVisibility());
    }
}
