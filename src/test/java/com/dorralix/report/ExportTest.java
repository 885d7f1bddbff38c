/*
 * Robolectric tests of the report export for the work given by ReportTestSupport.WORK. setUp
 * stores two known shifts and starts a LocalGoogleServer that stands in for the Google endpoints;
 * tearDown stops it. columns selects which report fields are on by boolean flags. Some tests build
 * the .xls and .txt files directly with BackUpExcel and BackUpText and read the cells and lines
 * back. Others open the export screen the way MainActivity does and press its preview, view,
 * share, save and mail controls. The mail test signs in through LocalGoogleCredential and waits
 * for the message the local server records.
 */
package com.dorralix.report;

import static com.dorralix.report.ReportTestSupport.addWork;
import static com.dorralix.report.ReportTestSupport.columns;
import static com.dorralix.report.ReportTestSupport.shift;
import static com.dorralix.report.ReportTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dorralix.backup.BackUpExcel;
import com.dorralix.backup.BackUpText;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.google_drive.LocalGoogleCredential;
import com.dorralix.google_drive.LocalGoogleServer;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.worksclocks.FragExcelSetting;
import com.dorralix.worksclocks.FragmentBaseContainer;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** The export screen (columns, preview, share, save, mail) and the .xls / .txt files it builds. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private Context ctx;
    private LocalGoogleServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        addWork(ctx);
        // Day 2: a morning shift from 08:00 to 16:30, 8 h 30 min in total, priced 340.
        shift(ctx, 2, 8, 0, 16, 30, 8, 30, ShiftTypeKeyWord.MORNING, 340f);
        // Day 4: a sick day with no times, priced 200; with day 2 this gives 2 reports, 1 work day
        // and 1 sick day in the summaries.
        shift(ctx, 4, 0, 0, 0, 0, 0, 0, ShiftTypeKeyWord.SICK, 200f);
        server = LocalGoogleServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the export screen as MainActivity.openExcelSettingFragment does. */
    private Activity openExport(int mode, int format) {
        // A plain host activity calls openExcelSettingFragment; the intent it starts is captured
        // and used to build the real FragmentBaseContainer.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.openExcelSettingFragment(host, mode, format);
        Intent sent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentBaseContainer.class, sent).setup().get();
    }

    @Test
    public void excelCellsOfKnownShifts() throws Exception {
        // date, day, enter, exit, total hours, wage and the summary rows
        columns(ctx, true, false, false, true, true, true, false, false, false, false, false, false, true, false, true, false);
        // Builds the workbook for month 3, the month the two shifts were stored in.
        File xls = new BackUpExcel(ctx, ReportTestSupport.WORK, 3, 2026).createExcelFileForMonth();
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        // Row 0 holds the headers: date in column 0, enter in column 1 and wage in column 4.
        assertEquals(ctx.getString(R.string.date), sheet.getCell(0, 0).getContents());
        assertEquals(ctx.getString(R.string.enter), sheet.getCell(1, 0).getContents());
        assertEquals(ctx.getString(R.string.wage), sheet.getCell(4, 0).getContents());
        // Dates are written day/month, so the day 2 shift reads "2/3" and fills row 1.
        assertEquals("2/3", sheet.getCell(0, 1).getContents());
        assertEquals("08:00", sheet.getCell(1, 1).getContents());
        assertEquals("16:30", sheet.getCell(2, 1).getContents());
        assertTrue(sheet.getCell(4, 1).getContents().contains("340"));
        // The sick day takes row 2, the next data row.
        assertEquals("4/3", sheet.getCell(0, 2).getContents());
        // the summary starts one blank row under the table: reports, work days, sick days
        assertEquals(ctx.getString(R.string.totalReports) + ":", sheet.getCell(0, 4).getContents());
        // Each summary label sits in column 0 with its value in column 2: 2 reports on row 4, 1
        // work day on row 5, 1 sick day on row 6.
        assertEquals("2", sheet.getCell(2, 4).getContents());
        assertEquals("1", sheet.getCell(2, 5).getContents());
        assertEquals("1", sheet.getCell(2, 6).getContents());
    }

    @Test
    public void textLinesOfKnownShifts() throws Exception {
        columns(ctx, true, false, false, true, true, false, false, false, false, false, false, false, true, false, true, false);
        // Each selected field becomes one "label: value" line, starting with the first shift's
        // date, enter, exit and daily salary.
        File txt = new BackUpText(ctx, ReportTestSupport.WORK, 3, 2026).createTextFileForMonth();
        List<String> lines = Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8);
        assertEquals(ctx.getString(R.string.date) + ": 2/3", lines.get(0));
        assertEquals(ctx.getString(R.string.enterHour) + ": 08:00", lines.get(1));
        assertEquals(ctx.getString(R.string.exitHour) + ": 16:30", lines.get(2));
        assertTrue(lines.get(3), lines.get(3).startsWith(ctx.getString(R.string.dailySalary) + ": ") && lines.get(3).contains("340"));
        // The summary lines are only checked to be present somewhere, not at fixed positions.
        assertTrue(lines.contains(ctx.getString(R.string.totalReports) + ": 2"));
        assertTrue(lines.contains(ctx.getString(R.string.worksDays) + ": 1"));
        assertTrue(lines.contains(ctx.getString(R.string.sickDays) + ": 1"));
    }

    @Test
    public void chooseColumnsPreviewShareAndSave() {
        // With the columns chosen here the preview header holds five cells.
        columns(ctx, true, true, false, true, true, true);
        Activity a = openExport(1, 0);
        TableLayout table = a.findViewById(R.id.report_preview_table);
        int cells = ((TableRow) table.getChildAt(0)).getChildCount();
        assertEquals(5, cells);
        // Ticking the break box adds one column to the header row and to the data row alike, five
        // cells becoming six.
        a.findViewById(R.id.cbExel_Break).performClick();
        assertEquals(6, ((TableRow) table.getChildAt(0)).getChildCount());
        assertEquals(6, ((TableRow) table.getChildAt(1)).getChildCount());

        // The view icon opens the built file through the app's FileProvider authority with the
        // Excel MIME type.
        a.findViewById(R.id.view_excel_file_icon).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        assertEquals("com.dorralix.worksclocks.provider", view.getData().getAuthority());

        // no Gmail send scope: the primary button shares
        ((EditText) a.findViewById(R.id.excelSend_singleEmail)).setText("boss@example.com");
        a.findViewById(R.id.excelSend_btnPrimaryAction).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("boss@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Format 0 was passed to openExport, and the attached stream is an .xls file.
        assertTrue(stream.getPath().endsWith(".xls"));

        // MediaStore's Downloads table: the first row Robolectric hands out, written into memory
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(ctx.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(ctx.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), saved);
        // Saving to the device writes through MediaStore into the stream registered above and
        // shows a success toast naming the Downloads file.
        a.findViewById(R.id.excelSend_btnSaveDevice).performClick();
        assertEquals(ctx.getString(R.string.saveToDeviceSuccess, "Download/March-2026.xls"), ShadowToast.getTextOfLatestToast());
        byte[] xls = saved.toByteArray();
        // an OLE2 compound file, as jxl writes .xls
        assertEquals((byte) 0xD0, xls[0]);
        assertEquals((byte) 0xCF, xls[1]);
    }

    @Test
    public void excelSettingsKeepThePlacesToggle() {
        // Flips the places toggle on one new settings screen, saves through the toolbar, then
        // checks a second new screen shows the same state.
        CompoundButton first = placesToggleOfNewExcelSetting();
        first.performClick();
        boolean chosen = first.isChecked();
        first.getRootView().findViewById(R.id.toolbar_customize_save_button).performClick();
        assertEquals(chosen, placesToggleOfNewExcelSetting().isChecked());
    }

    private CompoundButton placesToggleOfNewExcelSetting() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putBoolean("openExelSettingFromAppSetting", true);
        FragExcelSetting screen = new FragExcelSetting();
        screen.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView returns its view on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        return screen.getView().findViewById(R.id.cbExel_LocationMap);
    }

    @Test
    public void reportMailedThroughGmail() throws Exception {
        // Signing in with both the Drive file scope and the Gmail send scope makes the primary
        // button mail the report instead of sharing it.
        GoogleDriveManager.get().handleSignInResult(LocalGoogleCredential.signIn(ctx, "Dana Levi", "dana@example.com",
                "https://www.googleapis.com/auth/drive.file", "https://www.googleapis.com/auth/gmail.send"), null);
        columns(ctx, true, true, false, true, true, true);
        // Format 1 makes the attachment a .txt file, checked in the MIME text below.
        Activity a = openExport(1, 1);
        ((EditText) a.findViewById(R.id.excelSend_singleEmail)).setText("boss@example.com");
        a.findViewById(R.id.excelSend_btnPrimaryAction).performClick();
        // Confirming the dialog starts the send; the message reaches the local server later, so
        // the test waits for it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btnPositive).performClick();
        waitFor(() -> !server.sentMessages.isEmpty());
        String mime = server.sentMessages.get(0);
        // The raw MIME text is matched with CRLF line ends, as the headers are written.
        assertTrue(mime.contains("To: boss@example.com\r\n"));
        assertTrue(mime.contains(".txt\""));
        // The screen finishes once the mail is sent.
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
    }
}
