package app.analytics.data;

import android.text.TextUtils;

/**
 * The schema a {@link ProductData} describes.
 */
public enum ContentSchema {
    Product;

    /**
     * Null, empty or unknown text gives null.
     */
    public static ContentSchema parse(String s) {
        for (ContentSchema value : values()) {
            if (!TextUtils.isEmpty(s) && value.name().equalsIgnoreCase(s)) {
                return value;
            }
        }
        return null;
    }
}
