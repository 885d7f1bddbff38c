/*
 * Lets a first-time user pick a country from a searchable spinner that CountryManager fills in the
 * background. onCreate seeds mLocal and mCurrency from preferences and starts the load.
 * onLoadedCountriesFinished fills the spinner, preselects the saved locale's country, and only
 * then starts listening for picks. finishIntro is reached from the start button or Back and writes
 * the current pair back to preferences, so a user who picks nothing keeps the seeded values.
 */
package com.dorralix.Robot;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.CustomViews.SearchableSpinner;
import com.dorralix.Gps.Currency.CountryManager;
import com.dorralix.Gps.Currency.CurrencyModel;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.firstEnter.FirstEnter;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.worksclocks.R;
import com.dorralix.worksclocks.absActivity;

import java.util.ArrayList;

/**
 * First-run screen (opened by FirstEnter while "showDialogCurrencyPicker3" is on): the user picks
 * the country, which sets the locale and currency. Leaving it saves the choice, creates the first
 * work when there is none, and turns the intro off.
 */
public class ApplicationIntro extends absActivity implements CountryManager.onLoadCountriesFinished {

    private SearchableSpinner mSpCountries;
    private ProgressBar mProgress;
    private String mLocal, mCurrency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_intro);
        App.getInstance().trackScreenView(AnnaCategory.CURRENCY_INTRO_SCREEN);
        // The device's locale and currency stand until a country is picked.
        mLocal = pref.getLocal();
        mCurrency = pref.getCurrency();
        mProgress = findViewById(R.id.intro_progress);
        mSpCountries = findViewById(R.id.intro_countries);
        Button start = findViewById(R.id.intro_start);
        start.setBackgroundColor(MyStyle.baseColor);
        start.setOnClickListener(v -> finishIntro());
        // This activity is passed as the callback; onLoadedCountriesFinished swaps the progress
        // bar for the spinner once the countries arrive.
        new CountryManager(this, false, this).execute();
    }

    @Override
    public void onLoadedCountriesFinished(ArrayList<CurrencyModel> countries) {
        mProgress.setVisibility(View.GONE);
        mSpCountries.setVisibility(View.VISIBLE);
        mSpCountries.setData(countries);
        // Shows the current locale's country ("en_US" gives US); the listener is set after, so
        // this is no pick.
        String country = mLocal.contains("_") ? mLocal.split("_")[1] : "";
        // Stops at the first country whose locale country matches, ignoring case; a locale with no
        // "_" gives an empty code, which matches nothing here, so no selection is made.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getLocalFullFormat().getCountry().equalsIgnoreCase(country)) {
                mSpCountries.setSelection(i);
                break;
            }
        }
        mSpCountries.setOnItemSelectedListener((item, position) -> {
            // Locale and currency are set together, so the pair saved by finishIntro always comes
            // from one country.
            mLocal = item.getLocalFullFormat().toString();
            mCurrency = item.getCurrencySymbol();
        });
    }

    /** Back also ends the intro with the choice shown, so the app never starts without a work. */
    @Override
    public void onBackPressed() {
        finishIntro();
    }

    private void finishIntro() {
        pref.putLocal(mLocal);
        pref.putCurrency(mCurrency);
        // Runs before the intro flag is cleared, so a first work exists by the time the intro
        // counts as done; existing works are left alone.
        if (AppHelper.getWorkerArray(this).length == 0)
            FirstEnter.installFirstWorkSetting(this);
        pref.putBoolean(MySharedPreferences.SHOW_DIALOG_CURRENCY_PICKER, false);
        App.getInstance().trackEvent(AnnaCategory.CURRENCY_INTRO_SCREEN, "Intro finished", mLocal + " " + mCurrency);
        finish();
    }
}
