/*
 * Follows the app's start route. A fresh install sends MainActivity to ApplicationIntro, and
 * finishing the intro leaves exactly one first work selected on the clock page. Later launches
 * start nothing else, and the launcher activity goes to the password screen when a password is
 * stored. The intro activity is built from the very intent MainActivity started.
 */
package com.dorralix.main;

import static com.dorralix.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Robot.ApplicationIntro;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.worksclocks.ActivityMainApplication;
import com.dorralix.worksclocks.Activity_password;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The launcher's route and the first start. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @Test
    public void firstStartShowsIntro_thenClockPageWithFirstWork_nextStartGoesStraightToMain() throws Exception {
        ActivityController<MainActivity> main = launch();
        Intent intro = nextStarted();
        assertEquals(ApplicationIntro.class.getName(), startedClass(intro));

        ActivityController<ApplicationIntro> introScreen = Robolectric.buildActivity(ApplicationIntro.class, intro).setup();
        settle();
        introScreen.get().findViewById(R.id.intro_start).performClick();
        assertTrue(introScreen.get().isFinishing());
        // The main screen is paused and resumed, as happens when the intro closes over it, before
        // its state is checked.
        main.pause().resume();
        settle();

        // After the intro the currency picker flag is off, and the worker list holds FIRST_WORK
        // alone.
        assertFalse(pref().getBoolean(MySharedPreferences.SHOW_DIALOG_CURRENCY_PICKER));
        assertEquals(Arrays.asList(FIRST_WORK), Arrays.asList(AppHelper.getWorkerArray(app())));
        assertEquals(FIRST_WORK, pref().getCurrentWorkName());
        Spinner picker = main.get().findViewById(R.id.mSpinnerWorkPicker);
        assertEquals(FIRST_WORK, picker.getSelectedItem());
        assertEquals(1, MainActivity.viewPager.getCurrentItem());

        launch();
        // With the first start done, a second launch starts no other activity.
        assertNull(nextStarted());
    }

    @Test
    public void launcherOpensThePasswordScreenWhenAPasswordIsSet() {
        afterFirstStart();
        // A stored password sends the launcher to Activity_password, and the launcher finishes
        // itself.
        pref().putString("password", "1234");
        ActivityMainApplication launcher = Robolectric.buildActivity(ActivityMainApplication.class).setup().get();
        assertEquals(Activity_password.class.getName(), startedClass(nextStarted()));
        assertTrue(launcher.isFinishing());
    }
}
