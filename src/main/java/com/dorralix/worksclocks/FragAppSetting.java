/*
 * Runs the app settings screen, where edits are held in memory and written to MySharedPreferences
 * only by saveSetting, reached from the toolbar tick or the unsaved-changes dialog.
 * rememberLastSetting loads the saved values into the widgets and into old* baselines. Each
 * listener then calls refreshDirtyState, which compares screen and baseline through isDirty and
 * shows the Save tick while they differ. Picking a new theme recreates the Activity, so the
 * session edits go into the static sPendingEdits and are reapplied on the next load. The country
 * list arrives asynchronously through onLoadedCountriesFinished.
 */
package com.dorralix.worksclocks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.CustomViews.MaterialToggle;
import com.dorralix.CustomViews.SearchableSpinner;
import com.dorralix.Dialog.DialogActionList;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Dialog.DialogSetPassword;
import com.dorralix.Dialog.DialogShiftColors;
import com.dorralix.Gps.Currency.CountryManager;
import com.dorralix.Gps.Currency.CurrencyModel;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.widget.WidgetPinHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment is its own listener for header and button clicks, the language spinner, the three
 * plain toggles and the finished country load.
 */
public class FragAppSetting extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        CountryManager.onLoadCountriesFinished {

    private MaterialToggle cbAutoScroll;

    private MaterialToggle cbOpenList, cbWriteComment;

    private ImageView mSystemIcon, mLocalIcon, mSecurityIcon, mToolsIcon,
            mTimeFormatIcon;

    private TextView mTextChangeTheme, mDecimalTitleText, mBreakFormatTitleText;

    /**
     * Labels from R.array.fabMenu; chosenSide is used as an index into this array, so it must stay
     * within its bounds.
     */
    private String[] menuFabSide;

    /**
     * Labels from R.array.themeMenu, indexed by chosenThemeStyle in the same way.
     */
    private String[] menuTheme;

    private TextView mBtnChangeFabSide, mTitleLocalSetting, mTitleFormatTime,
            mTitleSystemSetting, mTitleToolsSetting, mTitleSecurity, mDecimalExampleText, mBreakFormatExampleText,
            mBtnChangeColors, mBtnSetExelColumns;

    private MaterialToggle cbSounds, cbVibrate, cbFab, cbPassword;

    /**
     * Plain CheckBoxes rather than MaterialToggles; refreshStyleColors tints them with the base
     * color.
     */
    private CheckBox cbDecimalFormatTimeClock, cbWithBreakTimeClock;
    private String[] spLangItems;
    private ArrayAdapter<String> spLangAdapter;
    private Spinner spLang;
    private ProgressBar mProgressBar;
    private SearchableSpinner mSpCountries;
    /**
     * Country list handed over by the loader, searched once for the saved locale so the spinner
     * can start on it.
     */
    private ArrayList<CurrencyModel> mCountries;
    private ViewGroup mSystemContainer, mTimeFormatContainer, mSecurityContainer, mLocalContainer,
            mToolsContainer;
    /**
     * Working values for the FAB side and theme indexes; isDirty compares them with oldChosenSide
     * and oldThemeStyle.
     */
    private int chosenSide = 0, chosenThemeStyle = 0;
    /**
     * lngTextCode is derived from the spinner position in onItemSelected; currentLocal and
     * currentCurrencySymbol change only when the user picks a country.
     */
    private String lngTextCode = "", currentLocal, currentCurrencySymbol;
    /**
     * Working language position, compared with oldLangPositionSpinner and written by
     * putLangPositionSetting on save.
     */
    private int langLangPositionSpinner = 0;
    public MediaPlayer mpSound;
    /**
     * Single preferences wrapper, used to read the baseline and to write everything in
     * saveSetting.
     */
    private MySharedPreferences mPreferences;

    /**
     * Session snapshot, applied over the loaded prefs in rememberLastSetting()
     * when the user hit Change Theme — recreate() destroys the Activity, so any
     * edits not yet written to prefs would otherwise be lost. Cleared on real exit.
     */
    private static PendingEdits sPendingEdits = null;

    /** Plain holder for the unsaved edits carried across a theme recreate. */
    public static class PendingEdits {
        /**
         * Each field mirrors a working field or toggle state, so snapshotEdits and
         * applyPendingEdits copy them one to one.
         */
        int themeStyle, side, langPos;
        String langCode, local, currency;
        boolean fab, sounds, vibrate, openList, writeComment, autoScroll,
                decimal, breakFmt;
        String passwordSet;      // null = no set pending
        boolean passwordClear;   // true = a clear is pending
        java.util.HashMap<String, String> colors;   // pending shift-color picks
    }

    /**
     * Called only from rememberLastSetting while settingsLoaded is false. The setChecked calls
     * below still fire their listeners, which refreshes the example texts and the FAB-side button
     * visibility, but refreshDirtyState returns early until the baseline is complete. The
     * cbPassword toggle state is not part of the snapshot; only the pending password fields are
     * restored.
     */
    private void applyPendingEdits(PendingEdits p) {
        chosenThemeStyle = p.themeStyle;
        chosenSide = p.side;
        langLangPositionSpinner = p.langPos;
        lngTextCode = p.langCode;
        currentLocal = p.local;
        currentCurrencySymbol = p.currency;
        cbFab.setChecked(p.fab);
        cbSounds.setChecked(p.sounds);
        cbVibrate.setChecked(p.vibrate);
        cbOpenList.setChecked(p.openList);
        cbWriteComment.setChecked(p.writeComment);
        cbAutoScroll.setChecked(p.autoScroll);
        cbDecimalFormatTimeClock.setChecked(p.decimal);
        cbWithBreakTimeClock.setChecked(p.breakFmt);
        pendingPasswordSet = p.passwordSet;
        pendingPasswordClear = p.passwordClear;
        // Clearing first makes the map equal the snapshot rather than a merge with whatever
        // rememberLastSetting left; a null colors map leaves it empty.
        pendingColors.clear();
        if (p.colors != null) pendingColors.putAll(p.colors);
        // The spinner's own selection callback maps this same position back to a language code, so
        // it stays consistent with lngTextCode.
        spLang.setSelection(p.langPos);
        // The labels are rebuilt because rememberLastSetting has just written the saved side and
        // theme names into them.
        mBtnChangeFabSide.setText("(" + menuFabSide[chosenSide] + ")");
        mTextChangeTheme.setText("(" + menuTheme[chosenThemeStyle] + ")");
    }

    /**
     * Does the UI hold edits the user hasn't applied? Just diff each field
     * against the baseline loaded in rememberLastSetting(). No stored cache —
     * an old flag can't go stale, so this always reflects the current screen.
     */
    private boolean isDirty() {
        // Debug log of every comparison, with working/baseline pairs such as side=true(1/0) when
        // side 1 is picked over a saved 0.
        Log.e("DIRTYDBG", "side=" + (chosenSide != oldChosenSide) + "(" + chosenSide + "/" + oldChosenSide
                + ") theme=" + (chosenThemeStyle != oldThemeStyle) + "(" + chosenThemeStyle + "/" + oldThemeStyle
                + ") lang=" + (langLangPositionSpinner != oldLangPositionSpinner) + "(" + langLangPositionSpinner + "/" + oldLangPositionSpinner
                + ") fab=" + (cbFab.isChecked() != oldIsShownFab)
                + " sounds=" + (cbSounds.isChecked() != oldSounds)
                + " vibrate=" + (cbVibrate.isChecked() != oldVibrate)
                + " openList=" + (cbOpenList.isChecked() != oldOpenList)
                + " writeComment=" + (cbWriteComment.isChecked() != oldWriteComment)
                + " autoScroll=" + (cbAutoScroll.isChecked() != oldAutoScroll)
                + " decimal=" + (cbDecimalFormatTimeClock.isChecked() != oldDecimal)
                + " break=" + (cbWithBreakTimeClock.isChecked() != oldBreakFormat)
                + " local=" + !currentLocal.equals(oldLocal) + "(" + currentLocal + "/" + oldLocal + ")"
                + " curr=" + !currentCurrencySymbol.equals(oldCurrencySymbol) + "(" + currentCurrencySymbol + "/" + oldCurrencySymbol + ")"
                + " pwSet=" + (pendingPasswordSet != null) + " pwClear=" + pendingPasswordClear
                + " colors=" + !pendingColors.isEmpty());
        // Most terms compare a working value with its baseline. The password and color terms only
        // check whether something is pending, so a color pick makes the screen dirty even if it
        // matches the saved color.
        return chosenSide != oldChosenSide
                || chosenThemeStyle != oldThemeStyle
                || langLangPositionSpinner != oldLangPositionSpinner
                || cbFab.isChecked() != oldIsShownFab
                || cbSounds.isChecked() != oldSounds
                || cbVibrate.isChecked() != oldVibrate
                || cbOpenList.isChecked() != oldOpenList
                || cbWriteComment.isChecked() != oldWriteComment
                || cbAutoScroll.isChecked() != oldAutoScroll
                || cbDecimalFormatTimeClock.isChecked() != oldDecimal
                || cbWithBreakTimeClock.isChecked() != oldBreakFormat
                || !currentLocal.equals(oldLocal)
                || !currentCurrencySymbol.equals(oldCurrencySymbol)
                || pendingPasswordSet != null
                || pendingPasswordClear
                || !pendingColors.isEmpty();
    }

    /** Show the toolbar Save tick only while there is something to save. */
    private void refreshDirtyState() {
        // While rememberLastSetting is loading, the listeners fired by programmatic setChecked
        // would compare against half-filled baselines. The null check covers calls made before
        // onCreateView has found the button.
        if (!settingsLoaded || mToolbarSaveButton == null) return;
        mToolbarSaveButton.setVisibility(isDirty() ? View.VISIBLE : View.GONE);
    }

    public void handleBackPressed() {
        // Nothing staged, so the screen closes without asking.
        if (!isDirty()) {
            getActivity().finish();
            return;
        }
        // Save runs saveSetting, which writes and finishes. Discard finishes without writing.
        // Either way the Activity is finishing, so onDestroy drops the theme override and the
        // pending snapshot.
        new DialogConfirm(
                getActivity(),
                R.drawable.icn_setting,
                getActivity().getResources()
                        .getString(R.string.unsavedChangesTitle),
                getActivity().getResources()
                        .getString(R.string.unsavedChangesMessage),
                getActivity().getResources().getString(R.string.save),
                getActivity().getResources().getString(R.string.discard),
                this::saveSetting,
                () -> getActivity().finish()
        ).show();
    }


    private View rootView;


    private ViewGroup mToolbarCustomizeContainer;
    private Button mToolbarCustomizeBackButton, mToolbarSaveButton;


    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Analytic
        App.getInstance().trackScreenView(AnnaCategory.APP_SETTING);

        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.fragment_app_setting, container, false);
        // assign sound media to mediaplayer
        mpSound = MediaPlayer.create(getActivity(), R.raw.blup2);

        // Must exist before rememberLastSetting runs at the end of this method, since every
        // baseline value is read through it.
        mPreferences = new MySharedPreferences(getActivity());

        // Initialize Imageview
        mSystemIcon = rootView.findViewById(R.id.app_setting_system_icon);
        mLocalIcon =  rootView.findViewById(R.id.app_setting_local_icon);
        mToolsIcon =  rootView.findViewById(R.id.app_setting_tools_icon);
        mTimeFormatIcon =  rootView.findViewById(R.id.app_setting_time_format_icon);
        mSecurityIcon =  rootView.findViewById(R.id.app_setting_security_icon);

        // Title Text
        mDecimalTitleText =  rootView.findViewById(R.id.mDecimalTitleText);
        mBreakFormatTitleText =  rootView.findViewById(R.id.mBreakFormatTitleText);


        mTitleLocalSetting = rootView
                .findViewById(R.id.settingHeaderTitleLocal);
        mTitleLocalSetting.setOnClickListener(this);

        mTitleFormatTime = rootView
                .findViewById(R.id.settingHeaderTitleTimeFormat);
        mTitleFormatTime.setOnClickListener(this);

        mTitleSystemSetting = rootView
                .findViewById(R.id.settingHeaderTitleSystem);
        mTitleSystemSetting.setOnClickListener(this);

        mTitleToolsSetting = rootView
                .findViewById(R.id.settingHeaderTitleTools);
        mTitleToolsSetting.setOnClickListener(this);

        mTitleSecurity = rootView
                .findViewById(R.id.settingHeaderTitleSecurity);
        mTitleSecurity.setOnClickListener(this);

        mDecimalExampleText =
                rootView.findViewById(R.id.check_with_decimal_time_format_example_text);

        mBreakFormatExampleText =
                rootView.findViewById(R.id.check_with_break_time_format_example_text);


        // Init view
        mTimeFormatContainer = rootView
                .findViewById(R.id.app_setting_time_format_container);
        mSystemContainer = rootView
                .findViewById(R.id.app_setting_system_container);
        mToolsContainer = rootView
                .findViewById(R.id.app_setting_tools_container);
        mSecurityContainer = rootView
                .findViewById(R.id.app_setting_security_container);
        mLocalContainer = rootView
                .findViewById(R.id.app_setting_local_container);
        // Every section starts collapsed; a header click in onClick expands it through toggleView.
        mLocalContainer.setVisibility(View.GONE);
        mTimeFormatContainer.setVisibility(View.GONE);

        mSystemContainer.setVisibility(View.GONE);
        mToolsContainer.setVisibility(View.GONE);
        mSecurityContainer.setVisibility(View.GONE);

        // Set up toolbar click listeners
        mToolbarCustomizeContainer = rootView.findViewById(R.id.toolbar_customize_container);
        // refreshStyleColors paints this again after MyStyle.setMyStyle has reloaded the base
        // color.
        mToolbarCustomizeContainer.setBackgroundColor(MyStyle.baseColor);
        Utils.applyStatusBarToolbarPadding(getActivity(), mToolbarCustomizeContainer);
        // Its visibility is controlled by refreshDirtyState.
        mToolbarSaveButton = rootView.findViewById(R.id.toolbar_customize_save_button);
        mToolbarSaveButton.setOnClickListener(this);
        mToolbarCustomizeBackButton = rootView.findViewById(R.id.toolbar_customize_back_button);
        mToolbarCustomizeBackButton
                .setContentDescription(getResources().getString(R.string.settingApp));
        mToolbarCustomizeBackButton.setOnClickListener(this);


        // Fab
        menuFabSide = getActivity().getResources().getStringArray(
                R.array.fabMenu);

        // Theme
        menuTheme = getActivity().getResources().getStringArray(
                R.array.themeMenu);
        mTextChangeTheme = rootView.findViewById(R.id.btnChangeTheme);
        mTextChangeTheme.setOnClickListener(this);
        // The label and the value text both open the same theme chooser.
        rootView.findViewById(R.id.btnChangeThemeLabel).setOnClickListener(this);
        // EXTHER COMPONENETS
        mBtnChangeFabSide = rootView.findViewById(R.id.btnTxChangeFabSide);
        mBtnChangeFabSide.setOnClickListener(this);


        // These three toggles use the fragment's own onCheckedChanged, which only refreshes the
        // Save tick.
        cbAutoScroll = rootView.findViewById(R.id.cbAutoScroll);
        cbAutoScroll.setOnCheckedChangeListener(this);

        cbOpenList = rootView.findViewById(R.id.checkOpenListAfterExitShift);
        cbOpenList.setOnCheckedChangeListener(this);

        cbWriteComment = rootView.findViewById(R.id.cbWriteComment);
        cbWriteComment.setOnCheckedChangeListener(this);

        cbSounds = rootView.findViewById(R.id.checkSounds);
        cbSounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // The short sound plays only when sounds are switched on, as a preview.
                    mpSound.start();
                }
                onSettingChanged(FragAppSetting.this);
            }
        });

        cbVibrate = rootView.findViewById(R.id.CheckVibrate);
        cbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    try {
                        Vibrator vibrator = (Vibrator) getActivity()
                                .getSystemService(Context.VIBRATOR_SERVICE);
                        // A 30 ms buzz previews vibration when it is switched on; any exception is
                        // printed, and the change still counts toward the dirty state.
                        vibrator.vibrate(30);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onSettingChanged(FragAppSetting.this);
            }
        });

        cbFab = rootView.findViewById(R.id.checkFab);
        cbFab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The FAB-side choice is visible only while the FAB is enabled. Because
                // rememberLastSetting calls setChecked, this also runs during loading.
                if (isChecked) {
                    mBtnChangeFabSide.setVisibility(View.VISIBLE);
                } else {
                    mBtnChangeFabSide.setVisibility(View.GONE);
                }

                onSettingChanged(FragAppSetting.this);

            }
        });

        cbPassword = rootView.findViewById(R.id.checkSecurity);
        // An OnClickListener instead of a checked-change listener, so the programmatic setChecked
        // calls in rememberLastSetting and in the cancel branch never open the password dialog. By
        // the time onClick runs, the toggle already holds its new state.
        cbPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Password changes are staged here and only written on Save.
                if (cbPassword.isChecked()) {
                    // Setting a new password: stage it for the next Save tap.
                    // Canceling the dialog snaps the toggle back to unchecked.
                    new DialogSetPassword(getActivity(), (isSet, password) -> {
                        // A confirmed new password replaces any clear staged earlier in the
                        // session.
                        if (isSet) {
                            pendingPasswordSet = password;
                            pendingPasswordClear = false;
                        } else {
                            // Cancelling only snaps the toggle back; earlier pending password
                            // values are left as they were.
                            cbPassword.setChecked(false);
                        }
                        onSettingChanged(FragAppSetting.this);
                    });
                } else {
                    // Turning off/"Remove password" is also deferred until Save.
                    pendingPasswordSet = null;
                    // Staging a clear drops any new password staged earlier, so saveSetting sees
                    // at most one of the two.
                    pendingPasswordClear = true;
                    onSettingChanged(FragAppSetting.this);
                }

            }
        });

        cbWithBreakTimeClock = rootView
                .findViewById(R.id.check_with_break_time_format);
        cbWithBreakTimeClock
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView,
                                                 boolean isChecked) {

                        String exampleHtml;
                        if (isChecked) {
                            // The checked and unchecked states show different sample totals, 8:30
                            // against 9:00; Html.fromHtml renders the appended tag so the sample
                            // appears bold.
                            exampleHtml = getContext().getResources().getString(R.string.with_format_break_example_text)
                                    + " <b>8:30</b>";
                            mBreakFormatExampleText.setText(Html.fromHtml(exampleHtml));

                            mBreakFormatTitleText.setText(getContext().getResources().getString(R.string.with_format_break));

                        } else {
                            exampleHtml = getContext().getResources().getString(R.string.without_format_break_example_text)
                                    + " <b>9:00</b>";
                            mBreakFormatExampleText.setText(Html.fromHtml(exampleHtml));
                            mBreakFormatTitleText.setText(getContext().getResources().getString(R.string.without_format_break));
                        }
                        onSettingChanged(FragAppSetting.this);

                    }
                });


        cbDecimalFormatTimeClock = rootView
                .findViewById(R.id.check_with_decimal_time_format);
        cbDecimalFormatTimeClock
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView,
                                                 boolean isChecked) {

                        String exampleHtml;
                        if (isChecked) {
                            // The two samples show the same duration: 7 h 30 min is 7.50 hours in
                            // decimal form and 7:30 in clock form.
                            exampleHtml = getContext().getResources().getString(R.string.with_format_decimal_example_text)
                                    + " <b>7.50</b>";
                            mDecimalExampleText.setText(Html.fromHtml(exampleHtml));

                            mDecimalTitleText.setText(getContext().getResources().getString(R.string.with_format_decimal));

                        } else {
                            exampleHtml = getContext().getResources().getString(R.string.without_format_decimal_example_text)
                                    + " <b>7:30</b>";
                            mDecimalExampleText.setText(Html.fromHtml(exampleHtml));
                            mDecimalTitleText.setText(getContext().getResources().getString(R.string.without_format_decimal));
                        }
                        onSettingChanged(FragAppSetting.this);

                    }
                });


        // INIT language
        spLangItems = getActivity().getResources().getStringArray(
                R.array.arrayLanguage);
        spLang = rootView.findViewById(R.id.spLang);

        // The same row layout serves both the closed spinner and its drop-down list.
        spLangAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.row_spinner_tx, spLangItems);
        spLangAdapter.setDropDownViewResource(R.layout.row_spinner_tx);
        spLang.setAdapter(spLangAdapter);
        // Selections go to onItemSelected, which turns the position into a language code.
        spLang.setOnItemSelectedListener(this);

        // for the country spinner & scan currency
        mProgressBar = rootView.findViewById(R.id.progressCountry);
        // for the country spinner
        mSpCountries = rootView.findViewById(R.id.spCountries);
        // params for launching the scaning
        mCountriesManager = new CountryManager(getActivity(), false, this);
        // The progress bar stays until onLoadedCountriesFinished swaps it for the spinner.
        mProgressBar.setVisibility(View.VISIBLE);
        // execut the loading countries async
        mCountriesManager.execute();

        // Pick Colors
        mBtnChangeColors = rootView
                .findViewById(R.id.app_settingbtnPickColor);
        mBtnChangeColors.setOnClickListener(this);

        // Excel columns
        mBtnSetExelColumns = rootView
                .findViewById(R.id.mBtnSetExelColumns);
        mBtnSetExelColumns.setOnClickListener(this);

        // Home-screen widget row: only on launchers that actually support pinning.
        View widgetRow = rootView.findViewById(R.id.app_setting_add_widget_row);
        // The add-widget row stays visible only if WidgetPinHelper reports pinning support;
        // otherwise the row is hidden and its button gets no listener.
        if (WidgetPinHelper.canPin(getActivity())) {
            rootView.findViewById(R.id.mBtnAddWidget).setOnClickListener(this);
        } else {
            widgetRow.setVisibility(View.GONE);
        }

        // refreshStyleColors ends by calling rememberLastSetting again, so the baseline is loaded
        // twice during creation from the same preferences and snapshot.
        rememberLastSetting();
        refreshStyleColors();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A real exit (finish), not a theme-change recreate().
        if (getActivity() != null && getActivity().isFinishing()) {
            MyStyle.sThemeStyleOverride = null;
            sPendingEdits = null;
        }
    }

    // Pending customization state (set by the deferred sub-dialogs, applied on save)
    private final Map<String, String> pendingColors = new HashMap<>();
    /**
     * Set by the password toggle and written through clearPassword in saveSetting; it counts as
     * dirty on its own.
     */
    private boolean pendingPasswordClear = false;
    /**
     * New password text staged for saving; null means no new password is pending.
     */
    private String pendingPasswordSet = null;

    /**
     * These static accessors give other classes the views and pending fields of a given instance.
     */
    public static TextView getBtnChangeFabSide(FragAppSetting fragAppSetting) {
        return fragAppSetting.mBtnChangeFabSide;
    }

    public static MaterialToggle getCbPassword(FragAppSetting fragAppSetting) {
        return fragAppSetting.cbPassword;
    }

    public static TextView getBreakFormatExampleText(FragAppSetting fragAppSetting) {
        return fragAppSetting.mBreakFormatExampleText;
    }

    public static TextView getDecimalExampleText(FragAppSetting fragAppSetting) {
        return fragAppSetting.mDecimalExampleText;
    }

    public static TextView getBreakFormatTitleText(FragAppSetting fragAppSetting) {
        return fragAppSetting.mBreakFormatTitleText;
    }

    public static TextView getDecimalTitleText(FragAppSetting fragAppSetting) {
        return fragAppSetting.mDecimalTitleText;
    }

    /**
     * Neither setter refreshes the Save tick; onSettingChanged does that for the caller.
     */
    public static void setPendingPasswordSet(FragAppSetting fragAppSetting, String pendingPasswordSet) {
        fragAppSetting.pendingPasswordSet = pendingPasswordSet;
    }

    public static void setPendingPasswordClear(FragAppSetting fragAppSetting, boolean pendingPasswordClear) {
        fragAppSetting.pendingPasswordClear = pendingPasswordClear;
    }

    /**
     * Called whenever a listener stages a change. Re-evaluates the dirty state
     * so the toolbar save tick appears/disappears immediately.
     */
    public static void onSettingChanged(FragAppSetting fragAppSetting) {
        fragAppSetting.refreshDirtyState();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed are ignored.
        switch (v.getId()) {

            case R.id.btnTxChangeFabSide:
                openFabSideChooser();
                break;
            case R.id.settingHeaderTitleLocal:
                // Each section header expands or collapses its container and recolors the header
                // and icon.
                toggleView(v, mLocalContainer, mLocalIcon);
                break;

            case R.id.settingHeaderTitleTimeFormat:
                toggleView(v, mTimeFormatContainer, mTimeFormatIcon);
                break;


            case R.id.settingHeaderTitleSystem:
                toggleView(v, mSystemContainer, mSystemIcon);
                break;

            case R.id.settingHeaderTitleTools:
                toggleView(v, mToolsContainer, mToolsIcon);
                break;
            case R.id.settingHeaderTitleSecurity:
                toggleView(v, mSecurityContainer, mSecurityIcon);
                break;

            case R.id.app_settingbtnPickColor:

                // Picked colors are merged into pendingColors, so a later pick for the same key
                // overwrites an earlier one; nothing is written until saveSetting.
                new DialogShiftColors(getActivity(), true,
                        (resultColorMap) -> {
                            pendingColors.putAll(resultColorMap);
                            refreshDirtyState();
                        });
                break;
            case R.id.mBtnSetExelColumns:
                // Opens the Excel column screen directly; nothing is staged here, so the Save tick
                // is unaffected.
                MainActivity.openExcelSettingFragment(getActivity(), AppHelper.EXCEL_MODE_STRUCTURE);
                break;

            case R.id.mBtnAddWidget:
                WidgetPinHelper.requestPin(getActivity());
                break;

            case R.id.btnChangeTheme:
            case R.id.btnChangeThemeLabel:
                openThemeChooser();
                break;

            case R.id.toolbar_customize_save_button:
                // Tick: apply all pending customization updates.
                saveSetting();
                break;

            case R.id.toolbar_customize_back_button:
                // The toolbar back arrow follows the same path as the system back press.
                handleBackPressed();
                break;

            default:
                break;
        }
    }

    public void openFabSideChooser() {
        new DialogActionList(
                getActivity(),
                R.drawable.icn_setting,
                getActivity().getResources().getString(R.string.pickSide),
                menuFabSide,
                (selectedIndex) -> {
                    // The picked index becomes the working side and its label; saving later writes
                    // it as fabPosition.
                    chosenSide = selectedIndex;
                    mBtnChangeFabSide.setText("(" + menuFabSide[chosenSide] + ")");
                    refreshDirtyState();
                }
        ).show();
    }

    public void openThemeChooser() {
        new DialogActionList(
                getActivity(),
                R.drawable.icn_paint,
                getActivity().getResources().getString(R.string.pickThemeStyle),
                menuTheme,
                (index) -> {
                    // Picking a theme must preserve the user's other in-progress
                    // edits. The Activity is recreated and re-instantiates this
                    // fragment fresh; the edits are captured in a static
                    // PendingEdits that rememberLastSetting applies on the new
                    // instance's first load.
                    if (index != chosenThemeStyle) {
                        // Picking the theme already in use does nothing, so no recreate happens.
                        chosenThemeStyle = index;
                        String themeName = menuTheme[chosenThemeStyle];
                        App.getInstance().trackEvent(AnnaCategory.THEME, "Theme style is " + themeName, "");
                        // Hand the new theme to the recreated Activity (persisted on Save).
                        MyStyle.sThemeStyleOverride = chosenThemeStyle;
                        // snapshotEdits() covers all session edits (lang, side,
                        // switches, pending password/colors). rememberLastSetting
                        // applies them via applyPendingEdits on first load.
                        sPendingEdits = snapshotEdits();
                        // After the recreate, the new instance reads oldThemeStyle from
                        // preferences and chosenThemeStyle from the snapshot. With theme 0 saved
                        // and theme 2 picked, they differ, so the Save tick appears at once.
                        if (getActivity() != null) getActivity().recreate();
                    }
                }
        ).show();
    }

    /**
     * Copies every working field and toggle state, so a recreate loses only the password toggle
     * position, which rememberLastSetting rebuilds from the saved password.
     */
    private PendingEdits snapshotEdits() {
        PendingEdits p = new PendingEdits();
        p.themeStyle = chosenThemeStyle;
        p.side = chosenSide;
        p.langPos = langLangPositionSpinner;
        p.langCode = lngTextCode;
        p.local = currentLocal;
        p.currency = currentCurrencySymbol;
        p.fab = cbFab.isChecked();
        p.sounds = cbSounds.isChecked();
        p.vibrate = cbVibrate.isChecked();
        p.openList = cbOpenList.isChecked();
        p.writeComment = cbWriteComment.isChecked();
        p.autoScroll = cbAutoScroll.isChecked();
        p.decimal = cbDecimalFormatTimeClock.isChecked();
        p.breakFmt = cbWithBreakTimeClock.isChecked();
        p.passwordSet = pendingPasswordSet;
        p.passwordClear = pendingPasswordClear;
        // A new map, so later edits to pendingColors on this instance cannot change the snapshot.
        p.colors = new java.util.HashMap<>(pendingColors);
        return p;
    }

    /**
     * Reloads MyStyle, retints the accent views, then reloads the baseline. Any edit on screen
     * that is not in sPendingEdits is reset to its saved value by that last step.
     */
    public void refreshStyleColors() {
        MyStyle.setMyStyle(getActivity());

        MyStyle.colorMaterialCheckBox(getActivity(),
                cbDecimalFormatTimeClock, MyStyle.baseColor);

        MyStyle.colorMaterialCheckBox(getActivity(),
                cbWithBreakTimeClock, MyStyle.baseColor);

        mToolbarCustomizeContainer.setBackgroundColor(MyStyle.baseColor);
        mTextChangeTheme.setTextColor(MyStyle.baseColor);
        mBtnChangeFabSide.setTextColor(MyStyle.baseColor);

        rememberLastSetting();
    }

    // Baseline values for every editable field, captured in rememberLastSetting()
    // from the last-saved prefs. isDirty() shows the toolbar save tick exactly
    // when a field no longer matches its baseline.
    private boolean settingsLoaded = false;
    /**
     * The baselines are set only by rememberLastSetting; saveSetting compares some of them to
     * decide whether a global refresh is needed.
     */
    private boolean oldIsShownFab, oldBreakFormat, oldDecimal,
            oldSounds, oldVibrate, oldOpenList, oldWriteComment, oldAutoScroll, oldPasswordSet;
    private int oldChosenSide, oldThemeStyle, oldLangPositionSpinner;
    private String oldLocal, oldCurrencySymbol;

    /**
     * Resets the pending state, loads each saved value into its widget and baseline, recolors the
     * section headers, then applies any theme-change snapshot. settingsLoaded brackets the whole
     * load so listener callbacks do not touch the Save tick midway.
     */
    public void rememberLastSetting() {
        // Not ready for dirty-state comparison until the baseline below is loaded
        settingsLoaded = false;

        // Capture each persisted setting's last-saved value as the baseline.
        oldStickyHeader = mPreferences.getStickHeader();

        oldIsShownFab = mPreferences.getFabIsShowing();
        // The chained assignment sets the working value and its baseline to the same saved int, so
        // the screen starts clean.
        chosenSide = oldChosenSide = mPreferences.getInt("fabPosition");
        chosenThemeStyle = oldThemeStyle = mPreferences.getInt("themeStyle");

        oldLangPositionSpinner = mPreferences.getLangPositionSetting();
        oldLocal = mPreferences.getLocal();
        oldCurrencySymbol = mPreferences.getCurrency();

        // currentLocal / currentCurrencySymbol start as the last saved values and are
        // only overwritten when the user picks a country in the spinner.
        currentLocal = oldLocal;
        currentCurrencySymbol = oldCurrencySymbol;

        // Customization updates are deferred: reset to "no pending changes", then load the UI
        // with the last-saved values so the screen reflects reality (spinner/checkboxes).
        pendingPasswordSet = null;
        pendingPasswordClear = false;
        pendingColors.clear();

        // The working value starts at the saved position too: the spinner reports no selection
        // while its section is collapsed.
        langLangPositionSpinner = oldLangPositionSpinner;
        // The spinner callback may follow; it maps the same position, so the working and saved
        // positions still match.
        spLang.setSelection(oldLangPositionSpinner);
        lngTextCode = mPreferences.getString("language");
        oldSounds = mPreferences.getBoolean("musicOn");
        cbSounds.setChecked(oldSounds);
        oldVibrate = mPreferences.getBoolean("vibrateOn");
        cbVibrate.setChecked(oldVibrate);
        oldOpenList = mPreferences.getOpenListAfterShiftExit();
        cbOpenList.setChecked(oldOpenList);
        oldWriteComment = mPreferences.getWriteCommentAfterShiftExit();
        cbWriteComment.setChecked(oldWriteComment);
        oldAutoScroll = mPreferences.getAutoScrollList();
        cbAutoScroll.setChecked(oldAutoScroll);
        cbFab.setChecked(oldIsShownFab);
        // A password counts as set when a non-empty string is stored under "password".
        oldPasswordSet = !mPreferences.getString("password").equals("");
        // setChecked loads the logical password state (deferred set/clear resolve on Save).
        cbPassword.setChecked(oldPasswordSet);
        // performClick flips the box and fires its listener once. setChecked then restores the
        // saved value and fires again only if that differs from the flipped state. Either way the
        // example and title texts end up matching the saved format.
        cbWithBreakTimeClock.performClick();
        oldBreakFormat = mPreferences.getTotalTimeWithBreak();
        cbWithBreakTimeClock.setChecked(oldBreakFormat);
        // Same two-step refresh for the decimal example texts.
        cbDecimalFormatTimeClock.performClick();
        oldDecimal = mPreferences.getTotalTimeDecimal();
        cbDecimalFormatTimeClock.setChecked(oldDecimal);

        mBtnChangeFabSide.setText("(" + menuFabSide[oldChosenSide] + ")");
        mTextChangeTheme.setText("(" + menuTheme[oldThemeStyle] + ")");

        // Init inflating state of view groups
        initToggleView(mTitleSystemSetting, mSystemContainer, mSystemIcon);
        initToggleView(mTitleToolsSetting, mToolsContainer, mToolsIcon);
        initToggleView(mTitleFormatTime, mTimeFormatContainer, mTimeFormatIcon);
        initToggleView(mTitleSecurity, mSecurityContainer, mSecurityIcon);
        initToggleView(mTitleLocalSetting, mLocalContainer, mLocalIcon);

        // Override the freshly-loaded UI state with session edits made before
        // a Change Theme recreate.
        if (sPendingEdits != null) {
            applyPendingEdits(sPendingEdits);
        }

        // Baseline ready — refresh the save tick for any pre-applied session edits
        settingsLoaded = true;
        // Baselines are now complete, so the Save tick reflects any edits carried over from the
        // snapshot.
        refreshDirtyState();
    }

    public void initToggleView(View titleGroup, ViewGroup viewGroup,
                               ImageView iconView) {
        // isShown is false for a view that is not attached to a window, so when this runs from
        // onCreateView every section stays collapsed with the neutral colors.
        if (!viewGroup.isShown()) {
            ((TextView) titleGroup).setTextColor(Utils.getColorFromThemeAttr(getContext(), R.attr.text_color));

            viewGroup.setVisibility(View.GONE);
            iconView.setColorFilter(Utils.getColorFromThemeAttr(getActivity(), R.attr.icon_color));
        } else {
            ((TextView) titleGroup).setTextColor(MyStyle.baseColor);

            viewGroup.setVisibility(View.VISIBLE);
            iconView.setColorFilter(MyStyle.baseColor);
        }
    }

    private boolean oldStickyHeader;

    /**
     * Commit the entire on-screen settings state to SharedPreferences, flush the
     * pending password/color edits, show a confirmation toast and close the screen.
     */
    public void saveSetting() {
        // Writes every working value, whether or not it changed.
        mPreferences.putFabShowing(cbFab.isChecked());
        mPreferences.putBoolean("musicOn", cbSounds.isChecked());
        mPreferences.putBoolean("vibrateOn", cbVibrate.isChecked());
        mPreferences.putOpenListAfterShiftExit(cbOpenList.isChecked());
        mPreferences.putWriteCommentAfterShiftExit(cbWriteComment.isChecked());
        mPreferences.putAutoScroll(cbAutoScroll.isChecked());
        mPreferences.putInt("fabPosition", chosenSide);
        // The theme is persisted here; until then, MyStyle.sThemeStyleOverride only carries the
        // pick across the recreate.
        mPreferences.putInt("themeStyle", chosenThemeStyle);
        mPreferences.putString("language", lngTextCode);

        mPreferences.putLangPositionSetting(langLangPositionSpinner);

        // Time/total format toggles
        mPreferences.putTotalTimeDecimal(cbDecimalFormatTimeClock.isChecked());
        mPreferences.putTotalTimeWithBreak(cbWithBreakTimeClock.isChecked());

        // Countries and currencies
        mPreferences.putLocal(currentLocal);
        mPreferences.putCurrency(currentCurrencySymbol);

        // Flush the deferred customization updates accumulated this session.
        if (pendingPasswordClear) {
            // A pending clear is checked first, so it wins if both fields were ever set.
            mPreferences.clearPassword();
        } else if (pendingPasswordSet != null) {
            mPreferences.putString("password", pendingPasswordSet);
        }
        // Each staged color is written under its own key, one put per entry.
        for (Map.Entry<String, String> e : pendingColors.entrySet()) {
            mPreferences.putShiftHexColor(e.getKey(), e.getValue());
        }

        // If language/theme/fab changed, flag a global reload so the UI re-applies it.
        if (langLangPositionSpinner != oldLangPositionSpinner
                || oldChosenSide != chosenSide
                || oldIsShownFab != cbFab.isChecked()
                || oldThemeStyle != chosenThemeStyle) {
            // Only language, FAB side, FAB visibility and theme raise the app-wide refresh flag;
            // colors, formats and country changes do not.
            Utils.NEED_TO_REFRESH_APPLICATION = true;
        }

        Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.updateSucsess));
        // The finishing Activity makes onDestroy drop the theme override and the snapshot.
        getActivity().finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shared handler for the three toggles that need no extra UI update.
        refreshDirtyState();
    }

    /**
     * Flips the section: a shown container is hidden and recolored with the theme's text and icon
     * colors; a hidden one is shown in the base color.
     */
    public void toggleView(View headerTitle, ViewGroup containerContent, ImageView headerIcon) {
        if (containerContent.isShown()) {
            ((TextView) headerTitle).setTextColor(Utils.getColorFromThemeAttr(getContext(), R.attr.text_color));

            containerContent.setVisibility(View.GONE);
            headerIcon.setColorFilter(Utils.getColorFromThemeAttr(getActivity(), R.attr.icon_color));


        } else {
            ((TextView) headerTitle).setTextColor(MyStyle.baseColor);

            containerContent.setVisibility(View.VISIBLE);
            headerIcon.setColorFilter(MyStyle.baseColor);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Get label by spinner id & position
        switch (parent.getId()) {

            case R.id.spLang:
                // Positions 1 to 3 map to fixed codes, such as 2 to "en"; position 0 stores an
                // empty code, and any other position keeps the previous code but still updates the
                // working position.
                switch (position) {
                    case 0:
                        lngTextCode = "";
                        break;
                    case 1:
                        lngTextCode = "iw";
                        break;
                    case 2:
                        lngTextCode = "en";
                        break;
                    case 3:
                        lngTextCode = "ru";
                        break;
                }
                langLangPositionSpinner = position;
                refreshDirtyState();
                break;
        }
    }

    /**
     * Set just before a programmatic setSelection, so the selection listener can skip that one
     * callback and not treat it as a user pick.
     */
    private boolean settingCountryProgrammatically;

    @Override
    public void onLoadedCountriesFinished(final ArrayList<CurrencyModel> countries) {

        // Loading is done, so the spinner replaces the progress bar.
        mSpCountries.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        mCountries = countries;
        mSpCountries.setData(countries);

        // The listener is set before the saved country is selected, so that selection reaches it
        // and is skipped by the flag.
        mSpCountries.setOnItemSelectedListener((item, position)-> {
            if (settingCountryProgrammatically) {
                // The flag is reset after skipping one call, so the next selection is handled as
                // the user's pick.
                settingCountryProgrammatically = false;
                return;
            }


            // A user pick replaces the working locale and currency, which isDirty compares with
            // oldLocal and oldCurrencySymbol.
            currentLocal = item.getLocalFullFormat().toString();
            currentCurrencySymbol = item.getCurrencySymbol();
            App.getInstance().trackEvent(AnnaCategory.APP_SETTING,
                    "User picked " + currentLocal + " local and "
                            + currentCurrencySymbol + " symbol", "");
            refreshDirtyState();
        });

        // new Locale lowercases its language argument, so the match below ignores case when
        // comparing the saved string with each country's locale.
        Locale savedLocale = new Locale(mPreferences.getLocal());
        for (int i = 0; i < mCountries.size(); i++) {
            if (mCountries.get(i).getLocalFullFormat().toString()
                    .equalsIgnoreCase(savedLocale.toString())) {
                // If no country matches, the flag stays false and no selection is made.
                settingCountryProgrammatically = true;
                mSpCountries.setSelection(i);
                break;
            }
        }
    }

    // Country spinner members

    CountryManager mCountriesManager;


    /**
     * Clearing the language selection leaves lngTextCode and the working position unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

}
