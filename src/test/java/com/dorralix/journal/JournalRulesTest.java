/*
 * There are three independent checks. A Calculator is driven key by key. A TaskList runs over
 * stored shifts, and its bottom-bar totals are captured through its listener. AdapterWorkingDay's
 * and ListZoom's scale rules are checked last. The calculator keeps one expression across calls
 * until selectAc clears it, so each of its assertions depends on what was typed before.
 */
package com.dorralix.journal;

import static com.dorralix.journal.JournalTestSupport.addShift;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorralix.CustomViews.ListView.ListZoom;
import com.dorralix.adapters.AdapterWorkingDay;
import com.dorralix.calculator.Logic.Calculator;
import com.dorralix.controllers.TaskList;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Rules the journal rests on: calculator expressions, period totals and the zoom threshold. */
@RunWith(RobolectricTestRunner.class)
public class JournalRulesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Maps each character to one key press: '~' is plus-minus, '<' the right-arrow key and '='
     * equals; other characters are ignored. Returns the displayed expression after the last key.
     */
    private static String type(Calculator c, String keys) {
        for (char k : keys.toCharArray()) {
            if (Character.isDigit(k)) c.selectDigit(k - '0');
            else if (k == '.') c.selectDecimal();
            else if (k == '+') c.selectAdd();
            else if (k == '-') c.selectSubtract();
            else if (k == '*') c.selectMultiply();
            else if (k == '/') c.selectDivide();
            else if (k == '(') c.selectLeftParenthesis();
            else if (k == ')') c.selectRightParenthesis();
            else if (k == '~') c.selectPlusMinus();
            else if (k == '<') c.selectRightArrow();
            else if (k == '=') c.selectEquals();
        }
        return c.getExpression();
    }

    @Test
    public void calculatorPrecedenceParenthesesSignsAndDivisionByZero() {
        Calculator c = new Calculator(context);
        // The display uses × for *. After = the result is 14, so 3 × 4 is worked out first.
        assertEquals("2+3×4", type(c, "2+3*4"));
        assertEquals("14", type(c, "="));
        // Typing after a result starts a new expression, and a number after a closing parenthesis
        // multiplies: (2+3) × 4 = 20.
        assertEquals("20", type(c, "(2+3)4="));
        c.selectAc();
        // 4.5 × 2.5 / 1.5 = 7.5 and 10 − 7.5 = 2.5; plus-minus then negates the result, shown with
        // the − sign.
        assertEquals("2.5", type(c, "10-4.5*2.5/1.5="));
        assertEquals("−2.5", type(c, "~"));
        c.selectAc();
        assertEquals("0.5", type(c, ".5+=")); // the trailing operator is dropped
        c.selectAc();
        // Division by zero shows Error, and the next digit replaces it.
        assertEquals("Error", type(c, "7/0="));
        assertEquals("5", type(c, "5"));
        c.selectAc();
        // The right-arrow key removes the last digit here.
        assertEquals("12", type(c, "123<"));
    }

    @Test
    public void periodTotalsAddBonusesAndMonthlyRideOnce() throws Exception {
        ClockMath setting = new ClockMath();
        setting.setWorkName(JournalTestSupport.WORK);
        setting.setMyRideType(1);
        setting.setMyRide(100f);
        // Ride type 1 with 100 is the monthly ride the expected total adds once for the period.
        new DbHandler(context).addSetting(true, null, setting);
        // Both the work name and the March 2026 period are set before the TaskList is built.
        new com.dorralix.Preferences.MySharedPreferences(context).putString("workName", JournalTestSupport.WORK);
        JournalTestSupport.showPeriod(context, 3, 2026);
        addShift(context, 3, 3, 8, 8, "");
        addShift(context, 4, 3, 8, 4, "");
        DbHandler db = new DbHandler(context);
        ArrayList<ClockModel> rows = db.getAll(3, 2026, JournalTestSupport.WORK, DbHandler.SORT_LIST.DATE, "");
        db.addBonus(50f, rows.get(0).getId(), true);
        // The flag sets the sign: true adds 50 and false takes 20 off, as the expected total
        // shows.
        db.addBonus(20f, rows.get(1).getId(), false);

        // An array, because the anonymous listener can only capture effectively final locals.
        // execute runs asynchronously, so the test waits for the wage slot to fill.
        final CharSequence[] bar = new CharSequence[3];
        new TaskList("test", context, true, new TaskList.OnFinishTaskListListener() {
            public void onFinishedLoadData(ArrayList<ClockModel> list) { }

            public void onUpdateBottomBarResult(CharSequence wage, String hours, String shifts) {
                bar[0] = wage;
                bar[1] = hours;
                bar[2] = shifts;
            }

            public void listIsEmpty(int size) { }
        }).execute();
        JournalTestSupport.waitFor(() -> bar[0] != null);
        // 320 + 160 + 50 - 20 + the monthly ride 100
        assertTrue(bar[0].toString(), bar[0].toString().contains("610"));
        // 8 + 4 hours, over 2 shifts.
        assertTrue(bar[1].toString(), bar[1].toString().contains("12"));
        assertTrue(bar[2].toString().endsWith("2"));
    }

    @Test
    public void zoomSwitchesToCardsAtThresholdAndBackWithHysteresis() {
        // An empty list and a null third argument: only the scale logic is used.
        AdapterWorkingDay adapter = new AdapterWorkingDay(context, new ArrayList<>(), null);
        // Below 1.5 the rows stay a list; at 1.5 they switch to cards.
        adapter.setScale(1.45f);
        assertFalse(adapter.isCardMode());
        adapter.setScale(1.5f);
        assertTrue(adapter.isCardMode());
        // 1.45 keeps cards once they are on, and 1.4 turns them off. The way back has a lower
        // threshold, so small scale changes near 1.5 do not flip the layout.
        adapter.setScale(1.45f);
        assertTrue(adapter.isCardMode());
        adapter.setScale(1.4f);
        assertFalse(adapter.isCardMode());
        // clamp caps an over-large scale at MAX_SCALE, and isBigZone turns true somewhere between
        // 1.2 and 1.3.
        assertEquals(ListZoom.MAX_SCALE, ListZoom.clamp(5f), 0f);
        assertTrue(ListZoom.isBigZone(1.3f));
        assertFalse(ListZoom.isBigZone(1.2f));
    }
}
