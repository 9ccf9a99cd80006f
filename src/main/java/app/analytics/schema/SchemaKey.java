package app.analytics.schema;

/**
 * The keys of a product's schema fields in {@link app.analytics.data.ProductData#toJson()}; each
 * key is the constant's name.
 */
public enum SchemaKey {
    ContentSchema, Quantity, Price, PriceCurrency, SKU, ProductName, ProductBrand, ProductCategory, Condition,
    ProductVariant, RatingAverage, RatingCount, RatingMax, AddressStreet, AddressCity, AddressRegion, AddressCountry,
    AddressPostalCode, Latitude, Longitude, ImageCaptions;

    public String getKey() {
        return name();
    }
}
