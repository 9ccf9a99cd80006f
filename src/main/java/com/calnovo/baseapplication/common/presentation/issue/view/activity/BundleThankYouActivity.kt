/*
 * Shows the thank-you screen after a bundle purchase. It builds its dependency graph, inflates the
 * layout, wires the explore button to the presenter's goToHome and fills two texts with the app
 * name. It then reports the purchase, read from the launching intent, through trackBundlePurchase.
 * The steps in onCreate rely on running in this order.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.os.Bundle
import android.os.Parcelable
import android.widget.Button
import android.widget.TextView
import core.app.base.common.presentation.common.view.module.BundleThankYouModule
import core.app.base.common.presentation.common.view.component.BundleThankYouComponent
import com.calnovo.baseapplication.common.presentation.core.di.HomeView as ActivityView
import core.app.base.common.presentation.issue.bundle.BundleThankYouPresenter
import core.app.base.common.presentation.issue.bundle.BundleThankYouView
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import issue.model.BundleResult
import javax.inject.Inject

class BundleThankYouActivity : BaseActivity(), ActivityView, BundleThankYouView {
    @Inject
    lateinit var presenter: BundleThankYouPresenter

    override fun initializeInjector() {
        BundleThankYouComponent.builder()
            .applicationComponent(applicationComponent)
            .activityModule(activityModule)
            .bundleThankYouModule(BundleThankYouModule(this))
            .build()
            .inject(this)
    }

    /**
     * Only inflates the layout; the findViewById calls in setViewsListener and setInitialData need
     * it to have run first.
     */
    private fun getViews() {
        setContentView(R.layout.activity_bundle_thank_you)
    }

    private fun setViewsListener() {
        findViewById<Button>(R.id.ty_explore_button).setOnClickListener { presenter.goToHome() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before trackBundlePurchase below, because presenter is lateinit and stays
        // unset until inject runs.
        initializeInjector()
        getViews()
        setViewsListener()
        setInitialData()

        // Reads the order result and the free-trial flag stored under these keys in the launching
        // intent. The cast fails if the parcelable isn't a BundleResult.
        val bundleResult = intent.extras.getParcelable<Parcelable>(
            "EXTRA_ORDER_BUNDLE_RESULT") as BundleResult
        val isFreeTrial = intent.extras.getBoolean("EXTRA_ORDER_FREE_TRIAL")
        presenter.trackBundlePurchase(bundleResult, isFreeTrial)
    }

    private fun setInitialData() {
        val welcomeMessage = getString(R.string.yeah)

        // Each format string gets the app name as its single argument, and the ?. calls skip any
        // view the layout lacks.
        findViewById<TextView>(R.id.tv_welcome_message)?.text =
            String.format(welcomeMessage, getString(com.calnovo.sdk.R.string.app_name))
        findViewById<TextView>(R.id.tv_ready_message)?.text =
            String.format(getString(R.string.aycr_ready_message), getString(com.calnovo.sdk.R.string.app_name))
    }
}
