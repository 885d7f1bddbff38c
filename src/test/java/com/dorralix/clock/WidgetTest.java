/*
 * Creates the three home-screen widget providers through Robolectric's AppWidgetManager shadow.
 * Each button is pressed by sending its provider the matching action as a broadcast, and the text
 * is read back from the views the shadow rendered. The clock state lives in MySharedPreferences,
 * so a press on one widget, or a ClockManager call made elsewhere, must show on every widget. The
 * last test checks WidgetPinHelper's launcher pin request and its fallback toast.
 */
package com.dorralix.clock;

import static com.dorralix.clock.ClockTestSupport.WORK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.controllers.ClockManager;
import com.dorralix.widget.WidgetBigClock;
import com.dorralix.widget.WidgetClock;
import com.dorralix.widget.WidgetPinHelper;
import com.dorralix.widget.WidgetSmallClock;
import com.dorralix.worksclocks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widgets: painted by their providers, and their buttons clocking in and out. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Context context;
    private MySharedPreferences prefs;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ClockTestSupport.addWork(context);
        prefs = new MySharedPreferences(context);
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    private void press(Class<?> provider, String action) {
        // An explicit intent naming the provider class reaches just that provider; idling the main
        // looper then lets it finish repainting before the caller reads the views.
        context.sendBroadcast(new Intent(context, provider).setAction(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int widgetId, int viewId) {
        // getViewFor returns the view the shadow built from the provider's latest update, so this
        // reads what the widget currently displays.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void ringWidgetShowsStateAndItsChipsClockInPauseAndOut() {
        // createWidget runs the provider's first update, so the stopped state is already painted
        // when it is read.
        int id = widgets.createWidget(WidgetClock.class, R.layout.widget_clock_ring);
        assertEquals(context.getString(R.string.startClock), text(id, R.id.widgetClockStatus));
        assertEquals(WORK, text(id, R.id.widgetClockWorkName));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widgetClockPauseWrap).getVisibility());

        press(WidgetClock.class, WidgetClock.ACTION_ENTER_EXIT);
        assertTrue(prefs.getClickEnter(WORK));
        assertTrue(text(id, R.id.widgetClockStatus).startsWith(context.getString(R.string.enterHour)));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widgetClockPauseWrap).getVisibility());

        press(WidgetClock.class, WidgetClock.ACTION_BREAK);
        assertTrue(text(id, R.id.widgetClockStatus).startsWith(context.getString(R.string.pause)));

        press(WidgetClock.class, WidgetClock.ACTION_ENTER_EXIT);
        assertFalse(prefs.getClickEnter(WORK));
        assertEquals(1, ClockTestSupport.shifts(context).size());
        assertEquals(context.getString(R.string.startClock), text(id, R.id.widgetClockStatus));
    }

    @Test
    public void bigAndSmallWidgetsToggleTheClockAndAreRepaintedAfterAChangeElsewhere() {
        int big = widgets.createWidget(WidgetBigClock.class, R.layout.widget_big_clock);
        int small = widgets.createWidget(WidgetSmallClock.class, R.layout.widget_small_clock);
        assertEquals(WORK, text(small, R.id.txWorkName_Widget_small));

        // The small widget uses its own action string. Its press clocks in, and the big widget,
        // which was never pressed, is repainted too.
        press(WidgetSmallClock.class, "enterActionSmall");
        assertTrue(prefs.getClickEnter(WORK));
        assertTrue(text(big, R.id.txOnCLock_Widget_big).startsWith(context.getString(R.string.enterHour)));

        press(WidgetBigClock.class, "breakAction");
        // As on the clock page, a paused state is stored as breakManually false.
        assertFalse(prefs.getBoolean(WORK + "breakManually"));
        assertTrue(text(big, R.id.txOnCLock_Widget_big).startsWith(context.getString(R.string.pause)));

        // Clocking out directly through ClockManager, with no widget pressed, must still repaint
        // the big widget and show the work-complete toast.
        new ClockManager(context, null).startEnterOrExit(true);
        assertFalse(prefs.getClickEnter(WORK));
        assertEquals(context.getString(R.string.startClock), text(big, R.id.txOnCLock_Widget_big));
        assertEquals(context.getString(R.string.workComplete), ShadowToast.getTextOfLatestToast());

        press(WidgetBigClock.class, "enterAction");
        assertTrue(prefs.getClickEnter(WORK));
    }

    @Test
    public void pinningAsksTheLauncherOrSaysItCannot() {
        widgets.setRequestPinAppWidgetSupported(true);
        // With pinning supported, a request shows no toast and makes isWidgetAdded report true.
        // With pinning unsupported, the request shows the widgetPinUnsupported toast instead.
        assertFalse(WidgetPinHelper.isWidgetAdded(context));
        WidgetPinHelper.requestPin(context);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(WidgetPinHelper.isWidgetAdded(context));

        widgets.setRequestPinAppWidgetSupported(false);
        WidgetPinHelper.requestPin(context);
        assertEquals(context.getString(R.string.widgetPinUnsupported), ShadowToast.getTextOfLatestToast());
    }
}
