package app.analytics.data;

import android.text.TextUtils;

/**
 * The currency of a {@link ProductData}'s price, by its ISO 4217 code.
 */
public enum CurrencyType {
    EUR, GBP, USD;

    /**
     * Null, empty or unknown text gives null.
     */
    public static CurrencyType parse(String s) {
        for (CurrencyType value : values()) {
            if (!TextUtils.isEmpty(s) && value.name().equalsIgnoreCase(s)) {
                return value;
            }
        }
        return null;
    }
}
