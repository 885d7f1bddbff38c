/*
 * Holds one country entry: the locale it came from, its display name and the currency symbol
 * chosen for it, each with a setter.
 */
package com.dorralix.Gps.Currency;

import java.util.Locale;

public class CurrencyModel {
    String countryName,currencySymbol;
    Locale mLocal;

    public CurrencyModel(Locale loc, String countryName, String currencySymbol){
        mLocal = loc;
        this.countryName = countryName;
        this.currencySymbol = currencySymbol;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof String){
            String country = (String)obj;
            return countryName.equals(country);
        }else {
            return false;
        }
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public Locale getLocalFullFormat(){
        return mLocal;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setmLocal(Locale loc) {
        this.mLocal = loc;
    }
}
