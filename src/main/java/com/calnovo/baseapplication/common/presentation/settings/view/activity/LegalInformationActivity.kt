package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.os.Bundle
import android.view.View
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.ten.carcraftmag.R

/**
 * The legal pages: terms of service, privacy policy and cookies open as web pages, and the
 * third-party licences. The publisher's own addresses come first when it has them.
 */
class LegalInformationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal_information)
        val navigator = activityModule.navigator()
        val configuration = applicationComponent.configurationRepository()
        findViewById<View>(R.id.legal_terms).setOnClickListener {
            navigator.navigateToTermsOfService(configuration.customTermsAndConditionsUrl.ifEmpty { configuration.termsAndConditionsUrl })
        }
        findViewById<View>(R.id.legal_privacy).setOnClickListener {
            navigator.navigateToPrivacyPolicy(configuration.customPrivacyPolicyUrl.ifEmpty { configuration.privacyPolicyUrl })
        }
        findViewById<View>(R.id.legal_cookies).setOnClickListener { navigator.navigateToCookiesPolicy() }
        findViewById<View>(R.id.legal_third_party).setOnClickListener { navigator.navigateToThirdPartyLibraries() }
    }
}
