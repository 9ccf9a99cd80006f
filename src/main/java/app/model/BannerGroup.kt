package app.model

import com.calnovo.baseapplication.common.domain.model.Banner
import com.calnovo.baseapplication.common.domain.model.StorefrontElement

/** A storefront row of banners. */
class BannerGroup(val banners: List<Banner>) : StorefrontElement()
