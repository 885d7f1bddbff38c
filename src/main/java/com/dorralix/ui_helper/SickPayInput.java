package com.dorralix.ui_helper;

/**
 * Pure, Android-free input resolution for the sick-pay screen.
 */
public final class SickPayInput {

    private SickPayInput() {
    }

    /**
     * Resolves the per-day foreign-shift "add" price from the user-entered text.
     *
     * @param defaultPriceOneDay the default one-day rate (used when nothing valid is entered)
     * @param rawText            the raw entered text (may be null)
     * @return the entered price, or {@code defaultPriceOneDay} when the text is empty, non-numeric or negative
     */
    public static float resolveForeignAddPrice(float defaultPriceOneDay, String rawText) {
        if (rawText == null || rawText.trim().isEmpty()) {
            return defaultPriceOneDay;
        }
        // The NaN default separates unparseable text from a real 0. "abc" and "-5" fall back to
        // the default, "0" gives 0, and "12,5" gives 12.5.
        float parsed = SafeNumberParser.parseFloat(rawText.trim(), Float.NaN);
        return (Float.isNaN(parsed) || parsed < 0f) ? defaultPriceOneDay : parsed;
    }
}
