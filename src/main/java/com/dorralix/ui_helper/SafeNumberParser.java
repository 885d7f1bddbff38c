package com.dorralix.ui_helper;

/**
 * Locale-safe numeric input parsing. Input may contain digits in native script (e.g. Arabic-Indic
 * or Extended-Arabic-Indic), localized separators (Arabic ٫ / ٬) and invisible directional marks,
 * on which a naive {@code Float.parseFloat} / {@code Integer.parseInt} throws. This utility
 * converts decimal digits to ASCII, normalizes separators, strips directional marks and
 * whitespace, and parses the result.
 */
public final class SafeNumberParser {

    private static final char ARABIC_DECIMAL_SEPARATOR = '\u066b';   // ٫
    private static final char ARABIC_THOUSANDS_SEPARATOR = '\u066c'; // ٬

    private SafeNumberParser() {
    }

    /**
     * Converts digits to ASCII, maps {@code ,} and the Arabic decimal separator to {@code .}, and
     * drops whitespace, the Arabic thousands separator and bidi marks.
     */
    public static String normalize(String raw) {
        if (raw == null) return "";
        StringBuilder out = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);

            // Convert any decimal digit (Arabic, Persian, Devanagari, …) to ASCII 0-9.
            int digitValue = Character.digit(c, 10);
            if (digitValue >= 0) {
                // For example, "١٢٫٥" becomes "12.5".
                out.append((char) ('0' + digitValue));
                continue;
            }

            // A comma always becomes a decimal point, so grouping commas do not survive: "1,234"
            // parses as 1.234, and "1,234.5" becomes "1.234.5", which falls back to the default.
            if (c == ',' || c == ARABIC_DECIMAL_SEPARATOR) {
                out.append('.');
            } else if (Character.isWhitespace(c)
                    || c == ARABIC_THOUSANDS_SEPARATOR
                    || c == '\u200e' || c == '\u200f' || c == '\u061c') {
                // Whitespace, the grouping separator and bidi control chars (LRM/RLM/ALM)
                // would break Float.parseFloat — so they're stripped.
            } else {
                // Signs, exponent letters and other characters pass through unchanged. Anything
                // Float.parseFloat rejects ends in the default.
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Returns the value of the {@code defaultValue} parameter when the input is null, empty, or not a valid number.
     */
    public static float parseFloat(String raw, float defaultValue) {
        String value = normalize(raw);
        if (value.isEmpty()) return defaultValue;
        try {
            float result = Float.parseFloat(value);
            // "NaN", "Infinity" and overflowing input such as "1e40" also return the default.
            if (Float.isNaN(result) || Float.isInfinite(result)) return defaultValue;
            return result;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the value of the {@code defaultValue} parameter when the input is null, empty, or not a valid number.
     * Accepts integer strings such as {@code "30"} as well as decimal strings such as {@code "18.50"},
     * truncating the fractional part.
     */
    public static int parseInt(String raw, int defaultValue) {
        String value = normalize(raw);
        if (value.isEmpty()) return defaultValue;
        try {
            // An int overflow such as "3000000000" also lands in the float path below.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Fall back to a float parse so values like "18.50" become 18 instead of the default.
            try {
                float f = Float.parseFloat(value);
                if (Float.isNaN(f)) return defaultValue;
                if (Float.isInfinite(f)) return defaultValue;
                // The cast truncates toward zero: "18.50" gives 18 and "-2.7" gives -2.
                // Out-of-range values clamp, so "3000000000" gives Integer.MAX_VALUE.
                return (int) f;
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }
    }
}
