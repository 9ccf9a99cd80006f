package app.analytics.data;

import android.text.TextUtils;

/**
 * A {@link ProductData}'s category, by its name.
 */
public class ProductCategory {

    private final String name;

    private ProductCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null or empty text gives null.
     */
    public static ProductCategory parse(String name) {
        return TextUtils.isEmpty(name) ? null : new ProductCategory(name);
    }
}
