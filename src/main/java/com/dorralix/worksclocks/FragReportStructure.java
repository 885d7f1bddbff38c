/*
 * Builds the report export screen and keeps a one-row preview in step with sixteen column toggles.
 * init() reads the screen mode, the export format and the selected day ids from the arguments, and
 * the current work's month and year from preferences. It then looks up the views, restores the
 * toggles from the work's stored column array and draws the preview; each toggle change redraws
 * it. In the structure mode, saving asks whether the columns apply to all works or to the current
 * one, then finishes the activity. In the send mode, a primary button mails the export through
 * Gmail when the send scope is held and shares it otherwise. Every export path builds a BackUpText
 * or BackUpExcel from the same month, year and selection.
 */
package com.dorralix.worksclocks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.Billing.BillingManager;
import com.dorralix.CustomViews.MaterialToggle;
import com.dorralix.CustomViews.RecipientsEditor;
import com.dorralix.Dialog.DialogActionList;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.admob.AdmobManager2;
import com.dorralix.backup.BackUpExcel;
import com.dorralix.backup.BackUpText;
import com.dorralix.database.DbHandler;
import com.dorralix.google_drive.GmailPermission;
import com.dorralix.google_drive.GmailSender;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.math.ClockMath;
import com.dorralix.math.TimeFormatHelper;
import com.dorralix.model.ClockModel;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Permission;
import com.dorralix.ui_helper.Utils;

import java.io.File;
import java.util.ArrayList;

import androidx.core.content.ContextCompat;

/**
 * Report export screen: per-column toggles with a live preview of the exported rows.
 * mode == 1 adds the send layer (a single "To" field, "send to self" and a primary send/share
 * button) and turns the toolbar button into a share action; any other mode only saves the
 * column choice. 'format' == 1 exports text, otherwise Excel.
 */
public class FragReportStructure extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Read from the "excelScreenMode" argument in init(). onResume, onDestroy, applyMode and
     * onClick compare it with AppHelper.EXCEL_MODE_SEND to turn the send behaviour on or off.
     */
    private int mode;
    /**
     * Read from the "exportFormat" argument. SharedPrefSettings.FORMAT_TEXT selects BackUpText and
     * the text preview; any other value selects the BackUpExcel path and the grid preview.
     */
    private int format;

    /**
     * Currency suffix added to every money cell, in both the real and the demo preview rows.
     */
    private String currency;
    private MySharedPreferences mPref;
    private TimeFormatHelper timeHelper;
    /**
     * The current work's month, shared by the database query, every exporter and the monthsArray
     * lookup in proceedSendMail.
     */
    private int month;
    private int year;

    private Button mToolbarSaveButton;
    private Button mToolbarBackButton;
    private ViewGroup excel_header_layout;
    /**
     * Replaced by MyStyle.baseColor at the start of init(), before setView paints any background
     * with it.
     */
    int excelColor = Color.parseColor("#217346");

    // days selected on the main screen, read once in init()
    private ArrayList<ClockModel> mSelection;
    /**
     * Set only together with mSelection. proceedSendMail reads it only when mSelection is
     * non-null.
     */
    private String mSelectionRangeLabel;

    private ViewGroup mToolbarCustomizeContainer;

    // ===== column toggles =====
    private ImageView mViewExcelFileIcon;
    /**
     * Each toggle is fetched by wireToggle, so any change calls onCheckedChanged. Their checked
     * states are the only source for liveColumns, saveExcelAttributes and both row builders.
     */
    private MaterialToggle cB_ShowDate, cB_ShowDay, cB_ShowShift, cB_ShowEnterHour, cB_ShowExitHour,
            cB_ShowTotalHour, cB_ShowTotalPrice, cB_ShowBounus, cB_ShowDownload, cB_ShowExtra,
            cB_ShowMyVal, cB_ShowNotes, cB_ShowRides, cB_ShowBreak, cB_withTotalReport,
            cB_showPaid;

    /**
     * The table wrap and its label show in the Excel format; mPreviewText and its label show in
     * the text format. buildPreview switches between the two pairs.
     */
    private View mPreviewTableWrap;
    private TableLayout mPreviewTable;
    private TextView mPreviewText;
    private View mPreviewLabel;
    private View mPreviewTextLabel;
    /**
     * Shown only while the total-report toggle is on.
     */
    private TextView mSummaryNote;

    /**
     * Set in onViewCreated before init(). setView and wireToggle look up every view through it.
     */
    private View rootView;
    /**
     * Created per view and released in onDestroy. It is handed to the ad popup after each
     * successful send, share or save.
     */
    private BillingManager billingManager;

    // ===== RECIPIENT (send) layer =====
    private View mBottomBar;
    private View mSendHeaderBox;     // the To + self rows (mode == 1 only)

    private EditText mSingleEmail;   // the single "To" field, prefilled from / persisted to the manual send email
    /**
     * Shown only while the Gmail send scope is held. isSendSelfOn treats a hidden box as off, even
     * when it is checked.
     */
    private CheckBox mCheckSendSelf;
    /**
     * Its text, icon, description and click target are all reset by updatePrimaryAction.
     */
    private View mBtnPrimaryAction;
    private ImageView mPrimaryActionIcon;
    private TextView mPrimaryActionText;

    public FragReportStructure() {
        // Required empty public constructor
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_report_structure, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        billingManager = new BillingManager(getContext());
        // If write-external access is refused, the listener finishes the host activity through
        // dismiss().
        Permission.get().writeExternal(new Permission.OnPermissionListener() {
            @Override
            public void onPermission(boolean isPermissionEnabled) {
                if (!isPermissionEnabled) {
                    dismiss();
                }
            }
        });
        // init() is called right after the request, without waiting for the permission listener.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the self checkbox and the primary button from the current Gmail scope each
        // time the screen returns in send mode.
        if (mode == AppHelper.EXCEL_MODE_SEND) {
            updateSendSelfVisibility();
            updatePrimaryAction();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mode == AppHelper.EXCEL_MODE_SEND) {
            // Stores whatever is in the To field and the self box, so a typed address is kept even
            // when nothing was sent.
            persistManualEmail();
        }
        if (billingManager != null) {
            billingManager.onDestroy();
        }
    }

    /**
     * The call order matters. setView must run before the steps that use its views, and the
     * toggles are restored before applyMode and buildPreview read them.
     */
    public void init() {
        excelColor = MyStyle.baseColor;
        // Missing arguments, or a missing key, fall back to the structure mode and the Excel
        // format.
        mode = (getArguments() != null) ? getArguments().getInt("excelScreenMode", AppHelper.EXCEL_MODE_STRUCTURE) : AppHelper.EXCEL_MODE_STRUCTURE;
        format = (getArguments() != null) ? getArguments().getInt("exportFormat", SharedPrefSettings.FORMAT_EXCEL) : SharedPrefSettings.FORMAT_EXCEL;

        mPref = new MySharedPreferences(getActivity());
        currency = mPref.getCurrency();

        timeHelper = new TimeFormatHelper(mPref, new ClockMath());

        String myWorkKey = mPref.getCurrentWorkName();
        // The month and year are stored per work under the work name plus "month" and "year".
        // month runs from 1 to 12.
        month = mPref.getInt(myWorkKey + "month");
        year = mPref.getInt(myWorkKey + "year");

        // Runs before the views exist, since it only needs the arguments and the database.
        resolveSelection();
        setView();
        refreshStyleColors();
        // Sets every toggle from the stored array, so the first preview shows the saved columns.
        rememberLastSetting();
        applyMode();
        buildPreview();
    }

    private void applyMode() {
        // The send layer is prefilled from the per-work values that persistManualEmail writes.
        // Scope-dependent parts are then recomputed, and the toolbar button becomes a share icon.
        if (mode == AppHelper.EXCEL_MODE_SEND) {
            String work = mPref.getCurrentWorkName();
            mSendHeaderBox.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            mSingleEmail.setText(mPref.getManualSendEmail(work));
            mCheckSendSelf.setChecked(mPref.getManualSendSelf(work));
            updateSendSelfVisibility();
            updatePrimaryAction();
            setToolbarShareIcon();
        } else {
            mSendHeaderBox.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
            // Outside send mode the toolbar button keeps a text label, and onClick routes it to
            // the save-scope dialog.
            mToolbarSaveButton.setText(getResources().getString(R.string.save));
        }
        // The preview-file icon shows the format that previewExcelFile will open.
        mViewExcelFileIcon.setImageResource(format == SharedPrefSettings.FORMAT_TEXT ? R.drawable.icon_text : R.drawable.icn_excel);
    }

    private boolean isSendSelfOn() {
        // All three conditions must hold. A hidden checkbox means no Gmail scope, so self-send
        // counts as off.
        return mCheckSendSelf != null && mCheckSendSelf.getVisibility() == View.VISIBLE && mCheckSendSelf.isChecked();
    }

    /**
     * Recipient merge. The field holds one recipient or is empty - no splitting: a
     * multi-address field is not a valid email and is dropped. 'sendSelf' adds 'selfEmail'
     * unless the field already names it.
     */
    public static String[] resolveManualRecipients(String singleEmail, boolean sendSelf, String selfEmail) {
        ArrayList<String> out = new ArrayList<>();
        if (singleEmail != null) {
            String e = singleEmail.trim();
            // only a valid address is delivered to
            if (RecipientsEditor.isValidEmail(e)) {
                out.add(e);
            }
        }
        // The self address is added after the field, so the typed recipient always comes first.
        if (sendSelf && selfEmail != null) {
            String self = selfEmail.trim();
            if (!self.isEmpty() && RecipientsEditor.isValidEmail(self) && !containsIgnoreCase(out, self)) {
                out.add(self);
            }
        }
        return out.toArray(new String[0]);
    }

    /**
     * Linear scan with equalsIgnoreCase. The list holds at most one entry when it is called.
     */
    private static boolean containsIgnoreCase(ArrayList<String> list, String value) {
        for (String s : list) {
            if (s.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order: at least one column, store the field, reject a non-empty
     * invalid address, then require some recipient. Only then is Gmail permission requested.
     */
    private void onSendMailTapped() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!hasAtLeastOneColumn()) {
            Utils.showToast(activity, getString(R.string.reportNeedOneColumn));
            return;
        }
        // Stored before validation, so even an address that is about to be rejected is kept.
        persistManualEmail();
        String single = mSingleEmail.getText().toString().trim();
        boolean sendSelf = isSendSelfOn();
        if (!single.isEmpty() && !RecipientsEditor.isValidEmail(single)) {
            // one recipient or none - a comma-joined field is invalid and the send aborts here
            mSingleEmail.setError(getString(R.string.autoEmailInvalidEmail));
            return;
        }
        // An empty field with self-send on passes here. confirmGmailSend recomputes the recipients
        // and can still find none if the stored self address is invalid.
        if (single.isEmpty() && !sendSelf) {
            Utils.showToast(activity, getString(R.string.autoEmailNoRecipients));
            return;
        }
        // The "manualSend" tag matches the tileId that onGmailConsentResult checks. The first
        // runnable continues to the confirmation dialog and the second falls back to sharing.
        GmailPermission.ensure(activity, "manualSend", () -> {
            confirmGmailSend();
        }, () -> {
            shareFallbackFlow();
        });
    }

    /**
     * Same column and address checks as the send path, but no recipient is required. An empty
     * field goes straight to sharing.
     */
    private void onSharePrimaryTapped() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!hasAtLeastOneColumn()) {
            Utils.showToast(activity, getString(R.string.reportNeedOneColumn));
            return;
        }
        persistManualEmail();
        String single = mSingleEmail.getText().toString().trim();
        if (!single.isEmpty() && !RecipientsEditor.isValidEmail(single)) {
            mSingleEmail.setError(getString(R.string.autoEmailInvalidEmail));
            return;
        }
        shareFallbackFlow();
    }

    private void previewExcelFile() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String work = mPref.getCurrentWorkName();
        // Stores the live toggles for the current work before the file is built and opened.
        saveExcelAttributes(work);

        if (format == SharedPrefSettings.FORMAT_TEXT) {
            BackUpText textBackUp = new BackUpText(activity, mPref.getCurrentWorkName(), month, year).setSelection(mSelection);
            textBackUp.createTextFileForMonth();
            textBackUp.viewTextFile();
        } else {
            // The Excel build is tagged "preview". The send, share and device-save paths use
            // "send", "share" and "save_device".
            BackUpExcel backUpExcel = new BackUpExcel(activity, month, year).setAnalyticsExportMode("preview")
                    .setSelection(mSelection);
            backUpExcel.CreateExcelFile();
            backUpExcel.viewExcelFile();
        }
    }

    /**
     * Also reached from onGmailConsentResult, hence the null guards on the activity and the send
     * views.
     */
    private void confirmGmailSend() {
        FragmentActivity activity = getActivity();
        if (activity == null || mSingleEmail == null || mCheckSendSelf == null) {
            return;
        }
        // The self address comes from SharedPrefSettings.EMAIL. It is used only when the self box
        // is both visible and checked.
        String[] to = resolveManualRecipients(mSingleEmail.getText().toString().trim(), isSendSelfOn(), SharedPrefSettings.EMAIL.get());
        if (to.length == 0) {
            Utils.showToast(activity, getString(R.string.autoEmailNoRecipients));
            return;
        }
        if (!Utils.isNetworkAvailable(activity)) {
            Utils.showToast(activity, getString(R.string.no_internet_try_again));
            return;
        }
        int icon = (format == SharedPrefSettings.FORMAT_TEXT) ? R.drawable.icon_text : R.drawable.icn_excel;
        String msg = getString(R.string.autoEmailSendConfirmMessage, TextUtils.join(", ", to));
        // OK runs proceedSendMail with the recipients resolved above. Cancel has no action.
        new DialogConfirm(activity, icon, getString(R.string.send), msg,
                getString(R.string.ok), getString(R.string.cancel),
                () -> proceedSendMail(to), null).show();
    }

    // builds the export file in the chosen format and mails it to 'to' through Gmail
    private void proceedSendMail(String[] to) {
        Activity activity = getActivity();
        String work = mPref.getCurrentWorkName();
        if (activity == null) {
            return;
        }
        File attachment;
        // The attachment is built again on every call, including the retry after auth recovery.
        if (format == SharedPrefSettings.FORMAT_TEXT) {
            attachment = new BackUpText(activity, work, month, year)
                    .setSelection(mSelection)
                    .createTextFileForMonth();
        } else {
            BackUpExcel backUpExcel = new BackUpExcel(activity, month, year).setAnalyticsExportMode("send")
                    .setSelection(mSelection);
            backUpExcel.CreateExcelFile();
            attachment = backUpExcel.fileIsValid();
        }
        // A null file from either builder ends the send with a failure toast before the button is
        // marked busy.
        if (attachment == null) {
            Utils.showToast(activity, getString(R.string.autoEmailFailed));
            return;
        }
        // same range phrase for subject and body - selection label or the selected month
        String range = (mSelection != null)
                ? mSelectionRangeLabel
                : getResources().getStringArray(R.array.monthsArray)[month] + " " + year;
        // With no selection and month 3, the phrase is the monthsArray entry at index 3, a space
        // and the year.
        String subject = getString(R.string.autoEmailSubjectRange, range);
        String body = getString(R.string.autoEmailBodyRange, range);
        // The button stays disabled until a failure path re-enables it. On success the screen is
        // finished instead.
        setPrimaryActionBusy(true);
        Utils.showToast(activity, getString(R.string.autoEmailStepSending));
        // The result handler is posted with runOnUiThread, so its toasts and view changes run on
        // the main thread.
        GmailSender.send(activity, to, subject, body, attachment, (ok, error) -> activity.runOnUiThread(() -> {
            if (ok) {
                Utils.showToast(activity, activity.getString(R.string.autoEmailSentShort));
                AdmobManager2.INSTANCE.popupAdForExcelScreen(activity, billingManager);
                dismiss();
            } else {
                // on an auth failure try the recovery flow first: it re-runs the send when
                // granted, otherwise the screen stays open so the user can retry
                if (GoogleDriveManager.launchAuthRecovery(activity,
                        () -> {
                            // The isAdded guards skip the work when the fragment is no longer
                            // attached by the time recovery finishes.
                            if (isAdded()) {
                                proceedSendMail(to);
                            }
                        },
                        () -> {
                            if (!isAdded()) {
                                return;
                            }
                            setPrimaryActionBusy(false);
                            Utils.showToast(activity, getString(R.string.autoEmailFailed)
                                    + (error == null ? "" : ": " + error), Toast.LENGTH_LONG);
                        })) {
                    return;
                }
                setPrimaryActionBusy(false);
                // Example: error "timeout" is appended as the failure text followed by ":
                // timeout". A null error adds nothing.
                Utils.showToast(activity, activity.getString(R.string.autoEmailFailed)
                        + (error == null ? "" : ": " + error), Toast.LENGTH_LONG);
            }
        }));
    }

    // share fallback: save and log the columns, then open the share flow
    private void shareFallbackFlow() {
        if (getActivity() == null) {
            return;
        }
        // Stores the live columns for the current work and logs the stored set before the share
        // starts.
        saveExcelAttributes(mPref.getCurrentWorkName());
        logColumnsSaved();
        shareFileFlow();
    }

    private void shareFileFlow() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A null field gives a null recipient. Otherwise the trimmed text is passed on, even when
        // it is empty.
        String recipient = (mSingleEmail == null) ? null : mSingleEmail.getText().toString().trim();

        if (format == SharedPrefSettings.FORMAT_TEXT) {
            new BackUpText(activity, mPref.getCurrentWorkName(), month, year)
                    .setSelection(mSelection)
                    .shareText(recipient);
        } else {
            new BackUpExcel(activity, month, year).setAnalyticsExportMode("share").setSelection(mSelection).shareExcel(recipient);
        }
        // The ad popup runs right after the share is started, whatever its outcome.
        AdmobManager2.INSTANCE.popupAdForExcelScreen(activity, billingManager);
    }

    /**
     * Asks for public Downloads access. A refusal shows a toast and falls back to the share flow.
     */
    private void saveToDeviceFlow() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Permission.get().writeToPublicDownloads(granted -> {
            if (!granted) {
                // without storage access fall back to sharing the file
                Utils.showToast(activity, getString(R.string.saveNeedStoragePermission), Toast.LENGTH_LONG);
                shareFileFlow();
                return;
            }
            String savedPath;
            if (format == SharedPrefSettings.FORMAT_TEXT) {
                savedPath = new BackUpText(activity, mPref.getCurrentWorkName(), month, year)
                        .setSelection(mSelection)
                        .saveToDownloads();
            } else {
                savedPath = new BackUpExcel(activity, month, year).setAnalyticsExportMode("save_device")
                        .setSelection(mSelection).saveToDownloads();
            }
            // A non-null path means the file was written; the path is shown in the success toast.
            if (savedPath != null) {
                Utils.showToast(activity, getString(R.string.saveToDeviceSuccess, savedPath), Toast.LENGTH_LONG);
                AdmobManager2.INSTANCE.popupAdForExcelScreen(activity, billingManager);
                return;
            }
            Utils.showToast(activity, getString(R.string.saveToDeviceFailed));
        });
    }

    /**
     * column set the current toggles describe, in the order the preferences store it
     */
    private boolean[] liveColumns() {
        // The index order is 0 date, 1 day, 2 shift, 3 enter, 4 exit, 5 total hours, 6 extra, 7
        // break, 8 hourly wage, 9 rides, 10 bonus, 11 deduction, 12 wage, 13 notes, 14 total
        // report, 15 paid. rememberLastSetting and putExcelColumns use the same order.
        return new boolean[]{cB_ShowDate.isChecked(), cB_ShowDay.isChecked(), cB_ShowShift.isChecked(), cB_ShowEnterHour.isChecked(), cB_ShowExitHour.isChecked(), cB_ShowTotalHour.isChecked(), cB_ShowExtra.isChecked(), cB_ShowBreak.isChecked(), cB_ShowMyVal.isChecked(), cB_ShowRides.isChecked(), cB_ShowBounus.isChecked(), cB_ShowDownload.isChecked(), cB_ShowTotalPrice.isChecked(), cB_ShowNotes.isChecked(), cB_withTotalReport.isChecked(), cB_showPaid.isChecked()};
    }

    private boolean hasAtLeastOneColumn() {
        return hasAtLeastOneColumn(liveColumns());
    }

    /**
     * At least one data column must be on. The total-report flag (index 14) is a summary row,
     * not a data column, so it does not count.
     */
    public static boolean hasAtLeastOneColumn(boolean[] columns) {
        // Example: only index 14 true gives false, and only index 15 true gives true. A null or
        // empty array gives false.
        if (columns == null) {
            return false;
        }
        for (int i = 0; i < columns.length; i++) {
            if (i == 14) {
                continue;
            }
            if (columns[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * The primary button sends by email only once the Gmail send scope exists; without it
     * the button shares instead.
     */
    public static boolean primaryActionIsShare(boolean hasGmailScope) {
        return !hasGmailScope;
    }

    /**
     * Text, icon, description and listener are all replaced on every call, so a later scope change
     * simply overwrites the earlier wiring.
     */
    private void updatePrimaryAction() {
        if (mBtnPrimaryAction == null || getActivity() == null) {
            return;
        }
        boolean isShare = primaryActionIsShare(GoogleDriveManager.get().hasGmailSendScope(getActivity()));
        mPrimaryActionText.setText(getString(isShare ? R.string.exportActionSendOrShare : R.string.exportActionSend));
        mPrimaryActionIcon.setImageResource(isShare ? R.drawable.icn_share : R.drawable.ic_auto_email_mail);
        // The white filter is set again together with each new image.
        mPrimaryActionIcon.setColorFilter(Color.WHITE);
        mBtnPrimaryAction.setContentDescription(getString(isShare ? R.string.exportShareCd : R.string.exportSendMailCd));
        // point the tap target at the action the button now advertises
        if (isShare) {
            mBtnPrimaryAction.setOnClickListener(v -> onSharePrimaryTapped());
        } else {
            mBtnPrimaryAction.setOnClickListener(v -> onSendMailTapped());
        }
    }

    /**
     * Called when the Gmail consent flow returns. Refreshes the send layer and, when the
     * consent was granted for the manual send request, continues to the send confirmation.
     */
    public void onGmailConsentResult(boolean granted, String tileId) {
        // The layer is refreshed before the tile check, so a denied consent still updates the
        // button and the self box.
        updateSendSelfVisibility();
        updatePrimaryAction();
        if (granted && "manualSend".equals(tileId)) {
            confirmGmailSend();
        }
    }

    private void updateSendSelfVisibility() {
        if (mCheckSendSelf == null || getActivity() == null) {
            return;
        }
        // Visibility follows the scope alone; the stored self flag only sets the checked state.
        mCheckSendSelf.setVisibility(GoogleDriveManager.get().hasGmailSendScope(getActivity()) ? View.VISIBLE : View.GONE);
    }

    private MaterialToggle wireToggle(int id) {
        // Every toggle shares this fragment as its listener, so any change leads to buildPreview.
        MaterialToggle toggle = rootView.findViewById(id);
        toggle.setOnCheckedChangeListener(this);
        return toggle;
    }

    private void setPrimaryActionBusy(boolean busy) {
        if (mBtnPrimaryAction == null) {
            return;
        }
        mBtnPrimaryAction.setEnabled(!busy);
        // Half alpha, together with the disabled state, marks a send in progress.
        mBtnPrimaryAction.setAlpha(busy ? 0.5f : 1f);
    }

    // ===== data rows + the table preview =====
    // the preview row for one model, one cell per enabled column
    private ArrayList<String> buildDataRow(ClockModel model) {
        // Cells follow the same order and conditions as buildHeaders, and the extra toggle adds
        // three cells. Example: with only date and break on, day 5 of month 3 with a 30 minute
        // break gives ["5/3", "30 " + min].
        ArrayList<String> row = new ArrayList<>();
        if (cB_ShowDate.isChecked()) {
            row.add(model.getDateDay() + "/" + model.getDateMonth());
        }
        if (cB_ShowDay.isChecked()) {
            row.add(safe(Utils.getDayName(getActivity(), model.getNameOfDay())));
        }
        if (cB_ShowShift.isChecked()) {
            row.add(safe(model.getShiftType()));
        }
        if (cB_ShowEnterHour.isChecked()) {
            row.add(ClockMath.makeFormatToClock(model.getEnterHour(), model.getEnterMin()));
        }
        if (cB_ShowExitHour.isChecked()) {
            row.add(ClockMath.makeFormatToClock(model.getExitHour(), model.getExitMin()));
        }
        if (cB_ShowTotalHour.isChecked()) {
            // The break time is passed along with the total hours and minutes.
            row.add(timeHelper.getTotalFinalHour(model.getTotalHour(), model.getTotalMin(), model.getBreakTime()));
        }
        if (cB_ShowExtra.isChecked()) {
            row.add(fmtExtra(model.getTotalExtra0()));
            row.add(fmtExtra(model.getTotalExtra1()));
            row.add(fmtExtra(model.getTotalExtra2()));
        }
        if (cB_ShowBreak.isChecked()) {
            // A break of 0 shows "-". Any other value shows the minutes and the min label.
            row.add(model.getBreakTime() == 0 ? "-" : model.getBreakTime() + " " + getString(R.string.min));
        }
        if (cB_ShowMyVal.isChecked()) {
            row.add(model.getMyVal() + " " + currency);
        }
        if (cB_ShowRides.isChecked()) {
            // Only ride type 0 fills the cell. Because fixed is a float, a ride of 22 prints
            // "22.0" plus the currency.
            float fixed = (model.getMyRideType() == 0) ? model.getMyRide() : 0;
            row.add((fixed == 0) ? "-" : fixed + " " + currency);
        }
        if (cB_ShowBounus.isChecked()) {
            row.add((model.getAddMoney() == 0) ? "-" : model.getAddMoney() + " " + currency);
        }
        if (cB_ShowDownload.isChecked()) {
            row.add((model.getSubMoney() == 0) ? "-" : model.getSubMoney() + " " + currency);
        }
        if (cB_ShowTotalPrice.isChecked()) {
            row.add((model.getPrice() == 0) ? "-" : model.getPrice() + " " + currency);
        }
        if (cB_showPaid.isChecked()) {
            // Any non-zero paid value prints the paid label.
            row.add((model.getPaid() == 0) ? "-" : getString(R.string.paid));
        }
        if (cB_ShowNotes.isChecked()) {
            String comment = safe(model.getComment());
            // safe() guards only the emptiness check. A non-empty result means getComment is not
            // null.
            row.add(comment.isEmpty() ? "-" : model.getComment());
        }
        return row;
    }

    /**
     * Same order as buildDataRow and buildSyntheticRow, so headers and cells line up column by
     * column.
     */
    private ArrayList<String> buildHeaders() {
        ArrayList<String> headers = new ArrayList<>();
        if (cB_ShowDate.isChecked()) {
            headers.add(getString(R.string.date));
        }
        if (cB_ShowDay.isChecked()) {
            headers.add(getString(R.string.day));
        }
        if (cB_ShowShift.isChecked()) {
            headers.add(getString(R.string.shift));
        }
        if (cB_ShowEnterHour.isChecked()) {
            headers.add(getString(R.string.enter));
        }
        if (cB_ShowExitHour.isChecked()) {
            headers.add(getString(R.string.exit));
        }
        if (cB_ShowTotalHour.isChecked()) {
            headers.add(getString(R.string.hours));
        }
        if (cB_ShowExtra.isChecked()) {
            // The three extra columns get three headers, matching the three extra cells in each
            // row.
            headers.add("%");
            headers.add("%%");
            headers.add("%%%");
        }
        if (cB_ShowBreak.isChecked()) {
            headers.add(getString(R.string.breake));
        }
        if (cB_ShowMyVal.isChecked()) {
            headers.add(getString(R.string.wageHour));
        }
        if (cB_ShowRides.isChecked()) {
            // The rides header is the first entry of the arrayrRide resource.
            headers.add(getResources().getStringArray(R.array.arrayrRide)[0]);
        }
        if (cB_ShowBounus.isChecked()) {
            headers.add(getString(R.string.addBonus));
        }
        if (cB_ShowDownload.isChecked()) {
            headers.add(getString(R.string.subBonus));
        }
        if (cB_ShowTotalPrice.isChecked()) {
            headers.add(getString(R.string.wage));
        }
        if (cB_showPaid.isChecked()) {
            headers.add(getString(R.string.paid));
        }
        if (cB_ShowNotes.isChecked()) {
            headers.add(getString(R.string.comments));
        }
        return headers;
    }

    /**
     * the live table: one real row when the month has data, a synthetic row otherwise.
     * Text mode shows the text export's preview ('BackUpText.previewText') instead of a grid.
     */
    private void buildPreview() {
        // Returns early until setView has found the table.
        if (mPreviewTable == null) return;
        final boolean textMode = (format == SharedPrefSettings.FORMAT_TEXT);
        mPreviewLabel.setVisibility(textMode ? View.GONE : View.VISIBLE);
        mPreviewTableWrap.setVisibility(textMode ? View.GONE : View.VISIBLE);
        mPreviewTextLabel.setVisibility(textMode ? View.VISIBLE : View.GONE);
        mPreviewText.setVisibility(textMode ? View.VISIBLE : View.GONE);

        // Rows are loaded in both modes. An empty result gives the empty-text message or the demo
        // row.
        ArrayList<ClockModel> models = loadRealRows();
        if (textMode) {
            String text = "";
            if (!models.isEmpty()) {
                BackUpText textBack = new BackUpText(getActivity(), mPref.getCurrentWorkName(), month, year);
                // The live toggles are passed straight to the text exporter, so its preview
                // follows unsaved changes.
                textBack.setColumnsDirect(liveColumns());
                text = textBack.previewText(models);
            }
            // A blank preview shows the reportTextPreviewEmpty string; otherwise the text is
            // trimmed.
            mPreviewText.setText(text.isEmpty() ? getString(R.string.reportTextPreviewEmpty) : text.trim());
        } else {
            // The grid is rebuilt from scratch on every call, with one header row and one data
            // row.
            mPreviewTable.removeAllViews();

            TableRow headerRow = new TableRow(getActivity());
            for (String header : buildHeaders()) {
                headerRow.addView(makeCell(header, true));
            }
            mPreviewTable.addView(headerRow);

            // Only the first real record is shown. With none, the demo row for item 0 is used.
            ArrayList<String> values = !models.isEmpty() ? buildDataRow(models.get(0)) : buildSyntheticRow(0);
            TableRow dataRow = new TableRow(getActivity());
            for (String value : values) {
                dataRow.addView(makeCell(value, false));
            }
            mPreviewTable.addView(dataRow);
        }
        mSummaryNote.setVisibility(cB_withTotalReport.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * the first record of the current month from the database, or an empty list when the
     * month has none
     */
    private ArrayList<ClockModel> loadRealRows() {
        ArrayList<ClockModel> rows = new ArrayList<>();
        try {
            DbHandler dbHandler = new DbHandler(getActivity());
            // The current work's rows are sorted by date with an empty filter argument, so the
            // kept row is the first one in that order.
            ArrayList<ClockModel> list = dbHandler.getAll(month, year, mPref.getCurrentWorkName(), DbHandler.SORT_LIST.DATE, "");
            if (list != null && !list.isEmpty()) {
                rows.add(list.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * demo row for an empty month
     */
    private ArrayList<String> buildSyntheticRow(int item) {
        // For month 3, this gives "01/3" and "02/3".
        String date0 = "01/" + month;
        // Day one and day two of the month, without zero padding on the month.
        String date1 = "02/" + month;

        // The item argument picks one of two demo days; buildPreview passes only 0.
        ArrayList<String> row = new ArrayList<>();
        if (cB_ShowDate.isChecked()) {
            row.add((item == 0) ? date0 : date1);
        }
        if (cB_ShowDay.isChecked()) {
            row.add((item == 0) ? "1" : "2");
        }
        if (cB_ShowShift.isChecked()) {
            row.add("-");
        }
        if (cB_ShowEnterHour.isChecked()) {
            row.add((item == 0) ? "08:00" : "15:00");
        }
        if (cB_ShowExitHour.isChecked()) {
            row.add((item == 0) ? "16:30" : "23:00");
        }
        if (cB_ShowTotalHour.isChecked()) {
            // Item 0 shows 8 hours 30 minutes and item 1 shows 8 hours, both with a break of 0.
            row.add((item == 0) ? timeHelper.getTotalFinalHour(8, 30, 0) : timeHelper.getTotalFinalHour(8, 0, 0));
        }
        if (cB_ShowExtra.isChecked()) {
            row.add((item == 0) ? "1.2" : "-");
            row.add("-");
            row.add("-");
        }
        if (cB_ShowBreak.isChecked()) {
            row.add("30 " + getString(R.string.min));
        }
        if (cB_ShowMyVal.isChecked()) {
            row.add("45 " + currency);
        }
        if (cB_ShowRides.isChecked()) {
            row.add("22 " + currency);
        }
        if (cB_ShowBounus.isChecked()) {
            row.add((item == 0) ? "-" : "50 " + currency);
        }
        if (cB_ShowDownload.isChecked()) {
            row.add("-");
        }
        if (cB_ShowTotalPrice.isChecked()) {
            row.add(((item == 0) ? "382 " : "410 ") + currency);
        }
        if (cB_showPaid.isChecked()) {
            row.add((item == 0) ? getString(R.string.paid) : "-");
        }
        if (cB_ShowNotes.isChecked()) {
            row.add("-");
        }
        return row;
    }

    private String fmtExtra(float value) {
        // Example: 1.5f gives "1.5", and 0 gives "-".
        return (value == 0) ? "-" : String.valueOf(value);
    }

    private String safe(String text) {
        // Maps null to an empty string, so callers can test or print the value without a null
        // check.
        return (text == null) ? "" : text;
    }

    /**
     * a read-only grid cell built in code: bold green on a light green background for
     * header rows, dark grey on light grey for data rows
     */
    private TextView makeCell(String text, boolean header) {
        TextView cell = new TextView(getActivity());
        cell.setText(text);
        cell.setTextSize(12);
        cell.setGravity(Gravity.CENTER);
        // Padding is 10 dp across and 6 dp down, converted through dp().
        int padH = dp(10);
        int padV = dp(6);
        cell.setPadding(padH, padV, padH, padV);

        TableRow.LayoutParams params = new TableRow.LayoutParams();
        // The 1 dp margin around each cell leaves thin gaps that read as grid lines.
        params.setMargins(dp(1), dp(1), dp(1), dp(1));
        cell.setLayoutParams(params);

        if (header) {
            cell.setTypeface(Typeface.DEFAULT_BOLD);
            cell.setTextColor(Color.parseColor("#0F6E56"));
            cell.setBackgroundColor(Color.parseColor("#E8F2EC"));
        } else {
            cell.setTextColor(Color.parseColor("#333333"));
            cell.setBackgroundColor(Color.parseColor("#F5F7F6"));
        }
        return cell;
    }

    private int dp(int value) {
        // Example: at density 1.5, dp(10) gives 15 and dp(1) rounds 1.5 up to 2.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }

    public void rememberLastSetting() {
        String work = mPref.getCurrentWorkName();
        // The stored array is read by index up to 15, so it must hold at least sixteen entries.
        boolean[] columns = mPref.getExelColumns(work);
        cB_ShowDate.setChecked(columns[0]);
        cB_ShowDay.setChecked(columns[1]);
        cB_ShowShift.setChecked(columns[2]);
        cB_ShowEnterHour.setChecked(columns[3]);
        cB_ShowExitHour.setChecked(columns[4]);
        cB_ShowTotalHour.setChecked(columns[5]);
        cB_ShowExtra.setChecked(columns[6]);
        cB_ShowBreak.setChecked(columns[7]);
        cB_ShowMyVal.setChecked(columns[8]);
        cB_ShowRides.setChecked(columns[9]);
        cB_ShowBounus.setChecked(columns[10]);
        cB_ShowDownload.setChecked(columns[11]);
        cB_ShowTotalPrice.setChecked(columns[12]);
        cB_ShowNotes.setChecked(columns[13]);
        cB_withTotalReport.setChecked(columns[14]);
        cB_showPaid.setChecked(columns[15]);
    }

    // the manual To field and the self flag are stored per work
    private void persistManualEmail() {
        // Only mPref and mSingleEmail are checked; the self checkbox is read from the same layout.
        if (mPref != null && mSingleEmail != null) {
            String work = mPref.getCurrentWorkName();
            mPref.putManualSendEmail(work, mSingleEmail.getText().toString().trim());
            mPref.putManualSendSelf(work, mCheckSendSelf.isChecked());
        }
    }

    /**
     * Each distinct work name is saved once. Null and repeated names are skipped, and an exception
     * stops the loop with earlier works already saved.
     */
    private void saveToAllWorks() {
        try {
            DbHandler dbHandler = new DbHandler(getActivity());
            ArrayList<ClockMath> works = dbHandler.getAllWorkNames();
            ArrayList<String> done = new ArrayList<>();
            for (int i = 0; i < works.size(); i++) {
                String work = works.get(i).getWorkName();
                if (work == null || done.contains(work)) {
                    continue;
                }
                saveExcelAttributes(work);
                done.add(work);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveExcelAttributes(String work) {
        if (mPref != null && work != null) {
            // The arguments follow the index order of liveColumns and rememberLastSetting.
            mPref.putExcelColumns(work, cB_ShowDate.isChecked(), cB_ShowDay.isChecked(), cB_ShowShift.isChecked(), cB_ShowEnterHour.isChecked(), cB_ShowExitHour.isChecked(), cB_ShowTotalHour.isChecked(), cB_ShowExtra.isChecked(), cB_ShowBreak.isChecked(), cB_ShowMyVal.isChecked(), cB_ShowRides.isChecked(), cB_ShowBounus.isChecked(), cB_ShowDownload.isChecked(), cB_ShowTotalPrice.isChecked(), cB_ShowNotes.isChecked(), cB_withTotalReport.isChecked(), cB_showPaid.isChecked());
        }
    }

    private void showSaveScopeDialog() {
        String currentWork = mPref.getCurrentWorkName();
        // Option 0 applies to all works and option 1 to the current work only. After either choice
        // the columns are logged, a toast is shown and the screen finishes.
        String[] options = {getResources().getString(R.string.saveScopeAllWorks), getResources().getString(R.string.saveScopeCurrentWork, currentWork)};
        new DialogActionList(getActivity(), R.drawable.icn_excel, getResources().getString(R.string.saveScopeTitle), options, which -> {
            if (which == 0) {
                saveToAllWorks();
            } else {
                saveExcelAttributes(currentWork);
            }
            logColumnsSaved();
            Utils.showToast(getActivity(), getResources().getString(R.string.updateSucsess));
            dismiss();
        }).show();
    }

    // logs which columns are saved for the current work
    private void logColumnsSaved() {
        // Reads the columns back from preferences rather than the toggles, so the log shows what
        // was actually stored.
        boolean[] columns = mPref.getExelColumns(mPref.getCurrentWorkName());
        Bundle bundle = new Bundle();
        // The bitmask, its name and the column count all come from AnalyticsHelper.
        int bitmask = AnalyticsHelper.columnMask(columns);
        bundle.putInt("column_mask", bitmask);
        bundle.putString("columns", AnalyticsHelper.columnMaskName(bitmask));
        bundle.putInt("column_count", AnalyticsHelper.columnCount(columns));
        AnalyticsHelper.logEvent("excel_columns_saved", bundle);
    }

    /**
     * Loads the days passed in "selectedDayIds"; the selection label is derived from the
     * records' own dates.
     */
    private void resolveSelection() {
        int[] ids = (getArguments() != null) ? getArguments().getIntArray("selectedDayIds") : null;
        // With no ids, mSelection stays null. proceedSendMail then names the month in the subject
        // and body.
        if (ids == null || ids.length == 0) {
            return;
        }
        ArrayList<Integer> idList = new ArrayList<>(ids.length);
        for (int id : ids) {
            idList.add(id);
        }
        DbHandler dbHandler = new DbHandler(getActivity());
        // Only a non-empty result replaces the null selection.
        ArrayList<ClockModel> models = dbHandler.getByIds(idList);
        if (models == null || models.isEmpty()) {
            return;
        }
        mSelection = models;
        // The label is taken from the loaded records rather than from the ids.
        mSelectionRangeLabel = BackUpExcel.selectionRangeLabel(models);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_customize_back_button) {
            dismiss();
        } else if (id == R.id.toolbar_customize_save_button) {
            // The save button needs at least one data column in either mode; the total-report
            // toggle alone does not count.
            if (!hasAtLeastOneColumn()) {
                Utils.showToast(getActivity(), getString(R.string.reportNeedOneColumn));
                return;
            }
            // In send mode the toolbar button stores the current work's columns and shares
            // directly, without the scope dialog.
            if (mode == AppHelper.EXCEL_MODE_SEND) {
                String work = mPref.getCurrentWorkName();
                saveExcelAttributes(work);
                logColumnsSaved();
                shareFileFlow();
                return;
            }
            showSaveScopeDialog();
        }
    }

    public void dismiss() {
        if (getActivity() != null) {
            // Closes the whole host activity, not only this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // live preview - every column toggle and the summary-row toggle redraw the table at once
        buildPreview();
    }

    /**
     * Colors the toolbar and the status bar with excelColor, which init() has already set.
     */
    public void refreshStyleColors() {
        MyStyle.setMyStyle(getActivity());
        mToolbarCustomizeContainer.setBackgroundColor(excelColor);
        MyStyle.setStatusBarColorExcel(getActivity(), excelColor);
    }

    public void setView() {
        excel_header_layout = rootView.findViewById(R.id.excel_header_layout);
        excel_header_layout.setBackgroundColor(excelColor);
        mViewExcelFileIcon = rootView.findViewById(R.id.view_excel_file_icon);
        mViewExcelFileIcon.setOnClickListener(v -> previewExcelFile());
        mSendHeaderBox = rootView.findViewById(R.id.excelSend_headerBox);
        mSingleEmail = rootView.findViewById(R.id.excelSend_singleEmail);
        mCheckSendSelf = rootView.findViewById(R.id.excelSend_checkSendSelf2);
        mBottomBar = rootView.findViewById(R.id.excelSend_bottomBar);
        mBtnPrimaryAction = rootView.findViewById(R.id.excelSend_btnPrimaryAction);
        mPrimaryActionIcon = rootView.findViewById(R.id.excelSend_btnPrimaryActionIcon);
        mPrimaryActionIcon.setColorFilter(Color.WHITE);
        mPrimaryActionText = rootView.findViewById(R.id.excelSend_btnPrimaryActionText);
        rootView.findViewById(R.id.excelSend_btnSaveDevice).setOnClickListener(v -> saveToDeviceFlow());
        // The background is mutated before tinting so that other views using the same drawable
        // keep their color.
        Drawable back = mBtnPrimaryAction.getBackground();
        if (back != null) { // tint the button background with the screen color
            back = back.mutate();
            back.setColorFilter(excelColor, PorterDuff.Mode.SRC_IN);
            mBtnPrimaryAction.setBackground(back);
        }

        mPreviewTable = rootView.findViewById(R.id.report_preview_table);
        mPreviewTableWrap = rootView.findViewById(R.id.report_preview_table_wrap);
        mPreviewLabel = rootView.findViewById(R.id.report_preview_label);
        mPreviewText = rootView.findViewById(R.id.report_preview_text);
        mPreviewTextLabel = rootView.findViewById(R.id.report_preview_text_label);
        // the summary-row notice shows only with its toggle, in the screen color
        mSummaryNote = rootView.findViewById(R.id.report_summary_note);
        mSummaryNote.setTextColor(excelColor);

        mToolbarCustomizeContainer = rootView.findViewById(R.id.toolbar_customize_container);
        // Pads the toolbar for the status bar height.
        Utils.applyStatusBarToolbarPadding(getActivity(), mToolbarCustomizeContainer);
        mToolbarSaveButton = rootView.findViewById(R.id.toolbar_customize_save_button);
        mToolbarSaveButton.setOnClickListener(this);
        mToolbarBackButton = rootView.findViewById(R.id.toolbar_customize_back_button);
        mToolbarBackButton.setContentDescription(getResources().getString(R.string.back));
        mToolbarBackButton.setOnClickListener(this);

        // All toggles are found and wired here, before rememberLastSetting sets their states.
        cB_ShowDate = wireToggle(R.id.cbExel_Date);
        cB_ShowDay = wireToggle(R.id.cbExel_Day);
        cB_ShowShift = wireToggle(R.id.cbExel_shift);
        cB_ShowEnterHour = wireToggle(R.id.cbExel_EnterHour);
        cB_ShowExitHour = wireToggle(R.id.cbExel_ExitHour);
        cB_ShowTotalHour = wireToggle(R.id.cbExel_TotalHour);
        cB_ShowExtra = wireToggle(R.id.cbExel_ExtraHours);
        cB_ShowBreak = wireToggle(R.id.cbExel_Break);
        cB_ShowMyVal = wireToggle(R.id.cbExel_MyVal);
        cB_ShowRides = wireToggle(R.id.cbExel_Rides);
        cB_ShowBounus = wireToggle(R.id.cbExel_Bounus);
        cB_ShowDownload = wireToggle(R.id.cbExel_Downloads);
        cB_ShowTotalPrice = wireToggle(R.id.cbExel_TotalPrice);
        cB_ShowNotes = wireToggle(R.id.cbExel_Comments);
        cB_showPaid = wireToggle(R.id.cbExel_Paid);
        cB_withTotalReport = wireToggle(R.id.cbExel_TotalReports);
    }

    // in send mode the toolbar button becomes an icon-only share button
    private void setToolbarShareIcon() {
        // Label, background and minimum sizes are cleared so that only the padded icon sizes the
        // button.
        mToolbarSaveButton.setText("");
        mToolbarSaveButton.setBackgroundResource(0);
        // an icon-only button still needs an accessibility label
        mToolbarSaveButton.setContentDescription(getString(R.string.exportShareCd));
        mToolbarSaveButton.setMinWidth(0);
        mToolbarSaveButton.setMinimumWidth(0);
        mToolbarSaveButton.setMinHeight(0);
        mToolbarSaveButton.setMinimumHeight(0);
        mToolbarSaveButton.setCompoundDrawablePadding(0);
        int pad = dp(12);
        mToolbarSaveButton.setPadding(pad, pad, pad, pad);
        mToolbarSaveButton.setGravity(Gravity.CENTER);
        // The drawable may be null, in which case the button is left without an icon.
        Drawable icn = ContextCompat.getDrawable(getActivity(), R.drawable.icn_share);
        if (icn != null) {
            icn = icn.mutate();
            icn.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            int sz = dp(20);
            // Bounds must be set by hand because setCompoundDrawablesRelative draws using the
            // drawable's existing bounds, here 20 dp square.
            icn.setBounds(0, 0, sz, sz);
            mToolbarSaveButton.setCompoundDrawablesRelative(icn, null, null, null);
        }
    }
}
