/*
 * Screen for backing up and sending work records: it shows a Google Drive area when signed in, or
 * a tappable warning that starts the login. From there it uploads the database to Drive under a
 * picked name, mails Excel, text or raw database exports for a chosen month and year, and toggles
 * a daily auto-backup job. onCreate loads the month names, the current work name and the account
 * email, then initViews restores the saved month, year position and mail from pref. Spinner
 * choices are written back to pref per work name and reloaded by getState before each send.
 * onResume and the sign-in result switch between the logged-in and logged-out layouts.
 */
package com.dorralix.backup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.CustomViews.SwitchToggle;
import com.dorralix.Dialog.DialogPickDbFileName;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.adapters.AdapterDates;
import com.dorralix.boot_receiver.AutoBackupWorker;
import com.dorralix.controllers.TaskList;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Permission;
import com.dorralix.ui_helper.RealDatePosition;
import com.dorralix.ui_helper.SpinnerType;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;
import com.dorralix.worksclocks.absActivity;

import java.util.concurrent.TimeUnit;

public class Activity_Backup extends absActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra read in onCreate; when true the month and year spinners are hidden.
     */
    public static String EXTRA_IS_SEARCH_RESULT = "isSearchResult";
    private ImageView mImageAvatar, mBtnUpload, bSend;
    private LinearLayout mBackupContainer;
    private TextView txTitle, txLastBackUp, mTxWarrning;
    private Spinner spYears, spMonth;
    private AdapterDates spAdapterMonth, spAdapterYears;
    private EditText edMail;
    private BackUpExcel sendingExcel;
    private BackUpText sendingText;
    private CheckBox cbXls, cbText, cbRemember, cbDrive;
    SwitchToggle switchAutoBackup;
    /**
     * month and yearPosition are spinner positions restored from pref; year is the parsed year
     * value, set only when the year spinner reports a selection.
     */
    private int month, year, yearPosition;
    private String myMail;
    private LinearLayout mSpinnerContainer;

    /**
     * Shared year labels; a year spinner position indexes this array and the chosen entry is
     * parsed as an integer.
     */
    private final String[] arrayYears = RealDatePosition.arrayYears;
    private String[] arrayMonth;
    private SpinnerType type = SpinnerType.MONTH;
    private ProgressBar mProgress;
    private String workName;
    private String googleAccountMail; // used as default email (read from SharedPrefSettings)

    /**
     * Shows the Drive area with the signed-in account email and hides the warning and progress;
     * used at start, on resume and after a successful sign-in.
     */
    private void loggedInUi() {
        App.getInstance().trackEvent(AnnaCategory.BACKUP_ACTIVITY, "User clicked login from backup activity...", "");
        setImageAvatr(mImageAvatar);
        TextView tv = findViewById(R.id.backup_text_emailAccount_google);
        tv.setText(SharedPrefSettings.EMAIL.get());

        mTxWarrning.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mBackupContainer.setVisibility(View.VISIBLE);
    }
    /**
     * Counterpart of loggedInUi, used on resume and after a failed sign-in.
     */
    private void loggedOutUi() {
        mBackupContainer.setVisibility(View.GONE);
        mTxWarrning.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }


    /**
     * Keys are prefixed with the current work name, so each work keeps its own choice: for work
     * name "Shop" the month comes from "Shopmonth" and the year position from "ShopyearPosition".
     * The mail key is shared by all works.
     */
    public void getState() {
        month = pref.getInt(workName + "month");
        yearPosition = pref.getInt(workName + "yearPosition");
        myMail = pref.getString("mail");
    }
    /**
     * Needs workName, arrayMonth and googleAccountMail set first, as onCreate does, and reads the
     * saved state before the spinners are built so their stored positions can be applied.
     */
    public void initViews() {
        getState();
        mProgress = findViewById(R.id.backup_container_progress);
        mTxWarrning = findViewById(R.id.backUpWarning);
        mBackupContainer = findViewById(R.id.backup_container_frame);
        mImageAvatar = findViewById(R.id.backup_image_avatar);
        // if the user isn't signed in, tapping the warning starts the login
        if (GoogleDriveManager.get().isLoggedIn()) {
            loggedInUi();
        } else { // not in
            mBackupContainer.setVisibility(View.GONE);
            mTxWarrning.setVisibility(View.VISIBLE);
            mTxWarrning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Progress replaces the warning until the sign-in result arrives in
                    // onActivityResult.
                    mProgress.setVisibility(View.VISIBLE);
                    mTxWarrning.setVisibility(View.INVISIBLE);
                    GoogleDriveManager.get().login(Activity_Backup.this);
                }
            });
        }
        findViewById(R.id.backup_btn_import_local).setOnClickListener(v -> new BackUpDBLocal(this).getDbFileExplorer());
        // backup file part
        mSpinnerContainer = findViewById(R.id.dial_send_spinners_container);
        mSpinnerContainer.setBackgroundColor(MyStyle.baseColor);
        mBtnUpload = findViewById(R.id.dial_sendBtnUpload);
        Utils.setSelectorEvent(this, mBtnUpload, R.drawable.icn_upload_cloud);
        mBtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Upload requires a network; the name chosen in the dialog is stored as the last
                // file name sent before the Drive upload starts.
                if(Utils.isNetworkAvailable(Activity_Backup.this)) {
                    new DialogPickDbFileName(Activity_Backup.this, new DialogPickDbFileName.PickNameCallback() {
                        @Override
                        public void fileName(String fileName) {
                            pref.putStringLastFileNameSent(fileName);
                            GoogleDriveManager.uploadFile(Activity_Backup.this, fileName, new GoogleDriveManager.OnDriveActions() {
                                @Override
                                public void result(boolean success, String msg) {
                                    // The Drive result is moved to the UI thread before a toast is
                                    // shown; a failure with a null message shows nothing.
                                    runOnUiThread(() -> {
                                        if(success) {
                                            Toast.makeText(Activity_Backup.this, getResources().getString(R.string.backupOk), Toast.LENGTH_SHORT).show();
                                        } else if(msg != null){
                                            Toast.makeText(Activity_Backup.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            });

                        }
                    }) ;}
                else {
                    Toast.makeText(Activity_Backup.this, getResources().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // last backup
        txLastBackUp =  findViewById(R.id.dial_sendTxLastUpdate);
        txLastBackUp.setText(pref.getString("lastBackup"));

        txTitle =  findViewById(R.id.dial_sendTxWorkerName);
        txTitle.setText("\"" + workName + "\"");
        // Spinner month
        type = SpinnerType.MONTH;
        // type is switched before each adapter is built so the month adapter gets MONTH and the
        // year adapter YEAR; after this it stays YEAR.
        spMonth =  findViewById(R.id.dial_send_spMonth);

        spAdapterMonth = new AdapterDates(type, arrayMonth, this);
        spMonth.setAdapter(spAdapterMonth);
        spMonth.setOnItemSelectedListener(this);
        // Spinner Year
        type = SpinnerType.YEAR;
        spYears =  findViewById(R.id.dial_send_spYear);
        spAdapterYears = new AdapterDates(type, arrayYears, this);
        spYears.setAdapter(spAdapterYears);
        spYears.setOnItemSelectedListener(this);
        // setting the spinners selected positions
        spMonth.setSelection(month);
        // Applying the saved positions can make onItemSelected report them, which writes them back
        // to pref and starts a TaskList run.
        spYears.setSelection(yearPosition);
        // send tab
        edMail =  findViewById(R.id.dial_send_EdMail);
        // send mail Button
        bSend =  findViewById(R.id.dial_sendBtnSend);
        Utils.setSelectorEvent(this, bSend, R.drawable.icn_send_data);
        bSend.setOnClickListener(this);
        // remember mail checkBox
        cbRemember = findViewById(R.id.dial_send_checkRemember);
        MyStyle.colorMaterialCheckBox(this, cbRemember, MyStyle.baseColor);

        // check simple Text
        cbText = findViewById(R.id.dial_sendCheckText);
        MyStyle.colorMaterialCheckBox(this, cbText, MyStyle.baseColor);

        // Any change to the text box clears the raw database box if it is ticked; setChecked with
        // the value the box already holds changes nothing.
        cbText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cbDrive.isChecked()){
                    cbDrive.setChecked(false );
                }
                cbText.setChecked(isChecked);
            }
        });
        // check Excel
        cbXls = findViewById(R.id.dial_sendCheckExel);
        MyStyle.colorMaterialCheckBox(this, cbXls, MyStyle.baseColor);
        // Same rule for Excel: any change clears the raw database box.
        cbXls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cbDrive.isChecked()){
                    cbDrive.setChecked(false );
                }
                cbXls.setChecked(isChecked);

            }
        });
        //check backUp raw
        cbDrive = findViewById(R.id.dial_sendCheckDrive2);
        MyStyle.colorMaterialCheckBox(this, cbDrive, MyStyle.baseColor);

        // Any change to the raw database box clears the Excel and text boxes when they are ticked.
        cbDrive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cbXls.isChecked()){
                    cbXls.setChecked(false);
                }
                if (cbText.isChecked()){
                    cbText.setChecked(false);
                }
                cbDrive.setChecked(isChecked);
            }
        });

        //switch auto backup
        switchAutoBackup = findViewById(R.id.dial_sendCheckBackupAuto);
        // The saved state is applied before the listener is attached, so restoring it neither
        // enqueues nor cancels work. The explicit recolor is needed because SwitchToggle tints
        // only at construction and through its listener wrapper.
        boolean isOn = SharedPrefSettings.AUTO_BACKUP.get();
        switchAutoBackup.setChecked(isOn);
        if(isOn) {
            switchAutoBackup.setCheckedStyleColor();
        }
        switchAutoBackup.setOnCheckedChangeListener(this);
        // setting the mail
        if (!myMail.equals("")) {
            edMail.setText(pref.getString("mail"));
            cbRemember.setChecked(true);
        } else {
            if (googleAccountMail != null && !googleAccountMail.isEmpty()) {
                edMail.setText(googleAccountMail);
            }
        }
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Sign-in result: success shows the Drive area, failure restores the warning and toasts
        // any message.
        if (request == GoogleDriveManager.RC_SIGN_IN) {
            GoogleDriveManager.get().handleSignInResult(data, new GoogleDriveManager.OnDriveActions() {
                @Override
                public void result(boolean success, String msg) {
                    if(success) {
                        loggedInUi();
                    } else {
                        loggedOutUi();
                        if(msg != null) {
                            Toast.makeText(Activity_Backup.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });

        } else if (request == AppHelper.REQ_BACKUP_FILE && response == RESULT_OK) {
            // A database file picked for import goes to MainActivity's request 230 handler.
            setResult(RESULT_OK, data);
            // setResult comes before finish so the caller receives the picked file's data.
            finish();
        }
    }





    /**
     * Reads the switch itself rather than isOn, persists it, then schedules or cancels the daily
     * job. With the unique name and KEEP, turning it on while a job of that name is already queued
     * leaves the existing schedule in place rather than restarting its 24-hour period; turning it
     * off cancels by the same name.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
        SharedPrefSettings.AUTO_BACKUP.set(switchAutoBackup.isChecked());
        if(switchAutoBackup.isChecked()) {
            // Daily backup
            PeriodicWorkRequest uploadWorkRequest =
                    new PeriodicWorkRequest.Builder(AutoBackupWorker.class, 24, TimeUnit.HOURS)
                            .build();
            WorkManager.getInstance(this).enqueueUniquePeriodicWork("AutoBackupWorker", ExistingPeriodicWorkPolicy.KEEP, uploadWorkRequest);
        } else {
            // Cancel
            WorkManager.getInstance(this).cancelUniqueWork("AutoBackupWorker");
        }
    }

    @Override
    public void onClick(View v) {
        // Reloads month so send() uses the latest spinner choice.
        getState();
        if (v.getId() == R.id.dial_sendBtnSend) {
            // Sending waits for the write-external-storage permission; a denial ends here without
            // sending.
            Permission.get().writeExternal(success -> {
                if(success) {
                    send();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().trackScreenView(AnnaCategory.BACKUP_ACTIVITY);
        setContentView(R.layout.activity_backup);
        // These three fields must be filled before initViews, which uses the month names for the
        // month adapter, the work name for pref keys and the title, and the account email as the
        // fallback address.
        arrayMonth = getResources().getStringArray(R.array.monthsArray);
        workName = pref.getCurrentWorkName();
        googleAccountMail = SharedPrefSettings.EMAIL.get();
        initViews();
        enableToolbar(getResources().getString(R.string.backupOrsend), false, null, null);
        // getExtras() is used directly, so callers must start this screen with extras; a missing
        // flag reads as false and keeps the spinners visible.
        boolean isSearchResult = getIntent().getExtras().getBoolean(EXTRA_IS_SEARCH_RESULT);
        if (isSearchResult) // we hide the spinner selector in case we are on SearchResult Activity
        {
            mSpinnerContainer.setVisibility(View.GONE);
        }
        // From API 36 the root view is padded by the system bar insets at top and bottom, keeping
        // its left and right padding, and the insets are consumed so children receive none.
        if (Build.VERSION.SDK_INT >= 36 /* BAKLAVA */) {
            View rootView = findViewById(R.id.root);
            if (rootView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
                    Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), bars.bottom);
                    // return CONSUMED if you don't want the window insets to keep passing down to descendant views
                    return WindowInsetsCompat.CONSUMED;
                });
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;

        try {
            // The selected row's second child is taken as its label and turned white to stand out
            // on the base-colored container; any other row layout only logs the exception.
            ViewGroup viewgroup = (ViewGroup) (view);

            TextView tv = (TextView) viewgroup.getChildAt(1);
            tv.setTextColor(Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Positions go under work-name-prefixed keys. For the year, position 0 stores the parsed
        // value of arrayYears[0] under the work name plus "year" and 0 under the work name plus
        // "yearPosition".
        if (spinner.getId() == R.id.dial_send_spMonth) {
            // Setting the new Month
            pref.putInt(workName + "month", position);
        }
        if (spinner.getId() == R.id.dial_send_spYear) {
            year = Integer.parseInt(arrayYears[position]);
            pref.putInt(workName + "year", year);
            pref.putInt(workName + "yearPosition", position);
        }

        // Every selection, on either spinner, starts a TaskList run for this screen.
        new TaskList("Backup activity", this , true, TaskList.mListInterfaceListener).execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks sign-in each time the screen returns, so the layout follows a login or logout
        // that happened elsewhere.
        if (GoogleDriveManager.get().isLoggedIn()) {
            loggedInUi();
        } else {
            loggedOutUi();
        }

    }

    /**
     * month comes from getState in onClick and year from the last year spinner callback.
     */
    public void send() {
        // The sends go to the address the mail field shows.
        myMail = edMail.getText().toString();

        // Excel carries the text choice along as a flag, so a separate text send happens only when
        // Excel is unticked.
        if (cbXls.isChecked()) {
            // create the excel worker;
            sendingExcel = new BackUpExcel(this, month, year);
            // create the excel .xls file
            sendingExcel.CreateExcelFile();
            // Ok ready to go
            sendingExcel.sendExcel(myMail, cbText.isChecked());

            App.getInstance().trackEvent(AnnaCategory.BACKUP_ACTIVITY, "User sent excel file to:\"" + myMail + "\"", "");
        }
        if (cbText.isChecked() && !cbXls.isChecked()) {
            // create and start a sending text task
            sendingText = new BackUpText(this, month, year);
            sendingText.sendText(myMail);
            App.getInstance().trackEvent(AnnaCategory.BACKUP_ACTIVITY, "User sent text file to:\"" + myMail + "\"", "");
        }
        if (cbDrive.isChecked()) {
            // The raw database path asks for a file name first. Export, mail and recording the
            // name happen only when the dialog calls back, using the myMail value held at that
            // moment.
            new DialogPickDbFileName(Activity_Backup.this, new DialogPickDbFileName.PickNameCallback() {
                @Override
                public void fileName(String fileName) {
                    // export the database and send it
                    BackUpDBLocal sendingDB = new BackUpDBLocal(Activity_Backup.this);
                    sendingDB.exportDb(fileName);
                    sendingDB.sendDb(myMail, fileName);
                    pref.putStringLastFileNameSent(fileName);
                }
            });

        }
        // Runs after the sends above; the remember box decides only whether the field's address
        // is stored. Clearing it makes the next start fall back to the Google account email.
        if (cbRemember.isChecked()) {
            pref.putString("mail", myMail);
        } else {
            pref.putString("mail", "");
        }
    }
    public void setImageAvatr(ImageView iv) {
    }
}
