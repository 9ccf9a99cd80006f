package data.billing

/**
 * A subscription's price, currency, free-trial period and title as Google Play lists them.
 */
class SkuInfo(val price: Double, val currencyCode: String, val freeTrialPeriod: String, val title: String)
