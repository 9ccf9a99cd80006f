/*
 * Exposes publisher and sign-in settings read from the configuration repository, mostly passing
 * values straight through. The two auth view type lists both come from the same raw option
 * strings. One keeps recognised sign-in options, mapped to view types. The other depends only on
 * whether "signup" is present.
 */
package app.cydenex

import app.signin.view.SIGN_UP_VIEW_TYPE
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import presentation.auth.view.mapper.AuthViewTypeMapper

class AppConfigurationProvider(private val configurationRepository: ConfigurationRepository) : PublisherSettings {

    override fun getPrivacyPolicyUrl(): String = configurationRepository.privacyPolicyUrl

    override fun getTermsOfServiceUrl(): String = configurationRepository.termsAndConditionsUrl

    /**
     * A custom URL counts as set whenever its string is non-empty, so a string of spaces still
     * counts as set.
     */
    override fun hasCustomTermsOfServiceUrl(): Boolean = configurationRepository.customTermsAndConditionsUrl.isNotEmpty()

    override fun hasCustomPrivacyPolicyUrl(): Boolean = configurationRepository.customPrivacyPolicyUrl.isNotEmpty()

    override fun existsPublisherName(): Boolean = configurationRepository.publisherName.isNotEmpty()

    override fun getPublisherName(): String = configurationRepository.publisherName

    override fun isFacebookSignUpAllowed(): Boolean = configurationRepository.hasFacebookLogin()

    override fun isSignUpAllowed(): Boolean = configurationRepository.isSignUpAllowed

    override fun getAuthenticationAvailableOptions(): List<String> = configurationRepository.authOptions

    override fun getAuthViewTypeSignInOptions(): List<Int> = filterOnlySignInAuthViewTypes(getAuthenticationAvailableOptions())

    override fun getAuthViewTypeSignUpZenith(): List<Int> = filterOnlySignUpZenithAuthViewType(getAuthenticationAvailableOptions())

    /**
     * Keeps input order and duplicates. For example, ["facebook", "signup", "email"] drops
     * "signup" and "email", maps "facebook", then appends SIGN_UP_VIEW_TYPE because "signin_label"
     * is absent.
     */
    private fun filterOnlySignInAuthViewTypes(authViewTypes: List<String>): List<Int> =
        authViewTypes
            .filter(SignInOptions.SIGN_IN_OPTIONS::contains)
            .map(AuthViewTypeMapper::toAuthViewType)
            .toMutableList().apply {
                // Auth view type for the "signup" option
                if (authViewTypes.contains("signup") && !authViewTypes.contains("signin_label"))
                    add(SIGN_UP_VIEW_TYPE)
            }


    /**
     * Ignores every option except "signup": the result holds one fixed view type when it is
     * present and is empty otherwise.
     */
    private fun filterOnlySignUpZenithAuthViewType(authViewTypes: List<String>): List<Int> =
        mutableListOf<Int>().apply {
            // Auth view type for the zenith sign-up
            if (authViewTypes.contains("signup")) {
                add(9)
            }
        }
}
