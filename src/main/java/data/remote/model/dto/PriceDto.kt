package data.remote.model.dto

import issue.model.PriceView
import issue.model.ProductView

/** A price as the newsstand API sends it: the same fields as PriceView. */
class PriceDto : PriceView()

/** The prices of a product for a country, state and currency. */
class ProductPriceDto(val priceDtos: List<PriceDto>)

/** A subscription product of a publication with its prices. */
class SubscriptionDto(val productId: Int = 0, val defaultProduct: Boolean = false, val isAllowFreeTrial: Boolean = false,
                      val product: ProductView = ProductView(), val prices: List<PriceDto> = emptyList())
