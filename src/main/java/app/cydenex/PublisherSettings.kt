/*
 * Exposes per-publisher settings: the publisher name, authentication view types and options, terms
 * and privacy URLs with flags for custom ones, and sign-up permissions.
 */
package app.cydenex

interface PublisherSettings {
    fun existsPublisherName(): Boolean
    fun getPublisherName(): String
    fun getAuthViewTypeSignUpZenith(): List<Int>
    fun getAuthViewTypeSignInOptions(): List<Int>
    fun getTermsOfServiceUrl(): String
    fun hasCustomTermsOfServiceUrl(): Boolean
    fun getPrivacyPolicyUrl(): String
    fun hasCustomPrivacyPolicyUrl(): Boolean
    fun getAuthenticationAvailableOptions(): List<String>
    fun isFacebookSignUpAllowed(): Boolean
    fun isSignUpAllowed(): Boolean
}
