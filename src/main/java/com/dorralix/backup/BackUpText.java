/*
 * Builds a plain-text work-hours report for one work name and writes it to the app cache, shares
 * it, saves it to Downloads, opens it in a viewer or puts it in an email. The rows come from a
 * month query, a date range or an explicit selection. Each row goes through formatRow, which
 * prints only the columns enabled by setColumnsDirect and adds to shared counters. When the
 * total-report flag is set, buildTrailer then turns those counters into a summary block. The
 * create methods record the written file in lastFile, and fileIsValid and viewTextFile depend on
 * an earlier call to one of them.
 */
package com.dorralix.backup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class BackUpText {
    /**
     * Used for resources, the cache directory, toasts and starting activities; viewTextFile sets
     * FLAG_ACTIVITY_NEW_TASK, so a non-Activity context also works there.
     */
    Context context;
    /**
     * Per-column visibility flags, set only by setColumnsDirect from a boolean array whose index
     * order differs from this declaration order.
     */
    private boolean ShowDate, ShowDay, ShowShift, ShowEnterHour, ShowNotes, ShowExitHour, ShowTotalHour, ShowRides, ShowPaid, ShowBreak,
            ShowTotalPrice, ShowMyVal, ShowExtra, ShowBounus, ShowDownload;
    /**
     * Reused for each report; buildReportText empties it first, so a second report does not
     * contain the first one's text.
     */
    StringBuilder builder;
    /**
     * month is used directly as an index into the monthsArray resource, so it must lie within that
     * array's bounds.
     */
    int month, year;
    String workName;
    ClockMath clockSet;
    DbHandler hand;
    MySharedPreferences pref;
    /**
     * Running totals that formatRow adds to for each row and buildTrailer reads. Day counters are
     * floats, and the trailer casts them to int.
     */
    float countPrice, countHours, countMin, countTotalExtra, countHolyDay, countMyRide, countFreeDay, countAddMoney, countSubMoney,
            countSickDay, countArmy;
    String comment, moneySymbol;
    String[] arrayMonth;
    /**
     * list holds the rows of the current report. listSetting holds the work settings, and
     * formatRow reads weekend days from its first element.
     */
    ArrayList<ClockModel> list, listSetting;
    /**
     * When non-empty, month export and the download name use these rows instead of a month query.
     */
    private ArrayList<ClockModel> selectionOverride;
    /**
     * Taken from column index 14. It controls whether the summary trailer is appended, not a
     * per-row field.
     */
    private boolean withTotalReport;
    private final TimeFormatHelper mTimeHelper;
    /**
     * Last file written by a create method. It stays null until one of them succeeds in writing.
     */
    private File lastFile;

    /**
     * Uses the work name currently stored in preferences.
     */
    public BackUpText(Context context, int month, int year) {
        this(context, new MySharedPreferences(context).getCurrentWorkName(), month, year);
    }

    /**
     * pref must be assigned before mTimeHelper and setColumns, because both read preferences.
     */
    public BackUpText(Context context, String workName, int month, int year) {
        this.month = month;
        this.year = year;
        this.context = context;
        this.workName = workName;
        list = new ArrayList<>();
        listSetting = new ArrayList<>();
        builder = new StringBuilder();
        clockSet = new ClockMath();
        hand = new DbHandler(context);
        pref = new MySharedPreferences(context);
        moneySymbol = pref.getCurrency();
        arrayMonth = context.getResources().getStringArray(R.array.monthsArray);
        mTimeHelper = new TimeFormatHelper(pref, clockSet);
        setColumns();
    }

    /**
     * Returns the hex form of the string's hashCode, so the file name holds only hex digits
     * whatever characters the work name contains. Different names can give the same value.
     */
    private static String sanitizeForFile(String s) {
        if (s == null) s = "";
        return Integer.toHexString(s.hashCode());
    }

    public BackUpText setSelection(ArrayList<ClockModel> selection) {
        this.selectionOverride = selection;
        return this;
    }

    /**
     * Builds the name shown in Downloads or in a share subject. A selection gives
     * Report_<hash>_<range>.txt, matching createTextFileForSelection. Otherwise the name is the
     * month name and year, or the search-result label when the list is sorted by comment.
     */
    private String downloadDisplayName() {
        if (selectionOverride != null && !selectionOverride.isEmpty()) {
            return "Report_" + sanitizeForFile(workName) + "_"
                    + BackUpExcel.selectionRangeLabel(selectionOverride) + ".txt";
        }
        String date = arrayMonth[month] + "-" + year;
        if (FragList.IS_SORTED_BY_COMMENT()) {
            date = context.getResources().getString(R.string.reportSerachResult);
        }
        return date + ".txt";
    }

    /**
     * Returns null if the settings are missing or if any exception is thrown, including database
     * and write errors.
     */
    public File createTextFileForRange(int fromDay, int fromMonth, int fromYear, int toDay, int toMonth, int toYear) {
        try {
            list = hand.getAllInRange(workName, fromDay, fromMonth, fromYear, toDay, toMonth, toYear);
            listSetting = hand.getSetting(workName);
            // Settings are checked before building the text because formatRow reads
            // listSetting.get(0) whenever the shift column is shown.
            if (listSetting == null || listSetting.isEmpty()) {
                return null;
            }
            String text = buildReportText();
            // Locale.US keeps the digits ASCII. %02d pads day and month, so day 3 of month 7 gives
            // 03.07.
            String label = String.format(Locale.US,
                    "%02d.%02d.%d-%02d.%02d.%d", fromDay, fromMonth, fromYear, toDay, toMonth, toYear);
            File file = new File(context.getCacheDir(),
                    "Report_" + sanitizeForFile(workName) + "_" + label + ".txt");
            // The file in the cache directory is overwritten if a report with the same name
            // already exists.
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.close();
            // Recorded before the readability check, so fileIsValid checks this same file again
            // later.
            lastFile = file;
            if (file != null && file.exists() && file.canRead()) {
                return file;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the given rows as they are, in the order given. A null or empty selection returns null
     * before any database access.
     */
    public File createTextFileForSelection(ArrayList<ClockModel> selection) {
        try {
            if (selection == null || selection.isEmpty()) {
                return null;
            }
            // Replaces the shared list, so a later trailer counts these rows.
            list = selection;
            listSetting = hand.getSetting(workName);
            if (listSetting == null || listSetting.isEmpty()) {
                return null;
            }
            String text = buildReportText();
            String label = BackUpExcel.selectionRangeLabel(selection);
            File file = new File(context.getCacheDir(),
                    "Report_" + sanitizeForFile(workName) + "_" + label + ".txt");
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.close();
            lastFile = file;
            if (file != null && file.exists() && file.canRead()) {
                return file;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A non-empty override set through setSelection takes priority over the month query.
     */
    public File createTextFileForMonth() {
        if (selectionOverride != null && !selectionOverride.isEmpty()) {
            return createTextFileForSelection(selectionOverride);
        }
        try {
            // Stage 1: Data preparation
            list = hand.getAll(month, year, workName, DbHandler.SORT_LIST.DATE, "");
            listSetting = hand.getSetting(workName);
            // An empty month list is allowed and yields a report with no rows. A null list returns
            // null.
            if (listSetting == null || listSetting.isEmpty() || list == null)
                return null;

            // Stage 2: Text generation
            String tempText = buildReportText();

            // Stage 3: File creation
            String date = arrayMonth[month] + "-" + year;
            if (FragList.IS_SORTED_BY_COMMENT())
                date = context.getResources().getString(R.string.reportSerachResult);
            // Always the same name for a given month, so repeated exports overwrite one cache
            // file.
            File file = new File(context.getCacheDir(), date + ".txt");
            FileOutputStream out = new FileOutputStream(file);
            out.write(tempText.getBytes("UTF-8"));
            out.close();

            // Final validation
            lastFile = file;
            if (file != null && file.exists() && file.canRead()) {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when the file was written but cannot be read.
        return null;
    }

    /**
     * Resets every counter to zero before the rows, so totals from an earlier report or from
     * previewText do not leak in. The rows must be formatted before the trailer, which reads the
     * counters they filled.
     */
    private String buildReportText() {
        builder.setLength(0);
        countPrice = countHours = countMin = countTotalExtra = countHolyDay = countMyRide = countFreeDay = countAddMoney
                = countSubMoney = countSickDay = countArmy = 0;
        for (int i = 0; i < list.size(); i++)
            builder.append(formatRow(list.get(i)));
        if (withTotalReport) {
            builder.append(buildTrailer());
        }
        return builder.toString();
    }

    /**
     * countPrice is rounded here only, while countTotalExtra is rounded after each row in
     * formatRow.
     */
    private String buildTrailer() {
        countPrice = clockSet.makeRound(countPrice);
        // The rides total is computed again from the list and settings by ClockMath rather than
        // summed from the per-row ride values.
        float totalRides = clockSet.countRides(context, list, listSetting);
        int totalRows = list.size();
        // Work days are all rows minus the special-day kinds. For example, 22 rows with 2 vacation
        // days and 1 sick day give 19. A row counts as a work day unless its shift type matches
        // one of these kinds.
        int workDays = (int) (totalRows - countFreeDay - countHolyDay - countSickDay - countArmy);
        StringBuilder sb = new StringBuilder()
                .append(context.getResources().getString(R.string.conclusion))
                .append("-------------------------------------------- \n")
                .append(context.getResources().getString(R.string.totalReports)).append(": ").append(totalRows).append("\n")
                .append(context.getResources().getString(R.string.worksDays)).append(": ").append(workDays).append("\n")
                .append(context.getResources().getString(R.string.sickDays)).append(": ").append((int) countSickDay).append("\n")
                .append(context.getResources().getString(R.string.vacationDays)).append(": ").append((int) countFreeDay).append("\n")
                .append(context.getResources().getString(R.string.holyDaysDays)).append(": ").append((int) countHolyDay).append("\n");
        // The army-days line is printed only for users flagged as Israeli, but countArmy is
        // collected for every user.
        if (pref.isIsraeliUser()) {
            sb.append(context.getResources().getString(R.string.armyDays)).append(": ").append((int) countArmy).append("\n");
        }
        // Total hours come from ClockMath over the whole list, not from the per-row totals.
        sb.append(context.getResources().getString(R.string.hours)).append(": ").append(clockSet.makeTotalHoursMonth(pref, list)).append("\n")
                .append(context.getResources().getString(R.string.extraHours)).append(": ").append(ClockMath.formatNumber(countTotalExtra)).append("\n")
                .append(context.getResources().getString(R.string.rides)).append(": ").append(CurrencyText.plain(ClockMath.formatNumber(totalRides), moneySymbol)).append("\n")
                .append(context.getResources().getString(R.string.addBonus)).append(": ").append(CurrencyText.plain(ClockMath.formatNumber(countAddMoney), moneySymbol)).append("\n")
                .append(context.getResources().getString(R.string.subBonus)).append(": ").append(CurrencyText.plain(ClockMath.formatNumber(countSubMoney), moneySymbol)).append("\n")
                .append(context.getResources().getString(R.string.salaryMonth)).append(": ").append(CurrencyText.plain(ClockMath.formatNumber(countPrice), moneySymbol))
                .append("------------------");
        return sb.toString();
    }

    /**
     * Besides returning the row text, this adds to the shared counters (extra hours, money, price
     * and day kinds). buildReportText resets them before each report, so previewText does not
     * change what a later trailer reports.
     */
    private String formatRow(ClockModel model) {
        // These locals shadow the month and year fields; here they are the row's own date.
        int day = model.getDateDay(), month = model.getDateMonth(), year = model.getDateYear();
        String date = day + "/" + month;
        String shift = model.getShiftType(), nameDay = model.getNameOfDay();
        nameDay = Utils.getDayName(context, nameDay);

        // A total of 24 hours or more is shown as spanning two days. Both the day name and the
        // date get " > " and the following day.
        if (model.getTotalHour() >= 24) {
            nameDay = nameDay + " > " + Utils.getDayName(context, Utils.getNextDayName(day, month, year));
            date = date + " > " + Utils.getNextDate(day, month, year);
        }
        String enter = ClockMath.makeFormatToClock(model.getEnterHour(), model.getEnterMin());
        String exit = ClockMath.makeFormatToClock(model.getExitHour(), model.getExitMin());
        int hours = model.getTotalHour();
        int mins = model.getTotalMin();
        int breakInt = model.getBreakTime();
        // The displayed total is formatted by TimeFormatHelper from hours, minutes and break time,
        // following the user's preferences.
        String finalTotalTime = mTimeHelper.getTotalFinalHour(hours, mins, breakInt);
        float myval = model.getMyVal();
        float ridesPrice = 0, extra0 = model.getExtra0(), extra1 = model.getExtra1(), extra2 = model.getExtra2();
        float totalExtra = model.getTotalExtra(), totalExtra0 = model.getTotalExtra0(),
                totalExtra1 = model.getTotalExtra1(), totalExtra2 = model.getTotalExtra2();
        countTotalExtra += totalExtra;
        // Rounded after each addition, so the total builds from rounded steps.
        countTotalExtra = clockSet.makeRound(countTotalExtra);
        float addMoney = model.getAddMoney();
        float subMoney = model.getSubMoney();
        float price = model.getPrice();
        // The per-row ride amount is shown only when the ride type is 0. Any other type shows 0.
        if (model.getMyRideType() == 0)
            ridesPrice = model.getMyRide();
        comment = model.getComment();
        // Shift types are compared exactly with equals; a null shift type throws here.
        if (shift.equals(ShiftTypeKeyWord.SICK))
            countSickDay++;
        if (shift.equals(ShiftTypeKeyWord.VACATION))
            countFreeDay++;
        if (shift.equals(ShiftTypeKeyWord.HOLIDAY_VACATION))
            countHolyDay++;
        if (shift.equals(ShiftTypeKeyWord.ARMY))
            countArmy++;
        countSubMoney += subMoney;
        countAddMoney += addMoney;
        countPrice += price;
        // Gives the three extra-hour rates as strings, used as the percentage labels in the
        // extra-hours block.
        String[] armZiot = Utils.removeDotsOfExtra(extra0, extra1, extra2);
        String hour = context.getResources().getString(R.string.short_hour);
        StringBuilder stringBuilder = new StringBuilder();
        if (ShowDate) {
            stringBuilder.append(context.getResources().getString(R.string.date)).append(": ").append(date).append("\n");
        }
        if (ShowDay) {
            stringBuilder.append(context.getResources().getString(R.string.day)).append(": ").append(nameDay).append("\n");
        }
        if (ShowShift) {
            stringBuilder.append(context.getResources().getString(R.string.shiftType)).append(": ")
                    .append(Utils.getShiftTypeSupportedLanguages(context, shift, nameDay, pref,
                            listSetting.get(0).getWeekendFirstDay(), listSetting.get(0).getWeekendSecDay())).append("\n");
        }
        if (ShowEnterHour) {
            stringBuilder.append(context.getResources().getString(R.string.enterHour)).append(": ").append(enter).append("\n");
        }
        if (ShowExitHour) {
            stringBuilder.append(context.getResources().getString(R.string.exitHour)).append(": ").append(exit).append("\n");
        }
        if (ShowBreak) {
            stringBuilder.append(context.getResources().getString(R.string.breake)).append(": ").append(breakInt).append("\n");
        }
        if (ShowTotalHour) {
            stringBuilder.append(context.getResources().getString(R.string.totalHours)).append(": ").append(finalTotalTime)
                    .append(" ").append(hour).append("\n");
        }
        if (ShowExtra) {
            stringBuilder.append(context.getResources().getString(R.string.totalExtraHours)).append(": ").append(ClockMath.formatNumber(totalExtra)).append(" ").append(hour).append("\n")
                    .append(armZiot[0]).append("% : ").append(ClockMath.formatNumber(totalExtra0)).append(" ").append(hour).append("\n")
                    .append(armZiot[1]).append("% : ").append(ClockMath.formatNumber(totalExtra1)).append(" ").append(hour).append("\n")
                    .append(armZiot[2]).append("% : ").append(ClockMath.formatNumber(totalExtra2)).append(" ").append(hour).append("\n");
        }
        if (ShowMyVal) {
            stringBuilder.append(context.getResources().getString(R.string.wageHour)).append(": ").append(CurrencyText.plain(ClockMath.formatNumber(myval), moneySymbol)).append("\n");
        }
        if (ShowRides) {
            stringBuilder.append(context.getResources().getString(R.string.rides)).append(": ").append(CurrencyText.plain(ClockMath.formatNumber(ridesPrice), moneySymbol)).append("\n");
        }
        if (ShowBounus) {
            stringBuilder.append(context.getResources().getString(R.string.addBonus)).append(": ").append(CurrencyText.plain(ClockMath.formatNumber(addMoney), moneySymbol)).append("\n");
        }
        if (ShowDownload) {
            stringBuilder.append(context.getResources().getString(R.string.subBonus)).append(": ").append(CurrencyText.plain(ClockMath.formatNumber(subMoney), moneySymbol)).append("\n");
        }
        if (ShowTotalPrice) {
            stringBuilder.append(context.getResources().getString(R.string.dailySalary)).append(": ").append(CurrencyText.plain(ClockMath.formatNumber(price), moneySymbol)).append("\n");
        }
        // Shows "-" when paid is 0. Any other value repeats the paid label as the value.
        if (ShowPaid) {
            stringBuilder.append(context.getResources().getString(R.string.paid)).append(": ")
                    .append(model.getPaid() == 0 ? "-" : context.getResources().getString(R.string.paid)).append("\n");
        }
        if (ShowNotes) {
            stringBuilder.append(context.getResources().getString(R.string.comments)).append(": ").append(comment).append(" \n");
        }
        // Three blank lines separate one row block from the next.
        stringBuilder.append("\n\n\n");
        return stringBuilder.toString();
    }


    /**
     * Shows the no-storage toast and returns null when no file has been written yet, or when the
     * last file is gone or unreadable.
     */
    public File fileIsValid() {
        if (lastFile != null && lastFile.exists() && lastFile.canRead()) {
            return lastFile;
        }
        Utils.showToast(context, context.getResources().getString(R.string.noSdCard));
        return null;
    }

    /**
     * Loads settings only if none are cached yet. Empty settings give an empty string, matching
     * the create methods' refusal. The rows are formatted but the counters are not reset here, and
     * no trailer is added.
     */
    public String previewText(ArrayList<ClockModel> selected) {
        if (listSetting == null || listSetting.isEmpty()) {
            listSetting = hand.getSetting(workName);
        }
        if (listSetting == null || listSetting.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (ClockModel item : selected) {
            sb.append(formatRow(item));
        }
        return sb.toString();
    }

    /**
     * Writes a fresh month or selection file to the cache, then copies it with the display name.
     * Returns null when nothing could be created.
     */
    public String saveToDownloads() {
        File src = createTextFileForMonth();
        if (src == null) return null;
        return ExportSaver.saveToDownloads(context, src,
                downloadDisplayName(),
                "text/plain");
    }

    /**
     * Regenerates the file before sharing, so the shared content reflects the current data and
     * columns.
     */
    public void shareText(String chooserTitle) {
        File src = createTextFileForMonth();
        if (src == null) return;
        String sub = context.getResources().getString(R.string.exelFileTitle) + " "
                + downloadDisplayName();
        ExportSaver.shareFile(context, src, "text/plain", sub, chooserTitle);
    }

    /**
     * Needs a file from an earlier create call. The provider authority is the package name plus
     * ".provider", and the read grant lets the viewing app open the content URI.
     */
    public void viewTextFile() {
        File f = fileIsValid();
        if (f != null) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", f);
                intent.setDataAndType(uri, "text/plain");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Utils.showToast(context, context.getResources().getString(R.string.excelFileError));
            } catch (Exception e) {
                Utils.showToast(context, context.getResources().getString(R.string.errorTryAgainLater) + e.getMessage());
            }
        }
    }

    /**
     * Blocks until the TaskList task finishes, so it must not run on the main thread. If the wait
     * fails, list keeps its previous rows.
     */
    public String makeTextToMail() {
        try {
            list = new TaskList("makeTextToMail", context, true, TaskList.mListInterfaceListener).execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        listSetting = hand.getSetting(workName);
        if (listSetting == null || listSetting.isEmpty()) {
            return "";
        }
        // Builds text only; no file is written and lastFile is unchanged.
        return buildReportText();
    }

    public void sendText(String email) {
        // The subject uses the month name and year, or the search-result label when sorted by
        // comment.
        String date = arrayMonth[month] + " - " + year, subject;
        if (FragList.IS_SORTED_BY_COMMENT()) {
            date = context.getResources().getString(R.string.reportSerachResult);
            subject = context.getResources().getString(R.string.exelFileTitle) + " " + date;
        } else {
            subject = context.getResources().getString(R.string.exelFileTitle) + " " + date;
        }
        // The report is placed in the email body as text, not attached as a file.
        String text = makeTextToMail();
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(emailIntent);
    }

    /**
     * Reads this work name's stored column flags; the constructor calls it, and it can be called
     * again after those preferences change.
     */
    public void setColumns() {
        setColumnsDirect(pref.getExelColumns(workName));
    }

    /**
     * The array must have at least 16 entries; a shorter one throws
     * ArrayIndexOutOfBoundsException. Index 11 controls the deduction line and index 14 controls
     * the trailer.
     */
    public void setColumnsDirect(boolean[] exelColumns) {
        ShowDate = exelColumns[0];
        ShowDay = exelColumns[1];
        ShowShift = exelColumns[2];
        ShowEnterHour = exelColumns[3];
        ShowExitHour = exelColumns[4];
        ShowTotalHour = exelColumns[5];
        ShowExtra = exelColumns[6];
        ShowBreak = exelColumns[7];
        ShowMyVal = exelColumns[8];
        ShowRides = exelColumns[9];
        ShowBounus = exelColumns[10];
        ShowDownload = exelColumns[11];
        ShowTotalPrice = exelColumns[12];
        ShowNotes = exelColumns[13];
        withTotalReport = exelColumns[14];
        ShowPaid = exelColumns[15];

    }

}
