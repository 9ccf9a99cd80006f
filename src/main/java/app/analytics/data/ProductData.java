/*
 * Holds one product's descriptive, rating, location and price values for analytics and moves them
 * two ways. toJson builds a flat JSON object keyed by schema keys, and the Parcelable methods copy
 * every field through an Android Parcel. Optional values stay null until set and are left out of
 * the JSON, while enums travel as their names and are turned back into constants by each type's
 * parse method. Captions and custom fields live in final collections that are created with the
 * object and only filled, never replaced. The parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package app.analytics.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.analytics.schema.SchemaKey;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductData implements Parcelable {

    public enum ItemCondition {
        OTHER,
        NEW,
        GOOD,
        FAIR,
        POOR,
        USED,
        REFURBISHED,
        EXCELLENT;

        /**
         * Matches a name case-insensitively against the constants, so "used" or "Used" both give
         * USED. Null, empty or unmatched text gives null, which is how the empty string written
         * for a missing condition comes back as null from a parcel.
         */
        public static ItemCondition parse(String s) {
            if (!TextUtils.isEmpty(s)) {
                ItemCondition[] values = values();
                for (ItemCondition value : values) {
                    if (value.name().equalsIgnoreCase(s)) {
                        return value;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Package-private, so only code in this package sets it; both the JSON and the parcel store it
     * by its constant name.
     */
    ContentSchema contentSchema;

    public Double quantity;
    public Double price;
    public String sku;
    public String productName;
    public String productBrand;
    public ProductCategory productCategory;
    public ItemCondition condition;
    public String productVariant;

    public Double ratingAverage;
    public Integer ratingCount;
    public Double ratingMax;

    public String addressStreet;
    public String addressCity;
    public String addressRegion;
    public String addressCountry;
    public String addressPostalCode;
    public Double latitude;
    public Double longitude;

    public CurrencyType priceCurrency;
    /**
     * Final and created with the object, so toJson and writeToParcel can use it without a null
     * check.
     */
    private final ArrayList<String> imageCaptions = new ArrayList<>();

    /**
     * Free-form string pairs that toJson adds as top-level keys; getCustomFields returns this live
     * map, so callers add entries through it.
     */
    private final HashMap<String, String> customFields = new HashMap<>();

    /**
     * Each field is added only when set: null numbers and enums and null or empty strings are
     * skipped, so an empty product gives {}. Numbers go through JSONObject.put, which rejects NaN
     * and infinite values with a JSONException. The catch then returns the object with only the
     * keys added before the failing one, e.g. a NaN price leaves at most the schema and quantity
     * keys.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            if (contentSchema != null) {
                obj.put(SchemaKey.ContentSchema.getKey(), contentSchema.name());
            }

            if (quantity != null) {
                obj.put(SchemaKey.Quantity.getKey(), quantity);
            }

            if (price != null) {
                obj.put(SchemaKey.Price.getKey(), price);
            }

            if (priceCurrency != null) {
                obj.put(SchemaKey.PriceCurrency.getKey(), priceCurrency.toString());
            }

            if (!TextUtils.isEmpty(sku)) {
                obj.put(SchemaKey.SKU.getKey(), sku);
            }

            if (!TextUtils.isEmpty(productName)) {
                obj.put(SchemaKey.ProductName.getKey(), productName);
            }

            if (!TextUtils.isEmpty(productBrand)) {
                obj.put(SchemaKey.ProductBrand.getKey(), productBrand);
            }

            if (productCategory != null) {
                obj.put(SchemaKey.ProductCategory.getKey(), productCategory.getName());
            }

            if (condition != null) {
                obj.put(SchemaKey.Condition.getKey(), condition.name());
            }

            if (!TextUtils.isEmpty(productVariant)) {
                obj.put(SchemaKey.ProductVariant.getKey(), productVariant);
            }

            if (ratingAverage != null) {
                obj.put(SchemaKey.RatingAverage.getKey(), ratingAverage);
            }

            if (ratingCount != null) {
                obj.put(SchemaKey.RatingCount.getKey(), ratingCount);
            }

            if (ratingMax != null) {
                obj.put(SchemaKey.RatingMax.getKey(), ratingMax);
            }

            if (!TextUtils.isEmpty(addressStreet)) {
                obj.put(SchemaKey.AddressStreet.getKey(), addressStreet);
            }

            if (!TextUtils.isEmpty(addressCity)) {
                obj.put(SchemaKey.AddressCity.getKey(), addressCity);
            }

            if (!TextUtils.isEmpty(addressRegion)) {
                obj.put(SchemaKey.AddressRegion.getKey(), addressRegion);
            }

            if (!TextUtils.isEmpty(addressCountry)) {
                obj.put(SchemaKey.AddressCountry.getKey(), addressCountry);
            }

            if (!TextUtils.isEmpty(addressPostalCode)) {
                obj.put(SchemaKey.AddressPostalCode.getKey(), addressPostalCode);
            }

            if (latitude != null) {
                obj.put(SchemaKey.Latitude.getKey(), latitude);
            }

            if (longitude != null) {
                obj.put(SchemaKey.Longitude.getKey(), longitude);
            }

            if (imageCaptions.size() > 0) {
                JSONArray capts = new JSONArray();
                // The array is attached before it is filled; the object holds that same array, so
                // captions added afterwards still appear in the output.
                obj.put(SchemaKey.ImageCaptions.getKey(), capts);
                for (String item : imageCaptions) {
                    capts.put(item);
                }
            }

            if (customFields.size() > 0) {
                // Written after all schema keys, so a custom entry whose key equals a schema key
                // replaces that schema value.
                for( String key : customFields.keySet() ) {
                    obj.put(key, customFields.get(key));
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return obj;
    }

    public HashMap<String, String> getCustomFields() {
        return customFields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ProductData() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: each write must match the read at the same position
        // in the parcel constructor, so a new field has to be added at the same place in both.
        // Null enums are written as empty strings, and the numeric wrappers go through
        // writeSerializable, which keeps null apart from zero.
        dest.writeString((contentSchema != null ? contentSchema.name() : ""));
        dest.writeSerializable(quantity);
        dest.writeSerializable(price);
        dest.writeString((priceCurrency != null ? priceCurrency.name() : ""));
        dest.writeString(sku);
        dest.writeString(productName);
        dest.writeString(productBrand);
        dest.writeString((productCategory != null ? productCategory.getName() : ""));
        dest.writeString((condition != null ? condition.name() : ""));
        dest.writeString(productVariant);
        dest.writeSerializable(ratingAverage);
        dest.writeSerializable(ratingCount);
        dest.writeSerializable(ratingMax);
        dest.writeString(addressStreet);
        dest.writeString(addressCity);
        dest.writeString(addressRegion);
        dest.writeString(addressCountry);
        dest.writeString(addressPostalCode);
        dest.writeSerializable(latitude);
        dest.writeSerializable(longitude);
        dest.writeSerializable(imageCaptions);
        dest.writeSerializable(customFields);
    }

    /**
     * Raw Creator that Parcel uses to rebuild instances through the private parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ProductData createFromParcel(Parcel in) {
            return new ProductData(in);
        }

        @Override
        public ProductData[] newArray(int size) {
            return new ProductData[size];
        }
    };

    private ProductData(Parcel in) {
        this();
        // Each parse receives the empty string written for a null enum; ItemCondition.parse maps
        // that back to null.
        contentSchema = ContentSchema.parse(in.readString());
        quantity = (Double) in.readSerializable();
        price = (Double) in.readSerializable();
        priceCurrency = CurrencyType.parse(in.readString());
        sku = in.readString();
        productName = in.readString();
        productBrand = in.readString();
        productCategory = ProductCategory.parse(in.readString());
        condition = ItemCondition.parse(in.readString());
        productVariant = in.readString();
        ratingAverage = (Double) in.readSerializable();
        ratingCount = (Integer) in.readSerializable();
        ratingMax = (Double) in.readSerializable();
        addressStreet = in.readString();
        addressCity = in.readString();
        addressRegion = in.readString();
        addressCountry = in.readString();
        addressPostalCode = in.readString();
        latitude = (Double) in.readSerializable();
        longitude = (Double) in.readSerializable();
        // The collections are always written non-null, so the values read back can be copied into
        // the final fields rather than assigned.
        ArrayList captions = (ArrayList) in.readSerializable();
        imageCaptions.addAll(captions);
        HashMap fields = (HashMap) in.readSerializable();
        customFields.putAll(fields);
    }
}
