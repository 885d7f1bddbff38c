/*
 * Tests MainActivity's work picker, date chip, pager, back handling and the prompts shown after a
 * list load. Each test starts from afterFirstStart, seeds works and shifts through
 * MainTestSupport, launches, and calls settle after each change so posted work finishes before the
 * checks. Some state is static on MainActivity (viewPager, refreshToolbarDateChip) and the rest is
 * read back from preferences. hasText walks the view tree to find a label.
 */
package com.dorralix.main;

import static com.dorralix.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The main screen: the work picker and date chip, the pager and back, the prompts after a load. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void firstStartDone() {
        afterFirstStart();
    }

    @Test
    public void workPickerSwitchesWorkAndList_dateChipGoesBackToToday() throws Exception {
        addWork("Second");
        addShiftThisMonth("Second", 3);
        MainActivity main = launch().get();
        // Only the second work has a shift, so the first work shows zero reports.
        assertTrue(hasText(main.getWindow().getDecorView(), "Reports: 0"));

        Spinner picker = main.findViewById(R.id.mSpinnerWorkPicker);
        // Position 1 is the second work added.
        picker.setSelection(1);
        settle();
        assertEquals("Second", pref().getCurrentWorkName());
        assertTrue(hasText(main.getWindow().getDecorView(), "Reports: 1"));

        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // month % 12 + 1 is the next month, wrapping 12 to 1. Showing any month other than the
        // current one gives the chip a background.
        pref().putInt("Secondmonth", month % 12 + 1);
        MainActivity.refreshToolbarDateChip();
        TextView chip = main.findViewById(R.id.toolbarDateChip);
        assertNotNull(chip.getBackground());

        // Tapping the chip restores the current month, clears the background and goes to page 0.
        chip.performClick();
        settle();
        assertEquals(month, pref().getInt("Secondmonth"));
        assertNull(chip.getBackground());
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
    }

    @Test
    public void backClosesDrawer_thenListGoesToClock_thenExitsOnSecondPress() throws Exception {
        MainActivity main = launch().get();
        MainActivity.viewPager.setCurrentItem(0);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();

        main.onBackPressed();
        // The drawer slides shut as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms give the slide almost a second of clock time, and the 1x1 canvas
        // is only there to draw on.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0, MainActivity.viewPager.getCurrentItem());

        // From page 0, back goes to page 1, which is the clock page.
        main.onBackPressed();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());

        // On the clock page the first back press only shows a toast; the second one finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void listHeaderFollowsTheWorkPickedInTheToolbar() throws Exception {
        addWork("Second");
        addShiftThisMonth("Second", 3);
        MainActivity main = launch().get();
        ((Spinner) main.findViewById(R.id.mSpinnerWorkPicker)).setSelection(1);
        settle();

        // other is the next month, used as a spinner position. Selecting position other saves
        // month other, so positions match month numbers.
        int other = (Calendar.getInstance().get(Calendar.MONTH) + 1) % 12 + 1;
        ((Spinner) main.findViewById(R.id.listSpMonth)).setSelection(other);
        settle();
        assertEquals(other, pref().getInt("Secondmonth"));
        // The second work's only shift is in the current month, so the other month shows zero
        // reports.
        assertTrue(hasText(main.getWindow().getDecorView(), "Reports: 0"));
    }

    @Test
    public void reopeningTheMainScreenInTheSameProcessRunsItsStartChecks() throws Exception {
        launch().pause().stop().destroy();
        // A flag set between two launches in the same process is cleared by the second launch's
        // start checks.
        Utils.NEED_TO_REFRESH_APPLICATION = true;
        launch();
        assertFalse(Utils.NEED_TO_REFRESH_APPLICATION);
    }

    @Test
    public void listLoadOffersRatingOnTheSeventhDay_onePromptAStart() throws Exception {
        for (int day = 1; day <= 7; day++) addShiftThisMonth(FIRST_WORK, day);
        // Widget pinning is made available, yet only one prompt with an actionList_title is shown,
        // and it is the one about recorded work days.
        shadowOf(AppWidgetManager.getInstance(app())).setRequestPinAppWidgetSupported(true);
        launch();

        List<String> titles = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.actionList_title);
            if (title != null) titles.add(title.getText().toString());
        }
        assertEquals(titles.toString(), 1, titles.size());
        assertTrue(titles.get(0), titles.get(0).contains("You have recorded 7 work days"));
        assertEquals(14, pref().getInt("rateCount"));
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly, stopping at
     * the first match.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
