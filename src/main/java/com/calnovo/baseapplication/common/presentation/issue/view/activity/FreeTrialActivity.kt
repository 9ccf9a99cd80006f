/*
 * Runs the free-trial screen for one product whose id comes from the EXTRA_TARGET_KEY extra. On
 * creation it asks the presenter to validate the trial. The presenter answers through the
 * FreeTrialView callbacks, which show one of two states: the trial offer with a price disclaimer,
 * or a subscription notice with a back-to-shop button. The callbacks also toggle the loading
 * container and show error snackbars. When a result for request code 1001 comes back with
 * RESULT_OK, the presenter rechecks the user's active subscriptions. The product page is also
 * reported as a screen view.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import core.app.base.common.presentation.common.view.component.FreeTrialComponent
import core.app.base.common.presentation.common.view.module.FreeTrialModule
import core.app.base.common.presentation.common.view.AnalyticsTracker
import com.calnovo.baseapplication.common.presentation.core.di.HomeView as ActivityView
import core.app.analytics.client.tracking.Analytics
import core.app.base.common.presentation.issue.bundle.FreeTrialPresenter
import core.app.base.common.presentation.issue.bundle.FreeTrialView
import com.calnovo.baseapplication.common.presentation.core.extensions.setGone
import com.calnovo.baseapplication.common.presentation.core.extensions.setVisible
import app.ui.helpers.formatPrice
import app.ui.helpers.getSnackBar
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar
import javax.inject.Inject

class FreeTrialActivity : BaseActivity(), FreeTrialView, ActivityView, AnalyticsTracker {
    @Inject
    lateinit var presenter: FreeTrialPresenter

    override fun getSignInTitle() = getString(R.string.start_reading)

    override fun getSourceScreen(): String =
            getString(com.calnovo.sdk.R.string.zsdk_an_value_sourcescreen_issue_profile)

    override fun initializeInjector() {
        FreeTrialComponent.builder()
            .applicationComponent(applicationComponent)
            .activityModule(activityModule)
            .freeTrialModule(FreeTrialModule(this))
            .build().inject(this)
    }

    /**
     * Layout and toolbar come before injection and the presenter call, so callbacks from
     * validateFreeTrialAction find the inflated views. Validation has to follow initializeInjector
     * because presenter is lateinit.
     */
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        setContentView(R.layout.activity_free_trial)
        setupToolbar()
        initializeInjector()
        presenter.validateFreeTrialAction(appProductId)
        trackScreen()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for request code 1001 triggers the recheck; other codes and results are
        // ignored.
        if (Activity.RESULT_OK == resultCode && 1001 == requestCode)
            presenter.checkUserActiveSubscriptionsForTrialAction(appProductId)
    }

    /**
     * Read from the intent on each access rather than stored. If the key is absent, Bundle.getLong
     * returns 0L.
     */
    private val appProductId: Long
        get() = intent.extras.getLong("EXTRA_TARGET_KEY")

    private fun setupToolbar() {
        findViewById<CalnovoToolbar>(R.id.toolbar)?.setTitle(R.string.free_trial_activity_title)
    }

    override fun onNetworkError() {
        // Both error handlers show a long snackbar labelled with the retry string, its line count
        // taken from the snackbar_max_lines integer resource.
        getSnackBar(getString(R.string.network_error),
            Snackbar.LENGTH_LONG,
            resources.getInteger(R.integer.snackbar_max_lines),
            getString(R.string.retry))?.show()
    }

    override fun onUnexpectedError() {
        getSnackBar(getString(R.string.unexpected_error),
            Snackbar.LENGTH_LONG,
            resources.getInteger(R.integer.snackbar_max_lines),
            getString(R.string.retry))?.show()
    }

    /**
     * Shows the offer state: reveals the card, sets the message and button text, sends the
     * button's clicks to performFreeTrialAction, and fills and shows the price disclaimer.
     */
    override fun showFreeTrialInformationAlert(price: Double, displayCurrency: String) {
        findViewById<CardView>(R.id.activity_free_trial_container_cv)?.setVisible()
        findViewById<TextView>(R.id.activity_free_trial_message_tv)?.text = String.format(
            getString(R.string.free_trial_description), getString(com.calnovo.sdk.R.string.app_name))
        findViewById<Button>(R.id.activity_free_trial_cta_b)?.text = getString(R.string.free_trial_activity_button)
        findViewById<Button>(R.id.activity_free_trial_cta_b)?.setOnClickListener { presenter.performFreeTrialAction() }

        // Formatting is left to formatPrice on the currency string, and its result fills the
        // disclaimer's single format argument.
        val formatedPrice = displayCurrency.formatPrice(price)

        findViewById<TextView>(R.id.activity_free_trial_disclaimer_tv)?.text = String.format(
                getString(R.string.aycr_free_trial_text), formatedPrice)
        findViewById<TextView>(R.id.activity_free_trial_disclaimer_tv)?.setVisible()
    }

    /**
     * Reuses the same CTA button as the offer state, replacing its text and click listener. It
     * also hides the disclaimer, which showFreeTrialInformationAlert may have made visible.
     */
    override fun showSubscriptionAlert() {
        findViewById<CardView>(R.id.activity_free_trial_container_cv)?.setVisible()
        findViewById<Button>(R.id.activity_free_trial_cta_b)?.text = getString(R.string.back_to_shop)
        findViewById<Button>(R.id.activity_free_trial_cta_b)?.setOnClickListener { presenter.navigateToShop() }

        findViewById<TextView>(R.id.activity_free_trial_disclaimer_tv)?.setGone()
    }

    /**
     * Only toggles the loading container; the card's visibility is left as it is.
     */
    override fun showLoading() {
        findViewById<LinearLayout>(R.id.activity_free_trial_loading_container_ll)?.setVisible()
    }

    override fun hideLoading() {
        findViewById<LinearLayout>(R.id.activity_free_trial_loading_container_ll)?.setGone()
    }

    /**
     * Ignores params and reports the product page under the shop screen with the product id as a
     * string, so an id of 42 is sent as "42".
     */
    override fun trackScreen(vararg params: String?) {
        val trackParams: HashMap<String, String> = HashMap()
        trackParams[getString(R.string.an_param_product_id)] = appProductId.toString()
        Analytics.trackScreen(getString(R.string.an_shop),
                getString(R.string.an_screen_product_page),
                trackParams)
    }
}
