/*
 * Runs FragClock inside a bare AppCompatActivity for the Cafe work from ClockTestSupport and
 * presses its buttons as a user would. The tests check the stored preferences, the shifts in
 * DbHandler and the dialogs that appear. Wall-clock time is steered by shifting the default time
 * zone, and the main looper is idled or advanced so that posted timer ticks run. Each test calls
 * openClockPage, so any preference the page should read at start must be written before that call.
 */
package com.dorralix.clock;

import static com.dorralix.clock.ClockTestSupport.WORK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.dorralix.CustomViews.clock_progress.HoloCircularProgressBar;
import com.dorralix.Dialog.DialogActionList;
import com.dorralix.Dialog.DialogBonus;
import com.dorralix.Dialog.DialogComment;
import com.dorralix.Dialog.DialogEditClock;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.model.ClockModel;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.FragClock;
import com.dorralix.worksclocks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/** The clock page: FragClock in its activity, driven through its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ClockPageTest {

    /**
     * The JVM defaults are captured here and put back in tearDown, because setLocalTime and the
     * locale test change process-wide settings that would otherwise leak into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private Context context;
    private MySharedPreferences prefs;
    private AppCompatActivity activity;
    private FragClock fragment;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ClockTestSupport.addWork(context);
        prefs = new MySharedPreferences(context);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private void openClockPage() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new FragClock();
        // commitNow attaches the fragment synchronously, so its view exists as soon as this
        // returns; the idle then runs whatever the fragment posted while starting.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    @Test
    public void clockInRunsTimerAndRing_clockOutStoresShiftAndOffersComment() {
        prefs.putWriteCommentAfterShiftExit(true);
        ClockTestSupport.setLocalTime(12, 0);
        openClockPage();

        view(R.id.btn_enter_exit).performClick();
        // Advancing the looper by two seconds lets the running timer post its ticks, so the
        // elapsed text reads 00:00:0x and the ring shows some progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(prefs.getClickEnter(WORK));
        assertEquals(View.VISIBLE, view(R.id.txTime).getVisibility());
        assertTrue(((TextView) view(R.id.txTime)).getText().toString().startsWith("00:00:0"));
        assertTrue(((HoloCircularProgressBar) view(R.id.holoCircularProgressBar)).getProgress() > 0f);

        // Only the zone changes, so the real elapsed time stays at a few seconds while the wall
        // clock jumps from 12:00 to 14:30. The stored shift is therefore 2 h 30 min, and at 40 an
        // hour 2.5 × 40 = 100.
        ClockTestSupport.setLocalTime(14, 30);
        view(R.id.btn_enter_exit).performClick();
        assertFalse(prefs.getClickEnter(WORK));
        List<ClockModel> shifts = ClockTestSupport.shifts(context);
        assertEquals(1, shifts.size());
        assertEquals(12, shifts.get(0).getEnterHour());
        assertEquals(2, shifts.get(0).getTotalHour());
        assertEquals(30, shifts.get(0).getTotalMin());
        assertEquals(100f, shifts.get(0).getPrice(), 0.01f);
        // The comment dialog is expected because putWriteCommentAfterShiftExit(true) was stored
        // before the page opened.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogComment);
    }

    /**
     * Native graphics mode makes View.draw rasterize real pixels, which the bitmap check below
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ringTrackShowsOnThePage_eachShownButtonHasItsOwnWord() {
        openClockPage();
        View ring = view(R.id.holoCircularProgressBar);
        int page = Utils.getColorFromThemeAttr(activity, R.attr.bg_color);
        Bitmap drawn = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap starts filled with the theme's page colour. After drawing, the pixel at the
        // horizontal centre, 4 pixels from the top, must differ, so the ring's track is painted
        // where it sits on the page.
        drawn.eraseColor(page);
        ring.draw(new Canvas(drawn));
        assertNotEquals(page, drawn.getPixel(ring.getWidth() / 2, 4));

        int[] labels = {R.id.clockLabelSeekDay, R.id.clockLabelBreak, R.id.clockLabelEnterExit, R.id.clockLabelQuickShift};
        Set<String> words = new HashSet<>();
        for (int id : labels) words.add(((TextView) view(id)).getText().toString());
        assertEquals(4, words.size());
        // The break label stays INVISIBLE until a clock-in, and is VISIBLE once a second has
        // passed after one.
        assertEquals(View.INVISIBLE, view(R.id.clockLabelBreak).getVisibility());
        view(R.id.btn_enter_exit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view(R.id.clockLabelBreak).getVisibility());
    }

    @Test
    public void breakPausesAndResumes_editingStartMovesItEarlier() {
        ClockTestSupport.setLocalTime(9, 0);
        openClockPage();
        view(R.id.btn_enter_exit).performClick();

        // The first press pauses, storing breakManually as false, and the second resumes. The
        // pause lasted under a minute, so totalBreak stays 0.
        view(R.id.btnManualBreak).performClick();
        assertFalse(prefs.getBoolean(WORK + "breakManually"));
        assertTrue(((TextView) view(R.id.txOnCLock)).getText().toString().startsWith(context.getString(R.string.pause)));
        view(R.id.btnManualBreak).performClick();
        assertTrue(prefs.getBoolean(WORK + "breakManually"));
        assertEquals(0, prefs.getInt(WORK + "totalBreak"));

        long startedAt = prefs.getLastTimeEnteredInMillisecond(WORK);
        view(R.id.txOnCLock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogEditClock);
        TimePicker picker = dialog.findViewById(R.id.dial_editClockTimeEnter);
        picker.setCurrentHour(8);
        picker.setCurrentMinute(0);
        dialog.findViewById(R.id.dial_editClock_save).performClick();
        assertEquals(8, prefs.getInt(WORK + "enterHour"));
        long moved = startedAt - prefs.getLastTimeEnteredInMillisecond(WORK);
        // Moving the start from 09:00 to 08:00 moves the stored start time back by an hour; the 59
        // to 61 minute window allows for seconds that pass during the test.
        assertTrue(moved > 59 * 60_000L && moved < 61 * 60_000L);
    }

    @Test
    public void quickShiftStoresPresetShift_bonusIsAddedToIt() {
        prefs.putQuickShiftTime(WORK, 7, 0, 16, 0, true);
        openClockPage();
        // The quick-shift button is visible because a preset was stored before the page opened.
        assertEquals(View.VISIBLE, view(R.id.btnQuickShift).getVisibility());

        view(R.id.btnQuickShift).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<ClockModel> shifts = ClockTestSupport.shifts(context);
        assertEquals(1, shifts.size());
        assertEquals(9, shifts.get(0).getTotalHour());
        // 07:00 to 16:00 is 9 hours, and 9 × 40 = 360. The shift is stored at once, and the clock
        // is not left running.
        assertEquals(360f, shifts.get(0).getPrice(), 0.01f);
        assertFalse(prefs.getClickEnter(WORK));

        new DialogBonus(activity, shifts.get(0).getId(), 0, 0, true, null);
        // Constructing DialogBonus is enough to put it on screen, since it is the latest dialog
        // straight afterwards.
        Dialog bonus = ShadowDialog.getLatestDialog();
        ((EditText) bonus.findViewById(R.id.dial_bEditText)).setText("25");
        ((Button) bonus.findViewById(R.id.dial_bBtnAddBonus)).performClick();
        assertEquals(25f, ClockTestSupport.shifts(context).get(0).getAddMoney(), 0.01f);
    }

    @Test
    public void sickDayCountBlocksClockInAndAsks() {
        // A Hebrew locale is set before the page opens, and a sick-day counter of 2 is stored. The
        // clock-in press then does not start the clock, and a DialogActionList appears instead.
        Locale.setDefault(new Locale("iw", "IL"));
        prefs.putCounterSickDays(WORK, 2);
        openClockPage();

        view(R.id.btn_enter_exit).performClick();
        assertFalse(prefs.getClickEnter(WORK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogActionList);
    }

    @Test
    public void removeAdsStartsPurchase_unpaidKeepsTextAndBanner() {
        openClockPage();
        view(R.id.txRemoveAds).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Without a completed purchase, the remove-ads text and the banner stay visible, and the
        // banner holds one child view.
        assertEquals(View.VISIBLE, view(R.id.txRemoveAds).getVisibility());
        ViewGroup banner = (ViewGroup) view(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
    }
}
