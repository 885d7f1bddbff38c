package com.dorralix.ui_helper;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.dorralix.math.ClockMath;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

/**
 * Centralized money text formatting.
 * <p>
 * The currency symbol is drawn slightly smaller than the number.
 * </p>
 */
public final class CurrencyText {
    /** Symbol glyph scale relative to the surrounding number text. */
    private static final float SYMBOL_SCALE = 0.8f;
    private static final String SHEKEL = "\u20AA"; // ₪

    /** True when the selected currency label is the Israeli shekel (₪ or the NIS/ILS codes). */
    public static boolean isShekel(String symbol) {
        // A null symbol is never a shekel. The symbol is trimmed first, so " nis " matches.
        if (symbol == null) return false;
        String s = symbol.trim();
        return s.equals(SHEKEL) || s.equalsIgnoreCase("NIS") || s.equalsIgnoreCase("ILS");
    }

    private CurrencyText() {
    }

    // --- Plain-String variants (no spans) -------------

    /** Plain formatted money + symbol (symbol before the value for shekel, else after). */
    public static String plain(String moneyNumber, String moneySymbol) {
        String amount = moneyNumber != null ? moneyNumber : "";
        String symbol = moneySymbol != null ? moneySymbol.trim() : "";
        // An empty or whitespace-only symbol leaves the amount as is. No space is added: ("12.50",
        // "₪") gives "₪12.50" and ("12.50", "$") gives "12.50$".
        if (symbol.isEmpty()) return amount;
        return isShekel(symbol) ? symbol + amount : amount + symbol;
    }

    /** Convenience: formats {@code amount} with {@link ClockMath#makeFormatMoney}, then attaches the symbol. */
    public static String plain(float amount, String moneySymbol) {
        // A new ClockMath is built on every call to format the number.
        return plain(new ClockMath().makeFormatMoney(amount), moneySymbol);
    }

    /** Convenience: formats {@code amount} with {@link ClockMath#makeFormatMoney}, then attaches the symbol. */
    public static CharSequence format(float amount, String moneySymbol) {
        return format(new ClockMath().makeFormatMoney(amount), moneySymbol);
    }


    /**
     * Builds money text (number + smaller symbol) ready to attach to a {@code TextView}.
     */
    public static CharSequence format(String moneyNumber, String moneySymbol) {
        String amount = moneyNumber != null ? moneyNumber : "";
        String symbol = moneySymbol != null ? moneySymbol.trim() : "";

        BidiFormatter formatter = BidiFormatter.getInstance();

        // With no symbol there is nothing to scale, so no span is built and only the amount is
        // passed on.
        if (symbol.isEmpty()) {
            return formatter.unicodeWrap(amount, TextDirectionHeuristicsCompat.LTR, true);
        }

        // Shekel: symbol before the value; others: value first, symbol after.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // start and end bound the symbol alone, so only the symbol shrinks. For "₪100" they are 0
        // and 1; for "100$" they are 3 and 4.
        int start, end;
        if (isShekel(symbol)) {
            builder.append(symbol);
            start = 0;
            end = builder.length();
            builder.append(amount);
        } else {
            builder.append(amount);
            start = builder.length();
            builder.append(symbol);
            end = builder.length();
        }


        // EXCLUSIVE_EXCLUSIVE keeps text appended at either edge later from inheriting the smaller
        // size.
        builder.setSpan(
                new RelativeSizeSpan(SYMBOL_SCALE),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return formatter.unicodeWrap(builder, TextDirectionHeuristicsCompat.LTR, true);
    }
}
