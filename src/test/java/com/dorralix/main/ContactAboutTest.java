/*
 * Drives the contact and about screens reached from the main screen's drawer, plus RobotHelper's
 * topic matching. Drawer rows are tapped by index, and the intent each tap starts is taken with
 * nextStarted. That intent is then used to build the next activity, so every screen is reached
 * with the intent the app itself sent. A problem report whose text matches a help topic goes to
 * RobotPagerScreen first; one with no topic goes straight to a send intent.
 */
package com.dorralix.main;

import static com.dorralix.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorralix.Robot.RobotHelper;
import com.dorralix.Robot.RobotHelper.QUESTION_TYPE;
import com.dorralix.Robot.RobotPagerScreen;
import com.dorralix.worksclocks.Activity_About;
import com.dorralix.worksclocks.Activity_ContactUs;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contact us (help topics first, then the mail) and About, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ContactAboutTest {

    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        afterFirstStart();
        // afterFirstStart runs before the launch so it reaches the main screen rather than the
        // intro.
        main = launch().get();
    }

    @Test
    public void problemAboutATopicOpensItsHelpPages_elseTheMessageIsMailed() {
        Activity_ContactUs contact = openContact();
        // Only the problem option goes through topic matching. This text mentions NFC, so
        // QUESTION_TYPE.NFC is passed as ROBOT_ENUM.
        contact.findViewById(R.id.dial_radio_problem).performClick();
        ((EditText) contact.findViewById(R.id.dial_contact_edit)).setText("My NFC tag does not clock me in");
        contact.findViewById(R.id.submit).performClick();
        Intent help = nextStarted();
        assertEquals(RobotPagerScreen.class.getName(), startedClass(help));
        assertEquals(QUESTION_TYPE.NFC, help.getSerializableExtra("ROBOT_ENUM"));
        // The contact screen finishes once it hands off to the help pages.
        assertTrue(contact.isFinishing());

        RobotPagerScreen pages = Robolectric.buildActivity(RobotPagerScreen.class, help).setup().get();
        assertEquals("NFC tags", ((TextView) pages.findViewById(R.id.robot_title)).getText().toString());
        // The counter shows the first of three pages for this topic.
        assertEquals("1/3", ((TextView) pages.findViewById(R.id.robot_counter)).getText().toString());
        // Sending from the help pages still mails the text that was typed on the contact screen.
        pages.findViewById(R.id.robot_send).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("My NFC tag does not clock me in"));

        Activity_ContactUs again = openContact();
        again.findViewById(R.id.dial_radio_problem).performClick();
        ((EditText) again.findViewById(R.id.dial_contact_edit)).setText("The totals look wrong");
        again.findViewById(R.id.submit).performClick();
        mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Problem - "));
    }

    @Test
    public void aboutShowsTheVersionAndText() {
        // Row 16 is About.
        tapDrawerRow(main, 16);
        Activity_About about = Robolectric.buildActivity(Activity_About.class, nextStarted()).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txAboutVersion)).getText().toString());
        assertTrue(MainScreenTest.hasText(about.getWindow().getDecorView(), about.getString(R.string.about_text)));
        about.findViewById(R.id.privacy).performClick();
        // The privacy button opens the privacy_url string as the intent's data.
        assertEquals(about.getString(R.string.privacy_url), nextStarted().getDataString());
    }

    @Test
    public void robotPicksTheTopicWithMostKeywords() {
        // Matching ignores case, since BACKUP in capitals still matches. When both NFC and widget
        // appear, NFC is picked. Text with no topic gives null, which is the case that sends the
        // contact form straight to mail.
        assertEquals(QUESTION_TYPE.BACKUP, RobotHelper.findQuestionType(app(), "Lost my BACKUP on the new phone"));
        assertEquals(QUESTION_TYPE.AUTO_EMAIL, RobotHelper.findQuestionType(app(), "the email reminder never arrives"));
        assertEquals(QUESTION_TYPE.NFC, RobotHelper.findQuestionType(app(), "nfc and widget both fail"));
        assertNull(RobotHelper.findQuestionType(app(), "The totals look wrong"));
    }

    private Activity_ContactUs openContact() {
        // Row 13 is Contact us.
        tapDrawerRow(main, 13);
        return Robolectric.buildActivity(Activity_ContactUs.class, nextStarted()).setup().get();
    }
}
