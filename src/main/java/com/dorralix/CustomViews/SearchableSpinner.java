/*
 * A text view that works as a currency chooser. A click opens DialogCurrencyPicker over the data
 * list, and either a pick in the dialog or a setSelection call stores the position, shows the
 * country name and currency symbol, and notifies the optional listener. The selection is only an
 * index into mData, so getSelectedItem returns null when nothing is selected or when the index
 * falls outside the current list.
 */
package com.dorralix.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import com.dorralix.Dialog.DialogCurrencyPicker;
import com.dorralix.Gps.Currency.CurrencyModel;

import java.util.ArrayList;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A spinner-style view that opens a searchable currency picker dialog when
 * clicked and shows the selected currency.
 */
public class SearchableSpinner extends AppCompatTextView {

    public interface OnItemSelectedListener {
        void onItemSelected(CurrencyModel item, int position);
    }

    private ArrayList<CurrencyModel> mData = new ArrayList<>();
    /**
     * -1 means nothing is selected. setData does not reset this value; getSelectedItem re-checks
     * the bounds instead.
     */
    private int mSelectedPosition = -1;
    private OnItemSelectedListener mListener;

    public SearchableSpinner(Context context) {
        super(context);
        init();
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
        // Every constructor path installs this listener, so any click tries to open the picker.
        setOnClickListener(v -> openDialog());
    }

    private void openDialog() {
        // No dialog opens when there is no data or when no Activity can be found behind the
        // context.
        if (mData.isEmpty()) {
            return;
        }
        Activity activity = getActivityFromContext();
        if (activity == null) {
            return;
        }

        // Stores whatever position the dialog reports, updates the text and then forwards the pick
        // to the listener.
        new DialogCurrencyPicker(activity, mData, (item, position) -> {
            mSelectedPosition = position;
            updateText(item);
            if (mListener != null) {
                mListener.onItemSelected(item, position);
            }
        }).show();
    }

    private void updateText(CurrencyModel item) {
        // The country name and currency symbol are separated by four spaces.
        setText(item.getCountryName() + "    " + item.getCurrencySymbol());
    }

    public CurrencyModel getSelectedItem() {
        if (mSelectedPosition >= 0 && mSelectedPosition < mData.size()) {
            return mData.get(mSelectedPosition);
        }
        return null;
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public void setData(ArrayList<CurrencyModel> data) {
        // The given list is kept as passed, and null becomes an empty list.
        mData = data != null ? data : new ArrayList<>();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * An out-of-range position is ignored without any callback. A valid one notifies the listener
     * just as a dialog pick does.
     */
    public void setSelection(int position) {
        if (position >= 0 && position < mData.size()) {
            mSelectedPosition = position;
            CurrencyModel item = mData.get(position);
            updateText(item);
            if (mListener != null) {
                mListener.onItemSelected(item, position);
            }
        }
    }

    /**
     * Walks down the ContextWrapper chain until it finds an Activity, and returns null if the
     * chain ends at a non-wrapper first.
     */
    private Activity getActivityFromContext() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
