package com.ten.carcraftmag

import com.calnovo.baseapplication.common.data.configuration.ConfigurationRepositoryImpl
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The package whose configuration a test's run may turn on (Config.instrumentedPackages). */
const val CONFIGURATION = "com.calnovo.baseapplication.common.data.configuration"

/** A run whose project has latest-news articles, so search offers articles too. */
@Implements(value = ConfigurationRepositoryImpl::class, isInAndroidSdk = false)
class LatestNewsOn {
    @Implementation
    fun isLatestNewsOptionAvailable() = true
}

/** A run whose project sells through Google Play. */
@Implements(value = ConfigurationRepositoryImpl::class, isInAndroidSdk = false)
class GooglePlayOn {
    @Implementation
    fun isGoogleIapSupported() = true
}

/** A run whose project shows no categories on the search tab. */
@Implements(value = ConfigurationRepositoryImpl::class, isInAndroidSdk = false)
class CategoriesOff {
    @Implementation
    fun shouldShowCategories() = false
}
