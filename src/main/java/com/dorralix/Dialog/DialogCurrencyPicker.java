/*
 * Leaves the full currency list unchanged and rebuilds the adapter's rows on every search edit.
 * mShown maps each visible row back to its index in mData. The item click reads that mapping,
 * closes the dialog, then calls the listener, so the listener always receives an index into the
 * full list.
 */
package com.dorralix.Dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dorralix.Gps.Currency.CurrencyModel;
import com.dorralix.worksclocks.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searchable list of countries with their currency symbols. Typing filters on the country name;
 * a tap closes the dialog and reports the item and its index in the full list.
 */
public class DialogCurrencyPicker extends AbsModernDialog {

    public interface OnPick {
        void onPick(CurrencyModel item, int position);
    }

    private final ArrayList<CurrencyModel> mData;
    /** Indexes into mData of the rows shown, in order. */
    private final ArrayList<Integer> mShown = new ArrayList<>();
    private final ArrayAdapter<String> mAdapter;

    public DialogCurrencyPicker(Activity activity, ArrayList<CurrencyModel> data, OnPick listener) {
        super(activity);
        setContentView(R.layout.dialog_currency_picker);
        mData = data;
        mAdapter = new ArrayAdapter<>(activity, R.layout.row_spinner_tx, new ArrayList<>());
        ListView list = findViewById(R.id.currencyPicker_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, row, id) -> {
            // Row numbers refer to the filtered list; row 0 after filtering may be index 57 in
            // mData.
            int position = mShown.get(row);
            dismiss();
            if (listener != null) listener.onPick(mData.get(position), position);
        });
        EditText search = findViewById(R.id.currencyPicker_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // The empty query fills the list with every country before the user types.
        filter("");
    }

    private void filter(String query) {
        // Trimmed and lower-cased in the default locale, like the names below. The match is a
        // substring anywhere in the name, so "ger" finds both Germany and Algeria.
        String q = query.trim().toLowerCase(Locale.getDefault());
        mShown.clear();
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            CurrencyModel m = mData.get(i);
            if (q.isEmpty() || m.getCountryName().toLowerCase(Locale.getDefault()).contains(q)) {
                mShown.add(i);
                rows.add(m.getCountryName() + "    " + m.getCurrencySymbol());
            }
        }
        // mShown and the rows are rebuilt together, so row i always maps to mShown.get(i).
        mAdapter.clear();
        mAdapter.addAll(rows);
    }
}
