/*
 * Reads the app's fixed configuration from Android resources: legal, contact and news URLs,
 * publisher and publication ids, feature flags, counts and the list of sign-in options. Only the
 * Resources object is kept, so each call looks its resource up again. Two flags, Facebook login
 * and sign-up, are derived by searching the auth options array rather than read from resources of
 * their own.
 */
package com.calnovo.baseapplication.common.data.configuration

import android.content.Context
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import com.ten.carcraftmag.R

/**
 * The app's configuration from its resources (res/values/data_config.xml).
 */
class ConfigurationRepositoryImpl(private val context: Context) : ConfigurationRepository {

    private val res = context.resources

    override fun getPrivacyPolicyUrl(): String = res.getString(R.string.config_privacy_policy_url)

    override fun getTermsAndConditionsUrl(): String = res.getString(R.string.config_terms_url)

    override fun getCustomPrivacyPolicyUrl(): String = res.getString(R.string.config_custom_privacy_policy_url)

    override fun getCustomTermsAndConditionsUrl(): String = res.getString(R.string.config_custom_terms_url)

    override fun getPublisherName(): String = res.getString(R.string.config_publisher_name)

    override fun getPublisherId(): String = res.getString(R.string.config_publisher_id)

    override fun getPublicationId(): String = res.getString(R.string.config_publication_id)

    /**
     * This is an exact, case-sensitive match against the auth options array, so an entry
     * "Facebook" would not count.
     */
    override fun hasFacebookLogin() = authOptions.contains("facebook")

    override fun isSignUpAllowed() = authOptions.contains("signup")

    /**
     * Only whether the contact URL string is empty matters here. An empty resource means there is
     * no contact link.
     */
    override fun hasContactUsUrl() = res.getString(R.string.contact_us_url).isNotEmpty()

    override fun getPackageName(): String = context.packageName

    override fun shouldShowCategories() = res.getBoolean(R.bool.config_show_categories)

    override fun isGoogleIapSupported() = res.getBoolean(R.bool.config_google_iap_supported)

    override fun isYuspEnabled() = res.getBoolean(R.bool.config_yusp_enabled)

    /**
     * An empty latest-news URL hides the option. Any non-empty value, even whitespace alone, makes
     * it available.
     */
    override fun isLatestNewsOptionAvailable() = getLatestNewsUrl().isNotEmpty()

    override fun getLatestNewsUrl(): String = res.getString(R.string.config_latest_news_url)

    /**
     * Returns a new list on each call, in the order declared in the string array.
     */
    override fun getAuthOptions(): List<String> = res.getStringArray(R.array.config_auth_options).toList()

    override fun getCurrentDistributionPlatform() = res.getInteger(R.integer.config_distribution_platform)

    override fun getNumberOnboardingCards() = res.getInteger(R.integer.config_onboarding_cards)
}
