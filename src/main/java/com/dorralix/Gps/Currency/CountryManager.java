/*
 * Builds a sorted list of countries with a currency symbol from the locales on the device, one
 * entry per displayed country name, and runs that work as an AsyncTask. onPreExecute shows an
 * optional non-cancelable progress dialog, doInBackground builds the list, and onPostExecute
 * passes it to the listener and then dismisses the dialog. getCountriesAndCurrency and
 * localIsValid can also be called directly.
 */
package com.dorralix.Gps.Currency;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dorralix.worksclocks.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Locale;

public class CountryManager extends AsyncTask<Void, Void, ArrayList<CurrencyModel>> {
    ArrayList<Locale> localList = new ArrayList<>(Arrays.asList(Locale.getAvailableLocales()));
    private final onLoadCountriesFinished mListener;
    private ProgressDialog mProgress;


    public CountryManager(Context context,boolean withProgress,onLoadCountriesFinished listener){
        mListener = listener;
        if(withProgress) {
            mProgress = new ProgressDialog(context);
            mProgress.setCancelable(false);
            mProgress.setMessage(context.getResources().getString(R.string.loading_countries));
        }
    }

    public ArrayList<CurrencyModel> getCountriesAndCurrency() {

        ArrayList<CurrencyModel> countryAndCurrencyList = new ArrayList<>();

        //--From the list of the locals available on the device, extract the country
        //--and the currency
        for (Locale loc : localList) {
            // Display name in the default locale; sorting and duplicate removal both compare this
            // string.
            String countryName = loc.getDisplayCountry();


            // Any exception for a locale, such as a country Currency.getInstance does not support,
            // drops just that locale.
            try {
                Locale currencyLocale = new Locale(loc.getDisplayLanguage(), loc.getCountry());

                if(localIsValid(loc)){

                    // Currency.getInstance(Locale) uses only the country part, so the language
                    // built above affects only the symbol lookup below.
                    Currency currency = Currency.getInstance(currencyLocale);

                    currency = Currency.getInstance(currency.getCurrencyCode());
                    String symbol = currency.getSymbol(currencyLocale);
                    // A localized symbol of two or more characters, for example a three-character
                    // one, is replaced by the symbol for the default locale.
                    if(symbol.length()>1){
                        symbol = currency.getSymbol();
                    }

                    CurrencyModel currencyModel = new CurrencyModel(
                            loc,
                            countryName,
                            symbol);
                countryAndCurrencyList.add(currencyModel);

                }

            } catch (Exception e) {
            }

        }

        //--sort
        Collections.sort(countryAndCurrencyList, new CustomComparator());

        //--remove duplicates
        ArrayList<CurrencyModel> cleanedUpList = new ArrayList<>();
        for (int i = 0; i < countryAndCurrencyList.size(); i++) {
            try {
                // Equal names are adjacent after sorting, and an entry is kept only when the next
                // name differs, so the last of each run survives: [France(a), France(b), Germany]
                // keeps France(b) and Germany.
                if (i + 1 == countryAndCurrencyList.size()
                        || !countryAndCurrencyList.get(i).getCountryName().equals(countryAndCurrencyList.get(i + 1).getCountryName())) {
                    cleanedUpList.add(countryAndCurrencyList.get(i));
                }
            } catch (Exception exc) {
            }

        }

        Collections.sort(cleanedUpList, new CustomComparator());

        return cleanedUpList;
    }


    /**
     * Rejects an empty country code, an empty three-letter language code, or country PS in any
     * case; if getISO3Language throws MissingResourceException, the caller's catch drops the
     * locale.
     */
    public boolean localIsValid(Locale locale){
        String countryCode = locale.getCountry();
        boolean ok = true;

        if(countryCode.equals("")||locale.getISO3Language().equals("")|| locale.getCountry().equalsIgnoreCase("ps")){
            ok = false;
        }

        return ok;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if(mProgress !=null){
            mProgress.show();
        }
    }

    @Override
    public ArrayList<CurrencyModel> doInBackground(Void... param) {
        return getCountriesAndCurrency();
    }

    @Override
    public void onPostExecute(ArrayList<CurrencyModel> result) {
        super.onPostExecute(result);
        // The listener receives the list before the progress dialog is dismissed; an exception
        // while dismissing is ignored.
        if(mListener != null){
            mListener.onLoadedCountriesFinished(result);
        }
        if(mProgress != null){
            try {
                mProgress.dismiss();
            } catch (Exception d) {}
        }
    }


    public interface onLoadCountriesFinished{
        void onLoadedCountriesFinished(ArrayList<CurrencyModel> countries);
    }

    public class CustomComparator implements Comparator<CurrencyModel> {
        @Override
        public int compare(CurrencyModel o1, CurrencyModel o2) {
            // Plain String.compareTo is case-sensitive and orders by UTF-16 code unit, so a name
            // starting with an accented capital sorts after one starting with Z.
            return o1.getCountryName().compareTo(o2.getCountryName());
        }
    }
}
