/*
 * Both mappings return the PriceDto itself as the PriceView, with no copying or conversion.
 */
package com.calnovo.baseapplication.common.data.webservice.mapper.mapping

import data.remote.model.dto.PriceDto
import issue.model.PriceView

fun mapPriceView(priceDto: PriceDto): PriceView = priceDto

@JvmName("toPriceView")
fun PriceDto.mapPriceView(): PriceView = this
