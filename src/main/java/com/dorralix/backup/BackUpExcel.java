/*
 * Builds a timesheet report for one work name as an .xls workbook in the app cache directory with
 * the jxl library, then shares it, saves it to Downloads, mails it or opens it in another app.
 * Each create method names the file, opens a workbook with one sheet, loads records into list and
 * work settings into listSetting, and then calls writeRows, which writes the header band, one row
 * per record and an optional summary block before closing the workbook. Which columns appear is
 * decided by per-work flags that setColumns reads from preferences when the object is built. The
 * share, save, mail and view methods find the file through myExcelFileName, which only createFile
 * sets. shareExcel and saveToDownloads build the file themselves, but sendExcel and viewExcelFile
 * need a create call to have run first. Every create call overwrites the shared workbook, sheet,
 * list and file fields.
 */
package com.dorralix.backup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.controllers.TaskList;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;
import com.dorralix.math.TimeFormatHelper;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.CurrencyText;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.FragList;
import com.dorralix.worksclocks.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * One instance serves one work name, month and year. Its fields are reused by each export, so
 * exports on the same instance must not overlap.
 */
public class BackUpExcel {

    private final Context context;
    /**
     * Created anew by each create method and closed at the end of writeRows, so a workbook object
     * is never written twice.
     */
    private WritableWorkbook workbook;
    private WorkbookSettings wbSetting;
    /**
     * The only sheet of the current workbook. Both writeRows and addSummaryRow write into it.
     */
    private WritableSheet sheet;
    /**
     * Records to write, one spreadsheet row each. The create methods replace it before calling
     * writeRows.
     */
    private ArrayList<ClockModel> list;
    /**
     * Work settings. Element 0 supplies the weekend days for the shift column, so the create
     * methods refuse to continue when this is null or empty.
     */
    private ArrayList<ClockModel> listSetting;

    TimeFormatHelper mTimeHelper;
    private final MySharedPreferences pref;
    private final ClockMath clockSet;

    private final String workName;

    private DbHandler hand;
    private String fileName;
    /**
     * Set only by createFile and read by fileIsValid. Any method that looks up the file needs a
     * create call on this instance first.
     */
    private String myExcelFileName;
    private File file;
    private File directory;
    // flags to show colum
    private boolean ShowDate = true, ShowDay = true, ShowShift = false, ShowEnterHour = true,
            ShowExitHour = true, ShowTotalHour = true, ShowExtra = false,
            ShowBreak = false, ShowMyVal = false,
            ShowRides = false, ShowBounus = false, ShowDownload = false,
            ShowTotalPrice = false, ShowNotes = false, withTotalReport = false, ShowPaid = false;
    //counter row totals
    private int XlscounterRow, countSickDay, countFreeDay, countHolyDay, countArmy;

    /**
     * Sent as the "mode" parameter of the export analytics event. It stays "manual" unless the
     * caller changes it.
     */
    private String analyticsExportMode = "manual";
    /**
     * Bonus additions and deductions summed over all written rows for the summary block. They are
     * reset at the start of every writeRows run.
     */
    private float bounusAddTotal, bounusSubTotal;
    /**
     * Used directly as an index into arrayMonth to build the month file name, so it must lie
     * within that array's range.
     */
    private final int month;
    private final int year;
    private final String[] arrayMonth;

    private final String money_symbol;
    /**
     * When non-null and non-empty, CreateExcelFile exports these rows instead of the filtered
     * list. shareExcel and saveToDownloads go through CreateExcelFile, so they follow it too.
     */
    private ArrayList<ClockModel> selectionOverride;

    /**
     * Returns this so the call can be chained before an export.
     */
    public BackUpExcel setAnalyticsExportMode(String mode) {
        this.analyticsExportMode = mode;
        return this;
    }

    /**
     * Width of the notes column in characters. noteLineCountFor also treats it as the number of
     * characters per wrapped line.
     */
    private static final int NOTES_COL_CHARS = 32;

    public static int rowHeightFor(int lines) {
        return (lines - 1) * 280 + 300;
    }

    /**
     * A shift of 24 hours or more adds two lines, because the date and day cells get a "-" line
     * and the next day's line. A remote shift adds one line for the work-from-home note. For
     * example, hours 25 with remote 1 gives 1+2+1 = 4.
     */
    public static int wrappedLineCountFor(int hours, int remote) {
        return 1 + (hours >= 24 ? 2 : 0) + (remote == 1 ? 1 : 0);
    }

    /**
     * A null or empty note counts as one line.
     */
    public static int noteLineCountFor(String note) {
        if (note == null || note.isEmpty()) {
            return 1;
        }
        // The note length is divided by the column width and rounded up, then clamped to 1..5
        // lines. A 70-character note gives ceil(2.19) = 3, and a 200-character note gives
        // ceil(6.25) = 7, clamped to 5.
        return Math.max(1, Math.min((int) Math.ceil(note.length() / (double) NOTES_COL_CHARS), 5));
    }

    /**
     * Russian uses the legacy summary layout (value in column B, label in column C, no merged
     * cells); other languages get the label merged across columns A-B with the value in column C.
     */
    public static boolean isLegacySummaryLayout(String languageCode) {
        // The comparison ignores case, and null yields the non-legacy layout.
        return languageCode != null && languageCode.equalsIgnoreCase("ru");
    }

    /**
     * Uses the stored "language" preference. When that is null or empty, it falls back to the
     * device locale's language.
     */
    private static String effectiveLangCode(MySharedPreferences prefs) {
        String lang = prefs.getString("language");
        if (lang == null || lang.isEmpty()) {
            lang = Locale.getDefault().getLanguage();
        }
        return lang;
    }

    /**
     * Re-reads the column preferences instead of using the Show flags, so the event reflects what
     * is stored now even if setColumns ran with older values.
     */
    private void logExportRun() {
        Bundle params = new Bundle();
        params.putString("mode", analyticsExportMode);
        boolean[] columns = pref.getExelColumns(workName);
        int mask = AnalyticsHelper.columnMask(columns);
        params.putInt("column_mask", mask);
        params.putString("columns", AnalyticsHelper.columnMaskName(mask));
        params.putInt("column_count", AnalyticsHelper.columnCount(columns));
        AnalyticsHelper.logEvent("excel_export_run", params);
    }

    //Constructor
    public BackUpExcel(final Context context, final int currentMonth, final int currentYear) {
        // Resolves the current work name from preferences and delegates to the full constructor.
        this(context, new MySharedPreferences(context).getCurrentWorkName(), currentMonth, currentYear);
    }

    /**
     * Order matters here: pref and workName must be set before setColumns reads the per-work
     * column flags, and pref and clockSet must exist before TimeFormatHelper is built from them.
     */
    public BackUpExcel(final Context context, final String currentWorkName, final int currentMonth, final int currentYear) {
        this.context = context;
        year = currentYear;
        month = currentMonth;
        pref = new MySharedPreferences(context);
        money_symbol = pref.getCurrency();
        workName = currentWorkName;
        hand = new DbHandler(context);
        list = new ArrayList<>();
        listSetting = new ArrayList<>();
        clockSet = new ClockMath();
        arrayMonth = context.getResources().getStringArray(R.array.monthsArray);
        setColumns();
        mTimeHelper = new TimeFormatHelper(pref, clockSet);
        // The layout is fixed once per instance from the effective language, so a later language
        // change needs a new instance.
        legacySummaryLayout = isLegacySummaryLayout(effectiveLangCode(pref));
    }

    /**
     * Packs a date into a yyyymmdd-style long, so numeric order equals calendar order. Year Y,
     * month M and day D give Y*10000+M*100+D, so day 5 of month 3 sorts after day 28 of month 2 in
     * the same year.
     */
    private static long dateKey(ClockModel row) {
        return row.getDateYear() * 10000L + row.getDateMonth() * 100L + row.getDateDay();
    }

    /**
     * Scans once for the earliest and latest record by dateKey, and the first row wins ties. It
     * uses Locale.US so the digits stay ASCII on any device. The result serves both as a file name
     * suffix and as a sheet name, and a null or empty list yields "".
     */
    public static String selectionRangeLabel(ArrayList<ClockModel> rows) {
        if (rows == null || rows.isEmpty()) {
            return "";
        }
        ClockModel min = rows.get(0);
        ClockModel max = rows.get(0);
        for (ClockModel row : rows) {
            if (dateKey(row) < dateKey(min)) {
                min = row;
            }
            if (dateKey(row) > dateKey(max)) {
                max = row;
            }
        }
        return String.format(Locale.US, "%02d.%02d.%d-%02d.%02d.%d",
                min.getDateDay(), min.getDateMonth(), min.getDateYear(),
                max.getDateDay(), max.getDateMonth(), max.getDateYear());
    }

    /**
     * Replaces the work name with the hex form of its String.hashCode, so no character of the name
     * reaches the file name. A null name is hashed as "".
     */
    private static String sanitizeForFile(String name) {
        String safe = name != null ? name : "";
        return Integer.toHexString(safe.hashCode());
    }

    /**
     * Stores the caller's list itself. Passing null or an empty list makes CreateExcelFile fall
     * back to the filtered list.
     */
    public BackUpExcel setSelection(ArrayList<ClockModel> rows) {
        selectionOverride = rows;
        return this;
    }

    /**
     * Returns null for a null or empty selection, missing work settings, a file that cannot be
     * read after writing, or any exception, which is printed.
     */
    public File createExcelFileForSelection(ArrayList<ClockModel> rows) {
        try {
            if (rows == null || rows.isEmpty()) {
                return null;
            }
            // Yields "Report_", the hashed work name, "_" and the selection's first-to-last date
            // range.
            fileName = "Report_" + sanitizeForFile(workName) + "_" + selectionRangeLabel(rows);
            file = createFile(fileName);
            wbSetting = new WorkbookSettings();
            wbSetting.setLocale(Locale.getDefault());
            workbook = Workbook.createWorkbook(file, wbSetting);
            sheet = workbook.createSheet(selectionRangeLabel(rows), 0);
            list = rows;
            hand = new DbHandler(context);
            listSetting = hand.getSetting(workName);
            // writeRows reads listSetting.get(0), so an empty settings list must stop the export
            // here.
            if (listSetting == null || listSetting.isEmpty()) {
                return null;
            }
            writeRows();
            logExportRun();
            // writeRows swallows its own write errors, so the file's existence and readability are
            // the only signal of success.
            if (file.exists() && file.canRead()) {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the file and returns nothing; callers find the result through fileIsValid. Only
     * IOException is caught here, and writeRows handles its own jxl exceptions.
     */
    public void CreateExcelFile() {
        if (selectionOverride != null && !selectionOverride.isEmpty()) {
            createExcelFileForSelection(selectionOverride);
            return;
        }
        try {
            fileName = arrayMonth[month] + "-" + year;
            // Naming has a precedence: month-year first, then the search-result name when sorted
            // by comment, then the switch, which overrides both for the PAID and UNPAID filters.
            if (FragList.IS_SORTED_BY_COMMENT()) {
                fileName = context.getResources().getString(R.string.reportSerachResult);
            }

            switch (FragList.sortBy) {
                case UNPAID:
                    fileName = context.getResources().getString(R.string.reportUnpaidResult);
                    break;
                case PAID:
                    fileName = context.getResources().getString(R.string.reportPaidResult);
                    break;
            }

            // createFile strips double quotes, so the sheet name below may differ from the stored
            // fileName only in that the quotes are already gone.
            file = createFile(fileName);
            wbSetting = new WorkbookSettings();
            wbSetting.setLocale(Locale.getDefault());
            workbook = Workbook.createWorkbook(file, wbSetting);
            sheet = workbook.createSheet(fileName, 0);
            // Rows come from TaskList rather than DbHandler, so the export follows the list's
            // current filter and sort.
            setDataToExelFile();
            logExportRun();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create an Excel file for the given month / year.
     *
     * @return File object when a file was written (can be null on error).
     */
    public File createExcelFileForMonth() {
        // Loads the month directly from DbHandler sorted by date with an empty filter, and ignores
        // any list filter or selection. Returns null on missing settings, an unreadable result or
        // any exception.
        try {
            fileName = arrayMonth[month] + '-' + year;
            file = createFile(fileName);
            wbSetting = new WorkbookSettings();
            wbSetting.setLocale(Locale.getDefault());
            workbook = Workbook.createWorkbook(file, wbSetting);
            sheet = workbook.createSheet(fileName, 0);

            hand = new DbHandler(context);
            list = hand.getAll(month, year, workName, DbHandler.SORT_LIST.DATE, "");
            listSetting = hand.getSetting(workName);
            // Settings are required even when the shift column is hidden, unlike the stricter
            // check in setDataToExelFile.
            if (listSetting == null || listSetting.isEmpty()) return null;

            writeRows();
            logExportRun();

            return (file != null && file.exists() && file.canRead()) ? file : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Create an Excel file for an arbitrary [fromDay/fromMonth/fromYear] – [toDay/toMonth/toYear] range.
     */
    public File createExcelFileForRange(int fromDay, int fromMonth, int fromYear,
                                        int toDay, int toMonth, int toYear) {

        try {
            // Two-digit day and month, full year, separated by dots, with a hyphen between the two
            // ends. Locale.US keeps the digits ASCII for the file and sheet names.
            String label = String.format(Locale.US, "%02d.%02d.%d-%02d.%02d.%d",
                    fromDay, fromMonth, fromYear, toDay, toMonth, toYear);
            fileName = "Report_" + sanitizeForFile(workName) + "_" + label;
            file = createFile(fileName);
            wbSetting = new WorkbookSettings();
            wbSetting.setLocale(Locale.getDefault());
            workbook = Workbook.createWorkbook(file, wbSetting);
            sheet = workbook.createSheet(label, 0);

            hand = new DbHandler(context);
            // The records come from DbHandler's range query, while the label above is built only
            // from the arguments.
            list = hand.getAllInRange(workName, fromDay, fromMonth, fromYear, toDay, toMonth, toYear);
            listSetting = hand.getSetting(workName);
            if (listSetting == null || listSetting.isEmpty()) return null;

            writeRows();
            logExportRun();

            return (file != null && file.exists() && file.canRead()) ? file : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only computes the path; the file appears on disk when the workbook is created. It also sets
     * myExcelFileName, which fileIsValid later uses to find the file.
     */
    public File createFile(String fileName) {
        // Double quotes are removed from the name before it is stored and used in the path.
        this.fileName = fileName.replace("\"", "");
        myExcelFileName = this.fileName + ".xls";
        directory = context.getCacheDir();

        return new File(directory, this.fileName + ".xls");

    }

    /**
     * Rebuilds the path from myExcelFileName and overwrites the file field. When the file is
     * missing or unreadable, it shows the noSdCard toast and returns null.
     */
    public File fileIsValid() {


        directory = context.getCacheDir();

        // check if the file is valid
        file = new File(directory, myExcelFileName);
        if (file.exists() && file.canRead()) {
            // everything ok
            return file;
        } else { // file is not valid
            Utils.showToast(context, context.getResources().getString(R.string.noSdCard));
            return null;
        }
    }

    /**
     * Rows come from TaskList, and the call waits on get() for its result. Any failure there
     * returns before writeRows, so the workbook is never written or closed and the file check
     * later fails.
     */
    private void setDataToExelFile() {

        try {
            list = new TaskList("setDataToExelFile", context, true, TaskList.mListInterfaceListener).execute().get();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        hand = new DbHandler(context);
        listSetting = hand.getSetting(workName);
        // writeRows reads listSetting.get(0) for the shift column.
        if (ShowShift && (listSetting == null || listSetting.isEmpty())) {
            return;
        }
        writeRows();

    }

    /**
     * Writes header row 0, then one row per record from row 1, then the optional summary, and
     * finally writes and closes the workbook. The counters and bonus totals are reset first so a
     * second run on the same instance does not add to the last one.
     */
    private void writeRows() {
        ArrayList<Integer> arrayWidthArray = new ArrayList<Integer>();
        XlscounterRow = 0;
        countSickDay = 0;
        countFreeDay = 0;
        countHolyDay = 0;
        countArmy = 0;
        bounusAddTotal = 0f;
        bounusSubTotal = 0f;

        // Reused for every cell written below.
        Label label = null;
        try {

            // Lets create a first cell to start creating columns
            WritableFont headers = new WritableFont(
                    WritableFont.ARIAL, 10, WritableFont.BOLD, false);
            // Bold, yellow, wrapped and centred. It is used for headers and also for the first
            // column of each record, so that column reads as a row label.
            WritableCellFormat cellFormatHeader = new WritableCellFormat(
                    headers);
            cellFormatHeader.setBackground(Colour.VERY_LIGHT_YELLOW);
            cellFormatHeader.setWrap(true);
            cellFormatHeader.setAlignment(Alignment.CENTRE);
            cellFormatHeader.setVerticalAlignment(VerticalAlignment.CENTRE);
            cellFormatHeader.setBorder(Border.LEFT, BorderLineStyle.THIN);
            cellFormatHeader.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
            cellFormatHeader.setBorder(Border.RIGHT, BorderLineStyle.THIN);


            WritableFont recordFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false);
            WritableCellFormat cellFormatRecords = new WritableCellFormat(
                    recordFont);

            //add left, bottom and right borders
            cellFormatRecords.setWrap(true);
            cellFormatRecords.setAlignment(Alignment.CENTRE);
            cellFormatRecords.setVerticalAlignment(VerticalAlignment.CENTRE);
            cellFormatRecords.setBorder(Border.LEFT, BorderLineStyle.THIN);
            cellFormatRecords.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
            cellFormatRecords.setBorder(Border.RIGHT, BorderLineStyle.THIN);


            WritableCellFormat salaryLabelFormat = new WritableCellFormat(headers);
            salaryLabelFormat.setBackground(Colour.VERY_LIGHT_YELLOW);
            // The legacy layout puts the label to the right of the value, so it is left-aligned;
            // otherwise the label sits left of the value and is right-aligned toward it.
            salaryLabelFormat.setAlignment(legacySummaryLayout ? Alignment.LEFT : Alignment.RIGHT);
            salaryLabelFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            salaryLabelFormat.setWrap(true);
            salaryLabelFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

            WritableCellFormat salaryValueFormat = new WritableCellFormat(recordFont);
            salaryValueFormat.setAlignment(Alignment.CENTRE);
            salaryValueFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            salaryValueFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

            // Row 0 stays as the column header band.
            sheet.setRowView(0, 580);

            // The header blocks must run in the same order as the data blocks in the loop below,
            // or headers and values fall into different columns.
            int col = 0;
            if (ShowDate) {
                // Column 0 can be used directly because the date is always the first column when
                // shown.
                arrayWidthArray.add(11); // add date width
                label = new Label(0, 0, context.getResources().getString(R.string.date), cellFormatHeader);
                sheet.addCell(label);
                col++;
            }
            if (ShowDay) {
                arrayWidthArray.add(13); // add day width
                label = new Label(col, 0, context.getResources().getString(R.string.day), cellFormatHeader);
                sheet.addCell(label);
                col++;
            }

            if (ShowShift) {
                arrayWidthArray.add(18); // add shift width
                label = new Label(col, 0, context.getResources().getString(R.string.shift), cellFormatHeader);
                sheet.addCell(label);
                col++;
            }

            if (ShowEnterHour) {
                arrayWidthArray.add(8); // add entrance width
                label = new Label(col, 0, context.getResources().getString(R.string.enter), cellFormatHeader);
                sheet.addCell(label);
                col++;
            }
            if (ShowExitHour) {
                arrayWidthArray.add(8); // add exit width
                label = new Label(col, 0, context.getResources().getString(R.string.exit), cellFormatHeader);
                sheet.addCell(label);
                col++;
            }
            if (ShowTotalHour) {
                arrayWidthArray.add(8); // add sum width
                label = new Label(col, 0, context.getResources().getString(R.string.hours), cellFormatHeader);
                sheet.addCell(label);
                col++;
            }

            // One flag controls three columns, one each for the three extra-hour totals of a
            // record.
            if (ShowExtra) {
                arrayWidthArray.add(7); // add extra width
                label = new Label(col, 0, "%", cellFormatHeader);
                sheet.addCell(label);
                col++;
            }
            if (ShowExtra) {
                arrayWidthArray.add(7); // add extra width
                label = new Label(col, 0, "%%", cellFormatHeader);
                sheet.addCell(label);
                col++;
            }
            if (ShowExtra) {
                arrayWidthArray.add(7); // add extra width
                label = new Label(col, 0, "%%%", cellFormatHeader);
                sheet.addCell(label);
                col++;
            }

            if (ShowBreak) {
                arrayWidthArray.add(9); // add break width
                label = new Label(col, 0, context.getResources().getString(R.string.breake), cellFormatHeader);
                sheet.addCell(label);
                col++;
            }

            if (ShowMyVal) {
                arrayWidthArray.add(11); // add myval width
                label = new Label(col, 0, context.getResources().getString(R.string.wageHour), cellFormatHeader);
                sheet.addCell(label);
                col++;
            }

            if (ShowRides) {
                arrayWidthArray.add(9);
                label = new Label(col, 0, context.getResources().getStringArray(R.array.arrayrRide)[0], cellFormatHeader);
                sheet.addCell(label);
                col++;
            }

            if (ShowBounus) {
                arrayWidthArray.add(11);
                label = new Label(col, 0, context.getResources().getString(R.string.addBonus), cellFormatHeader);
                sheet.addCell(label);
                col++;
            }
            if (ShowDownload) {
                arrayWidthArray.add(11);
                label = new Label(col, 0, context.getResources().getString(R.string.subBonus), cellFormatHeader);
                sheet.addCell(label);
                col++;
            }
            if (ShowTotalPrice) {
                arrayWidthArray.add(11);
                label = new Label(col, 0, context.getResources().getString(R.string.wage), cellFormatHeader);
                sheet.addCell(label);
                col++;
            }
            if (ShowPaid) {
                arrayWidthArray.add(9);
                label = new Label(col, 0, context.getResources().getString(R.string.paid), cellFormatHeader);
                sheet.addCell(label);
                col++;
            }
            // Notes is the last column, so col is not advanced. A column added after it would need
            // col++ here.
            if (ShowNotes) {
                arrayWidthArray.add(NOTES_COL_CHARS);
                label = new Label(col, 0, context.getResources().getString(R.string.comments), cellFormatHeader);
                sheet.addCell(label);
            }


            // here we set the width of every column
            for (int k = 0; k < arrayWidthArray.size(); k++) {
                // arrayWidthArray gained one entry per shown header in column order, so index k is
                // also the column index. jxl takes these widths in characters.
                sheet.setColumnView(k, arrayWidthArray.get(k));
            }

            //  WRITE DATA
            //=============
            //count counters
            float totalExta1 = 0f;
            // Only extras 1 and 2 are summed for the summary; extra 0 is shown per row but never
            // totalled.
            float totalExta2 = 0f;
            float salaryTot = 0f;

            // Each record becomes spreadsheet row i+1, because XlscounterRow is incremented before
            // the row is written.
            for (int i = 0; i < list.size(); i++) {
                int d = list.get(i).getDateDay();
                int m = list.get(i).getDateMonth();
                int y = list.get(i).getDateYear();
                String date = d + "/" + m;
                String shift = list.get(i).getShiftType();
                String day = list.get(i).getNameOfDay();
                int enterHour = list.get(i).getEnterHour();
                int enterMin = list.get(i).getEnterMin();
                int exitHour = list.get(i).getExitHour();
                int exitMin = list.get(i).getExitMin();
                int totalHour = list.get(i).getTotalHour();
                int totalMin = list.get(i).getTotalMin();
                int breakTime = list.get(i).getBreakTime();
                list.get(i).getDayType();
                String persnalMessage = list.get(i).getComment();
                list.get(i).getBreakTimeAfter();
                list.get(i).getTotalExtra();
                float sumExta0 = list.get(i).getTotalExtra0();
                float sumExta1 = list.get(i).getTotalExtra1();
                float sumExta2 = list.get(i).getTotalExtra2();
                float sumVal = list.get(i).getPrice();
                float myval = list.get(i).getMyVal();
                float ride = 0;
                // A ride value is shown only when the ride type is 0. Any other type leaves ride at
                // 0 and prints "-".
                if (list.get(i).getMyRideType() == 0) {
                    ride = list.get(i).getMyRide();
                }
                list.get(i).getWithExtra();
                list.get(i).getBasicHour();
                list.get(i).getBasicSec();
                float bounusAdd = list.get(i).getAddMoney();
                float bounusSub = list.get(i).getSubMoney();
                int paidState = list.get(i).getPaid();
                int remote = list.get(i).getRemotely();

                //sum all total salary
                salaryTot = salaryTot + sumVal;
                totalExta1 = totalExta1 + sumExta1;
                totalExta2 = totalExta2 + sumExta2;
                bounusAddTotal = bounusAddTotal + bounusAdd;
                bounusSubTotal = bounusSubTotal + bounusSub;

                //count sum
                if (shift.equals(ShiftTypeKeyWord.SICK)) {
                    countSickDay++;
                }
                if (shift.equals(ShiftTypeKeyWord.VACATION)) {
                    countFreeDay++;
                }
                if (shift.equals(ShiftTypeKeyWord.HOLIDAY_VACATION)) {
                    countHolyDay++;
                }
                if (shift.equals(ShiftTypeKeyWord.ARMY)) {
                    countArmy++;
                }

                //       =========================  date counter row X data row ==============================
                // +1 for title row
                XlscounterRow++;
                // For example, with notes shown, a 25-hour remote shift with a 100-character note
                // gets max(4, ceil(100/32)=4) = 4 lines, so a height of 3*280+300 = 1140.
                int linesInRow = wrappedLineCountFor(totalHour, remote);
                if ((ShowNotes) && persnalMessage != null && !persnalMessage.isEmpty()) {
                    linesInRow = Math.max(linesInRow, noteLineCountFor(persnalMessage));
                }
                sheet.setRowView(XlscounterRow, rowHeightFor(linesInRow));

                col = 0;
                if (ShowDate) {
                    // Lets Write some data If a shift is on multi-day add ->
                    if (totalHour >= 24) {
                        // A shift of 24 hours or more shows both dates as three lines, which is
                        // what wrappedLineCountFor counts.
                        date = date + "\n-\n" + Utils.getNextDate(d, m, y);
                    }
                    label = new Label(col, XlscounterRow, date, cellFormatHeader);
                    sheet.addCell(label);
                    col++;
                }

                if (ShowDay) {

                    // When the date column is hidden, the day becomes the first column and takes
                    // the label style.
                    WritableCellFormat dayCellFormat = cellFormatRecords;
                    if (!ShowDate) {
                        dayCellFormat = cellFormatHeader;
                    }
                    String dayForm = Utils.getDayName(context, day);

                    // If a shift is on multi-day add -> nextDay
                    if (totalHour >= 24) {
                        dayForm += "\n-\n" + Utils.getDayName(context, Utils.getNextDayName(d, m, y));
                    }

                    String remoteToday = "";
                    if (remote == 1) {
                        remoteToday = "\n(" + context.getString(R.string.work_home_short) + ")";
                    }

                    label = new Label(col, XlscounterRow, dayForm + remoteToday, dayCellFormat);
                    sheet.addCell(label);
                    col++;
                }

                if (ShowShift) {
                    // Shift text is localized by Utils using the weekend days from the first
                    // settings entry.
                    label = new Label(col, XlscounterRow, Utils.getShiftTypeSupportedLanguages(context, shift, day, pref, listSetting.get(0).getWeekendFirstDay(), listSetting.get(0).getWeekendSecDay()), cellFormatRecords);
                    sheet.addCell(label);
                    col++;
                }

                if (ShowEnterHour) {
                    label = new Label(col, XlscounterRow, ClockMath.makeFormatToClock(enterHour, enterMin), cellFormatRecords);
                    sheet.addCell(label);
                    col++;
                }

                if (ShowExitHour) {
                    label = new Label(col, XlscounterRow, ClockMath.makeFormatToClock(exitHour, exitMin), cellFormatRecords);
                    sheet.addCell(label);
                    col++;
                }

                if (ShowTotalHour) {

                    // The helper computes the shown total from hours, minutes and break time.
                    label = new Label(col, XlscounterRow, mTimeHelper.getTotalFinalHour(totalHour, totalMin, breakTime), cellFormatRecords);
                    sheet.addCell(label);
                    col++;
                }

                //  total1, total2, total3 show report for extras paid
                if (ShowExtra) {
                    // An exact zero prints "-" instead of a number; the same rule is used for
                    // breaks, rides, bonuses, wage and paid.
                    if (sumExta0 == 0.0f) {
                        label = new Label(col, XlscounterRow, "-", cellFormatRecords);
                        sheet.addCell(label);
                    } else {
                        label = new Label(col, XlscounterRow, ClockMath.formatNumber(sumExta0), cellFormatRecords);
                        sheet.addCell(label);
                    }
                    col++;
                }

                if (ShowExtra) {
                    if (sumExta1 == 0.0f) {
                        label = new Label(col, XlscounterRow, "-", cellFormatRecords);
                        sheet.addCell(label);
                    } else {
                        label = new Label(col, XlscounterRow, ClockMath.formatNumber(sumExta1), cellFormatRecords);
                        sheet.addCell(label);
                    }
                    col++;
                }

                if (ShowExtra) {
                    if (sumExta2 == 0.0f) {
                        label = new Label(col, XlscounterRow, "-", cellFormatRecords);
                        sheet.addCell(label);
                    } else {
                        label = new Label(col, XlscounterRow, ClockMath.formatNumber(sumExta2), cellFormatRecords);
                        sheet.addCell(label);
                    }
                    col++;
                }

                if (ShowBreak) {
                    if (breakTime == 0) {
                        label = new Label(col, XlscounterRow, "-", cellFormatRecords);
                        sheet.addCell(label);
                    } else {
                        label = new Label(col, XlscounterRow, breakTime + " " + context.getResources().getString(R.string.min), cellFormatRecords);
                        sheet.addCell(label);
                    }
                    col++;
                }

                if (ShowMyVal) {
                    // The hourly wage is printed even when it is zero, unlike the other money
                    // columns.
                    label = new Label(col, XlscounterRow, CurrencyText.plain(ClockMath.formatNumber(myval), money_symbol), cellFormatRecords);
                    sheet.addCell(label);
                    col++;
                }

                if (ShowRides) {
                    if (ride == 0.0f) {
                        label = new Label(col, XlscounterRow, "-", cellFormatRecords);
                        sheet.addCell(label);
                    } else {
                        label = new Label(col, XlscounterRow, CurrencyText.plain(ClockMath.formatNumber(ride), money_symbol), cellFormatRecords);
                        sheet.addCell(label);
                    }
                    col++;
                }

                if (ShowBounus) {
                    if (bounusAdd == 0) {
                        label = new Label(col, XlscounterRow, "-", cellFormatRecords);
                        sheet.addCell(label);
                    } else {
                        // Bonus amounts go through makeFormatMoney, while wage and rides use
                        // formatNumber, so their number formats can differ.
                        label = new Label(col, XlscounterRow, CurrencyText.plain(clockSet.makeFormatMoney(bounusAdd) , money_symbol), cellFormatRecords);
                        sheet.addCell(label);
                    }
                    col++;
                }

                if (ShowDownload) {
                    if (bounusSub == 0.0f) {
                        label = new Label(col, XlscounterRow, "-", cellFormatRecords);
                        sheet.addCell(label);
                    } else {
                        label = new Label(col, XlscounterRow, CurrencyText.plain(clockSet.makeFormatMoney(bounusSub), money_symbol), cellFormatRecords);
                        sheet.addCell(label);
                    }
                    col++;
                }

                if (ShowTotalPrice) {
                    if (sumVal == 0.0f) {
                        label = new Label(col, XlscounterRow, "-", cellFormatRecords);
                        sheet.addCell(label);
                    } else {
                        label = new Label(col, XlscounterRow, CurrencyText.plain(ClockMath.formatNumber(sumVal), money_symbol), cellFormatRecords);
                        sheet.addCell(label);
                    }
                    col++;
                }

                if (ShowPaid) {

                    // Any non-zero paid state prints the "paid" text.
                    if (paidState == 0) {
                        label = new Label(col, XlscounterRow, "-", cellFormatRecords);
                        sheet.addCell(label);
                    } else {
                        label = new Label(col, XlscounterRow, context.getResources().getString(R.string.paid), cellFormatRecords);
                        sheet.addCell(label);
                    }
                    col++;
                }

                if (ShowNotes) {
                    // A null or empty comment prints "-".
                    if (persnalMessage == null || persnalMessage.equals("")) {
                        label = new Label(col, XlscounterRow, "-", cellFormatRecords);
                        sheet.addCell(label);
                    } else {
                        label = new Label(col, XlscounterRow, persnalMessage, cellFormatRecords);
                        sheet.addCell(label);
                    }

                }

            }//END FOR

            // For example, with 10 records in rows 1..10, the summary starts at row 12, or row 13
            // in the legacy layout.
            if (withTotalReport) {

                // the summary starts two rows below the table, three in the legacy layout
                int cellNumber = legacySummaryLayout ? 3 : 2;
                int place = list.size() + cellNumber;

                float total1Rund = clockSet.makeRound(totalExta1);
                float total2Rund = clockSet.makeRound(totalExta2);
                int sumReports = list.size();
                // Absence days are subtracted from the record count. For example, 20 records with
                // 2 sick days and 1 vacation day give 17 work days.
                int sumWorksDay = sumReports - countFreeDay - countHolyDay - countSickDay - countArmy;
                // Built from the rounded totals, so it matches the two extra rows shown below.
                float extaSum = total1Rund + total2Rund;

                int row = place;
                // Row 0 holds the column header band, so summary rows start after the table.
                addSummaryRow(row++, context.getResources().getString(R.string.totalReports), "" + sumReports, salaryLabelFormat, salaryValueFormat);
                addSummaryRow(row++, context.getResources().getString(R.string.worksDays), "" + sumWorksDay, salaryLabelFormat, salaryValueFormat);
                addSummaryRow(row++, context.getResources().getString(R.string.sickDays), "" + countSickDay, salaryLabelFormat, salaryValueFormat);
                addSummaryRow(row++, context.getResources().getString(R.string.vacationDays), "" + countFreeDay, salaryLabelFormat, salaryValueFormat);
                addSummaryRow(row++, context.getResources().getString(R.string.holyDaysDays), "" + countHolyDay, salaryLabelFormat, salaryValueFormat);
                // The army row is written only for users marked as Israeli, although the army
                // count is collected for all users. Every row after it moves up by one when it is
                // left out.
                if (pref.isIsraeliUser()) {
                    addSummaryRow(row++, context.getResources().getString(R.string.armyDays), "" + countArmy, salaryLabelFormat, salaryValueFormat);
                }
                addSummaryRow(row++, context.getResources().getString(R.string.worksHours), clockSet.makeTotalHoursMonth(pref, list), salaryLabelFormat, salaryValueFormat);
                addSummaryRow(row++, context.getResources().getString(R.string.rides), ClockMath.formatNumber(clockSet.countRides(context, list, listSetting)), salaryLabelFormat, salaryValueFormat);
                addSummaryRow(row++, context.getResources().getString(R.string.addBonus), clockSet.makeFormatMoney(bounusAddTotal), salaryLabelFormat, salaryValueFormat);
                addSummaryRow(row++, context.getResources().getString(R.string.subBonus), clockSet.makeFormatMoney(bounusSubTotal), salaryLabelFormat, salaryValueFormat);
                addSummaryRow(row++, context.getResources().getString(R.string.salaryMonth), clockSet.makeFormatMoney(salaryTot), salaryLabelFormat, salaryValueFormat);
                addSummaryRow(row++, context.getResources().getString(R.string.extraHours), ClockMath.formatNumber(extaSum), salaryLabelFormat, salaryValueFormat);
                addSummaryRow(row++, context.getResources().getString(R.string.extraFirstHours), ClockMath.formatNumber(total1Rund), salaryLabelFormat, salaryValueFormat);
                // The last row does not advance the counter.
                addSummaryRow(row, context.getResources().getString(R.string.extraSecHours), ClockMath.formatNumber(total2Rund), salaryLabelFormat, salaryValueFormat);
            }

            // Nothing reaches the file until write(). After close() the workbook cannot be used
            // again, which is why each create method makes a new one.
            workbook.write();
            workbook.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (RowsExceededException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned once in the constructor from the effective language and read by writeRows and
     * addSummaryRow.
     */
    private final boolean legacySummaryLayout;

    /**
     * Writes one summary row: in the legacy layout the value goes in column B and the label in
     * column C; otherwise the label spans merged columns A-B and the value goes in column C.
     */
    private void addSummaryRow(int row, String label, String value,
                               WritableCellFormat labelFormat, WritableCellFormat valueFormat)
            throws WriteException {
        // The legacy layout uses the default row height, while the merged layout sets its own.
        if (legacySummaryLayout) {
            sheet.addCell(new Label(1, row, value, valueFormat));
            sheet.addCell(new Label(2, row, label + ":", labelFormat));
        } else {
            // Columns A and B are merged before the label goes into the merged area's first cell.
            sheet.mergeCells(0, row, 1, row);
            sheet.addCell(new Label(0, row, label + ":", labelFormat));
            sheet.addCell(new Label(2, row, value, valueFormat));
            sheet.setRowView(row, 340);
        }
    }


    /**
     * Rebuilds the file on every call, so the shared content reflects current data and column
     * settings. If the file is missing, fileIsValid has already shown its toast.
     */
    public void shareExcel(String subject) {
        CreateExcelFile();

        File file = fileIsValid();
        if (file == null) {
            return;
        }

        // fileName is the value set by the create call just above.
        String title = context.getResources().getString(R.string.exelFileTitle) + " " + fileName;
        ExportSaver.shareFile(context, file, "application/vnd.ms-excel", title, subject);
    }

    /**
     * Save a freshly-built .xls into the public Downloads folder.
     */
    public String saveToDownloads() {
        // Returns null when the built file cannot be read; otherwise it returns whatever
        // ExportSaver.saveToDownloads returns.
        CreateExcelFile();

        File cached = fileIsValid();
        if (cached == null) return null;

        return ExportSaver.saveToDownloads(context, cached, downloadDisplayName(), "application/vnd.ms-excel");
    }

    private String downloadDisplayName() {
        // Falls back to "report.xls" when no create call has set a name. Double quotes are
        // stripped as in createFile.
        String name = (fileName != null && !fileName.isEmpty()) ? fileName.replace("\"", "") : "report";
        return name + ".xls";
    }

    // send excel file to mail as attach
    //  sendExcel(add mail if exist, if this send with text)
    public void sendExcel(String email, boolean viaMail) {

        // Sends whichever file the last create call on this instance produced, because it only
        // looks the file up by name. setDataAndType later replaces the MIME type set here, so the
        // intent ends up typed as an Excel file.
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});

        String subject = context.getResources().getString(R.string.exelFileTitle) + " " + fileName;
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        if (viaMail) {
            // The mail body comes from BackUpText for this instance's month and year, followed by
            // the attachFile text.
            String message = new BackUpText(context, month, year).makeTextToMail();


            sendIntent.setType("plain/text");
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message + "\n\n" + context.getResources().getString(R.string.attachFile));
        }

        File file = fileIsValid();
        if (file == null) {
            Utils.showToast(context, context.getResources().getString(R.string.noSdCard));
            return;
        }

        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The authority must match a FileProvider declared as the package name plus ".provider"
        // whose paths cover the cache directory, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

        sendIntent.setDataAndType(uri, "application/vnd.ms-excel");
        // Lets the receiving app read the content URI without storage permission.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // A chooser lets the user pick the app to send with.
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.sendList)));

    }

    // view excel file with other installed app
    public void viewExcelFile() {
        // Opens the file from the last create call, looked up by name, and does not rebuild it.
        File file = fileIsValid();
        if (file == null) {
            Utils.showToast(context, context.getResources().getString(R.string.noSdCard));
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(uri, "application/vnd.ms-excel");

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Raised when no installed app handles the Excel MIME type. Any other exception shows
            // its message after the generic error text.
            Utils.showToast(context, context.getResources().getString(R.string.excelFileError));
        } catch (Exception e) {
            Utils.showToast(context, context.getResources().getString(R.string.errorTryAgainLater) + e.getMessage());

        }

    }

    /**
     * Maps the stored per-work flags by fixed index, so the array must have at least 16 entries.
     * Index 14 turns the summary block on and index 15 the paid column, which is written before
     * notes even though it is stored last. It runs from the constructor; call it again to pick up
     * changed preferences.
     */
    public void setColumns() {
        boolean[] extraColumns = pref.getExelColumns(workName);

        ShowDate = extraColumns[0];
        ShowDay = extraColumns[1];
        ShowShift = extraColumns[2];
        ShowEnterHour = extraColumns[3];
        ShowExitHour = extraColumns[4];
        ShowTotalHour = extraColumns[5];
        ShowExtra = extraColumns[6];
        ShowBreak = extraColumns[7];
        ShowMyVal = extraColumns[8];
        ShowRides = extraColumns[9];
        ShowBounus = extraColumns[10];
        ShowDownload = extraColumns[11];
        ShowTotalPrice = extraColumns[12];
        ShowNotes = extraColumns[13];
        withTotalReport = extraColumns[14];
        ShowPaid = extraColumns[15];
    }
}
