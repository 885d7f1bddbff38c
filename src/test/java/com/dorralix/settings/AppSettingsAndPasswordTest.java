/*
 * Robolectric tests of the app settings screen and the password lock. The screen is opened through
 * the intent that MainActivity.openAppSettingFragment sends, and its views are reached through the
 * fragment tagged fragmentSettingApp. The tests check four things: edits stay out of the
 * preferences until the save tick is pressed, a theme change keeps them, a saved language does not
 * count as an edit, and a password saved here sends the launcher to a lock screen that accepts
 * only the right code. Setup and teardown switch SettingsTestSupport's spinner handling on and off
 * in a pair.
 */
package com.dorralix.settings;

import static com.dorralix.settings.SettingsTestSupport.click;
import static com.dorralix.settings.SettingsTestSupport.dialogClick;
import static com.dorralix.settings.SettingsTestSupport.idle;
import static com.dorralix.settings.SettingsTestSupport.open;
import static com.dorralix.settings.SettingsTestSupport.pickAction;
import static com.dorralix.settings.SettingsTestSupport.sentIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.worksclocks.ActivityMainApplication;
import com.dorralix.worksclocks.Activity_password;
import com.dorralix.worksclocks.FragmentBaseContainer;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The app settings screen (MainActivity.openAppSettingFragment) and the password lock it sets. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsAndPasswordTest {

    /**
     * Application context, set again before each test.
     */
    private Context context;
    /**
     * Preferences read back after each save to check what was actually stored.
     */
    private MySharedPreferences prefs;

    @Before
    public void setUp() {
        // Switched on before any screen opens and off again in tearDown, so it covers only these
        // tests.
        SettingsTestSupport.realSpinnerSelection(true);
        context = RuntimeEnvironment.getApplication();
        prefs = new MySharedPreferences(context);
        SettingsTestSupport.addWork(context, 0);
        // the sound toggle plays raw/blup2
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        // Runs before the spinner switch is turned off, in the reverse order of setUp.
        SettingsTestSupport.close();
        SettingsTestSupport.realSpinnerSelection(false);
    }

    private FragmentBaseContainer openScreen() {
        return open(sentIntent(MainActivity::openAppSettingFragment));
    }

    private static View root(FragmentBaseContainer a) {
        // The views belong to the fragment, not the activity. After the screen is recreated, this
        // must be called again on the new activity.
        return a.getSupportFragmentManager().findFragmentByTag("fragmentSettingApp").getView();
    }

    @Test
    public void editsAreHeldUntilSaveAndSurviveTheThemeChange() throws InterruptedException {
        FragmentBaseContainer activity = openScreen();
        View root = root(activity);
        View saveTick = root.findViewById(R.id.toolbar_customize_save_button);
        // The save tick stays hidden until something is changed.
        assertEquals(View.GONE, saveTick.getVisibility());

        boolean soundsBefore = prefs.getBoolean("musicOn");
        // Each section header is clicked to reach its rows. The sound box then flips, and spinner
        // position 2 picks a language.
        click(root, R.id.settingHeaderTitleSystem);
        click(root, R.id.checkSounds);
        click(root, R.id.settingHeaderTitleLocal);
        ((Spinner) root.findViewById(R.id.spLang)).setSelection(2);
        idle();
        assertEquals(View.VISIBLE, saveTick.getVisibility());
        // The stored value is still the old one, so the edit is held and not saved.
        assertEquals(soundsBefore, prefs.getBoolean("musicOn"));

        // country and currency through the searchable list
        SettingsTestSupport.waitFor(() -> root.findViewById(R.id.spCountries).getVisibility() == View.VISIBLE);
        click(root, R.id.spCountries);
        ((EditText) SettingsTestSupport.dialogView(R.id.currencyPicker_search)).setText("Japan");
        ListView list = SettingsTestSupport.dialogView(R.id.currencyPicker_list);
        // Picks the first entry left after the "Japan" search.
        shadowOf(list).performItemClick(0);
        idle();
        String shown = ((TextView) root.findViewById(R.id.spCountries)).getText().toString();
        // The field shows the country name, four spaces, then the currency. The part after the
        // spaces is what must end up saved as the currency.
        assertTrue(shown.startsWith("Japan    "));

        // the dark theme recreates the screen, carrying the unsaved edits over
        click(root, R.id.btnChangeTheme);
        // Action 1 of the theme chooser is saved later as themeStyle 1. The screen is recreated,
        // so the new root comes from SettingsTestSupport.current().
        pickAction(1);
        View newRoot = root(SettingsTestSupport.current());
        assertEquals(View.VISIBLE, newRoot.findViewById(R.id.toolbar_customize_save_button).getVisibility());

        click(newRoot, R.id.toolbar_customize_save_button);
        assertEquals(!soundsBefore, prefs.getBoolean("musicOn"));
        // Spinner position 2 saves the language "en", while the locale follows the country pick.
        assertEquals("en", prefs.getString("language"));
        assertEquals(1, prefs.getInt("themeStyle"));
        assertTrue(prefs.getLocal().startsWith("ja_JP"));
        assertEquals(shown.substring("Japan    ".length()), prefs.getCurrency());
    }

    @Test
    public void aSavedLanguageShowsNoSave_andOtherEditsKeepIt() {
        // The language position and code are stored as if already saved, so opening the screen
        // shows no change.
        prefs.putLangPositionSetting(2);
        prefs.putString("language", "en");
        View root = root(openScreen());
        View saveTick = root.findViewById(R.id.toolbar_customize_save_button);
        assertEquals(View.GONE, saveTick.getVisibility());

        click(root, R.id.settingHeaderTitleSystem);
        click(root, R.id.checkSounds);
        click(root, R.id.toolbar_customize_save_button);
        // Saving a different edit keeps the stored language position at 2.
        assertEquals(2, prefs.getLangPositionSetting());
    }

    @Test
    public void aPasswordSetInSettingsLocksTheAppUntilTheRightCode() {
        View root = root(openScreen());
        click(root, R.id.settingHeaderTitleSecurity);
        click(root, R.id.checkSecurity);
        ((EditText) SettingsTestSupport.dialogView(R.id.dialog_setpassword_first)).setText("1234");
        ((EditText) SettingsTestSupport.dialogView(R.id.dialog_setpassword_second)).setText("1234");
        dialogClick(R.id.passwordSave);
        // The dialog's save only holds the code. The code reaches the preferences when the tick is
        // pressed.
        assertEquals("", prefs.getString("password"));
        click(root, R.id.toolbar_customize_save_button);
        assertEquals("1234", prefs.getString("password"));

        // With a stored password, the launcher starts the lock screen, whose intent is read from
        // the recorded start.
        ActivityMainApplication launcher = Robolectric.buildActivity(ActivityMainApplication.class).setup().get();
        Intent lock = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Activity_password.class.getName(), lock.getComponent().getClassName());

        Activity_password screen = Robolectric.buildActivity(Activity_password.class, lock).setup().get();
        // Four digits matching the code are pressed without OK. The lock screen then finishes and
        // starts MainActivity.
        for (int key : new int[]{R.id.one, R.id.two, R.id.three, R.id.four}) {
            screen.findViewById(key).performClick();
        }
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // The password is stored directly, without the settings screen.
        prefs.putString("password", "1234");
        Activity_password screen = Robolectric.buildActivity(Activity_password.class).setup().get();
        // Four nines and then OK. The wrong code shows the error text, the screen stays open and
        // nothing is started.
        for (int key : new int[]{R.id.nine, R.id.nine, R.id.nine, R.id.nine, R.id.passwordOk}) {
            screen.findViewById(key).performClick();
        }
        assertEquals(context.getString(R.string.worngPassword),
                ((TextView) screen.findViewById(R.id.passwordTitleStatus)).getText().toString());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
