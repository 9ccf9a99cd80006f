package data.remote.model.dto

import issue.model.PriceView

/** A price as the newsstand API sends it: the same fields as PriceView. */
class PriceDto : PriceView()

/** The prices of a product for a country, state and currency. */
class ProductPriceDto(val priceDtos: List<PriceDto>)
